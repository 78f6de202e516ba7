package com.zoho.riq.data

import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.main.model.Records
import com.zoho.riq.retrofitUtils.RestApiConstants
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.util.APIUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every request passes this object as its listener, and each call keeps only one callback per
 * request kind, so a second call of the same kind before the first answers replaces the first
 * caller's callback.
 */
class DataRepository : ZMRestApiListener {

    private var getModuleRecordsCallBack: DataSource.GetModuleRecordsCallBack? = null
    private var getNearMeRecordsWithRadiusCallBack: DataSource.GetNearMeRecordsWithRadiusCallBack? = null
    private var deleteRecordsCallBack: DataSource.DeleteRecordsCallBack? = null
    private var getDiaryCallBack: DataSource.GetDiaryCallBack? = null
    private var getDiaryPolylineCallBack: DataSource.GetDiaryPolylineCallback? = null
    private var getFavouritePlacesRecordsCallBack: DataSource.GetFavouritePlacesRecordsCallBack? = null
    private var addFavouritePlacesRecordsCallBack: DataSource.AddFavouritePlacesRecordsCallBack? = null
    private var deleteFavouritePlacesAddressRecordCallBack: DataSource.DeleteFavouritePlacesRecordsCallBack? =
        null
    private var updateFavouritePlacesRecordsCallBack: DataSource.UpdateFavouritePlacesRecordsCallBack? = null
    private var getRoutesRecordsCallBack: DataSource.GetRoutesRecordsCallBack? = null
    private var getRoutesCreateCallback: DataSource.GetRoutesCreateCallBack? = null
    private var getRoutesRecordDetailCallBack: DataSource.GetRoutesRecordDetailCallBack? = null
    private var deleteRouteCallback: DataSource.DeleteRouteCallback? = null
    private var addSampleDataCallback: DataSource.GetSampleDataAddCallback? = null
    private var editRouteCallback: DataSource.EditRouteCallback? = null
    /**
     * Shared by the records, near-me, favourite and route fetches; whichever of them ran last
     * decides the value, as with fetchType below.
     */
    private var selectedModuleId: Long? = null
    private var selectedSavedAddressModuleId: Long? = null
    private var fetchType: String? = null
    /**
     * One slot for every tracked call: each startTrackApi result overwrites the previous one, so
     * with two tracked calls in flight only the later id is kept. fetchFilteredAndSortedRecords,
     * deleteRecord, addSampleData, the route create and edit calls and both delete-route and
     * add-favourite calls start no tracking and leave this value unchanged.
     */
    private var trackId: Int = 0

    fun fetchFilteredAndSortedRecords(
        callBack: DataSource.GetModuleRecordsCallBack,
        fromIndex: Int,
        toIndex: Int,
        sortbyFieldId: Long,
        sortbyOrder: String,
        viewFilterID: Long,
        viewID: Long,
        moduleID: Long,
        previousPageToken: String?,
        nextPageToken: String?,
        fetchType: String
    ) {
        this.getModuleRecordsCallBack = callBack
        this.selectedModuleId = moduleID
        this.fetchType = fetchType
        // Previous and next page tokens may both be null; they are forwarded to the param builder
        // unchanged along with the index range.
        val params = APIUtil.getPostParamsFilteredAndSortedRecordsFetch(
            getPortalName(), fromIndex, toIndex, sortbyFieldId, sortbyOrder,
            viewFilterID, viewID, moduleID, previousPageToken, nextPageToken
        )
        onApiCallCreate(
            ZMRequestMethod.GET, "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun fetchNearMeRecords(
        callback: DataSource.GetNearMeRecordsWithRadiusCallBack, moduleId: Long, fromIndex: Int, toIndex: Int,
        viewId: Long, srcLat: Double, srcLon: Double, radius: Int, radiusUnit: String,
        fetchType: String, viewFilterId: Long?, colorViewId: String?
    ) {
        this.getNearMeRecordsWithRadiusCallBack = callback
        this.selectedModuleId = moduleId
        this.fetchType = fetchType
        val params = APIUtil.getNearMeRecordsFetchParams(
            getPortalName(), moduleId, viewId, fromIndex, toIndex, srcLat, srcLon,
            radius, radiusUnit, viewFilterId, colorViewId
        )
        // Starts an Apptics API timer; its id is kept in trackId for the response path.
        trackId = AppticsUtil.startTrackApi(
            2087993895527L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET, "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun deleteRecord(
        callBack: DataSource.DeleteRecordsCallBack,
        deleteRecordModuleId: Long?,
        deleteRecordId: Long?
    ) {
        this.deleteRecordsCallBack = callBack
        // Both ids must be non-null; a null one throws NullPointerException here, after the
        // callback has already replaced any earlier one.
        val params = APIUtil.getPostParams(getPortalName(), deleteRecordModuleId!!, deleteRecordId!!)
        onApiCallCreate(
            ZMRequestMethod.POST, "records_delete",
            RestApiConstants.getUrlPath("records_delete"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun fetchDiaryRecords(
        callBack: DataSource.GetDiaryCallBack,
        moduleId: Long,
        filterId: Long,
        fromIndex: Int,
        toIndex: Int,
        date: String,
        fetchType: String
    ) {
        this.getDiaryCallBack = callBack
        this.fetchType = fetchType
        val params = APIUtil.getPostParamsDiary(
            getPortalName(), moduleId, fromIndex, toIndex, filterId, date
        )
        trackId = AppticsUtil.startTrackApi(
            2087993895527L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET, "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    /**
     * Variant of fetchDiaryRecords that also sends an encoded totalCount object with the diary
     * params.
     */
    fun fetchDiaryRecords(
        callBack: DataSource.GetDiaryCallBack,
        moduleId: Long,
        filterId: Long,
        fromIndex: Int,
        toIndex: Int,
        date: String,
        totalCount: JSONObject?,
        fetchType: String
    ) {
        this.getDiaryCallBack = callBack
        this.fetchType = fetchType
        // A null totalCount is not rejected: Kotlin's toString on null gives the text "null",
        // which is then encoded. For totalCount {"a":1} this yields %7B%22a%22%3A1%7D.
        val totalCountEncoded = URLEncoder.encode(totalCount.toString(), "utf-8")
        val params = APIUtil.getPostParamsDiary(
            getPortalName(), moduleId, fromIndex, toIndex, filterId, date, totalCountEncoded
        )
        trackId = AppticsUtil.startTrackApi(
            2087993895527L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET, "records_fetch",
            RestApiConstants.getUrlPath("records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun fetchDiaryPolylines(
        callback: DataSource.GetDiaryPolylineCallback,
        listOfRouteObjects: ArrayList<RouteObject>
    ) {
        this.getDiaryPolylineCallBack = callback
        // The field list is a one-element JSON array, URL-encoded before it goes into the params:
        // a field named x becomes ["x"], sent as %5B%22x%22%5D.
        val arrayField = JSONArray()
        arrayField.put(Constants.PRECISE_POLYLINE)
        val fieldNames = arrayField.toString()
        val fieldNamesEncoded = URLEncoder.encode(fieldNames, "utf-8")
        val listOfUniqueIds = DataParser.parseArrayToJson(listOfRouteObjects)
        val params =
            APIUtil.getPostParamsDiaryPolyline(getPortalName(), listOfUniqueIds, fieldNamesEncoded)
        onApiCallCreate(
            ZMRequestMethod.GET,
            "route_fetch_polyline",
            RestApiConstants.getUrlPath("route_fetch_polyline"),
            params,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun fetchFavouritePlacesRecords(
        callBack: DataSource.GetFavouritePlacesRecordsCallBack,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        fetchType: String
    ) {
        this.getFavouritePlacesRecordsCallBack = callBack
        this.selectedModuleId = moduleId
        this.fetchType = fetchType
        val params = APIUtil.getPostParams(getPortalName(), moduleId, fromIndex, toIndex, fetchType)
        trackId = AppticsUtil.startTrackApi(
            2087993895527L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET,
            "fav_loc_records_fetch",
            RestApiConstants.getUrlPath("fav_loc_records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun addFavouritePlacesRecord(
        callBack: DataSource.AddFavouritePlacesRecordsCallBack,
        savedAddressModuleId: Long?,
        savedAddressRecordObject: JSONObject
    ) {
        // The field is overwritten before the !! check, so a null module id clears the stored id
        // and then throws NullPointerException before any request is sent.
        this.selectedSavedAddressModuleId = savedAddressModuleId
        this.addFavouritePlacesRecordsCallBack = callBack
        val params = APIUtil.getPostParams(
            getPortalName(), selectedSavedAddressModuleId!!, savedAddressRecordObject
        )
        onApiCallCreate(
            ZMRequestMethod.POST, "fav_loc_records_add",
            RestApiConstants.getUrlPath("fav_loc_records_add"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun deleteFavouritePlacesRecord(
        callBack: DataSource.DeleteFavouritePlacesRecordsCallBack,
        savedAddressModuleId: Long?,
        savedAddressRecordId: Long?
    ) {
        // Same order as in addFavouritePlacesRecord: a null module id replaces the stored one,
        // then the !! below throws and no request is made.
        this.selectedSavedAddressModuleId = savedAddressModuleId
        this.deleteFavouritePlacesAddressRecordCallBack = callBack
        val params = APIUtil.getPostParams(
            getPortalName(), selectedSavedAddressModuleId!!, savedAddressRecordId!!
        )
        trackId = AppticsUtil.startTrackApi(
            2087994818269L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.POST,
            "fav_loc_records_delete",
            RestApiConstants.getUrlPath("fav_loc_records_delete"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun updateFavouritePlacesRecord(
        callBack: DataSource.UpdateFavouritePlacesRecordsCallBack,
        savedAddressData: Records,
        savedAddressRecordObject: JSONObject
    ) {
        this.updateFavouritePlacesRecordsCallBack = callBack
        // Both the module id and the record id of savedAddressData must be set, or !! throws
        // before the request is built.
        val params = APIUtil.getPostParams(
            getPortalName(), savedAddressData.moduleId!!, savedAddressData.recordID!!,
            savedAddressRecordObject
        )
        onApiCallCreate(
            ZMRequestMethod.POST, "fav_loc_records_update",
            RestApiConstants.getUrlPath("fav_loc_records_update"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun addSampleData(callBack: DataSource.GetSampleDataAddCallback) {
        this.addSampleDataCallback = callBack
        // The params carry only the portal name; the request itself identifies the sample-data
        // action.
        val params = APIUtil.getPostParams(getPortalName())
        onApiCallCreate(
            ZMRequestMethod.POST,
            "records_add_sample",
            RestApiConstants.getUrlPath("records_add_sample"),
            params,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    /**
     * sortbyFieldId, sortbyOrder and ownerFilterId default to null and are passed on as given, so
     * callers may omit sorting and owner filtering.
     */
    fun fetchRouteRecords(
        callBack: DataSource.GetRoutesRecordsCallBack,
        moduleID: Long,
        fromIndex: Int,
        toIndex: Int,
        filterId: Long,
        sortbyFieldId: Long? = null,
        sortbyOrder: String? = null,
        ownerFilterId: Long? = null
    ) {
        this.getRoutesRecordsCallBack = callBack
        this.selectedModuleId = moduleID
        val params = APIUtil.getPostParamsRouteRecordsGet(
            getPortalName(), fromIndex, toIndex, filterId, sortbyFieldId, sortbyOrder, ownerFilterId
        )
        trackId = AppticsUtil.startTrackApi(
            2085591081604L,
            "POST"
        )
        onApiCallCreate(
            ZMRequestMethod.GET,
            "route_records_fetch",
            RestApiConstants.getUrlPath("route_records_fetch"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun fetchRouteRecordsDetails(
        callBack: DataSource.GetRoutesRecordDetailCallBack,
        recordID: Long?
    ) {
        this.getRoutesRecordDetailCallBack = callBack
        val params = APIUtil.getPostParams(getPortalName())
        trackId = AppticsUtil.startTrackApi(
            2085591081604L,
            "POST"
        )
        // The record id goes into the path, not the params, so each record gets its own URL under
        // the same request key. A null id is appended as the text "null".
        val urlPath =
            RestApiConstants.getUrlPath("route_details_fetch") + "/" + recordID
        onApiCallCreate(
            ZMRequestMethod.GET,
            "route_details_fetch",
            urlPath,
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun deleteMultipleRoutes(callBack: DataSource.DeleteRouteCallback, recordIDs: ArrayList<String>) {
        this.deleteRouteCallback = callBack
        // All ids are sent in one request, so the single deleteRouteCallback receives one reply
        // for the whole list.
        val params = APIUtil.getPostParams(getPortalName(), recordIDs)
        onApiCallCreate(
            ZMRequestMethod.POST,
            "route_delete",
            RestApiConstants.getUrlPath("route_delete"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun createRouteWithWaypoints(
        callBack: DataSource.GetRoutesCreateCallBack,
        moduleId: Long, waypointMeta: ArrayList<JSONObject>, routeName: String, startTime: String,
        fetchType: String, routeType: String, originObj: JSONObject?, destinationObject: JSONObject?,
        routeOwnerID: Long
    ) {
        // Shares its callback slot with createRouteName, so a create of one kind pending when the
        // other starts loses its callback.
        this.getRoutesCreateCallback = callBack
        val params = APIUtil.getPostParam(
            getPortalName(),
            waypointMeta,
            routeName,
            startTime, routeType, originObj, destinationObject, routeOwnerID
        )
        onApiCallCreate(
            ZMRequestMethod.POST, "route_create",
            RestApiConstants.getUrlPath("route_create"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun createRouteName(
        callBack: DataSource.GetRoutesCreateCallBack,
        routeName: String, startTime: String, routeType: String,
        originObj: JSONObject?, destinationObject: JSONObject?, routeOwnerID: Long
    ) {
        // Builds the create params without waypoints; the callback slot is the one
        // createRouteWithWaypoints also uses.
        this.getRoutesCreateCallback = callBack
        val params = APIUtil.getPostParam(
            getPortalName(), startTime, originObj, destinationObject,
            routeType, routeName, routeOwnerID
        )
        onApiCallCreate(
            ZMRequestMethod.POST, "route_create",
            RestApiConstants.getUrlPath("route_create"),
            params, this, ZMRetrofitReturnType.STRING
        )
    }

    fun editRouteWithWaypoints(
        callBack: DataSource.EditRouteCallback,
        recordID: Long, waypointMeta: ArrayList<JSONObject>, routeName: String, startTime: String,
        fetchType: String, routeType: String, originObj: JSONObject?, destinationObject: JSONObject?,
        waypointAction: String, routeOwnerID: Long
    ) {
        // editRoute writes the same slot, so only the latest edit of either kind gets the reply.
        this.editRouteCallback = callBack
        val params = APIUtil.getPostParam(
            getPortalName(),
            waypointMeta,
            routeName,
            startTime, routeType, originObj, destinationObject, recordID, routeOwnerID,
            waypointAction
        )
        onApiCallCreate(
            ZMRequestMethod.POST,
            "route_edit_update",
            RestApiConstants.getUrlPath("route_update"),
            params,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

    fun editRoute(
        callBack: DataSource.EditRouteCallback,
        recordID: Long,
        routeName: String, startTime: String, routeType: String, originObj: JSONObject?,
        destinationObject: JSONObject?, waypointAction: String, routeOwnerID: Long
    ) {
        this.editRouteCallback = callBack
        val params = APIUtil.getPostParam(
            getPortalName(),
            routeName,
            startTime, routeType, originObj, destinationObject, recordID, routeOwnerID,
            waypointAction
        )
        onApiCallCreate(
            ZMRequestMethod.POST,
            "route_edit_update",
            RestApiConstants.getUrlPath("route_update"),
            params,
            this,
            ZMRetrofitReturnType.STRING
        )
    }

}
