package com.zoho.riq.colorviews.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.colorviews.presenter.RIQColorViewsCriteriaListPresenter

/**
 * A [RecyclerView.Adapter] implementation for displaying a list of color view criteria.
 *
 * This adapter is designed to work with [RIQColorViewsCriteriaListPresenter] to manage the
 * creation, binding, and item count retrieval for a list of criteria items.
 *
 * @property criteriaListPresenter The presenter responsible for providing the view holder
 *                                 creation and binding logic.
 * @property recordBasedCriteriaIdList A [ArrayList] of [String] containing the IDs of the
 *                                     criteria items to be displayed.
 */
internal class RIQColorViewsCriteriaListAdapter(private val criteriaListPresenter: RIQColorViewsCriteriaListPresenter,
                                                private val recordBasedCriteriaIdList: ArrayList<String>) :
    RecyclerView.Adapter<RIQCriteriaListViewHolder>() {

    /**
     * Called when RecyclerView needs a new [RIQCriteriaListViewHolder] of the given type to represent
     * an item.
     *
     * This method delegates the view holder creation to the [criteriaListPresenter].
     *
     * @param parent The [ViewGroup] into which the new [View] will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RIQCriteriaListViewHolder {
        // This final class keeps RecyclerView's default getItemViewType, so viewType always
        // arrives as 0. The presenter cannot use it to choose between holder layouts.
        return criteriaListPresenter.onCreateViewHolder(parent,viewType)
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * This method delegates the view holder binding to the [criteriaListPresenter], passing the
     * [recordBasedCriteriaIdList] to allow the presenter to determine the content for each item.
     *
     * @param holder The [RIQCriteriaListViewHolder] which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: RIQCriteriaListViewHolder, position: Int) {
        // The adapter stores the list it was given, not a copy. Edits made to that list elsewhere
        // are read on the next bind, but rows are redrawn only after a notify call.
        criteriaListPresenter.onBindViewHolder(holder,position,recordBasedCriteriaIdList)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * This method delegates the item count retrieval to the [criteriaListPresenter], passing the
     * [recordBasedCriteriaIdList] to get the total count.
     *
     * @return The total number of criteria items.
     */
    override fun getItemCount(): Int {
        // RecyclerView binds only positions 0 to count minus 1. This count must therefore never
        // exceed what onBindViewHolder can index in the same list.
        return criteriaListPresenter.getItemCount(recordBasedCriteriaIdList)
    }
}
