/*
 * Drag-to-reorder callbacks for a row being moved, picked up or released in a RecyclerView.
 */
package com.zoho.riq.routes.interactor

import androidx.recyclerview.widget.RecyclerView

interface RIQItemTouchHelperContract {
    fun onRowMoved(fromPosition: Int, toPosition: Int)
    fun onRowSelected(myViewHolder: RecyclerView.ViewHolder)
    fun onRowClear(myViewHolder: RecyclerView.ViewHolder)
}
