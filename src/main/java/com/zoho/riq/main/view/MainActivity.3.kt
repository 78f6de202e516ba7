package com.zoho.riq.main.view

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.routing.RouteObject
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.Records
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQNetworkChangeReceiver
import java.util.ArrayList
import java.util.Calendar

/**
 * Every map, drawing tool, menu, photo fetch and dialog callback arrives on this one activity
 * instance.
 */
class MainActivity : AppCompatActivity(), MainView, ZMapsCallback,
    ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener,
    MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {

    var textviewCTAcreateRoute: TextView? = null
    var textviewCTAaddToRoute: TextView? = null
    var createRouteCTAroutes: TextView? = null
    var navigateTV: TextView? = null
    var endRouteBtnTV: TextView? = null
    var navigateCTAroutes: RelativeLayout? = null
    var endRouteBtn: RelativeLayout? = null
    var createRouteConstLayout: ConstraintLayout? = null
    var addToRoute: ConstraintLayout? = null
    var createRoute: ConstraintLayout? = null
    var currentlySelectedDate: String? = null
    var defSelectedDate: String? = null
    var selectedDateInMillis: Long? = null
    var outerCTACreateAndAddToRoutesLayout: ConstraintLayout? = null
    var recordDetailsCTALayout: LinearLayout? = null
    var CTAlayoutNavigate: ConstraintLayout? = null
    var CTAlayoutRoutes: ConstraintLayout? = null
    var colorViewsFab: FloatingActionButton? = null
    var recDetailMarker: ZMarker? = null
    var isFilterByChanged = false
    var isFilterBy = false
    /**
     * Starts at -1 rather than 0, so an unset value stays apart from any non-negative ID.
     */
    var selectedMarkerID: Long = -1
    /**
     * The calendar is captured once when the activity is built and does not advance with time.
     */
    val c: Calendar = Calendar.getInstance()
    var shapeIdList: ArrayList<String> = ArrayList()
    var lassoShapes: ArrayList<ZMapsShape> = ArrayList()
    /**
     * All three start at 0, and nothing here fills them from c.
     */
    var mYear: Int = 0
    var mMonth: Int = 0
    var mDay: Int = 0
    var isCreateRouteFragment = false
    var networkchangeListner: RIQNetworkChangeReceiver = RIQNetworkChangeReceiver()
    /**
     * The permission request codes (1, 6, 22, 15) must stay distinct so each permission result can
     * be matched to the request that raised it.
     */
    val LOCATION_PERMISSION_REQUEST_CODE = 1
    val storagePermissionRequestCode = 6
    val locationPermissionCodeInSDK = 22
    var allowCameraIdle = false
    var isBackButtonAllowed: Boolean = false

    val customModulesMainMenuItemArraylist: ArrayList<MainMenuItem> = ArrayList()
    val defModulesMainMenuItemArraylist: ArrayList<MainMenuItem> = ArrayList()
    var isSortByButtonEnabled: Boolean = false
    var isSelectAllBtnClicked: Boolean = false
    var isCollapsedState: Boolean = false
    var distanceCached: Int? = null
    var count: Int? = 99

    var horizontalProgressBar: ProgressBar? = null
    var selectedRecordsArrayList: ArrayList<Records> = ArrayList()
    var customViewsFragment: RIQCustomViewsFragment? = null
    var bottomInfoBar: TextView? = null
    var switchToExploreModule: Boolean = false
    var chatNotificationView: View? = null
    var canvasAddedBool = false
    var drawingCanvas: DrawingTool? = null
    var canvasParent: ViewGroup? = null
    var isCurrentLocationBtnClicked: Boolean = false
    var topSettingsLayout: ConstraintLayout? = null
    var settingsLayout: ConstraintLayout? = null
    val CALL_PERMISSION_REQUEST_CODE = 15
    var photoBitmap: Bitmap? = null
    var isReplacingSearchOpenedDetails = false
    var isReplacingMinimalModeMarker = false
    var ignoreAreaChangeForExplore: Boolean = false
    var isCoveringRouteWithSearchRecord: Boolean = false
    var suppressBoundsFitForSearchSelection = false
    var addToRouteFromRecordDetails = false

    var lassoCount = 0
    var previousBottomSheetStates: ArrayList<Int> = ArrayList()
    var overAllCTARelativeLayout: RelativeLayout? = null
    var isFromRoutesFrgmnt: Boolean = false
    var selectedMarkersFromSelectallBtn: ArrayList<ZMarker> = ArrayList()
    /**
     * Unlike selectedMarkersFromSelectallBtn, this list may be null, so callers must check before
     * use.
     */
    var markersList: ArrayList<ZMarker>? = null
    /**
     * Nullable, so before it is first set it holds a third state besides true and false.
     */
    var isCurLocEnabledInOtherMods: Boolean? = null
    var addStopPlusCTA: ConstraintLayout? = null
    /**
     * Reading either lateinit list before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var routeObjectList: ArrayList<RouteObject>
    /**
     * Fully qualified because its simple name clashes with the imported map routing RouteObject
     * held in routeObjectList.
     */
    lateinit var routesList: ArrayList<com.zoho.riq.routes.model.RouteObject>

}
