/*
 * Holds the name text and surrounding layout of one search-record row, found once when the holder
 * is constructed.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.R

internal class RIQSearchRecordHolder(itemView: View):RecyclerView.ViewHolder(itemView){

    lateinit var recordName: TextView
    lateinit var recordLayout: ConstraintLayout
    init {
        setupViews(itemView)
    }
    /**
     * Called from init, so both fields are set before the holder is used; each id must exist in
     * the inflated row.
     */
    private fun setupViews(view: View){
        recordName = view.findViewById(R.id.riq_records_name_text_view)
        recordLayout = view.findViewById(R.id.record_text_layout)
    }


}
