// Stand-in for the map SDK's location-picker options (start at the device location, return the picked address): plain data; written from the app's callers.
package com.zoho.maps.zmaps_bean.util;

public class LocationPickerOptions {

    private boolean defaultToCurrentLocation;
    private boolean returnPickedLocationAddress;

    public void defaultToCurrentLocation(boolean defaultToCurrentLocation) {
        this.defaultToCurrentLocation = defaultToCurrentLocation;
    }

    public void returnPickedLocationAddress(boolean returnPickedLocationAddress) {
        this.returnPickedLocationAddress = returnPickedLocationAddress;
    }

    /** The stand-in map draws its own pin, so the icon is not kept. */
    public void setIcon(int icon) {
    }

    // Read by the stand-in map.

    public boolean isDefaultToCurrentLocation() {
        return defaultToCurrentLocation;
    }

    public boolean isReturnPickedLocationAddress() {
        return returnPickedLocationAddress;
    }

}
