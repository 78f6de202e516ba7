/*
 * Backs a RecyclerView of CategoryRecyclerViewHolder rows by handing count, holder creation and
 * binding to the owner filter presenter. The view-pager adapter in this package delegates to the
 * same presenter.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.adapter.CategoryRecyclerViewHolder
import com.zoho.riq.routes.presenter.RIQRouteOwnerFilterPresenter

internal class RIQRouteOwnerFilterRecyclerViewAdapter (private val routeOwnerFilterPresenter: RIQRouteOwnerFilterPresenter) : RecyclerView.Adapter<CategoryRecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryRecyclerViewHolder {
        return routeOwnerFilterPresenter.recyclerViewOnCreateViewHolder(parent,viewType)
    }

    /**
     * Returns whatever the presenter reports at call time, and nothing is stored here.
     */
    override fun getItemCount(): Int {
        return routeOwnerFilterPresenter.recyclerViewGetItemCount()
    }

    override fun onBindViewHolder(holder: CategoryRecyclerViewHolder, position: Int) {
        routeOwnerFilterPresenter.recyclerViewOnBindViewHolder(holder,position)
    }
}
