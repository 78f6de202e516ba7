/*
 * Lists the parent items of the owner search by forwarding each RecyclerView callback to the
 * search presenter. The same presenter sits behind the child-item adapter, so both levels share
 * one source.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.adapter.ViewsSearchParentItemViewHolder
import com.zoho.riq.routes.presenter.RIQRouteOwnerSearchPresenter

internal class RIQRouteOwnerSearchParentItemAdapter(private val routeOwnerSearchPresenter: RIQRouteOwnerSearchPresenter) : RecyclerView.Adapter<ViewsSearchParentItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchParentItemViewHolder {
        return routeOwnerSearchPresenter.onCreateParentItemViewHolder(parent, viewType)
    }

    /**
     * The presenter's parent count is read on each call, and the adapter holds no copy.
     */
    override fun getItemCount(): Int {
        return routeOwnerSearchPresenter.getParentItemCount()
    }

    override fun onBindViewHolder(holder: ViewsSearchParentItemViewHolder, position: Int) {
        routeOwnerSearchPresenter.onBindParentItemViewHolder(holder, position)
    }

}
