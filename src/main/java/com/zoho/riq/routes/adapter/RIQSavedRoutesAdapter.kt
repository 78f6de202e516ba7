/*
 * Saved-routes list adapter that holds no data itself: holder creation, binding and row count all
 * come from the presenter view, so positions passed to bindSavedRoutesItemHolder range over 0
 * until the presenter's getItemCount.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.routes.interactor.RIQSavedRoutesPresenterView

class RIQSavedRoutesAdapter internal constructor(val riqSavedRoutesPresenterView: RIQSavedRoutesPresenterView) :
    RecyclerView.Adapter<RIQSavedRoutesViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQSavedRoutesViewHolder {
        return riqSavedRoutesPresenterView.createSavedRoutesItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holderMain: RIQSavedRoutesViewHolder, position: Int) {
        riqSavedRoutesPresenterView.bindSavedRoutesItemHolder(holderMain, position)
    }

    override fun getItemCount(): Int {
        return riqSavedRoutesPresenterView.getItemCount()
    }

}
