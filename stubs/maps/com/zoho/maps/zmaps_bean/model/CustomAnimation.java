// Stand-in for the map SDK's camera animation setting (duration in ms): plain data; the stand-in camera moves at once; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

public class CustomAnimation {

    private final int duration;

    public CustomAnimation(int duration) {
        this.duration = duration;
    }
}
