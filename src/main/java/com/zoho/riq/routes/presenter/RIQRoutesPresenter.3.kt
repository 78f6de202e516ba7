package com.zoho.riq.routes.presenter

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.PopupMenu
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList

class RIQRoutesPresenter : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack, DataSource.GetRoutesAddUpdateCallBack, DataSource.GetRoutesDeleteUpdateCallBack, DataSource.GetRoutesAlterWaypointPositionCallBack, DataSource.GetFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener,
    DataSource.EditRouteCallback, DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback, DataSource.CheckinCallBack, DataSource.CheckoutCallBack,
    DataSource.ForceCheckoutCallback, PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack, DataSource.GetDistanceUnitCallBack, DataSource.EndRouteCallback, DataSource.ExportRouteCallback{

    private var isOriginDestinationCheckinEnabled: Boolean = false
    private var recordToCheckin: Records? = null
    private var currentSelectedHolderForCheckinOrOut: RIQClassicViewHolder? = null
    private var startAndCheckinHolderPosition: Int = 0
    private var isFromStartAndCheckin: Boolean = false
    private lateinit var routeObjectArrayList : ArrayList<RouteObject>
    private lateinit var routesRecordList: ArrayList<Records>
    private var inprogressRecord: Records? = null


    private fun shouldForceCheckoutOptionBeAdded(stop: Records):Boolean{
        // Force checkout needs both plan features and the org preference, and is offered only to
        // admins on the stop currently in progress.
        return if(PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE) && PlanUtil.isFeatureSupportedinPlan(Constants.RESTRICTED_CHECK_IN_OUT_FEATURE) && SharedPrefUtil.getBoolean(Constants.RESTRICTED_CHECKOUT_ENABLED_PREF)){
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "Force checkout option should be added ---> isAdmin: ${AppUtil.isAdminUser()}; stopStatus: ${stop.checkinStatus}")
            stop.checkinStatus == StopStatus.IN_PROGRESS.value && AppUtil.isAdminUser()
        }else{
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "Supported feature not found for this org/plan")
            false
        }
    }

    /**
     * maxLen must be at least 1, because take() throws on a negative count. For example, with
     * maxLen 20 a 25-character name keeps its first 19 characters plus "… ⓘ", while a name of 20
     * characters or fewer is kept whole.
     */
    fun getMenuTitleWithInfo(name: String, maxLen: Int = 20): String {
        return if (name.length > maxLen) {
            name.take(maxLen - 1) + "… ⓘ"
        } else {
            "$name ⓘ"
        }
    }

    private fun showAttachCTAIcon(classicVH: RIQClassicViewHolder, position: Int) {
        val currentPos = position
        val stopRecord = getRecord(currentPos)
        // This only ever sets the attach icon to VISIBLE; it never hides it.
        if (stopRecord.checkinStatus == StopStatus.IN_PROGRESS.value || stopRecord.checkinStatus == StopStatus.VISITED.value || stopRecord.checkinStatus == StopStatus.VISITED_DIFF_ORDER.value) {
            classicVH.recAttach.visibility = View.VISIBLE
        }
    }

    private fun updateStopStatus(classicVH: RIQClassicViewHolder, stopRecord: Records, position: Int) {
        // Stops are numbered from the origin, so a route without one shifts each stop up by one.
        // For example, position 2 becomes 3 in alert messages.
        var currentPos = position
        if (routeObjectArrayList[0].origin == null)
            currentPos++

        RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<---RCF recCheckin clicked() ~ currentPos -> $currentPos ")
        when (stopRecord.checkinStatus) {
            StopStatus.IN_PROGRESS.value -> {
                currentSelectedHolderForCheckinOrOut = classicVH
                RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() ->  in-progress record check-out-> open VO dialog directly ")

                // The false in checkinOrcheckoutApi means check-out. With redirect enabled the
                // check-out runs at once; otherwise the visit outcome dialog opens and the CTA is
                // re-enabled.
                val isVoEnabled = VOUtil.getVORedirectConfig()?.isEnabled
                if (VOUtil.shouldPresentVisitOutcome()) {
                    if (isVoEnabled == true) {
                        RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() ->  in-progress record check-out-> redirect to VO screen as redirect is enabled in VO config ")
                        checkinOrcheckoutApi(stopRecord , false)
                    } else {
                        RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() ->  directly open VO dialog for in-progress stop on check-in click for in-progress stop.")
                        presentVisitOutcome(stopRecord, true)
                        enableDiableStopCheckinCTA(true)
                    }
                } else {
                    checkinOrcheckoutApi(stopRecord , false)
                }
            }

            StopStatus.PLANNED.value -> {

                currentSelectedHolderForCheckinOrOut = classicVH
                // The origin only blocks later check-ins when origin check-in is enabled, the
                // origin has a meeting duration and it is still planned.
                val isOriginPlanned = isOriginDestinationCheckinEnabled && routeObjectArrayList[0].origin != null && routeObjectArrayList[0].origin!!.meeting_duration_mins !== null && routeObjectArrayList[0].origin!!.checkinStatus == StopStatus.PLANNED.value
                // Only one stop may be in progress at a time, so the user must check out the
                // current stop before checking in another.
                if (isInProgressStopExist() != -1 && inprogressRecord != null) {
                    showAlertToCheckoutCheckin(stopRecord, currentPos)
                } else {
                    // A planned route has to be started first. The adapter position is kept so the
                    // start-and-check-in flow can find this holder again.
                    if (routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.PLANNED.value) {
                        startAndCheckinHolderPosition = classicVH.bindingAdapterPosition
                        RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> showAlertToStartRouteBeforeCheckin planned route and no in-progress stop record but route is in planned status ")
                        showAlertToStartRouteBeforeCheckin(stopRecord, currentPos, isOriginPlanned)
                    } else if(!isFromStartAndCheckin){
                        // Checking in the destination would skip the planned origin and middle
                        // stops. Those cases are confirmed first; otherwise the check-in goes
                        // straight through.
                        if (stopRecord.isDestination) {
                            val waypointMeta = routeObjectArrayList[0].waypointMeta
                            var hasLeftPlanned = false
                            if (waypointMeta != null) {
                                for (r in waypointMeta)
                                    if (r.checkinStatus == StopStatus.PLANNED.value && !r.isOrigin && !r.isDestination) {
                                        hasLeftPlanned = true; break
                                    }
                            }
                            if (isOriginPlanned || hasLeftPlanned) {
                                RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> showAlertToCheckinDestinationConfirm Destination check-in - Origin and/or stops still planned, confirm ")
                                showAlertToCheckinDestinationConfirm(stopRecord, currentPos, isOriginPlanned)
                            } else {
                                RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> Destination check-in - nothing left to skip, checking in directly ")
                                checkinOrcheckoutApi(stopRecord , true)
                            }
                        } else if (isOriginPlanned && !stopRecord.isOrigin) {
                            RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> showAlertToCheckinOriginBeforeStop Origin hasn't been checked-in and checked-out yet ")
                            showAlertToCheckinOriginBeforeStop(stopRecord,currentPos)
                        } else {
                            RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> direct checkin click  call checkinOrcheckoutApi for non inprogress record")
                            checkinOrcheckoutApi(stopRecord , true)
                        }
                    } else {
                        RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> isFromStartAndCheckin, already confirmed via start-route alert - checking in directly")
                        checkinOrcheckoutApi(stopRecord, true)
                    }
                }
            }
            else -> {
                ToastUtil.displayFailureMessage(
                    if (routeObjectArrayList[0].routeObjCompletionStatus != RouteStatus.IN_PROGRESS.value)
                        RIQStringsConstants.instance.CHECKIN_ONLY_FORINPROGROUTES
                    else if (stopRecord.isOrigin && stopRecord.checkinStatus == StopStatus.SKIPPED.value)
                        RIQStringsConstants.instance.START_CHECKIN_NOT_ALLOWED_AFTER_STOP_CHECKIN
                    else
                        RIQStringsConstants.instance.ALREADY_CHECKED_IN
                )
            }
        }
    }

    override fun isInProgressStopExist(): Int {

        // Displayed positions shift by one when the route has no origin
        val isOriginExist = routeObjectArrayList[0].origin == null
        for (i in routesRecordList.indices) {
            if (routesRecordList[i].checkinStatus == StopStatus.IN_PROGRESS.value) {
                // This is a side effect callers rely on: updateStopStatus checks inprogressRecord
                // right after this call. Nothing clears it when no stop matches.
                inprogressRecord = routesRecordList[i]
                return if(isOriginExist) i + 1 else i
            }
        }
        // -1 means no stop is in progress.
        return -1
    }

     /**
      * Unlike isInProgressStopExist, this returns the record itself and does not update
      * inprogressRecord.
      */
     fun getInProgressRecord(): Records?{
        for (i in routesRecordList.indices) {
            if (routesRecordList[i].checkinStatus == StopStatus.IN_PROGRESS.value) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " --->$TAG<-RCFFF--**** getInProgressRecord() inprogressRecord - ${routesRecordList[i].position}, ${routesRecordList[i].recordName} --->")
                return routesRecordList[i]
            }
        }
        return null
    }

    fun showAlertToCheckoutCheckin(stopRecord: Records, stopPosition: Int) {
        // The presenter is the dialog listener, so the target record is stored here for the button
        // callback.
        recordToCheckin = stopRecord
        RouteIQLogger.log(
            0,
            TAG,
            "<--- RCP - showAlertToCheckoutCheckin  recordToCheckin  --> " + recordToCheckin!!.position
        )
        try {
            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance as Activity).showAlertDialog(
                this@RIQRoutesPresenter,RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.CHECKOUT_BEFORE_CHECKIN_ALERT,
                    isInProgressStopExist().toString()
                ),
                RIQStringsConstants.instance.CHECKOUT,
                RIQStringsConstants.instance.CANCEL,
                null,
                false
            )
        }catch (exception: Exception){
            exception.printStackTrace()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<---showAlertToCheckoutCheckin --> ${Unit}}")
        }
    }

    fun showAlertToStartRouteBeforeCheckin(stopRecord: Records, stopPosition: Int, isOriginPlanned: Boolean,) {
        recordToCheckin = stopRecord
        try {
            // A null record name becomes an empty string in the message.
            val normalized = stopRecord.recordName?.let { AppUtil.truncateToMaxLength(it, 25) } ?: ""
            val messageToShow = when {
                // Origin is tested before destination, so a stop flagged as both gets the origin
                // message.
                stopRecord.isOrigin  -> RIQStringsConstants.instance.ORIGIN_CHECKIN_BEFORE_START_MESSAGE
                stopRecord.isDestination && isOriginPlanned  -> RIQStringsConstants.instance.DESTINATION_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE
                stopRecord.isDestination                     -> RIQStringsConstants.instance.DESTINATION_CHECKIN_BEFORE_START_MESSAGE
                isOriginPlanned  -> RIQStringsConstants.instance.STOP_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE
                else  -> RIQStringsConstants.instance.CHECKIN_BEFORE_START_MESSAGE
            }

            // Origin and destination messages take only the name; other stops also take their
            // displayed number.
            val message = if (stopRecord.isOrigin || stopRecord.isDestination) RIQStringsConstants.instance.getMessage(messageToShow, normalized)
            else RIQStringsConstants.instance.getMessage(messageToShow, stopPosition.toString(), normalized)

            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance as Activity).showAlertDialog(
                this@RIQRoutesPresenter, RIQStringsConstants.instance.ROUTE_NOT_STARTED, message,
                RIQStringsConstants.instance.START_AND_CHECKIN,
                RIQStringsConstants.instance.CANCEL,
                null,
                false
            )
        }
        catch (exception: Exception){
            exception.printStackTrace()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<---showAlertToStartRouteBeforeCheckin --> ${Unit}}")
        }
    }

    fun showAlertToCheckinOriginBeforeStop(stopRecord: Records, currentPos: Int) {
        try {
            val normalized = stopRecord.recordName?.let { AppUtil.truncateToMaxLength(it, 25) } ?: ""

            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance as Activity).showAlertDialog(
                object : RIQAlertDialogUtil.onClickListener {
                    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                        RouteIQLogger.log(0,"RIQ_FLOW_LOGS"," --->$TAG<--- showAlertToCheckinOriginBeforeStop() ~ onPositiveBtnClick ~ message: $message")
                        dialogInterface.dismiss()
                        checkinOrcheckoutApi(stopRecord, true)
                        // Both buttons re-enable the check-in button on the selected holder.
                        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled = true
                    }
                    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                        dialogInterface.dismiss()
                        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled = true
                        routesFragment.hideProgress()
                    }
                },
                RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.ORIGIN_NOT_CHECKED_OUT_ALERT_MESSAGE,
                    currentPos.toString(),
                    normalized
                ),
                RIQStringsConstants.instance.CHECK_IN_STOP, RIQStringsConstants.instance.CANCEL, null, false
            )
        }catch (exception: Exception){
            exception.printStackTrace()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<---showAlertToCheckinOriginBeforeStop --> ${Unit}}")
        }
    }




}
