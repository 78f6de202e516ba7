/*
 * Backs the general information section of a record details screen, sending each callback to the
 * presenter view's info methods instead of the address ones the address adapter uses.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.main.interactor.RIQRecordDetailsPresenterView

class RIQRecordDetailsInfoAdapter(val recordDetailsPresenterView: RIQRecordDetailsPresenterView) : RecyclerView.Adapter<RIQRecordDetailsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQRecordDetailsViewHolder {
        return this.recordDetailsPresenterView.createRecordDetailsInfoViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RIQRecordDetailsViewHolder, position: Int) {
        this.recordDetailsPresenterView.bindRecordDetailsInfoViewHolder(holder, position)
    }

    /**
     * Positions passed to binding run from 0 to this value minus one.
     */
    override fun getItemCount(): Int {
        return this.recordDetailsPresenterView.getRecordDetailsInfoSize()
    }

}
