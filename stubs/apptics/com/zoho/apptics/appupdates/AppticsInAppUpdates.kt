// Stand-in for the analytics SDK's in-app update: records the version checks asked for and the activity results handed to it; no update flow is started here; written from the app's callers.
package com.zoho.apptics.appupdates

import android.app.Activity
import java.util.concurrent.CopyOnWriteArrayList

object AppticsInAppUpdates {

    val activityResults = CopyOnWriteArrayList<Pair<Int, Int>>()
    /** Each version check asked for: the activity's class name. No newer version is known here. */
    val versionChecks = CopyOnWriteArrayList<String>()

    fun checkAndShowVersionAlert(activity: Activity) {
        versionChecks.add(activity.javaClass.name)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int) {
        activityResults.add(requestCode to resultCode)
    }
}
