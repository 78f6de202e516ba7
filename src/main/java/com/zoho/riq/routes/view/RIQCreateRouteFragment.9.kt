package com.zoho.riq.routes.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Bottom sheet for creating (ADD) or editing (EDIT) a route. Selection updates arrive through
 * RIQSelectedItemUpdateListener, and the discard confirmation arrives through
 * RIQAlertDialogUtil.onClickListener.
 */
class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(),
    RIQSelectedItemUpdateListener, RIQAlertDialogUtil.onClickListener {

    private var routeNameET: EditText? = null
    private var createRoutePresenter: RIQCreateRoutePresenter? = null
    private var selectedRecords: ArrayList<Records>? = null
    private var recyclerView: RecyclerView? = null
    private var isOriginAvailable = false
    private var isDestinationAvailable = false
    private var originObject: JSONObject = JSONObject()
    private var destinationObject: JSONObject = JSONObject()
    private var routeOwnerID: Long? = null
    private var isDiscardClicked: Boolean = false
    private var selectedDate: String? = null
    private var selected_starttime: Long? = null
    private var actionType: String? = null
    private var routeType: String? = null
    private var moduleId: Long? = null
    private var startHours: Int? = null
    private var startMins: Int? = null
    private var moduleName: String? = null
    private var selectedDay: Int? = null
    private var selectedDateMonth: Int? = null
    private var selectedDateYear: Int? = null
    private var timeString: String? = null
    private var routeStartDateTV: TextView? = null
    private var routeStartTimeTV: TextView? = null
    private var mapUtil: MapUtil? = null
    private val selectedStopMarkers: ArrayList<ZMarker> = arrayListOf()
    private var routeName: String? = null
    private val simpledateformat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.DAY_FORMAT)
    private val simpleMonthformat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.MONTH_FORMAT)
    private val timeFormat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)

    companion object

    /**
     * month is a zero-based Calendar month because it goes straight into Calendar.set.
     * selectedDate adds one to it, so month 0 is stored as "…-1-…". selected_starttime is seconds
     * since midnight, so 9:30 gives 34200.
     */
    fun updateStartTime(hr: Int, min: Int, date: Int, month: Int, year: Int) {
        startMins = min
        startHours = hr

        updateOriginStartTimeDisplay()
        updateDestinationTimeDisplay()
        val calenderInstance = DateTimeUtil.getCalenderInstance()
        // Kotlin indexed set calls Calendar.set(year, month, date). The hour and minute fields of
        // the calendar are not changed here.
        calenderInstance[year, month] = date
        val day = simpledateformat.format(calenderInstance.timeInMillis)
        val monthName = simpleMonthformat.format(calenderInstance.timeInMillis)
        RouteIQLogger.log(0, "TEMP_LOGS","<--- RIQCreateRouteFragment - TTT updateStartTime  value - \"$day, $date $monthName, "+year+"\" ---> ")

        // Throws if the view has not been bound yet.
        routeStartDateTV!!.text = "$day, $date $monthName, $year"

        selectedDateMonth = month
        selectedDateYear = year

        selectedDay = date
        // Seconds since midnight are scaled by Constants.THOUSAND to the millisecond value that
        // SimpleDateFormat.format takes. With a scale of 1000, 9:30 becomes 34,200,000.
        timeString = timeFormat.format(DateTimeUtil.convertHourMinToSeconds(startHours!!, startMins!!) * Constants.THOUSAND).toString()
        timeString = DateTimeUtil.convertTimeStringToUpperCase(timeString!!)

        // This must run after timeString is set, because the ADD route name embeds it.
        updateRouteName()

        //update selected date and time
        selectedDate =
            selectedDay.toString() + "-" + (selectedDateMonth!! + 1) + "-" + selectedDateYear
        selected_starttime = DateTimeUtil.convertHourMinToSeconds(hr, min)
        routeStartTimeTV!!.text = DateTimeUtil.getFormattedTime(startHours!!, startMins!!)
    }

    fun updateRouteName(){

        //Create route Route_name setText
        if (actionType.equals(Constants.ADD)) {
            // ADD routes get a generated name from the module name and the start time. Any other
            // action reuses RECORD_NAME_KEY from the arguments.
            routeName = "$moduleName RT $timeString"
        }else{
            routeName = MainActivity.mainInstance.getBundleValues(arguments,Constants.RECORD_NAME_KEY).toString()
        }
        if(routeNameET != null) {
            // setText is deferred to the view's queue. The view can be cleared before the runnable
            // runs, so it is checked for null again inside.
            routeNameET!!.post{
                if(routeNameET != null)
                    routeNameET!!.setText(routeName, TextView.BufferType.EDITABLE)
            }
        }
        SharedPrefUtil.put(Constants.RECORD_NAME_KEY,routeName.toString())
    }

    fun isUpdateButtonEnabled(){
        try {
            val sharedpref = SharedPrefUtil.getString(Constants.RESET_RECORDS)
            val sharedOriginObj = SharedPrefUtil.getString(Constants.RESET_ORIGIN)
            val sharedDestinationObj = SharedPrefUtil.getString(Constants.RESET_DESTINATION)

            val gson = Gson()
            val listType: Type = object : TypeToken<ArrayList<Records>>() {}.type
            val type: Type = object : TypeToken<JSONObject>() {}.type
            // If a stored value is missing or cannot be parsed, control lands in the catch and the
            // error is only logged.
            val sharedList: ArrayList<Records> = gson.fromJson(sharedpref, listType)

            val originObj: JSONObject = gson.fromJson(sharedOriginObj, type)
            val destinationObj: JSONObject = gson.fromJson(sharedDestinationObj, type)
            var isEnabled = false
            val shared_route_type = SharedPrefUtil.getString(Constants.ROUTE_TYPE_ARG)

            // The flag is set only when the stored record count equals the current count and the
            // stored route type matches the current one.
            if (selectedRecords!=null && sharedList.size == selectedRecords!!.size){
                isEnabled = (shared_route_type == routeType)
            }
        }catch (e:Exception){
            RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- RIQCreateRouteFragment - exception - $e ---> ")
        }
    }

    override fun onStart() {

        super.onStart()
        // The call at the end of onStart replaces this peek height.
        MainActivity.mainInstance.setBottomSheetPeekHeight((this.resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_route)).toInt())
        // Paired with unregister in onStop, so bus events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this)
        try {
            routeNameET?.clearFocus()
            // A null selectedRecords throws here. The catch logs it, and origin and destination
            // are still applied below.
            if (selectedRecords?.isNotEmpty()!!) {
                var selectedRecordIndex = 0
                // Every marker except the current-location marker is reset to blue first. Selected
                // ones are then recoloured.
                MainActivity.zmapMap.allMarkers.forEach { marker ->
                    if (!marker.markerId.contains("CurrentLocationMarker")) {
                        createRoutePresenter?.changeMarkerColor(marker, R.drawable.rq_def_marker_blue)
                        selectedRecords!!.forEach { record ->
                            if (marker.markerId.contains(record.recordID.toString())) {
                                if (actionType.equals(Constants.ADD)) {
                                    createRoutePresenter?.changeMarkerColor(
                                        marker, R.drawable.rq_def_marker_orange
                                    )
                                } else {
                                    // The counter grows once per match, so labels start at 1 and
                                    // follow the order of allMarkers, not of selectedRecords.
                                    selectedRecordIndex++
                                    (MainActivity.zmapMap.getMarker("${record.moduleId}_${record.recordID}") as ZMarker)
                                        .apply {
                                            setMarkerText(
                                                selectedRecordIndex.toString(),
                                            )
                                            setMarkerTextColor("#FFFFFF")
                                            setMarkerTextSize(10)
                                            setMarkerSize(
                                                MainActivity.mainInstance.resources.getDimension(
                                                    R.dimen.marker_size_dimens
                                                ).toInt()
                                            )
                                            createRoutePresenter?.changeMarkerColor(
                                                this,
                                                R.drawable.rq_waypoint_marker_selected_orange
                                            )
                                        }
                                }
                            }
                        }
                    }
                }
            } else {
                // With nothing selected, only ADD resets the markers. EDIT leaves their current
                // look.
                var zmapMarkerList = MainActivity.zmapMap.allMarkers
                if(actionType.equals(Constants.ADD))
                    zmapMarkerList.forEach { marker ->
                        if(!marker.markerId.contains("CurrentLocationMarker")) {
                            createRoutePresenter?.changeMarkerColor(marker,R.drawable.rq_def_marker_blue)
                        }
                    }
            }
        }catch (e:Exception){
            RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- RIQCreateRouteFragment - exception - $e ---> ")
        }
        // This sits outside the try, so it runs even when marker recolouring fails.
        setOriginAndDestination(originObject, destinationObject)
        MainActivity.mainInstance.setBottomSheetPeekHeight((this.resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_record)).toInt())
        MainActivity.mainInstance.enablePagination(false)
        MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultReceived(result: Bundle) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            " --->RIQCreateRouteFragment<---  ****onResultReceived()**** result $result   "
        )

        try {
            if (result.get(Constants.USER_ID_ARG) != null) {

                routeOwnerID = result.get(Constants.USER_ID_ARG) as Long
                updateOwnerName(result.get(Constants.USER_NAME_ARG) as String)
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- RIQCreateRouteFragment - exception -  $e--->")
        }
    }
    /**
     * Restores records, route type, and origin/destination flags from the values saved under the
     * RESET_ keys. It also drops the computed durations.
     */
    fun resetRecords(defaultOriginObj: JSONObject, defaultDestinationObj: JSONObject){
        val sharedpref = SharedPrefUtil.getString(Constants.RESET_RECORDS)
        createRoutePresenter!!.setLastAppoinmentTimeInMillis(null)
        val gson = Gson()
        val listType: Type = object : TypeToken<ArrayList<Records>>() {}.type
        val sharedList: ArrayList<Records> = gson.fromJson(sharedpref, listType)
        val sharedSelectedMarkers:ArrayList<ZMarker> = arrayListOf()
        val shared_route_type = SharedPrefUtil.getString(Constants.ROUTE_TYPE_ARG)

        // Records with no marker on the map are skipped, so selectedStopMarkers can end up shorter
        // than selectedRecords.
        sharedList.forEach {
            MainActivity.mapUtil.getMarker("${it.moduleId}_${it.recordID}")?.let { marker ->
                sharedSelectedMarkers.add(marker)
            }
        }
        // Any stored route type other than FLEXIBLE falls back to scheduled timing.
        if (shared_route_type == Constants.FLEXIBLE){
            routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition( RIQStringsConstants.getInstance().FLEXIBLE_TIMING))
            updateRouteType(RIQStringsConstants.getInstance().FLEXIBLE_TIMING)
        }else{
            routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition( RIQStringsConstants.getInstance().SCHEDULED_TIMING))
            updateRouteType(RIQStringsConstants.getInstance().SCHEDULED_TIMING)
        }
        originObject =  defaultOriginObj
        destinationObject = defaultDestinationObj
        isOriginAvailable = SharedPrefUtil.getBoolean(Constants.IS_ORIGIN_AVAILABLE_ARG)
        isDestinationAvailable = SharedPrefUtil.getBoolean(Constants.IS_DESTINSTION_AVAILABLE_ARG)
        isActionBtnEnabled()
        routeType = shared_route_type

        selectedRecords?.clear()
        selectedStopMarkers.clear()
        createRoutePresenter?.setDuration(0)
        selectedRecords = sharedList
        selectedStopMarkers.addAll(sharedSelectedMarkers)
        // Holders are cleared before the adapter is notified, so every row binds again from the
        // restored list.
        createRoutePresenter?.createRouteHolders?.clear()
        recyclerView?.adapter?.notifyDataSetChanged()
        setOriginAndDestination(originObject, destinationObject)
        createRoutePresenter?.setDurationPosition(-1)
    }

    /**
     * If the record details fragment was opened from search and sits in the records
     * listing bottom sheet frame, marks it as opened from the records list again.
     */
    private fun restoreEmbeddedModeForSearchOpenedDetails() {
        val detailsFragment = MainActivity.mainInstance
            .supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment") as? RIQRecordDetailsFragment
        if (detailsFragment != null && detailsFragment.openedFromSearch
            && detailsFragment.id == R.id.records_listing_bottom_sheet_frame
        ) {
            detailsFragment.setFromRecordsList(true)
        }
    }

    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        MainActivity.mainPresenter.setCreateRouteFragment(null)
        // Marks that the user discarded the route. The presenter reference and the flow flag are
        // cleared before the UI changes.
        isDiscardClicked = true
        MainActivity.mainPresenter.setInCreateRouteFlow(false)
        dialogInterface.dismiss()
        if (actionType == Constants.EDIT) {
            MainActivity.mainInstance.hideExtendedFabsonMap()
        }else if(actionType == Constants.ADD){
            MainActivity.mainInstance.showExtendedFabsonMap()
        }
        // Restore the search-opened details fragment before popping this fragment.
        restoreEmbeddedModeForSearchOpenedDetails()
        // Pops synchronously and inclusively to the entry named "RIQCreateRouteFragment". This
        // fragment and anything above it are removed before the menu and bottom sheet updates that
        // follow.
        MainActivity.mainInstance.supportFragmentManager.popBackStackImmediate("RIQCreateRouteFragment",FragmentManager.POP_BACK_STACK_INCLUSIVE)

        MainActivity.mainInstance.updateMenuBarsForVisiblePage()
        // After the pop, the record listing sheet is shown again at half height.
        MainActivity.mainInstance.bottomsheetRecordListingFrame.visibility = View.VISIBLE
        MainActivity.bottomSheetBehavior?.state =BottomSheetBehavior.STATE_HALF_EXPANDED

    }
}
