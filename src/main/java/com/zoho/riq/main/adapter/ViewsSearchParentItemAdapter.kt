/*
 * RecyclerView adapter for the section headers of the views search list. Creation, binding and
 * item count all come from the presenter, which holds the section data itself.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.presenter.RIQCustomViewsSearchPresenter

class ViewsSearchParentItemAdapter(
    private val customViewsSearchPresenter: RIQCustomViewsSearchPresenter
) : RecyclerView.Adapter<ViewsSearchParentItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchParentItemViewHolder {
        return customViewsSearchPresenter.onCreateParentItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewsSearchParentItemViewHolder, position: Int) {
        // Only the position is passed, so the presenter must map it onto its own section data.
        customViewsSearchPresenter.onBindParentItemViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return customViewsSearchPresenter.getParentItemCount()
    }
}
