/*
 * Stops list adapter that uses the same presenter view type and holder as RIQStartEndStopsAdapter
 * but calls its stops-specific methods, so one presenter can serve both lists with separate
 * counts; rows come from createStopsViewHolder and bindStopsViewHolder.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.routes.interactor.RIQStartEndStopsPresenterView

class RIQStopsAdapter internal constructor(val riqStartEndStopsPresenterView: RIQStartEndStopsPresenterView) :
    RecyclerView.Adapter<RIQStartEndStopsHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQStartEndStopsHolder {

        return riqStartEndStopsPresenterView.createStopsViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: RIQStartEndStopsHolder, position: Int) {
        riqStartEndStopsPresenterView.bindStopsViewHolder(holder,position)
    }


    override fun getItemCount(): Int {
        return riqStartEndStopsPresenterView.getStopsCount()
    }

}
