/*
 * Runs a debounced search over color views and shows the matches as a two-level sectioned list,
 * with categories as parent rows and each category holding a nested list of its views. Each
 * keystroke goes to searchQueryTextChange, which hides the list and waits half a second. After
 * that, searchViewsRecord asks DataRepository for matches in the selected module. The success
 * callback groups the matches into categoryNameVsColorViews and installs a new parent adapter;
 * both adapters are built with this presenter, and the bind and count methods here read from that
 * map or from the per-category list passed in. The emptyCheck and lastSearchedText fields are
 * shared between typing and the callbacks, so responses for cleared or superseded text are
 * dropped.
 */
package com.zoho.riq.colorviews.presenter

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zoho.riq.R
import com.zoho.riq.colorviews.adapter.RIQColorViewsSearchChildItemAdapter
import com.zoho.riq.colorviews.adapter.RIQColorViewsSearchParentItemAdapter
import com.zoho.riq.colorviews.model.ColorViews
import com.zoho.riq.colorviews.view.RIQColorViewsSearchFragment
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.databinding.ChildSectionedRecyclerViewItemBinding
import com.zoho.riq.databinding.ParentSectionedRecyclerViewItemBinding
import com.zoho.riq.main.adapter.ViewsSearchChildItemViewHolder
import com.zoho.riq.main.adapter.ViewsSearchParentItemViewHolder
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.MainActivity.Companion.mainInstance
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.RouteIQLogger

import org.json.JSONObject

class RIQColorViewsSearchPresenter constructor(private val colorViewsSearchFragment: RIQColorViewsSearchFragment) {

    /**
     * Bound to the main looper, so the delayed search runs on the UI thread and can touch the
     * fragment's views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null
    /**
     * Insertion order of this map decides the order of the category rows, because rows are looked
     * up by index through its keys.
     */
    var categoryNameVsColorViews: LinkedHashMap<String, ArrayList<ColorViews>> = LinkedHashMap()
    /**
     * True while the search box is empty; both callbacks check it so that a response arriving
     * after the box was cleared leaves the list hidden.
     */
    private var emptyCheck : Boolean = false
    /**
     * Most recent query sent to the repository; the success callback compares against it to drop
     * replies for older text.
     */
    private var lastSearchedText: String? = null
    /**
     * Reassigned on every child bind, so these only ever point at the views of the row bound last.
     */
    private lateinit var viewTV: TextView
    private lateinit var viewIV: ImageView

    //-------------------------------------------------------Parent Item initialize-----------------------------------------------------------------------------------------//
    fun onCreateParentItemViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchParentItemViewHolder {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        val parentSectionedRecyclerViewItemBinding =
            ParentSectionedRecyclerViewItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return ViewsSearchParentItemViewHolder(parentSectionedRecyclerViewItemBinding)
    }

    fun onBindParentItemViewHolder(holder: ViewsSearchParentItemViewHolder, position: Int) {

        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - onBindParentItemViewHolder called --->"
        )
        // elementAt walks the keys in order, so position must be below getParentItemCount.
        val categoryName = categoryNameVsColorViews.keys.elementAt(position)
        // The key was just taken from the map itself, so this lookup finds an entry.
        val currentCategoryViews = categoryNameVsColorViews[categoryName]!!

        // A fresh child adapter is built for every parent bind, over that category's own list.
        val adapter = RIQColorViewsSearchChildItemAdapter(this, categoryName, currentCategoryViews)
        // The heading comes from the first view, so each category list needs at least one entry or
        // this throws.
        holder.primaryItemBinding.categoryNameTv.text = currentCategoryViews[0].categoryDisplayName
        holder.primaryItemBinding.childSectionedRecyclerView.layoutManager =
            LinearLayoutManager(colorViewsSearchFragment.requireContext())
        holder.primaryItemBinding.childSectionedRecyclerView.adapter = adapter
    }

    fun getParentItemCount(): Int {
        return categoryNameVsColorViews.size
    }

    //-------------------------------------------------------Child Item initialize-----------------------------------------------------------------------------------------//
    fun onCreateChildItemViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchChildItemViewHolder {
        val childItemBinding =
            ChildSectionedRecyclerViewItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return ViewsSearchChildItemViewHolder(childItemBinding)
    }

    fun onBindChildItemViewHolder(holder: ViewsSearchChildItemViewHolder, position: Int, currentCategoryViews: ArrayList<ColorViews>) {
        viewTV = holder.childItemBinding.viewTv
        viewIV = holder.childItemBinding.viewIv
        val currentSelectedItemPosition = position

        val currentView = currentCategoryViews[currentSelectedItemPosition]

        viewTV.text = currentView.colorViewName
        // When nothing is selected the comparison is against null, so a row is highlighted only if
        // its own ID is also null.
        if (currentView.colorViewID == MainActivity.colorViewsController.selectedColorView?.colorViewID) {
            holder.itemView.setBackgroundColor(mainInstance.getColor(R.color.riqBlueHighlightLight))
            viewIV.visibility = VISIBLE
            viewTV.setTextColor(mainInstance.getColor(R.color.colorPrimary))
        } else {
            holder.itemView.setBackgroundColor(mainInstance.getColor(R.color.white))
            viewIV.visibility = GONE
            viewTV.setTextColor(mainInstance.getColor(R.color.riqGreyDarkText))
        }

        holder.itemView.setOnClickListener {
            // Tapping the already selected view does nothing; any other view closes the search
            // fragment and then hands that view to the controller.
            if (currentView.colorViewID != MainActivity.colorViewsController.selectedColorView?.colorViewID) {
                colorViewsSearchFragment.dismiss()
                MainActivity.colorViewsController.itemClickAction(currentView)
            }
        }
    }

    fun getChildItemCount(currentCategoryViews: ArrayList<ColorViews>): Int {
        return currentCategoryViews.size
    }
        fun getEmptyCheck() : Boolean{
        return emptyCheck
    }

fun setEmptyCheck(emptyCheckVal:Boolean){
    this.emptyCheck = emptyCheckVal
}



    //-----------------------------------------------RecyclerView----------------------------------------------//

    fun searchQueryTextChange(newText: String?) {

        // Hidden on every keystroke so old results are not left on screen while the next search
        // waits.
        colorViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = GONE
        colorViewsSearchFragment.binding.noRecordsTv.visibility = GONE

        // For null or empty text, pending searches are cancelled and no request is made.
        if (TextUtils.isEmpty(newText)) {
            emptyCheck = true
            handler.removeCallbacksAndMessages(null)
            colorViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = GONE
            colorViewsSearchFragment.showOrHideProgressBar(false)
            return
        }else{
            emptyCheck = false
        }
        // Whitespace-only text gets past the isEmpty check above but fails this trim check, so for
        // example "  " hides the list after the delay without sending a request.
        runnable = Runnable {
            if (newText != null && newText.trim().isNotEmpty()) {
                colorViewsSearchFragment.showOrHideProgressBar(true)
                searchViewsRecord(newText)
            } else {
                colorViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = GONE
                colorViewsSearchFragment.showOrHideProgressBar(false)
            }
        }
        // Debounce: only the latest query is searched after the delay
        handler.removeCallbacksAndMessages(null)
        // Delay is 2 * 250 = 500 ms; typing "a" then "ab" within that window removes the first
        // runnable, so only "ab" is searched.
        handler.postDelayed(runnable!!, 2 * 250L)
    }

    private fun searchViewsRecord(newText: String) {
        // Recorded before the request so later replies can be matched against the newest query.
        lastSearchedText = newText
        val callback = object : DataSource.SearchColorViewsInModuleCallback {

            override fun searchColorViewsInModuleSuccessCallback(moreRecords_colorviewsList: Pair<JSONObject?, ArrayList<ColorViews>>) {
                // Only the list half of the pair is used here.
                val colorViewsList = moreRecords_colorviewsList.second
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_SUC,
                    "<--- $TAG - searchColorViewsInModuleSuccess Callback - colorviewsList size: " + colorViewsList.size
                )
                // The box was cleared while this request was in flight, so its results are
                // discarded.
                if(emptyCheck){
                    colorViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = GONE
                    colorViewsSearchFragment.showOrHideProgressBar(false)
                }else{

                    // If "ab" is sent and then "abc", a late reply for "ab" fails this check and
                    // is ignored, and the progress bar stays up until the "abc" reply arrives.
                    if (newText.trim().isNotEmpty() && newText == lastSearchedText) {
                        if(colorViewsList.size!=0) {

                            // Replaces the whole map with the controller's grouping, so no
                            // categories from the previous search remain.
                            categoryNameVsColorViews = MainActivity.colorViewsController.getCategorisedColorViewsHashMap(colorViewsList)

                            // A new parent adapter and layout manager are set for every accepted
                            // result, which rebuilds all rows from the new map.
                            val adapter = RIQColorViewsSearchParentItemAdapter(this@RIQColorViewsSearchPresenter)
                            colorViewsSearchFragment.binding.parentSectionedRecyclerView.layoutManager =
                                LinearLayoutManager(colorViewsSearchFragment.requireContext())
                            colorViewsSearchFragment.binding.parentSectionedRecyclerView.adapter = adapter
                            colorViewsSearchFragment.showOrHideProgressBar(false)
                            colorViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = VISIBLE
                            colorViewsSearchFragment.binding.noRecordsTv.visibility = GONE
                        }else{
                            // No matches: the list is hidden and the no-records message is shown
                            // in its place.
                            colorViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = GONE
                            colorViewsSearchFragment.binding.noRecordsTv.visibility = View.VISIBLE
                            colorViewsSearchFragment.showOrHideProgressBar(false)
                        }
                    }
                }

            }

            override fun searchColorViewsInModuleFailureCallback(apiErrorCode: ApiErrorCodes) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FAIL,
                    "<--- $TAG - searchSpecificModuleViewsFailureCallback error code: $apiErrorCode --->"
                )
                // The progress bar is hidden for any failure, whichever query it belonged to.
                colorViewsSearchFragment.showOrHideProgressBar(false)
               // On failure the list is left showing whatever results it already held, unless the box is empty.
               if (!emptyCheck) {
                   colorViewsSearchFragment.binding.parentSectionedRecyclerView.visibility = View.VISIBLE
               }
            }
        }

        // A new repository instance is created for each search.
        val dataRepository = DataRepository()
        // The module ID comes from the currently selected menu item in MainPresenter and throws if
        // that ID is null.
        val mainViewsParentMenuItemPosition = MainPresenter.selectedModMenuItem.mainMenuItemID!!
        dataRepository.searchColorViewsInModule(callback, mainViewsParentMenuItemPosition ,newText)
    }

    companion object {
        /**
         * Prefix used in this presenter's log messages.
         */
        const val TAG = "RIQColorViewsSearchPresenter"
    }


}
