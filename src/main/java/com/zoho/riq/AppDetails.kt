/*
 * Keeps the app's name and version in one shared instance that getInstance(Application) creates on
 * its first call and returns on later calls; setAppDetails fills in the fields.
 */
package com.zoho.riq

import android.app.Application

class AppDetails private constructor() {
    val TAG: String = "AppDetails"
    private var appName: String? = null
    private var appVersion: String? = null
    private var appBuildId: Int = 0


    fun getAppName(): String? {
        return appName
    }

    fun getAppVersion(): String? {
        return appVersion
    }


    fun getAppBuildId(): Int {
        return appBuildId
    }


    /**
     * Arguments come version first, then name; only the version may be null.
     */
    fun setAppDetails(appVersion: String?, appName: String) {
        this.appName = appName
        this.appVersion = appVersion
    }

    companion object {
        private var instance: AppDetails? = null
        fun getInstance(): AppDetails? {
            return instance
        }


        fun setInstance(appDetails: AppDetails?) {
            instance = appDetails
        }

        /**
         * The Application argument is not read; it only tells this overload apart from the one
         * that may return null.
         */
        fun getInstance(appIns: Application): AppDetails {
            if (getInstance() == null) {
                setInstance(AppDetails())
            }
            return getInstance() as AppDetails
        }
    }
}
