/*
 * Forwards each RecyclerView adapter call for the recent places list to GoToRecentPlacesPresenter,
 * so the presenter's stored recents decide the row count, the holder layout and the tap behaviour,
 * while the adapter stays stateless.
 */
package com.zoho.riq.search.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.search.presenter.GoToRecentPlacesPresenter

class GoToRecentPlacesAdapter(private val recentPlacesPresenter: GoToRecentPlacesPresenter) : RecyclerView.Adapter<GoToRecentPlacesPresenter.MyRecentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoToRecentPlacesPresenter.MyRecentViewHolder {
        return recentPlacesPresenter.onCreateViewHolderRecent(parent, viewType)
    }

    override fun onBindViewHolder(holder: GoToRecentPlacesPresenter.MyRecentViewHolder, position: Int) {
        recentPlacesPresenter.onBindViewHolderRecent(holder, position)
    }

    override fun getItemCount(): Int {
        return recentPlacesPresenter.getItemCountRecent()
    }
}
