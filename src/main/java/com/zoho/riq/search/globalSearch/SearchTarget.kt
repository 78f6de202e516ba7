package com.zoho.riq.search.globalSearch

/**
 * A scopeable search target: a dynamic CRM module, the Routes module, or the
 * Favorite Places module.
 *
 * [isRoutesTarget] / [isFavoritePlaceTarget] mark the Routes/FP built-ins; both default false
 * for ordinary modules.
 */
data class SearchTarget(
    val moduleId: Long,
    val label: String,
    val isRoutesTarget: Boolean = false,
    val isFavoritePlaceTarget: Boolean = false
)
