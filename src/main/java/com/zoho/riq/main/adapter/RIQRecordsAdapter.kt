/*
 * Drives a RecyclerView entirely through RIQRecordsPresenterView. Creating, binding, counting,
 * view types and item ids all come from that interface, so the presenter alone decides what each
 * row looks like and what it shows.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.interactor.RIQRecordsPresenterView

class RIQRecordsAdapter (private val riqRecordsPresenterView: RIQRecordsPresenterView): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return riqRecordsPresenterView.createRecordsViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
       riqRecordsPresenterView.bindRecordsViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return riqRecordsPresenterView.getRecordsCount()
    }

    override fun getItemViewType(position: Int): Int {
        // The value returned here is what RecyclerView later passes to onCreateViewHolder as
        // viewType, so the presenter's view types and its holder creation must agree.
        return riqRecordsPresenterView.getItemViewType(position)
    }

    override fun getItemId(position: Int): Long {
        // RecyclerView uses these ids only when stable ids are turned on for the adapter.
        return riqRecordsPresenterView.getItemId(position)
    }

}
