/*
 * Lists search results through RIQSearchRecordPresenterView. The base RecyclerView.ViewHolder type
 * lets the presenter return any holder kind for a viewType.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.main.interactor.RIQSearchRecordPresenterView

class RIQSearchRecordAdapter(val searchRecordPresenterView: RIQSearchRecordPresenterView) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return searchRecordPresenterView.searchRecordsCreateViewHolder(parent, viewType)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The holder arrives as the base type, so the presenter must cast it to the kind it created
    // for this position's view type.
    searchRecordPresenterView.searchRecordsBindHolder(holder, position)
  }

  override fun getItemCount(): Int {
    return  searchRecordPresenterView.getSearchRecordsCount()
  }
}
