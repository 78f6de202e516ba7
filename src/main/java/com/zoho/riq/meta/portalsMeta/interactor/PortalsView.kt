/*
 * Callbacks of the portals list screen: list changes, progress and refresh indicators.
 */
package com.zoho.riq.meta.portalsMeta.interactor

interface PortalsView {
    fun notifyDataSetChanged()
    fun showProgress()
    fun hideProgress()
    fun startRefresh()
    fun stopRefresh()

}
