/*
 * Declares the callback contracts that the data-layer API classes use to hand results back to
 * their callers. DataSource holds no state or methods of its own; it only groups nested
 * interfaces. Most of them pair a success method with a failure method that receives an
 * ApiErrorCodes. The success method carries parsed models, raw response strings or JSON. A caller
 * implements the relevant interface and passes it to an API class such as PlanAPI, which keeps the
 * reference and calls one of the two methods when the response arrives. Paged listings arrive as a
 * Pair whose first element is a PaginationTokenInfo and whose second is the page of Records.
 */
package com.zoho.riq.data

import com.zoho.riq.colorviews.model.ColorViewCriteria
import com.zoho.riq.colorviews.model.ColorViews
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.meta.portalsMeta.model.Portals
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.meta.zcrmUserMeta.model.ZcrmUserMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.ExportFormat
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.visitOutcomeRedirecto.VisitOutcomeFieldsMetaData
import com.zoho.riq.routes.visitOutcomeRedirecto.VisitOutcomeSettingsConfig

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Nested interfaces are implicitly static in Kotlin, so callers refer to them as
 * DataSource.GetPlanCallBack and never need an instance of this class.
 */
class DataSource {
    /**
     * On success the implementer gets the pagination token info paired with the ArrayList of
     * Records found for that page; on failure it gets only the error.
     */
    interface PlacesSearchCallback{
        fun placesSearchSuccessCallBack(paginationTokenInfo_recordsListing: Pair<PaginationTokenInfo, ArrayList<Records>>)
        fun placesSearchFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    interface RecordsSearchCallback{
        fun recordsSearchSuccessCallBack(paginationTokenInfo_recordsListing: Pair<PaginationTokenInfo,ArrayList<Records>>)
        fun recordsSearchFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    /**
     * This has a single method with no failure variant, and it receives a nullable Boolean, so
     * implementers must handle null as well as true and false.
     */
    interface GetChosenPortalCallBack{
        fun portalChosenCallback(portalSelected: Boolean?)
    }

    /**
     * This reports only the selected portal's name; with no error method it cannot signal that a
     * selection failed.
     */
    interface SetPortalSelectCallBack {
        fun selectPortalCallback(portalName: String)
    }

    interface GetModulesViewCallBack{
        fun fetchModulesViewSuccessCallback(modules: ArrayList<ModulesMeta>)
        fun fetchModulesViewFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * This and the next two callbacks pass the unparsed response body as a String and leave JSON
     * parsing to the implementer, unlike GetModulesViewCallBack, which delivers
     * ArrayList<ModulesMeta>.
     */
    interface GetSpecificModulesFilterCallback{
        fun fetchSpecificModulesFiltersSuccessCallback(resultContentString: String)
        fun fetchSpecificModulesFiltersFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetSpecificModuleViewsCallback{
        fun fetchSpecificModuleViewsSuccessCallback(resultContentString: String)
        fun fetchSpecificModuleViewsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface SearchSpecificModuleViewsCallback{
        fun searchSpecificModuleViewsSuccessCallback(resultContentString: String)
        fun searchSpecificModuleViewsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * The add, update and delete favourite callbacks carry no payload on success, so any refreshed
     * list has to come from a separate fetch such as GetFavouritePlacesRecordsCallBack.
     */
    interface AddFavouritePlacesRecordsCallBack {
        fun addFavouritePlacesRecordsSuccessCallBack()
        fun addFavouritePlacesRecordsFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    interface UpdateFavouritePlacesRecordsCallBack {
        fun updateFavouritePlacesRecordsSuccessCallBack()
        fun updateFavouritePlacesRecordsFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    interface DeleteFavouritePlacesRecordsCallBack {
        fun deleteFavouritePlacesRecordsSuccessCallBack()
        fun deleteFavouritePlacesRecordsFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    /**
     * Favourites arrive in a LinkedHashMap keyed by Long, so iteration follows insertion order.
     * The nullable moduleId is passed alongside, which lets a receiver serving several modules
     * tell which one answered.
     */
    interface GetFavouritePlacesRecordsCallBack{
        fun fetchFavouritePlacesRecordsSuccessCallback(
            moduleId: Long?,
            allSavedAddressRecordDetailedHashmap: LinkedHashMap<Long, Records>
        )
        fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetModuleRecordsCallBack{

        fun fetchModuleRecordsSuccessCallback(moduleId: Long?,paginationTokenInfo_recordsAPIResponseList: Pair<PaginationTokenInfo,ArrayList<Records>>)
        fun fetchModuleRecordsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetUsersViewCallBack{
        fun fetchUsersViewSuccessCallback(users: ArrayList<UsersMeta>)
        fun fetchUsersViewFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetFieldsForViewsCallback{
        fun fetchFieldsForViewSuccessCallback(resultContentString: String)
        fun fetchFieldsForViewsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface OwnersSearchCallback{
        fun ownersSearchSuccessCallBack(recordsListing: ArrayList<UsersMeta>)
        fun ownersSearchFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    /**
     * Unlike the favourites callback, bulk records arrive in a plain HashMap, so their iteration
     * order is unspecified.
     */
    interface GetModuleAllBulkRecordsCallBack{
        fun fetchModuleAllBulkRecordsSuccessCallback(moduleId: Long?, basicrecordDetailsHashMap: HashMap<Long, Records>)
        fun fetchModuleAllBulkRecordsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface UpdatePortalCallBack{
        fun updatePortalSuccessCallback()
        fun updatePortalFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface DeletePortalCallBack{
        fun deletePortalSuccessCallback()
        fun deletePortalFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface CreatePortalCallBack{
        fun createPortalSuccessCallback()
        fun createPortalFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * Each Long key maps to its own list of FieldsMeta, so one success call can carry field lists
     * for several keys at once.
     */
    interface GetFieldsViewCallBack{
        fun fetchFieldsViewSuccessCallback(fetchFieldsModuleHashMap: HashMap<Long, ArrayList<FieldsMeta>>)
        fun fetchFieldsViewFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetRoutesRecordsCallBack{
        fun fetchRoutesRecordsSuccessCallback(
                paginationTokenInfo_routesAPIResponseList: Pair<PaginationTokenInfo, ArrayList<Records>>
        )
        fun fetchRoutesRecordsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * The detail, edit, delete, create, add and waypoint-reorder route callbacks all hand back an
     * ArrayList<RouteObject>. A route mutation therefore returns route state rather than a bare
     * acknowledgement.
     */
    interface GetRoutesRecordDetailCallBack{
        fun fetchRoutesRecordDetailSuccessCallback(recordsListing: java.util.ArrayList<RouteObject>)
        fun fetchRoutesRecordDetailFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetRoutesEditUpdateCallBack{
        fun fetchRoutesEditUpdateSuccessCallback(recordsListing: java.util.ArrayList<RouteObject>)
        fun fetchRoutesEditUpdateFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetRoutesDeleteUpdateCallBack{
        fun fetchRoutesDeleteUpdateSuccessCallback(recordsListing: java.util.ArrayList<RouteObject>)
        fun fetchRoutesDeleteUpdateFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetRoutesCreateCallBack{
        fun fetchCreateRouteSuccessCallBack(recordsListing: java.util.ArrayList<RouteObject>)
        fun fetchCreateRoutesFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetRoutesAddUpdateCallBack{
        fun fetchRoutesAddUpdateSuccessCallback(recordsListing: java.util.ArrayList<RouteObject>)
        fun fetchRoutesAddUpdateFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetRoutesAlterWaypointPositionCallBack{
        fun fetchRoutesAlterWaypointPositionSuccessCallback(recordsListing: java.util.ArrayList<RouteObject>)
        fun fetchRoutesAlterWaypointPositionFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * Unlike the other paged callbacks, this Pair has a nullable PaginationTokenInfo, so
     * implementers must handle records that come with no token info.
     */
    interface GetExploreRecordsCallback{
        fun fetchExploreRecordsSuccessCallback(paginationTokenInfo_exploreAPIResponseList: Pair<PaginationTokenInfo?,ArrayList<Records>>)
        fun fetchExploreRecordsFailureCallback(errorCodes: ApiErrorCodes)
    }

    interface EditRouteCallback{
        fun editRouteSuccessCallBack(recordsListing: java.util.ArrayList<RouteObject>)
        fun editRouteFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    interface EditRouteNameCallback{
        fun editRouteNameSuccessCallBack(recordsListing: java.util.ArrayList<RouteObject>)
        fun editRouteNameFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    /**
     * Record deletion reports success with no payload.
     */
    interface DeleteRecordsCallBack{
        fun deleteRecordsSuccessCallBack()
        fun deleteRecordsFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    /**
     * The failure method here is named deleteRecordFailureCallBack, and implementers must override
     * it under exactly that name.
     */
    interface DeleteRouteCallback{
        fun deleteRouteSuccessCallBack()
        fun deleteRecordFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    /**
     * Keys are date Strings mapped to a Boolean each, so lookups must use the same text format the
     * producer used to build the map.
     */
    interface GetHomeTabRecordsExistOnDateListCallBack{
        fun fetchHomeTabRecordsExistOnDateListSuccessCallBack(dateHashMap: HashMap<String, Boolean>)
        fun fetchHomeTabRecordsExistOnDateListFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    interface GetHomeTabRecordsOnDateCallBack{
        fun fetchHomeTabRecordsOnDateSuccessCallback(resultContent: String)
        fun fetchHomeTabRecordsOnDateFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * The LinkedHashMap<String,String> keeps insertion order, so entries can be shown in the order
     * the producer added them.
     */
    interface GetRecordDetailsCallBack{
        fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String,String>)
        fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface LookupRecordCallBack{
        fun lookupRecordSuccessCallback(recordLookupHashmap: LinkedHashMap<String,String>)
        fun lookupRecordFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * This receives the raw response text, and interpreting it is left to the implementer.
     */
    interface AppVersionCheckCallBack{
        fun appVersionCheckSuccessCallback(response: String)
        fun appVersionCheckFailureCallback(errorCodes: ApiErrorCodes)
    }

    /**
     * Elements are typed Any, so implementers must check each element's runtime type before using
     * it.
     */
    interface GetDiaryCallBack{
        fun fetchDiarySuccessCallback(recordsListing: ArrayList<Any>)
        fun fetchDiaryFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetDiaryPolylineCallback{
        fun fetchDiaryPolylineSuccessCallback(recordsListing: String)
        fun fetchDiaryPolylineFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetPortalsCallBack{
        fun fetchPortalsSuccessCallback(portals: ArrayList<Portals>)
        fun fetchPortalsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetPlanCallBack{
        fun fetchPlanSuccessCallback(planMetaResponse: PlanMeta)
        fun fetchPlanFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * Success supplies two nullable ids of different widths (Int and Long) plus a raw JSONObject,
     * which the implementer parses itself.
     */
    interface GetFiltersNearMeRadiusCallBack{
        fun fetchFiltersNearMeRadiusSuccessCallback(defModuleId: Int?, moduleId:  Long?, basicRecordDetailsHashMap: JSONObject)
        fun fetchFiltersNearMeRadiusFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetNearMeRecordsWithRadiusCallBack{
        fun fetchNearMeRecordsWithRadiusSuccessCallBack(moduleId: Long?, recordsListing: ArrayList<Records>)
        fun fetchNearMeRecordsWithRadiusFailureCallBack(apiErrorCode: ApiErrorCodes)
    }

    interface GetExtendTrialCallBack{
        fun fetchExtendTrialSuccessCallback(response: String)

        fun fetchExtendTrialFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetDistanceUnitCallBack{
        fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta)
        fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface UpdateDistanceUnitCallBack{
        fun updateDistanceUnitSuccessCallback(settingsMeta: SettingsMeta)
        fun updateDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface GetSavedFiltersCallback{
        fun fetchSavedFiltersSuccessCallback(savedFiltersList: ArrayList<SavedFilter>)
        fun fetchSavedFiltersFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface ZCRMUserCheckCallback{
        fun zCRMUserCheckSuccessCallback(zcrmUserMeta: ZcrmUserMeta)
        fun zCRMUserCheckfailureCallback(errorCodes: ApiErrorCodes)
    }

    interface GetSampleDataAddCallback{
        fun addSampleDataSuccessCallback(status: Boolean?)
        fun addSampleDataFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * Success hands over a JSONObject rather than a String, so the body arrives already parsed
     * into JSON.
     */
    interface UITextCallback{

        fun uiTextSuccessCallback(response: JSONObject)
        fun uiTextfailureCallback(errorCodes: ApiErrorCodes)
    }

    /**
     * The check-in, checkout, force-checkout and route-start successes each pass back a nullable
     * record id with a nullable status. One handler can therefore serve several records.
     */
    interface CheckinCallBack {
        fun checkinSuccessCallback(recordId: Long?, status: Boolean?)
        fun checkinFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface CheckoutCallBack {
        fun checkoutSuccessCallback(recordId: Long?, status: Boolean?)
        fun checkoutFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface ForceCheckoutCallback {
        fun forceCheckoutSuccessCallback(recordId: Long?, status: Boolean?)
        fun forceCheckoutFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * Unlike CheckinCallBack, success reports a nullable Long checkin_event_id in place of a
     * status.
     */
    interface RecordCheckinCallBack{
        fun recordCheckinSuccessCallback(recordId: Long?, checkin_event_id:Long?)
        fun recordCheckinFailureCallback(apiErrorCode: ApiErrorCodes)
    }
    interface GetVisitOutcomeFieldsCallBack{
        fun getVisitOutcomeFieldsSuccessCallback(visitOutcomeFieldsMeta: VisitOutcomeFieldsMetaData)
        fun getVisitOutcomeFieldsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface UpdateVisitOutcomeFieldsCallBack{
        fun updateVisitOutcomeFieldsSuccessCallback(successMessage: String?)
        fun updateVisitOutcomeFieldsFailureCallback(apiErrorCode: ApiErrorCodes)
    }
    interface GetVisitOutcomeSettingsCallback{
        @Throws(JSONException::class)
        fun fetchVisitOutcomeSettingsSuccessCallback(config: VisitOutcomeSettingsConfig)
        fun fetchVisitOutcomeSettingsFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    /**
     * The Pair holds a field API name first and the ColorViewCriteria list for that field second.
     */
    interface GetColorViewCriteriaCallback{
        fun fetchColorViewCriteriaSuccessCallback(fieldApiName_criteriaList: Pair<String, ArrayList<ColorViewCriteria>>)
        fun fetchColorViewCriteriaFailureCallback(errorCodes: ApiErrorCodes)
    }

    /**
     * The JSONObject half of moreRecords_colorviewsList is non-null here, while the search variant
     * below declares it nullable.
     */
    interface GetColorViewsForModuleCallback{
        fun fetchColorViewsForModuleSuccessCallback(moreRecords_colorviewsList: Pair<JSONObject, ArrayList<ColorViews>>)
        fun fetchColorViewsForModuleFailureCallback(errorCodes: ApiErrorCodes)
    }

    interface SearchColorViewsInModuleCallback{
        fun searchColorViewsInModuleSuccessCallback(moreRecords_colorviewsList: Pair<JSONObject?, ArrayList<ColorViews>>)
        fun searchColorViewsInModuleFailureCallback(errorCodes: ApiErrorCodes)
    }

    interface GetRecordsForColorViewCallback{
        fun fetchRecordsForColorViewSuccessCallback(paginationTokenInfo_recordsList: Pair<PaginationTokenInfo, ArrayList<Records>>)
        fun fetchRecordsForColorViewFailureCallback(errorCodes: ApiErrorCodes)
    }

    /**
     * Success carries no payload, so the updated location is known only to the caller that sent
     * it.
     */
    interface UpdateRecordLocationCallback{
        fun updateRecordLocationSuccessCallback()
        fun updateRecordLocationFailureCallback(errorCodes: ApiErrorCodes)
    }

    interface RouteStartCallback{
        fun routeStartSuccessCallback(recordId: Long?, status: Boolean?)
        fun routeStartFailureCallback(apiErrorCode: ApiErrorCodes)
    }

    interface EndRouteCallback{
        fun endRouteSuccessCallback(successMessage: String?)
        fun endRouteFailureCallback(errorCodes: ApiErrorCodes)
    }

    /**
     * Success pairs the nullable exported content with the ExportFormat it was produced in, so the
     * receiver knows how to treat the text.
     */
    interface ExportRouteCallback{
        fun exportRouteSuccessCallback(resultContentString: String?, exportFormat: ExportFormat)
        fun exportRouteFailureCallback(errorCodes: ApiErrorCodes)
    }
}
