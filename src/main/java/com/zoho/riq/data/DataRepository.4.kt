package com.zoho.riq.data

import android.text.TextUtils
import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.retrofitUtils.RestApiConstants
import com.zoho.riq.util.APIUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

/**
 * Each request passes this instance as its own listener. The caller's callback is kept in a field,
 * one per request kind, with several record fetches sharing one field.
 */
class DataRepository : ZMRestApiListener {

    /**
     * Each callback field holds only the most recent caller for its request kind. Starting the
     * same kind of request again before the first reply overwrites the earlier callback.
     */
    private var getExtendTrialCallback: DataSource.GetExtendTrialCallBack? = null
    private var createPortalCallBack: DataSource.CreatePortalCallBack? = null
    private var updatePortalCallBack: DataSource.UpdatePortalCallBack? = null
    private var getPortalsCallBack: DataSource.GetPortalsCallBack? = null
    private var editedCurrentPortalName: String? = null
    private var getUsersViewCallBack: DataSource.GetUsersViewCallBack? = null
    private var getDistanceUnitCallBack: DataSource.GetDistanceUnitCallBack? = null
    private var getUpdateDistanceUnitCallBack: DataSource.UpdateDistanceUnitCallBack? = null
    private var getVisitOutcomeCallBack: DataSource.GetVisitOutcomeFieldsCallBack? = null
    private var updateVisitOutcomeFieldsCallBack: DataSource.UpdateVisitOutcomeFieldsCallBack? = null
    private val TAG: String = ""

    private var getModulesViewCallBack: DataSource.GetModulesViewCallBack? = null
    private var getFieldsViewCallBack: DataSource.GetFieldsViewCallBack? = null
    private var getSpecificModuleViewsCallback: DataSource.GetSpecificModuleViewsCallback? = null
    private var searchSpecificModuleViewsCallback: DataSource.SearchSpecificModuleViewsCallback? = null
    private var getSavedFiltersCallback: DataSource.GetSavedFiltersCallback? = null
    private var getFiltersNearMeRadiusCallback: DataSource.GetFiltersNearMeRadiusCallBack? = null
    private var getModuleRecordsCallBack: DataSource.GetModuleRecordsCallBack? = null
    private var getFieldsForViewsCallback: DataSource.GetFieldsForViewsCallback? = null
    private var getRecordDetailsCallBack: DataSource.GetRecordDetailsCallBack? = null
    private var lookupRecordCallBack: DataSource.LookupRecordCallBack? = null

    /**
     * selectedModuleId and fetchType are shared by all module and record requests, so they always
     * describe whichever of those requests was started last.
     */
    private var selectedModuleId: Long? = null
    private var fetchType: String? = null
    /**
     * trackId is shared by every call. Methods that do not start tracking leave it holding the
     * value from the last call that did.
     */
    private var trackId = 0

    fun portalSelectedCheck(callBack: DataSource.GetChosenPortalCallBack) {
        // The chosen portal is stored per user under zuId + "_" + PORTAL_CHOSE, so another account
        // does not see it. A missing or empty value counts as no portal chosen, since
        // TextUtils.isEmpty is true for both.
        if (TextUtils.isEmpty(SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE))) {
            callBack.portalChosenCallback(false)
        } else {
            callBack.portalChosenCallback(true)
        }
    }

    fun setSelectedPortal(callBack: DataSource.SetPortalSelectCallBack, portalName: String) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - setSelectedPortal portal name - $portalName --->")

        // This uses the same per-user key that portalSelectedCheck reads. The callback runs only
        // after the value has been written.
        SharedPrefUtil.put(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE, portalName)
        callBack.selectPortalCallback(portalName)
    }

    fun fetchPortals(callBack: DataSource.GetPortalsCallBack) {
        getPortalsCallBack = callBack

        val postParams = APIUtil.getPostParams()

        trackId = AppticsUtil.startTrackApi(2087790244470L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "portal_fetch",
            RestApiConstants.getUrlPath("portal_fetch"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun createPortal(callBack: DataSource.CreatePortalCallBack, orgName: String, portalName: String) {
        createPortalCallBack = callBack

        val postParams = APIUtil.getPostParams(orgName, portalName)

        trackId = AppticsUtil.startTrackApi(2087992227061L, "POST")
        onApiCallCreate(
            ZMRequestMethod.POST,
            "portal_create",
            RestApiConstants.getUrlPath("portal_create"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun updatePortal(
        callBack: DataSource.UpdatePortalCallBack,
        orgId: Long?,
        portalName: String,
        orgName: String,
        editedPortalName: String?
    ) {
        // The edited name is stored before the request starts. It stays until the next
        // updatePortal call overwrites it.
        editedCurrentPortalName = editedPortalName
        updatePortalCallBack = callBack

        val postParams = APIUtil.getPostParams(orgId, portalName, orgName)

        trackId = AppticsUtil.startTrackApi(2087992227191L, "POST")
        onApiCallCreate(
            ZMRequestMethod.POST,
            "portal_update",
            RestApiConstants.getUrlPath("portal_update"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun getExtendTrial(callBack: DataSource.GetExtendTrialCallBack) {
        getExtendTrialCallback = callBack
        // Unlike most requests here, this one starts no tracking, so trackId keeps its previous
        // value.
        val postParams = APIUtil.getPostParams(getPortalName())
        onApiCallCreate(
            ZMRequestMethod.POST,
            "extend_trial_fetch",
            RestApiConstants.getUrlPath("extend_trial_fetch"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun getMetricSystem(callBack: DataSource.GetDistanceUnitCallBack) {
        getDistanceUnitCallBack = callBack
        val postParams = APIUtil.getPostParams(getPortalName())
        trackId =
            AppticsUtil.startTrackApi(2087790244668L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "settings_fetch",
            RestApiConstants.getUrlPath("settings_fetch"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To update the current metric system
     *
     * @param callBack Callback to parent
     * @param metric   Metric system to be saved
     */
    fun updateMetricSystem(callBack: DataSource.UpdateDistanceUnitCallBack, metric: String?) {
        getUpdateDistanceUnitCallBack = callBack
        // metric!! throws NullPointerException on null. This happens after the callback has been
        // stored and before any request is sent, so a null metric never reaches the request
        // parameters.
        val postParams = APIUtil.getPostParams(getPortalName(), metric!!, 0)

        trackId =
            AppticsUtil.startTrackApi(2087996599151L, "POST")
        onApiCallCreate(
            ZMRequestMethod.POST,
            "settings_update",
            RestApiConstants.getUrlPath("settings_update"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun getVisitOutComeValues(callBack: DataSource.GetVisitOutcomeFieldsCallBack, routeID: String, stopID: String) {
        getVisitOutcomeCallBack = callBack
        val visitsParam = APIUtil.getVisitsParam(getPortalName(), routeID, stopID)
        onApiCallCreate(
            ZMRequestMethod.GET,
            "get_visitOutcome",
            RestApiConstants.getUrlPath("get_visitOutcome"),
            visitsParam,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun updateVisitOutComeValues(
        callBack: DataSource.UpdateVisitOutcomeFieldsCallBack,
        visitOutcomeJsonObject: String,
        routeID: String,
        stopID: String
    ) {
        updateVisitOutcomeFieldsCallBack = callBack
        val updatedVisitsParam =
            APIUtil.getUpdatedVisitsParam(getPortalName(), visitOutcomeJsonObject, routeID, stopID)
        onApiCallCreate(
            ZMRequestMethod.PUT,
            "update_visitOutcome",
            RestApiConstants.getUrlPath("update_visitOutcome"),
            updatedVisitsParam,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * fromIndex and toIndex default to null and are passed to getPostParams unchanged.
     */
    fun fetchUsers(callBack: DataSource.GetUsersViewCallBack, fromIndex: Int? = null, toIndex: Int? = null, type: String) {
        getUsersViewCallBack = callBack

        val postParams = APIUtil.getPostParams(getPortalName(), fromIndex, toIndex, type)

        trackId = AppticsUtil.startTrackApi(2087790244548L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "users_view",
            RestApiConstants.getUrlPath("users_view"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun fetchModulesView(callBack: DataSource.GetModulesViewCallBack) {
        getModulesViewCallBack = callBack

        val postParams = APIUtil.getPostParams(getPortalName())

        trackId = AppticsUtil.startTrackApi(2087790244576L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "modules_view",
            RestApiConstants.getUrlPath("modules_view"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun fetchFieldsView(callBack: DataSource.GetFieldsViewCallBack) {
        getFieldsViewCallBack = callBack

        val postParams = APIUtil.getPostParams(getPortalName())

        trackId = AppticsUtil.startTrackApi(2087790244598L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "fields_view",
            RestApiConstants.getUrlPath("fields_view"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun fetchSpecificModuleViews(
        callBack: DataSource.GetSpecificModuleViewsCallback,
        moduleId: Long, fromIndex: Int? = null, toIndex: Int? = null, type: String? = null,
        category: String? = null, perCategorySize: String? = null
    ) {

        getSpecificModuleViewsCallback = callBack
        // The module id is recorded before the request starts, replacing whatever an earlier
        // module or record request left there.
        selectedModuleId = moduleId

        val postParamsViews = APIUtil.getPostParamsViews(
            getPortalName(),
            moduleId,
            fromIndex,
            toIndex,
            type,
            category,
            perCategorySize
        )

        trackId =
            AppticsUtil.startTrackApi(2087790244618L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "custom_views_fetch",
            RestApiConstants.getUrlPath("custom_views_fetch"),
            postParamsViews,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun searchSpecificModuleViews(callback: DataSource.SearchSpecificModuleViewsCallback, moduleId: Long, searchText: String) {

        searchSpecificModuleViewsCallback = callback
        selectedModuleId = moduleId

        val postParamsViewsSearch = APIUtil.getPostParamsViewsSearch(
            getPortalName(),
            moduleId,
            searchText
        )

        onApiCallCreate(
            ZMRequestMethod.GET,
            "custom_views_search",
            RestApiConstants.getUrlPath("custom_views_search"),
            postParamsViewsSearch,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun fetchSavedFilters(callback: DataSource.GetSavedFiltersCallback, moduleId: Long, viewId: Long) {
        getSavedFiltersCallback = callback
        selectedModuleId = moduleId

        val postParamsSavedFilters = APIUtil.getPostParamsSavedFilters(
            getPortalName(),
            moduleId,
            viewId
        )
        onApiCallCreate(
            ZMRequestMethod.GET,
            "saved_filters_fetch",
            RestApiConstants.getUrlPath("saved_filters_fetch"),
            postParamsSavedFilters,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the near me radius of the selected filter.
     * @param callBack Callback to parent
     * @param filterId - ID of the selected filter
     */
    fun fetchFilterNearMeRadius(callBack: DataSource.GetFiltersNearMeRadiusCallBack, filterId: Long) {
        getFiltersNearMeRadiusCallback = callBack
        val postParamsNearMe = APIUtil.getPostParamsNearMe(
            getPortalName(),
            filterId
        )

        // The request name is "filters_fetch_radius" while the URL comes from "filters_fetch".
        // This call reaches that endpoint under its own name.
        onApiCallCreate(
            ZMRequestMethod.POST,
            "filters_fetch_radius",
            RestApiConstants.getUrlPath("filters_fetch"),
            postParamsNearMe,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the records of resp module
     * @param callBack Callback to parent
     * @param moduleId - ID of the selected module
     * @param fromIndex - start value
     * @param toIndex - end value
     * @param fetchType - Type of the fetch
     */
    fun fetchRecords(callBack: DataSource.GetModuleRecordsCallBack, moduleId: Long, fromIndex: Int, toIndex: Int, fetchType: String) {
        getModuleRecordsCallBack = callBack
        selectedModuleId = moduleId
        this.fetchType = fetchType
        // This is the only records fetch that puts fetchType into its parameters as well as
        // storing it.
        val urlParams = APIUtil.getPostParams(getPortalName(), moduleId, fromIndex, toIndex, fetchType)

        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            urlParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To fetch the records of resp module based on the selected custom view
     * @param callBack Callback to parent
     * @param moduleId - ID of the selected module
     * @param fromIndex - start value
     * @param toIndex - end value
     * @param viewID - ID of the selected custom view
     * @param fetchType - Type of the fetch
     */
    fun fetchRecordsListing(
        callBack: DataSource.GetModuleRecordsCallBack,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        viewID: Long,
        previousPageToken: String?,
        nextPageToken: String?,
        fetchType: String
    ){
        getModuleRecordsCallBack = callBack
        selectedModuleId = moduleId
        // fetchType is only stored here and is not sent. The request carries the view id and page
        // tokens instead.
        this@DataRepository.fetchType = fetchType


        // The getPostParamsForRecordsFetch overload is chosen by argument types. The listing,
        // filtered and sorted fetches each call a different overload, so reordering arguments can
        // bind another overload or fail to compile.
        val urlParams = APIUtil.getPostParamsForRecordsFetch(
            getPortalName(),
            moduleId,
            fromIndex,
            toIndex,
            viewID,
            previousPageToken,
            nextPageToken
        )

        trackId =
            AppticsUtil.startTrackApi(2087993895527L, "POST")
        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            urlParams,
            this,
            ZMRetrofitReturnType.STRING
        )

    }

    /**
     * To get the records of resp module based on the selected filter.
     * @param callBack Callback to parent
     * @param fromIndex - Start value
     * @param toIndex - End value
     * @param filterID - ID of the selected filter
     * @param viewID - ID of the selected custom view
     * @param moduleID - ID of the selected module
     * @param previousPageToken - PageToken to get the previous set of records
     * @param nextPageToken - PageToken to get the next set of records
     * @param  fetchType - Type of the fetch
     */
    fun fetchFilteredRecords(
        callBack: DataSource.GetModuleRecordsCallBack,
        fromIndex: Int,
        toIndex: Int,
        filterID: Long,
        viewID: Long,
        moduleID: Long,
        previousPageToken: String?,
        nextPageToken: String?,
        fetchType: String
    ){
        this@DataRepository.getModuleRecordsCallBack = callBack
        selectedModuleId = moduleID
        this@DataRepository.fetchType = fetchType

        // Here fromIndex comes before the ids and moduleID is last, unlike fetchRecordsListing.
        // Keep this order so the call still binds to this overload.
        val urlParams = APIUtil.getPostParamsForRecordsFetch(
            getPortalName(),
            fromIndex,
            toIndex,
            filterID,
            viewID,
            moduleID,
            previousPageToken,
            nextPageToken
        )

        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            urlParams,
            this,
            ZMRetrofitReturnType.STRING
        )

    }

    /**
     * To get additional fields for resp module based on the selected filter
     * @param callBack Callback to parent
     * @param filterId - ID of the selected filter
     * @param moduleId - ID of the selected module
     */
    fun fetchFieldsForViews(callBack: DataSource.GetFieldsForViewsCallback, moduleId: Long, filterId: Long) {
        getFieldsForViewsCallback = callBack

        selectedModuleId = moduleId

        // filterId comes first, which selects a different getPostParams overload than the calls
        // that start with the portal name.
        val postParams = APIUtil.getPostParams(filterId, getPortalName(), moduleId)
        onApiCallCreate(
            ZMRequestMethod.GET,
            "filters_fields_fetch",
            RestApiConstants.getUrlPath("filters_fields_fetch"),
            postParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the Details of the selected record
     * @param callBack Callback to parent
     * @param recordID - ID of the selected record
     * @param moduleId - ID of the selected module
     * @param  fetchType - Type of the fetch
     */
    fun fetchRecordDetails(callBack: DataSource.GetRecordDetailsCallBack, recordID: Long?, moduleId: Long, fetchType: String) {
        getRecordDetailsCallBack = callBack
        selectedModuleId = moduleId
        this@DataRepository.fetchType = fetchType
        // recordID!! throws on null after the callback, selectedModuleId and fetchType have
        // already been overwritten. Those fields can therefore change without a request being
        // sent.
        val postParams = APIUtil.getPostParams(getPortalName(), moduleId, recordID!!)
        trackId =
            AppticsUtil.startTrackApi(2087993895527L, "POST")
        // This uses the same "records_fetch" name and URL as the listing fetches. Only the
        // parameters, which carry a record id, and the stored fetchType differ.
        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            postParams
            ,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the Details of Lookup records
     * @param callBack Callback to parent
     * @param zcrmModuleApiName - API name of the selected lookup module
     * @param zcrmRecordId - ID of the selected lookup record
     */
    fun lookupRecord(callBack: DataSource.LookupRecordCallBack, zcrmModuleApiName: String, zcrmRecordId: Long){
        lookupRecordCallBack = callBack

        val lookupParams = APIUtil.getLookupParams(getPortalName(), zcrmModuleApiName, zcrmRecordId)
        onApiCallCreate(
            ZMRequestMethod.GET,
            "record_lookup",
            RestApiConstants.getUrlPath("record_lookup"),
            lookupParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * To get the sorted records of resp module based on the selected filter
     * @param callBack Callback to parent
     * @param moduleId - ID of the selected module
     * @param fromIndex - start value
     * @param toIndex - end value
     * @param filterId - ID of the selected filter
     * @param sortbyFieldId - ID of the field which needs to be sorted
     * @param sortbyOrder - Order in which the field needs to be sorted
     * @param previousPageToken - PageToken to get the previous set of records
     * @param nextPageToken - PageToken to get the next set of records
     * @param fetchType - Type of the fetch
     */
    fun fetchSortedModuleRecords(
        callBack: DataSource.GetModuleRecordsCallBack,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        filterId: Long,
        sortbyFieldId: Long,
        sortbyOrder: String,
        previousPageToken: String?,
        nextPageToken: String?,
        fetchType: String
    ){
        getModuleRecordsCallBack = callBack
        selectedModuleId = moduleId
        this@DataRepository.fetchType = fetchType

        // The sort field and order are sent together with the filter id. previousPageToken and
        // nextPageToken may be null and are passed on as given.
        val urlParams = APIUtil.getPostParamsForRecordsFetch(
            getPortalName(),
            moduleId,
            fromIndex,
            toIndex,
            filterId,
            sortbyFieldId,
            sortbyOrder,
            previousPageToken,
            nextPageToken
        )

        onApiCallCreate(
            ZMRequestMethod.GET,
            "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            urlParams,
            this,
            ZMRetrofitReturnType.STRING
        )
    }
}
