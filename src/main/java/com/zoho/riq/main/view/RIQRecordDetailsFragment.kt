/*
 * Drives the record details screen. It reads a record's field map and flags from the fragment
 * arguments, renders the fields into three recycler sections, and wires a row of action buttons
 * (check-in, call, navigate, nearby, add to route) plus a popup for viewing, editing and
 * relocating the record. The class runs in two hosts: as a bottom-sheet dialog, or, when
 * isFromRecordsList is set, inside MainActivity's listing frame using the activity's pinned CTA
 * row. Data flows onCreateView → initViews → setupMinimalMode or getViewableFieldsAndSetupAdapter
 * → setupRecyclerViews, and the coordinates and phone map filled there decide how buttons are
 * dimmed later in initViews. Network work goes through DataRepository with this fragment as the
 * callback, and MainActivity's horizontal progress bar serves as the busy flag that the floating
 * action button handlers check.
 */
package com.zoho.riq.main.view

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQRecordDetailsAddressInfoAdapter
import com.zoho.riq.main.adapter.RIQRecordDetailsInfoAdapter
import com.zoho.riq.main.adapter.RIQRecordDetailsRouteIQInfoAdapter
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.routes.view.RIQAddAndEditWaypointFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.settings.view.RIQFavouritePlaceDetailsDialogFragment
import android.annotation.SuppressLint
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.enumfiles.IntegServiceAppTarget
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.LinkedHashMap
import android.app.Activity
import android.widget.AdapterView
import android.widget.ListView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.riq.data.DataRepository
import com.zoho.riq.main.adapter.RIQListViewAdapter
import com.zoho.riq.main.interactor.RIQRecordDetailsPresenterView
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.model.Record
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.util.CRMOperation
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQNavigationUtil
import com.zoho.riq.util.SharedPrefUtil
import org.json.JSONObject
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.MenuInflater
import android.location.Location
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.settings.view.RIQFavouritePlaceFragment
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import com.zoho.riq.data.DataParser
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.ZCrmUtils
import org.json.JSONArray
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.riq.RouteIQApp
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.routes.view.RIQLocationPickerActivity
import java.util.Locale
import android.view.MenuItem
import com.google.gson.Gson
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.routes.view.RIQRoutesFragment
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 * The listener is optional. With the default null, nothing is notified through it.
 *
 * The sheet itself is the listener for the data-source callbacks, the presenter's nearby callback
 * and popup menu clicks, so each interface's methods are implemented on this fragment.
 *
 * Bottom sheet showing one record's details. It reads its record, module and mode from the
 * fragment arguments and hides or shows the map's action buttons to match where it was opened
 * from.
 *
 * This bottom sheet shows the details of one record. It builds its display maps from fetched
 * record info and handles the route, favourite-place, location-update and popup-menu callbacks.
 *
 * Details bottom sheet for one record. Most of its work is in onDestroyView, which puts the map
 * markers, floating buttons and camera back into the state of the screen underneath.
 *
 * Bottom sheet fragment that displays the details of a selected record.
 */
class RIQRecordDetailsFragment(
        private val detailsDialogDismissListener: DetailsDialogDismissListener? = null
) : RoundedBottomSheetDialogFragment(), RIQRecordDetailsView, DataSource.GetRoutesRecordsCallBack, RIQRecordDetailsPresenter.NearByFetchedCallBack, PopupMenu.OnMenuItemClickListener, DataSource.UpdateRecordLocationCallback, DataSource.AddFavouritePlacesRecordsCallBack, DataSource.GetFavouritePlacesRecordsCallBack {
    companion object {
        const val TAG = "RIQRecordDetailsFragment"
        /**
         * Returns false when no fragment carries TAG, when the fragment found is another class, or
         * when it is hosted without a dialog. It returns true only when a RIQRecordDetailsFragment
         * with that tag has a non-null dialog.
         */
        fun isShownAsDialog(fm: FragmentManager): Boolean {
            return (fm.findFragmentByTag(TAG) as? RIQRecordDetailsFragment)?.dialog != null
        }
    }

    // What the record details sheet is currently shown on top of
    enum class Underlay {
        /**
         * LISTING is the default. PRESERVED_ROUTE makes returnsToRoutesFragment true, keeps a
         * plotted marker's icon as drawn while the sheet is open, and makes a nearby close pop
         * only the top back-stack entry. DISPLACED_ROUTE makes isRouteTeardownRemovingItsMarkers
         * true, which stops a search-opened sheet in the records list from looking up the record's
         * marker in initViews.
         */
        LISTING,
        PRESERVED_ROUTE,
        DISPLACED_ROUTE
    }

    /**
     * Set only in setDialogHeight, which runs from the dialog's show listener when the sheet is
     * not hosted in the records list. behavior is set at the same time, so other code checks
     * ::behavior.isInitialized before touching it.
     */
    lateinit var bottomSheet: FrameLayout
    lateinit var more: ImageView
    lateinit var toolbarTitle: TextView
    lateinit var recordEditButton: FloatingActionButton
    lateinit var addToRouteFabLayout: RelativeLayout
    lateinit var addToRouteFab: FloatingActionButton
    lateinit var nearByFab: FloatingActionButton
    lateinit var nearByFabLayout: RelativeLayout
    var recordDetailsInfoSectionHeader: TextView? = null
    var recordDetailsRouteIQSectionHeader: TextView? = null
    var recordDetailsAddressSectionHeader: TextView? = null
    lateinit var parentLayout: ConstraintLayout
    lateinit var nonMappableLayout: LinearLayout
    lateinit var nonMappableTitleTv: TextView
    lateinit var nonMappableActionButton: ConstraintLayout
    lateinit var nonMappableActionIv: ImageView
    lateinit var nonMappableActionTv: TextView
    lateinit var reasonTv: TextView
    lateinit var reasonValueTv: TextView
    lateinit var nonIntegratedRecordTv: TextView
    lateinit var actionButtonsLayout: ConstraintLayout
    lateinit var callFabLayout: RelativeLayout
    lateinit var callFab: FloatingActionButton
    lateinit var navigateFab: FloatingActionButton
    /**
     * Either MainActivity's shared recordDetailsCTALayout (records-list host) or this layout's own
     * fab row. Every fab and fab layout is looked up inside it, so they belong to whichever row
     * initViews chose.
     */
    lateinit var outerFab: LinearLayout
    lateinit var checkinFab: FloatingActionButton
    private var checkinFabLayout: RelativeLayout? = null
    lateinit var actionTv: TextView
    lateinit var actionValueTv: TextView
    private var nestedScrollViewInRecordDetails: NestedScrollView? = null
    private lateinit var recordDetailsInfoRecyclerView: RecyclerView
    private lateinit var recordDetailsAddressInfoRecyclerView: RecyclerView
    private lateinit var recordDetailsRouteIQInfoRecyclerView: RecyclerView
    private lateinit var recyclerViewDivider: View
    /**
     * The sheet's own spinner, shown during a location update. It is separate from MainActivity's
     * horizontalProgressBar, which is the bar isProgressVisible reads.
     */
    private var progressBar: ProgressBar? = null
    var recordDetailsAddressSectionHeaderView: View? = null
    private lateinit var showMoreContentLayout: RelativeLayout
    private var showMoreOrLessTV: TextView? = null
    var recordDetailsRouteIQSectionLayout: RelativeLayout? = null
    var recordDetailsInfoAdapter: RIQRecordDetailsInfoAdapter? = null
    private var recordDetailsAddressInfoAdapter: RIQRecordDetailsAddressInfoAdapter? = null
    var recordDetailsRouteIQInfoAdapter: RIQRecordDetailsRouteIQInfoAdapter? = null
    private var minimalAddressLayout: View? = null
    private var minimalAddressLabelTv: TextView? = null
    private var minimalAddressValueTv: TextView? = null
    /**
     * Snapshot of the record marker's icon and text, taken in initViews before any override.
     * onDestroyView writes the icon back unless the marker was kept as drawn. It writes the text,
     * color and size back too when markerTextBlanked is set.
     */
    private var originalMarkerText: String? = null
    private var originalMarkerIcon: Any? = null
    private var originalMarkerIconType: ZMarker.ZMarkerIconType? = null
    private var originalMarkerTextColor: String? = null
    private var originalMarkerTextSize: Int? = null
    /**
     * True after initViews cleared the marker text for a search open, so onDestroyView knows to
     * put the original text back.
     */
    private var markerTextBlanked: Boolean = false
    var backButton: ImageView? = null
    /**
     * Set by a successful location update. onDestroyView then notifies
     * detailsDialogDismissListener with the new coordinates. It also lets a search-opened sheet in
     * Diary refetch the day's records.
     */
    private var isLocationUpdated = false
    /**
     * True when the marker's current icon should stay untouched while the sheet is open and after
     * it closes. It is set for a preserved route underlay, for the Routes module, and for a diary
     * search hit whose marker has text.
     */
    private var isPlottedRoutePointMarkerKeptAsDrawn = false
    /**
     * True when getViewableFieldsAndSetupAdapter created a marker because none existed for the
     * record. onDestroyView removes such a marker instead of restyling it.
     */
    var isTemporaryMarker = false
    /**
     * Selects the records-list host. onCreateDialog, onCreateView and initViews read it, so it
     * must be set before the fragment is shown. onDestroyView resets it to false at the end of its
     * list-mode teardown.
     */
    var isFromRecordsList: Boolean = false
    /**
     * Mirrors the non-mappable action button's enabled look. adjustLocationDidSelect reads it to
     * choose between opening the location picker and showing a warning.
     */
    private var nonMappableActionButtonEnabled = false
    private var previousPageTag: String? = null
    var recordType: String? = null
    private var isCreateRouteFrgmnt:Boolean=false // to check from where it's opened
    lateinit var recordDetailsPresenter: RIQRecordDetailsPresenter
    var openedFromSearch = false
    private var waypointFragment: RIQAddAndEditWaypointFragment?=null
    /**
     * Minimal mode shows just an address line and a reduced fab set instead of the full field
     * sections.
     */
    private var isMinimalMode=false
    private var riqSavedRoutesDialogFragment: RIQSavedRoutesDialogFragment? = null
    private var favouritePlaceDetailsDialogFragment: RIQFavouritePlaceDetailsDialogFragment? = null
    private var modifiedLat: Double?=null // Updates the lat,lon when modified the address from the map through Modify Location button
    private var modifiedLon: Double?=null
    var meetingStartDatetime:String?=null
    var meetingEndDatetime:String?=null
    /**
     * Registered in initViews, which runs from onViewCreated. That is before the fragment starts,
     * as AndroidX requires for registerForActivityResult.
     */
    lateinit var modifyLocationLauncher: ActivityResultLauncher<Intent>
    /**
     * Record coordinates parsed from the LAT/LON entries of the field map, null when absent. Fab
     * alphas and the navigate, check-in and add-favourite paths depend on them. A successful
     * location update replaces them.
     */
    private var recordLat: Double?=null
    private var recordLon: Double? = null
    /**
     * Value of the NON_MAPPABLE_REASON entry. It selects the non-integrated tag, the non-mappable
     * card text, and which action the card's button runs.
     */
    var selectedRecordNonMappableReason:String?=null
    var selectedRecordName:String?=null
    var selectedRecord: Records? = null
    /**
     * Raw field map from the arguments, keyed by API name, with string values and nested values as
     * JSON text. It is replaced whenever getViewableFieldsAndSetupAdapter receives a map.
     */
    var recordInfoHashmapResponse = linkedMapOf<String, String>()
    /**
     * Filter and sort chosen by the add-to-route tap for the saved-routes fetch, then passed to
     * the saved-routes dialog.
     */
    private var filterName: String? = null
    private var filterID: Long? = null
    private var sortID: Long? = null
    var selectedModuleID: Long? = null
    var selectedRecordID: Long? = null

    /**
     * Display map keyed by field label rather than API name. It holds the formatted values the
     * adapters render, plus carried-over keys such as the CRM record id, currency symbol and
     * has-more flags.
     */
    var recordDetailsHashMap = linkedMapOf<String, String>()

    lateinit var behavior: BottomSheetBehavior<*>

    /**
     * Map marker for the record. It is one of three: the existing marker found by id in initViews,
     * a temporary one created when none exists, or one added after a location update. Add-to-route
     * and nearby require it.
     */
    var record_marker: ZMarker? = null

    /**
     * Phone fields with a usable value, keyed by field label. Its size decides whether the call
     * fab dims, dials directly or shows a chooser.
     */
    var recordDetailsCallHashMap = linkedMapOf<String, String>()

    /**
     * recordDetailsInfoKeysArrayList is the list the info section shows. showMoreLess rebuilds it
     * from the priority keys (fields in the current view definitions), adding the default keys
     * when expanded.
     */
    var recordDetailsInfoKeysArrayList = arrayListOf<String>()
    var recordDetailsPriorityInfoKeysArrayList = arrayListOf<String>()
    var recordDetailsInfoDefaultList = arrayListOf<String>()
    var recordDetailsRouteIQKeysArrayList = arrayListOf<String>()
    var recordDetailsAddressInfoKeysArrayList: ArrayList<String> = ArrayList()
    /**
     * Latitude and longitude field labels, kept apart from the other address fields so they can be
     * appended last.
     */
    private var recordDetailsAddressLatLonList = arrayListOf<String>()

    var underlay: Underlay = Underlay.LISTING

    /**
     * Filled from the Routes module's sortable fields on each add-to-route tap and never cleared.
     * The two lists grow in step, so indexOf keeps finding the same first position.
     */
    private var selectedModuleSortNameList = arrayListOf<String>()
    private var selectedModuleSortIDList = arrayListOf<Long>()

    /**
     * Routes returned by the saved-routes fetch, cleared and refilled on each success.
     */
    private var savedRoutesList = arrayListOf<Records>()

    /**
     * True when the route screen behind this sheet is kept in place.
     */
    val returnsToRoutesFragment: Boolean
        get() = underlay == Underlay.PRESERVED_ROUTE

    /**
     * True when the route screen behind this sheet was displaced and handles its own markers.
     */
    val isRouteTeardownRemovingItsMarkers: Boolean
        get() = underlay == Underlay.DISPLACED_ROUTE

    /**
     * In the records-list host no show listener is set, so setDialogHeight never runs and
     * bottomSheet and behavior stay unset. Otherwise the sheet is sized once the dialog is shown,
     * when its design_bottom_sheet view can be found.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if(!isFromRecordsList){
            dialog.setOnShowListener { di ->
                setDialogHeight(di as BottomSheetDialog)
            }
        }
        return dialog
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        System.out.println("--------LifeCylce---------onCreateView()")
        val view: View = inflater.inflate(R.layout.riq_record_details_fragment_layout, container, false)
        // Reads the arguments. Entries read with as? keep the previous field value when the result
        // is null or of another type. The hard casts throw into the catch below: the page tag on a
        // wrong type, the field map and record type also on null. Example: if the field-map entry
        // is missing, casting null to LinkedHashMap throws. Record type, minimal mode and
        // openedFromSearch are then never read and keep their defaults.
        try {
            selectedModuleID = MainActivity.mainInstance.getBundleValues(arguments, Constants.MODULE_ID_KEY) as? Long ?: selectedModuleID
            selectedRecordName = MainActivity.mainInstance.getBundleValues(arguments, Constants.RECORD_NAME_KEY) as? String ?: selectedRecordName
            selectedRecordID = MainActivity.mainInstance.getBundleValues(arguments, Constants.ROUTE_ID_KEY) as? Long ?: selectedRecordID
            selectedRecord = MainActivity.mainInstance.getBundleValues(arguments,
                Constants.RECORD_DETAILS_SEARCH_RECORD_KEY) as? Records
            previousPageTag = MainActivity.mainInstance.getBundleValues(arguments, Constants.PREVIOUS_PAGE_TAG_KEY) as String?
            val bundleValues = MainActivity.mainInstance.getBundleValues(arguments, Constants.RECORD_DETAILS_HASHMAP_ARG) as LinkedHashMap<String, String>

            // The argument map replaces the empty default. The non-mappable reason is read from
            // inside this map rather than from its own argument.
            recordInfoHashmapResponse = bundleValues
            val itemType: String? = recordInfoHashmapResponse?.get(Constants.NON_MAPPABLE_REASON)
            selectedRecordNonMappableReason = itemType

            recordType = MainActivity.mainInstance.getBundleValues(arguments, Constants.RECORDS_TYPE_ARGUMENT_KEY) as String
            val minimalMode: Boolean? = MainActivity.mainInstance.getBundleValues(arguments,
                Constants.RECORD_DETAILS_MINIMAL_MODE_KEY
            ) as? Boolean
            isMinimalMode = if (minimalMode ?: false) true else false
            val openedFromSearch: Boolean = MainActivity.mainInstance.getBundleValues(arguments,
                Constants.RECORD_DETAILS_OPENED_FROM_SEARCH_KEY
            ) as? Boolean ?: false
            this.openedFromSearch = openedFromSearch

        } catch (e: java.lang.Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- RIQRecordDetailsFragment - onCreateView()  LinkedHashMap() exception --->" + e.message + " , " + e.cause)
        }

        // Decides the map's extended fabs. A search open or the Routes module hides them, and the
        // Routes case also hides the swipe button. Any other context defers to
        // hideAndShowExtendedFabsOnMap, which looks at the diary and route state.
        if (openedFromSearch) {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - init()  openedFromSearch  hideExtendedFabsonMap()--->")
            MainActivity.mainInstance.hideExtendedFabsonMap()
        } else if (MainActivity.mainPresenter.isSelectedModuleRoutes() == true) {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - init()  hideExtendedFabsonMap()--->")
            MainActivity.mainInstance.hideExtendedFabsonMap()
            MainActivity.mainInstance.hideSwipeButton()
        } else {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - init()  hideAndShowExtendedFabsOnMap()--->")
            hideAndShowExtendedFabsOnMap()
        }
        // In the records-list host the sheet's content sits in MainActivity's listing frame. The
        // listing menu, submenu and progress bar are therefore hidden, and the frame gets
        // top-rounded corners. After a nearby close, closeRecordDetails puts the menu and the
        // bottom-rounded background back if the visible page doesn't show its menu bars.
        if (isFromRecordsList) {
            MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.GONE
            MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.GONE
            MainActivity.mainInstance.horizontalProgressBar?.visibility = View.GONE
            MainActivity.mainInstance.bottomsheetRecordListingFrame.background = MainActivity.mainInstance.getDrawable(
                R.drawable.riq_bg_icon_corner_radius_top)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Edge-to-edge padding is applied only when the fragment's dialog is a BottomSheetDialog.
        // The views are wired after it in both hosts.
        if (dialog is BottomSheetDialog) {
            EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, applyBottomPadding = true)
        }
        initViews(view)
    }
    /**
     * Runs the buy flow for exhausted credits. On the flex plan, a paid CRM plus an admin or
     * store-access user opens the payment URL; a paid CRM otherwise gets the admin-required toast.
     * An unpaid CRM shows the host-service-not-paid message, with a contact-admin sentence
     * appended for non-admins. On other plans, admins open the payment URL and others get the
     * admin-required toast. enableBuyNowDidSelectButton dims with the same rules, but clicks still
     * arrive on a dimmed button, so the rules are checked again here.
     */
    fun buyNowDidSelect() {
        val url: Uri?
        if (AppUtil.planID == Constants.FLEX_PLAN_ID) {
            val plan = MainActivity.mainPresenter.mcurrentPlanMeta
            val targetService: IntegServiceAppTarget = IntegServiceAppTarget.resolveFromBaseService()
            RouteIQLogger.log(0, "RIQ_RECORD_DETAILS","<--- RIQRecordDetailsFragment - buyNowDidSelect()  plan.trialEnabled - ${plan?.trialEnabled} , serviceName - ${targetService.serviceName} , ${targetService.getAppName()}, AppUtil.isCRMPaid -> ${AppUtil.isCRMPaid()} --->")
            if (AppUtil.isCRMPaid()) {
                if (AppUtil.isAdminUser() ||
                    AppUtil.isStoreAccessAllowed == true
                ) {
                    url = RIQSettingsDialogFragment.paymentURL?.let { Uri.parse(it) }
                    RIQDeeplinkIntent.getInstance().loadWebPageIntent(url!!)
                } else {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.USER_NEED_TO_BE_ADMIN)
                }
            } else {
                if (AppUtil.isAdminUser()) {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.BUY_DISABLE_HOST_SERVICE_IS_NOT_PAID,
                        arrayOf(targetService.getAppName())))
                } else {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.getMessage(
                        RIQStringsConstants.instance.BUY_DISABLE_HOST_SERVICE_IS_NOT_PAID,
                        arrayOf(targetService.getAppName())
                    ) + ". " + RIQStringsConstants.instance.CONTACT_ADMIN)
                }
            }
        } else {
            if (AppUtil.isAdminUser()) {
                url = RIQSettingsDialogFragment.paymentURL?.let { Uri.parse(it) }
                RIQDeeplinkIntent.getInstance().loadWebPageIntent(url!!)
            } else {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.USER_NEED_TO_BE_ADMIN)
            }
        }
    }
    /**
     * The flag comes from enableAdjustLocationDidSelectButton and is true only when the module's
     * address types include coordinates. A dimmed button still receives clicks, and these land on
     * the warning toast.
     */
    fun adjustLocationDidSelect() {
        if (nonMappableActionButtonEnabled) {
            updateCoordinatesAction()
        } else {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.MODULE_ADDRESS_TYPE_NOT_COORDINATES)
        }
    }

    /**
     * Wires the view, and the order matters. The presenter must exist before the adapters, and
     * outerFab must be chosen before any fab is looked up in it. The marker lookup runs before the
     * field build, because getViewableFieldsAndSetupAdapter creates a temporary marker and routes
     * priority keys differently when record_marker is null. That build fills recordLat/recordLon
     * and the phone map, which the fab alphas and call arrays further down read.
     */
    fun initViews(view: View) {

        // One presenter backs all three adapters and receives this fragment as its view.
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

        MainActivity.mainInstance.overAllCTARelativeLayout?.visibility = View.GONE
        MainActivity.mainInstance.outerCTACreateAndAddToRoutesLayout?.visibility =View.GONE
        MainActivity.mainInstance.CTAlayoutRoutes?.visibility = View.GONE

        // The label's current text is saved before showMoreLess flips it. Because showMoreLess
        // toggles, restoring that text on the next open reproduces the user's choice. Tapping
        // under SHOW_MORE saves SHOW_MORE, expands and relabels to SHOW_LESS. Next time,
        // getViewableFieldsAndSetupAdapter puts SHOW_MORE back and setupRecyclerViews'
        // showMoreLess call expands again.
        showMoreOrLessTV?.setOnClickListener {
            // click action only when records info present
            recordDetailsPriorityInfoKeysArrayList?.let { it ->
                if (it.isNotEmpty() ) {
                    SharedPrefUtil.put(Constants.SHOW_MORE_OR_LESS,showMoreOrLessTV?.text.toString())
                    showMoreLess()
                }
            }
        }

        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time.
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

        // Starts with MainActivity's horizontal bar hidden, which also clears the busy state the
        // fab handlers check.
        showOrHideProgressBar(false)
        parentLayout = view.findViewById(R.id.riq_record_details_frame_layout)

        // In the records-list host the fab row is MainActivity's pinned recordDetailsCTALayout,
        // shared across details pages. Otherwise it is this layout's own row.
        outerFab = if (isFromRecordsList) {
            MainActivity.mainInstance.recordDetailsCTALayout!!
        } else {
            view.findViewById(R.id.fab_Action)
        }

        // Keep the fab row above the system bars.
        if (!isFromRecordsList) {
            // Capture the baseline margin from layout specs BEFORE registering the listener.
            val baselineBottomMargin = (outerFab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            // The margin is recomputed from the captured baseline on every dispatch, so repeated
            // insets don't add up. Example: a 16 px baseline, a 48 px bottom bar and _8sdp
            // resolving to 8 px give 72 px each time. The insets are returned unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(outerFab) { _, windowInsets ->
                val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                outerFab.layoutParams?.let { updatedParams ->
                    if (updatedParams is ViewGroup.MarginLayoutParams) {
                        updatedParams.bottomMargin = baselineBottomMargin + systemBarsInsets.bottom + resources.getDimensionPixelSize(R.dimen._8sdp)
                        outerFab.layoutParams = updatedParams
                    }
                }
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

        // The shared activity row keeps whatever the previous details page left behind: hidden
        // layouts, dimmed buttons, or the star icon from minimal mode. It is therefore reset
        // first. The padding then keeps the last fields scrollable above the pinned row.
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

        // Check-in is hidden entirely when the service config disables it. The click handler below
        // checks the same config again.
        if (!RouteIQServiceConfig.isCheckInEnabled()) {
            checkinFabLayout?.visibility = View.GONE
        } else {
            checkinFabLayout?.visibility = View.VISIBLE
        }

        // Handles the modified location returned from the launched activity
        modifyLocationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the picked coordinates go into modifiedLat/modifiedLon and a
                // LAT/LON JSON body. They are 0.0 when an extra is missing and null when no data
                // came back. With both ids known, the sheet's dragging, MainActivity's module and
                // filter views and API-triggered clicks are locked before the update call. Both
                // update callbacks release these locks. Other result codes change nothing.
                val data = result.data
                modifiedLat = data?.getDoubleExtra(Constants.LAT, 0.0)
                modifiedLon = data?.getDoubleExtra(Constants.LON, 0.0)
                val latLonJsonObj = JSONObject()
                latLonJsonObj.put(Constants.LAT, modifiedLat)
                latLonJsonObj.put(Constants.LON, modifiedLon)
                RouteIQLogger.log(0, "RIQ_RECORD_DETAILS", "<--- RIQRecordDetailsFragment - modifiedLat: $modifiedLat , modifiedLon: $modifiedLon --->")
                if (selectedModuleID != null && selectedRecordID != null) {
                    showOrHideProgressBar(true)
                    progressBar?.visibility = View.VISIBLE
                    // behavior exists only in the dialog host, hence the initialization check.
                    if (::behavior.isInitialized) {
                        behavior.isDraggable = false
                    }
                    MainActivity.mainInstance.isModuleAndFiltersViewEnabled(false)
                    MainActivity.mainPresenter.toggleClickOnAPICall(false)
                    updateRecordLocationTask(selectedModuleID!!, selectedRecordID!!, latLonJsonObj, isFromRecordsList)
                }
            }
        }

        // Opens the view/edit/adjust popup; onMenuItemClick handles the chosen item.
        more.setOnClickListener {
            showPopupActionForPickRecordLatLonFeature()
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - more clicked --->")
        }

        backButton?.setOnClickListener { closeRecordDetails() }

        RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - modid_befre recid - $selectedModuleID" + "_" + selectedRecordID + "--->")

        // Only IllegalStateException is caught here. Any other exception from the marker lookup or
        // the details build propagates.
        try {
            MainActivity.mainInstance.bottomsheetRecordListingFrame.visibility = View.VISIBLE

            MainActivity.bottomSheetBehavior?.state =
                BottomSheetBehavior.STATE_HALF_EXPANDED

            // The marker is looked up only when opened from the records list, unless a search
            // open coincides with a route teardown removing the markers.
           MainActivity.mainInstance.suppressBoundsFitForSearchSelection = false
            // For instance, a records-list open from search over a DISPLACED_ROUTE underlay gives
            // false and leaves record_marker null. A records-list open not from search gives true
            // whatever the underlay.
            val shouldPublishFilteredMarker = isFromRecordsList && (!openedFromSearch || !isRouteTeardownRemovingItsMarkers)

            // Markers are keyed "<moduleId>_<recordId>", so module 12 and record 345 give
            // "12_345". onDestroyView and the location-update callback use the same key format.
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

                    // A marker stays as drawn over a preserved route, in the Routes module, or for
                    // a diary search hit whose marker shows text. Otherwise, a search open blanks
                    // the marker's text.
                    val shouldKeepMapIconForRouteReplan = underlay == Underlay.PRESERVED_ROUTE
                        || MainActivity.mainPresenter.isSelectedModuleRoutes() == true
                    val shouldKeepMapIconForDiarySearch = openedFromSearch && MainActivity.mainPresenter.isSelectedModuleDiary() == true
                        && !originalMarkerText.isNullOrEmpty()
                    isPlottedRoutePointMarkerKeptAsDrawn = shouldKeepMapIconForRouteReplan || shouldKeepMapIconForDiarySearch

                    if (!isPlottedRoutePointMarkerKeptAsDrawn && openedFromSearch && !originalMarkerText.isNullOrEmpty()) {
                        record_marker?.markerText = ""
                        markerTextBlanked = true
                    }

                    MainActivity.mainInstance.setCenterForRecordDetails(record_marker!!, isPlottedRoutePointMarkerKeptAsDrawn)

                }

            }

            // Minimal mode reads only the coordinates and the full address. The full mode builds
            // every section from the field map.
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
                    RouteIQLogger.log(0,RouteIQLogger.RIQ_NULL_WARN, "<--- RIQRecordDetailsFragment -  recordInfoHashmapResponse if is not null  $recordInfoHashmapResponse" + "-- ")
                    // The field's type is non-null, so this branch runs in all cases. It gets the
                    // argument map, or the empty default when reading the arguments failed.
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
        // RECORD_NOT_PART_OF_INTEGRATED_VIEWS and RECORD_SYNC_FAILED_OR_IN_QUEUE show the
        // non-integrated tag and a warning toast. Any other non-null reason shows the non-mappable
        // card, filled by setNonMappableReasonAndActionValues. A null reason shows neither.
        selectedRecordNonMappableReason?.let {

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
                    // Invalid and empty addresses open the location picker when the module stores
                    // coordinates. Other reasons only log.
                    Constants.INVALID_ADDRESS,Constants.EMPTY_ADDRESS -> {
                        adjustLocationDidSelect()
                    }
                    else -> {
                        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - else clicked --->")

                    }
                }
            }

        // Tapping the tag repeats the reason's toast; other reasons do nothing.
        nonIntegratedRecordTv.setOnClickListener {
            if (selectedRecordNonMappableReason == Constants.RECORD_NOT_PART_OF_INTEGRATED_VIEWS) {
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.RECORD_NOT_PART_OF_INTEGRATED_VIEWS)
            } else if (selectedRecordNonMappableReason == Constants.RECORD_SYNC_FAILED_OR_IN_QUEUE)
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.RECORD_SYNC_FAILED_OR_IN_QUEUE)
        }

        recordEditButton.setOnClickListener { recordEditAction() }

        // Check-in starts fully visible unless the restricted check-in feature is in the plan. In
        // that case it dims when record check-in is not in the plan or the record has no
        // coordinates.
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

        // Gates run in order: a non-integrated record gets a feature-not-supported toast, a
        // config-disabled check-in fails, and a visible busy bar ignores the tap. The button is
        // then disabled and the plan decides. With both restricted and record check-in, a record
        // with coordinates and ids goes to the presenter's check-in call, and this method leaves
        // the button disabled on that path. Missing data re-enables the button with a toast.
        // Without record check-in, the button is re-enabled and a toast explains why.
        checkinFab.setOnClickListener {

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

                        // Without the restricted feature, a record with coordinates is handed to
                        // the CRM app's check-in through a deep link when deep links are allowed,
                        // then the button is re-enabled. A record without coordinates gets the
                        // no-location toast.
                        if (recordLat != null && recordLon != null) {
                            RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - Record checkin feature is not enabled in plan RouteIQServiceConfig.isDeepLinkAllowed - ${RouteIQServiceConfig.isDeepLinkAllowed()} --->")

                            RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment - record checkin --> zohocrm://?zuid=${AppUtil.getZuId()}&zgid=${AppUtil.zcrmOrgId}&module=${MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)!!.crmModuleApiName}&record_id=${recordInfoHashmapResponse!![Constants.CRM_RECORD_ID]?.toLong()}&operation=${CRMOperation.CHECK_IN.value})))")
                            if (RouteIQServiceConfig.isDeepLinkAllowed()) {
                                RIQDeeplinkIntent.getInstance().redirectToCrmApp(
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
        // Copies the phone map into parallel arrays in insertion order for the chooser's adapter,
        // so values[i] is the number for label keysArray[i]. The copy is taken once, after the
        // field build above. setupMinimalMode doesn't fill the map, so in minimal mode both arrays
        // are empty.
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

        if (recordDetailsCallHashMap!!.size < 1) {
            callFab.alpha = 0.5f
        }

        // More than one number opens a chooser listing each label and number. Exactly one number
        // dials through the call-permission request. No numbers shows a toast.
        callFab.setOnClickListener {

            if (!isProgressVisible()) {

                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionCall clicked --->")

                RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQRecordDetailsFragment -  call  in  recordDetailsCallHashMap-- $recordDetailsCallHashMap")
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
                            // The tapped position indexes the values array built above. The
                            // trimmed number goes to MainActivity's call-permission request.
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

        // Button visibility depends on the host. In the records list, non-diary records show
        // add-to-route and nearby, unless the Routes module is selected (and the sheet wasn't
        // opened from search) or a create-route flow is on. Diary records there show add-to-route
        // without nearby. Outside the records list nearby is hidden, and add-to-route appears only
        // for diary records.
        if (isFromRecordsList) {

            if (recordType != RIQRecordTypeEnum.DIARY.value) {
                if ((MainActivity.mainPresenter.isSelectedModuleRoutes() != true || openedFromSearch) && !MainActivity.mainInstance.isCreateRouteFragment) {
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

        if (!isFromRecordsList) {
            addToRouteFab.alpha = 0.5f
        }

        // Acts when route actions are allowed, nothing is loading and the record has a marker; a
        // record without one gets the non-mappable warning. Work happens only in the records-list
        // host. It picks the Routes sort field and filter and fetches saved routes.
        // fetchRoutesRecordsSuccessCallback then opens the saved-routes dialog.
        addToRouteFab.setOnClickListener {

            if (RoutesUtil.shouldAllowRouteAction() && !isProgressVisible()) {

                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionAddToRoute clicked --->")

                // record_marker is null when the record had no map marker and no coordinates for a
                // temporary one.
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
                            selectedModuleSortIDList.add(i.ID!!)
                            selectedModuleSortNameList.add(i.apiName!!)
                        }
                        // The sort is the Routes field whose API name is SORTBY_START_TIME. The
                        // lists are appended on every tap, but indexOf returns the first position,
                        // so the id stays the same. Example: fields [A (id 5), start time (id 9)]
                        // give index 1 and sort id 9. After a second tap the lists hold four
                        // entries and index 1 is still found.
                        var startSortPriroty =
                            selectedModuleSortNameList.indexOf(Constants.SORTBY_START_TIME)

                        sortID = selectedModuleSortIDList[startSortPriroty]

                        // The filter is the view whose system name marks upcoming routes. If none
                        // matches and filterID is still null, the first Routes view is used. A
                        // filterID set by an earlier tap is kept.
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


                        // Fetches Routes records from FROM_INDEX_COUNT up to MODULES_MAX_LIMIT in
                        // ascending order. The progress bar shown above blocks other fab taps
                        // until a callback hides it.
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
            nearByFab.alpha = 0.5f
        }

        // Coordinates decide the final look after the earlier alpha choices. When both are null,
        // navigate, nearby, add-to-route and check-in dim. Otherwise all four go to full, and
        // add-to-route dims again unless route actions are allowed. Example: coordinates present
        // but route actions disallowed leave navigate at 1 and add-to-route at 0.5.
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
        if(recordLat != null && recordLon != null){
            if (RoutesUtil.shouldAllowRouteAction(false)){
                addToRouteFab.alpha = 1f
            }else{
                addToRouteFab.alpha = 0.5f
            }
        } else {
            addToRouteFab.alpha = 0.5f
        }

        // Non-integrated records get a feature-not-supported toast even while loading. Otherwise,
        // when not busy, navigation starts from the record's coordinates, or a toast shows when
        // they are missing.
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

                    RIQNavigationUtil.navigateTo(requireContext(),recordLat!!,recordLon!!)
                }else{
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_NAVIGATE)

                }
            }

        }
        // Runs only for non-diary records in the records-list host. It closes the filter-by
        // submenu if open, then needs a marker with non-zero latitude and longitude. isNearby is
        // raised before the module-switch check and lowered again if the switch isn't possible.
        // The presenter's nearby success comes back through nearbyFetchedSuccess, which closes the
        // sheet.
        nearByFab.setOnClickListener {

            if (!isProgressVisible()) {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - subMenuActionNearBy clicked --->")

                if (recordType != RIQRecordTypeEnum.DIARY.value && isFromRecordsList)

                {


                    if (MainActivity.mainInstance.isFilterBy) {
                        MainActivity.mainInstance.isFilterBy = false
                        MainActivity.mainInstance.routeSearchSubmenuLayout.visibility = View.GONE
                    }
                    if (record_marker != null && record_marker?.lat != 0.0 && record_marker?.lon != 0.0) {
                        MainActivity.isNearby = true
                        // When nearby requires switching to the record's module and that switch
                        // isn't possible, nearby is not supported for this module.
                        val currentModuleID = selectedModuleID
                        if (currentModuleID != null
                            && shouldSwitchModuleForNearby()
                            && !MainActivity.explorePresenter.canSwitchToRecordModule(currentModuleID)
                        ) {
                            MainActivity.isNearby = false
                            ToastUtil.displayWarningMessage(
                                RIQStringsConstants.instance.getMessage(
                                    RIQStringsConstants.instance.FEATURE_NOT_SUPPORTED_FOR_MODULE,
                                    arrayOf(RIQStringsConstants.instance.NEAR_BY))
                            )
                            return@setOnClickListener
                        }
                        if (currentModuleID != null) {
                            // The presenter gets the marker id, its position and the module id. A
                            // null module id only logs.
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

    /**
     * Returns the shared activity row to its defaults: all layouts visible, all buttons at full
     * alpha, check-in enabled and the call icon restored. setupMinimalModeFabs on an earlier page
     * may have hidden layouts or swapped the call icon for a star.
     */
    private fun resetCtaRow() {
        checkinFabLayout?.visibility = View.VISIBLE
        callFabLayout.visibility = View.VISIBLE
        addToRouteFabLayout.visibility = View.VISIBLE
        nearByFabLayout.visibility = View.VISIBLE
        checkinFab.alpha = 1.0f
        checkinFab.isEnabled = true
        callFab.alpha = 1.0f
        callFab.setImageResource(R.drawable.zrq_icon_call)
        addToRouteFab.alpha = 1.0f
        navigateFab.alpha = 1.0f
        nearByFab.alpha = 1.0f
    }

    /**
     * A null module state counts as false through the == true comparisons.
     */
    private fun isInRoutesOrDiaryModule(): Boolean =
        MainActivity.mainPresenter.isSelectedModuleRoutes() == true ||
            MainActivity.mainPresenter.isSelectedModuleDiary() == true

    /**
     * Blocks nearby for a minimal-mode search hit opened while Routes or Diary is selected.
     * shouldSwitchModuleForNearby needs the opposite minimal-mode flag, so the two are never true
     * together.
     */
    private fun isNearbyBlockedForSearchInRiqModule(): Boolean {
        if (!openedFromSearch || !isMinimalMode) {
            return false
        }
        return isInRoutesOrDiaryModule()
    }

    /**
     * True when opened from search outside minimal mode, with a selected module, while the user is in Routes/Diary.
     */
    fun shouldSwitchModuleForNearby(): Boolean {
        if (!openedFromSearch || isMinimalMode) {
            return false
        }
        if (selectedModuleID == null) {
            return false
        }
        return isInRoutesOrDiaryModule()
    }

    /**
     * Whether nearby starts from the temporary marker.
     */
    fun nearbyOriginUsesPin(): Boolean =
        isTemporaryMarker &&
            !shouldSwitchModuleForNearby() &&
            selectedModuleID != MainPresenter.selectedModMenuItem.mainMenuItemID

    /**
     * Shows nearby dimmed and replaces its listener with a not-supported toast. It runs last in
     * initViews and again after a location update, because both paths set nearby to full alpha or
     * install a working listener before it.
     */
    private fun applySearchRiqModuleNearbyGate() {
        if (!isNearbyBlockedForSearchInRiqModule()) {
            return
        }
        nearByFabLayout.visibility = View.VISIBLE
        nearByFab.alpha = 0.5f
        nearByFab.setOnClickListener {
            if (!isProgressVisible()) {
                ToastUtil.displayWarningMessage(
                    RIQStringsConstants.instance.getMessage(
                        RIQStringsConstants.instance.FEATURE_NOT_SUPPORTED_FOR_MODULE,
                        arrayOf(RIQStringsConstants.instance.NEAR_BY)
                    )
                )
            }
        }
    }

    /**
     * Sets the bottom padding to the reserved height and replaces any padding the scroll view had,
     * so the last fields can scroll clear of the pinned row.
     */
    private fun reserveSpaceForPinnedCTARow() {
        val extraBottomPaddingPx = resources
            .getDimension(R.dimen.record_details_cta_row_reserved_height)
            .toInt()
        nestedScrollViewInRecordDetails?.setPadding(0, 0, 0, extraBottomPaddingPx)
    }



    /**
     * Builds the more-options popup. Adjust location appears only when the plan supports it, under
     * the ADJUST_LOCATION label that onMenuItemClick matches. View and edit take labels from the
     * module's source service (the CRM title when none is set), or generic labels when the module
     * meta is missing. They are hidden when open/edit is disabled in the service config.
     */
    fun showPopupActionForPickRecordLatLonFeature() {
        val contextThemeWrapper = ContextThemeWrapper(requireContext(), R.style.PopUpMenuTheme)
        val popupMenu = PopupMenu(contextThemeWrapper, more)
        popupMenu.gravity = Gravity.END
        val inflate: MenuInflater = popupMenu.menuInflater
        inflate.inflate(R.menu.riq_record_details_menu_pickup_latlon, popupMenu.menu)

        if (PlanUtil.isFeatureSupportedinPlan(Constants.ADJUST_RECORD_LOCATION)) {
            popupMenu.menu.findItem(R.id.modify_location).setTitle(RIQStringsConstants.instance.ADJUST_LOCATION)
        } else {
            popupMenu.menu.findItem(R.id.modify_location).isVisible = false
        }

        if (MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID) != null) {
            val currentModule = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID)
            val moduleSource = currentModule?.moduleSource ?: RIQStringsConstants.instance.TITLE_ZOHO_CRM
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - showPopupActionForPickRecordLatLonFeature() module source is  ---> $moduleSource")
            if (RouteIQServiceConfig.getShared().isOpenEditRecordEnabled()) {
                popupMenu.menu.findItem(R.id.view_record).title = RouteIQServiceConfig.getShared().openInServiceLabelForModule(moduleSource.toString())
                popupMenu.menu.findItem(R.id.edit_record).title = RouteIQServiceConfig.getShared().editInServiceLabelForModule(moduleSource.toString())
            } else {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - showPopupActionForPickRecordLatLonFeature() open edit record feature is not enabled --->")
                popupMenu.menu.findItem(R.id.view_record).isVisible = false
                popupMenu.menu.findItem(R.id.edit_record).isVisible = false
            }
        } else if (RouteIQServiceConfig.getShared().isOpenEditRecordEnabled()) {
            popupMenu.menu.findItem(R.id.view_record).title = RouteIQServiceConfig.getShared().getOpenInServiceLabel()
            popupMenu.menu.findItem(R.id.edit_record).title = RouteIQServiceConfig.getShared().getEditInServiceLabel()
        } else {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - showPopupActionForPickRecordLatLonFeature() open edit record feature is not enabled --->")
            popupMenu.menu.findItem(R.id.view_record).isVisible = false
            popupMenu.menu.findItem(R.id.edit_record).isVisible = false
        }

        popupMenu.setOnMenuItemClickListener(this)
        popupMenu.show()
    }

    /**
     * Presenter callback after nearby records load. It re-enables clicks on this view, hides the
     * activity progress bar and closes as a nearby dismissal, which changes how the back stack is
     * popped and closes global search.
     */
    override fun nearbyFetchedSuccess() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_LP_MAP,"<--- RIQRecordDetailsFragment - nearByFab clicked record_marker!!.markerId.contains_ else case --->" )
        MainActivity.mainInstance?.isViewOnClickEnabled(view, isEnabled = true)
        MainActivity.mainInstance?.horizontalProgressBar?.visibility  = View.GONE
        closeRecordDetails(true)

    }

    /**
     * Closes the details as a nearby dismissal.
     */
    fun closeForLongPressNearby() {
        closeRecordDetails(true)
    }

    /**
     * Closes the details on system back.
     */
    fun onSystemBackPressed() {
        closeRecordDetails()
    }

    /**
     * The camera-idle flag is raised even when the tap is ignored, and a tap while the busy bar is
     * visible does nothing else. In the dialog host the sheet is dismissed and the map fabs shown.
     * In the records-list host the back stack is popped and the menu restored if needed. A pending
     * list reload is consumed, and global search is closed (nearby) or reopened (back).
     */
    private fun closeRecordDetails(dismissedByNearby: Boolean = false) {
        MainActivity.mainInstance.allowCameraIdle = true
        if(!isProgressVisible()){
            MainActivity.mainInstance.selectedMarkerID = 0
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked --->" )
            if(!MainActivity.mainInstance.isCreateRouteFragment){
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked > isCreateRouteFragment  hideAndShowExtendedFabsOnMap() --->" )
                hideAndShowExtendedFabsOnMap()
            }

            if(!isFromRecordsList){
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked > isFromRecordsList > ${!isFromRecordsList}--->" )
                dismiss()
                MainActivity.mainInstance.showExtendedFabsonMap()
                return
            }
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked > showSwipeButton > popBackStack--->" )
            MainActivity.mainInstance.showSwipeButton()
            // A nearby close over a preserved route, or one where nearby switches module, first
            // clicks the near-me close control. It then pops only the top entry, since a null name
            // pops just the top state. Any other close pops back to and including the entry named
            // "RIQRecordDetailsFragment".
            val popToName = if (dismissedByNearby && (returnsToRoutesFragment || MainActivity.mainPresenter.nearBySwitchesModule)) {
                MainActivity.mainInstance.nearme_close_img?.performClick()
                null
            } else "RIQRecordDetailsFragment"
            MainActivity.mainInstance.supportFragmentManager.popBackStackImmediate(popToName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // If the page now visible doesn't report its menu bars as shown and this was a nearby
            // close, the listing menu, submenu and bottom-rounded background are restored by hand.
            if (MainActivity.mainInstance.updateMenuBarsForVisiblePage() != MainActivity.MenuBars.SHOWN
                && dismissedByNearby
            ) { // Restore the bottom sheet menu after a nearby close.
                MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.VISIBLE
                MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.VISIBLE
                MainActivity.mainInstance.bottomsheetRecordListingFrame.background = MainActivity.mainInstance.getDrawable(R.drawable.riq_bg_icon_corner_radius_bottom)
            }
            MainActivity.mainPresenter.consumePendingListFragmentReloadIfAny()
            if (openedFromSearch) {
                if (dismissedByNearby) {
                    MainActivity.mainPresenter.globalSearchController.closeGlobalSearch()
                } else {
                    MainActivity.mainPresenter.globalSearchController.reopenGlobalSearchIfHidden()
                }
            }

        } else {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - backButton clicked loadingggg--->" )
        }
    }

    private fun setupMinimalMode() {
        recordInfoHashmapResponse[Constants.LAT]?.toDoubleOrNull()?.let { recordLat = it }
        recordInfoHashmapResponse[Constants.LON]?.toDoubleOrNull()?.let { recordLon = it }
        if (openedFromSearch && recordLat != null && recordLon != null) {
            MainActivity.mainInstance.recDetailMarker = ZMarker(
                Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID,
                recordLat!!,
                recordLon!!
            )
            MainActivity.mainInstance.fitMarkerToHalfExpandedState(MainActivity.mainInstance.recDetailMarker!!)
        }
        // Hide the full record info card.
        view?.findViewById<View?>(R.id.riq_record_details_info_recyclerview_layout)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.show_more_content)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.riq_record_details_recycler_view_divider)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.riq_record_details_address_info_recyclerview_layout)?.visibility = View.GONE
        // Hide the "more options" button.
        more.visibility = View.INVISIBLE
        // "FULL ADDRESS" when a record is selected, "ADDRESS" otherwise.
        val hasSelectedRecordId = selectedRecordID != null
        minimalAddressLabelTv?.text = if (hasSelectedRecordId) RIQStringsConstants.instance.FULL_ADDRESS else RIQStringsConstants.instance.ADDRESS
        minimalAddressValueTv?.text = recordInfoHashmapResponse[Constants.FULL_ADDRESS] ?: ""
        minimalAddressLayout?.visibility = View.VISIBLE
        showCtaRow()
    }

    /**
     * Check-in and add-to-route are hidden and nearby is shown. With a record id, call is hidden
     * and nearby searches around the record under the key "<moduleId>_<recordId>". Without one,
     * the call slot becomes a favourite-star button that opens the add-favourite dialog. Nearby
     * then uses the selected menu module with the key "<modId>_place", e.g. "7_place" for module
     * 7. Navigate dims when either coordinate is missing.
     */
    private fun setupMinimalModeFabs() {
        val isRawPlace = selectedRecordID != null
        checkinFabLayout?.visibility = View.GONE
        if (isRawPlace) {
            callFabLayout.visibility = View.GONE
        } else {
            callFabLayout.visibility = View.VISIBLE
            callFab.alpha = 1.0f
            callFab.setImageResource(R.drawable.rq_fav_place_star_outline)
            callFab.setOnClickListener {
                if (!isProgressVisible()) {
                    openAddFavouritePlaceDialogForRawPlace()
                }
            }
        }
        addToRouteFabLayout.visibility = View.GONE
        nearByFabLayout.visibility = View.VISIBLE
        navigateFab.alpha = if (recordLat == null || recordLon == null) 0.5f else 1.0f
        nearByFab.alpha = 1.0f
        if (isRawPlace) {
            nearByFab.setOnClickListener {
                if (!isProgressVisible()) {
                    if (recordLat != null && recordLon != null && selectedModuleID != null && selectedRecordID != null) {
                        val currentLocation = Location("")
                        currentLocation.apply {
                            latitude = recordLat!!
                            longitude = recordLon!!
                        }
                        MainActivity.isNearby = true
                        MainActivity.mainPresenter.nearByFromRecordDetails("${selectedModuleID}_${selectedRecordID}", currentLocation, selectedRecordID, selectedRecordName, recordType, this, selectedModuleID!!, true)
                    } else {
                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NO_LAT_LNG_TO_SEARCH_NEARBY)
                    }
                }
            }
        } else {
            nearByFab.setOnClickListener {
                if (!isProgressVisible()) {
                    val modId = MainPresenter.selectedModMenuItem.mainMenuItemID
                    if (recordLat != null && recordLon != null && modId != null) {
                        val currentLocation = Location("")
                        currentLocation.apply {
                            latitude = recordLat!!
                            longitude = recordLon!!
                        }
                        MainActivity.isNearby = true
                        MainActivity.mainPresenter.nearByFromRecordDetails("${modId}_place", currentLocation, null, selectedRecordName, recordType, this, modId, true)
                    } else {
                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NO_LAT_LNG_TO_SEARCH_NEARBY)
                    }
                }
            }
        }
    }

    /**
     * Reuses the global search controller's favourite places when they have already been fetched.
     * Otherwise it fetches them first, so the dialog receives the existing list.
     */
    private fun openAddFavouritePlaceDialogForRawPlace() {
        val globalSearchController = MainActivity.mainPresenter.getGlobalSearchController()
        if (globalSearchController.hasFavoritePlacesBeenFetched()) {
            showAddFavouritePlaceDialog(globalSearchController.getAllFavoritePlacesRecords())
        } else {
            fetchFavouritePlacesThenShowAddDialog()
        }
    }

    /**
     * With no favourite-places module, the dialog opens with an empty list. Otherwise the busy bar
     * is shown and the result arrives in fetchFavouritePlacesRecordsSuccessCallback or
     * fetchFavouritePlacesRecordsFailureCallback, both of which open the dialog.
     */
    private fun fetchFavouritePlacesThenShowAddDialog() {
        val modId = MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
        if (modId == null) {
            showAddFavouritePlaceDialog(arrayListOf())
            return
        }
        showOrHideProgressBar(true)
        DataRepository().fetchFavouritePlacesRecords(this, modId, Constants.FROM_INDEX_COUNT, Constants.FAVORITE_PLACES_TO_INDEX_COUNT, Constants.RECORD_FETCH_TYPE_ALL)
    }

    /**
     * Prefills the add-favourite dialog with the address (empty when absent), the coordinates when
     * known, and the existing places. It is shown only when no fragment with its TAG exists. Only
     * then is it kept in favouritePlaceDetailsDialogFragment, which gates
     * onFavouritePlaceDialogResult.
     */
    private fun showAddFavouritePlaceDialog(existingFavouritePlaces: ArrayList<Records>) {
        val args = Bundle()
        args.putString(Constants.RIQ_FAV_PLACE_ACTION_TYPE, Constants.ADD_FAV_PLACE)
        args.putString(Constants.ADDRESS, recordInfoHashmapResponse.get(Constants.FULL_ADDRESS) ?: "")

        if (recordLat != null) args.putDouble(Constants.LAT, recordLat!!)
        if (recordLon != null) args.putDouble(Constants.LON, recordLon!!)

        args.putSerializable(Constants.FAV_PLACES_REC_LIST, existingFavouritePlaces)
        val dialogFragment = RIQFavouritePlaceDetailsDialogFragment()
        dialogFragment.arguments = args
        if (MainActivity.mainInstance.supportFragmentManager.findFragmentByTag(dialogFragment.TAG) == null) {
            favouritePlaceDetailsDialogFragment = dialogFragment
            dialogFragment.show(MainActivity.mainInstance.supportFragmentManager, dialogFragment.TAG)
        }
    }

    /**
     * Caches the fetched places on the global search controller, so the next open skips the fetch.
     */
    override fun fetchFavouritePlacesRecordsSuccessCallback(moduleId: Long?, allSavedAddressRecordDetailedHashmap: LinkedHashMap<Long, Records>) {
        showOrHideProgressBar(false)
        MainActivity.mainPresenter.getGlobalSearchController().cacheFavoritePlacesRecords(allSavedAddressRecordDetailedHashmap)
        showAddFavouritePlaceDialog(ArrayList(allSavedAddressRecordDetailedHashmap.values))
    }

    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- RIQRecordDetailsFragment - fetchFavouritePlacesRecordsFailureCallback() for duplicate check - apiErrorCode - $apiErrorCode --->")
        showOrHideProgressBar(false)
        // Dedup check unavailable — proceed with empty list so dialog still opens
        showAddFavouritePlaceDialog(arrayListOf())
    }

    /**
     * EventBus delivers the dialog's result on the main thread while this fragment is registered,
     * between onStart and onStop. A result is used only when this fragment opened a dialog that is
     * still added, the return type is the dialog one and the action is add. The JSON gets the
     * name, the system name unless it is the custom one, and the full address. It adds coordinates
     * when LAT is present (Bundle.getDouble gives 0.0 for a missing LON) and the default start/end
     * flags when given.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onFavouritePlaceDialogResult(result: Bundle) {
        if (favouritePlaceDetailsDialogFragment != null && favouritePlaceDetailsDialogFragment!!.isAdded) {
            if (result.getString(Constants.RIQ_FAV_PLACE_RETURN_TYPE) == Constants.RIQ_FAV_PLACE_RETURN_TYPE_DIALOG) {
                if (result.getString(Constants.RIQ_FAV_PLACE_ACTION_TYPE) == Constants.ADD_FAV_PLACE) {
                    val addFavPlaceJson = JSONObject()
                    result.getString(Constants.REC_NAME)?.let { addFavPlaceJson.put(Constants.NAME, it) }
                    val systemName = result.getString(Constants.RIQ_SYSTEM_NAME)

                    if (systemName != null && systemName != Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME) {
                        addFavPlaceJson.put(Constants.RIQ_SYSTEM_NAME, systemName)
                    }
                    result.getString(Constants.FULL_ADDRESS)?.let { addFavPlaceJson.put(Constants.FULL_ADDRESS, it) }
                    if (result.containsKey(Constants.LAT)) {
                        addFavPlaceJson.put(Constants.LAT, result.getDouble(Constants.LAT))
                        addFavPlaceJson.put(Constants.LON, result.getDouble(Constants.LON))
                    }
                    if (result.containsKey(Constants.DEF_START)) {
                        addFavPlaceJson.put(Constants.FAVLOCATION_DEF_START_POINT, result.getBoolean(Constants.DEF_START))
                    }
                    if (result.containsKey(Constants.DEF_END)) {
                        addFavPlaceJson.put(Constants.FAVLOCATION_DEF_END_POINT, result.getBoolean(Constants.DEF_END))
                    }
                    // The outcome arrives in addFavouritePlacesRecordsSuccessCallBack or
                    // addFavouritePlacesRecordsFailureCallBack.
                    DataRepository().addFavouritePlacesRecord(this, MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES), addFavPlaceJson)
                }
            }
        }
    }

    /**
     * The cached places are invalidated so the next dialog refetches them. The dialog is closed
     * and its reference dropped. The favourite places list then opens for the favourite-places
     * module, unless a fragment with its tag is already shown.
     */
    override fun addFavouritePlacesRecordsSuccessCallBack() {
        MainActivity.mainPresenter.getGlobalSearchController().invalidateFavoritePlacesCache()
        ToastUtil.displaySuccessMessage(RIQStringsConstants.getInstance().LOCATION_ADDED)
        favouritePlaceDetailsDialogFragment?.hideProgress()
        favouritePlaceDetailsDialogFragment?.dismiss()
        favouritePlaceDetailsDialogFragment = null
        val riqFavouritePlaceFragment = RIQFavouritePlaceFragment()
        val fragmentBundle = Bundle()
        val moduleID = MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
        fragmentBundle.putLong(Constants.MODULE_ID_KEY, moduleID!!)
        fragmentBundle.putString(Constants.MODULE_NAME_KEY, MainPresenter.modulesMetaPresenter.getModuleFor(moduleID)?.moduleName)
        riqFavouritePlaceFragment.arguments = fragmentBundle
        if (MainActivity.mainInstance.supportFragmentManager.findFragmentByTag(riqFavouritePlaceFragment.TAG) == null) {
            riqFavouritePlaceFragment.show(MainActivity.mainInstance.supportFragmentManager, riqFavouritePlaceFragment.TAG)
        }
    }

    /**
     * Only the dialog's progress is hidden; the dialog stays open with its input.
     */
    override fun addFavouritePlacesRecordsFailureCallBack(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- RIQRecordDetailsFragment - addFavouritePlacesRecordsFailureCallBack() apiErrorCode - $apiErrorCode --->")
        favouritePlaceDetailsDialogFragment?.hideProgress()
    }

    // Builds the detail value maps and key lists from the fetched record info, then sets up the recycler views.
    override fun getViewableFieldsAndSetupAdapter(recordInfoHashmap: LinkedHashMap<String, String>) {
        // The lists and display map are cleared, so a repeat call doesn't duplicate rows. The
        // phone map isn't cleared, but it is keyed by field label, so a repeat call overwrites the
        // same entries.
        recordDetailsInfoKeysArrayList.clear()
        recordDetailsRouteIQKeysArrayList.clear()
        recordDetailsAddressInfoKeysArrayList.clear()
        recordDetailsAddressLatLonList.clear()
        recordDetailsPriorityInfoKeysArrayList.clear()
        recordDetailsInfoDefaultList.clear()
        recordDetailsHashMap.clear()
        this.recordInfoHashmapResponse = recordInfoHashmap


        // These keys are copied unchanged from the raw map into the display map.
        if (recordInfoHashmapResponse.containsKey(Constants.CRM_RECORD_ID)) {
            recordDetailsHashMap[Constants.CRM_RECORD_ID] = recordInfoHashmapResponse[Constants.CRM_RECORD_ID]!!
        }

        if (recordInfoHashmapResponse.containsKey(Constants.ZCRM_FIELD_ID)) {
            recordDetailsHashMap[Constants.ZCRM_FIELD_ID] = recordInfoHashmapResponse[Constants.ZCRM_FIELD_ID]!!
            RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - ---> V1_4_5 flow --->" +recordInfoHashmapResponse[Constants.ZCRM_FIELD_ID]!!)
        }

        if (recordInfoHashmapResponse.containsKey(Constants.CURRENCY_SYMBOL)) {
            recordDetailsHashMap[Constants.CURRENCY_SYMBOL] = recordInfoHashmapResponse[Constants.CURRENCY_SYMBOL]!!
        }



        if (recordInfoHashmapResponse.containsKey(Constants.HAS_MORE)){
            recordDetailsHashMap[Constants.HAS_MORE] = recordInfoHashmapResponse[Constants.HAS_MORE]!!
        }

        if (recordInfoHashmapResponse.containsKey(Constants.LAT)) {
            recordLat = recordInfoHashmapResponse[Constants.LAT]!!.toDouble()
        }
        if (recordInfoHashmapResponse.containsKey(Constants.LON)) {
            recordLon = recordInfoHashmapResponse[Constants.LON]!!.toDouble()
        }



        // No marker was found, but the record has coordinates. A temporary marker is created under
        // the cross-module id and flagged for removal in onDestroyView. Because record_marker is
        // then non-null, priority fields below are not added to the default and visible lists.
        if (record_marker == null && isFromRecordsList && recordLat != null && recordLon != null) {
            record_marker = ZMarker(Constants.GLOBAL_SEARCH_CROSS_MODULE_MARKER_ID, recordLat!!, recordLon!!)
            isTemporaryMarker = true


            // For Deals, each deal value comes from the field map first and the selected search
            // record second, and numbers that fail to parse fall back too. Example: AMOUNT "1500"
            // gives 1500, while a missing or non-numeric AMOUNT takes selectedRecord.amount. Any
            // non-null value produces a deal-styled marker, centred with the drawn-icon flag.
            val selectedModuleMeta = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID)
            val isDealsModule = selectedModuleMeta?.crmModuleApiName == Constants.DEALS
                    || selectedModuleMeta?.moduleName == Constants.DEALS

            val mergedAmount = recordInfoHashmapResponse[Constants.AMOUNT]?.toLongOrNull()
                ?: selectedRecord?.amount
            val mergedCurrencySymbol = recordInfoHashmapResponse[Constants.CURRENCY_SYMBOL]
                ?: selectedRecord?.currencySymbol
            val mergedStage = recordInfoHashmapResponse[Constants.STAGE]
                ?: selectedRecord?.stage
            val mergedProbability = recordInfoHashmapResponse[Constants.PROBABILITY]?.toIntOrNull()
                ?: selectedRecord?.probability
            val hasMergedDealValue = isDealsModule &&
                    (mergedAmount != null || mergedCurrencySymbol != null || mergedStage != null || mergedProbability != null)

            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- RIQRecordDetailsFragment - cross-module temp marker: " +
                        "isDealsModule=$isDealsModule mergedAmount=$mergedAmount mergedStage=$mergedStage --->"
            )

            if (hasMergedDealValue) {
                record_marker = ZCrmUtils.getDealMarkerForFields(
                    requireContext(),
                    record_marker!!,
                    mergedAmount,
                    mergedCurrencySymbol,
                    mergedStage,
                    mergedProbability
                )
                MainActivity.mainInstance.setCenterForRecordDetails(record_marker!!, true)
            } else {

                MainActivity.mainInstance.setCenterForRecordDetails(record_marker!!)
            }
        }




        // Without module meta, the adapters are attached with only the carried-over keys. The
        // field, RouteIQ, lookup and phone passes are skipped.
        val selectedModuleMeta = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)
        if (selectedModuleMeta == null) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_NULL_WARN,
                "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() selectedModuleMeta is null for moduleID: ${selectedModuleID} --->"
            )
            setupRecyclerViews()
            return
        }
        RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow recordLat -> $recordLat , recordLon -> $recordLon--->")

        // viewableFields groups fields by category. fieldsList holds the API names of fields in
        // the current view definitions, and those become priority fields.
        val viewableFields = MainPresenter.fieldsMetaPresenter.getViewableFieldsFor(selectedModuleMeta)
        val fieldsList = MainPresenter.viewsMetaPresenter.fieldsListForViews

        RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow fieldsList -> $fieldsList--->")

        if (viewableFields != null) {
            RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow viewableFields -> $viewableFields--->")
            for (category in viewableFields) {
                for (item in category.value) {
                    RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow item -> $item , ${category.value}--->")


                    // Null and empty values are skipped, so no row appears for them. The raw
                    // string is stored first under the field's label. The type-specific branches
                    // below overwrite it with a readable form.
                    if ((recordInfoHashmap[item.apiName!!] != null) && (recordInfoHashmap[item.apiName].toString() != "")) {

                        val rawResponse = recordInfoHashmap[item.apiName]!!.toString()
                        val useValue = if (rawResponse == "") "-" else rawResponse


                        RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow recordInfoHashmap[item.apiName] -> ${recordInfoHashmap[item.apiName]!!.toString()}--->")

                        recordDetailsHashMap[item.fieldName!!] = useValue
                        // A multi-select lookup is a JSON array of objects, each holding a nested
                        // object under the linked module's lookup API name. The nested META_NAME
                        // values are joined with ", ", so two entries named A and B give "A, B".
                        // When the HAS_MORE entry, a JSON object mapping API names to flags, marks
                        // this field, AND_MORE and MORE are appended. Unparsable HAS_MORE counts
                        // as false, and an empty result becomes "-".
                        if(item.dataType == Constants.MULTI_SELECT_LOOK_UP_DATATYPE){
                            val jsonArray1 = JSONArray(recordInfoHashmap[item.apiName!!])
                            val fieldValues = ArrayList<String>()
                            for (i in 0 until jsonArray1.length()) {
                                val jsonObject = jsonArray1.getJSONObject(i)
                                val nestedObject = jsonObject.optJSONObject(item.zcrmLinkedModLookupAPIName)
                                val name = nestedObject?.optString(Constants.META_NAME)
                                if (!name.isNullOrEmpty()) {
                                    fieldValues.add(name)
                                }
                            }
                            val joinedValues = fieldValues.joinToString(", ")

                            val hasMore = recordInfoHashmap[Constants.HAS_MORE]?.let {
                                try {
                                    val jsonObject = JSONObject(it)
                                    jsonObject.optBoolean(item.apiName, false)
                                } catch (e: Exception) {
                                    RouteIQLogger.log(
                                        0,
                                        RouteIQLogger.RIQ_EXCEPTION,
                                        "<--- RIQRecordDetailsFragment -  getViewableFieldsAndSetupAdapter() hasMore parsing exception --->" +
                                                e.message + " , " + e.cause + "\")--->"
                                    )
                                    false
                                }
                            } ?: false

                            val displayValue = if (hasMore) joinedValues + RIQStringsConstants.instance.AND_MORE + RIQStringsConstants.instance.MORE else joinedValues
                            val rawResponse = if (displayValue=="") "-" else displayValue

                            recordDetailsHashMap[item.fieldName!!] = rawResponse


                        }
                        else if(item.dataType == Constants.MULTI_SELECT_PICKLIST_DATATYPE){
                            val jsonArray1 = JSONArray(recordInfoHashmap[item.apiName!!])


                            val values = ArrayList<String>()
                            for (i in 0 until jsonArray1.length()) {
                                val value = jsonArray1.getString(i)
                                if (!value.isNullOrEmpty()) {
                                    values.add(value)
                                }
                            }

                            val joinedValues = values.joinToString(", ")



                            val hasMore = recordInfoHashmap[Constants.HAS_MORE]?.let {
                                try {
                                    val jsonObject = JSONObject(it)
                                    jsonObject.optBoolean(item.apiName, false)
                                } catch (e: Exception) {
                                    RouteIQLogger.log(
                                        0,
                                        RouteIQLogger.RIQ_EXCEPTION,
                                        "<--- RIQRecordDetailsFragment -  getViewableFieldsAndSetupAdapter() hasMore parsing exception --->" +
                                                e.message + " , " + e.cause + "\")--->"
                                    )
                                    false
                                }
                            } ?: false

                            val displayValue = if (hasMore) joinedValues + RIQStringsConstants.instance.AND_MORE + RIQStringsConstants.instance.MORE else joinedValues

                            RouteIQLogger.log(
                                0,
                                "RIQ_VIEW_ONCLICK",
                                "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow multiSelectPicklist result -> $displayValue--->"
                            )

                            val rawResponse = if (displayValue=="") "-" else displayValue
                            recordDetailsHashMap[item.fieldName!!] = rawResponse


                        }
                        else if(item.dataType == Constants.MULTI_USER_LOOK_UP_DATATYPE){
                            val jsonArray1 = JSONArray(recordInfoHashmap[item.apiName!!])

                            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow multiUserLookup jsonArray1 -> $jsonArray1--->")

                            val fieldValues = ArrayList<String>()
                            for (i in 0 until jsonArray1.length()) {
                                val jsonObject = jsonArray1.getJSONObject(i)
                                val nestedObject = jsonObject.optJSONObject(item.apiName)
                                val name = nestedObject?.optString(Constants.META_NAME)
                                if (!name.isNullOrEmpty()) {
                                    fieldValues.add(name)
                                }
                            }
                            val joinedValues = fieldValues.joinToString(", ")
                            val hasMore = recordInfoHashmap[Constants.HAS_MORE]?.let {
                                try {
                                    val jsonObject = JSONObject(it)
                                    jsonObject.optBoolean(item.apiName, false)
                                } catch (e: Exception) {
                                    RouteIQLogger.log(
                                        0,
                                        RouteIQLogger.RIQ_EXCEPTION,
                                        "<--- RIQRecordDetailsFragment -  getViewableFieldsAndSetupAdapter() hasMore parsing exception --->" +
                                                e.message + " , " + e.cause + "\")--->"
                                    )
                                    false
                                }
                            } ?: false

                            val displayValue = if (hasMore) joinedValues + RIQStringsConstants.instance.AND_MORE + RIQStringsConstants.instance.MORE else joinedValues
                            val rawResponse = if (displayValue=="") "-" else displayValue

                            recordDetailsHashMap[item.fieldName!!] = rawResponse



                        }else if ((recordInfoHashmap[item.apiName!!].toString()).trim().startsWith("{")) {
                            try {
                                val jsonObject = JSONObject(recordInfoHashmap[item.apiName]!!)

                                val name = jsonObject.optString(Constants.META_NAME)

                                if (name.isNullOrEmpty()) {
                                    val displayName = jsonObject.optString(Constants.DISPLAY_NAME)

                                    if (displayName.isNullOrEmpty()) {
                                        val displayLabel = jsonObject.optString(Constants.DISPLAY_LABEL)
                                        val rawResponse = if (displayLabel.isNullOrEmpty()) "-" else displayLabel
                                        recordDetailsHashMap[item.fieldName!!] = rawResponse
                                    } else {
                                        recordDetailsHashMap[item.fieldName!!] = displayName
                                    }
                                } else {
                                    recordDetailsHashMap[item.fieldName!!] = name
                                }

                            } catch (ex: Exception) {
                                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() json object parsing exception --->${ex.message} , ${ex.cause}\")--->")
                            }
                        }


                        // Address fields go to the address section, with the latitude/longitude
                        // fields held back to be appended last. Other fields in the view
                        // definitions become priority keys; when no marker exists they also join
                        // the default and visible lists. Fields outside the view definitions go to
                        // the default and visible lists.
                        if (category.key == Constants.ADDRESS_INFORMATION) {
                            if (item.fieldName != Constants.LAT_CAPS && item.fieldName != Constants.LON_CAPS) {
                                recordDetailsAddressInfoKeysArrayList.add(item.fieldName!!)
                            } else {
                                recordDetailsAddressLatLonList.add(item.fieldName!!)
                            }
                        } else {
                            if (fieldsList != null && fieldsList.isNotEmpty() && fieldsList.contains(item.apiName)) {
                                RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow fieldsList AA fieldName -> ${item.fieldName}--->")
                                recordDetailsPriorityInfoKeysArrayList.add(item.fieldName!!)
                                if(record_marker==null){
                                    recordDetailsInfoDefaultList.add(item.fieldName!!)
                                    recordDetailsInfoKeysArrayList.add(item.fieldName!!)
                                }
                            } else {
                                RouteIQLogger.log(0,"RIQ_VIEW_ONCLICK","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow fieldsList AAA else  -> ${item.fieldName}--->")
                                recordDetailsInfoDefaultList.add(item.fieldName!!)
                                recordDetailsInfoKeysArrayList.add(item.fieldName!!)
                            }
                        }
                    }

                }


            }


        }



        // A RouteIQ row is made for every viewable field with a label, even without a value. A
        // missing API name, missing value, empty string or the text "null" becomes "-". JSON
        // values resolve to META_NAME, then display_name, then DISPLAY_LABEL, keeping the raw text
        // if none is set or parsing fails. Non-dash DATE_TIME and DATE values get relative-day
        // formatting.
        recordDetailsRouteIQKeysArrayList.clear()
        val routeIQViewableFields = MainPresenter.fieldsMetaPresenter.getRouteIQFieldsFor(selectedModuleMeta)
        if (routeIQViewableFields != null && routeIQViewableFields.isNotEmpty()) {
            for (item in routeIQViewableFields) {
                if (item.isViewable == true) {
                    val fieldName = item.fieldName ?: continue
                    val apiName = item.apiName
                    var returnValue = if (apiName.isNullOrEmpty()) null else recordInfoHashmap[apiName]
                    if (returnValue == null) {
                        returnValue = "-"
                    }
                    val rawValue = if (returnValue.isEmpty() || returnValue == "null") "-" else returnValue
                    var displayValue = rawValue
                    if (rawValue != "-" && rawValue.trim().startsWith("{")) {
                        try {
                            val returnJsonObject = JSONObject(rawValue)
                            var nameStr = returnJsonObject.optString(Constants.META_NAME)
                            if (nameStr.isNullOrEmpty()) {
                                nameStr = returnJsonObject.optString("display_name")
                            }
                            if (nameStr.isNullOrEmpty()) {
                                nameStr = returnJsonObject.optString(Constants.DISPLAY_LABEL)
                            }
                            displayValue = if (nameStr.isNullOrEmpty()) rawValue else nameStr
                        } catch (e: Exception) {
                            RouteIQLogger.log(
                                0,
                                RouteIQLogger.RIQ_EXCEPTION,
                                "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() RouteIQ json object parsing exception --->${e.message} , ${e.cause}\")--->"
                            )
                            displayValue = rawValue
                        }
                    }

                    val finalValue = if (displayValue!="-"&& item.dataType == Constants.DATE_TIME) {
                        DateTimeUtil.getDateTimeWithRelativeDay(displayValue)
                    } else if (displayValue!="-"&& item.dataType == Constants.DATE) {
                        DateTimeUtil.getDateWithRelativeDay(displayValue)
                    } else {
                        if (displayValue != "-") {
                            RouteIQLogger.log(0,
                                "RIQ_VIEW_ONCLICK",
                                "<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter() flow RouteIQ Information field $fieldName with value $displayValue --->"
                            )
                        }
                        displayValue
                    }
                    recordDetailsHashMap[fieldName] = finalValue
                    recordDetailsRouteIQKeysArrayList.add(fieldName)
                }
            }
        }

        // Coordinate fields go after the other address fields.
        if (recordDetailsAddressLatLonList.isNotEmpty()) {
            for (i in 0 until recordDetailsAddressLatLonList.size) {
                recordDetailsAddressInfoKeysArrayList.add(recordDetailsAddressLatLonList[i])
            }

        }


        // Lookup fields whose value is present and not "0" or empty are parsed as JSON objects.
        // They are shown by their META_NAME, replacing the raw text.
        val lookupFields = MainPresenter.fieldsMetaPresenter.getLookupFields(selectedModuleMeta)
        if(lookupFields!=null){
            for (lookupField in lookupFields) {
                if ((recordInfoHashmap[lookupField.apiName!!] != null) && (recordInfoHashmap[lookupField.apiName!!].toString() != "0") && (recordInfoHashmap[lookupField.apiName!!].toString() != "")) {
                    val jsonObject = JSONObject(recordInfoHashmap[lookupField.apiName])
                    recordDetailsHashMap[lookupField.fieldName!!] = DataParser.getStringfromJsonObject(jsonObject, Constants.META_NAME) as String
                }
            }
        }


        // Phone fields with a value other than null, "0" or empty fill recordDetailsCallHashMap.
        // Errors are logged, and the map keeps what it already had.
        val moduleMetaMap = MainPresenter.modulesMetaPresenter.allModules
        val phoneFieldsMeta = moduleMetaMap[selectedModuleID!!]
        if (phoneFieldsMeta != null) {
            try {
                val phoneFields = MainPresenter.fieldsMetaPresenter.getPhoneFieldFor(phoneFieldsMeta)
                if (phoneFields != null) {
                    for (phoneField in phoneFields) {
                        if ((recordInfoHashmap[phoneField.apiName!!] != null) && (recordInfoHashmap[phoneField.apiName!!].toString() != "0") && (recordInfoHashmap[phoneField.apiName!!].toString() != "")) {
                            recordDetailsCallHashMap[phoneField.fieldName!!] = recordInfoHashmap[phoneField.apiName!!].toString()
                        }
                    }
                }
            }
            catch (e: Exception) {
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_EXCEPTION,
                    "<--- RIQRecordDetailsFragment -  LinkedHashMap() exception --->${e.message} , ${e.cause}\")--->"
                )
            }
        }


        // In the records-list host with priority fields, the label saved by the show more/less
        // click is restored before setupRecyclerViews calls showMoreLess.
        if (SharedPrefUtil.getString(Constants.SHOW_MORE_OR_LESS)!=null&&recordDetailsPriorityInfoKeysArrayList?.isNotEmpty() == true && isFromRecordsList){
            RouteIQLogger.log(0,"RIQ_DATA","<--- RIQRecordDetailsFragment - getViewableFieldsAndSetupAdapter > SHOW_MORE_OR_LESS --->")
            if (showMoreOrLessTV!=null)
                showMoreOrLessTV!!.text = SharedPrefUtil.getString(Constants.SHOW_MORE_OR_LESS)
        }

        setupRecyclerViews()


        // Meeting times are kept for the add-to-route record built in
        // fetchRoutesRecordsSuccessCallback. The end time is copied whenever a start time exists,
        // even if the end is absent.
        if (recordInfoHashmap.containsKey(Constants.START_DATETIME_IN_DETAILS_PAGE)) {
            this.meetingStartDatetime = recordInfoHashmap[Constants.START_DATETIME_IN_DETAILS_PAGE]
            this.meetingEndDatetime = recordInfoHashmap[Constants.END_DATETIME_IN_DETAILS_PAGE]
        }

    }

    /**
     * Attaches the adapters and sets section visibility. Nested scrolling is turned off on each
     * list, so the surrounding NestedScrollView does the scrolling. The RouteIQ section shows when
     * it has keys and the record is integrated. The divider above the address section shows only
     * when both the RouteIQ and address sections are visible. It ends by applying show more/less
     * and revealing the fab row.
     */
    fun setupRecyclerViews(){
        recordDetailsInfoRecyclerView.adapter = recordDetailsInfoAdapter
        recordDetailsRouteIQInfoRecyclerView.adapter = recordDetailsRouteIQInfoAdapter
        recordDetailsAddressInfoRecyclerView.adapter = recordDetailsAddressInfoAdapter
        recordDetailsInfoRecyclerView.isNestedScrollingEnabled = false
        recordDetailsRouteIQInfoRecyclerView.isNestedScrollingEnabled = false
        recordDetailsAddressInfoRecyclerView.isNestedScrollingEnabled = false
        val showRouteIqSection = recordDetailsRouteIQKeysArrayList.isNotEmpty() && !isNonIntegratedRecord()
        recordDetailsRouteIQSectionLayout?.visibility = if(showRouteIqSection) View.VISIBLE else View.GONE
        // A null module id looks up id 0. A missing module gives an empty singular name in the
        // header.
        val moduleMetaData = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID ?: 0)
        recordDetailsInfoSectionHeader?.text = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.MODULE_INFORMATION_TITLE, moduleMetaData?.moduleSingularName ?: "")?.uppercase()
        recordDetailsRouteIQSectionHeader?.text = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.MODULE_INFORMATION_TITLE, RIQStringsConstants.instance.ROUTEIQ)?.uppercase()
        recordDetailsAddressSectionHeader?.text = RIQStringsConstants.instance.ADDRESS_INFORMATION_TITLE?.uppercase()
        recordDetailsInfoSectionHeader?.visibility = if (recordDetailsInfoKeysArrayList.isNotEmpty()) View.VISIBLE else View.GONE
        val showAddressInfo = recordDetailsAddressInfoKeysArrayList.isNotEmpty()
        recordDetailsAddressSectionHeaderView?.visibility = if (showRouteIqSection && showAddressInfo) View.VISIBLE else View.GONE
        recordDetailsAddressSectionHeader?.visibility = if (!showAddressInfo) View.GONE else View.VISIBLE
        showMoreLess()
        showCtaRow()
    }

    /**
     * The records-list host reveals MainActivity's pinned CTA row; the dialog host shows its own
     * fab row.
     */
    private fun showCtaRow(){
        if(isFromRecordsList) MainActivity.mainInstance.showRecordDetailsCTA() else outerFab.visibility = View.VISIBLE
    }

    fun enableDisableRecordCheckinCTA(enableDisable: Boolean){
        checkinFab?.isEnabled = enableDisable
    }

    /**
     * By default the divider is shown and the toggle hidden. In the records-list host with
     * priority keys, the toggle appears and the label decides. SHOW_MORE expands to the priority
     * keys followed by the default keys and relabels to SHOW_LESS; any other label collapses to
     * the priority keys and relabels to SHOW_MORE. Example: priority [A, B] and default [C] under
     * SHOW_MORE give [A, B, C]. With no default keys the toggle is hidden again. The adapter is
     * notified only on this path.
     */
    fun showMoreLess(){
        recyclerViewDivider.visibility = View.VISIBLE
        showMoreContentLayout.visibility = View.GONE
        if(isFromRecordsList && (recordDetailsPriorityInfoKeysArrayList != null && recordDetailsPriorityInfoKeysArrayList!!.isNotEmpty())){
            recyclerViewDivider.visibility = View.GONE
            showMoreContentLayout.visibility = View.VISIBLE

            // Expanded list holds the priority keys followed by the default keys; collapsed holds only the priority keys
            if(showMoreOrLessTV?.text == RIQStringsConstants.instance.SHOW_MORE){
                recordDetailsInfoKeysArrayList.clear()
                recordDetailsInfoKeysArrayList.addAll(recordDetailsPriorityInfoKeysArrayList!!)
                recordDetailsInfoKeysArrayList.addAll(recordDetailsInfoDefaultList!!)
                showMoreOrLessTV?.text = RIQStringsConstants.instance.SHOW_LESS
                if(recordDetailsInfoDefaultList.isNullOrEmpty()){
                    showMoreContentLayout.visibility = View.GONE
                    recyclerViewDivider.visibility = View.VISIBLE
                }
                showMoreOrLessTV?.setCompoundDrawablesWithIntrinsicBounds(0,0,com.zoho.riq.R.drawable.riq_arrow_up_small,0)
            } else {
                recordDetailsInfoKeysArrayList.clear()
                recordDetailsInfoKeysArrayList.addAll(recordDetailsPriorityInfoKeysArrayList!!)
                showMoreOrLessTV?.text = RIQStringsConstants.instance.SHOW_MORE
                if(recordDetailsInfoDefaultList.isNullOrEmpty()){
                    showMoreContentLayout.visibility = View.GONE
                    recyclerViewDivider.visibility = View.VISIBLE
                }
                showMoreOrLessTV?.setCompoundDrawablesWithIntrinsicBounds(0,0,com.zoho.riq.R.drawable.riq_arrow_down,0)
            }
            recordDetailsInfoAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Pops the top entry of the parent fragment manager's back stack, without the map and menu
     * handling that closeRecordDetails does.
     */
    fun closeFragment(){
        parentFragmentManager.popBackStack()
    }

    /**
     * Records-list teardown clears the shared row's listeners, so later taps don't reach this
     * destroyed view. It then restores or removes the marker, restyles the nearby and selected
     * markers, reloads or re-adds markers, and refits the camera. From the marker restore onward,
     * any exception is caught and logged.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (isFromRecordsList) {
            MainActivity.mainInstance.hideRecordDetailsCTA()
            checkinFab.setOnClickListener(null)
            callFab.setOnClickListener(null)
            addToRouteFab.setOnClickListener(null)
            navigateFab.setOnClickListener(null)
            nearByFab.setOnClickListener(null)
        }

        if (!MainActivity.mainInstance.isReplacingSearchOpenedDetails) {
            MainActivity.mainInstance.globalSearchViewModelForMap.clearSelectionEcho()
            MainActivity.mainInstance.refreshGlobalSearchBarVisibility()
        }

        // Removes the place marker that setupMinimalMode added, unless MainActivity is replacing
        // it.
        if (isMinimalMode && !MainActivity.mainInstance.isReplacingMinimalModeMarker) {
            MainActivity.zmapMap.removeMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)
        }

        // The listener is told only when the location was updated; recordLat/recordLon then hold
        // the new coordinates.
        if (isLocationUpdated) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_LIFECYCYCLE_FLOW, "<--- RIQRecordDetailsFragment ---onDestroyView() called in  Record details frag --> isLocationUpdated -> $isLocationUpdated ")
            detailsDialogDismissListener?.onDetailsDialogDismissed(isLocationUpdated, recordLat, recordLon)
        }
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF  onDestroyView in  Record details fragment " + isFromRecordsList + " --- }")

        hideAndShowExtendedFabsOnMap()

        try {
            if (isFromRecordsList) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF 1  onDestroyView in  Record details fragment isFromRecordsList " + isFromRecordsList + " --- }")
                // A temporary marker is removed. An existing one is rebuilt as a fresh ZMarker
                // carrying only its id and coordinates, so its icon and text must be set before
                // updateMarker.
                if (record_marker != null && isTemporaryMarker) {
                    MainActivity.zmapMap.removeMarker(record_marker!!.markerId)
                } else if (record_marker != null) {
                    val marker = ZMarker(record_marker?.markerId, record_marker?.lat!!, record_marker?.lon!!)
                    // Skip restoring the default pin icon for the near me searched marker
                    if (!MainActivity.mainInstance.isFromRoutesFrgmnt && record_marker != MainActivity.mainPresenter.nearMeTargetMarker) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -  onDestroyView in  Record details fragment isFromRoutesFrgmnt false and marker is not nearme marker --- }")
                        if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                            if (marker!!.markerId!!.contains('_')) {
                                // The module id is the part of the marker id before the first
                                // underscore, so "12_345" gives 12. It picks the module's street
                                // and satellite icons, and the first letter of the module name as
                                // marker text.
                                val moduleID = marker.markerId!!.substringBefore('_').toLong()
                                MainActivity.explorePresenter.setMarkerIconBasedOnMapStyle(marker, MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleID]?.streetIcon, MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleID]?.satelliteIcon)
                                marker.markerSize = resources.getDimension(R.dimen.marker_size_dimens).toInt()
                                marker.markerText = MainPresenter.modulesMetaPresenter.getModuleFor(moduleID)!!.moduleName?.first().toString()
                                marker.markerTextSize = 10
                                marker.markerTextColor = "#FFFFFF"
                            } else {
                                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - onDestroyView crefresh markers marker.markerId else case --->")
                            }
                            MainActivity.zmapMap.updateMarker(marker!!, false)
                        } else {
                            // Outside Explore, the snapshot icon is written back unless the marker
                            // was kept as drawn. Text, color and size are restored only if
                            // initViews blanked them.
                            if (originalMarkerIcon != null && originalMarkerIconType != null && !isPlottedRoutePointMarkerKeptAsDrawn) {
                                marker.setIcon(originalMarkerIcon, originalMarkerIconType)
                                if (markerTextBlanked) {
                                    marker.markerText = originalMarkerText
                                    marker.markerTextColor = originalMarkerTextColor
                                    originalMarkerTextSize?.let { marker.markerTextSize = it }
                                }
                                MainActivity.zmapMap.updateMarker(marker!!, false)
                            }
                        }
                    }
                    // While nearby is active, the nearby target marker is restyled. A places
                    // record gets the nearby origin pin. Other records get the default purple pin,
                    // switched to orange when the target is among selectedRecordsArrayList; the
                    // loop stops at the first match.
                    if (MainActivity.isNearby && MainActivity.mainPresenter.nearByTargetMarker != null) {
                        val nearbyStatesMarker = ZMarker(MainActivity.mainPresenter.nearByTargetMarker?.markerId, MainActivity.mainPresenter.nearByTargetMarker?.lat!!, MainActivity.mainPresenter.nearByTargetMarker?.lon!!)
                        if (MainActivity.mainPresenter.nearByTargetIsPlacesRecord) {
                            nearbyStatesMarker.setIcon(MainActivity.mapUtil.nearByOriginIconRes(true), ZMarker.ZMarkerIconType.Drawable)
                            nearbyStatesMarker.markerSize = MainActivity.mainInstance.resources.getDimension(R.dimen.long_press_pin_marker_size).toInt()
                        } else {
                            nearbyStatesMarker.setIcon(R.drawable.rq_dm_def_marker_purple, ZMarker.ZMarkerIconType.Drawable)
                            if (MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
                                for (record in MainActivity.mainInstance.selectedRecordsArrayList) {
                                    val markerIdFromSelectAllMarkers = "${record.moduleId}" + '_' + "${record.recordID}"
                                    if (markerIdFromSelectAllMarkers == MainActivity.mainPresenter.nearByTargetMarker?.markerId) {
                                        nearbyStatesMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                                        break
                                    } else {
                                        nearbyStatesMarker.setIcon(R.drawable.rq_dm_def_marker_purple, ZMarker.ZMarkerIconType.Drawable)
                                    }
                                }
                            }
                            nearbyStatesMarker.markerSize = MainActivity.mainInstance.resources.getDimension(R.dimen.near_me_pin_marker_size).toInt()
                        }
                        MainActivity.zmapMap.updateMarker(nearbyStatesMarker, false)
                    }
                }

                // Outside the Routes listing, each lasso-selected record that still has a marker
                // is shown as selected. In Explore it gets the Explore-style icon and module
                // letter and camera idle is turned off; elsewhere it gets the orange pin.
                if (MainActivity.mainPresenter.listFragment?.recordsType != RIQRecordTypeEnum.ROUTES.value) {
                    if (MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
                        var updatedMarker: ZMarker? = null
                        for (lassoSelectedRecord in MainActivity.mainInstance.selectedRecordsArrayList) {
                            if (MainActivity.zmapMap.getMarker("${lassoSelectedRecord.moduleId}" + '_' + "${lassoSelectedRecord.recordID}") != null) {
                                updatedMarker = MainActivity.zmapMap.getMarker("${lassoSelectedRecord.moduleId}" + '_' + "${lassoSelectedRecord.recordID}")!!
                                if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                                    MainActivity.explorePresenter.setSelectedMarkerIconBasedOnMapStyle(updatedMarker)
                                    updatedMarker.markerSize = resources.getDimension(R.dimen.marker_size_dimens).toInt()
                                    updatedMarker.markerText = MainPresenter.modulesMetaPresenter.getModuleFor(lassoSelectedRecord.moduleId!!)?.moduleName?.first().toString()
                                    updatedMarker.markerTextSize = 10
                                    updatedMarker.markerTextColor = "#FFFFFF"
                                    MainActivity.mainInstance.allowCameraIdle = false
                                } else {
                                    updatedMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                                }
                                MainActivity.zmapMap.updateMarker(updatedMarker, false)
                            }
                        }
                    }
                }
                if (MainActivity.mainPresenter.listFragment?.recordsType != RIQRecordTypeEnum.ROUTES.value) {
                    if (!this.isFromRecordsList) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF isFromRecordsList false ")
                        val createRouteFrag = MainActivity.mainPresenter.createRouteFragment
                        val createRouteSelectedRecords: ArrayList<Records>? = createRouteFrag?.selectedRecords
                        for (createRouteSelectedRecord in createRouteSelectedRecords!!) {
                            if (MainActivity.zmapMap.getMarker("${createRouteSelectedRecord.moduleId}" + '_' + "${createRouteSelectedRecord.recordID}") != null) {
                                val updatedMarker = MainActivity.zmapMap.getMarker("${createRouteSelectedRecord.moduleId}" + '_' + "${createRouteSelectedRecord.recordID}")!!
                                updatedMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                                MainActivity.zmapMap.updateMarker(updatedMarker, false)
                            }
                        }
                    } else {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF isFromRecordsList true ")
                        // Outside Explore, and unless a search-opened page is being replaced,
                        // markers are refreshed. After a location update outside create-route
                        // every record type is refetched; otherwise the markers are reloaded.
                        if (MainActivity.mainPresenter.isSelectedModuleExplore != true && !MainActivity.mainInstance.isReplacingSearchOpenedDetails) {
                            RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF not explore  reloadRecordMarkersOnMap ")
                            if (MainActivity.mainPresenter.isLocationUpdated && !MainActivity.mainInstance.isCreateRouteFragment)
                                MainActivity.mainPresenter.fetchRecordsForAllRecordFetchTypes()
                            else {
                                RouteIQLogger.log(0, "TEMP_LOGS", "   --->RIQRecordDetailsFragment<--- reloadRecordMarkersOnMap called from onDestroyView in Record detailsPage")
                                MainActivity.mainPresenter.reloadRecordMarkersOnMap()
                            }
                        }
                    }
                }
                // Drops the details marker reference that setupMinimalMode sets for search hits.
                MainActivity.mainInstance.recDetailMarker = null

                // Re-adds the lasso and select-all marker groups with the orange pin, outside the
                // Routes listing and Explore.
                if (MainActivity.mainPresenter.listFragment?.recordsType != RIQRecordTypeEnum.ROUTES.value && MainActivity.mainPresenter.isSelectedModuleExplore != true) {
                    if (MainActivity.lassoPresenter.lassoSelectedModulesMarkersArrayList.size > 0) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF 4 not explore  addMarkers ")
                        MainActivity.zmapMap.addMarkers(Constants.LASSO_MARKERS_LIST, MainActivity.lassoPresenter.lassoSelectedModulesMarkersArrayList, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP, R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable))
                    }
                    if (MainActivity.mainInstance.selectedMarkersFromSelectallBtn.isNotEmpty()) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF 5 not explore  addMarkers ")
                        MainActivity.zmapMap.addMarkers(Constants.SELECT_ALL_MARKERS_LIST, MainActivity.mainInstance.selectedMarkersFromSelectallBtn, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP, R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable))
                    }
                }

                // If the listing sheet ended up collapsed, its submenu and listing frame are
                // hidden.
                if (MainActivity.bottomSheetBehavior != null && MainActivity.bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED && isFromRecordsList) {
                    RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF 6 STATE_COLLAPSED  isFromRecordsList ")
                    MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.GONE
                    MainActivity.mainInstance.bottomsheetRecordListingFrame.visibility = View.GONE
                }
/*
 * If isLongPress is true, zmap.fitToBounds() call is skipped.
 * Hence, bounds need not be fit to boundsList.
 * Instead, bounds should be fit to nearby circle,
 * unless bounds fitting is suppressed for a search selection.
 */
            if ((!MainActivity.isNearby && (!MainActivity.isNearMe || !MainActivity.isLongPress))
                || MainActivity.mainInstance.suppressBoundsFitForSearchSelection
            ) {
                // In Diary, the current date's records are refetched unless the sheet came from
                // search without a location change. In Explore, the camera fits the last
                // successful explore bounds and the sheet returns to its saved state. Other
                // modules fit bounds for the current state unless fitting is suppressed for a
                // search selection.
                if (MainActivity.isDiary && !MainActivity.mainPresenter.inCreateRouteFlow) {
                    // Fetch only date's records record markers.
                    // Avoid fetching while coming back to listing screen
                    if (!openedFromSearch || isLocationUpdated) {
                        MainActivity.mainPresenter.fetchDiaryRecords(dateString = MainActivity.mainInstance.currentlySelectedDate!!)
                    }
                } else if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                    //exploreMeta bounds should be adjusted when returning back to explore list from details page
                    val exploreMeta = MainActivity.explorePresenter.lastSuccessBounds!!
                    MainActivity.zmapMap.fitToBounds(
                        exploreMeta.max_lat!!.toDouble(), exploreMeta.max_lon!!.toDouble(),
                        exploreMeta.min_lat!!.toDouble(), exploreMeta.min_lon!!.toDouble(),
                        null, true
                    )

                    MainActivity.bottomSheetBehavior?.state = MainActivity.explorePresenter.oldBottomSheetState
                } else if (!MainActivity.mainInstance.suppressBoundsFitForSearchSelection) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + MainActivity.TAG + "<---FFF 8  onDestroyView() ~ fitToBoundsBasedOnState > --->")
                    MainActivity.mainInstance.fitToBoundsBasedOnState()
                }
            } else {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS, " --->" + MainActivity.TAG + "<---LPP  onDestroyView() ~ fitToNearMeBounds > ${MainActivity.isLongPress}--->")
                MainActivity.mainPresenter.fitToNearMeBounds()
            }

                // Cleared once the records-list teardown has run.
                isFromRecordsList = false
            } else {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + MainActivity.TAG + "<---FFF  onDestroyView() ~ isFromRecordsList > --->")
            }

        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->" + MainActivity.TAG + "<---  onDestroyView() ~ isFromRecordsList > ${e.message} --->")
        }
    }

    /**
     * Drives MainActivity's horizontal progress bar, which is also the busy flag.
     * isProgressVisible is true only for VISIBLE, so the INVISIBLE used here and the GONE set by
     * nearbyFetchedSuccess both count as idle.
     */
    fun showOrHideProgressBar(showBoolean: Boolean) {
        if(showBoolean){
            (MainActivity.mainInstance.horizontalProgressBar)?.visibility = View.VISIBLE
        }else{
            (MainActivity.mainInstance.horizontalProgressBar)?.visibility = View.INVISIBLE
        }

    }

    /**
     * Clicks are re-enabled and progress hidden. The record is packaged with its field map,
     * coordinates, address and meeting times, and the routes are stored in shared preferences as
     * JSON. The saved-routes dialog opens if none is shown and the presenter's saved-routes flag
     * is on. A sheet not opened from search then closes itself through the back button's click
     * handler.
     */
    override fun fetchRoutesRecordsSuccessCallback(paginationTokenInfo_routesAPIResponseList: Pair<PaginationTokenInfo, ArrayList<Records>>) {
        RouteIQLogger.log(0,"RIQ_DATA","<--- RIQRecordDetailsFragment - " +
                    "fetchRoutesRecordsSuccessCallback ---> ")

        val routesAPIResponseList = paginationTokenInfo_routesAPIResponseList.second
        MainActivity.mainInstance.addToRouteFromRecordDetails = true
        savedRoutesList.clear()
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)
        MainActivity.mainInstance.hideProgressBar()
        showOrHideProgressBar(false)
        savedRoutesList.addAll(routesAPIResponseList)

        // recordInfos gets a HashMap copy of the raw field map. Start and end times are set only
        // when a start time was found.
        val dbRecord = Records(selectedRecordID,selectedRecordName,selectedModuleID).apply {
            this.recordInfos = HashMap(recordInfoHashmapResponse)
            this.lat = recordLat
            this.lon = recordLon
            this.address = recordInfoHashmapResponse[Constants.FULL_ADDRESS]
            if (meetingStartDatetime != null) {
                this.start_datetime = meetingStartDatetime
                this.end_datetime = meetingEndDatetime
            }
        }

        val recordsList: ArrayList<Records> = ArrayList()
        recordsList.clear()
        recordsList.add(dbRecord)
        riqSavedRoutesDialogFragment = RIQSavedRoutesDialogFragment()
        val bundle = Bundle()
        bundle.putSerializable(Constants.ADD_RECORD_OBJECT, recordsList)
        SharedPrefUtil.put(
            Constants.DEF_SAVED_ROUTE_RECORDS,
            Gson().toJson(savedRoutesList)
        )
        bundle.putSerializable(Constants.SAVED_ROUTES_LIST, savedRoutesList)
        // filterID, filterName and sortID were set by the add-to-route tap that started this
        // fetch.
        bundle.putLong(Constants.FILTER_ID_ARG, filterID!!)
        bundle.putString(Constants.SAVED_ROUTES_FILTER_NAME_ARG, filterName!!)
        bundle.putLong(Constants.SORT_ID_ARG, sortID!!)
        bundle.putLong(
            Constants.MODULE_ID_KEY,
            MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES)!!
        )
       riqSavedRoutesDialogFragment?.arguments = bundle
        // The tag comes from a separate RIQSavedRoutesDialogFragment instance, while the dialog
        // shown is the one built above.
        if (parentFragmentManager.findFragmentByTag(RIQSavedRoutesDialogFragment().TAG) == null &&
            MainActivity.mainPresenter.isSavedRoutes
        ) {
                riqSavedRoutesDialogFragment?.show(
                    parentFragmentManager,
                    RIQSavedRoutesDialogFragment().TAG
                )
        }
        if (!openedFromSearch) {
            backButton?.callOnClick()
        }
    }

    /**
     * Releases the busy bar and clicks; the sheet stays open.
     */
    override fun fetchRoutesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        MainActivity.mainInstance.hideProgressBar()
        showOrHideProgressBar(false)
        MainActivity.mainInstance.isViewOnClickEnabled(view, true)
        RouteIQLogger.log(0,"RIQ_DATA","<--- RIQRecordDetailsFragment - " +
                "fetchRoutesRecordsFailureCallback apiErrorCode - " +
                apiErrorCode.description + " ---> ")

    }

    /**
     * Registers for EventBus delivery of favourite-place dialog results and sets the listing
     * sheet's peek height for a record. It turns off pagination and the nearby count while the
     * details show; onStop turns them back on for the screen underneath.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        RouteIQLogger.log(0,RouteIQLogger.RIQ_LIFECYCYCLE_FLOW, "<--- RIQRecordDetailsFragment --- " +
                "LifeCylce ---- onStart() called in  Record details fragment---> ")
        MainActivity.mainInstance.setBottomSheetPeekHeight(
            resources.getDimension
                (R.dimen.bottom_sheet_peek_height_medium_record).toInt()
        )

        MainActivity.mainInstance.enablePagination(false)
        MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
    }

    /**
     * Unregisters from EventBus, then restores the listing underneath unless nearby, a
     * create-route flow or a RIQRoutesFragment in the listing frame is active. For near-me records
     * with near-me on, or in Explore, the nearby count shows when there are results, and always in
     * Explore. Plain records outside near-me and long-press turn pagination back on.
     */
    override fun onStop() {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_LIFECYCYCLE_FLOW, "<--- RIQRecordDetailsFragment - " +
                "onStop() called in RecordDetails Fragment ---> ")
        EventBus.getDefault().unregister(this)
        super.onStop()
        if (!MainActivity.isNearby() && !MainActivity.mainInstance
                .isCreateRouteFragment && !(MainActivity.mainInstance
                .supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment)
        ) {
            if ((recordType == RIQRecordTypeEnum.NEAR_ME.value &&
                        MainActivity.isNearMe()) || MainActivity.mainPresenter.isSelectedModuleExplore == true
            ) {
                if (MainActivity.mainPresenter.hasNearbyResults() || MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                    MainActivity.mainInstance.enableNearPaginationCountVisibility(true)
                } else {
                    MainActivity.mainInstance
                        .enableNearPaginationCountVisibility(false)
                }
            } else if (recordType == RIQRecordTypeEnum.RECORDS.value && !MainActivity.isNearMe() &&
                !MainActivity.isLongPress
            ) {
                MainActivity.mainInstance.enablePagination(true)
            }
        }
    }

    /**
     * In Diary, extended fabs show only in the meetings view. Elsewhere, the Routes module, the
     * routes-origin flag or a RIQRoutesFragment in the listing frame hides them; any other state
     * shows them.
     */
    fun hideAndShowExtendedFabsOnMap() {
        val meetingsView = MainActivity.mainInstance.isMeetingsView()
        if (MainActivity.isDiary()) {
            if (meetingsView) {
                MainActivity.mainInstance.showExtendedFabsonMap()
            } else {
                MainActivity.mainInstance.hideExtendedFabsonMap()
            }
        } else {
            if (MainActivity.mainPresenter.isSelectedModuleRoutes == true) {
                RouteIQLogger.log(
                  0, "TEMP_LOGS", "  --->RIQRecordDetailsFragment<---  " +
                            "hideAndShowExtendedFabsOnMap() >  hideExtendedFabsonMap() ---> "
                )
                MainActivity.mainInstance.hideExtendedFabsonMap()

            } else if (MainActivity.mainInstance.isFromRoutesFrgmnt ||
                MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment
            ) {
                RouteIQLogger.log(
                   0, "TEMP_LOGS", "  --->RIQRecordDetailsFragment<---" +
                            "  hideAndShowExtendedFabsOnMap() >  hideExtendedFabsonMap() ---> "
                )
                MainActivity.mainInstance.hideExtendedFabsonMap()

            } else {
                RouteIQLogger.log(
                    0, "TEMP_LOGS", "  --->RIQRecordDetailsFragment<---  " +
                            "hideAndShowExtendedFabsOnMap() >  showExtendedFabsonMap() ---> "
                )
                MainActivity.mainInstance.showExtendedFabsonMap()

            }
        }
    }

    /**
     * True only while MainActivity's horizontal bar is VISIBLE. The fab handlers use it to ignore
     * taps during a request.
     */
    fun isProgressVisible(): Boolean {
        return (MainActivity.mainInstance.horizontalProgressBar)?.visibility == View.VISIBLE
    }

    /**
     * Sizes the dialog sheet to the screen height minus the bottom system-bar inset and opens it
     * half expanded. With isFitToContents false and a 0.5 ratio, the half-expanded state sits at
     * half the parent's height. skipCollapsed skips the collapsed state when the sheet is dragged
     * down. Example: a 2400 px screen with a 48 px navigation bar gives 2352 px. Before insets are
     * available the inset counts as 0.
     */
    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout

        behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.skipCollapsed = true
        behavior.isFitToContents = false
        behavior.halfExpandedRatio = 0.5f
        val layoutParams = bottomSheet.layoutParams

        // Sheet height is the screen height minus the bottom system bar inset
        var bottomInset = 0
        // The window's decor view is preferred for reading insets; the sheet view is the fallback
        // when the window is null.
        val decorView = bottomSheetDialog.window?.decorView ?: bottomSheet
        val systemBarInsets = ViewCompat.getRootWindowInsets(decorView)
            ?.getInsets(WindowInsetsCompat.Type.systemBars())
        systemBarInsets?.bottom?.let {
            bottomInset = it
        }
        val bottomSheetHeight = resources.displayMetrics.heightPixels - bottomInset

        layoutParams?.height = bottomSheetHeight
        bottomSheet.layoutParams = layoutParams

        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    /**
     * View and edit are matched by the menu item's itemId. Adjust location is matched by the item's
     * text against the configured label, so a label change must be made in both places. The method
     * always returns true, so the click is consumed even when no branch matches.
     */
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        when {
            menuItem?.itemId == R.id.view_record -> {
                // recordID comes from CRM_RECORD_ID, and without it the tap does nothing. A
                // missing details URL becomes the string "null" through toString before being
                // passed on.
                val recordID = recordInfoHashmapResponse[Constants.CRM_RECORD_ID]?.toLong()
                val crmDetailsURL = recordInfoHashmapResponse[Constants.ZCRM_DETAILS_URL_KEY].toString()
                if (recordID != null) {
                    RouteIQLogger.log(
                        0, "RIQ_DATA",
                        "<--- RIQRecordDetailsFragment - setupEditAction crm " +
                                "deeplink <--" + AppUtil.getZuId() + " " + recordID + " "
                                + MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)!!.moduleName + "   ---> "
                    )
                    RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                        MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)!!.crmModuleName, recordID, CRMOperation.VIEW,
                        null,crmDetailsURL
                    )
                }
            }
            menuItem?.itemId == R.id.edit_record -> {
                recordEditAction()
            }
            // Adjust location is matched on the item's text, which
            // showPopupActionForPickRecordLatLonFeature set to ADJUST_LOCATION.
            menuItem.toString() == RIQStringsConstants.getInstance().ADJUST_LOCATION -> {
                updateCoordinatesAction()
            }
        }

        return true
    }

    /**
     * After the server accepts the new location, the global and local updated flags are set and
     * every lock taken before the call is released. The marker and recordLat/recordLon take the
     * picked coordinates. Matching records in the near-me or nearby list and in the main records
     * list are updated. If this record is the nearby origin, the nearby target location moves too.
     */
    override fun updateRecordLocationSuccessCallback() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- RIQRecordDetailsFragment - updateRecordLocation success callback --->")
        MainActivity.getMainPresenter().isLocationUpdated = true
        isLocationUpdated = true
        progressBar?.visibility =  View.INVISIBLE
        if (::behavior.isInitialized) {
            behavior.isDraggable = true
        }
        MainActivity.getMainInstance().isModuleAndFiltersViewEnabled(true)
        MainActivity.getMainPresenter().toggleClickOnAPICall(true)
        MainActivity.getMainInstance().isFromRoutesFrgmnt = false
        ToastUtil.displaySuccessMessage(RIQStringsConstants.getInstance().ADDRESS_UPDATE_SUCCESSFUL)
        showOrHideProgressBar(false)

        // A null picked coordinate puts 0.0 on the marker, while recordLat/recordLon become null.
        record_marker?.lat = modifiedLat ?: 0.0
        record_marker?.lon = modifiedLon ?: 0.0
        this.recordLat = modifiedLat
        this.recordLon = modifiedLon

        if (MainActivity.isNearMe) {
            updateRecordInRecordsList(MainActivity.getMainPresenter().nearme_recordsListing)
        } else if (MainActivity.isNearby) {
            updateRecordInRecordsList(MainActivity.getMainPresenter().nearby_recordsListing)
            if (selectedRecordID == MainActivity.getMainPresenter().nearByRecordID) {
                val location = Location("")
                location.latitude = recordLat ?: 0.0
                location.longitude = recordLon ?: 0.0
                MainActivity.getMainPresenter().setNearMeTargetLocation(location)
            }
        }
        updateRecordInRecordsList(MainActivity.getMainPresenter().recordsListing)

        // Outside the records list and create-route flow, the open route details reload. Otherwise
        // the existing marker is redrawn at its new spot. A record that had no marker gets a new
        // orange marker keyed "<moduleId>_<recordId>", appended to MainActivity's marker list and
        // adopted as record_marker.
        if (!isFromRecordsList && !MainActivity.getMainInstance().isCreateRouteFragment) {
            val routesDetailsFragment = MainActivity.getMainPresenter().routesDetailsFragment
            if (routesDetailsFragment != null) {
                val presenter = routesDetailsFragment.routesPresenter
                if (presenter != null) {
                    presenter.loadingRoutesDetailsList()
                }
            }
        } else {
            if (record_marker != null) {
                if (RoutesUtil.shouldAllowRouteAction(false)) {
                    addToRouteFab.alpha = 1F
                } else {
                    addToRouteFab.alpha = 0.5F
                }
                MainActivity.getZmapMap()
                    .updateMarker(record_marker, true)
            } else {
                val id = selectedModuleID
                val newRouteRecordId = selectedRecordID
                val recordPosition = "${id}_$newRouteRecordId"
                val zMarker = ZMarker(
                    recordPosition, recordLat ?: 0.0,
                    recordLon ?: 0.0
                )
                zMarker.markerSize = RouteIQApp.getAppGlobalInstance().resources
                    .getDimension(R.dimen.marker_size_dimens).toInt()
                zMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                zMarker.snippet = selectedRecordName
                MainActivity.getZmapMap()
                    .addMarker(zMarker, true)
                val markerList: ArrayList<ZMarker>? = MainActivity.getMainInstance().markersList
                markerList?.add(zMarker)

                record_marker = zMarker
            }
        }

        // Fab looks are recomputed now that the record has a location. The search nearby gate is
        // reapplied because nearby was just set to full alpha, and the non-mappable card is
        // hidden.
        if (recordLat != null && recordLon != null) {
            if (RoutesUtil.shouldAllowRouteAction(false)) {
                addToRouteFab.alpha = 1F
            } else {
                addToRouteFab.alpha = 0.5F
            }

        } else {
            addToRouteFab.alpha = 0.5F
        }

        navigateFab.alpha = 1F
        nearByFab.alpha = 1F
        checkinFab.alpha = 1F
        applySearchRiqModuleNearbyGate()
        nonMappableLayout.visibility = View.GONE
    }

    /**
     * The location stays unchanged. The scroll view is shown, and the locks taken before the call
     * are released.
     */
    override fun updateRecordLocationFailureCallback(errorCodes: ApiErrorCodes) {
        nestedScrollViewInRecordDetails?.visibility = View.VISIBLE
        progressBar?.visibility =  View.INVISIBLE
        if (::behavior.isInitialized) {
            behavior.isDraggable = true
        }
        showOrHideProgressBar(false)
        MainActivity.getMainInstance().isModuleAndFiltersViewEnabled(true)
        MainActivity.getMainPresenter().toggleClickOnAPICall(true)
    }

    /**
     * Sends the LAT/LON body to DataRepository with this fragment as the callback. The outcome
     * arrives in updateRecordLocationSuccessCallback or updateRecordLocationFailureCallback.
     */
    private fun updateRecordLocationTask(
        moduleID: Long, recordID: Long, jsonObject: JSONObject,
        isFromModuleAdapter: Boolean
    ) {
        DataRepository().updateRecordLocation(
            this,
            moduleID,
            recordID,
            jsonObject
        )
    }

    /**
     * Updates the first record whose id equals selectedRecordID and stops there. A list without
     * that record is left as it is.
     */
    private fun updateRecordInRecordsList(recordsList: ArrayList<Records>) {
        for (itr: Records in recordsList) {
            if (selectedRecordID == itr.recordID) {
                itr.lat = modifiedLat
                itr.lon = modifiedLon
                break
            }
        }
    }

    /**
     * Maps the non-mappable reason to card text. Empty and invalid addresses show the
     * adjust-location button, enabled only for modules with coordinate addresses. Conversion not
     * started, failed, paused, on-demand and not-synced hide the buttons and show a wait hint or
     * "-". The not-synced text depends on whether the module syncs its whole CRM module. Exhausted
     * credits show a buy button for address credits on the flex plan and record credits elsewhere.
     * Other reasons leave the texts untouched.
     */
    private fun setNonMappableReasonAndActionValues(nonMappableReason: String?, reasonValueTextview: TextView, actionValueTextview: TextView) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<--- RIQRecordDetailsFragment - non mappable reason: $nonMappableReason")

        if (nonMappableReason == Constants.EMPTY_ADDRESS) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().EMPTY_ADDRESS
            actionButtonsLayout.visibility = View.VISIBLE
            nonMappableActionTv.text = RIQStringsConstants.getInstance().ADJUST_LOCATION
            enableAdjustLocationDidSelectButton()
        } else if (nonMappableReason == Constants.INVALID_ADDRESS) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().INVALID_ADDRESS
            actionButtonsLayout.visibility = View.VISIBLE
            nonMappableActionTv.text = RIQStringsConstants.getInstance().ADJUST_LOCATION
            enableAdjustLocationDidSelectButton()
        } else if (nonMappableReason == Constants.ADDRESS_CONVERSION_NOT_STARTED) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().ADDRESS_CONVERSION_NOT_STARTED
            actionValueTextview.text = RIQStringsConstants.getInstance().WAIT_TILL_IT_COMPLETES
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.ADDRESS_CONVERSION_FAILED) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().ADDRESS_CONVERSION_FAILED
            actionValueTextview.text = RIQStringsConstants.getInstance().WAIT_FOR_ROUTEIQ_TO_TRY_AGAIN
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.ADDRESS_CONVERSION_PAUSED) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().ADDRESS_CONVERSION_PAUSED
            actionValueTextview.text = "-"
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.ON_DEMAND_ADDRESS_CONVERSION) {
            reasonValueTextview.text = RIQStringsConstants.getInstance().ON_DEMAND_ADDRESS_CONVERSION
            actionValueTextview.text = "-"
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE) {
            val moduleMeta: ModulesMeta? = MainPresenter.getModulesMetaPresenter().getModuleFor(selectedModuleID)
            reasonValueTextview.text = if (moduleMeta?.crmWholeModuleSync == true) RIQStringsConstants.getInstance().RECORDS_NOT_SYNCED else
                RIQStringsConstants.getInstance().RECORDS_NOT_SYNCED_OR_NOT_PART_OF_INTEGRATED_VIEWS
            actionValueTextview.text = "-"
            actionButtonsLayout.visibility = View.GONE
        } else if (nonMappableReason == Constants.RECORD_CREDITS_EXHAUSTED) {
            actionButtonsLayout.visibility = View.VISIBLE
            if (AppUtil.planID == Constants.FLEX_PLAN_ID) {
                reasonValueTextview.text = RIQStringsConstants.getInstance().ADDRESS_CREDITS_EXHAUSTED
                nonMappableActionTv.text = RIQStringsConstants.getInstance().BUY_ADDRESS_CREDITS
            } else {
                reasonValueTextview.text = RIQStringsConstants.getInstance().RECORD_CREDITS_EXHAUSTED
                nonMappableActionTv.text = RIQStringsConstants.getInstance().BUY_RECORD_CREDITS
            }
            nonMappableActionIv.visibility = View.GONE
            enableBuyNowDidSelectButton()
        }
    }

    /**
     * Sets alpha and the flag together. Only adjustLocationDidSelect reads the flag;
     * buyNowDidSelect checks its own rules.
     */
    private fun enableOrDisableNonMappableActionButton(enable: Boolean) {
        if(enable) {
            nonMappableActionButton.alpha = 1F
            nonMappableActionButtonEnabled = true
        } else {
            nonMappableActionButton.alpha = 0.5F
            nonMappableActionButtonEnabled = false
        }
    }

    /**
     * Mirrors buyNowDidSelect. On the flex plan the button is enabled when the CRM is paid and the
     * user is an admin or has store access; on other plans it is enabled for admins only. Example:
     * a paid-CRM non-admin with store access on the flex plan gets an enabled button.
     */
    fun enableBuyNowDidSelectButton() {
        if (AppUtil.planID == Constants.FLEX_PLAN_ID) {
            if (AppUtil.isCRMPaid()) {
                if (!AppUtil.isAdminUser() && !AppUtil.isStoreAccessAllowed) {
                    enableOrDisableNonMappableActionButton(false)
                } else {
                    enableOrDisableNonMappableActionButton(true)
                }
            } else {
                enableOrDisableNonMappableActionButton(false)
            }
        } else {
            if (!AppUtil.isAdminUser()) {
                enableOrDisableNonMappableActionButton(false)
            } else {
                enableOrDisableNonMappableActionButton(true)
            }
        }
    }

    /**
     * Enabled only when the module meta exists and its address types include ADDRESS_COORDINATES.
     * A missing meta or address list disables it.
     */
    fun enableAdjustLocationDidSelectButton() {
        val moduleMeta: ModulesMeta? = MainPresenter.getModulesMetaPresenter().getModuleFor(selectedModuleID!!)

        if (moduleMeta != null) {
            val addressTypes = moduleMeta.addressTypes
            if (addressTypes != null) {
                if (addressTypes.contains(Constants.ADDRESS_COORDINATES)) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<--- RIQRecordDetailsFragment - enableAdjustLocationDidSelectButton: address type is coordinates, enabling action button --->")
                    enableOrDisableNonMappableActionButton(true)
                } else {
                    enableOrDisableNonMappableActionButton(false)
                }
            } else {
                enableOrDisableNonMappableActionButton(false)
            }
        } else {
            enableOrDisableNonMappableActionButton(false)
        }
    }

    private fun updateCoordinatesAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, "<--- RIQRecordDetailsFragment - Modify Location clicked ---> recordLat -> $recordLat")
        if (selectedRecordNonMappableReason == Constants.RECORD_NOT_PART_OF_INTEGRATED_VIEWS) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS)
            return
        }
        val module = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)
        val isCoordinates =
            module?.addressTypes?.contains(Constants.ADDRESS_COORDINATES) ?: false
        if (isCoordinates) {
            val modifyLocationIntent =
                Intent(requireContext(), RIQLocationPickerActivity::class.java)
            if (recordLat != null && recordLon != null) {
                modifyLocationIntent.putExtra(Constants.LAT, String.format(Locale.US, "%.6f", recordLat).toDouble())
                modifyLocationIntent.putExtra(Constants.LON, String.format(Locale.US, "%.6f", recordLon).toDouble())
            }
            modifyLocationIntent.putExtra(
                Constants.RECORD_NAME_ARG,
                selectedRecordName
            )
            modifyLocationIntent.putExtra(Constants.IS_FROM_LISTING, true)
            modifyLocationLauncher.launch(modifyLocationIntent)
        } else {
            ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().MODULE_ADDRESS_TYPE_NOT_COORDINATES)
        }
    }

    /**
     * Opens the record for editing in the CRM app through a deep link, passing the edit URL.
     * Without a CRM record id nothing happens. A missing edit URL becomes the string "null"
     * through toString.
     */
    private fun recordEditAction() {
        val recordId = recordInfoHashmapResponse[Constants.CRM_RECORD_ID]?.toLong()
        val recordEditUrl = recordInfoHashmapResponse[Constants.ZCRM_EDIT_URL_KEY].toString()
        if (recordId != null) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- RIQRecordDetailsFragment - setupEditAction crm deeplink <--" + AppUtil.zuId + " " + recordId + " " + MainPresenter.modulesMetaPresenter.getModuleFor(
                    selectedModuleID!!
                )!!.moduleName + "  " + MainPresenter.modulesMetaPresenter.getModuleFor(
                    selectedModuleID!!
                )!!.moduleName + " ---> "
            )
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                MainPresenter.modulesMetaPresenter.getModuleFor(
                    selectedModuleID!!
                )!!.crmModuleName,
                recordId,
                CRMOperation.EDIT,
                null,
                recordEditUrl
            )
        }
    }

    /**
     * Exposes the saved-routes dialog opened from here, so callers can read or replace the
     * reference.
     */
    fun getSavedRoutesFragmentInstanceFromRecordDetails(): RIQSavedRoutesDialogFragment? {
        return riqSavedRoutesDialogFragment
    }

    fun setSavedRouetsFragmentInstanceFromRecordDetails(newSavedRoutesDialogFragmentInstance: RIQSavedRoutesDialogFragment?) {
        this.riqSavedRoutesDialogFragment = newSavedRoutesDialogFragmentInstance
    }

    /**
     * The two reasons that mark a record as non-integrated. setupRecyclerViews hides the RouteIQ
     * section for them.
     */
    fun isNonIntegratedRecord(): Boolean {
        return selectedRecordNonMappableReason == Constants.RECORD_NOT_PART_OF_INTEGRATED_VIEWS ||
            selectedRecordNonMappableReason == Constants.RECORD_SYNC_FAILED_OR_IN_QUEUE
    }
}
