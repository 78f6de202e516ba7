package com.zoho.riq.routes.routeUtil

import com.zoho.riq.main.model.Records
import com.zoho.riq.util.Constants
import org.json.JSONException
import org.json.JSONObject

/**
 * Helpers that build the identity portion of a route-point payload so CRM records
 * and non-CRM addresses are encoded consistently.
 */
object RoutePointPayloadUtil {

    /** True when [a] and [b] refer to the same route stop (CRM record or non-CRM place). */
    fun isSameRouteStop(a: Records, b: Records): Boolean {
        // The same instance matches even when it carries no ids or coordinates.
        if (a === b) return true
        // A record id counts only for non-address records. An address with a record id is matched
        // by place id or coordinates instead.
        a.recordID?.takeIf { !a.isAddress }?.let { id ->
            return !b.isAddress && id == b.recordID && a.moduleId == b.moduleId
        }
        // Once a has a placeId, the place ids alone decide the match. Coordinates are ignored, and
        // a null b.placeId gives false.
        a.placeId?.let { return it == b.placeId }
        val aLat = a.lat
        val aLon = a.lon
        // Coordinates must match exactly. Two stops with no record id, place id or coordinates
        // never match unless they are the same instance.
        return aLat != null && aLon != null && aLat == b.lat && aLon == b.lon
    }

    /**
     * CRM records send record/module ids; non-CRM stops send place_id plus lat/lon plus name.
     */
    @Throws(JSONException::class)
    fun writeIdentity(
        payload: JSONObject,
        recordId: Long?,
        moduleId: Long?,
        isAddress: Boolean,
        lat: Double?,
        lon: Double?,
        name: String?,
        placeId: String? = null
    ) {
        // The branches are exclusive in this order. If none applies the payload is left unchanged.
        when {
            recordId != null && !isAddress -> {
                payload.put(Constants.RECORD_ID, recordId)
                // With org.json, putting a null moduleId removes the key rather than writing null.
                payload.put(Constants.MODULE_ID, moduleId)
            }
            placeId != null -> {
                payload.put(Constants.PLACE_ID, placeId)
                if (name != null) payload.put(Constants.META_NAME, name)
                // A NaN or infinite lat or lon makes put throw JSONException.
                if (lat != null) payload.put(Constants.LAT, lat)
                if (lon != null) payload.put(Constants.LON, lon)
            }
            // Both coordinates are required here. A lone lat or lon writes nothing.
            lat != null && lon != null -> {
                payload.put(Constants.LAT, lat)
                payload.put(Constants.LON, lon)
                if (name != null) payload.put(Constants.META_NAME, name)
            }
        }
    }
}
