/*
 * Feeds a RecyclerView by forwarding each adapter callback to the given presenter view, which
 * supplies the rows, builds their holders and binds them.
 */
package com.zoho.riq.routes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.routes.interactor.RIQCreateRoutePresenterView

internal class RIQCreateRouteAdapter(val riqCreateRoutePresenterView: RIQCreateRoutePresenterView) : RecyclerView.Adapter<RIQCreateRouteHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQCreateRouteHolder {
        return riqCreateRoutePresenterView.createRoutesItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holderMain: RIQCreateRouteHolder, position: Int) {
        riqCreateRoutePresenterView.bindItemViewHolder(holderMain, position)
    }

    /**
     * This is read on every layout pass, so the presenter's current count must agree with the
     * positions its bind call can handle.
     */
    override fun getItemCount(): Int {
        return riqCreateRoutePresenterView.getItemCount()
    }
}
