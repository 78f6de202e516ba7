/*
 * Binds the route type choices held by RIQRouteTypeSelectionFragment into rows of a selection list
 * and marks the one equal to the fragment's currentSelectedRouteType. The adapter calls
 * createHolder, bindHolder and count, while the fragment's routeTypeStringArray supplies both the
 * row text and the row count, and a tap writes the choice back to the fragment.
 */
package com.zoho.riq.routes.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zoho.riq.R
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQRouteTypeSelectionAdapter
import com.zoho.riq.routes.view.RIQRouteTypeSelectionFragment
import com.zoho.riq.util.RouteIQLogger

class RIQRouteTypeSelectionPresenter(val riqRouteTypeSelectionFragment: RIQRouteTypeSelectionFragment) {

    val TAG = "RIQRouteTypeSelectionPresenter"

    fun createHolder(parent: ViewGroup, viewType: Int): RIQRouteTypeSelectionAdapter.RIQRouteTypeSelectionHolder {
        // Reuses the records-per-page row layout; the holder's views are nullable, so each access
        // below uses a safe call.
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.riq_records_per_page_holder_layout, parent, false)
        return RIQRouteTypeSelectionAdapter.RIQRouteTypeSelectionHolder(v)
    }

    fun bindHolder(holder: RIQRouteTypeSelectionAdapter.RIQRouteTypeSelectionHolder, position: Int) {
        holder.recordName?.text = riqRouteTypeSelectionFragment.routeTypeStringArray[position].toString()
        // The row for the current route type is highlighted with a check mark and primary text
        // colour.
        if (riqRouteTypeSelectionFragment.routeTypeStringArray[position] == riqRouteTypeSelectionFragment.currentSelectedRouteType) {
            holder.recordsNameLayout?.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlightLight))
            holder.recordNameSelectedIV?.visibility = View.VISIBLE
            holder.recordName?.setTextColor(MainActivity.mainInstance.getColor(R.color.colorPrimary))
        } else {
            // Recycled rows are reset to white background, hidden check mark and grey text.
            holder.recordsNameLayout?.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
            holder.recordNameSelectedIV?.visibility = View.GONE
            holder.recordName?.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
            // The click listener is set only while binding an unselected row. That listener
            // records the tapped route type on the fragment, then closes the bottom sheet.
            holder.recordsNameLayout?.setOnClickListener {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - recordsNameLayout clicked --->")
                // The index captured at bind time picks the route type that is written back to the
                // fragment.
                riqRouteTypeSelectionFragment.currentSelectedRouteType = riqRouteTypeSelectionFragment.routeTypeStringArray[position]
                riqRouteTypeSelectionFragment.closeBottomSheet()
            }
        }
    }

    /**
     * Row count equals the array size, so every position passed to bindHolder indexes
     * routeTypeStringArray within range.
     */
    val count: Int
    get() = riqRouteTypeSelectionFragment.routeTypeStringArray.size


}
