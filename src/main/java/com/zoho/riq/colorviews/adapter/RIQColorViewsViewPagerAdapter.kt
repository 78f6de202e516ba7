package com.zoho.riq.colorviews.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.colorviews.presenter.RIQColorViewsListingPresenter
import com.zoho.riq.main.adapter.ViewPagerViewHolder

/**
 * A [RecyclerView.Adapter] implementation for displaying a list of color views in a [ViewPager2].
 *
 * This adapter is designed to work with [RIQColorViewsListingPresenter] to manage the
 * creation and binding of view holders for each item.
 *
 * @property colorViewsPresenter The presenter responsible for handling business logic related to color views listing.
 */
internal class RIQColorViewsViewPagerAdapter(private val colorViewsPresenter: RIQColorViewsListingPresenter) :
    RecyclerView.Adapter<ViewPagerViewHolder>() {

    /**
     * Called when RecyclerView needs a new [ViewPagerViewHolder] of the given type to represent
     * an item.
     *
     * This method delegates the creation of the view holder to the [colorViewsPresenter].
     *
     * @param parent The [ViewGroup] into which the new [View] will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewPagerViewHolder {
        // If this adapter backs a ViewPager2, the holder's root view must use match_parent for
        // width and height. Otherwise ViewPager2 throws when the page is attached.
        return colorViewsPresenter.viewPagerOnCreateViewHolder(parent, viewType)
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * This method delegates the binding of the data to the [ViewPagerViewHolder] to the
     * [colorViewsPresenter], passing in the position of the item in the data set.
     *
     * @param holder The [ViewPagerViewHolder] which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: ViewPagerViewHolder, position: Int) {
        // Only the position reaches the presenter. Page content therefore comes entirely from
        // presenter state, which must stay in step with viewPagerGetItemCount.
        colorViewsPresenter.viewPagerOnBindViewHolder(holder, position)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * This method delegates the calculation of the item count to the [colorViewsPresenter].
     *
     * @return The total number of items in the data set.
     */
    override fun getItemCount(): Int {
        // A changed count shows only after the adapter is notified. Until then the pager keeps its
        // old set of pages.
        return colorViewsPresenter.viewPagerGetItemCount()
    }
}
