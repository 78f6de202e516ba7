/*
 * Keeps at most one visit-outcome redirect callback in SharedPreferences as JSON under a fixed
 * key, plus an in-memory map of redirect times per stop ID. A saved callback stays pending until
 * consumed, and an empty stored string counts as none.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import android.net.Uri

import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

object VORedirectCallbackHandler {

    private const val TAG = "VORedirectCallbackHandler"
    private const val PENDING_CALLBACK_KEY = "riq_vo_redirect_pending_callback"
    /**
     * Held only in memory, so times vanish with the process; saving again for a stop ID replaces
     * its earlier time.
     */
    private var voRedirectSaveTimes = mutableMapOf<String, Long>() // key: stopID

    fun savePendingCallback(meta: VORedirectCallbackMeta) {
        val jsonstring = meta.toJsonString()
        // Writing under the one key replaces any callback still pending.
        SharedPrefUtil.put(PENDING_CALLBACK_KEY,jsonstring)
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG > callback saved > routeId: ${meta.routeID}, stopId: ${meta.stopID}, stopPosition: ${meta.stopPosition} , ${meta.isCheckoutFlow} --->")
    }

    fun consumePendingCallback(): VORedirectCallbackMeta? {
        val savedStatus  = SharedPrefUtil.getString(PENDING_CALLBACK_KEY)
        if(savedStatus == null || savedStatus.isEmpty()) {
            return null
        }
        // The key is emptied before parsing, so a stored value that parses to null is discarded
        // rather than kept for another try.
        SharedPrefUtil.put(PENDING_CALLBACK_KEY,"")
        val metaObj = VORedirectCallbackMeta.fromJsonString(savedStatus)
        metaObj?.apply {
            RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG > callback consumed > routeId: $routeID, stopId: $stopID, saved : ${this.savedStatus} --->")

        }
        return metaObj
    }

    fun parseCallbackUri(uri: Uri?): VORedirectCallbackMeta? {
        uri ?: return null
        return VORedirectCallbackMeta.fromUri(uri)
    }

    fun hasPendingCallback(): Boolean {
        val saveStatus = SharedPrefUtil.getString(PENDING_CALLBACK_KEY)
        return saveStatus != null && saveStatus.isNotEmpty()
    }

    fun saveVORedirectTime(stopID:String) {
        val currentTimeMillis = System.currentTimeMillis()
        voRedirectSaveTimes[stopID] = currentTimeMillis
    }

    fun getVORedirectTime(stopID:String) : Long? {
        return voRedirectSaveTimes[stopID]
    }


}
