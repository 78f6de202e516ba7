package com.zoho.riq.util

import android.app.Activity
import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import com.zoho.apptics.appupdates.AppticsInAppUpdates
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.feedback.AppticsFeedback
import org.json.JSONObject

/**
 * The app's one entry to analytics: events, the signed-in user, API timings, feedback, the privacy
 * settings and in-app updates go to the analytics SDK.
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
     * Hands the activity to the analytics SDK's in-app updates, which checks for a newer version
     * and shows its own alert; the result comes back through doOnActivityResultForInAppUpdates.
     */
    fun checkAndShowVersionAlert(activity: AppCompatActivity) {
        AppticsInAppUpdates.checkAndShowVersionAlert(activity)
    }
}
