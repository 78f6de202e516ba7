/*
 * Row holder for one record in the selected-module list. It keeps the record name, the row and
 * text layouts, two subtext labels and an info icon.
 */
package com.zoho.riq.routes.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class RIQSelectedModuleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var recordName: TextView
    lateinit var recordLayout: ConstraintLayout
    lateinit var mainTextLayout: ConstraintLayout
    lateinit var subtextLayout: ConstraintLayout
    lateinit var primarySubtextTv: TextView
    lateinit var secondarySubtextTv: TextView
    lateinit var infoIv: ImageView

    /**
     * Each view is looked up once, when the holder is built, so later binds reuse these references
     * instead of searching the row's view tree again. Because the fields are lateinit, this lookup
     * must run before any field is read.
     */
    init {
        setupViews(itemView)
    }

    private fun setupViews(view: View) {
        recordName = view.findViewById(R.id.riq_records_name_text_view)
        recordLayout  = view.findViewById(R.id.searched_record_layout)
        mainTextLayout = view.findViewById(R.id.record_text_layout)
        subtextLayout = view.findViewById(R.id.subtext_layout)
        primarySubtextTv = view.findViewById(R.id.primary_subtext_tv)
        secondarySubtextTv = view.findViewById(R.id.secondary_subtext_tv)
        infoIv = view.findViewById(R.id.info_iv)
    }
}
