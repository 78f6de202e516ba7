/*
 * Sends the app's log messages to Android logcat under one shared tag and keeps a plain-text copy
 * in a file in the app cache directory. Once writeLogToFile starts a background logcat process
 * that copies that tag into the file, log only prints to logcat. While no such process is alive,
 * log formats each line and appends it to the file itself. clearLogFile stops the process and
 * empties the file, so later messages go back to direct appends until writeLogToFile runs again.
 * The process, File and file name are companion state shared by every call.
 */
package com.zoho.riq.util

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import com.zoho.riq.RouteIQApp
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("LogNotTimber")
class RouteIQLogger {
    val TAG = "RouteIQLogger"

    /**
     * Holds the same numbers as the companion's level values, which are the ones log actually
     * compares against.
     */
    object RIQLevel {
        val VERBOSE = 0
        val DEBUG = 1
        val INFO = 2
        val WARN = 3
        val ERROR = 4
    }

    companion object {
        val VERBOSE = 0
        val DEBUG = 1
        val INFO = 2
        val WARN = 3
        val ERROR = 4
        private var logcatProcess: Process? = null
        var logFile: File? = null
        private val fallbackTimestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

        val LOG_TAG_UNIQUE = "RIQ_logs"
        val SHOULD_LOG = true

        /**
         * Logs the full stack trace at ERROR with LOG_TAG_UNIQUE passed as the tag, so its file
         * line reads E/RIQ_logs.
         */
        fun log(tr: Throwable) {
            log(ERROR, LOG_TAG_UNIQUE, tr.stackTraceToString())
        }

        /**
         * Every logcat line uses LOG_TAG_UNIQUE, so the tag argument only shows up in file lines,
         * and empty messages are dropped entirely. For example, log(WARN, "X", "hi") with no
         * redirection running prints W/RIQ_logs: hi to logcat and appends "<timestamp> W/X: hi" to
         * the file, while log(7, "X", "hi") skips logcat and appends a U/X line.
         */
        fun log(level: Int, tag: String, message: String) {
            if (SHOULD_LOG && !TextUtils.isEmpty(message)) {
                when (level) {
                    VERBOSE -> Log.v(LOG_TAG_UNIQUE, message)
                    DEBUG -> Log.d(LOG_TAG_UNIQUE, message)
                    INFO -> Log.i(LOG_TAG_UNIQUE, message)
                    WARN -> Log.w(LOG_TAG_UNIQUE, message)
                    ERROR -> Log.e(LOG_TAG_UNIQUE, message)
                }
                // Written directly only while no logcat redirection is running, so file output keeps
                // working when it could not start. Levels outside 0..4 skip logcat but still land here.
                if (!isLogcatAvailable() || level !in VERBOSE..ERROR) {
                    appendLogToFile(level, tag, message)
                }
            }
        }

        fun printStackTrace(e: Exception) = log(e)

        /**
         * The two-argument form always logs at VERBOSE.
         */
        fun log(tag: String, data: String) = log(VERBOSE, tag, data)

        /**
         * True only while a redirection process exists and has not exited, so a process that
         * stopped on its own switches log back to direct file appends.
         */
        fun isLogcatAvailable(): Boolean = logcatProcess?.isAlive == true

        /**
         * Resolves the file lazily in the app cache directory, reusing the name and File already
         * set by writeLogToFile when present. Any exception is logged and yields null, which makes
         * appendLogToFile skip the write.
         */
        private fun getOrCreateLogFile(): File? {
            return try {
                if (fileName.isEmpty()) fileName = Constants.LOGCAT_FILE_NAME
                if (logFile == null) logFile = File(RouteIQApp.getAppGlobalInstance().cacheDir, fileName)
                logFile?.also { if (!it.exists()) it.createNewFile() }
            } catch (e: Exception) {
                Log.w(LOG_TAG_UNIQUE, "getOrCreateLogFile failed", e)
                null
            }
        }

        private fun appendLogToFile(level: Int, tag: String, message: String) {
            val targetFile = getOrCreateLogFile() ?: return
            val levelShort = when (level) {
                VERBOSE -> "V"
                DEBUG -> "D"
                INFO -> "I"
                WARN -> "W"
                ERROR -> "E"
                else -> "U"
            }
            // Each entry is one line made of a millisecond timestamp, the level letter, the tag
            // and the message.
            val line = "${fallbackTimestampFormat.format(Date())} $levelShort/$tag: $message\n"
            try {
                targetFile.appendText(line)
            } catch (e: IOException) {
                Log.w(LOG_TAG_UNIQUE, "appendLogToFile failed", e)
            }
        }

        var fileName = ""
        var TAGLOGGER = "writeLogToFile"

        val RIQ_EXCEPTION = "RIQ_EXCEPTION"
        var RIQ_API_FAIL = "RIQ_API_FAIL"
        var RIQ_API_SUC = "RIQ_API_SUC"
        var RIQ_TEMP_LOGS = "RIQ_TEMP_LOGS"
        var RIQ_NULL_WARN = "RIQ_NULL_WARN"
        var RIQ_LIFECYCYCLE_FLOW = "RIQ_LIFECYCLE_FLOW"
        val RIQ_ONCLICK = "RIQ_ONCLICK"
        var RIQ_APP_FLOW = "RIQ_APP_FLOW"
        /**
         * JvmName is needed because the property already compiles to a JVM getter with this name;
         * the function returns the same value.
         */
        @JvmName("riqAppFlowAccessor") fun getRIQ_APP_FLOW() = RIQ_APP_FLOW
        var RIQ_MAP_FLOW = "RIQ_MAP_FLOW"
        var RIQ_APP_DATA = "RIQ_APP_DATA"
        var RIQ_ROUTE_FLOW = "RIQ_ROUTE_FLOW"
        var RIQ_FAV_PLACE_FLOW = "RIQ_FAV_PLACE_FLOW"
        var RIQ_LOGIN_OUT_FLOW = "RIQ_LOGIN_OUT_FLOW"
        var RIQ_API_CALL = "RIQ_API_CALL"
        var RIQ_API_FLOW = "RIQ_API_FLOW"
        var RIQ_LP_MAP = "RIQ_LP_MAP"
        var RIQ_CHECKIN_FAIL_PRV = "RIQ_CHECKIN_PRV"
        var RIQ_CUR_LOC_FLOW = "RIQ_CUR_LOC_FLOW"
        var RIQ_VISIT_OUTCOME_REDIRECT_FLOW = "RIQ_VOR_LOGS"

        // Logcat Stuffs
        fun writeLogToFile() {
            // Rebuilds the File from the constant name, then destroys any earlier process so only
            // one logcat writer targets the file. logcat -c clears the device log buffer first so
            // older buffered lines are not dumped into the file; if that fails it is only logged.
            try {
                fileName = Constants.LOGCAT_FILE_NAME
                logFile = File(RouteIQApp.getAppGlobalInstance().cacheDir, fileName)

                if (logFile?.exists() == false) {
                    logFile?.createNewFile()
                }

                logcatProcess?.destroy()
                try {
                    Runtime.getRuntime().exec(arrayOf("/system/bin/logcat", "-c"))
                } catch (e: Exception) {
                    Log.w(LOG_TAG_UNIQUE, "logcat -c failed (may be restricted on this OEM ROM): ${e.message}")
                }

                // Without a path no process starts, and log stays on direct appends.
                val filePath = logFile?.absolutePath ?: return
                if (filePath.isEmpty()) return

                // Try threadtime,year first
                try {
                    // The -s filter RIQ_logs:V keeps only lines under LOG_TAG_UNIQUE at every
                    // level, which is why log sends everything under that tag. The threadtime
                    // fallback below runs only if this exec call itself throws.
                    logcatProcess = Runtime.getRuntime().exec(
                        arrayOf(
                            "/system/bin/logcat", "-v", "threadtime,year", "-f", filePath,
                            "-s", "$LOG_TAG_UNIQUE:V"
                        )
                    )
                    Log.i(LOG_TAG_UNIQUE, "logcat redirection started with threadtime,year for file: $filePath")
                    return
                } catch (e: Exception) {
                    // threadtime,year not supported — fall through to threadtime
                }

                // Fallback: threadtime
                try {
                    logcatProcess = Runtime.getRuntime().exec(
                        arrayOf(
                            "/system/bin/logcat", "-v", "threadtime", "-f", filePath,
                            "-s", "$LOG_TAG_UNIQUE:V"
                        )
                    )
                    Log.i(LOG_TAG_UNIQUE, "logcat redirection started with threadtime fallback for file: $filePath")
                } catch (e: Exception) {
                    // If this also fails, no logcat redirection is running
                    Log.w(LOG_TAG_UNIQUE, "logcat redirection unavailable (may be restricted on OEM ROM like Vivo FunTouch OS): ${e.message}")
                    // Clearing the reference makes isLogcatAvailable false, so log resumes direct
                    // file appends.
                    logcatProcess = null
                }
            } catch (e: Exception) {
                // Outer failures go through log, which appends to the file directly when no
                // process is alive.
                log(WARN, TAGLOGGER, "writeLogToFile failed: ${e.message}")
            }
        }

        /**
         * Stops redirection before truncating so no logcat process keeps writing into the file.
         * Afterwards log appends directly until writeLogToFile runs again, and the file is created
         * if missing and left empty.
         */
        fun clearLogFile() {
            try {
                logcatProcess?.destroy()
                logcatProcess = null

                if (fileName.isEmpty()) fileName = Constants.LOGCAT_FILE_NAME
                if (logFile == null) logFile = File(RouteIQApp.getAppGlobalInstance().cacheDir, fileName)

                logFile?.also {
                    if (!it.exists()) it.createNewFile()
                    it.writeText("")
                }
            } catch (e: Exception) {
                Log.w(LOG_TAG_UNIQUE, "clearLogFile failed", e)
            }
        }
    }
}
