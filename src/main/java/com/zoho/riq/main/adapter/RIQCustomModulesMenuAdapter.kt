/*
 * Feeds a RecyclerView of custom-module menu rows from the presenter view. Creating, binding and
 * counting rows each forward to it, so the adapter keeps no list of its own.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.routes.interactor.RIQSelectedModulePresenterView

class RIQCustomModulesMenuAdapter(private val presenterView: RIQSelectedModulePresenterView) :
    RecyclerView.Adapter<RIQCustomModulesMenuHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQCustomModulesMenuHolder {
        return presenterView.createCustomModulesMenuViewHolder(parent, viewType)
    }

    /**
     * The count is read from the presenter on each call, so the list size follows whatever the
     * presenter reports.
     */
    override fun getItemCount(): Int {
        return presenterView.getCustomModulesCount()
    }

    override fun onBindViewHolder(holder: RIQCustomModulesMenuHolder, position: Int) {
        presenterView.bindCustomModulesMenuViewHolder(holder, position)
    }

}
