/*
 * Resolves a typed label into a place through the ZMaps API and copies the result onto the search
 * fragment. getPlaceByLabel starts an unstructured search with this presenter as the callback.
 * Either success callback parses the returned JSON into selectedPlaceHashMap and then calls
 * fillSearchBox, which writes the coordinates, label, address and place ID onto the fragment and
 * calls postBundle. Failure callbacks only log. selectedPlaceHashMap is the state shared between
 * the callbacks and fillSearchBox, and each successful parse replaces it.
 */
package com.zoho.riq.settings.presenter

import com.zoho.maps.zmaps_bean.ZMapsSDK
import com.zoho.maps.zmaps_bean.api.ZMapsApi
import com.zoho.maps.zmaps_bean.api.ZMapsApiCallbacks
import com.zoho.maps.zmaps_bean.model.ZMapsAddress
import com.zoho.maps.zmaps_bean.model.ZMapsApiError
import com.zoho.maps.zmaps_bean.model.ZMapsSearchOptions
import com.zoho.maps.zmaps_bean.model.ZMapsSearchResponse
import com.zoho.maps.zmaps_bean.searchbox.ZMapsSearchView
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataParser
import com.zoho.riq.settings.view.RIQFavPlaceSearchFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

import java.util.HashMap

import org.json.JSONObject

/**
 * Looks up a favourite place through the ZMaps search API and fills
 * [RIQFavPlaceSearchFragment] with the resolved place.
 */
class RIQFavPlaceSearchPresenter(val riqFavouritePlaceMapFragment : RIQFavPlaceSearchFragment):
  ZMapsApiCallbacks.SearchApiCallBack,
  ZMapsSearchView.ZMapsSearchViewCallBack {

  val TAG = "RIQFavPlaceSearchPresenter"
  var selectedPlaceHashMap: HashMap<String, String>? = null
  /**
   * Built when the presenter is constructed, and the non-null cast fails if the app-wide SDK is
   * not yet set at that point.
   */
  var zMapsApi: ZMapsApi =
    ZMapsApi(riqFavouritePlaceMapFragment.activity?.applicationContext, RouteIQApp.zMapsSDK as ZMapsSDK)

  /**
   * Does nothing unless the parsed map has a label.
   */
  fun fillSearchBox() {
    if (selectedPlaceHashMap?.get(Constants.RIQ_SEARCH_LABEL_KEY) != null) {
      if (selectedPlaceHashMap?.get(Constants.LAT) != null && selectedPlaceHashMap?.get(Constants.LON) != null) {
        riqFavouritePlaceMapFragment.lat = selectedPlaceHashMap?.get(Constants.LAT)!!.toDouble()
        riqFavouritePlaceMapFragment.lon = selectedPlaceHashMap?.get(Constants.LON)!!.toDouble()
      }
      // This reads the fragment's lon, not the map's, so a lon already set on the fragment lets
      // the fill go ahead even when this response had no coordinates.
      if (riqFavouritePlaceMapFragment.lon != null) {
        if (selectedPlaceHashMap?.get(Constants.RIQ_SEARCH_LABEL_KEY) != null) {
          riqFavouritePlaceMapFragment.zMapsSearchView?.setText(selectedPlaceHashMap?.get(Constants.RIQ_SEARCH_LABEL_KEY))
          riqFavouritePlaceMapFragment.label = selectedPlaceHashMap?.get(Constants.RIQ_SEARCH_LABEL_KEY)!!
        }
        if (selectedPlaceHashMap?.get(Constants.ADDRESS_PREFIX) != null) {
          riqFavouritePlaceMapFragment.address = selectedPlaceHashMap?.get(Constants.ADDRESS_PREFIX)!!
        }
        if (selectedPlaceHashMap?.get(Constants.PLACE_ID) != null) {
          riqFavouritePlaceMapFragment.placeID = selectedPlaceHashMap?.get(Constants.PLACE_ID)!!
        }

        // Called only after label, address and place ID have been copied, so the fragment posts
        // the updated values.
        riqFavouritePlaceMapFragment.postBundle()
      } else{
        // Reached when the fragment has no longitude.
        ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED)
      }
    }
  }

  override fun onSearchSuccessCallback(response: ZMapsSearchResponse?, jsonObject: JSONObject?) {
    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->"+TAG+"<--- onSearchSuccessCallback > " + response + " - " + jsonObject + " --->")
    // jsonObject!! throws if the API returns a null body, and a null parse result skips the fill.
    selectedPlaceHashMap = DataParser.getFavPlaceAddressHashMap(jsonObject!!)
    if (selectedPlaceHashMap != null) {
      fillSearchBox()
    }
  }

  /**
   * Only logs, so the fragment keeps whatever it held before.
   */
  override fun onSearchFailureCallback(mapsApiError: ZMapsApiError?) {
    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->"+TAG+"<--- onSearchFailureCallback > mapsApiErrorCode - " +mapsApiError?.statusCode+", errorMessage - " + mapsApiError?.reason+" --->")  }


  /**
   * Handled exactly like a search success.
   */
  override fun onPlaceDetailsFetchSuccessCallBack(jsonObject: JSONObject?) {
    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->"+TAG+"<--- onPlaceDetailsFetchSuccessCallBack  > " + jsonObject + "  --->")
    selectedPlaceHashMap = DataParser.getFavPlaceAddressHashMap(jsonObject!!)
    if (selectedPlaceHashMap != null) {
      fillSearchBox()
    }
  }

  override fun onPlaceDetailsFetchFailureCallBack(mapsApiError: ZMapsApiError?) {
    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->"+TAG+"<--- onPlaceDetailsFetchFailureCallBack > mapsApiErrorCode - " + mapsApiError?.statusCode + ", errorMessage - " + mapsApiError?.reason+" --->")

  }
  /*START AN UNSTRUCTURED ZMAPS SEARCH FOR THE GIVEN LABEL*/
  fun getPlaceByLabel(label: String){
    // The label goes in as a free-text query, not as structured address fields.
    var options = ZMapsSearchOptions()
    var structuredAddress = ZMapsAddress()
    structuredAddress.query = label
    options.address = structuredAddress
    zMapsApi.unStructuredSearch(options, this)
  }
}
