/*
 * Handles the reply to a request for more views of one category, bound to one page's RecyclerView,
 * the touch listener added during loading, and the list that page's adapter reads. Success and
 * failure both hide the progress bar, re-enable clicks through toggleClickOnAPICall(true) and
 * remove the touch listener. On success, the parsed views are appended to both the category list
 * and the module-wide view list. The more-records flags are merged into the module map, and the
 * adapter is refreshed.
 */
package com.zoho.riq.main.presenter

import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.RouteIQLogger

class SpecificModuleViewsCallback(private val presenter : RIQCustomViewsPresenter,
private val currentRecyclerView : RecyclerView,
private val recyclerViewTouchListener: RecyclerViewTouchListener,
private val currentCategory : String,
private val totalItemCount: Int,
private val currentCategoryViews : ArrayList<ViewsMeta>) : DataSource.GetSpecificModuleViewsCallback {
    override fun fetchSpecificModuleViewsSuccessCallback(resultContentString: String) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC,
            "<--- ${RIQCustomViewsPresenter.TAG} - fetchSpecificModuleViewsSuccessCallback called --->")
        presenter.customViewsFragment.showOrHideProgressBar(false)
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
        // Removed in both outcomes, so the RecyclerView accepts touches again whatever the result.
        currentRecyclerView.removeOnItemTouchListener(recyclerViewTouchListener)

        val iteratedViewsMetaList = DataParser.parseViewsMeta(resultContentString)
        val categoryVsMoreRecordsHashMapFromResponse = DataParser.parseMoreRecordsForViews(currentCategory,resultContentString)
        val allRecordsReceived = DataParser.parseAllRecordsForViews(resultContentString)

        // Requires currentModuleCategoryVsMoreRecords to be set before a reply arrives, otherwise
        // the !! throws.
        DataParser.updateCategoryVsMoreRecordsHashMap(categoryVsMoreRecordsHashMapFromResponse,MainPresenter.viewsMetaPresenter.currentModuleCategoryVsMoreRecords!!)

        // An all-records response also contains the views already shown, so the first
        // totalItemCount are skipped. With 20 shown and 35 returned, the last 15 are appended.
        // Nothing is appended if fewer than totalItemCount come back.
        if (allRecordsReceived == true) // skip the views that are already in currentCategoryViews
        {
            val filteredViews = iteratedViewsMetaList.subList(minOf(totalItemCount, iteratedViewsMetaList.size),iteratedViewsMetaList.size)
            currentCategoryViews.addAll(filteredViews)
            // Appending the same slice to the module list lets a rebuilt category map include
            // these views.
            MainPresenter.viewsMetaPresenter.currentModuleViews?.addAll(filteredViews)
        }
        else{
            currentCategoryViews.addAll(iteratedViewsMetaList)
            MainPresenter.viewsMetaPresenter.currentModuleViews?.addAll(iteratedViewsMetaList)
        }

        // Needs a full refresh because the list was changed in place and no item range is tracked.
        currentRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun fetchSpecificModuleViewsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL,
            "<--- ${RIQCustomViewsPresenter.TAG} - fetchSpecificModuleViewsFailureCallback called --->")
        presenter.customViewsFragment.showOrHideProgressBar(false)
        // The same cleanup as on success, but no lists are changed and the adapter is not
        // notified.
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
        currentRecyclerView.removeOnItemTouchListener(recyclerViewTouchListener)
    }
}
