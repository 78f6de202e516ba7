/*
 * Holds the views of one compact route row for a RecyclerView adapter. Each view is looked up once
 * when the holder is constructed, so later binding reads these fields instead of calling
 * findViewById.
 */
package com.zoho.riq.tempUtil

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class CompactRouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var route_ItemLayout : RelativeLayout
    lateinit var recordName: TextView
    lateinit var route_order: TextView
    lateinit var route_time: TextView
    lateinit var route_swap: ImageView
    lateinit var delete_route_item: ImageView
    lateinit var routeItemLayout: RelativeLayout
    lateinit var compact_addway_point: LinearLayout




    /**
     * Runs during construction, so every lateinit field is assigned before the holder is used. If
     * an id is absent from the row layout, the non-null cast fails here.
     */
    init {
        setupViews(itemView)
    }

    private fun setupViews(itemView: View) {

        recordName  = itemView.findViewById<View>(R.id.routes_record_name) as TextView
        route_order = itemView.findViewById<View>(R.id.route_order) as TextView
        route_time  =  itemView.findViewById<View>(R.id.route_time) as TextView
        route_swap = itemView.findViewById<View>(R.id.route_swap) as ImageView
        delete_route_item = itemView.findViewById<View>(R.id.delete_route_item) as ImageView
        // The names cross over: routeItemLayout takes R.id.route_ItemLayout, while
        // route_ItemLayout takes R.id.route_outer_layer.
        routeItemLayout = itemView.findViewById<View>(R.id.route_ItemLayout) as RelativeLayout
        route_ItemLayout = itemView.findViewById<View>(R.id.route_outer_layer) as RelativeLayout
        // Bound to the view with id R.id.linear.
        compact_addway_point = itemView.findViewById<View>(R.id.linear) as LinearLayout

    }

}
