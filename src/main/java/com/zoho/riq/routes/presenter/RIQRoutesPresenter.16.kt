package com.zoho.riq.routes.presenter

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.widget.PopupMenu
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackHandler
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackMeta
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectConfig
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectType
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.util.CRMOperation
import com.zoho.riq.util.GsonPreferenceUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.RouteIQLogger.Companion.RIQ_VISIT_OUTCOME_REDIRECT_FLOW
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.HashMap

/**
 * This presenter receives the route, stop, check-in/checkout and export callbacks from DataSource,
 * and drives the visit outcome redirect flow.
 */
class RIQRoutesPresenter : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack,
    DataSource.GetRoutesAddUpdateCallBack, DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack, DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback,
    DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack ,
    DataSource.RouteStartCallback , DataSource.CheckinCallBack , DataSource.CheckoutCallBack,
    DataSource.ForceCheckoutCallback , PopupMenu.OnMenuItemClickListener,DataSource.GetRecordDetailsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.EndRouteCallback,
    DataSource.ExportRouteCallback {

    val TAG = javaClass.simpleName
    /**
     * This holds the countdown started for check-in/checkout redirects, kept so a new countdown
     * can cancel an earlier one.
     */
    private var voRedirectCountdownTimer: CountDownTimer? = null
    private var voEndRedirectCountdownTimer: CountDownTimer? = null
    /**
     * The countdown tick reads this record to build the check-in success message. When it is null,
     * that message is skipped.
     */
    private var currentCheckinCheckoutStopRecord: Records? = null
    private lateinit var routesPresenter: RIQRoutesPresenter


    /**
     * Checks the [VORedirectConfig] and calls the appropriate redirect method.
     *
     * It first logs whether the redirect is enabled in the config. Then, using a `when` statement,
     * it routes to the correct function based on the `redirect_type`. When visit outcome is not
     * to be presented, the in-progress stop is checked out instead.
     *
     * @param stopRecord The [Records] object for the stop.
     */
    fun presentVisitOutcome(
        stopRecord: Records?, checkoutclick: Boolean,
        isFromStartAndCheckin: Boolean = false
    ) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -RCF presentVisitOutcome  VO redirect enabled in config --->${VOUtil.shouldPresentVisitOutcome()} , opening VO directly -${stopRecord?.checkinStatus} - "
        )


        val config = VOUtil.getVORedirectConfig()

        RouteIQLogger.log(
            0,
            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
            "<--- $TAG -RCF presentVisitOutcome  VO redirect enabled in config --->${config?.isEnabled.toString()}"
        )

        // When visit outcome is not to be presented, no dialog or redirect opens. Only the
        // in-progress stop, if there is one, is acted on.
        if (VOUtil.shouldPresentVisitOutcome()) {

            // A missing or disabled redirect config falls back to the built-in visit outcome
            // dialog.
            if (config == null || !config.isEnabled) {
                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF openVisitOutcomeDialog  viewOnlyVisitsScreen --->${!VOUtil.shouldPresentVisitOutcome()}"
                )

                // routesPresenter is lateinit and must be assigned before this runs. A null stopId
                // or recordName is passed as the string "null".
                openVisitOutcomeDialog(
                    stopRecord,
                    routesPresenter.recordId.toString(),
                    stopRecord?.stopId.toString(),
                    stopRecord?.recordName.toString(),
                    checkoutclick,
                    isFromStartAndCheckin
                )

            } else {
                when (config.redirectType) {
                    VORedirectType.CUSTOM_MODULE -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVisitOutcomeDialog  redirect to custom module Case 1--->checkoutclick -> ${checkoutclick}"
                        )
                        openCustomModule(stopRecord, config, checkoutclick)
                    }

                    VORedirectType.OPEN_URL_FIELD -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVisitOutcomeDialog  redirect to open url Case 2--->"
                        )
                        openURLField(stopRecord, config)
                    }

                    VORedirectType.ASSOCIATED_STOP_MEETING -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVisitOutcomeDialog  redirect to associated stop meeting after countdown Case 3--->"
                        )
                        openAssociatedStopMeeting(stopRecord, config, checkoutclick)
                    }

                    VORedirectType.ASSOCIATED_RECORD -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVisitOutcomeDialog  redirect to associated record after countdown Case 3--->"
                        )
                        openAssociatedRecord(stopRecord, config, checkoutclick)
                    }

                    // A null redirectType gets the same fallback as a disabled config.
                    null -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVO > unknown redirect_type: ${config.redirectType} --->"
                        )
                        openVisitOutcomeDialog(
                            stopRecord,
                            routesPresenter.recordId.toString(),
                            stopRecord?.stopId.toString(),
                            stopRecord?.recordName.toString(),
                            checkoutclick,
                            isFromStartAndCheckin
                        )
                    }
                }
            }
        } else {
            // The in-progress stop is sent through checkinOrcheckoutApi with false, which the log
            // marks as the checkout path.
            this.inProgressRecord?.let {
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -RCF openVisitOutcomeDialog A4 CHECKOUT inprogress stop -> ${it.recordName} --->"
                )
                routesPresenter.checkinOrcheckoutApi(it, false)
                return
            } ?: run {
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -RCF openVisitOutcomeDialog  A5 Feature not available in plan stop meetingId -> ${stopRecord?.integServiceMeetingId} --->"
                )
            }
        }
    }

    /**
     * Displays a countdown toast and then executes the VO redirect action.
     *
     * Flow:
     * 1. Show a countdown toast with the seconds remaining before the redirect
     * 2. Update countdown every second
     * 3. After countdown finishes, execute the actual redirect
     *
     * @param stopRecord The [Records] object for the stop
     */
    private fun showVORedirectCountdownAndExecute(
        stopRecord: Records?,
        checkoutclick: Boolean,
    ) {
        // Cancel any existing timer
        voRedirectCountdownTimer?.cancel()

        // The toasts and the redirect are posted to the main looper, so they run on the UI thread
        // whichever thread started the timer.
        val mainHandler = Handler(Looper.getMainLooper())


        voRedirectCountdownTimer = object : CountDownTimer(3000, 1000) {

            // CountDownTimer(3000, 1000) calls onTick about once a second, starting right at
            // start(), with slightly less time left each time. Adding 999 before dividing rounds
            // up, so 2995 ms shows 3, 1990 ms shows 2 and 985 ms shows 1. coerceAtLeast(1) keeps
            // the toast from ever reading 0 seconds.
            override fun onTick(millisUntilFinished: Long) {
                // Convert milliseconds to seconds (rounding up)
                val secondsRemaining =
                    ((millisUntilFinished + 999) / 1000).toInt().coerceAtLeast(1)

                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF VO redirect ---ontick $secondsRemaining seconds remaining --->"
                )

                // A checkout click shows the failure-style countdown with the seconds only.
                // Otherwise a check-in success countdown shows the stop number as well.
                if (checkoutclick) {
                    RouteIQLogger.log(
                        0,
                        RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- $TAG -RCF VO redirect  isCheckoutFlow : $secondsRemaining seconds remaining --->"
                    )
                    val message = RIQStringsConstants.getInstance().getMessage(
                        RIQStringsConstants.getInstance().VISIT_OUTCOME_REDIRECTING_COUNTDOWN,
                        arrayOf(secondsRemaining.toString())
                    )
                    mainHandler.post {
                        ToastUtil.displayFailureCountDownMessage(message)
                    }
                } else {
                    RouteIQLogger.log(
                        0,
                        RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- $TAG -RCF VO redirect countdown tick: $secondsRemaining seconds remaining --->"
                    )
                    // With no current check-in/checkout record, no toast is shown for that tick,
                    // but onFinish still performs the redirect.
                    if (currentCheckinCheckoutStopRecord != null) {
                        // The stop number comes from the currentCheckinCheckoutStopRecord field as
                        // it is at tick time, not from the stopRecord parameter.
                        var stopNumber =
                            currentCheckinCheckoutStopRecord!!.position
                        // When the first route object has no origin, the shown stop number is
                        // position + 1, so position 0 is shown as 1. With an origin, position is
                        // shown as is. position must be non-null here, or the !! throws.
                        if (routeObjectArrayList[0].origin == null) stopNumber.let {
                            stopNumber = stopNumber!! + 1
                        }
                        val message = RIQStringsConstants.getInstance().getMessage(
                            RIQStringsConstants.getInstance().CHECK_IN_SUCCESS_VISIT_OUTCOME_REDIRECTING,
                            arrayOf(
                                stopNumber.toString(),
                                secondsRemaining.toString()
                            )
                        )
                        mainHandler.post {
                            ToastUtil.displaySuccessCountdownMessage(message)
                        }
                    } else {
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- $TAG -RCF VO redirect countdown tick: currentCheckinCheckoutStopRecord is null, cannot show check-in success countdown message --->"
                        )
                    }
                }

                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF VO redirect countdown: $secondsRemaining --->"
                )
            }

            override fun onFinish() {
                // The field is cleared before the redirect is posted, so a later cancel() never
                // targets a timer that has already finished.
                voRedirectCountdownTimer = null
                // This re-enters presentVisitOutcome with isFromStartAndCheckin left at its
                // default of false.
                mainHandler.post {
                    RouteIQLogger.log(
                        0,
                        RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- $TAG -VOR_logs showVORedirectCountdownAndExecute VO redirect countdown finished, executing redirect action checkoutclick -> $checkoutclick--->"
                    )
                    // Execute the redirect after countdown finishes
                    presentVisitOutcome(stopRecord, checkoutclick)
                }
            }
        }.start()
    }

    /**
     * Displays a countdown toast asking to fill the visit outcome and check out before
     * ending the route, then executes the VO redirect action as a checkout.
     *
     * Flow:
     * 1. Show a countdown toast with the seconds remaining before the redirect
     * 2. Update countdown every second
     * 3. After countdown finishes, execute the actual redirect
     *
     * @param stopRecord The [Records] object for the stop
     */
    fun showVORedirectEndRouteCountdown(
        stopRecord: Records?,
    ) {
        // Cancel any existing timer
        voEndRedirectCountdownTimer?.cancel()

        val mainHandler = Handler(Looper.getMainLooper())


        // This uses its own timer field, separate from voRedirectCountdownTimer, so starting one
        // countdown cancels only an earlier countdown of the same kind.
        voEndRedirectCountdownTimer = object : CountDownTimer(3000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Convert milliseconds to seconds (rounding up)
                val secondsRemaining =
                    ((millisUntilFinished + 999) / 1000).toInt().coerceAtLeast(1)

                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF VO redirect ---ontick $secondsRemaining seconds remaining --->"
                )


                    // The two constants are concatenated into one message key before lookup. The
                    // single argument fills in the seconds remaining.
                    val message = RIQStringsConstants.getInstance().getMessage(
                        RIQStringsConstants.getInstance().FILL_VO_AND_CHECK_OUT_BEFORE_END +  RIQStringsConstants.getInstance().REDIRECTING_IN,
                        arrayOf(secondsRemaining.toString())
                    )
                    mainHandler.post {
                        ToastUtil.displayFailureCountDownMessage(message)
                    }

                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF VO redirect countdown: $secondsRemaining --->"
                )
            }

            // This path always re-enters presentVisitOutcome as a checkout (checkoutclick = true),
            // whatever flow started the countdown.
            override fun onFinish() {
                voEndRedirectCountdownTimer = null
                mainHandler.post {
                    RouteIQLogger.log(
                        0,
                        RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- $TAG -VOR_logs showVORedirectCountdownAndExecute VO redirect countdown finished, executing redirect action checkoutclick ->  --->"
                    )
                    // Execute the redirect after countdown finishes
                    presentVisitOutcome(
                        stopRecord,
                        checkoutclick = true,
                    )
                }
            }
        }.start()
    }

    /**
     * Opens the custom CRM module as defined in the config.
     */
    fun openCustomModule(
        stopRecord: Records?,
        voRedirectConfig: VORedirectConfig,
        checkoutclick: Boolean
    ) {
        val moduleName = voRedirectConfig.moduleName
        // With no module name configured, nothing is saved and no redirect happens, so the stop is
        // left as it was.
        if (moduleName.isNullOrEmpty()) {
            RouteIQLogger.log(
                0,
                RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                "<--- $TAG -RCF openCustomModule > module_name not configured checkoutclick -> ${checkoutclick}--->"
            )
            return
        }
        RouteIQLogger.log(
            0,
            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
            "<--- $TAG - openCustomModule > moduleName: $moduleName, layoutId: ${voRedirectConfig.layoutId}, autofillField: ${voRedirectConfig.integServiceFieldIdToAutofill} --->"
        )
        val preFilledDataMap = HashMap<String, String>()
        // Autofill logic
        val autofillField = voRedirectConfig.integServiceFieldIdToAutofill
        val meetingId = stopRecord?.integServiceMeetingId
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -RCF openCustomModule > autofillField: $autofillField, meetingId: $meetingId --->"
        )

        // The meeting id is autofilled only when both the field id and the meeting id are
        // non-empty. Otherwise the prefilled JSON is an empty object, "{}".
        if (!autofillField.isNullOrEmpty()) {
            if (!meetingId.isNullOrEmpty()) {
                preFilledDataMap[autofillField] = meetingId
            }
        }

        val preFilledData = GsonPreferenceUtil.gson.toJson(preFilledDataMap)
        // stopRecord and its position must be non-null, or the !! throws. A null stopId becomes
        // the string "null".
        val callbackMeta = VORedirectCallbackMeta(
            recordId = routesPresenter.recordId.toString(),
            stopId = stopRecord?.stopId.toString(),
            stopPosition = stopRecord?.position!!,
            operation = CRMOperation.ADD.value,
            checkoutClick =checkoutclick
        )

        // The pending callback is stored before the deep link is launched, so the metadata already
        // exists when control moves to the CRM app.
        VORedirectCallbackHandler.savePendingCallback(callbackMeta)
        RIQDeeplinkIntent.getInstance().redirectToCrmAppWithMeta(
            moduleName,
            null,
            CRMOperation.ADD,
            callbackMeta,
            voRedirectConfig.layoutId,
            preFilledData
        )
    }


}
