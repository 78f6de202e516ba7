/*
 * Caches the two text views of a record-details row once, when the holder is built.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class RIQRecordDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var recordName: TextView
    lateinit var recordName_value: TextView

    init {
        setupViews(itemView)
    }

    private fun setupViews(view: View) {
        // These casts throw if the inflated row lacks record_name or record_name_value, so the
        // presenter must inflate a layout that contains both.
        recordName= view.findViewById(R.id.record_name) as TextView
        recordName_value= view.findViewById(R.id.record_name_value) as TextView

    }
}
