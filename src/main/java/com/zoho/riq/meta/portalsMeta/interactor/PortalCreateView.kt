/*
 * Callbacks of the create or edit portal screen: progress and organisation-name errors.
 */
package com.zoho.riq.meta.portalsMeta.interactor

interface PortalCreateView {
    fun showProgress()
    fun hideProgress()
    fun orgErrorNotification(error: String)
}
