/*
 * Feeds a RecyclerView from an RIQRecordDetailsPresenterView. The adapter keeps no data of its
 * own, so creating holders, binding a position and reporting the row count are all handed to that
 * interface.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.interactor.RIQRecordDetailsPresenterView

class RIQRecordDetailsRouteIQInfoAdapter(val recordDetailsPresenterView: RIQRecordDetailsPresenterView) :
    RecyclerView.Adapter<RIQRecordDetailsViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RIQRecordDetailsViewHolder {
        return recordDetailsPresenterView.createRecordDetailsRouteIQInfoViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RIQRecordDetailsViewHolder, position: Int) {
        recordDetailsPresenterView.bindRecordDetailsRouteIQInfoViewHolder(
            holder,
            position
        )
    }

    override fun getItemCount(): Int {
        // The count comes from the presenter view on each call, so it must agree with the
        // positions bindRecordDetailsRouteIQInfoViewHolder can bind.
        return recordDetailsPresenterView.getRecordDetailsRouteIQInfoSize()
    }

}
