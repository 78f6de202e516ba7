package com.zoho.riq.main.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQListViewAdapter
import com.zoho.riq.main.adapter.RIQRecordDetailsAddressInfoAdapter
import com.zoho.riq.main.adapter.RIQRecordDetailsInfoAdapter
import com.zoho.riq.main.adapter.RIQRecordDetailsRouteIQInfoAdapter
import com.zoho.riq.main.interactor.RIQRecordDetailsPresenterView
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.model.Record
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.CRMOperation
import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQNavigationUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import org.json.JSONObject

class RIQRecordDetailsFragment : RoundedBottomSheetDialogFragment(), RIQRecordDetailsView,
    DataSource.GetRoutesRecordsCallBack, RIQRecordDetailsPresenter.NearByFetchedCallBack,
    PopupMenu.OnMenuItemClickListener,
    DataSource.UpdateRecordLocationCallback,
    DataSource.AddFavouritePlacesRecordsCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack {

    private var backButton: ImageView? = null


    lateinit var parentLayout: ConstraintLayout
    private var recordDetailsInfoAdapter: RIQRecordDetailsInfoAdapter? = null
    private var recordDetailsRouteIQInfoAdapter: RIQRecordDetailsRouteIQInfoAdapter? = null
    private var recordDetailsAddressInfoAdapter: RIQRecordDetailsAddressInfoAdapter? = null


    lateinit var recordDetailsPresenter: RIQRecordDetailsPresenter
    lateinit var outerFab: LinearLayout
    lateinit var addToRouteFab: FloatingActionButton
    lateinit var nearByFab: FloatingActionButton
    lateinit var callFab: FloatingActionButton
    lateinit var checkinFab: FloatingActionButton
    lateinit var navigateFab: FloatingActionButton
    lateinit var more: ImageView
    lateinit var actionButtonsLayout: ConstraintLayout
    lateinit var recordEditButton: FloatingActionButton
    lateinit var toolbarTitle: TextView
    lateinit var nonIntegratedRecordTv: TextView
    lateinit var actionTv: TextView
    lateinit var reasonTv: TextView
    lateinit var nonMappableLayout: LinearLayout
    lateinit var nonMappableTitleTv: TextView
    lateinit var reasonValueTv: TextView
    lateinit var actionValueTv: TextView
    lateinit var nonMappableActionButton: ConstraintLayout
    lateinit var nonMappableActionTv: TextView
    lateinit var nonMappableActionIv: ImageView
    private var recordDetailsRouteIQSectionHeader: TextView? = null
    private var recordDetailsInfoSectionHeader: TextView? = null
    private var recordDetailsAddressSectionHeader: TextView? = null
    private var recordDetailsAddressSectionHeaderView: View? = null
    private var recordDetailsInfoRecyclerView: RecyclerView? = null
    private var recordDetailsRouteIQInfoRecyclerView: RecyclerView? = null
    private var recordDetailsAddressInfoRecyclerView: RecyclerView? = null


    private var nestedScrollViewInRecordDetails: NestedScrollView? = null

    private var selectedRecordName: String? = null
    private var selectedRecordID: Long? = null
    private var selectedModuleID: Long? = null
    private var sortID : Long? = null
    private var filterID: Long? = null
    private var filterName: String? = null
    private var selectedRecordNonMappableReason: String? = null
    private var recordType: String? = null
    private var isFromRecordsList: Boolean = false
    private var recordInfoHashmapResponse: LinkedHashMap<String, String>? = null
    private var recordDetailsCallHashMap: LinkedHashMap<String, String>? = null
    private var record_marker: ZMarker? = null
    private var recordLat: Double? = null
    private var recordLon: Double? = null
    lateinit var behavior: BottomSheetBehavior<*>
    private var progressBar: ProgressBar? = null
    private var checkinFabLayout: RelativeLayout? = null
    lateinit var callFabLayout: RelativeLayout
    lateinit var addToRouteFabLayout: RelativeLayout
    lateinit var nearByFabLayout: RelativeLayout


    private var modifiedLat: Double? = null
    private var modifiedLon: Double? = null
    private var selectedModuleSortNameList: ArrayList<String> = ArrayList()
    private var selectedModuleSortIDList: ArrayList<Long> = ArrayList()

    private var recyclerViewDivider: View? = null
    private var showMoreContentLayout: RelativeLayout? = null
    private var showMoreOrLessTV: TextView? = null
    private var recordDetailsRouteIQSectionLayout: RelativeLayout? = null
    private var recordDetailsPriorityInfoKeysArrayList: ArrayList<String>? = null

    // Whether a route teardown is clearing the markers.
    fun isRouteTeardownRemovingItsMarkers(): Boolean {
        return MainActivity.mainInstance.disablePublishGetCurrentVisibleTileIDListForUpdatingMarker ||
            MainActivity.mainPresenter.isDisablePublishGetCurrentVisibleTileIDListForHandlingRoutesReplanClick
    }

    // Context-specific minimal details mode flag.
    private var isMinimalMode: Boolean = false
    private var minimalAddressLayout: View? = null
    private var minimalAddressLabelTv: TextView? = null
    private var minimalAddressValueTv: TextView? = null

    // Whether the record was opened from a search.
    private var openedFromSearch: Boolean = false

    // Snapshot of the record marker's map icon state, captured before any override.
    private var originalMarkerIcon: Any? = null
    private var originalMarkerIconType: ZMarker.ZMarkerIconType? = null
    private var originalMarkerText: String? = null
    private var originalMarkerTextColor: String? = null
    private var originalMarkerTextSize: Int? = null
    // True if the plotted route-point icon/text was kept as drawn, false if it was overridden.
    // Set for every opened marker.
    private var isPlottedRoutePointMarkerKeptAsDrawn: Boolean = false

    // True when the marker text was blanked for a record opened from a search.
    private var markerTextBlanked: Boolean = false

    // Context the record details were opened over.
    private var underlay: Underlay? = null

    /**
     * The context under the details sheet. `PRESERVED_ROUTE` keeps the record's map icon as drawn.
     */
    enum class Underlay { LISTING, PRESERVED_ROUTE, DISPLACED_ROUTE }

    companion object {
        /**
         * The fragment is found only if it was added with this exact tag. It returns true only
         * when it exists and is currently shown as a dialog.
         */
        fun isShownAsDialog(fm: FragmentManager): Boolean {
            val fragment = fm.findFragmentByTag("RIQRecordDetailsFragment") as? RIQRecordDetailsFragment
            return fragment?.dialog != null
        }
    }

    lateinit var modifyLocationLauncher: ActivityResultLauncher<Intent>

    fun initViews(view: View) {

        // All three adapters share one presenter, cast to `RIQRecordDetailsPresenterView`. The
        // cast throws if the presenter does not implement that interface.
        recordDetailsPresenter = RIQRecordDetailsPresenter(this)
        recordDetailsInfoAdapter = RIQRecordDetailsInfoAdapter(recordDetailsPresenter as RIQRecordDetailsPresenterView)
        recordDetailsRouteIQInfoAdapter = RIQRecordDetailsRouteIQInfoAdapter(recordDetailsPresenter as RIQRecordDetailsPresenterView)
        recordDetailsAddressInfoAdapter = RIQRecordDetailsAddressInfoAdapter(recordDetailsPresenter as RIQRecordDetailsPresenterView)
        progressBar = view.findViewById<View>(R.id.riq_record_details_progressbar) as ProgressBar
        nestedScrollViewInRecordDetails = view.findViewById<View>(R.id.rec_details_nested_scroll) as NestedScrollView
        recordDetailsInfoRecyclerView = view.findViewById<View>(R.id.riq_record_details_info_recyclerview) as RecyclerView
        recordDetailsRouteIQInfoRecyclerView = view.findViewById<View>(R.id.riq_record_details_routeiq_info_recyclerview) as RecyclerView
        recordDetailsAddressInfoRecyclerView = view.findViewById<View>(R.id.riq_record_details_address_info_recyclerview) as RecyclerView
        recordDetailsRouteIQSectionLayout = view.findViewById<View>(R.id.riq_record_details_routeiq_section_layout) as RelativeLayout
        recordDetailsInfoSectionHeader = view.findViewById<View>(R.id.riq_record_details_info_section_header) as TextView
        recordDetailsRouteIQSectionHeader = view.findViewById<View>(R.id.riq_record_details_routeiq_section_header) as TextView
        recordDetailsAddressSectionHeader = view.findViewById<View>(R.id.riq_record_details_address_section_header) as TextView
        recordDetailsAddressSectionHeaderView = view.findViewById<View>(R.id.riq_record_details_routeiq_address_divider) as View
        recyclerViewDivider = view.findViewById<View>(R.id.riq_record_details_recycler_view_divider) as View
        showMoreContentLayout = view.findViewById<View>(R.id.show_more_content) as RelativeLayout
        showMoreOrLessTV = view.findViewById<View>(R.id.show_more_tv) as TextView
        minimalAddressLayout = view.findViewById(R.id.riq_record_details_minimal_address_layout)
        minimalAddressLabelTv = view.findViewById(R.id.riq_record_details_minimal_address_label)
        minimalAddressValueTv = view.findViewById(R.id.riq_record_details_minimal_address_value)

        // The activity's own CTA rows are hidden while the details are open.
        MainActivity.mainInstance.overAllCTARelativeLayout?.visibility = View.GONE
        MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility =View.GONE
        MainActivity.mainInstance.ctAlayoutRoutes?.visibility = View.GONE

        // The toggle does nothing when there are no priority info keys.
        showMoreOrLessTV?.setOnClickListener {
            // click action only when records info present
            recordDetailsPriorityInfoKeysArrayList?.let { it ->
                if (it.isNotEmpty() ) {
                    // The label is saved as shown before `showMoreLess` changes it.
                    SharedPrefUtil.put(Constants.SHOW_MORE_OR_LESS,showMoreOrLessTV?.text.toString())
                    showMoreLess()
                }
            }
        }

        val mLayoutManager = LinearLayoutManager(activity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recordDetailsInfoRecyclerView!!.layoutManager = mLayoutManager
        recordDetailsInfoRecyclerView!!.itemAnimator = DefaultItemAnimator()

        val mLayoutRouteIQManager = LinearLayoutManager(activity)
        mLayoutRouteIQManager.orientation = LinearLayoutManager.VERTICAL
        recordDetailsRouteIQInfoRecyclerView!!.layoutManager = mLayoutRouteIQManager
        recordDetailsRouteIQInfoRecyclerView!!.itemAnimator = DefaultItemAnimator()

        val mLayoutAddressInfoManager = LinearLayoutManager(activity)
        mLayoutAddressInfoManager.orientation = LinearLayoutManager.VERTICAL
        recordDetailsAddressInfoRecyclerView!!.layoutManager = mLayoutAddressInfoManager
        recordDetailsAddressInfoRecyclerView!!.itemAnimator = DefaultItemAnimator()

        more = view.findViewById(R.id.more_option)

        showOrHideProgressBar(false)
        parentLayout = view.findViewById(R.id.riq_record_details_frame_layout)

        // For records-list opens, the activity's CTA row is used, and it must be non-null here.
        // Every fab lookup below then searches inside that row rather than this fragment's view.
        outerFab = if (isFromRecordsList) {
            MainActivity.mainInstance.recordDetailsCTALayout!!
        } else {
            view.findViewById(R.id.fab_Action)
        }

        // Keep the fab row above the system bars.
        if (!isFromRecordsList) {
            // Capture the baseline margin from layout specs BEFORE registering the listener.
            val baselineBottomMargin = (outerFab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            ViewCompat.setOnApplyWindowInsetsListener(outerFab) { _, windowInsets ->
                val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                outerFab.layoutParams?.let { updatedParams ->
                    if (updatedParams is ViewGroup.MarginLayoutParams) {
                        updatedParams.bottomMargin = baselineBottomMargin + systemBarsInsets.bottom + resources.getDimensionPixelSize(R.dimen._8sdp)
                        outerFab.layoutParams = updatedParams
                    }
                }
                // The insets are returned unconsumed, so views further down still receive them.
                windowInsets
            }
        }

        checkinFabLayout = outerFab.findViewById<View>(R.id.rec_checkin_fab_layout) as RelativeLayout
        callFabLayout = outerFab.findViewById<View>(R.id.rec_call_fab_layout) as RelativeLayout

        addToRouteFab = outerFab.findViewById(R.id.riq_record_details_sub_menu_action_add_to_route)
        callFab = outerFab.findViewById(R.id.riq_record_details_sub_menu_action_call)
        checkinFab = outerFab.findViewById(R.id.riq_record_details_sub_menu_action_checkin)
        navigateFab = outerFab.findViewById(R.id.riq_record_details_sub_menu_action_navigate_to_gmaps)
        nearByFab = outerFab.findViewById(R.id.riq_record_details_sub_menu_action_near_me)
        nearByFabLayout = outerFab.findViewById(R.id.near_by_layout)
        addToRouteFabLayout = outerFab.findViewById(R.id.add_to_route_layout)

        // Resetting and reserving space are needed only for the shared activity row, which may
        // still hold state from an earlier record.
        if (isFromRecordsList){
            resetCtaRow()
            reserveSpaceForPinnedCTARow()
        }

        toolbarTitle = view.findViewById<View>(R.id.riq_record_details_toolbar_title_textview) as TextView
        nonIntegratedRecordTv = view.findViewById(R.id.riq_record_details_toolbar_non_integrated_record_tv)
        nonMappableLayout = view.findViewById(R.id.non_mappable_layout)
        nonMappableTitleTv = view.findViewById(R.id.non_mappable_title_tv)
        reasonTv = view.findViewById(R.id.reason_tv)
        reasonValueTv = view.findViewById(R.id.reason_value_tv)
        actionTv = view.findViewById(R.id.action_tv)
        actionValueTv = view.findViewById(R.id.action_value_tv)
        actionButtonsLayout = view.findViewById(R.id.action_buttons_layout)
        recordEditButton = view.findViewById(R.id.non_mappable_edit_icon)
        nonMappableActionButton = view.findViewById(R.id.non_mappable_action_button)
        nonMappableActionTv = view.findViewById(R.id.non_mappable_action_tv)
        nonMappableActionIv = view.findViewById(R.id.non_mappable_action_iv)
        backButton = view.findViewById<View>(R.id.riq_record_details_toolbar_back_button) as ImageView

        nonMappableTitleTv.text = RIQStringsConstants.instance.NON_MAPPABLE_RECORD
        reasonTv.text = RIQStringsConstants.instance.REASON
        actionTv.text = RIQStringsConstants.instance.ACTION

        // Check-in visibility follows the service config. Clicks are checked against it again
        // below.
        if (!RouteIQServiceConfig.isCheckInEnabled()) {
            checkinFabLayout?.visibility = View.GONE
        } else {
            checkinFabLayout?.visibility = View.VISIBLE
        }

        // Handles the modified location returned from the launched activity
        modifyLocationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // Missing extras read as 0.0. A null result intent leaves both coordinates null.
                modifiedLat = data?.getDoubleExtra(Constants.LAT, 0.0)
                modifiedLon = data?.getDoubleExtra(Constants.LON, 0.0)
                val latLonJsonObj = JSONObject()
                latLonJsonObj.put(Constants.LAT, modifiedLat)
                latLonJsonObj.put(Constants.LON, modifiedLon)
                RouteIQLogger.log(0, "RIQ_RECORD_DETAILS", "<--- RIQRecordDetailsFragment - modifiedLat: $modifiedLat , modifiedLon: $modifiedLon --->")
                // The result is acted on only when both ids are known. Before the update call, the
                // progress bar is shown, sheet dragging is stopped, and module/filter views and
                // clicks are disabled.
                if (selectedModuleID != null && selectedRecordID != null) {
                    showOrHideProgressBar(true)
                    progressBar?.visibility = View.VISIBLE
                    // `behavior` is lateinit and may not be assigned yet when the result arrives.
                    if (::behavior.isInitialized) {
                        behavior.isDraggable = false
                    }
                    MainActivity.mainInstance.isModuleAndFiltersViewEnabled(false)
                    MainActivity.mainPresenter.toggleClickOnAPICall(false)
                    updateRecordLocationTask(selectedModuleID!!, selectedRecordID!!, latLonJsonObj, isFromRecordsList)
                }
            }
        }

        more.setOnClickListener {
            showPopupActionForPickRecordLatLonFeature()
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - more clicked --->")
        }

        backButton?.setOnClickListener { closeRecordDetails() }

        RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - modid_befre recid - $selectedModuleID" + "_" + selectedRecordID + "--->")

        try {
            MainActivity.mainInstance.bottomsheetRecordListingFrame.visibility = View.VISIBLE

            // The listing sheet is half-expanded so the map stays visible behind the details.
            MainActivity.bottomSheetBehavior?.state =
                BottomSheetBehavior.STATE_HALF_EXPANDED

            // The marker is looked up only when opened from the records list, unless a search
            // open coincides with a route teardown removing the markers.
           MainActivity.mainInstance.setSuppressBoundsFitForSearchSelection(false)
            // A search open from the records list publishes the marker unless a route teardown is
            // clearing markers at that moment; a non-search open from the list always does, and
            // any open from outside the list never does. For example, list plus search plus
            // teardown gives false, and list plus search without teardown gives true.
            val shouldPublishFilteredMarker = isFromRecordsList && (!openedFromSearch || !isRouteTeardownRemovingItsMarkers())

            // The marker key is the module id and the record id joined by an underscore, so module
            // 12 and record 345 give "12_345". If this lookup throws, the rest of the try block is
            // skipped, including the minimal-mode setup and the details adapter setup.
            if (MainActivity.mainInstance.getMarkerWithId("${selectedModuleID}_${selectedRecordID}") is ZMarker && shouldPublishFilteredMarker) {// Get the ZMarker object


                if (MainActivity.mainInstance.getMarkerWithId("${selectedModuleID}_${selectedRecordID}") is ZMarker) {
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - getMarkerWithId modid_recid --- $selectedModuleID${"_"}$selectedRecordID${"_"}$selectedRecordName")


                    record_marker = MainActivity.mainInstance.getMarkerWithId("${selectedModuleID}_${selectedRecordID}") as ZMarker // Get the ZMarker object
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - record_marker - ${record_marker!!.markerId}"+ "--->")

                    // Snapshot the current marker map-icon state before any override.
                    originalMarkerIcon = record_marker?.icon
                    originalMarkerIconType = record_marker?.iconType
                    originalMarkerText = record_marker?.markerText
                    originalMarkerTextColor = record_marker?.markerTextColor
                    originalMarkerTextSize = record_marker?.markerTextSize

                    // The `== true` comparisons treat a null module check as false. The icon stays
                    // as drawn for a preserved-route underlay or the routes module, and for a
                    // diary record opened from search whose marker already has text.
                    val shouldKeepMapIconForRouteReplan = underlay == Underlay.PRESERVED_ROUTE
                        || MainActivity.mainPresenter.isSelectedModuleRoutes() == true
                    val shouldKeepMapIconForDiarySearch = openedFromSearch && MainActivity.mainPresenter.isSelectedModuleDiary() == true
                        && !originalMarkerText.isNullOrEmpty()
                    isPlottedRoutePointMarkerKeptAsDrawn = shouldKeepMapIconForRouteReplan || shouldKeepMapIconForDiarySearch

                    // Text is blanked only for search opens whose icon is not kept and whose text
                    // is non-empty. `markerTextBlanked` records that the marker text was changed
                    // here.
                    if (!isPlottedRoutePointMarkerKeptAsDrawn && openedFromSearch && !originalMarkerText.isNullOrEmpty()) {
                        record_marker?.markerText = ""
                        markerTextBlanked = true
                    }

                    MainActivity.mainInstance.setCenterForRecordDetails(record_marker!!, isPlottedRoutePointMarkerKeptAsDrawn)

                }

            }

            if (isMinimalMode) {
                /**
                 * minimal details view
                 */
                setupMinimalMode()
            } else {
                /**
                 * details view
                 * get all the info to display
                 */
                recordInfoHashmapResponse?.let {
                    // With no info map, the details sections stay empty and the case is only
                    // logged.
                    RouteIQLogger.log(0,RouteIQLogger.RIQ_NULL_WARN, "<--- RIQRecordDetailsFragment -  recordInfoHashmapResponse if is not null  $recordInfoHashmapResponse" + "-- ")
                    getViewableFieldsAndSetupAdapter(recordInfoHashmapResponse!!)
                } ?: run {
                    RouteIQLogger.log(0,RouteIQLogger.RIQ_NULL_WARN, "<--- RIQRecordDetailsFragment   recordInfoHashmapResponse else is null--$recordInfoHashmapResponse" + " ")

                }
            }

        } catch (ex: IllegalStateException) {
            // Thrown when there is no marker associated with the marker ID

            RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION,"<--- RIQRecordDetailsFragment  -  IllegalStateException in  getMarkerWithId-- ${ex.message}")


        }


        selectedRecordName?.let { toolbarTitle.text = it }
        selectedRecordNonMappableReason?.let {

            // The two integration-related reasons show the banner and a toast. Any other non-null
            // reason shows the non-mappable layout.
            if (it == Constants.RECORD_NOT_PART_OF_INTEGRATED_VIEWS) {
                nonIntegratedRecordTv.visibility = View.VISIBLE
                nonIntegratedRecordTv.text = RIQStringsConstants.instance.NON_INTEGRATED_RECORD
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.RECORD_NOT_PART_OF_INTEGRATED_VIEWS)

            } else if (it == Constants.RECORD_SYNC_FAILED_OR_IN_QUEUE) {
                nonIntegratedRecordTv.visibility = View.VISIBLE
                nonIntegratedRecordTv.text = RIQStringsConstants.instance.NON_INTEGRATED_RECORD
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.RECORD_SYNC_FAILED_OR_IN_QUEUE)
            } else {
                nonMappableLayout.visibility = View.VISIBLE
                setNonMappableReasonAndActionValues(selectedRecordNonMappableReason!!, reasonValueTv, actionValueTv)
            }

        }
        nonMappableActionButton.setOnClickListener {
            // buy now box should show, only when there are no credits to geocode the records.

                when(selectedRecordNonMappableReason) {
                    Constants.RECORD_CREDITS_EXHAUSTED -> {
                        buyNowDidSelect()
                    }
                    Constants.INVALID_ADDRESS,Constants.EMPTY_ADDRESS -> {
                        adjustLocationDidSelect()
                    }
                    else -> {
                        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - else clicked --->")

                    }
                }
            }

        nonIntegratedRecordTv.setOnClickListener {
            if (selectedRecordNonMappableReason == Constants.RECORD_NOT_PART_OF_INTEGRATED_VIEWS) {
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.RECORD_NOT_PART_OF_INTEGRATED_VIEWS)
            } else if (selectedRecordNonMappableReason == Constants.RECORD_SYNC_FAILED_OR_IN_QUEUE)
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.RECORD_SYNC_FAILED_OR_IN_QUEUE)
        }

        recordEditButton.setOnClickListener { recordEditAction() }

        // These alphas are overwritten by the coordinate block further down, which decides the
        // final check-in alpha.
        if (PlanUtil.isFeatureSupportedinPlan(Constants.RESTRICTED_CHECK_IN_OUT_FEATURE)) {

            if (PlanUtil.isFeatureSupportedinPlan(Constants.RECORD_CHECK_IN_OUT_FEATURE)) {

                if (recordLat != null && recordLon != null) {
                    checkinFab.alpha = 1f
                } else {
                    checkinFab.alpha = 0.5f
                }

            } else {
                checkinFab.alpha = 0.5f
            }

        } else {
            checkinFab.alpha = 1f
        }

        checkinFab.setOnClickListener {

            // The order of checks is: non-integrated record first, then the service config, then
            // the progress gate.
            if (selectedRecordNonMappableReason == Constants.RECORD_NOT_PART_OF_INTEGRATED_VIEWS) {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionCheckin clicked but record is non mappable due to non integrated view --->")
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.FEATURE_NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS,
                    arrayOf(RIQStringsConstants.instance.CHECKIN)))
                return@setOnClickListener
            }
            if (!RouteIQServiceConfig.isCheckInEnabled()) {

                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionCheckin clicked but checkin feature is disabled in service config --->")
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.CHECKIN_FEATURE_NOT_AVAILABLE)


            } else {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionCheckin clicked --->")

                if (!isProgressVisible()) {

                    //1. Check whether the plan supports here
                    //and the feature is enabled for the plan type or not

                    enableDisableRecordCheckinCTA(false)


                    if (PlanUtil.isFeatureSupportedinPlan(Constants.RESTRICTED_CHECK_IN_OUT_FEATURE)) {


                        if (PlanUtil.isFeatureSupportedinPlan(Constants.RECORD_CHECK_IN_OUT_FEATURE)) {

                            // Check whether the record checkin feature is enabled or not

                            RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - Record checkin feature is enabled in plan --->")

                            //2. Check the record has a location and identifiers here
                            if (recordLat != null && recordLon != null && selectedRecordID != null && selectedRecordName != null && selectedModuleID != null) {
                                // perform the API request
                                val record = Record(selectedRecordID!!, selectedRecordName!!, selectedModuleID!!, recordLat, recordLon)
                                recordDetailsPresenter.checkAndMakeCheckinApiCall(record)
                            } else {
                                enableDisableRecordCheckinCTA(true)

                                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_CHECKIN)
                            }


                        } else {

                            RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - Record checkin feature is enabled in plan --->")
                            enableDisableRecordCheckinCTA(true)

                            if (recordLat != null && recordLon != null) {

                                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.CHECKIN_FEATURE_NOT_AVAILABLE)


                            } else {
                                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_CHECKIN)

                            }


                        }
                    } else {

                        // When the restricted check-in feature is not in the plan, check-in is
                        // handed to the CRM app by deep link, and only if deep links are allowed.
                        // The CRM record id is parsed from the info map, and a missing or
                        // non-numeric value throws.
                        if (recordLat != null && recordLon != null) {
                            RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - Record checkin feature is not enabled in plan RouteIQServiceConfig.isDeepLinkAllowed - ${RouteIQServiceConfig.isDeepLinkAllowed()} --->")

                            RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - record checkin --> zohocrm://?zuid=${AppUtil.getZuId()}&zgid=${AppUtil.getZcrmOrgId()}&module=${MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)!!.crmModuleApiName}&record_id=${recordInfoHashmapResponse!![Constants.CRM_RECORD_ID]?.toLong()}&operation=${CRMOperation.CHECK_IN.value})))")
                            if (RouteIQServiceConfig.isDeepLinkAllowed()) {
                                RIQDeeplinkIntent.instance.redirectToCrmApp(
                                    MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)!!.crmModuleName, recordInfoHashmapResponse!![Constants.CRM_RECORD_ID]?.toLong()!!,
                                    CRMOperation.CHECK_IN, null, null)
                            }
                            enableDisableRecordCheckinCTA(true)

                        } else {
                            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_CHECKIN)
                        }


                    }


                }


            }

        }
        // `recordDetailsCallHashMap` must be set before `initViews`, or this line throws. Its keys
        // and values are copied into parallel arrays in insertion order. For example,
        // {"Mobile"->"111", "Work"->"222"} gives keys ["Mobile","Work"] and values ["111","222"],
        // so index 1 pairs "Work" with "222".
        val value = recordDetailsCallHashMap!!.values
        val values = Array(value.size) { "" }
        val keys = recordDetailsCallHashMap!!.keys
        val keysArray = Array(keys.size) { "" }
        for (i in value.indices) {
            val collection: Collection<String> = recordDetailsCallHashMap!!.values
            values[i] = collection.elementAt(i)
        }
        for (i in keys.indices) {
            val set: Set<String> = recordDetailsCallHashMap!!.keys
            keysArray[i] = set.elementAt(i)
        }

        // An empty phone map dims the call fab, but it stays clickable.
        if (recordDetailsCallHashMap!!.size < 1) {
            callFab.alpha = 0.5f
        }

        callFab.setOnClickListener {

            if (!isProgressVisible()) {

                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionCall clicked --->")

                RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment -  call  in  recordDetailsCallHashMap-- $recordDetailsCallHashMap")
                // More than one number opens a chooser, exactly one dials directly, and none shows
                // a toast.
                if (recordDetailsCallHashMap!!.size > 1) {
                    val dialog = Dialog(requireContext())
                    dialog.window!!.setBackgroundDrawableResource(R.drawable.riq_bg_icon)
                    dialog.setContentView(R.layout.riq_call_action_dialog)

                    val lv = dialog.findViewById<ListView>(R.id.lv)
                    val cancelText = dialog.findViewById<TextView>(R.id.cancel)
                    val titleTextView = dialog.findViewById<TextView>(R.id.title)
                    titleTextView.text = RIQStringsConstants.instance.CHOOSE_PHONE_NUMBER
                    cancelText.text = RIQStringsConstants.instance.CANCEL
                    lv.adapter = RIQListViewAdapter(requireActivity(), values, keysArray)
                    cancelText.setOnClickListener {
                        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - cancel clicked --->")
                        dialog.dismiss()
                    }
                    lv.onItemClickListener = object : AdapterView.OnItemClickListener {
                        override fun onItemClick(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Only numbers picked from the chooser are trimmed; the single-number
                            // path passes the value as stored.
                            val value = values[position].trim()
                            MainActivity.mainInstance.requestCallPermission(value)
                        }
                    }
                    dialog.show()
                } else if (recordDetailsCallHashMap!!.size == 1) {
                    MainActivity.mainInstance.requestCallPermission(recordDetailsCallHashMap!!.values.first())
                } else {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.PHONE_FIELD_NOT_AVAILABLE)

                }
            }

        }

        // From the records list, non-diary records show add-to-route and nearby unless the routes
        // module is selected (a search open overrides this) or the create-route screen is open.
        // Diary records show only add-to-route. From outside the list, nearby is always hidden,
        // and add-to-route shows only for diary records.
        if (isFromRecordsList) {

            if (recordType != RIQRecordTypeEnum.DIARY.value) {
                if ((MainActivity.mainPresenter.isSelectedModuleRoutes() != true || openedFromSearch) && !MainActivity.mainInstance.isCreateRouteFragment()) {
                    addToRouteFabLayout.visibility = View.VISIBLE
                    nearByFabLayout.visibility = View.VISIBLE
                } else {
                    nearByFabLayout.visibility = View.GONE
                    addToRouteFabLayout.visibility = View.GONE

                }
            } else {
                nearByFabLayout.visibility = View.GONE
                addToRouteFabLayout.visibility = View.VISIBLE


            }

        } else {
            nearByFabLayout.visibility = View.GONE
            if (recordType == RIQRecordTypeEnum.DIARY.value) {
                addToRouteFabLayout.visibility = View.VISIBLE
            } else {
                addToRouteFabLayout.visibility = View.GONE
            }

        }

        // This alpha is also replaced by the coordinate checks below.
        if (!isFromRecordsList) {
            addToRouteFab.alpha = 0.5f
        }

        addToRouteFab.setOnClickListener {

            if (RoutesUtil.shouldAllowRouteAction() && !isProgressVisible()) {

                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionAddToRoute clicked --->")

                // A record without a marker cannot be added, and the warning toast is shown
                // instead.
                record_marker?.let {
                    if (isFromRecordsList) {

                        MainActivity.mainPresenter.setSavedRoutes(true)
                        //zviews
                        var viewsArrayList =
                            MainPresenter.viewsMetaPresenter.getViewsForModule(
                                MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!
                            )
                       //zmodule
                        var zModuleMeta = MainPresenter.modulesMetaPresenter.allModules[MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!]
                        //zfields
                        var fieldsMetaZiqFields = MainPresenter.fieldsMetaPresenter.getSortableFieldsFor(zModuleMeta!!)
                        //sortby start time

                        for (i in fieldsMetaZiqFields!!) {
                            selectedModuleSortIDList.add(i.id!!)
                            selectedModuleSortNameList.add(i.apiName!!)
                        }
                        // Routes are fetched sorted by the start-time field, so its id is looked
                        // up by api name in the lists filled above.
                        var startSortPriroty =
                            selectedModuleSortNameList.indexOf(Constants.SORTBY_START_TIME)

                        sortID = selectedModuleSortIDList[startSortPriroty]

                        // If several views match the upcoming-routes system name, the last one
                        // wins. If none match, the first view of the routes module is used.
                        for (i in viewsArrayList!!) {
                            if (i.systemName != null && i.systemName ==
                                Constants.RIQ_VIEW_UPCOMING_ROUTES_SYSTEM_NAME) {
                                filterID = i.viewId!!
                                filterName = i.viewName
                            }
                        }

                        if (filterID == null) {

                            filterID = viewsArrayList.get(0).viewId

                            filterName = viewsArrayList.get(0).viewName
                        }

                        showOrHideProgressBar(true)


                        // This fragment is the callback, so the result comes back through
                        // `GetRoutesRecordsCallBack`.
                        DataRepository().fetchRouteRecords(this,
                            MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!,
                            Constants.FROM_INDEX_COUNT,
                            Constants.MODULES_MAX_LIMIT,
                            filterID!!,
                            sortID!!,
                            Constants.SORT_BY_ORDER_ASCENDING)



                    }

                } ?: run {

                    ToastUtil.displayWarningMessage(
                        RIQStringsConstants.instance.NON_MAPPABLE_RECORD_CANNOT_BE_ADDED
                    )
                }
            }

        }

        // Diary records and records not opened from the records list don't support nearby.

        if (recordType == RIQRecordTypeEnum.DIARY.value || !isFromRecordsList) {
            // When coordinates exist, the block below resets this nearby alpha to 1.
            nearByFab.alpha = 0.5f
        }

        // Dimming happens only when both coordinates are null. This block overrides every fab
        // alpha set above.
        if (recordLat == null && recordLon == null) {
            navigateFab.alpha = 0.5f
            nearByFab.alpha = 0.5f
            addToRouteFab.alpha = 0.5f
            checkinFab.alpha = 0.5f

        } else {
            navigateFab.alpha =  1f
            nearByFab.alpha =  1f
            addToRouteFab.alpha =    1f
            checkinFab.alpha =  1f

       }
        // The add-to-route alpha is settled last: it needs coordinates and
        // `shouldAllowRouteAction(false)`.
        if(recordLat != null && recordLon != null){
            if (RoutesUtil.shouldAllowRouteAction(false)){
                addToRouteFab.alpha = 1f
            }else{
                addToRouteFab.alpha = 0.5f
            }
        } else {
            addToRouteFab.alpha = 0.5f
        }

        navigateFab.setOnClickListener {

            if (selectedRecordNonMappableReason == Constants.RECORD_NOT_PART_OF_INTEGRATED_VIEWS) {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionNavigate clicked but record is non mappable due to non integrated view --->")
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.FEATURE_NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS,
                    arrayOf(RIQStringsConstants.instance.NAVIGATE)))
                return@setOnClickListener
            }

            if (!isProgressVisible()) {

                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionNavigate clicked -" + record_marker?.lat + "-->")
                if (recordLat != null && recordLon != null){

                    // Navigation needs both coordinates; the marker is not consulted.
                    RIQNavigationUtil.navigateTo(requireContext(),recordLat!!,recordLon!!)
                }else{
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_NAVIGATE)

                }
            }

        }
        nearByFab.setOnClickListener {

            if (!isProgressVisible()) {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionNearBy clicked --->")

                if (recordType != RIQRecordTypeEnum.DIARY.value && isFromRecordsList)

                {


                    if (MainActivity.mainInstance.isFilterBy) {
                        MainActivity.mainInstance.isFilterBy = false
                        MainActivity.mainInstance.routeSearchSubmenuLayout.visibility = View.GONE
                    }
                    // A marker latitude or longitude of exactly 0.0 is treated as having no
                    // location for nearby.
                    if (record_marker != null && record_marker?.lat != 0.0 && record_marker?.lon != 0.0) {
                        // The nearby flag is set before the module-switch check and is cleared
                        // again if the switch is not possible.
                        MainActivity.nearby = true
                        // When nearby requires switching to the record's module and that switch
                        // isn't possible, nearby is not supported for this module.
                        val currentModuleID = selectedModuleID
                        if (currentModuleID != null
                            && shouldSwitchModuleForNearby()
                            && !MainActivity.explorePresenter.canSwitchToRecordModule(currentModuleID)
                        ) {
                            MainActivity.nearby = false
                            ToastUtil.displayWarningMessage(
                                RIQStringsConstants.instance.getMessage(
                                    RIQStringsConstants.instance.FEATURE_NOT_SUPPORTED_FOR_MODULE,
                                    arrayOf(RIQStringsConstants.instance.NEAR_BY))
                            )
                            return@setOnClickListener
                        }
                        if (currentModuleID != null) {
                            // Nearby is centred on the marker's own coordinates, not on
                            // `recordLat`/`recordLon`.
                            recordDetailsPresenter.showNearMeRecords(record_marker?.markerId!!,  record_marker?.lat!!, record_marker?.lon!!, currentModuleID)
                        } else {
                            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - nearByFab clicked selectedModuleID is null --->")
                        }
                    } else {
                        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_LAT_LNG_TO_SEARCH_NEARBY)
                    }
                }
            }
        }

        // In minimal mode, set up the reduced set of fabs.
        if (isMinimalMode) {
            setupMinimalModeFabs()
        }

        // Apply the search module nearby gate to the final fab visibility.
        applySearchRiqModuleNearbyGate()

    }

}
