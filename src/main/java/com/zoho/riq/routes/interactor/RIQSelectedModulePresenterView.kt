/*
 * Declares the callbacks a presenter supplies so RecyclerView adapters can delegate holder
 * creation, binding and item counts for three lists: a custom modules menu, a selected module's
 * records and search history. Each create and bind pair goes with the count method for its own
 * list.
 */
package com.zoho.riq.routes.interactor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.adapter.RIQCustomModulesMenuHolder
import com.zoho.riq.main.adapter.RIQSearchHistoryHolder
import com.zoho.riq.main.model.Records

interface RIQSelectedModulePresenterView {

    fun bindCustomModulesMenuViewHolder(holder: RIQCustomModulesMenuHolder, position: Int)

    fun createCustomModulesMenuViewHolder(parent: ViewGroup, viewType: Int): RIQCustomModulesMenuHolder

    fun selectedModuleAdapterCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    fun selectedModuleAdapterBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    fun getCustomModulesCount(): Int

    fun searchHistoryBindViewHolder(holder: RIQSearchHistoryHolder, position: Int)

    fun searchHistoryViewHolder(parent: ViewGroup, viewType: Int): RIQSearchHistoryHolder

    fun getModuleRecordsCount(): Int

    fun getRecord(position: Int): Records

    fun getSearchHistoryItemsCount(): Int
}
