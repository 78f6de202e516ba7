/*
 * Lists diary entries in a RecyclerView by delegating holder creation, binding and count to
 * RIQDiaryPresenterView, so the adapter holds no entries itself and the presenter's count limits
 * which positions are bound.
 */
package com.zoho.riq.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.main.interactor.RIQDiaryPresenterView

class RIQDiaryAdapter(private val riqDiaryPresenterView: RIQDiaryPresenterView):
    RecyclerView.Adapter<RIQDiaryHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQDiaryHolder {

        return riqDiaryPresenterView.createDiaryViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RIQDiaryHolder, position: Int) {

        riqDiaryPresenterView.bindDiaryViewHolder(holder, position)

    }

    override fun getItemCount(): Int = riqDiaryPresenterView.getDiaryCount()
}
