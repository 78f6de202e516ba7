// Stand-in for the map SDK's lat/lon box (what the camera shows): plain data; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

public class BoundingBox {

    public Double max_lat;
    public Double max_lon;
    public Double min_lat;
    public Double min_lon;

    public BoundingBox(Double max_lat, Double max_lon, Double min_lat, Double min_lon) {
        this.max_lat = max_lat;
        this.max_lon = max_lon;
        this.min_lat = min_lat;
        this.min_lon = min_lon;
    }

    @Override
    public String toString() {
        return "BoundingBox{max_lat=" + max_lat + ", max_lon=" + max_lon + ", min_lat=" + min_lat + ", min_lon=" + min_lon + "}";
    }
}
