/*
 * Caches the card and text views of one pagination item so binding code can set them without
 * repeated lookups.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class PaginationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var paginationTextView: TextView

    lateinit var paginationCardView: CardView

    init {
        setupViews(itemView)
    }

    /**
     * Runs from init, so both lateinit fields are set before any bind.
     */
    fun setupViews(view: View){
        paginationCardView = view.findViewById<CardView>(R.id.pagination_card_view)
        paginationTextView = view.findViewById<TextView>(R.id.pagination_text_view)
    }

}
