/*
 * Shows search-history entries by delegating each RecyclerView callback to an
 * RIQRecordsPresenterView, which creates RIQSearchHistoryHolder rows, reports the count and fills
 * each row.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.main.interactor.RIQRecordsPresenterView

internal class RIQSearchHistoryAdapter(private val riqSearchRecordPresenterView: RIQRecordsPresenterView) :RecyclerView.Adapter<RIQSearchHistoryHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQSearchHistoryHolder {
    return riqSearchRecordPresenterView.createSearchHistoryViewHolder(parent, viewType)
  }

  override fun getItemCount(): Int {
    // RecyclerView asks for positions from 0 up to this count minus one, so every one of them must
    // be bindable by searchHistoryBindViewHolder.
    return riqSearchRecordPresenterView.getCount()
  }

  override fun onBindViewHolder(holder: RIQSearchHistoryHolder, position: Int) {
    riqSearchRecordPresenterView.searchHistoryBindViewHolder(holder, position)
  }

}
