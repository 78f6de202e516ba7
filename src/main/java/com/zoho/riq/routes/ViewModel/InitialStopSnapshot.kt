/*
 * Bundles a stop's point signature, duration, time window, name and route start into one immutable
 * value.
 */
package com.zoho.riq.routes.ViewModel

/**
 * Data-class equality compares all seven fields, so a null time only matches another null.
 */
internal data class InitialStopSnapshot(
    val pointSignature: String,
    val durationMins: Int,
    val isAppointmentDurationEnabled: Boolean,
    val startSecs: Long?,
    val endSecs: Long?,
    val stopNameValue: String,
    val routeStartSecs: Long?
)
