/*
 * Handles the sign-in redirect back into the app by handing this activity to the IAM OAuth2 SDK's
 * handleRedirection, then logs the step.
 */
package com.zoho.riq.signinActivities.view

import android.app.Activity
import android.os.Bundle
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.riq.util.RouteIQLogger

class HandleRedirectActivity : Activity() {
    private var TAG = "HandleRedirectActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK receives the activity itself, and the log line is written only after this call
        // returns.
        IAMOAuth2SDK.getInstance(this).handleRedirection(this)
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            " --->$TAG<---  handleRedirection() sso >  "  //NO I18N
        )
    }

}
