/*
 * Handles the pagination strip once scrolling stops: it picks the first fully visible page, or
 * else the first partly visible one, and simulates a click on that page's view. onScrolled records
 * the direction of the latest movement, and onScrollStateChanged later reads it to decide whether
 * to trim the shared pagination list held by MainActivity's presenter. oldPosition keeps the same
 * page from being handled twice in a row.
 */
package com.zoho.riq.main.interactor

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.data.DataParser
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.RouteIQLogger

class PaginationScrollListener(
    private var layoutmanager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {
    private var oldPosition: Int? = null
    private var currentFocusedLayout: View? = null
    private var isLeftBoolean: Boolean? = null
    private var isFirstIndexDuplicate: Boolean? = null
    val TAG = "PaginationScrollListener"

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Stores only the sign of the latest horizontal delta. False (dx zero or negative) is what
        // triggers trimming when scrolling goes idle.
        isLeftBoolean = dx > 0
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Re-reads the layout manager from the RecyclerView on every state change, so the
        // constructor value is only a starting point.
        layoutmanager = recyclerView.layoutManager as LinearLayoutManager

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Falls back to the first partly visible item when no item is fully visible, for
            // example when a page is wider than the viewport.
            var firstVisiblePosition: Int = layoutmanager!!.findFirstCompletelyVisibleItemPosition()
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                firstVisiblePosition = layoutmanager!!.findFirstVisibleItemPosition()
            }
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW,
                " --->" + TAG + "<---  onScrollStateChanged > firstVisiblePosition > " + firstVisiblePosition
            )

            // Page 0 is skipped until a later page has been handled. The flag starts null, becomes
            // false after a page above 0 and true after page 0. For example, idle positions 0, 2,
            // 0, 0 handle only 2 and the first return to 0.
            if (firstVisiblePosition > 0 || (firstVisiblePosition == 0 && isFirstIndexDuplicate == false)) {
                isFirstIndexDuplicate = (firstVisiblePosition == 0 && isFirstIndexDuplicate == false)
                currentFocusedLayout = layoutmanager!!.findViewByPosition(firstVisiblePosition)

                // Acts only on a page whose view is laid out and that differs from the last
                // handled one; oldPosition stays null until the first page is handled.
                if (currentFocusedLayout != null && (oldPosition == null || oldPosition != firstVisiblePosition)) {
                    if (isLeftBoolean == false) {
                        DataParser.moreRecords = null
                        if (MainActivity.mainPresenter.paginationTextArrayList.size > 2) {
                            // keep pages up to three beyond the visible one
                            val paginationEndIndex = firstVisiblePosition + 3
                            // With the first visible page at 1 and 6 entries, the end index is 4,
                            // so entries 0 to 3 are kept and 4 to 5 are dropped. The copy is
                            // needed because subList is a view of the list that clear() would
                            // empty.
                            if (paginationEndIndex < MainActivity.mainPresenter.paginationTextArrayList.size) {
                                val paginationTextArrayListCopy =
                                    ArrayList(
                                        MainActivity.mainPresenter.paginationTextArrayList
                                            .subList(0, paginationEndIndex)
                                    )
                                MainActivity.mainPresenter.paginationTextArrayList.clear()
                                MainActivity.mainPresenter.paginationTextArrayList.addAll(paginationTextArrayListCopy)
                                MainActivity.mainPresenter.notifyPaginationAdapter()
                            }
                        }
                    }

                    if (layoutmanager != null) {
                        val recordDetailsView = layoutmanager!!.findViewByPosition(firstVisiblePosition)
                        // Hands the selection to whatever click handler the page view has; nothing
                        // happens if the view is gone.
                        recordDetailsView?.performClick()
                    }
                    oldPosition = firstVisiblePosition
                }
            }
        }
    }
}
