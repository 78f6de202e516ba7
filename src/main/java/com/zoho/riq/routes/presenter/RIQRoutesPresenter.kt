package com.zoho.riq.routes.presenter

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.data.StopForceCheckoutAPI
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.adapter.RIQRoutesWaypointAdapter
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.interactor.RIQRoutesView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.routeUtil.RouteEditableUtil
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger
import org.json.JSONObject

class RIQRoutesPresenter(var routesView: RIQRoutesView, var routesFragment: RIQRoutesFragment) :
    RIQRoutesPresenterView,
    DataSource.GetRoutesRecordDetailCallBack,
    DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener,
    DataSource.EditRouteCallback,
    DataSource.EditRouteNameCallback,
    DataSource.GetRoutesEditUpdateCallBack,
    DataSource.RouteStartCallback,
    DataSource.CheckinCallBack,
    DataSource.CheckoutCallBack,
    DataSource.ForceCheckoutCallback, PopupMenu.OnMenuItemClickListener,
    DataSource.GetRecordDetailsCallBack,
    DataSource.GetDistanceUnitCallBack,
    DataSource.EndRouteCallback, DataSource.ExportRouteCallback {

    private var stopForceCheckoutAPI: StopForceCheckoutAPI? = null

    /**
     * Cleared by default; when set, the next refresh checks whether to show the manual route-end
     * dialog.
     */
    private var checkManualRouteEndDialogOnNextRefresh = false

    private var dataRepository: DataRepository? = DataRepository()

    var fromIndex = 0
    var shouldStartRoute = false

    var recordId = 0L
    var moduleId = 0L
    var recordDetailsFragment: RIQRecordDetailsFragment? = null
    var createRouteFrgmnt: RIQCreateRouteFragment? = null
    private var currentCheckinCheckoutStopRecord: Records? = null

    var startAndCheckinHolderPosition: Int = 0
    var presentVOClosure: (() -> Unit)? = null
    var lastAppointmentTime: String? = null

    var recordToCheckin: Records? = null

    var currentSelectedHolder: RIQClassicViewHolder? = null

    var currentSelectedHolderForCheckinOrOut: RIQClassicViewHolder? = null

    var isFromStartAndCheckin = false

    var routeObjectArrayList = ArrayList<RouteObject>()

    var routesRecordList = ArrayList<Records>()

    var plottedFallbackMarkerIds: List<String> = ArrayList()

    var collidedMarkerIconSnapshots: Map<String, MarkerVisualSnapshot> = LinkedHashMap()

    var inprogressHolder: RIQClassicViewHolder? = null

    var inprogressRecord: Records? = null

    var currentSelectedRecord : Records? = null

    var onLoadMoreListener: OnLoadMoreListener?=null

    var favPlaceList = ArrayList<Records>()

    var waypointList = ArrayList<Records>()

    var originObj = JSONObject()

    var destinationObj = JSONObject()

    var checkinCheckoutObj = JSONObject()

    var routeEndLocationObj = JSONObject()

    var originRecord: Records? = null

    var isCheckInOrOutFailure = ""

    var selectedPosition = -1

    private var isOriginDestinationCheckinEnabled = false

    private var pendingOriginDestinationSaveResult: ((Boolean) -> Unit)? = null

    private var voRedirectCountdownTimer: CountDownTimer? = null

    private var voEndRedirectCountdownTimer: CountDownTimer? = null

    val waypoint_stops_per_pageCount = Constants.ROUTES_LISTING_MIN_LOADCOUNT

    val minWaypointCountToShowScrollFAB = Constants.MIN_WAYPOINT_COUNT_SCROLL_FAB

    var routeStopsCount: Int? = 0

    /**
     * NO_POSITION in both means no drag gesture is in progress; clearView resets them to this
     * after every drop.
     */
    private var dragFrom = RecyclerView.NO_POSITION
    private var dragTo = RecyclerView.NO_POSITION

    val TAG = "RIQRoutesPresenter"

    var navigationURL: String? = null

    private var checkinFailureErrorMsg: String? = null

    private lateinit var sublistofStopsArrayList: ArrayList<Records>
    private lateinit var remainingStopsArrayList: ArrayList<Records>

    /**
     * Lets the inner DragCallBack pass the presenter as the repository callback; inside that class
     * `this` is the callback itself.
     */
    var routesPresenter: RIQRoutesPresenter = this

    var routeEditableUtil: RouteEditableUtil? = RouteEditableUtil()

    var recordPositionToCheckin: Int? = null

    var checkoutNotifyClicked = false

    /**
     * Drag-only callback: items move up or down by long press, and swipe flags are 0, so swiping
     * never triggers.
     */
    private inner class DragCallBack : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            val adapter =
                routesFragment.routesWaypointRV.adapter as? RIQRoutesWaypointAdapter ?: return false
            // adapterPosition is NO_POSITION while a holder is pending layout or being removed, so
            // the move is refused.
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
            adapter.moveWaypoint(from, to)
            // Only the first move of a gesture sets dragFrom, so it keeps the start position while
            // dragTo follows each step. Dragging from 2 to 5 calls onMove for 2→3, 3→4 and 4→5,
            // leaving dragFrom 2 and dragTo 5.
            if (dragFrom == RecyclerView.NO_POSITION) dragFrom = from
            dragTo = to
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean = true

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // Pull-to-refresh stays off while dragging so a refresh cannot reload the list
            // mid-gesture; clearView turns it back on.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                routesFragment.enableRefresh(false)
            }
        }

        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            super.clearView(recyclerView, viewHolder)

            val from = dragFrom
            val to = dragTo
            // Reset before any early return, so the next gesture starts clean even when this drop
            // makes no server call.
            dragFrom = RecyclerView.NO_POSITION
            dragTo = RecyclerView.NO_POSITION

            routesFragment.enableRefresh(true)

            // A gesture that never moved, or was dropped back where it started, sends no position
            // change.
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || from == to) {
                return
            }

            val adapter = routesFragment.routesWaypointRV.adapter as? RIQRoutesWaypointAdapter
            // moveWaypoint has already moved the item, so the record is read at its final position
            // `to`. With no adapter or record, nothing is sent.
            val movedRecord: Records? = adapter?.routeobjectlist?.get(to)?.routeObjectDetails
            val newPosition = movedRecord?.routeindex ?: return

            // Stop the force-checkout timer when the in-progress stop is moved
             if(routesRecordList.getOrNull(from)?.entityId == inprogressRecord?.entityId
            ){
                 stopforcecheckouttimer()
            }

            dataRepository?.alterWaypointPosition(
                moduleId,
                movedRecord.entityId,
                newPosition,
                routesPresenter
            )
        }
    }

    override fun getItemCount(): Int {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_DATA,
            "<--- DRT routesRecordList getItemCount :" + routesRecordList.size + " --->"
        )
        return routesRecordList.size
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.riq_route_waypoint_item, parent, false)
        return RIQClassicViewHolder(view)
    }

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // This cast relies on createViewHolder only ever building RIQClassicViewHolder; any other
        // holder type throws ClassCastException.
        val holder = viewHolder as RIQClassicViewHolder
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<--- DRT bindViewHolder classicRouteViewHolder --->")
        classicRouteViewHolder(holder, position)
    }

    fun interface OnLoadMoreListener {
        fun onLoadMore()
    }
}
