package com.zoho.riq.routes.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.adapter.RIQCreateRouteAdapter
import com.zoho.riq.routes.interactor.RIQCreateRoutePresenterView
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import org.json.JSONObject

class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(), RIQSelectedItemUpdateListener, RIQAlertDialogUtil.onClickListener {

    private var originTV: TextView? = null
    private var originStartTimeLayout: ConstraintLayout? = null
    private var originStartTimeTV: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var totalDuration: String? = null
    private var stopsCountTV: TextView? = null
    private var originObject = JSONObject()
    private var destinationObject = JSONObject()
    private var createRouteProgressBar: LinearLayout? = null
    private var createRoutePresenter: RIQCreateRoutePresenter? = null
    private var selectedRecords: ArrayList<Records>? = null
    private var moduleId: Long? = null
    private var routeTypeLayout: RelativeLayout? = null
    private var routeType:String?=null
    private var routeTypeTV: TextView? =null

    /**
     * The background must be a LayerDrawable whose corner and shadow layers are GradientDrawables.
     * Anything else throws ClassCastException.
     */
    fun setTint(view:View,color:Int){
        (view.background as LayerDrawable).findDrawableByLayerId(R.id.corner).let { corner ->
            corner as GradientDrawable
            // The stroke width is 4 pixels, not dp.
            corner.setStroke(4,color)
        }
        (view.background as LayerDrawable).findDrawableByLayerId(R.id.shadow).let {shadow->
            shadow as GradientDrawable
            shadow.setColor(MainActivity.mainInstance.getColor(R.color.riq_wizard_shadow_color))
        }
    }

    fun setAdapterToRecyclerView(){
        // The presenter must be set before this call. A null presenter fails the cast.
        var adapter =RIQCreateRouteAdapter(this.createRoutePresenter as RIQCreateRoutePresenterView)
        var layoutManager = LinearLayoutManager(activity as Context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = adapter
    }

    fun updateRouteType(newRouteType:String){
        RouteIQLogger.log(RouteIQLogger.RIQ_APP_FLOW, " --->RIQCreateRouteFragment<--- " + " ****updateRouteType()**** called  ")
        routeTypeLayout?.visibility = View.VISIBLE
        // This migration must run before routeType is reassigned below: hasAppointmentDuration and
        // getAppointmentDurationMins read the window only while routeType is still SCHEDULED.
        // Leaving scheduled mode turns each start/end window into a flexible duration in minutes.
        if (routeType == Constants.SCHEDULED && newRouteType != RIQStringsConstants.instance.SCHEDULED_TIMING) {
            migrateScheduledWindowToFlexibleDuration(originObject)
            migrateScheduledWindowToFlexibleDuration(destinationObject)
            selectedRecords?.forEach { migrateWaypointScheduledDurationToFlexible(it) }
        }
        if(newRouteType==RIQStringsConstants.instance.SCHEDULED_TIMING) {
            routeType = Constants.SCHEDULED
            routeTypeTV?.text = newRouteType
        }
        else {
            routeType = Constants.FLEXIBLE
            routeTypeTV?.text = newRouteType
        }
        // Switching type discards the computed duration and the route holders. The list is rebuilt
        // and durationPosition is reset to -1 so nothing stale survives.
        createRoutePresenter?.duration=0
        updateDuration(createRoutePresenter!!.duration)
        createRoutePresenter?.createRouteHolders?.clear()
        arrangeWaypointPosition()
        recyclerView?.adapter?.notifyDataSetChanged()
        createRoutePresenter?.durationPosition = -1
        updateOriginStartTimeDisplay()
        updateDestinationTimeDisplay()
        // routeType was assigned just above in both branches, so the !! cannot fail here.
        SharedPrefUtil.put(Constants.LAST_USED_ROUTE_TYPE_IN_PREF, routeType!!)
        isActionBtnEnabled()
    }

    private fun updateMarkerIconBasedOnRouteType(){
        // count advances for every record, including those without coordinates. This keeps marker
        // numbers aligned with list positions.
        var count=0
        selectedRecords?.forEach { records->
            count++
            if(records.lat!=null&&records.lon!=null) {
                val markerID = "${records.moduleId}_${records.recordID}"
                val marker = ZMarker(markerID, records.lat as Double, records.lon as Double)
                // Only scheduled routes show numbered markers. Flexible routes use the plain
                // orange marker.
                if(routeType==Constants.SCHEDULED){
                    marker.setMarkerText(count.toString())
                    marker.setMarkerTextColor("#FFFFFF")
                    marker.setMarkerTextSize(10)
                    marker.setMarkerSize(MainActivity.mainInstance.resources.getDimension(R.dimen.marker_size_dimens).toInt())
                    changeMarkerColor(marker, R.drawable.rq_waypoint_marker_selected_orange)
                }
                else{
                    changeMarkerColor(marker, R.drawable.rq_def_marker_orange)
                }
            }
        }
    }

    private fun changeMarkerColor(marker: ZMarker, id: Int) {
        marker.setIcon(
            id,
            ZMarker.ZMarkerIconType.Drawable
        )
        MainActivity.zmapMap.addMarker(marker, false)
   }

    fun updateDuration(mins: Int){
        RouteIQLogger.log(RouteIQLogger.RIQ_APP_FLOW, " --->RIQCreateRouteFragment<--- " + " ****updateDuration()**** called -> mins -> $mins ")
        var durationMins = mins
        var destinationCount = selectedRecords?.size ?: 0
        // The origin counts as a stop whenever it has either kind of timing. Its minutes are added
        // only when that timing matches the current route type.
        if (hasAnyAppointmentDuration(originObject)) {
            destinationCount++
            if (hasAppointmentDuration(originObject)) {
                durationMins += getAppointmentDurationMins(originObject)
            }
        }
        if (hasAnyAppointmentDuration(destinationObject)) {
            destinationCount++
            if (hasAppointmentDuration(destinationObject)) {
                durationMins += getAppointmentDurationMins(destinationObject)
            }
        }

        // convertToHours takes seconds, hence the ×60. When it returns an empty string, only the
        // stop count is shown.
        totalDuration = DateTimeUtil.convertToHours(durationMins * 60L)
        if(destinationCount>1){
            if(totalDuration!="") {
                RouteIQLogger.log(RouteIQLogger.RIQ_APP_FLOW, " --->RIQCreateRouteFragment<--- " + " ****updateDuration()**** size>1 -- totalDuration --> $totalDuration ")
                stopsCountTV?.text = destinationCount.toString() + " " + RIQStringsConstants.instance.STOPS + " - " + totalDuration
            }else{
                stopsCountTV?.text = destinationCount.toString() + " " + RIQStringsConstants.instance.STOPS
            }
        }else if(destinationCount==1) {
            if (totalDuration != "") {
                RouteIQLogger.log(RouteIQLogger.RIQ_APP_FLOW, " --->RIQCreateRouteFragment<--- " + " ****updateDuration()**** size==1 -- totalDuration --> $totalDuration ")
                stopsCountTV?.text = destinationCount.toString() + " " + RIQStringsConstants.instance.STOP + " - " + totalDuration
            } else {
                stopsCountTV?.text = destinationCount.toString() + " " + RIQStringsConstants.instance.STOP
            }
        }else{
            // Zero stops also uses the singular STOP label.
            stopsCountTV?.text = destinationCount.toString() + " " + RIQStringsConstants.instance.STOP
        }
    }

    fun isCreateBtnEnable(origin: Boolean, destination: Boolean): Boolean {
        // The button state is refreshed on every call, independent of the returned value.
        val isOK = origin && destination
        isActionBtnEnabled()
        return isOK
    }

    fun showProgressBar() {
        // The progress bar must already be bound. The !! throws otherwise.
        createRouteProgressBar!!.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        createRouteProgressBar!!.visibility = View.GONE
        // Hiding the progress bar also re-enables view clicks on the activity.
        MainActivity.mainInstance.isViewOnClickEnabled(true)
    }

    private fun hasAppointmentDuration(pointObject: JSONObject): Boolean {
        // With the flag off, origin and destination never add stops or minutes.
        if (!Constants.ORIGIN_DESTINATION_TIMING_ENABLED) return false
        return if (routeType == Constants.SCHEDULED) {
            pointObject.has(Constants.START_DATETIME) && pointObject.has(Constants.END_DATETIME)
        } else {
            pointObject.has(Constants.MEETING_DURATION_MINS)
        }
    }

    private fun hasAnyAppointmentDuration(pointObject: JSONObject): Boolean {
        if (!Constants.ORIGIN_DESTINATION_TIMING_ENABLED) return false
        return pointObject.has(Constants.MEETING_DURATION_MINS) ||
                (pointObject.has(Constants.START_DATETIME) && pointObject.has(Constants.END_DATETIME))
    }

    private fun getAppointmentDurationMins(pointObject: JSONObject): Int {
        return try {
            if (routeType == Constants.SCHEDULED) {
                val startDatetimeStr = pointObject.getString(Constants.START_DATETIME)
                val endDatetimeStr = pointObject.getString(Constants.END_DATETIME)
                val startDate = DateTimeUtil.parseDateString(startDatetimeStr, Constants.API_DATETIME_FORMAT)
                val endDate = DateTimeUtil.parseDateString(endDatetimeStr, Constants.API_DATETIME_FORMAT)
                // The millisecond difference is divided by ONE_HOUR_IN_MINUTES and then by
                // THOUSAND. If those are 60 and 1000, a 09:00–10:30 window (5,400,000 ms) gives
                // 90. Integer division drops any partial minute.
                val durationMins = ((endDate.time - startDate.time) / Constants.ONE_HOUR_IN_MINUTES / Constants.THOUSAND).toInt()
                durationMins
            } else {
                pointObject.optInt(Constants.MEETING_DURATION_MINS, 0)
            }
        } catch (e: Exception) {
            RouteIQLogger.log(RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- getAppointmentDurationMins()" + " ~ exception > " + e.message + " --->")
            0
        }
    }

    private fun migrateScheduledWindowToFlexibleDuration(pointObject: JSONObject) {
        if (hasAppointmentDuration(pointObject)) {
            val durationMins = getAppointmentDurationMins(pointObject)
            // Only positive durations are written, so an inverted or unparsable window leaves the
            // point without MEETING_DURATION_MINS.
            if (durationMins > 0) pointObject.put(Constants.MEETING_DURATION_MINS, durationMins)
        }
    }

    private fun migrateWaypointScheduledDurationToFlexible(record: Records) {
        // An existing flexible duration is never overwritten.
        if (record.meeting_duration_mins != null) return
        // Start and end come from the same pair: the meeting fields when meetingEndDatetime is
        // set, otherwise start_datetime/end_datetime.
        val start = if (record.meetingEndDatetime != null) record.meetingStartDatetime else record.start_datetime
        val end = record.meetingEndDatetime?.let { record.meetingEndDatetime } ?: record.end_datetime
        if (start == null || end == null) return
        try {
            val startSeconds = DateTimeUtil.getSecondsFromDate(start, Constants.API_DATETIME_FORMAT)
            val endSeconds = DateTimeUtil.getSecondsFromDate(end, Constants.API_DATETIME_FORMAT)
            // These are seconds, so dividing only by ONE_HOUR_IN_MINUTES gives minutes. For
            // example, 5,400 s gives 90 if that constant is 60.
            val durationMins = ((endSeconds - startSeconds) / Constants.ONE_HOUR_IN_MINUTES).toInt()
            // A zero or negative window, such as an end before its start, is not stored.
            if (durationMins > 0) record.meeting_duration_mins = durationMins
        } catch (e: Exception) {
            RouteIQLogger.log(RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- migrateWaypointScheduledDurationToFlexible()" + " ~ exception > " + e.message + " --->")
        }
    }

    fun getPreviousStopEndTimeMillis(): Long? {
        // Flexible routes have no previous-stop end time.
        if (routeType != Constants.SCHEDULED) return null
        val lastQueued = createRoutePresenter?.lastAppoinmentTimeInMillis
        // The presenter's last appointment time is used only when waypoints exist. Otherwise the
        // previous stop is the origin, whose END_DATETIME is parsed.
        if (lastQueued != null && !selectedRecords.isNullOrEmpty()) return lastQueued
        if (!hasAppointmentDuration(originObject)) return null
        return try {
            DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT)
                .parse(originObject.getString(Constants.END_DATETIME))?.time
        } catch (e: Exception) {
            RouteIQLogger.log(RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- resolvePreviousStopEndTimeMillis()" + " ~ exception  >   $e --->")
            null
        }
    }

    private fun updatePointTimeDisplay(
        pointObject: JSONObject,
        timeLayout: ConstraintLayout?,
        timeTV: TextView?
    ) {
        if (!Constants.ORIGIN_DESTINATION_TIMING_ENABLED) {
            timeLayout?.visibility = View.GONE
            return
        }
        val hasAppointmentDuration = pointObject.has(Constants.START_DATETIME) &&
            pointObject.has(Constants.END_DATETIME)
        if (routeType == Constants.SCHEDULED) {
            when {
                hasAppointmentDuration -> {
                    timeLayout?.visibility = View.VISIBLE
                    timeTV?.setTextColor(
                        MainActivity.mainInstance.resources.getColor(R.color.riqGreyDarkText, null)
                    )
                    timeTV?.text = getScheduledPointTimeRangeText(pointObject)
                }
                // In scheduled mode, a point holding only a flexible duration prompts the user to
                // set a time, shown in the highlight color.
                pointObject.has(Constants.MEETING_DURATION_MINS) -> {
                    timeLayout?.visibility = View.VISIBLE
                    timeTV?.text = RIQStringsConstants.instance.SET_TIME
                    timeTV?.setTextColor(
                        MainActivity.mainInstance.resources.getColor(R.color.riqBlueHighlight, null)
                    )
                }
                else -> timeLayout?.visibility = View.GONE
            }
        } else {
            if (pointObject.has(Constants.MEETING_DURATION_MINS)) {
                timeLayout?.visibility = View.VISIBLE
                timeTV?.setTextColor(
                    MainActivity.mainInstance.resources.getColor(R.color.riqGreyDarkText, null)
                )
                timeTV?.text = formatDurationMinsText(pointObject.getInt(Constants.MEETING_DURATION_MINS))
            } else {
                timeLayout?.visibility = View.GONE
            }
        }
    }

    fun updateOriginStartTimeDisplay() {
        // The origin time row is hidden while the origin is empty or still shows the
        // add-start-point placeholder.
        val shouldShowOrigin = originObject.length() != 0 &&
            originTV?.text != RIQStringsConstants.instance.ADD_START_POINT
        if (shouldShowOrigin) {
            updatePointTimeDisplay(originObject, originStartTimeLayout, originStartTimeTV)
        } else {
            originStartTimeLayout?.visibility = View.GONE
        }
    }

}
