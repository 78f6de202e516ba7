package com.zoho.riq.main.interactor

import android.view.ViewGroup
import com.zoho.riq.main.adapter.PaginationViewHolder

/**
 * Presenter calls the main screen relies on: the portal check, the pagination strip's holders, and
 * the module and range counts.
 */
interface MainPresenterView {
    /**
     * To notify portal is chosen
     */
    fun portalChosenCheck()

    /**
     * To create pagination view holder
     */
    fun createPaginationViewHolder(parent: ViewGroup, viewType: Int): PaginationViewHolder

    /**
     * To bind data to pagination view holder
     */
    fun bindPaginationViewHolder(holder: PaginationViewHolder, position: Int)

    /**
     * To get modules count
     */
    fun getModulesCount(): Int

    /**
     * To get updated range count
     */
    fun getRangeCount(): Int
}
