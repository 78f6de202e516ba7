// Stand-in for the map SDK's route model: id, origin/destination/stop markers, line style and encoded polyline, kept in memory; written from the app's callers.
package com.zoho.maps.zmaps_bean.routing;

import com.zoho.maps.zmaps_bean.model.ZMarker;

import java.util.ArrayList;
import java.util.List;

public class RouteObject {

    private String routeId;
    private ZMarker origin;
    private ZMarker destination;
    private ArrayList<ZMarker> markerList = new ArrayList<>();
    private RouteOptions routeOptions;
    private String polyline;
    private int markerSize;

    /** An empty route with no id, markers or line. */
    public RouteObject() {
    }

    public RouteObject(String routeId, ZMarker origin, ZMarker destination, List<ZMarker> markerList,
                       RouteOptions routeOptions, String polyline) {
        this.routeId = routeId;
        this.origin = origin;
        this.destination = destination;
        if (markerList != null) {
            this.markerList = new ArrayList<>(markerList);
        }
        this.routeOptions = routeOptions;
        this.polyline = polyline;
    }

    public ZMarker getOrigin() {
        return origin;
    }

    public ZMarker getDestination() {
        return destination;
    }

    /** Size in pixels the map gives the origin and destination markers that have none of their own. */
    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    // Read by the stand-in map when it draws and fits the route.

    public String getRouteId() {
        return routeId;
    }

    public ArrayList<ZMarker> getMarkerList() {
        return markerList;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public String getPolyline() {
        return polyline;
    }

    /** A route has a line to draw when it carries an encoded polyline. */
    public boolean isRouteAvailable() {
        return polyline != null && !polyline.isEmpty();
    }

    /** The stop markers between origin and destination. */
    public ArrayList<ZMarker> getWaypointsList() {
        return markerList;
    }

    public int getMarkerSize() {
        return markerSize;
    }
}
