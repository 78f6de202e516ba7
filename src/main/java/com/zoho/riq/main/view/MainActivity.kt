package com.zoho.riq.main.view

import android.graphics.Bitmap
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.routing.RouteObject
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.colorviews.controller.RIQColorViewsController
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQExplorePresenter
import com.zoho.riq.main.presenter.RIQLassoPresenter
import com.zoho.riq.meta.retryMeta.view.RIQRetryScreenFragment
import com.zoho.riq.search.globalSearch.GlobalSearchViewModel
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RIQNetworkChangeReceiver
import java.util.ArrayList

/**
 * This one activity receives map readiness, drawing-tool, marker-click, long-press, camera-touch,
 * menu-item, photo-fetch and alert-dialog callbacks, so all of them share the fields below.
 */
class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener,ImageLoadingLibrary.PhotoFetchCallback,RIQAlertDialogUtil.onClickListener,ZMapsListener.OnCameraTouchListener {

    /**
     * The reference is fixed but the list contents are mutable, so callers add and clear ids in
     * place.
     */
    val moduleIdList: ArrayList<Long> = arrayListOf()
    /**
     * Each key gets its own instance from the same activity-scoped store, so map search and go-to
     * search keep separate state. The instance is created on first read, which must come after the
     * activity is attached to its application.
     */
    val globalSearchViewModelForMap: GlobalSearchViewModel by lazy {
        ViewModelProvider(this).get("MAP", GlobalSearchViewModel::class.java)
    }
    /**
     * This key differs from "MAP" so that this search never shares results or query state with the
     * map search.
     */
    val globalSearchViewModelForGoTo: GlobalSearchViewModel by lazy {
        ViewModelProvider(this).get("EXPLORE_GOTO", GlobalSearchViewModel::class.java)
    }
    private var nearMeText = ""
    /**
     * These are nullable but start as false, so a null check alone does not tell whether the flag
     * was ever set.
     */
    private var nearme_clicked: Boolean? = false
    private var filterby_clicked: Boolean? = false
    private var nextBtnTV: ImageView? = null
    private var previousBtnTV: ImageView? = null
    /**
     * Reading any lateinit view field before it is assigned throws
     * UninitializedPropertyAccessException, so these must be bound before any callback touches
     * them.
     */
    lateinit var bottomsheetRecordListingFrame: FrameLayout
    lateinit var criteriaListFragmentFrame: FrameLayout
    lateinit var routeSearchSubmenuLayout: RelativeLayout
    lateinit var goToSubmenuLayout: RelativeLayout
    lateinit var filtersMenuLayout: LinearLayout
    private var filtersMenuTextView: TextView? = null
    lateinit var crmModulesSubmenuLayout: RelativeLayout
    lateinit var clearActionSubmenuLayout: RelativeLayout
    /**
     * Null is a separate state from false here, so a check must compare against true or false
     * rather than negate the value.
     */
    var isCallPermissionEnabled: Boolean? = null
    lateinit var networkLostLayout: ConstraintLayout
    lateinit var networkLostTextview: TextView
    var isCurrentLocationBtnClicked = false

    private var phoneNumber: String? = null
    lateinit var routeObjectList:ArrayList<RouteObject>
    lateinit var routesList: ArrayList<com.zoho.riq.routes.model.RouteObject>
    private var dateTxtView: TextView? = null
    private var currentlySelectedDate: String? = null
    private var exploreModulesSelectedCountTV: TextView? = null

    private var nearMe: SubMenuButton? = null
    private var nearme_button_layout: ConstraintLayout? = null
    private var nearme_logo: ImageView? = null
    private var nearme_close: ImageView? = null
    private var nearme_close_button: ConstraintLayout? = null
    private var nearme_close_img: ImageView? = null
    lateinit var nearme_button_tv: TextView
    private var filterBy: SubMenuButton? = null
    private var filterby_button_layout: ConstraintLayout? = null
    private var filterby_close: ImageView? = null
    private var filterby_logo: ImageView? = null
    lateinit var filterby_button_tv: TextView
    private var route_owner_filter: SubMenuButton? = null
    private var route_owner_filter_button_layout: ConstraintLayout? = null
    private var route_owner_filter_logo: ImageView? = null
    private var route_owner_filter_close: ImageView? = null
    private var route_owner_filter_close_button: ConstraintLayout? = null
    lateinit var route_owner_filter_button_tv: TextView
    private var colorview_submenu: SubMenuButton? = null
    private var colorview_submenu_button_layout: ConstraintLayout? = null
    private var colorview_submenu_logo: ImageView? = null
    private var colorview_submenu_close: ImageView? = null
    private var colorview_submenu_close_button: ConstraintLayout? = null
    lateinit var colorview_submenu_button_tv: TextView
    private var colorview_clicked = false
    var isFromRoutesFrgmnt = false

    private var sortby_button: Button? = null
    private var subMenuSortByTextView: TextView? = null

    private var addToRouteFromRecordDetails = false
    lateinit var selectedCountTV: TextView
    lateinit var selectionCountTv: TextView
    lateinit var selectionClearSeparator: View
    lateinit var selectionNearmeTv: TextView
    lateinit var selectionNearmeDistanceTv: TextView
    private var lassoBtn: FloatingActionButton? = null
    private var lassoCount = 0
    private var selectAllFab: FloatingActionButton? = null
    private var curLocBtn: ImageView? = null
    private var settingsBtn: ImageView? = null
    private var settingsBtnOldUi: ImageView? = null
    lateinit var submenuNearmeLayoutInclude: View
    lateinit var submenuNearmeLayout: RelativeLayout
    private var selectedDate: String? = null
    private var submenuWidth: Float = 0F
    lateinit var submenuLayout: View
    private var submenuContainerLayout: LinearLayout? = null
    private var submenuPosition = 0
    lateinit var goToSubmenuContainer: LinearLayout
    private var swipeBtn: RelativeLayout? = null
    private var reportsSwitchLayout: CardView? = null
    private var reportsSwitchClusterIV: ImageButton? = null
    private var reportsSwitchHeatMapIV: ImageButton? = null
    private var navigateTV: TextView? = null
    lateinit var clearTV: TextView
    lateinit var goToButton: ConstraintLayout
    private var gotoTV: TextView? = null
    var isFilterBy = false
    var isFilterByChanged = false
    private var photoBitmap: Bitmap? = null
    private var markersList: ArrayList<ZMarker>? = null
    private var canvasAddedBool: Boolean = false // Tells whether the canvas view has been added as a child of the map view.
    private lateinit var drawingCanvas: DrawingTool
    private lateinit var canvasParent: ViewGroup
    private var recordDetailsCTALayout: LinearLayout? = null
    lateinit var overAllRelativeLayout: RelativeLayout
    private var overAllCTARelativeLayout: RelativeLayout? = null
    private var riqActionsFABLayout: RelativeLayout? = null
    private var filterby_close_button: ConstraintLayout? = null
    private lateinit var sortBy: SubMenuButton
    private var riqPaginationLayoutManager: LinearLayoutManager? = null
    private var paginationCardView: CardView? = null
    lateinit var paginationNearMeTextView: TextView
    private var paginationOverallLayout: ConstraintLayout? = null
    private var recDetailMarker: ZMarker? = null
    private var paginationRecyclerView: RecyclerView? = null
    private var settingsLayout: ConstraintLayout? = null
    private var topSettingsLayout: ConstraintLayout? = null
    lateinit var routesSearchView: SearchView
    lateinit var routesSeachBackButton: ImageView
    private var isReplacingSearchOpenedDetails: Boolean = false  // Set to true while opening record details from search results.
    private var isCoveringRouteWithSearchRecord = false
    private var monthName: String? = null
    private var defSelectedDate: String? = null
    lateinit var calendarSubmenuLayout: RelativeLayout
    /**
     * This is nullable although it starts at 0, so arithmetic on it needs a null check or a
     * default.
     */
    var count: Int? = 0
    /**
     * This starts at the construction time and changes only when something assigns it.
     */
    private var selectedDateInMillis: Long? = System.currentTimeMillis()
    /**
     * The calendar is read once when the activity object is constructed. The year, month and day
     * below reflect that moment, not the moment the screen is shown.
     */
    private val c = DateTimeUtil.getCalenderInstance()
    private var mYear = DateTimeUtil.getYear(c)
    private var mMonth = DateTimeUtil.getMonth(c)
    private var mDay = DateTimeUtil.getDate(c)
    private var shapeIdList = arrayListOf<String>()
    /**
     * The drawn lasso shapes are kept here so they can be found again and removed later.
     */
    private var lassoShapes: ArrayList<ZMapsShape> = ArrayList()
    /**
     * Markers chosen through the select-all button are kept apart from lasso selections.
     */
    private var selectedMarkersFromSelectallBtn: ArrayList<ZMarker> = ArrayList()
    private var selectedRecordsArrayList = ArrayList<Records>()
    private var ignoreAreaChangeForExplore = false
    private var isDrawRoute = false
    lateinit var bottomsheetMenuLayout: LinearLayout
    lateinit var bottomsheetSwipeBar: RelativeLayout
    lateinit var bottomsheetSubmenuFrame: FrameLayout
    lateinit var bottomsheetSubmenuDivider: View
    /**
     * This starts as null, which is neither of the two action states, until a long press assigns
     * it.
     */
    private var longPressActionState: Boolean? = null
    private var isSearchBarRolledIntoPill = false
    lateinit var rightScrollArrow: ImageView
    lateinit var leftScrollArrow: ImageView
    private var newPaginationLayout: RelativeLayout? = null
    lateinit var submenuScrollView: HorizontalScrollView
    var isLocationRequested: Boolean = false
    lateinit var globalSearchFragmentFrame: FrameLayout
    private var searchBtn: ImageView? = null
    var isReplacingMinimalModeMarker: Boolean = false

    /**
     * These fields belong to the class, not to one activity instance. They outlive a recreated
     * activity until a new instance assigns them again. Reading a lateinit entry before its first
     * assignment throws UninitializedPropertyAccessException.
     */
    companion object {
        var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        var bottomSheetLayout: RelativeLayout? = null
        lateinit var colorViewsController: RIQColorViewsController
        private var dialog: AlertDialog? = null
        lateinit var explorePresenter: RIQExplorePresenter
        private var isDiary: Boolean = false
        private var isLongPress = false
        var isNearMe = false
        var isNearby = false
        lateinit var lassoPresenter: RIQLassoPresenter
        /**
         * This holds whichever MainActivity instance last assigned it, which is not necessarily
         * the one on screen.
         */
        lateinit var mainInstance: MainActivity
        lateinit var mainPresenter: MainPresenter
        lateinit var mapUtil: MapUtil
        private var nearMeUnit: String? = null
        private var onLongPressLocation: Location? = null
        private var onNearByMapActionLocation: Location? = null
        private var paginationRelativeLayout: RelativeLayout? = null
        lateinit var zmapMap:ZMap
        private var TAG = "MainActivity"
        private var currentModule: String = ""
        /**
         * This is fetched once, when the companion object is first initialised, and shared by
         * every instance after that.
         */
        private var mbannerUtil = RIQBannerUtil.getBannerUtil()
    }

    /**
     * These three lists are never reassigned. A button's selected or unselected status is tracked
     * by moving its view between the last two lists.
     */
    private val submenuButtonsList: ArrayList<View> = arrayListOf()
    private val selectedSubmenuButtonsList: ArrayList<View> = arrayListOf()
    private val unselectedSubmenuButtonsList: ArrayList<View> = arrayListOf()
    private lateinit var retryFragment: RIQRetryScreenFragment
    private var customViewsFragment: RIQCustomViewsFragment? = null
    lateinit var oldSettingsLayout: ConstraintLayout
    /**
     * Each activity instance creates its own receiver, so registering and unregistering must use
     * this same object.
     */
    private var networkchangeListner: RIQNetworkChangeReceiver = RIQNetworkChangeReceiver()
    /**
     * The permission request codes must stay distinct from each other, so each permission result
     * can be matched to its request.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE: Int = 6
    private val storagePermissionRequestCode = 25
    private val locationPermissionCodeInSDK: Int = 1
    private val CALL_PERMISSION_REQUEST_CODE = 27
    var isCreateRouteFragment: Boolean = false
    /**
     * This stays null until a distance is stored, so a missing value is distinct from a stored 0.
     */
    private var distanceCached: Int? = null
    private var nearMeLayout: RelativeLayout? = null
    private var nearMeClearTV: TextView? = null
    lateinit var nearMeClearTVLayout: LinearLayout
    lateinit var nearmeToolbarTitleTv: TextView
    lateinit var nearmeToolbarRadiusLayout: LinearLayout
    lateinit var nearmeToolbarRadiusValue: TextView

    lateinit var nearbyToolbarDot: ImageView
    lateinit var nearbyToolbarRecordNameTv: TextView
    private var navigateCTAroutes: RelativeLayout? = null
    private var textviewCTAcreateRoute: TextView? = null
    private var textviewCTAaddToRoute: TextView? = null

    private var createRouteCTAroutes: TextView? = null
    private var endRouteBtn: RelativeLayout? = null
    private var endRouteBtnTV: TextView? = null
    /**
     * Null here is distinct from false and means the value has not been assigned yet.
     */
    private var isCurLocEnabledInOtherMods: Boolean? = null
    private var CTAlayoutNavigate: ConstraintLayout? = null
    private var createRoute: ConstraintLayout? = null
    private var addToRoute: ConstraintLayout? = null
    private var CTAlayoutRoutes: ConstraintLayout? = null
    private var addStopPlusCTA: ConstraintLayout? = null
    private var createRouteConstLayout: ConstraintLayout? = null
    private var outerCTACreateAndAddToRoutesLayout: ConstraintLayout? = null
    private var switchToExploreModule = false
    /**
     * This starts at 0 until a marker id is assigned.
     */
    private var selectedMarkerID:Long = 0
    var isSelectAllBtnClicked = false // restricts updating the visible marker count while the select all button is clicked
    private var allowCameraIdle: Boolean = true
    /**
     * The list starts with one collapsed entry rather than empty, so the first lookup of a
     * previous state has a value to return.
     */
    private var previousBottomSheetStates: ArrayList<Int> = arrayListOf(BottomSheetBehavior.STATE_COLLAPSED)
    private val customModulesMainMenuItemArraylist:ArrayList<MainMenuItem> = arrayListOf()
    private val defModulesMainMenuItemArraylist:ArrayList<MainMenuItem> = arrayListOf()
    lateinit var modulesMenuLayout: RelativeLayout
    private var modulesMenuTextView: TextView? = null
    private var modulesMenuImageView: ImageView? = null
    private var isSortByButtonEnabled = true
    lateinit var speedvalueTextview: TextView
    private var bottomInfoBar: TextView? = null
    var isBackButtonAllowed: Boolean = true
    var APP_VERSION_CHECK_COUNT = 1
    lateinit var searchActivePillLayout: LinearLayout
    lateinit var searchActiveQueryTv: TextView
    lateinit var searchActiveClearBtn: ImageView
    lateinit var searchProfilePillLayout: LinearLayout
    lateinit var searchActiveTagTv: TextView
    private var suppressBoundsFitForSearchSelection: Boolean = false
    lateinit var searchActiveTapArea: LinearLayout
    private var isCollapsedState = false // Tracks whether the bottom sheet UI is in the pill (collapsed) state rather than the expanded navigation menu.
    var chatNotificationView: View? = null
    /**
     * This starts as false rather than null, so it reads as "no saved state" until something
     * assigns it.
     */
    var hasSaveInstanceState:Boolean? = false

    /**
     * The backing fields are private, so Kotlin generates no accessors for them and these explicit
     * get/set functions do not clash with a generated getter or setter.
     */
    fun getSettingsBtn(): ImageView? {
        return  settingsBtn
    }

    fun setSettingsBtn(settingsBtn: ImageView?) {
        this.settingsBtn = settingsBtn
    }

    fun getSettingsBtnOldUi(): ImageView? {
        return  settingsBtnOldUi
    }

    fun setSettingsBtnOldUi(settingsBtnOldUi: ImageView?) {
        this.settingsBtnOldUi = settingsBtnOldUi
    }

    private var settingsBtnActive: ImageView? = null

    fun getSettingsBtnActive(): ImageView? {
        return  settingsBtnActive
    }

    fun setSettingsBtnActive(settingsBtnActive: ImageView?) {
        this.settingsBtnActive = settingsBtnActive
    }

    private var mainProgressBar: ProgressBar? = null

    fun getMainProgressBar(): ProgressBar? {
        return  mainProgressBar
    }

    fun setMainProgressBar(mainProgressBar: ProgressBar?) {
        this.mainProgressBar = mainProgressBar
    }

    private var horizontalProgressBar: ProgressBar? = null
    private var mainProgressBarFrame: FrameLayout? = null

    fun getMainProgressBarFrame(): FrameLayout? {
        return  mainProgressBarFrame
    }

    fun setMainProgressBarFrame(mainProgressBarFrame: FrameLayout?) {
        this.mainProgressBarFrame = mainProgressBarFrame
    }

    private var colorViewsFab: FloatingActionButton? = null

    fun getLassoBtn(): FloatingActionButton? {
        return  lassoBtn
    }

    fun setLassoBtn(lassoBtn: FloatingActionButton?) {
        this.lassoBtn = lassoBtn
    }

    fun getSelectAllFab(): FloatingActionButton? {
        return  selectAllFab
    }

    fun setSelectAllFab(selectAllFab: FloatingActionButton?) {
        this.selectAllFab = selectAllFab
    }

    fun getCurLocBtn(): ImageView? {
        return  curLocBtn
    }

    fun setCurLocBtn(curLocBtn: ImageView?) {
        this.curLocBtn = curLocBtn
    }

    fun getSearchBtn(): ImageView? {
        return  searchBtn
    }

    fun setSearchBtn(searchBtn: ImageView?) {
        this.searchBtn = searchBtn
    }

} // END: MainActivity class
