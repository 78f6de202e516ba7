package com.zoho.riq.routes.presenter

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.AdapterView.OnItemClickListener
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQListViewAdapter
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.interactor.RIQRoutesView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.routeUtil.RouteEditableUtil
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.RIQFavoritePlaceDialogFragment
import com.zoho.riq.routes.view.RIQRouteOriginDestinationFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import java.util.Collections
import kotlin.collections.elementAt

/**
 * Presenter for the routes screen. It forwards stop edits, reordering, calls and origin or
 * destination dialogs to the repository and fragment, and toggles progress around each request.
 */
class RIQRoutesPresenter : RIQRoutesPresenterView,
    DataSource.GetRoutesRecordDetailCallBack,
    DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener,
    DataSource.EditRouteCallback, DataSource.EditRouteNameCallback,
    DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback,
    DataSource.CheckinCallBack, DataSource.CheckoutCallBack,
    DataSource.ForceCheckoutCallback, PopupMenu.OnMenuItemClickListener,
    DataSource.GetRecordDetailsCallBack, DataSource.GetDistanceUnitCallBack,
    DataSource.EndRouteCallback, DataSource.ExportRouteCallback {
    private val TAG = ""


    private lateinit var routeObjectArrayList: ArrayList<RouteObject>
    private var selectedPosition = 0
    private var dataRepository: DataRepository? = null
    private var recordId: Long = 0
    private var moduleId: Long = 0
    private var routesRecordList: ArrayList<Records>? = null
    private var favPlaceList: ArrayList<Records>? = null
    private var waypointList: ArrayList<Records>? = null
    private var lastAppointmentTime: String? = null
    private var originRecord: Records? = null
    private lateinit var routesView: RIQRoutesView
    private lateinit var routesFragment: RIQRoutesFragment
    private lateinit var routesPresenter: RIQRoutesPresenter
    override fun fetchRoutesAddUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        updateRoutesListView(recordsListing, -1)
        routesView.hideProgress()
    }

    override fun fetchRoutesAddUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesView.hideProgress()
    }

    fun deleteAction(routeRecordId: Long, position: Any) {
        routesView.showProgress()

        dataRepository?.updateDeleteWaypointRoute(
            this,
            moduleId,
            routeRecordId,
            position,
            Constants.REC_WAYPOINT_ACTION_DELETE,
            true,
        )
    }

    override fun fetchRoutesDeleteUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {

        updateRoutesListView(recordsListing, -1)
        // Indexes shift after a delete, so the remembered selection is cleared.
        selectedPosition = -1
        routesView.hideProgress()
    }

    override fun fetchRoutesDeleteUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesView.hideProgress()
        // Rows are rebound even though the data did not change, so the list redraws from unchanged
        // data.
        routesView.notifyDataSetChanged()
    }

    fun addWaypoint(position: Int) {
        if (RoutesUtil.shouldAllowRouteAction()) {
            // The new stop's date falls back in order: last appointment time, then the route end
            // time, then the route start time.
            var endDateString = routesPresenter.lastAppointmentTime
            if (endDateString == null) {
                endDateString = routesFragment.endDateTime ?: routesFragment.startDateTime
            }

            showAddpointFragment(position, endDateString)
        }
    }

    /**
     * If more than one number is available a chooser dialog appears.
     */
    fun loadCallAction(phoneField: HashMap<String, String>) {
        // Keys and values are read in the same map iteration order, so index i pairs a title with
        // its number.
        val values = Array(phoneField.values.size) { "" }
        val titles = Array(phoneField.keys.size) { "" }
        for (i in phoneField.values.indices) {
            values[i] = phoneField.values.elementAt(i)
        }
        for (i in phoneField.keys.indices) {
            titles[i] = phoneField.keys.elementAt(i)
        }
        // With two or more numbers a chooser opens. With exactly one it is dialled directly. An
        // empty map does nothing.
        if (phoneField.size > 1) {
            val context = routesFragment.context
            if (context != null) {
                val dialog1 = Dialog(context)
                dialog1.setContentView(R.layout.riq_call_action_dialog)
                val window = dialog1.window
                window!!.setBackgroundDrawableResource(R.drawable.riq_bg_icon)
                val callActionListView = dialog1.findViewById<ListView>(R.id.lv)
                val title = dialog1.findViewById<TextView>(R.id.title)
                val cancelBtn = dialog1.findViewById<TextView>(R.id.cancel)
                title.text = RIQStringsConstants.getInstance().CHOOSE_PHONE_NUMBER
                cancelBtn.text = RIQStringsConstants.getInstance().CANCEL
                callActionListView.adapter =
                    RIQListViewAdapter(routesFragment.requireActivity(), values, titles)
                cancelBtn.setOnClickListener { dialog1.dismiss() }
                callActionListView.onItemClickListener =
                    OnItemClickListener { _, _, position, _ ->
                        val callNumber = values[position].trim()
                        MainActivity.getMainInstance().requestCallPermission(callNumber)
                    }
                dialog1.show()
            }
        } else if (phoneField.size == 1) {
            MainActivity.getMainInstance()
                .requestCallPermission(phoneField.values.first())
        }
    }

    var dragFrom = 0
    var dragTo = 0

    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        val isRouteWaypointSwapEnabled = RouteEditableUtil().routeStopSwapAction(
            routeObjectArrayList[0],
        )
        if (!isRouteWaypointSwapEnabled) {
            RoutesUtil.shouldAllowRouteAction()
            return
        }
        // Adjacent swaps move the dragged entry to toPosition and shift each row in between by
        // one. Example: from 1 to 3 on [A, B, C, D] swaps (1,2) then (2,3), giving [A, C, D, B].
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(routesRecordList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(routesRecordList, i, i - 1)
            }
        }
        // Only the local list and the adapter change while dragging. The server is updated once,
        // from onRowClear, when the drag ends.
        try {
            routesView.notifyItemMoved(fromPosition, toPosition)
            // dragTo is recorded only after the adapter accepts the move. If notifyItemMoved
            // throws, onRowClear sees the previous value and may skip the update.
            dragTo = toPosition
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->" + TAG
                        + "<--- onRowMoved() ~ routesView.notifyItemMoved > dragTo " + e + " --->",
            )
        }
    }

    override fun onRowSelected(myViewHolder: RecyclerView.ViewHolder) {
        // The start index is captured when the row is picked up and read later in onRowClear.
        dragFrom = myViewHolder.adapterPosition
        myViewHolder.itemView.setBackgroundColor(Color.LTGRAY)
    }

    override fun getWaypointCount(): Int {
        return routesFragment.waypointsCount
    }

    override fun onRowClear(myViewHolder: RecyclerView.ViewHolder) {
        myViewHolder.itemView.setBackgroundColor(Color.WHITE)
        val isRouteWaypointSwapEnabled = RouteEditableUtil().routeStopSwapAction(
            routeObjectArrayList[0],
        )
        if (!isRouteWaypointSwapEnabled) {
            return
        }
        // A move is sent only when the row actually changed place and both ends were recorded. -1
        // marks an end that was never set.
        if ((dragTo != dragFrom) && (dragFrom != -1) && (dragTo != -1) //dragTo = destination index, dragFrom = origin index.
        ) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - onRowClear called->",
            )

            // Without an origin, row 0 of the list is the first stop rather than the origin, so
            // both indexes move up by one to match the stored order. Example: dragging row 0 to
            // row 2 sends onDragStopped(1, 3).
            if (routesPresenter.routeObjectArrayList[0].origin == null) {
                onDragStopped(dragFrom + 1, dragTo + 1)
            } else {
                onDragStopped(dragFrom, dragTo)
            }
        }
        // Reset both ends so the next drag starts without stale indexes.
        dragFrom = -1
        dragTo = -1
    }

    fun onDragStopped(fromPosition: Int, toPosition: Int) {
        val isRouteWaypointSwapEnabled = RouteEditableUtil().routeStopSwapAction(
            routeObjectArrayList[0],
        )
        if (!isRouteWaypointSwapEnabled) {
            return
        }
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - onDragStopped "
                    + fromPosition + " " + toPosition + " --->",
        )
        // Progress is shown before the request and hidden only in the success or failure callback.
        try {
            routesFragment.showProgress()
            dataRepository?.run {
                alterWaypointPosition(
                    this@RIQRoutesPresenter,
                    moduleId,
                    recordId,
                    fromPosition,
                    toPosition,
                )
            }
        } catch (e: IllegalStateException) {
            RouteIQLogger.log(
                0,
                "RIQ_EXCEPTION",
                "<--- " + TAG + " - exception - " + e + " --->",
            )
        }
    }

    override fun fetchRoutesAlterWaypointPositionSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        routesFragment.hideProgress()
        // Positions shift after a reorder, so any remembered selection is cleared before the list
        // is rebuilt.
        selectedPosition = -1
        routesFragment.indexOfSelectedItem = -1
        updateRoutesListView(recordsListing, -1)
    }

    override fun fetchRoutesAlterWaypointPositionFailureCallback(apiErrorCode: ApiErrorCodes) {
        // The local list was already reordered during the drag, so reloading the details brings it
        // back in line with the stored order.
        routesFragment.hideProgress()
        loadingRoutesDetailsList()
    }

    fun originUpdate() {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -****originUpdate****  } --->",
        )
        routesFragment.hideProgress()
        val ROF = RIQRouteOriginDestinationFragment()
        val bundle = Bundle()
        bundle.putString(Constants.ORIGIN_DESTINATION_ARG, Constants.ORIGIN)
        if (routesFragment.routesActionType == Constants.ROUTE_ORIGIN_EDIT) {
            bundle.putString(Constants.ADD_EDIT_ARG, Constants.EDIT)
            bundle.putString(Constants.REC_NAME, originRecord?.recordName)
            bundle.putString(Constants.RECORD_NAME_ARG, originRecord?.recordName)
            // Coordinates are pre-filled only when a latitude exists. Otherwise the fragment keeps
            // its own defaults.
            if (originRecord?.lat != null) {
                ROF.lat = originRecord?.lat
                ROF.lon = originRecord?.lon
                ROF.setDefaultLat(originRecord?.lat)
                ROF.setDefaultLon(originRecord?.lon)
            }
            ROF.selectedRecID = originRecord?.recordID
            ROF.selectedModID = originRecord?.moduleId
            ROF.selectedRecName = originRecord?.recordName
        } else {
            bundle.putString(Constants.ADD_EDIT_ARG, Constants.ADD)
        }
        // startDateTime must be set before this is called, or the non-null assertion throws.
        bundle.putString(Constants.DATE_STRING_ARG, routesFragment.startDateTime!!)
        bundle.putLong(Constants.RECORD_ID, recordId)
        if (favPlaceList != null) {
            bundle.putSerializable(Constants.FAV_PLACES_REC_LIST, favPlaceList)
        }
        if (waypointList != null) {
            bundle.putSerializable(Constants.STOPS_LIST_ARG, waypointList)
        }
        ROF.arguments = bundle
        // The dialog is shown only if no fragment with this tag is already attached, so repeated
        // taps do not stack copies.
        if (routesFragment.getParentFragmentManager().findFragmentByTag(
                RIQRouteOriginDestinationFragment().TAG,
            )
            == null
        ) {
            ROF.show(
                routesFragment.getParentFragmentManager(),
                RIQRouteOriginDestinationFragment().TAG,
            )
        }
    }

    fun destinationUpdate() {
        routesFragment.hideProgress()
        val RIQFavoriteFragmentDialog1 = RIQFavoritePlaceDialogFragment()
        RIQFavoriteFragmentDialog1.setRouteDestination(true)
        if (routesFragment.routesActionType == Constants.ROUTE_DESTINATION_EDIT) {
            RIQFavoriteFragmentDialog1.setActionType(Constants.EDIT)
        } else {
            RIQFavoriteFragmentDialog1.setActionType(Constants.ADD)
        }
        RIQFavoriteFragmentDialog1.selectedRouteRecId = recordId
        val prev =
            routesFragment.getParentFragmentManager()
                .findFragmentByTag(RIQFavoriteFragmentDialog1.TAG)
        val bundle1: Bundle = Bundle()
        bundle1.putString(Constants.TITLE, Constants.DESTINATION)
        bundle1.putSerializable(Constants.FAVOURITE_PLACES, favPlaceList)
        bundle1.putSerializable(Constants.STOPS_LIST_ARG, waypointList)
        RIQFavoriteFragmentDialog1.setArguments(bundle1)
        // As with the origin dialog, an already attached dialog with the same tag blocks a second
        // one.
        if (prev == null) {
            RIQFavoriteFragmentDialog1.show(
                routesFragment.getParentFragmentManager(),
                RIQFavoriteFragmentDialog1.TAG,
            )
        }
    }
}
