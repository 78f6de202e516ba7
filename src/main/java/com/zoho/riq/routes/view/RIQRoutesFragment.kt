/*
 * Shows one route's detail page inside the main activity's bottom sheet: the stops list, toolbar
 * stats, a completion dashboard, and a more-options menu for adding stops, editing, renaming,
 * downloading, ending, opening the linked meeting and deleting. The fragment is the view for
 * RIQRoutesPresenter, which initViews creates and which owns the route data (routeObjectArrayList,
 * routesRecordList); the presenter calls back into showProgress/hideProgress, updateRouteStats,
 * notifyDataSetChanged and the rest. Much of the screen is MainActivity's shared widgets, so view
 * creation, onStart, onStop and onDestroyView hide, show and rewire them. Route data survives view
 * re-creation through onDestroyView or retainRouteObjects and is restored in initViews, which must
 * run before anything touches routesPresenter.
 */
package com.zoho.riq.routes.view

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataParser
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.adapter.RIQRoutesAdapter
import com.zoho.riq.routes.interactor.RIQItemMoveCallback
import com.zoho.riq.routes.interactor.RIQRoutesView
import com.zoho.riq.routes.model.ExportFormat
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.presenter.RIQRoutesPresenter
import com.zoho.riq.routes.routeUtil.CommonUtil
import com.zoho.riq.routes.routeUtil.RouteEditableUtil
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.download.FileDownloadUtil
import com.zoho.riq.util.toastutil.ToastUtil

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RIQRoutesFragment: RoundedBottomSheetDialogFragment(),
    RIQRoutesView, PopupMenu.OnMenuItemClickListener, RIQAlertDialogUtil.onClickListener {

    /**
     * Used as the log prefix and also as the tag looked up in parentFragmentManager after the back
     * button pops a search-opened page.
     */
    val TAG : String = "RIQRoutesFragment"
    /**
     * Read from arguments in initViews with getLong, which yields 0 when the key is absent; the
     * value is copied into the presenter with !!.
     */
    var moduleID: Long? = 0
    var recordID: Long? = 0
    /**
     * Position of the current stop row, -1 when there is none; halfExpStateFabsHandling reads it
     * through MainActivity.mainPresenter.routesDetailsFragment rather than through this.
     */
    var currentPosition: Int = -1

    var previouslyClickedItem: Int = -1
    var isAddWaypointFragment: Boolean? = false
    var indexOfSelectedItem: Int = -1
    /**
     * False from showProgress until hideProgress, mirroring when clicks on this view are disabled.
     */
    var allowUiActions = true
    var moduleName: String? = null
    var recordName: String? = null
    var startDateTime : String? = null
    var routeOwnerID : Long? = null
    var endDateTime : String? = null
    var waypointsCount : Int = 0
    var routeType: String? = null
    var recordType: String? = null
    var routesActionType: String? = null

    /**
     * Kept current by enableUpdateBtn as the rename text changes; the rename dialog's Update
     * button only submits when this is true, whatever the button's alpha shows.
     */
    var isEdited:Boolean = false
    var routeNameET: EditText? = null
    var editAlertDialog: AlertDialog? = null
    /**
     * Set by the back button just before popping; onDestroyView uses it to restore the records
     * listing UI and refetch data, then clears it.
     */
    var isReturningToRecordsListing = false
    /**
     * From arguments; when true, onViewCreated does not clear the map on entry.
     */
    var preserveExistingMapMarkers = false
    var openedFromSearch = false

    var progressBar: ProgressBar? = null
    var routesRecyclerView: RecyclerView? = null
    var title: TextView? = null
    var toolbarRelativeLayout: RelativeLayout? = null
    var recyclerViewContainer: RelativeLayout? = null
    var moduleIV: ImageView? = null
    var addOriginLayout: RelativeLayout? = null
    var originVerticalBottomLine: View? = null
    var addOriginTV: TextView? = null
    var addDestinationLayout: RelativeLayout? = null
    var addDestinationTV: TextView? = null
    var noStopLayout: RelativeLayout? = null
    var noStopTV: TextView? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var scrollBool: Boolean = true
    var nestedScroll: NestedScrollView? = null


    var backBtn: ImageView? = null
    var toolBarView: View? = null


    var stopsCountTV: TextView? = null
    var milesCountTV: TextView? = null
    var meetingDurationTV: TextView? = null
    var travelDurationTV: TextView? = null
    var riqAddAndEditWaypointFragment: RIQAddAndEditWaypointFragment? = null

    var routeCompletionIcon: ImageView? = null
    var stopsCountDashboard: TextView? = null
    var stopsPercentDashboard: TextView? = null
    var dbtravelDurationTV: TextView? = null
    var dbtravelDistanceTV: TextView? = null
    var dbmeetingDurationTV: TextView? = null
    var dbtravelDurationExtraTV: TextView? = null
    var dbtravelDistanceExtraTV: TextView? = null
    var dbmeetingDurationExtraTV: TextView? = null
    var routeSummaryTitle: TextView? = null
    var stopStatGreenProgressBarDashboard: ProgressBar? = null
    var stopStatRedProgressBarDashboard: ProgressBar? = null
    var routeDetailsStatDashboard: LinearLayout? = null


    /**
     * Registered with an empty callback, so results from activities started through it are
     * dropped.
     */
    var launcher: ActivityResultLauncher<Intent>? = null
    private var downloadPermissionLauncher: ActivityResultLauncher<Array<String>>? = null

    // Set when a download menu item is tapped, read once the user answers the permission dialog.
    private var pendingDownloadFormat: ExportFormat? = null

    var fabScrollLayout: RelativeLayout? = null
    var fabScrolltoItems: ImageButton? = null
    var fabScrolltoOrigin: ImageButton? = null

    var routesAdapter: RIQRoutesAdapter? = null
    lateinit var routesPresenter: RIQRoutesPresenter
    /**
     * Set to true just before the checkout request that a "checkoutAndRefresh" fragment result
     * triggers.
     */
    var saveVOAndCheckoutSuccess = false

    /**
     * Lets callers reach the presenter without an UninitializedPropertyAccessException; it is null
     * until initViews has run.
     */
    fun routesPresenterIfInitialized(): RIQRoutesPresenter? =
        if (::routesPresenter.isInitialized) routesPresenter else null

    /**
     * Only takes effect while the fragment has no view; initViews then uses the list instead of
     * the arguments' copy and clears it. With a view present the call does nothing.
     */
    fun retainRouteObjects(routeObjects: ArrayList<RouteObject>) {
        if (view == null) retainedRouteObjectArrayList = routeObjects
    }

    /**
     * Route data carried from one view instance to the next; filled by retainRouteObjects or
     * onDestroyView and emptied by initViews.
     */
    private var retainedRouteObjectArrayList: ArrayList<RouteObject>? = null

    companion object {
        /**
         * Set to this fragment in onCreate and again in onViewCreated, so other code can reach the
         * live route page.
         */
        var routesFragmentInstance : RIQRoutesFragment?=null
        var startStopRecords : HashMap<String, Records> = HashMap()
    }

    override fun getSelectedModuleID(): Long? {
        return moduleID
    }

    override fun getSelectedRecordID(): Long? {
        return recordID
    }

    /**
     * Hides the Color Views UI whenever that plan feature is on; the back button shows it again
     * when none of the routes, diary or explore modules is selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routesFragmentInstance = this

        // Hide the Color Views UI elements while this screen is shown
        if (PlanUtil.isFeatureSupportedinPlan(Constants.COLOR_VIEWS)) {
            MainActivity.colorViewsController.uiElementsHideAction()
        }
    }


    /**
     * Only inflates the layout; all wiring waits for onViewCreated, when the view exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.riq_routes_fragment, container, false)
        RouteIQLogger.log(0,
            "RIQ_DATA", "<--- $TAG - RFVO  onCreateView()  ---> ")

        return view
    }

    /**
     * The steps run in order: register the instance, extend the sheet edge to edge, mark the list
     * fragment as showing routes, maybe clear the map, then initViews. initViews creates
     * routesPresenter, so the getInProgressRecord call below would throw on the lateinit property
     * if it ran first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        RouteIQLogger.log(0,
            "RIQ_DATA", "<--- $TAG - RFVO onViewCreated()  ---> ")


        routesFragmentInstance = this

        // Extend the bottom sheet edge-to-edge
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)


        if (MainActivity.mainPresenter.listFragment != null) {
            MainActivity.mainPresenter.listFragment!!
                .recordsType = Constants.ROUTES
        }

        preserveExistingMapMarkers = arguments?.getBoolean(Constants.PRESERVE_MAP_MARKERS_KEY) ?: false
        openedFromSearch = arguments?.getBoolean(Constants.ROUTE_DETAILS_OPENED_FROM_SEARCH_KEY) ?: false
        // The map is cleared only when none of these holds: a route page was shown before, the
        // caller asked to keep markers, or search-opened details are being swapped. For example,
        // opening from search with PRESERVE_MAP_MARKERS_KEY true keeps the existing markers.
        if (!MainActivity.mainInstance.isFromRoutesFrgmnt
            && !preserveExistingMapMarkers
            && !MainActivity.mainInstance.isReplacingSearchOpenedDetails
        ) {
            MainActivity.mainInstance.clearMap()
        }

        initViews(view)

        // Only logged here; the result listener below fetches the in-progress record again at
        // delivery time, so it acts on the record current at that moment.
        val irecord = routesPresenter.getInProgressRecord()


        RouteIQLogger.log(0,
            "RIQ_DATA", "<--- $TAG - RFVO onViewCreated() ~ requestKey ~ irecord  ---> $irecord ")

        // Bound to viewLifecycleOwner, so the listener is removed when this view is destroyed.
        // Only the "checkoutAndRefresh" value under "bundleKey" is acted on; any other value is
        // ignored.
        parentFragmentManager.setFragmentResultListener("requestKey", viewLifecycleOwner) { requestKey, bundle ->

            val irecord = routesPresenter.getInProgressRecord()

            val data = bundle.getString("bundleKey")

            when(data) {
                "checkoutAndRefresh" -> {

                    RouteIQLogger.log(0,
                        "RIQ_DATA", "<--- $TAG - RFVO onViewCreated() ~ requestKey ~ checkoutAndRefresh  ---> ")

                    // With no in-progress record there is nothing to check out, so the user gets a
                    // warning toast and no request is sent.
                    if (irecord != null) {

                        RouteIQLogger.log(0,
                            "RIQ_DATA", "<--- $TAG - RFVO onViewCreated() ~ requestKey ~ checkoutAndRefresh ~ call checkout api  irecord is not null  ---> ")

                        // call checkout api
                        saveVOAndCheckoutSuccess = true
                        routesPresenter.checkinOrcheckoutApi(irecord, false)

                    } else {

                        ToastUtil.displayWarningMessage("no checkout - inprogress record is null -")

                        RouteIQLogger.log(0,
                            "RIQ_DATA", "<--- $TAG - RFVO onViewCreated() ~ requestKey ~ checkoutAndRefresh ~ inprogressRecord is null ---> ")
                    }

                }

            }

        }



    }


    /**
     * Builds a new presenter and adapter on every view creation, which is why route data is
     * carried over through retainedRouteObjectArrayList. Both launchers are registered here;
     * registerForActivityResult must be called before the fragment reaches STARTED, which
     * onViewCreated satisfies.
     */
    fun initViews(view: View) {

        routesPresenter = RIQRoutesPresenter(this, this)
        routesAdapter = RIQRoutesAdapter(routesPresenter)

        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

        // Result of the download permission request
        downloadPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { onDownloadPermissionResult() }


        // Takes over MainActivity's shared bottom sheet: the overall CTA, lasso and swipe controls
        // are hidden, the sheet is half expanded, and the menu and submenu rows are hidden behind
        // a top-rounded background. onDestroyView brings the menu rows, bottom-rounded background
        // and swipe button back when returning to the listing.
        MainActivity.mainInstance.overAllCTARelativeLayout?.visibility = View.GONE


        MainActivity.mainInstance.allowCameraIdle = false
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)

        // Lasso and select-all FABs stay hidden on this page
        MainActivity.mainInstance.hideLassoAndSelectAllFabs()

        MainActivity.mainInstance.hideSwipeButton()

        MainActivity.mainInstance.setBottomSheetBottomMargin(0)

        // bottomSheetBehavior is assumed set by MainActivity; the half-expanded state is also what
        // triggers halfExpStateFabsHandling at the end of this method.
        MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED

        MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.GONE
        MainActivity.mainInstance
            .bottomsheetMenuLayout.visibility = View.GONE
        MainActivity.mainInstance
            .bottomsheetRecordListingFrame.background =
            MainActivity.mainInstance.getDrawable(R.drawable.riq_bg_icon_corner_radius_top)

        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        val arguments = requireArguments()
        moduleID = arguments.getLong(Constants.MODULE_ID_KEY)
        recordID = arguments.getLong(Constants.ROUTE_ID_KEY)
        routesPresenter.recordId = recordID!!
        routesPresenter.moduleId = moduleID!!
        recordName = arguments.getString(Constants.RECORD_NAME_KEY)
        moduleName = arguments.getString(Constants.MODULE_NAME_KEY)
        // recordType only changes when the key is present; otherwise it keeps its earlier value,
        // null at first. onStop uses it to decide whether pagination comes back.
        if (arguments.containsKey(Constants.RECORDS_TYPE_ARGUMENT_KEY)) {
            recordType = arguments.getString(Constants.RECORDS_TYPE_ARGUMENT_KEY)
        }

        // Retained data from an earlier view wins over the argument snapshot because it reflects
        // edits made since the fragment was created. If neither exists the presenter keeps its own
        // list, and the [0] accesses below assume that list has at least one element.
        val retained = retainedRouteObjectArrayList
        if (retained != null) {
            routesPresenter.routeObjectArrayList = retained
            retainedRouteObjectArrayList = null
        } else if (arguments.getSerializable(Constants.ROUTE_OBJECT_ORG) != null) {
            routesPresenter.routeObjectArrayList = arguments.getSerializable(Constants.ROUTE_OBJECT_ORG) as ArrayList<RouteObject>
        }


        routesRecyclerView = view.findViewById(R.id.routes_recyler_view)
        // Enables drag reordering of stop rows; moves are reported back through notifyItemMoved on
        // this fragment.
        val touchHelper = ItemTouchHelper(RIQItemMoveCallback(routesAdapter!!))
        touchHelper.attachToRecyclerView(routesRecyclerView)


        title = view.findViewById(R.id.toolbarTitle)
        backBtn = view.findViewById(R.id.backBtn)
        progressBar = view.findViewById(R.id.routes_progressBar)
        val moreOptions = view.findViewById<ImageView>(R.id.more_option)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)
        toolbarRelativeLayout = view.findViewById(R.id.riq_route_toolbarLayout)
        addOriginLayout = view.findViewById(R.id.add_origin_layout)
        originVerticalBottomLine = view.findViewById(R.id.origin_vertical_bottom_line)
        addOriginTV = view.findViewById(R.id.add_origin)
        addDestinationTV = view.findViewById(R.id.add_destination)
        noStopLayout = view.findViewById(R.id.no_stops_layout)
        noStopTV = view.findViewById(R.id.no_stop)

        meetingDurationTV = view.findViewById(R.id.meeting_duration_tv)
        travelDurationTV = view.findViewById(R.id.travel_duration)

        addOriginTV?.text = RIQStringsConstants.instance.ADD_START_POINT
        addDestinationTV?.text = RIQStringsConstants.instance.ADD_END_POINT
        noStopTV?.text = RIQStringsConstants.instance.NO_STOPS

        routeCompletionIcon = view.findViewById(R.id.route_completion_stat_image)
        stopsCountDashboard = view.findViewById(R.id.stopsCountDashboard)
        stopsPercentDashboard = view.findViewById(R.id.stopsPercentDashboard)
        dbtravelDurationTV = view.findViewById(R.id.db_travel_duration)
        dbtravelDistanceTV = view.findViewById(R.id.db_travel_distance)
        dbmeetingDurationTV = view.findViewById(R.id.db_meeting_duration)
        dbtravelDurationExtraTV = view.findViewById(R.id.db_travel_duration_extra)
        dbtravelDistanceExtraTV = view.findViewById(R.id.db_travel_distance_extra)
        dbmeetingDurationExtraTV = view.findViewById(R.id.db_meeting_duration_extra)
        routeSummaryTitle = view.findViewById(R.id.route_summary_title)
        stopStatGreenProgressBarDashboard = view.findViewById(R.id.stats_progressbar)
        stopStatRedProgressBarDashboard = view.findViewById(R.id.background_progressbar)
        routeDetailsStatDashboard = view.findViewById(R.id.route_details_stat_dashboard)
        fabScrollLayout = view.findViewById(R.id.scroll_fabs)
        fabScrolltoItems = view.findViewById(R.id.fab_scroll_items)
        fabScrolltoOrigin = view.findViewById(R.id.fab_scroll_origin)

        // The scroll FABs start hidden; the scroll listener added in addScrollerListener shows
        // them once the list leaves the top.
        fabScrollLayout?.visibility = View.GONE

        if (recordName !=null) {
            title?.text = recordName
        }

        linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL

        routesRecyclerView!!.layoutManager = linearLayoutManager
        routesRecyclerView!!.adapter = routesAdapter

        routesRecyclerView!!.itemAnimator = DefaultItemAnimator()

        isAddWaypointFragment = false

        // Read in the next onViewCreated to skip clearing the map, and reset in onDestroyView.
        MainActivity.mainInstance.isFromRoutesFrgmnt = true

        val endRouteBtnTV = MainActivity.mainInstance.endRouteBtnTV
        endRouteBtnTV?.text = RIQStringsConstants.instance.END

        RouteIQLogger.log(0, "TCP",
            "   --->$TAG<-- routesPresenter.routeObjectArrayList[0].stopsCount -> ${routesPresenter.routeObjectArrayList[0].stopsCount}   ")
        RouteIQLogger.log(0, "TCP",
            "   --->$TAG<-- routesPresenter.routeObjectArrayList[0].routeObjCompletionStatus -> ${routesPresenter.routeObjectArrayList[0].routeObjCompletionStatus}   ")

        // When the page was opened from the listing, the presenter builds the stop rows at once
        // (-1 passed as the position), and a pending long-press flag is consumed here.
        if (SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING) == true) {
            RouteIQLogger.log(0, "TCP",
                "   --->$TAG<-- RoutesFragment init() IS_FROM_LISTING- initViews() ~ updateRoutesListView is called  >  ")
            routesPresenter.updateRoutesListView(routesPresenter.routeObjectArrayList, -1)
            RouteIQLogger.log(0, "TCP",
                "   --->$TAG<-- longpress  in RoutesFragment init MainActivity.isLongPress  > ${MainActivity.isLongPress}  ")
            RouteIQLogger.log(0, "TCP",
                "   --->$TAG<-- longpress  in RoutesFragment init longPressActionState  > ${MainActivity.mainInstance.longPressActionState}  ")
            if(MainActivity.isLongPress) {
                MainActivity.isLongPress = false
                RouteIQLogger.log(0, "TCP",
                    "   --->$TAG<-- longpress in RoutesFragment init MainActivity.isLongPress  >  if made false ")
            }
        }

        RouteIQLogger.log(0, "TCP",
            "   --->$TAG<-- ERR - from RP updateRouteAutoEndTime called from initViews()  ")
        // The toolbar label and completion icon, the auto end time and the End Route CTA are all
        // derived from the first route object.
        updateRoutesToolbarStatsAndStartApi(routesPresenter.routeObjectArrayList[0])
        routesPresenter.updateRouteAutoEndTime(routesPresenter.routeObjectArrayList)
        routesPresenter.checkAndShowEndRouteCTA(routesPresenter.routeObjectArrayList)

        // Tapping the completion icon shows a toast whose text and icon match the route status;
        // with no status, nothing happens.
        routeCompletionIcon?.setOnClickListener { v ->
            if (routesPresenter.routeObjectArrayList[0].routeObjCompletionStatus != null) {
                ToastUtil.displayCustomMessage(
                    getRouteStatusToast(routesPresenter.routeObjectArrayList[0].routeObjCompletionStatus!!),
                    getRouteStatusToastIcon(routesPresenter.routeObjectArrayList[0].routeObjCompletionStatus!!))
            }
        }

        // Jumps up by ROUTES_LISTING_SCROLL_UP_LIMIT rows. With that limit written L and the first
        // visible row 12, it scrolls to 12 − L when that is 0 or more, otherwise to row 0. When
        // row 0 is already first, nothing moves and the button is set inactive.
        fabScrolltoItems?.setOnClickListener { v ->
            val layoutManager: RecyclerView.LayoutManager? = routesRecyclerView!!.getLayoutManager()

            // Determine the first visible item position
            val linearLayoutManager: LinearLayoutManager = layoutManager as LinearLayoutManager
            val firstVisiblePosition: Int = linearLayoutManager.findFirstVisibleItemPosition()

            RouteIQLogger.log(0,
            "RIQ_DATA",
            "<--- ${TAG} -DRT_PRI fabScrolltoItems findFirstVisibleItemPosition  -->${firstVisiblePosition}")
            if (firstVisiblePosition != 0) {
                fabScrolltoItems?.setActivated(true);

                if ((firstVisiblePosition - Constants.ROUTES_LISTING_SCROLL_UP_LIMIT) >= 0) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- ${TAG} -DRT_PRI A > 5  -->"
                    )
                    routesRecyclerView!!.scrollToPosition(layoutManager.findFirstVisibleItemPosition() - Constants.ROUTES_LISTING_SCROLL_UP_LIMIT)
                } else {
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- ${TAG} -DRT_PRI B 1 - 5  -->"
                    )
                    routesRecyclerView!!.scrollToPosition(0)
                }
            } else {
                fabScrolltoItems?.setActivated(false);
            }
        }

        fabScrolltoOrigin?.setOnClickListener { v ->
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- ${TAG} -DRT_PRI fabScrolltoOrigin  --->"
            )
            // isScrolledToTop returns true when the first visible row is not 0, so this scrolls to
            // the top only when the list is scrolled away from it.
            if (isScrolledToTop()) {
                fabScrolltoOrigin?.setActivated(true);
                routesRecyclerView!!.scrollToPosition(0)
            } else {
                fabScrolltoOrigin?.setActivated(false);
            }
        }

        moreOptions.setOnClickListener {

            // startDateTime is filled by updateRouteStats, so the menu stays closed until the
            // route's stats have arrived.
            if (startDateTime != null) {

                val contextThemeWrapper = ContextThemeWrapper(context, R.style.RoutesPopUpMenuTheme)

                val moreMenu = PopupMenu(
                    contextThemeWrapper, moreOptions)

                val routeObjCompletionStatus = routesPresenter.routeObjectArrayList[0].routeObjCompletionStatus

                // The R.string ids serve only as menu item ids here; onMenuItemClick picks the
                // action by the item's title, except for downloads, which it matches by id.
                moreMenu.menu.add(Menu.NONE, R.string.menu_add_stop, Menu.NONE, RIQStringsConstants.instance.ADD_STOP)
                moreMenu.menu.add(Menu.NONE, R.string.menu_edit, Menu.NONE, RIQStringsConstants.instance.EDIT)
                moreMenu.menu.add(Menu.NONE, R.string.menu_rename, Menu.NONE, RIQStringsConstants.instance.RENAME)
                val exportRouteSubMenu = moreMenu.menu.addSubMenu(
                    Menu.NONE, R.string.menu_export_route, Menu.NONE,
                    RIQStringsConstants.instance.DOWNLOAD_ROUTE
                )
                // The submenu header uses the download label plus two spaces, styled bold, light
                // grey and at 0.9 of normal size.
                val titleHeader = SpannableString(
                    RIQStringsConstants.instance.DOWNLOAD_ROUTE + "  "
                )
                titleHeader.setSpan(
                    StyleSpan(Typeface.BOLD), 0, titleHeader.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                titleHeader.setSpan(
                    ForegroundColorSpan(MainActivity.mainInstance.getColor(R.color.rq_light_grey_txt)),
                    0,
                    titleHeader.length, 0
                )
                titleHeader.setSpan(
                    RelativeSizeSpan(0.9f), 0, titleHeader.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                exportRouteSubMenu.setHeaderTitle(titleHeader)
                // One entry for each ExportFormat, keyed by its menuItemId so
                // ExportFormat.getFormatForMenuItem can map the tap back to a format.
                for (exportFormat in ExportFormat.values()) {
                    exportRouteSubMenu.add(Menu.NONE, exportFormat.menuItemId, Menu.NONE, exportFormat.title)
                }
                // End Route appears only when the plan has progress tracking and the route is
                // planned or in progress.
                if (PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE) &&
                    (routeObjCompletionStatus == RouteStatus.PLANNED.value || routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value)) {
                    moreMenu.menu.add(Menu.NONE, R.string.menu_end_route, Menu.NONE, RIQStringsConstants.instance.END_ROUTE)
                }
                if (routesPresenter.routeObjectArrayList[0].integServiceMeetingId != null) {
                    moreMenu.menu.add(Menu.NONE, R.string.menu_open_route_meeting, Menu.NONE, RIQStringsConstants.instance.OPEN_ROUTE_MEETING)
                }
                // Delete comes last and is tinted red; the title becomes a SpannableString, but
                // its toString still equals the DELETE text that onMenuItemClick compares against.
                val item: MenuItem = moreMenu.menu.add(Menu.NONE, R.string.menu_delete, Menu.NONE, RIQStringsConstants.instance.DELETE)
                val s = SpannableString(item.title)
                s.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            RouteIQApp.appGlobalInstance,
                            R.color.cta_red
                        )
                    ), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                item.title = s
                moreMenu.setOnMenuItemClickListener(this)
                moreMenu.show()
            }
        }

        // This listener sits on an activity view that outlives the fragment, hence the isAdded
        // check. An available route either starts through the start API or draws navigation,
        // following presenter.shouldStartRoute; an unavailable one only shows a warning.
        MainActivity.mainInstance.navigateCTAroutes?.setOnClickListener {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - navigationLayout clicked  -->"
            )
            if (!isAdded) return@setOnClickListener
            if (routesPresenter.routeObjectArrayList[0].routeAvailable!!) {
                if (routesPresenter.shouldStartRoute) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- $TAG -NNN navigationLayout clicked start api-->"
                    )
                    routesPresenter.startRouteApi()
                } else {
                    routesPresenter.drawNavigationWithList()
                }
            } else {
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.ROUTES_NOT_FOUND)
            }

        }

        // The add-stop CTA adds a stop (-1 passed as position) only when RouteEditableUtil allows
        // it for this route.
        MainActivity.mainInstance.addStopPlusCTA?.setOnClickListener {

            if (RouteEditableUtil().routeAddStopAction(routesPresenter.routeObjectArrayList[0])) {
                routesPresenter.addWaypoint(-1)
            }

        }

        MainActivity.mainInstance.endRouteBtn?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - endRouteBtn clicked  -->")
            endRouteClickAction()
        }


        // In near-me mode, isLongPress is set before leaving. Nothing happens while the activity's
        // horizontal progress bar is visible, so an in-flight request cannot be left mid-way.
        backBtn?.setOnClickListener {
            RouteIQLogger.log(0, "backBtn", "<--- $TAG - 1 popBackStack  --->")

            if(MainActivity.isNearMe) {
                MainActivity.isLongPress = true
            }
            if (!isProgressVisible()) {
                MainActivity.mainInstance.CTAlayoutNavigate?.visibility = View.GONE

                MainActivity.mainInstance.nearme_close_img?.performClick()
                if (PlanUtil.isFeatureSupportedinPlan(Constants.COLOR_VIEWS) &&
                    MainActivity.mainPresenter.isSelectedModuleRoutes == false && MainActivity.mainPresenter.isSelectedModuleDiary == false
                    && MainActivity.mainPresenter.isSelectedModuleExplore == false) {
                    MainActivity.colorViewsController.uiElementsShowAction()
                }
                try {
                    val fragmentManager: FragmentManager = parentFragmentManager
                    val backStackEntryCount = fragmentManager.backStackEntryCount
                    // Logs every back stack entry's name; this only supports debugging.
                    for (i in 0..<backStackEntryCount) {
                        val backStackEntry: FragmentManager.BackStackEntry =
                            fragmentManager.getBackStackEntryAt(i)
                        val fragmentTag: String = backStackEntry.name.toString()
                        RouteIQLogger.log(0,
                            RouteIQLogger.RIQ_APP_DATA,"<--- $TAG - fragment $i in backstack: $fragmentTag --->")
                    }
                    // A search-opened page pops just itself, then looks up a RIQRoutesFragment by
                    // TAG so routesDetailsFragment points at any route page still underneath, or
                    // null. When global search is showing and at most one entry was on the stack,
                    // the return counts as going back to the listing.
                    if (openedFromSearch) {
                        if (!MainActivity.mainPresenter.globalSearchController.isGlobalSearchHidden()
                            && backStackEntryCount <= 1) {
                            isReturningToRecordsListing = true
                        }
                        val searchFragmentManager: FragmentManager = parentFragmentManager
                        searchFragmentManager.popBackStackImmediate()
                        MainActivity.mainPresenter.routesDetailsFragment =
                            searchFragmentManager.findFragmentByTag(TAG) as? RIQRoutesFragment
                        if (!isReturningToRecordsListing
                            && MainActivity.mainInstance.updateMenuBarsForVisiblePage() == MainActivity.MenuBars.SHOWN) {
                            MainActivity.mainInstance.updatePeekHeightAndSubmenu()
                            MainActivity.mainInstance.showSwipeButton()
                        }
                        MainActivity.mainPresenter.globalSearchController.reopenGlobalSearchIfHidden()
                    } else {
                        // Otherwise popBackStack with a null name and POP_BACK_STACK_INCLUSIVE
                        // clears the whole back stack, returning to the listing that onDestroyView
                        // then restores.
                        isReturningToRecordsListing = true
                        parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                } catch (e: Exception) {
                    RouteIQLogger.log(0,
                        RouteIQLogger.RIQ_EXCEPTION,
                        "<--- $TAG - exception: $e --->")
                }
                RouteIQLogger.log(0, "backBtn", "<--- $TAG - 2 popBackStack  --->")
            }
        }

        if (MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            halfExpStateFabsHandling()
        }
    }

    /**
     * Returns true when the first visible row is anything other than 0, including
     * RecyclerView.NO_POSITION (-1) when no row is visible. The cast throws if the layout manager
     * is not a LinearLayoutManager.
     */
    fun isScrolledToTop(): Boolean {
        val layoutManager: RecyclerView.LayoutManager? = routesRecyclerView!!.getLayoutManager()

        // Determine the first visible item position
        val linearLayoutManager: LinearLayoutManager = layoutManager as LinearLayoutManager
        val firstVisiblePosition: Int = linearLayoutManager.findFirstVisibleItemPosition()


        return firstVisiblePosition != 0
    }

    /**
     * Only logs the route's start time and always returns true.
     */
    fun checkCurrentRouteTime(): Boolean  {

        val start_datetime = routesPresenter.routeObjectArrayList[0].start_datetime

        RouteIQLogger.log(0,
            "RIQ_DATA", "<--- $TAG -  start_datetime =>  $start_datetime ---> ")

        return true
    }

    /**
     * Sets the navigate CTA to START when the presenter says the route should be started, and to
     * NAVIGATE otherwise. It warns when no route is available and sets the status icon; it makes
     * no API call itself. routeAvailable is assumed non-null.
     */
    fun updateRoutesToolbarStatsAndStartApi(currentRouteObj: RouteObject) {

        if (routesPresenter.shouldStartRoute) {

            MainActivity.mainInstance.navigateTV?.setText(RIQStringsConstants.instance.START)

        } else {

            MainActivity.mainInstance.navigateTV?.setText(RIQStringsConstants.instance.NAVIGATE)

        }

        if (!currentRouteObj.routeAvailable!!) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.ROUTES_NOT_FOUND)
        }

        if (routesPresenter.routeObjectArrayList[0].routeObjCompletionStatus != null) {
            routeCompletionIcon?.setImageResource(CommonUtil.getIconForRouteCompletionStatus(routesPresenter.routeObjectArrayList[0].routeObjCompletionStatus!!))
        }


    }


    /**
     * The listeners are added in a post, so they attach after the current message. One toggles the
     * FAB group on each scroll; the other is RIQRoutesScrollListener.
     */
    fun addScrollerListener() {
        RouteIQLogger.log(0, "RIQ_DATA",
            "<--- $TAG -  DRT_issue => ~~~~~~ addScrollerListener rr $routesRecyclerView ---> ")

        routesRecyclerView?.post {
            routesRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    fabScrollLayout?.visibility = if (isScrolledToTop()) View.VISIBLE else View.GONE
                }
            })
            routesRecyclerView?.addOnScrollListener(RIQRoutesScrollListener(this))
        }

        // Set loading more listener
        routesPresenter.onLoadMoreListener = object : RIQRoutesPresenter.OnLoadMoreListener {
            override fun onLoadMore() {

                // The same list object as the presenter's, so the size logged after addAll already
                // includes the new batch.
                val routesRecordList = routesPresenter.routesRecordList

                val nextBatchOfData: Collection<Records>
                val lastDataCount = routesPresenter.routesRecordList.size
                RouteIQLogger.log(0, "RIQ_DATA",
                    "<--- $TAG -  DRT_issue =>  onLoadMore  called stops only size --->${routesPresenter.routeObjectArrayList[0].waypointMeta!!.size} ")


                // Fetch the next batch of data

                nextBatchOfData = getNextBatchOfData(routesPresenter.fromIndex, routesPresenter.waypoint_stops_per_pageCount)

                if (!nextBatchOfData.isEmpty()) {

                    RouteIQLogger.log(0, "RIQ_DATA",
                        "<--- $TAG = DRT_issue =>  onLoadMore nextBatchRecords  ${nextBatchOfData.size} ")


                    // The last row is dropped before appending and addDestinationRecord runs after
                    // the batch, so whatever that call appends ends up after the new stops.
                    if (routesPresenter.routesRecordList.isNotEmpty()) {
                        routesPresenter.routesRecordList.removeAt(routesPresenter.routesRecordList.size - 1)
                    }

                    // The index of the removed row, which is also where insertion starts. Example:
                    // 11 rows, one removed leaves 10; append 10 stops and, if addDestinationRecord
                    // adds one row, the size is 21, so insertedCount is 21 − 10 = 11.
                    val removedPosition = routesPresenter.routesRecordList.size
                    try {
                        // Notifications are posted because RecyclerView rejects adapter change
                        // notifications made while it is scrolling or computing layout, and this
                        // can run from a scroll callback.
                        routesRecyclerView!!.post {
                            routesAdapter?.notifyItemRemoved(removedPosition)
                        }
                    } catch (e: Exception) {
                        RouteIQLogger.log(
                            0,
                            "RIQ_EXCEPTION",
                            "<--- $TAG - exception in notifyItemRemoved  - $e --->"
                        )
                    }

                    routesPresenter.routesRecordList.addAll(nextBatchOfData)
                    routesPresenter.addDestinationRecord()
                    val insertedCount = routesPresenter.routesRecordList.size - removedPosition


                    RouteIQLogger.log(0, "RIQ_DATA",
                        "<--- $TAG -  DRT_issue =>  onLoadMore  from 1  --->${routesRecordList.size} ")
                    RouteIQLogger.log(0, "RIQ_DATA",
                        "<--- $TAG -  DRT_issue =>  onLoadMore  from 2  --->${lastDataCount} ")


                    RouteIQLogger.log(0, "RIQ_DATA",
                        "<--- $TAG -  DRT_issue =>  onLoadMore  to 1   --->${routesRecordList.size + routesPresenter.waypoint_stops_per_pageCount} ")
                    RouteIQLogger.log(0, "RIQ_DATA",
                        "<--- $TAG -  DRT_issue =>  onLoadMore  to 2  --->${routesPresenter.routesRecordList.size} ")



                    // Computed only for the log line below.
                    var nextDataCount = (lastDataCount + routesPresenter.waypoint_stops_per_pageCount );
                    // activity!! throws if the fragment has been detached by the time a page
                    // loads.
                    activity!!.runOnUiThread {
                        routesRecyclerView!!.post {
                            routesAdapter?.notifyItemRangeInserted(removedPosition, insertedCount)
                        }
                    }

                    RouteIQLogger.log(0, "RIQ_DATA",
                        "<--- $TAG -  DRT_issue =>  onLoadMore  nextDataCount  --->${nextDataCount} ")

                }
            }
        }
    }

    /**
     * Copies waypointMeta[startIndex, min(startIndex + count, size)). fromIndex always advances by
     * the full count, even when fewer rows were copied. Example: size 23, fromIndex 20, count 10
     * copies rows 20–22 and sets fromIndex to 30; the next call's range 30..<23 is empty, so
     * paging stops. A null waypointMeta returns an empty batch and leaves fromIndex alone.
     */
    private fun getNextBatchOfData(startIndex: Int, count: Int): Collection<Records> {
        val nextBatch: ArrayList<Records> = ArrayList<Records>()

        if (routesPresenter.routeObjectArrayList[0].waypointMeta != null) {
            val endIndex = (startIndex + count).coerceAtMost(routesPresenter.routeObjectArrayList[0].waypointMeta!!.size)
            for (i in startIndex..< endIndex) {
                nextBatch.add(routesPresenter.routeObjectArrayList[0].waypointMeta!![i])
            }
            routesPresenter.fromIndex = routesPresenter.fromIndex + count
        }
        return nextBatch
    }

    /**
     * Each of the three metrics follows one rule. With actual text and a deviation of exactly 0,
     * the plain text is shown. With actual text and a deviation that is null or nonzero, the text
     * gets " (deviation)" appended, for example "1h 20m (+15m)". With no actual text, the field
     * keeps whatever it showed before.
     */
    fun updateRouteSummaryDashBoardValues() {
        routeSummaryTitle!!.text = RIQStringsConstants.instance.ROUTE_SUMMARY

        val totaltravelDurationDeviationInt = routesPresenter.routeObjectArrayList[0].totalTravelDurationDeviationInt

        if (routesPresenter.routeObjectArrayList[0].totalActualTravelDurationText != null &&
            totaltravelDurationDeviationInt != null && totaltravelDurationDeviationInt == 0) {
            dbtravelDurationTV!!.text = routesPresenter.routeObjectArrayList[0].totalActualTravelDurationText
        } else if (routesPresenter.routeObjectArrayList[0].totalActualTravelDurationText != null &&
            (totaltravelDurationDeviationInt == null || totaltravelDurationDeviationInt != 0)) {
            dbtravelDurationTV!!.text = CommonUtil.getCustomSpannableText(
                routesPresenter.routeObjectArrayList[0].totalActualTravelDurationText,
                " (" + routesPresenter.routeObjectArrayList[0].totalTravelDurationDeviation + ")"
            )
        }


        val totaltravelDistanceDeviationInt = routesPresenter.routeObjectArrayList[0].totalTravelDistanceDeviationInt

        if (routesPresenter.routeObjectArrayList[0].totalActualTravelDistanceText != null &&
            totaltravelDistanceDeviationInt != null && totaltravelDistanceDeviationInt == 0) {
            dbtravelDistanceTV!!.text = routesPresenter.routeObjectArrayList[0].totalActualTravelDistanceText
        } else if (routesPresenter.routeObjectArrayList[0].totalActualTravelDistanceText != null &&
            (totaltravelDistanceDeviationInt == null || totaltravelDistanceDeviationInt != 0)) {
            dbtravelDistanceTV!!.text = CommonUtil.getCustomSpannableText(
                routesPresenter.routeObjectArrayList[0].totalActualTravelDistanceText,
                " (" + routesPresenter.routeObjectArrayList[0].totalTravelDistanceDeviation + ")"
            )
        }

        val totalVisitsDurationDeviationInt = routesPresenter.routeObjectArrayList[0].totalVisitsDurationDeviationInt

        if (routesPresenter.routeObjectArrayList[0].totalActualVisitsDurationText != null &&
            totalVisitsDurationDeviationInt != null && totalVisitsDurationDeviationInt == 0) {
            dbmeetingDurationTV!!.text = routesPresenter.routeObjectArrayList[0].totalActualVisitsDurationText
        } else if (routesPresenter.routeObjectArrayList[0].totalActualVisitsDurationText != null &&
            (totalVisitsDurationDeviationInt == null || totalVisitsDurationDeviationInt != 0)) {
            dbmeetingDurationTV!!.text = CommonUtil.getCustomSpannableText(
                routesPresenter.routeObjectArrayList[0].totalActualVisitsDurationText,
                " ("+ routesPresenter.routeObjectArrayList[0].totalVisitsDurationDeviation + ")"
            )
        }

        // Missing counts become 0 so the text and progress bars still render.
        val stopsCompletedVisitCount = routesPresenter.routeObjectArrayList[0].stopsCompletedVisitCount ?: 0
        val stopsCount = routesPresenter.routeObjectArrayList[0].stopsCount ?: 0

        RouteIQLogger.log(0, "RIQ_DATA",
            "<--- $TAG -  updateRouteSummaryDashBoardValues() - stops  ${stopsCount} ---> ")

        stopsCountDashboard!!.text = CommonUtil.getStopCountStatText(
            stopsCompletedVisitCount.toString(), stopsCount.toString()
        )
        stopsPercentDashboard!!.text = CommonUtil.getPercentageOfStopCompletion(
            stopsCompletedVisitCount, stopsCount
        )

        // The red bar is always full and the green bar sits over it showing the share completed.
        // Example: 4 of 10 stops gives red 10/10 and green 4/10.
        stopStatRedProgressBarDashboard!!.max = stopsCount

        stopStatRedProgressBarDashboard!!.progress = stopsCount

        stopStatGreenProgressBarDashboard!!.max = stopsCount

        stopStatGreenProgressBarDashboard!!.progress = stopsCompletedVisitCount
    }

    /**
     * Disables clicks on this fragment's view and shows the activity's progress bar; hideProgress
     * undoes both in the reverse order.
     */
    override fun showProgress() {
        allowUiActions = false
        MainActivity.mainInstance.isViewOnClickEnabled(view, false)
        MainActivity.mainInstance.showProgressBar()
    }

    override fun hideProgress() {
        allowUiActions = true
        MainActivity.mainInstance.hideProgressBar()
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)
    }

    override fun notifyDataSetChanged() {
        routesAdapter?.notifyDataSetChanged()
    }

    /**
     * Caches start, end and owner from the first route object: startDateTime gates the
     * more-options menu and routeOwnerID drives canExportRoute. The dashboard shows only for
     * completed, incomplete and completed-in-a-different-order routes. It ends with hideProgress,
     * which clears progress started before a load.
     */
    override fun updateRouteStats(routeObject: ArrayList<RouteObject>) {

        startDateTime = routeObject[0].start_datetime
        endDateTime = routeObject[0].end_datetime
        routeOwnerID = routeObject[0].routeOwnerID?.toLong()

        if (routeObject[0].totalMeetingDurationStr != null) {
            meetingDurationTV?.text = routeObject[0].totalMeetingDurationStr
        }

        if (routeObject[0].totalTravelDurationStr != null) {

            RouteIQLogger.log(0, "RIQ_DATA",
                "<--- $TAG -DT1  updateRouteStats() - totalDistanceText  ${routeObject[0].totalDistanceText} ---> ")
            travelDurationTV?.text = routeObject[0].totalTravelDurationStr + " (" + routeObject[0].totalDistanceText + ")"
        }

        if (routeObject[0].routeObjCompletionStatus == RouteStatus.COMPLETED.value || routeObject[0].routeObjCompletionStatus == RouteStatus.IN_COMPLETE.value
            || routeObject[0].routeObjCompletionStatus == RouteStatus.COMPLETED_DIFF_ORDER.value) {
            routeDetailsStatDashboard?.visibility = View.VISIBLE
        } else {
            routeDetailsStatDashboard?.visibility = View.GONE
        }
        hideProgress()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun  onResultReceived(result: Any) {
        RouteIQLogger.log(0,
            "RIQ_DATA", "<--- $TAG -  onResultReceived() - result  $result ---> ")
    }


    /**
     * The route list is saved before super so initViews can restore it. The remaining steps undo
     * what initViews did to the shared activity UI.
     */
    override fun onDestroyView() {

        // Keep the in-memory route data so initViews() can restore it when the view is re-created.
        if (::routesPresenter.isInitialized) {
            retainedRouteObjectArrayList = routesPresenter.routeObjectArrayList
        }

        RouteIQLogger.log(0, "onDestroyView",
            "   --->$TAG<---LifeCycle----  onback from RoutesFragment, IS_FROM_LISTING -> set false && isFromRoutesFrgmnt >${MainActivity.mainInstance.isFromRoutesFrgmnt}-} --->")

        super.onDestroyView()


        MainActivity.mainInstance.CTAlayoutNavigate?.visibility = View.GONE
        // Search selection and bar visibility are reset unless this page is being swapped for
        // other search-opened details.
        if (!MainActivity.mainInstance.isReplacingSearchOpenedDetails) {
            MainActivity.mainInstance.globalSearchViewModelForMap.clearSelectionEcho()
            MainActivity.mainInstance.refreshGlobalSearchBarVisibility()
        }

        MainActivity.mainInstance.selectedMarkerID = 0

        // Clean up the preserved map drawing unless the create-route flow or a search record covers this route.
        if (::routesPresenter.isInitialized
            && !MainActivity.mainInstance.isCreateRouteFragment
            && !MainActivity.mainInstance.isCoveringRouteWithSearchRecord) {
            routesPresenter.cleanUpPreservedMapDrawing()
        }
        // isFromRoutesFrgmnt always ends this block false, so the !isFromRoutesFrgmnt check in the
        // listing branch below always holds.
        if (MainActivity.mainInstance.isFromRoutesFrgmnt) {
            RouteIQLogger.log(0,
                "onDestroyView in RF","   --->$TAG<---  onback from RoutesFragment ${!(MainActivity.mainInstance.isFromRoutesFrgmnt)} --->")
            MainActivity.mainInstance.isFromRoutesFrgmnt = false
        }
        // Only a real return to the listing refetches data. Routes (when no filter is active)
        // clears the paging cursor and refetches, diary reloads the selected date, and explore is
        // left alone. Any other module refetches all record types after a location update and
        // otherwise just redraws markers.
        if (!MainActivity.mainInstance.isCreateRouteFragment && isReturningToRecordsListing) {
            try {
                if (!MainActivity.mainInstance.isFilterBy &&
                    !MainActivity.mainInstance.isFromRoutesFrgmnt &&
                    MainActivity.mainPresenter.isSelectedModuleRoutes != null && MainActivity.mainPresenter.isSelectedModuleRoutes == true) {
                    DataParser.moreRecords = null
                    MainActivity.mainPresenter.fetchRecords()
                    RouteIQLogger.log(0,
                        "onDestroyView in RF", "   --->$TAG<---  fetchRecords called >")
                } else if (MainActivity.mainPresenter.isSelectedModuleDiary != null &&
                    MainActivity.mainPresenter.isSelectedModuleDiary == true) {
                    // currentlySelectedDate is assumed set whenever the diary module is selected.
                    MainActivity.mainPresenter.fetchDiaryRecords(MainActivity.mainInstance.currentlySelectedDate!!)
                    RouteIQLogger.log(0,
                        "onDestroyView in RF", "   --->$TAG<---  fetchDiaryRecords called >")
                } else if (MainActivity.mainPresenter.isSelectedModuleExplore != true) {
                    // Explore is left untouched; other modules refetch or reload their markers.
                    if (MainActivity.mainPresenter.isLocationUpdated) {
                        MainActivity.mainPresenter.fetchRecordsForAllRecordFetchTypes()
                    } else {
                        MainActivity.mainPresenter.reloadRecordMarkersOnMap()
                    }
                    RouteIQLogger.log(0,
                        "onDestroyView in RF", "   --->$TAG<---  reloadRecordMarkersOnMap/fetchRecordsForAllRecordFetchTypes called >")
                }
            } catch (e: Exception) {
                RouteIQLogger.log(0,
                    RouteIQLogger.RIQ_EXCEPTION," --->$TAG<--- onDestroyView() ~ fetchRecords or fetchDiaryRecords()   >   $e --->")
            }
            MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.VISIBLE
            MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.VISIBLE
            MainActivity.mainInstance.bottomsheetRecordListingFrame.background =
                MainActivity.mainInstance.getDrawable(R.drawable.riq_bg_icon_corner_radius_bottom)
            MainActivity.mainInstance.updatePeekHeightAndSubmenu()
            MainActivity.mainInstance.showSwipeButton()
            isReturningToRecordsListing = false
        }
    }


    /**
     * Actions are matched by comparing the item's title text to the localized strings, except
     * downloads, which are matched by item id. Every path returns true, so the menu treats the
     * click as handled, including the empty-list case.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val routeObjectArrayList = routesPresenter.routeObjectArrayList
        if (routeObjectArrayList.isEmpty()) {
            RouteIQLogger.log(0,
                "RIQ_WARNING", "<--- $TAG routeObjectArrayList empty in onMenuItemClick --->")
            return true
        }
        val routeObject = routeObjectArrayList[0]

        val downloadFormat = ExportFormat.getFormatForMenuItem(item?.itemId)

        if (item.toString() == RIQStringsConstants.instance.DELETE) {

            if (!RouteEditableUtil().routeDeletableAction(routeObject)) {
                val message = RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.DELETE_WARNING,
                    title?.text.toString()
                )
                // onPositiveBtnClick tells this dialog apart from the end-route one by comparing
                // its message argument with DELETE and END_ROUTE, the labels passed as positive
                // buttons.
                RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)
                    .showAlertDialog(
                        this, message,
                        RIQStringsConstants.instance.DELETE, RIQStringsConstants.instance.CANCEL,
                        null, false
                    )
            }

        } else if (item.toString() == RIQStringsConstants.instance.ADD_STOP) {

           if (RouteEditableUtil().routeAddStopAction(routeObject)) {
                routesPresenter.addWaypoint(-1)
            }

        } else if (item.toString() == RIQStringsConstants.instance.RENAME) {

            if (RouteEditableUtil().routeRenamableAction(routeObject)) {

                // Rename clears the selected position in both the presenter and the fragment
                // before the dialog opens.
                routesPresenter.selectedPosition = -1
                currentPosition = -1
                val view =
                    layoutInflater.inflate(R.layout.riq_rename_route_custom_alert, null)
                routeNameET = view.findViewById(R.id.route_name_et)
                if (routeNameET != null) {
                    routeNameET!!.setText(title!!.text.toString(), TextView.BufferType.EDITABLE)
                }
                // The buttons get null listeners here and real ones in setOnShowListener. This
                // replaces AlertDialog's auto-dismiss, so the dialog stays open when validation
                // fails.
                editAlertDialog = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialogTheme)
                    .setTitle(RIQStringsConstants.instance.RENAME_ROUTE)
                    .setView(view)
                    .setPositiveButton(RIQStringsConstants.instance.UPDATE, null)
                    .setNegativeButton(RIQStringsConstants.instance.CANCEL, null).create()
                if (editAlertDialog != null) {
                    editAlertDialog!!.setOnShowListener { dialog ->
                        val updateRecordButton = editAlertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
                        val cancelRecordButton = editAlertDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
                        updateRecordButton.setOnClickListener { v ->
                            if (routeNameET?.text.toString().trim().length == 0) {
                                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ROUTE_NAME_IS_MANDATORY)
                            } else {
                                if (isEdited) {
                                    val updatedRecordName = routeNameET?.text.toString()
                                    editAlertDialog?.dismiss()
                                    routesPresenter.editRouteName(updatedRecordName)
                                } else {
                                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DO_CHANGES)
                                }
                            }
                        }
                        cancelRecordButton.setOnClickListener {
                            editAlertDialog?.dismiss()
                        }
                    }
                }
                if (editAlertDialog != null) {
                    editAlertDialog!!.show()
                }
                if (editAlertDialog != null) {
                    editAlertDialog!!.setCancelable(true)
                }
                // Fonts, colours and sizes are applied after show(), since AlertDialog.getButton
                // returns null until the dialog has been shown.
                val alertTitle: TextView = editAlertDialog?.window?.findViewById<View>(R.id.alertTitle) as TextView
                val message: TextView? = editAlertDialog?.window?.findViewById<View>(android.R.id.message) as? TextView
                editAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTypeface(
                    ResourcesCompat.getFont(
                        MainActivity.mainInstance,
                        R.font.riq_roboto_medium
                    )
                )
                editAlertDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTypeface(
                    ResourcesCompat.getFont(
                        MainActivity.mainInstance,
                        R.font.riq_roboto_medium
                    )
                )
                alertTitle.setTypeface(
                    ResourcesCompat.getFont(
                        MainActivity.mainInstance,
                        R.font.riq_roboto_medium
                    )
                )
                message?.setTypeface(
                    ResourcesCompat.getFont(
                        MainActivity.mainInstance,
                        R.font.riq_roboto_regular
                    )
                )
                alertTitle.textSize = 16f
                editAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                    MainActivity.mainInstance.resources.getColor(
                        R.color.riqBlueHighlight,
                        null
                    )
                )
                editAlertDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
                    MainActivity.mainInstance.resources.getColor(
                        R.color.riqBlueHighlight,
                        null
                    )
                )
                editAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setAllCaps(true)
                editAlertDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setAllCaps(true)
                // Update starts dimmed and inactive; enableUpdateBtn raises it to full alpha once
                // the text differs from the current name.
                editAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setAlpha(0.5F)
                editAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isActivated = false
                // All three callbacks run enableUpdateBtn; afterTextChanged runs last with the
                // final text, so isEdited ends up matching the field's content.
                routeNameET?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                        enableUpdateBtn(charSequence.toString(), editAlertDialog!!)
                    }

                    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                        enableUpdateBtn(charSequence.toString(), editAlertDialog!!)
                    }

                    override fun afterTextChanged(editable: Editable?) {
                        enableUpdateBtn(editable.toString(), editAlertDialog!!)
                    }
                })

            }
        } else if (item.toString() == RIQStringsConstants.instance.OPEN_ROUTE_MEETING) {

            val integServiceMeetingId = routeObject.integServiceMeetingId

            if (integServiceMeetingId != null) {
                routesPresenter.crmDeepLinktoViewMeetingRecordOrRoute(integServiceMeetingId)
            }

        } else if (item.toString() == RIQStringsConstants.instance.EDIT) {

            RouteIQLogger.log(0, "onMenuItemClick",
                "<--- $TAG - edit - EDIT - routesActionType--$routesActionType>")
            // Edit marks the action type as ROUTE_EDIT and shows progress before asking the
            // presenter to load the detail list, which is expected to end in hideProgress.
            if (RouteEditableUtil().routeEditableAction(routeObject)) {
                try {

                    routesActionType = Constants.ROUTE_EDIT

                    showProgress()

                    routesPresenter.loadingRoutesDetailsList()
                } catch (e: Exception) {
                    RouteIQLogger.log(
                        0, "RIQ_EXCEPTION",
                        "<--- " + TAG + " - exception - " + e + " --->"
                    )
                }
            }

        } else if (downloadFormat != null) {
            RouteIQLogger.log(
                0, "onMenuItemClick",
                "<--- $TAG - Download Route as $downloadFormat clicked"
            )
            if (canExportRoute()) {
                startRouteDownload(downloadFormat)
            }
        } else if (item.toString() == RIQStringsConstants.instance.END_ROUTE) {
            RouteIQLogger.log(
                0, "onMenuItemClick", "<--- $TAG - End Route clicked")
            endRouteClickAction()
        }

        return true
    }

    /**
     * Empty routes can't be downloaded, and only the route owner may download one.
     */
    private fun canExportRoute(): Boolean {
        // A route counts as empty only when it has no stops and both origin and destination have
        // length 0.
        val stopsCount = routesPresenter.routeStopsCount
        if (stopsCount == 0 && routesPresenter.originObj.length() == 0 && routesPresenter.destinationObj.length() == 0) {
            RouteIQLogger.log(
                0, "onMenuItemClick", "<--- $TAG - empty route can't be downloaded --->"
            )
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_ROUTE_TO_DOWNLOAD)
            return false
        }

        // With no user metadata the download is allowed. Otherwise the current user must equal the
        // cached routeOwnerID: owner 42 and user 42 passes, while a null owner is refused.
        val currentUserID = MainPresenter.usersMeta.firstOrNull()?.userID ?: return true
        if (routeOwnerID != null && routeOwnerID == currentUserID) {
            return true
        }

        RouteIQLogger.log(
            0,
            "onMenuItemClick",
            "<--- $TAG - only route owner can download - user: $currentUserID, route owner: $routeOwnerID --->"
        )
        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_ROUTE_OWNER_CAN_PERFORM_ACTION)
        return false
    }

    /**
     * Exports the route, asking first for any download permissions that are missing.
     */
    private fun startRouteDownload(exportFormat: ExportFormat) {
        // Falls back to the application context when the fragment is detached, so the permission
        // check can still run.
        val context = context ?: RouteIQApp.appGlobalInstance
        val missingPermissions = FileDownloadUtil.getMissingDownloadPermissions(context)
        if (missingPermissions.isEmpty()) {
            routesPresenter.exportRoute(exportFormat)
            return
        }

        val launcher = downloadPermissionLauncher
        if (launcher == null) {
            // No permission launcher registered: export without asking.
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_NULL_WARN,
                "<--- $TAG - no permission launcher, download goes ahead unprompted --->"
            )
            routesPresenter.exportRoute(exportFormat)
            return
        }

        RouteIQLogger.log(
            0, "onMenuItemClick",
            "<--- $TAG - download is asking for ${missingPermissions.joinToString()} --->"
        )
        // The format is stored before launching so the result callback knows what to export.
        pendingDownloadFormat = exportFormat
        launcher.launch(missingPermissions)
    }

    /**
     * Runs the pending download once the permission prompt is answered, provided storage
     * permission is held; the results of the other requested permissions are not checked.
     */
    private fun onDownloadPermissionResult() {
        // A callback with nothing pending is ignored, and clearing the field means each prompt
        // exports at most once.
        val exportFormat = pendingDownloadFormat ?: return
        pendingDownloadFormat = null

        val context = context ?: RouteIQApp.appGlobalInstance
        if (FileDownloadUtil.hasStoragePermission(context)) {
            routesPresenter.exportRoute(exportFormat)
        } else {
            RouteIQLogger.log(
                0, "onMenuItemClick",
                "<--- $TAG - download stopped, storage permission was refused --->"
            )
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.STORAGE_PERMISSION_MSG)
        }
    }

    /**
     * Shared by the End Route menu item and the activity's end-route button; the confirmation
     * appears only when shouldEndRoute allows it.
     */
    fun endRouteClickAction() {
        RouteIQLogger.log(0, "onMenuItemClick", "<--- $TAG - endRouteClickAction called --->")
        if (shouldEndRoute()) {
            showEndRouteAlert()
        } else {
            RouteIQLogger.log(0, "onMenuItemClick", "<--- $TAG - End Route conditions not met --->")
        }
    }

    fun showEndRouteAlert() {
        val message = RIQStringsConstants.instance.END_ROUTE_WARNING_DESC
        RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)
            .showAlertDialog(
                this, RIQStringsConstants.instance.END_ROUTE_WARNING, message,
                RIQStringsConstants.instance.END_ROUTE, RIQStringsConstants.instance.CANCEL,
                null, false
            )
    }

    /**
     * Compares trimmed text with the trimmed current name. With the name "North Loop", the text "
     * North Loop " counts as unchanged: alpha 0.5 and isEdited false. Any failure, such as
     * getButton returning null, is logged and isEdited keeps its last value.
     */
    fun enableUpdateBtn(text: String, dialog: AlertDialog) {
        try{
            if (text.trim().isNotEmpty()) {
                if (recordName?.trim() == text.trim()) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).alpha = 0.5f
                    isEdited = false
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).alpha = 1f
                    isEdited = true
                }
            } else {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).alpha = 0.5f
                isEdited = false
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - " + e + " ---> ")
        }

    }

    /**
     * Reads the new name back from routeNameET, so that field must still hold the entered text.
     * Updating recordName also moves the baseline that enableUpdateBtn compares against.
     */
    fun updateRouteName() {
        ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.ROUTE_NAME_UPDATED)
        hideProgress()
        MainActivity.mainPresenter.setRouteNameEdited(true)
        recordName = routeNameET?.text.toString()
        if (title != null) {
            title!!.text = recordName
        }
        if (editAlertDialog != null) {
            editAlertDialog!!.dismiss()
        }
    }

    /**
     * recordName!! throws if arguments had no name. Leaving goes through the back button's
     * handler, which does nothing while the activity's horizontal progress bar is visible.
     */
    fun deleteRoute() {
        val records = Records(recordID, recordName!!)
        MainActivity.mainPresenter.deleteRoute(records, recordType)
        if (backBtn != null) {
            backBtn!!.performClick()
        }
    }

    override fun notifyItemMoved(
        fromPosition: Int,
        toPosition: Int
    ) {
        routesAdapter?.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * EventBus registration here is paired with unregister in onStop; EventBus throws when the
     * same subscriber registers twice. Pagination stays off while this page is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)

        // Lasso and select-all FABs stay hidden on this page
        MainActivity.mainInstance.hideLassoAndSelectAllFabs()


        MainActivity.mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_route).toInt())
        MainActivity.mainInstance.hideSwipeButton()
        MainActivity.mainInstance.enablePagination(false)
        MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // Pagination comes back only for the records and diary types; other types leave it off.
        if (recordType == RIQRecordTypeEnum.RECORDS.value || recordType == RIQRecordTypeEnum.DIARY.value) {
            MainActivity.mainInstance.enablePagination(true)
        }
    }

    /**
     * With no origin, the add-start row shows, and the no-stops row shows too when waypointsCount
     * is 0. The click listener is replaced on each call.
     */
    fun checkVisibility() {
        if (routesPresenter.routeObjectArrayList[0].origin == null) {
            addOriginLayout!!.visibility = View.VISIBLE
            if (waypointsCount == 0) noStopLayout!!.visibility = View.VISIBLE
            else noStopLayout?.visibility = View.GONE

            addOriginLayout!!.setOnClickListener { v ->
                if (RouteEditableUtil().handleAddStartPointAction(routesPresenter.routeObjectArrayList[0])) {
                    RouteIQLogger.log(0, "Add Origin ",
                        "<--- $TAG -  > Add Start Point add  >  if planned or inprogress   --->")
                    routesPresenter.showEditOriginDestinationDialog(null, Constants.ORIGIN, Constants.ADD)
                }
            }
        } else {
            addOriginLayout?.visibility = View.GONE
            noStopLayout?.visibility = View.GONE
        }

        // The add-stop CTA's visibility follows the same RouteEditableUtil check, called with
        // false as the second argument; alpha is reset to full each time.
        val routeAddStopAction = RouteEditableUtil().routeAddStopAction(routesPresenter.routeObjectArrayList[0], false)
        MainActivity.mainInstance.addStopPlusCTA?.visibility = if (routeAddStopAction) View.VISIBLE else View.GONE
        MainActivity.mainInstance.addStopPlusCTA?.alpha = 1f

        // Called after the CTA visibility changes so the activity can lay out the navigation CTAs
        // again.
        MainActivity.mainInstance.updateNavigationCTAConstraints()
    }

    /**
     * Opens the add-destination dialog only when RouteEditableUtil allows adding an end point for
     * this route.
     */
    fun handleDestinationClick() {
        if (RouteEditableUtil().handleAddEndPointAction(routesPresenter.routeObjectArrayList[0])) {
            RouteIQLogger.log(0, "DRT_LOGS", "<--- $TAG -> handleDestinationClick() --->")
            routesPresenter.showEditOriginDestinationDialog(null, Constants.DESTINATION, Constants.ADD)
        } else {
            RouteIQLogger.log(0, "DRT_LOGS", "<--- $TAG -> handleDestinationClick else --->")
        }
    }

    /**
     * Reads currentPosition from MainActivity.mainPresenter.routesDetailsFragment, which must be
     * non-null here, rather than from this instance, and passes a set position to
     * showCurrentRecord.
     */
    fun halfExpStateFabsHandling() {
        RouteIQLogger.log(0,
            RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- GGG DRT Routes Fragment() ~  halfExpStateFabsHandling >>>  scroll to >>>${MainActivity.mainPresenter.routesDetailsFragment!!.currentPosition} --->")

        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        )

        // Bottom margin for the floating buttons
        val bottomMargin = resources.getDimension(R.dimen.route_details_page_fabs_bottom_margin)
        params.bottomMargin = bottomMargin.toInt()

        params.gravity = Gravity.CENTER


        if (MainActivity.mainPresenter.routesDetailsFragment!!.currentPosition != -1) {

            RouteIQLogger.log(0,
                RouteIQLogger.RIQ_EXCEPTION," --->$TAG<---DRT_issue halfExpStateFabsHandling showCurrentRecord() not neeeeded here --->")

            showCurrentRecord((MainActivity.mainPresenter.routesDetailsFragment!!.currentPosition))
        } else {


            RouteIQLogger.log(0,
                RouteIQLogger.RIQ_EXCEPTION," --->$TAG<---DRT_issue halfExpStateFabsHandling showCurrentRecord() or setNestedScrollHOHeight--->")
        }


    }

    /**
     * Failures, including null layout params, are caught and logged and leave the margin
     * unchanged.
     */
    fun setMarginBottom(marginBottom: Int) {
        try {
            (recyclerViewContainer?.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0,0, marginBottom)
        } catch (e: Exception) {
            RouteIQLogger.log(0,
                RouteIQLogger.RIQ_EXCEPTION," --->${TAG}<--- setMarginBottom() ~ exception  >   $e --->")
        }

    }

    /**
     * Logs the requested position and reads the layout manager; the cast throws if it is not a
     * LinearLayoutManager.
     */
    fun showCurrentRecord(cPosition: Int) {
        RouteIQLogger.log(0,
            RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- DRT1 showCurrentRecord() ~  recordListing >>>  scroll to >>>${cPosition} --->")

        val layoutManager: RecyclerView.LayoutManager? = routesRecyclerView!!.getLayoutManager()

        val linearLayoutManager: LinearLayoutManager = layoutManager as LinearLayoutManager

    }

    /**
     * An unrecognized status yields an empty string.
     */
    private fun getRouteStatusToast(statusString: String): String {
        var toastText = "";
        if(statusString == RouteStatus.COMPLETED.value) {
            toastText = RIQStringsConstants.instance.ROUTE_COMPLETION_STATE_COMPLETED;
        } else if(statusString == RouteStatus.IN_COMPLETE.value) {
            toastText = RIQStringsConstants.instance.ROUTE_COMPLETION_STATE_INCOMPLETE;
        } else if(statusString == RouteStatus.COMPLETED_DIFF_ORDER.value) {
            toastText = RIQStringsConstants.instance.ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER;
        } else if(statusString == RouteStatus.PLANNED.value) {
            toastText = RIQStringsConstants.instance.ROUTE_COMPLETION_STATE_PLANNED;
        } else if(statusString == RouteStatus.SKIPPED.value) {
            toastText = RIQStringsConstants.instance.ROUTE_COMPLETION_STATE_SKIPPED;
        } else if(statusString == RouteStatus.IN_PROGRESS.value) {
            toastText = RIQStringsConstants.instance.ROUTE_COMPLETION_STATE_INPROGRESS;
        }
        return toastText;
    }

    /**
     * Completed and completed-in-a-different-order share an icon, and any unknown status also
     * falls back to the completed icon.
     */
    private fun getRouteStatusToastIcon(statusString: String): Drawable {
        if(statusString == RouteStatus.COMPLETED.value) {
            return AppCompatResources.getDrawable(RouteIQApp.appGlobalInstance,R.drawable.zrq_rc_completed)!!
        } else if(statusString == RouteStatus.IN_COMPLETE.value) {
            return AppCompatResources.getDrawable(RouteIQApp.appGlobalInstance,R.drawable.zrq_rc_incomplete)!!
        } else if(statusString == RouteStatus.COMPLETED_DIFF_ORDER.value) {
            return AppCompatResources.getDrawable(RouteIQApp.appGlobalInstance,R.drawable.zrq_rc_completed)!!
        } else if(statusString == RouteStatus.PLANNED.value) {
            return AppCompatResources.getDrawable(RouteIQApp.appGlobalInstance,R.drawable.zrq_rc_planned)!!
        } else if(statusString == RouteStatus.SKIPPED.value) {
            return AppCompatResources.getDrawable(RouteIQApp.appGlobalInstance,R.drawable.zrq_rc_skipped)!!
        } else if(statusString == RouteStatus.IN_PROGRESS.value) {
            return AppCompatResources.getDrawable(RouteIQApp.appGlobalInstance,R.drawable.zrq_rc_inprogress)!!
        } else {
          return AppCompatResources.getDrawable(RouteIQApp.appGlobalInstance,R.drawable.zrq_rc_completed)!!
        }
    }

    /**
     * horizontalProgressBar is assumed set by MainActivity.
     */
    fun isProgressVisible() : Boolean {
        return MainActivity.mainInstance.horizontalProgressBar!!.visibility == View.VISIBLE
    }

    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        if (message == RIQStringsConstants.instance.DELETE) {
            deleteRoute()
        } else if (message == RIQStringsConstants.instance.END_ROUTE) {
            routesPresenter.endRoute()
        }
    }

    /**
     * There are three cases. With no in-progress stop and no in-progress record, the route may
     * end. With both present, the route may end unless a visit outcome is due and redirect is off;
     * then the outcome page opens and it returns false. With only one of the two present, the
     * route may end.
     */
    fun shouldEndRoute() : Boolean {
        RouteIQLogger.log(0, "onPositiveBtnClick",
            "<--- $TAG - End Route - shouldEndRoute called isClickable is false in A  --->")

        if (routesPresenter.isInProgressStopExist() == -1 && routesPresenter.inprogressRecord == null) {
            RouteIQLogger.log(0, "onPositiveBtnClick",
                "<--- $TAG - End Route - No inprogress stop exist  endRouteBtn?.isClickable = true --->")
            MainActivity.mainInstance.endRouteBtn?.isClickable = true
            return true
        } else if (routesPresenter.isInProgressStopExist() != -1 && routesPresenter.inprogressRecord != null) {

            // A missing redirect config counts as redirect disabled.
            val isRedirectEnabled: Boolean = VOUtil.getVORedirectConfig()?.let { it.isEnabled } ?: false
            val shouldPresentVOPage = VOUtil.shouldPresentVisitOutcome()

            if (shouldPresentVOPage && !isRedirectEnabled) {
                RouteIQLogger.log(0, "onPositiveBtnClick",
                    "<--- $TAG - End Route -  shouldPresentVisitOutcome true but redirect is not enabled . --->")
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.FILL_VO_AND_CHECK_OUT_BEFORE_END)

                routesPresenter.presentVisitOutcome(routesPresenter.inprogressRecord, true)
                RouteIQLogger.log(0, "onPositiveBtnClick",
                    "<--- $TAG - End Route -  shouldPresentVisitOutcome true but redirect is not enabled  presentVisitOutcome called  endRouteBtn?.isClickable = true --->")
                MainActivity.mainInstance.endRouteBtn?.isClickable = true
                return false
            } else {
                return true
            }
        } else {
            RouteIQLogger.log(0, "onPositiveBtnClick",
                "<--- $TAG - End Route - No inprogress stop exist  not met endRouteBtn?.isClickable = true --->")
            return true
        }
    }

    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        dialogInterface.dismiss()

    }


    /**
     * The End Route CTA comes with the bottom info bar; hideEndRouteCTA leaves the bar visible.
     */
    fun showEndRouteCTA() {
        MainActivity.mainInstance.endRouteBtn?.visibility = View.VISIBLE
        showbottomInfoBarLayout()
        MainActivity.mainInstance.updateNavigationCTAConstraints()
    }

    fun hideEndRouteCTA() {
        MainActivity.mainInstance.endRouteBtn?.visibility = View.GONE
        MainActivity.mainInstance.updateNavigationCTAConstraints()
    }



    fun showbottomInfoBarLayout() {
        MainActivity.mainInstance.bottomInfoBar?.visibility = View.VISIBLE
    }

    fun hidebottomInfoBarLayout() {
        MainActivity.mainInstance.bottomInfoBar?.visibility = View.GONE
    }

}
