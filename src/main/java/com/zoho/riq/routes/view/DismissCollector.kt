/*
 * Closes the fragment's dialog when a dismiss event arrives after saving.
 */
package com.zoho.riq.routes.view

import kotlin.Unit

import kotlinx.coroutines.flow.FlowCollector

internal class DismissCollector(
    private val fragment: AddEditStopDialogFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The flag is set first, so anything that reacts to the dismissal already sees it as true.
        fragment.dismissedAfterSave = true
        // If there is no dialog, nothing is dismissed, but the flag stays set.
        fragment.dialog?.dismiss()
    }
}
