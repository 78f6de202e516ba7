/*
 * Presenter that supplies the create, bind and count logic for two nested lists: a pager with one
 * page per category key of the fragment's categoryVsColorViews map, and inside each page a
 * vertical list of that category's color views. Binding a page builds a
 * RIQColorViewsRecyclerViewAdapter that calls back into this presenter for its rows. It also
 * attaches a scroll listener that asks the shared MainActivity.colorViewsController for the next
 * index range once the last row is fully visible and the controller reports more records. Row
 * binding highlights the controller's selected color view and passes clicks on other rows to the
 * controller.
 */
package com.zoho.riq.colorviews.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R
import com.zoho.riq.colorviews.adapter.RIQColorViewsRecyclerViewAdapter
import com.zoho.riq.colorviews.model.ColorViews
import com.zoho.riq.colorviews.view.RIQColorViewsListingFragment
import com.zoho.riq.data.DataRepository
import com.zoho.riq.databinding.CategoryRecyclerViewItemBinding
import com.zoho.riq.databinding.CustomViewsViewPagerItemBinding
import com.zoho.riq.main.adapter.CategoryRecyclerViewHolder
import com.zoho.riq.main.adapter.ViewPagerViewHolder
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger

class RIQColorViewsListingPresenter(private val colorViewsListingFragment: RIQColorViewsListingFragment) {

    companion object {
        const val TAG = "RIQColorViewsListingPresenter"
    }

    val dataRepository = DataRepository()
    /**
     * Within this class it is assigned only in the scroll listener just before a fetch, so reading
     * it before the first pagination request throws for an uninitialized lateinit property.
     */
    lateinit var currentRecyclerViewAdapter: RIQColorViewsRecyclerViewAdapter

    fun viewPagerOnCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerViewHolder {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerOnCreateViewHolder called --->"
        )
        // The view is not attached here because the pager attaches the returned holder's view
        // itself.
        val customViewPagerItemBinding = CustomViewsViewPagerItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return ViewPagerViewHolder(customViewPagerItemBinding)
    }

    fun viewPagerOnBindViewHolder(holder: ViewPagerViewHolder, position: Int) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerOnBindViewHolder called --->"
        )

        // Page position maps to a category by the map's key iteration order, so that order must
        // stay the same as the size counted by viewPagerGetItemCount.
        val currentCategory = colorViewsListingFragment.categoryVsColorViews.keys.elementAt(position)
        // The key was just read from the same map, so this throws only if the stored list is
        // itself null.
        val currentCategoryViewsList = colorViewsListingFragment.categoryVsColorViews[currentCategory]!!
        val recyclerViewAdapter =
            RIQColorViewsRecyclerViewAdapter(this@RIQColorViewsListingPresenter, currentCategory, currentCategoryViewsList)

        // Each bind creates a new layout manager and adapter, so a recycled page drops the
        // previous category's list.
        holder.viewPagerItemBinding.categoryRecyclerView.layoutManager = LinearLayoutManager(colorViewsListingFragment.requireContext())
        holder.viewPagerItemBinding.categoryRecyclerView.adapter = recyclerViewAdapter
        // Clearing first keeps a recycled page from holding an earlier category's listener, which
        // would otherwise request pages for that category as well.
        holder.viewPagerItemBinding.categoryRecyclerView.clearOnScrollListeners()
        holder.viewPagerItemBinding.categoryRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                val totalItemCount = layoutManager?.getItemCount() ?: 0
                // If no row is fully visible this is -1, and with zero items the target is 0 - 1 =
                // -1, so an empty list also passes the position check.
                val lastVisibleItemPosition = (layoutManager as? LinearLayoutManager)?.findLastCompletelyVisibleItemPosition() ?: -1

                // The controller's flag must be exactly true; a missing category key counts as no
                // more records.
                if (lastVisibleItemPosition == totalItemCount - 1 && MainActivity.colorViewsController.categoryVsMoreRecords[currentCategory] == true) {
                    // A page is still loading while its progress bar shows; the next page waits for it.
                    if (colorViewsListingFragment.binding.paginationProgressBar.visibility == View.VISIBLE) return
                    // The next page starts one past the items this category already shows, so each
                    // category keeps its own window; with 50 shown and 10 per page that is 51 to 60.
                    var tempStart = totalItemCount + 1
                    var tempEnd = totalItemCount + Constants.COLORVIEW_ITEMS_PER_PAGE

                    // Load the next page
                    MainActivity.colorViewsController.fromIndex = tempStart
                    // The range is stored on the shared controller and then read back as the fetch
                    // arguments, so the last request made overwrites the range of any earlier one.
                    MainActivity.colorViewsController.toIndex = tempEnd
                    // Points the presenter at the adapter of the page that made this latest
                    // request.
                    currentRecyclerViewAdapter = recyclerViewAdapter
                    MainActivity.colorViewsController.fetchColorViews(MainActivity.colorViewsController.fromIndex, MainActivity.colorViewsController.toIndex, currentCategory)

                }
            }
        })

        // The inner list does not pass its scrolls to nested-scrolling parents, and overscroll
        // effects are turned off.
        holder.viewPagerItemBinding.categoryRecyclerView.isNestedScrollingEnabled = false
        holder.viewPagerItemBinding.categoryRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
    }

    fun viewPagerGetItemCount(): Int {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerGetItemCount called --->"
        )
        return colorViewsListingFragment.categoryVsColorViews.size
    }


    fun recyclerViewOnCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryRecyclerViewHolder {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - recyclerViewOnCreateViewHolder called --->")
        val categoryRecyclerViewItemBinding = CategoryRecyclerViewItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return CategoryRecyclerViewHolder(categoryRecyclerViewItemBinding)
    }

    /**
     * Rows are read from the list the adapter holds for its own category, not from the fragment's
     * map.
     */
    fun recyclerViewOnBindViewHolder(holder: CategoryRecyclerViewHolder, position: Int, currentCategory: String, currentCategoryViews: ArrayList<ColorViews>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - recyclerViewOnBindViewHolder called - position: $position, currentCategoryViewsList size: ${currentCategoryViews.size} --->")

        // Items
        val colorViewItem = currentCategoryViews[position]
        holder.recyclerViewItemBinding.recyclerItemTv.text = colorViewItem.colorViewName

        // Selected ColorView
        if (MainActivity.colorViewsController.selectedColorView?.colorViewID == colorViewItem.colorViewID) {    // If the current item is the selected one
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlightLight))
            holder.recyclerViewItemBinding.recyclerItemIv.visibility = View.VISIBLE
            holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(MainActivity.mainInstance.getColor(R.color.colorPrimary))
        } else {
            // Both branches set the background, icon and text color, because a recycled holder
            // keeps whatever styling its previous row had.
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
            holder.recyclerViewItemBinding.recyclerItemIv.visibility = View.GONE
            holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
        }

        holder.itemView.setOnClickListener { view ->
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - colorview item clicked --->")
            // Tapping the row that is already selected does nothing; any other row is passed to
            // itemClickAction.
            if (colorViewItem.colorViewID != MainActivity.colorViewsController.selectedColorView?.colorViewID) {
                MainActivity.colorViewsController.itemClickAction(colorViewItem)
            }
        }
    }

    fun recyclerViewGetItemCount(currentCategoryViews: ArrayList<ColorViews>): Int {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - recyclerViewGetItemCount called --->"
        )
        return currentCategoryViews.size
    }

}
