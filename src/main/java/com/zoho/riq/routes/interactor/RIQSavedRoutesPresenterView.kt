/*
 * Contract for an adapter's presenter on the saved-routes list: item count, creating holders and
 * binding each by position.
 */
package com.zoho.riq.routes.interactor

import android.view.ViewGroup
import com.zoho.riq.routes.adapter.RIQSavedRoutesViewHolder

interface RIQSavedRoutesPresenterView {
    fun getItemCount(): Int

    fun createSavedRoutesItemHolder(parent: ViewGroup, viewType: Int): RIQSavedRoutesViewHolder

    fun bindSavedRoutesItemHolder(holder: RIQSavedRoutesViewHolder, position: Int)
}
