/*
 * Drives the route-owner filter screen by supplying view holders, item counts and bindings for a
 * one-page view pager whose page holds a list of route owners. Binding that page creates a
 * recycler adapter that takes this presenter, so the list's create, count and bind calls come back
 * here. Owner rows and the current selection are read from the main presenter's shared state.
 * Tapping an unselected owner stores its ID, dismisses the fragment, relabels the owner filter
 * button and refetches records.
 */
package com.zoho.riq.routes.presenter

import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.zoho.riq.R
import com.zoho.riq.databinding.CategoryRecyclerViewItemBinding
import com.zoho.riq.databinding.CustomViewsViewPagerItemBinding
import com.zoho.riq.main.adapter.CategoryRecyclerViewHolder
import com.zoho.riq.main.adapter.ViewPagerViewHolder
import com.zoho.riq.main.view.MainActivity.Companion.mainInstance
import com.zoho.riq.main.view.MainActivity.Companion.mainPresenter
import com.zoho.riq.main.view.SubMenuButtonType
import com.zoho.riq.routes.adapter.RIQRouteOwnerFilterRecyclerViewAdapter
import com.zoho.riq.routes.view.RIQRouteOwnerFilterFragment
import com.zoho.riq.util.Constants.Companion.USER_IMAGE_BG_COLOR_GREY
import com.zoho.riq.util.OnBitmapLoadedListener
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.RouteIQLogger.Companion.RIQ_APP_FLOW
import com.zoho.riq.util.UserImageUtil

class RIQRouteOwnerFilterPresenter(private val routeOwnerFilterFragment: RIQRouteOwnerFilterFragment) {

    fun viewPagerOnCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerViewHolder {
        RouteIQLogger.log(0, RIQ_APP_FLOW,"<--- RIQRouteOwnerFilterPresenter - viewPagerOnCreateViewHolder called --->")
        val customViewsViewPagerItemBinding: CustomViewsViewPagerItemBinding = CustomViewsViewPagerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewPagerViewHolder(customViewsViewPagerItemBinding)
    }

    fun viewPagerGetItemCount(): Int {
        RouteIQLogger.log(0, RIQ_APP_FLOW,"<--- RIQRouteOwnerFilterPresenter - viewPagerGetItemCount called --->")
        // The pager always has exactly one page, so the page bind ignores its position argument.
        return 1
    }

    fun viewPagerOnBindViewHolder(holder: ViewPagerViewHolder, position: Int) {
        RouteIQLogger.log(0, RIQ_APP_FLOW,"<--- RIQRouteOwnerFilterPresenter - viewPagerOnBindViewHolder called --->")
        // Each page bind builds a fresh adapter and layout manager for the owner list.
        val riqRouteOwnerFilterRecyclerViewAdapter =
            RIQRouteOwnerFilterRecyclerViewAdapter(this)
        holder. viewPagerItemBinding . categoryRecyclerView.layoutManager =
            LinearLayoutManager(routeOwnerFilterFragment.requireContext())
        holder. viewPagerItemBinding . categoryRecyclerView.adapter = riqRouteOwnerFilterRecyclerViewAdapter
    }

    fun recyclerViewOnCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryRecyclerViewHolder {
        RouteIQLogger.log(0, RIQ_APP_FLOW,"<--- RIQRouteOwnerFilterPresenter - recyclerViewOnCreateViewHolder called --->")
        val categoryRecyclerViewItemBinding: CategoryRecyclerViewItemBinding = CategoryRecyclerViewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryRecyclerViewHolder(categoryRecyclerViewItemBinding)
    }

    fun recyclerViewGetItemCount(): Int {
        RouteIQLogger.log(0, RIQ_APP_FLOW,"<--- RIQRouteOwnerFilterPresenter - recyclerViewGetItemCount called --->")
        // The count comes straight from the shared owner list, so an empty list gives zero rows.
        // The bind below indexes the same list by position, so the two must agree.
        return mainPresenter.routeOwnersArrayList.size
    }

    fun recyclerViewOnBindViewHolder(holder: CategoryRecyclerViewHolder, position: Int) {
        RouteIQLogger.log(0, RIQ_APP_FLOW,"<--- RIQRouteOwnerFilterPresenter - recyclerViewOnBindViewHolder called - position: $position --->")

        // These views are made visible on every bind, so the row always shows photo, email and
        // separator whatever state a reused holder had.
        holder.recyclerViewItemBinding.userImageIv.visibility = View.VISIBLE
        holder.recyclerViewItemBinding.recyclerItemSubtextTv.visibility = View.VISIBLE
        holder.recyclerViewItemBinding.separatorView.visibility = View.VISIBLE

        val usersMeta = mainPresenter.routeOwnersArrayList[position]

        holder.recyclerViewItemBinding.recyclerItemTv.text = usersMeta.user_displayName
        holder.recyclerViewItemBinding.recyclerItemSubtextTv.text = usersMeta.user_emailID

        // Both branches set background, item image visibility and text color, so a recycled holder
        // never keeps the other row's look. For example, if the stored ID equals the userID of the
        // owner at position 2, only that row is highlighted.
        if (mainPresenter.selectedOwnerFilterId == usersMeta.userID) {
            holder.itemView. setBackgroundColor(mainInstance.getColor(R . color . riqBlueHighlightLight))
            holder.recyclerViewItemBinding.recyclerItemIv.visibility = View.VISIBLE
            holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(mainInstance.getColor(R.color.colorPrimary))
        } else {
            holder. itemView . setBackgroundColor(mainInstance.getColor(R . color . white))
            holder.recyclerViewItemBinding.recyclerItemIv.visibility = View.GONE
            holder.recyclerViewItemBinding.recyclerItemTv.setTextColor(mainInstance.getColor(R.color.riqGreyDarkText))
        }

        // The photo is loaded only when the owner has a URL, and the bitmap is applied to this
        // holder in the callback only while the holder still shows that URL.
        holder.recyclerViewItemBinding.userImageIv.setImageDrawable(null)
        // When the owner has no URL the tag becomes null. A late callback started by an earlier
        // bind of this holder then fails the tag check and is dropped.
        holder.recyclerViewItemBinding.userImageIv.tag = usersMeta.user_photoUrl
        usersMeta.user_photoUrl?.let {
            UserImageUtil.setBitmapImage(it, 3f, Color.parseColor(USER_IMAGE_BG_COLOR_GREY), object: OnBitmapLoadedListener {
                override fun onBitmapLoaded(bitmap: Bitmap) {
                    RouteIQLogger.log(0, RIQ_APP_FLOW,"<---RIQRouteOwnerFilterPresenter - onBitmapLoaded called --->")
                    if (holder.recyclerViewItemBinding.userImageIv.tag == it) {
                        holder.recyclerViewItemBinding.userImageIv.setImageBitmap(bitmap)
                    }
                }

                // Load errors are only logged, and the image view stays empty because it was
                // cleared before the load started.
                override fun onBitmapLoadError() {
                    RouteIQLogger.log(0, RIQ_APP_FLOW,"<---RIQRouteOwnerFilterPresenter - onBitmapLoadError called --->")
                }
            })
        }

        // The listener is replaced on every bind and captures this row's owner. Tapping the owner
        // who is already selected does nothing.
        holder.itemView.setOnClickListener {
            if(mainPresenter.selectedOwnerFilterId != usersMeta.userID) {
                // The new ID is stored before the dismiss, button update and refetch, so all of
                // them run after the shared selection has changed.
                mainPresenter.selectedOwnerFilterId = usersMeta.userID

                routeOwnerFilterFragment.dismiss()

                // If the filter button is null, the relabel is skipped. A null display name
                // becomes an empty label.
                mainInstance.route_owner_filter
                    ?.changeState(
                        usersMeta.user_displayName ?: "",
                        SubMenuButtonType.NORMAL,
                        true
                    )

                // The range count is reset before the refetch, keeping that order for the new
                // owner's fetch.
                mainPresenter.resetRangeCount()
                mainPresenter.fetchRecordsForAllRecordFetchTypes()
            }
        }
    }

    companion object {
        const val TAG = "RIQRouteOwnerFilterPresenter"
    }
}
