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

class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(), RIQSelectedItemUpdateListener, RIQAlertDialogUtil.onClickListener {
    private var mapUtil: MapUtil? = null
    var editedStartHour: Int? = null
    var editedStartMins: Int? = null
    var isDestinationDeleted = false
    var isOriginDeleted = false

    // Date/time picker waiting to be shown, held as Compose state
    private var pendingDateTimePicker by mutableStateOf<PendingDateTimePicker?>(null)
    var isStartTimeUpdated: Boolean = false
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; the same
     * holds for routeTypeArray and spinnerAdapter.
     */
    lateinit var routeTypeSelectionSpinner: Spinner
    var isDiscardClicked: Boolean = false
    var routeType: String? = null
    var isKeyBoardDownClicked= false
    /**
     * Starts as an empty object rather than null, so it can be read before an origin is chosen.
     */
    var originObject = JSONObject()

    /**
     * Starts empty, like originObject, so it is never null.
     */
    var destinationObject = JSONObject()

    lateinit var routeTypeArray: Array<String>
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

    var createRouteBtn: TextView? = null

    var closeBtn: ImageView? = null

    var backBtn: ImageView? = null

    lateinit var spinnerAdapter: RIQSpinnerAdapter

    var toolBarTxt: TextView? = null
    var defRouteName: String? = null

    var dateString: String? = null

    var timeString: String? = null

    var totalDuration: String? = null

    /**
     * The list reference never changes; only its contents are added to or cleared.
     */
    val selectedStopMarkers = ArrayList<ZMarker>()
    private var tempAddedStopList = ArrayList<Records>()
    private var tempAddedMarkerIdList = ArrayList<String>()

    var createRouteProgressBar: LinearLayout? = null
    @JvmField
    var itineraryTv: TextView? = null
    var moduleName: String? = null
    /**
     * Starts at 0L rather than null, so a missing id reads as zero until it is assigned.
     */
    var moduleId: Long? = 0L
    /**
     * Initialised once from moduleId's starting value, so it starts at 0L and does not follow
     * later changes to moduleId.
     */
    var recordId = moduleId
    var defaultOrigin: String? = null

    var defaultDestination: String? = null
    var selectedItemUpdateListener: RIQSelectedItemUpdateListener? = null

    var defaultStartDate: String? = null
    var routeName: String? = null
    var isOriginAvailable = false
    var originStartTimeLayout: ConstraintLayout? = null
    var originStartTimeTV: TextView? = null
    var originDeleteIV: ImageView? = null
    var isDestinationAvailable = false

    var destinationTimeLayout: ConstraintLayout? = null
    var destinationTimeTV: TextView? = null
    var destinationDeleteIV: ImageView? = null

    var startHours: Int? = null

    var startMins: Int? = null
    var selected_starttime: Long?=null
    var selectedDate: String? = null
    var selectedDateMonth: Int? = null
    var selectedDateYear: Int? = null
    var selectedDay: Int? = null

    var insufficientWarningBannerTV: TextView? = null

    var insuff_Layout: LinearLayout? = null

    var nestedScrollViewInWizard: NestedScrollView? = null
    var actionType: String? = null

    var selectedRecords: ArrayList<Records>? = null
    var createRoutePresenter: RIQCreateRoutePresenter? = null
    private var routeModule: String? = null

    var defaultRecords: ArrayList<Records>? = null
    var isSelectAllClicked = false

    var routeStartTimeTV: TextView? = null
    var routeStartDateTV: TextView? = null

    private var favPlaceActionType: String? = null

    /**
     * Exposed to Java as a plain field, like itineraryTv.
     */
    @JvmField
    var startText: TextView? = null

    @JvmField
    var endText: TextView? = null

    /**
     * These formatters are built once per fragment, with patterns taken from Constants.
     */
    private val simpledateformat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.DAY_FORMAT)
    private val simpleMonthformat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.MONTH_FORMAT)
    private val timeFormat: SimpleDateFormat = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)

    var routeOwner: TextView? = null

    var routeOwnerLayout: RelativeLayout? = null
    private var routeOwnerID: Long? = null
    private var routeOwnerName: String? = null
    private var tz: TimeZone? = null

    /**
     * Holds the default start marker id until another id is assigned.
     */
    private var originMarkerId: String = Constants.DEFAULT_START_MARKER_ID
    /**
     * Holds the default end marker id until another id is assigned.
     */
    private var destinationMarkerId: String = Constants.DEFAULT_END_MARKER_ID

    /**
     * Starts as an empty list, so it can be iterated before any places are loaded.
     */
    var favPlaceList: ArrayList<Records> = ArrayList()

    companion object {
        // Each endpoint has one key for its object and one for its availability flag.
        private const val KEY_SAVED_DESTINATION_OBJECT = "KEY_SAVED_DESTINATION_OBJECT"
        private const val KEY_SAVED_IS_DESTINATION_AVAILABLE = "KEY_SAVED_IS_DESTINATION_AVAILABLE"
        private const val KEY_SAVED_IS_ORIGIN_AVAILABLE = "KEY_SAVED_IS_ORIGIN_AVAILABLE"
        private const val KEY_SAVED_ORIGIN_OBJECT = "KEY_SAVED_ORIGIN_OBJECT"
        const val TAG = "RIQCreateRouteFragment"
    }

}
