/*
 * Passes each emitted waypoint set to the fragment by unpacking its record and its recordChanged
 * flag into updateWaypoint, inside the collecting coroutine.
 */
package com.zoho.riq.routes.view

import com.zoho.riq.routes.ViewModel.WaypointToCreateRouteSet

import kotlinx.coroutines.flow.FlowCollector

internal class RIQCreateRouteFragmentOnViewCreated311(
    private val fragment: RIQCreateRouteFragment
) : FlowCollector<WaypointToCreateRouteSet> {
    override suspend fun emit(value: WaypointToCreateRouteSet) {
        fragment.updateWaypoint(value.record, value.recordChanged)
    }
}
