/*
 * Carries the route, stop and position a visit-outcome redirect should return to, and converts
 * them to and from JSON or a callback URI. toCallbackQueryParams builds a JSON string tagged with
 * source "vo_redirect", which the JSON branch of fromUri accepts. fromUri also accepts the same
 * fields as ordinary key/value query parameters. fromJsonString reads the shape that toJsonString
 * writes. savedStatus is only read, from a crmRecordSaveStatus key, and neither serializer writes
 * it.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import android.net.Uri
import com.google.gson.Gson
import com.zoho.riq.util.RouteIQLogger
import java.io.Serializable
import org.json.JSONObject

data class VORedirectCallbackMeta(
    val routeID: String,
    val stopID: String,
    val stopPosition: Int,
    val operation: String? = null,
    val isCheckoutFlow: Boolean,
    val savedStatus: CRMSavedStatus? = null
) : Serializable {

    /**
     * Writes routeId, stopId, stopPosition and isCheckoutFlow, and writes operation only when it
     * is non-null.
     */
    fun toJsonString(): String {
        val json = JSONObject()
        json.put("routeId", routeID)
        json.put("stopId", stopID)
        json.put("stopPosition", stopPosition)
        json.put("isCheckoutFlow", isCheckoutFlow)
        // Leaving the key out lets the optString null fallback in fromJsonString restore a null
        // operation.
        operation?.let { json.put("operation", it) }
        return json.toString()
    }

    /**
     * Holds the same fields as toJsonString plus source "vo_redirect", serialized by Gson into one
     * JSON object string.
     */
    fun toCallbackQueryParams(): String {
        val map = java.util.HashMap<String, Any>()
        // fromUri returns null for a JSON query without this exact marker.
        map["source"] = "vo_redirect"
        map["routeId"] = routeID
        map["stopId"] = stopID
        // Gson writes the Int as a JSON number, for example "stopPosition":3, which optInt reads
        // back as 3.
        map["stopPosition"] = stopPosition
        map["isCheckoutFlow"] = isCheckoutFlow
        operation?.let { map["operation"] = it }
        return Gson().toJson(map)
    }

    companion object {
        fun fromJsonString(jsonString: String?): VORedirectCallbackMeta? {
            // Null or empty input yields null, and so does any parse exception below.
            if (jsonString.isNullOrEmpty()) return null
            return try {
                val json = JSONObject(jsonString)
                // Missing keys fall back to "", -1, null and false, with no check on them, so the
                // result can have empty IDs or stopPosition -1.
                VORedirectCallbackMeta(
                    routeID = json.optString("routeId", ""),
                    stopID = json.optString("stopId", ""),
                    stopPosition = json.optInt("stopPosition", -1),
                    operation = json.optString("operation", null),
                    isCheckoutFlow = json.optBoolean("isCheckoutFlow", false),
                    savedStatus = CRMSavedStatus.fromRawValue(json.optString("crmRecordSaveStatus", null))
                )
            } catch (e: Exception) {
                // The exception is dropped without logging, unlike in fromUri.
                null
            }
        }

        fun fromUri(uri: Uri): VORedirectCallbackMeta? {
            // Decodes the encoded query once and falls back to uri.query when there is no encoded
            // query. For example, %7B%22source%22... becomes {"source"..., which the brace check
            // below can see.
            val rawQuery = uri.encodedQuery?.let { Uri.decode(it) } ?: uri.query

            // The whole query may be a JSON object (as built by toCallbackQueryParams)
            if (!rawQuery.isNullOrBlank() && rawQuery.trimStart().startsWith("{")) {
                try {
                    val json = JSONObject(rawQuery)
                    // A missing source key reads as "", so it is rejected as well.
                    if (json.optString("source") != "vo_redirect") return null

                    val routeId = json.optString("routeId", "")
                    val stopId = json.optString("stopId", "")
                    val stopPosition = json.optInt("stopPosition", -1)
                    // The has check makes an absent key give null rather than a string.
                    val operation = if (json.has("operation")) json.optString("operation", null) else null
                    val isCheckoutFlow = json.optBoolean("isCheckoutFlow", false)
                    val savedStatus = if (json.has("crmRecordSaveStatus")) {
                        CRMSavedStatus.fromRawValue(json.optString("crmRecordSaveStatus", null))
                    } else null

                    RouteIQLogger.log(
                        data = "<--- VORedirectCallbackMeta.fromUri() > parsed JSON query > routeId: $routeId, stopId: $stopId, stopPosition: $stopPosition, " +
                                "operation: $operation, isCheckoutFlow: $isCheckoutFlow, savedStatus: $savedStatus --->",
                        tag = "RIQ_DATA"
                    )

                    // Both IDs must be non-empty and the position must be zero or more. A missing
                    // stopPosition defaults to -1, so the result is null.
                    if (routeId.isNotEmpty() && stopId.isNotEmpty() && stopPosition >= 0) {
                        return VORedirectCallbackMeta(
                            routeID = routeId,
                            stopID = stopId,
                            stopPosition = stopPosition,
                            operation = operation,
                            isCheckoutFlow = isCheckoutFlow,
                            savedStatus = savedStatus
                        )
                    }
                    return null
                } catch (e: Exception) {
                    // The raw query is logged along with the parse error.
                    RouteIQLogger.log(
                        data = "<--- VORedirectCallbackMeta.fromUri() > failed to parse JSON query: ${e.message} > rawQuery: $rawQuery --->",
                        tag = "RIQ_EXCEPTION"
                    )
                    return null
                }
            }

            // Key/value form, for example ?source=vo_redirect&routeId=r1&stopId=s1&stopPosition=2.
            if (uri.getQueryParameter("source") != "vo_redirect") {
                return null
            }

            val routeId = uri.getQueryParameter("routeId")
            val stopId = uri.getQueryParameter("stopId")
            // A missing or non-numeric value gives null and so a null result. A negative number
            // such as -1 passes this check.
            val stopPosition = uri.getQueryParameter("stopPosition")?.toIntOrNull()
            val operation = uri.getQueryParameter("operation")
            // Android treats the value as false when it is "false" or "0" (case-insensitive) and
            // as true for any other present value.
            val isCheckoutFlow = uri.getBooleanQueryParameter("isCheckoutFlow", false)
            val savedStatusRaw = uri.getQueryParameter("crmRecordSaveStatus")
            val savedStatus = savedStatusRaw?.let { CRMSavedStatus.fromRawValue(it) }

            // A parameter that is present but empty counts as missing here.
            if (!routeId.isNullOrEmpty() && !stopId.isNullOrEmpty() && stopPosition != null) {
                return VORedirectCallbackMeta(
                    routeID = routeId,
                    stopID = stopId,
                    stopPosition = stopPosition,
                    operation = operation,
                    isCheckoutFlow = isCheckoutFlow,
                    savedStatus = savedStatus
                )
            }
            return null
        }
    }
}
