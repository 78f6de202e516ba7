package com.zoho.riq.data

import android.view.View
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRestApiUtil
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.retrofitUtils.RestApiConstants
import com.zoho.riq.routes.model.ExportFormat
import com.zoho.riq.routes.view.RIQFavoritePlaceDialogFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.APIUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import org.json.JSONObject

/**
 * Every request passes this instance as its ZMRestApiListener, so all responses come back here.
 * Each request kind keeps one callback field, which is overwritten on every call.
 */
class DataRepository(private val TAG: String, private val userAgent: String) : ZMRestApiListener {
    /**
     * Holds only the most recent caller for records_fetch. A second fetch issued before the first
     * answers replaces the callback stored here.
     */
    private var getRecordsForColorViewCallback: DataSource.GetRecordsForColorViewCallback? = null
    /**
     * Stored per instance alongside the records callback, so it reflects the latest
     * fetchColorviewRecords call only.
     */
    private var fetchType: String? = null
    private var getColorViewsForModuleCallback: DataSource.GetColorViewsForModuleCallback? = null
    private var searchColorViewsInModuleCallback: DataSource.SearchColorViewsInModuleCallback? = null
    private var getColorViewCriteriaCallback: DataSource.GetColorViewCriteriaCallback? = null
    private var getCheckinCallBack: DataSource.CheckinCallBack? = null
    private var getCheckoutCallBack: DataSource.CheckoutCallBack? = null
    private var getRecordCheckinCallBack: DataSource.RecordCheckinCallBack? = null
    private var zCRMUserCheckCallback: DataSource.ZCRMUserCheckCallback? = null
    private var uiTextCallback: DataSource.UITextCallback? = null
    private var updateRecordLocationCallback: DataSource.UpdateRecordLocationCallback? = null
    private var endRouteCallback: DataSource.EndRouteCallback? = null
    private var exportRouteCallback: DataSource.ExportRouteCallback? = null
    /**
     * These ids are overwritten by each call that sets them. endRoute and exportRoute leave both
     * untouched.
     */
    private var selectedModuleId: Long? = null
    private var selectedRecordId: Long? = null

    /**
     * Stores the callback and record id before the request starts, because the request is sent
     * later from the token callback.
     */
    fun makeCheckin(callBack: DataSource.CheckinCallBack, recordId: Long,
                    stopId: Long, checkInObject: JSONObject) {
        getCheckinCallBack = callBack
        selectedRecordId = recordId
        val urlParams = APIUtil.getPostCheckinParams(portalName, recordId, stopId, checkInObject)
        val methodName = "stop_check_in"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    fun makeCheckout(callBack: DataSource.CheckoutCallBack, recordId: Long,
                     stopId: Long, checkOutObject: JSONObject) {
        getCheckoutCallBack = callBack
        selectedRecordId = recordId
        val urlParams = APIUtil.getPostCheckoutParams(portalName, recordId, stopId, checkOutObject)
        val methodName = "stop_check_out"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    fun makeRecordCheckin(callBack: DataSource.RecordCheckinCallBack, moduleId: Long, recordId: Long,
        checkInObject: JSONObject) {
        getRecordCheckinCallBack = callBack
        selectedRecordId = recordId
        val urlParams = APIUtil.getPostRecordCheckinParams(portalName, moduleId, recordId, checkInObject)
        val methodName = "check_in"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    fun getZCRMUserCheck(callback: DataSource.ZCRMUserCheckCallback) {
        zCRMUserCheckCallback = callback;
        val urlParams = APIUtil.getPostParams()
        val methodName = "HomePageRedirection"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    fun getUIText(callback: DataSource.UITextCallback) {
        uiTextCallback = callback;
        val urlParams = APIUtil.getPostParams()
        val methodName = "UiText"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), urlParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * Search text and color view id are passed as null here. Paging and category may also be null.
     */
    fun fetchColorViewsForModule(callback: DataSource.GetColorViewsForModuleCallback,
                                 moduleId: Long,
                                 type: String?,
                                 fromIndex: Int?,
                                 toIndex: Int?,
                                 category: String?) {
        getColorViewsForModuleCallback = callback
        selectedModuleId = moduleId
        val colorviewFetchParams = APIUtil.getColorviewFetchParams(
            portalName,
            moduleId,
            type,
            null,
            null,
            fromIndex,
            toIndex,
            category
        )
        val methodName = "color_views_fetch"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), colorviewFetchParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * This sends only portal, module and search text. Type, criteria id, paging and category are
     * all null.
     */
    fun searchColorViewsInModule(
        callback: DataSource.SearchColorViewsInModuleCallback,
        moduleId: Long,
        searchText: String
    ) {
        searchColorViewsInModuleCallback = callback;
        selectedModuleId = moduleId
        val colorviewFetchParams = APIUtil.getColorviewFetchParams(
            portalName,
            moduleId,
            null,
            searchText,
            null,
            null,
            null,
            null
        )
        val methodName = "color_views_search"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), colorviewFetchParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    fun fetchColorViewCriteria(callback: DataSource.GetColorViewCriteriaCallback, moduleId: Long,
                               colorViewId: String) {
        getColorViewCriteriaCallback = callback
        selectedModuleId = moduleId
        val colorviewFetchParams = APIUtil.getColorviewFetchParams(
            portalName,
            moduleId,
            null,
            null,
            colorViewId,
            null,
            null,
            null
        )
        val methodName = "color_views_criteria_fetch"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), colorviewFetchParams,
            this@DataRepository, ZMRetrofitReturnType.STRING)
    }

    /**
     * fetchType is not sent to APIUtil. It is kept only on this instance.
     */
    fun fetchColorviewRecords(callback: DataSource.GetRecordsForColorViewCallback, fromIndex: Int,
                              toIndex: Int, colorViewId: String, viewId: Long, moduleId: Long,
                              viewFilterID: Long?, sortbyFieldId: Long?, sortbyOrder: String?,
                              previousPageToken: String?, nextPageToken: String?, fetchType: String
    ) {
        getRecordsForColorViewCallback = callback
        selectedModuleId = moduleId
        this.fetchType = fetchType
        val colorviewRecordFetchParams = APIUtil.getColorviewRecordFetchParams(
            portalName, fromIndex, toIndex, colorViewId, viewId, moduleId, viewFilterID, sortbyFieldId,
            sortbyOrder, previousPageToken, nextPageToken
        )
        val methodName = "records_fetch"
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), colorviewRecordFetchParams,
            this@DataRepository, ZMRetrofitReturnType.STRING)
    }

    fun updateRecordLocation(
        callback: DataSource.UpdateRecordLocationCallback,
        moduleId: Long,
        recordId: Long,
        addrObj: JSONObject
    ) {
        updateRecordLocationCallback = callback
        selectedModuleId = moduleId
        val recordLocationUpdateParams =
            APIUtil.getRecordLocationUpdateParams(portalName, moduleId, recordId, addrObj)
        val methodName = "record_location_update"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), recordLocationUpdateParams,
            this@DataRepository, ZMRetrofitReturnType.STRING)
    }

    /**
     * This does not touch selectedModuleId or selectedRecordId.
     */
    fun endRoute(callback: DataSource.EndRouteCallback, recordID: Long, lat: Double, lon: Double) {
        endRouteCallback = callback
        val endRouteParams = APIUtil.getEndRouteParams(portalName, recordID, lat, lon)
        val methodName = "end_route"
        onApiCallCreate(ZMRequestMethod.POST, methodName, RestApiConstants.getUrlPath(methodName), endRouteParams, this@DataRepository,
            ZMRetrofitReturnType.STRING)
    }

    /**
     * The export format chooses both the method name and the URL path. Params depend only on
     * portal and record.
     */
    fun exportRoute(callback: DataSource.ExportRouteCallback, recordID: Long, exportFormat: ExportFormat) {
        exportRouteCallback = callback
        val exportRouteParams = APIUtil.getExportRouteParams(portalName, recordID)
        val methodName = exportFormat.apiActionType
        onApiCallCreate(ZMRequestMethod.GET, methodName, RestApiConstants.getUrlPath(methodName), exportRouteParams,
            this@DataRepository, ZMRetrofitReturnType.STRING)
    }

    /**
     * The request is never sent synchronously. It goes out only from the token callbacks below. If
     * there is no current user, nothing is sent and no callback or failure is reported.
     */
    private fun onApiCallCreate(
        httpMethodType: ZMRequestMethod, methodName: String, urlPath: String,
        urlParam: HashMap<String, String>, restApiListener: ZMRestApiListener,
        responseDataType: ZMRetrofitReturnType
    ) {
        RouteIQLogger.log(
            0, "RIQ_DATA", "<---Agent :- " + TAG + "  " + userAgent + "---?")
        // This is assigned inside the failure callback, so it is a captured var rather than a
        // local val.
        var retainedToken: IAMToken? = null
        try {
            val currentUser = IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance().baseContext).zohoCurrentUser
            if (currentUser != null) {
                currentUser.getToken(RouteIQApp.getAppGlobalInstance().baseContext, object : IAMTokenCallback() {

                    override fun onTokenFetchInitiated() {
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- $TAG onTokenFetchInitiated()--->"
                        )
                    }

                    override fun onTokenFetchComplete(iamToken: IAMToken?) {
                        // The Authorization value is built from Constants.OAUTHTOKEN followed by
                        // the token text.
                        val headerMap: HashMap<String, String> = hashMapOf(
                            Constants.AUTHORIZATION to Constants.OAUTHTOKEN+iamToken?.getToken(),
                            Constants.USERAGENT to userAgent
                        )


                        // Shadows the parameter so the path can be extended for this request only.
                        var urlPath = urlPath
                        // Visit outcome calls send the org id as a header and put the route and stop ids in the path
                        if (methodName == "get_visitOutcome" ||
                            methodName == "update_visitOutcome"
                        ) {
                            // The rewrite only happens when the params carry PORTAL_NAME. Without
                            // it, the path and params pass through unchanged.
                            if (urlParam.isNotEmpty()) {
                                if (urlParam[Constants.PORTAL_NAME] != null) {
                                    RouteIQLogger.log(
                                        0, RouteIQLogger.RIQ_APP_FLOW,
                                        "<--- " + TAG + " onTokenFetchComplete() - orgID -> " +
                                                RIQOrgID + " --->");
                                    headerMap["z-riq-org"] = RIQOrgID;
                                    // Removing keys changes the caller's map in place. The same
                                    // map is later sent as the query params.
                                    urlParam.remove(Constants.PORTAL_NAME);
                                    val routeID = urlParam.get(Constants.ROUTE_ID_KEY);
                                    val stopid = urlParam.get("stop_id");
                                    RouteIQLogger.log(
                                        0, RouteIQLogger.RIQ_APP_FLOW,
                                        "<--- " + TAG + " onTokenFetchComplete() - routeID -> " +
                                                routeID + " --->");
                                    RouteIQLogger.log(
                                        0, RouteIQLogger.RIQ_APP_FLOW,
                                        "<--- " + TAG + " onTokenFetchComplete() - stopID -> " +
                                                stopid + " --->");
                                    // For example, with route id 12 and stop id 34, "<path>"
                                    // becomes "<path>/12/34". Both ids are then removed from the
                                    // params.
                                    urlPath = "$urlPath/$routeID/$stopid";
                                    urlParam.remove(Constants.ROUTE_ID_KEY);
                                    urlParam.remove("stop_id");
                                }
                            }
                        }
                        RouteIQLogger.log(
                            0, RouteIQLogger.RIQ_APP_FLOW,
                            "<--- " + TAG + " onTokenFetchComplete() - mpath -> " +
                                    urlPath + " --->");
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- onTokenFetchComplete request params - $${urlParam.toString()} --->"
                        )
                        // If transformURL returns null, the request is dropped without calling
                        // onApiCallFailure or any callback.
                        if (IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance())
                                .transformURL(Constants.RIQ_DOMAIN) != null
                        ) {
                            val riqDomain =
                                IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance())
                                    .transformURL(Constants.RIQ_DOMAIN)
                            RouteIQLogger.log(
                                0,
                                RouteIQLogger.RIQ_APP_FLOW,
                                " --->" + TAG + "<---  APICALL () >  onTokenFetchComplete() ->--- domain ---> " + riqDomain
                            )
                            ZMRestApiUtil.sendRequest(
                                httpMethodType,
                                methodName,
                                riqDomain!!,
                                urlPath,
                                headerMap,
                                urlParam,
                                restApiListener,
                                responseDataType
                            )
                        }
                    }

                    override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes) {
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- " + TAG + " during OnApiCreate() onTokenFetchFailed() from sso : errorCode -> " + iamErrorCodes
                        )
                        // The signed-in check decides between retrying with a retained token and
                        // only logging.
                        val userExist =
                            IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance().baseContext).isUserSignedIn
                        if (!userExist) {
                            // Signed out: retry the request with the token kept by the logout check
                            retainedToken = AppUtil.checkAndLogout(RouteIQApp.getAppGlobalInstance())
                            // The retry uses the original urlPath and only the Authorization and
                            // user-agent headers. The visit-outcome path rewrite and the z-riq-org
                            // header are not applied on this path.
                            if (retainedToken != null) {
                                val headerMap =
                                    hashMapOf(Constants.AUTHORIZATION to Constants.OAUTHTOKEN+retainedToken?.token,
                                        Constants.USERAGENT to userAgent)
                                RouteIQLogger.log(
                                    0,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " onTokenFetchFailed() - =========> retainedToken"
                                )
                                if (IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance())
                                        .transformURL(Constants.RIQ_DOMAIN) != null
                                ) {
                                    val riqDomain =
                                        IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance())
                                            .transformURL(Constants.RIQ_DOMAIN)
                                    RouteIQLogger.log(
                                        0,
                                        RouteIQLogger.RIQ_APP_FLOW,
                                        " --->" + TAG
                                                + "<---  login() >  onTokenFetchComplete() retain domain --> " + riqDomain + " -- ==="
                                    )
                                    ZMRestApiUtil.sendRequest(
                                        httpMethodType,
                                        methodName,
                                        riqDomain!!,
                                        urlPath,
                                        headerMap,
                                        urlParam,
                                        restApiListener,
                                        responseDataType
                                    )
                                }
                            }
                        } else {
                            // While the user is signed in, nothing is re-sent. Only the failure
                            // reporting below applies.
                            RouteIQLogger.log(
                                0,
                                RouteIQLogger.RIQ_APP_FLOW,
                                "<--- TAG onTokenFetchFailed() - isUserExist = true"
                            )
                            if (iamErrorCodes == IAMErrorCodes.NETWORK_ERROR) {
                                RouteIQLogger.log(
                                    0,
                                    TAG,
                                    "<--- " + TAG + " User exist but onTokenFetchFailed() - NETWORK_ERROR --->"
                                )
                            }
                        }
                        // The UI is restored on every token failure, even after a retained-token
                        // retry was sent. It runs before any failure is reported, so progress
                        // indicators are already hidden when callers react.
                        if (MainActivity.getMainInstance() != null) {
                            MainActivity.getMainInstance().isModuleAndFiltersViewEnabled(true)
                            MainActivity.getMainInstance().isViewOnClickEnabled(true)
                            if (RIQRoutesFragment.getRoutesFragmentInstance() != null) MainActivity.getMainInstance()
                                .isViewOnClickEnabled(
                                    RIQRoutesFragment.getRoutesFragmentInstance()!!.view,
                                    true
                                )
                            MainActivity.getMainInstance().hideProgressBar()
                        }
                        // This runs whether or not MainActivity exists.
                        RIQSettingsDialogFragment.hideProgressBar()
                        if (RIQFavoritePlaceDialogFragment.getInstance() != null && RIQFavoritePlaceDialogFragment.getInstance()?.progress != null) {
                            RIQFavoritePlaceDialogFragment.getInstance()?.progress?.setVisibility(
                                View.GONE
                            )
                        }
                        // A network failure is reported with code 630 and returns early, so the
                        // general_error check is skipped.
                        if (iamErrorCodes == IAMErrorCodes.NETWORK_ERROR) {
                            onApiCallFailure(
                                630,
                                iamErrorCodes.description,
                                methodName,
                                Throwable(iamErrorCodes.description)
                            )
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA", "<--- " + TAG + " onTokenFetchFailed() - NETWORK_ERROR --->"
                            )
                            return
                        }
                        // A general error is reported with code 631. Any other error code reaches
                        // no onApiCallFailure call, and only the UI reset above happens.
                        if (iamErrorCodes == IAMErrorCodes.general_error) {
                            onApiCallFailure(
                                631,
                                iamErrorCodes.description,
                                methodName,
                                Throwable(iamErrorCodes.description)
                            )
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA", "<--- " + TAG + " onTokenFetchFailed() - General error  --->"
                            )
                        }
                    }
                }, false)
            }
        } catch (e: Exception) {
            // Exceptions raised while obtaining the user or starting the token fetch are only
            // logged. No callback hears about them.
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_EXCEPTION,
                "<--- " + TAG + " token fetch - catch - " + e.message + " --->"
            )
        }
    }
}
