/*
 * Shows each view model toast message through the stateless ToastCollector singleton; it holds no
 * fragment reference.
 */
package com.zoho.riq.routes.view

internal suspend fun AddEditStopDialogFragment.collectToastEvents(): Nothing =
    viewModel.toastEvent.collect(ToastCollector)
