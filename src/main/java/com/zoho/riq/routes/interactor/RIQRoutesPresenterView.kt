package com.zoho.riq.routes.interactor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.model.Records

interface RIQRoutesPresenterView {

    fun getRoutesListingCount():Int

    /**
     * Nullable, so callers must handle a position that has no record.
     */
    fun getRecord(position: Int): Records?

    fun getWaypointCount():Int

    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int)

    /**
     * Drag callbacks with the same signatures as RIQItemTouchHelperContract; view holders may be
     * null.
     */
    fun onRowMoved(fromPosition: Int, toPosition: Int)

    fun onRowSelected(myViewHolder: RecyclerView.ViewHolder?)

    fun onRowClear(myViewHolder: RecyclerView.ViewHolder?)

    fun drawRoutes()
}
