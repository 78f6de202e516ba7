package com.zoho.riq.routes.ViewModel

import com.zoho.riq.main.model.Records

// A waypoint record and whether it was changed
data class WaypointToCreateRouteSet(
    val record: Records,
    val recordChanged: Boolean,
)
