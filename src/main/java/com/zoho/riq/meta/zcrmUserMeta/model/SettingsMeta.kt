/*
 * Serializable holder of user settings for units, check-in radius and location adjustment; every
 * field is nullable and starts unset.
 */
package com.zoho.riq.meta.zcrmUserMeta.model

import java.io.Serializable

class SettingsMeta : Serializable {
    var metricSystem: String? = null
    var distanceUnit: String? = null
    var restrictedCheckinEnabled: Boolean? = null
    var radiusKM: String? = null
    var radiusMile: String? = null
    var adjustLocationToGPs: Boolean? = null
    var maxBoundingBoxArea: Int? = null
}
