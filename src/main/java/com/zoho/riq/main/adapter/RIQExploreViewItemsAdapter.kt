/*
 * Feeds the explore-views list by handing the creation and binding of each row to the presenter.
 * The row count is read from the fragment that the presenter holds.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.main.presenter.RIQExploreViewPresenter

class RIQExploreViewItemsAdapter(private val exploreViewItemsPresenter: RIQExploreViewPresenter) : RecyclerView.Adapter<RIQExploreViewItemsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQExploreViewItemsHolder {
        return exploreViewItemsPresenter.createExploreViewItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RIQExploreViewItemsHolder, position: Int) {
        exploreViewItemsPresenter.bindExploreViewItemHolder(holder, position)
    }

    /**
     * RecyclerView passes binding positions from 0 up to this size minus one, so this list sets
     * the range the presenter's binding receives.
     */
    override fun getItemCount(): Int {
        return exploreViewItemsPresenter.exploreViewFragment.allViewsList.size
    }

}
