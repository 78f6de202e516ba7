/*
 * Backs the address section of a record details screen by delegating view holder creation, binding
 * and the item count to the given presenter view, so that interface decides what each row shows.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.main.interactor.RIQRecordDetailsPresenterView

class RIQRecordDetailsAddressInfoAdapter(val recordDetailsPresenterView: RIQRecordDetailsPresenterView) : RecyclerView.Adapter<RIQRecordDetailsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQRecordDetailsViewHolder {
        return this.recordDetailsPresenterView.createRecordDetailsAddressInfoViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RIQRecordDetailsViewHolder, position: Int) {
        this.recordDetailsPresenterView.bindRecordDetailsAddressInfoViewHolder(holder, position)
    }

    /**
     * Read on each call, so the presenter's current size bounds the positions passed to binding.
     */
    override fun getItemCount(): Int {
        return this.recordDetailsPresenterView.getRecordDetailsAddressInfoSize()
    }

}
