/*
 * Backs a views picker that shows one page per category, each page holding a RecyclerView of that
 * category's views. The category map is built once, when the presenter is created, from
 * MainPresenter.viewsMetaPresenter.currentModuleViews. Both pages and rows are bound from this map
 * by key position. Binding a page records its RecyclerView, and selecting that page later attaches
 * a ViewPagerScrollListener to it, replacing any earlier one. A page must therefore be bound
 * before its selection can attach a listener. Tapping an enabled, unselected row passes it to the
 * fragment's mainMenuItemClickListener and dismisses the fragment.
 */
package com.zoho.riq.main.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R
import com.zoho.riq.databinding.CategoryRecyclerViewItemBinding
import com.zoho.riq.databinding.CustomViewsViewPagerItemBinding
import com.zoho.riq.main.adapter.CategoryRecyclerViewAdapter
import com.zoho.riq.main.adapter.CategoryRecyclerViewHolder
import com.zoho.riq.main.adapter.ViewPagerViewHolder
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQCustomViewsFragment
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

class RIQCustomViewsPresenter(val customViewsFragment : RIQCustomViewsFragment) {
    companion object {
        const val TAG = "RIQCustomViewsPresenter"
    }

    var previousFromIndex = 0
    /**
     * Filled in viewPagerOnBindViewHolder and read in viewPagerPageSelectAction. Each rebind at a
     * position overwrites that position's entry with the holder's RecyclerView.
     */
    val categoryPositionVsRecyclerView = HashMap<Int,RecyclerView>()
    /**
     * Keeps at most one ViewPagerScrollListener per RecyclerView, so selecting the same page again
     * swaps the listener instead of stacking a second one.
     */
    private val recyclerViewVsScrollListener = HashMap<RecyclerView, RecyclerView.OnScrollListener>()
     /**
      * Evaluated once, at construction. Page count and page order follow this map's key order, and
      * construction throws if currentModuleViews is null, because of the !! in
      * getCategorisedCustomViewsHashMap.
      */
     var categoryNameVsViewsList: LinkedHashMap<String, ArrayList<ViewsMeta>> = getCategorisedCustomViewsHashMap(
         MainPresenter.viewsMetaPresenter.currentModuleViews
    )

    public fun viewPagerOnCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerViewHolder {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerOnCreateViewHolder called --->")
        val binding = CustomViewsViewPagerItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewPagerViewHolder(binding)
    }


    public fun viewPagerOnBindViewHolder(holder: ViewPagerViewHolder, position: Int) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerOnBindViewHolder called - position: $position --->")

        // The position picks the key at the same insertion index, so it must be below
        // viewPagerGetItemCount. The !! holds because the built map keeps no null lists.
        val currentCategory : String = categoryNameVsViewsList.keys.elementAt(position)
        val currentCategoryViews : ArrayList<ViewsMeta> = categoryNameVsViewsList[currentCategory]!!
        // The adapter receives the same list instance held in the map. Views appended to that list
        // later appear after notifyDataSetChanged, without rebinding the page.
        val adapter = CategoryRecyclerViewAdapter(this,currentCategory, currentCategoryViews)

        holder.viewPagerItemBinding.categoryRecyclerView.layoutManager = LinearLayoutManager(customViewsFragment.requireContext())
        holder.viewPagerItemBinding.categoryRecyclerView.adapter = adapter

        categoryPositionVsRecyclerView[position] = holder.viewPagerItemBinding.categoryRecyclerView




    }

    public fun viewPagerGetItemCount(): Int {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - viewPagerGetItemCount called --->")
        return categoryNameVsViewsList.size
    }

    public fun viewPagerPageSelectAction(position: Int) {
        val currentCategory : String = categoryNameVsViewsList.keys.elementAt(position)
        val currentCategoryViews : ArrayList<ViewsMeta> = categoryNameVsViewsList[currentCategory]!!

        // Null if this page has not been bound yet. In that case no scroll listener is attached
        // and the two settings below are skipped.
        val currentRecyclerView = categoryPositionVsRecyclerView[position]
        // A new touch listener is created on every selection and handed to the scroll listener.
        // SpecificModuleViewsCallback removes it from the RecyclerView when a fetch ends.
        val recyclerViewTouchListener = RecyclerViewTouchListener()
        if (currentRecyclerView != null) {
            // Detaches the listener added by an earlier selection of this same page before the new
            // one is added.
            recyclerViewVsScrollListener[currentRecyclerView]?.let { currentRecyclerView.removeOnScrollListener(it) }
            val scrollListener = ViewPagerScrollListener(
                currentCategory,
                this,currentRecyclerView,recyclerViewTouchListener,currentCategoryViews)
            currentRecyclerView.addOnScrollListener(scrollListener)
            recyclerViewVsScrollListener[currentRecyclerView] = scrollListener
        }

        currentRecyclerView?.isNestedScrollingEnabled  = false
        currentRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER


    }




    //Recycler View Calls
    public fun recyclerViewOnCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryRecyclerViewHolder {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - recyclerViewOnCreateViewHolder called --->")
        val binding = CategoryRecyclerViewItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CategoryRecyclerViewHolder(binding)
    }


    public fun recyclerViewOnBindViewHolder(holder: CategoryRecyclerViewHolder, position: Int, currentCategory : String,currentCategoryViews: ArrayList<ViewsMeta>) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - recyclerViewOnBindViewHolder called - position: $position --->")

        // The position indexes the category list that the adapter passes in, not the page
        // position.
        val currentViewMeta = currentCategoryViews[position]
        holder.recyclerViewItemBinding.recyclerItemTv.text = currentViewMeta.viewName

        // Only Favorites and Pinned rows show an icon. Visibility is set in every branch because
        // holders are reused, and a recycled row could otherwise keep a stale icon.
        if (currentCategory == Constants.CATEGORY_RESPONSE_FAVORITES){
            holder.recyclerViewItemBinding.categoryIv.setImageResource(R.drawable.fav_views_star)
            holder.recyclerViewItemBinding.categoryIv.visibility = View.VISIBLE
        }
        else if (currentCategory == Constants.CATEGORY_RESPONSE_PINNED){
            holder.recyclerViewItemBinding.categoryIv.setImageResource(R.drawable.push_pin)
            holder.recyclerViewItemBinding.categoryIv.visibility = View.VISIBLE
        }
        else
            holder.recyclerViewItemBinding.categoryIv.visibility = View.GONE

        // Binding throws if viewId or viewName is null.
        val viewMenuItem = MainMenuItem(
            currentViewMeta.viewId!!,
            currentViewMeta.viewName!!,
            Constants.MAIN_MENU_ITEM_TYPE_VIEWS
        )
        viewMenuItem.mainMenuItemCategory = currentViewMeta.viewCategory


        // The currently selected view gets the highlight background, a visible recyclerItemIv and
        // the primary text colour. Every other row gets reset to a white background and grey text.
        if (viewMenuItem.mainMenuItemID == MainPresenter.selectedViewMenuItem.mainMenuItemID) {
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlightLight))
            holder.recyclerViewItemBinding.recyclerItemIv.visibility = View.VISIBLE
            holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.colorPrimary
                )
            )
        } else {
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
            holder.recyclerViewItemBinding.recyclerItemIv.visibility = View.GONE
            holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqGreyDarkText
                )
            )
        }

        // For unselected rows, this overrides the text colour set above. Views with viewEnabled ==
        // false are shown in disabledColor, while null counts as enabled. The selected row keeps
        // the primary colour even if it is disabled.
        if (currentViewMeta.viewId == MainPresenter.selectedViewMenuItem.mainMenuItemID) {}
        else{
            if (currentViewMeta.viewEnabled == false) {
                holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(MainActivity.mainInstance.getColor(R.color.disabledColor))
            } else {
                holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
            }
        }

        // A disabled view shows a failure toast and stops. Tapping the already selected view does
        // nothing. Any other view is reported to the listener and the fragment is dismissed.
        holder.itemView.setOnClickListener {
            if (currentViewMeta.viewEnabled == false){
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.DISABLED_VIEW_TOAST,
                    arrayOf(currentViewMeta.viewName.toString())))
                return@setOnClickListener
            }
            if (currentViewMeta.viewId == MainPresenter.selectedViewMenuItem.mainMenuItemID)
            else {
                customViewsFragment.mainMenuItemClickListener?.onMenuItemClick(viewMenuItem)
                customViewsFragment.dismiss() }
        }
    }




    public fun recyclerViewGetItemCount(currentCategoryViews: ArrayList<ViewsMeta>) : Int {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - recyclerViewGetItemCount called --->")
        return currentCategoryViews.size
    }



    //Utility Methods
    fun getCategorisedCustomViewsHashMap(currentModuleCustomViews : ArrayList<ViewsMeta>?): LinkedHashMap<String, ArrayList<ViewsMeta>> {
        // Pre-seeded with the six known categories, all set to null, so the display order stays
        // fixed whatever order the response uses. Any other category string is added after these
        // six, in the order it first appears.
        val categoryNameVsViewsList: LinkedHashMap<String, ArrayList<ViewsMeta>?> =
            linkedMapOf(Constants.CATEGORY_RESPONSE_FAVORITES to null,
                Constants.CATEGORY_RESPONSE_PINNED to null,
                Constants.CATEGORY_RESPONSE_CREATED_BY_ME to null,
                Constants.CATEGORY_RESPONSE_SHARED_WITH_ME to null,
                Constants.CATEGORY_RESPONSE_PUBLIC_VIEWS to null,
                Constants.CATEGORY_RESPONSE_OTHER_USERS_VIEWS to null)




        // Views with a null viewCategory are skipped. A null list throws here.
        for (viewMeta in currentModuleCustomViews!!){
            val currentCategory = viewMeta.viewCategory ?: continue

            // The first view of a category replaces the null placeholder with a new list, and
            // later views of that category are appended to it.
            if (categoryNameVsViewsList[currentCategory] == null){
                categoryNameVsViewsList[currentCategory] = arrayListOf(viewMeta)
                continue
            }

            categoryNameVsViewsList[currentCategory]?.add(viewMeta)
        }

        // Favorites are sorted by favourite and Pinned by pinnedDisplayOrder. sortBy is stable, so
        // views with equal keys keep their response order. Lists of one view are left as they are.
        if (categoryNameVsViewsList[Constants.CATEGORY_RESPONSE_FAVORITES] != null && categoryNameVsViewsList[Constants.CATEGORY_RESPONSE_FAVORITES]!!.size>1){
            categoryNameVsViewsList[Constants.CATEGORY_RESPONSE_FAVORITES]!!.sortBy {
                it.favourite  }
        }

        if (categoryNameVsViewsList[Constants.CATEGORY_RESPONSE_PINNED] != null && categoryNameVsViewsList[Constants.CATEGORY_RESPONSE_PINNED]!!.size>1){
            categoryNameVsViewsList[Constants.CATEGORY_RESPONSE_PINNED]!!.sortBy{
                it.pinnedDisplayOrder
            }
        }

        // The keys are copied first, so that removing entries does not modify the key set while it
        // is being iterated.
        val keyList = ArrayList<String>()
        keyList.addAll(categoryNameVsViewsList.keys)

        // Drops categories that received no views. For example, if only Pinned and public views
        // arrive, two keys remain and the picker shows two pages.
        for (key in keyList){
            if (categoryNameVsViewsList[key] == null)
                categoryNameVsViewsList.remove(key)
        }

        // The cast is unchecked, but it holds because every remaining value is non-null.
        return categoryNameVsViewsList as LinkedHashMap<String, ArrayList<ViewsMeta>>
    }




}
