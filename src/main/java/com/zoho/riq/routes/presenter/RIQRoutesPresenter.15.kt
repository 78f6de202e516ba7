package com.zoho.riq.routes.presenter

import android.os.Bundle
import android.widget.PopupMenu
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.visitOutcome.VisitOutcomeFragment
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList

/**
 * Presenter for the routes screen. It implements the DataSource callbacks for route loading,
 * editing, check-in, check-out and export, and the dialog and popup-menu listeners.
 */
class RIQRoutesPresenter() : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack ,
    DataSource.GetRoutesAddUpdateCallBack ,DataSource.GetRoutesDeleteUpdateCallBack ,
    DataSource.GetRoutesAlterWaypointPositionCallBack ,DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener , DataSource.EditRouteCallback, DataSource.EditRouteNameCallback ,
    DataSource.GetRoutesEditUpdateCallBack,DataSource.RouteStartCallback,DataSource.CheckinCallBack,DataSource.CheckoutCallBack,
    DataSource.ForceCheckoutCallback , PopupMenu.OnMenuItemClickListener , DataSource.GetRecordDetailsCallBack ,
    DataSource.GetDistanceUnitCallBack , DataSource.EndRouteCallback , DataSource.ExportRouteCallback {
    private val TAG : String = this@RIQRoutesPresenter.javaClass.simpleName
    private lateinit var routesPresenter: RIQRoutesPresenter
    private lateinit var routesFragment: RIQRoutesFragment
    private lateinit var routeObjectArrayList: ArrayList<RouteObject>
    private var currentCheckinCheckoutStopRecord : Records ? = null
    private var checkManualRouteEndDialogOnNextRefresh = false
    private var currentSelectedHolderForCheckinOrOut : RIQClassicViewHolder? = null
    private var isFromStartAndCheckin: Boolean = false
    private var presentVOClosure: (() -> Unit)? = null

    /**
     * After a successful check-in, the check-in controls are enabled again. The visit outcome step
     * is either deferred into presentVOClosure or replaced by a success toast.
     */
    override fun checkinSuccessCallback(recordId: Long?, status: Boolean?) {
        enableDiableStopCheckinCTA(true)
        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled = true

        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - checkinSuccessCallback --->")
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkinSuccessCallback  recordToCheckin ${PlanUtil.isVisitOutComeEnabled}--->")
        if (VOUtil.shouldPresentVisitOutcome() && VOUtil.isVisitOutComeEnabledToOpenonCheckin) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF VO enabled but checkinSuccessCallback  recordToCheckin --->")
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkinSuccessCallback  presentVOClosure $presentVOClosure--->")
            // Stored here rather than run. It sets itself back to null after running, so one
            // check-in opens at most one form or countdown.
            presentVOClosure = {
                val voRedirectConfig = VOUtil.vORedirectConfig
                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,"<--- $TAG -RCF checkinSuccessCallback  show toast and redirect or show form ")
                val inProgressRecord = getInProgressRecord()
                inProgressRecord?.let { stopRecord ->
                    // VO redirect enabled: run the countdown instead of opening the form directly
                    if (voRedirectConfig != null && voRedirectConfig.isEnabled) {
                        // The countdown path shows no check-in toast; only the direct-form path
                        // below does.
                        showVORedirectCountdownAndExecute(stopRecord, false)
                    } else {
                        currentCheckinCheckoutStopRecord?.let {
                            var checkInCheckOutStopPosition = it.position
                            //begin location
                            if (routeObjectArrayList[0].origin == null) {
                                // When the route has no origin, the stop number shown is one more
                                // than the stored position. For example, position 2 is shown as
                                // stop 3.
                                checkInCheckOutStopPosition = checkInCheckOutStopPosition!! + 1
                            }
                            ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKIN_SUCCESS, arrayOf(checkInCheckOutStopPosition.toString())))
                        }

                        if (isFromStartAndCheckin) {
                            presentVisitOutcome(stopRecord, false, isFromStartAndCheckin)
                        } else {
                            presentVisitOutcome(stopRecord, false)
                        }
                    }
                }
                presentVOClosure = null
            }
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkinSuccessCallback  out presentVOClosure $presentVOClosure--->")
        }else{
            // VO feature disabled or open on checkin disabled — toast is shown
            currentCheckinCheckoutStopRecord?.let {
                var checkInCheckOutStopPosition = it.position
                //begin location
                if (routeObjectArrayList[0].origin == null) {
                    checkInCheckOutStopPosition = checkInCheckOutStopPosition!! + 1
                }
                ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKIN_SUCCESS, arrayOf(checkInCheckOutStopPosition.toString())))
            }
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkinSuccessCallback  VO not enabled or open form in checkin disabled--->")
        }

        routesFragment.hideProgress()

        // A reload is requested only when a stop record is set. The flag is raised first so the
        // refresh after this check-in knows to check the manual route end dialog.
        currentCheckinCheckoutStopRecord?.run {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -RCF checkinSuccessCallback  currentCheckinCheckoutStopRecord stopId ${currentCheckinCheckoutStopRecord?.stopId}--->")
            checkManualRouteEndDialogOnNextRefresh = true
            loadingRoutesDetailsList()
        }
        // Cleared on every success so a start-and-check-in flow does not carry over to a later
        // plain check-in.
        isFromStartAndCheckin = false
    }

    /**
     * Picks one of three outcomes. It opens the full visit outcome form, opens it because
     * open-on-check-in is set, or checks out the in-progress stop with no form.
     */
    fun openVisitOutcomeDialog(stopRecord: Records?,routeId:String, stopId:String, stopName:String, checkoutclick: Boolean, isFromStartAndCheckin: Boolean = false) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  routeId --->$routeId, stopId --->$stopId,  stopName -->$stopName , checkoutclick -> $checkoutclick , isFromStartAndCheckin -> $isFromStartAndCheckin ")

        // A null record gives an empty status, which also makes the screen view-only below.
        val checkinStatus = stopRecord?.checkinStatus ?: ""
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  stopRecord.checkinStatus --->$checkinStatus")

        val showCheckin = VOUtil.isVisitOutComeEnabledToOpenonCheckin
        //View-only unless the stop is in progress
        val viewOnlyVisitsScreen = stopRecord?.checkinStatus != StopStatus.IN_PROGRESS.value
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  viewOnlyVisitsScreen --->${!((PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) && PlanUtil.isVisitOutComeEnabled))}")

        val visitOutComeFields = PlanUtil.getVisitOutComeFields()
        // A stored value of "[]" is an empty field list and counts the same as no configuration.
        val voFieldsNotConfigured = visitOutComeFields == null || visitOutComeFields == "[]"
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  voFieldsNotConfigured --- $voFieldsNotConfigured")

        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  viewOnlyVisitsScreen new  viewonly--->$viewOnlyVisitsScreen" +
                " , openOnCheckin -> ${showCheckin}")

        // All four conditions must hold: the plan has the feature, it is enabled, the stop has a
        // meeting id, and fields are configured.
        if (PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) && PlanUtil.isVisitOutComeEnabled &&
            !stopRecord?.integServiceMeetingId.isNullOrEmpty() && !voFieldsNotConfigured) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog A1 openVO in AA ")
            openVO(routeId,stopId,stopName,checkoutclick,checkinStatus,viewOnlyVisitsScreen)
        }else if (showCheckin){
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog A2 showCheckin  Feature not available in plan stop meetingId null  but showCheckin is true  => integServiceMeetingId -> ${stopRecord?.integServiceMeetingId} --->")
            openVO(routeId,stopId,stopName,checkoutclick,checkinStatus,viewOnlyVisitsScreen)
        }else{
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog A3 VO Feature not available in plan or disabled --->")
            // Fallback with no form: the in-progress stop is sent straight to checkinOrcheckoutApi
            // with false, which the log labels a checkout.
            val inProgressRecord = getInProgressRecord()
            inProgressRecord?.let {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog A4 CHECKOUT inprogress stop -> ${it.recordName} --->")
                routesPresenter.checkinOrcheckoutApi(it,false)
                // The final log line is reached only when no stop is in progress, so nothing is
                // sent.
                return
            }
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  A5 Feature not available in plan stop meetingId -> ${stopRecord?.integServiceMeetingId} --->")
        }

    }

    fun openVO(routeId:String, stopId:String, stopName:String, checkoutclick: Boolean,checkinStatus:String,viewOnlyVisitsScreen : Boolean = false) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  viewOnlyVisitsScreen --->${!((PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) && PlanUtil.isVisitOutComeEnabled))}")
        val visitOutcomeFragment = VisitOutcomeFragment()
        val args = Bundle()
        args.putString("ROUTE_ID", routeId)
        args.putString("STOP_ID", stopId)
        args.putString("STOP_NAME", stopName)
        args.putString("CHECKIN_STATUS", checkinStatus)
        args.putBoolean("CHECKOUT_CLICK", checkoutclick)
        args.putBoolean("VIEW_ONLY_VO", viewOnlyVisitsScreen)
        visitOutcomeFragment.arguments = args
        // Use MainActivity's support FragmentManager
        val activity = MainActivity.Companion.getMainInstance()

        val fragmentManager = activity.supportFragmentManager

        // Avoid showing the same fragment multiple times
        if (fragmentManager.findFragmentByTag("VisitOutcomeScreen") == null) {
            visitOutcomeFragment.show(fragmentManager, "VisitOutcomeScreen")
        }
    }

}
