/*
 * Drives the saved-filter pages from the same RIQSavedFiltersPresenter. Each page is bound through
 * a ViewPagerViewHolder, and the adapter keeps no state of its own.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.main.presenter.RIQSavedFiltersPresenter

internal class RIQSavedFiltersViewPagerAdapter(private val savedFiltersPresenter: RIQSavedFiltersPresenter): RecyclerView.Adapter<ViewPagerViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerViewHolder {
    return savedFiltersPresenter.viewPagerOnCreateViewHolder(parent, viewType)
  }

  override fun onBindViewHolder(holder: ViewPagerViewHolder, position: Int) {
    // The position is passed on unchanged, so the presenter's ordering decides which page appears
    // at each index.
    savedFiltersPresenter.viewPagerOnBindViewHolder(holder, position)
  }

  override fun getItemCount(): Int {
    return savedFiltersPresenter.viewPagerGetItemCount()
  }

}
