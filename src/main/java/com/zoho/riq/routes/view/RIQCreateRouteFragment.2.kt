package com.zoho.riq.routes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import java.text.SimpleDateFormat
import java.util.ArrayList
import org.json.JSONObject

/**
 * Bottom sheet for building a route from selected records; it also receives selected-item updates
 * and alert dialog clicks.
 */
class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(), RIQSelectedItemUpdateListener, RIQAlertDialogUtil.onClickListener {

    private val selectedStopMarkers: ArrayList<ZMarker> = ArrayList()
    private var createRoutePresenter: RIQCreateRoutePresenter? = null

    lateinit var itineraryTv: TextView
    private lateinit var stopsCountTV: TextView
    lateinit var startText: TextView
    lateinit var endText: TextView
    var routeOwnerID: Long? = null
    var routeOwnerName: String? = null

    var mapUtil: MapUtil? = null
    private var selectedItemUpdateListener: RIQSelectedItemUpdateListener? = null
    private var selectedRecords: ArrayList<Records>? = null
    var routeModule : String? = null
    var routeModuleStopsCountArr: Array<String>? = null
    private var actionType: String? = null
    private var originObject = JSONObject()
    private var destinationObject = JSONObject()
    private var isOriginAvailable = false
    private var isDestinationAvailable = false
    private var moduleId: Long? = 0L
    private var recordId: Long? = 0L
    private var moduleName : String? = null
    var favPlaceActionType: String? = null
    var tz: java.util.TimeZone? = null
    val simpledateformat: SimpleDateFormat = com.zoho.riq.util.DateTimeUtil.getDateTimePattern(Constants.DAY_FORMAT)
    val simpleMonthformat: SimpleDateFormat = com.zoho.riq.util.DateTimeUtil.getDateTimePattern(Constants.MONTH_FORMAT)
    val timeFormat: SimpleDateFormat = com.zoho.riq.util.DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)

    var tempAddedStopList= ArrayList<Records>()
    var tempAddedMarkerIdList= ArrayList<String>()
    var originMarkerId= Constants.DEFAULT_START_MARKER_ID
    var destinationMarkerId = Constants.DEFAULT_END_MARKER_ID

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.riq_create_route_layout, container, false)
        mapUtil = MapUtil(MainActivity.getZmapMap())

        MainActivity.getMainPresenter().setInCreateRouteFlow(true)
        selectedItemUpdateListener = this
        tz = java.util.TimeZone.getTimeZone(com.zoho.riq.util.DateTimeUtil.getUserTimeZoneID())
        // This cast throws if the routes module or its singular name cannot be resolved.
        routeModule = MainPresenter.getModulesMetaPresenter().getModuleFor(MainPresenter.getModulesMetaPresenter().getModId(Constants.DEF_MOD_ID_ROUTES))?.moduleSingularName as String
        // This holds a single element, the plan's stop limit as text, for example 25 becomes
        // ["25"].
        routeModuleStopsCountArr = arrayOf(PlanUtil.getMaxStopsPerRouteValue().toString())

        //initialise the presenter class
        createRoutePresenter = RIQCreateRoutePresenter(this)

        //Allow dialog not cancelable outside touch
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
        //Allow dialog not cancelable backpress
        if (dialog != null) {
            dialog!!.setCancelable(false)
        }

        stopsCountTV = view.findViewById<View>(R.id.stop_count) as TextView

        // getLong returns 0 for a missing key, so this is null only when arguments itself is null.
        if(arguments?.getLong(Constants.MODULE_ID_KEY) != null){
            moduleId = arguments?.getLong(Constants.MODULE_ID_KEY)
        }

        if(arguments?.getString(Constants.MODULE_NAME_KEY) != null){
            moduleName = arguments?.getString(Constants.MODULE_NAME_KEY)
        }

        // ACTION_TYPE must be present in the arguments, because a missing value makes this cast
        // throw.
        actionType = arguments?.getString(Constants.ACTION_TYPE) as String
        MainActivity.getMainInstance().setCreateRouteFragment(true)
        MainActivity.getMainInstance().refreshGlobalSearchBarVisibility()

        recordId = arguments?.getLong(Constants.ROUTE_ID_KEY)

        // Restore the saved records and route endpoints if present, otherwise take the records from the arguments.
        val savedRecordsSerializable = savedInstanceState?.getSerializable(Constants.ADD_RECORD_OBJECT)
        // Saved state takes precedence over the arguments, and the origin and destination are
        // restored only when saved records exist.
        val savedRecordsList = (savedRecordsSerializable as? ArrayList<Records>)
        if (savedRecordsList != null) {
            selectedRecords = savedRecordsList
            // A missing or blank saved string yields an empty JSONObject rather than a parse
            // error.
            originObject = savedInstanceState!!.getString("KEY_SAVED_ORIGIN_OBJECT")?.takeIf { it.isNotBlank() }?.let { JSONObject(it) } ?: JSONObject()
            destinationObject = savedInstanceState.getString("KEY_SAVED_DESTINATION_OBJECT")?.takeIf { it.isNotBlank() }?.let { JSONObject(it) } ?: JSONObject()
            isOriginAvailable = savedInstanceState.getBoolean("KEY_SAVED_IS_ORIGIN_AVAILABLE")
            isDestinationAvailable = savedInstanceState.getBoolean("KEY_SAVED_IS_DESTINATION_AVAILABLE")
        } else if (arguments!!.containsKey(Constants.ADD_RECORD_OBJECT) && arguments?.getSerializable(Constants.ADD_RECORD_OBJECT) != null) {
            selectedRecords = arguments?.getSerializable(Constants.ADD_RECORD_OBJECT) as ArrayList<Records>
        }

        if (selectedRecords != null) {
            // The list is cleared so that recreating the view does not add the same markers twice.
            selectedStopMarkers.clear()
            for (record in selectedRecords!!) {
                // For event records, meetingStartDatetime is preferred, and start_datetime is the
                // fallback. In the fallback case it is also copied into the meeting fields, so
                // both pairs end up holding the same times.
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
                val marker = MainActivity.getMapUtil()
                    .getMarker(record.moduleId.toString() + "_" + record.recordID)
                if (marker != null) {
                    selectedStopMarkers.add(marker)
                }
            }
        }

        // Handle back press
        setupBackPressListener(view)

        // These steps hide the main screen's bottom sheet menus and call-to-action layouts while
        // this sheet is open.
        MainActivity.getMainInstance().getBottomsheetSubmenuFrame().setVisibility(View.GONE)
        MainActivity.getMainInstance().getBottomsheetMenuLayout().setVisibility(View.GONE)
        MainActivity.getMainInstance().getHorizontalProgressBar()?.setVisibility(View.GONE)
        MainActivity.getMainInstance().getBottomsheetRecordListingFrame().background = MainActivity.getMainInstance().getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
        MainActivity.getMainInstance().getOverAllCTARelativeLayout()?.setVisibility(View.INVISIBLE)
        MainActivity.getMainInstance().getOuterCTACreateAndAddToRoutesLayout()?.setVisibility(View.GONE)
        MainActivity.getMainInstance().getCTAlayoutRoutes()?.setVisibility(View.GONE)
        MainActivity.getColorViewsController().uiElementsHideAction()
        MainActivity.getMainInstance().showSwipeButton()
        return view
    }

}
