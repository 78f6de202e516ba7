/*
 * Runs a bottom-sheet dialog that adds a stop to a route or edits an existing one, starting from
 * the values in the fragment arguments. For scheduled routes the user sets the start and end date
 * and time through date and time pickers. For flexible routes the user steps a duration through a
 * preset list or enters it in day, hour and minute pickers. A chosen record arrives over EventBus
 * as a Bundle, which refreshes the fields and places an orange map marker. Saving builds a Records
 * object and either passes it to createRouteFragment's listener or calls the presenter, and the
 * start and end date fields must be filled before any time is computed.
 */
package com.zoho.riq.routes.view

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.interactor.RIQSafeClickListener
import com.zoho.riq.routes.presenter.RIQRouteAddWaypointPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.Constants.Companion.API_DATETIME_FORMAT
import com.zoho.riq.util.Constants.Companion.CUSTOM
import com.zoho.riq.util.Constants.Companion.DATE_FROM_API_ARG
import com.zoho.riq.util.Constants.Companion.DAY_PICKER_MAX_VALUE
import com.zoho.riq.util.Constants.Companion.DAY_PICKER_MIN_VALUE
import com.zoho.riq.util.Constants.Companion.DEF_MEETING_DURATION_MINS
import com.zoho.riq.util.Constants.Companion.DURATION
import com.zoho.riq.util.Constants.Companion.EVENT_END_TIME_ARG
import com.zoho.riq.util.Constants.Companion.EVENT_START_DATE_ARG
import com.zoho.riq.util.Constants.Companion.EVENT_START_TIME_ARG
import com.zoho.riq.util.Constants.Companion.FLEXIBLE
import com.zoho.riq.util.Constants.Companion.HOUR_PICKER_MAX_VALUE
import com.zoho.riq.util.Constants.Companion.HOUR_PICKER_MIN_VALUE
import com.zoho.riq.util.Constants.Companion.MEETING_DURATION_MINS
import com.zoho.riq.util.Constants.Companion.MEETING_DURATION_MINS_ARG
import com.zoho.riq.util.Constants.Companion.MINIMUM_DURATION_IN_SECS
import com.zoho.riq.util.Constants.Companion.MIN_PICKER_MAX_VALUE
import com.zoho.riq.util.Constants.Companion.MIN_PICKER_MIN_VALUE
import com.zoho.riq.util.Constants.Companion.MODULE_ID_KEY
import com.zoho.riq.util.Constants.Companion.MODULE_NAME
import com.zoho.riq.util.Constants.Companion.MOD_ID
import com.zoho.riq.util.Constants.Companion.ONE_HOUR_IN_MINUTES
import com.zoho.riq.util.Constants.Companion.RECORDS
import com.zoho.riq.util.Constants.Companion.RECORDS_TYPE_ARGUMENT_KEY
import com.zoho.riq.util.Constants.Companion.RECORD_DETAILS_HASHMAP_ARG
import com.zoho.riq.util.Constants.Companion.RECORD_ID
import com.zoho.riq.util.Constants.Companion.RECORD_NAME_ARG
import com.zoho.riq.util.Constants.Companion.RECORD_NAME_KEY
import com.zoho.riq.util.Constants.Companion.REC_WAYPOINT_ACTION_ADD
import com.zoho.riq.util.Constants.Companion.REC_WAYPOINT_ACTION_EDIT
import com.zoho.riq.util.Constants.Companion.ROUTE_ID_KEY
import com.zoho.riq.util.Constants.Companion.ROUTE_START_TIME_KEY
import com.zoho.riq.util.Constants.Companion.ROUTE_TYPE_ARG
import com.zoho.riq.util.Constants.Companion.SCHEDULED
import com.zoho.riq.util.Constants.Companion.START_HOURS_ARG
import com.zoho.riq.util.Constants.Companion.START_MINS_ARG
import com.zoho.riq.util.Constants.Companion.THOUSAND
import com.zoho.riq.util.Constants.Companion.TIME_FORMAT
import com.zoho.riq.util.Constants.Companion.WAYPOINT_LAT
import com.zoho.riq.util.Constants.Companion.WAYPOINT_LON
import com.zoho.riq.util.Constants.Companion.WAYPOINT_MODULE_ID_ARG
import com.zoho.riq.util.Constants.Companion.WAYPOINT_PLACE_ID_ARG
import com.zoho.riq.util.Constants.Companion.WAYPOINT_POSITION_BUNDLE_KEY
import com.zoho.riq.util.Constants.Companion.WAYPOINT_RECORD_ID_ARG
import com.zoho.riq.util.Constants.Companion.WAYPOINT_RECORD_NAME_ARG
import com.zoho.riq.util.Constants.Companion.WAYPOINT_STOP_NAME_ARG
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

import java.sql.Time
import java.util.ArrayList
import com.zoho.riq.routes.model.RouteObject
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bottom-sheet fragment for adding or editing one route stop. As a GetRecordDetailsCallBack it
 * receives the result of the record-details fetch started from the info icon, through
 * fetchRecordDetailsSuccessCallback or fetchRecordDetailsFailureCallback.
 */
class RIQAddAndEditWaypointFragment : RoundedBottomSheetDialogFragment(), DataSource.GetRecordDetailsCallBack {
    lateinit var bundle: Bundle
    lateinit var saveBtn: TextView
    /**
     * When this is non-null, saving hands the built Records to its selectedItemUpdateListener and
     * dismisses the dialog instead of calling the presenter. A new stop marker also adds its
     * record and marker id to this fragment's temporary lists.
     */
    var createRouteFragment: RIQCreateRouteFragment? = null

    /**
     * Single builder reused by setSpannableText, which clears it before each duration label is
     * rebuilt.
     */
    val builder = SpannableStringBuilder()
    /**
     * Set by setDurationMins at the start of every save. It holds the picker total in minutes when
     * the picker is showing, otherwise selectedIndex.
     */
    var durationMins: Int? = null
    var recordDetailsFragment: RIQRecordDetailsFragment? = null
    var TAG = "RIQAddAndEditWaypointFragment"
    lateinit var flexibleDurationTV: TextView
    var startDateTv: TextView? = null
    var endDateTv: TextView? = null
    /**
     * Epoch seconds taken from the event calendars in onResultReceived.
     */
    var waypointStartDateTimeInSeconds: Long? = null
    var waypointEndDateTimeInSeconds: Long? = null
    lateinit var recordNameTV: TextView
    lateinit var moduleNameTV: TextView
    lateinit var toTimeTV: TextView
    lateinit var fromTimeTV: TextView
    /**
     * Calendar fields for the stop's start and end days, with MONTH zero-based as in
     * java.util.Calendar. getStartTime and getEndTime force-unwrap these, so they must be set
     * before any time is computed.
     */
    var startYear: Int? = null
    var startMonth: Int? = null
    var startDate: Int? = null
    var endYear: Int? = null
    var endMonth: Int? = null
    var endDate: Int? = null
    lateinit var progressBar: ProgressBar
    var routeType: String? = null
    lateinit var hourPicker: NumberPicker
    lateinit var dayPicker: NumberPicker
    lateinit var minPicker: NumberPicker
    /**
     * Start date in epoch seconds. Bundle.getLong returns 0L for a missing key, so after initViews
     * this field holds a number even when the argument was absent.
     */
    var dateFromApi: Long? = null
    var actionType: String? = null
    var selectedModuleID: Long? = null
    var selectedModuleName: String? = null
    var waypointRecordId: Long? = null
    var waypointRecordName: String? = null
    var waypointModuleId: Long? = null
    lateinit var stopDurationLayout: LinearLayout
    lateinit var pickerLayout: ConstraintLayout
    lateinit var daysTv: TextView
    lateinit var hoursTv: TextView
    lateinit var minsTv: TextView
    /**
     * This label list runs in parallel with durationIntArray, so the same index gives the label
     * and its minutes. customDurationHandling inserts into both lists at one index to keep them
     * aligned.
     */
    var durationStringArray = arrayListOf("5 min", "15 min", "30 min", "45 min", "1 h", "1 h 30 min", "2 h", "3 h")
    var durationIntArray = arrayListOf(5, 15, 30, 45, 60, 90, 120, 180)
    /**
     * Labels for the minute picker. The picker's value is an index into this list, so
     * setDurationMins turns the index back into minutes through the label. Index 6 reads "30".
     */
    val minPickerDisplayedValues: ArrayList<String> = arrayListOf("0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55")
    /**
     * Labels for the day picker. showPickerLayout may append one more label when a stored duration
     * spans more days than the list holds.
     */
    val dayPickerDisplayValues: ArrayList<String> = arrayListOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10")
    /**
     * Index of defValue in durationStringArray, recomputed on every plus or minus tap. It is -1
     * when defValue is not in the list, and then both buttons do nothing.
     */
    var durationPosition: Int = -1
    var waypointPlaceId: String? = null
    var waypointPlaceName: String? = null
    var waypointLat: Double? = null
    var waypointLon: Double? = null
    /**
     * Copied into Records by applyWaypointSelection, and it picks the ADDRESS module label in the
     * edit flow. A record result from EventBus resets it to false.
     */
    var isAddress: Boolean = false
    var startHours: Int? = null
    var startMins: Int? = null
    /**
     * Stop position passed to the presenter's addWaypoint and to the routes list refresh. On the
     * map it is shown one higher, so position 2 is labelled "3".
     */
    var waypointposition: Int? = null
    var endHours: Int? = null
    var endMins: Int? = null
    /**
     * Set only by customDurationHandling. showPickerLayout reads it before selectedIndex when
     * deciding which extra day and minute labels the pickers need.
     */
    var customDurationFromApi: Int? = null
    lateinit var durationSeparator: View
    /**
     * Holds the chosen duration in minutes, not a list position. It starts at durationIntArray[2],
     * which is 30, to match defValue "30 min".
     */
    var selectedIndex: Int? = durationIntArray[2]
    /**
     * Label currently shown for a flexible duration. The plus and minus buttons look it up in
     * durationStringArray, so it must match an entry exactly.
     */
    var defValue: String = "30 min"

    var infoLayout: LinearLayout? = null
    /**
     * Start date-time in seconds, written when a date is picked in the start date dialog. The
     * start-time dialog takes its initial reading from it before falling back to dateFromApi.
     */
    var editedDate: Long? = null
    var selectedRouteRecId: Long? = null

    lateinit var flexibleLayout: RelativeLayout
    lateinit var scheduledLayout: RelativeLayout
    /**
     * True when the record chosen through EventBus has a different id from waypointRecordId. It is
     * passed to addWaypointUpdate.
     */
    var recordChanged: Boolean = false

    /**
     * CUSTOM for scheduled routes and DURATION for flexible routes. It is stored on every Records
     * built at save.
     */
    var meeting_type: String? = null
    var infoIV: ImageView? = null
    var arrowIV: ImageView? = null
    var behavior: BottomSheetBehavior<*>? = null

    /**
     * Event start and end as formatted strings, taken from the event calendars in
     * onResultReceived. isMeetingTimeEdited compares the current dates with them, and event-module
     * saves copy them into Records.
     */
    var meetingDefaultStartTime: String? = null
    var meetingDefaultEndTime: String? = null
    /**
     * Start and end of the stop in epoch seconds, kept as strings. They are filled at save time or
     * by setMeetingTimeForFlexible.
     */
    var selected_addwaypoint_endtime: String? = null
    var selected_addwaypoint_starttime: String? = null
    /**
     * Snapshots of the date and time labels taken while the dialog is set up. isSaveBtnEnable and
     * isEdited compare the live labels against them to detect edits.
     */
    var defStartDate: String? = null
    var defEndDate: String? = null
    var defStartTime: String? = null
    var defEndTime: String? = null
    /**
     * Stored duration from the MEETING_DURATION_MINS argument. Bundle.getInt gives 0 when the key
     * is missing.
     */
    var defaultDuration: Int? = null
    /**
     * flexibleDuration is the last label passed to setSpannableText, and flexibleDurationTxt is
     * the label found when the stop was loaded. A difference between them counts as a change in
     * isSaveBtnEnable.
     */
    var flexibleDuration: String? = null
    var flexibleDurationTxt: String? = null
    var records: Records? = null
    lateinit var increase: FloatingActionButton
    lateinit var decrease: FloatingActionButton
    /**
     * Wraps MainActivity.zmapMap. It adds and removes the temporary marker for the stop being
     * chosen.
     */
    val mapUtil = MapUtil(MainActivity.zmapMap)
    /**
     * Marker id in the form moduleId_recordId for the marker this dialog placed. The close button
     * removes it, and so does a new selection that needs a fresh marker. It is empty until a
     * marker is added.
     */
    var selectedMarkerIdFromStopSearch: String = ""
    var sameModuleID: Long? = null
    var descriptionLayout: RelativeLayout? = null
    var descriptionTV: TextView? = null
    var routeAddPointPresenter: RIQRouteAddWaypointPresenter? = null
    /**
     * Route start in epoch seconds, read only when the argument is present. The scheduled save
     * paths force-unwrap it when they check that the stop starts after the route.
     */
    var routeStartTime: Long? = null

    /**
     * Expands the bottom sheet and disables dragging.
     */
    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {

        // design_bottom_sheet is the Material container that holds the content, and its behavior
        // controls expansion and dragging.
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout?>(R.id.design_bottom_sheet)

        // skipCollapsed, STATE_EXPANDED and isDraggable = false together keep the sheet fully
        // open, so it cannot be dragged or collapsed.
        behavior = BottomSheetBehavior.from(bottomSheet as View)
        behavior?.skipCollapsed = true
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        behavior?.peekHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        behavior?.isDraggable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Publishes this instance through the companion object. onDismiss clears it again.
        addPointFragmentInstance = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.riq_waypoint_add_edit, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet container is looked up only once the dialog is shown, so the expand settings
        // are applied from the show listener.
        dialog.setOnShowListener { setDialogHeight(it as BottomSheetDialog) }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Applies the edge-to-edge insets before initViews binds every view and reads the
        // arguments.
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)
        initViews(view)
    }

    /**
     * Binds the views, reads the arguments, chooses the scheduled or flexible layout for the add
     * or edit action, and installs every listener. It ends by evaluating the save button and
     * meeting note once, so they match the values the dialog opens with.
     */
    @SuppressLint("SetTextI18n")
    fun initViews(view: View) {

        val toolbarTxt = view.findViewById<TextView>(R.id.toolbarTxt)
        val closeBtn = view.findViewById<ImageView>(R.id.closeBtn)
        saveBtn = view.findViewById<TextView>(R.id.add_stop)
        startDateTv = view.findViewById<TextView>(R.id.start_date_tv)
        endDateTv = view.findViewById<TextView>(R.id.end_date_tv)
        recordNameTV = view.findViewById<TextView>(R.id.recordNameTV)
        moduleNameTV = view.findViewById<TextView>(R.id.moduleNameTV)
        fromTimeTV = view.findViewById<TextView>(R.id.from_time_tv)
        toTimeTV = view.findViewById<TextView>(R.id.to_time_tv)
        flexibleDurationTV = view.findViewById<TextView>(R.id.duration_tv)
        flexibleLayout = view.findViewById<RelativeLayout>(R.id.flexible_layout)
        scheduledLayout = view.findViewById<RelativeLayout>(R.id.scheduled_layout)
        progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        stopDurationLayout = view.findViewById(R.id.stop_duration_layout)
        durationSeparator = view.findViewById(R.id.duration_separator)

        pickerLayout = view.findViewById(R.id.picker_layout)
        dayPicker = view.findViewById(R.id.day_picker)
        daysTv = view.findViewById(R.id.days_tv)
        hourPicker = view.findViewById(R.id.hour_picker)
        hoursTv = view.findViewById(R.id.hours_tv)
        minPicker = view.findViewById(R.id.min_picker)
        minsTv = view.findViewById(R.id.mins_tv)
        increase = view.findViewById(R.id.plus_fab)
        decrease = view.findViewById(R.id.minus_fab)
        val searchViewLayout = view.findViewById<LinearLayout>(R.id.main_layout)
        val searchViewMainLayout = view.findViewById<RelativeLayout>(R.id.search_view_main_layout)
        infoLayout = view.findViewById(R.id.info_layout)
        infoIV = view.findViewById(R.id.info_iv)
        arrowIV = view.findViewById(R.id.arrow)
        val appointmentTv = view.findViewById<TextView>(R.id.appoinment_tv)
        descriptionLayout = view.findViewById(R.id.description_layout)
        descriptionTV = view.findViewById(R.id.description_tv)
        bundle = requireArguments()

        // Bundle.getLong returns 0L when RECORD_ID is absent.
        selectedRouteRecId = bundle.getLong(RECORD_ID)

        // Outside-touch dismissal is requested only for ADD. The setCancelable(false) call after
        // the branch applies to both actions.
        if (actionType == Constants.ADD) {
            dialog?.setCanceledOnTouchOutside(true)

        } else {

            dialog?.setCanceledOnTouchOutside(false)
        }
        dialog?.setCancelable(false)
        // The route start is read only when the key exists, because the cast to Long needs a
        // non-null value.
        if (bundle.get(ROUTE_START_TIME_KEY) != null) {
            routeStartTime = MainActivity.mainInstance.getBundleValues(bundle, ROUTE_START_TIME_KEY) as Long
        }
        // The cast to String needs ROUTE_TYPE_ARG to be present. Every later branch between
        // scheduled and flexible depends on this value.
        routeType = MainActivity.mainInstance.getBundleValues(bundle, ROUTE_TYPE_ARG) as String

        // create addPoint presenter class instance.
        routeAddPointPresenter = RIQRouteAddWaypointPresenter(this@RIQAddAndEditWaypointFragment, DataRepository())

        appointmentTv.visibility = View.VISIBLE
        if (routeType == SCHEDULED) {
            appointmentTv.text = RIQStringsConstants.instance.APPOINTMENT_TIMING
        } else {
            appointmentTv.text = RIQStringsConstants.instance.APPOINTMENT_DURATION
        }
        // Reads the start time from the arguments only if it is still null, so a value already set
        // on this instance is kept.
        if (startHours == null) {
            startHours = bundle.getInt(START_HOURS_ARG)
            startMins = bundle.getInt(START_MINS_ARG)
        }
        bundle.getLong(DATE_FROM_API_ARG)
        // Stored in seconds, and DateTimeUtil.getMillisecondsFromSecond converts it wherever a
        // Calendar is built.
        dateFromApi = bundle.getLong(DATE_FROM_API_ARG)

        // ADD keeps the info row hidden. EDIT copies the stop's record, module, coordinates and
        // place from the arguments.
        if (actionType == Constants.ADD) {
            infoLayout!!.visibility = View.GONE
            toolbarTxt.text = RIQStringsConstants.instance.NEW_STOP
        } else {
            // The record id is kept both here and in the presenter's recordIDFromAPI, and the
            // presenter's editWaypoint call is made later without arguments beyond the action.
            waypointRecordId = (MainActivity.mainInstance.getBundleValues(bundle, WAYPOINT_RECORD_ID_ARG)) as Long?
            routeAddPointPresenter!!.recordIDFromAPI = (MainActivity.mainInstance.getBundleValues(bundle, WAYPOINT_RECORD_ID_ARG)) as Long?
            waypointModuleId = (MainActivity.mainInstance.getBundleValues(bundle, WAYPOINT_MODULE_ID_ARG)) as Long?

            if (MainActivity.mainInstance.getBundleValues(bundle, WAYPOINT_RECORD_NAME_ARG) != null) {
                waypointRecordName = (MainActivity.mainInstance.getBundleValues(bundle, WAYPOINT_RECORD_NAME_ARG)) as String
            }
            waypointLat = (MainActivity.mainInstance.getBundleValues(bundle, WAYPOINT_LAT)) as Double?
            waypointLon = (MainActivity.mainInstance.getBundleValues(bundle, WAYPOINT_LON)) as Double?
            waypointPlaceId = (MainActivity.mainInstance.getBundleValues(bundle, WAYPOINT_PLACE_ID_ARG)) as String?
            waypointPlaceName = (MainActivity.mainInstance.getBundleValues(bundle, WAYPOINT_STOP_NAME_ARG)) as String?
            infoLayout!!.visibility = View.GONE
            toolbarTxt.text = RIQStringsConstants.instance.EDIT_STOP
        }

        // The close button dismisses only when no request is showing progress, and then it also
        // removes the temporary marker. Pagination is switched off in either case.
        closeBtn.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG ---> backBtn clicked --->")
            if (progressBar?.visibility != View.VISIBLE) {
                mapUtil.removeMarker(selectedMarkerIdFromStopSearch)
                dialog?.dismiss()
            }
            MainActivity.mainInstance.enablePagination(false)
        }

        val calendar = DateTimeUtil.getCalenderInstance()
        // Sets the start date label and the start year, month and day from dateFromApi, and keeps
        // the label text as defStartDate.
        if (dateFromApi != null) {
            calendar.timeInMillis = DateTimeUtil.getMillisecondsFromSecond(dateFromApi!!)
            val startCalendar = DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(dateFromApi!!))
            startDateTv!!.text = DateTimeUtil.formattedDate(startCalendar)
            defStartDate = startDateTv!!.text.toString()
            startYear = startCalendar.get(Calendar.YEAR)
            startMonth = startCalendar.get(Calendar.MONTH)
            startDate = startCalendar.get(Calendar.DAY_OF_MONTH)

            // For non-flexible routes the end date comes from endYear, endMonth and endDate when
            // they are already set. Otherwise getEndDate adds DEF_MEETING_DURATION_MINS to the
            // start hour and minute on startCalendar and changes that calendar in place.
            if (routeType != FLEXIBLE) {
                // Scheduled route
                if (endYear != null) {
                    val calEnd = DateTimeUtil.getCalenderInstance()
                    calEnd.set(endYear!!, endMonth!!, endDate!!)
                    setEndText(calEnd)
                } else {
                    getEndDate(startCalendar, startHours!!, startMins!!)
                }
            }
        } else {

            startDateTv!!.text = DateTimeUtil.formattedDate(calendar)
            defStartDate = startDateTv!!.text.toString()
            startYear = calendar.get(Calendar.YEAR)
            startMonth = calendar.get(Calendar.MONTH)
            startDate = calendar.get(Calendar.DAY_OF_MONTH)
        }

        recordNameTV.text = RIQStringsConstants.instance.SELECT_STOP
        moduleNameTV.visibility = View.GONE
        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG ---> initview action is to ADD  --->")
        if (actionType == Constants.ADD) {
            saveBtn.text = RIQStringsConstants.instance.ADD
            DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(dateFromApi!!))
            fromTimeTV.text = getFormattedTime(startHours!!, startMins!!)
            // The first entry of customModulesMenuIDList becomes the default module, with the name
            // from the same position of customModulesMenuNameList. Both lists are indexed
            // together.
            if (!MainActivity.mainPresenter.customModulesMenuIDList.isEmpty()) {
                selectedModuleID = MainActivity.mainPresenter.customModulesMenuIDList[0]
                selectedModuleName = MainActivity.mainPresenter.customModulesMenuNameList[0]
            } else {
                RouteIQLogger.log(0, TAG, "<--->ADD flow  --->MainActivity.mainPresenter.customModulesMenuIDList is empty")
            }
            // A new scheduled stop uses CUSTOM timing. With no end set yet, getEndTime fills a
            // default end, which is the start plus DEF_MEETING_DURATION_MINS.
            if (routeType == SCHEDULED) {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG ---> initview routeType is SCHEDULED  --->")
                fromTimeTV.text = getFormattedTime(startHours!!, startMins!!)
                meeting_type = CUSTOM

                flexibleLayout.visibility = View.GONE
                scheduledLayout.visibility = View.VISIBLE
                // calendar here is based on dateFromApi, so the default end falls on that day
                // unless adding the minutes moves it into the next day.
                getEndTime(calendar, startHours!!, startMins!!)
            } else {
                meeting_type = DURATION
                flexibleLayout.visibility = View.VISIBLE
                scheduledLayout.visibility = View.GONE
                setSpannableText(defValue)
            }
        } else if (actionType == Constants.EDIT) {
            saveBtn.text = RIQStringsConstants.instance.UPDATE

            // The module and its singular name come from modulesMetaPresenter. When the stop is an
            // address, the ADDRESS label is shown in place of the singular name.
            selectedModuleID = waypointModuleId
            selectedModuleName = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID)?.moduleName
            val selectedModuleSingularName = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID)?.moduleSingularName
            moduleNameTV.visibility = View.VISIBLE
            if (isAddress) {
                moduleNameTV.text = RIQStringsConstants.instance.ADDRESS
            } else {
                moduleNameTV.text = selectedModuleSingularName
            }
            if (MainActivity.mainInstance.getBundleValues(bundle, RECORD_NAME_ARG) != null) {
                recordNameTV.text = MainActivity.mainInstance.getBundleValues(bundle, RECORD_NAME_ARG) as String
            }
            // For record stops the info row is shown unless the module's defaultModuleID equals
            // DEF_MOD_ID_FAVOURITE_PLACES. It is also shown when no module metadata is found.
            if (!isAddress) {
                val moduleForAddPointEditFlowWithAPI = MainPresenter.modulesMetaPresenter.getModuleFor(waypointModuleId)
                if (moduleForAddPointEditFlowWithAPI != null) {
                    if (moduleForAddPointEditFlowWithAPI.defaultModuleID == null || moduleForAddPointEditFlowWithAPI.defaultModuleID != Constants.DEF_MOD_ID_FAVOURITE_PLACES) {
                        infoLayout!!.visibility = View.VISIBLE
                    }
                } else {
                    infoLayout!!.visibility = View.VISIBLE
                }
            }
            // A flexible edit starts from the stored duration. A value missing from the presets is
            // inserted first, so indexOf can find it, for example 100 minutes going in between 90
            // and 120.
            if (routeType == FLEXIBLE) {
                flexibleLayout.visibility = View.VISIBLE
                scheduledLayout.visibility = View.GONE
                meeting_type = DURATION
                defaultDuration = bundle.getInt(MEETING_DURATION_MINS)
                // defaultDuration is 0 when the argument is missing. 0 is not a preset, so it is
                // inserted at index 0 with a minutes label.
                if (defaultDuration !in durationIntArray) {
                     customDurationHandling(defaultDuration!!)
                }

                // If the index is -1, reading the label list throws. The exception is caught and
                // logged, and the previous label stays on screen.
                try {
                    val index = durationIntArray.indexOf(defaultDuration)
                    flexibleDurationTxt = durationStringArray[index]
                    setSpannableText(durationStringArray[index])
                    defValue = durationStringArray[index]
                    selectedIndex = durationIntArray[index]
                } catch (e: Exception) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->$TAG<--- initViews() ~ routeType flexible  >  exception  >   $e --->")
                }
            } else {
                // A scheduled edit force-unwraps endHours, endMins, endYear, endMonth and endDate,
                // so they must already be set on this instance. The labels shown here become the
                // def* snapshots used for change detection.
                meeting_type = CUSTOM
                flexibleLayout.visibility = View.GONE
                scheduledLayout.visibility = View.VISIBLE
                fromTimeTV.text = getFormattedTime(startHours!!, startMins!!)
                toTimeTV.text = getFormattedTime(endHours!!, endMins!!)
                defStartTime = fromTimeTV.text.toString()
                defEndTime = toTimeTV.text.toString()
                val calEnd = DateTimeUtil.getCalenderInstance()
                calEnd.set(endYear!!, endMonth!!, endDate!!)
                setEndText(calEnd)
                defEndDate = endDateTv!!.text.toString()
            }
        }
        // getting start date in date picker
        startDateTv?.setOnClickListener {
            // Picking a start date moves the end date to the same day. It stores the new start in
            // seconds as editedDate, then lets getEndTime move the end time if it no longer falls
            // after the start.
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - startDateTv clicked --->")
            val datePickerDialog = DatePickerDialog(
                requireContext(),
                R.style.DatePickerTheme, { _, year, month, dayOfMonth ->
                    startDateTv!!.text = DateTimeUtil.getFormattedDayFromDate(dayOfMonth, month, year, dayOfMonth)
                    // The date picker's month is zero-based, which matches Calendar.MONTH, so it
                    // can be stored and later passed to Calendar.set without change.
                    startMonth = month
                    startYear = year
                    startDate = dayOfMonth
                    endMonth = month
                    endYear = year
                    endDate = dayOfMonth
                    val calStart = DateTimeUtil.getCalenderInstance()
                    calStart.set(startYear!!, startMonth!!, startDate!!, startHours!!, startMins!!, 0)
                    // Calendar.timeInMillis divided by THOUSAND gives epoch seconds, the unit used
                    // for every stored time in this class.
                    editedDate = calStart.timeInMillis / THOUSAND
                    isSaveBtnEnable()
                    // getEndTime uses calStart as the base day for a new default end. For example,
                    // a start of 23:30 plus default minutes can roll the end into the next day,
                    // and setEndText records that day.
                    getEndTime(calStart, startHours!!, startMins!!)
                    isMeetingTimeEdited()
                }, startYear!!, startMonth!!, startDate!!
            )
            // Show the date picker dialog
            datePickerDialog.show()
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlight
                )
            )
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).text = RIQStringsConstants.instance.DONE
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).text = RIQStringsConstants.instance.CANCEL
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlight
                )
            )
        }

        // getting end date in date picker
        endDateTv?.setOnClickListener {
            // Picking an end date changes only the end year, month and day and the end label, then
            // the save button alpha and the meeting note are evaluated again.
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - endDateTv clicked --->")
            val datePickerDialog = DatePickerDialog(
                requireContext(),
                R.style.DatePickerTheme, { _, year, month, dayOfMonth ->
                    endDateTv!!.text = DateTimeUtil.getFormattedDayFromDate(dayOfMonth, month, year, dayOfMonth)
                    endMonth = month
                    endYear = year
                    endDate = dayOfMonth
                    val calEnd = DateTimeUtil.getCalenderInstance()
                    calEnd.set(endYear!!, endMonth!!, endDate!!, endHours!!, endMins!!, 0)
                    isSaveBtnEnable()

                    isMeetingTimeEdited()
                }, endYear!!, endMonth!!, endDate!!
            )
            datePickerDialog.show()
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).text = RIQStringsConstants.instance.DONE
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).text = RIQStringsConstants.instance.CANCEL

            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlight
                )
            )
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlight
                )
            )
        }

        // The search row, the main search layout, the record name and the arrow all forward their
        // taps to this listener, which only writes a log line.
        searchViewLayout.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - searchViewLayout clicked (dead screen - AddEditStopDialogFragment owns the picker) --->")
        }
        searchViewMainLayout.setOnClickListener {
            searchViewLayout.performClick()
        }
        recordNameTV.setOnClickListener {
            searchViewLayout.performClick()
        }

        // view stop info layout
        infoIV?.setOnCLick {
            RouteIQLogger.log(
                0,
                "RIQ_VIEW_ONCLICK",
                "  --->$TAG<---  infoIV setOnCLick() "
            )
            // A throttled tap shows progress, registers a new details fragment with the main
            // presenter, and fetches the record's details. The result comes back in
            // fetchRecordDetailsSuccessCallback or fetchRecordDetailsFailureCallback.
            progressBar?.visibility = View.VISIBLE

            recordDetailsFragment =
                RIQRecordDetailsFragment()
            MainActivity.mainPresenter.setDetailsFragment(recordDetailsFragment)
            val existingFragment: Fragment? =
                MainActivity.mainInstance.supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment")
            RouteIQLogger.log(
                0,
                "RIQ_VIEW_ONCLICK",
                "  --->$TAG<---  infoIV setOnCLick() -->${existingFragment == null}"
            )
            RouteIQLogger.log(
                0,
                "RIQ_VIEW_ONCLICK",
                "  --->$TAG<---  infoIV setOnCLick() -->${recordDetailsFragment != null}"
            )
            // The fetch runs only when no fragment tagged RIQRecordDetailsFragment exists yet, and
            // it needs waypointModuleId to be non-null.
            if (existingFragment == null && recordDetailsFragment != null) {
                DataRepository().fetchRecordDetails(
                    this@RIQAddAndEditWaypointFragment,
                    waypointRecordId,
                    waypointModuleId!!,
                    Constants.RECORD_FETCH_TYPE_ENTITYDETAIL
                )
            } else {
                RouteIQLogger.log(
                    0,
                    "RIQ_VIEW_ONCLICK",
                    "  --->$TAG<---  infoIV setOnCLick() -->else"
                )
            }
        }
        arrowIV!!.setOnClickListener {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -arrowIV btn onclick ---->")
            searchViewLayout.performClick()
        }

        // duration increase button
        increase.setOnClickListener {
            // The plus button moves to the next preset. On the last preset, for example "3 h" at
            // index 7 of 8, it opens the day, hour and minute picker for longer durations.
            durationPosition = durationStringArray.indexOf(defValue)
            if (durationPosition == -1) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -increase btn onclick ---->")

                 return@setOnClickListener
            }
            try {

                // durationIntArray.size - 1 is the last valid index, and it grows by one after
                // customDurationHandling inserts a value, so the limit follows the current list.
                if (durationPosition < durationIntArray.size - 1) {
                    setSpannableText(durationStringArray[durationPosition + 1])
                    defValue = durationStringArray[durationPosition + 1]
                    selectedIndex = durationIntArray[durationPosition + 1]
                    isSaveBtnEnable()
                } else {
                    showPickerLayout()
                    isSaveBtnEnable()
                }
            } catch (e: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->$TAG<--- initViews() ~ increase.setOnClickListener  >  exception  >   $e --->")
            }
        }

        // duration decrease button
        decrease.setOnClickListener {

            // The minus button moves to the previous preset and does nothing at index 0.
            // setSpannableText also disables the button when the first preset is shown.
            durationPosition = durationStringArray.indexOf(defValue)

            if (durationPosition == -1) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - decrease btn onclick  --->")

                return@setOnClickListener
            }
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  durationPosition $durationPosition --->")
            try {
                if(durationPosition >=1) {
                    setSpannableText(durationStringArray[durationPosition - 1])
                    defValue = durationStringArray[durationPosition - 1]
                    selectedIndex = durationIntArray[durationPosition - 1]
                    isSaveBtnEnable()
                }

            } catch (e: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->$TAG<--- initViews() ~ decrease.setOnClickListener  >  exception  >   $e --->")
            }
        }

        // time picker
        toTimeTV.setOnClickListener {
            // The initial hour comes from Calendar.HOUR, the 12-hour field, but updateTime below
            // resets the dialog to endHours and endMins before it is shown. The dialog runs in
            // 12-hour mode because the last argument is false.
            var calendar1: Calendar = DateTimeUtil.getCalenderInstance()
            val hours: Int
            val mins: Int
            if (dateFromApi != null) {
                calendar1.timeInMillis = DateTimeUtil.getMillisecondsFromSecond(dateFromApi!!)
                hours = calendar1.get(Calendar.HOUR)
                mins = DateTimeUtil.getMinsFromCalender(calendar1)
            } else {
                hours = calendar1.get(Calendar.HOUR)
                mins = DateTimeUtil.getMinsFromCalender(calendar1)
            }

            val timePickerDialog = TimePickerDialog(
                context,
                R.style.TimePickerTheme,
                { _, hourOfDay, minute ->
                    endHours = hourOfDay
                    endMins = minute
                    toTimeTV.text = getFormattedTime(endHours!!, endMins!!)
                    isSaveBtnEnable()
                    isMeetingTimeEdited()
                },
                hours,
                mins,
                false
            )
            // endHours and endMins must be non-null here. In the scheduled flow getEndTime or
            // getEndDate set them during setup.
            timePickerDialog.updateTime(endHours!!, endMins!!)
            timePickerDialog.show()
            timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlight
                )
            )
            timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).text = RIQStringsConstants.instance.CANCEL
            timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlight
                )
            )
            timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).text = RIQStringsConstants.instance.DONE
        }
        fromTimeTV.setOnClickListener {
            // The dialog's base day is taken from editedDate first, then dateFromApi, then the
            // current time. calendar1 is later passed to getEndTime as the day for any default
            // end.
            var calendar1: Calendar = DateTimeUtil.getCalenderInstance()
            val hours: Int
            val mins: Int
            if (editedDate != null) {
                calendar1.timeInMillis = DateTimeUtil.getMillisecondsFromSecond(editedDate!!)
                hours = calendar1.get(Calendar.HOUR)
                mins = DateTimeUtil.getMinsFromCalender(calendar1)
            } else if (dateFromApi != null) {
                calendar1.timeInMillis = DateTimeUtil.getMillisecondsFromSecond(dateFromApi!!)
                hours = calendar1.get(Calendar.HOUR)
                mins = DateTimeUtil.getMinsFromCalender(calendar1)
            } else {
                hours = calendar1.get(Calendar.HOUR)
                mins = DateTimeUtil.getMinsFromCalender(calendar1)
            }

            val timePickerDialog = TimePickerDialog(
                context,
                R.style.TimePickerTheme,
                { _, hourOfDay, minute ->
                    startHours = hourOfDay
                    startMins = minute
                    fromTimeTV.text = getFormattedTime(startHours!!, startMins!!)
                    // After a new start time, getEndTime leaves a later end as it is. An end at or
                    // before the new start becomes the start plus DEF_MEETING_DURATION_MINS.
                    getEndTime(calendar1, startHours!!, startMins!!)
                    isSaveBtnEnable()
                    isMeetingTimeEdited()
                },
                hours,
                mins,
                false
            )
            // startHours and startMins are always set by initViews, from the arguments when not
            // already set, so the dialog opens at the current start.
            timePickerDialog.updateTime(startHours!!, startMins!!)
            timePickerDialog.show()
            timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlight
                )
            )
            timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).text = RIQStringsConstants.instance.CANCEL
            timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlight
                )
            )
            timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).text = RIQStringsConstants.instance.DONE
        }

        saveBtn.setOnClickListener {
            AppUtil.hideKeyboard(saveBtn, requireContext())
            // A stop must be chosen first. Without a record name the save ends with a toast and
            // changes nothing.
            if (waypointRecordName == null) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.STOP_POINT_MANDATORY)
                progressBar?.visibility = View.INVISIBLE
                return@setOnClickListener
            }
            var startTimeInLong: Long = 0
            var endTimeInLong: Long = 0
            // The duration is refreshed before any Records is built, so flexible saves carry the
            // picker total or the preset minutes.
            setDurationMins()

            // Scheduled saves work in epoch seconds. With both months known, getStartTime and
            // getEndTime combine the stored days with the chosen hours and minutes. Otherwise
            // convertHourMinToSeconds uses only the hour and minute.
            if (routeType != FLEXIBLE) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn()  onclick routeType - Scheduled--->")
                if (startMonth == null || endMonth == null) {
                    selected_addwaypoint_starttime = DateTimeUtil.convertHourMinToSeconds(startHours!!, startMins!!).toString()
                    selected_addwaypoint_endtime = DateTimeUtil.convertHourMinToSeconds(endHours!!, endMins!!).toString()
                } else {
                    selected_addwaypoint_starttime = getStartTime(startHours!!, startMins!!)
                    selected_addwaypoint_endtime = getEndTime(endHours!!, endMins!!)
                }

                startTimeInLong = selected_addwaypoint_starttime!!.toLong()
                endTimeInLong = selected_addwaypoint_endtime!!.toLong()
            }

            if (actionType == Constants.ADD) {

                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn()  onclick actionType - ADD--->")
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn()  onclick actionType - ADD--->selectedIndex or durationMins -> $durationMins")
                AppUtil.hideKeyboard(saveBtn, requireContext())
                // With no createRouteFragment the stop goes to the presenter's addWaypoint. A
                // scheduled stop must end after it starts, or an INVALID_END_TIME toast is shown
                // and no request is made.
                if (createRouteFragment == null) {
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn()  onclick actionType - ADD--->createRouteFragment == null")
                    if (routeType != FLEXIBLE) {
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn()  onclick actionType - ADD--->createRouteFragment == null -> type -> Scheduled ")
                        if (startTimeInLong < endTimeInLong) {
                            progressBar?.visibility = View.VISIBLE
                            val selectedRecord = Records(waypointRecordId, waypointRecordName, waypointModuleId, selected_addwaypoint_starttime, selected_addwaypoint_endtime, meeting_type)
                            records = selectedRecord
                            applyWaypointSelection(selectedRecord)
                            routeAddPointPresenter?.addWaypoint(REC_WAYPOINT_ACTION_ADD, waypointposition)
                        } else {

                            progressBar?.visibility = View.GONE
                            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INVALID_END_TIME)
                        }
                    } else {
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn()  onclick actionType - ADD--->createRouteFragment == null -> durationMins -> $durationMins ")
                        progressBar?.visibility = View.VISIBLE

                        records = Records(waypointRecordId, waypointRecordName, durationMins!!, waypointModuleId, meeting_type)
                        applyWaypointSelection(records!!)
                        routeAddPointPresenter?.addWaypoint(REC_WAYPOINT_ACTION_ADD, waypointposition)
                    }
                } else {
                    // The three-argument Records has no meeting type, so meeting_type is set on it
                    // separately before the place data is copied in.
                    val selectedRecord = Records(waypointRecordId, waypointRecordName, waypointModuleId)
                    selectedRecord.meeting_type = meeting_type
                    applyWaypointSelection(selectedRecord)
                    if (routeType != FLEXIBLE) {
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn()  onclick actionType - ADD--->createRouteFragment not null Scheduled -> ")
                        // The start and end seconds are formatted with API_DATETIME_FORMAT into
                        // the meeting date-time strings sent with the record.
                        val selectedTime = DateTimeUtil.getDateTimePattern(API_DATETIME_FORMAT)
                        val dateAndTimeStart = Date(DateTimeUtil.getMillisecondsFromSecond(selected_addwaypoint_starttime!!.toLong()))
                        val dateAndTimeEnd = Date(DateTimeUtil.getMillisecondsFromSecond(selected_addwaypoint_endtime!!.toLong()))

                        selectedRecord.meetingStartDatetime = selectedTime.format(dateAndTimeStart)
                        selectedRecord.meetingEndDatetime = selectedTime.format(dateAndTimeEnd)

                        // The span in seconds is divided by ONE_HOUR_IN_MINUTES and truncated to
                        // Int to give meeting_duration_mins.
                        val selectedItemsDurationInMins =
                            ((endTimeInLong - startTimeInLong) / ONE_HOUR_IN_MINUTES).toInt()
                        selectedRecord.meeting_duration_mins = selectedItemsDurationInMins
                        if (isEventModule()) {
                            selectedRecord.meetingDefaultStartTime = meetingDefaultStartTime
                            selectedRecord.meetingDefaultEndTime = meetingDefaultEndTime
                        }
                        // When adding through createRouteFragment, the stop must end after it
                        // starts and both times must be strictly after routeStartTime. Otherwise
                        // showToastMessage reports the problem and the dialog stays open.
                        if (startTimeInLong < endTimeInLong && startTimeInLong > routeStartTime!! && endTimeInLong > routeStartTime!!) {
                            progressBar?.visibility = View.VISIBLE

                            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn() M Scheduled ADD -> ")

                            createRouteFragment?.selectedItemUpdateListener?.addWaypointUpdate(
                                selectedRecord,
                                recordChanged = recordChanged
                            )
                            dialog?.dismiss()
                        } else {

                            showToastMessage(startTimeInLong, endTimeInLong)
                        }
                    } else {
                        // Flexible stops still carry meeting date-times when both months are
                        // known, and meeting_duration_mins takes the minutes from setDurationMins.
                        setMeetingTimeForFlexible(selectedRecord)
                        progressBar?.visibility = View.VISIBLE
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn() M Flex ADD durationMins-> $durationMins ")
                        selectedRecord.meeting_duration_mins = durationMins
                        createRouteFragment?.selectedItemUpdateListener?.addWaypointUpdate(selectedRecord, recordChanged = recordChanged)
                        dialog?.dismiss()
                    }
                }
            } else if (actionType == Constants.EDIT) {

                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ---> saveBtn()  click EDIT --->")
                // A scheduled edit first needs start before end. With createRouteFragment the
                // record goes to its listener, otherwise to the presenter, and then only when
                // isEdited finds a change.
                if (routeType != FLEXIBLE) {
                    if (startTimeInLong < endTimeInLong) {

                        RouteIQLogger.log(
                            0, "RIQ_DATA",
                            "<--- $TAG - saveBtn()  editWaypoint EDIT --->selected_addwaypoint_starttime -> $selected_addwaypoint_starttime"
                        )
                        records = Records(waypointRecordId, waypointRecordName, waypointModuleId, selected_addwaypoint_starttime, selected_addwaypoint_endtime, meeting_type)
                        records!!.position = waypointposition
                        applyWaypointSelection(records!!)
                        // This branch fills the same meeting date-time strings and duration as the
                        // add path, and copies the default event times when the selected module is
                        // the events module.
                        if (createRouteFragment != null) {
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA",
                                "<--- $TAG - saveBtn()  editWaypoint EDIT --->selected_addwaypoint_starttime -> ${
                                    Date(
                                        DateTimeUtil.getMillisecondsFromSecond(
                                            selected_addwaypoint_starttime!!.toLong()
                                        )
                                    )
                                }"
                            )
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA",
                                "<--- $TAG - saveBtn()  editWaypoint EDIT --->selected_addwaypoint_endtime -> ${
                                    DateTimeUtil.getDateTimePattern(API_DATETIME_FORMAT).format(
                                        Date(
                                            DateTimeUtil.getMillisecondsFromSecond(
                                                selected_addwaypoint_starttime!!.toLong()
                                            )
                                        )
                                    )
                                }"
                            )
                            val selectedTime = DateTimeUtil.getDateTimePattern(API_DATETIME_FORMAT)
                            val dateAndTimeStart = Date(DateTimeUtil.getMillisecondsFromSecond(selected_addwaypoint_starttime!!.toLong()))
                            val dateAndTimeEnd = Date(DateTimeUtil.getMillisecondsFromSecond(selected_addwaypoint_endtime!!.toLong()))

                            records!!.meetingStartDatetime = selectedTime.format(dateAndTimeStart)
                            records!!.meetingEndDatetime = selectedTime.format(dateAndTimeEnd)

                            val selectedItemsDurationInMins =
                                ((endTimeInLong - startTimeInLong) / ONE_HOUR_IN_MINUTES).toInt()
                            if (records != null) {
                                records!!.meeting_duration_mins = selectedItemsDurationInMins
                            }
                            if (isEventModule()) {
                                if (records != null) {
                                    records!!.meetingDefaultStartTime = meetingDefaultStartTime
                                }
                                if (records != null) {
                                    records!!.meetingDefaultEndTime = meetingDefaultEndTime
                                }
                            }
                            // When the main presenter reports the events module as selected, the
                            // check against the route start is skipped and only start before end
                            // is required. Other modules must not start or end before
                            // routeStartTime, and equal times are accepted here.
                            if (MainActivity.mainPresenter.isSelectedModuleEvents() == true) {
                                if (startTimeInLong < endTimeInLong) {
                                    progressBar?.visibility = View.VISIBLE
                                    createRouteFragment?.selectedItemUpdateListener?.addWaypointUpdate(records!!, recordChanged = recordChanged)
                                    dismiss()
                                } else {
                                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INVALID_END_TIME)
                                }
                            } else if (startTimeInLong < endTimeInLong && startTimeInLong >= routeStartTime!! && endTimeInLong >= routeStartTime!!) {
                                progressBar?.visibility = View.VISIBLE
                                RouteIQLogger.log(
                                    0,
                                    "RIQ_DATA",
                                    "<--- $TAG - saveBtn()  editWaypoint EDIT --->"
                                )
                                createRouteFragment?.selectedItemUpdateListener?.addWaypointUpdate(records!!, recordChanged = recordChanged)

                                dismiss()
                            } else {
                                showToastMessage(startTimeInLong, endTimeInLong)
                            }
                        } else if (startTimeInLong < endTimeInLong) {
                            // Without createRouteFragment, editWaypoint runs only if isEdited
                            // reports a change. Otherwise a DO_CHANGES toast asks for an edit.
                            if (isEdited()) {
                                progressBar?.visibility = View.VISIBLE
                                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - saveBtn()  A editWaypoint EDIT --->")
                                routeAddPointPresenter!!.editWaypoint(REC_WAYPOINT_ACTION_EDIT)
                            } else {
                                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DO_CHANGES)
                            }
                        } else {
                            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INVALID_END_TIME)
                        }
                    } else {
                        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INVALID_END_TIME)
                    }
                } else {

                    // A flexible edit builds the Records with durationMins and the current
                    // position. It goes to createRouteFragment's listener when there is one,
                    // otherwise to the presenter after the same isEdited check.
                    records = Records(waypointRecordId, waypointRecordName, durationMins!!, waypointModuleId, meeting_type)
                    setMeetingTimeForFlexible(records!!)
                    records?.apply {
                        this.position = waypointposition
                    }
                    applyWaypointSelection(records!!)
                    if (createRouteFragment != null) {
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - saveBtn() B editWaypoint EDIT --->")
                        createRouteFragment?.selectedItemUpdateListener?.addWaypointUpdate(records!!, recordChanged = recordChanged)
                        dismiss()
                    } else {
                        if (isEdited()) {
                            progressBar?.visibility = View.VISIBLE
                            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - saveBtn() C editWaypoint EDIT --->")
                            routeAddPointPresenter!!.editWaypoint(REC_WAYPOINT_ACTION_EDIT)
                        } else {

                            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DO_CHANGES)
                        }
                    }
                }
            }
        }
        // Evaluates the meeting note and the save button alpha once for the values the dialog
        // opens with.
        isMeetingTimeEdited()
        isSaveBtnEnable()
        isEdited()

        daysTv.text = RIQStringsConstants.instance.DAYS
        hoursTv.text = RIQStringsConstants.instance.HOURS
        minsTv.text = RIQStringsConstants.instance.MINS
        // set visibility of picker
        stopDurationLayout.setOnClickListener {
            // Tapping the duration row swaps the preset stepper for the day, hour and minute
            // picker.
            showPickerLayout()
            isSaveBtnEnable()
        }

        // The day and minute pickers show labels, so their value is an index into
        // dayPickerDisplayValues or minPickerDisplayedValues. The hour picker's value is the hour
        // itself.
        dayPicker.minValue = DAY_PICKER_MIN_VALUE
        dayPicker.maxValue = DAY_PICKER_MAX_VALUE
        dayPicker.displayedValues = dayPickerDisplayValues.toTypedArray()

        hourPicker.minValue = HOUR_PICKER_MIN_VALUE
        hourPicker.maxValue = HOUR_PICKER_MAX_VALUE

        minPicker.minValue = MIN_PICKER_MIN_VALUE
        minPicker.maxValue = MIN_PICKER_MAX_VALUE
        minPicker.displayedValues = minPickerDisplayedValues.toTypedArray()
        // No picker combination may total zero. When all three read 0, the minute index is moved
        // to 1, which is the "5" label.
        dayPicker.setOnValueChangedListener { _, _, _ ->
            if (dayPicker.value == 0 && hourPicker.value == 0 && minPicker.value == 0) {
                minPicker.value = 1
            }
        }
        hourPicker.setOnValueChangedListener { _, _, _ ->
            if (dayPicker.value == 0 && hourPicker.value == 0 && minPicker.value == 0) {
                minPicker.value = 1
            }
        }
        minPicker.setOnValueChangedListener { _, _, _ ->
            if (dayPicker.value == 0 && hourPicker.value == 0 && minPicker.value == 0) {
                minPicker.value = 1
            }
        }
    }

    /**
     * The fragment is registered with EventBus only between onStart and onStop, so results posted
     * while it is stopped do not reach onResultReceived.
     */
    override fun onStart() {
        (EventBus.getDefault())?.register(this)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        (EventBus.getDefault())?.unregister(this)
    }

    /**
     * Receives any posted object on the main thread and shows the dialog again. A Bundle carrying
     * MODULE_NAME is a chosen record. An ArrayList is route data passed on to the routes
     * presenter. Any exception is logged and the current state is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultReceived(result: Any) {
        dialog?.show()
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onResultReceived()   $result --->")
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onResultReceived()   $selectedModuleID $selectedModuleName --->")
        try {
            // A Bundle without MODULE_NAME skips the record update, but the save button alpha and
            // the meeting note are still evaluated again.
            if (result is Bundle) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  onResultReceived()   ${result.getLong(MOD_ID)} --->")
                if (result.containsKey(MODULE_NAME)) {
                    infoLayout?.visibility = View.VISIBLE
                    // REC_NAME is cast to a non-null String. The record and module ids may be
                    // null.
                    val recordName = (MainActivity.mainInstance.getBundleValues(result, Constants.REC_NAME)) as String
                    // recordChanged is computed before waypointRecordId is overwritten below. In
                    // the other order the comparison would always see the new id.
                    val recordId = (MainActivity.mainInstance.getBundleValues(result, Constants.REC_ID)) as Long?
                    val moduleId = (MainActivity.mainInstance.getBundleValues(result, Constants.MOD_ID)) as Long?
                    recordChanged = (recordId != waypointRecordId)
                    isAddress = false

                    // A chosen record replaces any place selection, so the place id and name are
                    // cleared and isAddress is set to false.
                    waypointPlaceId = null
                    waypointPlaceName = null

                    waypointRecordName = recordName
                    waypointRecordId = recordId
                    waypointModuleId = moduleId
                    selectedModuleName = (MainActivity.mainInstance.getBundleValues(result, Constants.MODULE_NAME)) as String
                    selectedModuleID = moduleId
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - waypointposition - $waypointposition--->")
                    recordNameTV.text = recordName
                    val selectedModuleSingularName = MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)?.moduleSingularName.toString()
                    moduleNameTV.visibility = View.VISIBLE
                    moduleNameTV.text = selectedModuleSingularName

                    // The position and route type are replaced only when the Bundle carries them,
                    // so values from the arguments stay otherwise.
                    if (result.containsKey(WAYPOINT_POSITION_BUNDLE_KEY)) {
                        waypointposition = result.getInt(WAYPOINT_POSITION_BUNDLE_KEY)
                    }
                    if (result.containsKey(ROUTE_TYPE_ARG)) {
                        routeType = (MainActivity.mainInstance.getBundleValues(result, ROUTE_TYPE_ARG)) as String
                    }
                    // Event calendars set the start and end hour and minute, the start date, and
                    // both time labels. defEndDate is read before setEndText writes the new end
                    // date label, so it keeps the end label shown before this result.
                    if (result.getSerializable(EVENT_START_TIME_ARG) != null) {
                        val startCalendar = (MainActivity.mainInstance.getBundleValues(result, EVENT_START_TIME_ARG)) as Calendar
                        startHours = DateTimeUtil.getHourOfDayFromCalender(startCalendar)
                        startMins = DateTimeUtil.getMinsFromCalender(startCalendar)
                        waypointStartDateTimeInSeconds = DateTimeUtil.getSecondsFromCalender(startCalendar)
                        val endTime = (MainActivity.mainInstance.getBundleValues(result, EVENT_END_TIME_ARG)) as Calendar
                        endHours = DateTimeUtil.getHourOfDayFromCalender(endTime)
                        endMins = DateTimeUtil.getMinsFromCalender(endTime)
                        waypointEndDateTimeInSeconds = DateTimeUtil.getSecondsFromCalender(endTime)
                        dateFromApi = (MainActivity.mainInstance.getBundleValues(result, EVENT_START_DATE_ARG)) as Long
                        val calendar = DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(dateFromApi!!))
                        startDateTv?.text = DateTimeUtil.formattedDate(calendar)
                        defStartDate = startDateTv?.text.toString()
                        defEndDate = endDateTv?.text.toString()
                        startYear = calendar.get(Calendar.YEAR)
                        startMonth = calendar.get(Calendar.MONTH)
                        startDate = calendar.get(Calendar.DAY_OF_MONTH)
                        toTimeTV.text = getFormattedTime(endHours!!, endMins!!)
                        fromTimeTV.text = getFormattedTime(startHours!!, startMins!!)
                        setEndText(endTime)
                        // These strings record the event's own start and end. isMeetingTimeEdited
                        // compares against them to tell whether the user has moved the meeting.
                        meetingDefaultEndTime = DateTimeUtil.getFormattedDateFromSeconds(endTime.timeInMillis / THOUSAND)
                        meetingDefaultStartTime = DateTimeUtil.getFormattedDateFromSeconds(startCalendar.timeInMillis / THOUSAND)
                    }
                    // A duration from the result goes through the same insert-then-select steps as
                    // in initViews, so a value outside the presets gets its own entry.
                    if (result.containsKey(MEETING_DURATION_MINS_ARG)) {
                        val duration = result.getInt(MEETING_DURATION_MINS_ARG)
                        if (duration !in durationIntArray) {
                            customDurationHandling(duration)
                        }
                        try {
                            val index = durationIntArray.indexOf(duration)
                            flexibleDurationTxt = durationStringArray[index]
                            setSpannableText(durationStringArray[index])
                            defValue = durationStringArray[index]
                            selectedIndex = durationIntArray[index]
                        } catch (e: Exception) {
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->$TAG<--- onResultReceived() ~  >  exception  >   $e --->")
                        }
                    }
                    // Coordinates are taken only when LAT is present, and both are cleared
                    // otherwise. The marker call below then falls back to 0.0 for a missing value.
                    if (result[Constants.LAT] != null) {
                        waypointLat = (MainActivity.mainInstance.getBundleValues(result, Constants.LAT)) as Double
                        waypointLon = (MainActivity.mainInstance.getBundleValues(result, Constants.LON)) as Double
                    } else {
                        waypointLat = null
                        waypointLon = null
                    }
                    this.dialog?.setCanceledOnTouchOutside(false)
                    // A marker is placed or updated only when the result names both a record id
                    // and a module id.
                    if (result.containsKey(Constants.REC_ID) && result.containsKey(Constants.MOD_ID)) {
                        addOrUpdateMarkerFromRecordInfo(recordId, moduleId, recordName, waypointLat?.toDouble() ?: 0.0, waypointLon?.toDouble() ?: 0.0)
                    }
                }
                isSaveBtnEnable()
                isMeetingTimeEdited()
            } else if (result is ArrayList<*>) {
                // Route lists go to the routes presenter together with the stop position, or -1
                // when no position is known.
                if (waypointposition != null) {
                    RIQRoutesFragment.routesFragmentInstance?.routesPresenter?.updateRoutesListView(result as ArrayList<RouteObject>, waypointposition!!)

                } else {
                    RIQRoutesFragment.routesFragmentInstance?.routesPresenter?.updateRoutesListView(result as ArrayList<RouteObject>, -1)
                }
                isSaveBtnEnable()
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->$TAG<--- onResultReceived() ~  >  exception  >   $e --->")
        }
    }

    /**
     * Looks up a map marker by the id moduleId_recordId. An existing marker is only recoloured
     * orange. Otherwise the previous temporary marker is removed and a new one is added and logged
     * in createRouteFragment's temporary lists.
     */
    private fun addOrUpdateMarkerFromRecordInfo(
        recordId: Long?,
        moduleId: Long?,
        recordName: String,
        lat: Double,
        lon: Double
    ) {
        val selectedMarker =
            MainActivity.mainInstance.getMarkerWithId((moduleId.toString() + "_" + recordId)) as ZMarker?
        val iconColor = R.drawable.rq_def_marker_orange
        if (selectedMarker != null) {
            selectedMarker.setIcon(iconColor, ZMarker.ZMarkerIconType.Drawable)
            mapUtil.zmapMap.updateMarker(selectedMarker)
        } else {
            mapUtil.removeMarker(
                selectedMarkerIdFromStopSearch
            )
            // The new id is built from waypointModuleId and waypointRecordId. onResultReceived
            // sets these to the same module and record ids just before calling this method.
            selectedMarkerIdFromStopSearch = waypointModuleId.toString() + "_" + waypointRecordId
            createRouteFragment?.tempAddedStopList?.add(
                Records(
                    recordId,
                    recordName,
                    moduleId
                )
            )
            createRouteFragment?.tempAddedMarkerIdList?.add(
                selectedMarkerIdFromStopSearch
            )
            val markerOptions1 = ZMarker(
                selectedMarkerIdFromStopSearch,
                lat,
                lon
            )
            markerOptions1.setSnippet(recordName)
            // A scheduled edit gets the numbered, selected orange icon with white text showing
            // position plus one. Flexible edits and adds use the plain orange drawable.
            if (actionType == Constants.EDIT) {
                if (routeType == FLEXIBLE) { // Changing color for flexi route
                    markerOptions1.setIcon(
                        iconColor,
                        ZMarker.ZMarkerIconType.Drawable
                    )
                } else {
                    markerOptions1.setMarkerText(
                        (waypointposition?.plus(1)).toString()
                    )
                    markerOptions1.setMarkerTextColor("#FFFFFF")
                    markerOptions1.setMarkerTextSize(10)
                    markerOptions1.setMarkerSize(
                        MainActivity.mainInstance.resources.getDimension(
                            R.dimen.marker_size_dimens
                        ).toInt()
                    )
                    markerOptions1.setIcon(
                        R.drawable.rq_waypoint_marker_selected_orange,
                        ZMarker.ZMarkerIconType.Drawable
                    )
                }
            } else {
                markerOptions1.setIcon(
                    iconColor,
                    ZMarker.ZMarkerIconType.Drawable
                )
            }
            mapUtil.addMarker(markerOptions1, true)
        }
    }

    /**
     * Copies the place data of the current selection onto a Records. Latitude and longitude are
     * written only when a latitude is known, so otherwise the record keeps its own values.
     */
    private fun applyWaypointSelection(selected: Records) {
        if (waypointLat != null) {
            selected.lat = waypointLat
            selected.lon = waypointLon
        }
        selected.isAddress = isAddress
        selected.placeId = waypointPlaceId
        selected.stopName = waypointPlaceName
    }

    /**
     * Builds a time of day from the hour and minute with zero seconds, formats it with TIME_FORMAT
     * in the user's time zone, and upper-cases the result.
     */
    fun getFormattedTime(hr: Int, min: Int): String {
        val time24 = Time(hr, min, 0)
        val simpleDateFormat = DateTimeUtil.getDateTimePattern(TIME_FORMAT).apply {
            this.timeZone = DateTimeUtil.getUserTimeZone()
        }
        val finalTime = simpleDateFormat.format(time24)
        return DateTimeUtil.convertTimeStringToUpperCase(finalTime)
    }

    /**
     * Overload that makes sure the end comes after the start. With an end set and the start at or
     * after it, the end becomes the start plus DEF_MEETING_DURATION_MINS on cal's day. With an end
     * set and still later, only the end date label is refreshed. With no end yet, the default end
     * is computed.
     */
    fun getEndTime(cal: Calendar, h: Int, m: Int) {
        if (endHours != null) {
            RouteIQLogger.log(0, "getEndTime", "getEndTime called")
            // Both sides are full epoch seconds from the stored start and end days. For example, a
            // start of 10:00 and an end of 09:30 on the same day leads to the reset branch.
            val selectedItemsStartTimeInLong: Long = getStartTime(startHours!!, startMins!!).toLong()
            val selectedItemsEndTimeInLong: Long = getEndTime(endHours!!, endMins!!).toLong()

            if (selectedItemsStartTimeInLong >= selectedItemsEndTimeInLong) {
                val c: Calendar = DateTimeUtil.setCalenderMillis(cal.timeInMillis)
                c.set(Calendar.HOUR_OF_DAY, h)
                c.set(Calendar.MINUTE, m)
                c.set(Calendar.SECOND, 0)
                c.add(Calendar.MINUTE, DEF_MEETING_DURATION_MINS)
                endHours = DateTimeUtil.getHourOfDayFromCalender(c)
                endMins = DateTimeUtil.getMinsFromCalender(c)
                endDateTv?.text = DateTimeUtil.formattedDate(c)
                toTimeTV.text = getFormattedTime(DateTimeUtil.getHourOfDayFromCalender(c), DateTimeUtil.getMinsFromCalender(c))
                setEndText(c)
                isSaveBtnEnable()
            } else {

                // Keeps the chosen end date, hour and minute and refreshes the end date label.
                val calEnd = DateTimeUtil.getCalenderInstance()
                // Calendar.set with only year, month and day keeps the current time of day, which
                // is enough here because only the date fields are read back by setEndText.
                calEnd.set(endYear!!, endMonth!!, endDate!!)
                setEndText(calEnd)
            }
        } else {
            // No end exists yet, so the default end is derived from cal and the given start hour
            // and minute, and endYear, endMonth and endDate follow it through setEndText.
            val c: Calendar = DateTimeUtil.setCalenderMillis(cal.timeInMillis)
            c.set(Calendar.HOUR_OF_DAY, h)
            c.set(Calendar.MINUTE, m)
            c.set(Calendar.SECOND, 0)
            c.add(Calendar.MINUTE, DEF_MEETING_DURATION_MINS)
            endHours = DateTimeUtil.getHourOfDayFromCalender(c)
            endMins = DateTimeUtil.getMinsFromCalender(c)
            endDateTv?.text = DateTimeUtil.formattedDate(c)
            toTimeTV.text = getFormattedTime(DateTimeUtil.getHourOfDayFromCalender(c), DateTimeUtil.getMinsFromCalender(c))
            setEndText(c)
        }
    }

    /**
     * Sets the end to the given hour and minute plus DEF_MEETING_DURATION_MINS. It changes the
     * passed calendar in place, so the caller's calendar moves to the end time.
     */
    fun getEndDate(c: Calendar, h: Int, m: Int) {
        c.set(Calendar.HOUR_OF_DAY, h)
        c.set(Calendar.MINUTE, m)
        c.set(Calendar.SECOND, 0)
        c.add(Calendar.MINUTE, DEF_MEETING_DURATION_MINS)
        endHours = DateTimeUtil.getHourOfDayFromCalender(c)
        endMins = DateTimeUtil.getMinsFromCalender(c)
        toTimeTV.text = getFormattedTime(DateTimeUtil.getHourOfDayFromCalender(c), DateTimeUtil.getMinsFromCalender(c))
        setEndText(c)
    }

    /**
     * Every change to the end date goes through here, keeping endYear, endMonth and endDate in
     * step with the end date label.
     */
    fun setEndText(c: Calendar) {
        endYear = c.get(Calendar.YEAR)
        endMonth = c.get(Calendar.MONTH)
        endDate = c.get(Calendar.DAY_OF_MONTH)
        endDateTv!!.text = DateTimeUtil.formattedDate(c)
    }

    /**
     * Sets only the save button's alpha and never blocks the tap, because the save handler does
     * its own checks. ADD needs a chosen stop and, for timed routes, an end more than
     * MINIMUM_DURATION_IN_SECS after the start. EDIT uses hasChanges unless the duration picker is
     * showing.
     */
    fun isSaveBtnEnable() {
        var isSaveBtnEnable = true
        if (actionType == Constants.EDIT) {
            val hasChanges = run {
                // hasChanges is true when the record name, the module or the flexible duration
                // label differs from what was loaded. The cast of MOD_ID to Long needs that
                // argument to be present.
                if (MainActivity.mainInstance.getBundleValues(bundle, RECORD_NAME_ARG) != null &&
                    recordNameTV.text != MainActivity.mainInstance.getBundleValues(bundle, RECORD_NAME_ARG) as String
                ) {
                    return@run true
                }
                if (selectedModuleID != null && selectedModuleID != MainActivity.mainInstance.getBundleValues(bundle, MOD_ID) as Long) {
                    return@run true
                }
                if (routeType == FLEXIBLE && flexibleDuration?.trim()?.toString() != flexibleDurationTxt?.trim()?.toString()) {
                    return@run true
                }
                // For scheduled routes with an end set, the result is whether the end is more than
                // MINIMUM_DURATION_IN_SECS after the start. The edited-label check is used only
                // when endHours is null. Other route types count as changed only when
                // createRouteFragment is set.
                if (routeType == SCHEDULED) {
                    val isEditedDate = defStartTime != fromTimeTV.text.toString() || defEndTime != toTimeTV.text.toString() || startDateTv!!.text.toString() != defStartDate || endDateTv!!.text.toString() != defEndDate
                    if (endHours == null) {
                        isEditedDate
                    } else {
                        val startTimeInLong: Long = getStartTime(startHours!!, startMins!!).toLong()
                        val endTimeInLong: Long = getEndTime(endHours!!, endMins!!).toLong()
                        startTimeInLong < endTimeInLong - MINIMUM_DURATION_IN_SECS
                    }
                } else {
                    createRouteFragment != null
                }
            }
            // While the day, hour and minute picker is open during an edit, the button stays at
            // full alpha, since picker values are not compared.
            if (pickerLayout.visibility != View.VISIBLE) {
                isSaveBtnEnable = hasChanges
            }
        } else if (recordNameTV.text != RIQStringsConstants.instance.SELECT_STOP) {
            // For a chosen stop on a timed route, an end no more than MINIMUM_DURATION_IN_SECS
            // after the start dims the button.
            if (routeType != FLEXIBLE && endHours != null) {
                val startTimeInLong: Long = getStartTime(startHours!!, startMins!!).toLong()
                val endTimeInLong: Long = getEndTime(endHours!!, endMins!!).toLong()
                if (startTimeInLong >= endTimeInLong - MINIMUM_DURATION_IN_SECS) {
                    isSaveBtnEnable = false
                }
            }
        } else {
            isSaveBtnEnable = false
        }
        if (isSaveBtnEnable) {
            saveBtn.alpha = 1f
        } else {
            saveBtn.alpha = 0.5f
        }
    }

    /**
     * Combines startYear, startMonth and startDate with the given hour and minute, zero seconds,
     * into epoch seconds returned as a string. The date fields must be non-null.
     */
    fun getStartTime(hr: Int, min: Int): String {
        val c: Calendar = DateTimeUtil.getCalenderInstance()
        c.set(startYear!!, startMonth!!, startDate!!, hr, min, 0)
        val startDateTimeInSeconds: Long = DateTimeUtil.getSecondsFromMillis(c.timeInMillis)
        return startDateTimeInSeconds.toString()
    }

    /**
     * Same as getStartTime but built from endYear, endMonth and endDate. Comparing the two values
     * tells whether the end follows the start across days.
     */
    fun getEndTime(hr: Int, min: Int): String {
        val c: Calendar = DateTimeUtil.getCalenderInstance()
        c.set(endYear!!, endMonth!!, endDate!!, hr, min, 0)
        val endDateTimeInSeconds: Long = DateTimeUtil.getSecondsFromMillis(c.timeInMillis)
        return endDateTimeInSeconds.toString()
    }

    /**
     * Replaces the preset row with the pickers and preloads them from selectedIndex. For example,
     * 1590 minutes gives day index 1, hour 2 and the "30" minute label.
     */
    private fun showPickerLayout() {
        flexibleLayout.visibility = View.GONE
        pickerLayout.visibility = View.VISIBLE
        // The day count is the minutes divided by 60 and then by 24, with integer division. A
        // stored 20000 minutes gives 13 days, a label the list lacks, so "13" is appended and the
        // day picker's maximum grows by one.
        val durationValInDays = (customDurationFromApi ?: selectedIndex!!) / 60 / 24
        val selectedDurationInDays = selectedIndex!! / 60 / 24
        if (!dayPickerDisplayValues.contains(durationValInDays.toString())) {
            dayPickerDisplayValues.add(durationValInDays.toString())
            dayPicker.displayedValues = dayPickerDisplayValues.toTypedArray()
            dayPicker.maxValue = DAY_PICKER_MAX_VALUE + 1
        }
        dayPicker.value =
            dayPickerDisplayValues.indexOf(selectedDurationInDays.toString())
        // The hour part is the whole hours modulo 24. For example, 1500 minutes is 25 hours, so
        // the hour picker shows 1 and the day picker shows 1.
        hourPicker.value = (selectedIndex!! / 60) % 24
        val minutes: Int = (customDurationFromApi ?: selectedIndex!!) % 60
        val selectedDurationInMins = selectedIndex!! % 60
        // A minute value that is not a multiple of 5 gets its own label. Above the last label it
        // is appended. Otherwise it goes right after its rounded-down step, for example 17 going
        // in after "15".
        if (!minPickerDisplayedValues.contains(minutes.toString())) {
            if (minutes > minPickerDisplayedValues.last().toInt()) {
                minPickerDisplayedValues.add(minutes.toString())
            } else {
                // minutes / 5 * 5 rounds down to the nearest listed step, so indexOf finds the
                // label the new one must follow.
                val index = minPickerDisplayedValues.indexOf((minutes / 5 * 5).toString())
                minPickerDisplayedValues.add(index + 1, minutes.toString())
            }
            minPicker.displayedValues = minPickerDisplayedValues.toTypedArray()
            minPicker.maxValue = MIN_PICKER_MAX_VALUE + 1
        }
        // Picker values are indexes, so the minute picker is positioned through indexOf on the
        // label for selectedIndex modulo 60.
        minPicker.value =
            minPickerDisplayedValues.indexOf(selectedDurationInMins.toString())
    }

    /**
     * With the picker open the total is day label times 1440 plus hour times 60 plus minute label,
     * so day 1, hour 2 and "30" give 1590. Otherwise the preset minutes in selectedIndex are used.
     */
    private fun setDurationMins() {
        durationMins = if (pickerLayout.visibility == View.VISIBLE) {
            val days = dayPickerDisplayValues[dayPicker.value].toInt() * 24 * 60
            val hour = hourPicker.value * 60
            val mins = minPickerDisplayedValues[minPicker.value].toInt()
            days + hour + mins
        } else {
            selectedIndex
        }
    }

    /**
     * Hides progress and shows a failure toast for a rejected scheduled time. In every branch that
     * can run, the message is INVALID_START_TIME. routeStartTime must be non-null.
     */
    fun showToastMessage(startTimeInLong: Long, endTimeInLong: Long) {
        progressBar?.visibility = View.GONE
        val isTimeSlotAvailable = startTimeInLong >= routeStartTime!! && endTimeInLong >= routeStartTime!!
        if (!isTimeSlotAvailable) {

            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INVALID_START_TIME)
            return
        }
        if (!isTimeSlotAvailable) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INVALID_END_TIME)
            return
        }
        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INVALID_START_TIME)
    }

    /**
     * Builds the arguments for the record details sheet and shows it. The record name, module id
     * and record id are force-unwrapped, and the record id is stored under ROUTE_ID_KEY.
     */
    private fun recordDetailsFragmentHandler(
        moduleID: Long?,
        recID: Long?,
        recordName: String?,
        recordDetails: LinkedHashMap<String, String>
    ) {
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG recordDetailsFragmentHandler called---> $recID")

        // The details map goes in as a Serializable, which LinkedHashMap is, so the details sheet
        // receives the fetched fields in their original order.
        val bundle = Bundle().apply {
            this.putString(RECORD_NAME_KEY, recordName!!)
            this.putLong(MODULE_ID_KEY, moduleID!!)
            this.putLong(ROUTE_ID_KEY, recID!!)
            this.putString(
                RECORDS_TYPE_ARGUMENT_KEY,
                RECORDS
            )
            this.putSerializable(
                RECORD_DETAILS_HASHMAP_ARG,
                recordDetails
            )
        }
        MainActivity.mainPresenter.setDetailsFragment(recordDetailsFragment)
        recordDetailsFragment?.apply {
            isFromRecordsList = false
            arguments = bundle
        }

        MainActivity.mainInstance.hideSwipeBtnAndExtendedFabsonMap()
        try {
            // Tells the routes fragment that the details come from this dialog, and gives it this
            // instance and the selected stop index.
            if (RIQRoutesFragment.routesFragmentInstance != null) {
                RIQRoutesFragment.routesFragmentInstance?.isAddWaypointFragment = true
                if (waypointposition != null) {
                    RIQRoutesFragment.routesFragmentInstance?.indexOfSelectedItem = waypointposition!!
                }
                RIQRoutesFragment.routesFragmentInstance?.riqAddAndEditWaypointFragment = this
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - recordDetailsFragmentHandler exception - $e --->")
        }
        try {
            // Show the details fragment if it isn't already visible.
            parentFragmentManager.findFragmentByTag("RIQRecordDetailsFragment")
            // The sheet is shown only when it is not already visible, so a second tap does not
            // stack another copy.
            if (recordDetailsFragment != null && !recordDetailsFragment?.isVisible!!) {
                recordDetailsFragment?.show(
                    parentFragmentManager,
                    "RIQRecordDetailsFragment"
                )
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - recordDetailsFragmentHandler > RIQRecordDetailsFragment > missing - $e --->")
        }
    }

    /**
     * On any dismissal the selected marker is reset to 0, pagination is switched off, and the
     * companion reference is cleared.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        MainActivity.mainInstance.selectedMarkerID = 0L
        MainActivity.mainInstance.enablePagination(false)
        addPointFragmentInstance = null
    }

    /**
     * Renders a duration label with each word as its own span. Number words are bold, blue and 1.5
     * times larger, and unit words are grey. It also records the label in flexibleDuration and
     * updates the decrease button and the save button alpha.
     */
    fun setSpannableText(time: String) {
        flexibleDuration = time
        // Splitting "1 h 30 min" on spaces gives four words. Each is appended with a trailing
        // space, and the spans cover only the word itself.
        val hoursNumbers = time.split(" ")
        builder.clear()
        for (int in hoursNumbers) {
            val string = SpannableString(
                "$int "
            )
            // Words containing Constants.HOUR or Constants.MIN are treated as units, and all other
            // words are treated as numbers.
            if (int.contains(Constants.HOUR) || int.contains(Constants.MIN)) {
                string.setSpan(

                    ForegroundColorSpan(
                        MainActivity.mainInstance.getColor(
                            R.color.riqGreyDarkText
                        )
                    ), 0, int.length, 0
                )
            } else {
                val boldSpan = StyleSpan(
                    Typeface.BOLD
                )
                string.setSpan(RelativeSizeSpan(1.5f), 0, int.length, 0)
                string.setSpan(

                    ForegroundColorSpan(
                        MainActivity.mainInstance.getColor(
                            R.color.riqBlueHighlight
                        )
                    ), 0, int.length, 0
                )
                string.setSpan(
                    boldSpan,
                    0,
                    int.length,
                    0
                )
            }
            builder.append(string)
        }
        flexibleDurationTV.text = builder

        // The decrease button is disabled only when the label is at index 0 of
        // durationStringArray.
        if (durationStringArray.indexOf(time) == 0) { // if spannable text is in 0th position then decrease btn should not work
            enableOrDisableDecreaseFab(false)
        } else {
            enableOrDisableDecreaseFab(true)
        }
        isSaveBtnEnable()
    }

    /**
     * Formats epoch seconds with API_DATETIME_FORMAT in the user's time zone.
     */
    fun getStartEndTime(seconds: Long): String {
        val start = DateTimeUtil.getDateTimePattern(API_DATETIME_FORMAT).apply {
            this.timeZone = DateTimeUtil.getUserTimeZone()
        }.format(
            DateTimeUtil.setCalenderMillis(
                DateTimeUtil.getMillisecondsFromSecond(
                    seconds
                )
            ).time
        )
        return start
    }

    /**
     * Runs when the details fetch succeeds. It hides progress, makes the view clickable again,
     * resets the selected marker, and opens the details sheet for the current stop.
     */
    override fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String, String>) {
        progressBar?.visibility = View.GONE
        MainActivity.mainInstance.isViewOnClickEnabled(view, isEnabled = true)
        MainActivity.mainInstance.selectedMarkerID = 0L
        recordDetailsFragmentHandler(
            waypointModuleId,
            waypointRecordId,
            waypointRecordName,
            recordDetailsHashmap
        )
    }

    /**
     * On failure the view is made clickable again and progress is hidden, and no details sheet is
     * opened.
     */
    override fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes) {
        MainActivity.mainInstance.isViewOnClickEnabled(view, isEnabled = true)
        progressBar?.visibility = View.GONE
    }

    /**
     * Fills the meeting start and end strings on the record only when both start and end months
     * are known. Otherwise the record keeps whatever it had.
     */
    fun setMeetingTimeForFlexible(records: Records) {
        if (startMonth != null && endMonth != null) {
            selected_addwaypoint_starttime = getStartTime(startHours!!, startMins!!)
            selected_addwaypoint_endtime = getEndTime(endHours!!, endMins!!)

            val dateAndTimeStart =
                Date(
                    DateTimeUtil.getMillisecondsFromSecond(
                        selected_addwaypoint_starttime!!.toLong()
                    )
                )

            val dateAndTimeEnd =
                Date(
                    DateTimeUtil.getMillisecondsFromSecond(
                        selected_addwaypoint_endtime!!.toLong()
                    )
                )
            val selectedTime =
                DateTimeUtil.getDateTimePattern(API_DATETIME_FORMAT)
            records.meetingStartDatetime =
                selectedTime.format(dateAndTimeStart)
            records.meetingEndDatetime =
                selectedTime.format(dateAndTimeEnd)
        }
    }

    /**
     * Inserts a duration that is not in the presets into both lists at one sorted index, and
     * remembers it in customDurationFromApi. For example, 100 goes in at index 6, before 120.
     */
    fun customDurationHandling(durationFromApi: Int) {
        var index = -1
        // The loop stops at the first larger preset. If none is larger, index ends at the list
        // size, so 200 is appended after 180.
        for (i in durationIntArray.indices) { // calculating the index to insert the custom duration based on the original duration.
            if (durationIntArray[i] > durationFromApi) {
                index = i
                break
            }
            index = i + 1
        }
        customDurationFromApi = durationFromApi
        durationIntArray.add(index, durationFromApi)
        // Labels use hours and minutes, only hours for whole hours, or only minutes under 60. For
        // example, 100 gives 1 hour 40 minutes and 240 gives 4 hours. Every branch adds a label,
        // so the two lists keep the same length.
        if (durationFromApi >= 60) {
            val hours = durationFromApi / 60
            val mins = durationFromApi % 60
            if (mins != 0 && hours != 0) {
                durationStringArray.add(index, hours.toString() + " " + Constants.HOUR + " " + mins + " " + Constants.MIN)
            } else if (hours != 0) {
                durationStringArray.add(index, hours.toString() + " " + Constants.HOUR)
            }
        } else {
            durationStringArray.add(index, durationFromApi.toString() + " " + Constants.MIN)
        }
    }

    /**
     * Shows the DATETIME_EDIT_IN_MEETINGS note when an events-module stop on a scheduled route has
     * a start or end date that differs from the event's own. The note names the events module's
     * singular name. In all other cases the note is hidden.
     */
    fun isMeetingTimeEdited() {
        val isEventsSelected = if (selectedModuleID != null) {
            //get default module id from the selected module id
            val defModuleId = MainPresenter.modulesMetaPresenter.getDefModuleId(selectedModuleID!!)

            //check if it id of the events module
            defModuleId == Constants.DEF_MOD_ID_EVENTS

        } else false

        val currentMeetingModule = MainPresenter.modulesMetaPresenter.getModuleFor(
            MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS)
        )
        // meetingDefaultStartTime is set only by an event result, so stops without one never show
        // the note.
        if (isEventsSelected && (meetingDefaultStartTime != null)) {
            if (routeType == SCHEDULED) {
                var calStart = ""
                var calEnd = ""
                // Times come from convertHourMinToSeconds when a month is missing and from the
                // stored days otherwise. They are then formatted and reduced through
                // convertTimeToDate before comparison.
                if (startMonth == null || endMonth == null) {
                    calStart = DateTimeUtil.convertHourMinToSeconds(
                        startHours!!, startMins!!
                    ).toString()
                    calEnd = DateTimeUtil.convertHourMinToSeconds(
                        endHours!!, endMins!!
                    ).toString()
                } else {
                    calStart = getStartTime(startHours!!, startMins!!)
                    calEnd = getEndTime(endHours!!, endMins!!)
                }

                val calStartMillis = DateTimeUtil.getFormattedDateFromSeconds(calStart.toLong())
                val calEndMillis = DateTimeUtil.getFormattedDateFromSeconds(calEnd.toLong())
                val convertedStartDate =
                    DateTimeUtil.convertTimeToDate(calStartMillis)
                val convertedEndDate =
                    DateTimeUtil.convertTimeToDate(calEndMillis)
                val convertedStartDateFromDefaultStart =
                    meetingDefaultStartTime?.let { DateTimeUtil.convertTimeToDate(it) }
                val convertedEndDateFromDefaultEnd =
                    meetingDefaultEndTime?.let { DateTimeUtil.convertTimeToDate(it) }

                // Both sides pass through convertTimeToDate, so the comparison uses whatever that
                // method keeps of each time.
                if (convertedStartDate != convertedStartDateFromDefaultStart || convertedEndDate != convertedEndDateFromDefaultEnd) {
                    descriptionLayout?.visibility = View.VISIBLE
                    descriptionTV?.text =
                        RIQStringsConstants.instance.getMessage(
                            RIQStringsConstants.instance.DATETIME_EDIT_IN_MEETINGS,
                            arrayOf(currentMeetingModule?.moduleSingularName.toString())
                        ).toString()
                    return
                }
            }
            descriptionLayout?.visibility = View.GONE
        } else {
            descriptionLayout?.visibility = View.GONE
        }
    }

    /**
     * Used only in an edit without createRouteFragment. It sets the save alpha and returns whether
     * something changed. In every other case it returns true and leaves the alpha as it is.
     */
    fun isEdited(): Boolean {
        var isSaveBtnEnabled = true
        if (actionType == Constants.EDIT && createRouteFragment == null) {
            if (routeType == FLEXIBLE) {
                // A flexible edit whose duration still equals defaultDuration, with the module
                // unchanged, counts as changed only if the record id differs or the picker is
                // open. A different duration keeps the result true.
                if (defaultDuration == selectedIndex) {
                    val isModuleChanged = selectedModuleID != null &&
                        selectedModuleID != MainActivity.mainInstance.getBundleValues(
                            bundle,
                            MOD_ID
                        ) as Long
                    if (!isModuleChanged) {
                        isSaveBtnEnabled = waypointRecordId != MainActivity.mainInstance.getBundleValues(
                            bundle,
                            WAYPOINT_RECORD_ID_ARG
                        ) as Long || pickerLayout.visibility == View.VISIBLE
                    }
                }
            } else if (routeType == SCHEDULED) {
                // A scheduled edit with the same record and module counts as changed when any time
                // or date label differs from its def* snapshot. A different record or module keeps
                // the result true.
                if (waypointRecordId == MainActivity.mainInstance.getBundleValues(
                        bundle,
                        WAYPOINT_RECORD_ID_ARG
                    ) as Long
                ) {
                    val isModuleChanged = selectedModuleID != null &&
                        selectedModuleID != MainActivity.mainInstance.getBundleValues(
                            bundle,
                            MOD_ID
                        ) as Long
                    if (!isModuleChanged) {
                        val isEditedDate = defStartTime != fromTimeTV.text || defEndTime != toTimeTV.text || startDateTv!!.text != null && startDateTv!!.text != defStartDate || endDateTv!!.text != null && endDateTv!!.text != defEndDate
                        isSaveBtnEnabled = isEditedDate
                    }
                }
            } else {
                // Route types other than FLEXIBLE and SCHEDULED count as unchanged.
                isSaveBtnEnabled = false
            }
            if (isSaveBtnEnabled) {
                saveBtn.alpha = 1f
            } else {
                saveBtn.alpha = 0.5f
            }
        }
        return isSaveBtnEnabled
    }

    /**
     * Dims the decrease button to half alpha when disabling it and restores full alpha when
     * enabling it.
     */
    private fun enableOrDisableDecreaseFab(shouldEnable: Boolean) {
        decrease.isEnabled = if (shouldEnable) {
            decrease.alpha = 1f
            true
        } else {
            decrease.alpha = 0.5f
            false
        }
    }

    /**
     * True when the selected module's default module id is DEF_MOD_ID_EVENTS, and false when no
     * module is selected.
     */
    fun isEventModule(): Boolean {
        if (selectedModuleID != null) {
            val defModuleId = MainPresenter.modulesMetaPresenter.getDefModuleId(selectedModuleID!!)
            return defModuleId == Constants.DEF_MOD_ID_EVENTS
        }
        return false
    }

    /**
     * Sets a click listener that ignores repeated clicks within [intervalMillis].
     */
    private fun View.setOnCLick(intervalMillis: Long = 1500L, doClick: (View) -> Unit) {
        setOnClickListener(RIQSafeClickListener(intervalMillis, doClick))
    }

    companion object {
        /**
         * Points to the live dialog from onCreate until onDismiss, and is null otherwise.
         */
        var addPointFragmentInstance: RIQAddAndEditWaypointFragment? = null
    }
}
