/*
 * Supplies pages to a pager through RecyclerView.Adapter by delegating page creation, binding and
 * count to RIQCustomViewsPresenter, which holds all page data.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.presenter.RIQCustomViewsPresenter

class CustomViewsViewPagerAdapter(private val customViewsPresenter: RIQCustomViewsPresenter): RecyclerView.Adapter<ViewPagerViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerViewHolder {

        return customViewsPresenter.viewPagerOnCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewPagerViewHolder,position: Int) {
        customViewsPresenter.viewPagerOnBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        // The count takes no argument, so it is read from the presenter's own state whenever the
        // pager asks.
        return customViewsPresenter.viewPagerGetItemCount()
    }

}
