// Stand-in internal for the map SDK: what the map view asks of its map to draw it.
package com.zoho.maps.standin;

import android.graphics.Canvas;

public interface MapSurface {

    void draw(Canvas canvas, int width, int height);
}
