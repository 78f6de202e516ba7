/*
 * Reacts to system connectivity-change broadcasts by tracking whether the network was last seen as
 * available and updating the main screen to match. onReceive compares the current state from
 * RIQNetworkUtil with the previous one. The first broadcast only records the state, showing the
 * no-internet banner if offline. A switch from offline to online re-enables views and runs the
 * internet-available handling on the main thread, and any later offline reading shows the banner
 * again. The two banner helpers post their view changes to the main dispatcher and act on views
 * held by MainActivity.mainInstance.
 */
package com.zoho.riq.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View

import com.zoho.riq.main.view.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RIQNetworkChangeReceiver: BroadcastReceiver() {
    /**
     * Null until the first connectivity broadcast is handled; it is kept per receiver instance, so
     * a newly created receiver starts again from the first-check case.
     */
    private var lastNetworkAvailable: Boolean? = null
    val CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"
    val TAG: String = "RIQNetworkChangeReceiver"

    override fun onReceive(context: Context, intent: Intent){
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- Internet connectivity change recevied ")
        // Broadcasts with any other action skip the state logic but still reach the view
        // re-enabling at the end.
        if (intent.action == CONNECTIVITY_CHANGE) {
            val isNetworkAvailable = RIQNetworkUtil().isNetworkAvailable(context)
            RouteIQLogger.log(0, TAG,"Checking for network availability receiver - $isNetworkAvailable")

            when {
                lastNetworkAvailable == null -> {
                    RouteIQLogger.log(0, TAG,"Case 1")
                    lastNetworkAvailable = isNetworkAvailable
                    if (!isNetworkAvailable) {
                        showInternetAvailabilityBanner(RIQStringsConstants.getInstance().NO_INTERNET_CONNECTION, true)
                    } else {
                        RouteIQLogger.log(0, "TAG","Network is available on first check, handling internet available case")
                    }
                }
                // Fires only on an offline-to-online transition; repeated online readings match no
                // branch and do nothing.
                lastNetworkAvailable == false && isNetworkAvailable -> {
                    RouteIQLogger.log(0, TAG,"Case 2")
                    CoroutineScope(Dispatchers.Main).launch {
                        RouteIQLogger.log(0, "TAG","Network is now available, handling internet available case")
                        MainActivity.mainInstance.isModuleAndFiltersViewEnabled(true)
                        RIQNetworkUtil.getInstance(MainActivity.mainInstance).handleInternetAvailableCase()
                    }
                    // The state is updated right away, before the launched coroutine runs, so a
                    // second online broadcast arriving in between does not trigger the handling
                    // twice.
                    lastNetworkAvailable = isNetworkAvailable
                }
                // Reached both for online-to-offline changes and for repeated offline readings, so
                // the banner is shown again on each offline broadcast.
                !isNetworkAvailable -> {
                    RouteIQLogger.log(0, TAG,"Case 3")
                    showInternetAvailabilityBanner(RIQStringsConstants.getInstance().NO_INTERNET_CONNECTION, true)
                    lastNetworkAvailable = isNetworkAvailable
                }
            }
        }
        // Runs for every broadcast, whatever its action or network state.
        MainActivity.mainInstance.isModuleAndFiltersViewEnabled(true)
        MainActivity.mainInstance.isViewOnClickEnabled(true)
    }

    fun showInternetAvailabilityBanner(
        textShown: String,
        visibility: Boolean
    ) {
        // Posting to Dispatchers.Main keeps view updates on the UI thread even if a caller is on
        // another thread; visibility false uses GONE, so the banner takes no layout space.
        CoroutineScope(Dispatchers.Main).launch {
            val networkLostTextview = MainActivity.mainInstance.networkLostTextview
            val networkLostLayout = MainActivity.mainInstance.networkLostLayout
            networkLostTextview.text = textShown
            if(visibility) {
                networkLostLayout.visibility = View.VISIBLE
            } else {
                networkLostLayout.visibility = View.GONE
            }
        }
    }

    fun showInternetSpeedBanner(
        textShown: String,
        visibility: Boolean
    ) {
        // Unlike the availability banner, this hides the text view itself rather than an enclosing
        // layout.
        CoroutineScope(Dispatchers.Main).launch {
            val speedvalueTextview = MainActivity.mainInstance.speedvalueTextview
            speedvalueTextview.text = textShown
            speedvalueTextview.visibility = if(visibility) View.VISIBLE else View.GONE
        }
    }

}
