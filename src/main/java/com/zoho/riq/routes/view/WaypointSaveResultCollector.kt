/*
 * Sends the route list that arrives after a waypoint save to the fragment's routes presenter so it
 * can redraw.
 */
package com.zoho.riq.routes.view

import com.zoho.riq.routes.model.RouteObject

import java.util.ArrayList

import kotlinx.coroutines.flow.FlowCollector

internal class WaypointSaveResultCollector(
    private val fragment: AddEditStopDialogFragment
) : FlowCollector<ArrayList<RouteObject>> {
    override suspend fun emit(value: ArrayList<RouteObject>) {
        // If routesPresenter is null, the list is dropped and nothing is updated.
        fragment.routesPresenter?.updateRoutesListView(value, -1)
    }
}
