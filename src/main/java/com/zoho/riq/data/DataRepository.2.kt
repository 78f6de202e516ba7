package com.zoho.riq.data

import android.view.View
import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.view.RIQFavoritePlaceDialogFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.net.SocketTimeoutException

class DataRepository : ZMRestApiListener {
    private val TAG = DataRepository::class.java.simpleName

    //Callback Listeners
    private var zCRMUserCheckCallback: DataSource.ZCRMUserCheckCallback? = null
    private var ownersSearchCallback: DataSource.OwnersSearchCallback? = null
    private var recordsSearchCallback: DataSource.RecordsSearchCallback? = null
    private var placesSearchCallback: DataSource.PlacesSearchCallback? = null
    private var endRouteCallback: DataSource.EndRouteCallback? = null
    private var exportRouteCallback: DataSource.ExportRouteCallback? = null
    private var editRouteCallback: DataSource.EditRouteCallback? = null
    private var getRouteStartCallback: DataSource.RouteStartCallback? = null
    private var getRoutesCreateCallback: DataSource.GetRoutesCreateCallBack? = null
    private var getRoutesRecordDetailCallBack: DataSource.GetRoutesRecordDetailCallBack? = null
    private var getRoutesRecordsCallBack: DataSource.GetRoutesRecordsCallBack? = null
    private var getRoutesAddUpdateCallback: DataSource.GetRoutesAddUpdateCallBack? = null
    private var getModulesViewCallBack: DataSource.GetModulesViewCallBack? = null
    private var getUsersViewCallBack: DataSource.GetUsersViewCallBack? = null
    private var getExtendTrialCallback: DataSource.GetExtendTrialCallBack? = null
    private var getVisitOutcomeCallBack: DataSource.GetVisitOutcomeFieldsCallBack? = null
    private var updateVisitOutcomeFieldsCallBack: DataSource.UpdateVisitOutcomeFieldsCallBack? = null
    private var getPortalsCallBack: DataSource.GetPortalsCallBack? = null

    // Routes an API failure to the callback registered for its call type, falls back to a
    // generic message when none matches, and then re-enables the main screen's views.
    override fun onApiCallFailure(errorCode: Int, errorMessage: Any?, callType: String?, throwable: Throwable?) {
        // Read before the branch below sets it, so only the first auth failure since the flag was
        // last cleared shows the session-expired toast and removes the user.
        val isAuthFailed = SharedPrefUtil.getBoolean(Constants.IS_AUTH_FAILED)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---Main  onApiCallFailure() ~ calltype--> " + callType + ", errorCode--> " + errorCode)

        try {
            // The first auth failure skips callback dispatch and the view re-enabling below. Later
            // auth failures, once the flag is set, fall through to the normal per-call-type
            // handling.
            if (errorCode == Constants.AUTH_FAILURE_ERROR_CODE && !isAuthFailed) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.SESSION_EXPIRED)
                // Set before the user is removed, so any failure arriving meanwhile sees the flag
                // and does not repeat the logout.
                SharedPrefUtil.put(Constants.IS_AUTH_FAILED, true)
                AppUtil.removeIAMUser(RouteIQApp.appGlobalInstance)
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->" + TAG + "<---if  onApiCallFailure() 401 exception - oauth failure-->")
            } else {
                RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<--- onApiCallFailure() ~ calltype - " + callType)
                if (errorCode == -1) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<--- onApiCallFailure() ~ calltype - " + callType + "  by ===> Network failure ")
                }
                if (throwable is SocketTimeoutException) {
                    RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<--- onApiCallFailure() ~ calltype try Retry - " + callType + "  by ===> SocketTimeoutException ")
                } else if (throwable is Exception) {
                    RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<--- onApiCallFailure() ~ calltype try Retry - " + callType + "  by ===> " + throwable.message + " ")
                }

                // Call types whose callback is dereferenced with !! throw if that callback was
                // never set. The catch below absorbs this but also skips the view re-enabling that
                // follows the when block. Null-checked call types just skip the callback.
                when (callType) {
                    "HomePageRedirection" -> {
                        RouteIQLogger.log(0, "RIQ_API_FAIL",
                                " --->" + TAG + "<--- onApiCallFailure() ~ calltype - " + callType + "  by ===> Home page redirection api failure ")
                        if (errorCode == -1) {
                            RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<---onApiCallFailure()---> Newww HOME_PAGE_REDIRECTION failure callback ---> Network failure ")
                            // Both branches pass the same values. errorMessage reaches the
                            // callback only when it is a String; otherwise the text is "Network
                            // failed".
                            zCRMUserCheckCallback!!.zCRMUserCheckfailureCallback(ApiErrorCodes(errorCode, "Api failed",
                                    errorMessage as? String ?: "Network failed"))
                        } else {
                            zCRMUserCheckCallback!!.zCRMUserCheckfailureCallback(ApiErrorCodes(errorCode, "Api failed",
                                    errorMessage as? String ?: "Network failed"))
                        }
                    }

                    "records_search" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   recordsSearchFailureCallBack() ---> ")
                        // The search failures always carry the generic error text and ignore
                        // errorMessage.
                        recordsSearchCallback!!.recordsSearchFailureCallBack(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "owners_search" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   ownersSearchFailureCallBack() ---> ")
                        ownersSearchCallback!!.ownersSearchFailureCallBack(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "places_search" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   placesSearchFailureCallBack() ---> ")
                        placesSearchCallback?.placesSearchFailureCallBack(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }


                    "export_route",
                    "export_route_csv" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   exportRouteFailureCallBack() ---> ")
                        exportRouteCallback?.exportRouteFailureCallback(ApiErrorCodes(errorCode, Constants.API_FAILED_STATUS, RIQStringsConstants.instance.ERROR_OCCURED))
                    }

                    "end_route" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   endRouteFailureCallBack() ---> ")
                        endRouteCallback?.endRouteFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "route_edit_update" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   editRouteFailureCallBack() ---> ")
                        editRouteCallback!!.editRouteFailureCallBack(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "route_start" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   editRouteFailureCallBack() ---> ")
                        getRouteStartCallback!!.routeStartFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }

                    "route_create" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   fetchCreateRoutesFailureCallback() ---> ")
                        // The message is a fixed network-failure text, whatever the actual cause
                        // or errorMessage.
                        getRoutesCreateCallback!!.fetchCreateRoutesFailureCallback(ApiErrorCodes(errorCode, "Api failed", "Network failed  "))
                    }

                    "route_details_fetch" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   fetchRoutesRecordDetailFailureCallback() ---> ")
                        if (getRoutesRecordDetailCallBack != null)
                            getRoutesRecordDetailCallBack!!.fetchRoutesRecordDetailFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }

                    "route_records_fetch" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   fetchRoutesRecordsFailureCallback() ---> ")
                        if (getRoutesRecordsCallBack != null)
                            getRoutesRecordsCallBack!!.fetchRoutesRecordsFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "route_waypoint_add_update" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---onApiCallFailure()--->   recordsSearchFailureCallBack() --->")
                        getRoutesAddUpdateCallback!!.fetchRoutesAddUpdateFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                    }
                    "modules_view" -> {
                        // Both branches use errorMessage when it is a String. They differ only in
                        // the status text, "Api failed" versus "Api Failed".
                        if (errorCode == -1) {
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---onApiCallFailure()---> Newww fetchModulesViewFailureCallback() ---> " + (errorCode))
                            if (getModulesViewCallBack != null)
                                getModulesViewCallBack!!.fetchModulesViewFailureCallback(ApiErrorCodes(errorCode, "Api failed", (errorMessage as? String) ?: "Network failed"))
                        } else {
                            if (getModulesViewCallBack != null)
                                getModulesViewCallBack!!.fetchModulesViewFailureCallback(ApiErrorCodes(errorCode, "Api Failed", (errorMessage as? String) ?: "Network failed"))
                        }
                    }

                    "users_view" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---   fetchUsersViewFailureCallback() ---> ")
                        // As with route_create, a fixed network-failure text is sent regardless of
                        // errorCode.
                        getUsersViewCallBack!!.fetchUsersViewFailureCallback(ApiErrorCodes(errorCode, "Api failed", "Network failed  "))
                    }
                    "extend_trial_fetch" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---  ACTION_EXTEND_TRIAL_FETCH() ---> ")
                        if (getExtendTrialCallback != null) {
                            getExtendTrialCallback!!.fetchExtendTrialFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                        }
                    }
                    "portal_fetch" -> {
                        // Codes -1, 630 and 631 are all reported as a network failure, and
                        // errorMessage is dropped. Any other code passes errorMessage through when
                        // it is a String.
                        if (errorCode == -1 || errorCode == 630 || errorCode == 631) {
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---onApiCallFailure()---> Newww fetchPortalsFailureCallback() ---> Network failure ")
                            getPortalsCallBack?.fetchPortalsFailureCallback(ApiErrorCodes(errorCode, "Network failed", "Network failed"))
                        } else {
                            getPortalsCallBack?.fetchPortalsFailureCallback(ApiErrorCodes(errorCode, "Api Failed", (errorMessage as? String) ?: "Network failed"))
                        }
                    }
                    "update_visitOutcome" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---  ACTION_GET_VISIT_OUTCOME() ---> ")
                        if (updateVisitOutcomeFieldsCallBack != null) {
                            updateVisitOutcomeFieldsCallBack!!.updateVisitOutcomeFieldsFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                        }
                    }
                    "get_visitOutcome" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---  ACTION_GET_VISIT_OUTCOME() ---> ")
                        if (getVisitOutcomeCallBack != null) {
                            getVisitOutcomeCallBack!!.getVisitOutcomeFieldsFailureCallback(ApiErrorCodes(errorCode, "Api failed", RIQStringsConstants.instance.ERROR_OCCURED))
                        }
                    }
                    "custom_views_search" -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<--- search searchSpecificModuleViewsFailureCallback() ---> ")
                    }

                    else -> {
                        RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<--- onApiCallFailure() ~ calltype - " + callType + " no specific handling in failure callback")
                        if (errorCode == -1) {
                            RouteIQLogger.log(0, "RIQ_API_FAIL", " --->" + TAG + "<---onApiCallFailure()---> Newww generic failure handling ---> Network failure ")
                            ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.instance.NO_INTERNET_CONNECTION)
                        } else {
                            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ERROR_OCCURED)
                        }
                    }
                }
                // This runs after every handled failure outside the first auth failure. It
                // re-enables sorting, module/filter selection and clicks, and hides the progress
                // bar, so the screen does not stay locked after a failed request.
                if (MainActivity.mainInstance != null) {
                    if (MainActivity.mainInstance != null) {
                        MainActivity.mainInstance!!.disableSortButton(false)
                    }
                    if (MainActivity.mainInstance != null) {
                        MainActivity.mainInstance!!.isModuleAndFiltersViewEnabled(true)
                    }
                    if (MainActivity.mainInstance != null) {
                        MainActivity.mainInstance!!.isViewOnClickEnabled(true)
                    }
                    // Click handling on the routes fragment's view is restored only while that
                    // fragment instance exists.
                    if (RIQRoutesFragment.getRoutesFragmentInstance() != null) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->" + TAG + "<---onApiCallFailure all views click Enabled--->")

                        MainActivity.mainInstance?.isViewOnClickEnabled(RIQRoutesFragment.getRoutesFragmentInstance()!!.view, true)
                    }
                    if (MainActivity.mainInstance != null)
                        MainActivity.mainInstance!!.hideProgressBar()
                    if (MainActivity.mainInstance?.customViewsFragment != null)
                        if (MainActivity.mainInstance?.customViewsFragment?.customViewsSearchFragment != null) {
                            MainActivity.mainInstance?.customViewsFragment?.customViewsSearchFragment?.showOrHideProgressBar(false)
                        }
                }
            }

        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION,
                    " --->" + TAG + "<---  onApiCallFailure()  -, -> MainActivity.mainInstance null exception - " + e.message + " --->")
        }

        // This is outside the try, so the settings and favorite-place progress indicators are
        // hidden on every path: first auth failure, normal dispatch, or a caught exception.
        RIQSettingsDialogFragment.hideProgressBar()
        // getInstance() is re-read at each step instead of being held in a local variable. The
        // final assignment uses ?. so it is skipped if the instance is gone.
        if (RIQFavoritePlaceDialogFragment.getInstance() != null) {
            if (RIQFavoritePlaceDialogFragment.getInstance()?.progress != null) {
                if (RIQFavoritePlaceDialogFragment.getInstance() != null)
                    RIQFavoritePlaceDialogFragment.getInstance()?.progress?.visibility = View.GONE
            }
        }
    }

}
