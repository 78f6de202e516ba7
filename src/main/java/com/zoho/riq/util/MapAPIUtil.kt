/*
 * Wraps the maps library's search calls for the app. The constructor sets the Google Maps key on
 * the shared SDK and builds an API client from it. Each search method sends an asynchronous
 * request, turns the raw JSON result into app models through DataParser, and hands them to a
 * caller-supplied callback. Results and failures arrive only through the two nested callback
 * interfaces. Construction reads RouteIQApp.zMapsSDK and MainActivity.mainInstance, so both must
 * already be set up.
 */
package com.zoho.riq.util

import android.content.Context
import com.zoho.maps.zmaps_bean.api.ZMapsApi
import com.zoho.maps.zmaps_bean.api.ZMapsApiCallbacks
import com.zoho.maps.zmaps_bean.model.ZMapsAddress
import com.zoho.maps.zmaps_bean.model.ZMapsApiError
import com.zoho.maps.zmaps_bean.model.ZMapsSearchOptions
import com.zoho.maps.zmaps_bean.model.ZMapsSearchResponse
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsSDK
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataParser
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.search.model.Places
import org.json.JSONObject

class MapAPIUtil(context: Context) {
    val zMapsSDK: ZMapsSDK
    val zMapsApi: ZMapsApi

    init {
        // The key is set on the SDK before ZMapsApi is built from it, and the cast to the
        // bean-level ZMapsSDK type throws ClassCastException if the app's instance is not of that
        // type.
        zMapsSDK = RouteIQApp.zMapsSDK
        zMapsSDK.setGMapsApiKey(context, MainActivity.mainInstance.getGoogleMapsApiKey())
        zMapsApi = ZMapsApi(context, zMapsSDK as com.zoho.maps.zmaps_bean.ZMapsSDK)
    }

    fun autocompleteSearch(
        sequence: CharSequence?,
        interfaceObject: AutoCompletePlacesAPICallBack
    ) {
        // A null sequence becomes the text "null" through toString and is still sent as the query.
        val query = sequence.toString()
        val autoCompleteParams = ZMapsSearchOptions()
        val zMapsAddress = ZMapsAddress()
        zMapsAddress.setQuery(query)
        autoCompleteParams.setAddress(zMapsAddress)
        // Passes a size of 5 with each autocomplete request.
        autoCompleteParams.setSize(5)

        zMapsApi.autocompleteSearch(autoCompleteParams, object : ZMapsApiCallbacks.SearchApiCallBack {
            override fun onSearchSuccessCallback(
                zMapsSearchResponse: ZMapsSearchResponse?,
                jsonObject: JSONObject?
            ) {
                // The list is parsed from the raw JSONObject, and the typed response is forwarded
                // beside it unchanged.
                val autoCompletePlacesArrayList: ArrayList<AutoCompletePlaces> =
                    DataParser.parseJsonToAutoCompletePlaces(jsonObject)
                interfaceObject.onAutoCompletePlaceSearchSuccessCallback(zMapsSearchResponse, autoCompletePlacesArrayList)
            }

            // The error is passed on as received and may be null.
            override fun onSearchFailureCallback(zMapsApiError: ZMapsApiError?) {
                interfaceObject.onAutoCompletePlaceSearchFailureCallback(zMapsApiError)
            }
        })
    }

    fun searchByPlaceId(placeID: String, interfaceObject: PlaceIDSearchAPICallback) {
        zMapsApi.searchByPlaceId(placeID, object : ZMapsApiCallbacks.SearchApiCallBack {
            override fun onSearchSuccessCallback(
                zMapsSearchResponse: ZMapsSearchResponse?,
                jsonObject: JSONObject?
            ) {
                // Parses the JSON into one Places object, which goes to the caller with the typed
                // response.
                val place: Places = DataParser.parseJsontoPlaces(jsonObject)
                interfaceObject.onSearchSuccessCallback(zMapsSearchResponse, place)
            }

            override fun onSearchFailureCallback(zMapsApiError: ZMapsApiError?) {
                interfaceObject.onSearchFailureCallback(zMapsApiError)
            }
        })
    }

    /**
     * Callers of searchByPlaceId get exactly one of these two methods for each request.
     */
    interface PlaceIDSearchAPICallback {
        fun onSearchSuccessCallback(response: ZMapsSearchResponse?, place: Places)
        fun onSearchFailureCallback(mapsApiError: ZMapsApiError?)
    }

    interface AutoCompletePlacesAPICallBack {
        fun onAutoCompletePlaceSearchSuccessCallback(
            response: ZMapsSearchResponse?,
            autoCompletePlacesArrayList: ArrayList<AutoCompletePlaces>
        )

        fun onAutoCompletePlaceSearchFailureCallback(mapsApiError: ZMapsApiError?)
    }
}
