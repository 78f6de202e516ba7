/*
 * Feeds the main menu's secondary items to a RecyclerView through the secondary-item methods of
 * MainMenuItemsPresenterView, sharing MainMenuItemsViewHolder with the primary adapter, so both
 * lists use the same holder fields while the presenter picks the content for each list.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.interactor.MainMenuItemsPresenterView

class MainMenuSecondaryItemsAdapter(val mainMenuItemsPresenterView: MainMenuItemsPresenterView) : RecyclerView.Adapter<MainMenuItemsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainMenuItemsViewHolder {
        return mainMenuItemsPresenterView.createMenuSecondaryItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holderMain: MainMenuItemsViewHolder, position: Int) {

        mainMenuItemsPresenterView.bindMenuSecondaryItemHolder(holderMain, position)

    }

    override fun getItemCount(): Int {
        return mainMenuItemsPresenterView.getMenuSecondaryItemCount()
    }
}
