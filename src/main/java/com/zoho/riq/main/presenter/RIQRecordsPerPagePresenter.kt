/*
 * Builds and binds the rows of the records-per-page dialog from the fragment's
 * perPageRecordsCountList and its selectedRecordsPerPageCount. The row whose count equals the
 * selected count is highlighted with a visible tick and primary-coloured text. Other rows get a
 * white background and grey text, and clicking one applies its count. getCount takes its size from
 * the same list, which keeps bound positions within range.
 */
package com.zoho.riq.main.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zoho.riq.R
import com.zoho.riq.main.adapter.RIQRecordsPerPageAdapter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordsPerPageDialogFragment
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

class RIQRecordsPerPagePresenter(
    val riqRecordsPerPageDialogFragment: RIQRecordsPerPageDialogFragment
) {

    val TAG = "RIQRecordsPerPagePresenter"

    fun createHolder(
        parent: ViewGroup,
        viewType: Int
    ): RIQRecordsPerPageAdapter.RIQRecordsPerPageHolder {
        // attachToRoot is false because the list attaches the row view itself.
        val recordsPerPageViewItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.riq_records_per_page_holder_layout, parent, false)
        return RIQRecordsPerPageAdapter.RIQRecordsPerPageHolder(recordsPerPageViewItem)
    }

    fun bindHolder(holder: RIQRecordsPerPageAdapter.RIQRecordsPerPageHolder, position: Int) {
        // A count of 50 is shown as "50" followed by a space and the RECORDS string.
        holder.recordsPerPageTV?.text = "${riqRecordsPerPageDialogFragment.perPageRecordsCountList[position]} ${RIQStringsConstants.instance.RECORDS}"

        // Exactly one look is chosen per row by comparing its count with the currently selected
        // count.
        if (riqRecordsPerPageDialogFragment.perPageRecordsCountList[position] == riqRecordsPerPageDialogFragment.selectedRecordsPerPageCount) {
            holder.recordsPerPageLayout?.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlightLight))
            holder.recordsPerPageSelectedIV?.visibility = View.VISIBLE
            holder.recordsPerPageTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.colorPrimary))
        } else {
            // Each branch sets the background, the tick and the text colour, so a recycled holder
            // never keeps the other state's look.
            holder.recordsPerPageLayout?.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
            holder.recordsPerPageSelectedIV?.visibility = View.GONE
            holder.recordsPerPageTV?.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
            holder.recordsPerPageLayout?.setOnClickListener {
                RouteIQLogger.log(
                    0,
                    "RIQ_VIEW_ONCLICK",
                    "<--- $TAG - recordsPerPageLayout clicked --->"
                )
                // The chosen count is handed to the main presenter first, then the sheet is
                // closed.
                MainActivity.mainPresenter.setRecordsPerPageCount(
                    riqRecordsPerPageDialogFragment.perPageRecordsCountList[position]
                )
                riqRecordsPerPageDialogFragment.closeBottomSheet()
            }
        }
    }

    /**
     * The row count is the number of per-page options in the fragment's list.
     */
    fun getCount(): Int {
        return riqRecordsPerPageDialogFragment.perPageRecordsCountList.size
    }
}
