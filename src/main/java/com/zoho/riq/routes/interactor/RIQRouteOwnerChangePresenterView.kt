/*
 * Contract for an adapter's presenter on the route-owner change list: item count, creating holders
 * and binding each by position.
 */
package com.zoho.riq.routes.interactor

import android.view.ViewGroup
import com.zoho.riq.routes.adapter.RIQRouteOwnerChangeViewHolder

interface RIQRouteOwnerChangePresenterView {
    fun getItemCount(): Int

    fun createItemHolder(parent: ViewGroup, viewType: Int): RIQRouteOwnerChangeViewHolder

    fun bindItemHolder(holder: RIQRouteOwnerChangeViewHolder, position: Int)
}
