// Stand-in for the map SDK's map-load error codes; the in-memory stand-in map always loads, so it reports none; written from the app's callers.
package com.zoho.maps.zmaps_bean;

public enum ZMapsErrorCode {
}
