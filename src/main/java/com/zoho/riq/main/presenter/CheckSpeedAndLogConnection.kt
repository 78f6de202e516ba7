package com.zoho.riq.main.presenter

import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RouteIQLogger

// Runs after fetching the portals fails: logs the connection speed and type.
suspend fun checkSpeedAndLogConnection() {
    RouteIQLogger.log(0, "RIQ_APP_FLOW", "   --->${MainActivity.TAG}<---  fetchPortalsFailureCallback()  check internet and speed --->")
    // Runs the speed check before the connection type is read; both calls fetch the instance
    // through the main activity.
    RIQNetworkUtil.getInstance(MainActivity.mainInstance) .checkSpeedAndAddlog()
    RIQNetworkUtil.getInstance(MainActivity.mainInstance) .getConnectedInternetType()

}
