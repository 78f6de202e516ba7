/*
 * Maps route and stop data to marker drawables and label styles.
 * getStopMarkerIconBasedOnStopStatus turns a stop status into a check-in icon.
 * buildStartEndLabelOptions accepts exactly the icons that method returns and derives matching
 * label colours from them. Waypoint icons are chosen separately, from a route colour name.
 */
package com.zoho.riq.util

import android.content.Context

import androidx.core.content.ContextCompat

import com.zoho.maps.zmaps_bean.model.LabelOptions
import com.zoho.riq.R
import com.zoho.riq.routes.model.StopStatus

class ZMapsMarkerUtil {
    /**
     * Any other status, including null, yields null, meaning no status icon applies.
     */
    fun getStopMarkerIconBasedOnStopStatus(stopStatus: String?): Int? {
        return when (stopStatus) {
            StopStatus.VISITED.value -> R.drawable.riq_checkin_light_green_marker
            StopStatus.VISITED_DIFF_ORDER.value -> R.drawable.riq_checkin_green_marker
            StopStatus.SKIPPED.value -> R.drawable.riq_checkin_skip_red_marker
            else -> null
        }
    }

    fun buildStartEndLabelOptions(context: Context, overrideIcon: Int?, labelText: String): LabelOptions? {
        if (overrideIcon == null) return null
        // Both green check-in icons give green text and the skip icon gives red; any other icon
        // returns null with no label.
        val textColor = when (overrideIcon) {
            R.drawable.riq_checkin_green_marker, R.drawable.riq_checkin_light_green_marker -> R.color.riq_green_color
            R.drawable.riq_checkin_skip_red_marker -> R.color.riq_red_color
            else -> return null
        }
        val labelOptions = LabelOptions(labelText)
        labelOptions.setTextColor(ContextCompat.getColor(context, textColor))
        labelOptions.setBgColor(ContextCompat.getColor(context, R.color.white))
        return labelOptions
    }

    /**
     * Colour names that match none of the constants fall back to the default waypoint marker.
     */
    fun getRouteColorBasedWaypointMarkerIcon(markerColor: String): Int {
        return when (markerColor) {
            Constants.RIQ_DIARY_COLOR_BRANDY_PUNCH -> R.drawable.rq_waypoint_marker_brandy_punch
            Constants.RIQ_DIARY_COLOR_BREAKER_BAY -> R.drawable.rq_waypoint_marker_breaker_bay
            Constants.RIQ_DIARY_COLOR_BUDDHA_GOLD -> R.drawable.rq_waypoint_marker_buddha_gold
            Constants.RIQ_DIARY_COLOR_DODGER_BLUE -> R.drawable.rq_waypoint_marker_dodger_blue
            Constants.RIQ_DIARY_COLOR_GREEN_SMOKE -> R.drawable.rq_waypoint_marker_green_smoke
            Constants.RIQ_DIARY_COLOR_HELIOTROPE -> R.drawable.rq_waypoint_marker_heliotrope
            Constants.RIQ_DIARY_COLOR_MAUVELOUS -> R.drawable.rq_waypoint_marker_mauvelous
            Constants.RIQ_DIARY_COLOR_NEON_CARROT -> R.drawable.rq_waypoint_marker_neon_carrot
            Constants.RIQ_DIARY_COLOR_TRENDY_PINK -> R.drawable.rq_waypoint_marker_trendy_pink
            else -> R.drawable.rq_waypoint_marker_default
        }
    }
}
