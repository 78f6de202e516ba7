/*
 * Adapter that keeps no row data of its own: creating, binding and counting rows, plus the drag
 * callbacks of the item-touch contract, are all passed straight to the presenter view, so the
 * presenter owns the list and its count must cover every position it is asked to bind.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.zoho.riq.routes.interactor.RIQItemTouchHelperContract
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView

class RIQRoutesAdapter internal constructor(private val routesPresenterView: RIQRoutesPresenterView) :
    RecyclerView.Adapter<ViewHolder>(), RIQItemTouchHelperContract {
    val TAG = "RIQRoutesAdapter"

    companion object {
        const val CLASSIC = 0
        const val COMPACT = 1
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return routesPresenterView.createViewHolder(parent, viewType)
    }

    /**
     * Every row reports type 0, the CLASSIC value, so createViewHolder is never handed COMPACT
     * from this adapter.
     */
    override fun getItemViewType(position: Int): Int {
        return 0

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        routesPresenterView.bindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return routesPresenterView.getRoutesListingCount()
    }

    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        routesPresenterView.onRowMoved(fromPosition, toPosition)
    }

    override fun onRowSelected(myViewHolder: ViewHolder) {
        routesPresenterView.onRowSelected(myViewHolder)
    }

    override fun onRowClear(myViewHolder: ViewHolder) {
        routesPresenterView.onRowClear(myViewHolder)
    }

     /**
      * The waypoint count is asked of the presenter separately from getItemCount.
      */
     fun wayPointCount(): Int {
        return routesPresenterView.getWaypointCount()
    }
}
