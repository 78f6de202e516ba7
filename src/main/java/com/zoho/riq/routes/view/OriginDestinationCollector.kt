/*
 * Passes each event that sets the origin or destination of an existing route straight to the
 * fragment's handler, adding no logic or filtering.
 */
package com.zoho.riq.routes.view

import com.zoho.riq.routes.ViewModel.OriginDestinationToExistingRouteSet

import kotlinx.coroutines.flow.FlowCollector

internal class OriginDestinationCollector(
    private val fragment: AddEditStopDialogFragment
) : FlowCollector<OriginDestinationToExistingRouteSet> {
    override suspend fun emit(value: OriginDestinationToExistingRouteSet) {
        fragment.onOriginDestinationSetToExistingRoute(value)
    }
}
