/*
 * Drives the owner-change list by passing each RecyclerView callback straight to the presenter
 * view, which supplies the row count, creates the holders and binds each position.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.routes.interactor.RIQRouteOwnerChangePresenterView

internal class RIQRouteOwnerChangeAdapter(val routeOwnerChangePresenterView: RIQRouteOwnerChangePresenterView) : RecyclerView.Adapter<RIQRouteOwnerChangeViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQRouteOwnerChangeViewHolder {
        return routeOwnerChangePresenterView.createItemHolder(parent, viewType)
    }

    /**
     * This is asked for afresh each time, and the adapter caches nothing.
     */
    override fun getItemCount(): Int {
        return routeOwnerChangePresenterView.getItemCount()
    }

    override fun onBindViewHolder(holder: RIQRouteOwnerChangeViewHolder, position: Int) {
        routeOwnerChangePresenterView.bindItemHolder(holder, position)
    }
}
