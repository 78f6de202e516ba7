package com.zoho.riq.settings.interactor

/**
 * View contract for the favourite place list screen.
 */
interface RIQFavouritePlaceView {
  fun showProgress()
  fun hideProgress()
  fun notifyDataSetChanged()
  /**
   * Null when no module is selected.
   */
  fun getSelectedModuleID(): Long?
}
