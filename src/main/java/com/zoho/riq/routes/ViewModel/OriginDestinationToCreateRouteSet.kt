package com.zoho.riq.routes.ViewModel

import com.zoho.riq.main.model.Records
import org.json.JSONObject

/** Origin/destination changes for a route set being created. */
data class OriginDestinationToCreateRouteSet(
    val title: String,
    val pickedPoint: JSONObject?,
    val changes: AddEditStopPointChanges,
    val promotedWaypoint: Records? = null
)
