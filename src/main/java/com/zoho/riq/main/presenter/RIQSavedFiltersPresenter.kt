/*
 * Drives a saved-filters screen that shows a single pager page holding either a list of saved
 * filters or an empty-state message. The viewPager methods build and bind that one page, and
 * binding it attaches a RIQSavedFiltersRecyclerViewAdapter created with this presenter. The
 * recyclerView methods inflate, count and bind rows read from the fragment's
 * savedFiltersArrayList. The current selection lives in MainPresenter, and each row compares its
 * filterID with it to choose a highlighted or a plain style. Tapping a different filter stores it,
 * closes the fragment, updates the filter submenu button and refetches records.
 */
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
 * The fragment is held only to read savedFiltersArrayList, get a context and dismiss it; the
 * selection and the main screen are reached through MainPresenter and MainActivity statics.
 */
class RIQSavedFiltersPresenter(private val savedFiltersFragment: RIQSavedFiltersFragment) {

    companion object {
        const val TAG = "RIQSavedFiltersPresenter"
    }

    /**
     * Inflates with attachToRoot false because the parent attaches the view when it lays out the
     * holder; viewType is ignored.
     */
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
        // This text is set on every bind, whichever branch follows, but it is only seen when the
        // else branch makes noFilterLayout visible.
        holder.viewPagerItemBinding.noFilterTv.text = RIQStringsConstants.getInstance().NO_SAVED_FILTERS

        // With one or more filters, each bind attaches a new adapter and layout manager; with zero
        // filters, the list is hidden and the empty layout is shown instead.
        if(savedFiltersFragment.savedFiltersArrayList.size > 0) {
            val adapter = RIQSavedFiltersRecyclerViewAdapter(this@RIQSavedFiltersPresenter)
            holder.viewPagerItemBinding.categoryRecyclerView.layoutManager = LinearLayoutManager(savedFiltersFragment.requireContext())
            holder.viewPagerItemBinding.categoryRecyclerView.adapter = adapter
        } else {
            holder.viewPagerItemBinding.categoryRecyclerView.visibility = View.GONE
            holder.viewPagerItemBinding.noFilterLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Always one page, because the whole saved-filter list sits inside that page's RecyclerView.
     */
    fun viewPagerGetItemCount(): Int {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerGetItemCount called --->"
        )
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

    /**
     * Position indexes savedFiltersArrayList directly, so it must stay below
     * recyclerViewGetItemCount.
     */
    fun recyclerViewOnBindViewHolder(holder: CategoryRecyclerViewHolder, position: Int) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - recyclerViewOnBindViewHolder called - position: $position --->"
        )
        // The cast throws if an element of the list is not a SavedFilter.
        val filter = savedFiltersFragment.savedFiltersArrayList[position] as SavedFilter
        holder.recyclerViewItemBinding.recyclerItemTv.text=filter.filterName

        // Matching is by filterID, not by object identity. With no selection the safe call yields
        // null, so the row is drawn plain unless filter.filterID is also null.
        val selectedSavedFilter = MainPresenter.getSelectedSavedFilter()

        if(selectedSavedFilter?.filterID == filter.filterID) {
            holder.itemView.setBackgroundColor(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlightLight))
            holder.recyclerViewItemBinding.recyclerItemIv.visibility = View.VISIBLE
            holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(MainActivity.getMainInstance().getColor(R.color.colorPrimary))
        } else {
            holder.itemView.setBackgroundColor(MainActivity.getMainInstance().getColor(R.color.white))
            holder.recyclerViewItemBinding.recyclerItemIv.visibility = View.GONE
            holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
        }

        holder.itemView.setOnClickListener {
            // The selection is read again at click time, so a change made after this row was bound
            // is respected; tapping the filter that is already selected does nothing.
            val selectedSavedFilter = MainPresenter.getSelectedSavedFilter()

            if(selectedSavedFilter?.filterID != filter.filterID) {
                // The new filter must be stored first, because changeState and the refetch below
                // read it back from MainPresenter.
                MainPresenter.setSelectedSavedFilter(filter)

                savedFiltersFragment.dismiss()

                val filterBy = MainActivity.getMainInstance().filterBy

                // The submenu button is toggled on only when filterBy is null, has no close
                // button, or its close button is not visible; otherwise the toggle is skipped.
                if(filterBy == null || filterBy.closeButton == null || filterBy.closeButton!!.visibility != View.VISIBLE)
                    MainActivity.getMainInstance().selectOrUnselectSubmenuButton(MainActivity.getMainInstance().filterby_button_layout as View, true)

                MainActivity.getMainInstance().filterBy?.changeState(MainPresenter.getSelectedSavedFilter()?.filterName!!, SubMenuButtonType.NORMAL, true)

                // The reset comes before the fetch so that the fetch runs with the reset count.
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
        // Counts the same list that recyclerViewOnBindViewHolder indexes, so every bound position
        // is valid.
        return savedFiltersFragment.savedFiltersArrayList.size
    }
}
