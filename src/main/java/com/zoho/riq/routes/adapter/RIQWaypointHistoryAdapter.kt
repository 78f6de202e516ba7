/*
 * Adapter for the waypoint search-history list. Every RecyclerView callback forwards to the
 * presenter view, which creates the holders, binds them and reports the item count.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.adapter.RIQSearchHistoryHolder
import com.zoho.riq.routes.interactor.RIQSelectedModulePresenterView

/**
 * Rows use RIQSearchHistoryHolder from the main adapter package rather than a holder type of their
 * own in this package.
 */
class RIQWaypointHistoryAdapter(private val presenterView: RIQSelectedModulePresenterView) :
    RecyclerView.Adapter<RIQSearchHistoryHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQSearchHistoryHolder {
        return presenterView.searchHistoryViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return presenterView.getSearchHistoryItemsCount()
    }

    override fun onBindViewHolder(holder: RIQSearchHistoryHolder, position: Int) {

        presenterView.searchHistoryBindViewHolder(holder, position)
    }

}
