package com.zoho.riq.main.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.zoho.riq.R
import com.zoho.riq.databinding.CategoryRecyclerViewItemBinding
import com.zoho.riq.databinding.CustomViewsViewPagerItemBinding
import com.zoho.riq.main.adapter.CategoryRecyclerViewHolder
import com.zoho.riq.main.adapter.RIQSavedFiltersRecyclerViewAdapter
import com.zoho.riq.main.adapter.ViewPagerViewHolder
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQSavedFiltersFragment
import com.zoho.riq.main.view.SubMenuButtonType
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

/**
 * Drives a ViewPager with one page that shows the saved-filter list, or an empty-state layout when
 * the fragment's list is empty.
 */
class RIQSavedFiltersPresenter(private val savedFiltersFragment: RIQSavedFiltersFragment) {

    companion object {
        const val TAG = "RIQSavedFiltersPresenter"
    }

    fun viewPagerOnCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerViewHolder {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerOnCreateViewHolder called --->"
        )
        val binding = CustomViewsViewPagerItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewPagerViewHolder(binding)
    }

    fun viewPagerOnBindViewHolder(holder: ViewPagerViewHolder, position: Int) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerOnBindViewHolder called - position: $position --->"
        )
        holder.getViewPagerItemBinding().noFilterTv.text = RIQStringsConstants.getInstance().getNO_SAVED_FILTERS()

        // Each bind with filters creates a fresh adapter. An empty list hides the RecyclerView and
        // shows the no-filter layout instead.
        if(savedFiltersFragment.getSavedFiltersArrayList().size > 0) {
            val adapter = RIQSavedFiltersRecyclerViewAdapter(this@RIQSavedFiltersPresenter)
            holder.getViewPagerItemBinding().categoryRecyclerView.layoutManager = LinearLayoutManager(savedFiltersFragment.requireContext())
            holder.getViewPagerItemBinding().categoryRecyclerView.adapter = adapter
        } else {
            holder.getViewPagerItemBinding().categoryRecyclerView.visibility = View.GONE
            holder.getViewPagerItemBinding().noFilterLayout.visibility = View.VISIBLE
        }
    }

    fun viewPagerGetItemCount(): Int {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerGetItemCount called --->"
        )
        // Always one page. The empty and filled states switch inside that page, not through the
        // page count.
        return 1
    }

    fun recyclerViewOnCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryRecyclerViewHolder {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - recyclerViewOnCreateViewHolder called --->"
        )
        val binding = CategoryRecyclerViewItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CategoryRecyclerViewHolder(binding)
    }

    fun recyclerViewOnBindViewHolder(holder: CategoryRecyclerViewHolder, position: Int) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - recyclerViewOnBindViewHolder called - position: $position --->"
        )
        val filter = savedFiltersFragment.getSavedFiltersArrayList()[position] as SavedFilter
        holder.getRecyclerViewItemBinding().recyclerItemTv.text=filter.getFilterName()

        val selectedSavedFilter = MainPresenter.getSelectedSavedFilter()

        // Rows match the current selection by filter ID, not by object identity.
        if(selectedSavedFilter?.getFilterID() == filter.getFilterID()) {
            // Both branches set the background, icon and text colour, because a recycled holder
            // keeps whatever its previous row set.
            holder.itemView.setBackgroundColor(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlightLight))
            holder.getRecyclerViewItemBinding().recyclerItemIv.visibility = View.VISIBLE
            holder.getRecyclerViewItemBinding().recyclerItemTv.setTextColor(MainActivity.getMainInstance().getColor(R.color.colorPrimary))
        } else {
            holder.itemView.setBackgroundColor(MainActivity.getMainInstance().getColor(R.color.white))
            holder.getRecyclerViewItemBinding().recyclerItemIv.visibility = View.GONE
            holder.getRecyclerViewItemBinding().recyclerItemTv.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
        }

        holder.itemView.setOnClickListener {
            // The selection is read again when clicked, since it may have changed after this row
            // was bound.
            val selectedSavedFilter = MainPresenter.getSelectedSavedFilter()

            // Tapping the filter that is already selected does nothing and leaves the dialog open.
            if(selectedSavedFilter?.getFilterID() != filter.getFilterID()) {
                // Must stay ahead of the changeState call below, which reads the name back from
                // MainPresenter and force-unwraps it.
                MainPresenter.setSelectedSavedFilter(filter)

                savedFiltersFragment.dismiss()

                val filterBy = MainActivity.getMainInstance().getFilterBy()

                // The filter button is selected only when its close button is absent or not
                // visible, so an already active button is not selected again.
                if(filterBy == null || filterBy.getCloseButton() == null || filterBy.getCloseButton()!!.visibility != View.VISIBLE)
                    MainActivity.getMainInstance().selectOrUnselectSubmenuButton(MainActivity.getMainInstance().getFilterby_button_layout() as View, true)

                MainActivity.getMainInstance().getFilterBy()?.changeState(MainPresenter.getSelectedSavedFilter()?.getFilterName()!!, SubMenuButtonType.NORMAL, true)

                // Reset before the fetch, so the new filter's fetch does not continue from the
                // previous count.
                MainActivity.getMainPresenter().resetRangeCount()

                MainActivity.getMainPresenter().fetchRecordsForAllRecordFetchTypes()
            }
        }
    }

    fun recyclerViewGetItemCount(): Int {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - recyclerViewGetItemCount called --->"
        )
        return savedFiltersFragment.getSavedFiltersArrayList().size
    }
}
