/*
 * Builds a one-element JSON array describing a waypoint to add to, or edit on, the route selected
 * in the fragment, and hands it to the data repository. The fragment supplies the record, meeting
 * type, position and route ID; the repository answers through the four callback methods. On
 * success the returned route list is posted on the default EventBus, the fragment's dialog is
 * dismissed and its progress bar hidden; on failure the progress bar is hidden. Both request paths
 * share populateWaypointTarget to decide how the stop is identified. recordIDFromAPI should be set
 * before editWaypoint, because it decides whether the stop's target is resent.
 */
package com.zoho.riq.routes.presenter

import android.view.View
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQAddAndEditWaypointFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RouteIQLogger
import java.util.ArrayList
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Class helps in providing data manipulation to add and edit waypoint operation.
 */
class RIQRouteAddWaypointPresenter(
    routeAddPointFragment: RIQAddAndEditWaypointFragment,
    dataRepository: DataRepository
) : DataSource.GetRoutesEditUpdateCallBack,
    DataSource.GetRoutesAddUpdateCallBack {
    private val TAG = "RIQRouteAddWaypointPresenter"
    private var routeAddPointlayout: RIQAddAndEditWaypointFragment = routeAddPointFragment
    private var dataRepository: DataRepository = DataRepository()
    private var newRecordToAdd: Records? = null
    var routeRecords: HashMap<Long, Records> = HashMap()
    private var meeting_type: String? = null
    private var moduleId: Long = 0
    private var recordId: Long = 0
    var recordIDFromAPI: Long? = null
    var type: String? = null

    /**
     * Replaces the default-constructed repository with the one passed in, so all requests and
     * callbacks go through the caller's instance.
     */
    init {
        this.dataRepository = dataRepository
    }

    /**
     * Chooses one of three ways to identify the stop. A place ID wins and brings its optional name
     * and coordinates. A non-address record with both record ID and module ID is sent as those two
     * IDs. Anything else falls back to raw lat/lon, naming the stop by stopName or else
     * recordName. Example: placeId null, isAddress false, recordID 5, moduleId null skips the
     * second branch and sends lat/lon instead.
     */
    private fun populateWaypointTarget(recordObject: JSONObject, record: Records) {
        if (record.placeId != null) {
            recordObject.put(Constants.PLACE_ID, record.placeId)
            if (record.stopName != null) {
                recordObject.put(Constants.META_NAME, record.stopName)
            }

            if (record.lat != null) {
                recordObject.put(Constants.LAT, record.lat)
            }

            if (record.lon != null) {
                recordObject.put(Constants.LON, record.lon)
            }
        } else if (!record.isAddress && record.recordID != null && record.moduleId != null) {
            recordObject.put(Constants.RECORD_ID, record.recordID)
            recordObject.put(Constants.MODULE_ID, record.moduleId)
        } else {
            if (record.lat != null) {
                recordObject.put(Constants.LAT, record.lat)
            }

            if (record.lon != null) {
                recordObject.put(Constants.LON, record.lon)
            }
            if (record.stopName != null) {
                recordObject.put(Constants.META_NAME, record.stopName)
            } else if (record.recordName != null) {
                recordObject.put(Constants.META_NAME, record.recordName)
            }
        }
    }

    /**
     * Method to edit the waypoint selected by the user
     * @param wayPointAction REC_WAYPOINT_ACTION_EDIT
     * */
    fun editWaypoint(wayPointAction: String) {
        this.routeRecords.clear()
        if (wayPointAction == Constants.REC_WAYPOINT_ACTION_EDIT) {
            meeting_type = routeAddPointlayout.meeting_type
            val waypointposition = routeAddPointlayout.waypointposition
            // When the fragment has no record, the record from the previous add or edit call is
            // kept. If there was never one, an empty object is sent.
            if (routeAddPointlayout.records != null) {
                newRecordToAdd = routeAddPointlayout.records
            }
            val jsonObject = JSONObject()
            if (newRecordToAdd != null) {
                try {
                    // The target is written when the ID differs from recordIDFromAPI, when the
                    // record is an address, or when recordIDFromAPI is null. Example: recordID 42,
                    // recordIDFromAPI 42, isAddress false writes no target, so only the position
                    // and meeting fields are sent.
                    if (newRecordToAdd!!.recordID != recordIDFromAPI || (newRecordToAdd!!.isAddress || recordIDFromAPI == null)) {
                        populateWaypointTarget(jsonObject, newRecordToAdd!!)
                    }
                    jsonObject.put(Constants.WAYPOINT_POSITION, waypointposition)
                    // A null meeting type throws a NullPointerException here, which the
                    // JSONException handler below does not catch.
                    jsonObject.put(Constants.MEETING_TIME_TYPE, meeting_type!!)
                    if (meeting_type == Constants.DURATION) {
                        jsonObject.put(
                            Constants.MEETING_DURATION_MINS,
                            newRecordToAdd!!.meeting_duration_mins!!
                        )
                    }
                    if (meeting_type == Constants.CUSTOM) {
                        // Both datetimes must be non-null and are converted to Long before
                        // formatting; the add path uses getFormattedDateInUserTimezone for the
                        // same fields.
                        val formattedMeetingStartDT =
                            DateTimeUtil.getFormattedDateFromSeconds(newRecordToAdd!!.meetingStartDatetime!!.toLong())
                        val formattedMeetingEndDT =
                            DateTimeUtil.getFormattedDateFromSeconds(newRecordToAdd!!.meetingEndDatetime!!.toLong())
                        jsonObject.put(
                            Constants.RIQ_MEETING_START_DATETIME,
                            formattedMeetingStartDT
                        )
                        jsonObject.put(Constants.RIQ_MEETING_END_DATETIME, formattedMeetingEndDT)
                    }
                } catch (e: JSONException) {
                    // A JSON failure is only logged, and the request below is still sent with
                    // whatever fields were put before it.
                    RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $e ---> ")
                }

            }
            val recWaypointJSOnArray = JSONArray()
            recWaypointJSOnArray.put(jsonObject)
            // The fragment's selected route ID must be set, or this call throws before any request
            // is made.
            dataRepository.updateEditWaypointRoute(
                this,
                routeAddPointlayout.selectedRouteRecId!!,
                recWaypointJSOnArray,
                Constants.REC_WAYPOINT_ACTION_EDIT,
                true
            )
        }
    }

    /**
     * Method called when the edited waypoint is updated successfully
     * @param recordsListing
     * The latest record Object from server
     * **/
    override fun fetchRoutesEditUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG -  fetchRoutesEditUpdateSuccessCallback()-->STOP_UPDATED"
        )
        // Subscribers get the server's updated route list before the dialog closes.
        EventBus.getDefault().post(recordsListing)
        // The dialog is dismissed only when the fragment currently has one.
        if (routeAddPointlayout.getDialog() != null) {
            routeAddPointlayout.getDialog()!!.dismiss()
        }
        routeAddPointlayout.progressBar.visibility = View.GONE
    }

    override fun fetchRoutesEditUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        // Edit failures hide the spinner and log the API error code and description; nothing is
        // shown to the user here.
        routeAddPointlayout.progressBar.visibility = View.GONE
        RouteIQLogger.log(
            0, "RIQ_DATA",
            "<--- $TAG -  fetchRoutesEditUpdateFailureCallback ->${apiErrorCode.description} -> ${apiErrorCode.code} --->"
        )
    }


    /***
     * Method to add a waypoint to the selected route
     * @param wayPointAction
     * REC_WAYPOINT_ACTION_ADD
     * **/
    fun addWaypoint(wayPointAction: String, position: Int?) {
        // Unlike editWaypoint, this path does not clear routeRecords and requires a record from
        // the fragment; a null record throws outside the JSONException handler.
        if (wayPointAction == Constants.REC_WAYPOINT_ACTION_ADD) {
            meeting_type = routeAddPointlayout.meeting_type
            newRecordToAdd = routeAddPointlayout.records
            val jsonObject = JSONObject()
            try {
                populateWaypointTarget(jsonObject, newRecordToAdd!!)
                // The sent meeting type comes from the record, while the duration and custom
                // branches below test the fragment's meeting_type, so the two must agree for the
                // right extra fields to be sent.
                jsonObject.put(Constants.MEETING_TIME_TYPE, newRecordToAdd!!.meeting_type)
                if (meeting_type == Constants.DURATION) {
                    jsonObject.put(
                        Constants.MEETING_DURATION_MINS,
                        newRecordToAdd!!.meeting_duration_mins
                    )
                }
                if (meeting_type == Constants.CUSTOM) {
                    val formattedMeetingStartDT =
                        DateTimeUtil.getFormattedDateInUserTimezone(newRecordToAdd!!.meetingStartDatetime!!.toLong())
                    val formattedMeetingEndDT =
                        DateTimeUtil.getFormattedDateInUserTimezone(newRecordToAdd!!.meetingEndDatetime!!.toLong())
                    jsonObject.put(
                        Constants.RIQ_MEETING_START_DATETIME,
                        formattedMeetingStartDT
                    )
                    jsonObject.put(Constants.RIQ_MEETING_END_DATETIME, formattedMeetingEndDT)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val recWaypointJSOnArray = JSONArray()
            recWaypointJSOnArray.put(jsonObject)
            // The position can be added after the object is placed in the array because JSONArray
            // holds the same JSONObject reference. A null position leaves the field out.
            position?.let {
                jsonObject.put(Constants.WAYPOINT_POSITION, position)
            }
            dataRepository.addWayPoint(
                this,
                routeAddPointlayout.selectedRouteRecId!!,
                recWaypointJSOnArray,
                Constants.REC_WAYPOINT_ACTION_ADD,
                true
            )
        }
    }

    /**
     * Method called when the added waypoint is updated successfully
     * @param recordsListing
     * The latest record Object from server
     * **/
    override fun fetchRoutesAddUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        // The route list is posted before the spinner is hidden and the dialog closed, which is
        // the reverse of the UI order in the edit success callback.
        EventBus.getDefault().post(recordsListing)
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG -  fetchRoutesAddUpdateSuccessCallback()-->STOP_UPDATED"
        )
        routeAddPointlayout.progressBar.visibility = View.GONE
        if (routeAddPointlayout.getDialog() != null) {
            routeAddPointlayout.getDialog()!!.dismiss()
        }
    }

    /**
     * Add failures only hide the spinner; unlike edit failures, the error code is neither logged
     * nor shown.
     */
    override fun fetchRoutesAddUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        routeAddPointlayout.progressBar.visibility = View.GONE
    }
}
