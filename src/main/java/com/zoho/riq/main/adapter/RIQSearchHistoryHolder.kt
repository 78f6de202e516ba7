/*
 * Caches the layout and text view of one search-history row, looked up once in the constructor so
 * that later binding reuses them.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.R

class RIQSearchHistoryHolder(itemView: View): RecyclerView.ViewHolder(itemView){

  lateinit var searchHistoryLayout: LinearLayout
  lateinit var searchHistoryTextView: TextView
  init {
    setupViews(itemView)
  }

  /**
   * Both ids must be present in the row layout this holder is built from.
   */
  private fun setupViews(view: View){
    searchHistoryLayout = view.findViewById(R.id.search_items_layout)
    searchHistoryTextView = view.findViewById(R.id.search_text_view)
  }

}
