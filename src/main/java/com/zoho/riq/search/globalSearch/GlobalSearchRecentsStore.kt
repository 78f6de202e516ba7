/*
 * Keeps a separate list of recent global search items for each launch mode, stored as
 * Gson-serialized preferences under a key built from the app's default pref key, a suffix and the
 * mode name. save reads the stored list, drops any earlier entry with the same module name and
 * display text, puts the new item first and trims the list to a limit. purgeExpired drops place
 * entries older than a cutoff and rewrites the list only when something was removed. clear deletes
 * one mode's key outright.
 */
package com.zoho.riq.search.globalSearch

import com.zoho.riq.search.globalSearch.model.GlobalSearchLaunchMode
import com.zoho.riq.search.globalSearch.model.RecentSearchItem
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.GsonPreferenceUtil
import com.zoho.riq.util.SharedPrefUtil

object GlobalSearchRecentsStore {

    /**
     * The mode name is the last segment, so each mode gets its own list and none share entries.
     */
    private fun keyFor(mode: GlobalSearchLaunchMode): String =
        "${AppUtil.getPrefDefaultKey()}_" +
            "${Constants.RIQ_GLOBAL_SEARCH_RECENT_PREF_SUFFIX}_${mode.name}"

    fun save(mode: GlobalSearchLaunchMode, item: RecentSearchItem) {
        val key = keyFor(mode)
        val list = GsonPreferenceUtil.getArrayListOfRecentSearchItems(key)
        // Matching on module name and display text means saving an item already third in the list
        // moves it to the front instead of duplicating it.
        list.removeAll { it.moduleName == item.moduleName && it.displayText == item.displayText }
        list.add(0, item)
        // Removes one entry, which keeps the size at the limit as long as the stored list was not
        // already longer than it.
        if (list.size > Constants.GLOBAL_SEARCH_RECENT_LIMIT) {
            list.removeAt(list.lastIndex)
        }
        GsonPreferenceUtil.putArrayListOfRecentSearchItems(key, list)
    }

    fun getAll(mode: GlobalSearchLaunchMode): ArrayList<RecentSearchItem> =
        GsonPreferenceUtil.getArrayListOfRecentSearchItems(keyFor(mode))

    fun putAll(mode: GlobalSearchLaunchMode, items: ArrayList<RecentSearchItem>) {
        GsonPreferenceUtil.putArrayListOfRecentSearchItems(keyFor(mode), items)
    }

    /**
     * Drops stale place rows (older than [Constants.SECONDS_30_DAYS] seconds) while keeping record recents.
     */
    fun purgeExpired(mode: GlobalSearchLaunchMode): ArrayList<RecentSearchItem> {
        val list = getAll(mode)
        // The constant is multiplied by 1000L as a Long to get milliseconds. Entries with a null
        // placeId are never dropped whatever their age, since both conditions must hold.
        val cutoff = System.currentTimeMillis() - Constants.SECONDS_30_DAYS * 1000L
        val filtered = ArrayList(
            list.filterNot { item ->
                item.placeId != null && item.timestampMillis < cutoff
            },
        )
        // Writes back only when at least one entry was removed, avoiding a preference write on
        // every call.
        if (filtered.size != list.size) {
            putAll(mode, filtered)
        }
        return filtered
    }

    fun purgeExpiredAllModes() {
        GlobalSearchLaunchMode.values().forEach { purgeExpired(it) }
    }

    fun clear(mode: GlobalSearchLaunchMode) {
        SharedPrefUtil.removeSharedPrefrences(keyFor(mode))
    }
}
