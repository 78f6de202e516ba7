// Stand-in for the map SDK's API error (HTTP status, or -1 when no response came, and a reason): plain data; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

public class ZMapsApiError {

    private final int statusCode;
    private final String reason;

    public ZMapsApiError(int statusCode, String reason) {
        this.statusCode = statusCode;
        this.reason = reason;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "ZMapsApiError{" + statusCode + ", " + reason + "}";
    }
}
