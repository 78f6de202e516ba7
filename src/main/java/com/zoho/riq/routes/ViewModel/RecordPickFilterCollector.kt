/*
 * Forwards a pick to the wrapped collector only when its title equals the view model's title, read
 * at each emission.
 */
package com.zoho.riq.routes.ViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class RecordPickFilterCollector(
    private val collector: FlowCollector<OriginDestinationPick>,
    private val viewModel: AddEditStopViewModel
) : FlowCollector<OriginDestinationPick> {
    override suspend fun emit(value: OriginDestinationPick) {
        if (value.title == viewModel.title) {
            collector.emit(value)
        }
    }
}
