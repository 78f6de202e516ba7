/*
 * Backs the fragment's place search list and what happens when a row is picked. Each text change
 * asks MapAPIUtil for autocomplete suggestions. A successful reply replaces the fragment's
 * placesArrayList, builds a new adapter and reloads the list. The row methods create, fill and
 * count rows from that same list. Tapping a row looks the place up by id. On success the place is
 * saved to the stored recent list, the fragment is dismissed, the bottom sheet collapses and the
 * map centers on the place.
 */
package com.zoho.riq.search.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.model.ZMapsApiError
import com.zoho.maps.zmaps_bean.model.ZMapsSearchResponse
import com.zoho.riq.databinding.GotoSearchItemBinding
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.search.adapter.GoToSearchAdapter
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.search.model.Places
import com.zoho.riq.search.model.RecentPlaces
import com.zoho.riq.search.view.GoToSearchFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.GsonPreferenceUtil
import com.zoho.riq.util.MapAPIUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

/**
 * Keeps no state of its own; it reads and replaces the fragment's lists and adapter.
 */
class GoToSearchPresenter(private val gotoFragment: GoToSearchFragment) {

    fun onCreateViewHolderSearch(parent: ViewGroup, viewType: Int) : MySearchViewHolder {
        val mContext = parent.context
        val itemBinding = GotoSearchItemBinding.inflate(LayoutInflater.from(mContext), parent, false)
        val obj = MySearchViewHolder(itemBinding)
        return obj
    }

    fun onBindViewHolderSearch(holder: MySearchViewHolder, position: Int) {
        // Assumes every element of the fragment's list is an AutoCompletePlaces, so any other type
        // here throws a ClassCastException.
        val places = gotoFragment.placesArrayList[position] as AutoCompletePlaces
        holder.viewDataBinding.searchTextView.text = places.label
        holder.viewDataBinding.searchItemsLayout.setOnClickListener {
            val placeSelectedCallback = object : MapAPIUtil.PlaceIDSearchAPICallback {
                override fun onSearchSuccessCallback(
                    response: ZMapsSearchResponse?,
                    place: Places
                ) {
                    // Expiry time in epoch seconds, 30 days from now
                    val expirationDate = (System.currentTimeMillis() / 1000) + Constants.SECONDS_30_DAYS
                    val recentPlaces = RecentPlaces(place,expirationDate)
                    // When a stored list exists, it replaces the in-memory list, so the edit
                    // starts from what is persisted.
                    if (SharedPrefUtil.getString(Constants.RIQ_SEARCH_RECENT_ARRAY_LIST_PREF) != null) {
                        gotoFragment.selectedArrayList = GsonPreferenceUtil.getArrayListOfRecentPlaces(
                            Constants.RIQ_SEARCH_RECENT_ARRAY_LIST_PREF)
                    }
                    // Move an already stored place to the front instead of duplicating it
                    for (placeObj in gotoFragment.selectedArrayList) {
                        // Matching uses Places equality; breaking right after the removal stops
                        // the loop before the changed list is iterated again.
                        if (placeObj.place == recentPlaces.place) {
                            gotoFragment.selectedArrayList.remove(placeObj)
                            break
                        }
                    }
                    gotoFragment.selectedArrayList.add(0, recentPlaces)
                    // A call adds at most one entry, so dropping one keeps the cap: with a limit
                    // of 10 and a full list, a new place makes 11 and the oldest is removed.
                    if (gotoFragment.selectedArrayList.size > Constants.RECENT_PLACES_LIMIT) {
                        gotoFragment.selectedArrayList.removeLast()
                    }
                    // Writes the whole updated list back over the stored value.
                    GsonPreferenceUtil.putArrayListOfRecentPlaces(Constants.RIQ_SEARCH_RECENT_ARRAY_LIST_PREF,gotoFragment.selectedArrayList)
                    gotoFragment.dismiss()
                    // Throws if bottomSheetBehavior has not been set on MainActivity.
                    MainActivity.bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
                    MapUtil(MainActivity.zmapMap).animateToCenter(
                        place.lat,
                        place.lon,
                        12
                    )
                }

                // A failed lookup only closes the fragment; no recent entry is saved.
                override fun onSearchFailureCallback(mapsApiErrorCode: ZMapsApiError?) {
                    gotoFragment.dismiss()
                }
            }
            // The result arrives only through the callback above.
            MapAPIUtil(gotoFragment.requireContext()).searchByPlaceId(places.place_id,placeSelectedCallback)
        }
    }

    fun getItemCountSearch(): Int {
        // Must match the list read by onBindViewHolderSearch, or binding can index out of range.
        return gotoFragment.placesArrayList.size
    }

    inner class MySearchViewHolder(val viewDataBinding: GotoSearchItemBinding) : RecyclerView.ViewHolder(viewDataBinding.root)

    /**
     * Every change sends a request, and nothing here cancels earlier ones, so replies can arrive
     * out of order.
     */
    fun onSearchTextChange(s : CharSequence?) {
        val presenterObj = object : MapAPIUtil.AutoCompletePlacesAPICallBack {
            override fun onAutoCompletePlaceSearchSuccessCallback(
                response: ZMapsSearchResponse?,
                autoCompletePlacesArrayList: ArrayList<AutoCompletePlaces>
            ) {
                gotoFragment.placesArrayList = autoCompletePlacesArrayList
                // A fresh adapter is built for each reply instead of updating the current one.
                gotoFragment.goToSearchAdapter = GoToSearchAdapter(gotoFragment.goToSearchPresenter)
                gotoFragment.loadSearchRecyclerView()
            }

            override fun onAutoCompletePlaceSearchFailureCallback(mapsApiErrorCode: ZMapsApiError?) {
                // On failure the previous suggestions stay on screen.
                RouteIQLogger.log(1, "API fail logs","API call failed: $mapsApiErrorCode")
            }
        }
        MapAPIUtil(gotoFragment.requireContext()).autocompleteSearch(s, presenterObj)
    }
}
