/*
 * Hands each record pair from the view model to ShowRecordDetailsCollector; collection never ends
 * normally.
 */
package com.zoho.riq.routes.view

internal suspend fun AddEditStopDialogFragment.collectShowRecordDetailsEvents(): Nothing =
    viewModel.showRecordDetailsEvent.collect(ShowRecordDetailsCollector(this))
