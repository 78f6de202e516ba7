package com.zoho.riq.main.interactor

import android.view.ViewGroup
import com.zoho.riq.main.adapter.MainMenuItemsViewHolder

/**
 * Presenter side of the main menu. Primary and secondary items each have their own count, create
 * and bind calls, and either create call may return null.
 */
interface MainMenuItemsPresenterView {
    /**
     * To get # of items in menu items primary items
     */
    fun getMenuPrimaryItemCount(): Int

    /**
     * To create view holder for menu primary items
     */
    fun createMenuPrimaryItemHolder(parent: ViewGroup, viewType: Int): MainMenuItemsViewHolder

    /**
     * To bind data to view holder of menu primary items
     */
    fun bindMenuPrimaryItemHolder(holder: MainMenuItemsViewHolder, position: Int)

    /**
     * To get # of items in menu items secondary items
     */
    fun getMenuSecondaryItemCount(): Int

    /**
     * To create view holder for menu secondary items
     */
    fun createMenuSecondaryItemHolder(parent: ViewGroup, viewType: Int): MainMenuItemsViewHolder

    /**
     * To bind data to view holder of menu secondary items
     */
    fun bindMenuSecondaryItemHolder(holder: MainMenuItemsViewHolder, position: Int)
}
