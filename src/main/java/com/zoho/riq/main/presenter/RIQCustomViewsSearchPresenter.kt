/*
 * Drives a search box that shows views grouped into category sections, with one outer list of
 * categories and one inner list of views per category. Text changes enter through
 * searchQueryTextChange. For modules other than routes and diary, the request is debounced by 500
 * ms and sent remotely through searchViewsRecord; for routes and diary, the cached module views
 * are filtered locally. Both paths refill categoryNameVsViewsList and install a fresh parent
 * adapter, which calls back here for counts and binding; each parent row then gets its own child
 * adapter. Tapping a child row can switch the selected view and close both fragments.
 */
package com.zoho.riq.main.presenter

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.riq.R
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.databinding.ChildSectionedRecyclerViewItemBinding
import com.zoho.riq.databinding.ParentSectionedRecyclerViewItemBinding
import com.zoho.riq.main.adapter.ViewsSearchChildItemAdapter
import com.zoho.riq.main.adapter.ViewsSearchChildItemViewHolder
import com.zoho.riq.main.adapter.ViewsSearchParentItemAdapter
import com.zoho.riq.main.adapter.ViewsSearchParentItemViewHolder
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQCustomViewsSearchFragment
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.Locale

class RIQCustomViewsSearchPresenter(private val customViewsSearchFragment: RIQCustomViewsSearchFragment) {

    /**
     * Insertion-ordered so that parent position N shows the Nth category key. It is replaced
     * wholesale on a remote success and cleared and refilled by the local filter.
     */
    private var categoryNameVsViewsList: LinkedHashMap<String, ArrayList<ViewsMeta>> = linkedMapOf()
    /**
     * Bound to the main looper so the debounced search runs on the UI thread, where it can touch
     * views.
     */
    private var handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null
    /**
     * True while the search text is null or empty; remote callbacks read it to hide the list
     * instead of showing late results.
     */
    var emptyCheck = false
    /**
     * Latest text passed to searchQueryTextChange; callbacks whose own query differs from it are
     * ignored, so only the newest search updates the screen.
     */
    private var currentQuery: String? = null

    /**
     * Overwritten on every child bind, so they only ever hold the views of the most recently bound
     * row.
     */
    private lateinit var viewTV: TextView
    private lateinit var viewIV: ImageView
    private lateinit var categoryIV: ImageView
    fun onCreateParentItemViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchParentItemViewHolder {
        val primaryItemBinding: ParentSectionedRecyclerViewItemBinding = ParentSectionedRecyclerViewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewsSearchParentItemViewHolder(primaryItemBinding)
    }

    fun onBindParentItemViewHolder(holder: ViewsSearchParentItemViewHolder, position: Int) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- RIQCustomViewsSearchPresenter - onBindParentItemViewHolder called --->"
        )
        // elementAt walks the key set, so position must be below getParentItemCount or it throws.
        val currentCategory: String = categoryNameVsViewsList.keys.elementAt(position)
        // The key was just read from the same map, so this lookup cannot return null.
        val currentCategoryViews: ArrayList<ViewsMeta> = categoryNameVsViewsList.get(currentCategory)!!
        // A new child adapter is built on every parent bind, holding this category's list.
        val viewsSearchChildItemAdapter = ViewsSearchChildItemAdapter(this, currentCategory, currentCategoryViews)
        val binding = holder.primaryItemBinding
        binding.categoryNameTv.text = customViewsSearchFragment.customViewsFragment.getCategoryTitleText(currentCategory)
        binding.childSectionedRecyclerView.layoutManager = LinearLayoutManager(customViewsSearchFragment.requireContext())
        binding.childSectionedRecyclerView.adapter = viewsSearchChildItemAdapter
    }

    fun getParentItemCount(): Int {
        return categoryNameVsViewsList.size
    }

    fun onCreateChildItemViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchChildItemViewHolder {
        val childItemBinding = ChildSectionedRecyclerViewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewsSearchChildItemViewHolder(childItemBinding)
    }

    fun onBindChildItemViewHolder(holder: ViewsSearchChildItemViewHolder, position: Int, currentCategory: String, currentCategoryViews: ArrayList<ViewsMeta>) {
        viewTV = holder.childItemBinding.viewTv
        viewIV = holder.childItemBinding.viewIv
        categoryIV = holder.childItemBinding.categoryIv
        val viewsMeta: ViewsMeta = currentCategoryViews.get(position)
        viewTV.text = viewsMeta.viewName
        // viewId and viewName must be non-null here, otherwise the !! throws a
        // NullPointerException during binding.
        val selectedMenuItem: MainMenuItem = MainMenuItem(viewsMeta.viewId!!, viewsMeta.viewName!!, Constants.MAIN_MENU_ITEM_TYPE_VIEWS)
        selectedMenuItem.apply {
            mainMenuItemCategory = viewsMeta.viewCategory
        }
        // The icon is explicitly hidden in the last branch because holders are recycled and could
        // otherwise keep a previous row's star or pin.
        if (currentCategory == Constants.CATEGORY_RESPONSE_FAVORITES) {
            categoryIV.setImageResource(R.drawable.fav_views_star)
            categoryIV.visibility = View.VISIBLE
        } else if (currentCategory == Constants.CATEGORY_RESPONSE_PINNED) {
            categoryIV.setImageResource(R.drawable.push_pin)
            categoryIV.visibility = View.VISIBLE
        } else {
            categoryIV.visibility = View.GONE
        }
        //Highlighting the currently selected view
        if (selectedMenuItem.mainMenuItemID == MainPresenter.selectedViewMenuItem.mainMenuItemID) {
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlightLight))
            viewIV.visibility = View.VISIBLE
            viewTV.setTextColor(MainActivity.mainInstance.getColor(R.color.colorPrimary))
        } else {
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
            viewIV.visibility = View.GONE
            viewTV.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
        }
        //Disabled views are greyed out unless selected
        if (viewsMeta.viewId != MainPresenter.selectedViewMenuItem.mainMenuItemID) {
            if ((viewsMeta.viewEnabled != null) && (viewsMeta.viewEnabled == false)){
                viewTV.setTextColor(MainActivity.mainInstance.getColor(R.color.disabledColor))
            } else {
                viewTV.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
            }
        }
        // A disabled view only shows a toast. Tapping the already selected view does nothing. Any
        // other view is sent to the listener, then the search fragment and the custom views
        // fragment are dismissed in that order.
        holder.itemView.setOnClickListener {
            if ((viewsMeta.viewEnabled != null) && (viewsMeta.viewEnabled == false)){
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.DISABLED_VIEW_TOAST, arrayOf(viewsMeta.viewName.toString())))
                return@setOnClickListener
            }
            if (viewsMeta.viewId != MainPresenter.selectedViewMenuItem.mainMenuItemID) {
                customViewsSearchFragment.mainMenuItemClickListener?.onMenuItemClick(selectedMenuItem)
                customViewsSearchFragment.dismiss()
                customViewsSearchFragment.customViewsFragment.dismiss()
            }
        }
    }

    fun getChildItemCount(currentCategoryViews: ArrayList<ViewsMeta>): Int {
        return currentCategoryViews.size
    }

    fun searchQueryTextChange(newText: String?) {
        // Both result widgets start hidden so that each branch below only needs to show the one it
        // wants.
        customViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
        customViewsSearchFragment.binding.noRecordsTv.visibility = View.GONE
        currentQuery = newText
        // Empty or null text sends no request and turns the progress bar off.
        if (TextUtils.isEmpty(newText)) {
            emptyCheck = true
            customViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE

            customViewsSearchFragment.showOrHideProgressBar(false)
        } else {
            emptyCheck = false
            if (MainActivity.mainPresenter.isSelectedModuleRoutes() == false && MainActivity.mainPresenter.isSelectedModuleDiary() == false) {
                // Debounced remote search
                runnable = Runnable {
                    if (newText == null || newText.trim().isEmpty()) {
                        customViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
                        customViewsSearchFragment.showOrHideProgressBar(false)
                    } else {
                        customViewsSearchFragment.showOrHideProgressBar(true)
                        searchViewsRecord(newText)
                    }
                }
                // Removing every pending callback before posting means only text left unchanged
                // for 500 ms reaches the server. For example, if "a" and then "ab" are typed 200
                // ms apart, the "a" runnable is dropped and only "ab" is searched.
                if (handler != null && runnable != null) {
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(runnable!!, 500)
                }
            } else {
                // Case-insensitive substring match using Locale.ROOT, so "rou" matches "Route 7".
                // currentModuleViews and each viewName must be non-null.
                val newList = MainPresenter.viewsMetaPresenter.currentModuleViews!!.filter {
                    (it.viewName!!.lowercase(Locale.ROOT).contains(newText!!.lowercase(Locale.ROOT)))
                }
                // Check if newList is not empty
                if (newList.isNotEmpty()) {
                    // Views are grouped by category in order of first appearance. For example,
                    // A(pinned), B(favorites), C(pinned) gives pinned:[A, C] followed by
                    // favorites:[B].
                    categoryNameVsViewsList.clear()
                    for (viewsMeta in newList) {
                        val category = viewsMeta.viewCategory!!
                        if (categoryNameVsViewsList.get(category) == null) {
                            categoryNameVsViewsList.put(category, arrayListOf<ViewsMeta>(viewsMeta))
                        } else {
                            categoryNameVsViewsList.get(category)?.add(viewsMeta)
                        }
                    }
                    // A fresh adapter is attached on every keystroke instead of notifying the old
                    // one of changes.
                    val viewsSearchParentItemAdapter = ViewsSearchParentItemAdapter(this)
                    customViewsSearchFragment.binding.parentSectionedRecyclerView.layoutManager = LinearLayoutManager(customViewsSearchFragment.requireContext())
                    customViewsSearchFragment.binding.parentSectionedRecyclerView.adapter = viewsSearchParentItemAdapter
                    customViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.VISIBLE
                    customViewsSearchFragment.binding.noRecordsTv.visibility = View.GONE
                } else {
                    // With no matches, the map keeps its previous contents, but the list is hidden
                    // and the no-records text is shown.
                    customViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
                    customViewsSearchFragment.binding.noRecordsTv.visibility = View.VISIBLE
                }
            }
        }
    }

    fun searchViewsRecord(newText: String) {
        val searchSpecificModuleViewsCallback = object : DataSource.SearchSpecificModuleViewsCallback {
            override fun searchSpecificModuleViewsSuccessCallback(resultContentString: String) {
                // Drops responses for text that has since changed, so an older slow reply cannot
                // overwrite newer results.
                if (newText != currentQuery) return
                if (emptyCheck) {
                    customViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
                    customViewsSearchFragment.showOrHideProgressBar(false)
                } else { //Fetching views based on the search keyword
                    if (newText.trim().isNotEmpty()) {
                        // Grouping is delegated to the custom views presenter, whose map replaces
                        // the current one before the new adapter reads it.
                        val viewsMetaList = DataParser.parseViewsMeta(resultContentString)
                        if (viewsMetaList.isNotEmpty()) {
                            //categorizing retrieved views based on category and updated it to Category Name vs ViewsMeta List hashmap
                            categoryNameVsViewsList = customViewsSearchFragment.customViewsFragment.customViewsPresenter.getCategorisedCustomViewsHashMap(viewsMetaList)
                            val viewsSearchParentItemAdapter = ViewsSearchParentItemAdapter(this@RIQCustomViewsSearchPresenter)
                            customViewsSearchFragment.binding.parentSectionedRecyclerView.layoutManager = LinearLayoutManager(customViewsSearchFragment.requireContext())
                            customViewsSearchFragment.binding.parentSectionedRecyclerView.adapter = viewsSearchParentItemAdapter
                            customViewsSearchFragment.showOrHideProgressBar(false)
                            customViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.VISIBLE
                            customViewsSearchFragment.binding.noRecordsTv.visibility = View.GONE
                        } else {
                            // An empty parsed result shows the no-records message instead of the
                            // list.
                            customViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
                            customViewsSearchFragment.binding.noRecordsTv.visibility = View.VISIBLE
                            customViewsSearchFragment.showOrHideProgressBar(false)
                        }
                    }
                }
            }

            override fun searchSpecificModuleViewsFailureCallback(apiErrorCode: ApiErrorCodes) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FAIL,
                    "<--- RIQCustomViewsSearchPresenter - searchSpecificModuleViewsFailureCallback error code: $apiErrorCode --->"
                )
                // The failure is logged even when stale; only the UI update is skipped for an
                // outdated query.
                if (newText != currentQuery) return
                customViewsSearchFragment.showOrHideProgressBar(false)
                // Previous results stay visible on failure unless the box is empty. No no-records message is shown.
                if (!emptyCheck) {
                    // The list is shown again with whatever adapter and map it already had.
                    customViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.VISIBLE
                }
            }

        }
        val dataRepository = DataRepository()
        // The search is scoped to the selected module, whose id must be non-null or the !! throws
        // before any request is made.
        dataRepository.searchSpecificModuleViews(searchSpecificModuleViewsCallback, MainPresenter.selectedModMenuItem.mainMenuItemID!!, newText)
    }

    companion object {
        const val TAG = "RIQCustomViewsSearchPresenter"
    }
}
