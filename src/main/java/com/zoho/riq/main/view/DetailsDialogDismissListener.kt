/*
 * Callback interface reporting whether a record's location changed, with optional coordinates.
 */
package com.zoho.riq.main.view

interface DetailsDialogDismissListener {
    fun onDetailsDialogDismissed(
        isLocationUpdated: Boolean,
        recordLat: Double?,
        recordLon: Double?
    )
}
