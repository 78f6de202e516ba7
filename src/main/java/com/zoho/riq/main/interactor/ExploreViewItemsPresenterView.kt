package com.zoho.riq.main.interactor

import android.view.ViewGroup
import com.zoho.riq.main.adapter.RIQExploreViewItemsHolder

/**
 * Implemented by the presenter so an adapter can create and bind explore view rows; create may
 * return null.
 */
interface ExploreViewItemsPresenterView {
    /**
     * To create view holder for explore view component
     */
    fun createExploreViewItemHolder(parent: ViewGroup, viewType: Int): RIQExploreViewItemsHolder?

    /**
     * To bind view holder for explore view component
     */
    fun bindExploreViewItemHolder(holder: RIQExploreViewItemsHolder, position: Int)
}
