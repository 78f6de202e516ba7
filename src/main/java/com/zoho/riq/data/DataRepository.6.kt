package com.zoho.riq.data

import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.retrofitUtils.RestApiConstants
import com.zoho.riq.util.APIUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each request kind stores its callback in its own field and passes `this` as the listener, so a
 * new call of the same kind replaces the callback of any call still in flight. Only the most
 * recent caller of that kind hears the result.
 */
class DataRepository : ZMRestApiListener {

    private var getHomeTabRecordsOnDateCallBack: DataSource.GetHomeTabRecordsOnDateCallBack? = null
    private var getHomeTabRecordsExistOnDateListCallBack: DataSource.GetHomeTabRecordsExistOnDateListCallBack? = null
    private var getRoutesEditUpdateCallback: DataSource.GetRoutesEditUpdateCallBack? = null
    private var deleteRouteCallback: DataSource.DeleteRouteCallback? = null
    private var getRoutesDeleteUpdateCallback: DataSource.GetRoutesDeleteUpdateCallBack? = null
    private var editRouteNameCallback: DataSource.EditRouteNameCallback? = null
    private var getRoutesAddUpdateCallback: DataSource.GetRoutesAddUpdateCallBack? = null
    private var getRoutesAlterWaypointPositionCallBack: DataSource.GetRoutesAlterWaypointPositionCallBack? = null
    private var getModuleAllBulkRecordsCallBack : DataSource.GetModuleAllBulkRecordsCallBack? = null
    private var getExploreRecordsCallback : DataSource.GetExploreRecordsCallback? = null
    private var getRouteStartCallback: DataSource.RouteStartCallback? = null

    private var recordsSearchCallback: DataSource.RecordsSearchCallback? = null
    private var placesSearchCallback: DataSource.PlacesSearchCallback? = null
    private var ownersSearchCallback: DataSource.OwnersSearchCallback? = null

    //For downloading flags to be used to get the details whenever the API result is received.
    private var fetchType: String? = null
    private var selectedRecordId: Long? = null
    private var selectedModuleId: Long? = null

    /**
     * A single tracking id is shared by all tracked calls, and each one overwrites it. Untracked
     * calls leave it holding the id from the last tracked call.
     */
    private var trackId: Int = 0

    fun editRouteName(callBack: DataSource.EditRouteNameCallback, recordID: Long, routeName: String){
        editRouteNameCallback = callBack

        val params = APIUtil.getPostParamsRouteRename(portalName, recordID, routeName)
        val callType = "route_name_edit_update"
        // Rename is tracked under the same id as the waypoint and origin/destination updates.
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_update"),params,this,ZMRetrofitReturnType.STRING)
    }

    fun deleteRoute(callBack: DataSource.DeleteRouteCallback, recordID: Long?){
        deleteRouteCallback = callBack

        // A null recordID throws NullPointerException here. The callback is already stored by
        // then, but no request is sent.
        val params = APIUtil.getPostParams(portalName, recordID!!)
        val callType = "route_delete"
        val trackAPI : Long = 2087995722737
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_delete"),params,this,ZMRetrofitReturnType.STRING)
    }

    fun searchRecords(callback: DataSource.RecordsSearchCallback, moduleId: Long, filterId: Long?, query: String){
        recordsSearchCallback = callback
        selectedModuleId = moduleId
        val callType = "records_search"
        // With a filter, the filter id is sent so the search is limited to that view. Without one,
        // the whole module is searched. Both cases use the fixed search page range.
        val params = if(filterId != null){
            APIUtil.getPostParams(
                portalName, moduleId, filterId, query,
                Constants.FROM_INDEX_COUNT, Constants.SEARCH_API_TO_INDEX_COUNT
            )                                             //to show views in the search result
        }else{
            APIUtil.getPostParams(
                portalName, moduleId, query,
                Constants.FROM_INDEX_COUNT, Constants.SEARCH_API_TO_INDEX_COUNT
            )
        }
        val trackAPI : Long = 2087993895945               //RecordSearch
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("records_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    /**
     * Places and owner searches are not tracked.
     */
    fun searchPlaces(callback: DataSource.PlacesSearchCallback, placeId: String){
        placesSearchCallback = callback
        val callType = "places_search"
        val params = APIUtil.getPlacesSearchParams(portalName, placeId)
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("places_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    fun searchOwner(callback: DataSource.OwnersSearchCallback, searchText: String){
        ownersSearchCallback = callback
        val callType = "owners_search"
        val params = APIUtil.getPostParamsOwnerSearch(
            portalName, Constants.FROM_INDEX_COUNT,
            Constants.USERS_TO_INDEX_COUNT, searchText
        )
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("owners_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    fun searchRecordsWithAddress(callback: DataSource.RecordsSearchCallback, moduleId: Long, viewId: Long, query: String, addressInfo: Boolean){
        val callType = "records_search"
        recordsSearchCallback = callback
        selectedModuleId = moduleId

        // Same as searchRecords, but it always takes a view id and also passes the address flag.
        val params = APIUtil.getPostParams(
            portalName, moduleId, viewId, query,
            Constants.FROM_INDEX_COUNT, Constants.SEARCH_API_TO_INDEX_COUNT, addressInfo
        )
        val trackAPI : Long = 2087993895945               //RecordSearch
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("records_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    /**
     * The caller chooses the page range here instead of using the fixed search range. moduleId may
     * be null and is passed through unchanged.
     */
    fun searchRecordsWithAddress(callback: DataSource.RecordsSearchCallback, moduleId: Long?, query: String, addressInfo: Boolean, fromIndex: Int, toIndex: Int){
        val callType = "records_search"
        recordsSearchCallback = callback
        selectedModuleId = moduleId

        val params = APIUtil.getPostParams(
            portalName, moduleId, query,
            fromIndex, toIndex, addressInfo
        )

        val trackAPI : Long = 2087993895945               //RecordSearch
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.GET, callType, RestApiConstants.getUrlPath("records_search"), params,  this, ZMRetrofitReturnType.STRING)
    }

    fun updateRouteName(callBack: DataSource.DeleteRouteCallback, recordID: Long?){
        deleteRouteCallback = callBack

        // This has the same body as deleteRoute: the same params, call type and endpoint, and no
        // tracking.
        val params = APIUtil.getPostParams(portalName, recordID!!)
        val callType = "route_delete"
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_delete"),params,this,ZMRetrofitReturnType.STRING)
    }


    fun updateEditWaypointRoute(callBack: DataSource.GetRoutesEditUpdateCallBack, recordID: Long, wayPointMeta: JSONArray, waypointAction: String, hardRefresh: Boolean?){
        getRoutesEditUpdateCallback = callBack

        val params = APIUtil.getPostParams(portalName, recordID, wayPointMeta, waypointAction)
        val callType = "route_waypoint_edit_update"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_edit_update"),params,this,ZMRetrofitReturnType.STRING)
    }

    /**
     * This, editAndAddOrigin and editOriginRec all share one call type and endpoint. They report
     * to the same edit callback and differ only in the params they build.
     */
    fun editAndAddDestination(callBack: DataSource.GetRoutesEditUpdateCallBack, recordID: Long, recordObject: JSONObject, waypointAction: String){
        getRoutesEditUpdateCallback = callBack

        // The argument order differs from the waypoint overloads: recordID comes first.
        // Constants.DESTINATION selects this overload over the origin variant.
        val params = APIUtil.getPostParams(recordID, Constants.DESTINATION, recordObject, portalName, waypointAction)
        val callType = "route_origin_destination_add_edit"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_origin_destination_add_edit"),params,this,ZMRetrofitReturnType.STRING)
    }

    fun editAndAddOrigin(callBack: DataSource.GetRoutesEditUpdateCallBack, recordID: Long, recordObject: JSONObject, waypointAction: String, startTime: String){
        getRoutesEditUpdateCallback = callBack
        var params: HashMap<String, String> = HashMap()
        val callType = "route_origin_destination_add_edit"
        // Unlike the destination variant, the origin variant also sends startTime and is not
        // tracked.
        params = APIUtil.getPostParams(recordID, recordObject, portalName, waypointAction, startTime)
        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_origin_destination_add_edit"),params,this,ZMRetrofitReturnType.STRING)
    }

    fun editOriginRec(callBack: DataSource.GetRoutesEditUpdateCallBack, recordID: Long, waypointAction: String, startTime: String){
        getRoutesEditUpdateCallback = callBack

        // No record object is sent, only the action and start time for the existing origin.
        val params = APIUtil.getPostParams(recordID, portalName, waypointAction, startTime)
        val callType = "route_origin_destination_add_edit"

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_origin_destination_add_edit"),params,this,ZMRetrofitReturnType.STRING)
    }



    /**
     * addWayPoint and addToExistingRoute share one call type and callback. The latter takes
     * waypoints as a list of JSONObject rather than a JSONArray, and it also records the module
     * id.
     */
    fun addWayPoint(callBack: DataSource.GetRoutesAddUpdateCallBack, recordID: Long, wayPointMeta: JSONArray, waypointAction: String, hardRefresh: Boolean?){
        getRoutesAddUpdateCallback = callBack

        val params = APIUtil.getPostParams(portalName, recordID, wayPointMeta, waypointAction)
        val callType = "route_waypoint_add_update"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_add_update"),params,this,ZMRetrofitReturnType.STRING)
    }

    fun addToExistingRoute(callBack: DataSource.GetRoutesAddUpdateCallBack, moduleId: Long, recordID: Long, wayPointMeta: ArrayList<JSONObject>, waypointAction: String, hardRefresh: Boolean?){
        getRoutesAddUpdateCallback = callBack
        selectedModuleId = moduleId

        val params = APIUtil.getPostParams(portalName, recordID, wayPointMeta, waypointAction)
        val callType = "route_waypoint_add_update"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_add_update"),params,this,ZMRetrofitReturnType.STRING)
    }


    fun updateDeleteWaypointRoute(callBack: DataSource.GetRoutesDeleteUpdateCallBack, moduleId: Long, recordID: Long, waypointPosition: Any, waypointAction: String, hardRefresh: Boolean?){
        getRoutesDeleteUpdateCallback = callBack
        selectedModuleId = moduleId

        // waypointPosition is typed Any, so the overload of getPostParams is chosen for Any rather
        // than for a concrete position type.
        val params = APIUtil.getPostParams(portalName, recordID, waypointPosition, waypointAction)
        val callType = "route_waypoint_delete_update"
        val trackAPI : Long = 2087995722213               //RouteUpdate
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_delete_update"),params,this,ZMRetrofitReturnType.STRING)
    }


    /**
     * This shares the waypoint-delete call type and callback with updateDeleteWaypointRoute. It
     * also sends moduleId and is not tracked.
     */
    fun updateOriginDestinationDelete(callBack: DataSource.GetRoutesDeleteUpdateCallBack, moduleId: Long, recordID: Long, waypointPosition: String , waypointAction: String, hardRefresh: Boolean?){
        getRoutesDeleteUpdateCallback = callBack
        selectedModuleId = moduleId

        val params = APIUtil.getPostParams(portalName, moduleId, recordID, waypointPosition, waypointAction)
        val callType = "route_waypoint_delete_update"

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_delete_update"),params,this,ZMRetrofitReturnType.STRING)
    }

    fun alterWaypointPosition(callback: DataSource.GetRoutesAlterWaypointPositionCallBack, moduleId: Long, recordID: Long, fromPosition: Int, toPosition: Int) {
        getRoutesAlterWaypointPositionCallBack = callback
        selectedModuleId = moduleId

        val callType = "route_waypoint_alter_update_alter_position"

        // The action is always the alter-position constant, whatever the caller intends. moduleId
        // is sent last.
        val params = APIUtil.getPostParams(portalName, recordID, fromPosition, toPosition, Constants.WAYPOINT_ACTION_ALTER_POSITION, moduleId)
        val trackAPI : Long = 2087995722213
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("route_waypoint_alter_update_alter_position"),params,this,ZMRetrofitReturnType.STRING)
    }

    fun getRecordsByDate(callBack: DataSource.GetHomeTabRecordsOnDateCallBack, date: String, fromIndex: Int, toIndex: Int) {
        getHomeTabRecordsOnDateCallBack = callBack

        val params = APIUtil.getPostParams(portalName, date, fromIndex, toIndex)
        val callType = "home_tab_records_fetch"

        // With an empty portal name no request is made, so this call produces no response for the
        // stored callback.
        if(portalName.isNotEmpty()){
            onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("home_tab_records_fetch"),params,this,ZMRetrofitReturnType.STRING)
        }
    }

    /**
     * Asks which dates in the range have records. The result goes to its own callback, separate
     * from the per-date record fetch.
     */
    fun getRecordsExistOnDateList(callBack: DataSource.GetHomeTabRecordsExistOnDateListCallBack, startDate: String, endDate: String) {
        getHomeTabRecordsExistOnDateListCallBack = callBack

        val params = APIUtil.getPostParams(portalName, startDate, endDate)
        val callType = "home_tab_date_list_fetch"

        onApiCallCreate(ZMRequestMethod.POST,callType,RestApiConstants.getUrlPath("home_tab_date_list_fetch"),params,this,ZMRetrofitReturnType.STRING)
    }

    fun fetchReports(callBack: DataSource.GetModuleAllBulkRecordsCallBack, moduleId: Long, fromIndex: Int, toIndex: Int, fetchType: String) {
        getModuleAllBulkRecordsCallBack = callBack
        // The fetchType parameter shadows the property, so `this.` is needed for the value to be
        // kept for the response.
        this.selectedModuleId = moduleId
        this.fetchType = fetchType
        val trackAPI : Long = 2087993895527
        val callType = "records_fetch"
        val params = APIUtil.getPostParams(portalName, moduleId, fromIndex, toIndex, fetchType)
        trackId = AppticsUtil.startTrackApi(trackAPI,"POST")
        onApiCallCreate(ZMRequestMethod.GET,callType,RestApiConstants.getUrlPath("records_fetch"),params, this, ZMRetrofitReturnType.STRING)
    }

    fun fetchExploreRecords(callback: DataSource.GetExploreRecordsCallback, boundingBox: JSONObject, moduleIDs: ArrayList<Long>) {
        getExploreRecordsCallback = callback
        // The bounding box is encoded and the module ids are turned into JSON before being placed
        // in the params.
        val params = APIUtil.getPostParamsExplore(portalName, DataParser.encodeJSONObject(boundingBox), DataParser.parseModulesArrayToJson(moduleIDs))
        val callType = "explore_records_fetch"
        onApiCallCreate(ZMRequestMethod.GET,callType,RestApiConstants.getUrlPath("explore_records_fetch"),params, this, ZMRetrofitReturnType.STRING)
    }

    fun makeRouteStart(callBack: DataSource.RouteStartCallback, recordId: Long, lat: Double, lon: Double) {
        getRouteStartCallback = callBack
        // The record id is kept so the route-start response can be matched to the record that was
        // started.
        selectedRecordId = recordId
        val params = APIUtil.getPostRouteStartParams(portalName, recordId, lat, lon)
        onApiCallCreate(ZMRequestMethod.POST,"route_start",RestApiConstants.getUrlPath("route_start"),params, this, ZMRetrofitReturnType.STRING)
    }

}
