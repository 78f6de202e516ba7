/*
 * Stores and reads app settings in one private SharedPreferences file, opened through the
 * application-wide RouteIQApp instance on every call. Each put overload writes one typed value
 * with apply, so the in-memory map updates at once while the disk write happens in the background.
 * Each getter reads the same file with either a fixed default or a caller-supplied one. A value
 * must be read back with the getter for the type it was written with, because SharedPreferences
 * throws ClassCastException on a type mismatch. clearSharedPreferences wipes the whole file and
 * also resets the static state kept by PortalsPresenter.
 */
package com.zoho.riq.util

import android.annotation.SuppressLint
import android.content.Context

import com.zoho.riq.RouteIQApp
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter

//  SharedPreferences Manager class

class SharedPrefUtil {

    val TAG = "SharedPrefUtil"

    companion object {

        /**
         * Every method here opens the preferences file by this name, so changing it makes all
         * previously stored values unreachable.
         */
        val SHARED_PREFERENCE_NAME = "ZohoRouteIQApp"

        // Put

        fun put(key: String, value: Long) {
            // Kotlin picks the overload from the static type of value: put(key, 5) stores an Int
            // and put(key, 5L) stores a Long, and reading the first with getLong throws
            // ClassCastException rather than returning 5.
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putLong(key, value)
            // apply does not report failure, but a later getter in the same process still sees the
            // new value because the in-memory copy is updated immediately.
            editor.apply()
        }

        fun put(key: String, value: Boolean) {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        fun put(key: String, value: String) {
            val settings =RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putString(key, value)
            editor.apply()
        }

        fun put(key: String, value: Int) {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putInt(key, value)
            editor.apply()
        }

        fun put(key: String, value: Set<String>) {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putStringSet(key, value)
            editor.apply()
        }

        // Get
        fun getSet(key: String): Set<String>? {
            // Returns null, not an empty set, when the key is absent.
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            return settings.getStringSet(key, null)
        }

        fun getString(key: String): String? {

            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            // An absent key yields null; the two-argument overload below lets callers choose
            // another fallback.
            return settings.getString(key, null)
        }

        fun getString(key: String, defaultValue: String): String? {

            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            return settings.getString(key, defaultValue)
        }

        fun getBoolean(key: String): Boolean {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            // A missing key reads as false, so an unset flag and one stored as false look the
            // same.
            return settings.getBoolean(key, false)
        }

        fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            return settings.getBoolean(key, defaultValue)
        }

        fun getLong(key: String): Long {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            // A missing key reads as 0 here and in getInt, which cannot be told apart from a
            // stored zero; use the overloads with defaultValue to tell them apart.
            return settings.getLong(key, 0)
        }

        fun getLong(key: String, defaultValue: Long): Long {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            return settings.getLong(key, defaultValue)
        }

        fun getInt(key: String): Int {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            return settings.getInt(key, 0)
        }

        fun getInt(key: String, defaultValue: Int): Int {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            return settings.getInt(key, defaultValue)
        }

        // Remove
        fun removeSharedPrefrences(key: String) {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            // Removing a key that is not present leaves the file unchanged.
            editor.remove(key)
            editor.apply()
        }

        //Clearing Shared Preferences and the cached portal state

        @SuppressLint("LogNotTimber")
        fun clearSharedPreferences() {
            val settings = RouteIQApp.appGlobalInstance.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            // clear drops every key in the file, including the key built from AppUtil.zuId and
            // Constants.PORTAL_CHOSE that is read back below.
            editor.clear()
            editor.apply()
            // This runs after apply, when the in-memory preferences are already empty.
            PortalsPresenter.clearStaticState()
            RouteIQLogger.log(0,"TAG","Cleared all shared preferences")
            RouteIQLogger.log(0,"TAG","Current value of some key after clearing: portal ${getString(AppUtil.zuId+"_"+ Constants.PORTAL_CHOSE)}")
        }

    }
}
