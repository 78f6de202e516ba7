/*
 * Shows a bottom sheet listing the flexible and scheduled route types, with the current choice
 * read from the fragment arguments. The order in onViewCreated matters. First the presenter is
 * created, then the route type argument is read, and only then does initViews build the list. This
 * order is needed because initViews passes the presenter to the adapter and asserts that it is
 * non-null. closeBottomSheet lets other code close the sheet without calling dismiss directly.
 */
package com.zoho.riq.routes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.adapter.RIQRouteTypeSelectionAdapter
import com.zoho.riq.routes.presenter.RIQRouteTypeSelectionPresenter
import com.zoho.riq.util.Constants

class RIQRouteTypeSelectionFragment : RoundedBottomSheetDialogFragment() {

    val TAG = "RIQRouteTypeSelectionFragment"
    var currentSelectedRouteType: String? = null

    var riqRouteTypeSelectionPresenter: RIQRouteTypeSelectionPresenter? = null
    var routeTypeSelectionRV: RecyclerView? = null

    var toolBarTxt: TextView? = null

    var routeTypeStringArray = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.riq_route_type_selection_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        riqRouteTypeSelectionPresenter = RIQRouteTypeSelectionPresenter(this)
        // The argument must be present: the non-null assertion throws if getBundleValues returns
        // null, and the cast throws if the value is not a String.
        currentSelectedRouteType = MainActivity.mainInstance.getBundleValues(arguments, Constants.ROUTE_TYPE_ARG)!! as String
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this@RIQRouteTypeSelectionFragment, view, true, true)
        initViews(view)
    }

    fun initViews(view: View) {
        routeTypeSelectionRV =
            view.findViewById<View>(R.id.riq_route_type_selection_recycler_view) as RecyclerView
        toolBarTxt = view.findViewById<View>(R.id.records_per_page_title) as TextView
        // Entries are appended in this order, flexible first and then scheduled.
        routeTypeStringArray.add(Constants.FLEXIBLE)
        routeTypeStringArray.add(Constants.SCHEDULED)

        // This relies on onViewCreated having set the presenter before calling initViews.
        val adapter = RIQRouteTypeSelectionAdapter(riqRouteTypeSelectionPresenter!!)
        val layoutManager = LinearLayoutManager(activity)
        // The list stacks vertically, one route type per row.
        layoutManager.orientation = RecyclerView.VERTICAL
        routeTypeSelectionRV!!.layoutManager = layoutManager
        routeTypeSelectionRV!!.itemAnimator = DefaultItemAnimator()
        routeTypeSelectionRV!!.adapter = adapter
    }

    /**
     * This is a public wrapper so callers holding this fragment can close the sheet.
     */
    fun closeBottomSheet() {
        dismiss()
    }

}
