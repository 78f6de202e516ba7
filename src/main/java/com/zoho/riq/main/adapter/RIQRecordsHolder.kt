/*
 * Caches every view of one record row once, at construction. The presenter's bind code can then
 * fill the texts and show or hide the tick, date block, subtext and icon for each position without
 * searching the layout again.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class RIQRecordsHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    /**
     * Each field is lateinit but assigned in init through setupViews, so all of them are set
     * before the holder is handed back to RecyclerView.
     */
    lateinit var recordsLayout: ConstraintLayout
    lateinit var recordsName: TextView
    lateinit var recordsDistance: TextView
    lateinit var recordsSelectedTick: ImageView
    lateinit var dealsMonthText: TextView
    lateinit var dealsDateText: TextView
    lateinit var dealsDateLayout: LinearLayout
    lateinit var recordPrimarySubtextTV: TextView
    lateinit var recordSecondarySubtextTV: TextView
    lateinit var subtextLayout: ConstraintLayout
    lateinit var nonMappableIcon:ImageView

    init {
        setupViews(itemView)
    }

    /**
     * Runs once per holder with the row's root view. Every id looked up here must exist in the
     * inflated row layout.
     */
    private fun setupViews(view: View) {
        // The as casts throw if the view is missing or is not of the cast type.
        recordsLayout =
            view.findViewById(R.id.riq_records_element_layout) as ConstraintLayout
        recordsName =
            view.findViewById(R.id.riq_records_name_text_view) as TextView
        recordsDistance =
            view.findViewById(R.id.riq_records_distance_text_view) as TextView
        recordsSelectedTick =
            view.findViewById(R.id.riq_record_selected_icon_image_view) as ImageView
        dealsMonthText =
            view.findViewById(R.id.riq_deals_date_month_text_view) as TextView
        dealsDateText =
            view.findViewById(R.id.riq_deals_date_day_text_view) as TextView
        dealsDateLayout =
            view.findViewById<LinearLayout>(R.id.riq_deals_date_layout)
        recordPrimarySubtextTV =
            view.findViewById<TextView>(R.id.primary_subtext_tv)
        recordSecondarySubtextTV =
            view.findViewById<TextView>(R.id.secondary_subtext_tv)
        subtextLayout =
            view.findViewById<ConstraintLayout>(R.id.subtext_layout)
        nonMappableIcon = view.findViewById<ImageView>(R.id.non_mappable_icon)
    }
}
