// Stand-in for the map SDK's API callback types: a place search answers with the response and its result JSON, or with an error; written from the app's callers.
package com.zoho.maps.zmaps_bean.api;

import com.zoho.maps.zmaps_bean.model.ZMapsApiError;
import com.zoho.maps.zmaps_bean.model.ZMapsSearchResponse;

import org.json.JSONObject;

public interface ZMapsApiCallbacks {

    interface SearchApiCallBack {
        void onSearchSuccessCallback(ZMapsSearchResponse zMapsSearchResponse, JSONObject jsonObject);

        void onSearchFailureCallback(ZMapsApiError zMapsApiError);
    }
}
