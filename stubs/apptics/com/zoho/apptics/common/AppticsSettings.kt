// Stand-in for the analytics SDK's settings: keeps the themes it is given and records each request for its privacy settings screen, which needs the analytics host and so is not opened; written from the app's callers.
package com.zoho.apptics.common

import android.app.Activity

object AppticsSettings {

    var popupThemeRes = 0
        private set
    var themeRes = 0
        private set
    var statusBarAppearance = false
        private set
    var settingsRequests = 0
        private set

    fun setPopupThemeRes(themeRes: Int) {
        popupThemeRes = themeRes
    }

    fun setThemeRes(themeRes: Int) {
        this.themeRes = themeRes
    }

    fun setStatusBarAppearance(lightStatusBar: Boolean) {
        statusBarAppearance = lightStatusBar
    }

    fun openAnalyticsSettings(activity: Activity) {
        settingsRequests++
    }
}
