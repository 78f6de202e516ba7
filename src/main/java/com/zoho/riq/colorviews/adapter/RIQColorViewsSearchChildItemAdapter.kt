package com.zoho.riq.colorviews.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.colorviews.model.ColorViews
import com.zoho.riq.colorviews.presenter.RIQColorViewsSearchPresenter
import com.zoho.riq.main.adapter.ViewsSearchChildItemViewHolder

/**
 * A [RecyclerView.Adapter] implementation for displaying child items within a color views search category.
 *
 * This adapter is responsible for creating, binding, and determining the item count for each child
 * item (e.g., individual color view) under a specific category in the search results.
 *
 * @property colorViewsSearchPresenter The presenter responsible for handling the business logic of the
 * color views search functionality.
 * @property category A [String] representing the current category being displayed.
 * @property currentCategoryViews An [ArrayList] of [ColorViews] objects that belong to the current category.
 */
internal class RIQColorViewsSearchChildItemAdapter(private val colorViewsSearchPresenter: RIQColorViewsSearchPresenter,
                                           private val category: String,
                                           private val currentCategoryViews: ArrayList<ColorViews>): RecyclerView.Adapter<ViewsSearchChildItemViewHolder>() {

    /**
     * Called when RecyclerView needs a new [ViewsSearchChildItemViewHolder] of the given type to represent
     * an item.
     *
     * This method delegates the creation of the [ViewsSearchChildItemViewHolder] to the
     * [colorViewsSearchPresenter], which handles the inflation of the appropriate layout for
     * color views search child items.
     *
     * @param parent The [ViewGroup] into which the new [View] will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewsSearchChildItemViewHolder {
        // This final class keeps the default getItemViewType, so viewType always arrives as 0.
        // Every child row uses the same kind of holder.
        return colorViewsSearchPresenter.onCreateChildItemViewHolder(parent, viewType)
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * This method delegates the binding of the data to the [holder] to the
     * [colorViewsSearchPresenter], which populates the view with the relevant color view
     * information for the child item at the given [position].
     *
     * @param holder The [ViewsSearchChildItemViewHolder] which should be updated to represent the
     * contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: ViewsSearchChildItemViewHolder, position: Int) {
        // Binding and counting must read this one list. RecyclerView hands in positions only from
        // 0 to the reported count minus 1, so the list must not shrink without a notify call.
        colorViewsSearchPresenter.onBindChildItemViewHolder(holder, position, currentCategoryViews)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * This method delegates the calculation of the item count to the [colorViewsSearchPresenter],
     * which determines the number of color views available for the child items in the current category.
     *
     * @return The total number of color views for the child items.
     */
    override fun getItemCount(): Int {
        // currentCategoryViews is held, not copied. A refreshed search result must either be
        // written into this same list and followed by a notify call, or be given to a new adapter
        // instance.
        return colorViewsSearchPresenter.getChildItemCount(currentCategoryViews)
    }
}
