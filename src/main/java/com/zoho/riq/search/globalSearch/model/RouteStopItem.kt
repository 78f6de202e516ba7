/*
 * Pairs a required record with a module label and up to two optional subtext lines, which default
 * to null.
 */
package com.zoho.riq.search.globalSearch.model

import com.zoho.riq.main.model.Records

data class RouteStopItem(
    val record: Records,
    val moduleLabel: String?,
    val primarySubtext: String? = null,
    val secondarySubtext: String? = null
)
