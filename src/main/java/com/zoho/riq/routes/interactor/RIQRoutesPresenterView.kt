/*
 * Declares the operations a routes-screen presenter exposes: list sizing, looking up a record by
 * position, creating and binding view holders, drag reordering, redrawing routes, and opening the
 * add-point, edit-record, origin/destination and create screens.
 */
package com.zoho.riq.routes.interactor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.model.Records
import com.zoho.riq.routes.model.RouteObject
import java.util.ArrayList

interface RIQRoutesPresenterView {

    fun getRoutesListingCount():Int

    /**
     * The result is nullable, so callers must handle a position that yields no record.
     */
    fun getRecord(position: Int): Records?

    fun getWaypointCount():Int

    /**
     * The return type is the base ViewHolder, letting implementations choose a concrete holder for
     * each viewType.
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int)

    /**
     * Drag callbacks with the same signatures as RIQItemTouchHelperContract.
     */
    fun onRowMoved(fromPosition: Int, toPosition: Int)

    fun onRowSelected(myViewHolder: RecyclerView.ViewHolder)

    fun onRowClear(myViewHolder: RecyclerView.ViewHolder)

    fun drawRoutes()

    fun getItemCount(): Int

    fun updateRoutesListView(recordsListing: ArrayList<RouteObject>, position: Int)

    fun isInProgressStopExist(): Int

    fun showAddpointFragment(selectedPos: Int, endDate: String?)

    fun showEditRouteRecordFragments(routeRecordSelected: Records, position: Int)

    fun showEditOriginDestinationDialog(existingRecord: Records?, title: String, actionType: String)

    fun loadCreateFragment(isAddtoRoute: Boolean, routeObj: ArrayList<RouteObject>)
}
