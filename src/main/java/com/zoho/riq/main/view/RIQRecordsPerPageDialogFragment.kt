/*
 * Shows a bottom sheet that lists records-per-page choices. onViewCreated first creates the
 * presenter, then reads the current count from the arguments and picks one of three option lists
 * from Constants. The choice depends on the selected module: its default module id for Routes, or
 * its CRM API name for Deals. It then applies edge-to-edge insets and wires the RecyclerView to an
 * adapter built on that presenter. The presenter is given this fragment, and closeBottomSheet
 * dismisses the sheet.
 */
package com.zoho.riq.main.view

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
import com.zoho.riq.main.adapter.RIQRecordsPerPageAdapter
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordsPerPagePresenter
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

class RIQRecordsPerPageDialogFragment : RoundedBottomSheetDialogFragment() {
    val TAG = "RIQRecordsPerPageDialogFragment"
    /**
     * Set from the arguments in onViewCreated; if the key is absent it falls back to
     * Constants.TO_INDEX_COUNT.
     */
    var selectedRecordsPerPageCount = 0
    /**
     * Holds a reference to one of the shared Constants lists, not a copy.
     */
    var perPageRecordsCountList: ArrayList<Int> = ArrayList<Int>()
    var riqRecordsPerPageAdapter: RIQRecordsPerPageAdapter? = null
    var riqRecordsPerPagePresenter: RIQRecordsPerPagePresenter? = null
    var recordsPerPageRV: RecyclerView? = null
    lateinit var recordsPerPageTV: TextView

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.riq_records_per_page_fragment_layout, container, false)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before initViews, which hands this presenter to the adapter through !! and
        // would throw if it were still null.
        riqRecordsPerPagePresenter = RIQRecordsPerPagePresenter(this)
        val bundle: Bundle? = arguments
        // The arguments bundle must be set: when it is null the safe call yields null and !!
        // throws.
        selectedRecordsPerPageCount = bundle?.getInt(Constants.RIQ_RECORDS_PER_PAGE_ARG_KEY, Constants.TO_INDEX_COUNT)!!
        // The page-size options depend on the selected module: Routes, Deals or any other
        val moduleFor: ModulesMeta? = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)
        // A null module or a null defModId skips this branch and falls through to the API-name
        // check. The early return keeps the Routes list from being overwritten below.
        if (moduleFor?.defModId != null && moduleFor.defModId!! == Constants.DEF_MOD_ID_ROUTES) {
            perPageRecordsCountList = Constants.RECORDS_PER_PAGE_ARRAY_ROUTE
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - recordsPerPageLayout initViews if Routes--->")
            EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)
            initViews(view)
            return
        }
        // The same module is looked up a second time. A null module or API name makes the !! on
        // the next line throw. The check there is a substring match, so any API name containing
        // Constants.DEALS selects the Deals list.
        val crmModuleApiName: String? = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.crmModuleApiName
        if (crmModuleApiName!!.contains(Constants.DEALS)) {
            perPageRecordsCountList = Constants.RECORDS_PER_PAGE_ARRAY_DEALS
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - recordsPerPageLayout initViews if Deals--->")
        } else {
            perPageRecordsCountList = Constants.RECORDS_PER_PAGE_ARRAY
        }
        // Both paths apply insets before initViews, so the views are bound after edge-to-edge
        // setup.
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)
        initViews(view)
    }

    fun initViews(v: View) {
        recordsPerPageRV = v.findViewById(R.id.riq_records_per_page_recycler_view)
        recordsPerPageTV = v.findViewById(R.id.records_per_page_title)
        // The adapter is built from the presenter alone; the chosen list is not passed to it here.
        riqRecordsPerPageAdapter = RIQRecordsPerPageAdapter(riqRecordsPerPagePresenter!!)
        recordsPerPageTV.text = RIQStringsConstants.instance.RECORDS_PER_PAGE_TITLE
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recordsPerPageRV!!.layoutManager = layoutManager
        recordsPerPageRV!!.itemAnimator = DefaultItemAnimator()
        recordsPerPageRV!!.adapter = riqRecordsPerPageAdapter
    }

    fun closeBottomSheet() {
        dismiss()
    }
}
