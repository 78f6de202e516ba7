/*
 * Hands each saved route list from the view model to WaypointSaveResultCollector; collection never
 * ends normally.
 */
package com.zoho.riq.routes.view

internal suspend fun AddEditStopDialogFragment.collectWaypointSaveResults(): Nothing =
    viewModel.waypointSaveResultEvent.collect(WaypointSaveResultCollector(this))
