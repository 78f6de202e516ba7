/*
 * Runs the app's main map screen: a ZMap under a custom bottom sheet that holds the module and
 * view menus, a row of submenu pills, record listings and route call-to-action bars. onCreate
 * wires the views and starts the map load. onMapReady then creates the explore presenter, the
 * colour views controller and MapUtil, which other methods reach through the companion object.
 * Taps and map events go to MainPresenter and its sibling presenters, which call back through the
 * MainView methods here to plot markers, routes or heat maps and fit the camera. Each bottom sheet
 * state change re-derives the visible bars from the fragment in records_listing_bottom_sheet_frame
 * and the module flags.
 */
package com.zoho.riq.main.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.UserData
import com.zoho.accounts.zohoaccounts.utils.ImageUtil
import com.zoho.accounts.zohoutil.coillib.ImageErrorCodes
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.apptics.feedback.AppticsLogs
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.ZMapsErrorCode
import com.zoho.maps.zmaps_bean.ZMapsSDK
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.CustomAnimation
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.maps.zmaps_bean.routing.RouteObject
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.colorviews.controller.RIQColorViewsController
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.adapter.PaginationAdapter
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.interactor.PaginationSnapHelper
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.Record
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQExplorePresenter
import com.zoho.riq.main.presenter.RIQLassoPresenter
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.retryMeta.view.RIQRetryScreenFragment
import com.zoho.riq.meta.retryMeta.view.RetryScreenListener
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.AddEditStopDialogFragment
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.routes.visitOutcomeRedirecto.MainActivityIntentUtil
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackHandler
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackMeta
import com.zoho.riq.search.globalSearch.GlobalSearchViewModel
import com.zoho.riq.search.globalSearch.model.GlobalSearchLaunchMode
import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.settings.view.RIQFavPlaceSearchFragment
import com.zoho.riq.settings.view.RIQFavouritePlaceFragment
import com.zoho.riq.settings.view.RIQMapSettingsFragment
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.signinActivities.view.SplashActivity
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.LongPressActionUtil
import com.zoho.riq.util.MapCrashFallbackUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQNetworkChangeReceiver
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.cmpToastUtil.BannerHostView
import com.zoho.riq.util.cmpToastUtil.BannerToastManager
import com.zoho.riq.util.toastutil.ToastUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener,ImageLoadingLibrary.PhotoFetchCallback,RIQAlertDialogUtil.onClickListener,ZMapsListener.OnCameraTouchListener {

    /**
     * Module ids whose record markers are clickable. onMarkerClick opens details only for a marker
     * whose id contains one of these ids. While the list is empty, the reports filter menu shows
     * NO_MODULES_FOUND instead of opening a picker, and updateViewMenu stops before fetching
     * reports.
     */
    val moduleIdList: ArrayList<Long> = arrayListOf()
    /**
     * Activity-scoped view model fetched under the key "MAP", so ViewModelProvider keeps it apart
     * from the "EXPLORE_GOTO" instance of the same class. It is built on first access, and its
     * uiState feeds the search echo bar through computeEchoDisplay.
     */
    val globalSearchViewModelForMap: GlobalSearchViewModel by lazy {
        ViewModelProvider(this).get("MAP", GlobalSearchViewModel::class.java)
    }
    /**
     * JvmName gives this function a distinct bytecode name, so it does not clash with the getter
     * Kotlin already generates for the property. Both return the same lazy instance.
     */
    @JvmName("globalSearchViewModelForMapAccessor") fun getGlobalSearchViewModelForMap() = globalSearchViewModelForMap
    /**
     * A second instance of the same view model class under its own key, so search state for the
     * explore go-to flow never mixes with the map search state.
     */
    val globalSearchViewModelForGoTo: GlobalSearchViewModel by lazy {
        ViewModelProvider(this).get("EXPLORE_GOTO", GlobalSearchViewModel::class.java)
    }
    var nearMeText: String? = null
    /**
     * This flag and filterby_clicked are nullable but are read with !! in closeIconOnclick,
     * nearMeClickAction and the sort button listener, so they must never be set to null.
     */
    var nearme_clicked: Boolean? = false
    var filterby_clicked: Boolean? = false
    var nextBtnTV: ImageView? = null
    var previousBtnTV: ImageView? = null
    lateinit var bottomsheetRecordListingFrame: FrameLayout
    lateinit var criteriaListFragmentFrame: FrameLayout
    lateinit var routeSearchSubmenuLayout: RelativeLayout
    lateinit var goToSubmenuLayout: RelativeLayout
    lateinit var filtersMenuLayout: LinearLayout
    var filtersMenuTextView: TextView? = null
    lateinit var crmModulesSubmenuLayout: RelativeLayout
    lateinit var clearActionSubmenuLayout: RelativeLayout
    /**
     * Stays null until a call is attempted; requestCallPermission and the permission result then
     * set it to true or false.
     */
    var isCallPermissionEnabled: Boolean? = null
    lateinit var networkLostLayout: ConstraintLayout
    lateinit var networkLostTextview: TextView
    var isCurrentLocationBtnClicked = false

    /**
     * Kept so the permission callback can dial the same number after the user grants CALL_PHONE;
     * that callback reads it with !!.
     */
    private var phoneNumber: String? = null
    /**
     * Reset to an empty list by showRoutes and filled by drawRoutes. fitToBoundsBasedOnState reads
     * it for the routes fit; reading it before showRoutes ever ran throws, and that method's catch
     * logs the error.
     */
    lateinit var routeObjectList:ArrayList<RouteObject>
    /**
     * Route models from the last showRoutes call; drawRoutes walks it by index and builds one map
     * RouteObject per entry.
     */
    lateinit var routesList: ArrayList<com.zoho.riq.routes.model.RouteObject>
    private var dateTxtView: TextView? = null
    /**
     * Diary date in the zero-padded form made by getDayMonthInApiFormat, passed to
     * fetchDiaryRecords. initViews sets it before any diary fetch, and updateViewMenu reads it
     * with !!.
     */
    var currentlySelectedDate: String? = null
    var exploreModulesSelectedCountTV: TextView? = null

    /**
     * Each SubMenuButton wraps one submenu pill: its layout, label, icon, close area and close
     * icon. The matching *_clicked flag records whether that filter is currently active.
     */
    var nearMe: SubMenuButton? = null
    var nearme_button_layout: ConstraintLayout? = null
    private var nearme_logo: ImageView? = null
    private var nearme_close: ImageView? = null
    private var nearme_close_button: ConstraintLayout? = null
    var nearme_close_img: ImageView? = null
    lateinit var nearme_button_tv: TextView
    var filterBy: SubMenuButton? = null
    var filterby_button_layout: ConstraintLayout? = null
    private var filterby_close: ImageView? = null
    private var filterby_logo: ImageView? = null
    lateinit var filterby_button_tv: TextView
    var route_owner_filter: SubMenuButton? = null //route_owner_filter
    private var route_owner_filter_button_layout: ConstraintLayout? = null
    private var route_owner_filter_logo: ImageView? = null
    private var route_owner_filter_close: ImageView? = null
    private var route_owner_filter_close_button: ConstraintLayout? = null
    lateinit var route_owner_filter_button_tv: TextView
    /**
     * Nullable flag for the route owner pill; the chosen owner itself is held by
     * mainPresenter.selectedOwnerFilterId, which also blocks the search pill while set.
     */
    var route_owner_filter_clicked: Boolean? = null
    var colorview_submenu: SubMenuButton? = null
    var colorview_submenu_button_layout: ConstraintLayout? = null
    private var colorview_submenu_logo: ImageView? = null
    private var colorview_submenu_close: ImageView? = null
    private var colorview_submenu_close_button: ConstraintLayout? = null
    lateinit var colorview_submenu_button_tv: TextView
    var colorview_clicked: Boolean = false
    /**
     * Set in onMarkerClick when a diary marker is tapped while the routes fragment is shown. It
     * then stops the camera recentring there, keeps the marker icon in setCenterForRecordDetails,
     * and decides whether updateSubMenuVisibility shows the lasso and select-all buttons on the
     * routes page.
     */
    var isFromRoutesFrgmnt = false

    private var sortby_button: Button? = null
    var gearSettings: Button? = null
    private var subMenuSortByTextView: TextView? = null

    var addToRouteFromRecordDetails = false
    lateinit var selectedCountTV: TextView
    lateinit var selectionCountTv: TextView
    lateinit var selectionClearSeparator: View
    lateinit var selectionNearmeTv: TextView
    lateinit var selectionNearmeDistanceTv: TextView
    private var lassoBtn: FloatingActionButton? = null
    /**
     * Appended after "_" to LASSO_DRAWN_SHAPE_ID to build the id of each polygon drawn with the
     * lasso.
     */
    var lassoCount = 0
    private var selectAllFab: FloatingActionButton? = null
    private var curLocBtn: ImageView? = null
    private var settingsBtn: ImageView? = null
    private var settingsBtnOldUi: ImageView? = null
    lateinit var submenuNearmeLayoutInclude: View
    lateinit var submenuNearmeLayout: RelativeLayout
    /**
     * Text for the diary date label: the long form built by getSelectedDate, or the Today,
     * Tomorrow or Yesterday string that isToday swaps in.
     */
    var selectedDate: String? = null
    /**
     * Screen width in dp, set in initViews. The near me and filter pills take 80 percent of it as
     * their width, and their labels take 40 percent as their maximum width.
     */
    private var submenuWidth: Float = 0F
    lateinit var submenuLayout: View
    private var submenuContainerLayout: LinearLayout? = null
    private var submenuPosition = 0
    lateinit var goToSubmenuContainer: LinearLayout
    private var swipeBtn: RelativeLayout? = null
    private var reportsSwitchLayout: CardView? = null
    private var reportsSwitchClusterIV: ImageButton? = null
    private var reportsSwitchHeatMapIV: ImageButton? = null
    var navigateTV: TextView? = null
    lateinit var clearTV: TextView
    var closePreviewButton: ImageView? = null
    lateinit var goToButton: ConstraintLayout
    private var gotoTV: TextView? = null
    var isFilterBy = false
    var isFilterByChanged = false
    var photoBitmap: Bitmap? = null
    var markersList: ArrayList<ZMarker>? = null
    /**
     * True while the DrawingTool canvas sits on map_frame. lassoBtnAction toggles on it, and every
     * path that removes the canvas sets it back to false.
     */
    var canvasAddedBool = false
    private lateinit var drawingCanvas: DrawingTool
    /**
     * Parent for the lasso canvas, looked up as map_frame on a lasso tap. Menu changes scan its
     * children to remove any DrawingTool still attached.
     */
    var canvasParent: ViewGroup? = null
    var recordDetailsCTALayout: LinearLayout? = null
    lateinit var overAllRelativeLayout: RelativeLayout
    var overAllCTARelativeLayout: RelativeLayout? = null
    var riqActionsFABLayout : RelativeLayout ?= null
    private var filterby_close_button: ConstraintLayout? = null
    private lateinit var sortBy: SubMenuButton
    var riqPaginationLayoutManager: LinearLayoutManager? = null
    private var paginationCardView: CardView? = null
    lateinit var paginationNearMeTextView: TextView
    private var paginationOverallLayout: ConstraintLayout? = null
    /**
     * Marker of the record whose details are open. onMarkerClick handles record markers only while
     * it is null, loadGroupMarkers clears it on each replot, and fitToBoundsBasedOnState fits to
     * it while the details fragment is shown.
     */
    var recDetailMarker: ZMarker? = null
    var paginationRecyclerView: RecyclerView? = null
    private var settingsLayout: ConstraintLayout? = null
    private var topSettingsLayout: ConstraintLayout? = null
    lateinit var routesSearchView: SearchView
    lateinit var routesSeachBackButton: ImageView
    var isReplacingSearchOpenedDetails = false
    var isCoveringRouteWithSearchRecord: Boolean = false
    private var monthName: String? = null
    /**
     * Raw date string last passed to isToday, before a Today, Tomorrow or Yesterday label replaced
     * selectedDate.
     */
    var defSelectedDate: String? = null
    lateinit var calendarSubmenuLayout: RelativeLayout
    /**
     * Day offset from selectedDateInMillis. The arrows change only this count and leave the base
     * alone, so two taps on next give count 2, and setDiarySelectedDate shows the base date plus
     * two days.
     */
    var count: Int? = 0
    /**
     * Base instant for diary navigation, set to today or to the stored LAST_VISITED_DAIRY_DATE_KEY
     * value in initViews.
     */
    var selectedDateInMillis: Long? = System.currentTimeMillis()
    /**
     * Shared Calendar that initViews and setDiarySelectedDate overwrite; mYear, mMonth and mDay
     * mirror it after each change.
     */
    val c = DateTimeUtil.getCalenderInstance()
    var mYear = DateTimeUtil.getYear(c)
    /**
     * Month as DateTimeUtil.getMonth returns it. Every place that formats a month for the API adds
     * 1 first, in the same way as for Calendar.MONTH values.
     */
    var mMonth = DateTimeUtil.getMonth(c)
    var mDay = DateTimeUtil.getDate(c)
    var shapeIdList: ArrayList<String> = ArrayList()
    /**
     * Lasso polygons. fitToMarkersBasedOnState fits the camera to these shapes instead of markers
     * while the lasso presenter holds selected markers.
     */
    var lassoShapes: ArrayList<ZMapsShape> = ArrayList()
    /**
     * Markers collected by the last select-all; closeIconOnclick clears it.
     */
    var selectedMarkersFromSelectallBtn: ArrayList<ZMarker> = ArrayList()
    /**
     * Records currently selected on the map or in the list. While it is non-empty, the sheet shows
     * the create or add-to-route buttons and the clear-actions submenu. closeIconOnclick and
     * filterByClickHandling empty it, and selectAllRecordsAction merges into it.
     */
    var selectedRecordsArrayList: ArrayList<Records> = ArrayList()
    /**
     * Passed to explorePresenter.fetchExplore from onCameraIdle. It is set true when a sheet move
     * or a select-all tap causes the camera idle event.
     */
    var ignoreAreaChangeForExplore: Boolean = false
    private var isDrawRoute = false
    lateinit var bottomsheetMenuLayout: LinearLayout
    lateinit var bottomsheetSwipeBar: RelativeLayout
    lateinit var bottomsheetSubmenuFrame: FrameLayout
    lateinit var bottomsheetSubmenuDivider: View
    /**
     * Null before any long press, true once a pin with map options was placed, and false when map
     * actions were refused. Sheet settling refits the camera only while it is not true.
     */
    var longPressActionState: Boolean? = null
    /**
     * True while the wide search bar is rolled into the profile pill. The two animate methods flip
     * it, and refreshGlobalSearchBarVisibility clears it outside the details and routes fragments.
     */
    private var isSearchBarRolledIntoPill = false
    lateinit var rightScrollArrow: ImageView
    lateinit var leftScrollArrow: ImageView
    var newPaginationLayout: RelativeLayout? = null
    lateinit var submenuScrollView: HorizontalScrollView
    /**
     * Guards curLocBtnAction so a second tap is ignored while a location request is pending; the
     * request callback clears it on both success and failure.
     */
    var isLocationRequested: Boolean = false
    lateinit var globalSearchFragmentFrame: FrameLayout
    private var searchBtn: ImageView? = null
    var isReplacingMinimalModeMarker: Boolean = false

    /**
     * Process-wide state shared with presenters and fragments. Being static, it outlives a single
     * activity instance, so onCreate resets the near flags. The lateinit entries are ready only
     * after onCreate (mainInstance, mainPresenter), initViews (lassoPresenter), initMapViews
     * (zmapMap) or onMapReady (explorePresenter, colorViewsController, mapUtil).
     */
    companion object {
        /**
         * Behaviour of the main bottom sheet, built from bottomSheetLayout in initViews. Most
         * methods read it with !!, so they must run after initViews.
         */
        var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        var bottomSheetLayout: RelativeLayout? = null
        lateinit var colorViewsController: RIQColorViewsController
        var dialog: AlertDialog? = null
        lateinit var explorePresenter: RIQExplorePresenter
        /**
         * Copy of mainPresenter.isSelectedModuleDiary taken in modulesCacheHandling, with null
         * stored as false.
         */
        var isDiary: Boolean = false
        /**
         * Near modes: isNearMe measures from the user's location, isNearby from a record, and
         * isLongPress from a long-pressed map point. They disable sorting, switch pagination to a
         * count badge and change how the camera fits.
         */
        var isLongPress: Boolean = false
        var isNearMe = false
        var isNearby = false
        lateinit var lassoPresenter: RIQLassoPresenter
        lateinit var mainInstance: MainActivity
        lateinit var mainPresenter: MainPresenter
        lateinit var mapUtil: MapUtil
        /**
         * Unit read from PREF_DISTANCE_UNIT in onCreate. While it is null, the radius labels are
         * left unchanged and only a log line is written.
         */
        var nearMeUnit: String? = null
        /**
         * Point of the last accepted long press. updateModuleMenu uses it to put the nearby pin
         * back when the switch goes into explore.
         */
        var onLongPressLocation: Location? = null
        var onNearByMapActionLocation: Location? = null
        var paginationRelativeLayout: RelativeLayout? = null
        lateinit var zmapMap:ZMap
        /**
         * Logging tag, the class's simple name.
         */
        var TAG: String = MainActivity::class.java.simpleName
        /**
         * Name of the module last seen by updateSubMenuVisibility.
         */
        private var currentModule: String = ""
        private var mbannerUtil = RIQBannerUtil.bannerUtil
        /**
         * Lifecycle callbacks call this first, because touching a lateinit property before it is
         * assigned throws.
         */
        fun isZMapInitialized(): Boolean {
            return ::zmapMap.isInitialized
        }
        /**
         * JvmName renames these functions in bytecode so they do not clash with the getters Kotlin
         * generates for the same properties.
         */
        @JvmName("mainInstanceAccessor") fun getMainInstance() = mainInstance
        @JvmName("mainPresenterAccessor") fun getMainPresenter() = mainPresenter
        @JvmName("explorePresenterAccessor") fun getExplorePresenter() = explorePresenter
        @JvmName("zmapMapAccessor") fun getZmapMap() = zmapMap
        @JvmName("colorViewsControllerAccessor") fun getColorViewsController() = colorViewsController
        @JvmName("isNearbyAccessor") fun isNearby() = isNearby
        @JvmName("isDiaryAccessor") fun isDiary() = isDiary
        @JvmName("isNearMeAccessor") fun isNearMe() = isNearMe
    }

    /**
     * Submenu pills in their fixed order from initViews, near me first and filter by second.
     * selectOrUnselectSubmenuButton rebuilds the row from the selected list in selection order,
     * then adds the unselected pills in this order.
     */
    private val submenuButtonsList: ArrayList<View?> = ArrayList<View?>()
    private val selectedSubmenuButtonsList: ArrayList<View?> = ArrayList<View?>()
    private val unselectedSubmenuButtonsList: ArrayList<View?> = ArrayList<View?>()
    private lateinit var retryFragment: RIQRetryScreenFragment
    var customViewsFragment: RIQCustomViewsFragment? = null
    lateinit var oldSettingsLayout: ConstraintLayout
    /**
     * Registered in onStart and unregistered in onStop, so it receives connectivity broadcasts
     * only while the activity is started.
     */
    private var networkchangeListner: RIQNetworkChangeReceiver = RIQNetworkChangeReceiver()
    /**
     * Request codes matched in onRequestPermissionsResult. The location code used by this class
     * and the one used by the map SDK's own request take separate branches there.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE: Int = 6
    private val storagePermissionRequestCode = 25
    private val locationPermissionCodeInSDK: Int = 1
    private val CALL_PERMISSION_REQUEST_CODE = 27
    /**
     * True while the create-route fragment is active. Fits then always use marker padding, and
     * refreshGlobalSearchBarVisibility hides the search bar.
     */
    var isCreateRouteFragment: Boolean = false
    var distanceCached: Int? = null
    private var nearMeLayout: RelativeLayout? = null
    private var nearMeClearTV: TextView? = null
    lateinit var nearMeClearTVLayout: LinearLayout
    lateinit var nearmeToolbarTitleTv: TextView
    lateinit var nearmeToolbarRadiusLayout: LinearLayout
    lateinit var nearmeToolbarRadiusValue: TextView

    lateinit var nearbyToolbarDot: ImageView
    lateinit var nearbyToolbarRecordNameTv: TextView
    var navigateCTAroutes: RelativeLayout? = null
    var textviewCTAcreateRoute: TextView? = null
    var textviewCTAaddToRoute: TextView? = null

    var createRouteCTAroutes: TextView? = null
    var endRouteBtn: RelativeLayout? = null
    var endRouteBtnTV: TextView? = null
    private var isCurLocEnabledInOtherMods: Boolean? = null
    var CTAlayoutNavigate: ConstraintLayout? = null
    private var createRoute: ConstraintLayout? = null
    private var addToRoute: ConstraintLayout? = null
    var CTAlayoutRoutes: ConstraintLayout? = null
    var addStopPlusCTA: ConstraintLayout? = null
    private var createRouteConstLayout: ConstraintLayout? = null
    var outerCTACreateAndAddToRoutesLayout: ConstraintLayout? = null
    /**
     * When true, switching into explore re-adds the nearby pin at onLongPressLocation and
     * re-allows camera-idle fetches.
     */
    var switchToExploreModule: Boolean = false
    /**
     * Compared with the clicked record id in onMarkerClick, where a match skips recentring. Back
     * from details and select-all reset it to 0.
     */
    var selectedMarkerID:Long = 0
    var isSelectAllBtnClicked = false // restricts updating the visible marker count while the select all button is clicked
    /**
     * onCameraIdle fetches explore data only while this is true. Marker taps in explore and
     * select-all set it false, so their camera moves do not refetch.
     */
    var allowCameraIdle: Boolean = true
    /**
     * States seen since the sheet last settled at collapsed or half-expanded. Dragging appends
     * STATE_DRAGGING, expanded appends itself, and those two settled states reset it to one entry.
     * Collapsed, then drag, then half-expanded leaves [COLLAPSED, DRAGGING] on arrival, which
     * explore treats as a resize and refetches for.
     */
    private var previousBottomSheetStates: ArrayList<Int> = arrayListOf(BottomSheetBehavior.STATE_COLLAPSED)
    /**
     * Menu items given to MainMenuItemsFragment when the module button is tapped: custom modules
     * as the primary list and default ones as the secondary.
     */
    val customModulesMainMenuItemArraylist: ArrayList<MainMenuItem> = ArrayList()
    val defModulesMainMenuItemArraylist: ArrayList<MainMenuItem> = ArrayList()
    lateinit var modulesMenuLayout: RelativeLayout
    private var modulesMenuTextView: TextView? = null
    private var modulesMenuImageView: ImageView? = null
    /**
     * Cleared by disableSortButton(true) in the near modes. The sort listener then shows a warning
     * instead of opening the menu.
     */
    private var isSortByButtonEnabled = true
    lateinit var speedvalueTextview: TextView
    var bottomInfoBar: TextView? = null
    /**
     * False between showProgressBar and hideProgressBar; handleBackPress does nothing while it is
     * false.
     */
    var isBackButtonAllowed: Boolean = true
    var APP_VERSION_CHECK_COUNT = 1
    lateinit var searchActivePillLayout: LinearLayout
    lateinit var searchActiveQueryTv: TextView
    lateinit var searchActiveClearBtn: ImageView
    lateinit var searchProfilePillLayout: LinearLayout
    lateinit var searchActiveTagTv: TextView
    /**
     * While true, the sheet settling at collapsed or half-expanded does not call
     * fitToBoundsBasedOnState, so a search selection keeps its own camera.
     */
    var suppressBoundsFitForSearchSelection: Boolean = false
    lateinit var searchActiveTapArea: LinearLayout
    private var isCollapsedState = false // Tracks whether the bottom sheet UI is in the pill (collapsed) state rather than the expanded navigation menu.
    var chatNotificationView: View? = null
    var hasSaveInstanceState:Boolean? = false

    /**
     * Explicit accessors expose these private views to other classes. A setter only swaps the
     * stored reference; click listeners set in initViews stay on the old view.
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

    var horizontalProgressBar: ProgressBar? = null
    private var mainProgressBarFrame: FrameLayout? = null

    fun getMainProgressBarFrame(): FrameLayout? {
        return  mainProgressBarFrame
    }

    fun setMainProgressBarFrame(mainProgressBarFrame: FrameLayout?) {
        this.mainProgressBarFrame = mainProgressBarFrame
    }

    var colorViewsFab: FloatingActionButton? = null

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

    /**
     * The order matters. mainPresenter exists before the cached strings load, the layout is
     * inflated before any findViewById, mainInstance is set before initViews because initViews and
     * the CTA helpers read it, and the map load starts only after the views it sits under exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait before the layout is inflated.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mainPresenter = MainPresenter(this, this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //Avoiding rotating the screen.
        // Companion flags survive a recreated activity in the same process, so the near modes are
        // cleared for each new screen.
        isNearMe = false
        isNearby = false
        // Loads the UI strings cached from an earlier session, so the labels set below use them.
        if (SharedPrefUtil.getString(Constants.RIQ_UI_TEXT_IN_PREF) != null) {

            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW,
                "   --->" + TAG + "<--- " + "initStringConstantsFromPref() ---> "
            )
            mainPresenter.initStringConstantsFromPref()
        }
        if (SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT) != null)
            nearMeUnit = SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)

        setContentView(R.layout.riq_main_activity_zmap)
        EdgeToEdgeHelper.setUpEdgeToEdge(
            this,
            apiRequiredForEdgeToEdge = true,
        )
        // Hides the toolbar; the !! means the theme must provide an action bar.
        supportActionBar!!.hide()
        mainInstance = this
        AppticsUtil.disableShakeForFeedback()
        AppticsUtil.checkAndShowVersionAlert(this)
        // Resolves the portal from cache or asks the presenter to check for a chosen one; this
        // runs before initViews.
        portalCheck()
        initViews()
        initMapViews()
        loadPrivacyWindow()
        // The data URI is taken before MainActivityIntentUtil handles the intent, then checked on
        // its own for a visit-outcome redirect.
        val voRedirectUri = intent.data
        MainActivityIntentUtil.handleIntent(this, intent)  // Handles intent when app launched from killed state
        handleVORedirectCallback(voRedirectUri)
        // Restores the last module label, icon and view label. Keys are the default prefix plus
        // "_" plus a constant; the view name key also carries the module id, so with prefix P and
        // module 42 it reads P_42_ followed by LAST_VISITED_VIEW_NAME_KEY.
        if (SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY) != null) {

            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - set menu name from pref --->" + SharedPrefUtil.getString(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY

                ) + "--->"
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - set menu name from pref --->" + SharedPrefUtil.getLong(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY

                ) + "--->"
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - set menu name from pref --->" + SharedPrefUtil.getString(
                    AppUtil.getPrefDefaultKey() + "_" +
                            SharedPrefUtil.getLong(
                                (AppUtil.getPrefDefaultKey()).toString() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY
                            ).toString() + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY

                ) + "--->"
            )

            modulesMenuTextView?.let {
                it.text = SharedPrefUtil.getString(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY
                )
            }
            modulesMenuImageView?.let {
                it.setImageResource(
                    MainPresenter.modulesMetaPresenter.getIconForModule(
                        SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY)
                    )
                )
            }

            filtersMenuTextView?.let {
                it.text = SharedPrefUtil.getString(
                    AppUtil.getPrefDefaultKey() + "_" + SharedPrefUtil.getLong(
                        AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY
                    ).toString() + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY
                )
            }
        }

        // Launching on Dispatchers.Main posts the block, so these checks run after onCreate
        // returns. They only log whether the owners and roles calls finished in an earlier
        // session.
        CoroutineScope(Dispatchers.Main).launch {

            if (SharedPrefUtil.getBoolean(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.PREF_ZOWNERS_GET_COMPLETED
                )
            ) {

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FLOW,
                    "   --->" + TAG + "<--- " + "zowners() API call completed"
                )

            }

            if (SharedPrefUtil.getBoolean(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.PREF_ZROLES_GET_COMPLETED
                )
            ) {

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FLOW,
                    "   --->" + TAG + "<--- " + "zroles() API call completed"
                )

            }
        }
        // Starts fetching the signed-in user's photo. photoFetchInitiated and photoFetchComplete
        // put it on the settings buttons; any failure is logged and the default icons stay.
        try {
            val currentUser: UserData? =
                IAMOAuth2SDK.getInstance(this)
                    .getCurrentUser()
            currentUser?.getPhoto(this, this)
        } catch (e: Exception) {

            RouteIQLogger.log(
                4,
                RouteIQLogger.RIQ_EXCEPTION,
                "   --->" + TAG + "<--- " + "IAMOAuth2SDK getCurrentUser() - exception -  " + e + "--->"
            )
        }
        // The callback is always enabled, so every back press goes through handleBackPress instead
        // of the default finish.
        onBackPressedDispatcher.addCallback(
            this /* lifecycle owner */,
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    // Handle the back button event
                    handleBackPress()
                }
            })
    }

    /**
     * setIntent makes later getIntent calls see the new intent. Deep link and redirect handling
     * then run the same way as on a cold start.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -DP From deepnlink intent onNewIntent  received  ------------>"
        )
        MainActivityIntentUtil.handleIntent(this, intent)
        handleVORedirectCallback(intent.data)
    }

    /**
     * Handles a visit-outcome redirect callback URI, falling back to a pending
     * callback when the URI carries none.
     */
    private fun handleVORedirectCallback(uri: Uri?) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - handleVORedirectCallback > called with URI: " + uri + " --->"
        )
        // Null when the URI holds no visit-outcome redirect.
        val meta: VORedirectCallbackMeta? = VORedirectCallbackHandler.parseCallbackUri(uri)

        if (meta != null) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - handleVORedirectCallback > VO redirect callback detected in URI --->" + meta.isCheckoutFlow
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - handleVORedirectCallback > parsed from URI > routeId: " + meta.routeID + ", stopId: " + meta.stopID + "--->"
            )

            //consume pending callback if present
            VORedirectCallbackHandler.consumePendingCallback()

            // Checkout-flow redirects also show a warning toast before the reload.
            if (meta.isCheckoutFlow) {
                ToastUtil.displayWarningMessage(
                    RIQStringsConstants.getInstance().VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT
                )
            }
            triggerRouteReloadForVORedirect(meta)
            return
        }

        // Fallback: consume pending callback if present
        val pendingMeta: VORedirectCallbackMeta? = VORedirectCallbackHandler.consumePendingCallback()
        // With no redirect in the URI, a callback stored earlier is used instead; nothing happens
        // when neither exists.
        if (pendingMeta != null) {

            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - handleVORedirectCallback > consumed pending callback > routeId: " + pendingMeta.routeID + ", stopId: " + pendingMeta.stopID + " --->"
            )
            triggerRouteReloadForVORedirect(pendingMeta)
        }

    }

    /**
     * The meta values are only logged; the reload is the same for every redirect. It runs only if
     * the routes fragment instance exists, otherwise nothing is reloaded here. Exceptions are
     * logged.
     */
    private fun triggerRouteReloadForVORedirect(meta: VORedirectCallbackMeta) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - triggerRouteReloadForVORedirect > routeId: " + meta.routeID + ", stopId: " + meta.stopID + ", stopPosition: " + meta.stopPosition + " , isCheckoutFlow : " + meta.isCheckoutFlow + "--->"
        )
        try {
            val routesFragment: RIQRoutesFragment? = RIQRoutesFragment.routesFragmentInstance
            if (routesFragment != null) {
                routesFragment.routesPresenter.loadingRoutesDetailsList()
            } else {

                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- " + TAG + " - triggerRouteReloadForVORedirect > routes fragment not found, reload deferred --->"
                )
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- " + TAG + " - triggerRouteReloadForVORedirect > exception: " + e.message + " --->"
            )
        }

    }

    /**
     * Lays out the add-to-route and create-route buttons side by side in one ConstraintLayout row
     * and colours both by route eligibility.
     */
    fun showBothButtons() {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<-- " + TAG + "  -> showBothButtons() called -->"
        )

        // Make both buttons visible
        createRoute?.visibility = View.VISIBLE
        addToRoute?.visibility = View.VISIBLE

        // Layout params for "Add to route" button (start from parent, end to create_route)
        val addToRouteParams = addToRoute?.layoutParams as ConstraintLayout.LayoutParams
        addToRouteParams.startToStart =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
        addToRouteParams.endToStart = com.zoho.riq.R.id.create_route
        addToRoute?.layoutParams = addToRouteParams
        addToRouteParams.horizontalWeight = 0.5f
        // Width 0 with weight 0.5 on each chained button splits the row in half.
        addToRouteParams.width = 0
        addToRoute?.layoutParams = addToRouteParams

        // Layout params for "Create route" button (start from add_to_route, end to parent)
        val createRouteParams = createRoute?.layoutParams as ConstraintLayout.LayoutParams
        createRouteParams.startToEnd = com.zoho.riq.R.id.add_to_route
        createRouteParams.endToEnd =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
        createRoute?.layoutParams = createRouteParams
        createRouteParams.horizontalWeight = 0.5f
        createRouteParams.width = 0
        createRoute?.layoutParams = createRouteParams

        // One eligibility check colours both buttons: the blue highlight when allowed,
        // createRoutebgColor when not.
        val isEligible: Boolean = RoutesUtil.shouldAllowRouteAction(false)
        val createRouteEligibilityDisabledColor = mainInstance.getColor(R.color.createRoutebgColor)
        val createRouteSuccessEligibleBackgroundColor = mainInstance.getColor(R.color.riqBlueHighlight)


        if (isEligible) {
            // The old tint is cleared before the fresh drawable is set, and the new tint is then
            // applied on top.
            createRoute?.backgroundTintList = null
            createRoute?.background = ContextCompat.getDrawable(
                mainInstance,
                R.drawable.riq_create_routebg
            )
            createRoute?.backgroundTintList =
                ColorStateList.valueOf(createRouteSuccessEligibleBackgroundColor)

            addToRoute?.backgroundTintList = null
            // The safe cast leaves a background that is not a GradientDrawable untouched. The
            // stroke is 1.5 dp turned into pixels, so at density 2 it is 3 px.
            with(addToRoute?.background as? GradientDrawable) {
                this?.setStroke(
                    (1.5f * resources.displayMetrics.density).toInt(),
                    createRouteSuccessEligibleBackgroundColor
                )
                this?.setColor(ContextCompat.getColor(mainInstance, R.color.white))
            }
            // The label and its compound drawables take the same colour as the outline.
            textviewCTAaddToRoute?.setTextColor(createRouteSuccessEligibleBackgroundColor)
            textviewCTAaddToRoute?.let { textview ->
                TextViewCompat.setCompoundDrawableTintList(
                    textview,
                    ColorStateList.valueOf(createRouteSuccessEligibleBackgroundColor)
                )
            }
        } else {
            createRoute?.background = ContextCompat.getDrawable(
                mainInstance,
                R.drawable.riq_create_routebg
            )
            createRoute?.backgroundTintList =
                ColorStateList.valueOf(createRouteEligibilityDisabledColor)

            addToRoute?.backgroundTintList = null
            with(addToRoute?.background as? GradientDrawable) {
                this?.setStroke(
                    (1.5f * resources.displayMetrics.density).toInt(),
                    createRouteEligibilityDisabledColor
                )
                this?.setColor(ContextCompat.getColor(mainInstance, R.color.white))
            }
            textviewCTAaddToRoute?.setTextColor(createRouteEligibilityDisabledColor)
            textviewCTAaddToRoute?.let { textview ->
                TextViewCompat.setCompoundDrawableTintList(
                    textview,
                    ColorStateList.valueOf(createRouteEligibilityDisabledColor)
                )
            }
        }
        createRoute?.alpha = 1f
        addToRoute?.alpha = 1f
        createRoute?.visibility = View.VISIBLE
        addToRoute?.visibility = View.VISIBLE
    }

    /**
     * Hides add-to-route and centres create-route alone at wrap-content width by tying both of its
     * sides to the parent.
     */
    fun showCreateRouteButtonOnly() {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<-- " + TAG + "  -> showCreateRouteButtonOnly() called -->"
        )

        addToRoute?.visibility = View.GONE

        // Make "Create route" button visible
        createRoute?.visibility = View.VISIBLE

        // wrap content and centered horizontally to parent
        val createRouteParams = createRoute?.layoutParams as ConstraintLayout.LayoutParams
        createRouteParams.startToStart =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
        createRouteParams.endToEnd =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID

        createRoute?.layoutParams = createRouteParams
        createRouteParams.width =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT
        createRoute?.layoutParams = createRouteParams

        // Only create-route is recoloured here, using the same eligibility check as
        // showBothButtons.
        val isEligible: Boolean = RoutesUtil.shouldAllowRouteAction(false)
        val createRouteEligibilityDisabledColor = mainInstance.getColor(R.color.createRoutebgColor)
        val createRouteSuccessEligibleBackgroundColor = mainInstance.getColor(R.color.riqBlueHighlight)
        if (isEligible) {
            createRoute?.backgroundTintList = null
            createRoute?.background = ContextCompat.getDrawable(
                mainInstance,
                R.drawable.riq_create_routebg
            )
            createRoute?.backgroundTintList =
                ColorStateList.valueOf(createRouteSuccessEligibleBackgroundColor)
        } else {
            createRoute?.background = ContextCompat.getDrawable(
                mainInstance,
                R.drawable.riq_create_routebg
            )
            createRoute?.backgroundTintList =
                ColorStateList.valueOf(createRouteEligibilityDisabledColor)
            createRoute?.alpha = 1f
        }
    }

    /**
     * Binds every view, builds the submenu pills, wires the bottom sheet callback and all click
     * listeners, and restores the diary date. It ends with the map FABs hidden and menus disabled
     * until a module is chosen.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        // New metadata presenters are stored on MainPresenter's static fields each time the screen
        // is built, replacing any from before.
        MainPresenter.portalsPresenter = PortalsPresenter()
        MainPresenter.modulesMetaPresenter = ModulesMetaPresenter()
        MainPresenter.fieldsMetaPresenter = FieldsMetaPresenter()
        MainPresenter.viewsMetaPresenter = ViewsMetaPresenter()
        lassoPresenter=RIQLassoPresenter(this)
        settingsBtn =findViewById(R.id.settingsBtn)
        settingsBtnOldUi= findViewById(R.id.settingsBtnOldUi)
        settingsBtnActive= findViewById(R.id.settingsBtnActive)
        searchProfilePillLayout= findViewById(R.id.searchProfilePillLayout)
        oldSettingsLayout = findViewById(R.id.oldSettingsLayout)
        searchActivePillLayout = findViewById(R.id.searchActivePillLayout)
        searchActiveTapArea = findViewById(R.id.searchActiveTapArea)
        searchActiveTagTv = findViewById(R.id.searchActiveTagTv)
        searchActiveQueryTv = findViewById(R.id.searchActiveQueryTv)
        searchActiveClearBtn = findViewById(R.id.searchActiveClearBtn)
        lassoBtn =findViewById(R.id.lassoFAB)
        selectAllFab=findViewById(R.id.selectAllFab)
        searchBtn= findViewById(R.id.searchBtn)
        curLocBtn =findViewById(R.id.currentLocationBtn)
        // Shows a full-screen blocking progress view, then starts the location request; the
        // location callbacks hide that view again.
        curLocBtn?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", NearMeBottomSheetDialogFragment.TAG + "----curLocBtn onclick")
            showMapProgressBar()
            curLocBtnAction()
        }
        swipeBtn = findViewById(R.id.swipe_layout_include)
        val parentSettingsLayout = findViewById<LinearLayout>(R.id.parentSettingsLayout)
        topSettingsLayout = findViewById(R.id.topSettingsLayout)
        settingsLayout = findViewById(R.id.settingsLayout)
        // Hosts the Compose banner inside the view hierarchy, given the shared banner state and
        // the slow-plotting message.
        findViewById<ComposeView>(R.id.banner_compose_view).setContent {
            MaterialTheme { BannerHostView(mbannerUtil, RIQStringsConstants.getInstance().MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE) }
        }
        // Converts the banner height from dp to pixels and pushes the settings layout down by it,
        // so 40 dp at density 2.5 gives a 100 px top margin. A null status resets the margin to 0.
        mbannerUtil.bannerDidUpdate = { bannerStatus ->
            val displayMetrics = resources.displayMetrics
            val bannerHeightDp = RIQBannerUtil.bannerUtil.activeBannerHeight.value.value
            val bannerHeightPixels = (bannerHeightDp * displayMetrics.density).toInt()
            if (bannerStatus == null) {
                adjustContentTopPadding(0)
            } else {
                adjustContentTopPadding(bannerHeightPixels)
            }
        }
        overAllCTARelativeLayout = findViewById(R.id.route_cta_layout)
        outerCTACreateAndAddToRoutesLayout= findViewById(R.id.create_add_to_route)
        createRoute= findViewById(R.id.create_route)
        addToRoute= findViewById(R.id.add_to_route)
        textviewCTAcreateRoute =findViewById(R.id.create_route_tv)
        textviewCTAaddToRoute=findViewById(R.id.add_to_route_tv)
        CTAlayoutRoutes= findViewById(R.id.create_route_fab_layout)
        createRouteCTAroutes =findViewById(R.id.create_route_fab)
        CTAlayoutNavigate =  findViewById(R.id.navigation_container)
        navigateCTAroutes= findViewById(R.id.navigation_btn)
        addStopPlusCTA= findViewById(R.id.add_stop_plus_btn)
        navigateTV= findViewById(R.id.navigation_tv)
        bottomInfoBar= findViewById(R.id.bottomInfoBar)
        endRouteBtn= findViewById(R.id.end_btn)
        endRouteBtnTV= findViewById(R.id.end_tv)
        recordDetailsCTALayout= findViewById(R.id.record_details_cta_layout)
        submenuLayout=findViewById(R.id.sub_menu_layout)
        createRouteCTAroutes?.text= RIQStringsConstants.getInstance().CREATE_ROUTE
        networkLostLayout=findViewById(R.id.network_lost_layout)
        networkLostTextview=findViewById(R.id.network_lost)
        speedvalueTextview=findViewById(R.id.speedvalue)
        bottomSheetLayout = findViewById(R.id.bottomSheets)
        // The !! means bottomSheets must be in the layout; every later method reads this
        // behaviour.
        bottomSheetBehavior = CustomBottomSheetBehaviour.from(bottomSheetLayout!!)
        horizontalProgressBar= findViewById(R.id.horizontal_progress_bar)
        // Last settled bottom sheet state, kept across callback invocations
        var state = BottomSheetBehavior.STATE_COLLAPSED
        // The sheet starts with the medium peek height; diary and explore switch to their own
        // values later.
        setBottomSheetPeekHeight(applicationContext.resources.getDimension(R.dimen.bottom_sheet_peek_height_medium).toInt())
        chatNotificationView = findViewById(R.id.chatNotification)
        // Shows the chat dot from the current unread count, and the listener keeps it in step as
        // the count changes.
        if (ZohoLiveChat.Notification.getBadgeCount() > 0){
            chatNotificationView?.visibility = View.VISIBLE
        } else {
            chatNotificationView?.visibility = View.GONE
        }
        ZohoLiveChat.Notification.setListener { count ->
            if (count>0) {
                chatNotificationView?.visibility = View.VISIBLE
            } else {
                chatNotificationView?.visibility = View.GONE
            }
        }

        // Passes the signed-in user's name and email to the SalesIQ visitor profile.
        ZohoSalesIQ.Visitor.setName(AppUtil.userName)

        ZohoSalesIQ.Visitor.setEmail(AppUtil.emailAddress)
        modulesMenuLayout=findViewById(R.id.modules_menu_layout)
        modulesMenuTextView=findViewById(R.id.modules_menu_textview)
        modulesMenuImageView=findViewById(R.id.modules_menu_imageview)
        filtersMenuLayout=findViewById(R.id.filter_view_menu_layout)
        filtersMenuTextView=findViewById(R.id.filter_view_menu_textview)
        exploreModulesSelectedCountTV=findViewById(R.id.explore_filter_view_selected_count)
        overAllRelativeLayout=findViewById(R.id.overall_relative_layout)
        // The second value of the height-width pair is the width; it is stored in dp for the pill
        // sizes.
        val screenWidth = (AppUtil.getScreenHeightAndWidth().second as Int)
        submenuWidth = AppUtil.convertPixelsToDp(screenWidth.toFloat(), this )

        // Fixed pill height of 32 dp in pixels.
        val heightInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32f,
            resources.displayMetrics
        ).toInt()

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            heightInPixels
        )

        // Pill width is 80 percent of submenuWidth: a 400 dp screen gives 320, which LayoutParams
        // takes as pixels.
        val nearMeButtonWidth = (submenuWidth * 80) / 100
        layoutParams.width = nearMeButtonWidth.toInt()


        nearme_button_layout =findViewById(R.id.nearme_button_layout)
        nearme_button_tv =findViewById(R.id.nearme_button_tv)
        nearme_logo =findViewById(R.id.nearme_icon)
        nearme_close=findViewById(R.id.nearme_exit)
        nearme_close_button=findViewById(R.id.nearme_close_button)
        // The !! calls need these views in the layout; construction fails otherwise.
        nearMe= SubMenuButton(nearme_button_layout!!, nearme_button_tv,nearme_logo!!, nearme_close_button!!,nearme_close!!,RIQStringsConstants.getInstance().NEAR_ME,this, R.drawable.rq_near_me_icon)
        // Near me enters the button list first and filter by second. That order decides which pill
        // gets no left margin when the row is rebuilt.
        submenuButtonsList.add(nearme_button_layout!!)
        nearme_button_layout?.layoutParams = layoutParams

        nearme_button_tv.maxWidth =  ((submenuWidth * 40)/100).toInt()

        filterby_button_layout =findViewById(R.id.filterby_button_layout)
        filterby_button_tv =findViewById(R.id.filterby_button_tv)
        filterby_logo =findViewById(R.id.filterby_icon)
        filterby_close=findViewById(R.id.filterby_exit)
        filterby_close_button=findViewById(R.id.filterby_close_button)
        filterBy= SubMenuButton(filterby_button_layout!!, filterby_button_tv,filterby_logo!!, filterby_close_button!!,filterby_close!!,RIQStringsConstants.getInstance().FILTER_BY,this, R.drawable.rq_filter_icon)
        submenuButtonsList.add(filterby_button_layout!!)
        filterby_button_layout?.layoutParams = layoutParams

        filterby_button_tv.maxWidth =  ((submenuWidth * 40)/100).toInt()
        RouteIQLogger.log(0, "bigin", "saved filters --> " + RouteIQServiceConfig.getShared().isSavedFiltersEnabled() )
        // Sets up the filter-by pill from the plan data the presenter holds.
        mainPresenter.updateFilterByUIAfterPlanApi()


        colorview_submenu_button_layout =findViewById(R.id.colorview_submenu_button_layout)
        colorview_submenu_button_tv =findViewById(R.id.colorview_submenu_button_tv)
        colorview_submenu_logo =findViewById(R.id.colorview_submenu_icon)
        colorview_submenu_close=findViewById(R.id.colorview_submenu_exit)
        colorview_submenu_close_button=findViewById(R.id.colorview_submenu_close_button)
        // The colour view pill is not added to submenuButtonsList, so row rebuilds leave it alone.
        colorview_submenu= SubMenuButton(colorview_submenu_button_layout!!, colorview_submenu_button_tv,colorview_submenu_logo!!, colorview_submenu_close_button!!,colorview_submenu_close!!,RIQStringsConstants.getInstance().COLOR_VIEW,this, R.drawable.colorview_active_icon)
        colorview_submenu_button_layout?.layoutParams = layoutParams

        colorview_submenu_button_tv.maxWidth =  ((submenuWidth * 40)/100).toInt()

        route_owner_filter_button_layout =findViewById(R.id.route_owner_filter_button_layout)
        route_owner_filter_button_tv =findViewById(R.id.route_owner_filter_submenu_button_tv)
        route_owner_filter_logo =findViewById(R.id.route_owner_filter_icon)
        route_owner_filter_close=findViewById(R.id.route_owner_filter_exit)
        route_owner_filter_close_button=findViewById(R.id.route_owner_filter_close_button)
        // The route owner pill reuses the filter-by label and icon; updateSubMenuOnRoutesSelected
        // adds it to the row only for the routes module.
        route_owner_filter= SubMenuButton(route_owner_filter_button_layout!!, route_owner_filter_button_tv,route_owner_filter_logo!!, route_owner_filter_close_button!!,route_owner_filter_close!!,RIQStringsConstants.getInstance().FILTER_BY,this, R.drawable.rq_filter_icon)

        sortby_button=findViewById(R.id.sortButton)
        // The sort button uses the text-less SubMenuButton form.
        sortBy= SubMenuButton(sortby_button!!,this, R.drawable.riq_sort_by_icon)

        submenuContainerLayout= findViewById(R.id.sub_menu_buttons)
        submenuScrollView= findViewById(R.id.submenu_scrollview)
        leftScrollArrow= findViewById(R.id.left_scroll_arrow)
        rightScrollArrow= findViewById(R.id.right_scroll_arrow)


        // Both pills start unselected.
        unselectedSubmenuButtonsList.addAll(submenuButtonsList)

        nearme_close_img=findViewById(R.id.close_img)
        nearMeClearTV=findViewById(R.id.near_me_clear_tv)
        nearMeClearTVLayout=findViewById(R.id.clear_tv_layout)
        gotoTV=findViewById(R.id.goto_tv)
        clearTV=findViewById(R.id.clear_tv)
        selectedCountTV=findViewById(R.id.selected_count_tv)
        submenuNearmeLayout=findViewById(R.id.sub_menu_nearme_layout)
        submenuNearmeLayoutInclude=findViewById(R.id.sub_menu_nearme)
        filterby_button_tv.text = RIQStringsConstants.getInstance().FILTER_BY
        selectedCountTV?.text = RIQStringsConstants.getInstance().SELECTED
        gotoTV?.text = RIQStringsConstants.getInstance().GOTO
        previousBtnTV =findViewById(R.id.previous_btn)
        nextBtnTV =findViewById(R.id.next_btn)
        dateTxtView =findViewById(R.id.date_tv)
        colorViewsFab = findViewById(R.id.colorviews_fab)
        criteriaListFragmentFrame= findViewById(R.id.criteria_list_fragment_frame)
        globalSearchFragmentFrame = findViewById(R.id.global_search_fragment_frame)
        bottomsheetRecordListingFrame = findViewById(R.id.records_listing_bottom_sheet_frame)
        bottomsheetMenuLayout = findViewById(R.id.main_menu_layout)
        bottomsheetSubmenuFrame = findViewById(R.id.sub_menu_frame)
        bottomsheetSubmenuDivider = findViewById(R.id.sub_menu_divider)
        bottomsheetSwipeBar = findViewById(R.id.swipe_layout_include)
        crmModulesSubmenuLayout = findViewById(R.id.sub_menu_all_modules)
        clearActionSubmenuLayout = findViewById(R.id.sub_menu_nearme_layout_clear_actions)
        routeSearchSubmenuLayout = findViewById(R.id.sub_menu_search_layout)
        calendarSubmenuLayout = findViewById(R.id.sub_menu_calendar_layout)
        goToSubmenuLayout = findViewById(R.id.sub_menu_goto_layout)
        goToSubmenuContainer = findViewById(R.id.submenu_go_to)
        goToButton = findViewById(R.id.goto_button)
        routesSearchView = findViewById(R.id.routesSearchView)
        routesSeachBackButton = findViewById(R.id.backbtn)
        selectionClearSeparator = findViewById(R.id.clear_separator)
        selectionCountTv = findViewById(R.id.selected_count)
        selectionNearmeTv = findViewById(R.id.near_me_tv)
        nearmeToolbarTitleTv = findViewById(R.id.near_me_title_tv)
        nearbyToolbarRecordNameTv = findViewById(R.id.near_by_record_name_tv)
        nearbyToolbarDot = findViewById(R.id.near_by_record_dot)
        selectionNearmeDistanceTv = findViewById(R.id.near_dist_text)
        nearmeToolbarRadiusValue = findViewById(R.id.near_me_radius_value)
        nearmeToolbarRadiusLayout=findViewById(R.id.near_me_radius_tv)
        paginationNearMeTextView = findViewById(R.id.pagination_nearme_text_view)
        newPaginationLayout = findViewById(R.id.new_pagination_layout)
        paginationCardView = findViewById(R.id.pagination_nearme_card_view)
        paginationOverallLayout = findViewById(R.id.pagination_overall_layout)
        paginationRecyclerView = findViewById(R.id.pagination_recycler_view)
        // Horizontal pagination strip using the presenter's adapter; PaginationSnapHelper settles
        // the strip on whole items after a swipe.
        riqPaginationLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        paginationRecyclerView?.layoutManager = riqPaginationLayoutManager
        paginationRecyclerView?.itemAnimator = DefaultItemAnimator()
        paginationRecyclerView?.adapter = PaginationAdapter(mainPresenter)
        mainPresenter.setPaginationSwipeListener()
        val snapHelper = PaginationSnapHelper()
        snapHelper.attachToRecyclerView(paginationRecyclerView)
        // Shows scroll arrows only when more than two pills exist. With content 600 px wide in a
        // 400 px view the maximum scroll is 200: at 200 only the left arrow shows, at 0 only the
        // right, and in between both.
        submenuScrollView!!.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                val scrollViewContent = submenuScrollView!!.getChildAt(0)
                val scrollViewContentWidth = scrollViewContent.measuredWidth
                val scrollViewWidth = submenuScrollView!!.measuredWidth
                val maxScrollX = scrollViewContentWidth - scrollViewWidth
                val currentScrollX = submenuScrollView!!.scrollX

                if (selectedSubmenuButtonsList.size + unselectedSubmenuButtonsList.size > 2) {
                    if (currentScrollX >= maxScrollX) {
                        // Reached right end
                        rightScrollArrow!!.visibility = View.INVISIBLE
                        leftScrollArrow!!.visibility = View.VISIBLE
                    } else if (currentScrollX <= 0) {
                        // Reached left end
                        leftScrollArrow!!.visibility = View.INVISIBLE
                        rightScrollArrow!!.visibility = View.VISIBLE
                    } else {
                        // Somewhere in the middle
                        rightScrollArrow!!.visibility = View.VISIBLE
                        leftScrollArrow!!.visibility = View.VISIBLE
                    }
                }
            }
        })

        // A collapsed sheet keeps co_state_margin_bottom below the overall layout; other states
        // use no margin.
        if (bottomSheetBehavior!!.state != BottomSheetBehavior.STATE_COLLAPSED) {
            setBottomSheetBottomMargin(0)
        } else {
            setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
        }
        bottomsheetRecordListingFrame.visibility = View.GONE
        filtersMenuLayout?.background = null
        // Turning off fit-to-contents enables the half-expanded state, which sits at half the
        // parent height.
        bottomSheetBehavior?.isFitToContents = false
        bottomSheetBehavior?.setHalfExpandedRatio(0.5f)
        clearTV?.text =RIQStringsConstants.getInstance().CLEAR


        mainInstance.nearme_close_img!!.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","<--- " + TAG + " - nearme_close_img clicked --->")
            closeIconOnclick()
        }

        clearTV?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","<--- " + TAG + " - nearme clear_tv clicked --->")
            clearTxtOnclick()
        }


        // Every sheet movement passes through here. Most visibility rules for CTAs, submenus and
        // listing frames are derived in this callback from the fragment in
        // records_listing_bottom_sheet_frame.
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Below a 0.2 slide offset the sheet is treated as collapsed: CTAs hide and the
                // collapsed margin returns. At 0.15 this branch runs; at 0.3 the fragment checks
                // below pick the CTAs.
                isCollapsedState = slideOffset <= 0.2
                if (isCollapsedState) {
                    hideRouteActionCTA()
                    hideRecordDetailsCTA()
                    setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
                }
                else {
                    // Routes module listing: outside the routes fragment the create-route FAB
                    // shows, inside it the navigate bar.
                    if (mainPresenter.isSelectedModuleRoutes == true &&
                        supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment &&
                        supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {

                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment) {
                            showCreateRouteCTA()
                        } else {
                            showNavigateCTA()
                        }
                    } else {
                        // Other modules: create or add-to-route appears only with a selection; on
                        // the routes fragment the navigate bar shows instead.
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment &&
                            supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment &&
                            supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                            if (selectedRecordsArrayList.isNotEmpty()) {
                                RouteIQLogger.log(
                                    0,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " - selected records list not empty -> showCreateAddToRouteCTA --->"
                                )
                                showCreateAddToRouteCTA()
                            } else {
                                RouteIQLogger.log(
                                    0,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " - selected records list empty --->"
                                )
                                hideRouteActionCTA()
                            }
                        } else {
                            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment){
                                showNavigateCTA()
                            }
                        }
                    }
                    showRecordDetailsCTA()

                    // Any sheet above the threshold shows the listing frame and drops the bottom
                    // margin.
                    bottomsheetRecordListingFrame.visibility = View.VISIBLE
                    setBottomSheetBottomMargin(0)
                }

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // Dragging rolls the wide search bar into the pill.
                        animateSearchBarRollIntoPill()
                        showSubmenuFrameWhenDragging()
                        updatePeekHeightAndSubmenu()
                        if (isCollapsedState){
                            setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
                        } else {
                            setBottomSheetBottomMargin(0)
                        }
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_DRAGGING")
                        RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " - 3 STATE_DRAGGING  qState --->" + BottomSheetBehavior.STATE_COLLAPSED + " " + state)
                        bottomsheetSubmenuDivider?.visibility = View.VISIBLE
                        // longTypeCheck is passed as the default, so a stored module id that
                        // differs from it means one was saved.
                        if (SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY, mainPresenter.longTypeCheck) != mainPresenter.longTypeCheck){
                            val lastVisitedRequiredModule =
                                MainPresenter.modulesMetaPresenter!!.getModuleFor(SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY))
                            // Reports has no record list: the frame is hidden and the method
                            // returns early after recording DRAGGING in the state history.
                            if (MainPresenter.modulesMetaPresenter!!.getModuleFor(SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY))?.isDefMod != null && lastVisitedRequiredModule?.defModId == Constants.DEF_MOD_ID_REPORTS) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogsBottomSheetLogsBottomSheetLogs > onStateChanged > when(newState) > STATE_DRAGGING > records listing frame visibility handling - if")
                                bottomsheetRecordListingFrame.visibility = View.GONE
                                setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
                                isRecyclerViewEnabled(false)
                                previousBottomSheetStates.add(BottomSheetBehavior.STATE_DRAGGING)
                                return
                            }

                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_DRAGGING > records listing frame visibility handling - else")
                            bottomsheetRecordListingFrame.visibility = View.VISIBLE
                        }

                        isRecyclerViewEnabled(false)
                        previousBottomSheetStates.add(BottomSheetBehavior.STATE_DRAGGING)

                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        showRecordDetailsCTA()
                        // An expanded sheet lets the records list take nested scrolls.
                        RIQRecordsListFragment.recordsRecyclerView?.isNestedScrollingEnabled =true
                        bottomsheetSubmenuDivider?.visibility = View.VISIBLE
                        isRecyclerViewEnabled(false)
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED --->")
                        bottomsheetRecordListingFrame.background = mainInstance.applicationContext.getDrawable(R.drawable.riq_bg_icon_without_corner_radius)
                        RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  2. STATE_EXPANDED  --->" + state)
                        // 3 is the value of STATE_EXPANDED.
                        state = 3
                        // Details, routes and create-route pages get rounded tops and no route
                        // CTAs; the swipe handle shows instead.
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > sub menu handling > if detailsFrag --->")
                            bottomsheetRecordListingFrame.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                            overAllCTARelativeLayout?.visibility=View.INVISIBLE
                            outerCTACreateAndAddToRoutesLayout?.visibility=View.GONE
                            CTAlayoutRoutes?.visibility=View.GONE
                            showSwipeButton()
                        }
                        bottomsheetMenuLayout?.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                        modulesMenuLayout?.background = getDrawable(R.drawable.riq_bg_blue_bottom)
                        filtersMenuLayout?.background = mainInstance.getDrawable(R.drawable.riq_bg_bottom_line)
                        bottomsheetSubmenuFrame?.background = mainInstance.getDrawable(R.drawable.riq_bg_icon_without_corner_radius)
                        RouteIQLogger.log(2, "TEMP_LOGS","   --->" + TAG + "<--- 2.1 STATE_EXPANDED  > isNearMe > " + isDiary + " ")

                        try {

                            // In search mode the keyboard opens on expand, unless
                            // isFilterByChanged is set. Then that flag flips back and only this
                            // one expand skips the keyboard.
                            if (isFilterBy) {
                                if (!isFilterByChanged) {
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > showKeyboard handling > if isFilterBy --->")
                                    AppUtil.showKeyboard(routesSearchView, applicationContext)
                                } else {
                                    isFilterByChanged = !isFilterByChanged
                                }

                            }

                        } catch (e: Exception) {
                            RouteIQLogger.log(4, "RIQ_EXCEPTION","<--- " + TAG + " showKeyboard() - exception -  " + e + "--->")
                        }
                        try {
                            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > record details fabs position handling")
                                // Vertical bias 1.0 pushes the details FABs to the bottom of their
                                // range. The cast fails when outerFab is missing, and the catch
                                // below absorbs it.
                                val detailsFabsLayoutParams = (mainPresenter.detailsFragment?.outerFab?.layoutParams) as ConstraintLayout.LayoutParams
                                detailsFabsLayoutParams.verticalBias = 1.0f
                                mainPresenter.detailsFragment?.outerFab?.layoutParams = detailsFabsLayoutParams
                            }
                            else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > fabs handling > else if routes detailsFrag --->")
                                val detailsFabsLayoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
                                detailsFabsLayoutParams.bottomMargin = resources.getDimension(R.dimen._15sdp).toInt()
                                detailsFabsLayoutParams.gravity = Gravity.BOTTOM
                            }
                            else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment) {
                                overAllCTARelativeLayout?.visibility=View.INVISIBLE
                                outerCTACreateAndAddToRoutesLayout?.visibility=View.GONE
                                CTAlayoutRoutes?.visibility=View.GONE
                                showSwipeButton()

                            }
                            else if (mainPresenter.isSelectedModuleRoutes == true && !isFilterBy && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment){
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > fabs handling > else if routes ListingFrag --->")
                                // The routes listing gets a bottom margin that clears the
                                // create-route FAB.
                                mainPresenter.listFragment!!.setMarginBottom(mainInstance.resources.getDimension(R.dimen._47sdp).toInt())
                                showCreateRouteCTA()
                                val fabLayoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen._10sdp).toInt()
                                fabLayoutParams.gravity = Gravity.BOTTOM
                            } else if (mainPresenter.listFragment != null && mainPresenter.isSelectedModuleDiary != true){
                                // A long-clicked records list makes room for the CTA bar and shows
                                // it when records are selected; otherwise non-routes modules hide
                                // it.
                                if (mainPresenter.listFragment!!.riqRecordsPresenter!!.isLongClicked){
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - NewBottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > fabs handling > if records isLongClicked --->")
                                    mainPresenter.listFragment!!.setMarginBottom(mainInstance.resources.getDimension(R.dimen._47sdp).toInt())
                                if (selectedRecordsArrayList.isNotEmpty()) {
                                    updateCTAActions()
                                } else {
                                    if (mainPresenter.isSelectedModuleRoutes == true) {

                                    } else {
                                        overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                        CTAlayoutRoutes?.visibility = View.GONE
                                    }
                                }
                                val fabLayoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen._10sdp).toInt()
                                fabLayoutParams.gravity = Gravity.BOTTOM }
                            } else if (mainPresenter.diaryListFragment != null && mainPresenter.isSelectedModuleDiary == true){
                                // A null long-click state counts as long-clicked here, so the
                                // diary margin and CTA rules apply.
                                if (mainPresenter.diaryListFragment?.diaryPresenter?.isLongClicked != false){
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > fabs Visibility handling > if records isLongClick ---> ")
                                    mainPresenter.diaryListFragment!!.setMarginBottom(mainInstance.resources.getDimension(R.dimen._40sdp).toInt())
                                if (selectedRecordsArrayList.isNotEmpty()) {
                                    updateCTAActions()
                                } else {
                                    if (mainPresenter.isSelectedModuleRoutes == true) {

                                    } else {

                                        overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                        CTAlayoutRoutes?.visibility = View.GONE
                                    }
                                }

                                val fabLayoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen._10sdp).toInt()
                                fabLayoutParams.gravity = Gravity.BOTTOM }
                            }
                        } catch (e: Exception) {
                            RouteIQLogger.log(4, "RIQ_EXCEPTION","<--- " + TAG + " STATE_EXPANDED - exception -  " + e + "--->")
                        }


                        // Expanded is appended to the history rather than resetting it.
                        previousBottomSheetStates.add(BottomSheetBehavior.STATE_EXPANDED)

                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        showRecordDetailsCTA()
                        bottomsheetSubmenuDivider?.visibility = View.VISIBLE
                        isRecyclerViewEnabled(false)
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED--->")
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 4.- STATE_HALF_EXPANDED in  STATE_DRAGGING--->bg change --->")
                        // 6 is the value of STATE_HALF_EXPANDED.
                        state = 6
                        bottomsheetMenuLayout?.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                        modulesMenuLayout?.background = getDrawable(R.drawable.riq_bg_blue_bottom)
                        bottomsheetRecordListingFrame.visibility = View.VISIBLE
                        bottomsheetSubmenuFrame?.background = mainInstance.getDrawable(R.drawable.riq_bg_icon_without_corner_radius)
                        filtersMenuLayout?.background = mainInstance.getDrawable(R.drawable.riq_bg_bottom_line)
                        // Detail pages hide the submenu frame and show the module submenu; other
                        // pages show the submenu frame.
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment) {
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > sub menu handling DetailsFragments check - if --->")
                            bottomsheetRecordListingFrame.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                            bottomsheetSubmenuFrame?.visibility = View.GONE
                            crmModulesSubmenuLayout?.visibility = View.VISIBLE
                        } else {
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > sub menu handling DetailsFragments check - else --->")
                            bottomsheetSubmenuFrame?.visibility = View.VISIBLE
                        }

                        // Near modes need the submenu rebuilt for the new height.
                        if (isNearMe || isNearby){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > isNearMe isNearBy --->")
                            updateSubMenuVisibility()
                        }
                        try {
                            // Leaving full height in search mode closes the keyboard and drops
                            // focus.
                            if (isFilterBy) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > hideKeyboard handling > filterBy check - if --->")
                                AppUtil.hideKeyboard(routesSearchView, applicationContext)
                                mainInstance.routesSearchView.clearFocus()
                            }
                        } catch (e: Exception) {
                            RouteIQLogger.log(4, "RIQ_EXCEPTION","<--- " + TAG + " onStateChanged() - routesSearchView -  " + e + "--->")
                        }
                        try {
                            // In explore, a drag from collapsed to half-expanded refetches through
                            // onCameraIdle with the area-change flag set.
                            if (mainPresenter.isSelectedModuleExplore == true) {
                                if (previousBottomSheetStates[previousBottomSheetStates.size-1] == BottomSheetBehavior.STATE_DRAGGING && previousBottomSheetStates.contains(BottomSheetBehavior.STATE_COLLAPSED)) {
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -  BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > selected module: explore ---> ")
                                    ignoreAreaChangeForExplore = true
                                    mainInstance.onCameraIdle(zmapMap)
                                }
                            }
                            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > record details fabs position handling")
                                val detailsFabsLayoutParams = (mainPresenter.detailsFragment?.outerFab?.layoutParams) as ConstraintLayout.LayoutParams
                                // Half-expanded places the details FABs at bias 0.45 instead of
                                // the bottom.
                                detailsFabsLayoutParams.verticalBias = 0.45f
                                mainPresenter.detailsFragment?.outerFab?.layoutParams = detailsFabsLayoutParams
                            }
                            else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                                val detailsFabsLayoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
                                detailsFabsLayoutParams.bottomMargin = resources.getDimension(R.dimen.route_details_page_fabs_bottom_margin).toInt()
                                detailsFabsLayoutParams.gravity = Gravity.CENTER
                                // A position of -1 means no stop is current; otherwise that stop
                                // is shown again.
                                if (mainPresenter.routesDetailsFragment!!.currentPosition != -1){
                                    RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION," --->" + TAG + "<---DRT_issue fix  HALFEXP RF showCurrentRecord()--->")
                                    mainPresenter.routesDetailsFragment!!.showCurrentRecord(mainPresenter.routesDetailsFragment!!.currentPosition)
                                } else{
                                    RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION," --->" + TAG + "<---DRT_issue HALFEXP RF )/setNestedScrollHOHeight--->")
                                }
                            }
                            else if (mainPresenter.isSelectedModuleRoutes == true && !isFilterBy && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment){
                                showCreateRouteCTA()
                                val fabLayoutParams =
                                    FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen.record_list_page_fabs_bottom_margin).toInt()
                                fabLayoutParams.gravity = Gravity.CENTER

                            } else if (mainPresenter.listFragment != null && mainPresenter.isSelectedModuleDiary != true && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment){
                                if (mainPresenter.listFragment?.riqRecordsPresenter?.isLongClicked != false) {
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -  BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > fabs Visibility handling > if records isLongClick ---> ")
                                    mainPresenter.listFragment!!.setMarginBottom(resources.getDimension(R.dimen._47sdp).toInt())
                                    if (selectedRecordsArrayList.isNotEmpty()) {
                                        updateCTAActions()
                                        // When a route module exists both route buttons show;
                                        // otherwise only create-route.
                                        if (!RoutesUtil().isRouteModuleExist()) {
                                            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,"<-- " + TAG + " STATE_HALF_EXPANDED -> listFragment and not diary () -> showCreateRouteButtonOnly -->")
                                            mainInstance.showCreateRouteButtonOnly()
                                        } else {
                                            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,"<-- " + TAG + " STATE_HALF_EXPANDED -> listFragment and not diary () -> showBothButtons -->")
                                            mainInstance.showBothButtons()
                                        }
                                    } else {
                                        if (mainPresenter.isSelectedModuleRoutes == true) {

                                        } else {

                                            overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                            outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                            CTAlayoutRoutes?.visibility = View.GONE
                                        }
                                    }

                                    val fabLayoutParams = FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT)
                                    fabLayoutParams.bottomMargin = resources.getDimension(R.dimen.record_list_page_fabs_bottom_margin).toInt()
                                    fabLayoutParams.gravity = Gravity.CENTER}

                            }else if (mainPresenter.diaryListFragment != null && mainPresenter.isSelectedModuleDiary == true){
                                if (mainPresenter.diaryListFragment?.diaryPresenter?.isLongClicked != false) {
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > fabs Visibility handling > if records isLongClick --->")
                                    mainPresenter.diaryListFragment!!.setMarginBottom(mainInstance.resources.getDimension(R.dimen._40sdp).toInt())
                                if (selectedRecordsArrayList.isNotEmpty() && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                                    updateCTAActions()
                                } else {
                                    if (mainPresenter.isSelectedModuleRoutes == true) {

                                    } else {

                                        overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                        CTAlayoutRoutes?.visibility = View.GONE
                                    }
                                }

                                val fabLayoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen.record_list_page_fabs_bottom_margin).toInt()
                                fabLayoutParams.gravity = Gravity.CENTER }

                            }
                            else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_HALF_EXPANDED > if RIQCreateRouteFragment > " + state + "--->")
                                // On the create-route page the camera refits to its selected stop
                                // markers.
                                mainPresenter.validCreateRouteFragmentInstance?.createRoutePresenter?.getSelectedStopMarkers()?.let {
                                    fitToMarkersBasedOnState(it)
                                }
                            }
                        } catch (e: Exception) {
                            RouteIQLogger.log(4, "RIQ_EXCEPTION","<--- " + TAG + " STATE_HALF_EXPANDED() - exception -  " + e + "--->")
                        }
                        // Settling half-expanded resets the history to this one state.
                        previousBottomSheetStates.clear()
                        previousBottomSheetStates.add(BottomSheetBehavior.STATE_HALF_EXPANDED)
                        // Outside explore and create-route, the camera refits to the current
                        // content, unless a long-press pin is active or a search selection
                        // suppresses it.
                        if (mainPresenter.isSelectedModuleExplore == false && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " --------------onstatechange - longPressActionState not explore ---> ")
                            if (longPressActionState == null || longPressActionState != null && longPressActionState == false) {
                                if (!suppressBoundsFitForSearchSelection) {
                                    RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " --------------onstatechange - longPressActionState --->" + longPressActionState + " ---> ")
                                    fitToBoundsBasedOnState()
                                }
                            }
                        }



                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideRecordDetailsCTA()
                        // Passing true freezes the records list layout while collapsed; the other
                        // states pass false.
                        isRecyclerViewEnabled(true)
                        state = 4
                        setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1. STATE_COLLAPSED - " + state + "--->")
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment){

                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_COLLAPSED > if routes or record details or createroute > " + state + "--->")
                        } else{

                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_COLLAPSED > else  routes or record details or createroute > " + state + "--->")
                            // Collapsed listing pages hide the listing frame; detail pages keep
                            // it.
                            bottomsheetRecordListingFrame.visibility = View.GONE
                        }
                        bottomsheetSubmenuDivider?.visibility = View.GONE
                        bottomsheetMenuLayout?.background = mainInstance.getDrawable(R.drawable.riq_bg_icon)
                        modulesMenuLayout?.background = mainInstance.getDrawable(R.drawable.riq_bg_blue)
                        filtersMenuLayout?.background = null
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment){

                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_COLLAPSED > if RIQRoutesFragment > " + state + "--->")
                        }
                        else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_COLLAPSED > if RIQCreateRouteFragment > " + state + "--->")
                            // Create-route refits to its stops using the collapsed padding.
                            mainPresenter.validCreateRouteFragmentInstance?.createRoutePresenter?.getSelectedStopMarkers()?.let {
                                fitToMarkersBasedOnState(it)
                            }
                        }
                        else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_COLLAPSED > peek height handling - is RecordsDetailsFragment")
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  1.3 record details STATE_COLLAPSED --->" + state)
                        }
                        else if (supportFragmentManager.findFragmentById(R.id.bottomSheetFrame) is RIQSearchRecordDialogFragment){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_COLLAPSED > peek height handling - is searchRecordDialog")
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " - 1.4 search filter By sheet STATE_COLLAPSED --->" + state)
                        }
                        else{
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_COLLAPSED > peek height handling - else")
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  1.2 record list  STATE_COLLAPSED isDiary--->" + state + " " + isDiary)
                            // For plain listings the collapsed layout and submenu are rebuilt.
                            updatePeekHeightAndSubmenu()
                        }
                        // The reverse of the half-expanded case: half-expanded, then drag, then
                        // collapsed also refetches explore.
                        if (mainPresenter.isSelectedModuleExplore == true) {
                            if (previousBottomSheetStates[previousBottomSheetStates.size-1] == BottomSheetBehavior.STATE_DRAGGING && previousBottomSheetStates.contains(BottomSheetBehavior.STATE_HALF_EXPANDED)) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -  BottomSheetLogs > onStateChanged > when(newState) > STATE_COLLAPSED > selected module: explore ---> ")
                                ignoreAreaChangeForExplore = true
                                mainInstance.onCameraIdle(zmapMap)
                            }
                        }

                        previousBottomSheetStates.clear()
                        previousBottomSheetStates.add(BottomSheetBehavior.STATE_COLLAPSED)
                        if (mainPresenter.isSelectedModuleExplore == false && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " --------------onstatechange - longPressActionState not explore ---> ")
                            if (longPressActionState == null || longPressActionState != null && longPressActionState == false) {
                                if (!suppressBoundsFitForSearchSelection) {
                                    RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " --------------onstatechange - longPressActionState --->" + longPressActionState + " ---> ")
                                    fitToBoundsBasedOnState()
                                }
                            }
                        }

                    }
                    // Settling only logs; the work happens when the final state arrives.
                    BottomSheetBehavior.STATE_SETTLING -> {

                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_SETTLING ---> ")

                    }
            }
            }


        })

        // Each touch becomes performClick, whose result decides whether the touch is consumed.
        bottomsheetSubmenuFrame!!.setOnTouchListener { view, event ->
            bottomsheetSubmenuFrame!!.performClick()
        }
        submenuNearmeLayout!!.setOnTouchListener { view, event ->
            submenuNearmeLayout!!.performClick()
        }
        // The listener only logs, but setting it makes the handle clickable, so taps on it stay on
        // the handle.
        swipeBtn!!.setOnClickListener{
            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - swipebtn OnClick--->")

        }
        // Menus start disabled until data arrives; isModuleAndFiltersViewEnabled forces them on
        // when offline.
        isModuleAndFiltersViewEnabled(false)
        modulesMenuLayout!!.setOnClickListener {
            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -  modulesMenuLayout onClick --->")
            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  defModMenuItem  --->" + mainPresenter.defMenuModulesMenuNameList + "  ")
            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  customModMenuItem  --->" + mainPresenter.customModulesMenuNameList + "  ")
            // Opens the module picker with custom modules as primary items and default ones as
            // secondary.
            val mainMenuItemsFragment = MainMenuItemsFragment()
            val args = Bundle()
            args.putSerializable(Constants.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY, customModulesMainMenuItemArraylist)
            args.putSerializable(Constants.MAIN_MENU_SECONDARY_MENU_ITEM_ARRAY_LIST_KEY, defModulesMainMenuItemArraylist)
            mainMenuItemsFragment.arguments = args
            // The tag check keeps a double tap from opening two dialogs.
            if (supportFragmentManager.findFragmentByTag(MainMenuItemsFragment.TAG) == null) {
                mainMenuItemsFragment.show(supportFragmentManager, MainMenuItemsFragment.TAG)
            }

        }
        // Builds view items from the presenter's filter id, name and category lists read at the
        // same index, so those lists must have the same length. The !! requires a selected module.
        filtersMenuLayout!!.setOnClickListener {
            val moduleFor =
                MainPresenter.selectedModMenuItem!!.mainMenuItemID?.let { it1 ->
                    MainPresenter.modulesMetaPresenter!!.getModuleFor(
                        it1
                    )
                }
            if (moduleFor?.isDefMod != null) {
                val mainMenuItemArrayList: ArrayList<MainMenuItem> = ArrayList()
                for (i in 0 until mainPresenter.getSelectedModuleFiltersIDList().size) {
                    val id = mainPresenter.getSelectedModuleFiltersIDList()[i]
                    val mainMenuItem = MainMenuItem(
                        id.toLong(),
                        mainPresenter.getSelectedModuleFiltersNameList()[i] as String,
                        Constants.MAIN_MENU_ITEM_TYPE_VIEWS
                    )
                    mainMenuItem.mainMenuItemCategory =
                        mainPresenter.getSelectedModuleFiltersCategoryList()[i] as String?
                    mainMenuItemArrayList.add(mainMenuItem)
                }
                val args = Bundle()
                args.putSerializable(
                    Constants.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY,
                    mainMenuItemArrayList
                )
                // Explore hands the items to its presenter, reports opens the picker only when
                // modules exist, and other modules open the custom views dialog.
                if (mainPresenter.isSelectedModuleExplore==true) {
                    explorePresenter.filterMenuLayoutOnClick(args,supportFragmentManager)
                } else if (mainPresenter.isSelectedModuleReports==true){
                    if (moduleIdList.size != 0) {
                        val reportsModuleMenuItemsFragment = MainMenuItemsFragment()
                        reportsModuleMenuItemsFragment.arguments = args
                        if (supportFragmentManager.findFragmentByTag(MainMenuItemsFragment.TAG) == null) {
                            reportsModuleMenuItemsFragment.show(
                                supportFragmentManager,
                                MainMenuItemsFragment.TAG
                            )
                        }
                    } else{
                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NO_MODULES_FOUND)
                    }
                } else {
                    customViewsFragment = RIQCustomViewsFragment()
                    customViewsFragment?.setArguments(args)
                    if (supportFragmentManager.findFragmentByTag("RIQCustomViewsFragment") == null) {
                        customViewsFragment?.show(
                            supportFragmentManager,
                            "RIQCustomViewsFragment"
                        )
                    }
                }
            }
        }

        goToButton!!.setOnClickListener {
            // Disabled before the action, so a second tap cannot start another go-to.
            goToButton?.isEnabled = false
            explorePresenter.gotoClickAction()
        }
        sortby_button!!.setOnClickListener {
            if (isSortByButtonEnabled) {
                // An active near-me is closed before the sort menu opens.
                if (nearme_clicked!!) {
                    nearMeCloseAction()
                }
                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - subMenuSortLayout onclick --->")
                RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " - selectedModuleSortNameList  --->" + mainPresenter.selectedModuleSortNameList + "  ")
                val recordSelectionMenu = MainMenuItemsFragment()
                val mainMenuItemArrayList: ArrayList<MainMenuItem> = ArrayList()
                // Sort items are built from the sort id and name lists read at the same index.
                for (i in 0 until mainPresenter.selectedModuleSortIDList.size) {
                    val mainMenuItem = MainMenuItem(
                        mainPresenter.selectedModuleSortIDList[i].toLong(),
                        mainPresenter.selectedModuleSortNameList[i] as String,
                        Constants.MAIN_MENU_ITEM_TYPE_SORT_BY
                    )
                    mainMenuItemArrayList.add(mainMenuItem)
                }
                val args = Bundle()
                args.putSerializable(
                    Constants.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY,
                    mainMenuItemArrayList
                )
                recordSelectionMenu.arguments = args
                if (supportFragmentManager.findFragmentByTag(MainMenuItemsFragment.TAG) == null) {
                    recordSelectionMenu.show(supportFragmentManager, MainMenuItemsFragment.TAG)
                }
            } else {
                // With sorting disabled, the warning names the current location or the selected
                // record as the fixed order.
                if (isNearMe && !isNearby){
                    ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().SORT_BY_FROM_CURRENT_LOCATION)
                } else if (isNearby){
                    ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().SORT_BY_FROM_RECORD, mainPresenter.getRecordName().toString()))
                }
            }
        }
        nearme_button_layout!!.setOnClickListener {
            // true marks a tap on the pill: an active near me opens the radius sheet, an inactive
            // one starts the permission check.
            nearMeClickAction(true)
            println("------------>nearme button clicked------------")
        }

        nearme_close_button!!.setOnClickListener {
            nearMeCloseAction()
        }

        filterby_button_layout!!.setOnClickListener {
            filterByClickAction()
        }

        filterby_close_button!!.setOnClickListener {
            filterByCloseAction()
        }

        route_owner_filter_button_layout?.setOnClickListener {
            mainPresenter.routeOwnerFilterClickAction()
        }

        route_owner_filter_close_button?.setOnClickListener {
            mainPresenter.routeOwnerFilterCloseAction(true)
        }

        nearMeClearTV!!.text = RIQStringsConstants.getInstance().CLEAR
        // Leaves the near and search modes, clears the map and refetches the plain listing, then
        // enables the menus.
        nearMeClearTVLayout?.setOnClickListener {
            routeSearchSubmenuLayout!!.visibility=View.GONE
            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - clear_tv_layout---> clicked isLongPress - false  ")
            isNearby = false
            isNearMe = false
            isLongPress = false
            updateSubMenuVisibility()
            supportFragmentManager.popBackStack(R.id.records_listing_bottom_sheet_frame,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            clearMap()

            mainPresenter.fetchRecords()

            isModuleAndFiltersViewEnabled(true)
        }

        // Opens the radius sheet in toolbar mode, not as a first open.
        nearmeToolbarRadiusLayout?.setOnClickListener {
            NearMeBottomSheetDialogFragment.isNearMeToolBar = true
            this.showNearMeBottomSheetView(false)
        }
        // A stored diary date of 0 means none, so today is used; otherwise the stored instant is
        // restored and c moves to it.
        if (SharedPrefUtil.getLong(Constants.LAST_VISITED_DAIRY_DATE_KEY).toInt() ==0){
            mYear = DateTimeUtil.getYear(c)
            mMonth = DateTimeUtil.getMonth(c)
            mDay = DateTimeUtil.getDate(c)
            selectedDateInMillis =  c.timeInMillis
            monthName = DateTimeUtil.getMonthName( DateTimeUtil.getMonth(c))
            currentlySelectedDate = this.getDayMonthInApiFormat(DateTimeUtil.getYear(c), DateTimeUtil.getMonth(c) + 1, DateTimeUtil.getDate(c))
            // Long date text from the day name and calendar fields; isToday below may replace it
            // with a relative label.
            selectedDate = getSelectedDate(c, DateTimeUtil.getCurrentDay(c))
        }
        else{
            val calendarTime = DateTimeUtil.setCalenderMillis(SharedPrefUtil.getLong(Constants.LAST_VISITED_DAIRY_DATE_KEY))
            currentlySelectedDate = getDayMonthInApiFormat(calendarTime[Calendar.YEAR], calendarTime[Calendar.MONTH] + 1, calendarTime[Calendar.DAY_OF_MONTH])
            monthName=DateTimeUtil.getMonthName(calendarTime[Calendar.MONTH])
            selectedDate = getSelectedDate(calendarTime, DateTimeUtil.getCurrentDay(calendarTime))
            c.timeInMillis = calendarTime.timeInMillis
            selectedDateInMillis =  calendarTime.timeInMillis
            mYear = DateTimeUtil.getYear(calendarTime)
            mMonth = DateTimeUtil.getMonth(calendarTime)
            mDay = DateTimeUtil.getDate(calendarTime)
        }
        isToday(selectedDate!!)


        previousBtnTV?.setOnClickListener{
            // Each tap moves the diary date by one step.
            count = count!! - 1
            setDiarySelectedDate()
        }
        // Both arrows change only count, so each shown date is the stored base plus the net number
        // of taps; setDiarySelectedDate then refetches for it.
        nextBtnTV?.setOnClickListener{
            count = count!! + 1
            setDiarySelectedDate()
        }
        dateTxtView?.setOnClickListener {
            val newFragment = RIQDatePickerDialogFragment();
            newFragment.show(supportFragmentManager, newFragment.TAG)
        }

        // All three settings buttons open the same settings dialog.
        settingsBtn?.setOnClickListener { openSettingsDialog() }

        settingsBtnOldUi?.setOnClickListener{ openSettingsDialog() }

        settingsBtnActive?.setOnClickListener{ openSettingsDialog() }
        lassoBtn?.setOnClickListener {
            // The on-demand geocode banner hides on every lasso tap; in the routes module nothing
            // else happens.
            RIQBannerUtil.hideOnDemandGeocodeBanner()
            if (mainPresenter.isSelectedModuleRoutes==true){
            } else {
                lassoBtnAction()
            }
        }

        searchBtn?.setOnClickListener {
            // Ignored at full height. A rolled-up bar is revealed first; only a wide or absent bar
            // opens search.
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) return@setOnClickListener
            if (isSearchBarRolledIntoPill) {
                animateSearchBarRevealWideBar()
                return@setOnClickListener
            }
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","searchBtn onclick")
            mainPresenter.globalSearchController.reopenOrOpenGlobalSearch()
        }
        searchActiveTapArea.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","searchActiveTapArea onclick")
            mainPresenter.globalSearchController.reopenOrOpenGlobalSearch()
        }
        searchActiveClearBtn.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","searchActiveClearBtn onclick")
            mainPresenter.globalSearchController.onGlobalSearchBarClearClick()
        }
        selectAllFab?.setOnClickListener {
            // During a long press, select-all runs as a near-me selection.
            if(isLongPress){
                isNearMe = true
            }
            // Location, nearby pin and search markers are stripped, so only record markers are
            // counted.
            val mapMarkers: List<ZMarker> = removeCurrentLocationMarker(zmapMap.allMarkers)
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","$TAG---- selectAllFab onclick  markers -> ${mapMarkers.size}")
           if (mainPresenter.isSelectedModuleRoutes!=true) {
               // From 1 to 100 markers toggles the selection; 101 or more shows a not-supported
               // warning, and none shows a nothing-to-select warning. In the routes module nothing
               // is toggled.
               if (mapMarkers.size > 0 && mapMarkers.size <= 100) {
                   allowCameraIdle = false
                   RouteIQLogger.log(
                       0,
                       "RIQ_VIEW_ONCLICK",
                       "$TAG----selectAllFab if size >0 to 100 $isSelectAllBtnClicked"
                   )
                   selectedMarkerID = 0

                   if (!isSelectAllBtnClicked) {
                       RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "$TAG----selectAllFab if selected ")
                       interChangeSelectAllFabColors(true)
                       selectAllRecordsAction()
                       isSelectAllBtnClicked = true

                   } else {

                       RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "$TAG----selectAllFab else deselected ")

                       interChangeSelectAllFabColors(false)
                       if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                           RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "$TAG----selectAllFab not RIQCreateRouteFragment nearme_close_img performClick")
                           // Deselecting runs the close icon's handler, which clears the
                           // selection, and pops a details page left open.
                           nearme_close_img?.performClick()
                           if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
                               supportFragmentManager.popBackStack("RIQRecordDetailsFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                           }
                       } else {
                           RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "$TAG----selectAllFab removeSelectAll")
                           // On the create-route page the fragment drops its own select-all stops.
                           mainPresenter.validCreateRouteFragmentInstance?.removeSelectAll()
                       }
                       isSelectAllBtnClicked = false

                   }
               } else if (mapMarkers.size > 100) {
                   ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().SELECTED_RECORDS_NOT_SUPPORTED)
               } else {
                   ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().NO_RECORDS_TO_SELECT)
               }

           }

            // Runs after every tap, including in the routes module, so the next camera idle counts
            // as no area change.
            ignoreAreaChangeForExplore=true

        }

        paginationCardView?.setOnClickListener{
            if (mainPresenter.isSelectedModuleExplore == true){
                explorePresenter.showToastForRecordsMoreThanRecordLimit()
            }
        }
        riqActionsFABLayout = findViewById(R.id.riq_actions_fab_layout)
        reportsSwitchLayout = findViewById(R.id.reports_switch_layout)
        reportsSwitchHeatMapIV = findViewById(R.id.riq_reports_switch_heat_map_iv)
        reportsSwitchClusterIV = findViewById(R.id.riq_reports_switch_cluster_iv)
        reportsSwitchHeatMapIV?.setOnClickListener{
            if (reportsSwitchHeatMapIV!!.isEnabled) {
                // The choice is stored with true meaning heat map, then reread for the handler.
                // The active option is disabled, so tapping it again does nothing.
                SharedPrefUtil.put(Constants.RIQ_REPORTS_SELECTED_TYPE, true)
                reportsSwitchFABHandler(SharedPrefUtil.getBoolean(Constants.RIQ_REPORTS_SELECTED_TYPE))
            }
        }
        reportsSwitchClusterIV?.setOnClickListener{
            if (reportsSwitchClusterIV!!.isEnabled){
                SharedPrefUtil.put(Constants.RIQ_REPORTS_SELECTED_TYPE, false)
                reportsSwitchFABHandler(SharedPrefUtil.getBoolean(Constants.RIQ_REPORTS_SELECTED_TYPE))
            }
        }
        colorViewsFab?.setOnClickListener{
            colorViewsController.fabClickAction()
        }
        colorview_submenu_button_layout?.setOnClickListener{
            colorViewsController.criteriaButtonClickAction()
        }
        colorview_submenu_close_button?.setOnClickListener{
            colorViewsController.closeButtonClickAction()
        }
        // Map FABs and menus stay hidden or disabled until a module is chosen.
        mainInstance.isModuleAndFiltersViewEnabled(false)
        mainInstance.lassoBtn?.visibility = View.GONE
        mainInstance.selectAllFab?.visibility = View.GONE
        mainInstance.colorViewsFab?.visibility = View.GONE
        mainInstance.riqActionsFABLayout?.visibility = View.GONE
    }

    /**
     * Shows the create and add-to-route container and hides the routes FAB; callers then pick one
     * or both buttons.
     */
    fun updateCTAActions() {

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - updateCTAActions called showBothButtons indirect  --->")
        overAllCTARelativeLayout?.visibility = View.VISIBLE
        CTAlayoutRoutes?.visibility = View.GONE
        outerCTACreateAndAddToRoutesLayout?.visibility = View.VISIBLE

    }

    /**
     * Locks the UI for a load: sheet swipes, long presses, pagination, diary arrows, lasso,
     * select-all, back and go-to. hideProgressBar restores each of these.
     */
    override fun showProgressBar() {
        bottomSheetBehavior?.setSwipeEnabled(false)
        // Replace the map long-press handling with a no-op while loading
        ZMapsListener(mapUtil.zmapMap, ZMapsListener.OnMapLongPress { _, _, _ -> })
        horizontalProgressBar?.visibility = View.VISIBLE

        // Freezes the pagination strip's layout and scrolling.
        suppressPagination(true)
        previousBtnTV?.isEnabled = false
        nextBtnTV?.isEnabled = false
        lassoBtn?.isClickable = false
        selectAllFab?.isClickable = false
        isBackButtonAllowed = false
        goToButton.isClickable = false

    }

    override fun hideProgressBar() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - hideProgressBar called --->")
        // Swipe stays off for reports and returns for every other module, including when the flag
        // is null.
        bottomSheetBehavior?.setSwipeEnabled(if (mainPresenter.isSelectedModuleReports != null) !mainPresenter.isSelectedModuleReports!! else true)
        horizontalProgressBar?.visibility = View.INVISIBLE


        suppressPagination(false)
        previousBtnTV?.isEnabled = true
        nextBtnTV?.isEnabled = true
        lassoBtn?.isClickable = true
        selectAllFab?.isClickable = true

        isBackButtonAllowed = true
        goToButton.isClickable = true

        // Puts this activity back as the long-press handler; a map not yet assigned throws, and
        // that is only logged.
        try {
            ZMapsListener(zmapMap, this as ZMapsListener.OnMapLongPress)

        } catch (e: Exception) {
            RouteIQLogger.log(0, "D_EXCEPTION", ": $TAG : ZMapsListener OnMapLongPress in hideProgressBar- exception - ${e.message} ${e.cause} --->")
        }

    }

    fun hideSwipeButton() {
        swipeBtn?.visibility = View.INVISIBLE
    }

    fun showSwipeButton() {
        swipeBtn?.visibility = View.VISIBLE
    }

    fun hideSwipeBtnAndExtendedFabsonMap() {
        hideSwipeButton()
        mainInstance.hideExtendedFabsonMap()
    }

    /**
     * Hides all four route CTA containers.
     */
    fun hideRouteActionCTA() {
        overAllCTARelativeLayout?.visibility = View.GONE
        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        CTAlayoutRoutes?.visibility = View.GONE
        CTAlayoutNavigate?.visibility = View.GONE

    }

    /**
     * Only the routes FAB layout and its container stay visible.
     */
    fun showCreateRouteCTA() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG showCreateRouteCTA called --->")

        CTAlayoutRoutes?.visibility = View.VISIBLE
        overAllCTARelativeLayout?.visibility = View.VISIBLE
        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        CTAlayoutNavigate?.visibility = View.GONE
    }

    /**
     * Only the navigation bar shows, and its constraints are recomputed for the visible buttons.
     */
    fun showNavigateCTA() {
        overAllCTARelativeLayout?.visibility = View.GONE

        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        CTAlayoutRoutes?.visibility = View.GONE
        CTAlayoutNavigate?.visibility = View.VISIBLE

        updateNavigationCTAConstraints()
    }

    /**
     * Rebuilds the navigation bar's constraints from a copy of the current ones, so untouched
     * links are kept. With add-stop shown and end hidden, navigate spans the parent with 5-step
     * gaps and add-stop hangs off its start; otherwise add-stop, navigate and end are chained with
     * 5-step gaps.
     */
    fun updateNavigationCTAConstraints() {
        val navigationCTA = CTAlayoutNavigate ?: return

        val isAddStopVisible = addStopPlusCTA?.visibility == View.VISIBLE
        val isEndBtnVisible = endRouteBtn?.visibility == View.VISIBLE


        val constraintSet = ConstraintSet()
        constraintSet.clone(navigationCTA) // Copy current constraints


        if (isAddStopVisible && !isEndBtnVisible) {
            val gap10 = resources.getDimensionPixelSize(R.dimen._10sdp)
            val gap5 = resources.getDimensionPixelSize(R.dimen._5sdp)



            constraintSet.connect(R.id.navigation_btn, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, gap5)
            constraintSet.connect(R.id.navigation_btn, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, gap5)

            constraintSet.clear(R.id.add_stop_plus_btn, ConstraintSet.START)
            constraintSet.connect(R.id.add_stop_plus_btn, ConstraintSet.END, R.id.navigation_btn, ConstraintSet.START, gap10)


        } else {
            val gap5 = resources.getDimensionPixelSize(R.dimen._5sdp)

            // Add Stop constraints
            constraintSet.connect(
                R.id.add_stop_plus_btn, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START,
                resources.getDimensionPixelSize(R.dimen._15sdp)
            )
            constraintSet.connect(R.id.add_stop_plus_btn, ConstraintSet.END, R.id.navigation_btn, ConstraintSet.START, gap5)


            // Navigation button constraints
            constraintSet.connect(R.id.navigation_btn, ConstraintSet.START, R.id.add_stop_plus_btn, ConstraintSet.END, gap5)
            constraintSet.connect(R.id.navigation_btn, ConstraintSet.END, R.id.end_btn, ConstraintSet.START, gap5)
        }

        // Nothing changes on screen until the set is applied.
        constraintSet.applyTo(navigationCTA)
    }

    /**
     * Shows the CTA container, picks both buttons when a route module exists or only create-route
     * otherwise, and hides the navigation bar.
     */
    fun showCreateAddToRouteCTA() {
        updateCTAActions()

        if (!RoutesUtil().isRouteModuleExist()) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<-- $TAG showCreateAddToRouteCTA -> listFragment and not diary () -> showCreateRouteButtonOnly -->")

            mainInstance.showCreateRouteButtonOnly()
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<-- $TAG showCreateAddToRouteCTA -> listFragment and not diary () -> showBothButtons -->")

            mainInstance.showBothButtons()
        }

        CTAlayoutNavigate?.visibility = View.GONE
    }

    /**
     * Freezes or resumes the pagination strip's layout; does nothing before the strip is bound.
     */
    fun suppressPagination(isSuppressed: Boolean) {
        if (paginationRecyclerView != null) {
            paginationRecyclerView?.let { it1 -> it1.suppressLayout(isSuppressed) }
        }
    }

    /**
     * Only fine location counts as granted.
     */
    fun checkLocationPermission(): Boolean {
        val permission: String = Manifest.permission.ACCESS_FINE_LOCATION
        val res: Int = ContextCompat.checkSelfPermission(this, permission)
        return res == PackageManager.PERMISSION_GRANTED
    }

    fun showGpsLocationProviderDialog() {
        RouteIQLogger.log(0, TAG, "showGpsLocationProviderDialog()-----checkLocationProvider   --> show alert")
        RIQAlertDialogUtil.getInstance(this).requestGoogleLocationAccuracy(this)
    }

    /**
     * Either the GPS or the network provider being on is enough.
     */
    fun isLocationEnabled(mContext: Context): Boolean {
        val lm: LocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppticsUtil.doOnActivityResultForInAppUpdates(requestCode, resultCode)
        RouteIQLogger.log(0, TAG, "----- onActivityResult  requestCode --> $resultCode")
        // Returning from location settings with OK reruns the near action if a near mode is
        // active. Results with request code 1 are only logged.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (isNearMe || isNearby) {

                mainPresenter.nearMeAndNearByAction()
            }
        }

        if (requestCode == 1) {
            RouteIQLogger.log(0, NearMeBottomSheetDialogFragment.TAG, "----- onActivityResult  requestCode is 1 = --> $resultCode")
            if (resultCode == Activity.RESULT_OK) {
                RouteIQLogger.log(0, NearMeBottomSheetDialogFragment.TAG, "-----NearBy onActivityResult if  resultCode --> $resultCode")
                RouteIQLogger.log(0, NearMeBottomSheetDialogFragment.TAG, "-----NearBy onActivityResult if  boolLocationSelected --> ${true}")
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                RouteIQLogger.log(0, NearMeBottomSheetDialogFragment.TAG, "-----NearBy onActivityResult else  resultCode --> $resultCode")
            }
        }
    }

    /**
     * With CALL_PHONE held, the call intent opens at once. Otherwise permission is requested, and
     * the result handler calls this again with the stored number.
     */
    fun requestCallPermission(phoneNumber: String) {
        this.phoneNumber = phoneNumber
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            isCallPermissionEnabled = true
            RIQDeeplinkIntent.getInstance().loadCallIntent(phoneNumber)
            return
        }
        ActivityCompat.requestPermissions(mainInstance, arrayOf(Manifest.permission.CALL_PHONE), CALL_PERMISSION_REQUEST_CODE)
    }

    /**
     * Highlights the chosen reports view, disables its button and enables the other, hides
     * pagination, then plots a heat map or clusters.
     */
    fun reportsSwitchFABHandler(isHeatMap: Boolean) {
        reportsSwitchLayout?.visibility = View.VISIBLE

        enablePagination(false)

        if (isHeatMap) {
            reportsSwitchClusterIV?.setColorFilter(applicationContext.getColor(R.color.riqGreyDarkText), PorterDuff.Mode.SRC_IN)
            reportsSwitchClusterIV?.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            reportsSwitchHeatMapIV?.setColorFilter(applicationContext.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
            reportsSwitchHeatMapIV?.backgroundTintList = ColorStateList.valueOf(applicationContext.getColor(R.color.riqBlueHighlight))
            reportsSwitchHeatMapIV!!.isEnabled = false
            reportsSwitchClusterIV!!.isEnabled = true


        } else {
            reportsSwitchHeatMapIV?.setColorFilter(applicationContext.getColor(R.color.riqGreyDarkText), PorterDuff.Mode.SRC_IN)
            reportsSwitchHeatMapIV?.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            reportsSwitchClusterIV?.setColorFilter(applicationContext.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
            reportsSwitchClusterIV?.backgroundTintList = ColorStateList.valueOf(applicationContext.getColor(R.color.riqBlueHighlight))
            reportsSwitchClusterIV!!.isEnabled = false
            reportsSwitchHeatMapIV!!.isEnabled = true
        }
        mainPresenter.plotReportsHeatMapOrClusterOnMap(isHeatMap)
    }

    fun enableMapActionFABLayout(isEnable: Boolean) {
        if (isEnable) {
            riqActionsFABLayout?.visibility = View.VISIBLE
        } else {
            riqActionsFABLayout?.visibility = View.GONE
        }
    }

    /**
     * While reports controls are on, sheet swipes and map FABs are off and the swipe handle hides.
     * The switch layout is hidden in both branches; reportsSwitchFABHandler is what shows it.
     */
    public fun enableReportsFABLayout(isEnable: Boolean) {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior!!.setSwipeEnabled(!isEnable)
        }

        enableMapActionFABLayout(!isEnable)

        if (isEnable) {
            if (reportsSwitchLayout != null)
                reportsSwitchLayout!!.visibility = View.GONE
            hideSwipeButton()
        } else {
            if (reportsSwitchLayout != null)
                reportsSwitchLayout!!.visibility = View.GONE
            showSwipeButton()
        }
    }

    /**
     * Showing the strip hides the count badge, and showing the badge hides the strip; hiding
     * either leaves the other alone. Both need their views bound.
     */
    public fun enablePagination(isEnable: Boolean) {
        if (isEnable) {
            paginationRecyclerView!!.visibility = View.VISIBLE
            enableNearPaginationCountVisibility(false)
        } else {
            paginationRecyclerView!!.visibility = View.INVISIBLE
        }
    }

    public fun enableNearPaginationCountVisibility(isEnable: Boolean) {
        if (isEnable) {
            paginationCardView!!.visibility = View.VISIBLE
            enablePagination(false)
        } else {
            paginationCardView!!.visibility = View.INVISIBLE
        }
    }

    public fun portalCheck() {
        // The portal key is the user id plus "_" plus RIQ_PORTALS_IN_PREF. A stored value loads
        // from cache; otherwise the presenter checks for a chosen portal.
        val portalChosenFromPref = SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.RIQ_PORTALS_IN_PREF)

        if (portalChosenFromPref != null) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG <--- portalCheck > portals in cache --->")
            mainPresenter.getPortalsFromCache()
        } else mainPresenter.portalChosenCheck()


    }

    /**
     * Applies a module change. It saves the module, resets labels, near me, the map and listeners,
     * and starts the chain viewsCacheHandling, updateViewMenu, sortByCacheHandling, updateSortMenu
     * through the views meta callback. It then shapes the submenu and FABs by module kind.
     */
    public fun updateModuleMenu() {
        mainPresenter.updateFilterByUIAfterPlanApi()

        if (bottomSheetLayout != null) bottomSheetLayout!!.visibility = View.VISIBLE

        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW, "   --->" + TAG + "<--- updateModuleMenu ~ call"
        )

        // Saved only with a name and a non-zero id, so a partial selection never overwrites the
        // last module.
        if (MainPresenter.selectedModMenuItem.mainMenuItemName != null &&
            MainPresenter.selectedModMenuItem.mainMenuItemID != 0L
        ) {
            SharedPrefUtil.put(
                AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY,
                MainPresenter.selectedModMenuItem.mainMenuItemName!!
            )
            SharedPrefUtil.put(
                AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY,
                MainPresenter.selectedModMenuItem.mainMenuItemID!!
            )
        }
        if (modulesMenuTextView != null) modulesMenuTextView!!.text =
            MainPresenter.selectedModMenuItem.mainMenuItemName
        if (MainPresenter.selectedModMenuItem.mainMenuItemIcon != null) modulesMenuImageView?.setImageResource(
            MainPresenter.selectedModMenuItem.mainMenuItemIcon!!
        )
        MainPresenter.viewsMetaPresenter.moduleChangeAction()

        enableReportsFABLayout(false)
        // If nearme_clicked is true then deselect the near me filter button.
        if (nearme_clicked == true) {
            nearme_clicked = false
            selectOrUnselectSubmenuButton(nearme_button_layout, false)
        }
        // A module switch made for nearby keeps the nearby results on the map.
        if (!isNearby) {
            mainPresenter.clearListingAndMap()
        }
        isLongPress = false
        RouteIQLogger.log(1, "D_TEMP", ": $TAG : updateModuleMenu() - updateSubMenuVisibility ---->")

        updateSubMenuVisibility()
        try {
            if (CTAlayoutRoutes != null && CTAlayoutRoutes!!.visibility == View.VISIBLE) {
                if (CTAlayoutRoutes != null) CTAlayoutRoutes!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            RouteIQLogger.log(4, "D_EXCEPTION", ": $TAG : updateModuleMenu() - exception - " + e.message + " " + e.cause + " --->")
        }


        // Rebinds marker clicks and long presses, which showProgressBar may have replaced.
        ZMapsListener(zmapMap, this as ZMapsListener.OnMarkerClickListener)
        ZMapsListener(zmapMap, this as ZMapsListener.OnMapLongPress)

        val viewsMetaOperation: ViewsMetaPresenter.CallBack =
            object : ViewsMetaPresenter.CallBack {
                // Only a successful fetch continues the chain into viewsCacheHandling.
                override fun allViewsMetaFetched(success: Boolean) {
                    if (success) {
                        RouteIQLogger.log(
                            0, "TEMP_LOGS", "<--- " + TAG + " - updateModuleMenu " + "views pref check if ---> if else - success  - viewsCacheHandling --->"
                        )
                        viewsCacheHandling()
                    }
                }
            }
        MainPresenter.viewsMetaPresenter.fetchViewMetaDataForModule(
            viewsMetaOperation, MainPresenter.selectedModMenuItem.mainMenuItemID!!, false, false
        )

        // A module without meta also takes the CRM module path; one with meta only when it is not reports, diary or explore.
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null && (MainPresenter.modulesMetaPresenter.getModuleFor(
                MainPresenter.selectedModMenuItem.mainMenuItemID!!
            )?.isDefMod == null || MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.isDefMod != null && !mainPresenter.isSelectedModuleReports()!! && !mainPresenter.isSelectedModuleDiary()!! && !mainPresenter.isSelectedModuleExplore()!!)
        ) {
            RouteIQLogger.log(0, "D_TEMP", "<--- " + TAG + " - <---updateModuleMenu case 1 --->")
            crmModulesSubmenuLayout.visibility = View.VISIBLE
            calendarSubmenuLayout.visibility = View.GONE

            // If nearbySwitchesModule is true then skip NearMe close button click.
            // nearbySwitchesModule true: switch to nearByModule from other module(apart from explore).
            // nearbySwitchesModule false: switch to whereever module user wants, else module.
            if (!mainPresenter.nearBySwitchesModule) {
                // Runs the close icon's handler to clear selections, unless the switch was made by
                // nearby.
                mainInstance.nearme_close_img!!.performClick()
            }
            enableMapActionFABLayout(true)
            // Hiding lasso and select all if the selected module is routes or the routes fragment is shown
            if (mainPresenter.isSelectedModuleRoutes() == true ||
                supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment
            ) {
                RouteIQLogger.log(
                    0, "RIQ_EXCEPTION",
                    "<--- $TAG updateModuleMenu() - if routes or RoutesFragment - hide nearme,lasso, selectall ---->"
                )
                // The routes module or routes page hides lasso and select-all; other CRM modules
                // show them below.
                if (lassoBtn != null) lassoBtn!!.visibility = View.GONE
                if (selectAllFab != null) selectAllFab!!.visibility = View.GONE
                if (mainPresenter.isSelectedModuleRoutes() == true) {
                    // Routes turn the filter pill into a search pill and drop any loaded owners.
                    filterby_button_tv.text = RIQStringsConstants.instance.SEARCH
                    if (filterBy != null)
                        filterBy!!.changeSubmenuIcon(R.drawable.route_search_icon)
                    mainPresenter.routeOwnersArrayList.clear()
                }
            } else {
                if (lassoBtn != null) lassoBtn!!.visibility = View.VISIBLE
                if (selectAllFab != null) selectAllFab!!.visibility = View.VISIBLE
            }

            colorViewsController.fabVisibilityHandling(colorViewsFab)
            // Returns here so the FAB handling at the end runs only once.
            return
        } else if (mainPresenter.isSelectedModuleReports() == true) {
            crmModulesSubmenuLayout.visibility = View.GONE
            calendarSubmenuLayout.visibility = View.GONE
            bottomsheetRecordListingFrame.visibility = View.GONE
            // Reports hides the listing and submenus and turns on its own controls.
            enableReportsFABLayout(true)
        } else if (mainPresenter.isSelectedModuleExplore() == true) {

            explorePresenter.init()
            // Entering explore from a long press re-places the nearby pin and re-allows
            // camera-idle fetches.
            if (mainInstance.switchToExploreModule) {
                mainInstance.allowCameraIdle = true
                LongPressActionUtil.addNearByPinMarker(onLongPressLocation)
            }
        } else if (mainPresenter.isSelectedModuleDiary() == true) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " - updateModuleMenu case 2 Diary--->")
            bottomsheetSubmenuFrame.visibility = View.VISIBLE
            calendarSubmenuLayout.visibility = View.VISIBLE
            crmModulesSubmenuLayout.visibility = View.GONE
            // Diary shows the calendar submenu and hides the map FABs.
            enableMapActionFABLayout(false)
        }
        colorViewsController.fabVisibilityHandling(colorViewsFab)
    }

    /**
     * Applies a view change: saves the view id and name, sets the filter label, then loads sorting
     * and records for CRM modules, reports for reports, or diary records for the chosen date.
     */
    private fun updateViewMenu() {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -  updateFilterMenu Module name --->${MainPresenter.selectedModMenuItem.mainMenuItemName} , ${MainPresenter.selectedViewMenuItem.mainMenuItemID}"
        )
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -  updateFilterMenu Module name --->${MainPresenter.selectedModMenuItem.mainMenuItemName} , ${MainPresenter.selectedViewMenuItem.mainMenuItemName}"
        )

        exploreModulesSelectedCountTV?.visibility = View.GONE

        // store the last visited view id and name of the selected module in the shared preference
        if (MainPresenter.selectedViewMenuItem.mainMenuItemID != 0L && MainPresenter.selectedViewMenuItem.mainMenuItemName != null) {
            // Keys include the module id, so each module keeps its own last view.
            SharedPrefUtil.put(
                "${AppUtil.getPrefDefaultKey()}_${MainPresenter.selectedModMenuItem.mainMenuItemID}_${Constants.LAST_VISITED_VIEW_ID_KEY}",
                MainPresenter.selectedViewMenuItem.mainMenuItemID!!
            )
            SharedPrefUtil.put(
                "${AppUtil.getPrefDefaultKey()}_${MainPresenter.selectedModMenuItem.mainMenuItemID}_${Constants.LAST_VISITED_VIEW_NAME_KEY}",
                MainPresenter.selectedViewMenuItem.mainMenuItemName!!
            )
        }

        if(mainPresenter.isSelectedModuleExplore == true) {
            explorePresenter.updateFilterMenuText()
        }
        else if (mainPresenter.isSelectedModuleReports == true && moduleIdList.size == 0){
            // Reports without modules shows SELECT and stops the progress and pagination.
            filtersMenuTextView?.text = RIQStringsConstants.instance.SELECT
            hideProgressBar()
            enablePagination(false)
        }
        else filtersMenuTextView?.text = MainPresenter.selectedViewMenuItem.mainMenuItemName

        if (mainPresenter.isSelectedModuleRoutes == true) {
            filterby_button_tv.text = RIQStringsConstants.instance.SEARCH
            filterBy?.changeSubmenuIcon(R.drawable.route_search_icon)
        }


        // a known module meta combined with reports, explore or diary skips the sort handling and goes to the branches below
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null
            && !(MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.isDefMod != null
                    && ((mainPresenter.isSelectedModuleReports!!)
                    || (mainPresenter.isSelectedModuleExplore!!)
                    || mainPresenter.isSelectedModuleDiary!!))
        ) {

            // Cached sortable fields continue at once; otherwise all fields meta are fetched and
            // sorting continues in the callback.
            if (MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID)
                    ?.let { MainPresenter.fieldsMetaPresenter.getSortableFieldsFor(it) } != null) {
                RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - updateFilterMenu A  sortByCacheHandling --->")
                sortByCacheHandling()
            } else {
                val fieldsMetaCallback: FieldsMetaPresenter.CallBack = object :
                    FieldsMetaPresenter.CallBack {
                    override fun allFieldsMetaFetched(success: Boolean) {
                        if (success) {
                            RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG -  updateFilterMenu B  allFieldsMetaFetched callback - sortByCacheHandling --->")
                            sortByCacheHandling()
                        }
                    }
                }
                MainPresenter.fieldsMetaPresenter.fetchAllFieldsMetaData(
                    fieldsMetaCallback,
                    false
                )
            }


            // Skipped when nearby switched the module. Otherwise the first match refetches: an
            // active search query is resubmitted, a colour view refetches, no near mode fetches
            // plain records, and a near mode reruns the near action.
            if(!mainPresenter.nearBySwitchesModule){
                if (isFilterBy && routesSearchView.query.isNotEmpty())
                    routesSearchView.setQuery(routesSearchView.query, true)
                else if (colorViewsController.selectedColorView != null) {
                    colorViewsController.fetchColorViewRecordsBasedOnFetchType()
                } else if (!isNearMe && !isNearby) {
                    RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG -  updateFilterMenu AB  fetchRecords --->")
                    mainPresenter.fetchRecords()
                    enablePagination(false)
                } else {
                    enablePagination(false)
                    mainPresenter.nearMeAndNearByAction()
                }
            }
        } else if (mainPresenter.isSelectedModuleReports!!) {
            RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - - updateFilterMenu B --->")
            // The reports fetch needs at least one module id.
            if (!(moduleIdList.size > 0))
                return
            mainPresenter.fetchReports()
        } else if (mainPresenter.isSelectedModuleDiary!!) {
            RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG -  updateFilterMenu C --->${currentlySelectedDate!!}")
            // Diary fetches for the date chosen with the calendar.
            mainPresenter.fetchDiaryRecords(currentlySelectedDate!!)
        }
    }

    /**
     * Saves sort id, name and order under keys made of module name and view name, so module
     * "Leads" with view "All" uses "Leads_All_" plus the key. NONE gives the plain sort icon;
     * anything else the selected icon.
     */
    fun updateSortMenu(){
        RouteIQLogger.log(0,"D_FLOW","<--- $TAG -  updateSortMenu ---> ${MainPresenter.selectedSortMenuItem.mainMenuItemName!!}")
        SharedPrefUtil.put("${MainPresenter.selectedModMenuItem.mainMenuItemName}_${MainPresenter.selectedViewMenuItem.mainMenuItemName}_${Constants.LAST_VISITED_SORTBY_ID_KEY}",MainPresenter.selectedSortMenuItem.mainMenuItemID!!)
        SharedPrefUtil.put("${MainPresenter.selectedModMenuItem.mainMenuItemName}_${MainPresenter.selectedViewMenuItem.mainMenuItemName}_${Constants.LAST_VISITED_SORTBY_NAME_KEY}",MainPresenter.selectedSortMenuItem.mainMenuItemName!!)
        SharedPrefUtil.put("${MainPresenter.selectedModMenuItem.mainMenuItemName}_${MainPresenter.selectedViewMenuItem.mainMenuItemName}_${Constants.LAST_VISITED_SORTBY_ORDER_KEY}",MainPresenter.selectedModuleSortOrder)

        subMenuSortByTextView?.text = MainPresenter.selectedSortMenuItem.mainMenuItemName
        if(MainPresenter.selectedSortMenuItem.mainMenuItemName == RIQStringsConstants.instance.NONE) {
            sortBy!!.changeDefaultState(SubMenuButtonType.TEXTLESS)
        } else {
            sortBy!!.changeStateIcon(R.drawable.submenu_sort_icon_selected)
        }
    }

    /**
     * Starts search or saved filters. Routes without an owner filter expand the sheet into search
     * mode; other modules load saved filters once, then open them. The current listing is saved
     * first, and the selection and lasso shape are cleared.
     */
    fun filterByClickHandling(){
        if(mainPresenter.isSelectedModuleRoutes == true)
            isFilterBy = true
        // Gson snapshot of the current listing, stored under FILTERS_DEF_RECORDS.
        val filterlist =  com.google.gson.Gson().toJson(mainPresenter.recordsListing)
        SharedPrefUtil.put(Constants.FILTERS_DEF_RECORDS,filterlist)
        mainInstance.selectedRecordsArrayList.clear()//clear on filter selected
        lassoPresenter.removeDrawnShapeFromZmap()
        mainInstance.setBottomSheetBottomMargin(0)
        if(mainPresenter.isSelectedModuleRoutes == true) {
            if (mainPresenter.selectedOwnerFilterId == null) {
                bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
                crmModulesSubmenuLayout.visibility = View.GONE
                routeSearchSubmenuLayout.visibility = View.VISIBLE
                CTAlayoutRoutes?.visibility = View.GONE
                var searchTextView = routesSearchView.findViewById<TextView>(R.id.search_src_text)
                searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_mid_medium))
                searchTextView.setPadding(0,0,0,0)
                // The hint lowercases the module name with Locale.ROOT, so it does not shift with
                // the device language.
                routesSearchView.setQueryHint(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.SEARCH_MODULE_BY_NAME,MainPresenter.selectedModMenuItem.mainMenuItemName?.lowercase(Locale.ROOT).toString()))
                routesSearchView.setQuery("", false)
                routesSearchView.clearFocus()
                // Not iconified keeps the search field expanded.
                routesSearchView.isIconified = false
                mainPresenter.loadingListFragment()
            }
        }
        else{
            // Saved filters are fetched only while the cached list is empty; module and view
            // changes clear it.
            if(mainPresenter.savedFiltersArrayList.isEmpty())
                mainPresenter.fetchSavedFilters()
            else{
                mainPresenter.openSavedFiltersFragment()
            }
        }
    }

    fun nearMeClickHandling(){
        // Runs the near-me button's own click listener, so both paths share one handler; nothing
        // happens while the button is not bound.
        nearme_button_layout?.callOnClick()
    }

    /**
     * Handles picks from the module, view and sort menus, chosen by item type. Every pick clears
     * list selections, hides the credits warning, resets the range and turns off select-all.
     */
    override fun onMenuItemClick(selectedMenuItem: MainMenuItem) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onMenuItemClick ---->" + selectedMenuItem.mainMenuItemName + "  ")
        //clear all list selections
        mainPresenter.listFragment?.riqRecordsPresenter?.clearSelection()
        RIQBannerUtil.hideCreditsExhaustedWarning()

        if (selectedMenuItem.mainMenuItemType.equals(Constants.MAIN_MENU_ITEM_TYPE_MODULES)) {
            // The per-page count for the new module loads before the range resets below.
            mainPresenter.updateRecordsPerPageCountFromPref(selectedMenuItem)
        }
        mainPresenter.resetRangeCount()
        interChangeSelectAllFabColors(false)
        if (selectedMenuItem.mainMenuItemType.equals(Constants.MAIN_MENU_ITEM_TYPE_MODULES)) {
            isNearby = false
            mainPresenter.listFragment?.isNearBy = isNearby
            MainPresenter.selectedSavedFilter = null
            mainPresenter.savedFiltersArrayList.clear()
            // The owner filter closes without a refetch; updateModuleMenu fetches for the new
            // module.
            mainPresenter.routeOwnerFilterCloseAction(false)
            routeSearchSubmenuLayout.visibility = View.GONE
            crmModulesSubmenuLayout.visibility = View.VISIBLE
            if (mainPresenter.listFragment != null) mainPresenter.listFragment?.historyLayout?.visibility = View.GONE
            if (mainPresenter.isSelectedModuleRoutes == false && filterby_clicked == true) {
                selectOrUnselectSubmenuButton(filterby_button_layout as View, false)
            }
            isFilterBy = false
            filterby_clicked = false
            disableSortButton(false)
            nearMe!!.changeDefaultState(SubMenuButtonType.NORMAL)
            filterBy!!.changeDefaultState(SubMenuButtonType.NORMAL)
            MainPresenter.selectedModMenuItem = selectedMenuItem
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  onMenuItemClick -updateModuleMenu  ---->"+selectedMenuItem.mainMenuItemName + "  "
            )
            // The filter label stays empty until the new module's views load.
            filtersMenuTextView?.text = ""
            if (colorViewsController.categoryVsColorviewObjects.isNotEmpty()){
                colorViewsController.closeAction()
            }
            updateModuleMenu()
            // Removes any lasso canvas left on the map and resets the lasso button.
            canvasParent?.let {
                for (i in 0 until canvasParent?.childCount!!) {
                    if (canvasParent?.getChildAt(i) is DrawingTool) {
                        canvasParent?.removeViewAt(i)
                    }
                }
                canvasAddedBool = false
                interChangeLassoButtonColors(false)
            }
        }
        else if (selectedMenuItem.mainMenuItemType.equals(Constants.MAIN_MENU_ITEM_TYPE_VIEWS)) {
            MainPresenter.selectedViewMenuItem = selectedMenuItem
            MainPresenter.selectedSavedFilter = null
            mainPresenter.savedFiltersArrayList.clear()
            if (filterby_clicked == true && mainPresenter.isSelectedModuleRoutes == false) {
                filterby_clicked = false
                selectOrUnselectSubmenuButton(filterby_button_layout as View, false)
            }
            disableSortButton(false)
            nearMe!!.changeDefaultState(SubMenuButtonType.NORMAL)
            filterBy!!.changeDefaultState(SubMenuButtonType.NORMAL)

            updateViewMenu()
            canvasParent?.let {
                for (i in 0 until canvasParent?.childCount!!) {
                    if (canvasParent?.getChildAt(i) is DrawingTool) {
                        canvasParent?.removeViewAt(i)
                    }
                }
                canvasAddedBool = false
                interChangeLassoButtonColors(false)
            }
            // Search mode ends when the query is empty.
            if (isFilterBy) {
                val dataString = routesSearchView.query
                if (dataString.isEmpty()) {
                    isFilterBy = false
                    crmModulesSubmenuLayout.visibility = View.VISIBLE
                    routeSearchSubmenuLayout.visibility = View.GONE
                    if (mainPresenter.listFragment != null) mainPresenter.listFragment?.historyLayout?.visibility = View.GONE
                }
            }
        }
        else if (selectedMenuItem.mainMenuItemType.equals(Constants.MAIN_MENU_ITEM_TYPE_SORT_BY)) {
            isFilterBy = false
            MainPresenter.selectedSortMenuItem = selectedMenuItem
            updateSortMenu()
            canvasParent?.let {
                for (i in 0 until canvasParent?.childCount!!) {
                    if (canvasParent?.getChildAt(i) is DrawingTool) {
                        canvasParent?.removeViewAt(i)
                    }
                }
                canvasAddedBool = false
                interChangeLassoButtonColors(false)
            }
            // A new sort refetches every record type.
            mainPresenter.fetchRecordsForAllRecordFetchTypes()
        }
         // Diary uses its own peek height and long-click reset, then rebuilds the collapsed layout
         // and stops.
         if (mainPresenter.isSelectedModuleDiary !=null && mainPresenter.isSelectedModuleDiary!!) {
        RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS","   --->" + TAG + "<--- > " + isDiary + " --- "+ mainPresenter.isSelectedModuleDiary +" ")
            mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_diary).toInt())
             mainPresenter.diaryListFragment?.diaryPresenter?.isLongClicked = false
            updatePeekHeightAndSubmenu()
            return
        }
        // Explore collapses the sheet and refreshes the submenu, then stops.
        if (mainPresenter.isSelectedModuleExplore == true) {
            RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS","   --->" + TAG + "<--- " + mainPresenter.isSelectedModuleExplore +" ")
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            updateSubMenuVisibility()
            return
        }
        // Other modules use the medium peek height.
        mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium).toInt())
    }

    /**
     * Shows the search bar (pill or wide) for ALL modules except My Route.
     * Within that state, toggles PILL ↔ WIDE based on [isSearchBarRolledIntoPill].
     */
    fun refreshGlobalSearchBarVisibility() {

        // True when the module is none of routes, diary or a custom module, or while create-route
        // is active; then both search bars hide and the old settings strip shows.
        val isMyRouteModule = (mainPresenter.isSelectedModuleRoutes != true && mainPresenter.isSelectedModuleDiary != true && !mainPresenter.customModulesMenuIDList.contains(MainPresenter.selectedModMenuItem.mainMenuItemID))
                || isCreateRouteFragment
        val showSearchBar   = !isMyRouteModule
        val echoDisplay     = computeEchoDisplay()
        val hasActiveSearch = echoDisplay.second != null                          // lastSelectionText != null
        val showWideBar     = showSearchBar && hasActiveSearch
        // Outside the details and routes fragments the bar is never kept rolled into the pill
        val fragInContainer2 = supportFragmentManager
            .findFragmentById(R.id.records_listing_bottom_sheet_frame)
        if (fragInContainer2 !is RIQRecordDetailsFragment &&
            fragInContainer2 !is RIQRoutesFragment) {
            isSearchBarRolledIntoPill = false  // other fragments always show the wide bar
        }
        // Wide bar only while the bar is not rolled into the pill
        val showWideBar2 = showWideBar && !isSearchBarRolledIntoPill
        // With a search result and the bar not rolled up, only the wide bar shows; with no result
        // the profile pill shows; for the modules above neither shows.
        searchProfilePillLayout.visibility = if (isMyRouteModule || showWideBar2) View.GONE else View.VISIBLE
        searchActivePillLayout.visibility  = if (showWideBar2) View.VISIBLE else View.GONE
        oldSettingsLayout.visibility       = if (isMyRouteModule) View.VISIBLE else View.GONE
        // Re-initialise the location button while the old settings strip is shown
        if (isMyRouteModule) {
            // The old strip holds the location button, so its colour is rechecked.
            initCurLocBtn()
        }
        if (showWideBar2) {
            applyEchoBarContent(echoDisplay.first, echoDisplay.second)
        }
    }

    /**
     * Tag and text of the last search selection; a null text means no active search.
     */
    private fun computeEchoDisplay(): Pair<String?, String?> {
        val state = globalSearchViewModelForMap.uiState.value
        return state.lastSelectionTag to state.lastSelectionText
    }

    private fun applyEchoBarContent(echoModule: String?, echoText: String?) {
        if (echoModule != null) {
            searchActiveTagTv.visibility = View.VISIBLE
            // The tag is a prefix, so tag "Leads" shows as "@Leads: " before the query text.
            searchActiveTagTv.text = "@$echoModule: "
        } else {
            searchActiveTagTv.visibility = View.GONE
        }
        searchActiveQueryTv.text = echoText
    }

    /** Roll the wide search bar into the pill. */
    private fun animateSearchBarRollIntoPill() {
        // Runs only while the wide bar is visible and not rolled. It crossfades to the pill over
        // 200 ms, and the end action resets alpha so the next reveal starts opaque.
        if (isSearchBarRolledIntoPill || searchActivePillLayout.visibility != View.VISIBLE) return
        isSearchBarRolledIntoPill = true
        searchProfilePillLayout.alpha = 0f
        searchProfilePillLayout.visibility = View.VISIBLE
        searchActivePillLayout.animate()
            .alpha(0f)
            .setDuration(200)
            .withEndAction {
                searchActivePillLayout.visibility = View.GONE
                searchActivePillLayout.alpha = 1f
            }
            .start()
        searchProfilePillLayout.animate().alpha(1f).setDuration(200).start()
    }

    /** Reveal the wide search bar again from the pill. */
    private fun animateSearchBarRevealWideBar() {
        // Rebinds the echo text first, since the search state may have changed while the bar was
        // rolled up.
        if (!isSearchBarRolledIntoPill) return
        isSearchBarRolledIntoPill = false
        val echoDisplay = computeEchoDisplay()
        applyEchoBarContent(echoDisplay.first, echoDisplay.second)
        searchActivePillLayout.alpha = 0f
        searchActivePillLayout.visibility = View.VISIBLE
        searchProfilePillLayout.animate()
            .alpha(0f)
            .setDuration(200)
            .withEndAction {
                searchProfilePillLayout.visibility = View.GONE
                searchProfilePillLayout.alpha = 1f
            }
            .start()
        searchActivePillLayout.animate().alpha(1f).setDuration(200).start()
    }

    /**
     * Rebuilds the submenu row, search bar, lasso and select-all FABs and route pills from the
     * visible fragment, the module kind, the near flags and the selection.
     */
    override fun updateSubMenuVisibility() {
        RouteIQLogger.log(
            0, "TEMP_LOGS",
            "   --->" + TAG + "<--- updateSubMenuVisibility() ~ flow  "
        )
        refreshGlobalSearchBarVisibility()
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32f,
            resources.displayMetrics
        ).toInt()
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            px
        )

        // The filter pill is reset to 80 percent width with SUBMENU_SPACING dp as its left margin.
        lp.width = (submenuWidth * 80 / 100).toInt()
        filterby_button_layout?.layoutParams = lp

        val params1 = filterby_button_layout?.layoutParams as ViewGroup.MarginLayoutParams
        params1.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            Constants.SUBMENU_SPACING,
            resources.displayMetrics
        ).toInt()

        filterby_button_layout?.layoutParams = params1
        // Detail pages hide the submenu frame and the module submenu.
        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment ||
            supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment ||
            supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment
        ) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >1 if route or details or create route--->"
            )

            bottomsheetRecordListingFrame.background =
                getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
            bottomsheetSubmenuFrame.visibility = View.GONE
            crmModulesSubmenuLayout.visibility = View.GONE
        } else {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >2 else route or details or create route--->"
            )
            bottomsheetSubmenuFrame.visibility = View.VISIBLE
            if (isDiary) {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() >3 isDiary--->"
                )

                goToSubmenuLayout.visibility = View.GONE
                calendarSubmenuLayout.visibility = View.VISIBLE
                clearActionSubmenuLayout.visibility = View.GONE
                // Diary: the calendar shows unless the list is long-clicked, when the clear
                // actions show; any error falls back to the calendar.
                if (mainPresenter.diaryListFragment != null) {
                    try {
                        if (mainPresenter.diaryListFragment != null && mainPresenter.diaryListFragment?.diaryPresenter != null && !mainPresenter.diaryListFragment?.diaryPresenter!!.isLongClicked) {
                            calendarSubmenuLayout.visibility = View.VISIBLE
                            clearActionSubmenuLayout.visibility = View.GONE
                        } else {
                            calendarSubmenuLayout.visibility = View.GONE
                            clearActionSubmenuLayout.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        RouteIQLogger.log(
                            Log.INFO,
                            RouteIQLogger.RIQ_EXCEPTION,
                            " --->" + TAG + "<---  updateSubMenuVisibility() ~  diaryListFragment is not null > show visibility " + e.message + " --->"
                        )
                        calendarSubmenuLayout.visibility = View.VISIBLE
                        clearActionSubmenuLayout.visibility = View.GONE
                    }
                }
                crmModulesSubmenuLayout.visibility = View.GONE
            } else {
                crmModulesSubmenuLayout.visibility = View.VISIBLE
                calendarSubmenuLayout.visibility = View.GONE
                goToSubmenuLayout.visibility = View.GONE
            }
        }
        // CRM-style modules, meaning everything that is not reports, explore or diary.
        if (mainPresenter.isSelectedModuleReports() == false && mainPresenter.isSelectedModuleExplore() == false && mainPresenter.isSelectedModuleDiary() == false) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >if not reports not diary not explore --"
            )
            calendarSubmenuLayout.visibility = View.GONE
            goToSubmenuLayout.visibility = View.GONE

            // In near modes the module submenu stays, and clear actions show with a selection or a
            // long-clicked list.
            if (isNearMe || isNearby) {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() > if nearme  or nearby --"
                )
                crmModulesSubmenuLayout.visibility = View.VISIBLE
                if (selectedRecordsArrayList.isNotEmpty()) {
                    RouteIQLogger.log(
                        Log.VERBOSE, "TEMP_LOGS",
                        "   --->" + TAG + "<--- updateSubMenuVisibility() > selectedRecordsArrayList is not empty --"
                    )

                    clearActionSubmenuLayout.visibility = View.VISIBLE
                } else {
                    if (mainPresenter.listFragment?.riqRecordsPresenter?.isLongClicked == true) {
                        RouteIQLogger.log(
                            Log.VERBOSE,
                            "TEMP_LOGS",
                            "   --->" + TAG + "<--- updateSubMenuVisibility() > else if else route or details or create route--->"
                        )
                        clearActionSubmenuLayout.visibility = View.VISIBLE
                    } else {
                        RouteIQLogger.log(
                            Log.VERBOSE, "TEMP_LOGS",
                            "   --->" + TAG + "<--- updateSubMenuVisibility() > else if route or details or create route--->"
                        )
                        clearActionSubmenuLayout.visibility = View.GONE
                    }
                }
            } else {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() > else nearme or nearby "
                )
                // Outside near modes a selection replaces the module submenu with clear actions.
                if (selectedRecordsArrayList.isNotEmpty()) {
                    crmModulesSubmenuLayout.visibility = View.GONE
                    clearActionSubmenuLayout.visibility = View.VISIBLE
                } else {
                    // When neither the records list nor the diary is in plain (not long clicked) mode,
                    // only the routes call-to-action views are updated
                    var isModuleSubmenuUpdated = true
                    // Null counts as long-clicked. When both lists count so, routes hides its CTAs
                    // and the submenu is left as it was.
                    if (mainPresenter.listFragment?.riqRecordsPresenter?.isLongClicked != false) {
                        if (mainPresenter.diaryListFragment?.diaryPresenter?.isLongClicked != false) {
                            RouteIQLogger.log(
                                Log.VERBOSE, "TEMP_LOGS",
                                "   --->" + TAG + "<--- updateSubMenuVisibility() > else nearme or nearby "
                            )
                            if (mainPresenter.isSelectedModuleRoutes() != null) {
                                if (mainPresenter.isSelectedModuleRoutes()!!) {
                                    overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                    outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                    CTAlayoutRoutes?.visibility = View.GONE
                                }
                            }
                            isModuleSubmenuUpdated = false
                        }
                    }
                    if (isModuleSubmenuUpdated) {
                        clearActionSubmenuLayout.visibility = View.GONE
                        RouteIQLogger.log(
                            Log.VERBOSE, "TEMP_LOGS",
                            "   --->" + TAG + "<--- updateSubMenuVisibility() ~ isDiary $isDiary > else selectedRecordsArrayList is empty "
                        )

                        if (isDiary) {
                            crmModulesSubmenuLayout.visibility = View.GONE
                            calendarSubmenuLayout.visibility = View.VISIBLE
                        } else {
                            calendarSubmenuLayout.visibility = View.GONE
                            crmModulesSubmenuLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() > outside Routes or RoutesFragment --" + !mainInstance.isFromRoutesFrgmnt + " > " + !SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)
            )
            // Lasso and select-all show outside routes, except on a details page.
            if (mainPresenter.isSelectedModuleRoutes() != true &&
                supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment
            ) {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() > if not Routes  --" + !mainInstance.isFromRoutesFrgmnt + " > " + !SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)
                )
                if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {
                    lassoBtn?.visibility = View.VISIBLE
                    selectAllFab?.visibility = View.VISIBLE
                }
            } else {
                // Routes always sit half-expanded.
                if (bottomSheetBehavior!!.state != BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                }
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() > Routes or RoutesFragment --" + !mainInstance.isFromRoutesFrgmnt + " > " + !SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)
                )
                // Lasso and select-all stay hidden unless the screen came from the routes fragment
                // and not from the listing.
                if (!mainInstance.isFromRoutesFrgmnt) {
                    RouteIQLogger.log(
                        Log.VERBOSE, "TEMP_LOGS",
                        "   --->" + TAG + "<--- updateSubMenuVisibility() > if Routes or RoutesFragment --"
                    )
                    lassoBtn?.visibility = View.GONE
                    selectAllFab?.visibility = View.GONE
                } else if (!SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)) {
                    RouteIQLogger.log(
                        Log.VERBOSE, "TEMP_LOGS",
                        "   --->" + TAG + "<--- updateSubMenuVisibility() > else Routes or RoutesFragment --"
                    )
                    lassoBtn?.visibility = View.VISIBLE
                    selectAllFab?.visibility = View.VISIBLE
                }
                // The owner pill is first in the routes row, so it has no left margin.
                val params2 = route_owner_filter_button_layout?.layoutParams as ViewGroup.MarginLayoutParams
                params2.leftMargin = 0
                route_owner_filter_button_layout?.layoutParams = params2
            }
        } else if (mainPresenter.isSelectedModuleReports() == true) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >else if reports --"
            )
            // Reports collapses the sheet at medium peek height with no listing or submenus.
            setBottomSheetPeekHeight(applicationContext.resources.getDimension(R.dimen.bottom_sheet_peek_height_medium). toInt())
            setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            bottomsheetSubmenuFrame.visibility = View.GONE
            crmModulesSubmenuLayout.visibility = View.GONE
            bottomsheetRecordListingFrame.visibility = View.GONE
            bottomsheetMenuLayout.background = getDrawable(R.drawable.riq_bg_icon)
            modulesMenuLayout.background = getDrawable(R.drawable.riq_bg_blue)
            enablePagination(false)
        } else if (mainPresenter.isSelectedModuleExplore() == true) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >else if explore --"
            )

            // Explore handles its own submenu.
            explorePresenter.updateSubMenuVisibility()
        } else if (mainPresenter.isSelectedModuleDiary() == true) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >else if diary --"
            )

            // Diary detail pages leave the submenus alone.
            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment ||
                supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment ||
                supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment
            ) {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() >  if  routes or record detail or create route--"
                )

            } else {
                RouteIQLogger.log(
                    Log.VERBOSE,
                    "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() >  else  routes or record detail or create route--"
                )

                if (isDiary) {
                    RouteIQLogger.log(
                        Log.VERBOSE,
                        "TEMP_LOGS",
                        "   --->" + TAG + "<--- updateSubMenuVisibility() >  else  routes or record detail or create route >> if isdiary"
                    )

                    calendarSubmenuLayout.visibility = View.VISIBLE
                    clearActionSubmenuLayout.visibility = View.GONE
                    if (mainPresenter.diaryListFragment != null) {
                        try {
                            if (mainPresenter.diaryListFragment != null && mainPresenter.diaryListFragment?.diaryPresenter != null && !mainPresenter.diaryListFragment?.diaryPresenter!!.isLongClicked) {
                                calendarSubmenuLayout.visibility = View.VISIBLE
                                clearActionSubmenuLayout.visibility = View.GONE
                            } else {
                                calendarSubmenuLayout.visibility = View.GONE
                                clearActionSubmenuLayout.visibility = View.VISIBLE
                            }
                        } catch (e: Exception) {
                            RouteIQLogger.log(
                                Log.INFO,
                                RouteIQLogger.RIQ_EXCEPTION,
                                " --->" + TAG + "<---  updateSubMenuVisibility() ~ isDiary() diaryListFragment is not null > not routes, details, create route fragment  " + e.message + " --->"
                            )
                            calendarSubmenuLayout.visibility = View.VISIBLE
                            clearActionSubmenuLayout.visibility = View.GONE
                        }
                    }
                    crmModulesSubmenuLayout.visibility = View.GONE
                } else {
                    crmModulesSubmenuLayout.visibility = View.VISIBLE
                    calendarSubmenuLayout.visibility = View.GONE
                }
                bottomsheetSubmenuFrame.visibility = View.VISIBLE
            }
        }
        // The call below decides the final state: only a true routes flag shows the owner pill.
        updateSubMenuOnRoutesSelected(false)
        if (mainPresenter.isSelectedModuleRoutes() != null) {
            if (mainPresenter.isSelectedModuleRoutes()!!) {
                updateSubMenuOnRoutesSelected(true)
            } else {
                updateSubMenuOnRoutesSelected(false)
            }
        } else {
            updateSubMenuOnRoutesSelected(false)
        }

        // Near modes fix the sort order, so sorting is turned off.
        if (isNearMe || isNearby) {
            disableSortButton(true)
        }

        if (MainPresenter.selectedModMenuItem.mainMenuItemName != currentModule) {
            currentModule =
                MainPresenter.selectedModMenuItem.mainMenuItemName.toString()
        }
    }

       /**
        * Restores the last module from prefs, sets isDiary, the per-page count, range and peek
        * height, then calls updateModuleMenu to start the views, sort and records chain.
        */
       internal fun modulesCacheHandling(){
            RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG<--- modulesCacheHandling() ~  flow moduleName > "+
                    SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" +Constants.LAST_VISITED_MODULE_ID_KEY))
            MainPresenter.selectedModMenuItem?.mainMenuItemName =
                    SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" +Constants.LAST_VISITED_MODULE_NAME_KEY)
            MainPresenter.selectedModMenuItem?.mainMenuItemID =
                    SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" +Constants.LAST_VISITED_MODULE_ID_KEY)

            // The icon comes from module meta for the stored id.
            MainPresenter.selectedModMenuItem?.mainMenuItemIcon =
                    MainPresenter.modulesMetaPresenter.getIconForModule(MainPresenter.selectedModMenuItem?.mainMenuItemID!!)

            isDiary = if (mainPresenter.isSelectedModuleDiary != null){
                mainPresenter.isSelectedModuleDiary!!
            } else {
                false
            }
            mainPresenter.updateRecordsPerPageCountFromPref(MainPresenter.selectedModMenuItem!!)
            mainPresenter.resetRangeCount()
           if(isDiary){
               RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG<--- modulesCacheHandling() ~ case diary: $isDiary-->${mainPresenter.isSelectedModuleDiary}}")
               // Diary and explore override the default peek height.
               mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_diary).toInt())
           }
           if (mainPresenter.isSelectedModuleExplore != null && mainPresenter.isSelectedModuleExplore!!){
               RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG<--- modulesCacheHandling() ~ case explore -->${mainPresenter.isSelectedModuleDiary}}")
               mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_explore).toInt())
           }
            updateModuleMenu()
        }

    /**
     * Picks the view to show, then calls updateViewMenu. A cached view id is restored from prefs
     * after its stored name is refreshed from views meta; with none, the first view is used, or
     * NONE with id 0 when the module has no views.
     */
    internal fun viewsCacheHandling(){
        RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG<--- viewsCacheHandling() ~  flow viewName > " +
                mainPresenter.lastVisitedViewIDFromCache + "}")
            mainPresenter.getViewsForSelectedModule()
            // Called with a null callback and the last flag true; the returned list, when not
            // null, is searched for the cached view id.
            val viewsMetaList = MainPresenter.viewsMetaPresenter.fetchViewMetaDataForModule(null,
                MainPresenter.selectedModMenuItem?.mainMenuItemID!!,false,true)
            if (viewsMetaList != null) {
                RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - if Routes here pp  innnnn case updateFilterMenu--\$\$\$\$\$\$\$\$\$\$\$\$\$\$--->")
                // Store the name of the last visited view for the selected module
                for (viewsMeta in viewsMetaList) {
                    val viewId = viewsMeta.viewId
                    if (viewId != null && viewId == SharedPrefUtil.getLong(
                            AppUtil.getPrefDefaultKey() + "_" + MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_ID_KEY)) {
                        RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - if Routes here pp  case updateFilterMenu--\$\$\$\$\$\$\$\$\$\$\$\$\$\$---> "+
                                viewsMeta.viewName)
                        SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" +
                                Constants.LAST_VISITED_VIEW_NAME_KEY, viewsMeta.viewName!!)
                        break
                    }
                }
            }

        // A cached id of 0 takes the fallback branch.
        if (mainPresenter.lastVisitedViewIDFromCache != 0L){
                MainPresenter.selectedViewMenuItem?.mainMenuItemName = SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" +
                        Constants.LAST_VISITED_VIEW_NAME_KEY)
                RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG" +
                "<--- viewsCacheHandling() ~  getLastVisitedViewNameFromCache is not view id  >>> "+
                MainPresenter.viewsMetaPresenter.getViewNameForSelectedModule(mainPresenter.lastVisitedModuleIDFromCache,mainPresenter.lastVisitedViewIDFromCache))
            RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG" +
                "<--- viewsCacheHandling() ~  getLastVisitedViewNameFromCache is not view name >>> "+
                SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" +
                        MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" +                           Constants.LAST_VISITED_VIEW_ID_KEY) +" ")
            MainPresenter.selectedViewMenuItem?.mainMenuItemID = SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" +
                    MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" +
                    Constants.LAST_VISITED_VIEW_ID_KEY)
            }
            else {
                RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - A "+"viewsCacheHandling() ~-\$\$\$\$\$\$\$\$\$\$\$\$\$\$--> ")
                // NONE with id 0 is not saved by updateViewMenu, which needs a non-zero id.
                if (mainPresenter.selectedModuleFiltersNameList.size == 0) {
                    MainPresenter.selectedViewMenuItem?.mainMenuItemName =
                        RIQStringsConstants.getInstance().NONE
                    MainPresenter.selectedViewMenuItem?.mainMenuItemID = 0L
                } else {
                    RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - B "+"viewsCacheHandling() ~-\$\$\$\$\$\$\$\$\$\$\$\$\$\$--> ")
                    MainPresenter.selectedViewMenuItem?.mainMenuItemName =
                        mainPresenter.selectedModuleFiltersNameList[0]
                    MainPresenter.selectedViewMenuItem?.mainMenuItemID =
                        mainPresenter.selectedModuleFiltersIDList[0]
                    MainPresenter.selectedViewMenuItem?.mainMenuItemCategory =
                        mainPresenter.selectedModuleFiltersCategoryList[0].toString()

                }
            }
        RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - viewsCacheHandling"+" case updateFilterMenu-->${MainPresenter.selectedViewMenuItem?.mainMenuItemName}")
        updateViewMenu()
    }

    /**
     * Picks the sort field, then calls updateSortMenu. A cached sort name restores the id and
     * order from prefs, with ascending as the default order; otherwise the first sortable field is
     * used, so the module needs at least one.
     */
    internal fun sortByCacheHandling(){
        mainPresenter.getSortableFieldsForSelectedModule()
            if (mainPresenter.lastVisitedSortByNameFromCache != null){
                MainPresenter.selectedSortMenuItem!!.mainMenuItemID = SharedPrefUtil.getLong(MainPresenter.selectedModMenuItem?.mainMenuItemName +
                        "_" + MainPresenter.selectedViewMenuItem?.mainMenuItemName + "_" + Constants.LAST_VISITED_SORTBY_ID_KEY)
                MainPresenter.selectedSortMenuItem!!.mainMenuItemName =
                    mainPresenter.lastVisitedSortByNameFromCache
                MainPresenter.selectedModuleSortOrder = SharedPrefUtil.getString(MainPresenter.selectedModMenuItem?.mainMenuItemName + "_" +
                        MainPresenter.selectedViewMenuItem?.mainMenuItemName + "_" + Constants.LAST_VISITED_SORTBY_ORDER_KEY,Constants.SORT_BY_ORDER_ASCENDING)!!
                RouteIQLogger.log(0, "D_FLOW", "<--- $TAG - sortByCacheHandling case 1 if "+MainPresenter.selectedSortMenuItem!!.mainMenuItemName+" ")

            }
            else {
                MainPresenter.selectedSortMenuItem!!.mainMenuItemID =
                    mainPresenter.selectedModuleSortIDList[0]
                MainPresenter.selectedSortMenuItem!!.mainMenuItemName =
                    mainPresenter.selectedModuleSortNameList[0]
                RouteIQLogger.log(0, "D_FLOW", "<--- $TAG - sortByCacheHandling case 2 else "+MainPresenter.selectedSortMenuItem!!.mainMenuItemName+" ")

            }
        updateSortMenu()
    }

  /**
   * Opens the near me sheet with the module, view and first-open flag. The record name is added
   * only when the details fragment has one; a missing details fragment throws and is logged.
   */
  fun showNearMeBottomSheetView(isFirstOpen:Boolean){
      val nearMeBottomSheetDialogFragment = NearMeBottomSheetDialogFragment()
      val args:Bundle = Bundle()
      if (MainPresenter.selectedModMenuItem?.mainMenuItemID != null) {
          args.putLong(Constants.MODULE_MENU_ID_SELECTED_KEY, MainPresenter.selectedModMenuItem?.mainMenuItemID!!)
      }
      args.putSerializable(Constants.MODULE_MENU_NAME_SELECTED_KEY, MainPresenter.selectedModMenuItem?.mainMenuItemName as Serializable?)
      if (MainPresenter.selectedViewMenuItem?.mainMenuItemID != null) {
          args.putLong(Constants.FILTER_VIEW_ID_SELECTED_KEY, MainPresenter.selectedViewMenuItem?.mainMenuItemID!!)
      }
      args.putBoolean(Constants.IS_FIRST_OPEN,isFirstOpen)
      try {
          if (mainPresenter.detailsFragment!!.selectedRecordName != null) {
              args.putString(Constants.CURRENT_RECORD_NAME_SELECTED,mainPresenter.nearByRecordName)
          }
      } catch (e: Exception) {
          RouteIQLogger.log(0,TAG," showNearMeBottomSheetView() ----> selected Record Name is Null <------")
      }
      nearMeBottomSheetDialogFragment.arguments = args
      nearMeBottomSheetDialogFragment.show(supportFragmentManager,NearMeBottomSheetDialogFragment.TAG)
  }

    /**
     * Adds the fragment to bottomSheetFrame with an unnamed back stack entry, so popping the back
     * stack removes it.
     */
    fun fragmentManager(fragment: Fragment){
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.bottomSheetFrame, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()

    }

    override fun updateNearMeRadiusTextViewValue(nearMeSelectedDistance: Int) {
        if (nearMeUnit != null) {
            nearmeToolbarRadiusValue.text =
                AppUtil.getUnitText(nearMeSelectedDistance.toString(), nearMeUnit.toString())
        } else {
            RouteIQLogger.log(0, "TEMP_LOGS" ,"<---updateNearMeRadiusTextViewValue--nearMeUnit is null- --->")
        }
    }

    /**
     * Back handling by priority, first match wins: global search, search dialog, details page,
     * saved routes, favourite place search, settings, favourite places, routes, clear actions, app
     * update, two stacked frames, search mode, then an exit prompt. Nothing happens while a load
     * blocks back.
     */
    private fun handleBackPress() {

        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG - onBackPressed --->"
        )

        if (isBackButtonAllowed)
            if (globalSearchFragmentFrame.visibility == View.VISIBLE) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from GlobalSearchFragment"
                )
                // The launch mode comes from the search fragment's arguments; valueOf throws for
                // an unknown name.
                val searchFragment = supportFragmentManager.findFragmentByTag("GlobalSearchFragment")
                val searchLaunchModeName = searchFragment
                    ?.arguments
                    ?.getString(Constants.GLOBAL_SEARCH_LAUNCH_MODE)
                val searchLaunchMode = if (
                    searchFragment != null &&
                    searchFragment.arguments != null &&
                    searchLaunchModeName != null
                ) {
                    GlobalSearchLaunchMode.valueOf(searchLaunchModeName)
                } else {
                    null
                }

                // Route stop search closes only the overlay inside the stop dialog; other modes
                // close global search.
                val stopSearchCoordinator = if (searchLaunchMode == GlobalSearchLaunchMode.ROUTE_STOP_SEARCH) {
                    (supportFragmentManager.findFragmentByTag("AddEditStopDialogFragment") as? AddEditStopDialogFragment)
                        ?.stopSearchCoordinator
                } else {
                    null
                }

                if (stopSearchCoordinator != null) {
                    stopSearchCoordinator.closeSearchOverlay()
                } else {
                    mainPresenter.globalSearchController.closeGlobalSearch()
                }

            } else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQSearchRecordDialogFragment) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed bottomsheet RIQSearchRecordDialogFragment"
                )
                supportFragmentManager.popBackStackImmediate()
            } else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment &&
                supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment") != null
            ) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from RIQRecordDetailsFragment"
                )
                selectedMarkerID = 0

                // A visible details page handles back itself; a hidden tagged one is popped here,
                // followed by the bar refresh, a pending list reload and reopening search when it
                // came from search.
                val bottomSheetDetailsFragment = supportFragmentManager
                    .findFragmentById(R.id.records_listing_bottom_sheet_frame) as? RIQRecordDetailsFragment
                if (bottomSheetDetailsFragment != null) {
                    bottomSheetDetailsFragment.onSystemBackPressed()
                } else {
                    val taggedDetailsFragment =
                        supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment") as? RIQRecordDetailsFragment
                    mainInstance.supportFragmentManager.popBackStackImmediate(
                        "RIQRecordDetailsFragment",
                        POP_BACK_STACK_INCLUSIVE
                    )
                    updateMenuBarsForVisiblePage()
                    mainPresenter.consumePendingListFragmentReloadIfAny()
                    if (taggedDetailsFragment?.openedFromSearch == true) {
                        mainPresenter.globalSearchController.reopenGlobalSearchIfHidden()
                    }
                }

            } else if (supportFragmentManager.findFragmentByTag(RIQSavedRoutesDialogFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from  RIQSavedRoutesDialogFragment"
                )
                // The fragment instances in these branches are created only to read their TAG for
                // the lookup and the pop.
                mainInstance.supportFragmentManager.popBackStack(
                    RIQSavedRoutesDialogFragment().TAG,
                    POP_BACK_STACK_INCLUSIVE
                )
            } else if (supportFragmentManager.findFragmentByTag(RIQFavPlaceSearchFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from RIQFavPlaceSearchFragment"
                )
                mainInstance.supportFragmentManager.popBackStack(
                    RIQFavPlaceSearchFragment().TAG,
                    POP_BACK_STACK_INCLUSIVE
                )
            } else if (supportFragmentManager.findFragmentByTag(RIQSettingsDialogFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from RIQSettingsDialogFragment"
                )
                supportFragmentManager.popBackStackImmediate()
            } else if (supportFragmentManager.findFragmentByTag(RIQFavouritePlaceFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from  RIQFavouritePlaceFragment"
                )
                mainInstance.supportFragmentManager.popBackStack(
                    RIQFavouritePlaceFragment().TAG,
                    POP_BACK_STACK_INCLUSIVE
                )
            } else if (supportFragmentManager.findFragmentByTag(RIQRoutesFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from   RIQRoutesFragment"
                )
                // The !! needs the routes fragment instance. Back is ignored while it shows
                // progress; otherwise its back button is clicked.
                val routesFragment = RIQRoutesFragment.routesFragmentInstance!!.isProgressVisible()
                if (!routesFragment) {
                    mainPresenter.routesDetailsFragment?.backBtn?.performClick()
                }
            } else if (clearActionSubmenuLayout.visibility == View.VISIBLE) {
                // Clears the selection and near mode through their own click handlers.
                clearTV.performClick()
                nearme_close_img!!.performClick()
            } else if (supportFragmentManager.findFragmentByTag(RIQAppUpdateFragment.TAG) != null) {
                // Back is ignored while the app update screen is shown
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from RIQAppUpdateFragment"
                )
            } else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) != null &&
                supportFragmentManager.findFragmentById(R.id.bottomSheetFrame) != null
            ) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<---$TAG - onBackPressed from else --- popBackStackImmediate---"
                )
                supportFragmentManager.popBackStackImmediate()
            } else if (isFilterBy) {
                try {
                    // Search mode exits through the search back button's own listener.
                    routesSeachBackButton.performClick()
                } catch (ex: Exception) {
                    RouteIQLogger.log(
                        4,
                        RouteIQLogger.RIQ_EXCEPTION,
                        " --->$TAG<---  onBackPressed() ~  " +
                                "records_listing_bottom_sheet_frame is null and isFilterby true > " +
                                "reloadDefaultRecords- " + ex.message + " --->"
                    )
                }
            } else {
                // With no page left to close, asks whether to exit; onPositiveBtnClick and
                // onNegativeBtnClick handle the answer.
                RIQAlertDialogUtil.getInstance(mainInstance)
                    .showAlertDialog(
                        this,
                        RIQStringsConstants.getInstance().WANT_TO_EXIT,
                        RIQStringsConstants.getInstance().YES,
                        RIQStringsConstants.getInstance().NO,
                        null,
                        false
                    )
            }
    }

    /**
     * Creates the map and starts its async load with this as the ZMapsCallback; onMapReady or
     * onMapLoadFailed follows. A debug switch can force the failure path first.
     */
    fun initMapViews() {
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG - initMapViews -->"
        )
        MapCrashFallbackUtil.logMapInitAttempt(TAG)

        if (MapCrashFallbackUtil.shouldForceMapFailure()) {
            handleMapFailure(
                "debugForcedFailure",
                RuntimeException("Forced map-renderer failure for debug testing"),
                null
            )
        }

        try {
            // zmapMap is assigned here, before onMapReady replaces it with the instance the SDK
            // hands back.
            zmapMap = ZMap(Constants.MAPVIEW, this, RouteIQApp.zMapsSDK)
            zmapMap.loadMap(this)
            zmapMap.minZoom = 2f
        } catch (e: Exception) {
            // Construction or load failures are reported to Apptics and sent to the shared
            // fallback.
            AppticsUtil.addEvent("MAP_LOAD_NOT_SUPPORTED",
                JSONObject().apply {
                    put("event_name", "initMapViews")
                    put("file", TAG)
                    put("exception", e.message)
                })
            handleMapFailure("initMapViews", e, null)
        }
    }

    /**
     * Retries the load for the current map object.
     */
    override fun loadMap() {
        try {
            zmapMap.loadMap(this)
        } catch (e: Exception) {
            handleMapFailure("loadMap", e, null)
        }
    }

    /**
     * Finishes setup once the map exists: creates the explore presenter, colour views controller
     * and MapUtil, which others read through the companion, applies the saved style and traffic,
     * binds map listeners and turns off rotation.
     */
    override fun onMapReady(zmap: ZMap?) {
        try {
            zmapMap = zmap!!
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - onMapReady $zmapMap --->"
            )

            explorePresenter = RIQExplorePresenter()
            colorViewsController = RIQColorViewsController()
            mapUtil = MapUtil(zmapMap)
            // Map coordinates use six decimal digits.
            zmapMap.decimalDigitsLength = 6
            //get map style from shared preference
            if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == null) {
                // No saved style means street; saved satellite and street map to their styles, and
                // any other stored value leaves the style as it is.
                zmapMap.setGMapStyle(com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP)
                RIQMapSettingsFragment.getInstance().setMapStyleStreet()
            } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) != null && SharedPrefUtil.getString(
                    Constants.MAP_STYLE_SELECTED
                ) == Constants.MAP_STYLE_SATELLITE_PREF
            ) {
                zmapMap.setGMapStyle(com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.SATELLITE_LABEL)
                RIQMapSettingsFragment.getInstance().setMapStyleSatellite()
            } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == Constants.MAP_STYLE_STREET_PREF) {
                zmapMap.setGMapStyle(com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP)
                RIQMapSettingsFragment.getInstance().setMapStyleStreet()
            }

            //get traffic switch value from shared preference
            if (SharedPrefUtil.getBoolean(Constants.TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF)) {
                zmapMap.showTraffic(true)
                RIQMapSettingsFragment.getInstance().trafficSwitchOn()
            } else {
                zmapMap.showTraffic(false)
                RIQMapSettingsFragment.getInstance().trafficSwitchOff()
            }

            // The listener objects are not kept; creating them binds this activity's marker,
            // camera and long-press callbacks to the map.
            var mapMarkerClickListener = ZMapsListener(zmapMap, this as ZMapsListener.OnMarkerClickListener)
            var mapCameraMoveEventListner = ZMapsListener(zmapMap, this as ZMapsListener.OnCameraTouchListener)
            var mapLongPressListener = ZMapsListener(zmapMap, this as ZMapsListener.OnMapLongPress)
            zmapMap.allowRotate(false)
            // On the Google vendor the attribution is moved by the logo margins so overlays do not
            // cover it.
            if (RouteIQApp.zMapsSDK.mapVendor == ZMapsSDK.ZMapsVendor.GOOGLE.value) {
                val topMargin: Int =
                    applicationContext.resources.getDimension(R.dimen.top_margin_for_logo).toInt()
                val leftMargin: Int =
                    applicationContext.resources.getDimension(R.dimen.left_margin_for_logo).toInt()
                zmapMap.repositionAttribution(
                    0,
                    leftMargin, topMargin, 0, 0
                )
            }
        } catch (e: Exception) {
            AppticsUtil.addEvent("MAP_LOAD_NOT_SUPPORTED",
                JSONObject().apply {
                    put("event_name", "onMapReady")
                    put("file", TAG)
                    put("exception", e.message)
                })
            handleMapFailure("failure in onMapReady  ", e, null)
        }
    }

    /**
     * Skipped until the map has loaded; true keeps the current location marker.
     */
    override fun clearMap() {
        if (zmapMap.isMapLoaded) {
            zmapMap.clearMap(true)
        }
    }

    override fun clearMap(excemptCurrentLocation: Boolean) {
        if (zmapMap.isMapLoaded) {
            zmapMap.clearMap(excemptCurrentLocation)
        }
    }

    override fun onResume() {
        super.onResume()

        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG -  onResume --->"
        )

        // Forwards lifecycle events to the map view once the map exists.
        if (isZMapInitialized() && zmapMap.zMapview != null)
            zmapMap.zMapview?.onResume()


        // Dispatchers.Main posts the launch, so onResumeCheckSpeed runs after this method returns, and
        // after hasSaveInstanceState has already been set to false.
        CoroutineScope(Dispatchers.Main).launch {
           onResumeCheckSpeed()
        }
        hasSaveInstanceState = false
    }

    /**
     * The bundle is emptied after super writes to it, so a recreated activity gets no saved view
     * or fragment state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG - onSaveInstanceState   ==>"
        )

        super.onSaveInstanceState(outState)
        outState.clear()
    }

    override fun onStart() {
        // The connectivity receiver is registered before super.onStart and removed in onStop.
        val statusFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkchangeListner, statusFilter)
        super.onStart()

        if (isZMapInitialized())
                zmapMap.zMapview?.onStart()
    }

    override fun onStop() {
        unregisterReceiver(networkchangeListner)

        super.onStop()

        if (isZMapInitialized())
                zmapMap.zMapview?.onStop()

    }

    override fun onPause() {
        super.onPause()

        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG --- onPause --->"
        )

        if (isZMapInitialized())
                zmapMap.zMapview?.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()

        if (isZMapInitialized())
                zmapMap.zMapview?.onDestroy()

    }

    override fun onLowMemory() {
        super.onLowMemory()

        if (isZMapInitialized())
                zmapMap.zMapview?.onLowMemory()

    }

    /**
     * Reports the SDK's failure with its error code, then runs the shared fallback.
     */
    override fun onMapLoadFailed(exception: Exception?, errorCode: ZMapsErrorCode?) {
        AppticsUtil.addEvent("MAP_LOAD_NOT_SUPPORTED",
            JSONObject().apply {
                put("event_name", "onMapLoadFailed")
                put("file", TAG)
                put("exception", exception?.message)
                put("errorCode", errorCode)
            })
        handleMapFailure("onMapLoadFailed", exception, errorCode)
    }

    /**
     * Delegates to MapCrashFallbackUtil with the map FABs that exist; its closing lambda hides
     * map_frame and the load bar.
     */
    private fun handleMapFailure(stage: String, exception: Throwable?, errorCode: ZMapsErrorCode? = null) {
        MapCrashFallbackUtil.handleMapFailure(
            this,
            TAG,
            stage,
            exception,
            errorCode,
            listOfNotNull(lassoBtn, selectAllFab, colorViewsFab)
        ) {
            findViewById<View>(R.id.map_frame)?.visibility = View.GONE
            horizontalProgressBar?.visibility = View.GONE
        }
    }

    /**
     * The current location marker collapses the sheet, reapplies the current zoom at or above
     * DEFAULT_MAP_ZOOM_17 or sets DEFAULT_MAP_ZOOM below it, then runs the long-press flow from
     * that point. Other markers open record details only while no details marker is held.
     */
    override fun onMarkerClick(zMap: ZMap?, zMarker: ZMarker?) {
        if (zMarker != null && zMarker.markerId == "CurrentLocationMarker") {
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            val location = Location("")
            location.latitude = zMarker.lat
            location.longitude = zMarker.lon
            val zoom = zmapMap.currentZoom
            if (zoom >= Constants.DEFAULT_MAP_ZOOM_17) {
                mapUtil.setGMapsZoom(zoom)
            } else {
                zmapMap.setZoom(Constants.DEFAULT_MAP_ZOOM)
            }
            longPressAction(zMap!!, zMarker.lat, zMarker.lon, true)
        } else {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - not a location marker " + " onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "-" + zMap + " , " + zMarker!!.markerId + " --->")
            if (recDetailMarker == null) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "-" + zMap + " , " + zMarker.markerId + " --->")
                // In explore, a record tap saves the bounds and sheet state and stops camera-idle
                // fetches.
                if (mainPresenter.isSelectedModuleExplore() == true) {
                    if (zMarker.markerId != zMap?.currentLocationMarker?.markerId) {
                        allowCameraIdle = false
                        explorePresenter.lastSuccessBounds = zmapMap.currentBounds
                        explorePresenter.oldBottomSheetState = bottomSheetBehavior!!.state
                    }
                }
                try {
                    for (moduleID in moduleIdList) {
                        if (zMarker.markerId?.contains(moduleID.toString()) == true) {
                            // The marker id holds the module id and the record id, separated by "_"
                            val markerIdStr = zMarker.markerId!!
                            // The id splits at "_"; an id like "202_45" gives record id 45 at
                            // index 1.
                            val markerRecordIDAndRecordName = markerIdStr.split("_")
                            val markerID = markerRecordIDAndRecordName[1].toLong()
                            RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "-" + markerRecordIDAndRecordName + " , " + markerID + " , " + zMarker.snippet + " --->")
                            // Opens the listing half-expanded and fits the marker above the sheet.
                            showSubmenuFrameWhenDragging()
                            bottomsheetRecordListingFrame.visibility = View.VISIBLE
                            if (colorViewsController.selectedColorView != null) {
                                colorViewsController.closeCriteriaListFragment()
                            }
                            mainInstance.setBottomSheetBottomMargin(0)
                            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                            fitMarkerToHalfExpandedState(zMarker)
                            // On the routes page nothing more happens.
                            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                                return
                            }
                            // Near modes fetch details with NEAR_ME; the near-me target marker is
                            // skipped.
                            if (isNearby && mainPresenter.nearby_recordsListing.isNotEmpty()) {
                                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " -  1 " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "- " + zMap + " , " + zMarker + " --->")
                                mainPresenter.fetchRecordDetails(moduleID, markerID, zMarker.snippet, Constants.NEAR_ME)
                            } else if (isNearMe && mainPresenter.nearme_recordsListing.isNotEmpty() && zMarker != mainPresenter.nearMeTargetMarker) {
                                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + "  - 2 " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "- " + zMap + " , " + zMarker + " --->")
                                mainPresenter.fetchRecordDetails(moduleID, markerID, zMarker.snippet, Constants.NEAR_ME)
                            } else {
                                if (mainPresenter.diaryListing.isNotEmpty() && isDiary) {
                                    RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - 3 " + "Diary listing " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "- " + zMap + " , " + zMarker + " --->")
                                    if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                                        isFromRoutesFrgmnt = true
                                    } else {
                                        // Diary uses the module id from the first part of the
                                        // marker id.
                                        mainPresenter.fetchRecordDetails(markerRecordIDAndRecordName[0].toLong(), markerID, zMarker.snippet, Constants.DIARY)
                                    }
                                } else if (zMarker != mainPresenter.nearMeTargetMarker || mainPresenter.routesDetailsFragment != null) {
                                    // Plain records fetch details unless the list shows routes.
                                    if (mainPresenter.listFragment?.recordsType != RIQRecordTypeEnum.ROUTES.value) {
                                        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - 5 " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "- " + moduleID + " , " + markerID + " , " + zMarker.snippet + "--->")
                                        mainPresenter.fetchRecordDetails(moduleID, markerID, zMarker.snippet, Constants.RECORDS)
                                    }
                                }
                            }
                            // The loop stops at the first matching module. The map recentres and
                            // keeps the marker unless it is already selected or the tap came from
                            // the routes page.
                            if (selectedMarkerID == markerID) {
                                break
                            } else if (isFromRoutesFrgmnt) {
                                break
                            } else {
                                zmapMap.setCenter(zMarker.lat, zMarker.lon)
                                recDetailMarker = zMarker
                                break
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // A malformed marker id fails in toLong and is logged.
                    RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION, " --->" + TAG + "<---  returnSelectedMarkersRecordArray() ~ markerID String > toLong exception - " + ex.message + " --->")
                }
            }
        }
    }

    /**
     * Styles the lasso polygon, then hands it to the lasso presenter.
     */
    override fun onShapeDrawn(zMapsShape: ZMapsShape?) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - " + "onShapeDrawn" + " - " + zMapsShape + " ---> ")
        zMapsShape?.setStrokeWidth(3f)
        zMapsShape?.setStrokeColor(getColor(R.color.colorPrimary))
        zMapsShape?.setFillColor(getColor(R.color.riqNearMeBoundsColor))
        zMapsShape?.setOpacity(1)
        zMapsShape?.setFill(true)
        lassoPresenter.onShapeDrawn(zMapsShape)
    }

    /**
     * Plots the module's records with colour view, deals or default markers, in that priority,
     * fits the camera, clears the details marker and keeps the markers for select-all and later
     * fits.
     */
    override fun loadGroupMarkers(moduleID: Long?, recordsListings: ArrayList<Records>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "   --->" + TAG + "<--- loadGroupMarkers() ---> ")
        val moduleAPIName = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.moduleName
        val moduleCRMApiName = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.crmModuleApiName
        val tmpZMarkersList: ArrayList<ZMarker>
        if (colorViewsController.selectedColorView != null) {
            tmpZMarkersList = mapUtil.loadColorviewMarkers(colorViewsController.colorCodeVsMarkerIcon, recordsListings)
        } else if (moduleCRMApiName == Constants.DEALS || moduleAPIName == Constants.DEALS) {
            tmpZMarkersList = mapUtil.loadDealsBulkMarkers(recordsListings)
        } else {
            tmpZMarkersList = mapUtil.loadDefaultGroupMarkers(moduleID, recordsListings)
        }
        fitToMarkersBasedOnState(tmpZMarkersList)
        recDetailMarker = null
        markersList = tmpZMarkersList
    }

    override fun loadGroupMarkers(markerGroupID: Long?, zMarkerArrayList: ArrayList<ZMarker>, zMarkersOption: ZMarkersOption, icon: Int?, iconColor: Int?) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "   --->" + TAG + "<--- fitToMarkers HHH ")
        // Fixed zoom and radius options for this marker group.
        zMarkersOption.setZoom(10)
        zMarkersOption.setRadius(20)
        // A null group id becomes the string "null".
        zmapMap.addMarkers(markerGroupID.toString(), zMarkerArrayList, zMarkersOption)
        fitToMarkersBasedOnState(zMarkerArrayList)
    }

    override fun addMarker(zMarker: ZMarker) {
        zmapMap.addMarker(zMarker)
    }

    override fun updateMarker(zMarker: ZMarker) {
        zmapMap.updateMarker(zMarker)
    }

    override fun showRoutes(isDrawRoute: Boolean, listofRouteObjects: ArrayList<com.zoho.riq.routes.model.RouteObject>) {
        this.isDrawRoute = isDrawRoute
        routesList = listofRouteObjects
        // Fresh list for this call; drawRoutes fills it.
        routeObjectList = ArrayList()
        val emptyPolylinesRoutesList = ArrayList<com.zoho.riq.routes.model.RouteObject>()
        RouteIQLogger.log(2, RouteIQLogger.RIQ_APP_DATA, "   --->" + TAG + "<--- showRoutes() ~  routesList size > " + routesList.size + " ")
        var emptyPolyline = false
        var hasUnavailableRoute = false
        for (routeObj in routesList.indices) {
            // Each route takes one of three paths. Available without a polyline, it is collected
            // for a later fetch. Available with a polyline, it is drawn by its index in the list.
            // Not available, drawRoutes runs once after the loop. A null routeAvailable
            // throws.
            if (routesList[routeObj].precisePolyline == null && routesList[routeObj].routeAvailable!!) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<//////--" + routesList[routeObj].displayName + " ------> has no polyline -->")
                emptyPolylinesRoutesList.add(routesList[routeObj])
                emptyPolyline = true
            } else if (routesList[routeObj].precisePolyline != null && routesList[routeObj].routeAvailable!!) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "--->" + TAG + "----->B-DRT_issue ---" + routesList[routeObj].displayName + " ------> has polyline drawSingleRoute -->")
                mainPresenter.drawSingleRoute(routesList[routeObj].precisePolyline!!, routeObj)
            } else {
                RouteIQLogger.log(2, RouteIQLogger.RIQ_APP_DATA, "   --->" + TAG + "<---C-DRT_issue --" + routesList[routeObj].displayName + "  drawRoutes() ~  plot only the markers ")
                hasUnavailableRoute = true
            }
        }
        // drawRoutes then walks the whole routes list, not only the unavailable routes.
        if (hasUnavailableRoute) {
            drawRoutes()
        }
        // The progress ends and menus enable whether or not polylines are still missing.
        hideProgressBar()
        isModuleAndFiltersViewEnabled(true)
        /**
         * if the emptyPolyline is true which gives the intended value of no polylines and markers are drawn for the routes
         * then call the fetchDiaryPolylines from the showRoutes()
         */
        if (emptyPolyline) {
            // Missing polylines are fetched only in the diary module.
            if (mainPresenter.isSelectedModuleDiary() != null && mainPresenter.isSelectedModuleDiary()!!) {
                RouteIQLogger.log(4, RouteIQLogger.RIQ_APP_DATA, "emptyPolyline here <-- fetchDiaryPolylines HOLD -->")
                mainPresenter.fetchDiaryPolylines(emptyPolylinesRoutesList)
                RouteIQLogger.log(4, RouteIQLogger.RIQ_APP_DATA, "<-- fetchDiaryPolylines called -->")
            }
        }
    }

    /**
     * Replaces the map with a heat map or cluster layer of the records that have both coordinates,
     * using marker ids "moduleId_recordId", then fits with medium padding and the peek height at
     * the bottom.
     */
    override fun loadHeatMapOrClusterOnMap(recordsListings: ArrayList<Records>, isHeatMap: Boolean) {
        val zMarkerList= ArrayList<ZMarker>()

        for(i in 0 until recordsListings.size) {
            if(recordsListings[i].lat != null && recordsListings[i].lon != null) {
                val zMarker = ZMarker(
                    recordsListings[i].moduleId.toString() + "_" + recordsListings[i].recordID,
                    recordsListings[i].lat!!, recordsListings[i].lon!!
                )
                zMarker.markerSize = applicationContext.resources.getDimension(R.dimen.marker_size_dimens).toInt()
                zMarkerList.add(zMarker)
            }
        }
        val option:ZMarkersOption
        val id:String

        if(isHeatMap){
            option = ZMarkersOption(ZMarkersOption.ZMarkerType.HEATMAP)
            id = Constants.REPORTS_HEATMAP_ID
        }else{
            option = ZMarkersOption(ZMarkersOption.ZMarkerType.CLUSTER)
            // Cluster markers use the blue default icon.
            option.setIcon(R.drawable.rq_def_marker_blue, ZMarker.ZMarkerIconType.Drawable)
            option.setIconColor("#FF0000")
            id = Constants.REPORTS_CLUSTER_ID
        }
        // clearMap keeps the current location marker.
        mainInstance.clearMap()
        zmapMap.addMarkers(id,zMarkerList,option)
        fitToMarkers(zMarkerList,BoundingBoxPadding(getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), bottomSheetBehavior!!.peekHeight))

    }

    override fun getMarkerWithId(markerID: String): Any? {
        return zmapMap.getMarker(markerID)
    }

    override fun setMapZoom(zoom: Int){
        zmapMap.setZoom(zoom)
    }

    override fun animateToCenter(lat: Double, lon: Double, zoom: Int, customAnimation: CustomAnimation) {
        zmapMap.animateToCenter(lat,lon,zoom,customAnimation)
    }

    override fun fitToMarker(zMarker: ZMarker) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- A")
        zmapMap.fitToMarker(zMarker)
    }

    override fun fitToMarker(zMarker: ZMarker, padding: BoundingBoxPadding) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- B")
        zmapMap.fitToMarker(zMarker,padding,true )
    }

    override fun fitToMarkers(zMarkersList: List<ZMarker>) {

        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- C")
        zmapMap.fitToMarkers(zMarkersList)
    }

    fun sendFeedback(){
        RouteIQLogger.log(0, "RIQ_DATA", "<---sendFeedback rom Retry Screen " + "----")
        // Attach the trimmed log file, if there is one, before opening the Apptics feedback screen
        if (RouteIQLogger.logFile != null) {
            AppUtil.trimFileToRetainLast_N_MbsOfData(RouteIQLogger.logFile!!, Constants.LOG_FILE_SIZE_LIMIT_IN_MB)
            AppticsLogs.addLogFile(RouteIQLogger.logFile!!)
            // Logcat availability only changes the log line; the file is attached either way.
            if (RouteIQLogger.isLogcatAvailable())
                RouteIQLogger.log(0, "RIQ_DATA","<---sendFeedback: logcat available, logs being attached to feedback----")
            else
                RouteIQLogger.log(0, "RIQ_DATA","<---sendFeedback: logcat unavailable (may be OEM ROM restriction), empty logs file----")
        } else {
            RouteIQLogger.log( 0, "RIQ_DATA","<---sendFeedback: log file not initialized----")
        }
        AppticsUtil.openFeedback(this)
    }

    /**
     * Shows the retry dialog once, found by tag, with callbacks wired to the fragment and this
     * activity; hiding dismisses it if present.
     */
    override fun showRetryScreen(show: Boolean, title: String?, description: String?) {
        val retryFragmentTAG = RIQRetryScreenFragment().retryFragmentTag
        if (show) {
            // Show retry screen
            if (supportFragmentManager.findFragmentByTag(retryFragmentTAG) == null) {
                val fragment = RIQRetryScreenFragment.newInstance(title, description)
                fragment.setListener(RetryScreenCallbacks(fragment, this))
                retryFragment = fragment
                retryFragment?.show(supportFragmentManager, retryFragmentTAG)
            }
        } else {
            // Remove retry screen
            val retryFragment = supportFragmentManager.findFragmentByTag(retryFragmentTAG)
            if (retryFragment != null) (retryFragment as DialogFragment).dismiss()
        }
    }

    override fun fitToMarkers(zMarkerArrayList: ArrayList<ZMarker>) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- D")
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers $zMarkerArrayList")
        zmapMap.fitToMarkers(zMarkerArrayList)
    }

    override fun fitToMarkers(zMarkersList: List<ZMarker>, padding: BoundingBoxPadding) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- E")
        zmapMap.fitToMarkers(zMarkersList,padding,CustomAnimation(1000))
    }

    override fun fitToShape(zMapsShape: ZMapsShape?, padding: BoundingBoxPadding) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- F")
        zmapMap.fitToShape(zMapsShape,padding,CustomAnimation(1000))
    }

    override fun fitToShapes(
        zMapsShapesList: List<ZMapsShape?>?,
        padding: BoundingBoxPadding
    ) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- G")
        zmapMap.fitToShapes(zMapsShapesList,padding,CustomAnimation(1000))
    }

    /**
     * Fits markers above the sheet: small left, big right and medium top padding, with the peek
     * height at the bottom when collapsed or HALF_EXPAND_PADDING percent of screen height when
     * half-expanded. Other states leave the camera.
     */
    fun fitToMarkersBasedOnState(zMarkerArrayList: List<ZMarker>){

        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- H")
        dialog?.dismiss()
        val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
        val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
        val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
        val bottomPadding = bottomSheetBehavior!!.peekHeight

        val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)

        // State 4: collapsed
        if( bottomSheetBehavior != null && bottomSheetBehavior!!.state == 4 ) {
            // Leave room for the criteria list when it is shown
            val criteriaFragment = colorViewsController.colorViewsCriteriaListFragment
            // An open criteria list replaces the bottom padding with its own height.
            if(criteriaFragment != null && criteriaFragment.isAdded){
               padding.paddingBottom = getMarkersPaddingInPixel(Constants.PADDING_CRITERIA_PAGE_HEIGHT)
            }

            // Create-route fits its markers, a lasso selection fits the shapes, near modes fit the
            // near bounds, and others fit the markers.
            if (isCreateRouteFragment) {
                fitToMarkers(zMarkerArrayList, padding)
            }
            else if (lassoPresenter.lassoSelectedModulesMarkersArrayList.size != 0) {
                fitToShapes(mainInstance.lassoShapes!!, padding)
            } else if (!isNearMe && !isNearby) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkersBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - collapsed")
                fitToMarkers(zMarkerArrayList, padding)
            } else {
                RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkersBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - isNearMe or isNearBy")
                // fit to nearme bounds
                mainPresenter.fitToNearMeBounds()
            }
        // State 6: half expanded
        } else if (bottomSheetBehavior!!.state == 6) {
            RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- I")
            RouteIQLogger.log(0, "TEMP_LOGS", "<---"+ TAG + " - fitToMarkersBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - half_expanded")
            padding.paddingBottom = getBottomPadding(Constants.HALF_EXPAND_PADDING)
            if (isCreateRouteFragment){
                fitToMarkers(zMarkerArrayList, padding)
            }
            else if (lassoPresenter.lassoSelectedModulesMarkersArrayList.size != 0) {
                fitToShapes(mainInstance.lassoShapes!!, padding)
            }else{
                fitToMarkers(zMarkerArrayList, padding)
            }
        }
    }

    /**
     * Same padding rules as fitToMarkersBasedOnState, for one shape; other states do nothing.
     */
    fun fitToShapeBasedOnState(zMapsShape: ZMapsShape){
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- J")
        if (bottomSheetBehavior!!.state == 4){
            RouteIQLogger.log(0, "TEMP_LOGS", "<---"+ TAG + " - fitToShapeBasedOnState > " + " - collapsed")
            val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
            val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
            val bottomPadding = bottomSheetBehavior!!.peekHeight

            val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
            fitToShape(zMapsShape,padding)
        }else if(bottomSheetBehavior!!.state == 6){
            RouteIQLogger.log(0, "TEMP_LOGS", "<---"+ TAG + " - fitToShapeBasedOnState > - half_expanded")
            val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
            val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
            val bottomPadding = getBottomPadding(Constants.HALF_EXPAND_PADDING)
            val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
            fitToShape(zMapsShape,padding)
        }
    }

    /**
     * Always uses the half-expanded padding, whatever the sheet state.
     */
    fun fitShapeToHalfExpandedState(zMapsShape: ZMapsShape) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- K")
        val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
        val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
        val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
        val bottomPadding = getBottomPadding(Constants.HALF_EXPAND_PADDING)
        val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
        fitToShape(zMapsShape,padding)
    }

    /**
     * One marker: collapsed puts the peek height at the bottom, half-expanded 55 percent of screen
     * height, so 1100 px on a 2000 px screen. Other states animate to the marker at
     * ZOOM_MARKER_ON_MAP.
     */
    fun fitToMarkerBasedOnState(zMarker: ZMarker) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- L")
        RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkerBasedOnState > location marker")

        dialog?.dismiss()

        if (bottomSheetBehavior!!.state == 4) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkerBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - collpsed")
            val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
            val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val bottomPadding = bottomSheetBehavior!!.peekHeight

            val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
            fitToMarker(zMarker,padding)

        } else if (bottomSheetBehavior!!.state == 6) {
            RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- M")
            RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkerBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - half_expanded")
            val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
            val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val bottomPadding = getBottomPadding(55)

            val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
            fitToMarker(zMarker,padding)
        } else {
            RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitMarkerToHalfExpandedState > zMarkerArrayList reloadRecordMarkersOnMap - half_expanded")
            animateToCenter(zMarker.lat, zMarker.lon, Constants.ZOOM_MARKER_ON_MAP.toInt(), CustomAnimation(1000))
        }
    }

	/**
	 * Marks the marker as the open record, fits it above a half-expanded sheet, and keeps it in
	 * recDetailMarker.
	 */
	fun setCenterForRecordDetails(zMarker: ZMarker, keepIcon: Boolean = false) {
		RouteIQLogger.log(
				Log.INFO,
				"RIQ_DATA",
				"<---setCenterForRecordDetails() out-> $zMarker ${MainPresenter.getSelectedModMenuItem().mainMenuItemName}"
		)

		// keepIcon, or a diary marker from the routes page that already has an icon, keeps the
		// current icon.
		if (keepIcon) {
			RouteIQLogger.log(
					Log.INFO,
					"RIQ_DATA",
					"<---setCenterForRecordDetails() keepIcon -> $zMarker"
			)
		} else if (isFromRoutesFrgmnt && isDiary && zMarker.getIcon() != null) {
			RouteIQLogger.log(
					Log.INFO,
					"RIQ_DATA",
					"<---setCenterForRecordDetails() else-> $zMarker ${MainPresenter.getSelectedModMenuItem().mainMenuItemName}"
			)
		} else {
			// Explore picks an icon by map style; other modules, and a null explore flag, use the
			// orange default.
			if (mainPresenter.isSelectedModuleExplore() != null) {//this condition is used to select the marker icon and color on record details based on the modules(Tracker or Diary) popup
				if (mainPresenter.isSelectedModuleExplore()!!) {
					explorePresenter.setSelectedMarkerIconBasedOnMapStyle(zMarker)
				}
				else {
					zMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
				}
			} else {
				zMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
			}

			zMarker.setMarkerSize(
					resources.getDimension(R.dimen.marker_size_dimens).toInt()
			)
			RouteIQLogger.log(
					Log.INFO,
					"RIQ_DATA",
					"<---setCenterForRecordDetails() if -> $zMarker ${MainPresenter.getSelectedModMenuItem().mainMenuItemName}"
			)
		}

		updateMarker(zMarker)


		recDetailMarker = zMarker!!

		fitMarkerToHalfExpandedState(zMarker)
	}

	/**
	 * Fits the marker with half-expanded padding, then animates to it at ZOOM_MARKER_ON_MAP, so
	 * the final camera is the animated one.
	 */
	fun fitMarkerToHalfExpandedState(zMarker: ZMarker) {

		RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- N")
		if (dialog != null) {
			if (dialog != null)
				dialog!!.dismiss()
		}
		RouteIQLogger.log(
				0,
				"RIQ_DATA",
				"<--------fitMarkerToHalfExpandedState --------->"
		)
		fitToMarker(zMarker,  BoundingBoxPadding(
				getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
				getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
				getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
				getBottomPadding(55)
		)
		)
		animateToCenter(
				zMarker.lat,
				zMarker.lon,
				Constants.ZOOM_MARKER_ON_MAP.toInt(),
				CustomAnimation(1000)
		)
	}

	/**
	 * Fits routes above the sheet; only collapsed and half-expanded act.
	 */
	fun fitToRouteObjectBasedOnState(listOfRouteObjects: ArrayList<RouteObject>) {
		RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- O")
		RouteIQLogger.log(
				0,
				"RIQ_DATA",
				"<---fitToRouteObjectBasedOnState > listOfRouteObjects - $listOfRouteObjects"
		)

		if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
			zmapMap.fitToRouteObjects(
					listOfRouteObjects,
					BoundingBoxPadding(
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
							bottomSheetBehavior!!.peekHeight
					),
					true
			)
		} else if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
			zmapMap.fitToRouteObjects(
					listOfRouteObjects,
					BoundingBoxPadding(
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
							getBottomPadding( Constants.HALF_EXPAND_PADDING)
					),
					true
			)
		}
	}

	/**
	 * Toggles the lasso canvas: it is removed through the presenter when present, otherwise a new
	 * DrawingTool is added to map_frame. The colour views FAB is blocked while drawing.
	 */
	private fun lassoBtnAction() {
		canvasParent = findViewById(R.id.map_frame)
		drawingCanvas = DrawingTool(this, this)
		if (canvasAddedBool) {
			lassoPresenter.removeDrawingCanvas()
			if (colorViewsFab != null) {
				colorViewsFab!!.isClickable = true
			}
		} else {
			if (canvasParent != null) {
				canvasParent!!.addView(drawingCanvas)
			}
			canvasAddedBool = true
			if (colorViewsFab != null) {
				colorViewsFab!!.isClickable = false
			}
		}
		interChangeLassoButtonColors(canvasAddedBool)
	}

	/**
	 * Grey icon on white when off; white icon on the primary colour when on.
	 */
	fun interChangeLassoButtonColors(checked: Boolean) {
		if (!checked) {
			if (lassoBtn != null)
				lassoBtn!!.setColorFilter(
						getApplicationContext().getColor(R.color.riqGreyDarkText),
						PorterDuff.Mode.SRC_IN
				)
			if (lassoBtn != null)
				lassoBtn!!.backgroundTintList =
						ColorStateList.valueOf(Color.WHITE);
		} else {
			if (lassoBtn != null)
				lassoBtn!!.setColorFilter(applicationContext.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
			if (lassoBtn != null)
				lassoBtn!!.backgroundTintList =
						ColorStateList.valueOf(applicationContext.getColor(R.color.colorPrimary));
		}
	}

	fun interChangeSelectAllFabColors(checked: Boolean) {
		if (!checked) {
			if (selectAllFab != null)
				selectAllFab!!.setColorFilter(
						getApplicationContext().getColor(R.color.riqGreyDarkText),
						PorterDuff.Mode.SRC_IN
				)
			if (selectAllFab != null)
				selectAllFab!!.backgroundTintList =
						ColorStateList.valueOf(Color.WHITE);
		} else {
			if (selectAllFab != null)
				selectAllFab!!.setColorFilter(applicationContext.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
			if (selectAllFab != null)
				selectAllFab!!.backgroundTintList =
						ColorStateList.valueOf(applicationContext.getColor(R.color.colorPrimary));
		}
	}

	/**
	 * Converts the drawn screen points to map locations and builds the lasso polygon; the !! needs
	 * a list back. The canvas is then removed and the lasso button turned off.
	 */
	override fun onDrawingToolBarTouchEnded(screenCoordinatesArrayList: ArrayList<PointF>) {
		val locationArrayList = zmapMap.getLocationListFromScreenCoordinates(screenCoordinatesArrayList)


		// Build the lasso polygon from the drawn screen points
		val shape = ZMapsShape(Constants.LASSO_DRAWN_SHAPE_ID + "_" + lassoCount, ZMapsShape.ZMapsShapeType.POLYGON, locationArrayList!!)

		// Specify Styling for the shape
		shape.strokeWidth = 4.0f

		onShapeDrawn(shape)

		if (canvasParent != null) {
			canvasParent!!.removeView(drawingCanvas)
		}

		canvasAddedBool = false
		interChangeLassoButtonColors(canvasAddedBool)
	}

	private fun openSettingsDialog() {
		val settingsDialogFragment = RIQSettingsDialogFragment()
		if (supportFragmentManager.findFragmentByTag(settingsDialogFragment.TAG) == null) {
			settingsDialogFragment.show(supportFragmentManager, settingsDialogFragment.TAG)
		}
	}

	/**
	 * One request at a time: removes old location markers, then asks for a location if services
	 * are on, or hides the progress and asks to enable location. Mock locations are refused.
	 */
	fun curLocBtnAction() {
		if (isLocationRequested) {
			return
		}
		RouteIQLogger.log(
				0,
				RouteIQLogger.RIQ_APP_FLOW,
				"<--- $TAG - <---removeMarker  in  curLocBtnAction () }"
		)

		zmapMap.hideCurrentLocation();
		zmapMap.removeMarker("CurrentLocationMarker")
		zmapMap.removeMarker(Constants.RIQ_CURRENT_LOCATION_ID)

		if (AppUtil.isLocationServiceEnabled(MainActivity.mainInstance)) {

			isLocationRequested = true

			CurrentLocationUtil.getCurrentLocationAfterPermissionCheck (this) { location ->
				location?.let {
					isLocationRequested = false

					// Check for mock location
					if (CurrentLocationUtil.isMock(it)) {
						onMockLocationsDetected(it)
					} else {
						onNewLocationAvailable(it)
					}
				} ?: run {
					// Handle the error
					isLocationRequested = false
					onError("Failed to get Location")
				}
			}

		} else {
			hideMapProgressBar()
			mainProgressBar?.visibility = View.GONE
			mainProgressBarFrame?.visibility = View.GONE
			showGpsLocationProviderDialog()
		}
	}

	/**
	 * The location button is coloured when both permission and location service are on.
	 */
	private fun initCurLocBtn() {
		if (AppUtil.checkLocationPermissions(this) && AppUtil.isLocationServiceEnabled(mainInstance)) {
			updateColorLocationButtonColor(true)

		} else {
			updateColorLocationButtonColor(false)
		}
	}

	fun updateColorLocationButtonColor(enable: Boolean) {

		if (enable) {

			if (curLocBtn != null)
				curLocBtn!!.setColorFilter(
						getApplicationContext().getColor(R.color.colorPrimary),
						PorterDuff.Mode.SRC_IN
				);
		} else {
			if (curLocBtn != null)
				curLocBtn!!.setColorFilter(
						getApplicationContext().getColor(R.color.riqGreyDarkText),
						PorterDuff.Mode.SRC_IN
				);
		}

	}

    /**
     * Selects every record marker. Sources are colour-view markers or the plotted markers;
     * non-record and route end markers are dropped. Outside create-route the records merge into
     * the selection and the list expands; inside it the fragment selects them. With no markers the
     * toggle turns off.
     */
    override fun selectAllRecordsAction() {

        try {

            val selectedColorView = colorViewsController.selectedColorView

            var markersRecordArrayList = ArrayList<Record>()

            var mapMarkersList: ArrayList<com.zoho.maps.zmaps_bean.model.ZMarker> =
                ArrayList<com.zoho.maps.zmaps_bean.model.ZMarker>()
            if (selectedColorView != null) {
                mapMarkersList.addAll(colorViewsController.colorviewMarkers)
            } else {
                if (markersList != null) {
                    mapMarkersList.addAll(markersList!!)
                }
            }


            RouteIQLogger.log(
                Log.INFO,
                RouteIQLogger.RIQ_APP_FLOW,
                "<--- " + TAG + " - <---selectAllRecordsAction  >isLongClicked ->  markers --> " + mapMarkersList.size
            )

            // Same list object as mapMarkersList, so the removals below apply to it too.
            selectedMarkersFromSelectallBtn =
                mapMarkersList
            RouteIQLogger.log(
                Log.INFO,
                RouteIQLogger.RIQ_APP_FLOW,
                "<--- " + TAG + " - <---selectAllRecordsAction  >isLongClicked ->  selectedMarkersFromSelectallBtn --> " + selectedMarkersFromSelectallBtn!!.size
            )

            if (mapMarkersList.size > 0) {
                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  markers --> " + mapMarkersList.size
                )
                val markersListTobeRemoved = ArrayList<com.zoho.maps.zmaps_bean.model.ZMarker>()
                // remove markers that are no records and the source and destination markers; record marker id format -> 202_45
                for (zMarker in mapMarkersList) {
                    var markerID = zMarker.markerId!!
                    // Record ids hold "_", so markers without it, and the route origin and
                    // destination, are removed.
                    if (markerID.contains("_")) {
                        if (markerID == mainPresenter.getValidCreateRouteFragmentInstance()?.originMarkerId ||
                            markerID == mainPresenter.getValidCreateRouteFragmentInstance()?.destinationMarkerId
                        ) {
                            markersListTobeRemoved.add(zMarker)

                        }
                    } else {
                        markersListTobeRemoved.add(zMarker)
                    }
                }
                if (markersListTobeRemoved.size > 0) {
                    for (marker in markersListTobeRemoved) {
                        mapMarkersList.remove(marker)
                    }
                }
                for (marker in mapMarkersList) {
                    var markerID = marker.markerId!!
                    // From "202_45" the record id is 45 and the module id 202; the snippet becomes
                    // the name.
                    val markerDetails = markerID.split("_")
                    val record: Record = Record(
                        markerDetails[1].toLong(),
                        marker.snippet!!,
                        markerDetails[0].toLong(),
                        marker.lat,
                        marker.lon
                    )

                    markersRecordArrayList.add(record)

                }

                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  selectedMarkersRecordArrayList --> " + markersRecordArrayList.size
                )

                var selectedRecordsArrayList_l: ArrayList<Records> = ArrayList<Records>()
                for (record in markersRecordArrayList) {
                    selectedRecordsArrayList_l.add(Records(record.ID, record.name, record.moduleID))
                }

                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  selectedMarkersRecordArrayList --> " + markersRecordArrayList.size
                )

                enablePagination(false)
                enableNearPaginationCountVisibility(false)
                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  selectedMarkersRecordArrayList --> " + markersRecordArrayList.size
                )
                mainPresenter.setSelectedMarkerIcon(mapMarkersList)



                if (!isCreateRouteFragment) {
                    bottomsheetRecordListingFrame.background =
                        mainInstance.getDrawable(
                            R.drawable.riq_bg_icon_corner_radius_bottom
                        )
                    // Merges without duplicates by record id: existing [A, B] and new [B, C] give
                    // [A, B, C].
                    val setDiff = ArrayList<Records>()
                    for (markerRec in selectedRecordsArrayList) {
                        for (rec in selectedRecordsArrayList_l) {
                            if (rec.recordID == markerRec.recordID) {
                                setDiff.add(markerRec)

                            }
                        }
                    }
                    selectedRecordsArrayList.removeAll(setDiff.toSet())
                    selectedRecordsArrayList.addAll(selectedRecordsArrayList_l)
                    RouteIQLogger.log(
                        Log.INFO,
                        RouteIQLogger.RIQ_APP_FLOW,
                        "<--- " + TAG + " - <--- selectAllRecordsAction >after addall ->  selectedRecordsArrayList --> " + selectedRecordsArrayList.size
                    )

                    // Above the plan's stop limit a warning shows, but the selection stays.
                    if (selectedRecordsArrayList.size > PlanUtil.getMaxStopsPerRouteValue()) {
                        RoutesUtil().getDisplayMessageForStopCountLimit()
                    }

                    if (mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {
                        RouteIQLogger.log(
                            Log.INFO,
                            RouteIQLogger.RIQ_APP_FLOW,
                            "<--- " + TAG + " - <--- selectAllRecordsAction >iff ->  RIQRecordDetailsFragment --> " + selectedRecordsArrayList.size
                        )

                        mainInstance.bottomsheetRecordListingFrame.visibility =
                            View.VISIBLE
                        mainInstance.bottomsheetSubmenuFrame.visibility = View.VISIBLE

                        mainInstance.crmModulesSubmenuLayout.visibility = View.GONE
                        mainInstance.clearActionSubmenuLayout.visibility = View.VISIBLE
                        mainInstance.selectionNearmeDistanceTv.visibility = View.GONE
                        mainInstance.selectionNearmeTv.visibility = View.GONE

                        //Expand the bottomSheet
                        mainInstance.setBottomSheetBottomMargin(0)
                        colorViewsController.closeCriteriaListFragment()
                        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED


                        //detach and attach the list fragment to refresh it
                        val fragment: Fragment =
                            if (isDiary) {
                                RouteIQLogger.log(
                                    Log.INFO,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " - <--ww- selectAllRecordsAction if --> " + selectedRecordsArrayList.size
                                )
                                // The cast throws if the fragment is not found; the outer catch
                                // logs it.
                                var riqDairyFragment =
                                    mainInstance.supportFragmentManager.findFragmentByTag(
                                        RIQDiaryFragment().TAG

                                    ) as RIQDiaryFragment
                                riqDairyFragment.setMarginBottom(
                                    mainInstance.resources.getDimension(
                                        R.dimen._30sdp
                                    )
                                        .toInt()
                                )
                                riqDairyFragment
                            } else {
                                RouteIQLogger.log(
                                    Log.INFO,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " - <--ww- selectAllRecocordsAction >iff ->  RIQRecordDetailsFragment --> " + selectedRecordsArrayList.size
                                )
                                var riqRecordsListFragment =
                                    mainInstance.supportFragmentManager.findFragmentByTag(
                                        RIQRecordsListFragment().TAG

                                    ) as RIQRecordsListFragment
                                riqRecordsListFragment.setMarginBottom(
                                    mainInstance.resources.getDimension(
                                        R.dimen._30sdp
                                    )
                                        .toInt()
                                )
                                riqRecordsListFragment
                            }
                        val manager = mainInstance.supportFragmentManager
                        // Detach and attach are separate commits so the list redraws with the new
                        // selection.
                        var updateFragDetach: FragmentTransaction =
                            manager.beginTransaction()
                        var updateFragAttach: FragmentTransaction =
                            manager.beginTransaction()
                        updateFragDetach.detach(fragment)
                        updateFragDetach.commit()
                        updateFragAttach.attach(fragment)
                        updateFragAttach.commit()
                        mainInstance.selectionCountTv.text =
                            selectedRecordsArrayList.size.toString()
                        RouteIQLogger.log(
                            Log.INFO,
                            RouteIQLogger.RIQ_APP_FLOW,
                            "<--- " + TAG + " - <--- selectAllRecordsAction =====flow done======== --> " + selectedRecordsArrayList.size
                        )
                    } else {
                        RouteIQLogger.log(
                            Log.INFO,
                            RouteIQLogger.RIQ_APP_FLOW, "<--- " + TAG + " - <--- selectAllRecordsAction >after else pp ->  selectedRecordsArrayList --> " + selectedRecordsArrayList.size
                        )
                        mainInstance.selectionCountTv.text =
                            mainInstance.selectedRecordsArrayList.size.toString()
                        // On a details page the count updates and the details page is popped.
                        supportFragmentManager.popBackStack()

                    }

                } else {
                    RouteIQLogger.log(
                        Log.INFO,
                        RouteIQLogger.RIQ_APP_FLOW, "<--- " + TAG + " - <--- selectAllRecordsAction selectAll --> " + selectedRecordsArrayList.size
                    )

                    mainPresenter.getValidCreateRouteFragmentInstance()?.selectAll(
                        selectedRecordsArrayList_l
                    )


                }


            } else {
                RouteIQLogger.log(
                    Log.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- " + TAG + " - <--- selectAllRecordsAction >isLongClicked ->  isSelectAllBtnClicked -->else case "
                )
                isSelectAllBtnClicked = false
                interChangeSelectAllFabColors(false)

            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                Log.INFO,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->" + TAG + "<--- selectAllRecordsAction  returnSelectedMarkersRecordArray() ~ markerID String > toLong exception - ${e.message} --->"
            )
        }

    }

    /**
     * Returns "lat,lon" pairs joined by "/", the start record first and the end record last, so
     * stops (1,2) and (3,4) with start (0,0) give "0,0/1,2/3,4". Null when there are no stops and
     * no start or end records.
     */
    fun generateStringURL(routesList: ArrayList<Records>): String? {


        if (routesList.size == 0 && RIQRoutesFragment.startStopRecords.size == 0) {
            return null
        }
        val stringOfPoints: ArrayList<String> =
            ArrayList()//will contain the pointsList in string format as ["Lat1,Lon1","Lat2,Lon2",---].
        if (RIQRoutesFragment.startStopRecords.containsKey("defstart")) {
            stringOfPoints.add(
                "${RIQRoutesFragment.startStopRecords["defstart"]?.lat},${RIQRoutesFragment.startStopRecords["defstart"]?.lon}"
            )
        }
        for (i in routesList.indices) {
            stringOfPoints.add(
                "${routesList[i].lat},${routesList[i].lon}")
        }
        if (RIQRoutesFragment.startStopRecords.containsKey("defend")) {
            stringOfPoints.add(
                "${RIQRoutesFragment.startStopRecords["defend"]?.lat},${RIQRoutesFragment.startStopRecords["defend"]?.lon}"
            )
        }
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- stringOfPoints " + " add to route ==>${stringOfPoints}"
        )


        return stringOfPoints.joinToString("/")
    }

    /**
     * Month and day are zero-padded below 10, so 3 and 7 become "03" and "07".
     */
    fun getDayMonthInApiFormat(year: Int, month: Int, dayCount: Int): String {
        var tstAppDateString = "$year-" + (if (month < 10) "0$month" else "$month") +
                "-" + (if (dayCount < 10) "0$dayCount" else "$dayCount")

        return tstAppDateString
    }

    /**
     * The circular photo goes on all three settings buttons and is kept in photoBitmap.
     */
    override fun photoFetchComplete(bitmap: Bitmap?, isProfileChanged: Boolean) {
        //get complete - set to imageview
        if (bitmap != null) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_NULL_WARN,
                "<--- user profile photoFetchComplete ->}"
            )
            val newBitMap = ImageUtil.getCircularBitmap(bitmap)
            if (settingsBtn != null) {
                settingsBtn?.setImageBitmap(newBitMap)
            }
            if (settingsBtnOldUi != null) {
                settingsBtnOldUi?.setImageBitmap(newBitMap)
            }
            if (settingsBtnActive != null) {
                settingsBtnActive?.setImageBitmap(newBitMap)
            }

            photoBitmap = ImageUtil.getCircularBitmap(bitmap)
        }
    }

    override fun photoFetchFailed(error: ImageErrorCodes) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_EXCEPTION,
            "<---user profile photoFetchFailed-->"+" "+error.trace+"}"
        )
    }

    /**
     * Placeholder while the photo loads; the !! needs settingsBtn bound.
     */
    override fun photoFetchInitiated(photo: Drawable?) {

        if (photo != null) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_NULL_WARN,
                "<--- user profile photoFetchInitiated  -->}"
            )
            settingsBtn!!.setImageDrawable(photo)
            if (settingsBtnOldUi != null) {
                settingsBtnOldUi?.setImageDrawable(photo)
            }
            if (settingsBtnActive != null) {
                settingsBtnActive?.setImageDrawable(photo)
            }
        }
        //set while fetch in progress
    }

    /**
     * Compares with today, tomorrow and yesterday from DateTimeUtil. A match shows and stores the
     * label; anything else shows the raw text. defSelectedDate keeps the raw text.
     */
    public fun isToday(selectedDate : String) {
        val currentDate: String = DateTimeUtil.updateDate(0)
        val tomorrowDate: String = DateTimeUtil.updateDate(1)
        val yesterdayDate: String = DateTimeUtil.updateDate(-1)
        defSelectedDate = selectedDate

        if (selectedDate == currentDate) {
            dateTxtView?.setText(RIQStringsConstants.instance.TODAY)
            this.selectedDate = RIQStringsConstants.instance.TODAY
        }
        else if (selectedDate == tomorrowDate) {
            dateTxtView?.setText(RIQStringsConstants.instance.TOMORROW)
            this.selectedDate = RIQStringsConstants.instance.TOMORROW
        }
        else if (selectedDate == yesterdayDate) {
            dateTxtView?.setText(RIQStringsConstants.instance.YESTERDAY)
            this.selectedDate = RIQStringsConstants.instance.YESTERDAY
        } else {
            dateTxtView?.setText(selectedDate)
        }
    }

    /**
     * Integer percent of screen height: 55 percent of 1999 px is 1099 after truncation.
     */
    fun getBottomPadding(percentage: Int): Int {
        return (this.resources.displayMetrics.heightPixels * percentage) / 100
    }

    fun setBottomSheetPeekHeight(peekHeight: Int) {
        bottomSheetBehavior!!.peekHeight = peekHeight
    }

    /**
     * Record details CTAs show only for details opened from the records list.
     */
    fun showRecordDetailsCTA() {
        val fragment = supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        val recordDetailsFragment: RIQRecordDetailsFragment? = fragment as? RIQRecordDetailsFragment
        if (recordDetailsFragment != null && recordDetailsFragment.isFromRecordsList) {
            recordDetailsCTALayout?.visibility = View.VISIBLE
        }
    }

    fun hideRecordDetailsCTA() {
        recordDetailsCTALayout?.visibility = View.GONE
    }

    /**
     * Replaces the layout params outright: full width, wrap height and only this bottom margin.
     */
    fun setBottomSheetBottomMargin(bottomMargin: Int) {
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomMargin = bottomMargin
        overAllRelativeLayout!!.layoutParams = layoutParams
    }

    fun hideExtendedFabsonMap() {
        lassoBtn?.visibility = View.GONE
        selectAllFab?.visibility = View.GONE
    }

    fun showExtendedFabsonMap() {
        RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG ---> showExtendedFabsonMap Lasso")
        riqActionsFABLayout?.visibility = View.VISIBLE
        lassoBtn?.visibility = View.VISIBLE
        selectAllFab?.visibility = View.VISIBLE
    }

    fun hideLassoAndSelectAllFabs() {
        RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG --  hideLassoAndSelectAllFabs ->")
        lassoBtn?.visibility = View.GONE
        selectAllFab?.visibility = View.GONE
    }

    fun changeMainMenuBginLasso() {
        bottomsheetRecordListingFrame.background = mainInstance.getDrawable(R.drawable.riq_bg_icon_corner_radius_bottom)
    }

    /**
     * Explore with markers at or above EXPLORE_MAX_RECORDS_LIMIT shows the limit with an asterisk.
     */
    fun updatePageNearMeCountTextView(nearmeCount :String) {
        paginationNearMeTextView.text = nearmeCount
            if (markersList != null)
                if (markersList!!.size >= Constants.EXPLORE_MAX_RECORDS_LIMIT) {
                    if (mainPresenter.isSelectedModuleExplore == true)
                        paginationNearMeTextView.text =
                            Constants.EXPLORE_MAX_RECORDS_LIMIT.toString()+RIQStringsConstants.instance.ASTERISK
                }
    }

    fun updateNearMeDistanceInSubMenu(nearMeDistance : Int) {
        if (nearMeUnit != null)
            nearmeToolbarRadiusValue.text = AppUtil.getUnitText(nearMeDistance.toString() , nearMeUnit.toString())
        else
            RouteIQLogger.log(0, "TEMP_LOGS", "<---updateNearMeDistanceInSubMenu--nearMeUnit is null- --->")
    }

    fun updateSortMenuTextOnly() {
        subMenuSortByTextView?.text = MainPresenter.selectedSortMenuItem.mainMenuItemName
    }

    /**
     * Maps padding codes to dimensions. MEDIUM and BIG both read padding_pixeled_big, and unknown
     * codes give 0.
     */
    fun getMarkersPaddingInPixel(paddingValue: Int): Int {
        var padding: Float

        if (paddingValue == Constants.PADDING_PIXEL_SMALL)
            padding = resources.getDimension(R.dimen.padding_pixeled_small)
        else if (paddingValue == Constants.PADDING_PIXEL_MEDIUM)
            padding = resources.getDimension(R.dimen.padding_pixeled_big)
        else if (paddingValue == Constants.PADDING_PIXEL_BIG)
            padding = resources.getDimension(R.dimen.padding_pixeled_big)
        else if (paddingValue == Constants.ROUTE_LINE_WIDTH)
            padding = resources.getDimension(R.dimen.padding_pixeled_route_width)
        else if (paddingValue == Constants.PADDING_CRITERIA_PAGE_HEIGHT)
            padding = resources.getDimension(R.dimen.padding_criteria_page_height)
        else
            return 0
        return padding.toInt()
    }

    /**
     * Refits the camera for what is shown, first match wins: details marker, near bounds, routes,
     * diary listing, colour view markers, then record markers plus any search place marker. Errors
     * are logged.
     */
    fun fitToBoundsBasedOnState() {
        RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_TEMP_LOGS, " --->${TAG}<---  fitToBoundsBasedOnState()  >  bounding box handling")

        try {
            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment && recDetailMarker != null) {
                RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_TEMP_LOGS, " --->${TAG}<---pp  fitToBoundsBasedOnState()  >  recDetailMarker -> $recDetailMarker")
                fitToMarkerBasedOnState(recDetailMarker!!)
                return
            }

            else if (isNearby || isLongPress || isNearMe) {
                RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_TEMP_LOGS, " --->${TAG}<---  fitToBoundsBasedOnState() fitToNearMeBounds  $isNearby , $isNearMe , $isLongPress , $onNearByMapActionLocation >")
                mainPresenter.fitToNearMeBounds()
                return
            }
            else if (mainPresenter.isSelectedModuleRoutes == true
                || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                // With no current stop the whole routes are fitted; otherwise the current stop's
                // location.
                if (mainPresenter.routesDetailsFragment!!.currentPosition == -1) {
                    RouteIQLogger.log(Log.INFO, "RouteIQLogger.RIQ_TEMP_LOGS", " --->${TAG}<--- fitToBoundsBasedOnState()  >  currentPosition == -1")
                    fitToRouteObjectBasedOnState(routeObjectList)
                } else if (mainPresenter.routesDetailsFragment!!.routesPresenter.currentSelectedRecord != null && mainPresenter.routesDetailsFragment!!.currentPosition != -1) {
                    val updatedRecord: Records? = mainPresenter.routesDetailsFragment!!.routesPresenter.currentSelectedRecord
                    if (updatedRecord != null && updatedRecord.lat !=null && updatedRecord.lon != null) {
                        val marker = ZMarker(updatedRecord.lat!!, updatedRecord.lon!!)
                        RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_TEMP_LOGS, " --->${TAG}<---  fitToBoundsBasedOnState()  >  currentPosition != -1")
                        fitToMarkerBasedOnState(marker)
                    }
                }
            } else if (mainPresenter.isSelectedModuleDiary == true) {
                mainPresenter.fitToDiaryListing()
            } else if (colorViewsController.selectedColorView != null) {
                RouteIQLogger.log(Log.VERBOSE, RouteIQLogger.RIQ_APP_DATA, "   --->${TAG}<--- fitToMarkers HHHHHHHHH ")
                fitToMarkersBasedOnState(colorViewsController.colorviewMarkers)

            } else if (isRecordModule()  && markersList!!.isNotEmpty() && !isNearMe && !isNearby) {
                val listOfZMarker: ArrayList<ZMarker> = ArrayList(markersList!!)
                //Adding marker for search-the-place lat,lon
                val globalSearchPlaceMarker: ZMarker? =
                    zmapMap.getMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)
                if (globalSearchPlaceMarker != null) {
                    listOfZMarker.add(globalSearchPlaceMarker)
                }
                fitToMarkersBasedOnState(listOfZMarker)
            }
        }catch(e: Exception){
            RouteIQLogger.log(RouteIQLogger.ERROR, TAG, "BottomSheetLogs > fitToBoundsBasedOnState > catch > exception - $e")
        }
        }

    /**
     * All four flags must be false; null in any gives false.
     */
    fun isRecordModule(): Boolean {
        return (mainPresenter.isSelectedModuleReports == false && mainPresenter.isSelectedModuleRoutes == false && mainPresenter.isSelectedModuleDiary == false && mainPresenter.isSelectedModuleExplore == false)
    }

    fun requestStoragePermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            storagePermissionRequestCode
        )
    }

    /**
     * Routes each result by request code. Location denials open settings or the location dialog;
     * grants show the location or rerun the near action. A storage grant writes the log file, and
     * a call grant dials.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult grantResults : $grantResults")
        RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult reqcode : $requestCode")
        hideMapProgressBar()
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult reqcode app handle : $LOCATION_PERMISSION_REQUEST_CODE")
            // An empty result array, as on a cancelled request, counts as denied.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (AppUtil.isLocationServiceEnabled(mainInstance)) {
                    RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult > ask for location permission from APP")
                    RIQAlertDialogUtil().openSettingsToAskPermission(mainInstance, RIQStringsConstants.getInstance().LOCATION_SERVICE_DISABLED, RIQStringsConstants.getInstance().ENABLE_PRECISE_LOCATION)
                    updateColorLocationButtonColor(false)
                } else {
                    showGpsLocationProviderDialog()
                }
            } else {
                RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult > granted location permission")
                if (mainPresenter.isSelectedModuleExplore != null && mainPresenter.isSelectedModuleExplore == true) {
                    zmapMap.showCurrentLocation()
                    updateColorLocationButtonColor(true)
                } else {
                    mainPresenter.nearMeAndNearByAction()
                }
            }
        } else if (requestCode == locationPermissionCodeInSDK) {
            RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult reqcode sdk handle : $requestCode")
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (AppUtil.isLocationServiceEnabled(mainInstance)) {
                    RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - A onRequestPermissionsResult > ask for location permission from SDK")
                    updateColorLocationButtonColor(false)
                    RIQAlertDialogUtil().openSettingsToAskPermission(mainInstance, RIQStringsConstants.getInstance().LOCATION_SERVICE_DISABLED, RIQStringsConstants.getInstance().ENABLE_PRECISE_LOCATION)
                } else {
                    RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - B onRequestPermissionsResult > ask for location permission from SDK")
                    showGpsLocationProviderDialog()
                }
            } else {
                mainInstance.hideProgressBar()
                zmapMap.showCurrentLocation()
                if (mainPresenter.isSelectedModuleExplore != true) {
                    updateColorLocationButtonColor(true)
                }
            }
        }
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult > storagePermission > granted")
                RouteIQLogger.writeLogToFile()
            }
        }
        if(requestCode == CALL_PERMISSION_REQUEST_CODE){
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                isCallPermissionEnabled = true
                // Calls back into requestCallPermission, which now finds the permission held and
                // dials.
                requestCallPermission(phoneNumber!!)
            }else{
                isCallPermissionEnabled = false
                RouteIQLogger.log(0, TAG,"RIQAlertDialogUtil.openSettingsToAskPermission() ----> CALL PERMISSION ALERT DIALOG <--------")
                RIQAlertDialogUtil.getInstance(mainInstance).openSettingsToAskPermission(mainInstance, RIQStringsConstants.getInstance().CALL_PERMISSION_TITLE, RIQStringsConstants.getInstance().CALL_PERMISSION_MSG)
            }
        }
    }

    /**
     * Offline, a request to disable becomes enable, so the menus stay usable when no load can
     * finish.
     */
    fun isModuleAndFiltersViewEnabled(isEnabled: Boolean) {
        var enable = isEnabled
        if (!isEnabled) {
            if (!RIQNetworkUtil.getInstance(mainInstance).isConnectedToInternet()) {
                RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG -Internet isModuleAndFiltersViewEnabled true")
                enable = true
            }
        }
        modulesMenuLayout.isClickable = enable
        modulesMenuLayout.isEnabled = enable
        filtersMenuLayout.isClickable = enable
        filtersMenuLayout.isEnabled = enable

        filterby_button_layout!!.isEnabled = enable
        filterby_button_layout!!.isClickable = enable

        nearme_button_layout!!.isEnabled=enable
        nearme_button_layout!!.isClickable = enable

        mainPresenter.isPaginationClickEnabled = enable
    }

    /**
     * Only the first non-null list among records, diary and create-route is touched; the flag goes
     * straight to suppressLayout.
     */
    fun isRecyclerViewEnabled(isEnabled: Boolean) {
        if (mainPresenter.listFragment != null) {
            RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG -Internet isRecyclerViewEnabled $isEnabled")
            RIQRecordsListFragment.recordsRecyclerView?.suppressLayout(isEnabled)
        }else if(mainPresenter.diaryListFragment != null){
            mainPresenter.diaryListFragment?.diaryRecyclerView?.suppressLayout(isEnabled)
        }
        else if(mainPresenter.createRouteFragment != null){
            mainPresenter.createRouteFragment?.recyclerView?.suppressLayout(isEnabled)
        }
    }

    /**
     * Builds a route object for each route from its polyline. Available routes are stored for
     * drawing; unavailable ones plot only origin, destination and waypoint markers. Then all
     * stored routes are added and fitted to the sheet state.
     */
    fun drawRoutes() {
        RouteIQLogger.log(0, TAG, "<--- $TAG drawRoutes called-->" + routesList.size)
        var newRouteObj: RouteObject
        var markersList: ArrayList<ZMarker>
        for (d in routesList.indices) {
            try {
                RouteIQLogger.log(0,"RIQ_DATA","<---DairyGet <-- has polyline -->" + (routesList[0] as com.zoho.riq.routes.model.RouteObject).precisePolyline + "  " )

                // A null polyline becomes the string "null" here.
                newRouteObj = mainPresenter.getSingleRouteObject("" + (routesList[d] as com.zoho.riq.routes.model.RouteObject).precisePolyline, d)
                if (newRouteObj.isRouteAvailable) {
                    RouteIQLogger.log(0,"RIQ_DATA","<---DairyGet <-- has polyline --isRouteAvailable }  " )
                    routeObjectList.add(d, newRouteObj)
                } else {  //do only marker drawings
                    markersList = ArrayList()
                    if (newRouteObj.origin != null) {
                        RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<--- $TAG drawRoutes origin-->")
                        val markerObj=newRouteObj.origin
                        markerObj.markerSize = resources.getDimension(R.dimen.marker_size_dimens).toInt()
                        zmapMap.addMarker(markerObj)
                        markersList.add(markerObj)
                    }
                    if (newRouteObj.destination != null) {
                        RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<--- $TAG drawRoutes destination-->")
                        val markerObj=newRouteObj.destination
                        markerObj.markerSize = resources.getDimension(R.dimen.marker_size_dimens).toInt()
                        zmapMap.addMarker(markerObj)
                        markersList.add(markerObj)
                    }
                    for (m in 0 until newRouteObj.waypointsList.size) {
                        (newRouteObj.waypointsList[m] as ZMarker).apply {
                            markerSize = resources.getDimension(R.dimen.waypoint_marker_size_dimens).toInt()
                            zmapMap.addMarker(this)
                            markersList.add(this)
                        }
                    }

                }
            } catch (e: Exception) {
                RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<--- $TAG drawRoutes newRouteObj - exception -  $e--->")
            }
        }
        if(routeObjectList.size > 0){
            RouteIQLogger.log(0,"RIQ_DATA","<---DairyGet <- routeObjectList -> 0 so just plot only markers--> " + (routesList[0] as com.zoho.riq.routes.model.RouteObject).moduleID + " ")
            try{
                // The routes layer id carries the first route's module id.
                zmapMap.addRoutes("newAddedRoutes" + (routesList[0] as com.zoho.riq.routes.model.RouteObject).moduleID, routeObjectList)

                if(bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED){
                    val paddingLeft = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
                    val paddingRight = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
                    val paddingTop = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
                    val paddingBottom = bottomSheetBehavior!!.peekHeight
                    zmapMap.fitToRouteObjects(routeObjectList as List<RouteObject>?, BoundingBoxPadding(paddingLeft, paddingRight, paddingTop, paddingBottom), true)

                }else{
                    if(bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED){
                        val paddingLeft = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
                        val paddingRight = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
                        val paddingTop = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
                        val paddingBottom = getBottomPadding(Constants.HALF_EXPAND_PADDING)
                        zmapMap.fitToRouteObjects(routeObjectList as List<RouteObject>?, BoundingBoxPadding(paddingLeft, paddingRight, paddingTop, paddingBottom), true)
                    }
                }
            }catch (ex:Exception){
                RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<-drawRoutes()--Exception - ${ex.printStackTrace()} --->")
            }
        }
    }

    /**
     * Exit confirmed: every activity in the task is finished.
     */
    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        RouteIQLogger.log(0, TAG,"----------> onPostiveBtnClick() <-------------")
        finishAffinity()
        SplashActivity().finishAndRemoveTask()
    }

    /**
     * While a search page is open with a query, No leaves the dialog open.
     */
    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        if ((supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) != null &&
                        supportFragmentManager.findFragmentById(R.id.bottomSheetFrame) != null) || isFilterBy) {
            if (routesSearchView.query.isNotEmpty()) {
                return
            }
        }
        dialogInterface.dismiss()
    }

    /**
     * Text in the form day name, day of month, month name and year, using monthName as last set.
     */
    fun getSelectedDate(c: Calendar, dayName: String): String {
        return "$dayName, ${DateTimeUtil.getDate(c)} ${monthName}, ${DateTimeUtil.getYear(c)}"
    }

    /**
     * Moves the shared calendar to the base date plus count days, updates all date fields and
     * labels, and fetches diary records for that date.
     */
    private fun setDiarySelectedDate() {
        c.time = Date(selectedDateInMillis!!)
        c.add(Calendar.DATE, count!!)
        monthName = DateTimeUtil.getMonthName(DateTimeUtil.getMonth(c))
        val currentDay = DateTimeUtil.getCurrentDay(c)
        mYear = DateTimeUtil.getYear(c)
        mDay = DateTimeUtil.getDate(c)
        mMonth = DateTimeUtil.getMonth(c)
        selectedDate = getSelectedDate(c, currentDay)
        currentlySelectedDate = getDayMonthInApiFormat(DateTimeUtil.getYear(c), DateTimeUtil.getMonth(c) + 1, DateTimeUtil.getDate(c))
        isToday(selectedDate!!)

        mainPresenter.resetRangeCount()
        mainPresenter.fetchDiaryRecords(currentlySelectedDate!!)
    }

    /**
     * Bundle values
     */
    fun getBundleValues(bundle: Bundle?, key:String) : Any? {
        // A null bundle or missing key returns null; a null bundle throws in the !! and is caught.
        try {
            if (bundle?.containsKey(key)!!) {
                return bundle.get(key)
            }
        }catch (exception: Exception) {
            RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<--- $TAG getBundleValues() - exception -  $exception--->")
        }
        return null
    }

    /**
     * Result of updateMenuBarsForVisiblePage.
     */
    enum class MenuBars {
        SHOWN, HIDDEN, UNCHANGED
    }

    /**
     * Shows or hides the menu and submenu bars for the visible page and reports which: HIDDEN for
     * routes and details, UNCHANGED for create-route, SHOWN otherwise.
     */
    fun updateMenuBarsForVisiblePage(): MenuBars {
        val visiblePage = supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG updateMenuBarsForVisiblePage() visiblePage=${visiblePage?.let { it::class.java.simpleName }} --->"
        )
        when (visiblePage) {
            is RIQRoutesFragment, is RIQRecordDetailsFragment -> {
                bottomsheetSubmenuFrame.visibility = View.GONE
                bottomsheetMenuLayout.visibility = View.GONE
                bottomsheetRecordListingFrame.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                return MenuBars.HIDDEN
            }

            is RIQCreateRouteFragment -> {
                return MenuBars.UNCHANGED
            }

            else -> {
                bottomsheetMenuLayout.visibility = View.VISIBLE
                bottomsheetSubmenuFrame.visibility = View.VISIBLE
                bottomsheetRecordListingFrame.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_bottom)
                return MenuBars.SHOWN
            }
        }
    }

    /**
     * Acts only when collapsed. Diary shows the calendar, or clear actions when long-clicked or
     * with a selection; explore delegates; others collapse to the module row.
     */
    fun updatePeekHeightAndSubmenu() {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG updatePeekHeightAndSubmenu called --->"
        )
        when {
            bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED -> {
                when {
                    mainPresenter.isSelectedModuleDiary() == true -> {
                        bottomsheetMenuLayout.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                        modulesMenuLayout?.background = getDrawable(R.drawable.riq_bg_blue_bottom)
                        filtersMenuLayout.background = mainInstance.getDrawable(R.drawable.riq_bg_bottom_line)
                        bottomsheetSubmenuFrame.visibility = View.VISIBLE
                        if (mainPresenter.getDiaryListFragment() != null) {
                            try {
                                if (mainPresenter.getDiaryListFragment()?.diaryPresenter != null && mainPresenter.getDiaryListFragment()?.diaryPresenter?.isLongClicked != true && selectedRecordsArrayList.isEmpty()) {
                                    calendarSubmenuLayout.visibility = View.VISIBLE
                                    clearActionSubmenuLayout.visibility = View.GONE

                                } else {
                                    calendarSubmenuLayout.visibility = View.GONE
                                    submenuNearmeLayoutInclude.background =
                                        mainInstance.getDrawable(R.drawable.riq_overall_submenu_bg)
                                    clearActionSubmenuLayout.visibility = View.VISIBLE
                                }
                            } catch (e: Exception) {
                                RouteIQLogger.log(
                                    4, RouteIQLogger.RIQ_EXCEPTION,
                                    " --->$TAG<---  updatePeekHeightAndSubmenu() ~  diaryListFragment is not null > show visibility ${e.message} --->"
                                )
                                calendarSubmenuLayout.visibility = View.VISIBLE
                                clearActionSubmenuLayout.visibility = View.GONE
                            }

                        }
                        bottomsheetSubmenuFrame.background =
                            mainInstance.getDrawable(R.drawable.riq_bg_icon_corner_radius_bottom)
                        bottomsheetSubmenuDivider.visibility = View.INVISIBLE
                    }

                    mainPresenter.isSelectedModuleExplore() == true -> {
                        explorePresenter.updatePeekHeightAndSubmenu()
                    }
                    else -> {
                        RouteIQLogger.log(
                            0, RouteIQLogger.RIQ_APP_FLOW,
                            "<--- $TAG updatePeekHeightAndSubmenu called  --->"
                        )

                        if (mainPresenter.isSelectedModuleReports() == true) {
                            enablePagination(false)
                        }



                        bottomsheetMenuLayout.background = getDrawable(R.drawable.riq_bg_icon)
                        modulesMenuLayout.background = getDrawable(R.drawable.riq_bg_blue)
                        filtersMenuLayout.background = null
                        bottomsheetSubmenuFrame.visibility = View.GONE
                        bottomsheetSubmenuDivider.visibility = View.VISIBLE
                        crmModulesSubmenuLayout.visibility = View.VISIBLE
                        calendarSubmenuLayout.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Clears the selection and lasso and resets select-all; explore hands this to its presenter.
     * Afterwards near modes show the count badge and other modes the pagination strip, except
     * reports.
     */
    private fun closeIconOnclick() {
        // Sorting returns only when neither near me nor filter by is active.
        if (!nearme_clicked!! && !filterby_clicked!!) {
            disableSortButton(false) // Enable the sort button when closing the close button.
        }
        RouteIQLogger.log(
            2, RouteIQLogger.RIQ_ONCLICK,
            "   --->$TAG<---  closeIconOnclick() ~ nearme_close_img> isDiary>$isDiary"
        )
        if (mainPresenter.isSelectedModuleExplore() == true) {
            explorePresenter.closeIconOnClick()
        } else {
            // Closing also ends saved-routes mode and its progress.
            if (mainPresenter.isSavedRoutes()) {
                mainPresenter.setSavedRoutes(false)
                mainInstance.hideProgressBar()
            }
            if (isDiary) {
                if (mainPresenter.getDiaryListFragment() != null && mainPresenter.getDiaryListFragment()?.diaryPresenter != null)
                    mainPresenter.getDiaryListFragment()?.diaryPresenter?.clearDiarySelection()
            } else {
                if (mainPresenter.isSelectedModuleRoutes() == false && mainPresenter.getListFragment() != null && mainPresenter.getListFragment()?.riqRecordsPresenter != null)
                    mainPresenter.getListFragment()?.riqRecordsPresenter?.clearSelection()
            }

            // Deselect select all button
            mainInstance.interChangeSelectAllFabColors(checked = false)
            mainInstance.isSelectAllBtnClicked = false
            if (selectedRecordsArrayList.isNotEmpty()) {
                zmapMap.removeMarkers(Constants.SELECT_ALL_MARKERS_LIST)
            }

            mainInstance.selectedMarkersFromSelectallBtn.clear()

            lassoPresenter.isLasso = false
            mainInstance.selectedRecordsArrayList.clear()
            try {
                lassoPresenter.removeDrawnShapeFromZmap()
                // Handle pagination and near me visibility
                if (isNearby) {
                    // Near modes show the count badge; search mode or an unknown module shows the
                    // strip unless reports; other modules show the strip.
                    enablePagination(false)
                    enableNearPaginationCountVisibility(true)
                } else if (isNearMe || isLongPress) {
                    enablePagination(false)
                    RouteIQLogger.log(
                        0, RouteIQLogger.RIQ_LP_MAP,
                        "<--- $TAG - closeIconOnclick()---> clicked   $isNearMe , $isLongPress "
                    )
                    enableNearPaginationCountVisibility(true)
                } else if (isFilterBy || mainPresenter.isSelectedModuleReports() == null) {
                    if (mainPresenter.isSelectedModuleReports() != true) {
                        enablePagination(true)
                    }
                } else {
                    enablePagination(true)
                }
                mainInstance.clearActionSubmenuLayout.visibility = View.GONE
            } catch (e: Exception) {
                RouteIQLogger.log(
                    4, RouteIQLogger.RIQ_EXCEPTION,
                    " --->$TAG<--- closeIconOnclick() ~ nearme or nearby > drawNearMeBounds called  >  exception  >   $e --->"
                )
            }

        }
    }

    /**
     * Runs the clear layout's handler, closes near me, then runs the close icon's handler, in that
     * order.
     */
    private fun clearTxtOnclick() {
        isNearby = false
        isNearMe = false
        nearMeClearTVLayout.performClick()
        mainInstance.clearActionSubmenuLayout.visibility = View.GONE
        nearMeCloseAction()
        mainInstance.nearme_close_img!!.performClick()
    }

    /**
     * True when the current view name contains the events module name, ignoring case.
     */
    fun isMeetingsView(): Boolean {

        val modulesMeta = MainPresenter.modulesMetaPresenter.getModuleFor(
            MainPresenter.modulesMetaPresenter.getModId(
                Constants.DEF_MOD_ID_EVENTS
            )
        )
        var isMeetingsView = false
        if (modulesMeta != null) {
            MainPresenter.selectedViewMenuItem.mainMenuItemName?.let {
                if (it.contains(modulesMeta.moduleName.toString(), true)) {
                    RouteIQLogger.log(
                        0, "RIQ_DATA",
                        "<--- hidelasso isMeetingsView ${MainPresenter.selectedViewMenuItem.mainMenuItemName}"
                                + " == ---" + modulesMeta.moduleName
                    )
                    isMeetingsView = true
                }
            }

        }
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - hidelasso  isMeetingsView -> $isMeetingsView")
        return isMeetingsView
    }

    // Sets the enabled state of the controls, the submenu and the given view with all their children
    fun isViewOnClickEnabled(view: View?, isEnabled: Boolean) {
        nearme_close_img?.isEnabled = isEnabled
        clearTV.isEnabled = isEnabled
        nearMeClearTV?.isEnabled = isEnabled
        // Offline, disabling is turned into enabling for the menus and pills only; the other
        // controls follow the flag as given.
        isModuleAndFiltersViewEnabled(isEnabled)

        lassoBtn?.isClickable = isEnabled
        selectAllFab?.isClickable = isEnabled
        colorViewsFab?.isClickable = isEnabled

        // Enable or disable submenuLayout and its children
        submenuLayout.forEachChildView {
            it.isEnabled = isEnabled
        }

        // Enable or disable the target view and its children
        view?.forEachChildView {
            it.isEnabled = isEnabled
        }
    }

    // This function sets the enabled state of the submenu controls and the floating buttons
    fun isViewOnClickEnabled(isEnabled: Boolean) {
        // Directly enable/disable views
        nearme_close_img?.isEnabled = isEnabled
        clearTV.isEnabled = isEnabled
        nearMeClearTV?.isEnabled = isEnabled

        isModuleAndFiltersViewEnabled(isEnabled)
        lassoBtn?.isClickable = isEnabled
        selectAllFab?.isClickable = isEnabled
        colorViewsFab?.isClickable = isEnabled
    }

    // Applies the closure to this view and, recursively, to all of its children
    private fun View.forEachChildView(closure: (View) -> Unit) {
        closure(this)
        if (this is ViewGroup) {
            // The range is empty for a group with no children, so the recursion stops there.
            for (i in 0..this.childCount.minus(1)) {
                val child = this.getChildAt(i)
                child.forEachChildView(closure)
            }
        }
    }

    /**
     * Detail pages hide the submenu; other pages show it with the expanded-sheet backgrounds.
     */
    fun showSubmenuFrameWhenDragging() {
        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment
            || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment
            || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment
        ) {
            RouteIQLogger.log(
                0, "TEMP_LOGS",
                "<--- $TAG - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > sub menu handling > if detailsFrag --->"
            )
            bottomsheetRecordListingFrame.background =
                getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
            bottomsheetSubmenuFrame.visibility = View.GONE
            crmModulesSubmenuLayout.visibility = View.GONE
        } else {
            RouteIQLogger.log(
                0, "TEMP_LOGS",
                "<--- $TAG - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > sub menu handling > else not detailsFrag --->"
            )
            bottomsheetSubmenuFrame.visibility = View.VISIBLE
            bottomsheetMenuLayout.background =
                getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
            modulesMenuLayout.background = getDrawable(R.drawable.riq_bg_blue_bottom)
            bottomsheetSubmenuFrame.background =
                mainInstance.getDrawable(R.drawable.riq_bg_icon_without_corner_radius)
            filtersMenuLayout.background = mainInstance.getDrawable(R.drawable.riq_bg_bottom_line)
        }
    }

    // Removes the current location, nearby pin and global search markers from the given list
    fun removeCurrentLocationMarker(markersList: ArrayList<ZMarker>): ArrayList<ZMarker> {
        // Removes entries from the given list in place and returns that same list; errors are
        // logged and the list is returned as it stands.
        try {
            val iterator = markersList.iterator()
            while (iterator.hasNext()) {
                val marker = iterator.next()
                if (marker.markerId == "CurrentLocationMarker" ||
                    marker.markerId == Constants.NEARBY_PIN_MARKER || marker.markerId == Constants.GLOBAL_SEARCH_CROSS_MODULE_MARKER_ID || marker.markerId == Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID
                ) {
                    RouteIQLogger.log(
                        0, RouteIQLogger.RIQ_EXCEPTION,
                        "<--- $TAG removeCurrentLocationMarker() - Removing marker with ID: ${marker.markerId} --->"
                    )
                    iterator.remove()
                }
            }
        }
        catch (e: Exception) {
            RouteIQLogger.log(
                4, RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG removeCurrentLocationMarker() - exception - $e --->"
            )
        }

        return markersList
    }

    /**
     * Reads the key from the manifest's application meta-data, which must exist. Only whether the
     * key is empty is logged.
     */
    fun getGoogleMapsApiKey(): String? {
            val ai: ApplicationInfo = packageManager.getApplicationInfo(
                applicationContext.packageName, PackageManager.GET_META_DATA
            )
            val bundle = ai.metaData
            val apiKey = bundle.getString("com.google.android.geo.API_KEY")
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_NULL_WARN,
                "<--- $TAG -  apikey is not null --> ${apiKey.isNullOrEmpty()} --->"
            )
           return apiKey
    }

    /**
     * Shows the privacy prompt while the per-user PRIVACY_SHOWN flag is false. Here the flag is
     * set only by the customize button, which also opens the analytics settings.
     */
    private fun loadPrivacyWindow() {

        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW, "<--- " + SharedPrefUtil.getBoolean(
                AppUtil.getZuId() + "_" + Constants.PRIVACY_SHOWN
            ) + "  ZAnalytics UserConsent call -->"
        )


        if (!SharedPrefUtil.getBoolean(AppUtil.getZuId() + "_" + Constants.PRIVACY_SHOWN)) {


            RouteIQLogger.log(
                0,
                "TEMP_LOGS", "<--- $TAG " +
                        "- ZAnalytics UserConsent - Privacy shown on fresh install " +
                        " -->"
            )


            val customView = LayoutInflater.from(this)
                .inflate(R.layout.riq_privacy_alert, null, false)

            val privacyTitle: TextView = customView.findViewById(R.id.user_consent_title)
            privacyTitle.text = RIQStringsConstants.getInstance().MANAGE_YOUR_PRIVACY

            val privacyMessage: TextView = customView.findViewById(R.id.user_consent_description)
            privacyMessage.text = RIQStringsConstants.getInstance().EXPLORE_WAY_TO_INCREASE_PRIVACY

            val customButton: TextView = customView.findViewById(R.id.customize)
            val context = this
            val dialog =
                RIQAlertDialogUtil.getInstance(this).showPrivacyAlertWithCustomView(customView)
            customButton.text = RIQStringsConstants.getInstance().CUSTOMIZE_PRIVACY
            customButton.setOnClickListener {

                AppticsUtil.openAnalyticsSettings(context)
                SharedPrefUtil.put(AppUtil.getZuId() + "_" + Constants.PRIVACY_SHOWN, true)
                dialog.dismiss()
            }
        }

    }

    /**
     * Fetches explore data for the new area when allowed and the module has filters; with none,
     * only the progress stops.
     */
    override fun onCameraIdle(p0: ZMap?) {

        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -LLP -> onCameraIdle ->$allowCameraIdle , ${mainPresenter.isSelectedModuleExplore} ")

        if (allowCameraIdle && mainPresenter.isSelectedModuleExplore == true) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -LLP -> allowCameraIdle ->$allowCameraIdle  , ${mainPresenter.selectedModuleFiltersIDList.size} ")
            if (mainPresenter.selectedModuleFiltersIDList.size != 0) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -LLP -> allowCameraIdle -fetchExplore called } ")
                explorePresenter.fetchExplore(ignoreAreaChangeForExplore)
            } else {
                hideProgressBar()
            }
        }
    }

    /**
     * Location on: the near action runs. Off: asks to enable it.
     */
    fun checkLocationProvider() {
        if (AppUtil.isLocationServiceEnabled(mainInstance)) {
            RouteIQLogger.log(0, TAG, "-----checkLocationProvider   --> isLocationEnabled alert")
            mainPresenter.nearMeAndNearByAction()
        } else {
            showGpsLocationProviderDialog()
            RouteIQLogger.log(0, TAG, "-----checkLocationProvider   --> show alert")
        }
    }

    /**
     * With fine location granted the provider is checked next; otherwise permission is requested
     * and onRequestPermissionsResult continues.
     */
    private fun checkLocationPermissionAndHandleNearMeAction() {

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            RouteIQLogger.log(0, "RIQ_PERMISSION", "<--- $TAG - requestLocationPermission() - ACCESS_FINE_LOCATION -- permission granted")
            checkLocationProvider()
        } else {

            RouteIQLogger.log(0, "RIQ_PERMISSION", "<--- $TAG - requestLocationPermission() - ACCESS_FINE_LOCATION -- permission failure")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Leaves every near mode, clears the map and bounds, refetches records, and restores the
     * submenu and sort button.
     */
    fun nearMeCloseAction() {
        disableSortButton(false)
        nearme_clicked = false
        isNearby = false
        isNearMe = false
        RouteIQLogger.log(0, RouteIQLogger.RIQ_LP_MAP, "<--- $TAG - nearMeCloseAction---> called - isLongPress made false " )
        isLongPress = false
        selectOrUnselectSubmenuButton(nearme_button_layout, false)
        if (isFilterBy) {
            // Search mode also ends, and isFilterByChanged flips so the next expand skips the
            // keyboard.
            isFilterBy = !isFilterBy
            isFilterByChanged = !isFilterByChanged
        }
        supportFragmentManager.popBackStack(
            R.id.records_listing_bottom_sheet_frame,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        clearMap()
        mainPresenter.clearNearbyBounds()
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - clear_tv_layout---> clearMap and fetchRecords  ")
        mainPresenter.resetRangeCount()
        mainPresenter.fetchRecordsForAllRecordFetchTypes()

        updateSubMenuVisibility()
        routeSearchSubmenuLayout.visibility = View.GONE
        crmModulesSubmenuLayout.visibility = View.VISIBLE
        nearMe!!.changeDefaultState(SubMenuButtonType.NORMAL)
    }

    /**
     * An active near me opened from the pill opens the radius sheet and keeps sorting off;
     * otherwise the permission path starts.
     */
    private fun nearMeClickAction(fromNearMeRadiusChange: Boolean) {
        if (nearme_clicked!! && fromNearMeRadiusChange) {
            NearMeBottomSheetDialogFragment.isNearMeToolBar = true
            showNearMeBottomSheetView(false)
            disableSortButton(true)
        } else {
            checkLocationPermissionAndHandleNearMeAction()
        }
    }

    private fun filterByCloseAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - filterByCloseAction called --->")
        try {
            // Ignored while the load bar shows; the pill resets either way.
            if (mainInstance.horizontalProgressBar == null || mainInstance.horizontalProgressBar?.visibility != View.VISIBLE) {
                mainInstance.interChangeSelectAllFabColors(false)
                filterby_clicked = false
                selectOrUnselectSubmenuButton(filterby_button_layout, false)

                mainInstance.isFilterBy = false
                mainPresenter.updateRecordsPerPageCountFromPref(MainPresenter.selectedModMenuItem)
                mainPresenter.resetRangeCount()

                MainPresenter.selectedSavedFilter = null
                // With near me still active the near action reruns; otherwise all record types
                // refetch.
                if (nearme_clicked == true) {
                    disableSortButton(true)
                    mainPresenter.nearMeAndNearByAction()
                } else {
                    disableSortButton(false)
                    mainPresenter.fetchRecordsForAllRecordFetchTypes()
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(4, "RIQ_EXCEPTION", "<--- $TAG backbtn onclick - exception - $e ---> ")
        }
        filterBy!!.changeDefaultState(SubMenuButtonType.NORMAL)
    }

    /**
     * Search is refused while a route owner filter is set.
     */
    private fun filterByClickAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - filterByClickAction called --->")
        if (mainPresenter.selectedOwnerFilterId == null) {
            if (mainPresenter.isSelectedModuleRoutes == false) {
                filterby_clicked = true
            }
            filterByClickHandling()
        } else {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().SEARCH_NOT_SUPPORTED)
        }
    }

    /**
     * Routes: weight sum 1, near me hidden, the owner pill inserted first once and shown. Other
     * modules: weight sum 2, near me shown, the owner pill hidden.
     */
    fun updateSubMenuOnRoutesSelected(change: Boolean) {
        if (change) {
            submenuContainerLayout?.weightSum = 1f

            nearme_button_layout?.visibility = View.GONE

            if (submenuContainerLayout?.findViewById<ConstraintLayout>(R.id.route_owner_filter_button_layout) == null) {
                submenuContainerLayout?.addView(
                    route_owner_filter_button_layout,
                    0
                )
            }
            route_owner_filter_button_layout?.visibility = View.VISIBLE

        } else {
            submenuContainerLayout?.weightSum = 2f
            nearme_button_layout?.visibility = View.VISIBLE

            route_owner_filter_button_layout?.visibility = View.GONE

        }
    }

    /**
     * Dims the sort icon to alpha 100 of 255 when disabled; the button needs a start drawable.
     */
    fun disableSortButton(disable: Boolean) {
        if (disable) {
            sortby_button!!.compoundDrawables[0].alpha = 100
            isSortByButtonEnabled = false
        } else {
            sortby_button!!.compoundDrawables[0].alpha = 255
            isSortByButtonEnabled = true
        }
    }

    /**
     * Moves a pill between the selected and unselected lists and rebuilds the row: selected in
     * selection order, then unselected in base order, all but the first spaced by SUBMENU_SPACING
     * dp. Selecting filter by gives [filter by, near me]. The colour view pill never joins the
     * unselected list.
     */
    fun selectOrUnselectSubmenuButton(currentSubmenuButton: View?, select: Boolean) {

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - selectOrUnselectSubmenuButton called - select: $select --->")

        if (select) {

            selectedSubmenuButtonsList.add(currentSubmenuButton)
            unselectedSubmenuButtonsList.remove(currentSubmenuButton)

        } else {
            if (currentSubmenuButton != colorview_submenu_button_layout && !unselectedSubmenuButtonsList.contains(currentSubmenuButton)) {
                unselectedSubmenuButtonsList.add(currentSubmenuButton)
            }
            selectedSubmenuButtonsList.remove(currentSubmenuButton)
        }

        submenuContainerLayout?.removeAllViews()
        // Two or fewer pills fit, so the arrows hide.
        if (selectedSubmenuButtonsList.size + unselectedSubmenuButtonsList.size <= 2) {
            leftScrollArrow.visibility = View.INVISIBLE
            rightScrollArrow.visibility = View.INVISIBLE
        }
        for (i in 0 until selectedSubmenuButtonsList.size) {
            val view = selectedSubmenuButtonsList[i]
            val params = view?.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = 0

            if (i != 0) {
                // Apply spacing for other buttons except the first one
                val spacingInPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, Constants.SUBMENU_SPACING, resources.displayMetrics
                ).toInt()
                params.leftMargin = spacingInPixels
            }

            view.layoutParams = params
            (view.parent as ViewGroup?)?.removeView(view)

            submenuContainerLayout?.addView(view)
        }

        if (unselectedSubmenuButtonsList.isNotEmpty()) {
            for (i in 0 until submenuButtonsList.size) {
                val view = submenuButtonsList[i]

                if (unselectedSubmenuButtonsList.contains(view)) {
                    val params = view?.layoutParams as ViewGroup.MarginLayoutParams
                    params.leftMargin = 0

                    if (i != 0 || selectedSubmenuButtonsList.isNotEmpty()) {
                        // Apply spacing to every button except the very first one in the row
                        val spacingInPixels = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            Constants.SUBMENU_SPACING,
                            resources.displayMetrics
                        ).toInt()
                        params.leftMargin = spacingInPixels
                    }

                    view.layoutParams = params


                    (view.parent as ViewGroup?)?.removeView(view)

                    submenuContainerLayout?.addView(view)
                }
            }
        }


        scrollSubmenuLayout()

    }

     /**
      * Waits 2000 ms so the rebuilt row has laid out, then scrolls by the last selected pill's
      * left edge minus the current scroll, or by the first unselected pill's edge when none is
      * selected.
      */
     private fun scrollSubmenuLayout() {
        // Scroll to the last selected button
         Handler(Looper.getMainLooper()).postDelayed({
        val lastSelectedIndex = if (selectedSubmenuButtonsList.isNotEmpty()) {
            val lastSelectedButton = selectedSubmenuButtonsList[selectedSubmenuButtonsList.size - 1]
            val lastSelectedButtonLeft = lastSelectedButton?.left
            lastSelectedButtonLeft
        } else {
            // If no buttons are selected, scroll to the first unselected button
            unselectedSubmenuButtonsList[0]?.left
        }


        val scrollX = lastSelectedIndex?.minus(submenuScrollView.scrollX)
        submenuScrollView.smoothScrollTo(scrollX ?: 0, 0)
        }, 2000)
    }

    /**
     * Zooms to the location at DEFAULT_MAP_ZOOM, or shows a not-found message for null, then
     * closes the dialog and progress and colours the location button.
     */
    fun onNewLocationAvailable(location: Location?) {
        RouteIQLogger.log(0, "MainActivity", "<--- $TAG onNewLocationAvailable  - $location} ---> ")

        if (location !=null) {
            MapUtil(zmapMap).zoomToCurrentLocation(location, Constants.DEFAULT_MAP_ZOOM)
        } else {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().LOCATION_NOT_FOUND)
        }
        dialog?.dismiss()
        hideMapProgressBar()
        updateColorLocationButtonColor(true)
    }

    /**
     * Full-screen progress that swallows all touches until hidden.
     */
    fun showMapProgressBar() {
        val fullProgressBar = findViewById<RelativeLayout>(R.id.progress_bar_full)
        val progress = findViewById<ProgressBar>(R.id.full_progressbar)
        progress?.progressDrawable?.setColorFilter(
            applicationContext.getColor(R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )
        fullProgressBar.visibility = View.VISIBLE
        fullProgressBar.setOnTouchListener { _, _ -> true }
    }

    fun hideMapProgressBar() {
        val fullProgressBar = findViewById<RelativeLayout>(R.id.progress_bar_full)
        fullProgressBar.visibility = View.GONE
        fullProgressBar.setOnTouchListener(null)
    }

    /**
     * Refuses a mock location: a message, a grey button, and the progress turned off.
     */
    fun onMockLocationsDetected(location: Location?) {
        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().MOCK_LOCATION_DETECTED_DESC)
        updateColorLocationButtonColor(false)
        hideMapProgressBar()
        RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG onMockLocationsDetected  ----> ")

    }

    /**
     * Stops both progress indicators after a failed location request.
     */
    fun onError(message: String?) {
        hideMapProgressBar()
        RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG onError  ----> ")
        hideProgressBar()
    }

    /**
     * Collapses the sheet, then runs the long-press flow for the pressed point.
     */
    override fun onMapLongPress(zmap: ZMap?, p1: Double, p2: Double) {

        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)

        RouteIQLogger.log(
            Log.INFO,
            RouteIQLogger.RIQ_LP_MAP,
            "<--- $TAG onMapLongPress longPressActionState is made  true ---->",
        )
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_LP_MAP,
            "<--- $TAG onMapLongPress ---->$p1, $p2 ",
        )
        longPressAction(zmap!!, p1, p2, false)
    }

    /**
     * Drops a pin at the given position and shows the map options, or warns
     * when no module is selected or map actions are not allowed.
     */
    fun longPressAction(zmap: ZMap, lat: Double, lon: Double, fromCurrentLocation: Boolean) {
        // Needs a selected module with meta; otherwise a no-modules warning shows.
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null &&
            MainPresenter.modulesMetaPresenter
                .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!) != null
        ) {

            // When allowed, stores the point, drops a pin with map options tagged by its source,
            // and sets longPressActionState to true; otherwise it becomes false and a
            // module-specific warning shows.
            if (LongPressActionUtil.isMapActionAllowed) {
                // The empty provider name is only a label; just the coordinates are used.
                onLongPressLocation = Location("").apply {
                    latitude = lat
                }
                onLongPressLocation?.longitude = lon
                onLongPressLocation?.let {
                    if (fromCurrentLocation)
                        LongPressActionUtil.addPinMarkerAndShowMapOptions(
                            zmap,
                            this@MainActivity, it,
                            Constants.FROM_LOCATION
                        )
                    else
                        LongPressActionUtil.addPinMarkerAndShowMapOptions(
                            zmap,
                            this@MainActivity, it,
                            Constants.FROM_LONG_PRESS
                        )
                    longPressActionState = true
                }

            } else {
                longPressActionState = false
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_LP_MAP,
                    "<--- longpress isMapActionAllowed false - show message ----> "
                )
                val longpressToastString = LongPressActionUtil.getToastMessageBasedonModule(fromCurrentLocation)
                ToastUtil.displayWarningMessage(longpressToastString!!)
            }
        } else {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NO_MODULES_FOUND)
        }

    }

    /**
     * Changes the settings layout's top margin, not its padding, and asks for a new layout.
     */
    private fun adjustContentTopPadding(heightPx: Int) {
        settingsLayout?.let { (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin = heightPx; it.requestLayout() }
    }

    /**
     * Required by the camera listener; only onCameraIdle acts.
     */
    override fun onCameraMove(zMap: ZMap?) {

    }

    override fun onCameraMoveStarted(zMap: ZMap?) {

    }

    override fun onCameraMoveCancelled(zMap: ZMap?) {

    }

} // END: MainActivity class
