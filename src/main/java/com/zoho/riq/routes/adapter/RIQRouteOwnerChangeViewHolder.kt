/*
 * Caches the views of one row in the owner-change list. They are found once, when the holder is
 * built, so the presenter's bind step only has to set their content.
 */
package com.zoho.riq.routes.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class RIQRouteOwnerChangeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var userNameTV: TextView
    lateinit var selectedUserIV : ImageView
    lateinit var userRoleTV : TextView
    lateinit var userMailTV : TextView
    lateinit var itemDivider : View
    lateinit var dotIV : ImageView

    init {
        setupViews(itemView)
    }

    /**
     * Each id must exist in the inflated row with the type it is cast to. Otherwise the lookup
     * returns null and the cast throws during construction.
     */
    private fun setupViews(view: View) {
        userNameTV = view.findViewById<View>(R.id.user_name_tv) as TextView
        selectedUserIV = view.findViewById<View>(R.id.selected_user_iv) as ImageView
        userRoleTV = view.findViewById<View>(R.id.user_role) as TextView
        userMailTV = view.findViewById<View>(R.id.user_owner_mail) as TextView
        itemDivider = view.findViewById<View>(R.id.items_divider) as View
        dotIV = view.findViewById<View>(R.id.dot_iv) as ImageView
    }
}
