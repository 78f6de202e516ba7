package com.zoho.riq.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zoho.apptics.appupdates.AppticsInAppUpdates
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.feedback.AppticsFeedback
import com.zoho.maps.retrofitUtilAndroid.interfaces.ZMRestApiListener
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRequestMethod
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRetrofitReturnType
import com.zoho.riq.R
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRequestManager
import com.zoho.riq.main.view.RIQAppUpdateFragment
import com.zoho.riq.retrofitUtils.RestApiConstants
import org.json.JSONObject

/**
 * The app's one entry to analytics: events, the signed-in user, API timings, feedback, the privacy
 * settings and in-app updates go to the analytics SDK. The version check asks the app's own
 * backend and shows RIQAppUpdateFragment.
 */
object AppticsUtil {
    const val TAG = "AppticsUtil"

    fun initApptics(application: Application) {
        Apptics.init(application)
    }

    fun getLastCrashInfo(): String? {
        val crashInfo = Apptics.getLastCrashInfo()
        if (crashInfo != null) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- getLastCrashInfo() ~ $crashInfo")
        }
        return crashInfo
    }

    fun disableShakeForFeedback() {
        AppticsFeedback.disableShake()
    }

    fun setUser(email: String) {
        Apptics.setUser(email)
    }

    fun addEvent(eventName: String, properties: JSONObject) {
        Apptics.addEvent(eventName, properties)
    }

    /**
     * Starts timing one API call; the id returned is handed back to endTrackApi with the HTTP
     * status.
     */
    fun startTrackApi(apiId: Long, method: String): Int {
        return Apptics.startApiTracking(apiId, method)
    }

    fun endTrackApi(trackId: Int, statusCode: Int) {
        Apptics.endApiTracking(trackId, statusCode)
    }

    fun openFeedback(activity: Activity) {
        AppticsFeedback.openFeedback(activity)
    }

    fun openAnalyticsSettings(activity: Activity) {
        AppticsSettings.openAnalyticsSettings(activity)
    }

    fun doOnActivityResultForInAppUpdates(requestCode: Int, resultCode: Int) {
        AppticsInAppUpdates.onActivityResult(requestCode, resultCode)
    }

    /**
     * Sends this app's version to the backend's version check. A version that is no longer
     * allowed always gets the update screen; an allowed one gets it only when a newer version
     * exists that the user has not ignored.
     */
    fun checkAndShowVersionAlert(activity: AppCompatActivity) {
        val appVersion = AppUtil.getVersion() ?: return
        DataRequestManager.instance.onApiCallCreate(
            ZMRequestMethod.GET,
            RestApiConstants.APP_UPDATE_CHECK,
            RestApiConstants.getUrlPath(RestApiConstants.APP_UPDATE_CHECK),
            APIUtil.getAppVesionParams(appVersion),
            HashMap(),
            object : ZMRestApiListener {
                override fun onApiCallSuccess(statusCode: Int, resultContent: Any?, callType: String?, responseType: ZMRetrofitReturnType?) {
                    val result = resultContent.toString()
                    if (statusCode == 200 && DataParser.successFailureCheck(result)) {
                        showVersionAlert(activity, JSONObject(result), appVersion)
                    }
                }

                override fun onApiCallFailure(errorCode: Int, errorMessage: Any?, callType: String?, throwable: Throwable?) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, " --->$TAG<--- checkAndShowVersionAlert() ~ errorCode $errorCode")
                }
            },
            ZMRetrofitReturnType.STRING
        )
    }

    private fun showVersionAlert(activity: AppCompatActivity, versionInfo: JSONObject, appVersion: String) {
        val allowed = versionInfo.optBoolean(Constants.ALLOWED, true)
        val latestVersion = versionInfo.optString(Constants.APP_LATEST_VERSION)
        val newerVersion = latestVersion.isNotEmpty() && latestVersion != appVersion
        if (allowed && (!newerVersion || latestVersion == SharedPrefUtil.getString(Constants.APP_VERSION_IGNORE))) {
            return
        }
        if (activity.isFinishing || activity.supportFragmentManager.findFragmentByTag(RIQAppUpdateFragment.TAG) != null) {
            return
        }
        val appUpdateFragment = RIQAppUpdateFragment()
        appUpdateFragment.arguments = Bundle().apply {
            putString(Constants.APP_UPGRADE_LINK, versionInfo.optString(Constants.APP_UPGRADE_LINK))
            putBoolean(Constants.ALLOWED, allowed)
            putString(Constants.APP_LATEST_VERSION, latestVersion)
        }
        // Added on the back stack, so the fragment's closeFragment pops it.
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.outer_content_frame, appUpdateFragment, RIQAppUpdateFragment.TAG)
            .addToBackStack(RIQAppUpdateFragment.TAG)
            .commitAllowingStateLoss()
    }
}
