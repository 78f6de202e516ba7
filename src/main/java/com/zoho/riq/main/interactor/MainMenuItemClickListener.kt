/*
 * Callback invoked with the main menu item the user selected.
 */
package com.zoho.riq.main.interactor

import com.zoho.riq.main.model.MainMenuItem

interface MainMenuItemClickListener {
    fun onMenuItemClick(selectedMenuItem: MainMenuItem)
}
