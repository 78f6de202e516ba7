/*
 * Holds the checkbox, label and container of one explore-view row, looking each one up once when
 * the holder is built so the presenter can bind rows without searching the view tree again.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.R

class RIQExploreViewItemsHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {

    lateinit var exploreViewItemLayout: ConstraintLayout
    lateinit var exploreViewItemCheckBox: CheckBox
    lateinit var exploreViewItemTextView: TextView


    init {
        // Assigns all three lateinit fields before any caller can read them.
        setupViews(itemView)
    }

    private fun setupViews(itemView: View) {
        exploreViewItemTextView = itemView.findViewById(R.id.explore_view_item_tv)
        exploreViewItemCheckBox = itemView.findViewById(R.id.explore_view_check_box)
        exploreViewItemLayout = itemView.findViewById(R.id.explore_view_item_layout)
    }

}
