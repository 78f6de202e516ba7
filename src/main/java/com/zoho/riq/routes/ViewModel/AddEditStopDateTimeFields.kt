/*
 * Nullable year, month, day, hour and minute of one date and time.
 */
package com.zoho.riq.routes.ViewModel

data class AddEditStopDateTimeFields(
    val year: Int?,
    val month: Int?,
    val day: Int?,
    val hour: Int?,
    val minute: Int?
)
