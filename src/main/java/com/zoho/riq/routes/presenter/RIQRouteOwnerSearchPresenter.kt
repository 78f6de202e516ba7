/*
 * Drives a two-level sectioned list of route owners, filled by a debounced text search and used to
 * set the main screen's owner filter. Text changes reach searchQueryTextChange, which schedules a
 * search on a main-thread handler. searchRouteOwnerFilter asks DataRepository for matching owners
 * and, if the reply belongs to the latest text, refills routeOwnerArrayList and installs the
 * parent adapter. That adapter shows one section, whose bind creates a child adapter that reads
 * rows from the same shared list by position. Tapping an unselected owner stores its userID in the
 * main presenter, closes both filter dialogs, relabels the filter button and refetches records.
 */
package com.zoho.riq.routes.presenter

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.databinding.ChildSectionedRecyclerViewItemBinding
import com.zoho.riq.databinding.ParentSectionedRecyclerViewItemBinding
import com.zoho.riq.main.adapter.ViewsSearchChildItemViewHolder
import com.zoho.riq.main.adapter.ViewsSearchParentItemViewHolder
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.SubMenuButtonType
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQRouteOwnerSearchChildItemAdapter
import com.zoho.riq.routes.adapter.RIQRouteOwnerSearchParentItemAdapter
import com.zoho.riq.routes.view.RIQRouteOwnerSearchFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.OnBitmapLoadedListener
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.UserImageUtil

class RIQRouteOwnerSearchPresenter(private val routeOwnerSearchFragment: RIQRouteOwnerSearchFragment) {

    companion object {
        const val TAG = "RIQRouteOwnerSearchPresenter"
    }

    /**
     * Holds the search scheduled by the latest non-empty text change; it is replaced on each such
     * change.
     */
    private var runnable: Runnable? = null
    /**
     * Bound to the main looper, so the delayed search and the view changes it makes run on the
     * main thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Results of the latest accepted search, cleared and refilled in place; child rows index it by
     * position and getChildItemCount reports its size.
     */
    private val routeOwnerArrayList: ArrayList<UsersMeta> = ArrayList()
    /**
     * Set once the search text is cleared, so a reply arriving later hides the list instead of
     * showing it.
     */
    private var emptyCheck: Boolean = false
    /**
     * Text of the most recent request; replies for older texts are dropped. Example: "jo" is sent,
     * then "joh"; a reply for "jo" arriving afterwards fails the match and is ignored.
     */
    private var latestSearchText: String? = null

    // on create parent holder
    fun onCreateParentItemViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchParentItemViewHolder {
        val primaryItemBinding = ParentSectionedRecyclerViewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewsSearchParentItemViewHolder(primaryItemBinding)
    }

    // on bind parent holder
    fun onBindParentItemViewHolder(holder: ViewsSearchParentItemViewHolder, position: Int) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - onBindParentItemViewHolder called --->")
        // A fresh child adapter is built on each bind; it reads its count and rows back through
        // this presenter.
        val riqRouteOwnerSearchChildItemAdapter = RIQRouteOwnerSearchChildItemAdapter(this)
        val primaryItem = holder.primaryItemBinding

        // The heading is fixed because getParentItemCount always reports one section.
        primaryItem.categoryNameTv.text = RIQStringsConstants.instance.ROUTEIQ_USERS

        primaryItem.childSectionedRecyclerView.layoutManager = LinearLayoutManager(routeOwnerSearchFragment.requireContext())
        primaryItem.childSectionedRecyclerView.adapter = riqRouteOwnerSearchChildItemAdapter
    }

    fun onCreateChildItemViewHolder(parent: ViewGroup, viewType: Int): ViewsSearchChildItemViewHolder {
        return ViewsSearchChildItemViewHolder(ChildSectionedRecyclerViewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    fun onBindChildItemViewHolder(holder: ViewsSearchChildItemViewHolder, position: Int) {
        val viewText = holder.childItemBinding.viewTv
        val selectedView = holder.childItemBinding.viewIv
        // position must be below routeOwnerArrayList.size, the count the child adapter gets from
        // getChildItemCount.
        val riqRouteOwnerMetaObject = routeOwnerArrayList[position]
        viewText.text = riqRouteOwnerMetaObject.user_displayName
        val viewSearchSubtext = holder.childItemBinding.viewSubtextTv
        viewSearchSubtext.visibility = View.VISIBLE
        viewSearchSubtext.text = riqRouteOwnerMetaObject.user_emailID
        holder.childItemBinding.separatorView.visibility = View.VISIBLE
        holder.childItemBinding.userImageIv.visibility = View.VISIBLE
        // Clears the image left by a recycled row, and the tag records which photo URL this row
        // now expects, so the callback below can reject a late bitmap.
        holder.childItemBinding.userImageIv.setImageDrawable(null)
        holder.childItemBinding.userImageIv.tag = riqRouteOwnerMetaObject.user_photoUrl

        // The image load is skipped when a user has no photo URL. The bitmap arrives through the
        // callback, not in this call, and is applied only while the row still shows that URL.
        riqRouteOwnerMetaObject.user_photoUrl?.let {
            UserImageUtil.setBitmapImage(it, 3F
                    , Color.parseColor(Constants.USER_IMAGE_BG_COLOR_GREY), object : OnBitmapLoadedListener {
                override fun onBitmapLoaded(bitmap: Bitmap) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<---$TAG - onBitmapLoaded called --->")
                    if (holder.childItemBinding.userImageIv.tag == it) {
                        holder.childItemBinding.userImageIv.setImageBitmap(bitmap)
                    }
                }

                // On a failed load only a log line is written; the row keeps the empty image set
                // above.
                override fun onBitmapLoadError() {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<---$TAG - onBitmapLoadError called --->")
                }

            })
        }

        // Rows are recycled, so both branches set background, check mark and text colour; the
        // highlight goes to the owner whose userID equals the current filter.
        if (riqRouteOwnerMetaObject.userID == MainActivity.mainPresenter.selectedOwnerFilterId) {
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlightLight))
            selectedView.visibility = View.VISIBLE
            viewText.setTextColor(MainActivity.mainInstance.getColor(R.color.colorPrimary))
        } else {
            holder.itemView.setBackgroundResource(0)
            selectedView.visibility = View.GONE
            viewText.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
        }

        holder.itemView.setOnClickListener {
            // Tapping the owner already selected yields null and does nothing, leaving the dialog
            // open.
            when (true) {
                (riqRouteOwnerMetaObject.userID == MainActivity.mainPresenter.selectedOwnerFilterId) ->
                    null

                else -> {
                    // The new owner ID is stored before the range count is reset and records are
                    // refetched, so the fetch sees the new filter; a null display name labels the
                    // button with an empty string.
                    MainActivity.mainPresenter.selectedOwnerFilterId = riqRouteOwnerMetaObject.userID
                    routeOwnerSearchFragment.dismiss()
                    routeOwnerSearchFragment.routeOwnerFilterFragment.dismiss()
                    MainActivity.mainInstance.route_owner_filter?.changeState(riqRouteOwnerMetaObject.user_displayName?:"",SubMenuButtonType.NORMAL,true)
                    MainActivity.mainPresenter.resetRangeCount()
                    MainActivity.mainPresenter.fetchRecordsForAllRecordFetchTypes()
                }
            }
        }
    }


    /**
     * Is 0 until a search succeeds, since the list starts empty.
     */
    fun getChildItemCount(): Int {
        return routeOwnerArrayList.size
    }

    //region searchBar handling
    fun searchQueryTextChange(newText: String?) {
        // Every change first hides the list and the no-records message; only a search reply or the
        // failure callback shows one again.
        routeOwnerSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
        routeOwnerSearchFragment.binding.noRecordsTv.visibility = View.GONE

        // Null or empty text schedules nothing; a search already posted is not removed here, and
        // its reply is hidden through emptyCheck.
        if (TextUtils.isEmpty(newText)) {
            emptyCheck = true
            routeOwnerSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
            routeOwnerSearchFragment.showOrHideProgressBar(false)
        } else {
            emptyCheck = false
            // The runnable captures this text. Whitespace-only text such as "  " passes the
            // isEmpty test above but fails the trim check, so it only hides the list and sends no
            // request.
            runnable = Runnable {
                when (true) {
                    (newText?.trim()?.isNotEmpty() == true) -> {
                        routeOwnerSearchFragment.showOrHideProgressBar(true)
                        searchRouteOwnerFilter(newText!!)
                    }
                    else -> {
                        routeOwnerSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
                        routeOwnerSearchFragment.showOrHideProgressBar(false)
                    }
                }
            }
            // debounce: only the last change within 500 ms triggers a search
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(runnable!!, 500)
        }
    }

    /**
     * Records the text before the request so the success callback can tell whether a newer search
     * has started since.
     */
    fun searchRouteOwnerFilter(newText: String) {
        latestSearchText = newText
        DataRepository().searchOwner(object: DataSource.OwnersSearchCallback{
            override fun ownersSearchSuccessCallBack(recordsListing: ArrayList<UsersMeta>) {
                // A reply for an older text leaves the list and views untouched.
                if (newText != latestSearchText) {
                    return
                }
                // The list is refilled before the emptyCheck test, so it holds the newest reply
                // even when that reply stays hidden.
                routeOwnerArrayList.clear()
                routeOwnerArrayList.addAll(recordsListing)

                if (emptyCheck) {
                    routeOwnerSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
                    routeOwnerSearchFragment.showOrHideProgressBar(false)
                    return
                }

                when (true) {
                    (newText.trim().isNotEmpty()) -> {
                        // An empty result shows the no-records message and returns without
                        // installing an adapter.
                        val queriesFilterParentAdapter = if (recordsListing.size != 0) {
                            RIQRouteOwnerSearchParentItemAdapter(this@RIQRouteOwnerSearchPresenter)
                        } else {
                            routeOwnerSearchFragment.binding.parentSectionedRecyclerView.visibility = View.GONE
                            routeOwnerSearchFragment.binding.noRecordsTv.visibility = View.VISIBLE
                            routeOwnerSearchFragment.showOrHideProgressBar(false)
                            return
                        }
                        // A new layout manager and parent adapter are set on each non-empty reply;
                        // binding the section then builds a child adapter over the refilled list.
                        routeOwnerSearchFragment.binding.parentSectionedRecyclerView.layoutManager = LinearLayoutManager(routeOwnerSearchFragment.requireContext())
                        routeOwnerSearchFragment.binding.parentSectionedRecyclerView.adapter = queriesFilterParentAdapter
                        routeOwnerSearchFragment.showOrHideProgressBar(false)
                        routeOwnerSearchFragment.binding.parentSectionedRecyclerView.visibility = View.VISIBLE
                        routeOwnerSearchFragment.binding.noRecordsTv.visibility = View.GONE

                    }
                    else -> {}
                }

            }

            // A failure leaves the list contents and the attached adapter as they were, hides the
            // progress bar and makes the list visible again; the stale-text check is not applied
            // here.
            override fun ownersSearchFailureCallBack(apiErrorCode: ApiErrorCodes) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, "<--- $TAG - ownersSearchFailureCallBack error code: $apiErrorCode --->")
                routeOwnerSearchFragment.showOrHideProgressBar(false)
                routeOwnerSearchFragment.binding.parentSectionedRecyclerView.visibility = View.VISIBLE
            }

        }, newText)

    }


    //endregion

    fun getParentItemCount(): Int {
        // Always one section, headed by the users label.
        return 1
    }
}
