// Stand-in for the map SDK's geometry helper: great-circle distances computed for real; written from the app's callers.
package com.zoho.maps.zmaps_bean.util;

import com.zoho.maps.standin.Geo;

public class GeoUtil {

    /** Distance between two points in "kilometers" or "miles" (any other unit gives metres). */
    public static double distanceBetweenCoordinates(double lat1, double lon1, double lat2, double lon2, String unit) {
        double meters = Geo.distanceMeters(lat1, lon1, lat2, lon2);
        if ("kilometers".equals(unit)) {
            return meters / 1000.0;
        }
        if ("miles".equals(unit)) {
            return meters / 1609.344;
        }
        return meters;
    }
}
