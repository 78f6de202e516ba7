package com.zoho.riq.main.view

import android.view.View
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQRecordDetailsAddressInfoAdapter
import com.zoho.riq.main.adapter.RIQRecordDetailsInfoAdapter
import com.zoho.riq.main.adapter.RIQRecordDetailsRouteIQInfoAdapter
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.util.RIQStringsConstants

class RIQRecordDetailsFragment : RoundedBottomSheetDialogFragment(), RIQRecordDetailsView,
    DataSource.GetRoutesRecordsCallBack, RIQRecordDetailsPresenter.NearByFetchedCallBack,
    PopupMenu.OnMenuItemClickListener, DataSource.UpdateRecordLocationCallback,
    DataSource.AddFavouritePlacesRecordsCallBack, DataSource.GetFavouritePlacesRecordsCallBack {


    private lateinit var recordDetailsInfoRecyclerView: RecyclerView

    private lateinit var recordDetailsRouteIQInfoRecyclerView: RecyclerView

    private lateinit var recordDetailsAddressInfoRecyclerView: RecyclerView

    private var recordDetailsRouteIQSectionHeader: TextView ?= null

    private var recordDetailsInfoSectionHeader: TextView? = null

    private var recordDetailsAddressSectionHeader: TextView? = null

    private var recordDetailsAddressSectionHeaderView: View? = null

    private var recordDetailsRouteIQSectionLayout: RelativeLayout? = null

    private lateinit var recyclerViewDivider: View

    private var isFromRecordsList: Boolean = false

    private lateinit var showMoreContentLayout: RelativeLayout

    private var showMoreOrLessTV: TextView? = null

    private var selectedModuleID: Long? = null

    private lateinit var recordDetailsInfoKeysArrayList: ArrayList<String>

    private var recordDetailsPriorityInfoKeysArrayList: ArrayList<String>? = null

    private var recordDetailsInfoDefaultList: ArrayList<String>? = null

    private var recordDetailsInfoAdapter: RIQRecordDetailsInfoAdapter? = null

    private lateinit var recordDetailsRouteIQKeysArrayList: ArrayList<String>

    private var recordDetailsAddressInfoAdapter: RIQRecordDetailsAddressInfoAdapter? = null

    private var recordDetailsRouteIQInfoAdapter: RIQRecordDetailsRouteIQInfoAdapter? = null

    private lateinit var recordDetailsAddressInfoKeysArrayList: ArrayList<String>

    fun setupRecyclerViews(){
        recordDetailsInfoRecyclerView.adapter = recordDetailsInfoAdapter
        recordDetailsRouteIQInfoRecyclerView.adapter = recordDetailsRouteIQInfoAdapter
        recordDetailsAddressInfoRecyclerView.adapter = recordDetailsAddressInfoAdapter
        recordDetailsInfoRecyclerView.isNestedScrollingEnabled = false
        recordDetailsRouteIQInfoRecyclerView.isNestedScrollingEnabled = false
        recordDetailsAddressInfoRecyclerView.isNestedScrollingEnabled = false
        // The RouteIQ section appears only when it has keys and the record is integrated; an empty
        // section would otherwise show a bare header.
        val showRouteIqSection = recordDetailsRouteIQKeysArrayList.isNotEmpty() && !isNonIntegratedRecord()
        recordDetailsRouteIQSectionLayout?.visibility = if(showRouteIqSection) View.VISIBLE else View.GONE
        // A missing module ID looks up module 0, and a missing module gives an empty name in the
        // header.
        val moduleMetaData = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID ?: 0)
        recordDetailsInfoSectionHeader?.text = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.MODULE_INFORMATION_TITLE, moduleMetaData?.moduleSingularName ?: "")?.uppercase()
        recordDetailsRouteIQSectionHeader?.text = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.MODULE_INFORMATION_TITLE, RIQStringsConstants.instance.ROUTEIQ)?.uppercase()
        recordDetailsAddressSectionHeader?.text = RIQStringsConstants.instance.ADDRESS_INFORMATION_TITLE?.uppercase()
        recordDetailsInfoSectionHeader?.visibility = if (recordDetailsInfoKeysArrayList.isNotEmpty()) View.VISIBLE else View.GONE
        val showAddressInfo = recordDetailsAddressInfoKeysArrayList.isNotEmpty()
        // The spacer above the address header is needed only when the RouteIQ section sits above
        // it; without that section the header would start with a gap.
        recordDetailsAddressSectionHeaderView?.visibility = if (showRouteIqSection && showAddressInfo) View.VISIBLE else View.GONE
        recordDetailsAddressSectionHeader?.visibility = if (!showAddressInfo) View.GONE else View.VISIBLE
        showMoreLess()
        showCtaRow()
    }

    private fun showCtaRow(){
        // Opened from the records list, the activity shows its CTA row; otherwise this sheet's own
        // floating button is shown.
        if(isFromRecordsList) MainActivity.mainInstance.showRecordDetailsCTA() else outerFab.visibility = View.VISIBLE
    }

    fun enableDisableRecordCheckinCTA(enableDisable: Boolean){
        checkinFab?.isEnabled = enableDisable
    }

    fun showMoreLess(){
        // Defaults for every other case: the divider stays visible and there is no toggle. Only
        // the records-list path with at least one priority key shows the toggle.
        recyclerViewDivider.visibility = View.VISIBLE
        showMoreContentLayout.visibility = View.GONE
        // Each call flips the info list between collapsed and expanded, keyed on the toggle's
        // current label. A label of SHOW_MORE means collapsed, so this call expands. Because
        // setupRecyclerViews also calls this, the first draw already flips whatever label is set.
        if(isFromRecordsList && (recordDetailsPriorityInfoKeysArrayList != null && recordDetailsPriorityInfoKeysArrayList!!.isNotEmpty())){
            recyclerViewDivider.visibility = View.GONE
            showMoreContentLayout.visibility = View.VISIBLE

            // Expanded list holds the priority keys followed by the default keys; collapsed holds only the priority keys
            if(showMoreOrLessTV?.text == RIQStringsConstants.instance.SHOW_MORE){
                // The list is cleared before refilling so repeated toggles never stack duplicate
                // keys.
                recordDetailsInfoKeysArrayList.clear()
                recordDetailsInfoKeysArrayList.addAll(recordDetailsPriorityInfoKeysArrayList!!)
                recordDetailsInfoKeysArrayList.addAll(recordDetailsInfoDefaultList!!)
                showMoreOrLessTV?.text = RIQStringsConstants.instance.SHOW_LESS
                // With no default keys, expanding adds nothing, so the toggle is hidden and the
                // plain divider comes back.
                if(recordDetailsInfoDefaultList.isNullOrEmpty()){
                    showMoreContentLayout.visibility = View.GONE
                    recyclerViewDivider.visibility = View.VISIBLE
                }
                showMoreOrLessTV?.setCompoundDrawablesWithIntrinsicBounds(0,0,com.zoho.riq.R.drawable.riq_arrow_up_small,0)
            } else {
                recordDetailsInfoKeysArrayList.clear()
                recordDetailsInfoKeysArrayList.addAll(recordDetailsPriorityInfoKeysArrayList!!)
                showMoreOrLessTV?.text = RIQStringsConstants.instance.SHOW_MORE
                if(recordDetailsInfoDefaultList.isNullOrEmpty()){
                    showMoreContentLayout.visibility = View.GONE
                    recyclerViewDivider.visibility = View.VISIBLE
                }
                showMoreOrLessTV?.setCompoundDrawablesWithIntrinsicBounds(0,0,com.zoho.riq.R.drawable.riq_arrow_down,0)
            }
            // The key list is rebuilt in place rather than replaced, so the adapter must be told
            // to redraw it.
            recordDetailsInfoAdapter?.notifyDataSetChanged()
        }
    }

    fun closeFragment(){
        parentFragmentManager.popBackStack()
    }

}
