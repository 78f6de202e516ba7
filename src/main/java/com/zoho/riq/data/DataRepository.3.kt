package com.zoho.riq.data

import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.ExportFormat
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

/**
 * This class receives every API response through one ZMRestApiListener. It routes each response by
 * call type to the listener stored for that kind of request.
 */
class DataRepository : ZMRestApiListener {

    /**
     * Each field holds one listener for one kind of request. A response reaches whichever listener
     * is stored when it arrives.
     */
    private var addFavouritePlacesRecordsCallBack: DataSource.AddFavouritePlacesRecordsCallBack? = null
    private var addSampleDataCallback: DataSource.GetSampleDataAddCallback? = null
    private var createPortalCallBack: DataSource.CreatePortalCallBack? = null
    private var deleteFavouritePlacesAddressRecordCallBack: DataSource.DeleteFavouritePlacesRecordsCallBack? = null
    private var deletePortalCallBack: DataSource.DeletePortalCallBack? = null
    private var deleteRecordsCallBack: DataSource.DeleteRecordsCallBack? = null
    private var deleteRouteCallback: DataSource.DeleteRouteCallback? = null
    private var editRouteCallback: DataSource.EditRouteCallback? = null
    private var editRouteNameCallback: DataSource.EditRouteNameCallback? = null
    /**
     * This is the portal name to persist once a "portal_update" succeeds. It is read only when it
     * is non-null.
     */
    private var editedCurrentPortalName: String? = null
    private var endRouteCallback: DataSource.EndRouteCallback? = null
    private var exportRouteCallback: DataSource.ExportRouteCallback? = null
    /**
     * This picks the branch inside "records_fetch" and must match one of the Constants fetch types
     * for a callback to fire.
     */
    private var fetchType: String? = null
    private var getCheckinCallBack: DataSource.CheckinCallBack? = null
    private var getCheckoutCallBack: DataSource.CheckoutCallBack? = null
    private var getColorViewCriteriaCallback: DataSource.GetColorViewCriteriaCallback? = null
    private var getColorViewsForModuleCallback: DataSource.GetColorViewsForModuleCallback? = null
    private var getDiaryCallBack: DataSource.GetDiaryCallBack? = null
    private var getDiaryPolylineCallBack: DataSource.GetDiaryPolylineCallback? = null
    private var getDistanceUnitCallBack: DataSource.GetDistanceUnitCallBack? = null
    private var getExploreRecordsCallback: DataSource.GetExploreRecordsCallback? = null
    private var getExtendTrialCallback: DataSource.GetExtendTrialCallBack? = null
    private var getFavouritePlacesRecordsCallBack: DataSource.GetFavouritePlacesRecordsCallBack? = null
    private var getFieldsForViewsCallback: DataSource.GetFieldsForViewsCallback? = null
    private var getFieldsViewCallBack: DataSource.GetFieldsViewCallBack? = null
    private var getFiltersNearMeRadiusCallback: DataSource.GetFiltersNearMeRadiusCallBack? = null
    private var getHomeTabRecordsExistOnDateListCallBack: DataSource.GetHomeTabRecordsExistOnDateListCallBack? = null
    private var getHomeTabRecordsOnDateCallBack: DataSource.GetHomeTabRecordsOnDateCallBack? = null
    private var getModuleAllBulkRecordsCallBack: DataSource.GetModuleAllBulkRecordsCallBack? = null
    private var getModuleRecordsCallBack: DataSource.GetModuleRecordsCallBack? = null
    private var getModulesViewCallBack: DataSource.GetModulesViewCallBack? = null
    private var getNearMeRecordsWithRadiusCallBack: DataSource.GetNearMeRecordsWithRadiusCallBack? = null
    private var getPortalsCallBack: DataSource.GetPortalsCallBack? = null
    private var getRecordCheckinCallBack: DataSource.RecordCheckinCallBack? = null
    private var getRecordDetailsCallBack: DataSource.GetRecordDetailsCallBack? = null
    private var getRecordsForColorViewCallback: DataSource.GetRecordsForColorViewCallback? = null
    private var getRouteStartCallback: DataSource.RouteStartCallback? = null
    private var getRoutesAddUpdateCallback: DataSource.GetRoutesAddUpdateCallBack? = null
    private var getRoutesAlterWaypointPositionCallBack: DataSource.GetRoutesAlterWaypointPositionCallBack? = null
    private var getRoutesCreateCallback: DataSource.GetRoutesCreateCallBack? = null
    private var getRoutesDeleteUpdateCallback: DataSource.GetRoutesDeleteUpdateCallBack? = null
    private var getRoutesEditUpdateCallback: DataSource.GetRoutesEditUpdateCallBack? = null
    private var getRoutesRecordDetailCallBack: DataSource.GetRoutesRecordDetailCallBack? = null
    private var getRoutesRecordsCallBack: DataSource.GetRoutesRecordsCallBack? = null
    private var getSavedFiltersCallback: DataSource.GetSavedFiltersCallback? = null
    private var getSpecificModuleViewsCallback: DataSource.GetSpecificModuleViewsCallback? = null
    private var getSpecificModulesFilterCallback: DataSource.GetSpecificModulesFilterCallback? = null
    private var getUpdateDistanceUnitCallBack: DataSource.UpdateDistanceUnitCallBack? = null
    private var getUsersViewCallBack: DataSource.GetUsersViewCallBack? = null
    private var getVisitOutcomeCallBack: DataSource.GetVisitOutcomeFieldsCallBack? = null
    private var lookupRecordCallBack: DataSource.LookupRecordCallBack? = null
    private var ownersSearchCallback: DataSource.OwnersSearchCallback? = null
    private var placesSearchCallback: DataSource.PlacesSearchCallback? = null
    private var recordsSearchCallback: DataSource.RecordsSearchCallback? = null
    private var searchColorViewsInModuleCallback: DataSource.SearchColorViewsInModuleCallback? = null
    private var searchSpecificModuleViewsCallback: DataSource.SearchSpecificModuleViewsCallback? = null
    /**
     * The selected ids are echoed back to listeners with their results. Each must still describe
     * the pending request when its response arrives.
     */
    private var selectedDefModuleId: Int? = null
    private var selectedModuleId: Long? = null
    private var selectedRecordId: Long? = null
    /**
     * This is the tracking id passed to AppticsUtil.endTrackApi. It starts at 0.
     */
    private var trackId: Int = 0
    private var uiTextCallback: DataSource.UITextCallback? = null
    private val TAG: String

    // Routes each API response by its call type to the matching success or failure callback.
    override fun onApiCallSuccess(statusCode:Int, resultContent:Any?, callType: String?, responseType : ZMRetrofitReturnType?) {
        // A null resultContent becomes the four-character string "null" here, so every parser and
        // check below always receives a non-null String.
        val result = resultContent.toString()
        if(result.isEmpty())
            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---  onApiCallSuccess() ~ calltype - $callType")
        // Call types are matched as exact, case-sensitive strings. For example, "UiText" and
        // "HomePageRedirection" must arrive in exactly that casing, or the response falls through
        // to the final else branch.
        when (callType) {
            "portal_delete" -> {
                // This closes the timing that AppticsUtil tracks under trackId and records the
                // HTTP status. Only the branches that call endTrackApi close their tracking; the
                // others leave trackId as it is.
                AppticsUtil.endTrackApi(trackId, statusCode)
                // Success needs both an HTTP status of exactly 200 and a body that passes
                // successFailureCheck. A 201 or 204, or a 200 whose body reports failure, takes
                // the failure branch. The same rule applies in every branch below.
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deletePortalSuccessCallback() ---> ")
                    // The matching callback must be set before the response arrives. With `!!`, a
                    // null listener throws a NullPointerException. Branches that use `?.` instead
                    // drop the response silently.
                    deletePortalCallBack!!.deletePortalSuccessCallback()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   deletePortalFailureCallback() --->")
                    // failureCheck can return null, as the portal_fetch and record_lookup branches
                    // show, and `!!` turns that into a NullPointerException. The same holds in
                    // every branch that uses `failureCheck(result)!!` or
                    // `checkinFailureParsing(result)!!`.
                    deletePortalCallBack!!.deletePortalFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "fields_view" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchFieldsViewSuccessCallback() ---> ")
                    // The raw JSON is cached under the key
                    // "<prefDefaultKey>_<RIQ_FIELDS_META_IN_PREF>" before parsing. The stored copy
                    // therefore stays written even if parseFieldsMetaDataResult throws on the next
                    // line.
                    SharedPrefUtil.put(AppUtil.prefDefaultKey + "_" + Constants.RIQ_FIELDS_META_IN_PREF, result)
                    getFieldsViewCallBack!!.fetchFieldsViewSuccessCallback(DataParser.parseFieldsMetaDataResult(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchFieldsViewFailureCallback() --->")
                    getFieldsViewCallBack!!.fetchFieldsViewFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "users_view" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    // This log line includes the full response body, as do several other success
                    // and failure logs in this method.
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchUsersViewSuccessCallback() --->$result ")
                    getUsersViewCallBack!!.fetchUsersViewSuccessCallback(DataParser.parseUserMeta(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchUsersViewFailureCallback() ---> ")
                    getUsersViewCallBack!!.fetchUsersViewFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "modules_view" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    // The modules meta is cached before parsing, under
                    // "<prefDefaultKey>_<RIQ_MOD_IN_PREF>". A later parse exception still leaves
                    // this raw copy in preferences.
                    SharedPrefUtil.put((AppUtil.prefDefaultKey + "_" + Constants.RIQ_MOD_IN_PREF), result)
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchModulesViewSuccessCallback() --->")
                    getModulesViewCallBack!!.fetchModulesViewSuccessCallback(DataParser.parseModulesMetaResult(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchModulesViewFailureCallback() --->")
                    getModulesViewCallBack!!.fetchModulesViewFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "explore_records_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchExploreRecordsSuccessCallback() ---> ")
                    // Explore results are parsed against the fixed Constants.EXPLORE_MODID, not
                    // selectedModuleId. The explore listing does not depend on which module is
                    // currently selected.
                    getExploreRecordsCallback!!.fetchExploreRecordsSuccessCallback(DataParser.parseRecordsListing(Constants.EXPLORE_MODID, result))
                } else {
                    getExploreRecordsCallback!!.fetchExploreRecordsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "filters_fields_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchFieldsForViewSuccessCallback() --->")
                    // The body is handed on unparsed. Decoding the fields list is left to the
                    // listener.
                    getFieldsForViewsCallback!!.fetchFieldsForViewSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchFieldsForViewsFailureCallback() ---> ")
                    getFieldsForViewsCallback!!.fetchFieldsForViewsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "filters_fetch_radius" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, "RIQ_API_SUCCESS", "<--- $TAG fetchFiltersNearMeRadiusSuccessCallback() --->")
                    // Both module ids are handed back exactly as stored when the request was made.
                    // This lets the listener match the radius results to the module pair they were
                    // asked for. Either id may be null.
                    getFiltersNearMeRadiusCallback!!.fetchFiltersNearMeRadiusSuccessCallback(selectedDefModuleId, selectedModuleId, DataParser.parseAllBulkRecordsResultFiltersRadius(
                            result))
                } else {
                    RouteIQLogger.log(0, "RIQ_API_FAILURE", "<--- $TAG fetchFiltersNearMeRadiusFailureCallback() --->")
                    getFiltersNearMeRadiusCallback!!.fetchFiltersNearMeRadiusFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "saved_filters_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   searchSpecificModuleViewsSuccessCallback() --->")
                    getSavedFiltersCallback!!.fetchSavedFiltersSuccessCallback(DataParser.parseSavedFilters(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   searchSpecificModuleViewsFailureCallback() ---> ")
                    getSavedFiltersCallback!!.fetchSavedFiltersFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "records_add_sample" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   addSampleDataSuccessCallback() ---> ")
                    addSampleDataCallback!!.addSampleDataSuccessCallback(DataParser.parseSampleDataResult(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   addSampleDataFailureCallback() ---> ")
                    addSampleDataCallback!!.addSampleDataFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "extend_trial_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchExtendTrialSuccessCallback() ---> ")
                    // The extend-trial response is passed on as the raw body string.
                    getExtendTrialCallback!!.fetchExtendTrialSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchExtendTrialFailureCallback() ---> ")
                    getExtendTrialCallback!!.fetchExtendTrialFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "records_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                // Several kinds of request share the "records_fetch" call type, so fetchType picks
                // the callback. It must be set before the request is sent. If it matches none of
                // these constants, the tracking call is still closed but no callback fires and
                // nothing is logged.
                if (fetchType == Constants.RECORD_FETCH_TYPE_SORTBY) {
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchModuleRecordsSuccessCallback() ---> ")
                        // selectedModuleId is a nullable Long and is passed through unchecked. The
                        // listener and parseRecordsListing must accept a null module id here.
                        getModuleRecordsCallBack!!.fetchModuleRecordsSuccessCallback(selectedModuleId,
                                DataParser.parseRecordsListing(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchModuleRecordsFailureCallback() ---> ")
                        getModuleRecordsCallBack!!.fetchModuleRecordsFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.RECORD_FETCH_TYPE_ENTITYDETAIL) {
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRecordDetailsSuccessCallback() ---> ")
                        // Detail parsing is scoped by the stored selectedModuleId, so it must
                        // still name the module the request was made for.
                        getRecordDetailsCallBack!!.fetchRecordDetailsSuccessCallback(DataParser.parseRecordsDetails(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRecordDetailsFailureCallback() ---> ")
                        getRecordDetailsCallBack!!.fetchRecordDetailsFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.RECORD_FETCH_TYPE_INDEXEDNAMELIST) {
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchModuleRecordsSuccessCallback() ---> ")
                        getModuleRecordsCallBack!!.fetchModuleRecordsSuccessCallback(selectedModuleId,
                                DataParser.parseRecordsListing(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchModuleRecordsFailureCallback() ---> ")
                        getModuleRecordsCallBack!!.fetchModuleRecordsFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.RECORD_FETCH_TYPE_MAPPABLEBULK) {
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchModuleAllBulkRecordsSuccessCallback() --->")
                        getModuleAllBulkRecordsCallBack!!.fetchModuleAllBulkRecordsSuccessCallback(selectedModuleId,
                                DataParser.parseAllBulkRecordsResult(result, selectedModuleId))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchModuleAllBulkRecordsFailureCallback() ---> ")
                        getModuleAllBulkRecordsCallBack!!.fetchModuleAllBulkRecordsFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.FETCH_TYPE_NEAR_ME_WITH_RADIUS) {
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchNearMeRecordsWithRadiusSuccessCallBack() --->")
                        getNearMeRecordsWithRadiusCallBack!!.fetchNearMeRecordsWithRadiusSuccessCallBack(selectedModuleId,
                                DataParser.parseNearMeRecordsWithRadius(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchNearMeRecordsWithRadiusFailureCallBack() ---> ")
                        getNearMeRecordsWithRadiusCallBack!!.fetchNearMeRecordsWithRadiusFailureCallBack(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.FETCH_TYPE_DIARY) {
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchDiarySuccessCallback() --->")
                        getDiaryCallBack!!.fetchDiarySuccessCallback(DataParser.parseDiaryRecords(result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchDiaryFailureCallback() ---> ")
                        getDiaryCallBack!!.fetchDiaryFailureCallback(DataParser.failureCheck(result)!!)
                    }
                } else if (fetchType == Constants.FETCH_TYPE_COLOR_VIEWS) {
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRecordsForColorViewSuccessCallback() --->")
                        // Color-view records are parsed as a normal listing under the stored
                        // selectedModuleId.
                        getRecordsForColorViewCallback!!.fetchRecordsForColorViewSuccessCallback(DataParser.parseRecordsListing(selectedModuleId, result))
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRecordsForColorViewFailureCallback() --->")
                        getRecordsForColorViewCallback!!.fetchRecordsForColorViewFailureCallback(DataParser.failureCheck(result)!!)
                    }
                }
            }
            "records_delete" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deletePortalFailureCallback() ---> ")
                    RouteIQLogger.log(0, "RIQ_API_SUCCESS", "<--- $TAG deleteRecordsSuccessCallBack() --->")
                    deleteRecordsCallBack!!.deleteRecordsSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deletePortalFailureCallback() ---> ")
                    RouteIQLogger.log(0, "RIQ_API_FAILURE", "<--- $TAG deleteRecordsFailureCallBack() --->")
                    deleteRecordsCallBack!!.deleteRecordsFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "settings_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   updateDistanceUnitSuccessCallback() ---> ")
                    // The settings update response uses the same parseSettingsResponse as
                    // settings_fetch, so both listeners receive the same settings type.
                    getUpdateDistanceUnitCallBack!!.updateDistanceUnitSuccessCallback(DataParser.parseSettingsResponse(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   updateDistanceUnitFailureCallback() ---> ")
                    getUpdateDistanceUnitCallBack!!.updateDistanceUnitFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_fetch_polyline" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchDiaryPolylineSuccessCallback() ---> ")
                    // The polyline response is passed on as the raw body string, with no parsing
                    // here.
                    getDiaryPolylineCallBack!!.fetchDiaryPolylineSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchDiaryPolylineFailureCallback() ---> ")
                    getDiaryPolylineCallBack!!.fetchDiaryPolylineFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "places_search" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   placesSearchSuccessCallBack() ---> ")
                    // The safe call means a places search response with no listener set is dropped
                    // without error, on both success and failure.
                    placesSearchCallback?.placesSearchSuccessCallBack(DataParser.parseRecordsListing(selectedModuleId, result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   placesSearchFailureCallBack() ---> ")
                    placesSearchCallback?.placesSearchFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "UiText" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   uiTextSuccessCallback() ---> ")
                    uiTextCallback!!.uiTextSuccessCallback(DataParser.parseUIText(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   uiTextfailureCallback() ---> ")
                    uiTextCallback!!.uiTextfailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "portal_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchPortalsSuccessCallback() ")
                    // The portal list is keyed by AppUtil.zuId rather than prefDefaultKey, unlike
                    // the fields and modules caches. This stored copy is keyed by user, not by the
                    // default portal.
                    SharedPrefUtil.put(AppUtil.zuId + "_" + Constants.RIQ_PORTALS_IN_PREF, result)
                    getPortalsCallBack!!.fetchPortalsSuccessCallback(DataParser.parsePortalsResult(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<--- Api  fetchPortalsFailureCallback() ---> statuscode -> $statusCode")
                    // Unlike most branches, a null from failureCheck does not throw here. The
                    // listener still gets an ApiErrorCodes built from the real HTTP status, e.g. a
                    // 503 yields code 503 with the fixed "Api failed" and "Network failed" texts.
                    // With `?.`, the failure is dropped if no listener is set.
                    getPortalsCallBack?.fetchPortalsFailureCallback(DataParser.failureCheck(result)?:ApiErrorCodes(statusCode, "Api failed", "Network failed"))
                }
            }
            "fav_loc_records_delete" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deleteFavouritePlacesRecordsSuccessCallBack() ---> ")
                    deleteFavouritePlacesAddressRecordCallBack!!.deleteFavouritePlacesRecordsSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   deleteFavouritePlacesRecordsSuccessCallBack() ---> ")
                    deleteFavouritePlacesAddressRecordCallBack!!.deleteFavouritePlacesRecordsFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "fav_loc_records_add" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   addFavouritePlacesRecordsSuccessCallBack() ---> ")
                    addFavouritePlacesRecordsCallBack!!.addFavouritePlacesRecordsSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   addFavouritePlacesRecordsFailureCallBack() ---> ")
                    addFavouritePlacesRecordsCallBack!!.addFavouritePlacesRecordsFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "fav_loc_records_update" ->{
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   updateFavouritePlacesRecordsSuccessCallBack() ---> ")
                    updateFavouritePlacesRecordsCallBack!!.updateFavouritePlacesRecordsSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   updateFavouritePlacesRecordsFailureCallBack() ---> ")
                    updateFavouritePlacesRecordsCallBack!!.updateFavouritePlacesRecordsFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "fav_loc_records_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchFavouritePlacesRecordsSuccessCallback() ---> ")
                    // selectedModuleId is passed back with the favourites. The parser itself does
                    // not take the module id.
                    getFavouritePlacesRecordsCallBack!!.fetchFavouritePlacesRecordsSuccessCallback(selectedModuleId,
                            DataParser.parseFavouritePlaceAllRecords(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchFavouritePlacesRecordsFailureCallback() ---> ")
                    getFavouritePlacesRecordsCallBack!!.fetchFavouritePlacesRecordsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "check_in" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_RECORD_CHECKIN   checkinSuccessCallback() ---> ")
                    // selectedRecordId is echoed back so the listener knows which record the
                    // check-in applied to. Failures are decoded with checkinFailureParsing rather
                    // than failureCheck.
                    getRecordCheckinCallBack!!.recordCheckinSuccessCallback(selectedRecordId, DataParser.parseRecordCheckinResponse(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---ACTION_RECORD_CHECKIN   checkinFailureCallback() $result---> ")
                    getRecordCheckinCallBack!!.recordCheckinFailureCallback(DataParser.checkinFailureParsing(result)!!)
                }
            }
            "portal_create" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   createPortalSuccessCallback() --->")
                    createPortalCallBack!!.createPortalSuccessCallback()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   createPortalFailureCallback() --->")
                    createPortalCallBack!!.createPortalFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "portal_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    // The renamed portal is written to "<zuId>_<PORTAL_CHOSE>" only when the
                    // update succeeds and a name was recorded when the request was made. A failed
                    // update leaves the stored choice as it was.
                    if(editedCurrentPortalName!=null) SharedPrefUtil.put(AppUtil.zuId + "_" + Constants.PORTAL_CHOSE, editedCurrentPortalName!!)
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   updatePortalSuccessCallback() ---> ")
                    updatePortalCallBack!!.updatePortalSuccessCallback()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   updatePortalFailureCallback() --->")
                    updatePortalCallBack!!.updatePortalFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_records_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesRecordsSuccessCallback() ---> ")
                    // selectedModuleId is asserted non-null only in this branch. A route records
                    // response that arrives while it is null throws before the listener is
                    // reached, even though the listener itself is optional.
                    getRoutesRecordsCallBack?.fetchRoutesRecordsSuccessCallback(DataParser.parseRecordsListing(selectedModuleId!!, result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesRecordsFailureCallback() ---> ")
                    getRoutesRecordsCallBack?.fetchRoutesRecordsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_details_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesRecordDetailSuccessCallback() ---> ")
                    getRoutesRecordDetailCallBack?.fetchRoutesRecordDetailSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesRecordDetailFailureCallback() ---> ")
                    getRoutesRecordDetailCallBack?.fetchRoutesRecordDetailFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_delete" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deleteRouteSuccessCallBack() ---> ")
                    deleteRouteCallback!!.deleteRouteSuccessCallBack()
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   deleteRecordFailureCallBack() ---> ")
                    deleteRouteCallback!!.deleteRecordFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "route_name_edit_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   editRouteNameSuccessCallBack() ---> ")
                    editRouteNameCallback!!.editRouteNameSuccessCallBack(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   editRouteNameFailureCallBack() ---> ")
                    editRouteNameCallback!!.editRouteNameFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "route_edit_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   editRouteSuccessCallBack() ---> ")
                    // Route edit results are optional to deliver. With no listener set, the parsed
                    // result is discarded.
                    editRouteCallback?.editRouteSuccessCallBack(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   editRouteFailureCallBack() ---> ")
                    editRouteCallback?.editRouteFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "route_origin_destination_add_edit" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesEditUpdateSuccessCallback() ---> ")
                    // Origin/destination edits and waypoint edits both report through
                    // getRoutesEditUpdateCallback with the same parser. The listener cannot tell
                    // from the payload which kind of edit completed.
                    getRoutesEditUpdateCallback!!.fetchRoutesEditUpdateSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesEditUpdateFailureCallback() ---> ")
                    getRoutesEditUpdateCallback!!.fetchRoutesEditUpdateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_waypoint_edit_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesEditUpdateSuccessCallback() ---> ")
                    // This uses the same listener and parser as route_origin_destination_add_edit.
                    getRoutesEditUpdateCallback!!.fetchRoutesEditUpdateSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesEditUpdateFailureCallback() ---> ")
                    getRoutesEditUpdateCallback!!.fetchRoutesEditUpdateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_start" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_ROUTE_START   routeStartSuccessCallback() ---> ")
                    // A route start hands back the stored selectedRecordId with the parsed status,
                    // so the listener can match the response to the route it started.
                    getRouteStartCallback!!.routeStartSuccessCallback(selectedRecordId, DataParser.parseResponseForStatus(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---ACTION_ROUTE_START   routeStartFailureCallback() ---> ")
                    getRouteStartCallback!!.routeStartFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_create" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchCreateRouteSuccessCallBack() ---> ")
                    getRoutesCreateCallback!!.fetchCreateRouteSuccessCallBack(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchCreateRoutesFailureCallback() ---> ")
                    getRoutesCreateCallback!!.fetchCreateRoutesFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_waypoint_add_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesAddUpdateSuccessCallback() ---> ")
                    getRoutesAddUpdateCallback!!.fetchRoutesAddUpdateSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesAddUpdateFailureCallback() ---> ")
                    getRoutesAddUpdateCallback!!.fetchRoutesAddUpdateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_waypoint_delete_update" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchRoutesDeleteUpdateSuccessCallback() ---> ")
                    getRoutesDeleteUpdateCallback!!.fetchRoutesDeleteUpdateSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesDeleteUpdateFailureCallback() ---> ")
                    getRoutesDeleteUpdateCallback!!.fetchRoutesDeleteUpdateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "route_waypoint_alter_update_alter_position" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   deletefetchRoutesAlterWaypointPositionSuccessCallbackPortalFailureCallback() ---> ")
                    getRoutesAlterWaypointPositionCallBack!!.fetchRoutesAlterWaypointPositionSuccessCallback(DataParser.parseRouteRecordsListing(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchRoutesAlterWaypointPositionFailureCallback() ---> ")
                    getRoutesAlterWaypointPositionCallBack!!.fetchRoutesAlterWaypointPositionFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "stop_check_in" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_STOP_CHECKIN   checkinSuccessCallback() ---> ")
                    // A stop check-in reports the stored selectedRecordId with the parsed status.
                    // Its failure body goes through checkinFailureParsing, as record check-in
                    // does.
                    getCheckinCallBack!!.checkinSuccessCallback(selectedRecordId, DataParser.parseResponseForStatus(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_STOP_CHECKIN   checkinFailureCallback() --->$result ")
                    getCheckinCallBack!!.checkinFailureCallback(DataParser.checkinFailureParsing(result)!!)
                }
            }
            "stop_check_out" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---ACTION_STOP_CHECKOUT   checkoutSuccessCallback() ---> ")
                    // A check-out mirrors check-in. It passes the stored record id plus the parsed
                    // status, and uses checkinFailureParsing for failures.
                    getCheckoutCallBack!!.checkoutSuccessCallback(selectedRecordId, DataParser.parseResponseForStatus(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---ACTION_STOP_CHECKOUT   checkoutFailureCallback() --->$result ")
                    getCheckoutCallBack!!.checkoutFailureCallback(DataParser.checkinFailureParsing(result)!!)
                }
            }
            "export_route", "export_route_csv" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- exportRouteSuccessCallback() --->")
                    exportRouteCallback?.exportRouteSuccessCallback(result, ExportFormat.getFormatFor(callType))
                } else {
                    exportRouteCallback?.exportRouteFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "end_route" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- endRouteSuccessCallback() --->")
                    endRouteCallback?.endRouteSuccessCallback(DataParser.parseEndRouteResults(result))
                } else {
                    // End-route failures are decoded with checkinFailureParsing, the same parser
                    // as the check-in and check-out branches.
                    endRouteCallback?.endRouteFailureCallback(DataParser.checkinFailureParsing(result)!!)
                }
            }
            "color_views_criteria_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchColorViewCriteriaSuccessCallback() --->")
                    getColorViewCriteriaCallback!!.fetchColorViewCriteriaSuccessCallback(DataParser.parseColorViewCriteria(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchColorViewCriteriaFailureCallback() --->")
                    getColorViewCriteriaCallback!!.fetchColorViewCriteriaFailureCallback(DataParser.failureCheck(result)!!)
                }

            }
            "color_views_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchColorViewsForModuleSuccessCallback() --->")
                    getColorViewsForModuleCallback!!.fetchColorViewsForModuleSuccessCallback(DataParser.parseColorViews(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchColorViewsForModuleFailureCallback() --->")
                    getColorViewsForModuleCallback!!.fetchColorViewsForModuleFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "color_views_search" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   searchColorViewsInModuleSuccessCallback() --->")
                    // Search results share parseColorViews with color_views_fetch, so a search and
                    // a full fetch produce the same type.
                    searchColorViewsInModuleCallback!!.searchColorViewsInModuleSuccessCallback(DataParser.parseColorViews(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   searchColorViewsInModuleFailureCallback() --->")
                    searchColorViewsInModuleCallback!!.searchColorViewsInModuleFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "HomePageRedirection" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   zCRMUserCheckSuccessCallback() ---> $result ")
                    // The "HomePageRedirection" call type is routed to the zCRM user check
                    // listener, and its body is parsed as zCRM user meta.
                    zCRMUserCheckCallback!!.zCRMUserCheckSuccessCallback(DataParser.parseZCRMUserMeta(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   zCRMUserCheckfailureCallback() ---> ")
                    zCRMUserCheckCallback!!.zCRMUserCheckfailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "home_tab_date_list_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchHomeTabRecordsExistOnDateListSuccessCallBack() ---> ")
                    getHomeTabRecordsExistOnDateListCallBack!!.fetchHomeTabRecordsExistOnDateListSuccessCallBack(DataParser.parseHomeTabRecordsExistsDateList(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchHomeTabRecordsExistOnDateListFailureCallBack() ---> ")
                    getHomeTabRecordsExistOnDateListCallBack!!.fetchHomeTabRecordsExistOnDateListFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "home_tab_records_fetch" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchHomeTabRecordsOnDateSuccessCallback() ---> ")
                    // The home tab records are passed on unparsed, unlike the date list in the
                    // branch above, which is parsed first.
                    getHomeTabRecordsOnDateCallBack!!.fetchHomeTabRecordsOnDateSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchHomeTabRecordsOnDateFailureCallback() ---> ")
                    getHomeTabRecordsOnDateCallBack!!.fetchHomeTabRecordsOnDateFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "settings_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchDistanceUnitSuccessCallback() --->$result ")
                    getDistanceUnitCallBack!!.fetchDistanceUnitSuccessCallback(DataParser.parseSettingsResponse(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchDistanceUnitFailureCallback() ---> ")
                    getDistanceUnitCallBack!!.fetchDistanceUnitFailureCallback(DataParser.failureCheck(result)!!)
                }

            }
            "record_location_update" -> {
                if (statusCode == 200 &&  DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- updateRecordLocationSuccesCallback() --->")
                    // The location update success carries no payload. Only the fact of success
                    // reaches the listener.
                    updateRecordLocationCallback?.updateRecordLocationSuccessCallback()
                } else {
                    updateRecordLocationCallback?.updateRecordLocationFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "get_visitOutcome" -> {
                if (statusCode == 200 &&  DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- getVisitOutComeValuesSuccessCallback() --->$result")
                    getVisitOutcomeCallBack?.getVisitOutcomeFieldsSuccessCallback(DataParser.getVisitOutcomeFieldAndValue(result))
                } else {
                    getVisitOutcomeCallBack?.getVisitOutcomeFieldsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "update_visitOutcome" -> {
                if (statusCode == 200 &&  DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<--- updateVisitOutComeSuccessCallback() --->")
                    // Visit outcome updates are parsed with parseEndRouteResults, the same parser
                    // the end_route branch uses.
                    updateVisitOutcomeFieldsCallBack?.updateVisitOutcomeFieldsSuccessCallback(DataParser.parseEndRouteResults(result))
                } else {
                    updateVisitOutcomeFieldsCallBack?.updateVisitOutcomeFieldsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "records_search" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   recordsSearchSuccessCallBack() ---> ")
                    recordsSearchCallback!!.recordsSearchSuccessCallBack(DataParser.parseRecordsListing(selectedModuleId, result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   recordsSearchFailureCallBack() ---> ")
                    recordsSearchCallback!!.recordsSearchFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "custom_views_search" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   searchSpecificModuleViewsSuccessCallback() --->")
                    // The view search results are passed on as the raw body string.
                    searchSpecificModuleViewsCallback!!.searchSpecificModuleViewsSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   searchSpecificModuleViewsFailureCallback() ---> ")
                    searchSpecificModuleViewsCallback!!.searchSpecificModuleViewsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "owners_search" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   ownersSearchSuccessCallBack() ---> ")
                    // Owner search results are parsed with parseUserMeta, the same parser as
                    // users_view, so both yield the same user meta shape.
                    ownersSearchCallback!!.ownersSearchSuccessCallBack(DataParser.parseUserMeta(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   ownersSearchFailureCallBack() ---> ")
                    ownersSearchCallback!!.ownersSearchFailureCallBack(DataParser.failureCheck(result)!!)
                }
            }
            "custom_views_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchSpecificModuleViewsSuccessCallback() --->")
                    // The module views are passed on as the raw body string.
                    getSpecificModuleViewsCallback!!.fetchSpecificModuleViewsSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchSpecificModuleViewsFailureCallback() --->$result ")
                    getSpecificModuleViewsCallback!!.fetchSpecificModuleViewsFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "filters_fetch" -> {
                AppticsUtil.endTrackApi(trackId, statusCode)
                if (statusCode == 200 &&  DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   fetchSpecificModulesFiltersSuccessCallback() --->")
                    // The module filters are passed on as the raw body string.
                    getSpecificModulesFilterCallback!!.fetchSpecificModulesFiltersSuccessCallback(result)
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   fetchSpecificModulesFiltersFailureCallback() --->")
                    getSpecificModulesFilterCallback!!.fetchSpecificModulesFiltersFailureCallback(DataParser.failureCheck(result)!!)
                }
            }
            "record_lookup" -> {
                if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, " --->$TAG<---   lookupRecordSuccessCallback() ---> ")
                    lookupRecordCallBack?.lookupRecordSuccessCallback(DataParser.parseRecordLookup(result))
                } else {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   lookupRecordFailureCallback() ---> ")
                    // A null from failureCheck is replaced with ApiErrorCodes.default(), so the
                    // lookup listener always gets an error object and this branch never throws on
                    // an unparsable failure body.
                    lookupRecordCallBack?.lookupRecordFailureCallback(DataParser.failureCheck(result) ?: ApiErrorCodes.default())
                }
            }
            else -> RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<---   No matching action found ---> ")
        }
    }

}
