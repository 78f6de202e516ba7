/*
 * Unpacks each two-Long event and calls the fragment's showRecordDetails with both values.
 */
package com.zoho.riq.routes.view

import kotlin.Pair

import kotlinx.coroutines.flow.FlowCollector

internal class ShowRecordDetailsCollector(
    private val fragment: AddEditStopDialogFragment
) : FlowCollector<Pair<Long, Long>> {
    override suspend fun emit(value: Pair<Long, Long>) {
        // The first and second values are passed in that order, so the producer's order must match
        // this call.
        fragment.showRecordDetails(value.first, value.second)
    }
}
