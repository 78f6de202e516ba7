// Stand-in for the analytics SDK's core: records the user, events and API timings it is given and keeps the last crash in a local file; sends nothing; written from the app's callers.
package com.zoho.apptics.common

import android.app.Application
import android.os.SystemClock
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object Apptics {

    /** One timed API call: started with its API id and method, ended with the HTTP status. */
    class ApiTracking(val trackId: Int, val apiId: Long, val method: String, val startedAt: Long) {
        var statusCode: Int? = null
        var durationMillis: Long? = null
    }

    var application: Application? = null
        private set
    var resetOnDCSwitch = false
        private set
    var user: String? = null
        private set
    val events = CopyOnWriteArrayList<Pair<String, JSONObject?>>()
    val apiTrackings = CopyOnWriteArrayList<ApiTracking>()

    private var crashFile: File? = null
    private var crashHandlerInstalled = false

    fun setResetOnDCSwitch(reset: Boolean) {
        resetOnDCSwitch = reset
    }

    /** Keeps the app and, once per process, writes an uncaught crash to a file before the usual handling. */
    @Synchronized
    fun init(application: Application) {
        this.application = application
        crashFile = File(application.filesDir, "apptics_last_crash.txt")
        if (!crashHandlerInstalled) {
            crashHandlerInstalled = true
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                try {
                    crashFile?.writeText("${System.currentTimeMillis()} ${thread.name}\n${throwable.stackTraceToString()}")
                } catch (e: Exception) {
                    // The crash goes on to the previous handler whether or not it was written.
                }
                previous?.uncaughtException(thread, throwable)
            }
        }
    }

    /** The crash written in an earlier run, or null when there was none. */
    fun getLastCrashInfo(): String? {
        val file = crashFile ?: return null
        return if (file.exists()) file.readText() else null
    }

    fun setUser(user: String) {
        this.user = user
    }

    fun addEvent(eventName: String, properties: JSONObject?) {
        events.add(eventName to properties)
    }

    @Synchronized
    fun startApiTracking(apiId: Long, method: String): Int {
        val tracking = ApiTracking(apiTrackings.size + 1, apiId, method, SystemClock.elapsedRealtime())
        apiTrackings.add(tracking)
        return tracking.trackId
    }

    fun endApiTracking(trackId: Int, statusCode: Int) {
        apiTrackings.firstOrNull { it.trackId == trackId }?.let {
            it.statusCode = statusCode
            it.durationMillis = SystemClock.elapsedRealtime() - it.startedAt
        }
    }
}
