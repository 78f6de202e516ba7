/*
 * Distance helpers for map display. They compute the distance between two Locations in kilometres
 * or miles, format numbers, build distance labels, convert a distance string to a radius in
 * metres, and build a two-point line. Units are compared against the RIQStringsConstants KM and
 * MILES values. Any other unit gives null from the label functions and 0.0 from the radius
 * function. Apart from TAG, the class holds no state.
 */
package com.zoho.riq.routes.routeUtil

import android.location.Location

import com.google.android.gms.maps.model.LatLng
import com.zoho.maps.zmaps_bean.util.GeoUtil
import com.zoho.riq.util.RIQStringsConstants

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class RIQPolylineUtil {

    private val TAG: String = "RIQPolylineUtil"

    /**
     * Both locations must be non-null, because the !! throws otherwise. The unit string passed to
     * GeoUtil selects the result's unit.
     */
    fun findDistanceinKM(fromLocation: Location?, toLocation: Location?) : Double{
        return GeoUtil.distanceBetweenCoordinates(fromLocation!!.latitude, fromLocation.longitude , toLocation!!.latitude, toLocation.longitude,"kilometers")
    }

    fun findDistanceinMiles(fromLocation: Location?, toLocation: Location?) : Double{
        return GeoUtil.distanceBetweenCoordinates(fromLocation!!.latitude, fromLocation.longitude , toLocation!!.latitude, toLocation.longitude,"miles")
    }

    /**
     * The separators are fixed whatever the device locale, so 1234.5 always formats as "1,234.50".
     */
    fun formatNumber(number: Double): String {
        val symbols = DecimalFormatSymbols(Locale.getDefault())
        symbols.groupingSeparator = ','
        symbols.decimalSeparator = '.'

        val formatter = DecimalFormat("#,##0.00", symbols)
        return formatter.format(number)
    }

    fun getFormattedDistanceinText(distance : Double, units: String): String?{
        if(units ==  RIQStringsConstants.instance.KM) {
            return "${formatNumber(distance)} $units"
        } else if (units == RIQStringsConstants.instance.MILES) {
            // Only exactly 1.0 takes the singular word. A value of 1.004 prints as "1.00" but
            // keeps the plural units.
            return if(distance == 1.0) "${formatNumber(distance)} ${RIQStringsConstants.instance.MILE}" else "${formatNumber(distance)} $units"
        } else return null
    }

    fun getDistanceText(distance: String?, units: String): String?{
        if(distance == null){
            return null
        }
        if (units == RIQStringsConstants.instance.KM) {
            return "$distance $units"
        } else if (units == RIQStringsConstants.instance.MILES) {
            // The comparison is on the string, so "1" is singular while "1.0" stays plural.
            return if(distance == "1") "$distance ${RIQStringsConstants.instance.MILE}" else "$distance $units"
        } else {
            return null
        }
    }

    fun getRadiusinMeter(distance: String?, units: String): Double{

        // A null or non-numeric distance counts as 0.0. For example, "2" with MILES gives 2 ×
        // 1609.34 = 3218.68 metres.
        val totalDistanceDouble = distance?.toDoubleOrNull() ?: 0.0
        val unit = when (units) {
                RIQStringsConstants.instance.KM -> 1000.0
                RIQStringsConstants.instance.MILES -> 1609.34
                else -> return 0.0
            }

        return totalDistanceDouble * unit
    }

    /**
     * Returns just the two endpoints, start first, for a straight segment.
     */
    fun getStraightLineCoordinates(start: LatLng, end: LatLng): List<LatLng> {
        val coordinates = ArrayList<LatLng>()
        coordinates.add(start)
        coordinates.add(end)
        return coordinates
    }

}
