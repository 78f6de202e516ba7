/*
 * Backs the view-pager pages by forwarding count, holder creation and binding to the owner filter
 * presenter. The recycler-view adapter in this package uses the same presenter, so both draw from
 * one object.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.adapter.ViewPagerViewHolder
import com.zoho.riq.routes.presenter.RIQRouteOwnerFilterPresenter

internal class RIQRouteOwnerFilterViewPagerAdapter (private val routeOwnerFilterPresenter: RIQRouteOwnerFilterPresenter) : RecyclerView.Adapter<ViewPagerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerViewHolder {
        return routeOwnerFilterPresenter.viewPagerOnCreateViewHolder(parent, viewType)
    }

    /**
     * The page count comes from the presenter on every call, and the adapter keeps no copy.
     */
    override fun getItemCount(): Int {
        return routeOwnerFilterPresenter.viewPagerGetItemCount()
    }

    override fun onBindViewHolder(holder: ViewPagerViewHolder, position: Int) {
        routeOwnerFilterPresenter.viewPagerOnBindViewHolder(holder, position)
    }
}
