package com.zoho.riq.colorviews.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.colorviews.model.ColorViews
import com.zoho.riq.colorviews.presenter.RIQColorViewsListingPresenter
import com.zoho.riq.main.adapter.CategoryRecyclerViewHolder

/**
 * A [RecyclerView.Adapter] implementation for displaying a list of color views within a category.
 *
 * This adapter is designed to work with [RIQColorViewsListingPresenter] to manage the
 * creation and binding of [CategoryRecyclerViewHolder] instances for each item in the
 * specified category.
 *
 * @property colorViewsListingPresenter The presenter responsible for handling business logic
 * related to color views listing.
 * @property category A [String] representing the category name for which color views are displayed.
 * @property currentCategoryViews An [ArrayList] of [ColorViews] objects relevant to the current category.
 */
class RIQColorViewsRecyclerViewAdapter(private val colorViewsListingPresenter: RIQColorViewsListingPresenter,
                                                                    private val category: String,
                                                                    private val currentCategoryViews: ArrayList<ColorViews>): RecyclerView.Adapter<CategoryRecyclerViewHolder>() {

    /**
     * Called when RecyclerView needs a new [CategoryRecyclerViewHolder] of the given type to represent
     * an item.
     *
     * This method delegates the creation of the view holder to the [colorViewsListingPresenter].
     *
     * @param parent The [ViewGroup] into which the new [View] will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryRecyclerViewHolder {
        // viewType is always 0 here, since this final class keeps the default getItemViewType. One
        // holder type serves every row of the category.
        return colorViewsListingPresenter.recyclerViewOnCreateViewHolder(parent, viewType)
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * This method delegates the binding of the data to the [CategoryRecyclerViewHolder] to the
     * [colorViewsListingPresenter], passing along the necessary data for the current item.
     *
     * @param holder The [CategoryRecyclerViewHolder] which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: CategoryRecyclerViewHolder, position: Int) {
        // category goes to binding only, not to the count. The presenter gets the same
        // currentCategoryViews reference in both calls, so bound rows and counted rows come from
        // one list.
        colorViewsListingPresenter.recyclerViewOnBindViewHolder(holder, position, category, currentCategoryViews)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * This method delegates the calculation of the item count to the [colorViewsListingPresenter].
     *
     * @return The total number of items in the current category.
     */
    override fun getItemCount(): Int {
        // The list is held by reference, so later changes to it are read here on the next layout
        // pass. RecyclerView still needs a notify call, or it keeps stale positions and may bind
        // past the list's new end.
        return colorViewsListingPresenter.recyclerViewGetItemCount(currentCategoryViews)
    }
}
