/*
 * Callbacks for waypoint changes and origin/destination updates; promotedWaypoint defaults to
 * null, so callers may omit it.
 */
package com.zoho.riq.routes.interactor

import com.zoho.riq.main.model.Records
import org.json.JSONObject

interface RIQSelectedItemUpdateListener {

    fun addWaypointUpdate(record: Records, recordChanged: Boolean)

    fun onUpdateOriginDestination(jsonObject: JSONObject, isOriginOrDestination: String, promotedWaypoint: Records? = null)
}
