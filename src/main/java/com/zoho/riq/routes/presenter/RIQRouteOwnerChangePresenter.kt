/*
 * Drives an owner-picker dialog's list: it inflates and binds rows from the fragment's usersList,
 * tracks one selected row and turns the fragment's select button on or off. Active users load in
 * pages through DataRepository and are appended to usersList. Typed search text waits 750 ms
 * before a server search, whose results replace usersList. The list, the selected owner id and the
 * views all live on the fragment; the presenter keeps only the selected index, the chosen owner,
 * the pending timer and the last requested end index.
 */
package com.zoho.riq.routes.presenter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQRouteOwnerChangeViewHolder
import com.zoho.riq.routes.interactor.RIQRouteOwnerChangePresenterView
import com.zoho.riq.routes.view.RIQRouteOwnerChangeDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class RIQRouteOwnerChangePresenter(var ownerChangeDialogFragment: RIQRouteOwnerChangeDialogFragment) :
    RIQRouteOwnerChangePresenterView,
    DataSource.GetUsersViewCallBack, DataSource.OwnersSearchCallback {

    val TAG = "RIQRouteOwnerChangePresenter"

    var selectedOwner: UsersMeta? = null
    /**
     * -1 means no row is selected; both bindItemHolder and the row click handler write it.
     */
    var selectedPosition = -1
    var timer: Timer? = null
    /**
     * Last end index passed to fetchUserMeta, which the success callback compares with the list
     * size.
     */
    var toIndex: Int = Constants.SWIPE_REF_DEF_TO_INDEX

    override fun getItemCount(): Int {
        // Throws if the fragment's usersList is null.
        return ownerChangeDialogFragment.usersList!!.size
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): RIQRouteOwnerChangeViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.riq_route_owner_change_items, parent, false)
        return RIQRouteOwnerChangeViewHolder(itemView)
    }

    override fun bindItemHolder(holder: RIQRouteOwnerChangeViewHolder, position: Int) {
        val userMeta = getUserMeta(position)
        holder.userNameTV.text = userMeta?.user_displayName
        holder.userMailTV.text = userMeta?.user_emailID
        holder.userRoleTV.text = userMeta?.roleName
        holder.selectedUserIV.visibility = View.INVISIBLE
        holder.dotIV.visibility = View.VISIBLE
        // Each bind re-selects the row whose user id matches the fragment's stored owner id, so
        // the highlight follows that owner across reloads and search results; this must run before
        // the highlight check below.
        if ((ownerChangeDialogFragment.selectedOwnerID == userMeta?.userID)) {
            selectedPosition = position
            selectedOwner = userMeta
        }

        if (selectedPosition == position) {
            holder.selectedUserIV.visibility = View.VISIBLE
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlightLight))

        } else {
            holder.selectedUserIV.visibility = View.INVISIBLE
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
        }

        holder.itemView.setOnClickListener {
            // Clicking the row of the current owner dims the select button to half alpha and
            // disables it.
            if (ownerChangeDialogFragment.currentOwnerID == userMeta?.userID) {
                ownerChangeDialogFragment.selectUserButton.alpha = 0.5f
                ownerChangeDialogFragment.selectUserButton.isEnabled = false
            }

            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlightLight))
            holder.selectedUserIV.visibility = View.VISIBLE
            ownerChangeDialogFragment.selectedOwnerID = userMeta?.userID

            // The button is re-enabled only when a different row is chosen and it is not the
            // current owner; userID!! throws if the row has no user.
            if (selectedPosition != position && (ownerChangeDialogFragment.currentOwnerID != userMeta?.userID)) {
                setCtaBackground(userMeta?.userID!!)
            }

            // A second click on the selected row sets selectedPosition to -1 and leaves
            // selectedOwner as it was; any other row becomes the selection.
            if (selectedPosition == position) selectedPosition = -1 else {
                selectedPosition = position
                selectedOwner = userMeta
            }

            // A full rebind redraws every row, which removes the highlight from the row that was
            // selected before.
            ownerChangeDialogFragment.recyclerView?.adapter?.notifyDataSetChanged()
            AppUtil.hideKeyboard(ownerChangeDialogFragment.ownerSearchView!!, ownerChangeDialogFragment.requireContext())
        }

    }

    /************************ Function to fetch active users ************************/

    fun getUserMeta(position: Int): UsersMeta? {
        return ownerChangeDialogFragment.usersList?.get(position)
    }

    fun fetchUserMeta(fromIndex: Int, toIndex: Int) {
        // Stored before the request starts, so fetchUsersViewSuccessCallback can judge the page
        // against it.
        this.toIndex = toIndex
        ownerChangeDialogFragment.ownerChangeProgressBar.visibility = View.VISIBLE
        DataRepository().fetchUsers(this, fromIndex, toIndex, Constants.RIQ_USERS_TYPE_ACTIVE_USERS)
    }

    override fun fetchUsersViewSuccessCallback(users: ArrayList<UsersMeta>) {
        ownerChangeDialogFragment.ownerChangeProgressBar.visibility = View.GONE
        ownerChangeDialogFragment.usersList?.addAll(users)
        // For example, with toIndex 40, a list that now holds 40 users sets isLoading to true,
        // while 35 users set it to false.
        ownerChangeDialogFragment.isLoading = toIndex <= ownerChangeDialogFragment.usersList!!.size
        ownerChangeDialogFragment?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun fetchUsersViewFailureCallback(apiErrorCode: ApiErrorCodes) {
        ownerChangeDialogFragment.isLoading = false
        ownerChangeDialogFragment.ownerChangeProgressBar.visibility = View.GONE
    }

    /**
     * Makes the select button fully opaque, enabled and clickable.
     */
    fun setCtaBackground(ownerID: Long) {
        ownerChangeDialogFragment.selectUserButton.alpha = 1f
        ownerChangeDialogFragment.selectUserButton.isEnabled = true
        ownerChangeDialogFragment.selectUserButton.isClickable = true
    }

    /************************ Function to search owner ************************/
    fun onQueryTextChange(newText: String) {
        // Empty or blank text brings back the default records. Any other text empties the list at
        // once, and the search itself starts after the delay.
        if (!TextUtils.isEmpty(newText) && !newText.isBlank()) {
            ownerChangeDialogFragment.usersList?.clear()
            processRegSearch(newText)
        } else {
            ownerChangeDialogFragment.showDefaultRecords()
        }
    }

    fun searchOwners(query: String) {
        ownerChangeDialogFragment.showProgress()
        DataRepository().searchOwner(this, query)
    }

    // Debounces the search so it only runs once typing pauses
    private fun processRegSearch(newText: String) {
        // Cancelling the old timer drops a search that is still waiting, so only text left
        // unchanged for 750 ms is sent. If the fragment has no activity when the timer fires,
        // nothing runs.
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                ownerChangeDialogFragment.activity?.apply {
                    // TimerTask runs on the timer's background thread, so all view work is moved
                    // to the UI thread.
                    this.runOnUiThread {
                        // The box is checked again when the timer fires, because it may have been
                        // cleared during the wait.
                        if (ownerChangeDialogFragment.ownerSearchView!!.query.isNotEmpty()) {
                            ownerChangeDialogFragment.recyclerView?.visibility = View.GONE
                            ownerChangeDialogFragment.noDataLayout?.visibility = View.GONE
                            searchOwners(newText.trimStart().trimEnd())
                        } else ownerChangeDialogFragment.showDefaultRecords()
                    }
                }
            }
        }, 750)
    }

    override fun ownersSearchSuccessCallBack(recordsListing: ArrayList<UsersMeta>) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG - owner list : " + recordsListing
        )
        // Results that arrive after the search box was cleared are ignored. The select button
        // stays disabled until the user clicks a row again.
        if (ownerChangeDialogFragment.ownerSearchView!!.query.isNotEmpty()) {
            ownerChangeDialogFragment.hideNoDataView()
            ownerChangeDialogFragment.selectUserButton.isEnabled = false
            ownerChangeDialogFragment.selectUserButton.isClickable = false
            try {
                if (recordsListing.size != 0) {
                    ownerChangeDialogFragment.hideProgress()
                    ownerChangeDialogFragment.usersList = recordsListing
                    // Old positions do not apply to the new list. The bind step can still
                    // re-select the stored owner if that owner appears in the results.
                    selectedPosition = -1
                    ownerChangeDialogFragment.recyclerView!!.adapter!!.notifyDataSetChanged()
                } else ownerChangeDialogFragment.showNoDataView()
            } catch (e: Exception) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_EXCEPTION,
                    " --->$TAG<--- ownersSearchSuccessCallBack() ~  ${"recyclerView!!.adapter"}  not null " + " >   " + e + " --->"
                )
            }
        }
    }

    override fun ownersSearchFailureCallBack(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_EXCEPTION,
            " --->$TAG<--- ownersSearchFailureCallBack() ~  " + "> apiErrorCode: " + apiErrorCode + " --->"
        )
        // On a failed search the list area shows the no-data view and the progress indicator is
        // hidden.
        ownerChangeDialogFragment.showNoDataView()
        ownerChangeDialogFragment.hideProgress()
    }
}
