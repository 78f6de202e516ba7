// Stand-in for the map SDK's map view: a plain view that draws the in-memory map simply (shapes, routes, markers); written from the app's callers.
package com.zoho.maps.zmaps_sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zoho.maps.standin.MapSurface;

public class ZMapView extends FrameLayout {

    private MapSurface surface;

    public ZMapView(Context context) {
        this(context, null);
    }

    public ZMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Used by the stand-in map to draw itself here. */
    public void setMapSurface(MapSurface surface) {
        this.surface = surface;
        invalidate();
    }

    /** The fragment a renderer would host; the stand-in draws in this view itself and hosts none. */
    public Fragment getMapView() {
        return null;
    }

    // Lifecycle calls a renderer needs; the stand-in has nothing to start, pause or free.

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (surface != null) {
            surface.draw(canvas, getWidth(), getHeight());
        }
    }
}
