// Stand-in for the analytics SDK's in-app update: records the activity results handed to it; no update flow is started here; written from the app's callers.
package com.zoho.apptics.appupdates

import java.util.concurrent.CopyOnWriteArrayList

object AppticsInAppUpdates {

    val activityResults = CopyOnWriteArrayList<Pair<Int, Int>>()

    fun onActivityResult(requestCode: Int, resultCode: Int) {
        activityResults.add(requestCode to resultCode)
    }
}
