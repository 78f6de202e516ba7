package com.zoho.riq.routes.presenter

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.view.RIQFavoritePlaceDialogFragment
import com.zoho.riq.routes.view.RIQRouteOriginDestinationFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList
import org.json.JSONObject

/**
 * Presenter for the routes screen. It is the callback for every route, stop and favourite-place
 * request it sends, so each success or failure below is the end of a request started here.
 */
class RIQRoutesPresenter : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack, DataSource.GetRoutesAddUpdateCallBack, DataSource.GetRoutesDeleteUpdateCallBack, DataSource.GetRoutesAlterWaypointPositionCallBack, DataSource.GetFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback, DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback, DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback, PopupMenu.OnMenuItemClickListener,DataSource.GetRecordDetailsCallBack,DataSource.GetDistanceUnitCallBack,DataSource.EndRouteCallback,DataSource.ExportRouteCallback{


    private  val TAG:String
    private lateinit var routesFragment : RIQRoutesFragment
    private lateinit var routeObjectArrayList : ArrayList<RouteObject>
    private lateinit var routesPresenter : RIQRoutesPresenter
    private var dataRepository : DataRepository? = null
    private var shouldStartRoute = false
    private var recordId = 0L
    private var recordToCheckin : Records?  = null
    private var currentCheckinCheckoutStopRecord: Records? = null
    private var isFromStartAndCheckin: Boolean = false
    private var startAndCheckinHolderPosition = 0
    /**
     * Holds the result callback of one origin/destination save. Every edit success or failure path
     * invokes it once and then clears it, so a later response cannot report to a save that has
     * already finished.
     */
    private var pendingOriginDestinationSaveResult: ((Boolean) -> Unit)? = null

    /**
     * Shared request body for route start and check-in/out. Start route writes the current
     * coordinates here, and a start-and-check-in flow then sends this same object with its
     * check-in without fetching the location again.
     */
    private lateinit var checkinCheckoutObj: JSONObject
    private var checkinFailureErrorMsg: String ?=null
    private var isCheckInOrOutFailure: String ?=null

    override fun editRouteSuccessCallBack(recordsListing: ArrayList<RouteObject>) {

        routesFragment.hideProgress()
        updateRoutesListView(recordsListing, -1)

        // dismiss the favorite place and origin/destination dialog fragments
        RIQFavoritePlaceDialogFragment.getInstance()?.dialog?.dismiss()
        RIQRouteOriginDestinationFragment.getInstance()?.dialog?.dismiss()
        // Report success only after both dialogs are dismissed, so the caller sees them already
        // closed.
        pendingOriginDestinationSaveResult?.invoke(true)
        pendingOriginDestinationSaveResult = null
    }
    override fun editRouteFailureCallBack(apiErrorCode: ApiErrorCodes) {

        routesFragment.hideProgress()
        // Unlike success, the dialogs stay open with only their progress hidden, and screen clicks
        // are enabled again so the user can retry.
        RIQFavoritePlaceDialogFragment.getInstance()?.progress?.visibility = View.GONE
        RIQRouteOriginDestinationFragment.getInstance()?.progress?.visibility = View.GONE
        MainActivity.getMainInstance().isViewOnClickEnabled(routesFragment.view, true)
        pendingOriginDestinationSaveResult?.invoke(false)
        pendingOriginDestinationSaveResult = null
    }

    override fun fetchRoutesEditUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        routesFragment.hideProgress()
        updateRoutesListView(recordsListing, -1)
        pendingOriginDestinationSaveResult?.invoke(true)
        pendingOriginDestinationSaveResult = null
    }
    override fun fetchRoutesEditUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesFragment.hideProgress()
        MainActivity.getMainInstance().isViewOnClickEnabled(routesFragment.view, true)
        pendingOriginDestinationSaveResult?.invoke(false)
        pendingOriginDestinationSaveResult = null
    }


    fun checkTodayOrNot(): Boolean {
        var isToday = true
        val calendar = DateTimeUtil.getCalenderInstance()
        calendar.timeZone = DateTimeUtil.getUserTimeZone()
        val currentDatetime = DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT).format(DateTimeUtil.getDateTimeFromCalender(calendar))
        val currentDate = DateTimeUtil.parseDateString(currentDatetime, Constants.DATE_FORMAT)
        // Reads the first route object, so the list must not be empty.
        val routeStartTime: String? = routeObjectArrayList[0].start_datetime
        val routeStartDate = DateTimeUtil.parseDateString(routeStartTime, Constants.DATE_FORMAT)
        val routeEndTime: String? = routeObjectArrayList[0].end_datetime
        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS, "<--- $TAG - routeStartTime: $routeStartTime, routeEndTime: $routeEndTime, currentDatetime: $currentDatetime --->")
        // When the dates match, this returns true without looking at the end time. On another
        // date, it is "today" only if the current time falls between start and end, and a null end
        // time sets no upper bound.
        if (currentDate != routeStartDate) {
            // These are plain string comparisons, so the order is only right when both strings use
            // the same fixed-width, most-significant-first format. routeStartTime must be non-null
            // here or this throws.
            isToday = !((currentDatetime.compareTo(routeStartTime!!) < 0) || (routeEndTime != null && currentDatetime.compareTo(
                routeEndTime
            ) > 0))
        }
        return isToday
    }

    fun startRouteApi() {
        // The location callback below needs the fragment's context and views, so a detached
        // fragment skips the whole start.
        if (!routesFragment.isAdded) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_NULL_WARN, "<--- $TAG - startRouteApi() skipped: fragment not attached --->")
            return
        }
        if (routesPresenter.shouldStartRoute) {
            if (AppUtil.isLocationServiceEnabled(MainActivity.getMainInstance() as Context)) {
                val context = routesFragment.getContext()
                if (context != null) {
                    if (AppUtil.checkLocationPermissions(MainActivity.getMainInstance() as Context)) {
                        routesFragment.showProgress()
                        CurrentLocationUtil.getCurrentLocation(context) { location ->
                            if (location != null) {
                                // A mock location never reaches the start request. It goes to
                                // mockLocationHandling instead.
                                if (!CurrentLocationUtil.isMock(location)) {
                                    checkinCheckoutObj.put(Constants.LAT, location.latitude)
                                    checkinCheckoutObj.put(Constants.LON, location.longitude)
                                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - start route called --->")
                                    RouteIQLogger.log(1, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- " + TAG + " - current location for start route - " + " lat: " + location.latitude + ", lon: " + location.longitude + ", provider: " + location.provider + ", accuracy: " + location.accuracy + ", time: " + location.time + " --->")
                                    dataRepository?.makeRouteStart(this@RIQRoutesPresenter, recordId, location.latitude, location.longitude)
                                } else {
                                    mockLocationHandling()
                                }
                            } else {
                                errorLocationHandling()
                            }
                        }
                    } else {
                        // The request code says no action is taken, so starting the route after
                        // permission is granted needs a new call.
                        AppUtil.checkAndRequestLocationPermissions(context, Constants.LOCATION_PERMISSION_REQUEST_CODE_NO_ACTION)
                    }
                }
            } else {
                MainActivity.getMainInstance().showGpsLocationProviderDialog()
            }
        }
    }

    override fun routeStartSuccessCallback(recordId: Long?, status: Boolean?) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - routeStartSuccessCallback --->")
        MainActivity.getMainInstance().getNavigateTV()?.text = RIQStringsConstants.getInstance().NAVIGATE
        routeObjectArrayList[0].setRouteObjCompletionStatus(RouteStatus.IN_PROGRESS.value)
        // In a start-and-check-in flow the progress is left showing, because the automatic
        // check-in below continues the same operation.
        if (isFromStartAndCheckin) {
            val recyclerView = routesFragment.getRoutesRecyclerView()
            recyclerView?.scrollToPosition(startAndCheckinHolderPosition)
            // Posted after the scroll so the row is laid out. findViewHolderForAdapterPosition
            // returns null for a row that is not attached, and then no check-in is clicked.
            recyclerView?.post {
                RouteIQLogger.log(0, "routeStartSuccessCallback -> ", "<--- " + TAG + " - Visit Outcome feature is enabled but open form in checkin is disabled  --->")
                val checkinRecyclerView = routesFragment.getRoutesRecyclerView()
                val viewHolder = checkinRecyclerView?.findViewHolderForAdapterPosition(startAndCheckinHolderPosition)
                if (viewHolder is RIQClassicViewHolder) {
                    val classicViewHolder = viewHolder
                    classicViewHolder.recCheckinFab?.callOnClick()
                }
            }
        } else {
            routesFragment.hideProgress()
            loadingRoutesDetailsList()
            drawNavigationWithList()
        }
        // Cleared so a later startRouteApi call does not start the route again.
        routesPresenter.shouldStartRoute = false
    }

    override fun routeStartFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- " + TAG + " - routeStartFailureCallback - error: " + apiErrorCode.getCode() + ", desc: " + apiErrorCode.getDescription() + " --->")
        routesFragment.hideProgress()
        // For 813, the message and failure type are kept, and refreshed settings then decide how
        // to show them. Other codes are just shown in a toast.
        if (apiErrorCode.getCode() == 813) {
            if (SharedPrefUtil.getBoolean(Constants.RESTRICTED_ROUTE_START_ENABLED_PREF)) {
                openRestrictedActionMapPreviewDialog(routeObjectArrayList[0].getOrigin(), checkinCheckoutObj, Constants.ROUTE_START_FAILURE)
            } else {
                checkinFailureErrorMsg = apiErrorCode.getDescription()
                isCheckInOrOutFailure = Constants.ROUTE_START_FAILURE
                refreshSettingsApiBG()
            }
        } else {
            ToastUtil.displayFailureMessage(apiErrorCode.getDescription())
        }
        loadingRoutesDetailsList()
        // Cleared so later check-ins fetch their own location rather than reusing the start-route
        // coordinates.
        isFromStartAndCheckin = false
    }


    fun checkinOrcheckoutApi(currentStopRecord: Records, isCheckin: Boolean) {
        RouteIQLogger.log(0, "TEMP_LOGS", "   --->" + TAG + "<---RCFFF direct FFF ->checkinOrcheckoutApi called - isFromStartAndCheckin: " + isFromStartAndCheckin)
        // This branch always checks in, whatever isCheckin says. It relies on the coordinates
        // startRouteApi already put into checkinCheckoutObj.
        if (isFromStartAndCheckin) {
            currentCheckinCheckoutStopRecord = currentStopRecord
            routesFragment.showProgress()
            // The check-in button is disabled to block a second tap while the request runs. Every
            // early return below enables it again.
            enableDiableStopCheckinCTA(false)
            recordToCheckin = currentStopRecord
            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - checkinOrcheckoutApi - isFromStartAndCheckin  makeCheckin called --->")
            dataRepository?.makeCheckin(this@RIQRoutesPresenter, routesPresenter.recordId, currentCheckinCheckoutStopRecord?.stopId!!, checkinCheckoutObj)
        } else {
            if (!AppUtil.isLocationServiceEnabled(MainActivity.getMainInstance() as Context)) {
                enableDiableStopCheckinCTA(true)
                MainActivity.getMainInstance().showGpsLocationProviderDialog()
                return
            }
            currentCheckinCheckoutStopRecord = currentStopRecord
            val locationMsg = AppUtil.checkLocationPermissions(MainActivity.getMainInstance() as Context)
            val context: Context?
            if (locationMsg) {
                routesFragment.showProgress()
                enableDiableStopCheckinCTA(false)
                context = routesFragment.getContext()
                if (context == null) {
                    enableDiableStopCheckinCTA(true)
                    return
                }
            } else {
                RouteIQLogger.log(0, "TEMP_LOGS", "   --->" + TAG + "<---RCFFF direct FFF ->checkinOrcheckoutApi no permission - enable back checkin cta ")
                enableDiableStopCheckinCTA(true)
                context = routesFragment.getContext()
                if (context != null) { AppUtil.checkAndRequestLocationPermissions(context, Constants.LOCATION_PERMISSION_REQUEST_CODE_NO_ACTION)
                }
                return
            }
            // The location arrives asynchronously. The request is sent from the callback, and only
            // if a stop record is set.
            context?.let {
                CurrentLocationUtil.getCurrentLocation(context) { location ->
                    if (location != null) {
                        if (!CurrentLocationUtil.isMock(location)) {
                            checkinCheckoutObj.put(Constants.LAT, location.latitude)
                            checkinCheckoutObj.put(Constants.LON, location.longitude)
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- " + TAG + " - current location for check-in/out - " + " lat: " + location.latitude + ", lon: " + location.longitude + ", provider: " + location.provider + ", accuracy: " + location.accuracy + ", time: " + location.time + " --->")
                            if (isCheckin) {
                                RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - checkinOrcheckoutApi - direct makeCheckin called --->")
                                recordToCheckin = currentStopRecord
                                if (currentCheckinCheckoutStopRecord != null) {
                                    dataRepository?.makeCheckin(this@RIQRoutesPresenter, routesPresenter.recordId, currentCheckinCheckoutStopRecord?.stopId!!, checkinCheckoutObj)
                                }
                            } else {
                                RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - checkinOrcheckoutApi - makeCheckout called --->")
                                if (currentCheckinCheckoutStopRecord != null) {
                                    dataRepository?.makeCheckout(this@RIQRoutesPresenter, routesPresenter.recordId, currentCheckinCheckoutStopRecord?.stopId!!, checkinCheckoutObj)
                                }
                            }
                        } else {
                            mockLocationHandling()
                        }
                    } else { errorLocationHandling()
                    }
                }
            }
            // This runs right after the location request is made, before any location has arrived.
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->" + TAG + "<---RCFFF direct FFF ->checkinOrcheckoutApi permission exist getting lcoation do disable cta  ")
        }
    }

}
