package com.zoho.riq.routes.ViewModel

import com.zoho.riq.main.model.Records
import org.json.JSONObject

/** Picked origin/destination point with an optional promoted waypoint. */
data class OriginDestinationPick(
    val title: String,
    val point: JSONObject,
    val promotedWaypoint: Records? = null
)
