/*
 * Holds settings values as a Serializable object, so it can travel in a Bundle or Intent. Every
 * field is nullable and starts null, so a field that is never set reads as null rather than a
 * default.
 */
package com.zoho.riq.meta.riqSettingsMeta.model

import java.io.Serializable

class SettingsMeta: Serializable {
    var metricSystem: String? = null
    var distanceUnit: String? = null
    var onDemandGeocoding: String? = null
    var restrictedCheckinEnabled: Boolean? = null
    var restrictedCheckoutEnabled: Boolean? = null
    /**
     * Each radius is stored twice as a string, once per unit, and nothing here converts one to the
     * other.
     */
    var radiusKM: String? = null
    var radiusMile: String? = null
    var restrictedRouteStartEnabled: Boolean? = null
    var restrictedRouteEndEnabled: Boolean? = null
    var routeStartRadiusKM: String? = null
    var routeStartRadiusMile: String? = null
    var routeEndRadiusKM: String? = null
    var routeEndRadiusMile: String? = null
    var adjustLocationToGPs: Boolean? = null
    var maxBoundingBoxArea: Int? = null
    var routeAutoEndTimeInMinutes: Int? = null
    var visitOutcomeEnabled: Boolean? = null
    var openVisitOutcomeFormOnCheckin: Boolean? = null
}
