/*
 * Passes each origin or destination pick straight to the view model's onOriginDestinationPicked,
 * without checking its title.
 */
package com.zoho.riq.routes.ViewModel

import kotlinx.coroutines.flow.FlowCollector

private class RecordPickCollector(
    private val viewModel: AddEditStopViewModel
) : FlowCollector<OriginDestinationPick> {
    override suspend fun emit(pick: OriginDestinationPick) {
        viewModel.onOriginDestinationPicked(pick.point, pick.promotedWaypoint)
    }
}
