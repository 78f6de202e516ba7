package com.zoho.riq.colorviews.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.colorviews.presenter.RIQColorViewsSearchPresenter
import com.zoho.riq.main.adapter.ViewsSearchParentItemViewHolder

/**
 * A [RecyclerView.Adapter] implementation for displaying the parent items within a color views search.
 *
 * This adapter is responsible for creating, binding, and determining the item count for each parent
 * item in the search results (e.g., a color view category).
 *
 * @property colorViewsSearchPresenter The presenter responsible for handling the business logic of the
 * color views search functionality.
 */
internal class RIQColorViewsSearchParentItemAdapter(private val colorViewsSearchPresenter: RIQColorViewsSearchPresenter): RecyclerView.Adapter<ViewsSearchParentItemViewHolder>() {

    /**
     * Called when RecyclerView needs a new [ViewsSearchParentItemViewHolder] of the given type to represent
     * an item.
     *
     * This method delegates the creation of the [ViewsSearchParentItemViewHolder] to the
     * [colorViewsSearchPresenter], which handles the inflation of the appropriate layout for
     * color views search parent items.
     *
     * @param parent The [ViewGroup] into which the new [View] will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewsSearchParentItemViewHolder {
        // viewType is always 0, because this final class keeps the default getItemViewType. Each
        // parent row gets the same holder type.
        return colorViewsSearchPresenter.onCreateParentItemViewHolder(parent, viewType)

    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * This method delegates the binding of the data to the [holder] to the
     * [colorViewsSearchPresenter], which populates the view with the relevant color view category
     * information for the parent item at the given position.
     *
     * @param holder The [ViewsSearchParentItemViewHolder] which should be updated to represent the
     * contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: ViewsSearchParentItemViewHolder, position: Int) {
        // No data list is passed, so the position alone selects the parent entry from presenter
        // state. That state must keep the order and size it had when getParentItemCount was read.
        colorViewsSearchPresenter.onBindParentItemViewHolder(holder, position)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * This method delegates the calculation of the item count to the [colorViewsSearchPresenter],
     * which determines the number of parent items (e.g., color view categories) to be displayed.
     *
     * @return The total number of parent items in the search results.
     */
    override fun getItemCount(): Int {
        // The adapter holds no data of its own. A new search result changes nothing on screen
        // until RecyclerView is notified, and until then it keeps the old count.
        return colorViewsSearchPresenter.getParentItemCount()
    }
}
