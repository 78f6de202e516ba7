/*
 * Backs a search dialog's two lists, record results and search history, and turns a tap into
 * navigation. Result rows come from the dialog's recordsListing. Tapping one hides the keyboard
 * and opens a routes fragment when the dialog was opened from saved routes, or a record details
 * fragment otherwise. Both paths pass the record name, module ID and record ID in a Bundle and go
 * through fragmentManager, which swaps the dialog for the new fragment in bottomSheetFrame.
 * History rows show searchHistoryItems and replay a tapped entry as a submitted query.
 */
package com.zoho.riq.main.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.R
import com.zoho.riq.main.adapter.RIQSearchHistoryHolder
import com.zoho.riq.main.adapter.RIQSearchRecordHolder
import com.zoho.riq.main.interactor.RIQSearchRecordPresenterView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQSearchRecordDialogFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.SharedPrefUtil

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * The dialog reference is nullable but is dereferenced with !! on most paths, so these calls need
 * it to be set.
 */
class RIQSearchRecordPresenter(searchRecordDialogFragment: RIQSearchRecordDialogFragment) : RIQSearchRecordPresenterView {
    val TAG = "RIQSearchRecordPresenter"
    var searchRecordDialogFragment: RIQSearchRecordDialogFragment? = searchRecordDialogFragment
    var searchHistoryList = JSONObject()
    var finalHistoryList = JSONObject()
    var searchListJsonArray = JSONArray()
    /**
     * Backs the history rows; searchHistoryBindViewHolder indexes it by position.
     */
    var searchHistoryItems: ArrayList<String>? = ArrayList()

    override fun getSearchRecordsCount(): Int {
        // This count, getRecord and searchRecordsBindHolder all use the same recordsListing, so
        // positions stay in range only while that list matches what the list view last counted.
        return searchRecordDialogFragment!!.recordsListing.size
    }

    override fun searchRecordsCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RIQSearchRecordHolder(LayoutInflater.from(parent.context).inflate(R.layout.riq_waypoint_selection_list_view, parent, false))
    }

    override fun getRecord(position: Int): Records {
        // The cast throws if an element is not a Records.
        return searchRecordDialogFragment!!.recordsListing[position] as Records
    }

    override fun searchRecordsBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listHolder = holder as RIQSearchRecordHolder
        val record = getRecord(position)

        listHolder.recordName.text = record.recordName

        listHolder.recordLayout.setOnClickListener {
            AppUtil.hideKeyboard(listHolder.recordLayout as View, searchRecordDialogFragment!!.requireContext())
            // isSavedRoutesFragment must be non-null here; true sends the tap to the routes
            // fragment and false to record details.
            val isSavedRoutesFragment = searchRecordDialogFragment!!.isSavedRoutesFragment!!
            if (isSavedRoutesFragment) {
                val routesFragment = RIQRoutesFragment()
                val bundle = Bundle()
                bundle.putString(Constants.RECORD_NAME_KEY, record.recordName)
                // moduleId and recordID must be non-null, or !! throws before any fragment is
                // shown; the record ID is stored under ROUTE_ID_KEY.
                bundle.putLong(Constants.MODULE_ID_KEY, record.moduleId!!)
                bundle.putLong(Constants.ROUTE_ID_KEY, record.recordID!!)
                SharedPrefUtil.put(Constants.IS_FROM_LISTING, true)
                // The routes fragment is registered with the main presenter before its arguments
                // are set and the transaction is committed.
                MainActivity.getMainPresenter().setRoutesDetailsFragment(routesFragment)
                routesFragment.arguments = bundle
                MainActivity.getMainInstance().hideSwipeBtnAndExtendedFabsonMap()
                fragmentManager(routesFragment, RIQSearchRecordDialogFragment.TAG)
                // The pagination bar is hidden only on the routes path; the details path leaves it
                // unchanged.
                MainActivity.paginationRelativeLayout?.visibility = View.GONE
            } else {
                loadingRecordDetailsFragment(
                    record.moduleId,
                    record.recordID,
                    record.recordName
                )
            }
        }
    }

    fun loadingRecordDetailsFragment(
        moduleId: Long?,
        recordId: Long?,
        recordName: String?
    ) {
        // Forwards its arguments unchanged to recordDetailsFragmentHandler.
        recordDetailsFragmentHandler(moduleId, recordId, recordName)
    }

    fun recordDetailsFragmentHandler(
        moduleId: Long?,
        recordId: Long?,
        recordName: String?
    ) {
        val recordsFragment = RIQRecordDetailsFragment()
        val bundle = Bundle()
        // All three values must be non-null; the record ID goes under ROUTE_ID_KEY, the same key
        // the routes path uses.
        bundle.putString(Constants.RECORD_NAME_KEY, recordName!!)
        bundle.putLong(Constants.MODULE_ID_KEY, moduleId!!)
        bundle.putLong(Constants.ROUTE_ID_KEY, recordId!!)
        recordsFragment.arguments = bundle
        MainActivity.getMainPresenter().setDetailsFragment(recordsFragment)
        MainActivity.getMainInstance().hideSwipeBtnAndExtendedFabsonMap()
        fragmentManager(recordsFragment, "RIQRecordDetailsFragment")
    }

    /**
     * Removing the dialog and adding the new fragment happen in one back-stack transaction, so
     * popping it reverses both together; a null fragment leaves everything as it is.
     */
    fun fragmentManager(fragment: Fragment?, tag: String) {
        if (fragment != null) {
            val transaction: FragmentTransaction = MainActivity.getMainInstance().getSupportFragmentManager().beginTransaction()
            transaction.remove(searchRecordDialogFragment!!)
            // The added fragment is tagged with the dialog's TAG, while the back-stack entry is
            // named by the tag argument.
            transaction.add(R.id.bottomSheetFrame, fragment, RIQSearchRecordDialogFragment.TAG)
            transaction.addToBackStack(tag)
            transaction.commit()
        }
    }

    private fun getFirstLetters(recordName: String?): String {
        return recordName?.take(1)!!.uppercase(Locale.ROOT)
    }



    override fun createSearchHistoryViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RIQSearchHistoryHolder {
        return RIQSearchHistoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.riq_search_history_items, parent, false))
    }

    override fun searchHistoryBindViewHolder(holder: RIQSearchHistoryHolder, position: Int) {
        // The click listener uses the position captured when the row was bound. Passing true to
        // setQuery submits the entry as a search, and the pagination bar is then shown again.
        holder.searchHistoryTextView.text = searchHistoryItems!![position]
        holder.searchHistoryLayout.setOnClickListener {
            searchRecordDialogFragment?.inputSearchView!!.setQuery(searchHistoryItems!![position], true)
            MainActivity.paginationRelativeLayout?.visibility = View.VISIBLE
        }
    }

    override fun getCount(): Int {
        // Returns the size of the dialog's searchList and throws if the dialog or searchList is
        // null.
        return searchRecordDialogFragment?.searchList?.size!!
    }

}
