// Stand-in for the map SDK's Google-backed map object (what a map's mapObject is): its GoogleMap, bound to the stand-in camera, its view, and the map styles; written from the app's callers.
package com.zoho.maps.gmaps_sdk;

import com.google.android.gms.maps.GoogleMap;
import com.zoho.maps.zmaps_sdk.ZMapView;

public class ZMap {

    /**
     * Map styles and the values a map reports for them. The callers read 1 as the road map and 4
     * as the satellite map with labels, and treat TERRAIN as that satellite style, so it shares 4.
     */
    public enum GMapStyle {
        ROADMAP(1),
        TERRAIN(4),
        SATELLITE_LABEL(4);

        public final int value;

        GMapStyle(int value) {
            this.value = value;
        }
    }

    private final GoogleMap gMap;
    private final ZMapView zMapview;

    public ZMap(GoogleMap gMap, ZMapView zMapview) {
        this.gMap = gMap;
        this.zMapview = zMapview;
    }

    public GoogleMap getGMap() {
        return gMap;
    }

    public ZMapView getZMapview() {
        return zMapview;
    }
}
