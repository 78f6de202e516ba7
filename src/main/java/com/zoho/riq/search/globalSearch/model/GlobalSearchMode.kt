package com.zoho.riq.search.globalSearch.model

/** UI mode for [com.zoho.riq.search.globalSearch.view.activity.GlobalSearchActivity]. */
enum class GlobalSearchMode {
    /**
     * Reordering entries changes their ordinal values, so add new modes at the end.
     */
    LANDING,
    MODULE_PICKER,
    PLACES_RESULTS,
    RESULTS,
    BLANK,
    /** Full-map place pick confirmation. */
    PLACES_MAP_CONFIRM,
    /** Map shows the current location for confirmation. */
    CURRENT_LOCATION_MAP_CONFIRM
}
