/*
 * Row holder shared by the start/end list adapter and the stops adapter: it finds the row's
 * layout, name and address texts, marker icon, start and end images, tick image and vertical line
 * once at construction, and the presenter's bind methods then set them per row.
 */
package com.zoho.riq.routes.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class RIQStartEndStopsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var favouritePlaceContentNameTV: TextView
    lateinit var favouritePlaceContentAddressTV: TextView

    private val TAG = "RIQFavPlaceHolder"
    lateinit var defStart: ImageView
    lateinit var defEnd: ImageView
    lateinit var moduleIcon: ImageView
    lateinit var favouritePlaceContentLayout: RelativeLayout
    lateinit var verticalLine: View
    lateinit var tickIV: ImageView

    init {
        setViews(itemView)
    }

    /**
     * Each lateinit field is filled here, from the init block, so none is read before assignment.
     */
    private fun setViews(itemView: View) {
        favouritePlaceContentLayout = itemView.findViewById(R.id.over_all_layout)
        favouritePlaceContentNameTV = itemView.findViewById(R.id.fav_place_name)
        moduleIcon = itemView.findViewById(R.id.marker_icon)
        favouritePlaceContentAddressTV = itemView.findViewById(R.id.fav_place_address)
        defStart = itemView.findViewById(R.id.fav_place_def_start)
        defEnd = itemView.findViewById(R.id.fav_place_def_end)
        tickIV = itemView.findViewById(R.id.tick_image_view)
        verticalLine = itemView.findViewById(R.id.view)
    }
}
