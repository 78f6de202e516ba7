/*
 * Captures a map marker's look: icon and its type, optional text, text color and size, marker size
 * and optional label options.
 */
package com.zoho.riq.routes.presenter

import com.zoho.maps.zmaps_bean.model.LabelOptions
import com.zoho.maps.zmaps_bean.model.ZMarker

data class MarkerVisualSnapshot(
    val icon: Any,
    val iconType: ZMarker.ZMarkerIconType,
    val markerText: String?,
    val markerTextColor: String?,
    val markerTextSize: Int,
    val markerSize: Int,
    val markerLabelOptions: LabelOptions?
)
