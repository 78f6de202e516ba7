/*
 * Delegates holder creation, binding and item count for the search list to GoToSearchPresenter,
 * whose MySearchViewHolder is the holder type, so this adapter holds nothing but the presenter
 * reference.
 */
package com.zoho.riq.search.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.search.presenter.GoToSearchPresenter

class GoToSearchAdapter(private val goToSearchPresenter: GoToSearchPresenter): RecyclerView.Adapter<GoToSearchPresenter.MySearchViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoToSearchPresenter.MySearchViewHolder {
        return goToSearchPresenter.onCreateViewHolderSearch(parent, viewType)
    }

    override fun onBindViewHolder(holder: GoToSearchPresenter.MySearchViewHolder, position: Int) {
        goToSearchPresenter.onBindViewHolderSearch(holder, position)
    }

    override fun getItemCount(): Int {
        return goToSearchPresenter.getItemCountSearch()
    }
}
