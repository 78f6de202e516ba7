/*
 * Holds the views of one create-route row. Each view is looked up once, when the holder is built,
 * so binding code can reach them through fields instead of searching the row again.
 */
package com.zoho.riq.routes.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class RIQCreateRouteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var mainLayout: RelativeLayout
    lateinit var durationLayout: LinearLayout
    lateinit var recordName: TextView
    lateinit var duration: TextView
    lateinit var deleteBtn: ImageView
    lateinit var dropDown: ImageView

    /**
     * Runs during construction, so every lateinit field is set before the holder can be bound.
     */
    init {
        setupViews(itemView)
    }

    private fun setupViews(view: View) {
        // The inflated row must contain each of these ids with the matching view type. A missing
        // id gives null, and the cast to a non-null type then throws.
        mainLayout = view.findViewById<View>(R.id.main_layout) as RelativeLayout
        durationLayout = view.findViewById<View>(R.id.duration_layout) as LinearLayout
        recordName = view.findViewById<View>(R.id.record_name) as TextView
        duration = view.findViewById<View>(R.id.duration) as TextView
        deleteBtn = view.findViewById<View>(R.id.delete_waypoint) as ImageView
        dropDown = view.findViewById<View>(R.id.drop_down) as ImageView
    }

}
