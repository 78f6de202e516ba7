package com.zoho.riq.search.globalSearch.screens

/**
 * Result section types for CRM search results.
 */
enum class CrmResultsSection {
    /**
     * Declaration order fixes each constant's ordinal and compareTo order.
     */
    INTEGRATED,
    NON_INTEGRATED,
}
