/*
 * Contract for a presenter serving two lists, stops and favourite places. Each list has its own
 * count and its own create and bind methods, taking a shared holder type.
 */
package com.zoho.riq.routes.interactor

import android.view.ViewGroup
import com.zoho.riq.routes.adapter.RIQStartEndStopsHolder

interface RIQStartEndStopsPresenterView {

    fun getFavPlaceCount():Int

    fun getStopsCount():Int

    fun createStopsViewHolder(parent: ViewGroup, viewType: Int): RIQStartEndStopsHolder

    fun createViewHolder(parent: ViewGroup, viewType: Int): RIQStartEndStopsHolder

    fun bindStopsViewHolder(viewHolder: RIQStartEndStopsHolder, position: Int)

    fun bindViewHolder(viewHolder: RIQStartEndStopsHolder, position: Int)

}
