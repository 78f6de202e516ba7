/*
 * Runs authenticated REST calls. onApiCallCreate fetches the current user's OAuth token
 * asynchronously and writes authorization and user-agent headers into the caller's urlHeader map.
 * It then resolves the domain through transformURL and hands everything to
 * ZMRestApiUtil.sendRequest, so results reach the caller only through the supplied listener. If
 * the token fetch fails and the user is signed out, it retries once with the token returned by
 * AppUtil.checkAndLogout. After any failure it re-enables the main screen's views and hides its
 * progress bar when the main activity instance exists.
 */
package com.zoho.riq.data

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRestApiUtil
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.view.MainActivity.Companion.mainInstance
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.HashMap

class DataRequestManager {
    companion object {
        private var requester: DataRequestManager? = null
        /**
         * The getter creates one manager on first read and returns that same object on every later
         * read.
         */
        val instance: DataRequestManager
            get() {
                if (requester == null) {
                    requester = DataRequestManager()
                }
                return requester!!
            }
        /**
         * Kotlin callers can call getInstance(). The JvmName avoids a clash with the getInstance
         * getter generated for the instance property, so Java sees this function as
         * instanceAccessor.
         */
        @JvmName("instanceAccessor") fun getInstance() = instance
    }

    private val TAG = "NDataRepository-APICALL"
    /**
     * This is read once per manager, so every request from this instance sends the same user-agent
     * string.
     */
    private val userAgent = AppUtil.getUserAgent()

    fun onApiCallCreate(method: ZMRequestMethod,
                        callType: String,
                        path: String?,
                        urlParams: HashMap<String, String>?,
                        urlHeader: HashMap<String, String>,
                        listener: ZMRestApiListener,
                        responseType: ZMRetrofitReturnType
    ) {

        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG onApiCallCreate() $userAgent---?")

        // Declared outside the callback so that the failure path can hold the fallback token from
        // checkAndLogout.
        var retainedToken: IAMToken? = null

        try {
            val iamOauth2Sdk = IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance().baseContext)
            val iamToken = iamOauth2Sdk.zohoCurrentUser

            // With no current user, no token is fetched, no request is sent and the listener is
            // never called.
            if (iamToken != null) {
                iamToken.getToken(
                    RouteIQApp.getAppGlobalInstance().baseContext,
                    object : IAMTokenCallback() {
                        override fun onTokenFetchInitiated() {
                            RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG onTokenFetchInitiated()--->")

                        }

                        override fun onTokenFetchComplete(iamToken: IAMToken?) {
                            // This changes the caller's map in place; if the callback's token is
                            // null, the header becomes the prefix followed by the text "null".
                            urlHeader[Constants.AUTHORIZATION] =
                                Constants.OAUTHTOKEN + iamToken?.token
                            urlHeader[Constants.USERAGENT] = userAgent

                            RouteIQLogger.log(0,"RIQ_DATA","<--- onTokenFetchComplete request params - $method $callType  $path $urlParams $responseType --->")

                            // When transformURL returns null, no request is sent and the listener
                            // gets no callback.
                            if(IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance()).transformURL(Constants.RIQ_DOMAIN)!=null) {
                                val url: String = IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance()).transformURL(Constants.RIQ_DOMAIN)!!
                                RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
                                " --->" + TAG + "<---  APICALL () >  onTokenFetchComplete() ->--- domain ---> " + url
                                )
                                ZMRestApiUtil.sendRequest(method, callType, url, path, urlHeader, urlParams, listener, responseType)
                            }
                        }

                        override fun onTokenFetchFailed(errorCode: IAMErrorCodes?) {
                            RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG onTokenFetchFailed() : errorCode -> $errorCode")
                            // The toast shows "null" after the prefix when errorCode is null.
                            ToastUtil.displayFailureMessage("IAM Error: ${errorCode?.description}")

                            // Only a signed-out user takes the retry path; for a signed-in user
                            // the error is just logged, with an extra log line for NETWORK_ERROR.
                            if (!IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance().baseContext)
                                    .isUserSignedIn) {

                                // A null result means no retry, so the request is dropped after
                                // the UI is restored below.
                                retainedToken = AppUtil.checkAndLogout(RouteIQApp.getAppGlobalInstance())
                                if (retainedToken != null) {
                                    urlHeader[Constants.AUTHORIZATION] = Constants.OAUTHTOKEN + retainedToken?.token
                                    urlHeader[Constants.USERAGENT] = userAgent

                                    RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- $TAG onTokenFetchFailed() - =========> retainedToken"
                                    )
                                    if(IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance()).transformURL(Constants.RIQ_DOMAIN)!=null) {
                                        val url: String = IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance()).transformURL(Constants.RIQ_DOMAIN)!!
                                        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
                                        " --->" + TAG + "<---  login() >  onTokenFetchComplete() retain domain --> " + url + " -- ===")
                                        ZMRestApiUtil.sendRequest(method, callType, url, path, urlHeader, urlParams, listener, responseType)
                                    }
                                }
                            } else {
                                RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- TAG onTokenFetchFailed() - isUserExist = true"
                                )
                                if (errorCode === IAMErrorCodes.NETWORK_ERROR) {
                                    RouteIQLogger.log(0,TAG, "<--- $TAG User exist but onTokenFetchFailed() - NETWORK_ERROR --->")
                                }
                            }
                            // Runs in both branches, so the main screen is clickable again and the
                            // progress bar hidden even when no request goes out; the routes
                            // fragment's view is re-enabled only when that fragment instance
                            // exists.
                            if (mainInstance != null) {
                                mainInstance!!.isModuleAndFiltersViewEnabled(true)
                                mainInstance!!.isViewOnClickEnabled(true)
                                if (RIQRoutesFragment.routesFragmentInstance != null) {
                                    mainInstance!!.isViewOnClickEnabled(
                                        RIQRoutesFragment.routesFragmentInstance!!
                                            .view, true
                                    )
                                }
                                mainInstance!!.hideProgressBar()
                            }
                        }
                    }, false)
            }
        } catch (e: Exception) {
            // Exceptions thrown inside this try block while getting the SDK or starting the fetch
            // are only logged, and the listener is not told.
            RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION,"<--- $TAG token fetch - catch - ${e.message} --->")
        }
    }
}
