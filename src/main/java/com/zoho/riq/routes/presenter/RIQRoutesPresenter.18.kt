package com.zoho.riq.routes.presenter

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.PopupMenu
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.zoho.riq.data.DataSource
import com.zoho.riq.data.StopForceCheckoutAPI
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.RIQExplorePresenter
import com.zoho.riq.main.view.CheckinMapPreviewDialogActivity
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectConfig
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList
import org.json.JSONObject

class RIQRoutesPresenter: RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack,DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack ,DataSource.GetRoutesAlterWaypointPositionCallBack, DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener , DataSource.EditRouteCallback, DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback, DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback,PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.EndRouteCallback, DataSource.ExportRouteCallback
{
    private lateinit var routesFragment: RIQRoutesFragment
    private lateinit var routesPresenter: RIQRoutesPresenter
    private var currentSelectedHolderForCheckinOrOut: RIQClassicViewHolder? = null

    private lateinit var routeObjectArrayList : ArrayList<RouteObject>
    val TAG = RIQRoutesPresenter::class.java.simpleName
    private var isCheckInOrOutFailure : String?=null

    //checkins
    private var checkinCheckoutObj: JSONObject? = null
    private var routeEndLocationObj: JSONObject? = null
    private var checkinFailureErrorMsg: String? = null
    private var currentCheckinCheckoutStopRecord: Records? = null
    private var stopForceCheckoutAPI: StopForceCheckoutAPI? = null
    private var checkManualRouteEndDialogOnNextRefresh : Boolean = false

    fun openRestrictedActionMapPreviewDialog(targetRecord: Records?, locationObj: JSONObject,  failureType: String){
        val intent = Intent(routesFragment.context, CheckinMapPreviewDialogActivity::class.java)
        val bundle = Bundle()
        // Extras are added only with a record and a non-empty location, but the intent is launched
        // either way. Lat and lon must be stored as Double, and the record's lat and lon must be
        // non-null.
        if(targetRecord != null && locationObj.length() != 0){
            bundle.putDouble(Constants.CHECKIN_CURRENT_LOCATION_LAT,locationObj.get(Constants.LAT) as Double)
            bundle.putDouble(Constants.CHECKIN_CURRENT_LOCATION_LON,locationObj.get(Constants.LON) as Double)
            bundle.putDouble(Constants.CHECKIN_STOP_LOCATION_LAT,targetRecord.lat!!)
            bundle.putDouble(Constants.CHECKIN_STOP_LOCATION_LON,targetRecord.lon!!)
            bundle.putString(Constants.CHECKIN_RECORD_NAME_ARG, (targetRecord.recordName))
            bundle.putString(Constants.CHECKIN_RECORD_POS_ARG, (targetRecord.position).toString())
            bundle.putString(Constants.CHECKIN_RECORD_TYPE, Constants.ROUTE_TYPE)
            bundle.putString(Constants.CHECK_IN_OR_CHECK_OUT_FAILURE,failureType)
            bundle.putBoolean(Constants.CHECKIN_TARGET_IS_ORIGIN, targetRecord.isOrigin)
            bundle.putBoolean(Constants.CHECKIN_TARGET_IS_DESTINATION, targetRecord.isDestination)

            intent.putExtras(bundle)
        }
        // Nothing opens when the fragment has no launcher.
        routesFragment.getLauncher()?.launch(intent)
    }

    override fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
        MainActivity.setNearMeUnit(SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT))
        // Uses the default area when the settings give no bounding box limit.
        MainActivity.explorePresenter.customAreaLimit = settingsMeta.maxBoundingBoxArea?: Constants.EXPLORE_DEFAULT_AREA_METERS
        routesFragment.hideProgress()
        // Picks the restriction pref, target record and location for the failure type. Route start
        // uses the origin and route end uses the destination with routeEndLocationObj. Any other
        // value gives a null pref key and falls to the error toast.
        val (prefKey, targetRecord, locationObj) = when (isCheckInOrOutFailure) {
            Constants.CHECK_IN_FAILURE -> Triple(Constants.RESTRICTED_CHECKIN_ENABLED_PREF, currentCheckinCheckoutStopRecord, checkinCheckoutObj)
            Constants.CHECK_OUT_FAILURE -> Triple(Constants.RESTRICTED_CHECKOUT_ENABLED_PREF, currentCheckinCheckoutStopRecord, checkinCheckoutObj)
            Constants.ROUTE_START_FAILURE -> Triple(Constants.RESTRICTED_ROUTE_START_ENABLED_PREF, routeObjectArrayList[0].origin, checkinCheckoutObj)
            Constants.ROUTE_END_FAILURE -> Triple(Constants.RESTRICTED_ROUTE_END_ENABLED_PREF, routeObjectArrayList[0].destination, routeEndLocationObj)
            else -> Triple(null, null, null)
        }
        // The preview opens only if the restriction is enabled in the freshly fetched settings.
        // Otherwise the stored server message is shown, or the generic error.
        if((prefKey != null) && SharedPrefUtil.getBoolean(prefKey)){
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,"Route fetchDistanceUnitSuccessCallback -->Show Preview after settings fetch--->")
            // A null location becomes an empty JSONObject, so the dialog is launched with no
            // extras.
            openRestrictedActionMapPreviewDialog(targetRecord, locationObj?:JSONObject(), isCheckInOrOutFailure!!)
        }
        else {
            ToastUtil.displayFailureMessage(checkinFailureErrorMsg ?: RIQStringsConstants.instance.ERROR_OCCURED)
        }
    }

    override fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->" + TAG + "<---  fetchDistanceUnitFailureCallback() > apiErrorCode - "+apiErrorCode+"--->")
        routesFragment.hideProgress()
        ToastUtil.displayFailureMessage(checkinFailureErrorMsg ?: RIQStringsConstants.instance.ERROR_OCCURED)
    }

    override fun checkoutSuccessCallback(recordId: Long?, status: Boolean?) {
        RouteIQLogger.log(0, TAG, "<----RCP checkoutSuccessCallback  --->")
        // Re-enables the end route button once the checkout succeeds.
        MainActivity.mainInstance.endRouteBtn?.isClickable = true
        var posCurrent = 0

        if (currentCheckinCheckoutStopRecord != null) {
            // position must be non-null here; the force checkout path falls back to 0 instead.
            posCurrent = currentCheckinCheckoutStopRecord?.position!!
            // Without an origin the shown stop number is one higher than the stored position. For
            // example, position 2 is shown as 3; with an origin it stays 2.
            if(routeObjectArrayList[0].origin == null)
                posCurrent += 1

            RouteIQLogger.log(0, TAG, "<--- RCP -  else checkoutSuccessCallback()  - toast - refresh if pos  --> $posCurrent")
            // The toast text depends on whether the visit outcome was saved together with the
            // checkout.
            if(routesFragment.getSaveVOAndCheckoutSuccess())
                ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS, arrayOf(posCurrent.toString())))
            else
                ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKOUT_SUCCESS, arrayOf(posCurrent.toString())))
        }
        //checkout done fab alapha to 0.5
        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.alpha = 0.5f
        routesFragment.hideProgress()

        // Set before the reload so the next refresh checks whether to offer ending the route
        // manually.
        checkManualRouteEndDialogOnNextRefresh =true
        loadingRoutesDetailsList()
        RouteIQLogger.log(0, TAG, "<--- RCP - checkoutSuccessCallback()  toast  --> $posCurrent")

    }

    override fun checkoutFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesFragment.hideProgress()
        enableDiableStopCheckinCTA(true)
        // Kept so the settings callbacks can show the server's message later.
        checkinFailureErrorMsg = apiErrorCode.description
        // Cleared so the next successful checkout shows the plain checkout toast.
        routesFragment.setSaveVOAndCheckoutSuccess(false)

        // checkout rejected by the location restriction
        if(apiErrorCode.code == 811){
            // fetchDistanceUnitSuccessCallback reads this flag to choose the checkout preview.
            isCheckInOrOutFailure = Constants.CHECK_OUT_FAILURE
            if(SharedPrefUtil.getBoolean(Constants.RESTRICTED_CHECKOUT_ENABLED_PREF) ){
                routesFragment.hideProgress()
                RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,"route checkinFailureCallback -->Show Preview--->")
                // checkinCheckoutObj must already hold the location sent with the checkout, or
                // this throws.
                openRestrictedActionMapPreviewDialog(currentCheckinCheckoutStopRecord, checkinCheckoutObj!!, Constants.CHECK_OUT_FAILURE)
            }
            else {
                // The restriction is off in the stored prefs, so settings are refreshed in the
                // background instead of opening the preview.
                refreshSettingsApiBG()
            }
        }
        // visit outcome needed before checkout
        else if(apiErrorCode.code == 808){
            routesFragment.hideProgress()
            val vORedirectConfig = VOUtil.getVORedirectConfig()
            val isVORedirectEnabled = vORedirectConfig != null && vORedirectConfig.isEnabled == true
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkoutFailureCallback  VO redirect enabled in config --->$isVORedirectEnabled")
            // The visit outcome redirect runs only when it must be presented and the config
            // enables it. Otherwise an 808 shows no message.
            if(VOUtil.shouldPresentVisitOutcome() && isVORedirectEnabled) {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkoutFailureCallback  redirecting to VO as per config --->")
                currentCheckinCheckoutStopRecord?.let {
                    showVORedirectCountdownAndExecute(it, true)
                }
            }
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,"route checkoutFailureCallback -->- mobile validation missed and api failed  Show Api error message  .--->")
        }
        else {
            routesFragment.hideProgress()
            ToastUtil.displayFailureMessage(checkinFailureErrorMsg ?: RIQStringsConstants.instance.ERROR_OCCURED)
        }
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - checkoutFailureCallback  --->")
    }

    fun showForceCheckoutConfirmation(stopRecord: Records, routeOwnerName: String?, routeOwnerId: String?) {

        val title = RIQStringsConstants.instance.FORCE_CHECKOUT
        RouteIQLogger.log(0, TAG, " --->$TAG<--- showForceCheckoutConfirmation() ~ routeOwnerId: $routeOwnerId, routeOwnerName: $routeOwnerName")
        // An admin who owns the route gets the admin text. Everyone else gets the owner's name,
        // with a blank space when it is null.
        val message = if(routeOwnerId != null && routeOwnerId == AppUtil.getUserID() && AppUtil.isAdminUser())
            RIQStringsConstants.instance.FORCE_CHECKOUT_ALERT_ADMIN_DESC
        else
            RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.FORCE_CHECKOUT_ALERT_DESC, arrayOf(routeOwnerName?:" "))

        RIQAlertDialogUtil.getInstance(MainActivity.mainInstance as Activity)?.showAlertDialog(
            object : RIQAlertDialogUtil.onClickListener {
                override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                    RouteIQLogger.log(0, "RIQ_FLOW_LOGS", " --->$TAG<--- showForceCheckoutConfirmation() ~ onPositiveBtnClick ~ message: $message")
                    dialogInterface.dismiss()
                    performForceCheckout(stopRecord)
                }

                override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                    dialogInterface.dismiss()
                }
            },
            title,
            message,
            RIQStringsConstants.instance.CHECKOUT,
            RIQStringsConstants.instance.CANCEL,
            null,
            false
        )
    }

    private fun performForceCheckout(stopRecord: Records) {
        // routesPresenter must be initialised before a force checkout.
        val routeId = routesPresenter.recordId
        // Without a stop id no request is made and no progress is shown.
        val stopId = stopRecord.stopId ?: run {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION," --->$TAG<--- performForceCheckout() ~ stopId is null")
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ERROR_OCCURED)
            return
        }

        RouteIQLogger.log(0, "RIQ_FLOW_LOGS"," --->$TAG<--- performForceCheckout() ~ routeId: $routeId, stopId: $stopId, stopName: ${stopRecord.recordName}")

        routesFragment.showProgress()
        // Stored so the success callback can report this stop's position.
        currentCheckinCheckoutStopRecord = stopRecord
        // A new API object is created for each force checkout.
        stopForceCheckoutAPI = StopForceCheckoutAPI()
        stopForceCheckoutAPI?.makeForceCheckout(this, routeId, stopId)
    }

    override fun forceCheckoutSuccessCallback(recordId: Long?, status: Boolean?) {
        RouteIQLogger.log(0, TAG, "<--- RCP forceCheckoutSuccessCallback --->")
        routesFragment.hideProgress()

        // Assumes the route list is loaded and holds at least one route.
        val routeOwnerId = routeObjectArrayList[0].routeOwnerID
        val routeOwnerName = routeObjectArrayList[0].routeOwnerName

        RouteIQLogger.log(0, TAG, " --->$TAG<--- showForceCheckoutConfirmation() ~ routeOwnerId: $routeOwnerId, routeOwnerName: $routeOwnerName")

        // An admin owner gets the normal checkout toast with the stop number. Others are told the
        // checkout was forced on the owner's behalf.
        val message = if(routeOwnerId != null && routeOwnerId == AppUtil.getUserID() && AppUtil.isAdminUser()) {
            var posCurrent = 0
            if (currentCheckinCheckoutStopRecord != null) {
                posCurrent = currentCheckinCheckoutStopRecord?.position ?: 0
                if(routeObjectArrayList[0].origin == null)
                    posCurrent += 1
            }
            RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKOUT_SUCCESS, arrayOf(posCurrent.toString()))
        }
        else{
            RouteIQLogger.log(0, TAG,"<--- RCP forceCheckoutSuccessCallback FORCE_CHECKOUT_SUCCESS  --->")
            RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.FORCE_CHECKOUT_SUCCESS, arrayOf(routeOwnerName?:" "))
        }

        ToastUtil.displaySuccessMessage(message)

        //refresh route
        loadingRoutesDetailsList()
    }
}
