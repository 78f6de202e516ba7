package com.zoho.riq.routes.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import java.util.Calendar
import org.json.JSONObject

/**
 * Bottom sheet for choosing a route's origin, destination and start time, and for adding stops. It
 * keeps the map markers in step with those choices.
 */
class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(),
    RIQSelectedItemUpdateListener,
    RIQAlertDialogUtil.onClickListener {

    private var routeType: String? = null
    private var actionType: String? = null

    private var originTV: TextView? = null
    private var destinationTV: TextView? = null
    private var originStartTimeLayout: ConstraintLayout? = null
    private var destinationTimeLayout: ConstraintLayout? = null
    private var destinationTimeTV: TextView? = null

    private var originDeleteIV: ImageView? = null
    private var destinationDeleteIV: ImageView? = null

    private var createRoutePresenter: RIQCreateRoutePresenter? = null

    private var selectedDate: String? = null
    private var originObject: JSONObject = JSONObject()
    private var destinationObject: JSONObject = JSONObject()

    private var selected_starttime: Long? = null
    private var startHours: Int? = null
    private var startMins: Int? = null
    private val selectedStopMarkers = ArrayList<ZMarker>()
    /**
     * These ids track the markers currently on the map. They stay at the default ids until a point
     * carries both a module id and a record id.
     */
    private var originMarkerId: String = Constants.DEFAULT_START_MARKER_ID
    private var destinationMarkerId: String = Constants.DEFAULT_END_MARKER_ID
    private var timeString: String? = null

    fun updateDestinationTimeDisplay() {
        // The time row is hidden while there is no destination, or while the label still shows the
        // add-end-point prompt.
        if (destinationObject.length() == 0 || destinationTV?.text == RIQStringsConstants.instance.ADD_END_POINT) {
            destinationTimeTV?.text = ""
            destinationTimeLayout?.visibility = View.GONE
            return
        }
        updatePointTimeDisplay(destinationObject, destinationTimeLayout, destinationTimeTV)
    }

    // Uses the point's scheduled window if present, otherwise the chosen start time plus half an hour
    private fun getScheduledPointTimeRangeText(point: JSONObject): String {
        // The scheduled window is used only when both start and end are present. If parsing fails,
        // the error is logged and the code falls through to the start-time fallback below.
        if (point.has(Constants.START_DATETIME) && point.has(Constants.END_DATETIME)) {
            try {
                val timePattern = DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT)
                val startCalendar = DateTimeUtil.getCalenderInstance().apply {
                    time = timePattern.parse(point.getString(Constants.START_DATETIME))
                }
                val endCalendar = DateTimeUtil.getCalenderInstance().apply {
                    time = timePattern.parse(point.getString(Constants.END_DATETIME))
                }
                val startTimeFormatted = DateTimeUtil.getFormattedTime(
                    DateTimeUtil.getHourOfDayFromCalender(startCalendar),
                    DateTimeUtil.getMinsFromCalender(startCalendar)
                )
                val endTimeFormatted = DateTimeUtil.getFormattedTime(
                    DateTimeUtil.getHourOfDayFromCalender(endCalendar),
                    DateTimeUtil.getMinsFromCalender(endCalendar)
                )
                return "$startTimeFormatted - $endTimeFormatted"
            } catch (e: Exception) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_EXCEPTION,
                    " --->" + this::class.java.simpleName + "<--- getScheduledPointTimeRangeText() ~ exception  >   " + e + " --->"
                )
            }
        }
        // The end is always start plus half an hour, and only hour and minute are read from it.
        // For example 09:45 gives 10:15, and 23:45 wraps to 00:15.
        if (startHours != null && startMins != null) {
            val startTimeFormatted = DateTimeUtil.getFormattedTime(startHours!!, startMins!!)
            val endCalendar = DateTimeUtil.getCalenderInstance().apply {
                set(Calendar.HOUR_OF_DAY, startHours!!)
                set(Calendar.MINUTE, startMins!!)
                add(Calendar.MILLISECOND, Constants.HALF_AN_HR_IN_MILLIS)
            }
            val endTimeFormatted = DateTimeUtil.getFormattedTime(
                DateTimeUtil.getHourOfDayFromCalender(endCalendar),
                DateTimeUtil.getMinsFromCalender(endCalendar)
            )
            return "$startTimeFormatted - $endTimeFormatted"
        }

        // With neither a scheduled window nor a chosen start time, the last timeString is shown,
        // or nothing.
        return timeString ?: ""
    }

    fun setOriginAndDestination(
        originObject: JSONObject,
        destinationObject: JSONObject
    ) {
        RouteIQLogger.log(
            0,
            "RIQ_VIEW_ONCLICK",
            "<--- RIQCreateRouteFragment - setOriginAndDestination  notifyDataSetChanged  --->"
        )

        // Origin and destination are updated independently. An empty object resets its row to the
        // add prompt and hides its time and delete icon.
        try {
            if (originObject.length() > 0) {
                // A missing or blank META_NAME falls back to REC_NAME. If REC_NAME is absent or
                // not a String, this throws. The catch below then logs it, and the remaining
                // origin and destination updates are skipped.
                originTV?.text = originObject.optString(Constants.META_NAME)
                    .ifBlank { originObject[Constants.REC_NAME] as String }
                updateOriginStartTimeDisplay()
                originDeleteIV?.visibility = (View.VISIBLE)
                startText.visibility = View.VISIBLE
            } else {
                originTV?.text = RIQStringsConstants.instance.ADD_START_POINT
                originStartTimeLayout?.visibility = (View.GONE)
                originDeleteIV?.visibility = (View.INVISIBLE)
                startText.visibility = View.GONE
            }

            if (destinationObject.length() > 0) {
                destinationTV?.text = destinationObject.optString(Constants.META_NAME)
                    .ifBlank { destinationObject[Constants.REC_NAME] as String }
                updateDestinationTimeDisplay()
                destinationDeleteIV?.visibility = (View.VISIBLE)
                endText.visibility = View.VISIBLE
            } else {
                destinationTV?.text = RIQStringsConstants.instance.ADD_END_POINT
                destinationTimeLayout?.visibility = (View.GONE)
                destinationDeleteIV?.visibility = (View.INVISIBLE)
                endText.visibility = View.GONE
            }
            waypointCount
        } catch (exception: Exception) {
            RouteIQLogger.log(
                0,
                "RIQ_EXCEPTION",
                "<--- RIQCreateRouteFragment - exception - " + exception + " ---> "
            )
        }
    }

    private fun refreshOriginAndDestinationMarkers() {
        // The old markers are removed under their current ids before those ids are recomputed.
        // Otherwise a marker drawn for a replaced point would stay on the map.
        MainActivity.zmapMap.removeMarker(originMarkerId)
        MainActivity.zmapMap.removeMarker(destinationMarkerId)

        // The id is built as "moduleId_recordId", for example module 12 and record 345 give
        // "12_345", which is the same format refreshStopMarker uses for stops. A point without
        // both ids falls back to the default start id.
        originMarkerId = if (originObject.has(Constants.MODULE_ID) && originObject.has(Constants.RECORD_ID)) {
            "${originObject.getLong(Constants.MODULE_ID)}_${originObject.getLong(Constants.RECORD_ID)}"
        } else {
            Constants.DEFAULT_START_MARKER_ID
        }
        destinationMarkerId = if (destinationObject.has(Constants.MODULE_ID) && destinationObject.has(Constants.RECORD_ID)) {
            "${destinationObject.getLong(Constants.MODULE_ID)}_${destinationObject.getLong(Constants.RECORD_ID)}"
        } else {
            Constants.DEFAULT_END_MARKER_ID
        }

        if (originObject.has(Constants.LAT) && originObject.has(Constants.LON)) {
            val zmarker = ZMarker(originMarkerId, originObject.getDouble(Constants.LAT), originObject.getDouble(Constants.LON)).apply {
                setMarkerSize(resources.getDimension(R.dimen.marker_size_dimens).toInt())
            }
            // When origin and destination resolve to the same marker id, one combined start/end
            // marker is drawn and the method returns early. The destination marker and the
            // fit-to-markers call are then skipped.
            if (originMarkerId == destinationMarkerId) {
                zmarker.setIcon(R.drawable.rq_start_end_marker, ZMarker.ZMarkerIconType.Drawable)
                MainActivity.zmapMap.addMarker(zmarker, false)
                return
            } else {
                zmarker.setIcon(R.drawable.rq_origin_marker, ZMarker.ZMarkerIconType.Drawable)
                MainActivity.zmapMap.addMarker(zmarker, false)
            }
        }
        if (destinationObject.has(Constants.LAT) && destinationObject.has(Constants.LON)) {
            val zmarker = ZMarker(destinationMarkerId, destinationObject.getDouble(Constants.LAT), destinationObject.getDouble(Constants.LON)).apply {
                setMarkerSize(resources.getDimension(R.dimen.marker_size_dimens).toInt())
            }
            zmarker.setIcon(R.drawable.rq_end_marker, ZMarker.ZMarkerIconType.Drawable)
            MainActivity.zmapMap.addMarker(zmarker, false)
        }
        createRoutePresenter?.selectedStopMarkers?.let { MainActivity.mainInstance.fitToMarkersBasedOnState(it) }
    }

    private fun refreshStopMarker(favPlaceObject: JSONObject) {

        // Stop markers are drawn only while adding. Favourite-place records and stops lacking a
        // record id or coordinates get no marker.
        if (actionType == Constants.ADD) {
            if (favPlaceObject.has(Constants.MODULE_ID)) {
                val moduleId = favPlaceObject.getLong(Constants.MODULE_ID)
                val favModuleId = MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
                //If module is not favourite place, then adding marker on map
                if (favModuleId != null && moduleId == favModuleId) {
                    return
                } else if (favPlaceObject.has(Constants.RECORD_ID) && favPlaceObject.has(Constants.LAT) && favPlaceObject.has(Constants.LON)) {
                    val recordId = favPlaceObject.getLong(Constants.RECORD_ID)
                    val lat = favPlaceObject.getDouble(Constants.LAT)
                    val lng = favPlaceObject.getDouble(Constants.LON)
                    val zmarker = ZMarker("${moduleId}_${recordId}", lat, lng).apply {
                        setMarkerSize(resources.getDimension(R.dimen.marker_size_dimens).toInt())
                    }
                    zmarker.setIcon(R.drawable.rq_def_marker_blue, ZMarker.ZMarkerIconType.Drawable)
                    MainActivity.zmapMap.addMarker(zmarker, false)
                    createRoutePresenter?.selectedStopMarkers?.let { MainActivity.mainInstance.fitToMarkersBasedOnState(it) }
                }

            }

        }
    }

    fun addWaypoint(position: Int) {
        val loadRoutePlanArgs = Bundle().apply {
            putBoolean(Constants.WAYPOINT_MODE_ARG, true)
            putString(Constants.ACTION_TYPE, Constants.ADD)
            putString(Constants.ROUTE_TYPE_ARG, routeType)
            putInt(Constants.WAYPOINT_POSITION_BUNDLE_KEY, position)
            if (selected_starttime!! != null) {
                val formattedDateFromTime = DateTimeUtil.getFormattedDateFromTime(selectedDate!!, startHours!!, startMins!!)
                // The start time is rebuilt in seconds from selectedDate and the picked hour and
                // minute, so the bundle carries the current pick rather than an older value.
                selected_starttime = DateTimeUtil.getSecondsFromMillis(formattedDateFromTime.time)
                putLong(Constants.ROUTE_START_TIME_KEY, (selected_starttime!!))
            }
            // selected_starttime is kept in seconds, so it is turned back into millis before being
            // placed in a calendar.
            val selectedTimeCalendar = DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(selected_starttime!!))
            // The new stop starts half an hour after the previous stop ends, or after the route start
            val previousStopEndTimeMillis = getPreviousStopEndTimeMillis()
            // For example, a previous stop ending at 10:00 gives a new stop at 10:30. With no
            // previous stop and a route start of 09:00, the new stop gets 09:30. DATE_FROM_API_ARG
            // is in seconds, not millis.
            if (previousStopEndTimeMillis != null) {
                val waypointCalendar = DateTimeUtil.getCalenderInstance().apply {
                    timeInMillis = previousStopEndTimeMillis
                    add(Calendar.MILLISECOND, Constants.HALF_AN_HR_IN_MILLIS)
                }
                val targetHours = DateTimeUtil.getHourOfDayFromCalender(waypointCalendar)
                val targetMins = DateTimeUtil.getMinsFromCalender(waypointCalendar)
                putInt(Constants.START_HOURS_ARG, targetHours)
                putInt(Constants.START_MINS_ARG, targetMins)
                putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromMillis(waypointCalendar.timeInMillis))
            } else {
                selectedTimeCalendar.add(Calendar.MILLISECOND, Constants.HALF_AN_HR_IN_MILLIS)
                val targetHours = DateTimeUtil.getHourOfDayFromCalender(selectedTimeCalendar)
                val targetMins = DateTimeUtil.getMinsFromCalender(selectedTimeCalendar)
                putInt(Constants.START_HOURS_ARG, targetHours)
                putInt(Constants.START_MINS_ARG, targetMins)
                putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromMillis(selectedTimeCalendar.timeInMillis))
            }
        }

        val addEditStopDialogFragment = AddEditStopDialogFragment().also {
            it.setCreateRouteFragment(this)
            it.arguments = loadRoutePlanArgs
        }
        // A new dialog is shown only when no live AddEditStopDialogFragment exists, so repeated
        // taps cannot stack two copies.
        val existingFrag = AddEditStopDialogFragment.findLiveOrDismissStale(parentFragmentManager)
        RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQCreateRouteFragment - addWaypoint() existing-live-fragment=$existingFrag --->")
        if (existingFrag == null) {
            addEditStopDialogFragment.show(parentFragmentManager, "AddEditStopDialogFragment")
        }
    }

}
