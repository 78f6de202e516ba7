// Stand-in for the map SDK's route line style (colour, width in pixels): plain data; written from the app's callers.
package com.zoho.maps.zmaps_bean.routing;

public class RouteOptions {

    private final int color;
    private final int width;

    public RouteOptions(int color, int width) {
        this.color = color;
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }
}
