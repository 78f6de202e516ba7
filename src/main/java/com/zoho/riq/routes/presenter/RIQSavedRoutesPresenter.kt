/*
 * Drives the saved-routes picker list and adds the chosen records to an existing route. Row
 * binding and click handling share three fields: selectedPosition, selectedRoute and
 * selectedRouteStatus. A click sets or clears them, then triggers a full rebind so only the
 * selected row is highlighted. updateRoute reads selectedRoute and the fragment's selectedList and
 * sends the request with this presenter as its callback. On success the presenter opens
 * RIQRoutesFragment for that route in the listing bottom-sheet frame; on failure it only hides the
 * progress indicator.
 */
package com.zoho.riq.routes.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.MainPresenter.Companion.selectedModMenuItem
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.adapter.RIQSavedRoutesViewHolder
import com.zoho.riq.routes.interactor.RIQSavedRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants.Companion.DATE_ONLY_FORMAT
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_ROUTES
import com.zoho.riq.util.Constants.Companion.IS_FROM_LISTING
import com.zoho.riq.util.Constants.Companion.MODULE_ID
import com.zoho.riq.util.Constants.Companion.MODULE_ID_KEY
import com.zoho.riq.util.Constants.Companion.MONTH_FORMAT
import com.zoho.riq.util.Constants.Companion.RECORDS_TYPE_ARGUMENT_KEY
import com.zoho.riq.util.Constants.Companion.RECORD_ID
import com.zoho.riq.util.Constants.Companion.RECORD_NAME_KEY
import com.zoho.riq.util.Constants.Companion.REC_WAYPOINT_ACTION_ADD
import com.zoho.riq.util.Constants.Companion.ROUTES
import com.zoho.riq.util.Constants.Companion.ROUTE_ID_KEY
import com.zoho.riq.util.Constants.Companion.ROUTE_OBJECT_ORG
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import org.json.JSONObject

/**
 * Passes itself to DataRepository.addToExistingRoute, so both callback methods below return to
 * this instance and read the selection made earlier through clicks.
 */
class RIQSavedRoutesPresenter(var riqSavedRoutesDialogFragment: RIQSavedRoutesDialogFragment) :
    RIQSavedRoutesPresenterView, DataSource.GetRoutesAddUpdateCallBack {

    val TAG = "RIQSavedRoutesPresenter"
    /**
     * -1 means no row is selected; otherwise it holds the adapter position of the single selected
     * row.
     */
    var selectedPosition = -1
    var selectedRoute: Records? = null
    /**
     * Copied from routeCompletionStatus on selection and compared against
     * RouteStatus.PLANNED.value to decide whether the add button is usable.
     */
    var selectedRouteStatus: String? = null

    override fun getItemCount(): Int {
        // Reads the fragment's list directly, so binding by position stays valid only while this
        // list matches what the adapter shows.
        return riqSavedRoutesDialogFragment.savedRoutesList.size
    }

    override fun createSavedRoutesItemHolder(
        parent: ViewGroup,
        viewType: Int
    ): RIQSavedRoutesViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.riq_saved_routes_items, parent, false)
        return RIQSavedRoutesViewHolder(view)
    }

    override fun bindSavedRoutesItemHolder(holder: RIQSavedRoutesViewHolder, position: Int) {
        holder.savedRouteItemTextView.text =
            riqSavedRoutesDialogFragment.savedRoutesList[position].recordName
        // View holders are recycled, so each bind resets visibility before the selected-state
        // branch applies its own values.
        holder.savedRoutesItemSelectedImageView.visibility = View.INVISIBLE
        holder.savedRoutesItemDivider.visibility = View.VISIBLE
        holder.savedRoutesDot.visibility = View.VISIBLE
        // The date text joins two formats of the same start_datetime with a space. The !! means a
        // record with a null start_datetime throws NullPointerException while binding.
        holder.savedRoutesItemDateTextView.text =
            DateTimeUtil.getFormattedDateTimeFromApiDate(
                riqSavedRoutesDialogFragment.savedRoutesList[position].start_datetime!!,
                DATE_ONLY_FORMAT
            ) + " " +
                    DateTimeUtil.getFormattedDateTimeFromApiDate(
                        riqSavedRoutesDialogFragment.savedRoutesList[position].start_datetime!!,
                        MONTH_FORMAT
                    )

        // Highlight the item if it's selected
        if (selectedPosition == position) {
            // Selected rows get the light blue background. Only the unselected branch below resets
            // the text and dot colours, to grey tones.
            holder.savedRoutesItemSelectedImageView.visibility = View.VISIBLE
            holder.itemView.setBackgroundColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlightLight
                )
            )
        } else {
            holder.savedRoutesItemSelectedImageView.visibility = View.INVISIBLE
            holder.itemView.setBackgroundColor(MainActivity.mainInstance.getColor(R.color.white))
            holder.savedRouteItemTextView.setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.inActiveStateColor
                )
            )
            holder.savedRoutesItemDateTextView.setTextColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqGrey
                )
            )
            holder.savedRoutesDot.setColorFilter(MainActivity.mainInstance.getColor(R.color.riqGrey))
        }

        // Handle item click
        holder.itemView.setOnClickListener { view ->
            MainActivity.paginationRelativeLayout?.visibility = View.GONE
            // Highlights the tapped row at once; the notifyDataSetChanged call below then rebinds
            // every row from selectedPosition.
            holder.itemView.setBackgroundColor(
                MainActivity.mainInstance.getColor(
                    R.color.riqBlueHighlightLight
                )
            )
            holder.savedRoutesItemSelectedImageView.visibility =
                View.VISIBLE
            // Tapping the selected row again toggles it off. For example, tap row 2 and
            // selectedPosition becomes 2; tap row 2 again and it returns to -1.
            if (selectedPosition == position) {
                // If the item was already selected, deselect it
                riqSavedRoutesDialogFragment.addToRouteCTA?.alpha = 0.5f
                selectedPosition = -1

                selectedRoute = null
                selectedRouteStatus = null
                (riqSavedRoutesDialogFragment.recyclerView!!.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                    0,
                    0,
                    0,
                    0
                )
                // After a deselect the button stays visible but dimmed, and the list's bottom
                // margin is back to zero.
                riqSavedRoutesDialogFragment.addToRouteCTA?.visibility = View.VISIBLE
            } else {
                // Select the clicked item
                selectedPosition = position

                (riqSavedRoutesDialogFragment.recyclerView!!.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                    0,
                    0,
                    0,
                    MainActivity.mainInstance.resources.getDimension(R.dimen._50sdp).toInt()
                )
                // On selection the list gets a 50sdp bottom margin, leaving room for the visible
                // add button.
                riqSavedRoutesDialogFragment.addToRouteCTA?.visibility = View.VISIBLE
                riqSavedRoutesDialogFragment.addToRouteCTA?.alpha = 1f

                // position is captured when the row is bound; the full rebind after each click
                // attaches fresh listeners with current positions.
                selectedRoute = riqSavedRoutesDialogFragment.savedRoutesList[position]
                selectedRouteStatus = selectedRoute?.routeCompletionStatus
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG - Clicked -> Add to Existing route named ->  " + selectedRoute!!.recordName + "-->"
                )
            }

            // This check runs on both selecting and deselecting. On deselect, selectedRouteStatus
            // is cleared and the button stays dimmed. Any status other than
            // PLANNED dims the button and shows a toast.
            if(selectedRoute != null && selectedRouteStatus != RouteStatus.PLANNED.value){
                // A selected route with any status other than PLANNED keeps the button dimmed and
                // shows the failure toast, even though the row stays selected.
                riqSavedRoutesDialogFragment.addToRouteCTA?.alpha = 0.5f
                ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ADD_TO_ROUTE_SUPPORT_ONLY_FOR_PLANNED)
            }
            else{
                // With no selection the button is dimmed at 0.5; a selected PLANNED route makes it
                // fully opaque.
                riqSavedRoutesDialogFragment.addToRouteCTA?.alpha = if (selectedRoute != null) 1f else 0.5f
            }
            // Notify adapter to refresh UI
            riqSavedRoutesDialogFragment.recyclerView?.adapter?.notifyDataSetChanged()
            AppUtil.hideKeyboard(view = riqSavedRoutesDialogFragment.routesSearchView!!, riqSavedRoutesDialogFragment.requireContext())
        }
    }

    /**
     * Acts only for REC_WAYPOINT_ACTION_ADD; any other action string does nothing.
     */
    fun updateRoute(wayPointAction: String) {
        if (wayPointAction == REC_WAYPOINT_ACTION_ADD) {
            // mainMenuItemID must be non-null numeric text, because !! and toLong throw otherwise.
            val long = selectedModMenuItem.mainMenuItemID!!.toLong()
            // contactId holds the selected route's recordID, so a route must have been selected by
            // a click before this runs.
            val contactId: Long = selectedRoute?.recordID!!
            val waypointsList = ArrayList<JSONObject>()
            // Each selected record becomes one JSON object, with its record id and module id
            // written as strings.
            riqSavedRoutesDialogFragment.selectedList!!.forEach { records ->
                waypointsList.add(JSONObject().apply {
                    put(RECORD_ID, records.recordID.toString())
                    put(MODULE_ID, records.moduleId.toString())
                })
            }
            DataRepository().addToExistingRoute(
                this,
                long,
                contactId,
                waypointsList,
                REC_WAYPOINT_ACTION_ADD,
                true
            )
        }
    }

    /**
     * Builds the arguments for RIQRoutesFragment from the route chosen in the dialog plus the
     * returned recordsListing, then swaps that fragment into the bottom-sheet frame.
     */
    override fun fetchRoutesAddUpdateSuccessCallback(recordsListing: java.util.ArrayList<RouteObject>) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG - fetchRoutesAddUpdateSuccessCallback  closeRecordDetailsPage called ->"
        )

        riqSavedRoutesDialogFragment.apply {
            // Runs inside apply, so hideProgress, closeBottomSheet and selectedList refer to the
            // dialog fragment.
            hideProgress()

            val newEmailDialog = RIQRoutesFragment()
            val bundle = Bundle()

            // The routes module id must resolve from the modules metadata, or !! throws before any
            // navigation happens.
            bundle.putLong(
                MODULE_ID_KEY,
                MainPresenter.modulesMetaPresenter.getModId(DEF_MOD_ID_ROUTES)!!
            )
            bundle.putLong(
                ROUTE_ID_KEY,
                selectedRoute?.recordID!!
            )

            bundle.putString(
                RECORD_NAME_KEY,
                selectedRoute?.recordName
            )
            // recordsListing goes into the bundle as a Serializable, so the details fragment gets
            // the API result without fetching it again.
            bundle.putSerializable(ROUTE_OBJECT_ORG, recordsListing)
            bundle.putString(RECORDS_TYPE_ARGUMENT_KEY,ROUTES)
            SharedPrefUtil.put(IS_FROM_LISTING,true)
            // If the record details page was opened from global search, close both
            val savedRoutesFragment =
                MainActivity.mainInstance.supportFragmentManager.findFragmentById(
                    R.id.records_listing_bottom_sheet_frame
                )
            // When the frame currently holds record details opened from global search, both the
            // search and that page are closed before the new fragment replaces it.
            if (savedRoutesFragment is RIQRecordDetailsFragment && savedRoutesFragment.openedFromSearch) {
                MainActivity.mainPresenter.globalSearchController.closeGlobalSearch()
                savedRoutesFragment.onSystemBackPressed()
            }
            newEmailDialog.arguments = bundle // Pass the bundle to the fragment
            // Stored on the main presenter so other code can reach the route details fragment now
            // being shown.
            MainActivity.mainPresenter.routesDetailsFragment = newEmailDialog

            MainActivity.paginationRelativeLayout?.visibility = View.GONE
            MainActivity.mainInstance.hideSwipeBtnAndExtendedFabsonMap()
            // The dialog's bottom sheet is closed before the fragment transaction is committed.
            closeBottomSheet()
            val supportFragmentManager =
                MainActivity.mainInstance.supportFragmentManager.beginTransaction()
            // The replace goes into the same frame and is added to the back stack under the
            // fragment's TAG, so back navigation returns to the previous content.
            supportFragmentManager.replace(
                R.id.records_listing_bottom_sheet_frame,
                newEmailDialog,
                newEmailDialog.TAG
            )
                .addToBackStack(newEmailDialog.TAG).commit()
            // Empties the fragment's selected records once the transaction has been committed.
            selectedList!!.clear()
        }
    }

    /**
     * Failure only hides the progress indicator; the selection and selectedList are left
     * unchanged.
     */
    override fun fetchRoutesAddUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        riqSavedRoutesDialogFragment.hideProgress()
    }
}
