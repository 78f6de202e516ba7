// Stand-in for the map SDK's place-search response: holds the result JSON handed to the callbacks beside it; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

import org.json.JSONObject;

public class ZMapsSearchResponse {

    private final JSONObject json;

    public ZMapsSearchResponse(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
