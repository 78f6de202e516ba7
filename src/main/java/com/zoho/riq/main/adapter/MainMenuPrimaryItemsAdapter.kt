/*
 * Feeds the main menu's primary items to a RecyclerView by delegating holder creation, binding and
 * item count to the primary-item methods of MainMenuItemsPresenterView, so the item list lives
 * behind that interface and not in the adapter.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.interactor.MainMenuItemsPresenterView

class MainMenuPrimaryItemsAdapter(val mainMenuItemsPresenterView: MainMenuItemsPresenterView) : RecyclerView.Adapter<MainMenuItemsViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainMenuItemsViewHolder {
        return mainMenuItemsPresenterView.createMenuPrimaryItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holderMain: MainMenuItemsViewHolder, position: Int) {

        mainMenuItemsPresenterView.bindMenuPrimaryItemHolder(holderMain, position)

    }

    override fun getItemCount(): Int {
        return mainMenuItemsPresenterView.getMenuPrimaryItemCount()
    }
}
