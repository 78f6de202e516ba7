// Stand-in for the map SDK's place API (autocomplete, free-text search, place by id): a client of the places the backend stand-in stores; answers on the main thread; written from the app's callers.
package com.zoho.maps.zmaps_bean.api;

import android.content.Context;

import com.zoho.maps.standin.PlaceServer;
import com.zoho.maps.zmaps_bean.ZMapsSDK;
import com.zoho.maps.zmaps_bean.model.ZMapsApiError;
import com.zoho.maps.zmaps_bean.model.ZMapsSearchOptions;
import com.zoho.maps.zmaps_bean.model.ZMapsSearchResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMapsApi {

    public ZMapsApi(Context context, ZMapsSDK zMapsSDK) {
    }

    /** Places whose name or address match the options' query, at most the options' size. */
    public void autocompleteSearch(ZMapsSearchOptions options, ZMapsApiCallbacks.SearchApiCallBack callback) {
        PlaceServer.search(query(options), options.getSize(), answer(callback));
    }

    /** The same text search as autocomplete, for a whole query. */
    public void unStructuredSearch(ZMapsSearchOptions options, ZMapsApiCallbacks.SearchApiCallBack callback) {
        PlaceServer.search(query(options), options.getSize(), answer(callback));
    }

    /** The place with this id, as a one-element result. */
    public void searchByPlaceId(String placeId, ZMapsApiCallbacks.SearchApiCallBack callback) {
        PlaceServer.byId(placeId, answer(callback));
    }

    private static String query(ZMapsSearchOptions options) {
        return options.getAddress() == null ? "" : options.getAddress().getQuery();
    }

    private static PlaceServer.Answer answer(ZMapsApiCallbacks.SearchApiCallBack callback) {
        return new PlaceServer.Answer() {
            @Override
            public void onPlaces(JSONObject body) {
                JSONObject result;
                try {
                    result = PlaceServer.toResult(body);
                } catch (JSONException e) {
                    callback.onSearchFailureCallback(new ZMapsApiError(200, "Unexpected place JSON: " + e.getMessage()));
                    return;
                }
                callback.onSearchSuccessCallback(new ZMapsSearchResponse(result), result);
            }

            @Override
            public void onError(int statusCode, String reason) {
                callback.onSearchFailureCallback(new ZMapsApiError(statusCode, reason));
            }
        };
    }
}
