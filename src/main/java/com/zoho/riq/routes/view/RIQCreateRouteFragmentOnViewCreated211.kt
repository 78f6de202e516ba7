/*
 * Wraps the fragment as a FlowCollector. Each emitted origin/destination set goes unchanged to
 * handleOriginDestinationSetToCreateRouteFlow, running inside the collecting coroutine.
 */
package com.zoho.riq.routes.view

import com.zoho.riq.routes.ViewModel.OriginDestinationToCreateRouteSet

import kotlinx.coroutines.flow.FlowCollector

internal class RIQCreateRouteFragmentOnViewCreated211(
    private val fragment: RIQCreateRouteFragment
) : FlowCollector<OriginDestinationToCreateRouteSet> {
    override suspend fun emit(value: OriginDestinationToCreateRouteSet) {
        fragment.handleOriginDestinationSetToCreateRouteFlow(value)
    }
}
