/*
 * Wraps SharedPrefUtil so callers can read and write two route settings without handling the
 * Constants keys themselves. The two settings are whether the end-route-manually dialog was shown
 * and the auto-end buffer in minutes, and each setter pairs with the getter on the same key.
 */
package com.zoho.riq.util

object RIQ_SharedPrefUtil {

    val TAG = "SharedPrefUtil"

    fun setEndRouteManuallyDialogShown(boolean: Boolean) {
        SharedPrefUtil.put(Constants.END_ROUTE_MANUALLY_DIALOG_SHOWN_PREF_KEY, boolean)
    }

    fun getEndRouteManuallyDialogShown(): Boolean {
        return SharedPrefUtil.getBoolean(Constants.END_ROUTE_MANUALLY_DIALOG_SHOWN_PREF_KEY)
    }

    fun setRouteAutoEndBufferInMinutes(minutes: Int) {
        SharedPrefUtil.put(Constants.ROUTE_AUTO_END_BUFFER_IN_MINUTES_PREF_KEY, minutes)
    }

    fun getRouteAutoEndBufferInMinutes(): Int {
        return SharedPrefUtil.getInt(Constants.ROUTE_AUTO_END_BUFFER_IN_MINUTES_PREF_KEY)
    }
}
