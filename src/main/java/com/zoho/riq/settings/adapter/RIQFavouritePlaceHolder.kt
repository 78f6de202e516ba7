/*
 * Holds the views of one favourite place row, looked up once when the holder is built so binding
 * code can set them directly.
 */
package com.zoho.riq.settings.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class RIQFavouritePlaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var favouritePlaceContentNameTV: TextView
    lateinit var defStart: ImageView
    lateinit var defEnd: ImageView
    lateinit var moreImg: ImageView
    lateinit var favouritePlaceContentLayout: RelativeLayout
    lateinit var favPlaceAddress: TextView

    /**
     * Runs during construction, so all six lateinit fields are assigned before any bind reads
     * them; reading one earlier would throw.
     */
    init {
        setViews(view = itemView)
    }

    private fun setViews(view: View) {
        favouritePlaceContentLayout = view.findViewById(R.id.over_all_layout)
        favouritePlaceContentNameTV = view.findViewById(R.id.fav_place_name)
        defStart = view.findViewById(R.id.fav_place_def_start)
        defEnd = view.findViewById(R.id.fav_place_def_end)
        moreImg = view.findViewById(R.id.more_icon)
        favPlaceAddress = view.findViewById(R.id.fav_place_address)
    }
}
