/*
 * Suspending resume hook that writes a temporary log entry and then runs the network speed check
 * through the main activity's network utility.
 */
package com.zoho.riq.main.view

import android.app.Activity

import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RouteIQLogger

suspend fun onResumeCheckSpeed() {
    RouteIQLogger.log(
        0, "TEMP_LOGS",
        "<--- ${MainActivity.TAG} -  onResume - checkSpeedAndAddlog called ---->"
    )
    val mainActivity = MainActivity.mainInstance as Activity
    RIQNetworkUtil.getInstance(mainActivity)
        .checkSpeedAndAddlog()
}
