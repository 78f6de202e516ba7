/*
 * Suspending startup hook that runs the network speed check with logging, then asks for the
 * connected internet type.
 */
package com.zoho.riq.main.view

import android.app.Activity

import com.zoho.riq.util.RIQNetworkUtil

suspend fun onCreateCheckSpeed() {
    val mainActivity = MainActivity.mainInstance as Activity
    RIQNetworkUtil.getInstance(mainActivity)
        .checkSpeedAndAddlog()

    RIQNetworkUtil.getInstance(mainActivity)
        .getConnectedInternetType()
}
