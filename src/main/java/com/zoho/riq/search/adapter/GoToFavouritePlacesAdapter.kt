/*
 * Adapts a RecyclerView to the favourite places list by passing every create, bind and count call
 * straight to GoToFavouritePlacesPresenter, which owns the data and the holder type, so the
 * adapter itself keeps no state.
 */
package com.zoho.riq.search.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.search.presenter.GoToFavouritePlacesPresenter

class GoToFavouritePlacesAdapter(private val favouritePlacesPresenter: GoToFavouritePlacesPresenter) : RecyclerView.Adapter<GoToFavouritePlacesPresenter.MyFavouriteViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoToFavouritePlacesPresenter.MyFavouriteViewHolder {
        return favouritePlacesPresenter.onCreateViewHolderFav(parent, viewType)
    }

    override fun onBindViewHolder(holder: GoToFavouritePlacesPresenter.MyFavouriteViewHolder, position: Int) {
        favouritePlacesPresenter.onBindViewHolderFav(holder, position)
    }

    override fun getItemCount(): Int {
        return favouritePlacesPresenter.getItemCountFav()
    }
}
