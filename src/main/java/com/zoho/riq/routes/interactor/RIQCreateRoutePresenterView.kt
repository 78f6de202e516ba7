/*
 * Contract for an adapter's presenter on the create-route screen: item count, creating holders and
 * binding them by position.
 */
package com.zoho.riq.routes.interactor

import android.view.ViewGroup
import com.zoho.riq.routes.adapter.RIQCreateRouteHolder

interface RIQCreateRoutePresenterView {

    fun getItemCount(): Int

    fun createRoutesItemHolder(parent: ViewGroup, viewType: Int): RIQCreateRouteHolder

    fun bindItemViewHolder(holder: RIQCreateRouteHolder, position: Int)

}
