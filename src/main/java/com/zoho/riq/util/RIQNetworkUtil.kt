/*
 * Checks device connectivity through ConnectivityManager and reacts to it by logging, showing
 * toasts, and showing or hiding the no-internet banner of RIQNetworkChangeReceiver. getInstance
 * hands out one shared instance and also stores the activity used by the checks that take no
 * context. So getInstance must run before isConnectedToInternet, getConnectedInternetType or
 * checkSpeedAndAddlog. checkSpeedAndAddlog is the main suspend entry: it first checks for the
 * internet capability, then handleInternetAvailableCase measures download speed with SpeedChecker
 * and picks the banner and toast from the speed and quality. The checks that take a Context do not
 * touch the stored activity.
 */
package com.zoho.riq.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.toastutil.ToastUtil

class RIQNetworkUtil {

    val TAG = "RIQNetworkUtil"

    companion object {
        private var networkInstance: RIQNetworkUtil? = null
        /**
         * Every getInstance call overwrites this, so the context-free checks use whichever
         * activity was passed last.
         */
        private var activity: Activity? = null
        /**
         * Creates the instance only on the first call, but stores the given activity on every
         * call, even when the instance already exists.
         */
        fun getInstance(activity: Activity): RIQNetworkUtil {
            this.activity = activity
            if (networkInstance == null) {
                networkInstance = RIQNetworkUtil()
            }
            return networkInstance as RIQNetworkUtil
        }
    }

    /**
     * Returns true only when there is an active network and it advertises the internet capability;
     * if either lookup is null, the result is false.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val network: Network = connectivityManager.activeNetwork ?: return false
        val actNw = connectivityManager.getNetworkCapabilities(network) ?: return false

        return actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isConnectedToInternet():Boolean{
        // Gets its ConnectivityManager from the activity stored by getInstance, so getInstance
        // must have been called first.
        val connectivityManager = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        RouteIQLogger.log(0, "RIQ_APP_FLOW","   --->isConnectedToInternet<---   Checking internet connectivity: "+(activeNetwork?.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false)+" --->")
     val isConnected =   activeNetwork?.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET)?:false
       // A positive result also hides the no-internet banner, so calling this check has a UI side
       // effect.
       if (isConnected){
           RIQNetworkChangeReceiver().showInternetAvailabilityBanner("",false)
       }
        return isConnected
    }
    fun getConnectedInternetType():String {
        val connectivityManager = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // The branches are tested in order, so a network that carries both Wi-Fi and cellular
        // transports is reported as WIFI.
        val networkType = when {
            activeNetwork == null -> "No_Connection"
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "UNKNOWN"
        }

        RouteIQLogger.log(0, "RIQ_APP_FLOW","   --->getConnectedInternetType<---   Connected internet type: $networkType --->")

        return networkType
    }

    /**
     * Runs a new measurement on every call and formats it; for example, a speed of 850 becomes
     * "Speed: 850 kbps , Quality: " followed by the quality string from SpeedChecker.
     */
    suspend fun getInternetSpeedAndQuality(): String {
        val speedChecker = SpeedChecker()
        val downloadSpeed = speedChecker.measureDownloadSpeed()
        val networkQuality = speedChecker.getNetworkQuality(downloadSpeed)
         return "Speed: $downloadSpeed kbps , Quality: ${networkQuality}"
    }

    suspend  fun checkSpeedAndAddlog(){
        // The speed test runs only after the capability check passes; otherwise a short toast and
        // the banner report that there is no connection.
        if(isConnectedToInternet()){

            handleInternetAvailableCase()

        }
        else{
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,"   --->checkSpeedAndAddlog<---  No Internet connection --->")
            ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.instance.NO_INTERNET_CONNECTION)
            RIQNetworkChangeReceiver().showInternetAvailabilityBanner(
                    textShown = RIQStringsConstants.instance.NO_INTERNET_CONNECTION, visibility = true)
        }

    }

    suspend fun handleInternetAvailableCase() {
        val speedChecker = SpeedChecker()
        val downloadSpeed = speedChecker.measureDownloadSpeed()
        val networkQuality = speedChecker.getNetworkQuality(downloadSpeed)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "   --->${MainActivity.TAG}<--- initial Internet speed : $downloadSpeed Kbps , ${networkQuality} --->")

        // Order matters here: a speed of zero or less takes the first branch whatever the quality,
        // so a measured 0 shows both the banner and the toast, and only positive speeds reach the
        // quality checks.
        when {
            downloadSpeed <= 0 -> {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "   --->${MainActivity.TAG}<---   internet is connected but speed is ${downloadSpeed} kbps--->")
                RIQNetworkChangeReceiver().showInternetAvailabilityBanner(textShown = RIQStringsConstants.instance.NO_INTERNET_CONNECTION, visibility = true)
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_INTERNET_CONNECTION)
            }
            // A poor connection is only logged, and the banner is left in whatever state it was.
            networkQuality == "Poor" -> {
                RouteIQLogger.log(0, "RIQ_APP_FLOW", "   --->${MainActivity.TAG}<---   internet is connected but speed is poor : ${downloadSpeed} kbps--->")
            }
            networkQuality == "No_Connection" -> {
                RouteIQLogger.log(0, "RIQ_APP_FLOW", "   --->${MainActivity.TAG}<---   No Internet connection even after speed check---> show no internet banner ")
                RIQNetworkChangeReceiver().showInternetAvailabilityBanner(textShown = RIQStringsConstants.instance.NO_INTERNET_CONNECTION, visibility = true)
            }
            else -> {
                // Any other quality string counts as usable and hides the banner.
                RouteIQLogger.log(0, "RIQ_APP_FLOW", "   --->${MainActivity.TAG}<---   Internet is available with speed : ${downloadSpeed} kbps - remove banner --->")
                RIQNetworkChangeReceiver().showInternetAvailabilityBanner(textShown = "", visibility = false)
            }
        }
    }




    @RequiresApi(Build.VERSION_CODES.M)
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val actNw = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun getNetworkType(context: Context) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

        // Cellular is tested before Wi-Fi, and any other transport logs nothing.
        if (networkAvailable(context) && networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                RouteIQLogger.log(0, TAG, "Network type: TRANSPORT_CELLULAR")
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                RouteIQLogger.log(0, TAG, "====>Network type: TRANSPORT_WIFI")
            }
        }
    }

    /**
     * Defaults to the application context, so it can be called without an activity; it returns
     * false when the connectivity service or the active network's capabilities are missing.
     */
    fun networkAvailable(
        context: Context = RouteIQApp.appGlobalInstance.applicationContext
    ): Boolean {
        if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
            RouteIQLogger.log(0, TAG, "Checking for network availability")
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val actNw = cm.getNetworkCapabilities(cm.activeNetwork)
            if (actNw != null) {
                return actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
        return false
    }

}
