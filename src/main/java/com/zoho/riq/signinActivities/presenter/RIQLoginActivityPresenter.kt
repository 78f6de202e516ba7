package com.zoho.riq.signinActivities.presenter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.portalsMeta.view.RIQNoPortalFragment
import com.zoho.riq.meta.zcrmUserMeta.model.ZcrmUserMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.signinActivities.interactor.RIQLoginActivityPresenterView
import com.zoho.riq.signinActivities.view.LoginActivity
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * Presenter for handling the login and onboarding logic.
 * It coordinates with the IAM SDK for sign-in, DataRepository for the CRM user check
 * and LoginActivity for UI updates.
 *
 * @param loginActivity The LoginActivity view instance to be managed by this presenter.
 */
class RIQLoginActivityPresenter(val loginActivity: LoginActivity) : RIQLoginActivityPresenterView, PortalsPresenter.CallBack, DataSource.ZCRMUserCheckCallback {
    val TAG = "RIQLoginActivityPresenter"

    /**
     * Initiates the login flow using the Zoho IAM SDK.
     * Presents the account chooser and handles the authentication callbacks.
     */
    override fun login() {
        try {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<---  login() ~ zoho login check isUserSignedIn -->" + IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance).isUserSignedIn,
            )
            IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance.baseContext).presentAccountChooser(
                loginActivity,
                object : IAMTokenCallback() {
                    /**
                     * Called when the token fetch process is initiated.
                     * Shows a progress bar and updates the UI accordingly.
                     */
                    override fun onTokenFetchInitiated() {
                        // progressBar is dereferenced with !!, so this throws if the activity has
                        // not set it. loginView and onBoardView are optional.
                        loginActivity.progressBar!!.visibility = View.VISIBLE
                        loginActivity.loginView?.visibility = View.GONE
                        loginActivity.onBoardView?.visibility = View.VISIBLE
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_APP_FLOW,
                            " --->$TAG<---  login() > onTokenFetchInitiated()  ",
                        )
                    }

                    /**
                     * Called when the access token is successfully fetched.
                     * @param iamToken The token object returned by IAM SDK.
                     */
                    override fun onTokenFetchComplete(iamToken: IAMToken) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  login() > onTokenFetchComplete()")
                        val authToken: String = iamToken.getToken()
                        val _zuid: String? = IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance.baseContext).currentUser?.zuid
                        AppUtil.setAuthToken(authToken)
                        // Kotlin's toString on a null receiver returns the text "null". If
                        // currentUser is null, the name, email and zuid are stored as that text,
                        // not left empty.
                        AppUtil.userName = IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance.baseContext).currentUser?.displayName.toString()
                        AppUtil.emailAddress = IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance.baseContext).currentUser?.email.toString()
                        AppUtil.zuId = _zuid.toString()
                        // The transformed URL is stored only when transformURL returns non-null.
                        // Otherwise AppUtil keeps whatever value it held before.
                        if (IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance).transformURL(Constants.RIQ_DOMAIN) != null) {
                            AppUtil.localTransformedURL = IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance).transformURL(Constants.RIQ_DOMAIN)!!
                            RouteIQLogger.log(
                                0,
                                RouteIQLogger.RIQ_APP_FLOW,
                                " --->$TAG<---  login() >  onTokenFetchComplete() ->" + AppUtil.userName + " -- " + AppUtil.emailAddress + " ---" + AppUtil.getZuId() + " --- " + AppUtil.localTransformedURL,
                            )
                        }
                        // Apptics receives an empty string, never null, when no email is
                        // available.
                        AppticsUtil.setUser(
                            IAMOAuth2SDK.getInstance(
                                RouteIQApp.appGlobalInstance.baseContext,
                            ).currentUser?.email ?: "",
                        )
                        // The progress bar hides before the portal check starts. onBoardView stays
                        // visible until the portal result picks the next screen.
                        loginActivity.progressBar!!.visibility = View.GONE
                        portalChosenCheckforOnBoard()
                    }

                    /**
                     * Called when token fetch fails.
                     * @param iamErrorCodes The error code returned by IAM SDK.
                     */
                    override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes) {
                        loginActivity.progressBar!!.visibility = View.GONE
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_APP_DATA,
                            " --->$TAG<--- onTokenFetchFailed() iamErrorCodes-->$iamErrorCodes--->",
                        )
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_APP_DATA,
                            " --->$TAG<--- onTokenFetchFailed() description-->" + iamErrorCodes.getDescription() + "--->",
                        )
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_APP_DATA,
                            " --->$TAG<--- onTokenFetchFailed() trace-->" + iamErrorCodes.getTrace() + "--->",
                        )
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_APP_DATA,
                            " --->$TAG<---  onTokenFetchFailed() stackTrace-->" + iamErrorCodes.getTrace().stackTrace + "--->",
                        )
                        // Only the refresh-token limit error shows a toast. Every failure restores
                        // the login view and hides the onboard view.
                        if (iamErrorCodes == IAMErrorCodes.refresh_token_limit_reached) {
                            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().MAX_SIGNIN_LIMIT_REACHED)
                        }
                        loginActivity.loginView?.visibility = View.VISIBLE
                        loginActivity.onBoardView?.visibility = View.INVISIBLE
                    }
                },
            )
        } catch (e: Exception) {
            // Exceptions thrown while getting the SDK instance or presenting the chooser are
            // logged and swallowed, and the views are left unchanged.
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- login() ~  presentAccountChooser > onTokenFetch init complete failure >  $e --->",
            )
        }
    }

    /**
     * Starts a new activity of the specified class.
     * @param className The class of the activity to start.
     */
    override fun loadActivity(className: Class<*>) {
        // The intent is built from the activity's base context. LoginActivity is not finished
        // here, so it stays on the back stack.
        val newActivity = Intent(loginActivity.baseContext, className)
        loginActivity.startActivity(newActivity)
    }

    /**
     * Opens a web browser with the "Know More" link.
     */
    override fun loadWebPageIntent() {
        val KNOW_MORE_WEB_REDIRECT_URL: Uri = Uri.parse(Constants.KNOW_MORE_REDIRECT_URL_LINK)
        RIQDeeplinkIntent.getInstance().loadWebPageIntent(KNOW_MORE_WEB_REDIRECT_URL)
    }

    /**
     * Checks if any portals are already chosen/saved to decide whether to onboard or navigate to main screen.
     * Triggers [PortalsPresenter.getPortals] for the check.
     */
    override fun portalChosenCheckforOnBoard() {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - LOGIN portalChosenCheckforOnBoard  --->")
        // This presenter passes itself as the callback, so the result arrives in
        // allPortalsMetaFetched.
        loginActivity.portalsPresenter?.getPortals(this, false, false)
    }

    /**
     * Callback method when all portals are fetched.
     * @param success Boolean indicating if fetch was successful.
     * @param errorCode Error code if fetch failed.
     */
    override fun allPortalsMetaFetched(success: Boolean, errorCode: ApiErrorCodes?) {
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - LOGIN  portalChosenCheckforOnBoard - allPortalsMetaFetched  api call success--->")
        if (success) {
            // Here getPortals is called with a null callback and the last flag true, and its
            // returned listing is used. The !! throws if portalsPresenter or that result is null.
            val portalsListing = loginActivity.portalsPresenter?.getPortals(null, false, true)!!
            // An empty listing falls back to the CRM user check, the same as a failed fetch. One
            // or more portals go straight to MainActivity.
            if (portalsListing.size == 0) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - LOGIN portalChosenCheckforOnBoard - allPortalsMetaFetched  portalsListing size == 0 --->")
                fetchCRMUserCheck()
            } else if (portalsListing.size > 0) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - LOGIN portalChosenCheckforOnBoard allPortalsMetaFetched portalsListing>0  - portal list size - " + portalsListing.size + "--->")
                loadActivity(MainActivity::class.java)
            }
        } else {
            // A failed portal fetch is handled like having no portals.
            fetchCRMUserCheck()
        }
    }

    /**
     * Loads the onboarding fragment when no portals are found.
     * @param isZCRMUSER Boolean indicating if user has a CRM account.
     * @param redirectUrl Redirect URL for the flow.
     */
    override fun loadNOPortalFragment(isZCRMUSER: Boolean, redirectUrl: String?) {
        val fragment: RIQNoPortalFragment = RIQNoPortalFragment()
        val dataBundle: Bundle = Bundle()
        // Both values travel as fragment arguments under ZCRM_USER and REDIRECT_URL. redirectUrl
        // may be null.
        dataBundle.putBoolean(Constants.ZCRM_USER, isZCRMUSER)
        dataBundle.putString(Constants.REDIRECT_URL, redirectUrl)
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            ("<--- " + TAG + " - LOGIN portal loadNOPortalFragment() has no crm account bundle value -> ") + isZCRMUSER + " , " + redirectUrl,
        )
        fragment.setArguments(dataBundle)

        val fm: FragmentManager = loginActivity.supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        ft.replace(R.id.onboard_layout, fragment)
        // commit schedules the transaction. The fragment replaces the contents of onboard_layout
        // on a later main-thread pass, not immediately.
        ft.commit()
    }

    /**
     * Initiates the CRM user check.
     */
    fun fetchCRMUserCheck() {
        // A new DataRepository is created for each check. The result returns through this
        // presenter's ZCRMUserCheckCallback methods.
        val apiCallServices = DataRepository()
        apiCallServices.getZCRMUserCheck(this)
    }

    /**
     * Callback method for successful CRM user check.
     * @param zcrmUserMeta Metadata containing CRM user info and redirect URL.
     */
    override fun zCRMUserCheckSuccessCallback(zcrmUserMeta: ZcrmUserMeta) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " --->$TAG<---  zCRMUserCheckSuccessCallback() > before transformUrl() > redirect_url ->" + zcrmUserMeta.redirecturl)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " --->$TAG<---  zCRMUserCheckSuccessCallback() > isZCRMUSER -> " + zcrmUserMeta.isZcrm_user)
        var redirect_url: String? = zcrmUserMeta.redirecturl
        // With no redirect URL from the server, the CRM redirect constant passed through
        // transformURL is used. That call may still give null, and null is passed on.
        if (redirect_url == null) {
            redirect_url = IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance).transformURL(Constants.RIQ_CRM_REDIRECT_URL)
        }
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " --->$TAG<---  zCRMUserCheckSuccessCallback() > after transformUrl() > redirect_url ->" + redirect_url)
        loadNOPortalFragment(zcrmUserMeta.isZcrm_user, redirect_url)
    }

    /**
     * Callback method for failed CRM user check.
     * @param errorCodes The error code from API call.
     */
    override fun zCRMUserCheckfailureCallback(errorCodes: ApiErrorCodes) {
        // A failed CRM check is logged and no fragment is loaded. The login view is restored
        // and the onboard view hidden, so sign-in can be tried again.
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_DATA,
            " --->$TAG<---  zCRMUserCheckfailureCallback()",
        )
        loginActivity.loginView?.visibility = View.VISIBLE
        loginActivity.onBoardView?.visibility = View.INVISIBLE
    }

    override fun byPassSSL() {

    }
}
