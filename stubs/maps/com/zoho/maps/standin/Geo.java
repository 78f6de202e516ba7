// Stand-in internal for the map SDK: the geometry the stand-in computes for real (distances, circles, point in polygon, encoded polylines).
package com.zoho.maps.standin;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class Geo {

    public static final double EARTH_RADIUS_M = 6371008.8;

    private Geo() {
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1);
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The point reached from (lat, lon) after distanceM metres on the given bearing (degrees). */
    public static double[] destination(double lat, double lon, double distanceM, double bearingDeg) {
        double d = distanceM / EARTH_RADIUS_M;
        double b = Math.toRadians(bearingDeg);
        double p1 = Math.toRadians(lat);
        double l1 = Math.toRadians(lon);
        double p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(b));
        double l2 = l1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2));
        double lon2 = (Math.toDegrees(l2) + 540) % 360 - 180;
        return new double[]{Math.toDegrees(p2), lon2};
    }

    /** The outline of a circle as {@code points} locations, first point due north, clockwise. */
    public static ArrayList<Location> circle(double lat, double lon, double radiusM, int points) {
        ArrayList<Location> ring = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            double[] p = destination(lat, lon, radiusM, 360.0 * i / points);
            ring.add(location(p[0], p[1]));
        }
        return ring;
    }

    /** Even-odd ray casting in lat/lon space; a point on an edge may fall either way. */
    public static boolean inPolygon(double lat, double lon, List<Location> ring) {
        boolean inside = false;
        int n = ring.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double yi = ring.get(i).getLatitude(), xi = ring.get(i).getLongitude();
            double yj = ring.get(j).getLatitude(), xj = ring.get(j).getLongitude();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Bounds of points given as {lat, lon} pairs: {maxLat, maxLon, minLat, minLon}, or null when there are none. */
    public static double[] bounds(List<double[]> points) {
        if (points.isEmpty()) {
            return null;
        }
        double maxLat = -90, maxLon = -180, minLat = 90, minLon = 180;
        for (double[] p : points) {
            maxLat = Math.max(maxLat, p[0]);
            minLat = Math.min(minLat, p[0]);
            maxLon = Math.max(maxLon, p[1]);
            minLon = Math.min(minLon, p[1]);
        }
        return new double[]{maxLat, maxLon, minLat, minLon};
    }

    /** Decodes an encoded polyline (precision 1e5) into {lat, lon} pairs. */
    public static List<double[]> decodePolyline(String encoded) {
        List<double[]> path = new ArrayList<>();
        if (encoded == null) {
            return path;
        }
        int index = 0, lat = 0, lng = 0;
        int len = encoded.length();
        while (index < len) {
            int[] r = decodeValue(encoded, index);
            if (r == null) {
                break;
            }
            lat += r[0];
            index = r[1];
            r = decodeValue(encoded, index);
            if (r == null) {
                break;
            }
            lng += r[0];
            index = r[1];
            path.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return path;
    }

    private static int[] decodeValue(String s, int index) {
        int result = 0, shift = 0, b;
        do {
            if (index >= s.length()) {
                return null;
            }
            b = s.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return new int[]{(result & 1) != 0 ? ~(result >> 1) : (result >> 1), index};
    }

    public static Location location(double lat, double lon) {
        Location l = new Location("zmaps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** Rounds to the given number of decimal digits; a negative count leaves the value as it is. */
    public static double round(double value, int digits) {
        if (digits < 0) {
            return value;
        }
        return new java.math.BigDecimal(value).setScale(digits, java.math.RoundingMode.HALF_UP).doubleValue();
    }
}
