/*
 * Hands each dismiss event from the view model to DismissCollector; the Nothing return means
 * collection never ends normally.
 */
package com.zoho.riq.routes.view

internal suspend fun AddEditStopDialogFragment.collectDismissEvents(): Nothing =
    viewModel.dismissEvent.collect(DismissCollector(this))
