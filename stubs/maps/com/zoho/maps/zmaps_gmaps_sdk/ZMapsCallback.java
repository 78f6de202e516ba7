// Stand-in for the map SDK's map-load callback: told when the map is ready (or failed to load); written from the app's callers.
package com.zoho.maps.zmaps_gmaps_sdk;

import com.zoho.maps.zmaps_bean.ZMapsErrorCode;

public interface ZMapsCallback {

    void onMapReady(ZMap zMap);

    void onMapLoadFailed(Exception exception, ZMapsErrorCode errorCode);
}
