// Stand-in for the map SDK's listener registration: building one sets the map's marker-click, long-press or camera listener (a later one of the same kind replaces it); written from the app's callers.
package com.zoho.maps.zmaps_gmaps_sdk;

import com.zoho.maps.zmaps_bean.model.ZMarker;

public class ZMapsListener {

    public interface OnMarkerClickListener {
        void onMarkerClick(ZMap zMap, ZMarker zMarker);
    }

    public interface OnMapLongPress {
        void onMapLongPress(ZMap zMap, double lat, double lon);
    }

    public interface OnCameraTouchListener {
        void onCameraMoveStarted(ZMap zMap);

        void onCameraMove(ZMap zMap);

        void onCameraMoveCancelled(ZMap zMap);

        void onCameraIdle(ZMap zMap);
    }

    public ZMapsListener(ZMap zMap, OnMarkerClickListener listener) {
        zMap.markerClickListener = listener;
    }

    public ZMapsListener(ZMap zMap, OnMapLongPress listener) {
        zMap.longPressListener = listener;
    }

    public ZMapsListener(ZMap zMap, OnCameraTouchListener listener) {
        zMap.cameraListener = listener;
    }
}
