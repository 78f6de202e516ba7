package com.zoho.riq.routes.view

import android.app.Dialog
import android.os.Bundle
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import org.json.JSONObject

/**
 * Bottom sheet for building a route: origin, destination, selected stops, start date and time,
 * name and owner, with a create button enabled only when those fit the route type.
 */
class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(), RIQSelectedItemUpdateListener, RIQAlertDialogUtil.onClickListener {

    private var backBtn: ImageView? = null
    private var isKeyBoardDownClicked = false
    private var isDiscardClicked = false
    private var actionType: String? = null

    private var routeNameET: EditText? = null
    private var routeName: String? = null
    private var routeOwner: TextView? = null
    private var routeOwnerName: String? = null

    private var originTV: TextView? = null
    private var destinationTV: TextView? = null
    private var originObject: JSONObject = JSONObject()
    private var destinationObject: JSONObject = JSONObject()
    var isOriginAvailable = false
    var isDestinationAvailable = false

    private var selectedRecords: ArrayList<Records>? = null
    private val selectedStopMarkers = ArrayList<ZMarker>()
    private val timeFormat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)
    private var timeString: String? = null
    private var createRouteBtn: TextView? = null
    private var routeStartDateTV: TextView? = null
    private var selected_starttime: Long? = null
    private var createRoutePresenter: RIQCreateRoutePresenter? = null

    private var favPlaceActionType: String? = null
    private var favPlaceList: ArrayList<Records> = ArrayList()

    private var selectedDate: String? = null
    private var selectedDateMonth: Int? = null
    private var selectedDateYear: Int? = null
    private var selectedDay: Int? = null
    private var routeStartTimeTV: TextView? = null
    private var startHours: Int? = null
    private var startMins: Int? = null
    private var isStartTimeUpdated = false
    private var routeType: String? = null
    private var editedStartHour: Int? = null
    private var editedStartMins: Int? = null

    companion object

    /**
     * Resets both flags on cancel so the next back or keyboard action prompts again.
     */
    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        isDiscardClicked = false
        isKeyBoardDownClicked = false
        dialogInterface.dismiss()
    }

    /**
     * In ADD mode the selection and stop markers are cleared, except while the record details
     * sheet occupies the listing frame, so that sheet still sees them.
     */
    override fun onDismiss(dialog: DialogInterface) {
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQCreateRouteFragment -1onDismiss in CreateRoutesFragment}")

        if (actionType == Constants.ADD) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQCreateRouteFragment -2onDismiss in CreateRoutesFragment if}")
            // Keep the selection while the record details sheet is showing
            if (MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {
                selectedRecords?.clear()
                selectedStopMarkers.clear()
                MainActivity.mainInstance.showSwipeButton()
                if (MainActivity.mainPresenter.isSelectedModuleExplore() == false) {
                    RouteIQLogger.log(0, "TEMP_LOGS", "   <--- reloadRecordMarkersOnMap called from onDismiss in Create Route  fragmemnt")
                    MainActivity.mainPresenter.reloadRecordMarkersOnMap()
                }
            }
            // Unregisters this fragment from the activity and presenter on every ADD-mode dismiss,
            // whether or not the selection was kept.
            MainActivity.mainInstance.setCreateRouteFragment(false)
            MainActivity.mainPresenter.setCreateRouteFragment(null)
        } else {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQCreateRouteFragment -3onDismiss in CreateRoutesFragment else}")
            MainActivity.mainInstance.clearMap()
        }
        // Called last so the cleanup above runs before the base dismissal.
        super.onDismiss(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Height is set on show because the design_bottom_sheet container is only available
            // once the dialog is shown; the !! below throws otherwise.
            setOnShowListener { dialogInterface ->
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                setDialogHeight(bottomSheetDialog)
            }
        }
    }

    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.skipCollapsed = true
        val layoutParams = bottomSheet.layoutParams
        // Takes 97% of the screen height, e.g. 2000 px gives 1940 px.
        layoutParams?.height = (resources.displayMetrics.heightPixels * 0.97).toInt()
        bottomSheet.layoutParams = layoutParams
        // Not draggable and skipCollapsed, so the sheet stays fully expanded and cannot be swiped
        // away; closing goes through the back button.
        behavior.isDraggable = false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideKeyBoard() {
        routeNameET?.let { AppUtil.hideKeyboard(it, requireContext()) }
    }

    private fun setupBackPressListener(view: View) {
        view.apply {
            // The view must be focusable and focused to receive key events at all.
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is routed through backBtn's click handler so both exits share the same
                    // discard handling.
                    backBtn?.performClick()
                    true
                } else {
                    false
                }
            }
        }
    }

    fun updateOwnerName(ownerName: String) {
        this.routeOwnerName = ownerName
        routeOwner!!.text = ownerName

    }

    /**
     * With both endpoints set, or on a scheduled route missing one, durations and endpoint times
     * must be present; a flexible route missing an endpoint is always disabled.
     */
    fun isActionBtnEnabled(): Boolean {
        var isEnabled = if (isDestinationAvailable && isOriginAvailable) {
            createRoutePresenter!!.isDurationNotAvailable() == false && isOriginOrDestinationScheduleMissing() == false
        } else if (routeType == Constants.FLEXIBLE) {
            false
        } else {
            createRoutePresenter!!.isDurationNotAvailable() == false && isOriginOrDestinationScheduleMissing() == false
        }

        routeName = routeNameET?.text.toString()
        if (isEnabled) {
            // A name of only spaces disables the button.
            isEnabled = routeName!!.trim().isNotEmpty() && !routeName.isNullOrEmpty()
        } else {
            // A scheduled route with no stops and no duration available is enabled regardless of
            // the name.
            if (selectedRecords?.isEmpty() == true && (createRoutePresenter!!.isDurationNotAvailable() && routeType == Constants.SCHEDULED)) {
                isEnabled = true
            }

        }
        if (isEnabled) {
            createRouteBtn?.alpha = 1f
            // Enabled state is carried by isActivated and a 0.5 alpha dim, not by isEnabled.
            createRouteBtn?.isActivated = true
        } else {
            createRouteBtn?.alpha = 0.5f
            createRouteBtn?.isActivated = false
        }
        // The waypoint count is refreshed only when there are stops and the button is enabled.
        if (selectedRecords?.isEmpty() == false && isEnabled) {
            getWaypointCount()
        }

        return isEnabled
    }

    fun updateOriginDestination() {
        val riqFavoritePlaceDialogFragment = RIQFavoritePlaceDialogFragment()
        riqFavoritePlaceDialogFragment.setCreateRouteFragment(this)
        val arguments = Bundle().apply {
            putString(Constants.TITLE, favPlaceActionType)
            putSerializable(Constants.FAVOURITE_PLACES, favPlaceList)
            putSerializable(Constants.STOPS_LIST_ARG, selectedRecords)
        }

        riqFavoritePlaceDialogFragment.arguments = arguments
        riqFavoritePlaceDialogFragment.show(parentFragmentManager, riqFavoritePlaceDialogFragment.TAG)

    }

    /**
     * The route start time is edited through the origin dialog, with appointment duration forced
     * on.
     */
    private fun openRouteStartTimeViaOrigin(autoOpenOnTimeTab: Boolean = false) {
        // Opens the origin dialog with its start time picker shown
        showAddEditStopDialogFragment(Constants.ORIGIN, forceAppointmentDurationOn = true, autoOpenStartTimePicker = true, autoOpenOnTimeTab = autoOpenOnTimeTab)
    }

    /**
     * Set only when the object holds data and the label is no longer the placeholder.
     */
    private fun isOriginSet(): Boolean =
        originObject.length() != 0 && originTV?.text != RIQStringsConstants.instance.ADD_START_POINT


    /**
     * For a scheduled route, origin or destination has an appointment duration but the
     * stored object is missing start/end datetime keys — block Save until time is set.
     */
    private fun isOriginOrDestinationScheduleMissing(): Boolean {
        if (routeType != Constants.SCHEDULED) return false
        fun isMissing(obj: JSONObject): Boolean {
            // An empty object means that endpoint was never chosen, which does not count as
            // missing.
            if (obj.length() == 0) return false
            if (obj.has(Constants.START_DATETIME) && obj.has(Constants.END_DATETIME)) return false
            return hasAnyAppointmentDuration(obj)
        }
        return isMissing(originObject) || isMissing(destinationObject)
    }

    private fun applyPickedStartDateTime(picked: LocalDateTime) {
        val year = picked.year
        // LocalDateTime months run 1 to 12, the rest of this fragment uses 0 to 11; March gives 2,
        // and selectedDate adds 1 back, e.g. "5-3-" followed by the year.
        val month = picked.monthValue - 1
        val day = picked.dayOfMonth
        val hour = picked.hour
        val minute = picked.minute
        val formattedDate = DateTimeUtil.getFormattedDayFromDate(day, month, year, day)
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_ONCLICK,
            "<--- RIQCreateRouteFragment - start date/time picked: date text ===> $formattedDate, time $hour:$minute"
        )
        routeStartDateTV!!.text = formattedDate
        selectedDate = "$day-${month + 1}-$year"
        selectedDateMonth = month
        selectedDateYear = year
        selectedDay = day
        startHours = hour
        startMins = minute
        editedStartHour = hour
        editedStartMins = minute
        routeStartTimeTV!!.text = DateTimeUtil.getFormattedTime(hour, minute)
        // The time in the route name is refreshed only while the name field still equals the
        // stored record name, so a name the user typed is left alone.
        val recordName = SharedPrefUtil.getString(Constants.RECORD_NAME_KEY)
        if (recordName == routeNameET?.text.toString()) {
            var seconds = DateTimeUtil.convertHourMinToSeconds(hour, minute)
            // Seconds are scaled by Constants.THOUSAND into the milliseconds SimpleDateFormat
            // expects.
            timeString = timeFormat.format(seconds * Constants.THOUSAND)
            timeString = DateTimeUtil.convertTimeStringToUpperCase(timeString!!)
            updateRouteName()
        }
        if (originObject.length() != 0 && originTV!!.text != RIQStringsConstants.instance.ADD_START_POINT) {
            updateOriginStartTimeDisplay()
        }
        if (destinationObject.length() != 0 && destinationTV!!.text != RIQStringsConstants.instance.ADD_END_POINT) {
            updateDestinationTimeDisplay()
        }
        // selected_starttime holds only hour and minute as seconds, not the picked date.
        isStartTimeUpdated = true
        selected_starttime = DateTimeUtil.convertHourMinToSeconds(hour, minute)
    }

    fun showAddEditStopDialogFragment(title: String, forceAppointmentDurationOn: Boolean = false, autoOpenStartTimePicker: Boolean = false, autoOpenOnTimeTab: Boolean = false) {
        val riqAddEditStopDialogFragment = AddEditStopDialogFragment()
        riqAddEditStopDialogFragment.setCreateRouteFragment(this)
        val arguments = Bundle()
        arguments.putString(Constants.TITLE, title)
        arguments.putString(Constants.ROUTE_TYPE, routeType)
        // EDIT when that endpoint is already available, otherwise ADD.
        arguments.putString(Constants.ACTION_TYPE, if (if (title == Constants.ORIGIN) isOriginAvailable else isDestinationAvailable) Constants.EDIT else Constants.ADD)
        arguments.putBoolean(Constants.FORCE_APPOINTMENT_DURATION_ON_ARG, forceAppointmentDurationOn)
        arguments.putBoolean(Constants.AUTO_OPEN_START_TIME_PICKER_ARG, autoOpenStartTimePicker)
        arguments.putBoolean(Constants.AUTO_OPEN_ON_TIME_TAB_ARG, autoOpenOnTimeTab)
        if (title == Constants.DESTINATION) {
            // Start from the previous stop's end time plus half an hour,
            // or else from the route start time.
            val previousEndMillis = getPreviousStopEndTimeMillis()
            if (previousEndMillis != null) {
                val calendar: Calendar = DateTimeUtil.getCalenderInstance()
                calendar.timeInMillis = previousEndMillis
                // Calendar.add rolls into the next day when needed, e.g. a previous end of 23:45
                // gives 00:15.
                calendar.add(Calendar.MILLISECOND, Constants.HALF_AN_HR_IN_MILLIS)
                arguments.putInt(Constants.START_HOURS_ARG, DateTimeUtil.getHourOfDayFromCalender(calendar))
                arguments.putInt(Constants.START_MINS_ARG, DateTimeUtil.getMinsFromCalender(calendar))
                // DATE_FROM_API_ARG is passed in seconds, not milliseconds.
                arguments.putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis))
            } else if (selected_starttime != null) {
                val calendar: Calendar = DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(selected_starttime!!))
                arguments.putInt(Constants.START_HOURS_ARG, DateTimeUtil.getHourOfDayFromCalender(calendar))
                arguments.putInt(Constants.START_MINS_ARG, DateTimeUtil.getMinsFromCalender(calendar))
                arguments.putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis))
            }
        } else {
            if (selected_starttime != null) {
                val calendar: Calendar = DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(selected_starttime!!))
                arguments.putInt(Constants.START_HOURS_ARG, DateTimeUtil.getHourOfDayFromCalender(calendar))
                arguments.putInt(Constants.START_MINS_ARG, DateTimeUtil.getMinsFromCalender(calendar))
                arguments.putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis))
            }
        }
        riqAddEditStopDialogFragment.arguments = arguments

        // Shows the stop dialog only when no live instance exists; stale ones are dismissed first,
        // so repeated taps never stack two dialogs and the freshly built fragment is simply
        // dropped.
        val existingLive = AddEditStopDialogFragment.findLiveOrDismissStale(parentFragmentManager)
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- RIQCreateRouteFragment - showAddEditStopDialogFragment() existing-live-fragment=$existingLive --->"
        )
        if (existingLive == null) {
            riqAddEditStopDialogFragment.show(
                parentFragmentManager,
                "AddEditStopDialogFragment"
            )
        }
    }


}
