package com.zoho.riq.routes.ViewModel

import com.zoho.riq.main.model.Records
import org.json.JSONObject

/** Origin/destination changes for an existing route set. */
data class OriginDestinationToExistingRouteSet(
    val title: String,
    val actionType: String,
    val apiRouteRecordId: Long,
    val point: JSONObject,
    val isPointChanged: Boolean,
    val changes: AddEditStopPointChanges,
    val updatedRouteStartSecs: Long? = null,
    val promotedWaypoint: Records? = null
)
