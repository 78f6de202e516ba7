/*
 * Decides on launch whether to show the sign-in screen or go straight to MainActivity, based on
 * whether the IAM OAuth2 SDK reports a signed-in user. For a signed-in user it may rewrite the
 * shared Constants.RIQ_DOMAIN through the SDK. It hides the login and onboarding views when a
 * portal choice is stored for the current ZUID. Sign-in clicks and the highlighted "know more"
 * text go to RIQLoginActivityPresenter.
 */
package com.zoho.riq.signinActivities.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.signinActivities.presenter.RIQLoginActivityPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

/**
 * Implements AppUtil.textViewOnClickListener so it can be passed to
 * AppUtil.changeParticularTextColorInTV below and receive highLightedTVOnclick.
 */
open class LoginActivity : AppCompatActivity(), AppUtil.textViewOnClickListener {
    private var TAG = "LoginActivity"
    lateinit var signinButtonContainer: RelativeLayout
    lateinit var descriptioninLoginScreen : TextView
    lateinit var signinButton: Button
    lateinit var fetchDescription: TextView
    private var context: Context? = null
    var loginView: View? = null
    var onBoardView: View? = null
    private var activity: Activity? =null
    var progressBar : ProgressBar? = null
    var loginActivityPresenter : RIQLoginActivityPresenter?=null
    var portalsPresenter : PortalsPresenter? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity=this@LoginActivity
        portalsPresenter= PortalsPresenter()
        setContentView(R.layout.a_activity_login)
        EdgeToEdgeHelper.setUpEdgeToEdge(activity!!,true)
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            " --->$TAG<--- LoginActivity onCreate() >"  //NO I18N
        )

        // Holds the application's base context, not this activity.
        context = RouteIQApp.getAppGlobalInstance().getBaseContext()

        progressBar = findViewById<View>(R.id.progressbar_signin) as ProgressBar
        onBoardView = findViewById<View>(R.id.onboard_layout) as View
        loginView = findViewById<View>(R.id.login_screen) as View
        fetchDescription = findViewById<View>(R.id.fetch_description) as TextView
        signinButton = findViewById<View>(R.id.signin_btn) as Button
        signinButtonContainer = findViewById<View>(R.id.signin_btn_container) as RelativeLayout
        descriptioninLoginScreen = findViewById<View>(R.id.description) as TextView
        fetchDescription.setText(RIQStringsConstants.getInstance().FETCHING_ACCOUNT_DETAILS)

        // Created with this activity. It runs the sign-in flow and opens the web page, so every
        // user action below goes through it.
        loginActivityPresenter = RIQLoginActivityPresenter(this)



        //  logicTo check if user exist and direct to home screen or login screen...if user exists
        val isUserExist = IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance().getBaseContext())
            .isUserSignedIn
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            " --->$TAG<--- LoginActivity onCreate() > isUserExist $isUserExist --->"
        )
        // The signed-in path always starts MainActivity. The else path only sets view visibility
        // and leaves this screen showing.
        if (isUserExist) {
            // transformURL may return null. In that case Constants.RIQ_DOMAIN keeps its current
            // value. Otherwise the global is overwritten for everything that reads it later.
            val domain = IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance()).transformURL(Constants.RIQ_DOMAIN)
            if (domain != null) {
                Constants.RIQ_DOMAIN = IAMOAuth2SDK.getInstance(RouteIQApp.getAppGlobalInstance()).transformURL(Constants.RIQ_DOMAIN)!!
            }

            // The key is scoped per user. For example, a ZUID of 123 gives "123_" followed by the
            // value of Constants.PORTAL_CHOSE.
            val portalDetails: String? = SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE)

            // A null or empty stored value leaves both views as the layout declares them. Only a
            // non-empty value hides them before MainActivity opens.
            if(!portalDetails.isNullOrEmpty()) {
                //  login screen -- hide
                if (loginView != null) {
                    loginView!!.visibility = View.GONE
                }
                if (onBoardView != null) {
                    onBoardView!!.visibility = View.GONE
                }
            }
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<--- LoginActivity onCreate() > startActivity MainActivity --->"
                )  //NO I18N
                // Reached for any signed-in user, whether or not portal details were found. This
                // activity is not finished here.
                startActivity(Intent(this, MainActivity::class.java))

        } else {
            if (loginView != null) {
                loginView!!.visibility = View.VISIBLE
            }
            if (onBoardView != null) {
                // INVISIBLE keeps the onboarding view's layout space while not drawing it, unlike
                // the GONE used on the signed-in path.
                onBoardView!!.visibility = View.INVISIBLE
            }
        }
        signinButton.text = RIQStringsConstants.getInstance().SIGN_IN_USING_ZOHO

        // Builds the text as the description, ". " and the KNOW_MORE string, and gives this
        // activity as the handler for the highlighted KNOW_MORE part.
        AppUtil.changeParticularTextColorInTV(this, descriptioninLoginScreen, RIQStringsConstants.getInstance().NO_ORG_IN_ZCRM_DESCRIPTION + ". " + RIQStringsConstants.getInstance().KNOW_MORE ,RIQStringsConstants.getInstance().KNOW_MORE)
        // The listener is set on the container rather than on signinButton, so taps anywhere in
        // the container start sign-in.
        signinButtonContainer.setOnClickListener {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_ONCLICK,
                " --->$TAG<---  signin_btn()  onClick"  //NO I18N
            )
            loginActivityPresenter?.login()
        }
    }
    /**
     * Called for the highlighted text set up above, and delegates to the presenter's web-page
     * intent.
     */
    override fun highLightedTVOnclick() {
        loginActivityPresenter?.loadWebPageIntent()
    }
}
