/*
 * Shows the route-type choices as a list. The nested holder finds a label, a selection mark and a
 * container in each row, while creating, binding and counting rows are all left to the selection
 * presenter.
 */
package com.zoho.riq.routes.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R
import com.zoho.riq.routes.presenter.RIQRouteTypeSelectionPresenter

class RIQRouteTypeSelectionAdapter(val riqRouteTypeSelectionPresenter: RIQRouteTypeSelectionPresenter) :
    RecyclerView.Adapter<RIQRouteTypeSelectionAdapter.RIQRouteTypeSelectionHolder>() {

    /**
     * The fields are nullable but are set in the constructor. A missing id makes the cast throw
     * there instead of leaving a field null.
     */
    class RIQRouteTypeSelectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recordName: TextView? = null
        var recordNameSelectedIV: ImageView? = null
        var recordsNameLayout: RelativeLayout? = null

        init {
            initViews(itemView)
        }

        /**
         * This is public, so calling it again looks the views up afresh and replaces all three
         * fields.
         */
        fun initViews(view: View){
            recordName = view.findViewById<View>(R.id.riq_records_per_page_holder_tv) as TextView
            recordNameSelectedIV = view.findViewById<View>(R.id.riq_records_per_page_holder_iv) as ImageView
            recordsNameLayout = view.findViewById<View>(R.id.riq_records_per_page_holder_layout) as RelativeLayout
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQRouteTypeSelectionHolder {
        return riqRouteTypeSelectionPresenter.createHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: RIQRouteTypeSelectionHolder, position: Int) {
        riqRouteTypeSelectionPresenter.bindHolder(holder,position)
    }

    /**
     * Reads the presenter's count property on every call, so the list size follows it directly.
     */
    override fun getItemCount(): Int {
        return riqRouteTypeSelectionPresenter.count
    }
}
