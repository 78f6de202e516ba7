/*
 * Hands a stop-search pick to the view model only when its request token equals the view model's
 * stopSearchToken; any other pick is ignored.
 */
package com.zoho.riq.routes.ViewModel

import kotlinx.coroutines.flow.FlowCollector

private class StopSearchPickCollector(
    private val viewModel: AddEditStopViewModel
) : FlowCollector<StopSearchPick> {
    override suspend fun emit(pick: StopSearchPick) {
        if (pick.requestToken == viewModel.stopSearchToken) {
            viewModel.onStopSearchRecordPicked(pick)
        }
    }
}
