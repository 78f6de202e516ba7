/*
 * Runs the create and edit route screen: it binds each selected stop into a row, opens the
 * add/edit stop dialog when a row is tapped, removes a stop and its map marker when a row is
 * deleted, and sends the route to DataRepository. The fragment owns the stop list
 * (selectedRecords, with selectedStopMarkers at the same indexes). This presenter keeps the
 * derived state: the running meeting total in duration, the share each row added in
 * boundRowMinutes, and the bound holders in createRouteHolders. Binding adds a row's minutes, and
 * deleteAction zeroes the total before the list is rebound, so the two must stay in that order.
 * Requests pass this instance as the callback, so results come back to the override methods here,
 * which move the UI to the next screen or restore it.
 */
package com.zoho.riq.routes.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.ExploreMarker
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQCreateRouteHolder
import com.zoho.riq.routes.interactor.RIQCreateRoutePresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.routeUtil.RoutePointPayloadUtil
import com.zoho.riq.routes.view.AddEditStopDialogFragment
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRouteOwnerChangeDialogFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.ZCrmUtils
import org.json.JSONObject
import java.sql.Time
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

/**
 * Acts as the adapter's presenter (getItemCount, createRoutesItemHolder, bindItemViewHolder) and
 * as the callback for route create, route edit, favourite places and user requests made through
 * its own repository.
 */
class RIQCreateRoutePresenter(riqCreateRouteFragment: RIQCreateRouteFragment) :
    RIQCreateRoutePresenterView,
    DataSource.GetRoutesCreateCallBack, DataSource.EditRouteCallback, DataSource.GetFavouritePlacesRecordsCallBack , DataSource.GetUsersViewCallBack {
    /**
     * Starts as a throwaway fragment and is replaced in init by the constructor argument; every
     * method reads the screen state through this reference.
     */
    var createRouteFragment: RIQCreateRouteFragment = RIQCreateRouteFragment()

    /**
     * Each request made through this repository passes this presenter as its callback.
     */
    private var dataRepository: DataRepository = DataRepository()
    /**
     * Copy of the last tapped row (id, name, module, and either duration or start and end), set in
     * the row click handler together with the three fields below.
     */
    var selectedRecord: Records? = null
    var selectedRecordID: Long? = null
    var selectedRecordName: String? = null
    var selectedModID: Long? = null
    /**
     * Stays -1 until a row is tapped, then holds that row's adapter position.
     */
    var durationPosition: Int = -1
    /**
     * Running total of meeting minutes over the bound rows, pushed to the fragment through
     * updateDuration.
     */
    var duration = 0
        // Callers zero the total before a full rebind, so the per-row minutes start over too.
        set(value) {
            // Without this clear, a rebind would first subtract a stale per-row share from the new
            // zero total. Example: row 2 stored 30 minutes, the total is set to 0, and rebinding
            // row 2 would start from -30.
            if (value == 0) boundRowMinutes.clear()
            field = value
        }
    /**
     * Set by isCreateBtnEnabled before it asks the fragment to re-evaluate its action button.
     */
    var isDurationNotAvailable = false
    /**
     * Holders bound so far, each held once, scanned for SET_TIME text; cleared by deleteAction
     * before the full rebind.
     */
    var createRouteHolders: ArrayList<RIQCreateRouteHolder> = ArrayList()
    /**
     * Whether the last favourite places response had a default end point (and, below, a default
     * start point); reset to false at the start of each success callback.
     */
    var defDestination: Boolean? = false
    var defOrigin: Boolean? = false
    /**
     * Filled from the favourite place flagged as default start (and, below, the default end).
     * Because put replaces existing keys, the last flagged place in map order wins; keys from
     * earlier fetches are not removed.
     */
    val originObject: JSONObject = JSONObject()
    val destinationObject: JSONObject = JSONObject()
    /**
     * Wraps the shared map; used by the delete handler to update or remove the deleted stop's
     * marker.
     */
    val mapUtil: MapUtil = MapUtil(MainActivity.zmapMap)
    /**
     * Last origin and destination payloads built, rewritten by every create or edit request.
     */
    var originObj: JSONObject? = null
    var destinationObj: JSONObject? = null

    init {
        createRouteFragment = riqCreateRouteFragment
    }

    /**
     * Turns a point object into an API stop payload. An empty point gives an empty payload. The
     * identity fields are written first; timing is added only when includeTiming is true.
     * Scheduled routes need both datetimes and are sent as CUSTOM meeting times; other route types
     * send MEETING_DURATION_MINS as a DURATION type. A scheduled point that lacks either datetime
     * gets no timing at all, because the else-if requires a non-scheduled route.
     */
    private fun buildStopPayload(
        point: JSONObject,
        routeType: String?,
        includeTiming: Boolean = true
    ): JSONObject =
        JSONObject().also { payload ->
            if (point.length() <= 0) return@also
            // Absent keys become null arguments. getLong also accepts the numeric strings that
            // buildWaypointPoint writes, because JSONObject coerces numeric strings; a value that
            // can't be coerced throws JSONException.
            RoutePointPayloadUtil.writeIdentity(
                payload = payload,
                recordId = if (point.has(Constants.RECORD_ID)) point.getLong(Constants.RECORD_ID) else null,
                moduleId = if (point.has(Constants.MODULE_ID)) point.getLong(Constants.MODULE_ID) else null,
                isAddress = point.optBoolean(Constants.IS_ADDRESS, false),
                lat = if (point.has(Constants.LAT)) point.getDouble(Constants.LAT) else null,
                lon = if (point.has(Constants.LON)) point.getDouble(Constants.LON) else null,
                name = if (point.has(Constants.META_NAME)) point.getString(Constants.META_NAME) else null,
                placeId = if (point.has(Constants.PLACE_ID)) point.getString(Constants.PLACE_ID) else null
            )
            // Origin and destination callers pass ORIGIN_DESTINATION_TIMING_ENABLED here, so that
            // flag decides whether endpoints carry timing.
            if (!includeTiming) return@also
            if (routeType == Constants.SCHEDULED &&
                point.has(Constants.START_DATETIME) && point.has(Constants.END_DATETIME)
            ) {
                // Copies the values as stored. From buildWaypointPoint these are already formatted
                // in the user's timezone.
                payload.put(Constants.RIQ_MEETING_START_DATETIME, point.get(Constants.START_DATETIME))
                payload.put(Constants.RIQ_MEETING_END_DATETIME, point.get(Constants.END_DATETIME))
                payload.put(Constants.MEETING_TIME_TYPE, Constants.CUSTOM)
            } else if (routeType != Constants.SCHEDULED && point.has(Constants.MEETING_DURATION_MINS)) {
                payload.put(Constants.MEETING_DURATION_MINS, point.get(Constants.MEETING_DURATION_MINS))
                payload.put(Constants.MEETING_TIME_TYPE, Constants.DURATION)
            }
        }

    /**
     * Builds the intermediate point for one stop. It takes one of three identity branches: a CRM
     * record with both ids, a place with a placeId, or a raw address. Then it adds timing: a
     * duration for non-scheduled routes, or start and end strings for scheduled ones. The result
     * is fed to buildStopPayload.
     */
    private fun buildWaypointPoint(item: Records, routeType: String?): JSONObject {
        val point = JSONObject()

        // A record flagged isAddress falls through to the place or address branches even when it
        // has both ids.
        if (item.recordID != null && item.moduleId != null && !item.isAddress) {
            point.put(Constants.RECORD_ID, item.recordID.toString())
            point.put(Constants.MODULE_ID, item.moduleId.toString())
        } else if (item.placeId != null) {
            point.put(Constants.PLACE_ID, item.placeId)
            // Lat and lon are converted to Double. The stored name prefers stopName over
            // recordName.
            item.lat?.let { point.put(Constants.LAT, it.toDouble()) }
            item.lon?.let { point.put(Constants.LON, it.toDouble()) }
            (item.stopName ?: item.recordName)?.let { point.put(Constants.META_NAME, it) }
        } else {
            item.lat?.let { point.put(Constants.LAT, it.toDouble()) }
            item.lon?.let { point.put(Constants.LON, it.toDouble()) }
            (item.stopName ?: item.recordName)?.let { point.put(Constants.META_NAME, it) }
            // Lets buildStopPayload pass isAddress true for stops that have neither record ids nor
            // a placeId.
            point.put(Constants.IS_ADDRESS, true)
        }

        // A missing duration falls back to DEF_MEETING_DURATION_MINS, so the duration branch in
        // buildStopPayload finds the key on every non-scheduled stop.
        if (routeType != Constants.SCHEDULED) {
            point.put(Constants.MEETING_DURATION_MINS, item.meeting_duration_mins ?: Constants.DEF_MEETING_DURATION_MINS)
            return point
        }

        try {
            // start_datetime and end_datetime take precedence over the meeting pair, each
            // independently.
            val startDatetime = item.start_datetime ?: item.meetingStartDatetime
            val endDatetime = item.end_datetime ?: item.meetingEndDatetime
            // If either end is missing, no times are written, and buildStopPayload then sends this
            // stop without timing.
            if (startDatetime != null && endDatetime != null) {
                // Parses the API-format string to seconds, then re-formats it in the user's
                // timezone.
                point.put(
                    Constants.START_DATETIME,
                    DateTimeUtil.getFormattedDateInUserTimezone(
                        DateTimeUtil.getSecondsFromDate(startDatetime, Constants.API_DATETIME_FORMAT)
                    )
                )
                point.put(
                    Constants.END_DATETIME,
                    DateTimeUtil.getFormattedDateInUserTimezone(
                        DateTimeUtil.getSecondsFromDate(endDatetime, Constants.API_DATETIME_FORMAT)
                    )
                )
            }
        } catch (e: Exception) {
            // A conversion failure is only logged. If the end fails after the start was written,
            // the point has a start only, and buildStopPayload then skips timing for it.
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $e --->")
        }
        return point
    }
    /**
     * End time in milliseconds of the scheduled row with times that was bound most recently (bind
     * order, not list order); reset to null by deleteAction.
     */
    var lastAppoinmentTimeInMillis: Long? = null

    /**
     * Requires the fragment's selectedRecords to be set before the adapter asks for a count.
     */
    override fun getItemCount(): Int {
        return createRouteFragment.selectedRecords!!.size
    }

    /**
     * Inflates without attaching, since the RecyclerView attaches the row itself.
     */
    override fun createRoutesItemHolder(parent: ViewGroup, viewType: Int): RIQCreateRouteHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.riq_create_route_recycler_view_items, parent, false)
        return RIQCreateRouteHolder(itemView)
    }


    private var TAG = "RIQCreateRoutePresenter"
    /**
     * Minutes each position added to duration at its last bind, so that rebinding a position
     * replaces its share instead of adding it twice. Example: position 1 added 30 and the total is
     * 50; a rebind with 45 removes 30 (20), adds 45 (65) and stores 45.
     */
    private val boundRowMinutes = HashMap<Int, Int>()
    /**
     * Every bind adds the holder to createRouteHolders once and replaces this row's minutes in the
     * running duration. Both are reset in deleteAction before a full rebind. The click listeners
     * capture position at bind time, and a rebind refreshes them.
     */
    override fun bindItemViewHolder(holder: RIQCreateRouteHolder, position: Int) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            " --->$TAG<---  ****bindItemViewHolder()**** called -> position -> $position "
        )
        // Reads the fragment's list by position; position must be a valid index.
        val record: Records = getRecord(position)
        // Takes out this position's previous share before recounting it; a first bind finds
        // nothing and subtracts 0.
        duration -= boundRowMinutes.remove(position) ?: 0
        // Snapshot used at the end of the bind to store this row's share as the change in the
        // total.
        val durationBeforeRow = duration
        // The tint and text colour are reset on each bind because holders are recycled; scheduled
        // rows without a time recolour the text below.
        createRouteFragment.setTint(
            holder.mainLayout,
            MainActivity.mainInstance.resources.getColor(R.color.riqGrey, null)
        )
        // A recycled holder bound to a new position stays in the list once.
        if (!createRouteHolders.contains(holder)) createRouteHolders.add(holder)
        holder.duration.setTextColor(
            MainActivity.mainInstance.resources.getColor(
                R.color.riqGreyDarkText,
                null
            )
        )
        // Flexible rows get their minutes from the stored meeting_duration_mins, else the default
        // when no end time exists, else end minus start. Every other route type takes the
        // time-range display in the else branch.
        if (createRouteFragment.routeType == Constants.FLEXIBLE) {
            if (record.meeting_duration_mins != null) {
                // This local shadows the property, which is why the running total below is written
                // as this.duration.
                val duration: Int = record.meeting_duration_mins as Int
                // Formatting example, taking ONE_HOUR_IN_MINUTES as 60: 90 gives hour 1 and
                // minutes 30, shown as "1 HOUR 30 MIN"; 120 shows "2 HOUR"; 45 falls to the else
                // branch and shows "45 MIN".
                if (duration >= Constants.ONE_HOUR_IN_MINUTES) {
                    val hour = duration / Constants.ONE_HOUR_IN_MINUTES
                    val minutes = duration % Constants.ONE_HOUR_IN_MINUTES
                    if ((minutes != 0) && (hour != 0)) holder.duration.text =
                        "$hour ${Constants.HOUR} $minutes ${Constants.MIN}"
                    else if ((hour != 0)) holder.duration.text =
                        "$hour ${Constants.HOUR}"
                } else holder.duration.text = (duration).toString() + " ${Constants.MIN}"
                record.meeting_duration_mins = duration
                this.duration += record.meeting_duration_mins!!
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---Flexible A  ****bindItemViewHolder()**** called -> duration -> ${this.duration} "
                )
            } else if (record.end_datetime == null && record.meetingEndDatetime == null) {
                // No end on either field: the row shows and counts the default minutes.
                // meeting_duration_mins stays null, and buildWaypointPoint applies the same
                // default when sending.
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---Flexible C  ****bindItemViewHolder()**** called -> duration -> ${this.duration} "
                )
                holder.duration.text =
                    "${Constants.DEF_MEETING_DURATION_MINS} ${Constants.MIN}"
                this.duration += Constants.DEF_MEETING_DURATION_MINS
            } else {
                // When meetingEndDatetime is set, both start and end come from the meeting pair;
                // otherwise both come from start_datetime and end_datetime, so the two fields are
                // never mixed.
                val defaultStartTimeInSecondsMeeting =
                    if (record.meetingEndDatetime != null) record.meetingStartDatetime else record.start_datetime
                val defaultEndTimeInSecondsMeeting =
                    if (record.meetingEndDatetime != null) record.meetingEndDatetime else record.end_datetime
                // Seconds between start and end, divided by ONE_HOUR_IN_MINUTES to give minutes.
                // Example: 10:00 to 11:15 is 4500 seconds, which is 75 minutes (taking the
                // constant as 60) and shows as "1 HOUR 15 MIN".
                val diffSeconds = DateTimeUtil.getSecondsFromDate(
                    defaultEndTimeInSecondsMeeting.toString(),
                    Constants.API_DATETIME_FORMAT
                ) -
                        DateTimeUtil.getSecondsFromDate(
                            defaultStartTimeInSecondsMeeting.toString(),
                            Constants.API_DATETIME_FORMAT
                        )
                // Writing the result back means later binds and the tap handler take the first
                // branch, and buildWaypointPoint sends this duration.
                record.meeting_duration_mins =
                    (diffSeconds / Constants.ONE_HOUR_IN_MINUTES).toInt()
                if (record.meeting_duration_mins!! >= Constants.ONE_HOUR_IN_MINUTES) {
                    val hour =
                        (record.meeting_duration_mins!! / Constants.ONE_HOUR_IN_MINUTES)
                    val minutes =
                        (record.meeting_duration_mins!! % Constants.ONE_HOUR_IN_MINUTES)
                    if ((minutes != 0) && (hour != 0)) holder.duration.text =
                        "$hour ${Constants.HOUR} $minutes ${Constants.MIN}"
                    else if ((hour != 0)) holder.duration.text =
                        "$hour ${Constants.HOUR}"
                } else holder.duration.text = "${(record.meeting_duration_mins)} ${Constants.MIN}"
                this.duration += record.meeting_duration_mins!!
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---Flexible B  ****bindItemViewHolder()**** called -> duration -> ${this.duration} "
                )
            }

            holder.dropDown.visibility = View.VISIBLE
            // The total is pushed after each flexible row, so the displayed sum grows as rows
            // bind.
            createRouteFragment.updateDuration(duration)
        } else {
            // A row without an end time shows SET_TIME and adds no minutes. The scan runs after
            // the text is set, so it sees this holder, which was already added above.
            if (record.end_datetime == null && record.meetingEndDatetime == null) {
                holder.duration.text = RIQStringsConstants.getInstance().SET_TIME
                isCreateBtnEnabled(createRouteHolders)
                holder.duration.setTextColor(
                    MainActivity.mainInstance.resources.getColor(
                        R.color.riqBlueHighlight,
                        null
                    )
                )
                holder.dropDown.visibility = View.VISIBLE
                // Pushes the total only when it is non-zero, so a list whose rows all lack times
                // pushes nothing from here.
                if (duration != 0)
                    createRouteFragment.updateDuration(duration)
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---Scheduled A  ****bindItemViewHolder()**** called ->duration  ->$duration  "
                )
            } else {
                val defaultStartTimeInSecondsMeeting =
                    if (record.meetingEndDatetime != null) record.meetingStartDatetime else record.start_datetime
                val defaultEndTimeInSecondsMeeting =
                    if (record.meetingEndDatetime != null) record.meetingEndDatetime else record.end_datetime
                // A stored duration overrides the stored end: end becomes start plus duration.
                // Example: start 09:00 and 45 minutes give 09:45 whatever end is stored. Without a
                // duration or a start, the stored end is used.
                val end = if (record.meeting_duration_mins != null && defaultStartTimeInSecondsMeeting != null) {
                    val calendar = DateTimeUtil.setCalenderMillis(
                        DateTimeUtil.getMilliSecondsFromDate(
                            defaultStartTimeInSecondsMeeting,
                            Constants.API_DATETIME_FORMAT
                        )
                    )
                    calendar.add(Calendar.MINUTE, record.meeting_duration_mins!!)
                    // Calendar millis divided by THOUSAND gives the seconds this formatter takes.
                    DateTimeUtil.getFormattedDateFromSeconds(calendar.timeInMillis / Constants.THOUSAND)
                } else defaultEndTimeInSecondsMeeting
                // Shows both ends in 12-hour form, such as "09:00 AM - 09:45 AM ".
                holder.duration.text =
                    (DateTimeUtil.getFormattedDateTimeFromApiDate(
                        defaultStartTimeInSecondsMeeting!!,
                        "hh:mm a"
                    ) + " - " +
                            DateTimeUtil.getFormattedDateTimeFromApiDate(
                                end!!,
                                "hh:mm a"
                            ) + " ")
                // Adds the minutes from start to end into the running total and pushes it; this is
                // how scheduled rows add to the total.
                getDurationMins(
                    defaultStartTimeInSecondsMeeting,
                    end
                )
                holder.dropDown.visibility = View.VISIBLE
                // Keeps this row's end as epoch millis, read through a DateTimeUtil calendar.
                lastAppoinmentTimeInMillis =
                    DateTimeUtil.parseDateString(end, Constants.API_DATETIME_FORMAT)
                        .let { date ->
                            DateTimeUtil.getCalenderInstance().also {
                                it.time = date
                            }
                        }.timeInMillis

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---Scheduled A  ****bindItemViewHolder()**** called ->  ->  "
                )
            }
        }
        // This row's share is the change in the total during this bind; SET_TIME rows store 0.
        boundRowMinutes[position] = duration - durationBeforeRow
        holder.recordName.text = (record.recordName)
        // The delete handler keeps the position and record of this bind; a rebind installs a new
        // listener with the current values.
        holder.deleteBtn.setOnClickListener {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_ONCLICK,
                "<--- $TAG - stop delete button clicked --->"
            )
            this.duration -= Constants.DEF_MEETING_DURATION_MINS
            // Removes the stop from the fragment's lists and zeroes the running total; the rest of
            // this handler restores or removes the map marker of the deleted record.
            deleteAction(position)

            // Starts as the row's record and is replaced by the matching entry of the current
            // listing, whose amount and stage decide the restored icon.
            var records: Records = record
            val allMarkers = MainActivity.zmapMap.allMarkers
            // Record ids of the current listing; a marker is restored rather than removed only
            // when the deleted record is among them.
            var markerID_list = ArrayList<Long?>()
            var diaryRecords_list = MainActivity.mainPresenter.diaryListing
            var recordList = MainActivity.mainPresenter.recordsListing

            // The comparison with true treats a null flag as false. Diary entries can be of other
            // types, so only Records items are collected.
            if (MainActivity.mainPresenter.isSelectedModuleDiary == true) {
                for (i in diaryRecords_list) {
                    if (i is Records) {
                        markerID_list.add(i.recordID)
                        if (i.recordID == record.recordID) {
                            records = i
                        }
                    }
                }
            } else {
                for (i in recordList) {
                    markerID_list.add(i.recordID)
                    if (i.recordID == record.recordID) {
                        records = i
                    }
                }
            }

            // Handles the first marker whose id contains the record id text, then stops the loop.
            for (marker: ZMarker in allMarkers) {
                if (marker.markerId.contains(record.recordID.toString())) {
                    // In EDIT mode the marker is removed outright. Scheduled routes then renumber
                    // the remaining stop markers, looked up by "moduleId_recordID", from 1 in list
                    // order. Example: with stops A, B and C, deleting B labels A "1" and C "2".
                    // Stops without a marker on the map are not counted.
                    if (createRouteFragment.actionType == Constants.EDIT) {
                        MainActivity.zmapMap.removeMarker(marker.markerId)

                        if (createRouteFragment.routeType == Constants.SCHEDULED) {
                            var count = 0
                            for (stopMarker in createRouteFragment.selectedRecords!!) {
                                var selectedMarkerID = "${stopMarker.moduleId}_${stopMarker.recordID}"
                                if(MainActivity.zmapMap.getMarker(selectedMarkerID) != null){
                                    count++
                                    var marker = MainActivity.zmapMap.getMarker(selectedMarkerID)
                                    marker!!.markerText = "$count"
                                    marker!!.markerTextColor = "#FFFFFF"
                                    marker!!.markerTextSize = 10
                                    marker!!.markerSize = MainActivity.mainInstance.resources.getDimension(R.dimen.marker_size_dimens).toInt()
                                    marker!!.setIcon(
                                        R.drawable.rq_waypoint_marker_selected_orange,
                                        ZMarker.ZMarkerIconType.Drawable
                                    )
                                    MainActivity.zmapMap.addMarker(marker!!, false)
                                }
                            }
                        }
                    } else if (markerID_list.contains(record.recordID)) {
                        // A deal with both amount and stage gets its stage marker back. Otherwise,
                        // explore listings get their module's icon for the current map style, and
                        // any other listing gets the default blue icon, shown as a group marker.
                        if (records.amount != null && records.stage != null) {
                            val stageMarker =
                                ZCrmUtils.getDealMarker(RouteIQApp.getAppGlobalInstance(), records, marker)
                            mapUtil.updateMarker(stageMarker, false)
                        } else {
                            if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                                // Expects the marker id to start with a numeric module id followed
                                // by '_'; toLong throws otherwise.
                                val moduleId = marker.markerId.substringBefore('_').toLong()
                                val defIcon = (MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleId] as ExploreMarker?)?.streetIcon
                                val satelliteIcon = (MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleId] as ExploreMarker?)?.satelliteIcon
                                MainActivity.explorePresenter.setMarkerIconBasedOnMapStyle(marker, defIcon, satelliteIcon)
                                mapUtil.updateMarkerIcon(marker,ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP))
                            } else {
                                marker.setIcon(R.drawable.rq_def_marker_blue, ZMarker.ZMarkerIconType.Drawable)
                                mapUtil.updateMarkerIcon(marker,ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP))
                            }
                        }
                    } else {
                        // A stop that isn't part of the current listing has its marker removed
                        // instead of restored.
                        mapUtil.removeMarker(marker.markerId)
                    }
                    break
                }
            }
        }
        // Tapping a row builds the arguments for AddEditStopDialogFragment in EDIT waypoint mode
        // for this position.
        holder.mainLayout.setOnClickListener {
            // Requires selected_starttime to be set. The hour and minute are read back by
            // formatting with "HH" and "mm"; for example, a 14:05 route start gives 14 and 5.
            var calendar = DateTimeUtil.setCalenderMillis(
                DateTimeUtil.getMillisecondsFromSecond(
                    createRouteFragment.selected_starttime!!
                )
            )
            val hours = DateTimeUtil.getFormattedDateTimeFromApiDate(
                DateTimeUtil.getFormattedDateFromSeconds(
                    calendar.timeInMillis / Constants.THOUSAND
                ),
                "HH"
            ).toInt()
            val mins = DateTimeUtil.getFormattedDateTimeFromApiDate(
                DateTimeUtil.getFormattedDateFromSeconds(
                    calendar.timeInMillis / Constants.THOUSAND
                ),
                "mm"
            ).toInt()
            var bundle = Bundle()

            if (createRouteFragment.routeType == Constants.FLEXIBLE) {
                // Same three-way minute derivation as binding, but the result is only passed to
                // the dialog and selectedRecord and is not written back to the record.
                val durationMins =                             if (record.meeting_duration_mins != null)
                    record.meeting_duration_mins as Int
                else if (record.end_datetime == null && record.meetingEndDatetime == null) {
                    Constants.DEF_MEETING_DURATION_MINS
                } else {
                    val defaultStartTimeInSecondsMeeting =
                        if (record.meetingEndDatetime != null) record.meetingStartDatetime else record.start_datetime
                    val defaultEndTimeInSecondsMeeting =
                        if (record.meetingEndDatetime != null) record.meetingEndDatetime else record.end_datetime
                    val diffSeconds = DateTimeUtil.getSecondsFromDate(
                        defaultEndTimeInSecondsMeeting.toString(),
                        Constants.API_DATETIME_FORMAT
                    ) -
                            DateTimeUtil.getSecondsFromDate(
                                defaultStartTimeInSecondsMeeting.toString(),
                                Constants.API_DATETIME_FORMAT
                            )
                    (diffSeconds / Constants.ONE_HOUR_IN_MINUTES).toInt()
                }
                bundle.putInt(
                    Constants.MEETING_DURATION_MINS, durationMins
                )

                // A fresh Records value is created, so changes in the dialog don't touch the
                // listed record through this field.
                selectedRecord = Records(record.recordID, record.recordName, record.moduleId)
                selectedRecord?.meeting_duration_mins = durationMins
            } else {
                selectedRecord = Records(record.recordID, record.recordName, record.moduleId)
                selectedRecord?.start_datetime = record.start_datetime
                selectedRecord?.end_datetime = record.end_datetime
            }

            durationPosition = position
            selectedRecordID = record.recordID
            selectedRecordName = record.recordName
            selectedModID = record.moduleId
            // Rebuilds selected_starttime from selectedDate at the hour and minute read above and
            // puts the same seconds value in the bundle.
            if (createRouteFragment.selected_starttime != null) {
                bundle.putLong(
                    Constants.ROUTE_START_TIME_KEY, DateTimeUtil.getSecondsFromMillis(
                        DateTimeUtil.getFormattedDateFromTime(
                            createRouteFragment.selectedDate!!,
                            hours,
                            mins
                        ).time
                    ).also {
                        createRouteFragment.selected_starttime = it
                    }
                )
            }
            bundle.putBoolean(Constants.WAYPOINT_MODE_ARG, true)
            bundle.putInt(Constants.WAYPOINT_POSITION_BUNDLE_KEY, position)
            bundle.putString(Constants.ACTION_TYPE, Constants.EDIT)
            // Lat and lon are bundled together only when lat is set, so lon must then be set as
            // well.
            if (record.lat != null) {


                bundle.putDouble(Constants.WAYPOINT_LAT, record.lat!!)

                bundle.putDouble(Constants.WAYPOINT_LON, record.lon!!)
            }
            if (record.placeId != null) bundle.putString(
                Constants.WAYPOINT_PLACE_ID_ARG,
                record.placeId
            )
            record.stopName?.let { bundle.putString(Constants.WAYPOINT_STOP_NAME_ARG, it) }
            bundle.putString(Constants.WAYPOINT_RECORD_NAME_ARG, record.recordName)
            bundle.putString(Constants.ROUTE_TYPE_ARG, createRouteFragment.routeType)
            record.recordID?.let {
                bundle.putLong(Constants.WAYPOINT_RECORD_ID_ARG, it)
            }
            record.moduleId?.let {
                bundle.putLong(Constants.WAYPOINT_MODULE_ID_ARG, it)
            }
            bundle.putBoolean(Constants.WAYPOINT_IS_ADDRESS_ARG, record.isAddress)
            val defaultStartTimeInSeconds: String?
            var defaultEndTimeInSeconds: String? = null
            // A stop without a start time gets a suggested start half an hour after the previous
            // stop's end, or after the route start when there is no previous stop.
            if (record.start_datetime == null && record.meetingStartDatetime == null) {
                if (createRouteFragment.selected_starttime != null) {
                    // Recomputes the route start from selectedDate, startHours and startMins,
                    // which must all be set here.
                    createRouteFragment.selected_starttime =
                        DateTimeUtil.getSecondsFromMillis(
                            DateTimeUtil.getFormattedDateFromTime(
                                createRouteFragment.selectedDate!!,
                                createRouteFragment.startHours!!,
                                createRouteFragment.startMins!!
                            ).time
                        )
                }
                defaultStartTimeInSeconds = null
                if (createRouteFragment.getPreviousStopEndTimeMillis() != null) {
                    // In EDIT mode with a fragment timezone, the calendar uses that zone, so the
                    // hour and minute fields read in the route's timezone. Example: a previous
                    // stop ending at 10:15 suggests 10:45, sent as hours 10 and minutes 45, plus
                    // the epoch seconds.
                    calendar =
                        if (createRouteFragment.actionType == Constants.EDIT && createRouteFragment.tz != null) {
                            Calendar.getInstance(createRouteFragment.tz)
                        } else {
                            DateTimeUtil.getCalenderInstance()
                        }
                    calendar.timeInMillis = createRouteFragment.getPreviousStopEndTimeMillis()!!
                    calendar.add(
                        Calendar.MILLISECOND,
                        Constants.HALF_AN_HR_IN_MILLIS
                    )
                    bundle.putInt(
                        Constants.START_HOURS_ARG,
                        DateTimeUtil.getHourOfDayFromCalender(calendar)
                    )
                    bundle.putInt(
                        Constants.START_MINS_ARG,
                        DateTimeUtil.getMinsFromCalender(calendar)
                    )
                    bundle.putLong(
                        Constants.DATE_FROM_API_ARG,
                        DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis)
                    )
                } else {
                    // Reuses the calendar from the top of the handler, set to the route start.
                    // Example: an 08:00 route start suggests 08:30.
                    calendar.timeInMillis =
                        DateTimeUtil.getMillisecondsFromSecond(createRouteFragment.selected_starttime!!)
                    calendar.add(
                        Calendar.MILLISECOND,
                        (Constants.HALF_AN_HR_IN_MILLIS)
                    )
                    bundle.putInt(
                        Constants.START_HOURS_ARG, DateTimeUtil.getHourOfDayFromCalender(
                            calendar
                        )
                    )
                    bundle.putInt(
                        Constants.START_MINS_ARG,
                        DateTimeUtil.getMinsFromCalender(calendar)
                    )
                    bundle.putLong(
                        Constants.DATE_FROM_API_ARG,
                        DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis)
                    )
                }
            } else {
                // An existing start is sent as epoch seconds and kept on selectedRecord;
                // start_datetime wins over meetingStartDatetime.
                defaultStartTimeInSeconds =
                    if (record.start_datetime != null) record.start_datetime else record.meetingStartDatetime
                selectedRecord?.meetingStartDatetime = defaultStartTimeInSeconds
                val startCalendar = DateTimeUtil.setCalenderMillis(
                    DateTimeUtil.getMilliSecondsFromDate(
                        defaultStartTimeInSeconds!!,
                        Constants.API_DATETIME_FORMAT
                    )
                )
                bundle.putLong(
                    Constants.DATE_FROM_API_ARG,
                    DateTimeUtil.getSecondsFromCalender(startCalendar)
                )
                bundle.putString(
                    Constants.MEETING_DEFAULT_START_TIME_ARG,
                    record.meetingDefaultStartTime
                )
            }
            // Without an end, a stored duration gives end = calendar + duration. Calendar holds
            // the suggested start when the record has no start, and the route start otherwise.
            // Without a duration the end stays null.
            if (record.end_datetime == null && record.meetingEndDatetime == null) {
                if (record.meeting_duration_mins != null) {
                    defaultEndTimeInSeconds =
                        calendar.timeInMillis.let { DateTimeUtil.setCalenderMillis(it) }
                            ?.also { it.add(Calendar.MINUTE, record.meeting_duration_mins!!) }
                            ?.let { DateTimeUtil.getFormattedDateFromSeconds(it.timeInMillis / Constants.THOUSAND) }
                }
            } else {
                // The stored end is overridden by start plus duration when both are present,
                // matching the end the row shows when bound.
                defaultEndTimeInSeconds =
                    if (record.end_datetime != null) record.end_datetime else record.meetingEndDatetime
                if (record.meeting_duration_mins != null && defaultStartTimeInSeconds != null) {
                    defaultEndTimeInSeconds = DateTimeUtil.setCalenderMillis(
                        DateTimeUtil.getMilliSecondsFromDate(
                            defaultStartTimeInSeconds,
                            Constants.API_DATETIME_FORMAT
                        )
                    )
                        .also { it.add(Calendar.MINUTE, record.meeting_duration_mins!!) }
                        .let { DateTimeUtil.getFormattedDateFromSeconds(it.timeInMillis / Constants.THOUSAND) }
                }
                bundle.putString(
                    Constants.MEETING_DEFAULT_END_TIME_ARG,
                    record.meetingDefaultEndTime
                )
            }

            // Only times that were found or derived are passed; the dialog gets no key for a
            // missing one.
            if (defaultStartTimeInSeconds != null) {
                bundle.putString(Constants.WAYPOINT_START_DATETIME_ARG, defaultStartTimeInSeconds)
            }
            if (defaultEndTimeInSeconds != null) {
                bundle.putString(Constants.WAYPOINT_END_DATETIME_ARG, defaultEndTimeInSeconds)
            }

            val addEditStopDialogFragment = AddEditStopDialogFragment()
            addEditStopDialogFragment.arguments = bundle
            addEditStopDialogFragment.setCreateRouteFragment(createRouteFragment)
            // A new dialog is shown only when this lookup returns null, so a second tap while one
            // is live opens no other.
            val existingLiveFragment = AddEditStopDialogFragment.findLiveOrDismissStale(
                createRouteFragment.parentFragmentManager
            )

            RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQCreateRoutePresenter - bindItemViewHolder() existing-live-fragment=$existingLiveFragment --->")

            if (existingLiveFragment == null) {
                addEditStopDialogFragment.show(
                    createRouteFragment.parentFragmentManager,
                    "AddEditStopDialogFragment"
                )
            }
        }
        // Re-evaluated after every bind, over all holders tracked so far.
        isCreateBtnEnabled(createRouteHolders)

    }

    fun getRecord(position: Int): Records {
        return createRouteFragment.selectedRecords!![position]
    }

    /**
     * Prefers the module's singular name, falls back to moduleName, and returns null when no
     * module meta exists for the id.
     */
    fun getModuleName(modId: Long): String? {
        return if (MainPresenter.modulesMetaPresenter.getModuleFor(modId)?.moduleSingularName != null) {
            MainPresenter.modulesMetaPresenter.getModuleFor(modId)?.moduleSingularName
        } else {
            MainPresenter.modulesMetaPresenter.getModuleFor(modId)?.moduleName
        }
    }

    /**
     * The flag becomes true at the first holder showing SET_TIME and false if none does. An empty
     * list leaves the flag unchanged, since the loop body never runs.
     */
    fun isCreateBtnEnabled(createRouteHolders: ArrayList<RIQCreateRouteHolder>) {
        for (i in 0 until createRouteHolders.size) {
            if (createRouteHolders[i].duration.text == RIQStringsConstants.getInstance().SET_TIME) {
                isDurationNotAvailable = true
                break
            } else isDurationNotAvailable = false
        }
        createRouteFragment.isActionBtnEnabled()
    }

    /**
     * selectedRecords, selectedStopMarkers and createRouteHolders are index-aligned, so the same
     * position is removed from all three, where the holder list is long enough. The holders and
     * the running duration are then cleared,
     * because notifyDataSetChanged rebinds every row and each bind re-adds its holder and its
     * minutes. Any exception is logged, and the remaining steps are skipped.
     */
    fun deleteAction(position: Int) {
        try {
            // Going through the setter also clears boundRowMinutes.
            duration = 0
            if(createRouteFragment.selectedRecords != null)
            // The null check guards only this line; the marker list is removed from in every case.
            createRouteFragment.selectedRecords!!.removeAt(position)
            createRouteFragment.selectedStopMarkers.removeAt(position)
            // Fewer holders than records exist when some rows were never bound, so this removal is
            // bounded.
            if (position < createRouteHolders.size) createRouteHolders.removeAt(position)
            // Runs over the remaining holders just before they are cleared for the rebind.
            isCreateBtnEnabled(createRouteHolders)
            createRouteHolders.clear()
            lastAppoinmentTimeInMillis = null
            // The full data change that follows rebinds every row, which rebuilds the holders and
            // the total and gives the click listeners their new positions.
            createRouteFragment.recyclerView!!.adapter!!.notifyItemRemoved(position)
            createRouteFragment.recyclerView!!.adapter!!.notifyDataSetChanged()
            // Non-scheduled routes enable the create button by whether origin and destination
            // exist; scheduled routes use the fragment's own action button check.
            if (createRouteFragment.routeType != Constants.SCHEDULED) {
                createRouteFragment.isCreateBtnEnable(
                    createRouteFragment.isOriginAvailable,
                    createRouteFragment.isDestinationAvailable
                )
            } else {
                createRouteFragment.isActionBtnEnabled()
            }
            // Pushes 0 now; each row pushes the recounted total as it rebinds.
            createRouteFragment.updateDuration(duration)
        } catch (e: Exception){
            // Example: a position outside selectedRecords throws from removeAt, so the total is
            // left at 0 and no list changes.
            RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- $TAG - exception - $e --->")
        }
    }

    /**
     * Sends a route without stops: name, start, type, origin, destination and owner. ADD creates
     * it; any other action edits the route with recordId and ROUTE_UPDATE. It requires
     * selected_starttime, routeType and routeOwnerID, plus recordId when editing.
     */
    fun createRouteApiwithNameAlone() {
        createRouteFragment.showProgressBar()
        originObj = buildStopPayload(
            createRouteFragment.originObject,
            createRouteFragment.routeType,
            Constants.ORIGIN_DESTINATION_TIMING_ENABLED
        )
        destinationObj = buildStopPayload(
            createRouteFragment.destinationObject,
            createRouteFragment.routeType,
            Constants.ORIGIN_DESTINATION_TIMING_ENABLED
        )
        // The route start is held in epoch seconds and sent as a string formatted in the user's
        // timezone.
        val startDateTime =
            DateTimeUtil.getFormattedDateInUserTimezone(createRouteFragment.selected_starttime!!)
        if (createRouteFragment.actionType == Constants.ADD) {
            dataRepository.createRouteName(
                this,
                createRouteFragment.routeName.toString(),
                startDateTime,
                createRouteFragment.routeType!!,
                originObj,
                destinationObj,
                createRouteFragment.routeOwnerID!!
            )
        } else {
            dataRepository.editRoute(
                this,
                createRouteFragment.recordId!!,
                createRouteFragment.routeName.toString(),
                startDateTime,
                createRouteFragment.routeType!!,
                originObj,
                destinationObj,
                Constants.ROUTE_UPDATE,
                createRouteFragment.routeOwnerID!!
            )
        }
    }


    /**
     * On success it restores the UI, resets the origin and destination marker ids to their
     * defaults, and opens RIQRoutesFragment for the first returned route. It then clears the
     * selections and leaves the create flow; ADD and EDIT differ here only in the log line.
     */
    override fun fetchCreateRouteSuccessCallBack(recordsListing: ArrayList<RouteObject>) {
        RouteIQLogger.log(
            0,
            "RIQ_ROUTE",
            "<--- $TAG -Create RF  fetchCreateRouteSuccessCallBack recordsListing size--->" + recordsListing.size + " --->"
        )
        createRouteFragment.hideProgressBar()
        MainActivity.mainInstance.isViewOnClickEnabled(createRouteFragment.view, true)
        createRouteFragment.originMarkerId = Constants.DEFAULT_START_MARKER_ID
        createRouteFragment.destinationMarkerId = Constants.DEFAULT_END_MARKER_ID
        if (createRouteFragment.actionType == Constants.ADD) {
            RouteIQLogger.log(
                0,
                "RIQ_ROUTE",
                "<--- $TAG -Create RF ADD fetchCreateRouteSuccessCallBack   --->"
            )
        } else {
            RouteIQLogger.log(
                0,
                "RIQ_ROUTE",
                "<--- $TAG -Create RF EDIT fetchCreateRouteSuccessCallBack   --->"
            )
        }
        val routesFragment = RIQRoutesFragment()
        val bundle = Bundle()
        bundle.putLong(
            Constants.MODULE_ID_KEY,
            createRouteFragment.moduleId!!
        )
        // The first returned route gives the id, so the list must not be empty.
        bundle.putLong(
            Constants.ROUTE_ID_KEY,
            (recordsListing[0].recordID!!)
        )
        bundle.putString(Constants.RECORD_NAME_KEY, createRouteFragment.routeName)
        SharedPrefUtil.put(Constants.IS_FROM_LISTING, true)
        bundle.putSerializable(Constants.ROUTE_OBJECT_ORG, recordsListing)
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.ROUTES)
        routesFragment.arguments = bundle
        MainActivity.mainPresenter.routesDetailsFragment = routesFragment
        if (MainActivity.mainPresenter.listFragment != null) {
            MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        }
        MainActivity.mainInstance.hideSwipeBtnAndExtendedFabsonMap()
        MainActivity.paginationRelativeLayout?.visibility = View.GONE
        showRoutesFragment(routesFragment, routesFragment.TAG)
        // Cleared after the navigation, so a later create starts with no stops or stop markers.
        if (createRouteFragment.selectedRecords != null) {
            createRouteFragment.selectedRecords?.clear()
            createRouteFragment.selectedStopMarkers.clear()
        }
        MainActivity.mainPresenter.inCreateRouteFlow = false
    }

    /**
     * On failure the selections are kept, so the user can retry from the same screen.
     */
    override fun fetchCreateRoutesFailureCallback(apiErrorCode: ApiErrorCodes) {
        createRouteFragment.hideProgressBar()
        MainActivity.mainInstance.isViewOnClickEnabled(createRouteFragment.view, true)
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -  fetchCreateRoutesFailureCallback ->" + apiErrorCode.description + " -> " + apiErrorCode.code + " --->"
        )
    }

    /**
     * Builds one payload per selected record, in list order, through buildWaypointPoint and then
     * buildStopPayload, so the payload order is the stop order. ADD creates the route under
     * moduleId; any other action edits recordId with ROUTE_UPDATE.
     */
    fun addListOfRecords() {
        createRouteFragment.showProgressBar()
        val recordObject: ArrayList<JSONObject> = ArrayList()
        val routeType = createRouteFragment.routeType
        // The same routeType drives both steps, so the timing fields match the route type.
        for (item in createRouteFragment.selectedRecords!!) {
            recordObject.add(
                buildStopPayload(
                    buildWaypointPoint(item, routeType),
                    routeType
                )
            )
        }
        val routeName = createRouteFragment.routeName
        originObj = buildStopPayload(createRouteFragment.originObject, routeType, Constants.ORIGIN_DESTINATION_TIMING_ENABLED)
        destinationObj = buildStopPayload(createRouteFragment.destinationObject, routeType, Constants.ORIGIN_DESTINATION_TIMING_ENABLED)
        val startDateTime =
            DateTimeUtil.getFormattedDateInUserTimezone(createRouteFragment.selected_starttime!!)
        RouteIQLogger.log(
            0,
            " ",
            " --->$TAG<---  createRouteWithWaypoints()/editRouteWithWaypoints() ~ startDateTime---> $startDateTime--->"
        )
        if (createRouteFragment.actionType == Constants.ADD) {
            RouteIQLogger.log(
                0,
                " ",
                " --->$TAG<---  createRouteFragment() ~ createRouteWithWaypoints--->"
            )
            dataRepository.createRouteWithWaypoints(
                this,
                createRouteFragment.moduleId!!,
                recordObject,
                routeName!!,
                startDateTime,
                Constants.RECORD_FETCH_TYPE_ALL,
                routeType!!,
                originObj,
                destinationObj,
                createRouteFragment.routeOwnerID!!
            )
        } else {
            RouteIQLogger.log(
                0,
                " ",
                " --->$TAG<---  createRouteFragment() ~ editRouteWithWaypoints--->"
            )
            dataRepository.editRouteWithWaypoints(
                this,
                createRouteFragment.recordId!!,
                recordObject,
                routeName!!,
                startDateTime,
                Constants.RECORD_FETCH_TYPE_ALL,
                routeType!!,
                originObj,
                destinationObj,
                Constants.ROUTE_UPDATE,
                createRouteFragment.routeOwnerID!!
            )
        }
    }

    /**
     * Adds the whole minutes between the two API-format times to the running total and pushes it.
     * Example: 09:00 to 09:45 is 2,700,000 ms, divided by ONE_HOUR_IN_MINUTES × THOUSAND (60 ×
     * 1000) to give 45. Integer division drops leftover seconds, so 89 seconds count as 1.
     */
    fun getDurationMins(
        startDateTime: String,
        endDateTime: String
    ) {
        var startDate: Date? = null
        var endDate: Date? = null
        try {
            startDate =
                DateTimeUtil.parseDateString(startDateTime, Constants.API_DATETIME_FORMAT)
            endDate = DateTimeUtil.parseDateString(endDateTime, Constants.API_DATETIME_FORMAT)
        } catch (exception: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<---  getDurationMins() ~ parse startDate and endDate > ${exception.message} --->"
            )
        }
        val diff = endDate!!.time - startDate!!.time
        duration += (diff / (Constants.ONE_HOUR_IN_MINUTES * Constants.THOUSAND)).toInt()
        createRouteFragment.updateDuration(duration)
    }

    /**
     * Only the hour and minute matter: the Time value is formatted with TIME_FORMAT, and the
     * result is upper-cased by DateTimeUtil.
     */
    fun getFormattedTime(hr: Int, min: Int): String {
        val time = Time(hr, min, 0)
        val value = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT).format(time)
        return DateTimeUtil.convertTimeStringToUpperCase(value)
    }

    /**
     * On success it pops the create screen, hands the returned routes to the open routes fragment
     * when one exists, refreshes its list with -1, and leaves the create flow.
     */
    override fun editRouteSuccessCallBack(recordsListing: ArrayList<RouteObject>) {
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - editRouteSuccessCallBack --->")
        MainActivity.mainInstance.supportFragmentManager.popBackStack()
        RIQRoutesFragment.routesFragmentInstance?.retainRouteObjects(recordsListing)
        RIQRoutesFragment.routesFragmentInstance?.routesPresenter?.updateRoutesListView(
            recordsListing,
            -1
        )
        MainActivity.mainPresenter.inCreateRouteFlow = false
    }

    override fun editRouteFailureCallBack(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -  editRouteFailureCallBack " + apiErrorCode + " --->"
        )
        createRouteFragment.hideProgressBar()
        MainActivity.mainInstance.isViewOnClickEnabled(createRouteFragment.view, true)
    }

    /**
     * Dismisses the create fragment, then replaces the bottom sheet frame and adds the change to
     * the back stack under the tag, so Back returns to the previous content.
     */
    fun showRoutesFragment(fragment: Fragment, tag: String) {
        createRouteFragment.dismiss()
        val transaction = MainActivity.mainInstance.supportFragmentManager.beginTransaction()
        transaction
            .replace(R.id.records_listing_bottom_sheet_frame, fragment, tag)
            .addToBackStack(tag).commit()
    }

    /**
     * The color argument goes to setIcon as a drawable resource id; the map then redraws the
     * marker.
     */
    fun updateMarkerColor(zMarker: ZMarker, color: Int) {
        zMarker.setIcon(color, ZMarker.ZMarkerIconType.Drawable)
        MainActivity.zmapMap.updateMarker(zMarker, false)
    }

    /**
     * When the cache flag is set, no request is made. An origin or destination pick refreshes
     * those fields. An ADD screen applies the defaults this presenter kept from its last
     * successful fetch, which are false and empty if it has not fetched yet. Without the flag, the
     * records in the given index range are fetched and the callbacks below finish the work.
     */
    fun fetchFavPlaceRecords() {
        if(SharedPrefUtil.getBoolean(Constants.IS_FAV_PLACE_LIST_AVAIL_IN_CACHE)){
            if(createRouteFragment.favPlaceActionType == Constants.ORIGIN  || createRouteFragment.favPlaceActionType == Constants.DESTINATION){
                RouteIQLogger.log(0,"RIQ_ROUTE","<--- $TAG - fetchFavPlaceRecords() from cache  -> updateOriginDestination() --->")
                createRouteFragment.updateOriginDestination()
            }else{
                if(createRouteFragment.actionType == Constants.ADD){
                    createRouteFragment.isOriginAvailable = defOrigin!!
                    createRouteFragment.isDestinationAvailable = defDestination!!
                    SharedPrefUtil.put(Constants.IS_ORIGIN_AVAILABLE_ARG,defOrigin!!)
                    SharedPrefUtil.put(Constants.IS_DESTINSTION_AVAILABLE_ARG,defDestination!!)
                    createRouteFragment.resetRecords(
                        originObject,
                        destinationObject
                    )
                }

            }
            createRouteFragment.hideProgressBar()
        }else{
            dataRepository.fetchFavouritePlacesRecords(
                this, MainPresenter.modulesMetaPresenter
                    .getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)!!,
                Constants.FROM_INDEX_COUNT,
                Constants.FAVORITE_PLACES_TO_INDEX_COUNT, Constants.RECORD_FETCH_TYPE_ALL
            )
        }
    }
    override fun fetchFavouritePlacesRecordsSuccessCallback(
        moduleId: Long?,
        allFavouritePlaceRecordDetailedHashmap: LinkedHashMap<Long, Records>
    ) {
        // Reset first, so a response with no default places clears the flags; the keys in the two
        // objects are not removed.
        defDestination = false
        defOrigin = false
        var recordsListing = ArrayList<Records>()
        for(i in allFavouritePlaceRecordDetailedHashmap.entries){
            val item = i.value
            recordsListing.add(item)
            if(createRouteFragment.actionType == Constants.ADD){
                // One place can be both the default start and the default end.
                if (item.defStartPointStatus) {
                    defOrigin = true
                    originObject.put(Constants.RECORD_ID, item.recordID)
                    originObject.put(
                        Constants.MODULE_ID,item.moduleId
                    )
                    originObject.put(Constants.REC_NAME, item.recordName)
                    originObject.put(Constants.LAT, item.lat)
                    originObject.put(Constants.LON, item.lon)
                }
                if (item.defEndPointStatus) {
                    defDestination = true
                    destinationObject.put(Constants.RECORD_ID, item.recordID)
                    destinationObject.put(
                        Constants.MODULE_ID,item.moduleId
                    )
                    destinationObject.put(
                        Constants.REC_NAME,
                        item.recordName
                    )
                    destinationObject.put(Constants.LAT, item.lat)
                    destinationObject.put(Constants.LON, item.lon)
                }
            }
        }
        // The fragment's list is replaced with the places in map order, and the cache flag is set,
        // so the next call takes the cache path.
        createRouteFragment.favPlaceList.clear()
        SharedPrefUtil.put(Constants.IS_FAV_PLACE_LIST_AVAIL_IN_CACHE,true)
        createRouteFragment.favPlaceList.addAll(recordsListing)
        if(createRouteFragment.favPlaceActionType == Constants.ORIGIN  || createRouteFragment.favPlaceActionType == Constants.DESTINATION){
            RouteIQLogger.log(0,"RIQ_ROUTE","<--- $TAG - fetchFavPlaceRecords() api call made  -> updateOriginDestination() --->")
            createRouteFragment.updateOriginDestination()
        }else{
            if(createRouteFragment.actionType == Constants.ADD){
                createRouteFragment.isOriginAvailable = defOrigin!!
                createRouteFragment.isDestinationAvailable = defDestination!!
                SharedPrefUtil.put(Constants.IS_ORIGIN_AVAILABLE_ARG,defOrigin!!)
                SharedPrefUtil.put(Constants.IS_DESTINSTION_AVAILABLE_ARG,defDestination!!)
                createRouteFragment.resetRecords(
                    originObject,
                    destinationObject
                )
            }
        }
        createRouteFragment.hideProgressBar()
    }

    /**
     * The same branching as a success, but ADD resets with the fragment's own origin and
     * destination objects. defOrigin and defDestination keep their values from the last success,
     * or false.
     */
    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        createRouteFragment.hideProgressBar()
        if(createRouteFragment.favPlaceActionType == Constants.ORIGIN  || createRouteFragment.favPlaceActionType == Constants.DESTINATION){
            createRouteFragment.updateOriginDestination()
        }else{
            if(createRouteFragment.actionType == Constants.ADD){
                createRouteFragment.isOriginAvailable = defOrigin!!
                createRouteFragment.isDestinationAvailable = defDestination!!
                SharedPrefUtil.put(Constants.IS_ORIGIN_AVAILABLE_ARG,defOrigin!!)
                SharedPrefUtil.put(Constants.IS_DESTINSTION_AVAILABLE_ARG,defDestination!!)
                createRouteFragment.resetRecords(
                    createRouteFragment.originObject,
                    createRouteFragment.destinationObject
                )
            }
        }
        RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - fetchFavouritePlaceRecordsFailureCallback()   ")
    }

    /**
     * Requests active users in the default index range; a success opens the owner picker.
     */
    fun fetchUserMeta() {
        dataRepository.fetchUsers(this,Constants.FROM_INDEX_COUNT,Constants.SWIPE_REF_DEF_TO_INDEX,Constants.RIQ_USERS_TYPE_ACTIVE_USERS)
    }

    /**
     * The current owner is passed as both the selected and the current owner. A dialog is shown
     * only when none with its TAG is already in the fragment manager; the TAG is read from a new
     * instance.
     */
    override fun fetchUsersViewSuccessCallback(users: ArrayList<UsersMeta>) {
        createRouteFragment.hideProgressBar()
        val userChangeFragment = RIQRouteOwnerChangeDialogFragment()
        val bundle = Bundle()
        bundle.putSerializable(Constants.USER_META_LIST_ARG,users)
        userChangeFragment.arguments = bundle
        userChangeFragment.selectedOwnerID = createRouteFragment.routeOwnerID
        userChangeFragment.selectedOwnerName = createRouteFragment.routeOwnerName
        userChangeFragment.currentOwnerID = createRouteFragment.routeOwnerID
        userChangeFragment.actionType = createRouteFragment.actionType

        if (createRouteFragment.parentFragmentManager.findFragmentByTag(RIQRouteOwnerChangeDialogFragment().TAG) == null)
            userChangeFragment.show(
                createRouteFragment.parentFragmentManager,
                RIQRouteOwnerChangeDialogFragment().TAG
            )
    }

    /**
     * Nothing is done on failure, so the owner picker does not open.
     */
    override fun fetchUsersViewFailureCallback(apiErrorCode: ApiErrorCodes) {

    }

    fun changeMarkerColor(zmarker: ZMarker, icon: Int) {

    }

    fun getSelectedStopMarkers(): List<ZMarker> {
        // Looks up the endpoints by the fragment's marker ids, which the create success callback
        // resets to their defaults.
        val originMarker = MainActivity.mapUtil.getMarker(createRouteFragment.originMarkerId)
        val destinationMarker = MainActivity.mapUtil.getMarker(createRouteFragment.destinationMarkerId)

        // Collect all valid markers
        val defaultMarkers = listOfNotNull(originMarker, destinationMarker)

        // Stop markers followed by the origin and destination markers
        return createRouteFragment.selectedStopMarkers + defaultMarkers
    }


}
