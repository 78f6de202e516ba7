package com.zoho.riq.main.presenter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.data.DataRepository
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger

/**
 * Loads the next page of one custom-views category when its list is scrolled to the last row and
 * the category still has more views (currentModuleCategoryVsMoreRecords). The list is blocked by
 * recyclerViewTouchListener until SpecificModuleViewsCallback appends the page.
 */
class ViewPagerScrollListener(private val currentCategory: String,
private val presenter: RIQCustomViewsPresenter,
private val currentRecyclerView: RecyclerView,
private val recyclerViewTouchListener: RecyclerViewTouchListener,
private val currentCategoryViews: ArrayList<ViewsMeta>) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val totalItemCount = layoutManager.itemCount
        if (layoutManager.findLastCompletelyVisibleItemPosition() != totalItemCount - 1) return
        if (MainPresenter.viewsMetaPresenter.currentModuleCategoryVsMoreRecords?.get(currentCategory) != true) return
        // The next page starts one past the views shown; the same start is not requested twice.
        val fromIndex = totalItemCount + 1
        if (presenter.previousFromIndex == fromIndex) return
        presenter.previousFromIndex = fromIndex
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,
            "<--- ${RIQCustomViewsPresenter.TAG} - ViewPagerScrollListener next page of $currentCategory from $fromIndex --->")

        currentRecyclerView.addOnItemTouchListener(recyclerViewTouchListener)
        presenter.customViewsFragment.showOrHideProgressBar(true)
        MainActivity.mainPresenter.toggleClickOnAPICall(false)
        DataRepository().fetchSpecificModuleViews(
            SpecificModuleViewsCallback(presenter, currentRecyclerView, recyclerViewTouchListener,
                currentCategory, totalItemCount, currentCategoryViews),
            MainPresenter.selectedModMenuItem.mainMenuItemID!!,
            fromIndex,
            totalItemCount + Constants.PER_CATEGORY_SIZE_DEFAULT_VALUE.toInt(),
            null,
            currentCategory,
            null
        )
    }
}
