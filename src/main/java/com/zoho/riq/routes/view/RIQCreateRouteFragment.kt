/*
 * Runs the bottom sheet that creates a route (ADD) or edits one (EDIT). It starts from records
 * passed in the arguments or from saved state, and keeps the origin and destination as mutable
 * JSONObjects. The user picks a route type, start date and time, owner, name and extra stops.
 * Child dialogs report changes through the RIQSelectedItemUpdateListener callbacks and through two
 * flows collected while the view is started. Each change then passes through
 * setOriginAndDestination, updateDuration, isActionBtnEnabled and
 * refreshOriginAndDestinationMarkers, so labels, the stop count, the save button's look and the
 * map markers stay in step. The start moment is held together in startHours, startMins,
 * selectedDay, selectedDateMonth, selectedDateYear, selectedDate and selected_starttime (in
 * seconds), and each date path here rewrites them as a group. Saving is handed to
 * RIQCreateRoutePresenter, whose duration, durationPosition and createRouteHolders are reset here
 * whenever stops change.
 */
package com.zoho.riq.routes.view

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.adapter.RIQSpinnerAdapter
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone
import org.json.JSONObject
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zoho.riq.R
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.PlanUtil
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.routes.visitOutcome.util.SingleDateTimeBottomSheet
import com.zoho.riq.util.SharedPrefUtil
import kotlinx.coroutines.launch
import android.annotation.SuppressLint
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.widget.AdapterView
import androidx.annotation.RequiresApi
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants.Companion.REC_NAME
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.RouteIQLogger.Companion.RIQ_EXCEPTION
import com.zoho.riq.util.RouteIQLogger.Companion.RIQ_ONCLICK
import com.zoho.riq.util.toastutil.ToastUtil
import java.time.LocalDateTime
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.riq.routes.adapter.RIQCreateRouteAdapter
import com.zoho.riq.routes.interactor.RIQCreateRoutePresenterView
import java.util.Calendar
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.routes.routeUtil.RoutePointPayloadUtil
import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.app.Dialog
import android.view.KeyEvent
import android.widget.FrameLayout
import com.zoho.riq.routes.ViewModel.AddEditStopPointChanges
import com.zoho.riq.routes.ViewModel.OriginDestinationToCreateRouteSet
import com.zoho.riq.routes.interactor.RIQSafeClickListener
import java.util.Collections
import java.util.Date

/**
 * Bottom sheet for building a route from selected records; it also receives selected-item updates
 * and alert dialog clicks.
 *
 * Bottom sheet for creating a route (action type ADD) or editing one (EDIT). It gets selected-item
 * updates through RIQSelectedItemUpdateListener and alert button clicks through
 * RIQAlertDialogUtil.onClickListener.
 *
 * Bottom sheet for choosing a route's origin, destination and start time, and for adding stops. It
 * keeps the map markers in step with those choices.
 *
 * Bottom sheet for creating (ADD) or editing (EDIT) a route. Selection updates arrive through
 * RIQSelectedItemUpdateListener, and the discard confirmation arrives through
 * RIQAlertDialogUtil.onClickListener.
 *
 * Bottom sheet for building a route: origin, destination, selected stops, start date and time,
 * name and owner, with a create button enabled only when those fit the route type.
 */
class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(), RIQSelectedItemUpdateListener, RIQAlertDialogUtil.onClickListener {
    /**
     * Wraps the main map; used here only to fit the camera to the presenter's selected stop
     * markers, while marker lookups go through MainActivity.mapUtil.
     */
    private var mapUtil: MapUtil? = null
    /**
     * Last start hour chosen by the user, written together with editedStartMins by the date/time
     * picker and by syncRouteStartTimeFromOrigin.
     */
    var editedStartHour: Int? = null
    var editedStartMins: Int? = null
    /**
     * Set to true when the user removes the destination with its delete icon; no code here sets it
     * back to false.
     */
    var isDestinationDeleted = false
    /**
     * Set to true when the user removes the origin with its delete icon; no code here sets it back
     * to false.
     */
    var isOriginDeleted = false

    // Date/time picker waiting to be shown, held as Compose state
    private var pendingDateTimePicker by mutableStateOf<PendingDateTimePicker?>(null)
    /**
     * Becomes true once the start moment has been changed through the picker or taken from the
     * origin's scheduled time.
     */
    var isStartTimeUpdated: Boolean = false
    lateinit var routeTypeSelectionSpinner: Spinner
    /**
     * Set by the discard alert's buttons. onDestroyView reads it, and only a true value triggers
     * the ADD-mode cleanup of markers and selections.
     */
    var isDiscardClicked: Boolean = false
    /**
     * Set to Constants.SCHEDULED or Constants.FLEXIBLE by updateRouteType. It can also be loaded
     * from preferences in ADD mode or by resetRecords, and the timing, button and marker logic all
     * branch on it.
     */
    var routeType: String? = null
    /**
     * Set by the back button just before the discard alert opens; dialogButtonClicked dismisses
     * the sheet only while it is true, and the negative button clears it.
     */
    var isKeyBoardDownClicked= false
    /**
     * Origin point as JSON. An empty object means no origin is chosen. Delete removes its keys in
     * place, while onUpdateOriginDestination and resetRecords swap in a different object.
     */
    var originObject = JSONObject()

    /**
     * Destination point as JSON, handled the same way as originObject: empty means unset, deleted
     * in place, replaced whole on update or reset.
     */
    var destinationObject = JSONObject()

    /**
     * Spinner labels in a fixed order, flexible first and scheduled second, so spinner position 0
     * is the flexible type.
     */
    lateinit var routeTypeArray: Array<String>
    /**
     * One-element array holding the plan's maximum stops per route as text; it is the format
     * argument for the exceed-waypoint toast.
     */
    private var routeModuleStopsCountArr: Array<String>? = null

    var originLayout: RelativeLayout? = null

    var originTV: TextView? = null

    var destinationLayout: RelativeLayout? = null

    var destinationTV: TextView? = null

    var routeTypeLayout: RelativeLayout? = null

    var routeTypeTV: TextView? = null

    var recyclerView: RecyclerView? = null

    var addStopLayout: RelativeLayout? = null

    var addStopTV: TextView? = null
    var stopsCountTV: TextView? = null

    var routeNameLayout: RelativeLayout? = null

    var routeNameET: EditText? = null
    var routeNameETCloseTV: ImageView? = null

    /**
     * Save/update button. Its alpha and isActivated only show whether saving is allowed; the click
     * handler still runs and checks every rule itself.
     */
    var createRouteBtn: TextView? = null

    var closeBtn: ImageView? = null

    var backBtn: ImageView? = null

    lateinit var spinnerAdapter: RIQSpinnerAdapter

    var toolBarTxt: TextView? = null
    /**
     * In EDIT mode, the route's name as read from the arguments when the view was built.
     */
    var defRouteName: String? = null

    /**
     * Shown as the start date text when initViews takes its events, diary or edit branch.
     */
    var dateString: String? = null

    /**
     * Formatted start time, used both for the start time view and inside the default ADD route
     * name "<module> RT <time>".
     */
    var timeString: String? = null

    /**
     * Total duration text from DateTimeUtil.convertToHours; an empty string makes updateDuration
     * show only the stop count.
     */
    var totalDuration: String? = null

    /**
     * Map markers of the selected stops, found by "moduleId_recordID". Records with no marker on
     * the map add nothing, so this list can be shorter than selectedRecords and need not match it
     * index for index.
     */
    val selectedStopMarkers = ArrayList<ZMarker>()
    /**
     * Stops that selectAll keeps when they are missing from a new select-all result.
     */
    var tempAddedStopList= ArrayList<Records>()
    /**
     * Marker ids that removeRouteMarkers takes off the map, and then clears, when an ADD flow is
     * discarded.
     */
    var tempAddedMarkerIdList= ArrayList<String>()

    /**
     * Overlay shown while owner data is being fetched; hideProgressBar hides it and re-enables
     * clicks on the main screen.
     */
    var createRouteProgressBar: LinearLayout? = null
    lateinit var itineraryTv: TextView
    var moduleName: String? = null
    /**
     * Module id from the arguments, 0 by default; a routes module here lets the last used route
     * type from preferences apply in ADD mode.
     */
    var moduleId: Long? = 0L
    /**
     * Starts as a copy of moduleId and is replaced in onCreateView by the ROUTE_ID_KEY argument.
     */
    var recordId = moduleId
    /**
     * REC_NAME of the origin as it was when the view was built; stays null if the origin had no
     * name then.
     */
    var defaultOrigin: String? = null

    var defaultDestination: String? = null
    /**
     * Set to this fragment in onCreateView, which runs after onAttach, so that assignment wins
     * over the host context stored in onAttach; onDetach clears it.
     */
    var selectedItemUpdateListener: RIQSelectedItemUpdateListener? = null

    /**
     * Start date without the weekday, filled only on the non-event ADD path of initViews.
     */
    var defaultStartDate: String? = null
    var routeName: String? = null
    /**
     * True once an origin is chosen and false after it is deleted; with isDestinationAvailable it
     * decides whether a flexible route can be saved.
     */
    var isOriginAvailable = false
    var originStartTimeLayout: ConstraintLayout? = null
    var originStartTimeTV: TextView? = null
    var originDeleteIV: ImageView? = null
    var isDestinationAvailable = false

    var destinationTimeLayout: ConstraintLayout? = null
    var destinationTimeTV: TextView? = null
    var destinationDeleteIV: ImageView? = null

    /**
     * Start hour of day. With startMins it must be set before the start date or time view is
     * tapped, because the picker builds a LocalDateTime from both with !!, which needs 0..23 and
     * 0..59.
     */
    var startHours: Int? = null

    var startMins: Int? = null
    /**
     * Route start as epoch seconds. It stays null for an event or diary start until save works out
     * a default, and addWaypoint and showAddEditStopDialogFragment turn it back into a calendar.
     */
    var selected_starttime: Long?=null
    /**
     * Start date as "day-month-year" with a one-based month; DateTimeUtil.getFormattedDateFromTime
     * parses it together with startHours and startMins.
     */
    var selectedDate: String? = null
    /**
     * Zero-based Calendar month (0 is January); it gets plus one whenever selectedDate or a
     * LocalDateTime is built from it.
     */
    var selectedDateMonth: Int? = null
    var selectedDateYear: Int? = null
    var selectedDay: Int? = null

    var insufficientWarningBannerTV: TextView? = null

    var insuff_Layout: LinearLayout? = null

    var nestedScrollViewInWizard: NestedScrollView? = null
    /**
     * Constants.ADD or Constants.EDIT, read from the arguments in onCreateView; a missing argument
     * fails the cast to String.
     */
    var actionType: String? = null

    /**
     * Stops between origin and destination, kept sorted by DurationComparator after each change.
     * initViews dereferences it with !!, so it must be non-null by the time the view is built.
     */
    var selectedRecords: ArrayList<Records>? = null
    var createRoutePresenter: RIQCreateRoutePresenter? = null
    private var routeModule: String? = null

    var defaultRecords: ArrayList<Records>? = null
    /**
     * Set by selectAll; onDestroyView uses it to switch the select-all buttons on the map back and
     * then clears it.
     */
    var isSelectAllClicked = false

    var routeStartTimeTV: TextView? = null
    var routeStartDateTV: TextView? = null

    /**
     * Title passed to the favourite place dialog opened by updateOriginDestination.
     */
    var favPlaceActionType: String? = null

    lateinit var startText: TextView

    lateinit var endText: TextView

    /**
     * Formatters for the weekday name, month name and time text used by updateStartTime; built
     * once with DateTimeUtil's patterns.
     */
    private val simpledateformat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.DAY_FORMAT)
    private val simpleMonthformat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.MONTH_FORMAT)
    private val timeFormat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)

    var routeOwner: TextView? = null

    var routeOwnerLayout: RelativeLayout? = null
    /**
     * Owner user id taken from the EventBus bundle in onResultReceived.
     */
    var routeOwnerID: Long? = null
    var routeOwnerName: String? = null
    var tz: java.util.TimeZone? = null

    /**
     * Marker id of the origin: "moduleId_recordId" when the origin is a record, otherwise
     * DEFAULT_START_MARKER_ID; refreshOriginAndDestinationMarkers recomputes both ids.
     */
    var originMarkerId= Constants.DEFAULT_START_MARKER_ID
    var destinationMarkerId = Constants.DEFAULT_END_MARKER_ID

    /**
     * Favourite places handed to the favourite place dialog.
     */
    var favPlaceList: ArrayList<Records> = ArrayList()


    private var selectedDateMilliSecondsTime:Long?=null
    private var isWizardrouteTypeChanged:Boolean=false
    private var originObjectFromMap: JSONObject?=null
    private var originObjectFromWizard: JSONObject?=null
    private var DestinationObjectFromMap: JSONObject?=null
    private var DestinationObjectFromWizard: JSONObject?=null
    private var selectedRecord: Records?=null

    /**
     * Bundle keys for the saved endpoints. onSaveInstanceState and onCreateView write and read
     * string literals equal to these values, so the two places have to change together.
     */
    companion object {
        private const val KEY_SAVED_DESTINATION_OBJECT = "KEY_SAVED_DESTINATION_OBJECT"
        private const val KEY_SAVED_IS_DESTINATION_AVAILABLE = "KEY_SAVED_IS_DESTINATION_AVAILABLE"
        private const val KEY_SAVED_IS_ORIGIN_AVAILABLE = "KEY_SAVED_IS_ORIGIN_AVAILABLE"
        private const val KEY_SAVED_ORIGIN_OBJECT = "KEY_SAVED_ORIGIN_OBJECT"
        const val TAG = "RIQCreateRouteFragment"
    }


    /**
     * Builds the view and the state that initViews relies on. It reads the module, action type,
     * route id and records from the arguments, or the records and endpoints from saved state. It
     * fills event timing fields and collects the records' map markers. It also hides the main
     * screen's menus and call-to-action views while this sheet is open.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.riq_create_route_layout, container, false)
        // MainActivity's map must already exist here, since the wrapper is built around it.
        mapUtil = MapUtil(MainActivity.getZmapMap())

        // Tells the main presenter the create-route flow is active; onPositiveBtnClick sets it
        // back to false.
        MainActivity.getMainPresenter().inCreateRouteFlow = true
        selectedItemUpdateListener = this
        tz = java.util.TimeZone.getTimeZone(com.zoho.riq.util.DateTimeUtil.getUserTimeZoneID())
        // Looks up the routes module through its default module id and keeps its singular name.
        routeModule = MainPresenter.getModulesMetaPresenter().getModuleFor(MainPresenter.getModulesMetaPresenter().getModId(Constants.DEF_MOD_ID_ROUTES))?.moduleSingularName as String
        // The plan limit is stored as text because it is only used as a message argument.
        routeModuleStopsCountArr = arrayOf(PlanUtil.getMaxStopsPerRouteValue().toString())

        //initialise the presenter class
        createRoutePresenter = RIQCreateRoutePresenter(this)

        //Allow dialog not cancelable outside touch
        if (dialog != null) {
            // Outside taps and the dialog's own back handling are turned off, so the sheet closes
            // only through the back icon, the back key routed in setupBackPressListener, or a
            // dismiss from code.
            dialog!!.setCanceledOnTouchOutside(false)
        }
        //Allow dialog not cancelable backpress
        if (dialog != null) {
            dialog!!.setCancelable(false)
        }

        // Bound here as well as in initViews, so the stop count view exists before initViews runs.
        stopsCountTV = view.findViewById<View>(R.id.stop_count) as TextView

        // Bundle.getLong returns 0 for a missing key, so this check fails only when there are no
        // arguments at all.
        if(arguments?.getLong(Constants.MODULE_ID_KEY) != null){
            moduleId = arguments?.getLong(Constants.MODULE_ID_KEY)
        }

        if(arguments?.getString(Constants.MODULE_NAME_KEY) != null){
            moduleName = arguments?.getString(Constants.MODULE_NAME_KEY)
        }

        // A missing ACTION_TYPE fails this cast, so every caller has to supply it.
        actionType = arguments?.getString(Constants.ACTION_TYPE) as String
        MainActivity.getMainInstance().isCreateRouteFragment = true
        MainActivity.getMainInstance().refreshGlobalSearchBarVisibility()

        // Holds the route id in EDIT mode; with no such key Bundle.getLong gives 0.
        recordId = arguments?.getLong(Constants.ROUTE_ID_KEY)

        // Restore the saved records and route endpoints if present, otherwise take the records from the arguments.
        val savedRecordsSerializable = savedInstanceState?.getSerializable(Constants.ADD_RECORD_OBJECT)
        // Saved state wins over the arguments, so after recreation the edited stop list and
        // endpoints come back in place of the ones first passed in.
        val savedRecordsList = (savedRecordsSerializable as? ArrayList<Records>)
        if (savedRecordsList != null) {
            selectedRecords = savedRecordsList
            // A blank or missing saved string gives an empty JSONObject, meaning no origin.
            originObject = savedInstanceState!!.getString("KEY_SAVED_ORIGIN_OBJECT")?.takeIf { it.isNotBlank() }?.let { JSONObject(it) } ?: JSONObject()
            destinationObject = savedInstanceState.getString("KEY_SAVED_DESTINATION_OBJECT")?.takeIf { it.isNotBlank() }?.let { JSONObject(it) } ?: JSONObject()
            isOriginAvailable = savedInstanceState.getBoolean("KEY_SAVED_IS_ORIGIN_AVAILABLE")
            isDestinationAvailable = savedInstanceState.getBoolean("KEY_SAVED_IS_DESTINATION_AVAILABLE")
        } else if (arguments!!.containsKey(Constants.ADD_RECORD_OBJECT) && arguments?.getSerializable(Constants.ADD_RECORD_OBJECT) != null) {
            // Used only on first creation when no saved list exists; a list stored under another
            // type would fail this cast.
            selectedRecords = arguments?.getSerializable(Constants.ADD_RECORD_OBJECT) as ArrayList<Records>
        }

        // Rebuilds selectedStopMarkers from scratch so it matches the current record list.
        if (selectedRecords != null) {
            selectedStopMarkers.clear()
            for (record in selectedRecords!!) {
                // For event records, the meeting start and end fields are filled from
                // start_datetime when missing, so DurationComparator, which sorts by
                // meetingStartDatetime, can order them; the default fields keep a copy of the
                // first values.
                if (MainPresenter.getModulesMetaPresenter().getDefModuleId(record.moduleId!!) == Constants.DEF_MOD_ID_EVENTS) {
                    if (record.meetingStartDatetime != null) {
                        record.meetingDefaultStartTime = record.meetingStartDatetime
                        record.meetingDefaultEndTime = record.meetingEndDatetime
                    } else if (record.start_datetime != null) {
                        record.meetingDefaultStartTime = record.start_datetime
                        record.meetingDefaultEndTime = record.end_datetime
                        record.meetingStartDatetime = record.start_datetime
                        record.meetingEndDatetime = record.end_datetime
                    }
                }
                //Required for Map
                val marker = MainActivity.mapUtil
                    .getMarker(record.moduleId.toString() + "_" + record.recordID)
                // Only records already drawn on the map contribute a marker.
                if (marker != null) {
                    selectedStopMarkers.add(marker)
                }
            }
        }

        // Handle back press
        setupBackPressListener(view)

        // Hides the main bottom sheet menus, progress bar and route call-to-action views while
        // this sheet covers the screen; onPositiveBtnClick and the destroy paths bring parts of
        // them back.
        MainActivity.getMainInstance().bottomsheetSubmenuFrame.setVisibility(View.GONE)
        MainActivity.getMainInstance().bottomsheetMenuLayout.setVisibility(View.GONE)
        MainActivity.getMainInstance().horizontalProgressBar?.setVisibility(View.GONE)
        MainActivity.getMainInstance().bottomsheetRecordListingFrame.background = MainActivity.getMainInstance().getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
        MainActivity.getMainInstance().overAllCTARelativeLayout?.setVisibility(View.INVISIBLE)
        MainActivity.getMainInstance().outerCTACreateAndAddToRoutesLayout?.setVisibility(View.GONE)
        MainActivity.getMainInstance().CTAlayoutRoutes?.setVisibility(View.GONE)
        MainActivity.getColorViewsController().uiElementsHideAction()
        MainActivity.getMainInstance().showSwipeButton()
        // The compose host and all listeners are attached in onViewCreated.
        return view
    }

    /**
     * Expands the sheet, forces a fresh favourite place load, adds the Compose date/time picker
     * host, binds the views and starts two flow collectors tied to the view lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adjusts the sheet's insets for edge-to-edge display.
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)

        // To make bottom sheet dialog fragment expanded on opening.
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // To make favLocation in cache always in database call.
        SharedPrefUtil.put(Constants.IS_FAV_PLACE_LIST_AVAIL_IN_CACHE, false)

        // Host the Compose date/time picker inside a full-size ComposeView added directly to the
        // fragment's root view; it renders only while a picker is pending.
        val composeHost = ComposeView(requireContext()).also {
            // Full-size so the picker can cover the sheet; it is added after the layout's own
            // children, so it draws above them.
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        (view as ViewGroup).addView(composeHost)
        // Reading pendingDateTimePicker, which is Compose state, makes this content recompose
        // whenever a click assigns or clears it.
        composeHost.setContent {
            val picker = pendingDateTimePicker ?: return@setContent
            val currentInitial = picker.initialDateTime
            val currentTab = picker.initialTabIndex
            // Keyed on the picker value, so each new click gets a fresh callback that calls that
            // click's onPicked.
            val onPickRemembered = remember(picker) {
                { localDateTime: java.time.LocalDateTime ->
                    // Clear the pending picker before passing the picked value on.
                    pendingDateTimePicker = null
                    picker.onPicked(localDateTime)
                }
            }
            // Clearing and cancelling both only drop the pending picker and change no start
            // fields; the clear button is hidden anyway.
            val onRemoveRemembered: () -> Unit = remember { { pendingDateTimePicker = null } }
            val onDismissRemembered: () -> Unit = remember { { pendingDateTimePicker = null } }
            // initialTabIndex is 0 when opened from the date view and 1 from the time view.
            SingleDateTimeBottomSheet(
                onSet = onPickRemembered,
                onClear = onRemoveRemembered,
                onCancel = onDismissRemembered,
                showClearButton = false,
                initialDateTime = currentInitial,
                initialTabIndex = currentTab
            )
        }
        // Runs after the compose host exists, so any picker assignment made from initViews'
        // listeners has a place to render.
        initViews(view)


        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so no result is handled
            // while the fragment is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectOriginDestinationSetToCreateRouteFlow()
            }
        }

        // A separate coroutine, because a collector suspends while it collects and would otherwise
        // hold back the waypoint flow.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectWaypointSetToCreateRouteFlow()
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

//SETTING TOOLBAR AND ROUTE DETAILS

    /** Function that initialises views and modify it according to the action type*/
    @RequiresApi(Build.VERSION_CODES.O)
    @SuppressLint("SetTextI18n")
    fun initViews(view: View) {
        //INITIALIZE VIEWS
        closeBtn=view.findViewById<View>(R.id.closeBtn) as ImageView
        // initViews reads fields that onCreateView or the caller must have set already:
        // selectedRecords, routeType, startHours, startMins, selectedDay, selectedDateMonth,
        // selectedDateYear and, for some paths, selected_starttime.
        backBtn=view.findViewById<View>(R.id.backBtn) as ImageView
        toolBarTxt=view.findViewById<View>(R.id.toolbarTxt) as TextView
        routeNameLayout=view.findViewById<View>(R.id.route_name_layout) as RelativeLayout
        stopsCountTV=view.findViewById<View>(R.id.stop_count) as TextView
        routeNameET=view.findViewById<View>(R.id.route_name_tv) as EditText
        routeNameETCloseTV=view.findViewById<View>(R.id.close_btn) as ImageView
        routeStartDateTV=view.findViewById<View>(R.id.start_date) as TextView
        routeStartTimeTV=view.findViewById<View>(R.id.start_time) as TextView
        originTV = view.findViewById<View>(R.id.origin_name) as TextView
        originStartTimeLayout = view.findViewById<View>(R.id.origin_time_layout) as ConstraintLayout
        originStartTimeTV = view.findViewById<View>(R.id.start_point_start_time) as TextView
        destinationTimeLayout = view.findViewById<View>(R.id.destination_time_layout) as ConstraintLayout
        destinationTimeTV = view.findViewById<View>(R.id.end_point_time) as TextView
        originDeleteIV = view.findViewById<View>(R.id.delete_origin) as ImageView
        destinationTV = view.findViewById<View>(R.id.destination_name) as TextView
        destinationDeleteIV = view.findViewById<View>(R.id.delete_destination) as ImageView
        createRouteBtn=view.findViewById<View>(R.id.create_route) as TextView
        insuff_Layout=view.findViewById<View>(R.id.insufficient_warning_banner_layout) as LinearLayout
        insufficientWarningBannerTV=view.findViewById<View>(R.id.insufficient_warning_banner) as TextView
        // The banner text is set every time, but the banner shows only under the condition below.
        insufficientWarningBannerTV?.text=RIQStringsConstants.getInstance().INSUFFICIENT_ROUTE_CREDITS
        recyclerView=view.findViewById<View>(R.id.create_route_recycler_view) as RecyclerView
        routeTypeTV=view.findViewById<View>(R.id.route_type_tv) as TextView
        originLayout=view.findViewById<View>(R.id.origin_layout) as RelativeLayout
        destinationLayout=view.findViewById<View>(R.id.destination_layout) as RelativeLayout
        addStopLayout=view.findViewById<View>(R.id.add_stop_layout) as RelativeLayout
        addStopTV=view.findViewById<View>(R.id.add_stop) as TextView
        routeOwner=view.findViewById<View>(R.id.route_owner_tv) as TextView
        routeOwnerLayout=view.findViewById<View>(R.id.route_owner_layout) as RelativeLayout
        nestedScrollViewInWizard=view.findViewById<View>(R.id.nested) as NestedScrollView
        routeTypeLayout=view.findViewById<View>(R.id.route_type_layout) as RelativeLayout
        createRouteProgressBar=view.findViewById<View>(R.id.create_route_progressbar) as LinearLayout
        itineraryTv = view.findViewById(R.id.itinerary_tv)
        startText = view.findViewById(R.id.start_txt)
        endText = view.findViewById(R.id.end_txt)

        //SETTING THE TEXT
        itineraryTv.text= RIQStringsConstants.getInstance().ITINERARY
        addStopTV?.text= RIQStringsConstants.getInstance().ADD_STOP
        routeNameET?.hint= RIQStringsConstants.getInstance().ENTER_ROUTE_NAME
        startText.text= RIQStringsConstants.getInstance().START
        endText.text= RIQStringsConstants.getInstance().END

        //SHOW THE INSUFFICIENT WARNING BANNER ONLY WHEN ACTION TYPE ITS IS EDIT AND ROUTE CREDITS ARE NOT ENOUGH
        if (actionType==Constants.EDIT && !RoutesUtil.shouldAllowRouteAction(false)){
            // In EDIT mode the banner appears when RoutesUtil.shouldAllowRouteAction(false) is
            // false.
            insuff_Layout?.visibility=View.VISIBLE
        }else{
            insuff_Layout?.visibility=View.GONE
        }

        //ROUTE NAME EDIT

        //TO HANDLE THE BASED ON WHETHER THE TEXT IS EMPTY OR NOT
        routeNameET?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2:Int) {
                // i2 counts the characters just inserted, so 0 means a deletion, not an empty
                // field; afterTextChanged runs next and sets the final icon state from the real
                // text.
                if(i2==0){
                    routeNameETCloseTV?.visibility=View.INVISIBLE
                    isActionBtnEnabled()
                }else{
                    routeNameETCloseTV?.visibility=View.VISIBLE
                    isRouteNameEdited(charSequence.toString())
                }
            }
            override fun afterTextChanged(editable: Editable) {
                // This runs last for each edit, so the clear icon ends up visible exactly when the
                // name is non-empty, and the button state is recomputed either way.
                if(editable.toString().isNotEmpty()){
                    routeNameETCloseTV?.visibility=View.VISIBLE
                    isRouteNameEdited(editable.toString())
                }else{
                    routeNameETCloseTV?.visibility=View.INVISIBLE
                    isActionBtnEnabled()
                }
            }
        })

        //HIDE THE KEYBOARD WHEN THE ROUTE NAME LOSES FOCUS
        routeNameET?.setOnFocusChangeListener { v, hasFocus ->
            if(!hasFocus) LiveChatUtil.hideKeyboard(v)
        }
        //TO CLEAR THE ISSUED TEXT
        routeNameETCloseTV?.setOnClickListener{
            // Clearing the text also fires the watcher; the explicit call makes sure the button is
            // dimmed at once.
            routeNameET?.text?.clear()
            isActionBtnEnabled()
        }

        //ROUTE TYPE SPINNER HELPER FUNCTIONS
        routeTypeArray = arrayOf(
            RIQStringsConstants.getInstance().FLEXIBLE_TIMING,
            RIQStringsConstants.getInstance().SCHEDULED_TIMING)

        //TO INITIALIZE THE SPINNER
        routeTypeSelectionSpinner = view.findViewById<View>(R.id.route_type_selection_spinner) as Spinner
        //INSTANCE FOR SPINNER ADAPTER W.R.T TO the ARRAY MENTIONED ABOVE
        spinnerAdapter=RIQSpinnerAdapter(requireActivity(), routeTypeArray)
        // Spinner position 0 is the flexible label. Spinner reports its current selection to the
        // listener after layout, so updateRouteType also runs once for the initial or
        // programmatically set position.
        routeTypeSelectionSpinner.adapter = spinnerAdapter

        //ADD STOP CLICK
        addStopLayout?.setOnClickListener {
            // Position -1 asks the stop dialog for a new stop rather than a specific slot.
            addWaypoint(-1)
        }

        //SHOW THE ROUTE OWNER NAME IF AVAILABLE
        if(routeOwnerName!=null){
            // routeOwnerName is shown only if it was assigned before the view was built; otherwise
            // the placeholder asks the user to pick an owner.
            RouteIQLogger.log(0,"updateOwnerName","<--- RIQCreateRouteFragment routeOwnerName -> ${routeOwnerName}---> ")
            updateOwnerName(routeOwnerName!!)

        }else{
            //DEFAULT WHEN THE OWNER IS NOT PRESENT
            routeOwner?.text= RIQStringsConstants.getInstance().SELECT_OWNER
        }
        //TO HANDLE ROUTE OWNER LAYOUT CLICK
        routeOwnerLayout?.setOnClickListener {
            // Starts the owner lookup and keeps the progress bar up until updateOwnerName hides
            // it; onResultReceived calls that when a bundle carrying USER_ID_ARG arrives.
            AppUtil.hideKeyboard(routeOwner!!,requireContext())
            routeNameET?.clearFocus()
            createRoutePresenter?.fetchUserMeta()
            showProgressBar()
        }

        //ADD START POINT AND END POINT LAYOUT SETTING THE BACKGROUND TINT AND SETTINTG TO THE TEXT
        setTint(originLayout!!, MainActivity.getMainInstance().resources.getColor(R.color.riq_green_color,null))
        setTint(destinationLayout!!, MainActivity.getMainInstance().resources.getColor(R.color.riq_red_color,null))
        setTint(addStopLayout!!, MainActivity.getMainInstance().resources.getColor(R.color.riqBlueHighlight,null))

        //SET THE ADAPTER WHEN RECORDS ARE AVAILABLE
        if (selectedRecords != null) {
            // The adapter reads the stops through the presenter, so it is attached only when a
            // record list exists.
            setAdapterToRecyclerView()
        }

        //CRATE NEW START POINT FRAGMENT WHEN THE START POINT IS CLICKED
        originLayout?.setOnCLick {
            routeNameET?.clearFocus()
            RouteIQLogger.log(0,"RIQ_ROUTE","<--- RIQCreateRouteFragment - originLayout clicked --->")
            // showAddEditStopDialogFragment opens the dialog in EDIT mode when an origin already
            // exists and in ADD mode otherwise.
            showAddEditStopDialogFragment(Constants.ORIGIN) }
        // CREATE A NEW DESTINATION FRAGMENT WHEN THE END POINT IS CLICKED
        destinationLayout?.setOnCLick {
            routeNameET?.clearFocus()
            RouteIQLogger.log(0,"RIQ_ROUTE","<--- RIQCreateRouteFragment - destinationLayout clicked --->")
            showAddEditStopDialogFragment(Constants.DESTINATION)
        }

        // Shows the label of the type held before the spinner callback runs; updateRouteType later
        // rewrites it.
        if(routeType == Constants.getSCHEDULED()){
            routeTypeTV!!.text = RIQStringsConstants.getInstance().SCHEDULED_TIMING
        }else{
            routeTypeTV!!.text = RIQStringsConstants.getInstance().FLEXIBLE_TIMING
        }

        routeTypeSelectionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            @SuppressLint("SuspiciousIndentation")
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View?,
                position: Int, id: Long
            ) {
                // Needs the fragment to be attached, because context!! throws otherwise.
                AppUtil.hideKeyboard(routeTypeSelectionSpinner,context!!)
                routeNameET?.clearFocus()
                // Blanking the spinner's own view leaves routeTypeTV as the only visible label; a
                // null or non-TextView view is caught and logged.
                val item = spinnerAdapter.getItem(position)
                try {
                    (view as TextView).text = ""
                } catch (e: Exception) {
                    RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- RIQCreateRouteFragment - exception - $e ---> ")
                }
                RouteIQLogger.log(0,"pri ","<--- RIQCreateRouteFragment - item - $item ---> ")
                // Every selection, including the one reported after layout, resets the duration
                // bookkeeping and re-sorts stops in updateRouteType.
                updateRouteType(item!!)
                if(actionType ==Constants.EDIT){
                    // In EDIT mode the stop markers are redrawn numbered for a scheduled route or
                    // plain for a flexible one.
                    updateMarkerIconBasedOnRouteType()
                }

            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // TO UPDATE THE DEFAULT DURATION TO 0 IF THERE ARE NO STOPS IN THE ROUTE.
        if (selectedRecords!!.isEmpty()) {
            updateDuration(0)
        }
        // If either part is missing, timeString keeps whatever value it already had, which may be
        // null and then shows as empty text.
        if (startHours != null && startMins != null)
            timeString = DateTimeUtil.getFormattedTime(startHours!!, startMins!!)
        routeStartTimeTV!!.text=timeString

        // To set bg for the update button
        if(actionType == Constants.EDIT){
            isUpdateButtonEnabled()
        }
        // In ADD mode the default name "<module> RT <time>" is also saved under RECORD_NAME_KEY.
        // Later time changes compare the field with it and rename only while the user has not
        // typed their own name.
        if(actionType ==Constants.ADD){
            //To Retrieve name from sharedPref when action type is add
            val tempRouteName = "$moduleName RT $timeString"
            SharedPrefUtil.put(Constants.RECORD_NAME_KEY,tempRouteName)
            toolBarTxt?.text= RIQStringsConstants.getInstance().CREATE_ROUTE
            // Posted so the text is set after initViews returns; the watcher then recomputes the
            // button with the final route type.
            routeNameET?.post { routeNameET?.setText(tempRouteName, TextView.BufferType.EDITABLE) }

        }else{
            //To Retrieve name from args bundle when action type is edit
            val routeName = MainActivity.getMainInstance().getBundleValues(
                arguments,
                Constants.RECORD_NAME_KEY) as String

            // In EDIT mode the stored name is the route's current name, so time changes rename
            // only while the field still matches it.
            SharedPrefUtil.put(Constants.RECORD_NAME_KEY,routeName)
            toolBarTxt?.text= RIQStringsConstants.getInstance().EDIT_ROUTE
            routeNameET?.post { routeNameET?.setText(routeName, TextView.BufferType.EDITABLE) }
            defRouteName=routeName

        }
        //Start point and end point are set and added into the origin object and destination object
        setOriginAndDestination(originObject,destinationObject)


        // Draws the endpoint markers and refits the camera for the endpoints restored or passed in
        // above.
        refreshOriginAndDestinationMarkers()
        //To get the default origin and destination Name
        try {
            // get throws when REC_NAME is missing, so with no origin both defaults stay null; with
            // an origin but no destination only defaultOrigin gets a value.
            defaultOrigin = originObject.get(REC_NAME) as String
            defaultDestination = destinationObject.get(REC_NAME) as String
        }catch (e: Exception){
            RouteIQLogger.log(0, RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- initViews() ~ originObject parsing >  exception  >   $e --->")
        }


        //Origin delete
        originDeleteIV?.setOnClickListener {
            // Resets the origin row to its placeholder, removes its map marker, empties
            // originObject in place, redraws the markers and recounts stops and duration.
            originTV?.text= RIQStringsConstants.getInstance().ADD_START_POINT
            startText.visibility = View.GONE
            originStartTimeLayout?.visibility=View.GONE
            originDeleteIV?.visibility=View.INVISIBLE
            try {
                // Markers for named points are removed by their REC_NAME value; a missing key or
                // marker is ignored.
                MainActivity.getZmapMap().removeMarker(originObject.getString(REC_NAME))

            }catch (e : Exception){

            }
            // A copy is taken before the keys are removed, because refreshStopMarker needs the old
            // module, record and coordinates to draw the point again as a normal stop.
            var copyOriginObj=JSONObject(originObject.toString())
            // Removes keys one by one, so the same object, and anything else that holds it, ends
            // up empty.
            while (originObject.length() > 0) {
                originObject.remove(originObject.keys().next())
            }
            isOriginAvailable=false
            isOriginDeleted=true
            // With the origin empty, its marker id falls back to DEFAULT_START_MARKER_ID and no
            // origin marker is drawn.
            refreshOriginAndDestinationMarkers()
            refreshStopMarker(copyOriginObj)
            // A scheduled route does not need both endpoints, so only flexible routes are
            // rechecked here.
            if (routeType != Constants.getSCHEDULED()){
                isActionBtnEnabled()
            }
            // Restyles the button for the new count; an origin with an appointment duration no
            // longer counts as a stop.
            getWaypointCount()
            // Recomputes the stop count text without the origin's appointment time.
            updateDuration(createRoutePresenter?.duration ?: 0)
        }

        destinationDeleteIV?.setOnClickListener {
            RouteIQLogger.log(0,"RIQ_ROUTE","<--- RIQCreateRouteFragment - destinationDeleteIV clicked --->")
            // Same steps as the origin delete, except refreshStopMarker runs before the keys are
            // removed, so no copy is needed.
            destinationTV?.text= RIQStringsConstants.getInstance().ADD_END_POINT
            endText.visibility = View.GONE
            destinationDeleteIV?.visibility=View.INVISIBLE
            destinationTimeLayout?.visibility=View.GONE
            try {
                MainActivity.getZmapMap().removeMarker(destinationObject.getString(REC_NAME))
            }catch (e : Exception ){

            }
            refreshStopMarker(destinationObject)

            while (destinationObject.length() > 0) {
                destinationObject.remove(destinationObject.keys().next())
            }
            isDestinationAvailable=false
            isDestinationDeleted=true
            refreshOriginAndDestinationMarkers()
            if (routeType != Constants.getSCHEDULED()){
                isActionBtnEnabled()
            }
            getWaypointCount()
            updateDuration(createRoutePresenter?.duration ?: 0)


        }

        //click back button
        closeBtn?.setOnClickListener {

        }
        // Back goes through the discard alert, with this fragment as its click listener; the flag
        // lets dialogButtonClicked dismiss the sheet afterwards.
        backBtn?.setOnClickListener {
                RIQAlertDialogUtil.getInstance(MainActivity.getMainInstance()).showAlertDialog(
                    this,
                    RIQStringsConstants.getInstance().DISCARD_ALERT_TITLE,
                    RIQStringsConstants.getInstance().DISCARD_ALERT_MSG,
                    RIQStringsConstants.getInstance().DISCARD,
                    RIQStringsConstants.getInstance().CANCEL, null,false)
                isKeyBoardDownClicked=true
            }



        // Captured by the save click below, which uses it for the event/diary default start when
        // selected_starttime is still null.
        val calendarDateTime = DateTimeUtil.getCalenderInstance()
        // Date setup runs only once a start time text exists.
        if(timeString!=null){
                //Non-events: show the date of the selected start time
                if (MainPresenter.getModulesMetaPresenter().getDefModuleId(moduleId!!) != Constants.DEF_MOD_ID_EVENTS && actionType!=Constants.EDIT && !MainActivity.isDiary()){
                    // This branch needs selected_starttime from the caller; seconds times THOUSAND
                    // give the calendar its milliseconds.
                    calendarDateTime.timeInMillis =
                        (selected_starttime!! * Constants.THOUSAND)
                    // Start hour and minute come from selected_starttime only when the caller did
                    // not already supply them.
                    if (this.startHours == null) {
                        this.startHours = DateTimeUtil.getHourOfDayFromCalender(calendarDateTime)
                        startMins = DateTimeUtil.getMinsFromCalender(calendarDateTime)
                    }
                        routeStartDateTV!!.text = DateTimeUtil.formattedDate(calendarDateTime)

                // Stored without the weekday, next to the full text shown in the date view.
                defaultStartDate = DateTimeUtil.formattedDateWithoutDay(calendarDateTime)

                }else{//Events
                    // For events, edit mode or the diary, the caller supplies the date text
                    // directly in dateString.
                    routeStartDateTV!!.text=dateString
                }
            if (actionType == Constants.EDIT){
                isUpdateButtonEnabled()
            }
        }

        //SELECTED DATE
        selectedDate = "$selectedDay-${(selectedDateMonth!!.plus(1))}-$selectedDateYear"

        //SETTING A DATE PICKER
        routeStartDateTV?.setOnClickListener {
            // The handler below also relies on selectedDate having been built from selectedDay,
            // selectedDateMonth plus one and selectedDateYear just before; day 7 of month 0 gives
            // "7-1-<year>".
            RouteIQLogger.log(0,RIQ_ONCLICK,"<--- RIQCreateRouteFragment - routeStartDateTV clicked --->")
            routeNameET?.clearFocus()
            AppUtil.hideKeyboard(routeStartDateTV!!,requireContext())
            // On a scheduled route with a timed origin, the route start follows the origin's
            // appointment, so the origin dialog opens on its date tab in place of a separate
            // picker.
            if (Constants.ORIGIN_DESTINATION_TIMING_ENABLED && routeType == Constants.getSCHEDULED() && isOriginSet()){
                openRouteStartTimeViaOrigin(false)
                return@setOnClickListener
            }

            DateTimeUtil.init()


                // LocalDateTime months are one-based while selectedDateMonth is zero-based, hence
                // the plus one; the ISO text from toString is the picker's starting value.
                val defaultDateTime = LocalDateTime.of(selectedDateYear!!, selectedDateMonth!! + 1,selectedDay!!,startHours!!,startMins!!).toString()
                // Assigning the state makes the compose host show the picker on the date tab.
                pendingDateTimePicker = (
                    PendingDateTimePicker(
                        defaultDateTime,
                        0
                    ) { selectedDateTime ->
                        applyPickedStartDateTime(selectedDateTime)
                    }
                )


        }

        //SETTING THE TIME PICKER
        routeStartTimeTV?.setOnClickListener {
            // Same routing as the date view; a timed origin opens the origin dialog on its time
            // tab.
            RouteIQLogger.log(0,RIQ_ONCLICK,"<--- RIQCreateRouteFragment - routeStartTimeTV clicked --->")
            routeNameET?.clearFocus()
            AppUtil.hideKeyboard(routeStartTimeTV!!,requireContext())
            if (Constants.ORIGIN_DESTINATION_TIMING_ENABLED && routeType == Constants.getSCHEDULED() && isOriginSet()){
                openRouteStartTimeViaOrigin(true)
                return@setOnClickListener
            }
            // Same starting value as the date view, but the picker opens on tab 1.
            val defaultDateTime = LocalDateTime.of(selectedDateYear!!, selectedDateMonth!! + 1,selectedDay!!,startHours!!,startMins!!).toString()
            pendingDateTimePicker = (
                PendingDateTimePicker(
                    defaultDateTime,
                    1
                ) { selectedDateTime ->
                    applyPickedStartDateTime(selectedDateTime)
                }
            )
        }

        //ON CUSTOM CLICK UPDATE BUTTON AND SAVE BUTTON
        createRouteBtn?.setOnCLick {

            // Save flow: the start moment is settled first, then the route name is checked, then
            // the rules for the current route type, and finally the presenter adds the stops or
            // creates a route with just a name.
            RouteIQLogger.log(0,"TEMP_LOGS","<--- RIQCreateRouteFragment -Save Btn Clicked  $selected_starttime $selectedDate $startHours $startMins")

            // The screen's clicks are disabled while saving. Each rejecting branch below
            // re-enables them before its toast, while the presenter paths leave that to later
            // code.
            MainActivity.getMainInstance().isViewOnClickEnabled(view,false)
            routeNameET?.clearFocus()
            AppUtil.hideKeyboard(createRouteBtn!!,requireContext())
            // selectedDate is set on every ordinary path, so this block normally recomputes the
            // start.
            if (selectedDate!=null){
                // Combines the one-based date string with the chosen hour and minute.
                val formattedDate = DateTimeUtil.getFormattedDateFromTime(selectedDate!!,startHours!!,startMins!!)

                if (selected_starttime==null){
                    // Used only when no start time exists. Calendar.set(year, month, day) keeps
                    // the current clock time, so an event or diary route starts on that day at now
                    // plus HR_IN_MILLIS.
                    val calendar = DateTimeUtil.getCalenderInstance()
                    calendar[selectedDateYear!!, selectedDateMonth!!] = (selectedDay)!!

                    if (MainPresenter.getModulesMetaPresenter().getDefModuleId(moduleId!!) == Constants.DEF_MOD_ID_EVENTS || MainActivity.isDiary()){
                        selected_starttime =  DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis + Constants.HR_IN_MILLIS)
                        RouteIQLogger.log(0,"TEMP_LOGS","<--- RIQCreateRouteFragment - Save Btn Clicked if selected_starttime  $selected_starttime ")

                    }
                }else{
                    // Rebuilt from the latest date, hour and minute, so the saved start matches
                    // what is shown even if an older value was stored.
                    selected_starttime = DateTimeUtil.getSecondsFromMillis(formattedDate.time)
                    RouteIQLogger.log(0,"TEMP_LOGS","<--- RIQCreateRouteFragment -S ave Btn Clicked else selected_starttime $selected_starttime ")
                }
            }
            // Everything below needs a non-blank name; a blank name falls through to the toast at
            // the end.
            if (routeNameET?.text?.trim().toString().isNotEmpty()) {
                if(routeStartTimeTV?.getText()!=null){
                    if (routeStartDateTV?.getText()!=null){
                        // Stores the text exactly as typed; blankness was checked on the trimmed
                        // value above.
                        routeName = routeNameET?.text.toString()

                        // Second fallback for events and the diary when selectedDate was null: the
                        // calendar captured while building the view, plus HR_IN_MILLIS.
                        if (selected_starttime==null) {
                            if (MainPresenter.getModulesMetaPresenter().getDefModuleId(moduleId!!) == Constants.DEF_MOD_ID_EVENTS || MainActivity.isDiary()){
                                selected_starttime =  DateTimeUtil.getSecondsFromMillis(calendarDateTime.timeInMillis + Constants.HR_IN_MILLIS)
                                RouteIQLogger.log(0,"TEMP_LOGS","<--- RIQCreateRouteFragment -S ave Btn Clicked if if  selected_starttime $selected_starttime )")
                            }
                        }
                        // A flexible route must have both endpoints; isCreateBtnEnable also
                        // restyles the button while checking.
                        if (routeType != Constants.getSCHEDULED()){
                            if(isCreateBtnEnable(isOriginAvailable,isDestinationAvailable)){
                                if (selectedRecords != null && selectedRecords!!.isNotEmpty()) {
                                    // Every stop needs timing, so isDurationNotAvailable blocks
                                    // the save and shows the set-timing toast.
                                    if (createRoutePresenter != null && !createRoutePresenter!!.isDurationNotAvailable) {
                                        // The count includes endpoints that carry appointment
                                        // timing; for example 24 stops plus a timed origin and
                                        // destination make 26, which a plan limit of 25 rejects.
                                        if(getWaypointCount() > PlanUtil.getMaxStopsPerRouteValue()){
                                            MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                            showMaxWaypointCountToast()
                                            return@setOnCLick
                                        }
                                        createRoutePresenter?.addListOfRecords()
                                    }else{
                                        isActionBtnEnabled()
                                        MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().SET_TIMING_FOR_ALL_STOPS)
                                    }
                                } else {
                                    // A flexible route with endpoints and no stops is created by
                                    // name alone.
                                    createRoutePresenter?.createRouteApiwithNameAlone()
                                }
                            }else{
                                MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                showToastMessage(isOriginAvailable,isDestinationAvailable)
                            }
                        }else{
                            // A scheduled route can be saved without endpoints, but not while any
                            // stop lacks timing or an endpoint has a duration without a start and
                            // end time.
                            if (createRoutePresenter?.isDurationNotAvailable == true || isOriginOrDestinationScheduleMissing()){
                                isActionBtnEnabled()
                                MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().SET_TIMING_FOR_ALL_STOPS)
                            }else{
                                if (selectedRecords != null && selectedRecords!!.isNotEmpty()) {
                                    if(getWaypointCount() > PlanUtil.getMaxStopsPerRouteValue()){
                                        MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                                        showMaxWaypointCountToast()
                                        return@setOnCLick
                                    }
                                    createRoutePresenter?.addListOfRecords()
                                } else {
                                    createRoutePresenter?.createRouteApiwithNameAlone()
                                }
                            }
                        }
                    }
                }
            }
            // Checked separately after the chain, so a blank name always gets its own toast and
            // re-enabled clicks.
            if (routeNameET?.text.toString().trim().isEmpty()){
                MainActivity.getMainInstance().isViewOnClickEnabled(view,true)
                ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ROUTE_NAME_IS_MANDATORY)
            }
         }

        // ADD mode sets the save label and can load the last used route type, then applies the
        // type through updateRouteType.
        if(actionType ==Constants.ADD) {
            createRouteBtn?.text = RIQStringsConstants.getInstance().SAVE
            routeName = routeNameET?.text.toString()
            //TO UPDATE LAST USED ROUTE TYPE IN ADD MODE IF THERE IS NO ROUTE TYPE AVAILABLE IN THE ARGS.
            if(SharedPrefUtil.getString(Constants.LAST_USED_ROUTE_TYPE_IN_PREF)!=null){
                moduleId?.let {
                    if (MainPresenter.getModulesMetaPresenter()
                            .getDefModuleId(it) == Constants.DEF_MOD_ID_ROUTES
                    ) {
                        routeType = SharedPrefUtil.getString(Constants.LAST_USED_ROUTE_TYPE_IN_PREF)
                        routeType?.let {
                            SharedPrefUtil.put(Constants.ROUTE_TYPE_ARG, it)
                        }

                    }
                }
            }
            // Flexible is already spinner position 0, so only the scheduled case moves the
            // spinner.
            if (routeType != Constants.getSCHEDULED()) {
                updateRouteType(RIQStringsConstants.getInstance().FLEXIBLE_TIMING)
                isActionBtnEnabled()
            }else{
                updateRouteType(RIQStringsConstants.getInstance().SCHEDULED_TIMING)
                routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition(RIQStringsConstants.getInstance().SCHEDULED_TIMING))
            }
        } else {
            // EDIT mode shows the update label and moves the spinner to the route's current type.
            createRouteBtn?.text = RIQStringsConstants.getInstance().UPDATE
            //To Retrieve name from args bundle when action type is edit
            routeName = MainActivity.getMainInstance().getBundleValues(
                arguments,
                Constants.RECORD_NAME_KEY
            ) as String
            if (routeType == Constants.getSCHEDULED()) {
                updateRouteType(RIQStringsConstants.getInstance().SCHEDULED_TIMING)
                routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition(RIQStringsConstants.getInstance().SCHEDULED_TIMING))
            } else {
                updateRouteType(RIQStringsConstants.getInstance().FLEXIBLE_TIMING)
                routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition(RIQStringsConstants.getInstance().FLEXIBLE_TIMING))
            }
        }

        // Frames the selected stops for the sheet's half-expanded layout.
        createRoutePresenter?.getSelectedStopMarkers()?.let { mapUtil?.fitToMarkersFromRecordObjectsForHalfExpandedState(it) }
    }

    /**
     * Capitalises each space-separated word ("first last" becomes "First Last") and hides the
     * owner progress bar, which also re-enables the main screen's clicks.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @SuppressLint("SyntheticAccessor")
    fun updateOwnerName(name:String) {
        routeOwnerName=name
        routeOwnerName?.let {
            routeOwner?.text = it.split(" ").map { word -> word.capitalize() }.joinToString(" ")
        }
        hideProgressBar()
    }

    /** Handles the alert dialog button click */
    fun dialogButtonClicked(message: String?) {
        // Dismisses the sheet only after the back path set the flag, then clears the flag so one
        // click cannot dismiss twice.
        if (isKeyBoardDownClicked){
            isKeyBoardDownClicked = false
            this.dismiss()
        }
    }

    /**
     * When the sheet settles half-expanded, the camera refits to the selected stop markers.
     */
    private val bottomSheetCallback =  object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if(newState==BottomSheetBehavior.STATE_HALF_EXPANDED){
                createRoutePresenter?.getSelectedStopMarkers()?.let { mapUtil?.fitToMarkersFromRecordObjectsForHalfExpandedState(it) }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    /**
     * Expects a LayerDrawable background with GradientDrawable layers "corner" and "shadow"; any
     * other background fails the casts. The corner gets a 4 px stroke in the given colour, and the
     * shadow gets the wizard shadow colour.
     */
    fun setTint(view:View,color:Int){
        (view.background as LayerDrawable).findDrawableByLayerId(R.id.corner).let { corner ->
            corner as GradientDrawable
            corner.setStroke(4,color)
        }
        (view.background as LayerDrawable).findDrawableByLayerId(R.id.shadow).let {shadow->
            shadow as GradientDrawable
            shadow.setColor(MainActivity.mainInstance.getColor(R.color.riq_wizard_shadow_color))
        }
    }

    /**
     * The presenter is cast to RIQCreateRoutePresenterView for the adapter; the list is vertical
     * with the default item animations.
     */
    fun setAdapterToRecyclerView(){
        var adapter =RIQCreateRouteAdapter(this.createRoutePresenter as RIQCreateRoutePresenterView)
        var layoutManager = LinearLayoutManager(activity as Context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = adapter
    }

    /**
     * Applies a route type label: it stores the matching constant, resets the presenter's duration
     * bookkeeping, re-sorts stops, refreshes endpoint time rows, remembers the type as last used
     * and recomputes the button.
     */
    fun updateRouteType(newRouteType:String){
        RouteIQLogger.log(RouteIQLogger.RIQ_APP_FLOW, " --->RIQCreateRouteFragment<--- " + " ****updateRouteType()**** called  ")
        routeTypeLayout?.visibility = View.VISIBLE
        // Leaving a scheduled route turns time windows into durations first. routeType is still
        // SCHEDULED at this point, so hasAppointmentDuration reads the start and end keys; a
        // 09:00–10:30 window becomes 90 minutes if the time constants are the usual ones.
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
        // The holders, the running duration and durationPosition depend on the old type, so they
        // are rebuilt from zero.
        createRoutePresenter?.duration=0
        updateDuration(createRoutePresenter!!.duration)
        createRoutePresenter?.createRouteHolders?.clear()
        arrangeWaypointPosition()
        recyclerView?.adapter?.notifyDataSetChanged()
        createRoutePresenter?.durationPosition = -1
        updateOriginStartTimeDisplay()
        updateDestinationTimeDisplay()
        // routeType was assigned just above, so the !! always holds here.
        SharedPrefUtil.put(Constants.LAST_USED_ROUTE_TYPE_IN_PREF, routeType!!)
        isActionBtnEnabled()
    }

    /**
     * Redraws each stop marker for the current type. count goes up for every record, including
     * ones without coordinates, so the numbers follow list positions; a scheduled route gets white
     * numbered orange markers, a flexible one plain orange markers.
     */
    private fun updateMarkerIconBasedOnRouteType(){
        var count=0
        selectedRecords?.forEach { records->
            count++
            if(records.lat!=null&&records.lon!=null) {
                val markerID = "${records.moduleId}_${records.recordID}"
                val marker = ZMarker(markerID, records.lat as Double, records.lon as Double)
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

    /**
     * Sets the drawable and adds the marker to the main map under its id.
     */
    private fun changeMarkerColor(marker: ZMarker, id: Int) {
        marker.setIcon(
            id,
            ZMarker.ZMarkerIconType.Drawable
        )
        MainActivity.zmapMap.addMarker(marker, false)
   }

    /**
     * Shows "<n> STOP(S) - <duration>". An endpoint with any timing counts as a stop, but adds
     * minutes only when it has the kind of timing used by the current route type.
     */
    fun updateDuration(mins: Int){
        RouteIQLogger.log(RouteIQLogger.RIQ_APP_FLOW, " --->RIQCreateRouteFragment<--- " + " ****updateDuration()**** called -> mins -> $mins ")
        var durationMins = mins
        var destinationCount = selectedRecords?.size ?: 0
        if (hasAnyAppointmentDuration(originObject)) {
            // Example: three stops and 40 minutes passed in, with a flexible origin holding
            // MEETING_DURATION_MINS 30, give a count of 4 and 70 minutes. A scheduled origin with
            // only a duration would raise the count and add nothing.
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

        // Minutes are converted to seconds for the hour formatter.
        totalDuration = DateTimeUtil.convertToHours(durationMins * 60L)
        // More than one stop uses the plural word; zero stops show "0" with the singular word.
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
            stopsCountTV?.text = destinationCount.toString() + " " + RIQStringsConstants.instance.STOP
        }
    }

    /**
     * Returns whether both endpoints exist and, as a side effect, restyles the button through
     * isActionBtnEnabled.
     */
    fun isCreateBtnEnable(origin: Boolean, destination: Boolean): Boolean {
        val isOK = origin && destination
        isActionBtnEnabled()
        return isOK
    }

    fun showProgressBar() {
        createRouteProgressBar!!.visibility = View.VISIBLE
    }

    /**
     * Also re-enables clicks on the main screen.
     */
    fun hideProgressBar() {
        createRouteProgressBar!!.visibility = View.GONE
        MainActivity.mainInstance.isViewOnClickEnabled(true)
    }

    /**
     * Checks whether the point has the kind of timing used by the current route type: a start/end
     * window for scheduled, a minute duration for flexible. With the timing feature off it is
     * always false.
     */
    private fun hasAppointmentDuration(pointObject: JSONObject): Boolean {
        if (!Constants.ORIGIN_DESTINATION_TIMING_ENABLED) return false
        return if (routeType == Constants.SCHEDULED) {
            pointObject.has(Constants.START_DATETIME) && pointObject.has(Constants.END_DATETIME)
        } else {
            pointObject.has(Constants.MEETING_DURATION_MINS)
        }
    }

    /**
     * Checks whether the point has either kind of timing, regardless of route type; this decides
     * whether an endpoint counts as a stop.
     */
    private fun hasAnyAppointmentDuration(pointObject: JSONObject): Boolean {
        if (!Constants.ORIGIN_DESTINATION_TIMING_ENABLED) return false
        return pointObject.has(Constants.MEETING_DURATION_MINS) ||
                (pointObject.has(Constants.START_DATETIME) && pointObject.has(Constants.END_DATETIME))
    }

    /**
     * Scheduled routes subtract the window's parsed times and divide the millisecond difference by
     * ONE_HOUR_IN_MINUTES and THOUSAND; flexible routes read the stored minutes or 0. Parse errors
     * give 0.
     */
    private fun getAppointmentDurationMins(pointObject: JSONObject): Int {
        return try {
            if (routeType == Constants.SCHEDULED) {
                val startDatetimeStr = pointObject.getString(Constants.START_DATETIME)
                val endDatetimeStr = pointObject.getString(Constants.END_DATETIME)
                val startDate = DateTimeUtil.parseDateString(startDatetimeStr, Constants.API_DATETIME_FORMAT)
                val endDate = DateTimeUtil.parseDateString(endDatetimeStr, Constants.API_DATETIME_FORMAT)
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

    /**
     * Writes the window length as a duration when it is positive; the start and end keys stay in
     * the object.
     */
    private fun migrateScheduledWindowToFlexibleDuration(pointObject: JSONObject) {
        if (hasAppointmentDuration(pointObject)) {
            val durationMins = getAppointmentDurationMins(pointObject)
            if (durationMins > 0) pointObject.put(Constants.MEETING_DURATION_MINS, durationMins)
        }
    }

    /**
     * Gives a stop a flexible duration from its scheduled times unless it already has one. The
     * start comes from meetingStartDatetime when meetingEndDatetime is set, otherwise from
     * start_datetime; the end comes from meetingEndDatetime or end_datetime.
     */
    private fun migrateWaypointScheduledDurationToFlexible(record: Records) {
        if (record.meeting_duration_mins != null) return
        val start = if (record.meetingEndDatetime != null) record.meetingStartDatetime else record.start_datetime
        val end = record.meetingEndDatetime?.let { record.meetingEndDatetime } ?: record.end_datetime
        if (start == null || end == null) return
        try {
            val startSeconds = DateTimeUtil.getSecondsFromDate(start, Constants.API_DATETIME_FORMAT)
            val endSeconds = DateTimeUtil.getSecondsFromDate(end, Constants.API_DATETIME_FORMAT)
            // The seconds difference is divided by ONE_HOUR_IN_MINUTES to give minutes, and only a
            // positive result is stored.
            val durationMins = ((endSeconds - startSeconds) / Constants.ONE_HOUR_IN_MINUTES).toInt()
            if (durationMins > 0) record.meeting_duration_mins = durationMins
        } catch (e: Exception) {
            RouteIQLogger.log(RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- migrateWaypointScheduledDurationToFlexible()" + " ~ exception > " + e.message + " --->")
        }
    }

    /**
     * End of the stop before a new one, for scheduled routes only. It is the presenter's last
     * queued appointment when stops exist, otherwise the end of the origin's window, and null when
     * neither applies or parsing fails.
     */
    fun getPreviousStopEndTimeMillis(): Long? {
        if (routeType != Constants.SCHEDULED) return null
        val lastQueued = createRoutePresenter?.lastAppoinmentTimeInMillis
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

    /**
     * Sets one endpoint's time row. When scheduled it shows the window range, or a blue "set time"
     * prompt when only a duration exists. When flexible it shows the duration text. When there is
     * nothing to show, or the timing feature is off, it hides the row.
     */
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

    /**
     * An origin counts as shown only when the object has keys and the label is no longer the
     * add-start placeholder.
     */
    fun updateOriginStartTimeDisplay() {
        val shouldShowOrigin = originObject.length() != 0 &&
            originTV?.text != RIQStringsConstants.instance.ADD_START_POINT
        if (shouldShowOrigin) {
            updatePointTimeDisplay(originObject, originStartTimeLayout, originStartTimeTV)
        } else {
            originStartTimeLayout?.visibility = View.GONE
        }
    }

    /**
     * The destination's time text is also cleared when hidden, so no stale range stays behind.
     */
    fun updateDestinationTimeDisplay() {
        if (destinationObject.length() == 0 || destinationTV?.text == RIQStringsConstants.instance.ADD_END_POINT) {
            destinationTimeTV?.text = ""
            destinationTimeLayout?.visibility = View.GONE
            return
        }
        updatePointTimeDisplay(destinationObject, destinationTimeLayout, destinationTimeTV)
    }

    // Uses the point's scheduled window if present, otherwise the chosen start time plus half an hour
    private fun getScheduledPointTimeRangeText(point: JSONObject): String {
        // Both times are shown in the app's time format, for example a 09:45–10:15 window gives
        // "<09:45> - <10:15>"; a parse failure falls through to the fallback below.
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
        // With no usable window, the range runs from the route start to 30 minutes later.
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

        // Last resort when the start hour or minute is unknown.
        return timeString ?: ""
    }

    /**
     * Updates the endpoint rows from the two objects. The name is META_NAME when present, else
     * REC_NAME, and a non-empty object also shows its time row, delete icon and start/end tag.
     */
    fun setOriginAndDestination(
        originObject: JSONObject,
        destinationObject: JSONObject
    ) {
        RouteIQLogger.log(
            0,
            "RIQ_VIEW_ONCLICK",
            "<--- RIQCreateRouteFragment - setOriginAndDestination  notifyDataSetChanged  --->"
        )

        try {
            // optString returns "" for a missing META_NAME, which ifBlank replaces with REC_NAME;
            // if REC_NAME is missing too, the cast throws and the remaining updates are skipped
            // and logged.
            if (originObject.length() > 0) {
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
            // Recounting also restyles the button for the current endpoints.
            getWaypointCount()
        } catch (exception: Exception) {
            RouteIQLogger.log(
                0,
                "RIQ_EXCEPTION",
                "<--- RIQCreateRouteFragment - exception - " + exception + " ---> "
            )
        }
    }

    /**
     * Redraws the endpoint markers: old ids are removed, new ids are computed, and green, red or
     * combined icons are added, then the camera refits.
     */
    private fun refreshOriginAndDestinationMarkers() {
        MainActivity.zmapMap.removeMarker(originMarkerId)
        MainActivity.zmapMap.removeMarker(destinationMarkerId)

        // Example: an origin with MODULE_ID 5 and RECORD_ID 12 gets the id "5_12"; a point without
        // those keys uses the default start id.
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
            // Origin and destination are the same record, so one combined start/end marker is
            // drawn and the method returns before the destination marker and the refit.
            if (originMarkerId == destinationMarkerId) {
                zmarker.setIcon(R.drawable.rq_start_end_marker, ZMarker.ZMarkerIconType.Drawable)
                MainActivity.zmapMap.addMarker(zmarker, false)
                return
            } else {
                zmarker.setIcon(R.drawable.rq_origin_marker, ZMarker.ZMarkerIconType.Drawable)
                MainActivity.zmapMap.addMarker(zmarker, false)
            }
        }
        // The destination marker is drawn only when the point has coordinates.
        if (destinationObject.has(Constants.LAT) && destinationObject.has(Constants.LON)) {
            val zmarker = ZMarker(destinationMarkerId, destinationObject.getDouble(Constants.LAT), destinationObject.getDouble(Constants.LON)).apply {
                setMarkerSize(resources.getDimension(R.dimen.marker_size_dimens).toInt())
            }
            zmarker.setIcon(R.drawable.rq_end_marker, ZMarker.ZMarkerIconType.Drawable)
            MainActivity.zmapMap.addMarker(zmarker, false)
        }
        // Refits to the presenter's selected stop markers according to the sheet state.
        createRoutePresenter?.getSelectedStopMarkers()?.let { MainActivity.mainInstance.fitToMarkersBasedOnState(it) }
    }

    /**
     * In ADD mode, a record that has stopped being an endpoint is drawn again as a blue map
     * marker; favourite places and points without a record id or coordinates are left off.
     */
    private fun refreshStopMarker(favPlaceObject: JSONObject) {

        if (actionType == Constants.ADD) {
            if (favPlaceObject.has(Constants.MODULE_ID)) {
                val moduleId = favPlaceObject.getLong(Constants.MODULE_ID)
                val favModuleId = MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
                //If module is not favourite place, then adding marker on map
                if (favModuleId != null && moduleId == favModuleId) {
                    // Favourite place endpoints have no place among the ordinary map records, so
                    // nothing is drawn for them.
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
                    createRoutePresenter?.getSelectedStopMarkers()?.let { MainActivity.mainInstance.fitToMarkersBasedOnState(it) }
                }

            }

        }
    }

    /**
     * Opens the stop dialog for a new stop at the given position (-1 for none), passing the route
     * type, route start and a suggested start for the stop.
     */
    fun addWaypoint(position: Int) {
        val loadRoutePlanArgs = Bundle().apply {
            putBoolean(Constants.WAYPOINT_MODE_ARG, true)
            putString(Constants.ACTION_TYPE, Constants.ADD)
            putString(Constants.ROUTE_TYPE_ARG, routeType)
            putInt(Constants.WAYPOINT_POSITION_BUNDLE_KEY, position)
            // Recomputes the start from the current date, hour and minute before passing it on;
            // this needs selectedDate, startHours and startMins to be set.
            if (selected_starttime != null) {
                val formattedDateFromTime = DateTimeUtil.getFormattedDateFromTime(selectedDate!!, startHours!!, startMins!!)
                selected_starttime = DateTimeUtil.getSecondsFromMillis(formattedDateFromTime.time)
                putLong(Constants.ROUTE_START_TIME_KEY, (selected_starttime!!))
            }
            // A separate calendar, so adding half an hour below leaves selected_starttime
            // unchanged.
            val selectedTimeCalendar = selected_starttime?.let { DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(it)) }
            // The new stop starts half an hour after the previous stop ends, or after the route start
            val previousStopEndTimeMillis = getPreviousStopEndTimeMillis()
            // Example: a previous stop ending at 11:00 suggests 11:30 for the new stop, with
            // DATE_FROM_API_ARG in seconds.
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
            } else if (selectedTimeCalendar != null) {
                // With no previous stop end, the suggestion is the route start plus half an hour.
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
        // A new dialog is shown only when findLiveOrDismissStale returns null.
        val existingFrag = AddEditStopDialogFragment.findLiveOrDismissStale(parentFragmentManager)
        RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQCreateRouteFragment - addWaypoint() existing-live-fragment=$existingFrag --->")
        if (existingFrag == null) {
            addEditStopDialogFragment.show(parentFragmentManager, "AddEditStopDialogFragment")
        }
    }

    /**
     * Puts a new or edited stop into selectedRecords. durationPosition names the edited index, or
     * -1 to append. Markers are then redrawn, the list is re-sorted and the presenter's holders
     * and durationPosition are reset.
     */
    fun updateWaypoint(record: Records, recordChanged: Boolean) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQCreateRouteFragment -  updateWaypoint called  --->")
        // The stop's marker must already be on the map; records without ids get none.
        val stopMarker = if (record.recordID != null && record.moduleId != null)
            MainActivity.mapUtil.getMarker(record.moduleId.toString() + "_" + record.recordID)
        else null

        // The running duration is rebuilt from zero as the list is redrawn.
        createRoutePresenter?.duration = 0
        val index = createRoutePresenter?.durationPosition ?: -1

        try {
            // An out-of-range or -1 index appends instead of replacing.
            if (index != -1 && selectedRecords != null && index < selectedRecords!!.size) {
                // Replaces in place: remove, notify, then insert the new record at the same index;
                // the full refresh below redraws the rest.
                selectedRecords?.removeAt(index)
                recyclerView?.adapter?.notifyItemRemoved(index)
                selectedRecords?.add(index, record)

                // The marker list may be shorter than the record list, so removal and insertion
                // are range-checked; the <= also allows appending at the end.
                if (index < selectedStopMarkers.size) {
                    selectedStopMarkers.removeAt(index)
                }
                if (stopMarker != null && index <= selectedStopMarkers.size) {
                    selectedStopMarkers.add(index, stopMarker)
                }
            } else {
                selectedRecords?.add(record)
                if (stopMarker != null) {
                    selectedStopMarkers.add(stopMarker)
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- RIQCreateRouteFragment - exception - $e ---> ")
        }
        try {
            // When an edit swaps one record for another, the marker of the record the presenter
            // had selected is removed.
            if (actionType == Constants.EDIT && recordChanged) {
                if (MainActivity.zmapMap.getMarker(createRoutePresenter?.selectedModID.toString() + "_" + createRoutePresenter?.selectedRecordID.toString()) != null) {
                    MainActivity.zmapMap.removeMarker(
                        (createRoutePresenter?.selectedModID.toString() + "_" + createRoutePresenter?.selectedRecordID.toString())
                    )
                }
            }

            // ADD draws plain orange markers. EDIT numbers them in list order, and only records
            // that have ids advance the number.
            var pos = 0
            selectedRecords!!.forEach { record ->
                if (record.recordID != null && record.moduleId != null) {
                    try {
                        // lat and lon are required; a record without them throws, which is logged,
                        // and the loop carries on with the next record.
                        val marker =ZMarker(record.moduleId.toString() + "_" + record.recordID.toString(),record.lat!!,record.lon!!)

                        if (actionType == Constants.ADD) {
                            createRoutePresenter?.changeMarkerColor(marker,R.drawable.rq_def_marker_orange)
                        } else {
                            pos++
                            marker.setMarkerText(pos.toString())
                            marker.setMarkerTextColor("#FFFFFF")
                            marker.setMarkerTextSize(10)
                            marker.setMarkerSize(MainActivity.mainInstance.resources.getDimension(R.dimen.marker_size_dimens).toInt())
                            createRoutePresenter?.changeMarkerColor(marker,R.drawable.rq_waypoint_marker_selected_orange)
                        }
                    } catch (e: Exception) {
                        RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- updateWaypoint() ~   exception  >   $e --->")
                    }
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- updateWaypoint() ~   exception  >   $e --->")
        }


        // The presenter's holders are cleared so the adapter builds new ones for the updated list.
        createRoutePresenter?.createRouteHolders?.clear()
        if(routeType != Constants.SCHEDULED){
            isActionBtnEnabled()
        }
        // Sorting happens before the refresh, so the list appears in start time order.
        arrangeWaypointPosition()

        recyclerView!!.adapter!!.notifyDataSetChanged()
        // Back to -1 so the next update appends unless a new index is set.
        createRoutePresenter?.durationPosition = -1
    }

    /**
     * Hides the main menu and submenu again every time the sheet resumes.
     */
    override fun onResume() {
        super.onResume()
        MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.GONE
        MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.GONE
    }

    /**
     * A host that implements RIQSelectedItemUpdateListener is stored here, but onCreateView later
     * replaces it with this fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RIQSelectedItemUpdateListener) {
            selectedItemUpdateListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        selectedItemUpdateListener = null
    }

    /**
     * Saves the stop list, both endpoints as JSON strings and their availability flags;
     * onCreateView restores them when the saved list is present.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(Constants.ADD_RECORD_OBJECT, selectedRecords)
        outState.putString("KEY_SAVED_ORIGIN_OBJECT", originObject.toString())
        outState.putString("KEY_SAVED_DESTINATION_OBJECT", destinationObject.toString())
        outState.putBoolean("KEY_SAVED_IS_ORIGIN_AVAILABLE", isOriginAvailable)
        outState.putBoolean("KEY_SAVED_IS_DESTINATION_AVAILABLE", isDestinationAvailable)
    }
    /**
     * Clears the main screen's create-route flag. Unless the record details sheet is showing, it
     * restores the map after an ADD discard, or in EDIT mode resets and reloads the routes details
     * list.
     */
    override fun onDestroyView(){
        super.onDestroyView()
        MainActivity.mainInstance.isCreateRouteFragment = false
        MainActivity.mainInstance.refreshGlobalSearchBarVisibility()
        // With the record details sheet in the listing frame, markers and selections stay as they
        // are.
        if(MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {
            if(actionType == Constants.ADD) {
                RouteIQLogger.log(0,"RIQCreateRouteFragment", " <--- 1onDestroyView() ~   actionType ADD  --->")
                if(isDiscardClicked) {
                    RouteIQLogger.log(0,"RIQCreateRouteFragment", " <--- 1.1 onDestroyView() ~isDiscardClicked   actionType ADD  --->")
                    if(MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {
                        // Removes this flow's endpoint and temporary markers and drops the saved
                        // route fragment references from details, listing and diary.
                        removeRouteMarkers()
                        MainActivity.mainPresenter.detailsFragment?.setSavedRouetsFragmentInstanceFromRecordDetails(null)
                        MainActivity.mainPresenter.listFragment?.setSavedRoutesFragmentInstanceFromRecordsListing(null)
                        MainActivity.mainPresenter.diaryListFragment?.diaryPresenter?.setSavedRoutesFragmentInstanceFromDiary(null)
                        MainActivity.lassoPresenter.redrawMainLassoShapes()
                        selectedRecords?.clear()
                        selectedStopMarkers.clear()
                        MainActivity.mainInstance.showSwipeButton()
                        // Colour view controls return only on a plan that supports them and only
                        // outside the routes, diary and explore modules.
                        if (PlanUtil.isFeatureSupportedinPlan(Constants.COLOR_VIEWS)) {
                            if (MainActivity.mainPresenter.isSelectedModuleRoutes == false && MainActivity.mainPresenter.isSelectedModuleDiary == false && MainActivity.mainPresenter.isSelectedModuleExplore == false) {
                                MainActivity.colorViewsController      .uiElementsShowAction()
                            }
                        }
                        // Explore refetches when the location changed and otherwise only redraws
                        // its markers; other modules refetch records or reload record markers the
                        // same way.
                        if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                            if (MainActivity.mainPresenter.isLocationUpdated) {
                                MainActivity.mainPresenter.isLocationUpdated = false
                                MainActivity.explorePresenter.fetchExplore(true)
                            } else {
                                MainActivity.explorePresenter.reloadExploreMarkersOnMap()
                            }
                        } else {
                            if (MainActivity.mainPresenter.isLocationUpdated) {
                                MainActivity.mainPresenter.fetchRecordsForAllRecordFetchTypes()
                            } else {
                                RouteIQLogger.log(0, "TEMP_LOGS", "<--- reloadRecordMarkersOnMap called from onDestroyView in Create Route  fragmemnt")
                                MainActivity.mainPresenter.reloadRecordMarkersOnMap()
                            }
                        }
                    }
                    // Called only after a discard in ADD mode.
                    MainActivity.mainPresenter.setCreateRouteFragment(null)
                } else {
                    RouteIQLogger.log(0,"RIQCreateRouteFragment", "<--- 1.2 onDestroyView() ~   actionType ADD  isDiscardClicked not clicked--->")
                }
            }else{
                // EDIT mode, discarded or not, resets the routes details selection and reloads its
                // list.
                if(isDiscardClicked) {
                    RouteIQLogger.log(
                        0,RouteIQLogger.RIQ_EXCEPTION,
                       " --->RIQCreateRouteFragment<--- 2 onDestroyView()  discard~   actionType EDIT  --->"
                    )
                }
                RouteIQLogger.log(
                    0,RouteIQLogger.RIQ_EXCEPTION,
                    " --->RIQCreateRouteFragment<--- 2 onDestroyView() ~   actionType EDIT  --->")
                MainActivity.mainPresenter.routesDetailsFragment?.indexOfSelectedItem = -1
                MainActivity.mainPresenter.routesDetailsFragment?.routesPresenter?.loadingRoutesDetailsList(true)
            }
        }

        // Switches the select-all buttons back when select-all was used during this flow.
        if(isSelectAllClicked){
            MainActivity.mainInstance.interChangeSelectAllFabColors(false)
            isSelectAllClicked = false
        }
        MainActivity.mainInstance.isViewOnClickEnabled(true)
    }
    /**
     * Removes the two endpoint markers and the temporary markers, then empties the temporary id
     * list.
     */
    private fun removeRouteMarkers() {
        MainActivity.zmapMap.removeMarker(originMarkerId)
        MainActivity.zmapMap.removeMarker(destinationMarkerId)

        if (tempAddedMarkerIdList.isNotEmpty()) {
            MainActivity.zmapMap.removeMarkers(tempAddedMarkerIdList)
            tempAddedMarkerIdList.clear()
        }

    }

    /**
     * Takes a new origin or destination from the stop dialog, redraws markers, updates the rows
     * and removes from the stop list any stop that just became that endpoint.
     */
    override fun onUpdateOriginDestination(
        jsonObject: JSONObject,
        isOriginOrDestination: String,
        promotedWaypoint: Records?
    ) {
        RouteIQLogger.log(0, "RIQ_ROUTE", "<--- RIQCreateRouteFragment - onUpdateOriginDestination called --->")

        if (isOriginOrDestination == Constants.ORIGIN) {
            isOriginAvailable = true
            try {
                // The old endpoint's marker is removed by its REC_NAME value; a missing key or
                // marker is only logged.
                MainActivity.zmapMap.removeMarker(originObject.getString(Constants.REC_NAME))
            } catch (e: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- onUpdateOriginDestination() ~ origin removeMarker >  exception  >   $e --->")
            }
            // The old origin is copied so refreshStopMarker can draw it again as a normal stop.
            val originObj = JSONObject(originObject.toString())
            // The passed object itself becomes originObject, so later in-place edits here, such as
            // durations or deletion, also change the caller's instance.
            originObject = jsonObject
            refreshOriginAndDestinationMarkers()
            refreshStopMarker(originObj)
        }
        // Same replacement for the destination; only the object matching the title changes.
        if (isOriginOrDestination == Constants.DESTINATION) {
            isDestinationAvailable = true
            try {
                MainActivity.zmapMap.removeMarker(destinationObject.getString(Constants.REC_NAME))
            } catch (e: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- onUpdateOriginDestination() ~  destination removeMarker >  exception  >   $e --->")
            }
            val destObj = JSONObject(destinationObject.toString())
            destinationObject = jsonObject
            refreshOriginAndDestinationMarkers()
            refreshStopMarker(destObj)
        }
        try {
            // Only a flexible route needs both endpoints, so only it is rechecked here.
            if (routeType != Constants.SCHEDULED) {
                isActionBtnEnabled()
            }
            // Updating the rows also recounts stops and restyles the button.
            setOriginAndDestination(originObject, destinationObject)
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- RIQCreateRouteFragment - exception -  $e--->")
        }
        // Remove the select stops when the origin or destination is converted to promoted waypoint
        if (promotedWaypoint != null) {
            // isSameRouteStop finds the promoted stop; it is removed from both lists and the last
            // appointment time is reset, so the next scheduled suggestion is recomputed.
            val index = selectedRecords?.indexOfFirst { RoutePointPayloadUtil.isSameRouteStop(it, promotedWaypoint) } ?: -1
            if(index != -1){
                val record = selectedRecords?.removeAt(index)
                selectedStopMarkers.removeIf { it.markerId == "${record?.moduleId}" + "_" + "${record?.recordID}" }
                createRoutePresenter?.lastAppoinmentTimeInMillis = null
                createRoutePresenter?.duration = 0
                recyclerView?.adapter?.notifyDataSetChanged()
            }
        }else if (jsonObject.has(Constants.RECORD_ID) && (jsonObject.get(Constants.RECORD_ID) == null || jsonObject.get(Constants.RECORD_ID) is Long)) {
            // A favourite place as origin / destination leaves the selected stops untouched
            var isSelectedStopPromotedWaypointRemoved = false
            // The module is resolved from MODULE_ID, and the RECORD_ID value is matched against
            // each stop's own id.
            val modulesId = jsonObject.get(Constants.RECORD_ID) as Long
            // The module comes from MODULE_ID; a favourite place endpoint never matches a selected
            // stop.
            val module = MainPresenter.modulesMetaPresenter.getModuleFor(jsonObject.optLong(Constants.MODULE_ID))
            if (module?.defModId == Constants.DEF_MOD_ID_FAVOURITE_PLACES) {
                isSelectedStopPromotedWaypointRemoved = true
            }
            // The first stop whose recordID equals the endpoint's RECORD_ID is removed; module ids
            // are not compared.
            if (!isSelectedStopPromotedWaypointRemoved) {
                for (record in selectedRecords!!) {
                    if (record.recordID == modulesId) {
                        selectedRecords?.remove(record)
                        selectedStopMarkers.removeIf { it.markerId == "${record.moduleId}" + "_" + "${record.recordID}" }
                        createRoutePresenter?.lastAppoinmentTimeInMillis = null
                        // Stops right after the removal, because iterating on after changing the
                        // list would throw ConcurrentModificationException.
                        break
                    }
                }
                // Reset and refresh run even when no stop matched.
                createRoutePresenter?.duration = 0
                recyclerView?.adapter?.notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * Stop dialog callback; handled the same way as an update.
     */
    override fun addWaypointUpdate(record: Records, recordChanged: Boolean) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQCreateRouteFragment -  addWaypointUpdate called  --->")
        updateWaypoint(record, recordChanged)
    }

    /**
     * Picks the toast naming the missing endpoint or endpoints; when both exist nothing is shown.
     */
    fun showToastMessage(origin: Boolean, destination: Boolean) {
        if (!origin && !destination) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ROUTE_START_END_POINT_MANDATORY)
        } else if (!origin && destination) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ROUTE_START_POINT_MANDATORY)
        } else if (origin && !destination) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ROUTE_END_POINT_MANDATORY)
        }
    }

    // when lasso / select all results are assigned
    fun updateSelectedRecords(newRecord: ArrayList<Records>) {
        // Merges a lasso or select-all result into the stops. New records take start and end times
        // from matching listing records, and existing stops with the same recordID are replaced by
        // the new ones, which are appended at the end.
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW, "<--- RIQCreateRouteFragment - Lasso / select all action - records count: ${newRecord.size}"
        )

        val oldRecords: ArrayList<Records> = ArrayList()
        val oldStopsMarkers: ArrayList<ZMarker> = ArrayList()
        val newStopsMarkers = ArrayList<ZMarker>()
        // Only new records already on the map contribute markers.
        for (record in newRecord) {
            val marker1 = MainActivity.mapUtil.getMarker("${record.moduleId}_${record.recordID}")
            if (marker1 != null) {
                newStopsMarkers += marker1
            }
        }

        createRoutePresenter?.duration = 0
        // Matching is by recordID only; times are copied only where the listing has a value.
        for(data in MainActivity.mainPresenter.recordsListing){
            for(newData in newRecord){
                if (data.recordID == newData.recordID){
                    if(data.start_datetime != null){
                        newData.start_datetime= data.start_datetime
                    }
                    if(data.end_datetime != null){
                        newData.end_datetime = data.end_datetime
                    }
                }
            }
        }
        // Example: stops [A, B] and new [B, C] give [A, B, C], where B is the new instance and now
        // sits after A.
        if ((!selectedRecords.isNullOrEmpty())) {
            selectedRecords!!.forEach { record ->
                newRecord.forEach { newRecordItem ->
                    if (newRecordItem.recordID == record.recordID) {
                        oldRecords += record
                        val marker = MainActivity.mapUtil.getMarker("${record.moduleId}_${record.recordID}")
                        if (marker != null) {
                            oldStopsMarkers += marker
                        }
                    }
                }
            }
            selectedRecords?.removeAll(oldRecords)
            selectedStopMarkers.removeAll(oldStopsMarkers)
            selectedRecords?.addAll(newRecord)
            selectedStopMarkers.addAll(newStopsMarkers)
        } else {
            // With no stops yet the new records are simply added; a null list stays null.
            selectedRecords?.addAll(newRecord)
            selectedStopMarkers.addAll(newStopsMarkers)
        }
        recyclerView?.adapter?.notifyDataSetChanged()

        // Recounting the stops also restyles the button.
        setOriginAndDestination(originObject, destinationObject)
    }


    // update the selected marker records when select all is tapped
    fun selectAll(newRecord: ArrayList<Records>) {
        // Replaces the stop list with the select-all result. Entries of tempAddedStopList not in
        // that result are kept first, then updateSelectedRecords appends the new ones.
        isSelectAllClicked = true
        selectedRecords?.clear()
        selectedStopMarkers.clear()

        val newRecordIds = newRecord.map { it.recordID }
        // Example: kept [X, Y] and a new result [Y, Z] keep X, and the list becomes [X, Y, Z].
        val diffRecord = tempAddedStopList.filter { record ->
            record.recordID !in newRecordIds
        }
        val diffMarkers = ArrayList<ZMarker>()
        for (record in diffRecord) {
            MainActivity.mapUtil.getMarker("${record.moduleId}_${record.recordID}")?.let { diffMarkers.add(it) }
        }
        selectedRecords?.addAll(diffRecord)
        selectedStopMarkers.addAll(diffMarkers)

        MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.GONE
        MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.GONE
        updateSelectedRecords(newRecord)
    }

    /**
     * The new name is not used; the button state is recomputed from the field.
     */
    fun isRouteNameEdited(newRouteName: String) {
        isActionBtnEnabled()
    }

  
    /**
     * Undoes a selection: every marker except current location and the two endpoints goes back to
     * blue, the stops and lasso shapes are cleared and the count resets to zero.
     */
    fun removeSelectAll() {
        MainActivity.zmapMap.allMarkers.forEach {
            val markerId = it.markerId
            // Markers are matched by substring, so any id containing an endpoint's id is skipped
            // as well.
            if (!markerId.contains("CurrentLocationMarker") && !markerId.contains(originMarkerId) && !markerId.contains(
                    destinationMarkerId
                )
            ) {
                createRoutePresenter?.updateMarkerColor(
                    it, R.drawable.rq_def_marker_blue
                )
            }
        }
        selectedRecords?.clear()
        selectedStopMarkers.clear()
        MainActivity.lassoPresenter.removeAllTempShapesFromMap()
        createRoutePresenter?.duration = 0
        updateDuration(0)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * month is a zero-based Calendar month because it goes straight into Calendar.set.
     * selectedDate adds one to it, so month 0 is stored as "…-1-…". selected_starttime holds the
     * picked date and time in seconds.
     */
    fun updateStartTime(hr: Int, min: Int, date: Int, month: Int, year: Int) {
        // Sets the route start from explicit parts and, unlike the picker path, always rewrites
        // the route name through updateRouteName.
        startMins = min
        startHours = hr

        // Time rows refresh first, since the fallback range depends on startHours and startMins.
        updateOriginStartTimeDisplay()
        updateDestinationTimeDisplay()
        val calenderInstance = DateTimeUtil.getCalenderInstance()
        // Calendar.set(year, month, date) moves only the date, which is enough for the weekday and
        // month names below.
        calenderInstance[year, month] = date
        val day = simpledateformat.format(calenderInstance.timeInMillis)
        val monthName = simpleMonthformat.format(calenderInstance.timeInMillis)
        RouteIQLogger.log(0, "TEMP_LOGS","<--- RIQCreateRouteFragment - TTT updateStartTime  value - \"$day, $date $monthName, "+year+"\" ---> ")

        // Shown as "<weekday>, <day> <month name>, <year>".
        routeStartDateTV!!.text = "$day, $date $monthName, $year"

        selectedDateMonth = month
        selectedDateYear = year

        selectedDay = date
        // Hour and minute become seconds from midnight, times THOUSAND; 9:30 gives 34,200 s,
        // formatted as a time of day and then uppercased.
        timeString = timeFormat.format(DateTimeUtil.convertHourMinToSeconds(startHours!!, startMins!!) * Constants.THOUSAND).toString()
        timeString = DateTimeUtil.convertTimeStringToUpperCase(timeString!!)

        updateRouteName()

        //update selected date and time
        selectedDate =
            selectedDay.toString() + "-" + (selectedDateMonth!! + 1) + "-" + selectedDateYear
        // Recomputed after selectedDate, so the seconds match the new date and time.
        selected_starttime = DateTimeUtil.getSecondsFromMillis(DateTimeUtil.getFormattedDateFromTime(selectedDate!!, hr, min).time)
        routeStartTimeTV!!.text = DateTimeUtil.getFormattedTime(startHours!!, startMins!!)
    }

    /**
     * ADD mode rebuilds the default "<module> RT <time>" name; EDIT mode reloads the route's name
     * from the arguments. The result is posted to the field and saved as RECORD_NAME_KEY, so later
     * comparisons see the new automatic name.
     */
    fun updateRouteName(){

        //Create route Route_name setText
        if (actionType.equals(Constants.ADD)) {
            routeName = "$moduleName RT $timeString"
        }else{
            routeName = MainActivity.mainInstance.getBundleValues(arguments,Constants.RECORD_NAME_KEY).toString()
        }
        // Checked again inside the posted block in case the view is gone when it runs.
        if(routeNameET != null) {
            routeNameET!!.post{
                if(routeNameET != null)
                    routeNameET!!.setText(routeName, TextView.BufferType.EDITABLE)
            }
        }
        SharedPrefUtil.put(Constants.RECORD_NAME_KEY,routeName.toString())
    }

    /**
     * Parses the reset snapshot of stops, origin and destination from preferences with Gson and
     * compares the stop count and stored route type with the current ones; a missing or malformed
     * snapshot ends in the catch and is logged.
     */
    fun isUpdateButtonEnabled(){
        try {
            val sharedpref = SharedPrefUtil.getString(Constants.RESET_RECORDS)
            val sharedOriginObj = SharedPrefUtil.getString(Constants.RESET_ORIGIN)
            val sharedDestinationObj = SharedPrefUtil.getString(Constants.RESET_DESTINATION)

            val gson = Gson()
            val listType: Type = object : TypeToken<ArrayList<Records>>() {}.type
            val type: Type = object : TypeToken<JSONObject>() {}.type
            val sharedList: ArrayList<Records> = gson.fromJson(sharedpref, listType)

            val originObj: JSONObject = gson.fromJson(sharedOriginObj, type)
            val destinationObj: JSONObject = gson.fromJson(sharedDestinationObj, type)
            var isEnabled = false
            val shared_route_type = SharedPrefUtil.getString(Constants.ROUTE_TYPE_ARG)

            if (selectedRecords!=null && sharedList.size == selectedRecords!!.size){
                isEnabled = (shared_route_type == routeType)
            }
        }catch (e:Exception){
            RouteIQLogger.log(0,"RIQ_EXCEPTION","<--- RIQCreateRouteFragment - exception - $e ---> ")
        }
    }

    /**
     * Registers for EventBus results and repaints markers for the current selection: selected
     * stops orange in ADD, numbered orange in EDIT, the rest blue. Then it refreshes the endpoint
     * rows and turns off list pagination.
     */
    override fun onStart() {

        super.onStart()
        MainActivity.mainInstance.setBottomSheetPeekHeight((this.resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_route)).toInt())
        // Paired with the unregister in onStop, so results arrive only while started.
        EventBus.getDefault().register(this)
        try {
            routeNameET?.clearFocus()
            // A null stop list throws here, and the catch only logs it.
            if (selectedRecords?.isNotEmpty()!!) {
                var selectedRecordIndex = 0
                // Each marker except current location is first set to blue, then turned orange if
                // its id contains a selected record's id as text.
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
                                    // The number goes up for each marker and record match, in map
                                    // marker order.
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
                // With no stops, ADD mode turns every record marker blue; EDIT leaves markers
                // unchanged.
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
        setOriginAndDestination(originObject, destinationObject)
        // The medium record peek height set here is the one that stays in effect.
        MainActivity.mainInstance.setBottomSheetPeekHeight((this.resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_record)).toInt())
        MainActivity.mainInstance.enablePagination(false)
        MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every Bundle posted on EventBus, on the main thread; only bundles carrying
     * USER_ID_ARG change the owner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultReceived(result: Bundle) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            " --->RIQCreateRouteFragment<---  ****onResultReceived()**** result $result   "
        )

        try {
            // The id must be a Long and the name a String; any other type is caught and logged.
            if (result.get(Constants.USER_ID_ARG) != null) {

                routeOwnerID = result.get(Constants.USER_ID_ARG) as Long
                updateOwnerName(result.get(Constants.USER_NAME_ARG) as String)
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- RIQCreateRouteFragment - exception -  $e--->")
        }
    }
    /**
     * Restores the snapshot saved in preferences: stop list, route type, the given endpoints and
     * their availability flags, then rebuilds markers, list and rows.
     */
    fun resetRecords(defaultOriginObj: JSONObject, defaultDestinationObj: JSONObject){
        val sharedpref = SharedPrefUtil.getString(Constants.RESET_RECORDS)
        // Cleared so the next scheduled suggestion is computed from the restored stops.
        createRoutePresenter!!.lastAppoinmentTimeInMillis = null
        val gson = Gson()
        val listType: Type = object : TypeToken<ArrayList<Records>>() {}.type
        val sharedList: ArrayList<Records> = gson.fromJson(sharedpref, listType)
        val sharedSelectedMarkers:ArrayList<ZMarker> = arrayListOf()
        val shared_route_type = SharedPrefUtil.getString(Constants.ROUTE_TYPE_ARG)

        // Only snapshot records that are still on the map get markers.
        sharedList.forEach {
            MainActivity.mapUtil.getMarker("${it.moduleId}_${it.recordID}")?.let { marker ->
                sharedSelectedMarkers.add(marker)
            }
        }
        // updateRouteType runs while the current endpoints and stops are still in place, so any
        // scheduled-to-flexible conversion applies to them before they are replaced.
        if (shared_route_type == Constants.FLEXIBLE){
            routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition( RIQStringsConstants.getInstance().FLEXIBLE_TIMING))
            updateRouteType(RIQStringsConstants.getInstance().FLEXIBLE_TIMING)
        }else{
            routeTypeSelectionSpinner.setSelection(spinnerAdapter.getPosition( RIQStringsConstants.getInstance().SCHEDULED_TIMING))
            updateRouteType(RIQStringsConstants.getInstance().SCHEDULED_TIMING)
        }
        // The given objects replace the endpoints themselves, as in onUpdateOriginDestination.
        originObject =  defaultOriginObj
        destinationObject = defaultDestinationObj
        isOriginAvailable = SharedPrefUtil.getBoolean(Constants.IS_ORIGIN_AVAILABLE_ARG)
        isDestinationAvailable = SharedPrefUtil.getBoolean(Constants.IS_DESTINSTION_AVAILABLE_ARG)
        // Runs before the stop list is replaced, so it sees the old stops; setOriginAndDestination
        // below restyles the button again.
        isActionBtnEnabled()
        // The raw stored value; anything other than FLEXIBLE was applied above as scheduled.
        routeType = shared_route_type

        selectedRecords?.clear()
        selectedStopMarkers.clear()
        createRoutePresenter?.duration = 0
        // The list parsed from the snapshot becomes the stop list itself.
        selectedRecords = sharedList
        selectedStopMarkers.addAll(sharedSelectedMarkers)
        createRoutePresenter?.createRouteHolders?.clear()
        recyclerView?.adapter?.notifyDataSetChanged()
        setOriginAndDestination(originObject, destinationObject)
        createRoutePresenter?.durationPosition = -1
    }

    /**
     * If the record details fragment was opened from search and sits in the records
     * listing bottom sheet frame, marks it as opened from the records list again.
     */
    private fun restoreEmbeddedModeForSearchOpenedDetails() {
        // The details fragment is found by the tag "RIQRecordDetailsFragment" and changed only
        // when it was opened from search and sits in the listing frame.
        val detailsFragment = MainActivity.mainInstance
            .supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment") as? RIQRecordDetailsFragment
        if (detailsFragment != null && detailsFragment.openedFromSearch
            && detailsFragment.id == R.id.records_listing_bottom_sheet_frame
        ) {
            detailsFragment.isFromRecordsList = true
        }
    }

    /**
     * Discard confirmed. The flags must be set before the pop, because the view teardown that
     * follows reads isDiscardClicked.
     */
    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        MainActivity.mainPresenter.setCreateRouteFragment(null)
        isDiscardClicked = true
        MainActivity.mainPresenter.inCreateRouteFlow = false
        dialogInterface.dismiss()
        if (actionType == Constants.EDIT) {
            MainActivity.mainInstance.hideExtendedFabsonMap()
        }else if(actionType == Constants.ADD){
            MainActivity.mainInstance.showExtendedFabsonMap()
        }
        // Restore the search-opened details fragment before popping this fragment.
        restoreEmbeddedModeForSearchOpenedDetails()
        // Pops back to and including the entry named "RIQCreateRouteFragment", at once.
        MainActivity.mainInstance.supportFragmentManager.popBackStackImmediate("RIQCreateRouteFragment",FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // After the pop, the menus, listing frame and half-expanded sheet of the main screen come
        // back.
        MainActivity.mainInstance.updateMenuBarsForVisiblePage()
        MainActivity.mainInstance.bottomsheetRecordListingFrame.visibility = View.VISIBLE
        MainActivity.bottomSheetBehavior?.state =BottomSheetBehavior.STATE_HALF_EXPANDED

    }

    /**
     * Cancel keeps the sheet open, and clearing both flags means a later dialog callback cannot
     * dismiss it.
     */
    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        isDiscardClicked = false
        isKeyBoardDownClicked = false
        dialogInterface.dismiss()
    }

    /**
     * ADD mode clears selections and reloads record markers unless the record details sheet is
     * showing, then detaches from the presenter. EDIT mode clears the map.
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
            MainActivity.mainInstance.isCreateRouteFragment = false
            MainActivity.mainPresenter.setCreateRouteFragment(null)
        } else {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQCreateRouteFragment -3onDismiss in CreateRoutesFragment else}")
            MainActivity.mainInstance.clearMap()
        }
        // Super runs last, after the main screen state has been adjusted.
        super.onDismiss(dialog)
    }

    /**
     * The height can only be set once the dialog is shown, when the design_bottom_sheet frame
     * exists.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener { dialogInterface ->
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                setDialogHeight(bottomSheetDialog)
            }
        }
    }

    /**
     * Fixes the sheet at 97% of the screen height (a 2000 px screen gives 1940 px), expanded, not
     * draggable and never collapsed.
     */
    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.skipCollapsed = true
        val layoutParams = bottomSheet.layoutParams
        layoutParams?.height = (resources.displayMetrics.heightPixels * 0.97).toInt()
        bottomSheet.layoutParams = layoutParams
        behavior.isDraggable = false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideKeyBoard() {
        routeNameET?.let { AppUtil.hideKeyboard(it, requireContext()) }
    }

    /**
     * Sends the hardware back key to the back icon, so it opens the same discard alert; the root
     * view takes focus because key events go to the focused view.
     */
    private fun setupBackPressListener(view: View) {
        view.apply {
            isFocusableInTouchMode = true
            requestFocus()
            // Only ACTION_DOWN is handled, so one press does not open the alert twice.
            setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    backBtn?.performClick()
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Decides whether saving is allowed and styles the button to match. With both endpoints, every
     * stop needs timing and no endpoint may lack its window. A flexible route without both
     * endpoints is never allowed. Other route types, including an unset one, follow the same
     * timing rules. A non-blank name is then required.
     */
    fun isActionBtnEnabled(): Boolean {
        var isEnabled = if (isDestinationAvailable && isOriginAvailable) {
            createRoutePresenter!!.isDurationNotAvailable == false && isOriginOrDestinationScheduleMissing() == false
        } else if (routeType == Constants.FLEXIBLE) {
            false
        } else {
            createRoutePresenter!!.isDurationNotAvailable == false && isOriginOrDestinationScheduleMissing() == false
        }

        routeName = routeNameET?.text.toString()
        if (isEnabled) {
            isEnabled = routeName!!.trim().isNotEmpty() && !routeName.isNullOrEmpty()
        } else {
            // Exception: a scheduled route with no stops and isDurationNotAvailable set is enabled
            // even when the checks above failed, without checking the name.
            if (selectedRecords?.isEmpty() == true && (createRoutePresenter!!.isDurationNotAvailable && routeType == Constants.SCHEDULED)) {
                isEnabled = true
            }

        }
        if (isEnabled) {
            createRouteBtn?.alpha = 1f
            createRouteBtn?.isActivated = true
        } else {
            createRouteBtn?.alpha = 0.5f
            createRouteBtn?.isActivated = false
        }
        // With stops, the count check can dim the button again when the plan limit is exceeded.
        if (selectedRecords?.isEmpty() == false && isEnabled) {
            getWaypointCount()
        }

        return isEnabled
    }

    /**
     * Opens the favourite place dialog with the title, the favourite places and the current stops.
     */
    fun updateOriginDestination() {
        val riqFavoritePlaceDialogFragment = RIQFavoritePlaceDialogFragment()
        riqFavoritePlaceDialogFragment.createRouteFragment = this
        val arguments = Bundle().apply {
            putString(Constants.TITLE, favPlaceActionType)
            putSerializable(Constants.FAVOURITE_PLACES, favPlaceList)
            putSerializable(Constants.STOPS_LIST_ARG, selectedRecords)
        }

        riqFavoritePlaceDialogFragment.arguments = arguments
        riqFavoritePlaceDialogFragment.show(parentFragmentManager, riqFavoritePlaceDialogFragment.TAG)

    }

    /**
     * Opens the origin dialog with timing forced on and its start time picker open; the flag picks
     * the time tab over the date tab.
     */
    private fun openRouteStartTimeViaOrigin(autoOpenOnTimeTab: Boolean = false) {
        // Opens the origin dialog with its start time picker shown
        showAddEditStopDialogFragment(Constants.ORIGIN, forceAppointmentDurationOn = true, autoOpenStartTimePicker = true, autoOpenOnTimeTab = autoOpenOnTimeTab)
    }

    /**
     * Same test as updateOriginStartTimeDisplay: keys present and the label no longer the
     * placeholder.
     */
    private fun isOriginSet(): Boolean =
        originObject.length() != 0 && originTV?.text != RIQStringsConstants.instance.ADD_START_POINT


    /**
     * For a scheduled route, origin or destination has an appointment duration but the
     * stored object is missing start/end datetime keys — block Save until time is set.
     */
    private fun isOriginOrDestinationScheduleMissing(): Boolean {
        // For example, a scheduled route whose origin holds only MEETING_DURATION_MINS 30 counts
        // as missing; an empty endpoint never does.
        if (routeType != Constants.SCHEDULED) return false
        fun isMissing(obj: JSONObject): Boolean {
            if (obj.length() == 0) return false
            if (obj.has(Constants.START_DATETIME) && obj.has(Constants.END_DATETIME)) return false
            return hasAnyAppointmentDuration(obj)
        }
        return isMissing(originObject) || isMissing(destinationObject)
    }

    /**
     * Applies a value from the Compose picker to every start field and the views. It renames the
     * route only when the name still equals the saved automatic name, and sets selected_starttime
     * last, after selectedDate is rebuilt.
     */
    private fun applyPickedStartDateTime(picked: LocalDateTime) {
        val year = picked.year
        // LocalDateTime months run from 1 to 12; the fields here use Calendar's 0 to 11.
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
        val recordName = SharedPrefUtil.getString(Constants.RECORD_NAME_KEY)
        // A name the user typed differs from the saved automatic name and is kept.
        if (recordName == routeNameET?.text.toString()) {
            var seconds = DateTimeUtil.convertHourMinToSeconds(hour, minute)
            timeString = timeFormat.format(seconds * Constants.THOUSAND)
            timeString = DateTimeUtil.convertTimeStringToUpperCase(timeString!!)
            updateRouteName()
        }
        // Endpoint rows refresh only when the endpoint is set, since the fallback range uses the
        // new start.
        if (originObject.length() != 0 && originTV!!.text != RIQStringsConstants.instance.ADD_START_POINT) {
            updateOriginStartTimeDisplay()
        }
        if (destinationObject.length() != 0 && destinationTV!!.text != RIQStringsConstants.instance.ADD_END_POINT) {
            updateDestinationTimeDisplay()
        }
        // selected_starttime holds the picked date and time in seconds.
        isStartTimeUpdated = true
        selected_starttime = DateTimeUtil.getSecondsFromMillis(DateTimeUtil.getFormattedDateFromTime(selectedDate!!, hour, minute).time)
    }

    /**
     * Opens the stop dialog for the origin or destination, in EDIT mode when that endpoint exists,
     * with suggested start values; the flags ask it to force timing on and open its picker.
     */
    fun showAddEditStopDialogFragment(title: String, forceAppointmentDurationOn: Boolean = false, autoOpenStartTimePicker: Boolean = false, autoOpenOnTimeTab: Boolean = false) {
        val riqAddEditStopDialogFragment = AddEditStopDialogFragment()
        riqAddEditStopDialogFragment.setCreateRouteFragment(this)
        val arguments = Bundle()
        arguments.putString(Constants.TITLE, title)
        arguments.putString(Constants.ROUTE_TYPE, routeType)
        // The inner if picks the availability flag that belongs to the title.
        arguments.putString(Constants.ACTION_TYPE, if (if (title == Constants.ORIGIN) isOriginAvailable else isDestinationAvailable) Constants.EDIT else Constants.ADD)
        arguments.putBoolean(Constants.FORCE_APPOINTMENT_DURATION_ON_ARG, forceAppointmentDurationOn)
        arguments.putBoolean(Constants.AUTO_OPEN_START_TIME_PICKER_ARG, autoOpenStartTimePicker)
        arguments.putBoolean(Constants.AUTO_OPEN_ON_TIME_TAB_ARG, autoOpenOnTimeTab)
        // The destination suggestion is the previous stop's end plus 30 minutes, or else the route
        // start with nothing added.
        if (title == Constants.DESTINATION) {
            // Start from the previous stop's end time plus half an hour,
            // or else from the route start time.
            val previousEndMillis = getPreviousStopEndTimeMillis()
            if (previousEndMillis != null) {
                val calendar: Calendar = DateTimeUtil.getCalenderInstance()
                calendar.timeInMillis = previousEndMillis
                calendar.add(Calendar.MILLISECOND, Constants.HALF_AN_HR_IN_MILLIS)
                arguments.putInt(Constants.START_HOURS_ARG, DateTimeUtil.getHourOfDayFromCalender(calendar))
                arguments.putInt(Constants.START_MINS_ARG, DateTimeUtil.getMinsFromCalender(calendar))
                arguments.putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis))
            } else if (selected_starttime != null) {
                val calendar: Calendar = DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(selected_starttime!!))
                arguments.putInt(Constants.START_HOURS_ARG, DateTimeUtil.getHourOfDayFromCalender(calendar))
                arguments.putInt(Constants.START_MINS_ARG, DateTimeUtil.getMinsFromCalender(calendar))
                arguments.putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis))
            }
        } else {
            // The origin suggestion is the route start itself, when known.
            if (selected_starttime != null) {
                val calendar: Calendar = DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(selected_starttime!!))
                arguments.putInt(Constants.START_HOURS_ARG, DateTimeUtil.getHourOfDayFromCalender(calendar))
                arguments.putInt(Constants.START_MINS_ARG, DateTimeUtil.getMinsFromCalender(calendar))
                arguments.putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromMillis(calendar.timeInMillis))
            }
        }
        riqAddEditStopDialogFragment.arguments = arguments

        // Only one stop dialog is shown at a time; a new one opens only when
        // findLiveOrDismissStale returns null.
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

    /**
     * A pending picker request. Each click builds a new lambda, and data class equality compares
     * it by reference, so every request differs from the one before and remember(picker) builds a
     * new callback.
     */
    private data class PendingDateTimePicker(
        val initialDateTime: String?,
        val initialTabIndex: Int,
        val onPicked: (LocalDateTime) -> Unit
    )

    /**
     * Applies an endpoint result from the stop dialog: first the point itself, then its timing
     * change when the timing feature is on, then the stop count and button.
     */
    internal fun handleOriginDestinationSetToCreateRouteFlow(event: OriginDestinationToCreateRouteSet) {
        event.pickedPoint?.let {
            onUpdateOriginDestination(it, event.title, event.promotedWaypoint)
        }

        /**
         * With the feature off, every timing change is treated as None.
         */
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
                // ClearAll removes both the duration and the window from the endpoint.
                applyOriginDestinationDuration(changes.title, null)
                clearOriginDestinationScheduledTime(changes.title)
            }

            AddEditStopPointChanges.None -> Unit
        }

        /**
         * Recounted after every event, since timing decides whether endpoints count as stops.
         */
        updateDuration(createRoutePresenter?.duration ?: 0)
        isActionBtnEnabled()
    }

    /**
     * Sets or removes a minute duration on one endpoint in place. A duration replaces any window
     * and drops a CUSTOM time type; null removes only the duration.
     */
    fun applyOriginDestinationDuration(title: String, durationMins: Int?) {
        val target = if (title == Constants.ORIGIN) originObject else destinationObject
        if (durationMins != null) {
            // A window and a duration are not kept together here, so hasAppointmentDuration gives
            // one answer per route type.
            target.put(Constants.MEETING_DURATION_MINS, durationMins)
            target.remove(Constants.START_DATETIME)
            target.remove(Constants.END_DATETIME)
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

    /**
     * Stores a scheduled window from epoch seconds in the API format and marks the time type
     * CUSTOM; an origin window also moves the route start to its beginning.
     */
    fun applyOriginDestinationScheduledTime(title: String, startSecs: Long, endSecs: Long) {
        val target = if (title == Constants.ORIGIN) originObject else destinationObject
        val apiDateFormat= DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT)
        // Seconds become milliseconds for Date before formatting.
        target.put(Constants.START_DATETIME,apiDateFormat.format(Date(DateTimeUtil.getMillisecondsFromSecond(startSecs))))
        target.put(Constants.END_DATETIME,apiDateFormat.format(Date(DateTimeUtil.getMillisecondsFromSecond(endSecs))))
        target.put(Constants.MEETING_TIME_TYPE, Constants.CUSTOM)
        if (title == Constants.ORIGIN) {
            syncRouteStartTimeFromOrigin(startSecs)
            updateOriginStartTimeDisplay()
        } else {
            updateDestinationTimeDisplay()
        }
    }

    /**
     * Makes the route start equal to the origin's start. Example: a start at 08:15 on day 3 of
     * zero-based month 4 sets startHours 8, startMins 15 and selectedDate "3-5-<year>".
     */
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
        // Calendar.MONTH is zero-based, matching selectedDateMonth.
        selectedDateMonth = cal.get(Calendar.MONTH)
        selectedDay = cal.get(Calendar.DAY_OF_MONTH)
        selectedDate = "$selectedDay-${selectedDateMonth!! + 1}-$selectedDateYear"
        isStartTimeUpdated = true
        routeStartTimeTV?.text =
            DateTimeUtil.getFormattedTime(startHours!!, startMins!!)
        routeStartDateTV?.text = DateTimeUtil.getFormattedDayFromDate(
            selectedDay!!, selectedDateMonth!!, selectedDateYear!!, selectedDay!!
        )
        // The route is renamed only while the field still holds the saved automatic name.
        val auto = SharedPrefUtil.getString(Constants.RECORD_NAME_KEY)
        if (auto == routeNameET?.text.toString()) {
            timeString = timeFormat.format(cal.timeInMillis).toString()
            timeString = DateTimeUtil.convertTimeStringToUpperCase(timeString!!)
            updateRouteName()
        }
    }

    /**
     * Removes the window from one endpoint, plus the time type when it is CUSTOM, and refreshes
     * that endpoint's row.
     */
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
      * Example, when ONE_HOUR_IN_MINUTES is 60: 45 gives "45 <MIN>", 90 gives "1 <HOUR> 30 <MIN>",
      * and 120 gives "2 <HOUR>".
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

    /**
     * Counts stops plus endpoints that have any timing, and dims the button when the plan limit is
     * exceeded. It brightens the button only for a flexible route with both endpoints, or a
     * scheduled route whose stops all have timing, and otherwise leaves it as it was.
     */
    fun getWaypointCount() : Int  {
        // selectedRecords must be non-null; a null size fails the cast to Int.
        var waypointCount = selectedRecords?.size as Int
        if (hasAnyAppointmentDuration(originObject)) waypointCount += 1
        if (hasAnyAppointmentDuration(destinationObject)) waypointCount += 1
        if (waypointCount > PlanUtil.getMaxStopsPerRouteValue()) {
            createRouteBtn?.setAlpha(0.5f)
            createRouteBtn?.setActivated(false)
        } else if (routeType == Constants.FLEXIBLE && isOriginAvailable && isDestinationAvailable) {
            createRouteBtn?.setAlpha(1.0f)
            createRouteBtn?.setActivated(true)
        } else if (routeType == Constants.SCHEDULED) {
            if(createRoutePresenter?.isDurationNotAvailable == false){
                createRouteBtn?.setAlpha(1.0f)
                createRouteBtn?.setActivated(true)
            }
        }
        return waypointCount
    }

    /**
     * The message gets the plan limit stored in onCreateView.
     */
    fun showMaxWaypointCountToast() {
        ToastUtil.displayFailureMessage(routeModuleStopsCountArr?.let { RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EXCEED_WAYPOINT_COUNT, it) }.toString())
    }

    /**
     * Collections.sort is stable, so stops with equal or missing start times keep their order.
     */
    fun arrangeWaypointPosition() {
        selectedRecords?.let { Collections.sort(it, DurationComparator()) }
    }

    /**
     * Clicks go through RIQSafeClickListener with a default duration of 1200 ms.
     */
    private fun View.setOnCLick(duration: Long = 1200, doClick: (view: View) -> Unit) {
        setOnClickListener(RIQSafeClickListener(duration, doClick))
    }

    /**
     * Orders stops by meetingStartDatetime with its own compareTo; stops without it go last.
     */
    private class DurationComparator : Comparator<Records?> {
        override fun compare(o1: Records?, o2: Records?): Int {
            val start1 = o1?.meetingStartDatetime
            val start2 = o2?.meetingStartDatetime
            // Two missing times count as equal, so those stops keep their relative order.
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
