package com.zoho.riq.search.globalSearch.model

/**
 * Location offered for confirmation; accuracyMeters stays null when the fix gives none.
 */
data class CurrentLocationPreview(
    val lat: Double,
    val lon: Double,
    /** Horizontal accuracy in meters, when available. */
    val accuracyMeters: Double?
)
