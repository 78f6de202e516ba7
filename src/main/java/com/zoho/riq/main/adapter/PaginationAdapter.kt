/*
 * Shows one pagination entry per range that MainPresenter reports, delegating holder creation,
 * binding and counting to that presenter, so changes to the ranges reach this list only through
 * it.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.presenter.MainPresenter

class PaginationAdapter(val mainPresenter: MainPresenter) : RecyclerView.Adapter<PaginationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaginationViewHolder {

        return mainPresenter.createPaginationViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: PaginationViewHolder, position: Int) {
        mainPresenter.bindPaginationViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return mainPresenter.getRangeCount()
    }

}
