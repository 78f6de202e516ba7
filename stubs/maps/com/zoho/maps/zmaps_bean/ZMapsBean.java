// Stand-in for the map SDK's vendor-neutral map base: the listener types that map screens implement; written from the app's callers.
package com.zoho.maps.zmaps_bean;

import android.location.Location;

import com.zoho.maps.zmaps_bean.model.ZMapsAddress;
import com.zoho.maps.zmaps_bean.model.ZMapsShape;

public abstract class ZMapsBean {

    /** Told of a shape drawn on the map (the app builds it from a drawing-tool trace). */
    public interface DrawingToolListener {
        void onShapeDrawn(ZMapsShape zMapsShape);
    }

    /** Told where the location picker's pin rests after each camera stop; the address is null unless asked for. */
    public interface OnLocationPickerChangeListener {
        void onLocationPickerPositionChanged(Location location, ZMapsAddress zMapsAddress);
    }
}
