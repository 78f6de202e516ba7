/*
 * Adapter for the list of selected-module records. Creating, binding and counting rows all forward
 * to the presenter view, which owns the records.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.routes.interactor.RIQSelectedModulePresenterView

class RIQSelectedModuleAdapter(val selectionPresenterView: RIQSelectedModulePresenterView) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The return type is the base ViewHolder, so the presenter may hand back different holder
     * types depending on viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return selectionPresenterView.selectedModuleAdapterCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        selectionPresenterView.selectedModuleAdapterBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return selectionPresenterView.getModuleRecordsCount()
    }
}
