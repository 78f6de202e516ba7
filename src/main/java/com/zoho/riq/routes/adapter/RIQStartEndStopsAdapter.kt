/*
 * Start/end places list adapter that delegates holder creation and binding to the presenter view's
 * generic methods; the row count comes from getFavPlaceCount, which must match the positions
 * bindViewHolder accepts.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.routes.interactor.RIQStartEndStopsPresenterView

class RIQStartEndStopsAdapter internal constructor(val riqStartEndStopsPresenterView: RIQStartEndStopsPresenterView) :
    RecyclerView.Adapter<RIQStartEndStopsHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQStartEndStopsHolder {

        return riqStartEndStopsPresenterView.createViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holderMain: RIQStartEndStopsHolder, position: Int) {
        riqStartEndStopsPresenterView.bindViewHolder(holderMain,position)
    }


    override fun getItemCount(): Int {
        return riqStartEndStopsPresenterView.getFavPlaceCount()
    }

}
