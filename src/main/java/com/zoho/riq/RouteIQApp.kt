/*
 * Sets up the process at startup by storing itself as the global instance, configuring the maps
 * SDK with a stored or built-in key, then initializing chat, analytics, REST constants, sign-in
 * and AppDetails in that order. It then counts started activities to tell a fresh launch, a return
 * from background and a move to background apart. It logs each of these and resets a retry-overlay
 * click count in shared preferences whenever the count rises from zero.
 */
package com.zoho.riq

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.common.AppticsSettings
import com.zoho.maps.retrofitUtilAndroid.utils.ZMapsLogger
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsSDK
import com.zoho.riq.data.DataRepository
import com.zoho.riq.retrofitUtils.RestApiConstants
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.salesiqembed.ZohoSalesIQ

class RouteIQApp : Application() {
    val TAG = "RouteIQApp"
    /**
     * Rises in onActivityStarted and falls in onActivityStopped; zero means no activity is
     * started.
     */
    private var startedActivityCount: Int = 0
    private var isInBackground: Boolean = true
    /**
     * Stays true until the started count first rises from zero, so only that first start logs a
     * fresh open.
     */
    private var isFirstLaunch: Boolean = true



    companion object {
        lateinit var appGlobalInstance: RouteIQApp

        lateinit var zMapsSDK: ZMapsSDK

        lateinit var dataRepository: DataRepository

        @JvmName("appGlobalInstanceAccessor") fun getAppGlobalInstance() = appGlobalInstance
    }

    override fun onCreate() {
        super.onCreate()
        // Set first because the calls below pass appGlobalInstance, and companion accessors return
        // it.
        appGlobalInstance = this
        RouteIQLogger.writeLogToFile()
        zMapsSDK = ZMapsSDK()
        zMapsSDK.setMapVendor(com.zoho.maps.zmaps_bean.ZMapsSDK.ZMapsVendor.GOOGLE)

        // The key is stored per user, under the user ID joined to the preference name with an
        // underscore.
        val mapsApiKey = SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.ZMAPS_API_KEY_PREF)
        if (mapsApiKey != null) {
            // already available maps key stored in SP
            zMapsSDK.setApiKey(appGlobalInstance, mapsApiKey)
        } else {
            //sending default static key
            zMapsSDK.setApiKey(appGlobalInstance, "zohomapsApiKey")
        }
        ZMapsLogger.isLogEnabled = true
        ZohoSalesIQ.init(appGlobalInstance, Constants.SALES_IQ_API_KEY, Constants.SALES_IQ_ACCESS_KEY)
        ZohoSalesIQ.setTheme(R.style.SalesIQTheme)
        ZohoSalesIQ.syncThemeWithOS(false)
        // A failure in analytics setup is logged and does not stop the rest of startup.
        try {
            Apptics.setResetOnDCSwitch(true)
            AppticsUtil.initApptics(this)
            AppticsUtil.getLastCrashInfo()
            AppticsUtil.disableShakeForFeedback()
            AppticsSettings.setPopupThemeRes(R.style.AppticsPopupTheme)
            AppticsSettings.setThemeRes(R.style.AppticsTheme)
            AppticsSettings.setStatusBarAppearance(true)
        } catch (ex: Exception) {
            RouteIQLogger.printStackTrace(ex)
        }
        RestApiConstants.init()
        IAMOAuth2SDK.getInstance(applicationContext).init(getString(R.string.mapsScope), Constants.APP_NAME)
        AppDetails.getInstance(this).setAppDetails(AppUtil.getVersion(), Constants.APP_NAME)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<---  appVersion ~ " + AppUtil.getVersion() + " ")
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
           override fun onActivityStarted(activity: Activity) {

                // Only the step from zero to one started activity counts as entering the
                // foreground. Moving between activities starts the new one before the old one
                // stops, so the count goes 1, 2, 1 and skips this branch.
                if (startedActivityCount == 0) {
                    resetRetryOverlayCounterForSession()
                    if(isFirstLaunch) {
                        RouteIQLogger.log(0, TAG, "RIQApp freshly opened")
                        isFirstLaunch = false
                    }else if (isInBackground) {
                        RouteIQLogger.log(0, TAG, "RIQApp returns from background")
                    }
                    isInBackground = false
                }
                startedActivityCount++
            }

            override fun onActivityStopped(activity: Activity) {
                // When this reaches zero, no activity remains started and the app is marked as in
                // the background.
                startedActivityCount--
                if (startedActivityCount == 0) {
                    isInBackground = true
                    RouteIQLogger.log(0, TAG, "RIQApp goes to background")
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }


    /**
     * Runs on each entry to the foreground, so the stored click count covers one visible session.
     */
    private fun resetRetryOverlayCounterForSession() {
        SharedPrefUtil.put(Constants.RETRY_OVERLAY_CLICK_COUNT_PREF_KEY, 0)
    }

}
