package com.zoho.riq.routes.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger

class RIQRoutesScrollListener(private val fragment: RIQRoutesFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val firstVisibleItemPosition: Int = (fragment.routesRecyclerView!!.layoutManager as LinearLayoutManager)
            .findFirstCompletelyVisibleItemPosition()
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + fragment.TAG + " -  DRT_issue => " + "~~~~~~NOWWWW addScrollerListener onScrolled called firstVisibleItemPosition--->" + firstVisibleItemPosition + " "
        )
        // While scrollBool is false, no page is requested, but the first visible position is still
        // logged above.
        if (!fragment.scrollBool) return
        // Paging is checked only while the main bottom sheet is fully expanded.
        if (MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            // The rows loaded so far (stopsCount is the whole route's, beyond what one page shows).
            val routeCount = fragment.routesPresenter.routesRecordList.size
            val layoutManager =
                fragment.routesRecyclerView!!.layoutManager as LinearLayoutManager?
            val lastVisibleItemPosition = layoutManager!!.findLastCompletelyVisibleItemPosition()
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + fragment.TAG + " -  DRT_issue =>  addScrollerListener onScrolled onLoadMore lastvisible item count  .....>$lastVisibleItemPosition  <= " + routeCount + " - " + Constants.ROUTES_LISTING_SCROLL_REFRESH_LIMIT + " "
            )

            // Ask for the next page once the last visible row is within the refresh limit of the loaded count
            val loadMoreThreshold = routeCount - Constants.ROUTES_LISTING_SCROLL_REFRESH_LIMIT
            // For example, with 50 loaded rows and a limit of 5, any last position from 45 on
            // triggers a load. No completely visible row gives -1, which triggers only when the
            // threshold is below 0.
            if (lastVisibleItemPosition >= loadMoreThreshold) {
                fragment.routesPresenter.onLoadMoreListener?.onLoadMore()
            }
        }
    }

}
