package com.zoho.riq.main.interactor

import android.view.ViewGroup
import com.zoho.riq.main.adapter.RIQDiaryHolder

/**
 * Diary list data source. getDiaryObjectAt returns Any?, so callers must check null and type.
 */
interface RIQDiaryPresenterView {
    /**
     * To get # of items in diary list
     */
    fun getDiaryCount(): Int

    /**
     * To get diary object at provided position
     */
    fun getDiaryObjectAt(position: Int): Any?

    /**
     * To create view holder for diary adapter
     */
    fun createDiaryViewHolder(parent: ViewGroup, viewType: Int): RIQDiaryHolder

    /**
     * To bind data to view holder
     */
    fun bindDiaryViewHolder(holder: RIQDiaryHolder, position: Int)
}
