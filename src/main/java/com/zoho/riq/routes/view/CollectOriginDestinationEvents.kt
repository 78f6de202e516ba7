/*
 * Sends each origin/destination event from the shared AddEditStopFlowBus stream to this fragment
 * through OriginDestinationCollector.
 */
package com.zoho.riq.routes.view

import com.zoho.riq.routes.ViewModel.AddEditStopFlowBus

internal suspend fun AddEditStopDialogFragment.collectOriginDestinationEvents() {
    AddEditStopFlowBus.originDestinationSetToExistingRoute.collect(OriginDestinationCollector(this))
}
