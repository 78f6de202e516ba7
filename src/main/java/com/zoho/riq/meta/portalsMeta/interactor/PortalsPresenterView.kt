/*
 * Presenter contract for the portals screens. The adapter reads the portal list through count,
 * get, bind and create. The views send create, update, refresh and close actions through the same
 * contract.
 */
package com.zoho.riq.meta.portalsMeta.interactor

import android.view.ViewGroup

import com.zoho.riq.meta.portalsMeta.adapter.PortalsViewHolder
import com.zoho.riq.meta.portalsMeta.model.Portals

interface PortalsPresenterView {
    fun addPortal()
    fun getPortalCount(): Int
    fun getPortal(position: Int): Portals
    fun bindViewHolder(holder: PortalsViewHolder, position: Int)
    fun createViewHolder(parent: ViewGroup, viewType: Int): PortalsViewHolder
    fun closeFragment()
    fun portalsMetaInPref(): Boolean
    fun loadingPortalsList()
    fun portalSwipeRefresh()
    fun createOrEditPortalActivityClose()
    fun createPortal(orgName: String, portalName: String)
    fun updatePortal(orgName: String, portalName: String, orgId: Long?, editedPortalName: String?)
}
