/*
 * Row holder for the saved-routes list that looks up its child views once, when constructed, so
 * later binds only set content on cached references.
 */
package com.zoho.riq.routes.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class RIQSavedRoutesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var savedRouteItemTextView: TextView
    lateinit var savedRoutesItemSelectedImageView: ImageView
    lateinit var savedRoutesItemDateTextView: TextView
    lateinit var savedRoutesDot:ImageView
    lateinit var savedRoutesItemDivider: View
    /**
     * The lateinit fields are assigned here before any outside code can read them; reading one
     * without this step would throw UninitializedPropertyAccessException.
     */
    init {
        setupViews(itemView)
    }

    private fun setupViews(itemView: View) {
        savedRouteItemTextView = itemView.findViewById(R.id.saved_routes_item_text_view)
        savedRoutesItemSelectedImageView =
            itemView.findViewById(R.id.saved_routes_item_check_image_view)
        savedRoutesItemDateTextView = itemView.findViewById(R.id.saved_routes_items_date_view)
        savedRoutesItemDivider = itemView.findViewById(R.id.saved_routes_items_divider)
        savedRoutesDot=itemView.findViewById(R.id.dot_iv)
    }
}
