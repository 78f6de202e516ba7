/*
 * Supplies the favourite places rows for GoToFavouritePlacesAdapter, reading
 * GoToSearchFragment.favPlaceList for both the count and each bound row, so the two stay in step
 * with whatever list the fragment holds. Tapping a row closes the fragment, collapses
 * MainActivity's bottom sheet and centres the map on that place.
 */
package com.zoho.riq.search.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.riq.data.DataRepository
import com.zoho.riq.databinding.GotoFavouritesItemBinding
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.search.view.GoToSearchFragment
import com.zoho.riq.util.MapUtil

class GoToFavouritePlacesPresenter(private val goToFragment: GoToSearchFragment) {

    lateinit var dataRepository: DataRepository

    fun onCreateViewHolderFav(parent: ViewGroup, viewType: Int): GoToFavouritePlacesPresenter.MyFavouriteViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val viewDataBinding = GotoFavouritesItemBinding.inflate(layoutInflater, parent, false)
        return MyFavouriteViewHolder(viewDataBinding)
    }

    inner class MyFavouriteViewHolder(val viewDataBinding: GotoFavouritesItemBinding) : RecyclerView.ViewHolder(viewDataBinding.root)

    /**
     * Sets a new click listener on every bind, replacing any listener left on a recycled holder,
     * so a tap always acts on the place bound at this position.
     */
    fun onBindViewHolderFav(holder: GoToFavouritePlacesPresenter.MyFavouriteViewHolder, position: Int) {

        val favList = goToFragment.favPlaceList[position]

        holder.viewDataBinding.searchTextView.text = favList.recordName
        holder.viewDataBinding.gotoFavPlaceAddressTv.text = favList.address

        holder.viewDataBinding.searchItemsLayout.setOnClickListener {
            goToFragment.dismiss()
            MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            val mapUtil = MapUtil(MainActivity.zmapMap)

            // Both coordinates must be non-null when the row is tapped, because the !! operator
            // throws NullPointerException for a place without them.
            val lat = favList.lat!!
            val lon = favList.lon!!
            mapUtil.animateToCenter(lat, lon, 12)
        }
    }

    fun getItemCountFav(): Int {
        return goToFragment.favPlaceList.size
    }
}
