/*
 * Connects the saved-filters list to a RecyclerView by passing creation, binding and item count on
 * to RIQSavedFiltersPresenter, which holds the rows' data.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.main.presenter.RIQSavedFiltersPresenter

internal class RIQSavedFiltersRecyclerViewAdapter(private val savedFiltersPresenter: RIQSavedFiltersPresenter):
  RecyclerView.Adapter<CategoryRecyclerViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryRecyclerViewHolder {
    return savedFiltersPresenter.recyclerViewOnCreateViewHolder(parent, viewType)
  }

  override fun onBindViewHolder(holder: CategoryRecyclerViewHolder, position: Int) {
    savedFiltersPresenter.recyclerViewOnBindViewHolder(holder, position)
  }

  override fun getItemCount(): Int {
    // The count is read from the presenter on each call, so the presenter must notify this adapter
    // after its data changes for rows to refresh.
    return savedFiltersPresenter.recyclerViewGetItemCount()
  }

}
