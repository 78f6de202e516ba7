/*
 * Collects upstream picks through RecordPickFilterCollector, so downstream collectors see only
 * picks whose title matches the view model's title when each pick arrives.
 */
package com.zoho.riq.routes.ViewModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class RecordPickFilterFlow(
    private val upstream: Flow<OriginDestinationPick>,
    private val viewModel: AddEditStopViewModel
) : Flow<OriginDestinationPick> {

    override suspend fun collect(collector: FlowCollector<OriginDestinationPick>) {
        upstream.collect(
            RecordPickFilterCollector(collector, viewModel)
        )
    }
}
