/*
 * Collects waypoint updates from AddEditStopFlowBus and hands each one to
 * RIQCreateRouteFragmentOnViewCreated311. It suspends while the collection continues.
 */
package com.zoho.riq.routes.view

import com.zoho.riq.routes.ViewModel.AddEditStopFlowBus

suspend fun RIQCreateRouteFragment.`collectWaypointSetToCreateRouteFlow`()  {
        AddEditStopFlowBus.waypointSetToCreateRouteFlow.collect(RIQCreateRouteFragmentOnViewCreated311(this))
}
