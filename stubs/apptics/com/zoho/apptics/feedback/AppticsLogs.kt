// Stand-in for the analytics SDK's log attachment: keeps the log files given for the next feedback; written from the app's callers.
package com.zoho.apptics.feedback

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object AppticsLogs {

    val logFiles = CopyOnWriteArrayList<File>()

    fun addLogFile(file: File) {
        logFiles.add(file)
    }
}
