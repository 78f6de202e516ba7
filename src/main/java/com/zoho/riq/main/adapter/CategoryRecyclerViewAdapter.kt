/*
 * Adapts one category's list of ViewsMeta for a RecyclerView by forwarding create, bind and count
 * calls to RIQCustomViewsPresenter, keeping no state beyond the presenter, category name and list
 * it was built with.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.presenter.RIQCustomViewsPresenter
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta

class CategoryRecyclerViewAdapter(
    private val customViewsPresenter: RIQCustomViewsPresenter,
    private val category: String,
    private val currentCategoryViews: ArrayList<ViewsMeta>
) :
    RecyclerView.Adapter<CategoryRecyclerViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryRecyclerViewHolder {
        return customViewsPresenter.recyclerViewOnCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: CategoryRecyclerViewHolder, position: Int) {
        // Passes the stored category and list on every bind, because the presenter gets no other
        // way from this adapter to know which category it shows.
        customViewsPresenter.recyclerViewOnBindViewHolder(holder, position, category, currentCategoryViews)
    }

    override fun getItemCount(): Int {
        return customViewsPresenter.recyclerViewGetItemCount(currentCategoryViews)
    }

}
