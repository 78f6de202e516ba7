/*
 * Declares the presenter side of a search list: counts, records by position, and separate create
 * and bind calls for search-result rows and search-history rows, with no view-type or ID lookup.
 */
package com.zoho.riq.main.interactor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.adapter.RIQSearchHistoryHolder
import com.zoho.riq.main.model.Records

interface RIQSearchRecordPresenterView {


    fun getCount(): Int


    fun getSearchRecordsCount(): Int
    fun getRecord(position: Int): Records

    fun searchRecordsBindHolder(holder: RecyclerView.ViewHolder, position: Int)
    fun searchHistoryBindViewHolder(holder: RIQSearchHistoryHolder, position: Int)

    fun searchRecordsCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    fun createSearchHistoryViewHolder(parent: ViewGroup, viewType: Int): RIQSearchHistoryHolder

}
