/*
 * Records and reacts to map start-up failures. logMapInitAttempt writes a snapshot of the device
 * and map vendor before a screen builds its map. handleMapFailure logs the failure with the same
 * snapshot plus stage, error code and exception. It then hides the views that need the map, runs
 * optional screen-specific work and shows a failure toast. Both logs use RouteIQLogger's exception
 * category, at level 0 for attempts and level 4 for failures.
 */
package com.zoho.riq.util

import android.app.Activity
import android.os.Build
import android.view.View
import com.zoho.maps.zmaps_bean.ZMapsErrorCode
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.toastutil.ToastUtil

object MapCrashFallbackUtil {
    private const val TAG = "MapCrashFallbackUtil"

    @Volatile
    var forceMapFailureForTesting: Boolean = false

    /**
     * Its result is written into the init-attempt log as forceDebugFailure.
     */
    fun shouldForceMapFailure(): Boolean {
        return false
    }

    /**
     * Reads MainActivity.mainInstance, so it must run only after that instance exists, and it logs
     * only whether the Maps key is present.
     */
    fun logMapInitAttempt(screenTag: String) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_EXCEPTION,
            "<--- $screenTag - map init attempt " +
                    "vendor=${RouteIQApp.zMapsSDK.getMapVendor()} " +
                    "manufacturer=${Build.MANUFACTURER} " +
                    "brand=${Build.BRAND} " +
                    "model=${Build.MODEL} " +
                    "device=${Build.DEVICE} " +
                    "sdk=${Build.VERSION.SDK_INT} " +
                    "release=${Build.VERSION.RELEASE} " +
                    "forceDebugFailure=${shouldForceMapFailure()} " +
                    "googleMapsKeyPresent=${!MainActivity.mainInstance.getGoogleMapsApiKey().isNullOrBlank()} " +
                    "--->"
        )
    }

    /**
     * A null exception is logged as exception=null message=null, and a null errorCode as
     * errorCode=null.
     */
    fun logMapFailure(
        screenTag: String,
        stage: String,
        exception: Throwable?,
        errorCode: ZMapsErrorCode?
    ) {
        RouteIQLogger.log(
            4,
            RouteIQLogger.RIQ_EXCEPTION,
            "<--- $screenTag - map failure " +
                    "stage=$stage " +
                    "vendor=${RouteIQApp.zMapsSDK.getMapVendor()} " +
                    "manufacturer=${Build.MANUFACTURER} " +
                    "brand=${Build.BRAND} " +
                    "model=${Build.MODEL} " +
                    "device=${Build.DEVICE} " +
                    "sdk=${Build.VERSION.SDK_INT} " +
                    "release=${Build.VERSION.RELEASE} " +
                    "errorCode=$errorCode " +
                    "exception=${exception?.javaClass?.name} " +
                    "message=${exception?.message} " +
                    "--->"
        )
    }

    fun handleMapFailure(
        activity: Activity,
        screenTag: String,
        stage: String,
        exception: Throwable?,
        errorCode: ZMapsErrorCode?,
        mapDependentViews: List<View> = emptyList(),
        extraBlock: (() -> Unit)? = null
    ) {
        logMapFailure(
            screenTag = screenTag,
            stage = stage,
            exception = exception,
            errorCode = errorCode
        )

        // Views are hidden before extraBlock runs, so the block sees them already GONE, and with
        // the default empty list nothing is hidden.
        mapDependentViews.forEach { it.visibility = View.GONE }

        extraBlock?.invoke()

        // The toast is shown on every call, whatever the stage or error code.
        ToastUtil.displayFailureMessage(
            RIQStringsConstants.getInstance().MAP_NOT_SUPPORTED
        )
    }
}
