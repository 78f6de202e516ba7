/*
 * The timing action to apply to a saved origin or destination: none, clear all, set a scheduled
 * start and end in seconds, or set a duration in minutes.
 */
package com.zoho.riq.routes.ViewModel

sealed class AddEditStopPointChanges {
    data object None : AddEditStopPointChanges()
    data class ClearAll(val title: String) : AddEditStopPointChanges()
    data class ApplyScheduledTime(
        val title: String,
        val startSecs: Long,
        val endSecs: Long
    ) : AddEditStopPointChanges()

    data class ApplyDuration(
        val title: String,
        val durationMins: Int
    ) : AddEditStopPointChanges()
}
