/*
 * Collects origin/destination updates from AddEditStopFlowBus and passes each one to the fragment
 * through a dedicated collector. It suspends until the collection ends.
 */
package com.zoho.riq.routes.view

import com.zoho.riq.routes.ViewModel.AddEditStopFlowBus

suspend fun RIQCreateRouteFragment.`collectOriginDestinationSetToCreateRouteFlow`()  {
        AddEditStopFlowBus.originDestinationSetToCreateRouteFlow.collect(RIQCreateRouteFragmentOnViewCreated211(this))
}
