// Stand-in for the map SDK's permission callback: told whether location permission is granted; written from the app's callers.
package com.zoho.maps.zmaps_bean.util;

public interface ZMapsPermissionListener {
    void onPermissionResult(boolean granted);

    /** The permissions whose reason should be shown to the user before they are asked again. */
    void onExplanationNeeded(java.util.List<String> permissionsToExplain);
}
