/*
 * Works as a RecyclerView adapter that holds no list of its own. View creation, binding and the
 * item count are all handed to the presenter passed in.
 */
package com.zoho.riq.meta.portalsMeta.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.meta.portalsMeta.interactor.PortalsPresenterView

class PortalsAdapter(private val portalsViewPresenter: PortalsPresenterView) : RecyclerView.Adapter<PortalsViewHolder>(){
   private  val TAG = "PortalsAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortalsViewHolder {
        return portalsViewPresenter.createViewHolder(parent, viewType)

    }

    override fun onBindViewHolder(holder: PortalsViewHolder, position: Int) {
        portalsViewPresenter.bindViewHolder(holder,position)
    }

    /**
     * The size is read from the presenter on each call, so the list reflects whatever that
     * presenter currently holds.
     */
    override fun getItemCount(): Int {
       return portalsViewPresenter.getPortalCount()
    }
}
