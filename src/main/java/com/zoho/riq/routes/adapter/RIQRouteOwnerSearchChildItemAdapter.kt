/*
 * Lists the child items of the owner search by handing count, holder creation and binding to the
 * search presenter, which also drives the parent-item adapter in this package.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.adapter.ViewsSearchChildItemViewHolder
import com.zoho.riq.routes.presenter.RIQRouteOwnerSearchPresenter

internal class RIQRouteOwnerSearchChildItemAdapter(private val routeOwnerSearchPresenter: RIQRouteOwnerSearchPresenter) : RecyclerView.Adapter<ViewsSearchChildItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchChildItemViewHolder {
        return routeOwnerSearchPresenter.onCreateChildItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewsSearchChildItemViewHolder, position: Int) {
        routeOwnerSearchPresenter.onBindChildItemViewHolder(holder, position)
    }

    /**
     * This is asked for afresh on each layout, so the presenter's child data alone decides the
     * list size.
     */
    override fun getItemCount(): Int {
        return routeOwnerSearchPresenter.getChildItemCount()
    }
}
