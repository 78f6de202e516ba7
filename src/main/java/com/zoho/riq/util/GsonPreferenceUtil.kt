package com.zoho.riq.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.riq.search.globalSearch.model.RecentSearchItem
import com.zoho.riq.search.model.RecentPlaces
import java.lang.reflect.Type

/**
 * This is util class will allows to save and read ArrayList items
 * in the SharedPref by transforming the objects into JSON
 * and getting back the items from SharedPref Transforming JSON into objects.
 */
object GsonPreferenceUtil {

    val gson = Gson()

    /**
     * To get the ArrayList of Long from the shared references
     * @param prefKey : String
     */
    fun getArrayListOfLong(prefKey: String): ArrayList<Long> {
        val json = SharedPrefUtil.getString(prefKey)
        // The TypeToken subclass keeps the Long element type at runtime. Without it Gson would
        // read the numbers as Double values.
        val type: Type = object : TypeToken<java.util.ArrayList<Long>>() {}.type
        return if (json != null) gson.fromJson(json, type) else ArrayList()
    }


    /**
     * For saving the ArrayList of Long into Shared references as json
     */
    fun putArrayListOfLong(prefKey: String, longArrayList: ArrayList<Long>) {
        // Stored as a JSON array string, for example [12,34].
        val json = gson.toJson(longArrayList)
        SharedPrefUtil.put(prefKey, json)
    }


    /**
     * To get the ArrayList of RecentSearchItems from the shared references
     * @param prefKey : String
     */
    fun getArrayListOfRecentSearchItems(prefKey: String): ArrayList<RecentSearchItem> {
        val json = SharedPrefUtil.getString(prefKey)
        val type: Type = object : TypeToken<ArrayList<RecentSearchItem?>?>() {}.type
        // A missing key gives an empty list instead of null, so callers can iterate without a null
        // check.
        return if (json != null) gson.fromJson(json, type) else ArrayList()
    }

    /**
     * For saving the ArrayList of RecentSearchItems into Shared references as json
     */
    fun putArrayListOfRecentSearchItems(
        prefKey: String,
        recentSearchItemsArrayList: ArrayList<RecentSearchItem>
    ) {
        val json = gson.toJson(recentSearchItemsArrayList)
        SharedPrefUtil.put(prefKey, json)
    }

    /**
     * To get the ArrayList of RecentPlaces from the shared references
     * @param prefKey : String
     */
    fun getArrayListOfRecentPlaces(prefKey: String): ArrayList<RecentPlaces> {
        val json = SharedPrefUtil.getString(prefKey)
        val type: Type = object : TypeToken<ArrayList<RecentPlaces>>() {}.type
        return if (json != null) gson.fromJson(json, type) else ArrayList()
    }

    /**
     * For saving the ArrayList of RecentPlaces into Shared references as json
     */
    fun putArrayListOfRecentPlaces(prefKey: String, recentPlacesArrayList: ArrayList<RecentPlaces>) {
        val json = gson.toJson(recentPlacesArrayList)
        SharedPrefUtil.put(prefKey, json)
    }

    /**
     * To get the Arraylist of string from the shared references
     * @param prefKey : String
     */
    fun getArrayListOfString(prefKey: String): ArrayList<String>? {
        val json = SharedPrefUtil.getString(prefKey)
        val type: Type = object : TypeToken<java.util.ArrayList<String>>() {}.type
        // Returns null when nothing is stored under the key, so callers must handle null.
        return json?.let { gson.fromJson<ArrayList<String>>(it, type) }
    }

    /**
     * For saving the ArrayList of string into Shared references as json
     */
    fun putArrayListOfString(prefKey: String, longArrayList: ArrayList<String>) {
        val json = gson.toJson(longArrayList)
        SharedPrefUtil.put(prefKey, json)
    }
}
