package com.zoho.riq.routes.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.ViewModel.AddEditStopPointChanges
import com.zoho.riq.routes.ViewModel.OriginDestinationToCreateRouteSet
import com.zoho.riq.routes.interactor.RIQSafeClickListener
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Collections
import java.util.Date
import org.json.JSONObject

// This file shows one part of the class RIQCreateRouteFragment. It deals with applying
// origin and destination timing, duration and waypoint counting, and the click and sorting helpers.
// Members used here that are declared in other parts:
// fun updateDuration(mins: Int)
// private fun hasAnyAppointmentDuration(point: JSONObject): Boolean
// fun updateOriginStartTimeDisplay()
// fun updateDestinationTimeDisplay()
// fun onUpdateOriginDestination(jsonObject: JSONObject, isOriginOrDestination: String, promotedWaypoint: Records?)
// fun updateRouteName()
// fun isActionBtnEnabled(): Boolean
class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(), RIQSelectedItemUpdateListener,
    RIQAlertDialogUtil.onClickListener {

    companion object

    private var createRouteBtn: TextView? = null
    private var createRoutePresenter: RIQCreateRoutePresenter? = null
    private var editedStartHour: Int? = null
    private var editedStartMins: Int? = null
    private var isDestinationAvailable: Boolean = false
    private var isOriginAvailable: Boolean = false
    private var isStartTimeUpdated: Boolean = false
    private var routeModuleStopsCountArr: Array<String>? = null
    private var routeNameET: EditText? = null
    private var routeStartDateTV: TextView? = null
    private var routeStartTimeTV: TextView? = null
    private var routeType: String? = null
    private var selectedDate: String? = null
    private var selectedDateMonth: Int? = null
    private var selectedDateYear: Int? = null
    private var selectedDay: Int? = null
    private var selectedRecords: ArrayList<Records>? = null
    private var selected_starttime: Long? = null
    private var startHours: Int? = null
    private var startMins: Int? = null
    private var timeString: String? = null

    private var originObject: JSONObject = JSONObject()
    private var destinationObject: JSONObject = JSONObject()

    private val timeFormat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)

    private data class PendingDateTimePicker(
        val initialDateTime: String?,
        val initialTabIndex: Int,
        val onPicked: (LocalDateTime) -> Unit
    )

    internal fun handleOriginDestinationSetToCreateRouteFlow(event: OriginDestinationToCreateRouteSet) {
        event.pickedPoint?.let {
            onUpdateOriginDestination(it, event.title, event.promotedWaypoint)
        }

        // When origin/destination timing is switched off, any timing change in the event is
        // ignored, but a picked point is still applied above.
        when (val changes = if (Constants.ORIGIN_DESTINATION_TIMING_ENABLED) event.changes else AddEditStopPointChanges.None) {
            is AddEditStopPointChanges.ApplyDuration -> {
                applyOriginDestinationDuration(changes.title, changes.durationMins)
            }

            is AddEditStopPointChanges.ApplyScheduledTime -> {
                applyOriginDestinationScheduledTime(
                    changes.title,
                    changes.startSecs,
                    changes.endSecs
                )
            }

            is AddEditStopPointChanges.ClearAll -> {
                applyOriginDestinationDuration(changes.title, null)
                clearOriginDestinationScheduledTime(changes.title)
            }

            AddEditStopPointChanges.None -> Unit
        }

        // Runs after every event, even with no timing change, so the shown duration and button
        // state follow the updated origin and destination.
        updateDuration(createRoutePresenter?.duration ?: 0)
        isActionBtnEnabled()
    }

    /**
     * Setting a duration drops any custom start/end window, so the two never sit on the same
     * point. A null duration removes only the duration and keeps a scheduled window.
     */
    fun applyOriginDestinationDuration(title: String, durationMins: Int?) {
        // Any title other than ORIGIN writes to the destination.
        val target = if (title == Constants.ORIGIN) originObject else destinationObject
        if (durationMins != null) {
            target.put(Constants.MEETING_DURATION_MINS, durationMins)
            target.remove(Constants.START_DATETIME)
            target.remove(Constants.END_DATETIME)
            // Only a CUSTOM time type is removed; other meeting time types are kept.
            if (target.has(Constants.MEETING_TIME_TYPE) &&
                target.get(Constants.MEETING_TIME_TYPE) == Constants.CUSTOM) {
                target.remove(Constants.MEETING_TIME_TYPE)
            }
        } else {
            if (target.has(Constants.MEETING_DURATION_MINS)) {
                target.remove(Constants.MEETING_DURATION_MINS)
            }
        }
        if (title == Constants.ORIGIN) updateOriginStartTimeDisplay() else updateDestinationTimeDisplay()
    }

    fun applyOriginDestinationScheduledTime(title: String, startSecs: Long, endSecs: Long) {
        val target = if (title == Constants.ORIGIN) originObject else destinationObject
        val apiDateFormat= DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT)
        // Both times are stored in the API date-time format, converted from seconds to
        // milliseconds first.
        target.put(Constants.START_DATETIME,apiDateFormat.format(Date(DateTimeUtil.getMillisecondsFromSecond(startSecs))))
        target.put(Constants.END_DATETIME,apiDateFormat.format(Date(DateTimeUtil.getMillisecondsFromSecond(endSecs))))
        target.put(Constants.MEETING_TIME_TYPE, Constants.CUSTOM)
        // Only the origin's scheduled start also moves the route's own start date and time.
        if (title == Constants.ORIGIN) {
            syncRouteStartTimeFromOrigin(startSecs)
            updateOriginStartTimeDisplay()
        } else {
            updateDestinationTimeDisplay()
        }
    }

    private fun syncRouteStartTimeFromOrigin(startSecs: Long) {
        val cal = DateTimeUtil.setCalenderMillis(
            DateTimeUtil.getMillisecondsFromSecond(startSecs)
        )
        selected_starttime = startSecs
        startHours = DateTimeUtil.getHourOfDayFromCalender(cal)
        startMins = DateTimeUtil.getMinsFromCalender(cal)
        editedStartHour = startHours
        editedStartMins = startMins
        selectedDateYear = cal.get(Calendar.YEAR)
        selectedDateMonth = cal.get(Calendar.MONTH)
        selectedDay = cal.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH counts from 0, so January is stored as month 0 but written as 1 in this
        // day-month-year string.
        selectedDate = "$selectedDay-${selectedDateMonth!! + 1}-$selectedDateYear"
        isStartTimeUpdated = true
        routeStartTimeTV?.text =
            DateTimeUtil.getFormattedTime(startHours!!, startMins!!)
        routeStartDateTV?.text = DateTimeUtil.getFormattedDayFromDate(
            selectedDay!!, selectedDateMonth!!, selectedDateYear!!, selectedDay!!
        )
        val auto = SharedPrefUtil.getString(Constants.RECORD_NAME_KEY)
        if (auto == routeNameET?.text.toString()) {
            timeString = timeFormat.format(cal.timeInMillis).toString()
            timeString = DateTimeUtil.convertTimeStringToUpperCase(timeString!!)
            updateRouteName()
        }
    }

    fun clearOriginDestinationScheduledTime(title: String) {
        val target = if (title == Constants.ORIGIN) originObject else destinationObject
        target.remove(Constants.START_DATETIME)
        target.remove(Constants.END_DATETIME)
        if (target.has(Constants.MEETING_TIME_TYPE) &&
            target.get(Constants.MEETING_TIME_TYPE) == Constants.CUSTOM
        ) {
            target.remove(Constants.MEETING_TIME_TYPE)
        }
        if (title == Constants.ORIGIN) {
            updateOriginStartTimeDisplay()
        } else {
            updateDestinationTimeDisplay()
        }
    }

     /**
      * Taking ONE_HOUR_IN_MINUTES as 60: 125 gives "2 HOUR 5 MIN", 120 gives "2 HOUR", and 45
      * gives "45 MIN".
      */
     fun formatDurationMinsText(mins: Int): String {
        return if (mins >= Constants.ONE_HOUR_IN_MINUTES) {
            val hours = mins / Constants.ONE_HOUR_IN_MINUTES
            val rem = mins % Constants.ONE_HOUR_IN_MINUTES
            if (rem != 0 && hours != 0) {
                "$hours ${Constants.HOUR} $rem ${Constants.MIN}"
            } else {
                "$hours ${Constants.HOUR}"
            }
        } else {
            "$mins ${Constants.MIN}"
        }
    }

    fun getWaypointCount() : Int  {
        // selectedRecords must be set before this is called; the cast fails on a null list.
        var waypointCount = selectedRecords?.size as Int
        // The origin and destination count as stops only when they carry an appointment duration.
        if (hasAnyAppointmentDuration(originObject)) waypointCount += 1
        if (hasAnyAppointmentDuration(destinationObject)) waypointCount += 1
        // Going over the plan's stop limit greys out the button. In every other case the button is
        // only ever enabled here, never disabled.
        if (waypointCount > PlanUtil.maxStopsPerRouteValue) {
            createRouteBtn?.setAlpha(0.5f)
            createRouteBtn?.setActivated(false)
        } else if (routeType == Constants.FLEXIBLE && isOriginAvailable && isDestinationAvailable) {
            createRouteBtn?.setAlpha(1.0f)
            createRouteBtn?.setActivated(true)
        } else if (routeType == Constants.SCHEDULED) {
            // A scheduled route enables the button only once the presenter has a duration.
            if(createRoutePresenter?.isDurationNotAvailable == false){
                createRouteBtn?.setAlpha(1.0f)
                createRouteBtn?.setActivated(true)
            }
        }
        return waypointCount
    }

    fun showMaxWaypointCountToast() {
        // The stop-count strings fill the placeholders of the exceeded-waypoint message.
        ToastUtil.displayFailureMessage(routeModuleStopsCountArr?.let { RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EXCEED_WAYPOINT_COUNT, *it) }.toString())
    }

    fun arrangeWaypointPosition() {
        // Sorts the list in place by meeting start, earliest first.
        selectedRecords?.let { Collections.sort(it, DurationComparator()) }
    }

    /**
     * The duration, 1200 by default, is passed to RIQSafeClickListener along with the click
     * action.
     */
    private fun setOnCLick(view: View, duration: Long = 1200, doClick: (view: View) -> Unit) {
        view.setOnClickListener(RIQSafeClickListener(duration, doClick))
    }

    /**
     * A null record or a missing start sorts after every record that has one; two missing starts
     * compare equal.
     */
    private class DurationComparator : Comparator<Records?> {
        override fun compare(o1: Records?, o2: Records?): Int {
            val start1 = o1?.meetingStartDatetime
            val start2 = o2?.meetingStartDatetime
            if (start1 == null && start2 == null) {
                return 0
            } else if (start1 == null) {
                return 1
            } else if (start2 == null) {
                return -1
            }
            return start1.compareTo(start2)
        }
    }

}
