/*
 * Four result kinds; the constructor discards each constant's string.
 */
package com.zoho.maps.zmaps_bean.model;

public enum ResultType {
    ADDRESS("address"),
    BUSINESS("business"),
    GEOCODE("geocode"),
    REGION("region");

    ResultType(String type)
    {
    }
}
