// Stand-in for the map SDK's settings object of the Google-backed map: the same settings as the vendor-neutral one; written from the app's callers.
package com.zoho.maps.zmaps_gmaps_sdk;

public class ZMapsSDK extends com.zoho.maps.zmaps_bean.ZMapsSDK {
}
