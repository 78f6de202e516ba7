// Stand-in internal for the map SDK: what the map view asks of its map to draw it and to turn touches into map events.
package com.zoho.maps.standin;

import android.graphics.Canvas;

public interface MapSurface {

    void draw(Canvas canvas, int width, int height);

    /** A tap at view pixel x, y; true when it hit a marker. */
    boolean tap(float x, float y);

    void longPress(float x, float y);

    /** A finger drag by dx, dy pixels. */
    void pan(float dx, float dy);
}
