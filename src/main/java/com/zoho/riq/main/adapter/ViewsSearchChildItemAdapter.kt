/*
 * RecyclerView adapter for one category's views in the views search list. It keeps the category
 * name and that category's ViewsMeta list and passes both to the presenter on each bind. Holder
 * creation and item count also come from the presenter, so the adapter only relays RecyclerView
 * callbacks.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.presenter.RIQCustomViewsSearchPresenter
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta

class ViewsSearchChildItemAdapter(
    private val customViewsSearchPresenter: RIQCustomViewsSearchPresenter,
    private val category: String,
    private val currentCategoryViews: ArrayList<ViewsMeta>
) : RecyclerView.Adapter<ViewsSearchChildItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchChildItemViewHolder {
        return customViewsSearchPresenter.onCreateChildItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewsSearchChildItemViewHolder, position: Int) {
        customViewsSearchPresenter.onBindChildItemViewHolder(holder, position, category, currentCategoryViews)
    }

    override fun getItemCount(): Int {
        // The count comes from the presenter rather than from the list's size, so the presenter
        // decides how many rows of this category appear.
        return customViewsSearchPresenter.getChildItemCount(currentCategoryViews)
    }
}
