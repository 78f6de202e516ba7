// Stand-in for the analytics SDK's feedback: records each feedback request with the log files attached so far; the feedback screen needs the analytics host and so is not opened; written from the app's callers.
package com.zoho.apptics.feedback

import android.app.Activity
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object AppticsFeedback {

    var shakeEnabled = true
        private set
    /** The log files attached to each feedback request, in order. */
    val feedbackRequests = CopyOnWriteArrayList<List<File>>()

    fun disableShake() {
        shakeEnabled = false
    }

    fun openFeedback(activity: Activity) {
        feedbackRequests.add(AppticsLogs.logFiles.toList())
        AppticsLogs.logFiles.clear()
    }
}
