package com.zoho.riq.search.globalSearch.model

/** Where [com.zoho.riq.search.globalSearch.view.activity.GlobalSearchActivity] was opened from. */
enum class GlobalSearchLaunchMode {
    /** Opened from the map screen. */
    MAP,
    /** Opened from Explore go-to. */
    EXPLORE_GOTO,
    /** Opened to search route stops. */
    ROUTE_STOP_SEARCH
}
