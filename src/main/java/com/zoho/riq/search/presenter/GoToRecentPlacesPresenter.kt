/*
 * Serves the recent places rows from a list that is loaded once from shared preferences through
 * GsonPreferenceUtil when the presenter is built. Binding shows each place's label. Tapping a row
 * moves it to the front, saves the reordered list under the same key, then closes the fragment,
 * collapses the bottom sheet and centres the map on the place.
 */
package com.zoho.riq.search.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.riq.databinding.GotoRecentsItemBinding
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.search.model.RecentPlaces
import com.zoho.riq.search.view.GoToSearchFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.GsonPreferenceUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.SharedPrefUtil

class GoToRecentPlacesPresenter(private val goToFragment: GoToSearchFragment) {

    /**
     * Shared by the count, the bind and every click handler, so a tap's reorder changes what later
     * binds read.
     */
    private lateinit var selectedArrayList: ArrayList<RecentPlaces>

    /**
     * Fills the list only when something is stored under the recents key; with nothing stored, the
     * property stays unset.
     */
    init {
        if (SharedPrefUtil.getString(Constants.RIQ_SEARCH_RECENT_ARRAY_LIST_PREF) != null) {
            selectedArrayList =
                GsonPreferenceUtil.getArrayListOfRecentPlaces(Constants.RIQ_SEARCH_RECENT_ARRAY_LIST_PREF)
        }
    }

    fun onCreateViewHolderRecent(parent: ViewGroup, viewType: Int): MyRecentViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val viewDataBinding = GotoRecentsItemBinding.inflate(layoutInflater, parent, false)
        return MyRecentViewHolder(viewDataBinding)
    }

    inner class MyRecentViewHolder(val viewDataBinding: GotoRecentsItemBinding) :
        RecyclerView.ViewHolder(viewDataBinding.root)

    fun onBindViewHolderRecent(holder: MyRecentViewHolder, position: Int) {

        val data: RecentPlaces = selectedArrayList[position]

        holder.viewDataBinding.searchTextView.text = data.place.label

        holder.viewDataBinding.searchItemsLayout.setOnClickListener {

            // Move the tapped place to the top of the recents and persist the new order
            selectedArrayList.remove(data)
            // Example: with [A, B, C], tapping C removes it and inserts it at index 0, giving [C,
            // A, B], while tapping A leaves the order unchanged; remove matches by data class
            // equality.
            selectedArrayList.add(0, data)

            GsonPreferenceUtil.putArrayListOfRecentPlaces(
                Constants.RIQ_SEARCH_RECENT_ARRAY_LIST_PREF,
                selectedArrayList
            )

            goToFragment.dismiss()
            MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            val mapUtil = MapUtil(MainActivity.zmapMap)
            mapUtil.animateToCenter(data.place.lat, data.place.lon, 12)
        }
    }

    fun getItemCountRecent(): Int {
        return selectedArrayList.size
    }
}
