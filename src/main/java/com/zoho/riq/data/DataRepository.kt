package com.zoho.riq.data

import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.SharedPrefUtil

// Holds the callback references, the selected ids and the track id,
// and the lookups for the saved portal name and RIQ org ID.
class DataRepository : ZMRestApiListener {
    private val TAG = "DataRepository-APICALL"

    /**
     * Each request type has one nullable callback slot. A slot is null until it is assigned, and a
     * later assignment replaces the earlier listener.
     */
    private var createPortalCallBack: DataSource.CreatePortalCallBack? = null
    private var updatePortalCallBack: DataSource.UpdatePortalCallBack? = null
    private var getPortalsCallBack: DataSource.GetPortalsCallBack? = null
    private var deletePortalCallBack: DataSource.DeletePortalCallBack? = null

    //ASSIGN CALL BACKS

    private var getModuleRecordsCallBack: DataSource.GetModuleRecordsCallBack? = null
    private var getRecordDetailsCallBack: DataSource.GetRecordDetailsCallBack? = null

    private var deleteRecordsCallBack: DataSource.DeleteRecordsCallBack? = null
    private var getModuleAllBulkRecordsCallBack: DataSource.GetModuleAllBulkRecordsCallBack? = null

    private var getSavedFiltersCallback: DataSource.GetSavedFiltersCallback? = null

    private var getModulesViewCallBack: DataSource.GetModulesViewCallBack? = null

    private var getUsersViewCallBack: DataSource.GetUsersViewCallBack? = null



    private var lookupRecordCallBack: DataSource.LookupRecordCallBack? = null

    private var placesSearchCallback: DataSource.PlacesSearchCallback? = null
    private var recordsSearchCallback: DataSource.RecordsSearchCallback? = null
    private var ownersSearchCallback: DataSource.OwnersSearchCallback? = null

    private var addSampleDataCallback: DataSource.GetSampleDataAddCallback? = null

    private var zCRMUserCheckCallback: DataSource.ZCRMUserCheckCallback? = null

    private var getFavouritePlacesRecordsCallBack: DataSource.GetFavouritePlacesRecordsCallBack? = null
    private var addFavouritePlacesRecordsCallBack: DataSource.AddFavouritePlacesRecordsCallBack? = null
    private var updateFavouritePlacesRecordsCallBack: DataSource.UpdateFavouritePlacesRecordsCallBack? = null
    private var deleteFavouritePlacesAddressRecordCallBack: DataSource.DeleteFavouritePlacesRecordsCallBack? = null


    /**
     * Stays null until a portal rename is recorded.
     */
    private var editedCurrentPortalName: String?=null
    private var getExtendTrialCallback: DataSource.GetExtendTrialCallBack? = null

    private var getRoutesRecordsCallBack: DataSource.GetRoutesRecordsCallBack?=null
    private var getRoutesRecordDetailCallBack: DataSource.GetRoutesRecordDetailCallBack? = null
    private var getRoutesCreateCallback: DataSource.GetRoutesCreateCallBack? = null
    private var getRoutesDeleteUpdateCallback: DataSource.GetRoutesDeleteUpdateCallBack? = null

    private var getRoutesAddUpdateCallback: DataSource.GetRoutesAddUpdateCallBack? = null
    private var getRoutesEditUpdateCallback: DataSource.GetRoutesEditUpdateCallBack? = null
    private var getRoutesAlterWaypointPositionCallBack: DataSource.GetRoutesAlterWaypointPositionCallBack? = null
    private var getDiaryCallBack: DataSource.GetDiaryCallBack?=null
    private var getDiaryPolylineCallBack: DataSource.GetDiaryPolylineCallback?=null
    private var getRecordCheckinCallBack: DataSource.RecordCheckinCallBack?=null
    private var getVisitOutcomeCallBack: DataSource.GetVisitOutcomeFieldsCallBack? = null
    private var updateVisitOutcomeFieldsCallBack: DataSource.UpdateVisitOutcomeFieldsCallBack? = null
    private var getCheckinCallBack: DataSource.CheckinCallBack? = null
    private var getCheckoutCallBack: DataSource.CheckoutCallBack? = null
    private var getUpdateDistanceUnitCallBack: DataSource.UpdateDistanceUnitCallBack? = null

    private var getDistanceUnitCallBack: DataSource.GetDistanceUnitCallBack? = null
    private var getHomeTabRecordsOnDateCallBack: DataSource.GetHomeTabRecordsOnDateCallBack? = null
    private var getHomeTabRecordsExistOnDateListCallBack: DataSource.GetHomeTabRecordsExistOnDateListCallBack? = null



    /**
     * Computed once, when the repository is constructed. Later changes to what
     * AppUtil.getUserAgent() returns are not picked up by this instance.
     */
    private val userAgent = AppUtil.getUserAgent()
    /**
     * The selected ids stay null until a selection is stored. Readers must handle the null case.
     */
    private var selectedModuleId: Long? = null
    private var selectedDefModuleId: Int? = null
    private var selectedRecordId: Long? = null
    private var selectedSavedAddressModuleId: Long? = null
    private var getNearMeRecordsWithRadiusCallBack: DataSource.GetNearMeRecordsWithRadiusCallBack? = null
    private var fetchType: String? = null
    private var getRouteStartCallback: DataSource.RouteStartCallback? = null
    private var getRecordsForColorViewCallback: DataSource.GetRecordsForColorViewCallback? = null
    private var getSpecificModuleViewsCallback: DataSource.GetSpecificModuleViewsCallback? = null

    private var getColorViewCriteriaCallback: DataSource.GetColorViewCriteriaCallback? = null
    private var getColorViewsForModuleCallback: DataSource.GetColorViewsForModuleCallback? = null
    private var updateRecordLocationCallback: DataSource.UpdateRecordLocationCallback? = null
    private var endRouteCallback: DataSource.EndRouteCallback? = null
    private var editRouteCallback: DataSource.EditRouteCallback? = null
    private var editRouteNameCallback: DataSource.EditRouteNameCallback? = null
    private var deleteRouteCallback: DataSource.DeleteRouteCallback? = null
    private var getFieldsForViewsCallback: DataSource.GetFieldsForViewsCallback? = null
    private var searchColorViewsInModuleCallback: DataSource.SearchColorViewsInModuleCallback? = null
    private var searchSpecificModuleViewsCallback: DataSource.SearchSpecificModuleViewsCallback? = null
    private var getSpecificModulesFilterCallback: DataSource.GetSpecificModulesFilterCallback? = null
    private var getFieldsViewCallBack: DataSource.GetFieldsViewCallBack? = null
    private var exportRouteCallback: DataSource.ExportRouteCallback? = null
    private var getFiltersNearMeRadiusCallback: DataSource.GetFiltersNearMeRadiusCallBack? = null
    private var uiTextCallback: DataSource.UITextCallback? = null
    private var getExploreRecordsCallback: DataSource.GetExploreRecordsCallback? = null
    /**
     * Starts at 0 for every new repository instance, and it is public, so it can be changed from
     * outside this class.
     */
    var trackId = 0


    fun getPortalName(): String {
        // The key is scoped per user as the zuid, an underscore, then the constant. A zuid of
        // "123" gives "123_" followed by Constants.PORTAL_CHOSE, so each signed-in user keeps a
        // separate saved portal. The preference is read twice, and the !! relies on the second
        // read matching the null check. Returns "" when nothing is saved, never null.
        return if(SharedPrefUtil.getString(AppUtil.getZuId() + "_" +Constants.PORTAL_CHOSE) !=null) {
            SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE)!!
        } else {
            return ""
        }
    }

    /**
     * Uses the same per-user key scheme as getPortalName, with Constants.RIQ_ORG_ID_PREF in place
     * of PORTAL_CHOSE. Callers get "" rather than null when no org ID has been stored for the
     * current zuid.
     */
    fun getRIQOrgID(): String {
        return if(SharedPrefUtil.getString(AppUtil.getZuId() + "_" +Constants.RIQ_ORG_ID_PREF) !=null) {
            SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.RIQ_ORG_ID_PREF)!!
        } else {
            return ""
        }
    }

}
