package com.zoho.riq.routes.presenter

import android.view.View
import android.widget.PopupMenu
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackHandler
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackMeta
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectConfig
import com.zoho.riq.routes.visitOutcomeRedirecto.VisitOutcomeFieldsMetaData
import com.zoho.riq.util.CRMOperation
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import org.json.JSONObject

class RIQRoutesPresenter(
    var routesFragment: RIQRoutesFragment,
) : RIQRoutesPresenterView,
    DataSource.GetRoutesRecordDetailCallBack,
    DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener,
    DataSource.EditRouteCallback, DataSource.EditRouteNameCallback,
    DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback, DataSource.CheckinCallBack,
    DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback, PopupMenu.OnMenuItemClickListener,
    DataSource.GetRecordDetailsCallBack, DataSource.GetDistanceUnitCallBack, DataSource.EndRouteCallback,
    DataSource.ExportRouteCallback {
    /**
     * This holds the presenter itself, so code that builds the callback can name the outer
     * instance explicitly.
     */
    private var routesPresenter: RIQRoutesPresenter = this
    private var currentSelectedHolderForCheckinOrOut: RIQClassicViewHolder? = null
    private var currentCheckinCheckoutStopRecord: Records? = null
    private var isFromStartAndCheckin: Boolean = false
    /**
     * This holds the description of the latest check-in failure, which may be null. It is replaced
     * on every failure.
     */
    var checkinFailureErrorMsg: String? = null

    val TAG: String = RIQRoutesPresenter::class.java.simpleName

    private var isCheckInOrOutFailure: String? = null
    private var checkinCheckoutObj: JSONObject? = null

    /**
     * This stays 0 until it is set, and is then sent as "0" in visit-outcome requests and redirect
     * meta.
     */
    private var recordId: Long = 0

    private var dataRepository: DataRepository? = DataRepository()

    private fun openURLField(stopRecord: Records?, voRedirectConfig: VORedirectConfig) {
        val fieldApiName = voRedirectConfig.fieldAPIName
        if (!fieldApiName.isNullOrEmpty()) {
            // Connectivity is checked before showProgress, so being offline shows only a toast and
            // never leaves a spinner up.
            if (!RIQNetworkUtil.getInstance(MainActivity.mainInstance).isConnectedToInternet) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_INTERNET_CONNECTION)
                return
            }
            routesFragment.showProgress()
            // A null stopRecord is sent as the text "null" for the stop id, because toString on a
            // null value gives "null".
            DataRepository().getVisitOutComeValues(object : DataSource.GetVisitOutcomeFieldsCallBack {
                override fun getVisitOutcomeFieldsSuccessCallback(visitOutcomeFieldsMeta: VisitOutcomeFieldsMetaData) {
                    // Both callbacks hide the progress first, so the spinner from openURLField
                    // goes away whether the request succeeds or fails.
                    routesFragment.hideProgress()
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > API success, looking for field: $fieldApiName --->")

                    // check redirect and then extract the url from it
                    val redirect = visitOutcomeFieldsMeta.redirect
                    val url = redirect?.url
                    // The literal text "null" counts as a missing URL, the same as a null or empty
                    // one, so a serialized null never reaches the browser intent.
                    if (url == "null" || url == null || url.isEmpty()) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > url value not found for field: $fieldApiName --->")
                        ToastUtil.displayFailureMessage(
                            RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VO_URL_EMPTY, fieldApiName ?: "")
                        )
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > opening url: $url --->")
                        RIQDeeplinkIntent.getInstance().loadBrowserIntent(url)
                    }
                }

                override fun getVisitOutcomeFieldsFailureCallback(apiErrorCode: ApiErrorCodes) {
                    routesFragment.hideProgress()
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > API failed: ${apiErrorCode.description} --->")
                    ToastUtil.displayFailureMessage(apiErrorCode.description)
                }
            }, this.routesPresenter.recordId.toString(), stopRecord?.stopId.toString())
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > field_api_name is null --->")
        }
    }

    private fun openAssociatedStopMeeting(stopRecord: Records?, voRedirectConfig: VORedirectConfig, checkoutclick : Boolean) {
        val stopMeetingID = stopRecord?.integServiceMeetingId
        if (!stopMeetingID.isNullOrEmpty()) {
            val moduleMeta = MainPresenter.getModulesMetaPresenter().getModuleFor(MainPresenter.getModulesMetaPresenter().getModId(Constants.DEF_MOD_ID_EVENTS))
            val crmModuleName = moduleMeta?.crmModuleName
            if (!crmModuleName.isNullOrEmpty()) {
                val redirectPage = voRedirectConfig.redirectPage


                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > redirectPage from config: $redirectPage" + " , " + stopRecord?.checkinStatus + "--->")
                // EDIT is chosen only when the config says "EDIT" and the stop is in progress. Any
                // other redirectPage value, including null, or any other stop status opens the
                // record in VIEW.
                val operation = if (redirectPage == "EDIT" && stopRecord?.checkinStatus == StopStatus.IN_PROGRESS.value) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- " + TAG + " -RCF openAssociatedStopMeeting > stop is in progress and redirectPage is EDIT, allowing EDIT operation --->"
                    )
                    CRMOperation.EDIT
                } else {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- " + TAG + " -RCF openAssociatedStopMeeting > stop is in progress and redirectPage is VIEW, allowing VIEW operation --->"
                    )
                    CRMOperation.VIEW
                }
                // The !! throws NullPointerException when stopRecord or its position is null, so
                // this line needs a stop with a known position.
                val meta = VORedirectCallbackMeta(this.routesPresenter.recordId.toString(), stopRecord?.stopId.toString(), stopRecord?.position!!, operation.value, checkoutclick)
                // The pending callback is stored before the CRM app is launched, so the meta
                // exists before control leaves this app.
                VORedirectCallbackHandler.savePendingCallback(meta)
                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > crmModuleName: $crmModuleName, meetingId: $stopMeetingID, operation: ${operation.value} --->")
                // toLongOrNull passes null instead of throwing when the meeting id is not numeric.
                RIQDeeplinkIntent.getInstance().redirectToCrmAppWithMeta(crmModuleName, stopMeetingID.toLongOrNull(), operation, meta)
            } else {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > Events crmModuleName not found --->")
            }
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > stopMeetingID (integServiceMeetingId) not found --->")
        }
    }

    private fun openAssociatedRecord(stopRecord: Records?, voRedirectConfig: VORedirectConfig, checkoutclick: Boolean) {
        val redirectPage = voRedirectConfig.redirectPage
        val moduleMeta = MainPresenter.getModulesMetaPresenter().getModuleFor(stopRecord?.moduleId)
        val crmModuleName = moduleMeta?.crmModuleName
        // For address stops this only shows a toast and does not return. The redirect continues if
        // a module name and CRM record id are found.
        if(stopRecord?.isAddress == true){
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.VO_NOT_SUPPPORTED_FOR_ADDRESS_STOPS)
        }
        if (!crmModuleName.isNullOrEmpty()) {
            val crmRecordId = stopRecord?.crmRecordID
            // After this check crmRecordId is non-null, and stopRecord is known to be non-null for
            // the rest of the block.
            if(crmRecordId == null){
                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedRecord > crmRecordID not found for stop --->")
                return
            }
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > redirectPage from config: $redirectPage" + " , " + stopRecord?.checkinStatus + "--->")
            // The rule is the same as for meetings: EDIT only for a configured "EDIT" on an
            // in-progress stop, otherwise VIEW.
            val operation = if (redirectPage == "EDIT" && stopRecord?.checkinStatus == StopStatus.IN_PROGRESS.value) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- " + TAG + " -RCF openAssociatedStopMeeting > stop is in progress and redirectPage is EDIT, allowing EDIT operation --->"
                )
                CRMOperation.EDIT
            } else {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- " + TAG + " -RCF openAssociatedStopMeeting > stop is in progress and redirectPage is VIEW, allowing VIEW operation --->"
                )
                CRMOperation.VIEW
            }

            // meta describing this redirect, saved as a pending callback
            val meta = VORedirectCallbackMeta(this.routesPresenter.recordId.toString(), stopRecord?.stopId.toString(), stopRecord.position!!, operation.value, checkoutclick)
            VORedirectCallbackHandler.savePendingCallback(meta)
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedRecord > redirectPage: $redirectPage, crmModuleName: $crmModuleName, crmRecordId: $crmRecordId, operation: ${operation.value} --->")
            RIQDeeplinkIntent.getInstance().redirectToCrmAppWithMeta(crmModuleName, crmRecordId, operation, meta)
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedRecord > stop module crmModuleName not found for moduleId: ${stopRecord?.moduleId} --->")
        }
    }

    override fun checkinFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " -RCF route checkinFailureCallback  --->" + currentCheckinCheckoutStopRecord?.position.toString())

        // The !! throws if no holder was stored for this check-in or check-out.
        this.currentSelectedHolderForCheckinOrOut!!.recAttach.visibility = View.INVISIBLE
        routesFragment.hideProgress()
        // The check-in button is enabled again so the user can retry after a failure.
        enableDiableStopCheckinCTA(true)

        RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV, "route checkinFailureCallback -->" + apiErrorCode.code
            + "--->")
        this.checkinFailureErrorMsg = apiErrorCode.description
        when (apiErrorCode.code) {
            // For code 807 the map preview opens only when restricted check-in is enabled in
            // shared preferences. Otherwise settings are refreshed in the background and no toast
            // is shown.
            807 -> {
                isCheckInOrOutFailure = Constants.CHECK_IN_FAILURE
                if (SharedPrefUtil.getBoolean(Constants.RESTRICTED_CHECKIN_ENABLED_PREF)) {
                    routesFragment.hideProgress()
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV, "route checkinFailureCallback -->Show Preview--->")
                    openRestrictedActionMapPreviewDialog(currentCheckinCheckoutStopRecord, checkinCheckoutObj, Constants.CHECK_IN_FAILURE)
                } else {
                    refreshSettingsApiBG()
                }
            }
            else -> {
                routesFragment.hideProgress()
                // If the error has no description, the generic error message is shown instead.
                ToastUtil.displayFailureMessage(checkinFailureErrorMsg ?: RIQStringsConstants.instance.ERROR_OCCURED)
            }
        }

        // The flag is cleared before the list reloads, so one start-and-check-in failure triggers
        // only one reload.
        if (isFromStartAndCheckin) {
            isFromStartAndCheckin = false
            loadingRoutesDetailsList()
        }
    }

    /**
     * The presenter passes itself as the callback, so the result comes back through its
     * GetDistanceUnitCallBack methods. If dataRepository is null, nothing is requested.
     */
    fun refreshSettingsApiBG() {
        dataRepository?.getMetricSystem(this)
    }
}
