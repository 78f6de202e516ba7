/*
 * Feeds a RecyclerView with favourite places by passing view holder creation, binding and the item
 * count to the presenter. The list's contents and size therefore come entirely from the
 * presenter's state.
 */
package com.zoho.riq.settings.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.settings.presenter.RIQFavouritePlacePresenter

class RIQFavouritePlaceAdapter(
    private val favouritePlacePresenter: RIQFavouritePlacePresenter
) :
    RecyclerView.Adapter<RIQFavouritePlaceHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQFavouritePlaceHolder {
        return favouritePlacePresenter.createViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RIQFavouritePlaceHolder, position: Int) {
        return favouritePlacePresenter.bindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return favouritePlacePresenter.getFavouritePlaceCount()
    }
}
