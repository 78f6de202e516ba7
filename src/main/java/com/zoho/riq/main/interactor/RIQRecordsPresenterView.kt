/*
 * Declares what a list adapter asks of its presenter: counts, view type, ID and record by
 * position, then creating and binding two row kinds, record rows and search-history rows, each
 * with its own holder type.
 */
package com.zoho.riq.main.interactor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.adapter.RIQSearchHistoryHolder
import com.zoho.riq.main.model.Records

interface RIQRecordsPresenterView {


    fun getItemViewType(position: Int): Int
    fun getItemId(position: Int): Long
    fun getCount(): Int
    fun getRecordsCount(): Int
    fun getRecord(position: Int): Records

    fun bindRecordsViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    fun searchHistoryBindViewHolder(holder: RIQSearchHistoryHolder, position: Int)

    fun createRecordsViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    fun createSearchHistoryViewHolder(parent: ViewGroup, viewType: Int): RIQSearchHistoryHolder

}
