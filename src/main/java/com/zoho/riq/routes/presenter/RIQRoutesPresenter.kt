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
import com.zoho.riq.routes.adapter.RIQRoutesAdapter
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
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.Menu
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppUtil.truncateToMaxLength
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQNavigationUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.toastutil.ToastUtil
import android.content.DialogInterface
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.util.SharedPrefUtil
import java.util.ArrayList
import android.annotation.SuppressLint
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.zoho.riq.util.CRMOperation
import com.zoho.riq.util.RIQDeeplinkIntent
import android.content.Context
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.util.RIQ_SharedPrefUtil
import com.zoho.riq.util.ZMapsMarkerUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import android.graphics.drawable.Drawable
import com.zoho.riq.routes.routeUtil.RoutePointPayloadUtil
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.AdapterView.OnItemClickListener
import android.widget.ListView
import android.widget.TextView
import com.zoho.riq.main.adapter.RIQListViewAdapter
import com.zoho.riq.routes.view.RIQFavoritePlaceDialogFragment
import com.zoho.riq.routes.view.RIQRouteOriginDestinationFragment
import java.util.Collections
import kotlin.collections.elementAt
import com.zoho.riq.routes.view.AddEditStopDialogFragment
import com.zoho.riq.routes.ViewModel.AddEditStopPointChanges
import com.zoho.riq.routes.ViewModel.OriginDestinationToExistingRouteSet
import com.google.gson.Gson
import java.util.Calendar
import android.text.Html
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.routes.visitOutcome.VisitOutcomeFragment
import android.os.Handler
import android.os.Looper
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackHandler
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackMeta
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectConfig
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectType
import com.zoho.riq.util.GsonPreferenceUtil
import com.zoho.riq.util.RouteIQLogger.Companion.RIQ_VISIT_OUTCOME_REDIRECT_FLOW
import java.util.HashMap
import com.zoho.riq.routes.visitOutcomeRedirecto.VisitOutcomeFieldsMetaData
import com.zoho.riq.util.RIQNetworkUtil
import android.content.Intent
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.zoho.riq.main.presenter.RIQExplorePresenter
import com.zoho.riq.main.view.CheckinMapPreviewDialogActivity
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import android.view.MenuItem
import java.util.LinkedHashMap
import android.util.Base64
import com.zoho.riq.data.DataParser
import com.zoho.riq.routes.model.ExportFormat
import com.zoho.riq.util.download.DownloadNotificationUtil
import com.zoho.riq.util.download.DownloadResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Serves both as the list's data source (RIQRoutesPresenterView) and as the receiver of many
 * DataSource callbacks. Each request passes this presenter to the repository, and the answer comes
 * back through the matching success or failure override below. The presenter also answers its own
 * dialogs (RIQAlertDialogUtil.onClickListener) and the stop popup menu
 * (PopupMenu.OnMenuItemClickListener).
 */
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

    /**
     * performForceCheckout creates a new one for each force checkout. Its answer arrives in
     * forceCheckoutSuccessCallback or forceCheckoutFailureCallback, both implemented by this
     * presenter.
     */
    private var stopForceCheckoutAPI: StopForceCheckoutAPI? = null

    /**
     * checkinSuccessCallback and checkoutSuccessCallback set this to true just before they reload
     * the route. The next updateRoutesListView clears it and, if the route is in progress and
     * every counted non-destination stop is resolved, offers the manual route end dialog. Because
     * the flag is cleared there, the dialog is considered once per check-in or check-out, not on
     * every plain refresh.
     */
    private var checkManualRouteEndDialogOnNextRefresh = false

    /**
     * Shared repository for most API calls of the presenter. Most call sites use a safe call, so
     * with a null repository those requests are not sent. Renaming, record details and
     * visit-outcome values use fresh DataRepository instances instead of this one.
     */
    private var dataRepository: DataRepository? = DataRepository()

    /**
     * Set by updateRoutesListView when the route has more stops than waypoint_stops_per_pageCount.
     * It then holds the size of the first page, which is the index in the full waypoint list where
     * remainingStopsArrayList begins.
     */
    var fromIndex = 0
    /**
     * updateRoutesListView recomputes this on every refresh when the plan has route progress
     * tracking: it is true only when checkTodayOrNot() holds and the route is still planned.
     * startRouteApi does nothing while it is false, and routeStartSuccessCallback sets it back to
     * false.
     */
    var shouldStartRoute = false

    /**
     * Sent as the route id in every dialog bundle; it stays 0L until assigned.
     * This stays 0 until it is set, and is then sent as "0" in visit-outcome requests and redirect
     * meta.
     */
    var recordId = 0L
    /**
     * Module id sent with the delete-stop and reorder-stop requests, together with recordId.
     */
    var moduleId = 0L
    /**
     * Created when the stop-info menu item is chosen, registered with the main presenter, and
     * shown by loadRecordDetailsFragmentHandler once the record details arrive.
     */
    var recordDetailsFragment: RIQRecordDetailsFragment? = null
    /**
     * Built and pushed onto the bottom-sheet back stack by loadCreateFragment.
     * getCreateRouteFragmentInstanceFromRouteDetails returns it.
     */
    var createRouteFrgmnt: RIQCreateRouteFragment? = null
    /**
     * Stop of the latest check-in, check-out or force-checkout request; each request path assigns
     * it before sending. The success and failure callbacks read its position to print the stop
     * number in toasts, use it as the target of the restricted-location preview, and the countdown
     * toast names it.
     */
    private var currentCheckinCheckoutStopRecord: Records? = null

    /**
     * Adapter position of the row whose check-in was tapped while the route was still planned.
     * After the route starts, routeStartSuccessCallback scrolls to this position and clicks that
     * row's check-in button again, so the check-in continues without a second tap.
     */
    var startAndCheckinHolderPosition: Int = 0
    /**
     * Deferred visit-outcome step built by checkinSuccessCallback and run at the end of
     * fetchRoutesRecordDetailSuccessCallback. It therefore runs after the reload that the check-in
     * starts has rebuilt the rows, so getInProgressRecord sees the stop's new in-progress status.
     * The closure sets this field back to null when it runs.
     */
    var presentVOClosure: (() -> Unit)? = null
    /**
     * Meeting end time of the last row bound that has both meeting times. Rows bind as they scroll
     * into view, so this is the most recently bound such row, not necessarily the final stop.
     * addWaypoint uses it as the base time for a new stop.
     */
    var lastAppointmentTime: String? = null

    /**
     * Stop the user is about to check in. It is set before the confirmation alerts and before each
     * check-in request.
     */
    var recordToCheckin: Records? = null

    /**
     * Row whose delete or more button was tapped last. For a plain stop, the REMOVE branch of
     * onPositiveBtnClick reads the number shown in this row's route_order badge as the stop to
     * delete, and the menu's add and edit actions pass the holder on.
     */
    var currentSelectedHolder: RIQClassicViewHolder? = null

    /**
     * Row whose check-in button started the current check-in or check-out.
     * enableDiableStopCheckinCTA and the dialog callbacks toggle that button through this field.
     * checkinFailureCallback dereferences it with !!, and every check-in path passes through
     * updateStopStatus, which sets it first.
     */
    var currentSelectedHolderForCheckinOrOut: RIQClassicViewHolder? = null

    /**
     * True from the moment the user confirms "start and check in" until the resulting check-in
     * finishes or a step fails. While it is set, updateStopStatus checks a planned stop in without
     * asking again, and checkinOrcheckoutApi skips the location lookup and reuses the coordinates
     * that startRouteApi put into checkinCheckoutObj.
     */
    var isFromStartAndCheckin = false

    /**
     * The first element is the route that every method works on. updateRoutesListView replaces the
     * whole list with the one the API returned.
     */
    var routeObjectArrayList = ArrayList<RouteObject>()

    /**
     * Rows of the list in display order: the first page of waypoints, preceded by the origin when
     * the route has one and followed by the destination or an "add end point" placeholder. When
     * the route has no origin, row indexes are one less than the displayed stop numbers, which is
     * why many methods add 1 in that case.
     */
    var routesRecordList = ArrayList<Records>()

    /** Tracks map marker IDs this presenter added via fallback origin/destination marker logic. */
    var plottedFallbackMarkerIds = mutableListOf<String>()

    /**
     * Snapshots of marker icon state before collision rendering was applied.
     * Keyed by marker ID (format: "${moduleId}_$recordId").
     */
    var collidedMarkerIconSnapshots = mutableMapOf<String, MarkerVisualSnapshot>()

    /**
     * Last bound row whose stop was in progress at bind time.
     */
    var inprogressHolder: RIQClassicViewHolder? = null

    /**
     * Filled by isInProgressStopExist when it finds an in-progress stop. It is not reset when none
     * is found, so it keeps the last one seen. onPositiveBtnClick checks it out, and
     * endRouteFailureCallback uses it for the end-route visit-outcome countdown.
     */
    var inprogressRecord: Records? = null

    var currentSelectedRecord : Records? = null

    var onLoadMoreListener: OnLoadMoreListener?=null

    /**
     * Favourite places loaded by favPlaceFetch and passed to the origin and destination pickers.
     * An empty fetch result leaves the earlier list unchanged.
     */
    var favPlaceList = ArrayList<Records>()

    /**
     * The route's full waypoint list, not only the displayed page. updateRoutesListView and
     * loadCreateFragment refresh it. setWaypointAsOriginDestination rebuilds the waypoint payload
     * from it, and the pickers receive it as the stops list.
     */
    var waypointList = ArrayList<Records>()

    /**
     * Payload of the route's start point, as last built by addOriginRecord or
     * setWaypointAsOriginDestination. It is sent as the origin in the edit-route requests and
     * keeps its earlier value when a refreshed route has no origin.
     */
    var originObj = JSONObject()

    /**
     * Payload of the route's end point, built by addDestinationRecord or
     * setWaypointAsOriginDestination and sent as the destination in the edit-route requests.
     */
    var destinationObj = JSONObject()

    /**
     * Latitude and longitude of the latest location fix taken for a route start, check-in or
     * check-out. The same object is reused, so the start-and-check-in flow checks in with the
     * start coordinates, and the restricted-location preview shows the coordinates of the request
     * that failed.
     */
    var checkinCheckoutObj = JSONObject()

    /**
     * Location fix taken by endRoute. The end-route failure paths read it as the current location
     * for the preview against the destination.
     */
    var routeEndLocationObj = JSONObject()

    /**
     * Origin row chosen for editing by recEdit. originUpdate uses it to prefill the origin picker
     * in edit mode.
     */
    var originRecord: Records? = null

    /**
     * Which restricted action failed last: check-in, check-out, route start or route end; it
     * starts empty. fetchDistanceUnitSuccessCallback maps it to the preference, target record and
     * location used to decide whether the map preview is shown.
     */
    var isCheckInOrOutFailure = ""

    /**
     * Paired with currentSelectedHolder and set in the same click handlers.
     * This is the row the popup menu acts on. Menu clicks and the record-details callback both
     * index routesRecordList with it.
     */
    var selectedPosition = -1

    private var isOriginDestinationCheckinEnabled = false

    /**
     * Result callback handed in by saveOriginDestination. The edit-route and edit-update callbacks
     * invoke it once with true or false and then set it to null, so each save is answered once.
     */
    private var pendingOriginDestinationSaveResult: ((Boolean) -> Unit)? = null

    /**
     * Countdown that runs before a visit-outcome redirect. It is kept so that a new countdown
     * cancels one that is still running.
     */
    private var voRedirectCountdownTimer: CountDownTimer? = null

    /**
     * Countdown that runs before the end-route visit-outcome redirect, kept for the same
     * cancel-before-restart rule.
     */
    private var voEndRedirectCountdownTimer: CountDownTimer? = null

    /**
     * Number of stops placed in routesRecordList at once. updateRoutesListView splits routes with
     * more stops than this.
     */
    val waypoint_stops_per_pageCount = Constants.ROUTES_LISTING_MIN_LOADCOUNT

    /**
     * Routes with more stops than this show the scroll button.
     */
    val minWaypointCountToShowScrollFAB = Constants.MIN_WAYPOINT_COUNT_SCROLL_FAB

    /**
     * Stop count of the loaded route as the API reports it. It decides whether the scroll listener
     * and the scroll button appear.
     */
    var routeStopsCount: Int? = 0

    /**
     * Start and end rows of a drag, RecyclerView.NO_POSITION (-1) when no drag is running.
     * onRowSelected sets dragFrom, onRowMoved sets dragTo, and onRowClear sends the move and
     * resets both.
     */
    private var dragFrom = RecyclerView.NO_POSITION
    private var dragTo = RecyclerView.NO_POSITION

    val TAG = "RIQRoutesPresenter"

    /**
     * Navigation URL of the route, copied from the API response by updateRoutesListView.
     */
    var navigationURL: String? = null

    /**
     * API error text of the last failed check-in, check-out, route start or route end. It is kept
     * so the settings-refresh callbacks can still show it after their extra request.
     */
    private var checkinFailureErrorMsg: String? = null

    /**
     * Assigned only when the route has more stops than one page; it then holds the first page,
     * which becomes routesRecordList. Being lateinit, reading it before such a route has loaded
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var sublistofStopsArrayList: ArrayList<Records>
    /**
     * The stops after the first page, assigned only for routes longer than one page. Being
     * lateinit, reading it earlier throws.
     */
    private lateinit var remainingStopsArrayList: ArrayList<Records>

    /**
     * Lets the inner DragCallBack pass the presenter as the repository callback; inside that class
     * `this` is the callback itself.
     * This holds the presenter itself, so code that builds the callback can name the outer
     * instance explicitly.
     */
    var routesPresenter: RIQRoutesPresenter = this

    var routeEditableUtil: RouteEditableUtil? = RouteEditableUtil()

    var recordPositionToCheckin: Int? = null

    var checkoutNotifyClicked = false

    private inner class DragCallBack : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            val adapter =
                routesFragment.routesRecyclerView?.adapter as? RIQRoutesAdapter ?: return false
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
            adapter.onRowMoved(from, to)
            if (dragFrom == RecyclerView.NO_POSITION) dragFrom = from
            dragTo = to
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean = true

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            super.clearView(recyclerView, viewHolder)

            val from = dragFrom
            val to = dragTo
            dragFrom = RecyclerView.NO_POSITION
            dragTo = RecyclerView.NO_POSITION

            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || from == to) {
                return
            }

            dataRepository?.alterWaypointPosition(
                routesPresenter,
                moduleId,
                recordId,
                from,
                to
            )
        }
    }

    /**
     * Row count for the adapter, including the origin, destination and placeholder rows.
     */
    override fun getItemCount(): Int {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_DATA,
            "<--- DRT routesRecordList getItemCount :" + routesRecordList.size + " --->"
        )
        return routesRecordList.size
    }

    /**
     * Inflates a stop row and wraps it in RIQClassicViewHolder.
     */
    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.riq_route_waypoint_item, parent, false)
        return RIQClassicViewHolder(view)
    }

    /**
     * Every row is a RIQClassicViewHolder; binding is delegated to classicRouteViewHolder.
     */
    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as RIQClassicViewHolder
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<--- DRT bindViewHolder classicRouteViewHolder --->")
        classicRouteViewHolder(holder, position)
    }

    /**
     * A single-method interface, so a Kotlin lambda can be passed wherever it is expected.
     */
    fun interface OnLoadMoreListener {
        fun onLoadMore()
    }

    // Binds a stop row of the classic route view: sets visibility, alpha and text for the row's
    // buttons and labels, and wires their click handlers (details, edit, delete, more menu,
    // check-in, call, add).
    private fun classicRouteViewHolder(classicVH: RIQClassicViewHolder, position: Int) {
        // Layout params of the connector line below the badge. The height rules below change them
        // and assign them back, so the new size takes effect.
        val layoutParams = classicVH.verticalViewBottom.layoutParams
        val record = getRecord(position)
        // Stores the row index on the record. Callbacks later turn it into the displayed stop
        // number, adding 1 when there is no origin, for toasts, countdowns and redirect meta.
        record.position = position
        if (record.checkinStatus == StopStatus.IN_PROGRESS.value) {
            inprogressHolder = classicVH
        }
        // Resolves the secondary field names configured for the stop's module into FieldsMeta. The
        // list stays empty when the module is unknown, and it is handed to showStopActionsFabs for
        // the subtext shown when the row opens.
        val moduleFor = MainPresenter.modulesMetaPresenter
            .getModuleFor(record.moduleId)
        val secondaryFields = ArrayList<FieldsMeta>()
        if (moduleFor != null) {
            val secondaryFieldsApinamesList = moduleFor.stopsSecondaryFieldsArrayList
            val secondaryFieldsArrayList =
                MainPresenter.fieldsMetaPresenter
                .getFieldObjectsListFromFieldApiNamesList(
                    moduleFor,
                    secondaryFieldsApinamesList
                )
            secondaryFields.addAll(secondaryFieldsArrayList)
        }
        classicVH.noStopsTV.text = RIQStringsConstants.instance.NO_STOPS
        if (classicVH.recordName != null) {
            classicVH.recordName.text = record.recordName
        }
        // Holders are recycled, so these views are reset here before the rules below show them
        // again. Without the reset a row could keep the duration, time, ETA or open action panel
        // of another stop.
        classicVH.verticalViewBottom.visibility = View.GONE
        classicVH.durationLayout.visibility = View.GONE
        classicVH.meetingStartEndTime.visibility = View.GONE
        classicVH.fabActionsLayout.visibility = View.GONE
        classicVH.earlyDelayTv.visibility = View.GONE
        // Opacity of the delete button by route state. A planned flexible route gets 0.5, an
        // in-progress route with an origin 0.5, any other planned or in-progress case 1, and any
        // other route status 0.5. The opacity is only a hint; the click handler still asks
        // handleStopDeletable before deleting.
        if (RouteEditableUtil().isPlannedOrInprogressRoute(routeObjectArrayList[0])) {
            if (RouteEditableUtil().isPlannedRoute(routeObjectArrayList[0]) && routesFragment.routeType == Constants.FLEXIBLE){
                classicVH.recDelete.alpha = 0.5f
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---1 Flex to schedule type change - delete is in diabled state --->"
                )
            } else if (RouteEditableUtil().isInProgressRoute(routeObjectArrayList[0]) && routeObjectArrayList[0].origin != null){
                classicVH.recDelete.alpha = 0.5f
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---2 Flex to schedule type change - delete is in diabled state --->"
                )
            } else if (RouteEditableUtil().isInProgressRoute(routeObjectArrayList[0]) && (routeObjectArrayList[0].destination != null || (record.checkinStatus != null && record.checkinStatus == StopStatus.PLANNED.value))) {
                classicVH.recDelete.alpha = 1f
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---3 Flex to schedule type change - delete is in diabled state --->"
                )
            } else {
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---4 Flex to schedule type change - delete is in diabled state --->"
                )
                classicVH.recDelete.alpha = 1.0f
            }
        } else {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<---5 Flex to schedule type change - delete is in diabled state --->"
            )
            classicVH.recDelete.alpha = 0.5f
        }
        // Edit is dimmed when the route is neither planned nor in progress, or when it is in
        // progress and has an origin.
        if (!RouteEditableUtil().isPlannedOrInprogressRoute(routeObjectArrayList[0])) {
            classicVH.recEdit.alpha = 0.5f
        } else if (RouteEditableUtil().isInProgressRoute(routeObjectArrayList[0]) && routeObjectArrayList[0].origin != null) {
            classicVH.recEdit.alpha = 0.5f
        } else {
            classicVH.recEdit.alpha = 1.0f
        }
        // Add is at full opacity only when the route passes isPlannedOrInprogressRoute but not
        // isInProgressRoute.
        if (!(RouteEditableUtil().isPlannedOrInprogressRoute(routeObjectArrayList[0]))) {
            classicVH.recAdd.alpha = 0.5f
        } else if ((RouteEditableUtil().isInProgressRoute(routeObjectArrayList[0]))) {
            classicVH.recAdd.alpha = 0.5f
        } else {
            classicVH.recAdd.alpha = 1.0f
        }
        // Origin and destination rows with a meeting duration, while origin/destination check-in
        // is enabled, get the stop actions (navigate, call, check-in, more). Otherwise they get
        // the editing actions (delete, edit, add) and no check-in.
        if (record.isOrigin || record.isDestination) {
            classicVH.recordName.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
            if (record.meeting_duration_mins != null && isOriginDestinationCheckinEnabled) {
                classicVH.recNavigation.visibility = View.VISIBLE
                classicVH.recCall.visibility = View.VISIBLE
                classicVH.recCheckinFabLayout.visibility = View.VISIBLE
                classicVH.recMore.visibility = View.VISIBLE
                classicVH.recDelete.visibility = View.GONE
                classicVH.recEdit.visibility = View.GONE
                classicVH.recAdd.visibility = View.GONE
                classicVH.recAttach.visibility = View.GONE
            } else {
                classicVH.recDelete.visibility = View.VISIBLE
                classicVH.recEdit.visibility = View.VISIBLE
                classicVH.recAdd.visibility = View.VISIBLE
                classicVH.recAttach.visibility = View.GONE
                classicVH.recMore.visibility = View.GONE
                classicVH.recCheckinFabLayout.visibility = View.GONE
            }
        } else {
            // The placeholder row is drawn in the highlight blue with its action panel hidden;
            // tapping it starts the destination flow in showStopActionsFabs.
            if (record.isEmptyDestination) {
                classicVH.fabActionsLayout.visibility = View.GONE
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---TEMP_LOGS if isEmptyDestination --->$position"
                )
                classicVH.recordName.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            } else {
                // Plain stops never show inline delete, edit or add; those actions live in the
                // more menu. showAttachCTAIcon adds attach once the stop is in progress or
                // visited.
                classicVH.recordName.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
                classicVH.recDelete.visibility = View.GONE
                classicVH.recEdit.visibility = View.GONE
                classicVH.recAdd.visibility = View.GONE
                showAttachCTAIcon(classicVH, position)
                classicVH.recMore.visibility = View.VISIBLE
                classicVH.recCheckinFabLayout.visibility = View.VISIBLE
            }
        }
        // With stops, the line above the badge shows and the list keeps a 40sdp bottom margin.
        // Without stops, the "no stops" layout shows and the margin drops to 0.
        if (routesFragment.waypointsCount != 0) {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<---RCF -2 else of waypointsCount == 0 --->"
            )
            classicVH.verticalViewTop.visibility = View.VISIBLE
            classicVH.noStopsLayout.visibility = View.GONE
            routesFragment.setMarginBottom(
                MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
            )
        } else {
            classicVH.noStopsLayout.visibility = View.VISIBLE
            if (routeObjectArrayList[0].destination != null || (routeObjectArrayList[0].destination != null && routeObjectArrayList[0].destination!!.isEmptyDestination) || routeObjectArrayList[0].destination == null) {
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---RCF  if destination record verticalViewTop Gone --->"
                )
                classicVH.verticalViewTop.visibility = View.GONE
            }
            routesFragment.setMarginBottom(0)
        }
        // The global add-stop button follows the route's state and is refreshed on every bind.
        val addAStop = RouteEditableUtil().routeAddStopAction(routeObjectArrayList[0], false)
        MainActivity.mainInstance.addStopPlusCTA?.visibility =
            if (addAStop) View.VISIBLE else View.GONE
        MainActivity.mainInstance.addStopPlusCTA?.alpha = 1.0f
        MainActivity.mainInstance.updateNavigationCTAConstraints()
        // The status badge is set before the origin and destination rules below, which replace it
        // only when hasStatusDrivenStopIcon is false.
        setStopIconBasedOnCheckinStatus(classicVH, record, position)
        // The first row has no line above it. The last row has no line below when it is the
        // destination or the placeholder.
        if (position == 0) {
            classicVH.verticalViewTop.visibility = View.GONE
        } else if (position == routesRecordList.lastIndex) {
            if (routeObjectArrayList[0].destination != null || record.isEmptyDestination) {
                classicVH.verticalViewBottom.visibility = View.GONE
            }
        }
        // The origin at row 0 and the destination at the last row hide call and check-in unless
        // origin/destination check-in is on and that point has a meeting duration. In that case
        // add stays visible on the origin, and on the last row only while the route has no
        // destination.
        if ((position == 0 && !(isOriginDestinationCheckinEnabled && routeObjectArrayList[0].origin?.meeting_duration_mins != null) && record.isOrigin)
            || (position == routesRecordList.lastIndex && !(isOriginDestinationCheckinEnabled && routeObjectArrayList[0].destination?.meeting_duration_mins != null && !record.isEmptyDestination) && record.isDestination)) {
            classicVH.recCall.visibility = View.GONE
            classicVH.recCheckinFabLayout.visibility = View.GONE
            if (position == routesRecordList.lastIndex) {
                if (routeObjectArrayList[0].destination != null) {
                    classicVH.recAdd.visibility = View.GONE
                } else {
                    classicVH.recAdd.visibility = View.VISIBLE
                }
            } else {
                classicVH.recAdd.visibility = View.VISIBLE
            }
        } else {
            classicVH.recCall.visibility = View.VISIBLE
            classicVH.recCheckinFabLayout.visibility = View.VISIBLE
        }
        // Shows the meeting window as "hh:mm a - hh:mm a", for example "09:30 AM - 10:00 AM", and
        // remembers its end in lastAppointmentTime for the next stop added through addWaypoint.
        if (record.meetingStartDatetime != null && record.meetingEndDatetime != null && routesFragment.waypointsCount != 0) {
            classicVH.meetingStartEndTime.visibility = View.VISIBLE
            classicVH.meetingStartEndTime.text = DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingStartDatetime!!, "hh:mm a") + " - " + DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingEndDatetime!!, "hh:mm a")
            lastAppointmentTime = record.meetingEndDatetime
        } else {
            classicVH.meetingStartEndTime.visibility = View.GONE
        }
        // origin
        if (position == 0 && routeObjectArrayList[0].origin != null) {
            // The origin row shows its meeting window, or only the origin start time when no
            // meeting is set. It gets the start icon unless its status already chose a badge.
            var meetingStartEndTimetxt = ""
            meetingStartEndTimetxt = if (record.meetingStartDatetime != null && record.meetingEndDatetime != null) {
                DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingStartDatetime!!, "hh:mm a") + " - " + DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingEndDatetime!!, "hh:mm a")
            } else {
                // will come here when no meeting details are present ~ show orig start time alone
                DateTimeUtil.getFormattedDateTimeFromApiDate(record.originStartDateTime, "hh:mm a")
            }
            classicVH.meetingStartEndTime.visibility = View.VISIBLE
            classicVH.meetingStartEndTime.text = meetingStartEndTimetxt
            if (!hasStatusDrivenStopIcon(record.checkinStatus)) {
                classicVH.route_order.text = ""
                classicVH.route_order.background = roundedBgForRouteOrder(Constants.ORIGIN)
            }
        }
        // Height of the line below the badge. With the action panel closed it is 20sdp when an ETA
        // text exists and 10sdp otherwise; with the panel open it is 50sdp with ETA and 30sdp
        // without. The ETA text is orange for a delay and green for any other arrival status.
        if (classicVH.fabActionsLayout.visibility == View.GONE) {
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            if (record.arrival_status_type != null) {
                classicVH.earlyDelayTv.text ="${RIQStringsConstants.instance.ETA_CONSTANT} ${record.arrival_status_text}"
                (if (record.arrival_status_type == Constants.DELAY) {
                    classicVH.earlyDelayTv.setTextColor(
                        MainActivity.mainInstance.getColor(
                            R.color.riq_orange_color
                        )
                    )
                } else {
                    classicVH.earlyDelayTv.setTextColor(
                        MainActivity.mainInstance.getColor(
                            R.color.active_green
                        )
                    )
                })
                layoutParams.width = MainActivity.mainInstance.resources.getDimension(
                    R.dimen._2sdp
                ).toInt()
                layoutParams.height = MainActivity.mainInstance.resources.getDimension(
                    R.dimen._20sdp
                ).toInt()
                classicVH.verticalViewBottom.layoutParams = layoutParams
                classicVH.verticalViewBottom.visibility = View.VISIBLE
            } else {
                layoutParams.width = MainActivity.mainInstance.resources.getDimension(
                    R.dimen._2sdp
                ).toInt()
                layoutParams.height = MainActivity.mainInstance.resources.getDimension(
                    R.dimen._10sdp
                ).toInt()
                classicVH.verticalViewBottom.layoutParams = layoutParams
                classicVH.verticalViewBottom.visibility = View.VISIBLE
                RouteIQLogger.log(
                    0, RouteIQLogger.RIQ_APP_FLOW,
                    " --->$TAG<---RCF -5.1.1 fabActionsLayout visibility visible->"
                )
            }
        } else {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<---RCF -5 fabActionsLayout visibility visible->"
            )
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            try {
                if (record.arrival_status_type != null) {
                    classicVH.earlyDelayTv.text = "${RIQStringsConstants.instance.ETA_CONSTANT} ${record.arrival_status_text}"
                    (if (record.arrival_status_type == Constants.DELAY) {
                        classicVH.earlyDelayTv.setTextColor(
                            MainActivity.mainInstance.getColor(
                                R.color.riq_orange_color
                            )
                        )
                    } else {
                        classicVH.earlyDelayTv.setTextColor(
                            MainActivity.mainInstance.getColor(
                                R.color.active_green
                            )
                        )
                    })
                    classicVH.verticalViewBottom.visibility = View.VISIBLE
                    layoutParams.width = MainActivity.mainInstance.resources.getDimension(
                        R.dimen._2sdp
                    ).toInt()
                    layoutParams.height = MainActivity.mainInstance.resources.getDimension(
                        R.dimen._50sdp
                    ).toInt()
                    classicVH.verticalViewBottom.layoutParams = layoutParams
                } else {
                    classicVH.verticalViewBottom.visibility = View.VISIBLE
                    layoutParams.width = MainActivity.mainInstance.resources.getDimension(
                        R.dimen._2sdp
                    ).toInt()
                    layoutParams.height = MainActivity.mainInstance.resources.getDimension(
                        R.dimen._30sdp
                    ).toInt()
                    classicVH.verticalViewBottom.layoutParams = layoutParams
                }
            } catch (e: Exception) {
                RouteIQLogger.log(
                    0, "RIQ_EXCEPTION",
                    "<--- $TAG -classicRouteViewHolder()  exception - $e ---> "
                )
            }
        }
        // The last row, when it is the destination or the placeholder, gets the end icon (unless
        // its status chose a badge) and no travel duration. It shows its meeting window or arrival
        // time when the route has stops; otherwise the time text is emptied.
        if (position == routesRecordList.lastIndex) {
            if (routeObjectArrayList[0].destination != null || record.isEmptyDestination) {
                classicVH.noStopsLayout.visibility = View.GONE
                if (!hasStatusDrivenStopIcon(record.checkinStatus)) {
                    classicVH.route_order.text = ""
                    classicVH.route_order.background = roundedBgForRouteOrder(Constants.DESTINATION)
                }
                classicVH.durationLayout.visibility = View.GONE
                if (classicVH.fabActionsLayout.visibility == View.GONE) {
                    classicVH.verticalViewBottom.visibility = View.GONE
                } else {
                    classicVH.verticalViewBottom.visibility = View.VISIBLE
                }
                if (record.arrivalDatetime != null && routesFragment.waypointsCount != 0) {
                    var meetingStartEndTimetxt = ""
                    meetingStartEndTimetxt = if (record.meetingStartDatetime != null && record.meetingEndDatetime != null) {
                        DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingStartDatetime!!, "hh:mm a") + " - " + DateTimeUtil.getFormattedDateTimeFromApiDate(record.meetingEndDatetime!!, "hh:mm a")
                    } else {
                        DateTimeUtil.getFormattedDateTimeFromApiDate(record.arrivalDatetime, "hh:mm a")
                    }
                    classicVH.meetingStartEndTime.visibility = View.VISIBLE
                    classicVH.meetingStartEndTime.text = meetingStartEndTimetxt
                } else {
                    classicVH.meetingStartEndTime.text = ""
                }
            }
        }
        // Travel duration and distance, for example "25 mins (12 km) ". When either text is null
        // the !! throws; the catch logs it, and the duration layout stays hidden from the reset
        // above.
        try {
            if (record.travel_duration_text != null || record.travel_distance_text != null || routesFragment.waypointsCount != 0) {
                val duration = "${record.travel_duration_text!!} (${record.travel_distance_text!!}) "
                classicVH.durationLayout.visibility = View.VISIBLE
                classicVH.travelTimeDuration.text = duration
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<---  classicRouteViewHolder() ~ travel_duration_text  and travel_distance_text non null > ${e.localizedMessage} --->"
            )
        }
        // The navigation button's opacity also acts as state: the click handler navigates only
        // when it is exactly 1.0f and otherwise shows a toast, so opacity and coordinates must
        // stay in step.
        if (record.lat != null && record.lon != null) {
            classicVH.recNavigation.alpha = 1f
        } else {
            classicVH.recNavigation.alpha = 0.5f
        }
        // Without the progress-tracking feature, the click handler refuses address stops with a
        // toast, so their check-in button is dimmed here.
        if (record.isAddress) {
            if (!PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE)) {
                classicVH.recCheckinFab.alpha = 0.5f
            }
        }
        // Call is dimmed when the stop has no phone fields; in that case the click handler shows a
        // toast instead of calling.
        if (record.phoneFieldHashMap.isEmpty()) {
            classicVH.recCall.alpha = 0.5f
        } else {
            classicVH.recCall.alpha = 1f
        }
        // Tapping the row opens or closes its action panel, unless the fragment currently blocks
        // UI actions.
        classicVH.recDetailsLayout.setOnClickListener { v: View? ->
            if (routesFragment.allowUiActions) {
                showStopActionsFabs(
                    classicVH,
                    record,
                    position,
                    secondaryFields
                )
            }
        }
        // Edit acts only when handleStopEditable allows it for this route and stop.
        classicVH.recEdit.setOnClickListener { v: View? ->
            if (RouteEditableUtil().handleStopEditable(routeObjectArrayList[0], record)) {
                recEdit(classicVH, position)
            }
        }

        // Opens the notes of the stop's check-in event in the CRM app.
        classicVH.recAttach.setOnClickListener { v: View? -> crmDeepLinktoViewRecord(record) }

        // Opens turn-by-turn navigation to the stop only when the button is at full opacity, which
        // the rule above ties to the stop having coordinates.
        classicVH.recNavigation.setOnClickListener { v: View? ->
            if (classicVH.recNavigation.alpha == 1.0f) routesFragment.context?.let { ctx ->
                RIQNavigationUtil.navigateTo(
                    ctx,
                    record.lat!!,
                    record.lon!!
                )
            } else {
                ToastUtil.displayFailureMessage(
                    RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_NAVIGATE
                )
            }
        }
        // Remembers the row for the REMOVE branch of onPositiveBtnClick before asking. Nothing
        // happens when handleStopDeletable refuses.
        classicVH.recDelete.setOnClickListener { v: View? ->
            currentSelectedHolder = classicVH
            selectedPosition = position
            if (RouteEditableUtil().handleStopDeletable(routeObjectArrayList[0], record)) {
                RouteIQLogger.log(
                    0, "TEMP_LOGS",
                    "   --->$TAG<--- recDelete clicked() ~ origin/dest -> "
                )
            } else {
                return@setOnClickListener
            }
            // The positive button is labelled REMOVE, and onPositiveBtnClick matches that label to
            // run the delete. The stop name in the warning is cut to MAX_STOP_NAME_LENGTH.
            val instance = RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)
            instance.showAlertDialog(
                this@RIQRoutesPresenter,
                if (record.recordName != null) RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.DELETE_STOP_WARNING,
                    record.recordName.toString().truncateToMaxLength(Constants.MAX_STOP_NAME_LENGTH)
                ) else RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.DELETE_STOP_WARNING, ""
                ),
                RIQStringsConstants.instance.REMOVE, RIQStringsConstants.instance.CANCEL,
                null, false
            )
        }
        /**
         * menu pop up creation
         */
        classicVH.recMore.setOnClickListener { v: View? ->
            currentSelectedHolder = classicVH
            selectedPosition = position
            // The menu is built fresh on every tap. onMenuItemClick later tells the items apart by
            // their titles, not by their ids.
            routesFragment.context?.let { ctx ->
                val pw = ContextThemeWrapper(
                    ctx,
                    R.style.PopUpMenuTheme
                )
                val popup = PopupMenu(pw, classicVH.recMore)
                popup.gravity = Gravity.END
                // Title of the stop-info item: the name plus an info mark. It matches none of the
                // fixed titles, so onMenuItemClick handles it in its final else branch, which
                // opens the record details.
                val menuTitle = if (record.recordName != null)
                    getMenuTitleWithInfo(record.recordName.toString(), 25)
                else getMenuTitleWithInfo("", 25)
                // Stop info is offered for named record stops, except stops of the
                // favourite-places module; address stops never get it.
                if (!record.isAddress && record.recordName != null) {
                    val stopModule =
                        MainPresenter.modulesMetaPresenter
                        .getModuleFor(record.moduleId)
                    if (stopModule != null) {
                        val defaultModuleId = stopModule.defaultModuleID
                        if (!(defaultModuleId != null && defaultModuleId == Constants.DEF_MOD_ID_FAVOURITE_PLACES)) {
                            val details = popup.menu.add(
                                Menu.NONE,
                                R.string.stop_menu_stop_info,
                                Menu.NONE, menuTitle
                            )
                        }
                    } else {
                        val details = popup.menu.add(
                            Menu.NONE,
                            R.string.stop_menu_stop_info,
                            Menu.NONE, menuTitle
                        )
                    }
                }
                // Open-meeting is offered only when the stop has a non-empty meeting id.
                if (record.integServiceMeetingId != null && record.integServiceMeetingId != "") {
                    val meeting = popup.menu
                        .add(
                            Menu.NONE,
                            R.string.stop_menu_open_stop_meeting, Menu.NONE,
                            RIQStringsConstants.instance.OPEN_STOP_MEETING
                        )
                }

                // Visit outcome is offered when the plan has the feature, it is enabled, the stop
                // has a meeting id, and some visit-outcome fields are configured (neither null nor
                // "[]").
                val voFields = PlanUtil.getVisitOutComeFields()
                RouteIQLogger.log(
                    0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option check PlanUtil.isVisitOutComeEnabled()-> " + PlanUtil.isVisitOutComeEnabled + " "
                )
                RouteIQLogger.log(
                    0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option check voFields-> " + voFields + " "
                )

                if (
                    (PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) && PlanUtil.isVisitOutComeEnabled)
                    && (record.integServiceMeetingId != null && record.integServiceMeetingId != "")
                ) {
                    RouteIQLogger.log(
                        0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option visible "
                    )
                    if (voFields == null || voFields == "[]") {
                        RouteIQLogger.log(
                            0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option hidden as voFields is empty  and hidden"
                        )
                    } else {
                        val visitOutcome = popup.menu
                            .add(
                                Menu.NONE,
                                R.string.menu_visitOutcome, Menu.NONE,
                                RIQStringsConstants.instance.VISIT_OUTCOME
                            )
                    }
                } else {
                    RouteIQLogger.log(
                        0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - popup menu -> visit outcome option hidden "
                    )
                }

                // Add-next-stop is not offered on the destination.
                if (!record.isDestination) {
                    val addStop = popup.menu
                        .add(
                            Menu.NONE,
                            R.string.stop_menu_add_next_stop, Menu.NONE,
                            RIQStringsConstants.instance.ADD_NEXT_STOP
                        )
                }
                // Edit is always offered; onMenuItemClick still checks handleStopEditable before
                // editing.
                val edit = popup.menu.add(
                    Menu.NONE,
                    R.string.stop_menu_edit, Menu.NONE,
                    RIQStringsConstants.instance.EDIT
                )

                // Add "Force Checkout" option if user is admin and stop is in checked-in status
                if (shouldForceCheckoutOptionBeAdded(record)) {
                    RouteIQLogger.log(
                        0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- Force checkout option will be added in popup menu for this stop as user is admin and stop is in checked-in status "
                    )
                    val forceCheckout = popup.menu
                        .add(
                            Menu.NONE,
                            R.string.stop_menu_force_checkout, Menu.NONE,
                            RIQStringsConstants.instance.FORCE_CHECKOUT
                        )
                } else {
                    RouteIQLogger.log(
                        0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<--- Force checkout option will NOT be added in popup menu for this stop either because user is not admin or stop is not in checked-in status or required features are not supported "
                    )
                }

                // Delete is always offered. A span over the whole title colours it cta_red.
                val delete = popup.menu
                    .add(
                        Menu.NONE,
                        R.string.stop_menu_delete, Menu.NONE,
                        RIQStringsConstants.instance.DELETE
                    )
                val s = SpannableString(delete.title)
                s.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            RouteIQApp.appGlobalInstance,
                            R.color.cta_red
                        )
                    ), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                delete.title = s
                // Navigating the following stops is not offered on the destination.
                if (!record.isDestination) {
                    val navigateFollowingStops = popup.menu
                        .add(
                            Menu.NONE,
                            R.string.stop_menu_navigate_following_stops, Menu.NONE,
                            RIQStringsConstants.instance.NAVIGATE_FOLLOWING_STOPS
                        )
                }
                // The presenter receives the click, and the selectedPosition set above tells it
                // which row.
                popup.setOnMenuItemClickListener(this@RIQRoutesPresenter)
                popup.show()
            }
        }
        classicVH.recCheckinFab.setOnClickListener { v ->
            RouteIQLogger.log(
                0, "TEMP_LOGS", "   --->" + TAG + "<---RCFFF direct ->recCheckinFab click "
            )
            // The button is disabled at once so a double tap cannot send two requests. Each early
            // return below re-enables it; in the progress-tracking path the dialogs and API
            // callbacks re-enable it.
            classicVH.recCheckinFab.isEnabled = false
            // Check-in and check-out are allowed only while checkTodayOrNot holds.
            if (!checkTodayOrNot()) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY)
                classicVH.recCheckinFab.isEnabled = true
                return@setOnClickListener
            }
            // With progress tracking the check-in runs inside the app. Without it the stop is
            // checked in through the CRM app by deep link, which address and favourite-place stops
            // do not support.
            if (PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE)) {
                RouteIQLogger.log(
                    0, "TEMP_LOGS", " --->" + TAG + "<--- RCF - recCheckinFab click -> call updateStopStatus() from checkin and show VO "
                )
                updateStopStatus(classicVH, record, position)
                return@setOnClickListener
            } else {
                if (record.isAddress) {
                    classicVH.recCheckinFab.isEnabled = true
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.CHECKIN_OUT_ADDRESS_NOT_SUPPORTED_IN_CURRENT_EDITION)
                    return@setOnClickListener
                }
                val stopModule =
                    MainPresenter.modulesMetaPresenter
                    .getModuleFor(record.moduleId)
                if (stopModule != null) {
                    val defaultModuleId = stopModule.defaultModuleID
                    if (defaultModuleId != null && defaultModuleId == Constants.DEF_MOD_ID_FAVOURITE_PLACES) {
                        classicVH.recCheckinFab.isEnabled = true
                        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.CHECKIN_OUT_ADDRESS_NOT_SUPPORTED_IN_CURRENT_EDITION)
                        return@setOnClickListener
                    }
                }
                crmDeepLinktoCheckin(record)
            }
            classicVH.recCheckinFab.isEnabled = true
        }
        // One phone number is called directly; several open a chooser (see loadCallAction).
        classicVH.recCall.setOnClickListener { v: View? ->
            if (!record.phoneFieldHashMap.isEmpty()) {
                loadCallAction(record.phoneFieldHashMap)
            } else {
                ToastUtil.displayFailureMessage(
                    RIQStringsConstants.instance.PHONE_FIELD_NOT_AVAILABLE
                )
            }
        }
        // Add-next-stop acts only when handleAddNextStopAction allows it.
        classicVH.recAdd.setOnClickListener { v: View? ->
            if (RouteEditableUtil().handleAddNextStopAction(routeObjectArrayList[0])) {
                addStop(classicVH, position)
            }
        }
    }

    /**
     * Force checkout needs the progress-tracking feature, the restricted check-in/out feature and
     * the restricted-checkout preference. Only then is it offered, and only to an admin for a stop
     * that is in progress.
     */
    private fun shouldForceCheckoutOptionBeAdded(stop: Records):Boolean{
        return if(PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE) && PlanUtil.isFeatureSupportedinPlan(Constants.RESTRICTED_CHECK_IN_OUT_FEATURE) && SharedPrefUtil.getBoolean(Constants.RESTRICTED_CHECKOUT_ENABLED_PREF)){
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "Force checkout option should be added ---> isAdmin: ${AppUtil.isAdminUser()}; stopStatus: ${stop.checkinStatus}")
            stop.checkinStatus == StopStatus.IN_PROGRESS.value && AppUtil.isAdminUser()
        }else{
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "Supported feature not found for this org/plan")
            false
        }
    }

    /**
     * Builds a menu title with a trailing info mark and cuts long names. With maxLen 25, a
     * 30-character name keeps its first 24 characters followed by "… ⓘ"; a 10-character name
     * becomes the name followed by " ⓘ".
     */
    fun getMenuTitleWithInfo(name: String, maxLen: Int = 20): String {
        return if (name.length > maxLen) {
            name.take(maxLen - 1) + "… ⓘ"
        } else {
            "$name ⓘ"
        }
    }

    /**
     * Shows attach once the stop is in progress, visited, or visited in a different order. It
     * never hides the button; binding and the planned-status branch of
     * setStopIconBasedOnCheckinStatus do that.
     */
    private fun showAttachCTAIcon(classicVH: RIQClassicViewHolder, position: Int) {
        val currentPos = position
        val stopRecord = getRecord(currentPos)
        if (stopRecord.checkinStatus == StopStatus.IN_PROGRESS.value || stopRecord.checkinStatus == StopStatus.VISITED.value || stopRecord.checkinStatus == StopStatus.VISITED_DIFF_ORDER.value) {
            classicVH.recAttach.visibility = View.VISIBLE
        }
    }

    /**
     * Decides what tapping the check-in button does, based on the stop's status. currentPos is the
     * displayed stop number used in alert texts: row 2 is stop 2 with an origin and stop 3 without
     * one.
     */
    private fun updateStopStatus(classicVH: RIQClassicViewHolder, stopRecord: Records, position: Int) {
        var currentPos = position
        if (routeObjectArrayList[0].origin == null)
            currentPos++

        RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<---RCF recCheckin clicked() ~ currentPos -> $currentPos ")
        when (stopRecord.checkinStatus) {
            StopStatus.IN_PROGRESS.value -> {
                currentSelectedHolderForCheckinOrOut = classicVH
                RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() ->  in-progress record check-out-> open VO dialog directly ")

                // Null when there is no redirect config, hence the comparison with true below.
                val isVoEnabled = VOUtil.getVORedirectConfig()?.isEnabled
                // An in-progress stop is being checked out. With visit outcome and a redirect, the
                // checkout request goes first, and on code 808 its failure callback starts the
                // redirect countdown. With visit outcome but no redirect, the form opens and the
                // button is re-enabled. Without visit outcome the stop is checked out directly.
                if (VOUtil.shouldPresentVisitOutcome()) {
                    if (isVoEnabled == true) {
                        RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() ->  in-progress record check-out-> redirect to VO screen as redirect is enabled in VO config ")
                        checkinOrcheckoutApi(stopRecord , false)
                    } else {
                        RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() ->  directly open VO dialog for in-progress stop on check-in click for in-progress stop.")
                        presentVisitOutcome(stopRecord, true)
                        enableDiableStopCheckinCTA(true)
                    }
                } else {
                    checkinOrcheckoutApi(stopRecord , false)
                }
            }

            // A planned stop is being checked in.
            StopStatus.PLANNED.value -> {

                currentSelectedHolderForCheckinOrOut = classicVH
                // True when origin check-in is on and the route's origin, which has a meeting
                // duration, is still planned.
                val isOriginPlanned = isOriginDestinationCheckinEnabled && routeObjectArrayList[0].origin != null && routeObjectArrayList[0].origin!!.meeting_duration_mins !== null && routeObjectArrayList[0].origin!!.checkinStatus == StopStatus.PLANNED.value
                // Another stop is still in progress, so the user is asked to check that one out
                // first.
                if (isInProgressStopExist() != -1 && inprogressRecord != null) {
                    showAlertToCheckoutCheckin(stopRecord, currentPos)
                } else {
                    // The route has not started yet. The row is remembered, then the user is asked
                    // to start the route and check in.
                    if (routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.PLANNED.value) {
                        startAndCheckinHolderPosition = classicVH.bindingAdapterPosition
                        RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> showAlertToStartRouteBeforeCheckin planned route and no in-progress stop record but route is in planned status ")
                        showAlertToStartRouteBeforeCheckin(stopRecord, currentPos, isOriginPlanned)
                    } else if(!isFromStartAndCheckin){
                        // Checking in at the destination while the origin or any plain stop is
                        // still planned asks for confirmation first; with nothing left planned it
                        // checks in directly.
                        if (stopRecord.isDestination) {
                            val waypointMeta = routeObjectArrayList[0].waypointMeta
                            var hasLeftPlanned = false
                            if (waypointMeta != null) {
                                for (r in waypointMeta)
                                    if (r.checkinStatus == StopStatus.PLANNED.value && !r.isOrigin && !r.isDestination) {
                                        hasLeftPlanned = true; break
                                    }
                            }
                            if (isOriginPlanned || hasLeftPlanned) {
                                RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> showAlertToCheckinDestinationConfirm Destination check-in - Origin and/or stops still planned, confirm ")
                                showAlertToCheckinDestinationConfirm(stopRecord, currentPos, isOriginPlanned)
                            } else {
                                RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> Destination check-in - nothing left to skip, checking in directly ")
                                checkinOrcheckoutApi(stopRecord , true)
                            }
                        } else if (isOriginPlanned && !stopRecord.isOrigin) {
                            // A plain stop while the origin is still planned: the user is warned
                            // and may check in anyway.
                            RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> showAlertToCheckinOriginBeforeStop Origin hasn't been checked-in and checked-out yet ")
                            showAlertToCheckinOriginBeforeStop(stopRecord,currentPos)
                        } else {
                            RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> direct checkin click  call checkinOrcheckoutApi for non inprogress record")
                            checkinOrcheckoutApi(stopRecord , true)
                        }
                    } else {
                        // Start-and-check-in was already confirmed, so there is no second alert.
                        RouteIQLogger.log(0, "TEMP_LOGS", " --->$TAG<--- RCF - updateStopStatus() -> isFromStartAndCheckin, already confirmed via start-route alert - checking in directly")
                        checkinOrcheckoutApi(stopRecord, true)
                    }
                }
            }
            else -> {
                // Visited, skipped or any other status: a toast explains why. "Only for
                // in-progress routes" is checked first, then the skipped-origin message, then
                // "already checked in".
                ToastUtil.displayFailureMessage(
                    if (routeObjectArrayList[0].routeObjCompletionStatus != RouteStatus.IN_PROGRESS.value)
                        RIQStringsConstants.instance.CHECKIN_ONLY_FORINPROGROUTES
                    else if (stopRecord.isOrigin && stopRecord.checkinStatus == StopStatus.SKIPPED.value)
                        RIQStringsConstants.instance.START_CHECKIN_NOT_ALLOWED_AFTER_STOP_CHECKIN
                    else
                        RIQStringsConstants.instance.ALREADY_CHECKED_IN
                )
            }
        }
    }

    /**
     * Returns the displayed number of the first in-progress stop, or -1 when there is none, and
     * stores that stop in inprogressRecord. isOriginExist is true when the route has no origin; in
     * that case an in-progress stop at row 2 returns 3, and with an origin it returns 2.
     */
    override fun isInProgressStopExist(): Int {

        // Displayed positions shift by one when the route has no origin
        val isOriginExist = routeObjectArrayList[0].origin == null
        for (i in routesRecordList.indices) {
            if (routesRecordList[i].checkinStatus == StopStatus.IN_PROGRESS.value) {
                inprogressRecord = routesRecordList[i]
                return if(isOriginExist) i + 1 else i
            }
        }
        return -1
    }

     /**
      * Same search without side effects: the first in-progress row, or null.
      */
     fun getInProgressRecord(): Records?{
        for (i in routesRecordList.indices) {
            if (routesRecordList[i].checkinStatus == StopStatus.IN_PROGRESS.value) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " --->$TAG<-RCFFF--**** getInProgressRecord() inprogressRecord - ${routesRecordList[i].position}, ${routesRecordList[i].recordName} --->")
                return routesRecordList[i]
            }
        }
        return null
    }

    /**
     * Asks the user to check out the in-progress stop first; the message names it by the number
     * from isInProgressStopExist. The CHECKOUT button is answered by the CHECKOUT branch of
     * onPositiveBtnClick.
     */
    fun showAlertToCheckoutCheckin(stopRecord: Records, stopPosition: Int) {
        recordToCheckin = stopRecord
        RouteIQLogger.log(
            0,
            TAG,
            "<--- RCP - showAlertToCheckoutCheckin  recordToCheckin  --> " + recordToCheckin!!.position
        )
        try {
            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance).showAlertDialog(
                this@RIQRoutesPresenter,RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.CHECKOUT_BEFORE_CHECKIN_ALERT,
                    isInProgressStopExist().toString()
                ),
                RIQStringsConstants.instance.CHECKOUT,
                RIQStringsConstants.instance.CANCEL,
                null,
                false
            )
        }catch (exception: Exception){
            exception.printStackTrace()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<---showAlertToCheckoutCheckin --> ${Unit}}")
        }
    }

    /**
     * Asks the user to start the route before checking in. The message depends on the stop:
     * origin; destination with or without a still-planned origin; plain stop with or without a
     * still-planned origin. Origin and destination messages take only the name, and plain stops
     * take number and name. The START_AND_CHECKIN button leads to onPositiveBtnClick.
     */
    fun showAlertToStartRouteBeforeCheckin(stopRecord: Records, stopPosition: Int, isOriginPlanned: Boolean,) {
        recordToCheckin = stopRecord
        try {
            val normalized = stopRecord.recordName?.let { it.truncateToMaxLength(Constants.MAX_STOP_NAME_LENGTH) } ?: ""
            val messageToShow = when {
                stopRecord.isOrigin  -> RIQStringsConstants.instance.ORIGIN_CHECKIN_BEFORE_START_MESSAGE
                stopRecord.isDestination && isOriginPlanned  -> RIQStringsConstants.instance.DESTINATION_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE
                stopRecord.isDestination                     -> RIQStringsConstants.instance.DESTINATION_CHECKIN_BEFORE_START_MESSAGE
                isOriginPlanned  -> RIQStringsConstants.instance.STOP_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE
                else  -> RIQStringsConstants.instance.CHECKIN_BEFORE_START_MESSAGE
            }

            val message = if (stopRecord.isOrigin || stopRecord.isDestination) RIQStringsConstants.instance.getMessage(messageToShow, normalized)
            else RIQStringsConstants.instance.getMessage(messageToShow, stopPosition.toString(), normalized)

            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance).showAlertDialog(
                this@RIQRoutesPresenter, RIQStringsConstants.instance.ROUTE_NOT_STARTED, message,
                RIQStringsConstants.instance.START_AND_CHECKIN,
                RIQStringsConstants.instance.CANCEL,
                null,
                false
            )
        }
        catch (exception: Exception){
            exception.printStackTrace()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<---showAlertToStartRouteBeforeCheckin --> ${Unit}}")
        }
    }

    /**
     * Uses its own listener, not the presenter's. Confirming checks the stop in directly; either
     * button re-enables the check-in button, and cancel also hides the progress.
     */
    fun showAlertToCheckinOriginBeforeStop(stopRecord: Records, currentPos: Int) {
        try {
            val normalized = stopRecord.recordName?.let { it.truncateToMaxLength(Constants.MAX_STOP_NAME_LENGTH) } ?: ""

            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance).showAlertDialog(
                object : RIQAlertDialogUtil.onClickListener {
                    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                        RouteIQLogger.log(0,"RIQ_FLOW_LOGS"," --->$TAG<--- showAlertToCheckinOriginBeforeStop() ~ onPositiveBtnClick ~ message: $message")
                        dialogInterface.dismiss()
                        checkinOrcheckoutApi(stopRecord, true)
                        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled = true
                    }
                    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                        dialogInterface.dismiss()
                        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled = true
                        routesFragment.hideProgress()
                    }
                },
                RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.ORIGIN_NOT_CHECKED_OUT_ALERT_MESSAGE,
                    currentPos.toString(),
                    normalized
                ),
                RIQStringsConstants.instance.CHECK_IN_STOP, RIQStringsConstants.instance.CANCEL, null, false
            )
        }catch (exception: Exception){
            exception.printStackTrace()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<---showAlertToCheckinOriginBeforeStop --> ${Unit}}")
        }
    }

    /**
     * Asks the user to confirm checking in at the end point; the message mentions the origin when
     * it is still planned. Confirm checks in, and both buttons re-enable the check-in button.
     */
    fun showAlertToCheckinDestinationConfirm(stopRecord: Records, currentPos: Int, isOriginPlanned: Boolean) {
        try {
            var message = if (isOriginPlanned) {
                RIQStringsConstants.getInstance().DESTINATION_CHECKIN_WITHOUT_ORIGIN_CHECKIN_CONFIRM_MESSAGE
            } else {
                RIQStringsConstants.getInstance().DESTINATION_CHECKIN_CONFIRM_MESSAGE
            }

            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)
                .showAlertDialog(object :
                    RIQAlertDialogUtil.onClickListener {
                    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                        RouteIQLogger.log(0, "RIQ_FLOW_LOGS", " --->${TAG}<--- showAlertToCheckinDestinationConfirm() ~ onPositiveBtnClick ~ message: $message")
                        dialogInterface.dismiss()
                        checkinOrcheckoutApi(
                            stopRecord, true
                        )
                        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.setEnabled(true)
                    }

                    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                        dialogInterface.dismiss()
                        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.setEnabled(true)
                        routesFragment.hideProgress()
                    }
                }, RIQStringsConstants.getInstance()
                    .getMessage(RIQStringsConstants.getInstance().CHECK_IN_AT, arrayOf(
                        RIQStringsConstants.getInstance().END_POINT)), message, RIQStringsConstants.getInstance().CHECKIN,
                    RIQStringsConstants.getInstance().CANCEL, null, false
                )
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<---showAlertToCheckinDestinationConfirm --> ${e.printStackTrace()}}"
            )
        }
    }

    /**
     * Hands the check-in to the CRM app for the stop's record. Nothing happens when the stop lacks
     * a module id or a CRM record id.
     */
    fun crmDeepLinktoCheckin(recordItem: Records){
        if (recordItem.moduleId != null && recordItem.crmRecordID != null) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  checkinFromRouteStop's recordName & modid & crmRecordID-> ${recordItem.crmRecordID} , operation = ${CRMOperation.CHECK_IN.value} ---> "
            )
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                MainPresenter.modulesMetaPresenter.getModuleFor(recordItem.moduleId!!)!!.crmModuleName,
                recordItem.crmRecordID!!,
                CRMOperation.CHECK_IN,
                null,
                null
            )
        }
    }

    /**
     * Opens the notes of the stop's check-in event in the CRM app: in the events module when its
     * meta is known, otherwise by the meetings module name. When there is no check-in event it
     * only logs.
     */
    fun crmDeepLinktoViewRecord(recordItem: Records){
        val module = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS))

        if (module != null && recordItem.checkin_event_id != null) {
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                module.crmModuleName,
                recordItem.checkin_event_id!!,
                CRMOperation.VIEW_NOTES,
                null,
                null
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoOpenEventRecord's recordName & modid & crmRecordID->${module.crmModuleName!!}  - ${recordItem.checkin_event_id!!} -> ${recordItem.crmRecordID} operation -> ${CRMOperation.VIEW_NOTES.value} ---> "
            )
        }
        else if (recordItem.checkin_event_id != null) {
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                Constants.DEF_MOD_NAME_MEETINGS,
                recordItem.checkin_event_id!!,
                CRMOperation.VIEW_NOTES,
                null,
                null
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoOpenEventRecord's recordName for  Constants.DEF_MOD_NAME_MEETINGS ->${Constants.DEF_MOD_NAME_MEETINGS}  - ${recordItem.checkin_event_id!!} -> ${recordItem.crmRecordID}  operation -> ${CRMOperation.VIEW_NOTES.value} ---> "
            )
        }else{
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoOpenEventRecord POD click - else case checkin_event_id is null---> ")
        }
    }

    /**
     * Opens the stop's meeting in the CRM app in the same way: events module if known, meetings
     * module name otherwise. The id string is parsed with toLong; a null or empty id only logs.
     */
    fun crmDeepLinktoViewMeetingRecordOrRoute(integServiceMeetingId: String?){
        val module = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS))

        if (module != null && integServiceMeetingId != null && integServiceMeetingId != "") {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoViewMeetingRecordOrRoute crmModuleName->${module.crmModuleName} , integServiceMeetingId-> $integServiceMeetingId, operation -> ${CRMOperation.VIEW.value}}  ----> "
            )
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                module.crmModuleName,
                integServiceMeetingId.toLong(),
                CRMOperation.VIEW,
                null,
                null
            )
        }
        else if (integServiceMeetingId != null && integServiceMeetingId != "") {
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                Constants.DEF_MOD_NAME_MEETINGS,
                integServiceMeetingId.toLong(),
                CRMOperation.VIEW,
                null,
                null
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoViewMeetingRecordOrRoute  Constants.DEF_MOD_NAME_MEETINGS , integServiceMeetingId-> $integServiceMeetingId, operation -> ${CRMOperation.VIEW.value}}  ----> "
            )
        }else{
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  crmDeepLinktoViewMeetingRecordOrRoute else case checkin_event_id is null---> ")
        }
    }

    /**
     * Sets the check-in button's icon. enabled only sets full opacity, and false sets 0.5; the
     * button itself stays clickable.
     */
    fun showCheckinIconCTAEnableDisable(classicVH: RIQClassicViewHolder, drawable: Int, enabled: Boolean) {
        classicVH.recCheckinFab.setIconResource(drawable);

        if (enabled) {
            classicVH.recCheckinFab.setAlpha(1.0f);
        } else {
            classicVH.recCheckinFab.setAlpha(0.5f);
        }
    }

    /**
     * Enables or disables the check-in button of the row that started the current flow; it does
     * nothing when no such row is stored.
     */
    fun enableDiableStopCheckinCTA(enableDisable: Boolean) {
        currentSelectedHolderForCheckinOrOut?.run {
            currentSelectedHolderForCheckinOrOut?.recCheckinFab?.setEnabled(enableDisable)
        }
    }

    /**
     * Sets the stop badge and the check-in button from the stop's status. Visited and skipped
     * stops show a status drawable without a number and a dimmed button. An in-progress stop shows
     * an animated image in place of the badge and a "check out" button. A planned stop shows its
     * number, a "check in" button, and the ETA text when known.
     */
    fun setStopIconBasedOnCheckinStatus(classicVH: RIQClassicViewHolder, stopRecord: Records, position: Int) {
        var posLabel = position

        // Without an origin the first stop has no preceding entry, so its number is shifted by one
        if (routeObjectArrayList[0].origin == null) {
            posLabel += 1
        }
        classicVH.route_order.visibility = View.VISIBLE
        classicVH.route_orderImg.visibility = View.GONE

        if (stopRecord.checkinStatus == StopStatus.VISITED.value) {
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_visited)!!)
            classicVH.route_order.text = ""
            // Even a visited stop keeps the check-out label, with a dimmed icon; tapping it falls
            // into the last branch of updateStopStatus, which shows a toast.
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKOUT)
            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkout_icon, false)
        } else if (stopRecord.checkinStatus == StopStatus.VISITED_DIFF_ORDER.value) {
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_visited_order)!!)
            classicVH.route_order.text = ""
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKOUT)

            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkout_icon, false)
        } else if (stopRecord.checkinStatus == StopStatus.SKIPPED.value) {
            classicVH.route_order.text = ""
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_skipped)!!)
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKIN)
            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkin_icon, false)
        } else if (stopRecord.checkinStatus == StopStatus.IN_PROGRESS.value) {
            classicVH.route_order.text = posLabel.toString()
            classicVH.route_order.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_inprogress)!!)
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKOUT)
            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkout_icon, true)
            classicVH.route_orderImg.visibility = View.VISIBLE
            classicVH.route_order.visibility = View.GONE
            setGifImage(classicVH.route_orderImg)
        } else if (stopRecord.checkinStatus == StopStatus.PLANNED.value) {
            classicVH.route_order.text = posLabel.toString()
            classicVH.route_order.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            classicVH.route_order.background = DrawableCompat.wrap(AppCompatResources.getDrawable(MainActivity.mainInstance.applicationContext,
                R.drawable.zrq_waypoint_rc_inprogress)!!)
            classicVH.recCheckinFab.setText(RIQStringsConstants.getInstance().CHECKIN)
            showCheckinIconCTAEnableDisable(classicVH, R.drawable.mrq_checkin_icon, true)
            classicVH.recAttach.visibility = View.GONE

            if(stopRecord.arrival_status_type != null ){
                classicVH.earlyDelayTv.setText(RIQStringsConstants.getInstance().ETA_CONSTANT + " " + stopRecord.arrival_status_text)
                classicVH.earlyDelayTv.visibility = View.VISIBLE
            }else{
                classicVH.earlyDelayTv.visibility = View.GONE
            }
        }

    }

    /**
     * Loads the looping loading animation into the in-progress badge. Glide.with(fragment) ties
     * the load to the fragment's lifecycle.
     */
    @SuppressLint("CheckResult")
    private fun setGifImage(view: ImageView) {
        Glide.with(routesFragment)
            .asGif()
            .load(R.raw.loading_medium)
            .into(view)
    }

    /**
     * Row at the given position; throws for an index outside routesRecordList.
     */
    override fun getRecord(position: Int): Records {
        return routesRecordList[position]
    }

    override fun getRoutesListingCount(): Int {
        return routesRecordList.size;
    }

    /**
     * Draws the route unless MainActivity is replacing opened search details. When
     * updateRoutesListView calls it, the origin and destination rows are not added yet, so
     * routesRecordList holds only waypoints. With waypoints, showRoutes draws the whole route;
     * without any, only the start and end markers are placed.
     */
    override fun drawRoutes() {
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "   --->${TAG}<--- " + "drawRoutes() ~ "
        )
        if (!MainActivity.mainInstance.isReplacingSearchOpenedDetails) {
            // When the fragment preserves existing drawings, the map is not cleared, and markers
            // that already exist are not drawn again.
            val preserveOtherDrawings = routesFragment.preserveExistingMapMarkers
            // Registers this presenter as the one whose route is on the map.
            MainActivity.mainPresenter.routeBeingDrawnPresenter = this
            if (routesRecordList.size != 0) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "   --->${TAG}<--- " + "drawRoutes() ~ routesRecordList is not null showRoutes() "
                )
                if (!preserveOtherDrawings) {
                    MainActivity.mainInstance.clearMap()
                }
                MainActivity.mainInstance.showRoutes(
                    true,
                    routeObjectArrayList
                )
            } else {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "   --->${TAG}<--- " + "drawRoutes() ~ routesRecordList is  null add origin and destination marker "
                )
                if (!preserveOtherDrawings) {
                    MainActivity.mainInstance.clearMap()
                }
                MainActivity.mainInstance.routeObjectList = ArrayList()
                // Start and end share one combined marker icon when their coordinates are exactly
                // equal.
                val isOriginDestinationSame = routeObjectArrayList[0].origin != null && routeObjectArrayList[0].destination != null && (routeObjectArrayList[0].origin!!.lat == routeObjectArrayList[0].destination!!.lat) && (routeObjectArrayList[0].origin!!.lon == routeObjectArrayList[0].destination!!.lon)

                //origin
                if (routeObjectArrayList[0].origin != null) {
                    // Marker ids have the form "moduleId_recordID", for example "12_345", the same
                    // form used as keys of collidedMarkerIconSnapshots.
                    val originMarkerId =
                        "${routeObjectArrayList[0].origin?.moduleId}_${routeObjectArrayList[0].origin?.recordID}"
                    // A marker already on the map while drawings are preserved is skipped. It is
                    // then not recorded in plottedFallbackMarkerIds, so this presenter's cleanup
                    // leaves it alone.
                    val shouldDrawOrigin =
                        !preserveOtherDrawings || MainActivity.mainInstance.getMarkerWithId(originMarkerId) == null
                    if (shouldDrawOrigin) {
                        val markerOrigin = ZMarker(
                            originMarkerId,
                            routeObjectArrayList[0].origin!!.lat!!,
                            routeObjectArrayList[0].origin!!.lon!!
                        )
                        if (isOriginDestinationSame) {
                            markerOrigin.setIcon(
                                R.drawable.rq_start_end_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                        } else {
                            markerOrigin.setIcon(
                                R.drawable.rq_origin_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                        }
                        markerOrigin.setMarkerSize(MainActivity.mainInstance.applicationContext.resources.getDimension(R.dimen.marker_size_dimens)
                            .toInt())

                        // When the origin's check-in status has its own icon, that icon replaces
                        // the plain start icon; the marker gets the waypoint marker size and a
                        // start label.
                        val originIconDrawable =
                            ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(
                                routeObjectArrayList[0].origin?.checkinStatus
                            )
                        if (originIconDrawable != null) {
                            markerOrigin.setIcon(
                                originIconDrawable, ZMarker.ZMarkerIconType.Drawable
                            )
                            markerOrigin.markerSize = MainActivity.mainInstance.resources.getDimension(
                                R.dimen.waypoint_marker_size_dimens
                            ).toInt()
                            markerOrigin.markerLabelOptions =
                                ZMapsMarkerUtil().buildStartEndLabelOptions(
                                    MainActivity.mainInstance.applicationContext,
                                    originIconDrawable,
                                    RIQStringsConstants.getInstance().START
                                )
                        }
                        // Recorded so cleanUpPreservedMapDrawing can remove it later.
                        MainActivity.zmapMap.addMarker(markerOrigin)

                        plottedFallbackMarkerIds.add(originMarkerId)
                    }
                }

                //destination
                if (routeObjectArrayList[0].destination != null) {
                    // Same steps for the end point, with the end icon and an end label.
                    val destinationMarkerId =
                        "${routeObjectArrayList[0].destination?.moduleId}_${routeObjectArrayList[0].destination?.recordID}"
                    val shouldDrawDestination =
                        !preserveOtherDrawings || MainActivity.mainInstance.getMarkerWithId(destinationMarkerId) == null
                    if (shouldDrawDestination) {
                        val markerOrigin = ZMarker(
                            destinationMarkerId,
                            routeObjectArrayList[0].destination!!.lat!!,
                            routeObjectArrayList[0].destination!!.lon!!
                        )
                        if (isOriginDestinationSame) {
                            markerOrigin.setIcon(
                                R.drawable.rq_start_end_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                        } else {
                            markerOrigin.setIcon(
                                R.drawable.rq_end_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                        }
                        markerOrigin.setMarkerSize(MainActivity.mainInstance.applicationContext.resources.getDimension(R.dimen.marker_size_dimens)
                            .toInt())

                        val destinationIconDrawable =
                            ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(routeObjectArrayList[0].destination?.checkinStatus)
                        if (destinationIconDrawable != null) {
                            markerOrigin.setIcon(
                                destinationIconDrawable, ZMarker.ZMarkerIconType.Drawable
                            )
                            markerOrigin.markerSize = MainActivity.mainInstance.resources.getDimension(
                                R.dimen.waypoint_marker_size_dimens
                            ).toInt()
                            markerOrigin.markerLabelOptions =
                                ZMapsMarkerUtil().buildStartEndLabelOptions(
                                    MainActivity.mainInstance.applicationContext,
                                    destinationIconDrawable,
                                    RIQStringsConstants.getInstance().END
                                )
                        }
                        MainActivity.zmapMap.addMarker(markerOrigin)

                        plottedFallbackMarkerIds.add(destinationMarkerId)
                    }
                }
            }
        }
    }

    /**
     * Returns the other live [RIQRoutesPresenter] when a sibling [RIQRoutesFragment] is in the
     * bottom-sheet slot.
     *
     * Used by [cleanUpPreservedMapDrawing] so removing this fragment does not delete markers/routes
     * the other fragment still needs.
     *
     * @return another [RIQRoutesPresenter] that is initialized and not this instance, or `null` if
     *         none exists or the slot is not a routes fragment.
     */
    private fun otherLiveRoutesPresenterOrNull(): RIQRoutesPresenter? {
        val fragment = MainActivity.mainInstance.supportFragmentManager
            .findFragmentById(R.id.records_listing_bottom_sheet_frame) as? RIQRoutesFragment
            ?: return null
        val other = fragment.routesPresenterIfInitialized() ?: return null
        // Identity check: this presenter's own fragment does not count as another one.
        if (other === this) {
            return null
        }
        return other
    }

    /** Whether this presenter plotted the marker with this id or holds a snapshot of its icon state. */
    fun ownsMarkerId(markerId: String): Boolean {
        return plottedFallbackMarkerIds.contains(markerId) ||
            collidedMarkerIconSnapshots.containsKey(markerId)
    }

    /**
     * Clears overlays this presenter owns: removes the drawn route, removes fallback
     * origin/destination markers, and restores each collided marker's saved icon state
     * (icon, text, text color, text size, marker size, label options).
     *
     * When another live [RIQRoutesPresenter] is still attached, the route is kept if it has the same
     * record id, and markers that presenter owns are left untouched.
     */
    fun cleanUpPreservedMapDrawing() {
        val otherPresenter = otherLiveRoutesPresenterOrNull()
        // The route drawing is keyed by the route id, so it stays when the other presenter shows
        // the same route.
        if (otherPresenter == null || otherPresenter.recordId != recordId) {
            MainActivity.zmapMap.removeRoute(recordId.toString())
        }
        // Fallback markers that the other presenter also owns stay on the map. The list is cleared
        // either way, so this presenter owns none afterwards.
        plottedFallbackMarkerIds.forEach { markerId ->
            if (otherPresenter == null || !otherPresenter.ownsMarkerId(markerId)) {
                MainActivity.zmapMap.removeMarker(markerId)
            }
        }
        plottedFallbackMarkerIds.clear()
        // Restores each collided marker's saved look, skipping markers the other presenter owns
        // and markers no longer on the map.
        collidedMarkerIconSnapshots.forEach { (markerId, snapshot) ->
            if (otherPresenter != null && otherPresenter.ownsMarkerId(markerId)) {
                return@forEach
            }
            val marker = MainActivity.zmapMap.getMarker(markerId) ?: return@forEach
            marker.setIcon(snapshot.icon, snapshot.iconType)
            marker.setMarkerText(snapshot.markerText)
            marker.setMarkerTextColor(snapshot.markerTextColor)
            marker.setMarkerTextSize(snapshot.markerTextSize)
            marker.setMarkerSize(snapshot.markerSize)
            marker.setMarkerLabelOptions(snapshot.markerLabelOptions)
            MainActivity.zmapMap.updateMarker(marker, false)
        }
        collidedMarkerIconSnapshots.clear()
    }

    /**
     * Draw the navigation list, skipping empty destinations; the first flag is set when the route is in progress.
     */

    fun drawNavigationWithList() {
        val list = ArrayList<Records>()
        // The placeholder row is not a real stop, so it is left out of the directions.
        routesRecordList.forEach { record ->
            if (!record.isEmptyDestination) list.add(record)
        }
        if (routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value) {
            RoutesUtil().directionFor(list, true, true)
        } else {
            RoutesUtil().directionFor(list, false, true)
        }
    }

    /** Whether this record counts as a stop that must be resolved. */
    private fun countsAsStop(records: Records): Boolean {
        // The placeholder never counts. Every non-origin row counts. The origin counts only when
        // origin check-in is on and, on a scheduled route, it has both meeting times, or on any
        // other route a meeting duration.
        if (records.isEmptyDestination) return false
        if (!records.isOrigin) return true
        if (!isOriginDestinationCheckinEnabled) return false
        return if (routesFragment.routeType == Constants.SCHEDULED) {
            // Scheduled origin: require both meeting start and end times.
            records.meetingStartDatetime != null && records.meetingEndDatetime != null
        } else {
            records.meeting_duration_mins != null
        }
    }

    /**
     * True when every counted row other than the destination is visited, visited in a different
     * order, or skipped; false when there are no such rows. Only rows in routesRecordList are
     * checked, that is, the first page of stops plus the origin.
     */
    private fun allNonDestinationStopsResolved(): Boolean {
        val nonDestination = routesRecordList.filter { !it.isDestination && countsAsStop(it) }
        if (nonDestination.isEmpty()) return false
        return nonDestination.all {
            it.checkinStatus == StopStatus.VISITED.value ||
                it.checkinStatus == StopStatus.VISITED_DIFF_ORDER.value ||
                it.checkinStatus == StopStatus.SKIPPED.value
        }
    }

    /**
     * Shows the manual route end dialog on the main thread, unless the user earlier chose "don't
     * show again".
     */
    private fun checkAndPresentManualRouteEndDialog() {
        if (!RIQ_SharedPrefUtil.getEndRouteManuallyDialogShown()) {
            GlobalScope.launch(Dispatchers.Main) {
                presentManualRouteEndDialog()
            }
        } else {
            RouteIQLogger.log(0, TAG, "End route manually dialog already shown")
        }
    }

    /**
     * The auto-end buffer in minutes is formatted as hours and minutes for the message. OKAY only
     * dismisses the dialog; DONT_SHOW_AGAIN is handled in onNegativeBtnClick, which stores the
     * choice.
     */
    fun presentManualRouteEndDialog() {
        val title = RIQStringsConstants.getInstance().IMPORTANT_UPDATE
        val minutes = DateTimeUtil.getHourMinFromMinutes(
            RIQ_SharedPrefUtil.getRouteAutoEndBufferInMinutes()
        )
        val msg =
            RIQStringsConstants.getInstance().ROUTE_DOESNT_AUTO_END_AFTER_LAST_CHECKOUT +
                "\n" +
                RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().ROUTE_NOT_ENDED_MANUALLY_DESC,
                    minutes
                )
        val alert = RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)
        alert.showAlertDialog(
            this,
            title,
            msg,
            RIQStringsConstants.getInstance().OKAY,
            RIQStringsConstants.getInstance().DONT_SHOW_AGAIN,
            null,
            false
        )
    }

    /**
     * Receives the result of loadingRoutesDetailsList. In edit mode the route opens in the
     * create-route fragment. When the fragment asked to keep an item selected, the list refreshes
     * with that selection; otherwise it refreshes plainly. Afterwards the action type is cleared
     * and any pending visit-outcome closure runs.
     */
    override fun fetchRoutesRecordDetailSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - DRT_PRI RRDP refresh fetchRoutesRecordDetailSuccessCallback  -${recordsListing.size}-->"
        )
        showRoutesViews()

        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - fetchRecordDetailsSuccessCallback  invoked --> " + presentVOClosure
        )
        routesFragment.routeType=recordsListing[0].routeType
        routesView.hideProgress()
        if(routesFragment.routesActionType == Constants.ROUTE_EDIT)
        {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - DRT_PRI RRDP refresh fetchRoutesRecordDetailSuccessCallback  ROUTE_EDIT--->"
            )
            routeObjectArrayList.clear()
            routeObjectArrayList.addAll(recordsListing)
            loadCreateFragment(false, routeObjectArrayList)
        }
        else if (routesFragment.indexOfSelectedItem!=-1)
        {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - DRT_PRI RRDP refresh fetchRoutesRecordDetailSuccessCallback  position based--->"
            )
            // The fragment's index counts the origin row; without an origin it is shifted down by
            // one, so 3 becomes 2.
            selectedPosition = if (recordsListing[0].origin!=null)
                routesFragment.indexOfSelectedItem
            else
                routesFragment.indexOfSelectedItem-1


            updateRoutesListView(recordsListing, selectedPosition)
        }
        else
        {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - DRT_PRI RRDP refresh fetchRoutesRecordDetailSuccessCallback  else--->"
            )
            updateRoutesListView(recordsListing, -1)
        }

        // Cleared after the rows are rebuilt; the pending visit-outcome step then runs on the
        // refreshed rows.
        routesFragment.routesActionType = ""
        presentVOClosure?.invoke()
    }

    /**
     * Only restores the list views and hides progress; no message is shown.
     */
    override fun fetchRoutesRecordDetailFailureCallback(apiErrorCode: ApiErrorCodes) {
        showRoutesViews()
        routesView.hideProgress()
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - fetchRoutesRecordDetailFailureCallback ->" + apiErrorCode.description + " -> " + apiErrorCode.code + " --->"
        )

    }

    /**
     * Fills the bottom info bar with the route's auto-end time for planned and in-progress routes,
     * and hides it for other statuses. The API's scheduled auto-end time is used when present;
     * otherwise the end time plus three hours, so an end of 18:30+05:30 gives 21:30+05:30. With
     * neither, the bar is cleared and hidden.
     */
    fun updateRouteAutoEndTime(route: ArrayList<RouteObject>) {


        val routeCompleteStatus = route[0].routeObjCompletionStatus
        RouteIQLogger.log(
            0,
            TAG,
            "===>ERR uto route end time not applicable for routeCompleteStatus : $routeCompleteStatus"
        )

         if (routeCompleteStatus == RouteStatus.PLANNED.value || routeCompleteStatus == RouteStatus.IN_PROGRESS.value)

         {
             RouteIQLogger.log(
                 0,
                 TAG,
                 "====>ERR  routeAutoEndTime: ${route[0].scheduledAutoEndDateTime}"
             )
             RouteIQLogger.log(
                 0,
                 TAG,
                 "====>ERR  routeAutoEndTime: ${route[0].end_datetime}"
             )

             var routeAutoEndTime : String? = route[0].scheduledAutoEndDateTime
             if (routeAutoEndTime == null || routeAutoEndTime.isEmpty())
                 {
                  if(route[0].end_datetime != null)
                     {

                         val endTime = OffsetDateTime.parse(route[0].end_datetime)
                         val autoendApplicableTime: OffsetDateTime = endTime.plusHours(3)
                         routeAutoEndTime = autoendApplicableTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

                     }

                 }
             if (routeAutoEndTime == null || routeAutoEndTime.isEmpty())
             {
                 // showEndRoute shows the bar only when this text is non-null, so clearing it
                 // keeps the bar hidden.
                 MainActivity.mainInstance.bottomInfoBar?.text = null
                 routesFragment.hidebottomInfoBarLayout()
                 return
             }



                 val routeAutoEndTimeString =
                     DateTimeUtil.getFormattedDateTimeFromApiDate(routeAutoEndTime, "hh:mm a")
                 val completeTime = DateTimeUtil.getFormattedDateWithoutTime(
                     routeAutoEndTime, Constants.DATETIME_DATE_MONTH
                 )
                 val dayLabel = DateTimeUtil.getDayLabel(routeAutoEndTime)
             RouteIQLogger.log(
                 0,
                 TAG,
                 "ERR Route TIME_FORMAT  time -> $routeAutoEndTimeString ($dayLabel, $completeTime)"
             )

                 // Fills the message with the time, for example "09:30 PM", a day label, and the
                 // day-and-month date.
                 MainActivity.mainInstance.bottomInfoBar?.text =
                     RIQStringsConstants.getInstance().getMessage(
                         RIQStringsConstants.getInstance().ROUTE_AUTO_ENDS_AT,
                         routeAutoEndTimeString, dayLabel, completeTime
                     )


         }

            else {

            MainActivity.mainInstance.bottomInfoBar?.text = null
            routesFragment.hidebottomInfoBarLayout()
        }
    }

        fun Date.add(milliseconds: Long): Date {
            return Date(this.time + milliseconds)
        }

        /**
         * Decides whether the info bar and the End Route button appear. Both need the
         * progress-tracking feature and both route times. For an in-progress route the button
         * appears once the destination is checked in, once enough stops are resolved, or once the
         * route is near its end. A planned route near its end shows only the bar.
         */
        fun checkAndShowEndRouteCTA(route: ArrayList<RouteObject>) {
    val isFeatureSupportedinPlan = PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE)
      if (!isFeatureSupportedinPlan) {
            RouteIQLogger.log(
                0,
                TAG,
                "ERR showEndRoute - End Route CTA is not supported in the current plan."
            )
          showEndRouteCTA(false)
          routesFragment.hidebottomInfoBarLayout()

          return
      }

      RouteIQLogger.log(
          0,
          TAG,
          "ERR showEndRoute - End Route CTA is supported in the current plan routeAvailable -> ${routeObjectArrayList[0].routeAvailable}"
      )


          val startTimeStr = route[0].start_datetime
          val endTimeStr = route[0].end_datetime
          val startTime = startTimeStr?.let { OffsetDateTime.parse(it).toInstant().toEpochMilli() }
          val endTime = endTimeStr?.let {
              OffsetDateTime.parse(it).toInstant().toEpochMilli()
          }
          if (startTime == null || endTime == null) {
              // Handle null values case
              RouteIQLogger.log(
                  0,
                  TAG,
                  "ERR Case 4 "
              )
              showEndRoute(false, false)
              return
          }
          else
          {
              RouteIQLogger.log(
                  0,
                  TAG,
                  " ERREnd Route CTA is supported in the current plan. startTime -> $startTimeStr" + " , " + (startTime / 1000)
              )
              RouteIQLogger.log(
                  0,
                  TAG,
                  " ERREnd Route CTA is supported in the current plan. endTimeStr -> $endTimeStr" + " , " + (endTime / 1000)
              )
          }

          // Times are compared in whole seconds. "Near the end" means at most 10% of the route's
          // length is left: for 09:00 to 17:00 (28800 s) that is 2880 s, so from 16:12 on. After
          // the end time the remainder is negative, so the check also holds.
          val currentTime = System.currentTimeMillis() / 1000
          // Total duration of the route
          val totalDuration = (endTime / 1000) - (startTime / 1000)
          // Check if 10% or less of the route duration is left
          val isUnderTimeThreshold = endTime / 1000 - currentTime <= totalDuration * 0.10


          if (route[0].routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value) {
              val isDestinationCheckedIn =
                  route[0].destination?.checkinStatus == StopStatus.IN_PROGRESS.value
              RouteIQLogger.log(
                  0,
                  TAG,
                  " ERREnd Route CTA is supported in the current plan. isDestinationCheckedIn -> $isDestinationCheckedIn"
              )
              if (isDestinationCheckedIn) {
                  showEndRoute(true, true)
              } else {

                  // Get the count of completed stops
                  val completedStopsCount = route[0].stopsCompletedVisitCount ?: 0

                  // Get the total stop count
                  val totalStopCount = route[0].stopsCount ?: 0

                  // Check if the origin was skipped
                  val isOriginSkipped = route[0].origin?.checkinStatus == StopStatus.SKIPPED.value

                  // Calculate routeResolvedStopsCount
                  val routeResolvedStopsCount = completedStopsCount + if (isOriginSkipped) 1 else 0

                  RouteIQLogger.log(
                      0,
                      TAG,
                      " ERREnd Route CTA is supported in the current plan. completedStopsCount -> $completedStopsCount" + " , totalStopCount -> $totalStopCount" + " , isOriginSkipped -> $isOriginSkipped" + " , routeResolvedStopsCount -> $routeResolvedStopsCount"
                  )
                  // Calculate if at least 70% of stops are in a final state
                  val isSeventyPercentStops = if (totalStopCount == 1) {
                      routeResolvedStopsCount == 1 // Only one stop to resolve
                  }
                  else {
                      routeResolvedStopsCount >= Math.floor(totalStopCount * 0.7) // 70% check
                  }
                  RouteIQLogger.log(
                      0,
                      TAG,
                      "ERR Case 1 isSeventyPercentStops -> $isSeventyPercentStops"+" ,  routeResolvedStopsCount -> $routeResolvedStopsCount"+" "
                  )
                  // For example, 5 stops need floor(3.5) = 3 resolved, and a skipped origin counts
                  // as one resolved stop. With a stop count of 0 the floor is 0, so the stop check
                  // always passes.
                  val show = isSeventyPercentStops|| isUnderTimeThreshold
                  showEndRoute(show, show)

              }

          }
          else if(route[0].routeObjCompletionStatus == RouteStatus.PLANNED.value) {
              RouteIQLogger.log(
                  0,
                  TAG,
                  "ERR Case 2 planned  "
              )
              // A planned route shows the bar when near its end, but never the button.
              showEndRoute(isUnderTimeThreshold, false)
          } else {
              // Route is neither in progress nor planned
              RouteIQLogger.log(
                  0,
                  TAG,
                  "ERR Case 3 "
              )
              showEndRoute(false, false)
          }

  }

    /**
     * With show, the bar appears only if it has text, and the button follows showCTA. Without
     * show, both are hidden.
     */
    fun showEndRoute(show: Boolean, showCTA: Boolean = false) {

        RouteIQLogger.log(
            0,
            TAG,
            "ERR showEndRoute called with show: $show, showCTA: $showCTA"
        )

        if (show) {
            if(MainActivity.mainInstance.bottomInfoBar?.text != null) {
                RouteIQLogger.log(
                    0,
                    TAG,
                    "ERR bottomInfoBar show : $show"
                )
                routesFragment.showbottomInfoBarLayout()
            }
            else
            {

                routesFragment.hidebottomInfoBarLayout()
            }

            showEndRouteCTA(showCTA)
        }
        else
        {
            routesFragment.hidebottomInfoBarLayout()
            showEndRouteCTA( false)

        }

    }

    /**
     * Shows or hides the End Route button on the fragment.
     */
    fun showEndRouteCTA( showCTA: Boolean) {

        if (showCTA) {

            routesFragment.showEndRouteCTA()
            RouteIQLogger.log(
                0,
                TAG,
                "ERR showEndRouteCTA called with  showEndRouteCTA : $showCTA"
            )
        }
        else
        {
            routesFragment.hideEndRouteCTA()
            RouteIQLogger.log(
                0,
                TAG,
                "ERR showEndRouteCTA called with hideEndRouteCTA  : $showCTA"
            )
        }

    }

    /**
     * Rebuilds the whole screen from an API result: paging and scroll controls, the row lists,
     * toolbar values, navigation button, map drawing, adapter, dashboards, auto-end bar and End
     * Route button. A position other than -1 is announced as an inserted row before the full
     * refresh.
     */
    override fun updateRoutesListView(recordsListing: ArrayList<RouteObject>, position: Int) {

        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -  DRT_PRI =>  updateRoutesListView  position --> $position ---> "
        )


        routeStopsCount = recordsListing[0].stopsCount

        if (routeStopsCount != null && routeStopsCount != 0) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  DRT_issue =>  scroll added $routeStopsCount > ${routesPresenter.waypoint_stops_per_pageCount} \$---> "
            )
            // Routes longer than one page get a scroll listener on the list.
            if (routeStopsCount!! > routesPresenter.waypoint_stops_per_pageCount) {
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -  DRT_issue =>  scroll added ---> "
                )
                routesFragment.addScrollerListener()
            }
            // The scroll button appears only above minWaypointCountToShowScrollFAB stops.
            if (routeStopsCount!! <= routesPresenter.minWaypointCountToShowScrollFAB) {
                routesFragment.fabScrollLayout?.visibility = View.GONE
            } else {
                routesFragment.fabScrollLayout?.visibility = View.VISIBLE
            }
        }

        routesView.hideProgress()
        // New lists each time; after the next assignments, routeObjectArrayList refers to the
        // caller's list itself.
        routeObjectArrayList = ArrayList()
        routesRecordList = ArrayList()
        routeObjectArrayList = recordsListing
        routesFragment.routesActionType = ""

        // waypointList gets the full waypoints of each route object in turn, while only the first
        // route's stops are paged into routesRecordList.
        for (i in 0 until routeObjectArrayList.size) {
            if (routeObjectArrayList[i].waypointMeta != null) {
                waypointList.clear()
                waypointList.addAll(routeObjectArrayList[i].waypointMeta!!)
            } else {
                waypointList.clear()
            }
            RouteIQLogger.log(
                0,
                "DRT",
                "<--- $TAG - DRT_issue " + "updateRoutesListView  routeObjectArrayList[0].waypointMeta  ==> ${routeObjectArrayList[0].waypointMeta?.size.toString()}--->"
            )
            if (routeObjectArrayList[0].waypointMeta != null) {
                // A route with at most one page of stops shows all of them; a longer one shows the
                // first page and keeps the rest. With a page count of 10 and 25 stops, rows 0-9
                // show, 15 stops remain, and fromIndex is 10.
                if ((routeObjectArrayList[0].waypointMeta?.size ?: 0) <= waypoint_stops_per_pageCount) {
                    routesRecordList = ArrayList(routeObjectArrayList[0].waypointMeta!!)
                } else {
                    sublistofStopsArrayList =
                        ArrayList(routeObjectArrayList[0].waypointMeta?.subList(0, waypoint_stops_per_pageCount)!!)
                    fromIndex = sublistofStopsArrayList!!.size
                    remainingStopsArrayList =
                        ArrayList(routeObjectArrayList[0].waypointMeta?.drop(waypoint_stops_per_pageCount)!!)

                    RouteIQLogger.log(
                        0,
                        "DRT",
                        "<--- $TAG - DRT_issue " + "updateRoutesListView  from routesRecordList size == firstNewArrayList size ==> ${sublistofStopsArrayList!!.size}  --->"
                    )

                    RouteIQLogger.log(
                        0,
                        "DRT",
                        "<--- $TAG - DRT_issue " + "updateRoutesListView  from routesRecordList size == remainingStops size ==> ${remainingStopsArrayList!!.size}  --->"
                    )

                    RouteIQLogger.log(
                        0,
                        "DRT",
                        "<--- $TAG - DRT_issue " + "updateRoutesListView  from routesRecordList size == remainingStopsArrayList size ==> ${remainingStopsArrayList!!.size}  --->"
                    )

                    routesRecordList = sublistofStopsArrayList!!

                    RouteIQLogger.log(
                        0,
                        "DRT",
                        "<--- $TAG - DRT_issue " + "updateRoutesListView  final after adding to routesRecordList ==>$fromIndex ==> ${routesRecordList.size}--->"
                    )
                }
            }

            //Setting Navigation URL and the waypoints count and the name for the toolbar
            navigationURL = routeObjectArrayList[0].navigation_url

            routesFragment.waypointsCount = routeObjectArrayList[0].stopsCount!!

            routesFragment.title?.text = routeObjectArrayList[0].displayName

            routesFragment.routeType = recordsListing[0].routeType

            routesFragment.recordName = routeObjectArrayList[0].displayName

            routesFragment.routeOwnerID = routeObjectArrayList[0].routeOwnerID!!.toLong()

        }
        routesView.hideProgress()

        // Without stops the navigate button is hidden and the bottom margin removed. With stops it
        // shows, dimmed when the route is not marked available.
        if (routeObjectArrayList[0].waypointMeta == null) {
            routesFragment.setMarginBottom(0)
            RouteIQLogger.log(
                0,
                "editRouteSuccessCallBack",
                "<--- $TAG - setMarginBottom to 0 ->"
            )
            MainActivity.mainInstance.CTAlayoutNavigate?.visibility = View.GONE
        } else {
            MainActivity.mainInstance.CTAlayoutNavigate?.visibility = View.VISIBLE

            routesFragment.setMarginBottom(
                MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
            )

            if (routeObjectArrayList[0].routeAvailable == true) {
                MainActivity.mainInstance.navigateCTAroutes?.alpha = 1f
            } else {
                MainActivity.mainInstance.navigateCTAroutes?.alpha = 0.5f
            }
        }

        // Order matters here: drawRoutes runs while the list holds only waypoints, and only then
        // are the origin and destination or placeholder rows added and the adapter notified.
        try {
            routesView.updateRouteStats(routeObjectArrayList)
            routesPresenter.drawRoutes()
            addOriginRecord()
            addDestinationRecord()

            if (position != -1) {
                RouteIQLogger.log(
                    0,
                    "DRT_LOGS",
                    "<--- $TAG - updateRoutesListView  notify () notifyItemInserted-->"
                )
                routesFragment.routesAdapter?.notifyItemInserted(position)
            }

            if (routesFragment.routesAdapter != null) {
                RouteIQLogger.log(
                    0,
                    "DRT_LOGS",
                    "<--- $TAG   updateRoutesListView  notify () }-->"
                )
                routesFragment.routesAdapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- updateRoutesListView() ~  routesFragment.routesAdapter >  $e --->"
            )
        }

        routesFragment.checkVisibility()

        // When the screen is opened from a listing, the first waypoint becomes the selected row:
        // row 1 with an origin, row 0 without.
        try {
            if (SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)) {
                if (waypointList.isNotEmpty()) {
                    selectedPosition = routesRecordList.indexOf(waypointList[0])
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- updateRoutesListView() ~ selectedPosition >  $e --->"
            )
        }

        if (PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE)) {
            shouldStartRoute =
                checkTodayOrNot() && routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.PLANNED.value
        }
        routesFragment.updateRouteSummaryDashBoardValues()
        routesFragment.updateRoutesToolbarStatsAndStartApi(routeObjectArrayList[0])

        // updateRouteAutoEndTime must run first, because showEndRoute decides on the bar from the
        // text it sets.
        updateRouteAutoEndTime(recordsListing)
        checkAndShowEndRouteCTA(recordsListing)

        // Show the manual route end dialog that was flagged for this refresh
        if (checkManualRouteEndDialogOnNextRefresh) {
            checkManualRouteEndDialogOnNextRefresh = false
            if (PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE) &&
                routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value &&
                allNonDestinationStopsResolved()
            ) {
                checkAndPresentManualRouteEndDialog()
            }
        }
        routesView.hideProgress()

    }

    /**
     * Name sent for a route point: its stop name if set, else its record name unless that equals
     * the label used for bare coordinates. Returns null when neither applies.
     */
    private fun effectiveStopName(record: Records): String? {
        val coordinates = RIQStringsConstants.instance.ADDRESS_COORDINATES
        var stopName = record.stopName

        if (stopName == null) record.recordName?.let { if (it != coordinates) stopName = it }
        return stopName
    }

    /**
     * Builds the JSON payload for a route start/end point: its identity fields
     * (record, module, address flag, coordinates, stop name) plus meeting metadata.
     */
    private fun buildRoutePointPayload(record: Records?): JSONObject {
        // A null point yields an empty payload. org.json removes a key when put receives a null
        // value, so meeting fields that are not set are left out.
        val json = JSONObject()
        if (record == null) return json
        RoutePointPayloadUtil.writeIdentity(
            payload = json,
            recordId = record.recordID,
            moduleId = record.moduleId,
            isAddress = record.isAddress,
            lat = record.lat,
            lon = record.lon,
            name = effectiveStopName(record)
        )
        json.put(Constants.MEETING_TIME_TYPE, record.meeting_type)
        json.put(Constants.MEETING_DURATION_MINS, record.meeting_duration_mins)
        json.put(Constants.RIQ_MEETING_START_DATETIME, record.meetingStartDatetime)
        json.put(Constants.RIQ_MEETING_END_DATETIME, record.meetingEndDatetime)
        return json
    }

    /**
     * Marks the route's own origin object as origin, inserts it as row 0, and rebuilds originObj
     * from it.
     */
    fun addOriginRecord() {
        if (routeObjectArrayList[0].origin != null) {
            RouteIQLogger.log(
                0,
                "DRT_LOGS ",
                "<--- $TAG -  -> addOriginRecord  --->"
            )
            val origin = routeObjectArrayList[0].origin!!
            origin.isOrigin = true
            routesRecordList.add(0, origin)
            originObj = buildRoutePointPayload(origin)
        }
    }

    /**
     * Appends the destination as the last row. When the route has none, it appends a placeholder
     * record labelled "add end point", which showStopActionsFabs turns into the destination flow.
     */
    fun addDestinationRecord() {
        if (routeObjectArrayList[0].destination != null) {
            RouteIQLogger.log(
                0,
                "DRT_LOGS",
                "<--- $TAG --> addDestinationRecord  --->"
            )
            val destination = routeObjectArrayList[0].destination!!
            destination.isDestination = true
            destination.isEmptyDestination = false
            routesRecordList.add(destination)
            destinationObj = buildRoutePointPayload(destination)
        } else {
            //adding add destination record if destination is null
            routesRecordList.add(
                Records(
                    Constants.EMPTY_DESTINATION_RECORD_ID,
                    RIQStringsConstants.instance.ADD_END_POINT
                ).apply {
                    isEmptyDestination = true
                    isDestination = false
                }
            )

            RouteIQLogger.log(
                0,
                " addDestinationRecord ",
                "<--- $TAG - AGG -> addDestinationRecord if null   --->"
            )
        }
    }

    /**
     * Reloads the route. The result arrives in fetchRoutesRecordDetailSuccessCallback or its
     * failure counterpart, and both show the list again. When called from the edit screen, the map
     * is cleared and the list hidden meanwhile.
     */
    fun loadingRoutesDetailsList(fromEditRouteFragment: Boolean = false) {
        RouteIQLogger.log(
            0,
            "TEMP_LOG",
            "<--- $TAG - Refresh RRDP - loadingRoutesDetailsList-->"
        )
        if (fromEditRouteFragment) {
            MainActivity.mainInstance.clearMap()
            hideRoutesViews()
        }

        MainActivity.mainPresenter.isRouteNameEdited = false
        dataRepository?.fetchRouteRecordsDetails(this, recordId)
        routesView.showProgress()
    }

    private fun hideRoutesViews() {
        routesFragment.recyclerViewContainer?.visibility = View.GONE
        MainActivity.mainInstance.CTAlayoutNavigate?.visibility = View.GONE
    }

    private fun showRoutesViews() {
        routesFragment.recyclerViewContainer?.visibility = View.VISIBLE
        MainActivity.mainInstance.CTAlayoutNavigate?.visibility = View.VISIBLE
    }

    /**
     * Statuses that give the badge its own look. The origin and destination icons replace the
     * badge only when this is false, for example for a planned stop.
     */
    private fun hasStatusDrivenStopIcon(checkinStatus: String?): Boolean =
        checkinStatus == StopStatus.VISITED.value ||
                checkinStatus == StopStatus.VISITED_DIFF_ORDER.value ||
                checkinStatus == StopStatus.SKIPPED.value ||
                checkinStatus == StopStatus.IN_PROGRESS.value

    /**
     * Start or end badge background; called only with ORIGIN or DESTINATION.
     */
    private fun roundedBgForRouteOrder(orgDes: String?): Drawable =
        when (orgDes) {
            Constants.ORIGIN -> AppCompatResources.getDrawable(
                MainActivity.mainInstance.applicationContext,
                R.drawable.rq_start_point_icon
            )!!

            Constants.DESTINATION -> AppCompatResources.getDrawable(
                MainActivity.mainInstance.applicationContext,
                R.drawable.rq_end_point_icon
            )!!

            else -> null!!
        }

    /**
     * The add-stop result refreshes the list from the returned route.
     */
    override fun fetchRoutesAddUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        updateRoutesListView(recordsListing, -1)
        routesView.hideProgress()
    }

    override fun fetchRoutesAddUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesView.hideProgress()
    }

    /**
     * Deletes a stop. position is Constants.ORIGIN, Constants.DESTINATION or the displayed stop
     * number, as chosen in onPositiveBtnClick.
     */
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

    /**
     * After a delete, no row stays selected.
     */
    override fun fetchRoutesDeleteUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {

        updateRoutesListView(recordsListing, -1)
        selectedPosition = -1
        routesView.hideProgress()
    }

    /**
     * Rebinds the rows after a failed delete.
     */
    override fun fetchRoutesDeleteUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesView.hideProgress()
        routesView.notifyDataSetChanged()
    }

    /**
     * Opens the add-stop dialog when RoutesUtil allows route actions. The base time is the last
     * bound meeting end, else the route's end, else the route's start.
     */
    fun addWaypoint(position: Int) {
        if (RoutesUtil.shouldAllowRouteAction()) {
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
        // Turns labels and numbers into parallel arrays; the keys and values of one HashMap
        // iterate in matching order, so index i pairs a label with its number. Several numbers
        // open a chooser whose taps request the call permission for the trimmed number. One number
        // is called directly, and an empty map does nothing.
        val values = Array(phoneField.values.size) { "" }
        val titles = Array(phoneField.keys.size) { "" }
        for (i in phoneField.values.indices) {
            values[i] = phoneField.values.elementAt(i)
        }
        for (i in phoneField.keys.indices) {
            titles[i] = phoneField.keys.elementAt(i)
        }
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

    /**
     * Moves a row during a drag by swapping neighbours: a move from 1 to 3 swaps (1,2) and then
     * (2,3), so rows 2 and 3 shift up by one. When the route forbids reordering nothing moves,
     * though RoutesUtil.shouldAllowRouteAction is still called.
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        val isRouteWaypointSwapEnabled = RouteEditableUtil().routeStopSwapAction(
            routeObjectArrayList[0],
        )
        if (!isRouteWaypointSwapEnabled) {
            RoutesUtil.shouldAllowRouteAction()
            return
        }
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(routesRecordList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(routesRecordList, i, i - 1)
            }
        }
        try {
            routesView.notifyItemMoved(fromPosition, toPosition)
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

    /**
     * Records where the drag starts and greys the row.
     */
    override fun onRowSelected(myViewHolder: RecyclerView.ViewHolder) {
        dragFrom = myViewHolder.adapterPosition
        myViewHolder.itemView.setBackgroundColor(Color.LTGRAY)
    }

    override fun getWaypointCount(): Int {
        return routesFragment.waypointsCount
    }

    /**
     * Restores the row colour and, if the row really moved, sends the move. Row indexes become
     * stop numbers by adding 1 when there is no origin, so a drag from row 0 to row 2 sends 1 and
     * 3.
     */
    override fun onRowClear(myViewHolder: RecyclerView.ViewHolder) {
        myViewHolder.itemView.setBackgroundColor(Color.WHITE)
        val isRouteWaypointSwapEnabled = RouteEditableUtil().routeStopSwapAction(
            routeObjectArrayList[0],
        )
        if (!isRouteWaypointSwapEnabled) {
            return
        }
        if ((dragTo != dragFrom) && (dragFrom != -1) && (dragTo != -1) //dragTo = destination index, dragFrom = origin index.
        ) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - onRowClear called->",
            )

            if (routesPresenter.routeObjectArrayList[0].origin == null) {
                onDragStopped(dragFrom + 1, dragTo + 1)
            } else {
                onDragStopped(dragFrom, dragTo)
            }
        }
        dragFrom = -1
        dragTo = -1
    }

    /**
     * Sends the new order to the API behind a progress indicator; the answer arrives in the
     * alter-position callbacks.
     */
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

    /**
     * The server's order replaces the local one, and any selection is dropped.
     */
    override fun fetchRoutesAlterWaypointPositionSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        routesFragment.hideProgress()
        selectedPosition = -1
        routesFragment.indexOfSelectedItem = -1
        updateRoutesListView(recordsListing, -1)
    }

    /**
     * onRowMoved already reordered the rows locally, so a reload brings back the server's order.
     */
    override fun fetchRoutesAlterWaypointPositionFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesFragment.hideProgress()
        loadingRoutesDetailsList()
    }

    /**
     * Opens the origin picker, in edit mode prefilled from originRecord, with the route start,
     * route id, favourite places and stops. A new dialog is shown only when none with its tag is
     * attached.
     */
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
            if (originRecord?.lat != null) {
                ROF.lat = originRecord?.lat
                ROF.lon = originRecord?.lon
                ROF.defaultLat = originRecord?.lat
                ROF.defaultLon = originRecord?.lon
            }
            ROF.selectedRecID = originRecord?.recordID
            ROF.selectedModID = originRecord?.moduleId
            ROF.selectedRecName = originRecord?.recordName
        } else {
            bundle.putString(Constants.ADD_EDIT_ARG, Constants.ADD)
        }
        bundle.putString(Constants.DATE_STRING_ARG, routesFragment.startDateTime!!)
        bundle.putLong(Constants.RECORD_ID, recordId)
        if (favPlaceList != null) {
            bundle.putSerializable(Constants.FAV_PLACES_REC_LIST, favPlaceList)
        }
        if (waypointList != null) {
            bundle.putSerializable(Constants.STOPS_LIST_ARG, waypointList)
        }
        ROF.arguments = bundle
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
        RIQFavoriteFragmentDialog1.isRouteDestination = true
        if (routesFragment.routesActionType == Constants.ROUTE_DESTINATION_EDIT) {
            RIQFavoriteFragmentDialog1.actionType = Constants.EDIT
        } else {
            RIQFavoriteFragmentDialog1.actionType = Constants.ADD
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
        if (prev == null) {
            RIQFavoriteFragmentDialog1.show(
                routesFragment.getParentFragmentManager(),
                RIQFavoriteFragmentDialog1.TAG,
            )
        }
    }

    //TO SHOW ADDPOINT FRAGMENT
    override fun showAddpointFragment(selectedPos: Int, endDate: String?) {
        // Opens the add-stop dialog. A selectedPos other than -1 is the position the new stop
        // takes. The start suggested to the dialog is endDate plus the default meeting duration,
        // split into hour and minute; endDate must not be null.
        MainActivity.mainInstance.isViewOnClickEnabled(routesFragment.view, true)
        val bundle = Bundle().apply {
            putBoolean(Constants.WAYPOINT_MODE_ARG, true)
            putString(Constants.ACTION_TYPE, Constants.ADD)
            putLong(Constants.WAYPOINT_API_ROUTE_ID_ARG, recordId)
            if (selectedPos != -1) {
                putInt(Constants.WAYPOINT_POSITION_BUNDLE_KEY, selectedPos)
            }
            val startDateTime = DateTimeUtil.addMinutesToDate(
                endDate,
                Constants.DEF_MEETING_DURATION_MINS
            )
            val startHour =
                DateTimeUtil.getFormattedDateTimeFromApiDate(startDateTime, "HH").toInt()
            val startMinute =
                DateTimeUtil.getFormattedDateTimeFromApiDate(startDateTime, "mm").toInt()

            putLong(
                Constants.DATE_FROM_API_ARG,
                DateTimeUtil.getSecondsFromDate(endDate!!, Constants.API_DATETIME_FORMAT)
            )
            putInt(Constants.START_HOURS_ARG, startHour)
            putInt(Constants.START_MINS_ARG, startMinute)
            putString(Constants.ROUTE_TYPE_ARG, routesFragment.routeType)
        }

        val addPointFragment = AddEditStopDialogFragment().apply {
            routesPresenter = this@RIQRoutesPresenter
            arguments = bundle
        }

        // Show a new dialog only when no live AddEditStopDialogFragment exists
        try {
            val existingFragment = AddEditStopDialogFragment.findLiveOrDismissStale(routesFragment.parentFragmentManager)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - From ADD existing-live-fragment=${existingFragment} --->")
            if (existingFragment == null) {
                addPointFragment.show(
                    routesFragment.parentFragmentManager,
                    "AddEditStopDialogFragment"
                )
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - From ADD show AddEditStopDialogFragment  --->")
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - From ADD Exception while showing AddEditStopDialogFragment - ${e.javaClass.simpleName}: ${e.message} --->")
            RouteIQLogger.log(e)
        }
    }

    //TO SHOW EDIT ROUTE RECORD FRAGMENTS
    override fun showEditRouteRecordFragments(routeRecordSelected: Records, position: Int) {
        // Opens the stop editor prefilled from the stop: name, coordinates, place id, stop name,
        // ids, address flag, duration and meeting window. position is the displayed stop number
        // that recEdit passes.
        MainActivity.mainInstance.isViewOnClickEnabled(routesFragment.view, true)
        val bundle = Bundle().apply {
            putBoolean(Constants.WAYPOINT_MODE_ARG, true)
            putString(Constants.ACTION_TYPE, Constants.EDIT)
            putLong(Constants.WAYPOINT_API_ROUTE_ID_ARG, recordId)
            putInt(Constants.WAYPOINT_POSITION_BUNDLE_KEY, position)
            putString(Constants.WAYPOINT_RECORD_NAME_ARG,routeRecordSelected.recordName)
            if (routeRecordSelected.lat != null) {
                putDouble(Constants.WAYPOINT_LAT, routeRecordSelected.lat!!)
                putDouble(Constants.WAYPOINT_LON, routeRecordSelected.lon!!)
            }
            if (routeRecordSelected.placeId != null) {
                putString(Constants.WAYPOINT_PLACE_ID_ARG, routeRecordSelected.placeId)
            }

            routeRecordSelected.stopName?.let { putString(Constants.WAYPOINT_STOP_NAME_ARG, it) }

            putString(Constants.ROUTE_TYPE_ARG, routesFragment.routeType)
            if (routeRecordSelected.recordID != null) {
                putLong(
                    Constants.WAYPOINT_RECORD_ID_ARG,
                    routeRecordSelected.recordID!!
                )
            }
            if (routeRecordSelected.moduleId != null) {
                putLong(
                    Constants.WAYPOINT_MODULE_ID_ARG,
                    routeRecordSelected.moduleId!!
                )
            }
            putBoolean(Constants.WAYPOINT_IS_ADDRESS_ARG,routeRecordSelected.isAddress)
            if (routeRecordSelected.meeting_duration_mins != null) {
                putInt(
                    Constants.MEETING_DURATION_MINS,
                    routeRecordSelected.meeting_duration_mins!!
                )
            }
            if (routeRecordSelected.meetingStartDatetime != null) {
                // The meeting start also sets the dialog's date, passed as epoch seconds.
                val startDateTime = routeRecordSelected.meetingStartDatetime!!
                val calenderDate = DateTimeUtil.setCalenderMillis(
                    DateTimeUtil.getMilliSecondsFromDate(
                        startDateTime,Constants.API_DATETIME_FORMAT)
                )
                putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromCalender(calenderDate))
                putString(Constants.MEETING_DEFAULT_START_TIME_ARG, startDateTime)
                putString(Constants.WAYPOINT_START_DATETIME_ARG, startDateTime)
            }
            if (routeRecordSelected.meetingEndDatetime != null) {
                val endDateTime = routeRecordSelected.meetingEndDatetime!!
                putString(Constants.MEETING_DEFAULT_END_TIME_ARG, endDateTime)
                putString(Constants.WAYPOINT_END_DATETIME_ARG, endDateTime)
            }
        }
        val editPointFragment = AddEditStopDialogFragment().apply {
            routesPresenter = this@RIQRoutesPresenter
            arguments = bundle
        }

        // Show a new dialog only when no live AddEditStopDialogFragment exists
        try {
            val existingFragment = AddEditStopDialogFragment.findLiveOrDismissStale(routesFragment.parentFragmentManager)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - from EDIT existing-live-fragment=${existingFragment} --->")
            if (existingFragment == null) {
                editPointFragment.show(
                    routesFragment.parentFragmentManager,
                    "AddEditStopDialogFragment"
                )
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - from EDIT  show AddEditStopDialogFragment  --->")
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - from EDIT  Exception while showing AddEditStopDialogFragment - ${e.javaClass.simpleName}: ${e.message} --->")
            RouteIQLogger.log(e)
        }
    }

    //TO SHOW EDIT START AND END RECORD FRAGMENTS
    override fun showEditOriginDestinationDialog(
        existingRecord: Records?,
        title: String,
        actionType: String
    ) {
        // Opens the same dialog for the start or end point; title says which point and actionType
        // whether it is added or edited. The route start time is passed as hour, minute and epoch
        // seconds.
        MainActivity.mainInstance.isViewOnClickEnabled(routesFragment.view, true)
        val bundle = Bundle().apply {
            putString(Constants.TITLE, title)
            putString(Constants.ROUTE_TYPE_ARG, routesFragment.routeType)
            putString(Constants.ACTION_TYPE, actionType)
            putLong(Constants.ORIGIN_DESTINATION_API_ROUTE_ID_ARG, recordId)

            // Route start time
            routesFragment.startDateTime?.let {
                val calenderDate = DateTimeUtil.setCalenderMillis(
                    DateTimeUtil.getMilliSecondsFromDate(
                        it,Constants.API_DATETIME_FORMAT)
                )
                putInt(Constants.START_HOURS_ARG, DateTimeUtil.getHourOfDayFromCalender(calenderDate))
                putInt(Constants.START_MINS_ARG, DateTimeUtil.getMinsFromCalender(calenderDate))
                putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromCalender(calenderDate))
            }

            // Additional bundle data for an existing record
            if (existingRecord != null) {
                if (existingRecord.recordID != null) {
                    putLong(Constants.ORIGIN_DESTINATION_RECORD_ID_ARG, existingRecord.recordID!!)
                    // The module id defaults to 0 when it is missing.
                    putLong(Constants.ORIGIN_DESTINATION_MODULE_ID_ARG, existingRecord.moduleId ?: 0L)
                    putBoolean(Constants.ORIGIN_DESTINATION_IS_ADDRESS_ARG, existingRecord.isAddress)
                }
                existingRecord.recordName?.let { putString(Constants.ORIGIN_DESTINATION_RECORD_NAME_ARG, it) }
                existingRecord.lat?.let {
                    putDouble(Constants.ORIGIN_DESTINATION_LAT_ARG, existingRecord.lat!!)
                    putDouble(Constants.ORIGIN_DESTINATION_LON_ARG, existingRecord.lon!!)
                }
                effectiveStopName(existingRecord)?.let { putString(Constants.ORIGIN_DESTINATION_STOP_NAME_ARG, it) }
                existingRecord.placeId?.let { putString(Constants.ORIGIN_DESTINATION_PLACE_ID_ARG, it) }
                existingRecord.meeting_duration_mins?.let { putInt(Constants.MEETING_DURATION_MINS, it) }
                existingRecord.meetingStartDatetime?.let { putString(Constants.WAYPOINT_START_DATETIME_ARG, it) }
                existingRecord.meetingEndDatetime?.let { putString(Constants.WAYPOINT_END_DATETIME_ARG, it) }
            }
        }

        val addEditStopFragment = AddEditStopDialogFragment().apply {
            routesPresenter = this@RIQRoutesPresenter
            arguments = bundle
        }

        // Show a new dialog only when no live AddEditStopDialogFragment exists
        try {
            val existingFragment = AddEditStopDialogFragment.findLiveOrDismissStale(routesFragment.parentFragmentManager)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - showEditOriginDestinationDialog() existing-live-fragment=${existingFragment} --->")
            if (existingFragment == null) {
                addEditStopFragment.show(
                    routesFragment.parentFragmentManager,
                    "AddEditStopDialogFragment"
                )
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - showEditOriginDestinationDialog() show AddEditStopDialogFragment for $title/$actionType --->")
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - showEditOriginDestinationDialog() Exception while showing AddEditStopDialogFragment - ${e.javaClass.simpleName}: ${e.message} --->")
            RouteIQLogger.log(e)
        }
    }

    /**
     * Saves a start or end point picked in the dialog. It copies the point's identity from
     * event.point, applies the meeting change, and chooses the request: adding or editing the
     * origin or destination uses its own endpoint, while promoting a waypoint rebuilds the route
     * through setWaypointAsOriginDestination. onResult is kept until an edit callback answers.
     */
    fun saveOriginDestination(event: OriginDestinationToExistingRouteSet, onResult: (Boolean) -> Unit) {
        val bridgeSave = JSONObject()
        RoutePointPayloadUtil.writeIdentity(
            payload = bridgeSave,
            recordId = if (event.point.has(Constants.RECORD_ID)) event.point.getLong(Constants.RECORD_ID) else null,
            moduleId = if (event.point.has(Constants.MODULE_ID)) event.point.optLong(Constants.MODULE_ID) else null,
            isAddress = event.point.optBoolean(Constants.IS_ADDRESS, false),
            lat = if (event.point.has(Constants.LAT)) event.point.getDouble(Constants.LAT) else null,
            lon = if (event.point.has(Constants.LON)) event.point.getDouble(Constants.LON) else null,
            name = if (event.point.has(Constants.META_NAME)) event.point.getString(Constants.META_NAME) else null,
            placeId = if (event.point.has(Constants.PLACE_ID)) event.point.getString(Constants.PLACE_ID) else null,
        )
        // A duration and custom times exclude each other: each variant writes its own fields and
        // removes the other's, ClearAll removes all of them, and None leaves the payload
        // unchanged.
        when (val change = event.changes) {
            is AddEditStopPointChanges.ApplyDuration -> {
                bridgeSave.put(Constants.MEETING_DURATION_MINS, change.durationMins)
                bridgeSave.remove(Constants.START_DATETIME)
                bridgeSave.remove(Constants.END_DATETIME)
            }
            is AddEditStopPointChanges.ApplyScheduledTime -> {
                val format = DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT)
                // The dialog supplies epoch seconds, which are formatted here in the API datetime
                // format.
                bridgeSave.put(Constants.RIQ_MEETING_START_DATETIME, format.format(Date(DateTimeUtil.getMillisecondsFromSecond(change.startSecs.toLong()))))
                bridgeSave.put(Constants.RIQ_MEETING_END_DATETIME, format.format(Date(DateTimeUtil.getMillisecondsFromSecond(change.endSecs.toLong()))))
                bridgeSave.put(Constants.MEETING_TIME_TYPE, Constants.CUSTOM)
                bridgeSave.remove(Constants.MEETING_DURATION_MINS)
            }
            is AddEditStopPointChanges.ClearAll -> {
                bridgeSave.remove(Constants.MEETING_DURATION_MINS)
                bridgeSave.remove(Constants.START_DATETIME)
                bridgeSave.remove(Constants.END_DATETIME)
                bridgeSave.remove(Constants.MEETING_TIME_TYPE)
            }
            AddEditStopPointChanges.None -> Unit
        }
        val resolvedRecordID = if (bridgeSave.has(Constants.RECORD_ID)) bridgeSave.getLong(Constants.RECORD_ID) else null
        routesFragment.showProgress()
        pendingOriginDestinationSaveResult = onResult
        // Route start for the request: the dialog's new route start if given, else the scheduled
        // start of an origin being saved, else the current route start.
        val routeStart = event.updatedRouteStartSecs?.toLong()
            ?.let { secs -> DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT).format(Date(DateTimeUtil.getMillisecondsFromSecond(secs))) }
            ?: (event.changes as? AddEditStopPointChanges.ApplyScheduledTime)?.takeIf { event.title == Constants.ORIGIN }?.let { sched ->
                DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT).format(Date(DateTimeUtil.getMillisecondsFromSecond(sched.startSecs.toLong())))
            }
            ?: routesFragment.startDateTime
        if (event.promotedWaypoint == null && event.title == Constants.DESTINATION && (event.actionType == Constants.ADD || event.actionType == Constants.EDIT)) {
            val type = if (event.actionType == Constants.ADD) Constants.REC_WAYPOINT_ACTION_ADD else Constants.REC_WAYPOINT_ACTION_EDIT
            dataRepository!!.editAndAddDestination(this, routesFragment.recordID!!, bridgeSave, type)
            return
        }
        if (event.promotedWaypoint == null && event.title == Constants.ORIGIN && (event.actionType == Constants.ADD || event.actionType == Constants.EDIT)) {
            val type = if (event.actionType == Constants.ADD) Constants.REC_WAYPOINT_ACTION_ADD else Constants.REC_WAYPOINT_ACTION_EDIT
            dataRepository!!.editAndAddOrigin(this, routesFragment.recordID!!, bridgeSave, type, routeStart!!)
            return
        }
        setWaypointAsOriginDestination(bridgeSave, event.title, routeStart, resolvedRecordID, event.promotedWaypoint)
    }

    /**
     * Loads favourite places; either callback then opens the origin or destination picker named in
     * routesActionType.
     */
    fun favPlaceFetch() {
        routesFragment.showProgress()
        dataRepository!!.fetchFavouritePlacesRecords(
            this,
            MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)!!,
            Constants.FROM_INDEX_COUNT,
            Constants.FAVORITE_PLACES_TO_INDEX_COUNT,
            Constants.RECORD_FETCH_TYPE_ALL,
        )
    }

    override fun fetchFavouritePlacesRecordsSuccessCallback(
        moduleId: Long?,
        allFavouritePlaceRecordDetailedHashmap: LinkedHashMap<Long, Records>
    ) {
        // An empty result keeps the earlier list.
        if (allFavouritePlaceRecordDetailedHashmap.isNotEmpty()) {
            val localFavPlacesList = ArrayList<Records>()
            for ((_, record) in allFavouritePlaceRecordDetailedHashmap) {
                localFavPlacesList.add(record)
            }
            favPlaceList.clear()
            favPlaceList.addAll(localFavPlacesList)
        }
        routesFragment.hideProgress()
        val routesActionType = routesFragment.routesActionType as String
        when {
            routesActionType.contains(Constants.ORIGIN) -> originUpdate()
            routesActionType.contains(Constants.DESTINATION) -> destinationUpdate()
        }
    }

    /**
     * A failed fetch still opens the picker, with the places loaded before.
     */
    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesFragment.hideProgress()
        val routesActionType = routesFragment.routesActionType as String
        when {
            routesActionType.contains(Constants.ORIGIN) -> originUpdate()
            routesActionType.contains(Constants.DESTINATION) -> destinationUpdate()
        }
    }

    /**
     * Adds the point's stored meeting data to a payload: on scheduled routes both meeting times,
     * only when both exist; on other routes the meeting duration.
     */
    private fun applyPersistedAppointmentData(point: JSONObject, record: Records?, routeType: String?) {
        if (record == null) return
        if (routeType == Constants.SCHEDULED) {
            if (record.meetingStartDatetime != null && record.meetingEndDatetime != null) {
                point.put(Constants.START_DATETIME, record.meetingStartDatetime)
                point.put(Constants.END_DATETIME, record.meetingEndDatetime)
            }
        } else if (record.meeting_duration_mins != null) {
            point.put(Constants.MEETING_DURATION_MINS, record.meeting_duration_mins)
        }
    }

    /*
     * Opens the create-route fragment in edit mode for the given route: fills in origin,
     * destination, start time and waypoints, draws the waypoint markers and stores the
     * values needed to reset the form.
     */
    override fun loadCreateFragment(isAddtoRoute: Boolean, routeObj: java.util.ArrayList<RouteObject>) {
        RouteIQLogger.log(
            0, "RIQ_DATA",
            "<--- $TAG - loadCreateFragment  isAddtoRoute ${routeObj.size}--->"
        )
        createRouteFrgmnt = RIQCreateRouteFragment()
        var originObj = JSONObject()
        var destinationobj = JSONObject()
        // Origin payload with identity, name, place id and stored meeting data. The flag tells the
        // create-route fragment whether an origin exists.
        val isOriginAvailable: Boolean = if (routeObj[0].origin != null) {
            originObj = JSONObject()
            originObj.put(Constants.RECORD_ID, routeObj[0].origin?.recordID)
            originObj.put(Constants.MODULE_ID, routeObj[0].origin?.moduleId)
            originObj.put(Constants.REC_NAME, routeObj[0].origin?.recordName)
            originObj.put(Constants.LAT, routeObj[0].origin?.lat)
            originObj.put(Constants.LON, routeObj[0].origin?.lon)
            originObj.put(Constants.IS_ADDRESS, routeObj[0].origin?.isAddress)
            originObj.put(Constants.META_NAME, effectiveStopName(routeObj[0].origin!!))
            routeObj[0].origin?.placeId?.let { originObj.put(Constants.PLACE_ID, it) }
            applyPersistedAppointmentData(originObj, routeObj[0].origin, routeObj[0].routeType)
            true
        } else {
            false
        }
        val isDestinationAvailable: Boolean = if (routeObj[0].destination != null) {
            destinationobj = JSONObject()
            destinationobj.put(Constants.RECORD_ID, routeObj[0].destination?.recordID)
            destinationobj.put(Constants.MODULE_ID, routeObj[0].destination?.moduleId)
            destinationobj.put(Constants.REC_NAME, routeObj[0].destination?.recordName)
            destinationobj.put(Constants.LAT, routeObj[0].destination?.lat)
            destinationobj.put(Constants.LON, routeObj[0].destination?.lon)
            destinationobj.put(Constants.IS_ADDRESS, routeObj[0].destination?.isAddress)
            destinationobj.put(Constants.META_NAME, effectiveStopName(routeObj[0].destination!!))
            routeObj[0].destination?.placeId?.let { destinationobj.put(Constants.PLACE_ID, it) }
            applyPersistedAppointmentData(
                destinationobj,
                routeObj[0].destination,
                routeObj[0].routeType
            )
            true
        } else {
            false
        }
        // Route start as a calendar; if parsing fails the calendar keeps the time it had and the
        // error is logged.
        val timeFormatSdf = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)
        val calendar = DateTimeUtil.getCalenderInstance()
        try {
            val startTimeInMillis = DateTimeUtil.getMilliSecondsFromDate(
                routeObj[0].start_datetime!!,
                Constants.API_DATETIME_FORMAT
            )
            calendar.timeInMillis = startTimeInMillis
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION,
                " --->" + TAG + "<--- loadCreateFragment() ~ timeInMillis > " + e + " --->")
        }
        createRouteFrgmnt?.routeOwnerID = routeObj[0].routeOwnerID?.toLong()
        createRouteFrgmnt?.routeOwnerName = routeObj[0].routeOwnerName
        RouteIQLogger.log(
            0, "loadCreateFragment", "<--- $TAG - " +
                    "createRouteFrgmnt.routeOwnerName - ${createRouteFrgmnt?.routeOwnerName} --->"
        )
        // The waypoint list is replaced only when the route has waypoints.
        val waypointsFromRouteObj = routeObj.getOrNull(0)
            ?.waypointMeta
        if (waypointsFromRouteObj != null) {
            waypointList.clear()
            waypointList.addAll(waypointsFromRouteObj)
        }
        val bundle = Bundle()
        bundle.putLong(Constants.MODULE_ID_KEY, routeObj[0].moduleID!!)
        bundle.putString(Constants.MODULE_NAME_KEY, MainPresenter.selectedModMenuItem.mainMenuItemName)
        bundle.putSerializable(Constants.ADD_RECORD_OBJECT, waypointList)
        bundle.putString(Constants.ACTION_TYPE, Constants.EDIT)
        bundle.putString(Constants.RECORD_NAME_KEY, routesFragment.recordName)
        bundle.putLong(Constants.ROUTE_ID_KEY, routeObj[0].recordID!!)
        createRouteFrgmnt?.arguments = bundle
        val gson = Gson()
        val recordObj = gson.toJson(waypointList)
        SharedPrefUtil.put(Constants.RESET_RECORDS, recordObj)
        MainActivity.mainInstance.clearMap()
        // On scheduled routes markers are numbered in list order ("1", "2", …) with a white label
        // and the selected orange icon; flexible routes get plain orange markers. count grows even
        // when a marker fails, so the numbers still follow list order.
        var count = 0
        for (records in waypointList) {
            count++
            try {
                val id = (records.moduleId).toString() + "_" + (records.recordID).toString()
                val zmarker = ZMarker(id, records.lat!!, records.lon!!)
                if (routeObj[0].routeType == Constants.SCHEDULED) {
                    zmarker.setMarkerText(count.toString())
                    zmarker.setMarkerTextColor("#FFFFFF")
                    zmarker.setMarkerTextSize(10)
                    val markerSize = MainActivity.mainInstance.resources
                        .getDimension(R.dimen.marker_size_dimens).toInt()
                    zmarker.setMarkerSize(markerSize)
                    changeMarkerColor(zmarker, R.drawable.rq_waypoint_marker_selected_orange)
                } else {
                    changeMarkerColor(zmarker, R.drawable.rq_def_marker_orange)
                }
            } catch (e: Exception) {
                RouteIQLogger.log(
                    0, "RIQ_EXCEPTION",
                    "<--- $TAG - exception - $e --->"
                )
            }
        }
        val hours = DateTimeUtil.getFormattedDateTimeFromApiDate(
            routeObj[0].start_datetime,
            "HH"
        ).toInt()
        val minutes = DateTimeUtil.getFormattedDateTimeFromApiDate(
            routeObj[0].start_datetime,
            "mm"
        ).toInt()
        createRouteFrgmnt?.timeString = timeFormatSdf.format(calendar.timeInMillis).toString()
        createRouteFrgmnt?.startHours = hours
        createRouteFrgmnt?.startMins = minutes
        createRouteFrgmnt?.selectedDateMonth = calendar.get(Calendar.MONTH)
        createRouteFrgmnt?.selectedDateYear = DateTimeUtil.getYear(calendar)
        createRouteFrgmnt?.selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, hence the +1: January gives "d-1-yyyy".
        val selectedDate = (createRouteFrgmnt?.selectedDay).toString() + "-" +
                (createRouteFrgmnt?.selectedDateMonth!! + 1) + "-" +
                createRouteFrgmnt?.selectedDateYear
        val selectedDateObj = DateTimeUtil.getFormattedDateFromTime(selectedDate, hours, minutes)
        val startDateInMillis = DateTimeUtil.getSecondsFromMillis(selectedDateObj.time)
        createRouteFrgmnt?.selected_starttime = startDateInMillis
        createRouteFrgmnt?.dateString = DateTimeUtil.formattedDate(calendar)
        createRouteFrgmnt?.defaultStartDate =
            DateTimeUtil.formattedDateWithoutDay(
                calendar
            )

        createRouteFrgmnt?.isOriginAvailable = isOriginAvailable
        createRouteFrgmnt?.isDestinationAvailable = isDestinationAvailable
        createRouteFrgmnt?.routeType = routeObj[0].routeType
        createRouteFrgmnt?.routeOwnerID = routeObj[0].routeOwnerID?.toLong()
        createRouteFrgmnt?.routeOwnerName = routeObj[0].routeOwnerName
        createRouteFrgmnt?.originObject = originObj
        createRouteFrgmnt?.destinationObject = destinationobj
        val resetOriginObj = gson.toJson(originObj)
        val resetDestinationObj = gson.toJson(destinationobj)
        SharedPrefUtil.put(Constants.RESET_ORIGIN, resetOriginObj)
        SharedPrefUtil.put(Constants.RESET_DESTINATION, resetDestinationObj)
        SharedPrefUtil.put(Constants.IS_ORIGIN_AVAILABLE_ARG, isOriginAvailable)
        SharedPrefUtil.put(Constants.IS_DESTINSTION_AVAILABLE_ARG, isDestinationAvailable)
        SharedPrefUtil.put(Constants.ROUTE_TYPE_ARG, routeObj[0].routeType!!)
        if (createRouteFrgmnt != null) {
            MainActivity.mainInstance.isCreateRouteFragment = true
        }
        MainActivity.mainInstance.refreshGlobalSearchBarVisibility()
        MainActivity.mainInstance.hideLassoAndSelectAllFabs()
        MainActivity.mainInstance.hideRouteActionCTA()
        // No row stays selected while the route is being edited.
        selectedPosition = -1
        val transaction = MainActivity.mainInstance.supportFragmentManager
            .beginTransaction()
        // Replaces the bottom sheet and adds the change to the back stack, so Back returns to the
        // route.
        createRouteFrgmnt?.let {
            transaction.replace(
                R.id.records_listing_bottom_sheet_frame, it,
                "RIQCreateRouteFragment"
            )
                .addToBackStack("RIQCreateRouteFragment")
                .commit()
        }
    }

    /**
     * Sets the icon and adds the marker to the map.
     */
    fun changeMarkerColor(zmarker: ZMarker, icon: Int) {
        zmarker.setIcon(icon, ZMarker.ZMarkerIconType.Drawable)
        MainActivity.zmapMap.addMarker(zmarker, false)
    }

    /**
     * Closes a row's action panel and resizes its lower line: 20sdp with an ETA, 10sdp on other
     * non-last rows, hidden on a real destination, and 10sdp otherwise. Then it clears the
     * fragment's current position and fits the map to the route.
     */
    fun hideStopActionsFabs(
        classicVH: RIQClassicViewHolder,
        routesListData: Records,
        position: Int
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_TEMP_LOGS,
            " --->$TAG<--hideStopActionsFabs------->called "
        )
        var params: ViewGroup.LayoutParams = classicVH.verticalViewBottom.layoutParams
        classicVH.fabActionsLayout.visibility = View.GONE
        if (routesListData.arrival_status_type != null) {
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            params.width =
                MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
            params.height =
                MainActivity.mainInstance.resources.getDimension(R.dimen._20sdp).toInt()
            classicVH.verticalViewBottom.layoutParams = params
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs------->C1 if arrival_status_type exist - increase height "
            )
        } else if (position != routesRecordList.lastIndex) {
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            params.width =
                MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
            params.height =
                MainActivity.mainInstance.resources.getDimension(R.dimen._10sdp).toInt()
            classicVH.verticalViewBottom.layoutParams = params
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs------->C2 hide fab and show verticalViewBottom  and shrink it -- if it not last index click "
            )
        } else if (routeObjectArrayList[0].destination != null) {
            classicVH.verticalViewBottom.visibility = View.GONE
            params.width =
                MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
            params.height =
                MainActivity.mainInstance.resources.getDimension(R.dimen._20sdp).toInt()
            classicVH.verticalViewBottom.layoutParams = params
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs-------> C3 hide fab  and hide verticalViewBottom -- if it is valid destination click "
            )
        } else {
            classicVH.verticalViewBottom.visibility = View.VISIBLE
            params.width =
                MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
            params.height =
                MainActivity.mainInstance.resources.getDimension(R.dimen._10sdp).toInt()
            classicVH.verticalViewBottom.layoutParams = params
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs-------> C4 hide fab  and verticalViewBottom visible and shrink it -- if is is stop point "
            )
        }
        routesFragment.currentPosition = -1

        try {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->$TAG<--hideStopActionsFabs-------> on hide - fit to Route object on map "
            )
            MainActivity.mainInstance.fitToRouteObjectBasedOnState(MainActivity.mainInstance.routeObjectList)
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- hideExistingFabs() ~ fitToRouteObjectBasedOnState > $e --->"
            )
        }
    }

    /**
     * Shared positive-button handler for the dialogs that pass the presenter; the button label
     * tells which dialog the click came from.
     */
    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        // From showAlertToCheckoutCheckin: the in-progress stop is checked out, through the
        // checkout request when visit outcome with redirect applies, otherwise through
        // presentVisitOutcome. Nothing is sent when no in-progress stop was recorded.
        if (message == RIQStringsConstants.instance.CHECKOUT) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - onPositiveBtnClick - in dialog  CHECKOUT clicked  to show presentVisitOutcome->"
            )
            val isVOEnabled: Boolean = VOUtil.getVORedirectConfig()?.isEnabled ?: false
            if (inprogressRecord != null) {
                if(VOUtil.shouldPresentVisitOutcome() && isVOEnabled) {
                    RouteIQLogger.log(
                        0,
                        "TEMP_LOGS",
                        " --->$TAG<--- RCF - onPositiveBtnClick() ->  in-progress record check-out-> redirect to VO screen as redirect is enabled in VO config "
                    )
                    checkinOrcheckoutApi(inprogressRecord!!, false)
                }else {
                    RouteIQLogger.log(
                        0,
                        "TEMP_LOGS",
                        " --->$TAG<--- RCF - onPositiveBtnClick() ->  directly open VO dialog for in-progress stop on check-in click for in-progress stop."
                    )
                    presentVisitOutcome(inprogressRecord!!, true)
                    enableDiableStopCheckinCTA(true)
                }
            }else{
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG - onPositiveBtnClick - in dialog  CHECKOUT clicked  but inprogressRecord is null so not showing presentVisitOutcome->"
                )
            
            }
        if (currentSelectedHolderForCheckinOrOut != null) {
                    currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled =
                        true
            }

        } else if (message == RIQStringsConstants.instance.REMOVE) {
            // Origin and destination are removed by key, other stops by their shown order number
            val selectedPosition: Any =
                if (selectedPosition == 0 && routeObjectArrayList[0].origin != null) {
                    Constants.ORIGIN
                } else if (selectedPosition == routesRecordList.lastIndex && routeObjectArrayList[0].destination != null) {
                    Constants.DESTINATION
                } else {
                    // For example, with no origin, row 2 shows "3", so stop 3 is deleted.
                    currentSelectedHolder?.route_order?.text.toString().toInt()
                }
            deleteAction(recordId, selectedPosition)
        }  else if (message == RIQStringsConstants.instance.START_AND_CHECKIN) {
            // Marks the flow and then triggers the navigate button; once routeStartSuccessCallback
            // runs, it repeats the check-in click on the remembered row.
            isFromStartAndCheckin = true
            if (currentSelectedHolderForCheckinOrOut != null) {
                    currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled =
                        true
            }
            MainActivity.mainInstance.navigateCTAroutes?.callOnClick()
        }else if (message == RIQStringsConstants.instance.OKAY) {
            // OKAY is the manual route end dialog's button.
            dialogInterface.dismiss()
        }
    }

    /**
     * DONT_SHOW_AGAIN comes from the manual route end dialog and stores the choice. Any negative
     * button re-enables the check-in button and closes the dialog.
     */
    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        if (message ==  RIQStringsConstants.instance.DONT_SHOW_AGAIN){
            RIQ_SharedPrefUtil.setEndRouteManuallyDialogShown(true)
        }
        if (currentSelectedHolderForCheckinOrOut != null) {
                currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled =
                    true
        }
        dialogInterface.dismiss()
    }

    /** Shows the action FABs of the tapped stop and centres the map on it */
    fun showStopActionsFabs(classicVH: RIQClassicViewHolder, routesListData: Records, position: Int,
                                    subtextFieldObjectsList: ArrayList<FieldsMeta>){
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_TEMP_LOGS,
            " --->" + TAG + "<--showStopActionsFabs------->AB called position ->  $position "
        )
        // The placeholder row starts the destination flow instead of opening a panel.
        if (position == routesRecordList.lastIndex && routesListData.isEmptyDestination) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->" + TAG + "<--showStopActionsFabs-------> AB1  if last index clicked and it is Add End Point . "
            )
            routesFragment.handleDestinationClick()
            return
        }else {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_TEMP_LOGS,
                " --->" + TAG + "<--showStopActionsFabs-------> AB2  if any index clicked other than  -  Add End Point . "
            )
            val param = classicVH.verticalViewBottom.layoutParams
            // A second tap on an open row closes it.
            if (classicVH.fabActionsLayout.visibility == View.VISIBLE) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_TEMP_LOGS,
                    " --->" + TAG + "<--showStopActionsFabs------->B1 valid start/stop/end clicked to hideStopActionsFabs "
                )
                hideStopActionsFabs(classicVH, routesListData, position)
            } else {
                classicVH.fabActionsLayout.visibility = View.VISIBLE
                routesFragment.currentPosition = position
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_TEMP_LOGS,
                    " --->" + TAG + "<--showStopActionsFabs------->B2 valid start/stop/end clicked to hideStopActionsFabs pos -> " + routesFragment.currentPosition?.let {
                        it
                    } + " ")
                // Lower line while the panel is open: 56sdp when an ETA is shown on a non-last
                // row, 40sdp on other non-last rows, and hidden on a real destination.
                when {
                    routesListData.arrival_status_type != null && position != routesRecordList.lastIndex -> {
                        if (routesListData.arrival_status_type != null && classicVH.earlyDelayTv.visibility == View.VISIBLE){
                            param.width = MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
                            param.height = MainActivity.mainInstance.resources.getDimension(R.dimen._56sdp).toInt()
                        }else{
                            param.width = MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
                            param.height = MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
                        }
                        classicVH.verticalViewBottom.visibility = View.VISIBLE
                        classicVH.verticalViewBottom.layoutParams = param
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
                            " --->"+TAG+"<--showStopActionsFabs-------> B2.1 if arrival_status_type exist and  clicking start or stop point other than valid destination ")
                    }
                    routesListData.arrival_status_type != null && routeObjectArrayList[0].destination != null -> {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
                            " --->"+TAG+"<--showStopActionsFabs-------> B2.2 arrival_status_type exist and valid destination clicked ")
                        classicVH.verticalViewBottom.visibility = View.GONE
                        param.width = MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
                        param.height = MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
                        classicVH.verticalViewBottom.layoutParams = param
                    }
                    position != routesRecordList.lastIndex -> {
                        classicVH.verticalViewBottom.visibility = View.VISIBLE
                        param.width = MainActivity.mainInstance.resources.getDimension(R.dimen._2sdp).toInt()
                        param.height = MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
                        classicVH.verticalViewBottom.layoutParams = param
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
                            " --->"+TAG+"<--showStopActionsFabs-------> B2.3   start or stop clicked  ")
                    }
                    routeObjectArrayList[0].destination != null -> {
                        classicVH.verticalViewBottom.visibility = View.GONE
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
                            " --->"+TAG+"<--showStopActionsFabs-------> B2.4 valid  destination clicked  ")
                    }
                }
                routesFragment.currentPosition = position
                // Centres on the stop when it has coordinates; the zoom is set either way.
                if (routesListData.lat != null && routesListData.lon != null) {
                    MainActivity.zmapMap.setCenter(
                        routesListData.lat!!,
                        routesListData.lon!!
                    )
                } else {
                    RouteIQLogger.log(
                        0,
                        "TEMP_LOGS",
                        "<--- $TAG - no lat & lon found  -->"
                    )
                }
                MainActivity.zmapMap.setZoom(Constants.ZOOM_MARKER_ON_MAP.toInt())
                val moduleObject: ModulesMeta? = MainPresenter.modulesMetaPresenter.getModuleFor(routesListData.moduleId)
                val defaultModuleId = moduleObject?.defaultModuleID
                // the subtext is left untouched for event stops
                if (!(defaultModuleId != null && defaultModuleId == Constants.DEF_MOD_ID_EVENTS)) {
                    // set subtext
                    getFormattedSubtitleText(routesListData, subtextFieldObjectsList).let {
                        if (it.isNotEmpty() && it.any { s -> s != null }) {
                            classicVH.subtextLayout.visibility = View.VISIBLE
                            classicVH.primarySubtextTV.text =
                                it[0] ?: Html.fromHtml(Constants.HTML_DASH, Html.FROM_HTML_MODE_LEGACY)
                            if (it.size > 1) {
                                classicVH.secondarySubtextTV.visibility = View.VISIBLE
                                classicVH.secondarySubtextTV.text =
                                    it[1] ?: Html.fromHtml(Constants.HTML_DASH, Html.FROM_HTML_MODE_LEGACY)
                                // Widths are known only after layout, hence post. If the primary
                                // text takes at least half the row (200 px of a 400 px row), it
                                // becomes flexible and ends at the secondary text, and a wide
                                // secondary text is bounded by the parent's end. Otherwise the
                                // primary text returns to wrap content.
                                classicVH.itemView.post {
                                    val width50p = (50 * classicVH.itemView.width) / 100
                                    if (classicVH.primarySubtextTV.width >= width50p) {
                                        // reposition primary subtext
                                        val layoutParams2: ConstraintLayout.LayoutParams =
                                            classicVH.primarySubtextTV.layoutParams as ConstraintLayout.LayoutParams
                                        layoutParams2.width = 0 // set zero to make it flexible
                                        classicVH.primarySubtextTV.layoutParams = layoutParams2
                                        ConstraintSet().apply {
                                            clone(classicVH.subtextLayout)
                                            connect(
                                                classicVH.primarySubtextTV.id,
                                                ConstraintSet.END,
                                                classicVH.secondarySubtextTV.id,
                                                ConstraintSet.START
                                            )
                                            applyTo(classicVH.subtextLayout)
                                        }
                                        if (classicVH.secondarySubtextTV.width >= width50p) {
                                            // reposition secondary subtext
                                            val layoutParams3: ConstraintLayout.LayoutParams =
                                                classicVH.secondarySubtextTV.layoutParams as ConstraintLayout.LayoutParams
                                            layoutParams3.width = 0
                                            classicVH.secondarySubtextTV.layoutParams = layoutParams3
                                            ConstraintSet().apply {
                                                clone(classicVH.subtextLayout)
                                                connect(
                                                    classicVH.secondarySubtextTV.id,
                                                    ConstraintSet.END,
                                                    ConstraintSet.PARENT_ID,
                                                    ConstraintSet.END
                                                )
                                                applyTo(classicVH.subtextLayout)
                                            }
                                        }
                                    } else {
                                        val layoutParams2: ConstraintLayout.LayoutParams =
                                            classicVH.primarySubtextTV.layoutParams as ConstraintLayout.LayoutParams
                                        layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT // revert to wrap_content
                                        classicVH.primarySubtextTV.layoutParams = layoutParams2
                                        ConstraintSet().apply {
                                            clone(classicVH.subtextLayout)
                                            clear(classicVH.primarySubtextTV.id, ConstraintSet.END)
                                            applyTo(classicVH.subtextLayout)
                                        }
                                    }
                                }
                            }
                        } else {
                            classicVH.subtextLayout.visibility = View.GONE
                        }
                    }
                }
            }
        }
        try {
            // Rebinds the previously selected row, which closes its panel because binding hides
            // it.
            if (selectedPosition != position) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_TEMP_LOGS,
                    " --->" + TAG + "<--showStopActionsFabs-------> notifyItemChanged called "
                )
                routesFragment.routesRecyclerView?.adapter?.notifyItemChanged(selectedPosition)
            }
        }catch (e:Exception){
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- "+TAG+" - showStopActions-Fabs exception - "+e+" --->")
        }
        selectedPosition = position
        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS,
            " --->" + TAG + "<--- ---showStopActionsFabs --- ---> After resting selectedPosition ---> " + selectedPosition + " ")
    }

    /** Renames the current route */
    fun editRouteName(name: String) {
        routesFragment.showProgress()
        // Renames the route with a fresh DataRepository; the answer arrives in the edit-route-name
        // callbacks.
        DataRepository().editRouteName(this, routesFragment.recordID!!, name)
    }

    /**
     * Updates the title and then the list from the returned route.
     */
    override fun editRouteNameSuccessCallBack(recordsListing: ArrayList<RouteObject>) {
        routesFragment.updateRouteName()
        routesPresenter.updateRoutesListView(recordsListing, -1)
    }

    /**
     * On failure the rename dialog closes and the edited flag is cleared.
     */
    override fun editRouteNameFailureCallBack(apiErrorCode: ApiErrorCodes) {
        routesFragment.hideProgress()
        routesFragment.editAlertDialog?.dismiss()
        MainActivity.mainPresenter.setRouteNameEdited(false)
    }

    /** Updates the waypoint as a start/end point
     * @param selectedRecordID : record ID of the waypoint to drop from the waypoint list when [promotedWaypoint] is not found
     * */
    fun setWaypointAsOriginDestination(
        startEndPointJson: JSONObject,
        isOriginOrDestination: String,
        startTime: String?,
        selectedRecordID: Long?,
        promotedWaypoint: Records? = null
    ) {
        var waypointIndex = -1

        // Prefer matching the exact stop being promoted when the caller passes it.
        promotedWaypoint?.let { target ->
            waypointIndex = waypointList.indexOfFirst { RoutePointPayloadUtil.isSameRouteStop(it, target) }
        }

        // Otherwise fall back to matching by record ID.
        if (waypointIndex == -1) {
            for (i in waypointList.indices) {
                if (selectedRecordID != null && waypointList[i].recordID != null && waypointList[i].recordID == selectedRecordID) {
                    waypointIndex = i
                    break
                }
            }
        }
        // Route start: the given time, else the current route start.
        val startDate: String? = startTime ?: routesFragment.startDateTime
        // The point that is not changing is rebuilt from the loaded route, so both points are
        // sent.
        if (isOriginOrDestination == Constants.ORIGIN) {
            originObj = startEndPointJson
            destinationObj = buildRoutePointPayload(routeObjectArrayList.getOrNull(0)?.destination)
        } else if (isOriginOrDestination == Constants.DESTINATION) {
            destinationObj = startEndPointJson
            originObj = buildRoutePointPayload(routeObjectArrayList.getOrNull(0)?.origin)
        }
        // Every waypoint is sent except the promoted one. Promoting the second of three waypoints
        // to destination sends the other two plus the new destination.
        val waypointsArray = ArrayList<JSONObject>()
        for (i in waypointList.indices) {
            waypointsArray.add(buildRoutePointPayload(waypointList[i]))
        }
        if (waypointIndex != -1) {
            waypointsArray.removeAt(waypointIndex)
        }

        // With no waypoints left, the plain edit-route request is used.
        if (waypointsArray.isNotEmpty()) {
            dataRepository!!.editRouteWithWaypoints(
                this,
                routesFragment.recordID!!,
                waypointsArray,
                routesFragment.recordName!!,
                startDate!!, Constants.RECORD_FETCH_TYPE_ALL,
                routesFragment.routeType!!,
                originObj,
                destinationObj,
                Constants.ROUTE_UPDATE,
                routesFragment.routeOwnerID!!
            )
        } else {
            dataRepository!!.editRoute(
                this,
                routesFragment.recordID!!,
                routesFragment.recordName.toString(),
                startDate!!,
                routesFragment.routeType!!,
                originObj,
                destinationObj,
                Constants.ROUTE_UPDATE,
                routesFragment.routeOwnerID!!
            )
        }
    }

    /**
     * Refreshes the list, closes both pickers, and reports success to the caller of
     * saveOriginDestination.
     */
    override fun editRouteSuccessCallBack(recordsListing: ArrayList<RouteObject>) {

        routesFragment.hideProgress()
        updateRoutesListView(recordsListing, -1)

        // dismiss the favorite place and origin/destination dialog fragments
        RIQFavoritePlaceDialogFragment.getInstance()?.dialog?.dismiss()
        RIQRouteOriginDestinationFragment.instance?.dialog?.dismiss()
        pendingOriginDestinationSaveResult?.invoke(true)
        pendingOriginDestinationSaveResult = null
    }

    /**
     * Stops the pickers' progress, re-enables touches on the route view, and reports failure.
     */
    override fun editRouteFailureCallBack(apiErrorCode: ApiErrorCodes) {

        routesFragment.hideProgress()
        RIQFavoritePlaceDialogFragment.getInstance()?.progress?.visibility = View.GONE
        RIQRouteOriginDestinationFragment.instance?.progress?.visibility = View.GONE
        MainActivity.getMainInstance().isViewOnClickEnabled(routesFragment.view, true)
        pendingOriginDestinationSaveResult?.invoke(false)
        pendingOriginDestinationSaveResult = null
    }

    /**
     * Refreshes the list and reports success to the caller of saveOriginDestination.
     */
    override fun fetchRoutesEditUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        routesFragment.hideProgress()
        updateRoutesListView(recordsListing, -1)
        pendingOriginDestinationSaveResult?.invoke(true)
        pendingOriginDestinationSaveResult = null
    }

    /**
     * Re-enables touches and reports failure to the caller of saveOriginDestination.
     */
    override fun fetchRoutesEditUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesFragment.hideProgress()
        MainActivity.getMainInstance().isViewOnClickEnabled(routesFragment.view, true)
        pendingOriginDestinationSaveResult?.invoke(false)
        pendingOriginDestinationSaveResult = null
    }

    /**
     * Whether check-in actions are allowed now. It is true when today's date in the user's time
     * zone is the route's start date. Otherwise it is true only when now lies between start and
     * end, compared as strings in the API format, with no upper bound when there is no end. A
     * route from 22:00 yesterday to 02:00 today therefore allows check-in at 01:00.
     */
    fun checkTodayOrNot(): Boolean {
        var isToday = true
        val calendar = DateTimeUtil.getCalenderInstance()
        calendar.timeZone = DateTimeUtil.getUserTimeZone()
        val currentDatetime = DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT).format(DateTimeUtil.getDateTimeFromCalender(calendar))
        val currentDate = DateTimeUtil.parseDateString(currentDatetime, Constants.DATE_FORMAT)
        val routeStartTime: String? = routeObjectArrayList[0].start_datetime
        val routeStartDate = DateTimeUtil.parseDateString(routeStartTime, Constants.DATE_FORMAT)
        val routeEndTime: String? = routeObjectArrayList[0].end_datetime
        RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS, "<--- $TAG - routeStartTime: $routeStartTime, routeEndTime: $routeEndTime, currentDatetime: $currentDatetime --->")
        if (currentDate != routeStartDate) {
            isToday = !((currentDatetime.compareTo(routeStartTime!!) < 0) || (routeEndTime != null && currentDatetime.compareTo(
                routeEndTime
            ) > 0))
        }
        return isToday
    }

    /**
     * Starts the route when allowed: the fragment must be attached and shouldStartRoute true. It
     * then needs location services, a context and permission, and sends the start request with a
     * non-mock location fix. Missing permission or GPS asks for it and ends the start-and-check-in
     * flow.
     */
    fun startRouteApi() {
        if (!routesFragment.isAdded) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_NULL_WARN, "<--- $TAG - startRouteApi() skipped: fragment not attached --->")
            return
        }
        if (routesPresenter.shouldStartRoute) {
            if (AppUtil.isLocationServiceEnabled(MainActivity.getMainInstance())) {
                val context = routesFragment.getContext()
                if (context != null) {
                    if (AppUtil.checkLocationPermissions(MainActivity.getMainInstance())) {
                        routesFragment.showProgress()
                        CurrentLocationUtil.getCurrentLocation(context) { location ->
                            if (location != null) {
                                if (!CurrentLocationUtil.isMock(location)) {
                                    // Kept in checkinCheckoutObj, so a start-and-check-in reuses
                                    // these coordinates and the restricted preview can show them.
                                    checkinCheckoutObj.put(Constants.LAT, location.latitude)
                                    checkinCheckoutObj.put(Constants.LON, location.longitude)
                                    RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - start route called --->")
                                    RouteIQLogger.log(1, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- " + TAG + " - current location for start route - " + " lat: " + location.latitude + ", lon: " + location.longitude + ", provider: " + location.provider + ", accuracy: " + location.accuracy + ", time: " + location.time + " --->")
                                    dataRepository?.makeRouteStart(this@RIQRoutesPresenter, recordId, location.latitude, location.longitude)
                                } else {
                                    mockLocationHandling()
                                }
                            } else {
                                errorLocationHandling()
                            }
                        }
                    } else {
                        isFromStartAndCheckin = false
                        AppUtil.checkAndRequestLocationPermissions(context, Constants.LOCATION_PERMISSION_REQUEST_CODE_NO_ACTION)
                    }
                }
            } else {
                isFromStartAndCheckin = false
                MainActivity.getMainInstance().showGpsLocationProviderDialog()
            }
        }
    }

    /**
     * Marks the route in progress locally at once, so the next check-in tap is not asked to start
     * it again. In the start-and-check-in flow it scrolls to the remembered row and, after layout,
     * clicks its check-in button, which updateStopStatus now turns into a direct check-in. If that
     * row has no holder the flow ends and the route reloads; outside the flow it reloads and calls
     * drawNavigationWithList.
     */
    override fun routeStartSuccessCallback(recordId: Long?, status: Boolean?) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - routeStartSuccessCallback --->")
        MainActivity.getMainInstance().navigateTV?.text = RIQStringsConstants.getInstance().NAVIGATE
        routeObjectArrayList[0].routeObjCompletionStatus = RouteStatus.IN_PROGRESS.value
        if (isFromStartAndCheckin) {
            val recyclerView = routesFragment.routesRecyclerView
            recyclerView?.scrollToPosition(startAndCheckinHolderPosition)
            recyclerView?.post {
                RouteIQLogger.log(0, "routeStartSuccessCallback -> ", "<--- " + TAG + " - Visit Outcome feature is enabled but open form in checkin is disabled  --->")
                val checkinRecyclerView = routesFragment.routesRecyclerView
                val viewHolder = checkinRecyclerView?.findViewHolderForAdapterPosition(startAndCheckinHolderPosition)
                if (viewHolder is RIQClassicViewHolder) {
                    val classicViewHolder = viewHolder
                    classicViewHolder.recCheckinFab?.callOnClick()
                } else {
                    isFromStartAndCheckin = false
                    routesFragment.hideProgress()
                    loadingRoutesDetailsList()
                }
            }
        } else {
            routesFragment.hideProgress()
            loadingRoutesDetailsList()
            drawNavigationWithList()
        }
        routesPresenter.shouldStartRoute = false
    }

    override fun routeStartFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- " + TAG + " - routeStartFailureCallback - error: " + apiErrorCode.code + ", desc: " + apiErrorCode.description + " --->")
        routesFragment.hideProgress()
        // On code 813 with route-start restriction on, the origin and the start location are shown
        // on a map preview. Otherwise the settings are refreshed first, and
        // fetchDistanceUnitSuccessCallback decides between preview and toast.
        if (apiErrorCode.code == 813) {
            if (SharedPrefUtil.getBoolean(Constants.RESTRICTED_ROUTE_START_ENABLED_PREF)) {
                openRestrictedActionMapPreviewDialog(routeObjectArrayList[0].origin, checkinCheckoutObj, Constants.ROUTE_START_FAILURE)
            } else {
                checkinFailureErrorMsg = apiErrorCode.description
                isCheckInOrOutFailure = Constants.ROUTE_START_FAILURE
                refreshSettingsApiBG()
            }
        } else {
            ToastUtil.displayFailureMessage(apiErrorCode.description)
        }
        // The route reloads in every failure case.
        loadingRoutesDetailsList()
        isFromStartAndCheckin = false
    }

    /**
     * Checks a stop in or out. In the start-and-check-in flow it checks in at once with the
     * coordinates from startRouteApi, whatever isCheckin says. Otherwise it needs location
     * services, permission and a context, disables the button while locating, and sends a check-in
     * or check-out with a non-mock location fix.
     */
    fun checkinOrcheckoutApi(currentStopRecord: Records, isCheckin: Boolean) {
        RouteIQLogger.log(0, "TEMP_LOGS", "   --->" + TAG + "<---RCFFF direct FFF ->checkinOrcheckoutApi called - isFromStartAndCheckin: " + isFromStartAndCheckin)
        if (isFromStartAndCheckin) {
            currentCheckinCheckoutStopRecord = currentStopRecord
            routesFragment.showProgress()
            enableDiableStopCheckinCTA(false)
            recordToCheckin = currentStopRecord
            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - checkinOrcheckoutApi - isFromStartAndCheckin  makeCheckin called --->")
            dataRepository?.makeCheckin(this@RIQRoutesPresenter, routesPresenter.recordId, currentCheckinCheckoutStopRecord?.stopId!!, checkinCheckoutObj)
        } else {
            if (!AppUtil.isLocationServiceEnabled(MainActivity.getMainInstance())) {
                enableDiableStopCheckinCTA(true)
                MainActivity.getMainInstance().showGpsLocationProviderDialog()
                return
            }
            currentCheckinCheckoutStopRecord = currentStopRecord
            val locationMsg = AppUtil.checkLocationPermissions(MainActivity.getMainInstance())
            val context: Context?
            if (locationMsg) {
                routesFragment.showProgress()
                enableDiableStopCheckinCTA(false)
                context = routesFragment.getContext()
                if (context == null) {
                    enableDiableStopCheckinCTA(true)
                    return
                }
            } else {
                RouteIQLogger.log(0, "TEMP_LOGS", "   --->" + TAG + "<---RCFFF direct FFF ->checkinOrcheckoutApi no permission - enable back checkin cta ")
                enableDiableStopCheckinCTA(true)
                context = routesFragment.getContext()
                if (context != null) { AppUtil.checkAndRequestLocationPermissions(context, Constants.LOCATION_PERMISSION_REQUEST_CODE_NO_ACTION)
                }
                return
            }
            context?.let {
                CurrentLocationUtil.getCurrentLocation(context) { location ->
                    if (location != null) {
                        if (!CurrentLocationUtil.isMock(location)) {
                            checkinCheckoutObj.put(Constants.LAT, location.latitude)
                            checkinCheckoutObj.put(Constants.LON, location.longitude)
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- " + TAG + " - current location for check-in/out - " + " lat: " + location.latitude + ", lon: " + location.longitude + ", provider: " + location.provider + ", accuracy: " + location.accuracy + ", time: " + location.time + " --->")
                            if (isCheckin) {
                                RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - checkinOrcheckoutApi - direct makeCheckin called --->")
                                recordToCheckin = currentStopRecord
                                if (currentCheckinCheckoutStopRecord != null) {
                                    dataRepository?.makeCheckin(this@RIQRoutesPresenter, routesPresenter.recordId, currentCheckinCheckoutStopRecord?.stopId!!, checkinCheckoutObj)
                                }
                            } else {
                                RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - checkinOrcheckoutApi - makeCheckout called --->")
                                if (currentCheckinCheckoutStopRecord != null) {
                                    dataRepository?.makeCheckout(this@RIQRoutesPresenter, routesPresenter.recordId, currentCheckinCheckoutStopRecord?.stopId!!, checkinCheckoutObj)
                                }
                            }
                        } else {
                            mockLocationHandling()
                        }
                    } else { errorLocationHandling()
                    }
                }
            }
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->" + TAG + "<---RCFFF direct FFF ->checkinOrcheckoutApi permission exist getting lcoation do disable cta  ")
        }
    }

    /**
     * Handles a successful check-in. When visit outcome is set to open on check-in, the
     * visit-outcome step is stored in presentVOClosure and runs after the reload below; otherwise
     * a success toast names the stop. When the checked-in stop is known, the route reloads with
     * the manual route end dialog armed for that refresh.
     */
    override fun checkinSuccessCallback(recordId: Long?, status: Boolean?) {
        enableDiableStopCheckinCTA(true)
        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.isEnabled = true

        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - checkinSuccessCallback --->")
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkinSuccessCallback  recordToCheckin ${PlanUtil.isVisitOutComeEnabled}--->")
        if (VOUtil.shouldPresentVisitOutcome() && VOUtil.isVisitOutComeEnabledToOpenonCheckin()) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF VO enabled but checkinSuccessCallback  recordToCheckin --->")
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkinSuccessCallback  presentVOClosure $presentVOClosure--->")
            presentVOClosure = {
                val voRedirectConfig = VOUtil.getVORedirectConfig()
                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,"<--- $TAG -RCF checkinSuccessCallback  show toast and redirect or show form ")
                val inProgressRecord = getInProgressRecord()
                inProgressRecord?.let { stopRecord ->
                    // VO redirect enabled: run the countdown instead of opening the form directly
                    if (voRedirectConfig != null && voRedirectConfig.isEnabled) {
                        showVORedirectCountdownAndExecute(stopRecord, false)
                    } else {
                        currentCheckinCheckoutStopRecord?.let {
                            // Row 1 on a route without an origin is stop 2.
                            var checkInCheckOutStopPosition = it.position
                            //begin location
                            if (routeObjectArrayList[0].origin == null) {
                                checkInCheckOutStopPosition = checkInCheckOutStopPosition!! + 1
                            }
                            ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKIN_SUCCESS, arrayOf(checkInCheckOutStopPosition.toString())))
                        }

                        if (isFromStartAndCheckin) {
                            presentVisitOutcome(stopRecord, false, isFromStartAndCheckin)
                        } else {
                            presentVisitOutcome(stopRecord, false)
                        }
                    }
                }
                presentVOClosure = null
            }
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkinSuccessCallback  out presentVOClosure $presentVOClosure--->")
        }else{
            // VO feature disabled or open on checkin disabled — toast is shown
            currentCheckinCheckoutStopRecord?.let {
                var checkInCheckOutStopPosition = it.position
                //begin location
                if (routeObjectArrayList[0].origin == null) {
                    checkInCheckOutStopPosition = checkInCheckOutStopPosition!! + 1
                }
                ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKIN_SUCCESS, arrayOf(checkInCheckOutStopPosition.toString())))
            }
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkinSuccessCallback  VO not enabled or open form in checkin disabled--->")
        }

        routesFragment.hideProgress()

        // Runs only when the checked-in stop is known; this reload is what later runs
        // presentVOClosure.
        currentCheckinCheckoutStopRecord?.run {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -RCF checkinSuccessCallback  currentCheckinCheckoutStopRecord stopId ${currentCheckinCheckoutStopRecord?.stopId}--->")
            checkManualRouteEndDialogOnNextRefresh = true
            loadingRoutesDetailsList()
        }
        isFromStartAndCheckin = false
    }

    /**
     * Decides how visit outcome opens. The form opens when the plan feature is enabled, the stop
     * has a meeting and fields are configured, or when open-on-check-in is set. Otherwise the
     * in-progress stop is checked out. The form is view-only unless the stop is in progress.
     */
    fun openVisitOutcomeDialog(stopRecord: Records?,routeId:String, stopId:String, stopName:String, checkoutclick: Boolean, isFromStartAndCheckin: Boolean = false) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  routeId --->$routeId, stopId --->$stopId,  stopName -->$stopName , checkoutclick -> $checkoutclick , isFromStartAndCheckin -> $isFromStartAndCheckin ")

        val checkinStatus = stopRecord?.checkinStatus ?: ""
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  stopRecord.checkinStatus --->$checkinStatus")

        val showCheckin = VOUtil.isVisitOutComeEnabledToOpenonCheckin()
        //View-only unless the stop is in progress
        val viewOnlyVisitsScreen = stopRecord?.checkinStatus != StopStatus.IN_PROGRESS.value
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  viewOnlyVisitsScreen --->${!((PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) && PlanUtil.isVisitOutComeEnabled))}")

        val visitOutComeFields = PlanUtil.getVisitOutComeFields()
        val voFieldsNotConfigured = visitOutComeFields == null || visitOutComeFields == "[]"
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  voFieldsNotConfigured --- $voFieldsNotConfigured")

        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  viewOnlyVisitsScreen new  viewonly--->$viewOnlyVisitsScreen" +
                " , openOnCheckin -> ${showCheckin}")

        if (PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) && PlanUtil.isVisitOutComeEnabled &&
            !stopRecord?.integServiceMeetingId.isNullOrEmpty() && !voFieldsNotConfigured) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog A1 openVO in AA ")
            openVO(routeId,stopId,stopName,checkoutclick,checkinStatus,viewOnlyVisitsScreen)
        }else if (showCheckin){
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog A2 showCheckin  Feature not available in plan stop meetingId null  but showCheckin is true  => integServiceMeetingId -> ${stopRecord?.integServiceMeetingId} --->")
            openVO(routeId,stopId,stopName,checkoutclick,checkinStatus,viewOnlyVisitsScreen)
        }else{
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog A3 VO Feature not available in plan or disabled --->")
            val inProgressRecord = getInProgressRecord()
            inProgressRecord?.let {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog A4 CHECKOUT inprogress stop -> ${it.recordName} --->")
                routesPresenter.checkinOrcheckoutApi(it,false)
                return
            }
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  A5 Feature not available in plan stop meetingId -> ${stopRecord?.integServiceMeetingId} --->")
        }

    }

    /**
     * Shows the visit outcome screen with the route, stop, status, whether it came from a
     * checkout, and whether it is view-only. A second screen is not added while one with the same
     * tag exists.
     */
    fun openVO(routeId:String, stopId:String, stopName:String, checkoutclick: Boolean,checkinStatus:String,viewOnlyVisitsScreen : Boolean = false) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF openVisitOutcomeDialog  viewOnlyVisitsScreen --->${!((PlanUtil.isFeatureSupportedinPlan(Constants.VISIT_OUTCOME_FEATURE) && PlanUtil.isVisitOutComeEnabled))}")
        val visitOutcomeFragment = VisitOutcomeFragment()
        val args = Bundle()
        args.putString("ROUTE_ID", routeId)
        args.putString("STOP_ID", stopId)
        args.putString("STOP_NAME", stopName)
        args.putString("CHECKIN_STATUS", checkinStatus)
        args.putBoolean("CHECKOUT_CLICK", checkoutclick)
        args.putBoolean("VIEW_ONLY_VO", viewOnlyVisitsScreen)
        visitOutcomeFragment.arguments = args
        // Use MainActivity's support FragmentManager
        val activity = MainActivity.Companion.getMainInstance()

        val fragmentManager = activity.supportFragmentManager

        // Avoid showing the same fragment multiple times
        if (fragmentManager.findFragmentByTag("VisitOutcomeScreen") == null) {
            visitOutcomeFragment.show(fragmentManager, "VisitOutcomeScreen")
        }
    }

    /**
     * Checks the [VORedirectConfig] and calls the appropriate redirect method.
     *
     * It first logs whether the redirect is enabled in the config. Then, using a `when` statement,
     * it routes to the correct function based on the `redirect_type`. When visit outcome is not
     * to be presented, the in-progress stop is checked out instead.
     *
     * @param stopRecord The [Records] object for the stop.
     */
    fun presentVisitOutcome(
        stopRecord: Records?, checkoutclick: Boolean,
        isFromStartAndCheckin: Boolean = false
    ) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -RCF presentVisitOutcome  VO redirect enabled in config --->${VOUtil.shouldPresentVisitOutcome()} , opening VO directly -${stopRecord?.checkinStatus} - "
        )


        val config = VOUtil.getVORedirectConfig()

        RouteIQLogger.log(
            0,
            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
            "<--- $TAG -RCF presentVisitOutcome  VO redirect enabled in config --->${config?.isEnabled.toString()}"
        )

        // Without a redirect config, or with it switched off, the in-app form opens. Otherwise the
        // configured redirect type chooses the target, and an unknown type also falls back to the
        // form.
        if (VOUtil.shouldPresentVisitOutcome()) {

            if (config == null || !config.isEnabled) {
                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF openVisitOutcomeDialog  viewOnlyVisitsScreen --->${!VOUtil.shouldPresentVisitOutcome()}"
                )

                openVisitOutcomeDialog(
                    stopRecord,
                    routesPresenter.recordId.toString(),
                    stopRecord?.stopId.toString(),
                    stopRecord?.recordName.toString(),
                    checkoutclick,
                    isFromStartAndCheckin
                )

            } else {
                when (config.redirectType) {
                    VORedirectType.CUSTOM_MODULE -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVisitOutcomeDialog  redirect to custom module Case 1--->checkoutclick -> ${checkoutclick}"
                        )
                        openCustomModule(stopRecord, config, checkoutclick)
                    }

                    VORedirectType.OPEN_URL_FIELD -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVisitOutcomeDialog  redirect to open url Case 2--->"
                        )
                        openURLField(stopRecord, config)
                    }

                    VORedirectType.ASSOCIATED_STOP_MEETING -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVisitOutcomeDialog  redirect to associated stop meeting after countdown Case 3--->"
                        )
                        openAssociatedStopMeeting(stopRecord, config, checkoutclick)
                    }

                    VORedirectType.ASSOCIATED_RECORD -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVisitOutcomeDialog  redirect to associated record after countdown Case 3--->"
                        )
                        openAssociatedRecord(stopRecord, config, checkoutclick)
                    }

                    null -> {
                        RouteIQLogger.log(
                            0,
                            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                            "<--- $TAG -RCF openVO > unknown redirect_type: ${config.redirectType} --->"
                        )
                        openVisitOutcomeDialog(
                            stopRecord,
                            routesPresenter.recordId.toString(),
                            stopRecord?.stopId.toString(),
                            stopRecord?.recordName.toString(),
                            checkoutclick,
                            isFromStartAndCheckin
                        )
                    }
                }
            }
        } else {
            this.getInProgressRecord()?.let {
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -RCF openVisitOutcomeDialog A4 CHECKOUT inprogress stop -> ${it.recordName} --->"
                )
                routesPresenter.checkinOrcheckoutApi(it, false)
                return
            } ?: run {
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -RCF openVisitOutcomeDialog  A5 Feature not available in plan stop meetingId -> ${stopRecord?.integServiceMeetingId} --->"
                )
            }
        }
    }

    /**
     * Displays a countdown toast and then executes the VO redirect action.
     *
     * Flow:
     * 1. Show a countdown toast with the seconds remaining before the redirect
     * 2. Update countdown every second
     * 3. After countdown finishes, execute the actual redirect
     *
     * @param stopRecord The [Records] object for the stop
     */
    private fun showVORedirectCountdownAndExecute(
        stopRecord: Records?,
        checkoutclick: Boolean,
    ) {
        // Cancel any existing timer
        voRedirectCountdownTimer?.cancel()

        val mainHandler = Handler(Looper.getMainLooper())


        // Three seconds, with a tick every second.
        voRedirectCountdownTimer = object : CountDownTimer(3000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Convert milliseconds to seconds (rounding up)
                val secondsRemaining =
                    ((millisUntilFinished + 999) / 1000).toInt().coerceAtLeast(1)

                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF VO redirect ---ontick $secondsRemaining seconds remaining --->"
                )

                // 2990 ms left shows 3 and 1995 ms shows 2; coerceAtLeast keeps the display from
                // reaching 0. The checkout flow shows a failure-style countdown, and the check-in
                // flow a success countdown naming the stop.
                if (checkoutclick) {
                    RouteIQLogger.log(
                        0,
                        RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- $TAG -RCF VO redirect  isCheckoutFlow : $secondsRemaining seconds remaining --->"
                    )
                    val message = RIQStringsConstants.getInstance().getMessage(
                        RIQStringsConstants.getInstance().VISIT_OUTCOME_REDIRECTING_COUNTDOWN,
                        arrayOf(secondsRemaining.toString())
                    )
                    mainHandler.post {
                        ToastUtil.displayFailureCountDownMessage(message)
                    }
                } else {
                    RouteIQLogger.log(
                        0,
                        RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- $TAG -RCF VO redirect countdown tick: $secondsRemaining seconds remaining --->"
                    )
                    if (currentCheckinCheckoutStopRecord != null) {
                        var stopNumber =
                            currentCheckinCheckoutStopRecord!!.position
                        // The stop number is the row plus 1 when the route has no origin.
                        if (routeObjectArrayList[0].origin == null) stopNumber.let {
                            stopNumber = stopNumber!! + 1
                        }
                        val message = RIQStringsConstants.getInstance().getMessage(
                            RIQStringsConstants.getInstance().CHECK_IN_SUCCESS_VISIT_OUTCOME_REDIRECTING,
                            arrayOf(
                                stopNumber.toString(),
                                secondsRemaining.toString()
                            )
                        )
                        mainHandler.post {
                            ToastUtil.displaySuccessCountdownMessage(message)
                        }
                    } else {
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- $TAG -RCF VO redirect countdown tick: currentCheckinCheckoutStopRecord is null, cannot show check-in success countdown message --->"
                        )
                    }
                }

                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF VO redirect countdown: $secondsRemaining --->"
                )
            }

            override fun onFinish() {
                // Cleared before the redirect runs. With the redirect enabled, presentVisitOutcome
                // goes straight to the redirect target, so the countdown does not repeat.
                voRedirectCountdownTimer = null
                mainHandler.post {
                    RouteIQLogger.log(
                        0,
                        RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- $TAG -VOR_logs showVORedirectCountdownAndExecute VO redirect countdown finished, executing redirect action checkoutclick -> $checkoutclick--->"
                    )
                    // Execute the redirect after countdown finishes
                    presentVisitOutcome(stopRecord, checkoutclick)
                }
            }
        }.start()
    }

    /**
     * Displays a countdown toast asking to fill the visit outcome and check out before
     * ending the route, then executes the VO redirect action as a checkout.
     *
     * Flow:
     * 1. Show a countdown toast with the seconds remaining before the redirect
     * 2. Update countdown every second
     * 3. After countdown finishes, execute the actual redirect
     *
     * @param stopRecord The [Records] object for the stop
     */
    fun showVORedirectEndRouteCountdown(
        stopRecord: Records?,
    ) {
        // Cancel any existing timer
        voEndRedirectCountdownTimer?.cancel()

        val mainHandler = Handler(Looper.getMainLooper())


        voEndRedirectCountdownTimer = object : CountDownTimer(3000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Convert milliseconds to seconds (rounding up)
                val secondsRemaining =
                    ((millisUntilFinished + 999) / 1000).toInt().coerceAtLeast(1)

                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF VO redirect ---ontick $secondsRemaining seconds remaining --->"
                )


                    // Two message templates are joined and then filled with the seconds left.
                    val message = RIQStringsConstants.getInstance().getMessage(
                        RIQStringsConstants.getInstance().FILL_VO_AND_CHECK_OUT_BEFORE_END +  RIQStringsConstants.getInstance().REDIRECTING_IN,
                        arrayOf(secondsRemaining.toString())
                    )
                    mainHandler.post {
                        ToastUtil.displayFailureCountDownMessage(message)
                    }

                RouteIQLogger.log(
                    0,
                    RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- $TAG -RCF VO redirect countdown: $secondsRemaining --->"
                )
            }

            override fun onFinish() {
                voEndRedirectCountdownTimer = null
                mainHandler.post {
                    RouteIQLogger.log(
                        0,
                        RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- $TAG -VOR_logs showVORedirectCountdownAndExecute VO redirect countdown finished, executing redirect action checkoutclick ->  --->"
                    )
                    // Execute the redirect after countdown finishes
                    presentVisitOutcome(
                        stopRecord,
                        checkoutclick = true,
                    )
                }
            }
        }.start()
    }

    /**
     * Opens the custom CRM module as defined in the config.
     */
    fun openCustomModule(
        stopRecord: Records?,
        voRedirectConfig: VORedirectConfig,
        checkoutclick: Boolean
    ) {
        // Without a target module nothing happens.
        val moduleName = voRedirectConfig.moduleName
        if (moduleName.isNullOrEmpty()) {
            RouteIQLogger.log(
                0,
                RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                "<--- $TAG -RCF openCustomModule > module_name not configured checkoutclick -> ${checkoutclick}--->"
            )
            return
        }
        RouteIQLogger.log(
            0,
            RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
            "<--- $TAG - openCustomModule > moduleName: $moduleName, layoutId: ${voRedirectConfig.layoutId}, autofillField: ${voRedirectConfig.integServiceFieldIdToAutofill} --->"
        )
        // The prefill JSON maps the configured autofill field to the stop's meeting id; it stays
        // an empty object when either is missing.
        val preFilledDataMap = HashMap<String, String>()
        // Autofill logic
        val autofillField = voRedirectConfig.integServiceFieldIdToAutofill
        val meetingId = stopRecord?.integServiceMeetingId
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -RCF openCustomModule > autofillField: $autofillField, meetingId: $meetingId --->"
        )

        if (!autofillField.isNullOrEmpty()) {
            if (!meetingId.isNullOrEmpty()) {
                preFilledDataMap[autofillField] = meetingId
            }
        }

        val preFilledData = GsonPreferenceUtil.gson.toJson(preFilledDataMap)
        // The callback meta records route, stop, row position, the ADD operation, and whether this
        // is a checkout. It is saved before the app hands over to the CRM app, and stopRecord and
        // its position must not be null.
        val callbackMeta = VORedirectCallbackMeta(
            routeID = routesPresenter.recordId.toString(),
            stopID = stopRecord?.stopId.toString(),
            stopPosition = stopRecord?.position!!,
            operation = CRMOperation.ADD.value,
            isCheckoutFlow =checkoutclick
        )

        VORedirectCallbackHandler.savePendingCallback(callbackMeta)
        RIQDeeplinkIntent.getInstance().redirectToCrmAppWithMeta(
            moduleName,
            null,
            CRMOperation.ADD,
            callbackMeta,
            voRedirectConfig.layoutId,
            preFilledData
        )
    }

    /**
     * Asks the API for this stop's visit-outcome redirect and opens its URL in a browser. It needs
     * the configured field name and an internet connection. A missing URL, or the text "null",
     * gives a toast naming the field.
     */
    private fun openURLField(stopRecord: Records?, voRedirectConfig: VORedirectConfig) {
        val fieldApiName = voRedirectConfig.fieldAPIName
        if (!fieldApiName.isNullOrEmpty()) {
            if (!RIQNetworkUtil.getInstance(MainActivity.mainInstance).isConnectedToInternet()) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_INTERNET_CONNECTION)
                return
            }
            routesFragment.showProgress()
            DataRepository().getVisitOutComeValues(object : DataSource.GetVisitOutcomeFieldsCallBack {
                override fun getVisitOutcomeFieldsSuccessCallback(visitOutcomeFieldsMeta: VisitOutcomeFieldsMetaData) {
                    routesFragment.hideProgress()
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > API success, looking for field: $fieldApiName --->")

                    // check redirect and then extract the url from it
                    val redirect = visitOutcomeFieldsMeta.redirect
                    val url = redirect?.url
                    if (url == "null" || url == null || url.isEmpty()) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > url value not found for field: $fieldApiName --->")
                        ToastUtil.displayFailureMessage(
                            RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VO_URL_EMPTY, fieldApiName ?: "")
                        )
                    } else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > opening url: $url --->")
                        RIQDeeplinkIntent.getInstance().loadBrowserIntent(url)
                    }
                }

                override fun getVisitOutcomeFieldsFailureCallback(apiErrorCode: ApiErrorCodes) {
                    routesFragment.hideProgress()
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > API failed: ${apiErrorCode.description} --->")
                    ToastUtil.displayFailureMessage(apiErrorCode.description)
                }
            }, this.routesPresenter.recordId.toString(), stopRecord?.stopId.toString())
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openURLField > field_api_name is null --->")
        }
    }

    /**
     * Opens the stop's meeting in the events module of the CRM app. EDIT is used only when the
     * config asks for EDIT and the stop is in progress; otherwise VIEW. The callback meta is saved
     * first.
     */
    private fun openAssociatedStopMeeting(stopRecord: Records?, voRedirectConfig: VORedirectConfig, checkoutclick : Boolean) {
        val stopMeetingID = stopRecord?.integServiceMeetingId
        if (!stopMeetingID.isNullOrEmpty()) {
            val moduleMeta = MainPresenter.getModulesMetaPresenter().getModuleFor(MainPresenter.getModulesMetaPresenter().getModId(Constants.DEF_MOD_ID_EVENTS))
            val crmModuleName = moduleMeta?.crmModuleName
            if (!crmModuleName.isNullOrEmpty()) {
                val redirectPage = voRedirectConfig.redirectPage


                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > redirectPage from config: $redirectPage" + " , " + stopRecord?.checkinStatus + "--->")
                val operation = if (redirectPage == "EDIT" && stopRecord?.checkinStatus == StopStatus.IN_PROGRESS.value) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- " + TAG + " -RCF openAssociatedStopMeeting > stop is in progress and redirectPage is EDIT, allowing EDIT operation --->"
                    )
                    CRMOperation.EDIT
                } else {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                        "<--- " + TAG + " -RCF openAssociatedStopMeeting > stop is in progress and redirectPage is VIEW, allowing VIEW operation --->"
                    )
                    CRMOperation.VIEW
                }
                val meta = VORedirectCallbackMeta(this.routesPresenter.recordId.toString(), stopRecord?.stopId.toString(), stopRecord?.position!!, operation.value, checkoutclick)
                VORedirectCallbackHandler.savePendingCallback(meta)
                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > crmModuleName: $crmModuleName, meetingId: $stopMeetingID, operation: ${operation.value} --->")
                RIQDeeplinkIntent.getInstance().redirectToCrmAppWithMeta(crmModuleName, stopMeetingID.toLongOrNull(), operation, meta)
            } else {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > Events crmModuleName not found --->")
            }
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > stopMeetingID (integServiceMeetingId) not found --->")
        }
    }

    /**
     * Opens the stop's own CRM record in its module in the same way. An address stop gets a
     * warning toast and carries on; a stop without a CRM record id stops here.
     */
    private fun openAssociatedRecord(stopRecord: Records?, voRedirectConfig: VORedirectConfig, checkoutclick: Boolean) {
        val redirectPage = voRedirectConfig.redirectPage
        val moduleMeta = MainPresenter.getModulesMetaPresenter().getModuleFor(stopRecord?.moduleId)
        val crmModuleName = moduleMeta?.crmModuleName
        if(stopRecord?.isAddress == true){
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.VO_NOT_SUPPPORTED_FOR_ADDRESS_STOPS)
        }
        if (!crmModuleName.isNullOrEmpty()) {
            val crmRecordId = stopRecord?.crmRecordID
            if(crmRecordId == null){
                RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedRecord > crmRecordID not found for stop --->")
                return
            }
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedStopMeeting > redirectPage from config: $redirectPage" + " , " + stopRecord?.checkinStatus + "--->")
            val operation = if (redirectPage == "EDIT" && stopRecord?.checkinStatus == StopStatus.IN_PROGRESS.value) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- " + TAG + " -RCF openAssociatedStopMeeting > stop is in progress and redirectPage is EDIT, allowing EDIT operation --->"
                )
                CRMOperation.EDIT
            } else {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW,
                    "<--- " + TAG + " -RCF openAssociatedStopMeeting > stop is in progress and redirectPage is VIEW, allowing VIEW operation --->"
                )
                CRMOperation.VIEW
            }

            // meta describing this redirect, saved as a pending callback
            val meta = VORedirectCallbackMeta(this.routesPresenter.recordId.toString(), stopRecord?.stopId.toString(), stopRecord.position!!, operation.value, checkoutclick)
            VORedirectCallbackHandler.savePendingCallback(meta)
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedRecord > redirectPage: $redirectPage, crmModuleName: $crmModuleName, crmRecordId: $crmRecordId, operation: ${operation.value} --->")
            RIQDeeplinkIntent.getInstance().redirectToCrmAppWithMeta(crmModuleName, crmRecordId, operation, meta)
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_VISIT_OUTCOME_REDIRECT_FLOW, "<--- " + TAG + " -RCF openAssociatedRecord > stop module crmModuleName not found for moduleId: ${stopRecord?.moduleId} --->")
        }
    }

    /**
     * Check-in failed: hides the row's attach button, re-enables check-in, and hides progress.
     * Code 807 with restricted check-in on shows the stop and location on a map preview; with it
     * off, settings are refreshed first. Other codes show the API message. A start-and-check-in
     * flow ends with a reload.
     */
    override fun checkinFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " -RCF route checkinFailureCallback  --->" + currentCheckinCheckoutStopRecord?.position.toString())

        this.currentSelectedHolderForCheckinOrOut!!.recAttach.visibility = View.INVISIBLE
        routesFragment.hideProgress()
        enableDiableStopCheckinCTA(true)

        RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV, "route checkinFailureCallback -->" + apiErrorCode.code
            + "--->")
        this.checkinFailureErrorMsg = apiErrorCode.description
        when (apiErrorCode.code) {
            807 -> {
                isCheckInOrOutFailure = Constants.CHECK_IN_FAILURE
                if (SharedPrefUtil.getBoolean(Constants.RESTRICTED_CHECKIN_ENABLED_PREF)) {
                    routesFragment.hideProgress()
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV, "route checkinFailureCallback -->Show Preview--->")
                    openRestrictedActionMapPreviewDialog(currentCheckinCheckoutStopRecord, checkinCheckoutObj, Constants.CHECK_IN_FAILURE)
                } else {
                    refreshSettingsApiBG()
                }
            }
            else -> {
                routesFragment.hideProgress()
                ToastUtil.displayFailureMessage(checkinFailureErrorMsg ?: RIQStringsConstants.instance.ERROR_OCCURED)
            }
        }

        if (isFromStartAndCheckin) {
            isFromStartAndCheckin = false
            loadingRoutesDetailsList()
        }
    }

    /**
     * Refreshes settings. The answer arrives in fetchDistanceUnitSuccessCallback or its failure
     * counterpart, which then use isCheckInOrOutFailure and checkinFailureErrorMsg.
     */
    fun refreshSettingsApiBG() {
        dataRepository?.getMetricSystem(this)
    }

    /**
     * Opens the map preview for a failed restricted action. Extras are added only when there is a
     * target and a location; otherwise the activity starts without them. The target must have
     * coordinates.
     */
    fun openRestrictedActionMapPreviewDialog(targetRecord: Records?, locationObj: JSONObject,  failureType: String){
        val intent = Intent(routesFragment.context, CheckinMapPreviewDialogActivity::class.java)
        val bundle = Bundle()
        if(targetRecord != null && locationObj.length() != 0){
            bundle.putDouble(Constants.CHECKIN_CURRENT_LOCATION_LAT,locationObj.get(Constants.LAT) as Double)
            bundle.putDouble(Constants.CHECKIN_CURRENT_LOCATION_LON,locationObj.get(Constants.LON) as Double)
            bundle.putDouble(Constants.CHECKIN_STOP_LOCATION_LAT,targetRecord.lat!!)
            bundle.putDouble(Constants.CHECKIN_STOP_LOCATION_LON,targetRecord.lon!!)
            bundle.putString(Constants.CHECKIN_RECORD_NAME_ARG, (targetRecord.recordName))
            bundle.putString(Constants.CHECKIN_RECORD_POS_ARG, (targetRecord.position).toString())
            bundle.putString(Constants.CHECKIN_RECORD_TYPE, Constants.ROUTE_TYPE)
            bundle.putString(Constants.CHECK_IN_OR_CHECK_OUT_FAILURE,failureType)
            bundle.putBoolean(Constants.CHECKIN_TARGET_IS_ORIGIN, targetRecord.isOrigin)
            bundle.putBoolean(Constants.CHECKIN_TARGET_IS_DESTINATION, targetRecord.isDestination)

            intent.putExtras(bundle)
        }
        routesFragment.launcher?.launch(intent)
    }

    /**
     * Stores the refreshed distance unit and explore area limit, then checks the refreshed
     * preference for the recorded failure. CHECK_OUT_FAILURE reads
     * RESTRICTED_CHECKOUT_ENABLED_PREF and previews the check-out stop with checkinCheckoutObj; a
     * route end uses the destination and routeEndLocationObj. With the preference off, or no
     * failure recorded, the saved error is shown.
     */
    override fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
        MainActivity.nearMeUnit = SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)
        MainActivity.explorePresenter.customAreaLimit = settingsMeta.maxBoundingBoxArea?: Constants.EXPLORE_DEFAULT_AREA_METERS
        routesFragment.hideProgress()
        val (prefKey, targetRecord, locationObj) = when (isCheckInOrOutFailure) {
            Constants.CHECK_IN_FAILURE -> Triple(Constants.RESTRICTED_CHECKIN_ENABLED_PREF, currentCheckinCheckoutStopRecord, checkinCheckoutObj)
            Constants.CHECK_OUT_FAILURE -> Triple(Constants.RESTRICTED_CHECKOUT_ENABLED_PREF, currentCheckinCheckoutStopRecord, checkinCheckoutObj)
            Constants.ROUTE_START_FAILURE -> Triple(Constants.RESTRICTED_ROUTE_START_ENABLED_PREF, routeObjectArrayList[0].origin, checkinCheckoutObj)
            Constants.ROUTE_END_FAILURE -> Triple(Constants.RESTRICTED_ROUTE_END_ENABLED_PREF, routeObjectArrayList[0].destination, routeEndLocationObj)
            else -> Triple(null, null, null)
        }
        if((prefKey != null) && SharedPrefUtil.getBoolean(prefKey)){
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,"Route fetchDistanceUnitSuccessCallback -->Show Preview after settings fetch--->")
            openRestrictedActionMapPreviewDialog(targetRecord, locationObj?:JSONObject(), isCheckInOrOutFailure!!)
        }
        else {
            ToastUtil.displayFailureMessage(checkinFailureErrorMsg ?: RIQStringsConstants.instance.ERROR_OCCURED)
        }
    }

    /**
     * Falls back to the saved error message, or a generic one.
     */
    override fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->" + TAG + "<---  fetchDistanceUnitFailureCallback() > apiErrorCode - "+apiErrorCode+"--->")
        routesFragment.hideProgress()
        ToastUtil.displayFailureMessage(checkinFailureErrorMsg ?: RIQStringsConstants.instance.ERROR_OCCURED)
    }

    /**
     * Re-enables the end button and shows a toast with the stop number, worded for visit outcome
     * after a save-and-checkout. It then dims the check-in button and reloads with the manual
     * route end dialog armed.
     */
    override fun checkoutSuccessCallback(recordId: Long?, status: Boolean?) {
        RouteIQLogger.log(0, TAG, "<----RCP checkoutSuccessCallback  --->")
        MainActivity.mainInstance.endRouteBtn?.isClickable = true
        var posCurrent = 0

        if (currentCheckinCheckoutStopRecord != null) {
            posCurrent = currentCheckinCheckoutStopRecord?.position!!
            if(routeObjectArrayList[0].origin == null)
                posCurrent += 1

            RouteIQLogger.log(0, TAG, "<--- RCP -  else checkoutSuccessCallback()  - toast - refresh if pos  --> $posCurrent")
            if(routesFragment.saveVOAndCheckoutSuccess)
                ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS, arrayOf(posCurrent.toString())))
            else
                ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKOUT_SUCCESS, arrayOf(posCurrent.toString())))
        }
        //checkout done fab alapha to 0.5
        currentSelectedHolderForCheckinOrOut?.recCheckinFab?.alpha = 0.5f
        routesFragment.hideProgress()

        checkManualRouteEndDialogOnNextRefresh =true
        loadingRoutesDetailsList()
        RouteIQLogger.log(0, TAG, "<--- RCP - checkoutSuccessCallback()  toast  --> $posCurrent")

    }

    /**
     * Code 811 is handled like a restricted check-in failure. Code 808 starts the visit-outcome
     * redirect countdown in checkout mode when visit outcome and its redirect are enabled, and
     * otherwise only logs. Other codes show the message. saveVOAndCheckoutSuccess is reset in
     * every case.
     */
    override fun checkoutFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesFragment.hideProgress()
        enableDiableStopCheckinCTA(true)
        checkinFailureErrorMsg = apiErrorCode.description
        routesFragment.saveVOAndCheckoutSuccess = false

        // checkout rejected by the location restriction
        if(apiErrorCode.code == 811){
            isCheckInOrOutFailure = Constants.CHECK_OUT_FAILURE
            if(SharedPrefUtil.getBoolean(Constants.RESTRICTED_CHECKOUT_ENABLED_PREF) ){
                routesFragment.hideProgress()
                RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,"route checkinFailureCallback -->Show Preview--->")
                openRestrictedActionMapPreviewDialog(currentCheckinCheckoutStopRecord, checkinCheckoutObj!!, Constants.CHECK_OUT_FAILURE)
            }
            else {
                refreshSettingsApiBG()
            }
        }
        // visit outcome needed before checkout
        else if(apiErrorCode.code == 808){
            routesFragment.hideProgress()
            val vORedirectConfig = VOUtil.getVORedirectConfig()
            val isVORedirectEnabled = vORedirectConfig != null && vORedirectConfig.isEnabled == true
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkoutFailureCallback  VO redirect enabled in config --->$isVORedirectEnabled")
            if(VOUtil.shouldPresentVisitOutcome() && isVORedirectEnabled) {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -RCF checkoutFailureCallback  redirecting to VO as per config --->")
                currentCheckinCheckoutStopRecord?.let {
                    showVORedirectCountdownAndExecute(it, true)
                }
            }
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,"route checkoutFailureCallback -->- mobile validation missed and api failed  Show Api error message  .--->")
        }
        else {
            routesFragment.hideProgress()
            ToastUtil.displayFailureMessage(checkinFailureErrorMsg ?: RIQStringsConstants.instance.ERROR_OCCURED)
        }
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - checkoutFailureCallback  --->")
    }

    /**
     * Confirms a force checkout. An admin checking out their own route sees the admin text;
     * otherwise the text names the route owner, or a blank when unknown. Confirm runs
     * performForceCheckout.
     */
    fun showForceCheckoutConfirmation(stopRecord: Records, routeOwnerName: String?, routeOwnerId: String?) {

        val title = RIQStringsConstants.instance.FORCE_CHECKOUT
        RouteIQLogger.log(0, TAG, " --->$TAG<--- showForceCheckoutConfirmation() ~ routeOwnerId: $routeOwnerId, routeOwnerName: $routeOwnerName")
        val message = if(routeOwnerId != null && routeOwnerId == AppUtil.userID && AppUtil.isAdminUser())
            RIQStringsConstants.instance.FORCE_CHECKOUT_ALERT_ADMIN_DESC
        else
            RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.FORCE_CHECKOUT_ALERT_DESC, arrayOf(routeOwnerName?:" "))

        RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)?.showAlertDialog(
            object : RIQAlertDialogUtil.onClickListener {
                override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                    RouteIQLogger.log(0, "RIQ_FLOW_LOGS", " --->$TAG<--- showForceCheckoutConfirmation() ~ onPositiveBtnClick ~ message: $message")
                    dialogInterface.dismiss()
                    performForceCheckout(stopRecord)
                }

                override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                    dialogInterface.dismiss()
                }
            },
            title,
            message,
            RIQStringsConstants.instance.CHECKOUT,
            RIQStringsConstants.instance.CANCEL,
            null,
            false
        )
    }

    /**
     * Needs the stop id; without it an error toast appears and nothing is sent.
     */
    private fun performForceCheckout(stopRecord: Records) {
        val routeId = routesPresenter.recordId
        val stopId = stopRecord.stopId ?: run {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION," --->$TAG<--- performForceCheckout() ~ stopId is null")
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ERROR_OCCURED)
            return
        }

        RouteIQLogger.log(0, "RIQ_FLOW_LOGS"," --->$TAG<--- performForceCheckout() ~ routeId: $routeId, stopId: $stopId, stopName: ${stopRecord.recordName}")

        routesFragment.showProgress()
        currentCheckinCheckoutStopRecord = stopRecord
        stopForceCheckoutAPI = StopForceCheckoutAPI()
        stopForceCheckoutAPI?.makeForceCheckout(this, routeId, stopId)
    }

    /**
     * The toast reads like a normal checkout for an admin on their own route and names the owner
     * otherwise; then the route reloads.
     */
    override fun forceCheckoutSuccessCallback(recordId: Long?, status: Boolean?) {
        RouteIQLogger.log(0, TAG, "<--- RCP forceCheckoutSuccessCallback --->")
        routesFragment.hideProgress()

        val routeOwnerId = routeObjectArrayList[0].routeOwnerID
        val routeOwnerName = routeObjectArrayList[0].routeOwnerName

        RouteIQLogger.log(0, TAG, " --->$TAG<--- showForceCheckoutConfirmation() ~ routeOwnerId: $routeOwnerId, routeOwnerName: $routeOwnerName")

        val message = if(routeOwnerId != null && routeOwnerId == AppUtil.userID && AppUtil.isAdminUser()) {
            var posCurrent = 0
            if (currentCheckinCheckoutStopRecord != null) {
                posCurrent = currentCheckinCheckoutStopRecord?.position ?: 0
                if(routeObjectArrayList[0].origin == null)
                    posCurrent += 1
            }
            RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKOUT_SUCCESS, arrayOf(posCurrent.toString()))
        }
        else{
            RouteIQLogger.log(0, TAG,"<--- RCP forceCheckoutSuccessCallback FORCE_CHECKOUT_SUCCESS  --->")
            RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.FORCE_CHECKOUT_SUCCESS, arrayOf(routeOwnerName?:" "))
        }

        ToastUtil.displaySuccessMessage(message)

        //refresh route
        loadingRoutesDetailsList()
    }

    /**
     * Shows the API's reason, or a generic error.
     */
    override fun forceCheckoutFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, TAG, "<--- RCP forceCheckoutFailureCallback ~ code: " + apiErrorCode.code + ", reason: " + apiErrorCode.description + " --->")
        routesFragment.hideProgress()
        ToastUtil.displayFailureMessage(apiErrorCode.description ?: RIQStringsConstants.getInstance().ERROR_OCCURED)
    }

    /**
     * Handles the stop's popup menu. Items are told apart by title and act on the row at
     * selectedPosition. Any exception, for example from a stale selectedPosition, is logged and
     * the click still counts as handled. Only the visit-outcome warning returns false.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onMenuItemClick --->")
        try {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - onMenuItemClick  B--->" + routesRecordList[selectedPosition].toString()
            )
            val routesRecord = routesRecordList[selectedPosition]
            // Menu actions are matched by their displayed title
            if (item.toString() == RIQStringsConstants.getInstance().OPEN_STOP_MEETING) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - Open Stop Meeting onMenuItemClick --->")
                if (routesRecord.integServiceMeetingId != null) {
                    crmDeepLinktoViewMeetingRecordOrRoute(routesRecord.integServiceMeetingId!!)
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().VISIT_OUTCOME) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - Open Visit Outcome Meeting onMenuItemClick --->")

                val voRedirectConfig = VOUtil.getVORedirectConfig()
                val isConfigEnabled = voRedirectConfig?.isEnabled ?: false
                val redirectType = voRedirectConfig?.redirectType

                // A custom-module redirect needs the stop to be in progress; otherwise a warning
                // explains why, by whether the stop is planned, skipped, or past check-out.
                if (isConfigEnabled && redirectType == VORedirectType.CUSTOM_MODULE && routesRecord.checkinStatus != StopStatus.IN_PROGRESS.value) {
                    val msg = if (routesRecord.checkinStatus == StopStatus.PLANNED.value) {
                        RIQStringsConstants.getInstance().VO_AFTER_CHECK_IN
                    } else if (routesRecord.checkinStatus == StopStatus.SKIPPED.value) {
                        RIQStringsConstants.getInstance().VO_FOR_SKIPPED
                    } else {
                        RIQStringsConstants.getInstance().VO_BEFORE_CHECK_OUT
                    }
                    ToastUtil.displayWarningMessage(msg)
                    return false
                }

                // If an outcome was already saved for this stop, the user is asked before adding
                // another.
                if (isConfigEnabled && redirectType == VORedirectType.CUSTOM_MODULE) {
                    val lastSavedTime = VORedirectCallbackHandler.getVORedirectTime(routesRecord.stopId.toString())
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- $TAG - Visit Outcome redirect config is for CUSTOM_MODULE and enabled, lastSaved time for stopId ${routesRecord.stopId} is $lastSavedTime --->"
                    )

                    if (lastSavedTime != null) {
                        showAddAnotherVOConfirmation(routesRecord, lastSavedTime, false)
                    } else {
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- $TAG - Visit Outcome redirect config is for CUSTOM_MODULE and enabled, but no lastSaved time found for stopId ${routesRecord.stopId} --->"
                        )
                        presentVisitOutcome(routesRecord, false)
                    }
                } else {
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- $TAG - Visit Outcome redirect config is either not enabled or not for CUSTOM_MODULE, opening VO directly --->"
                    )
                    presentVisitOutcome(routesRecord, false)
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().ADD_NEXT_STOP) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - ADD NEXT STOP onMenuItemClick --->")
                val routeEditableUtil = RouteEditableUtil()
                if (routeEditableUtil.handleAddNextStopAction(
                        routeObjectArrayList[0]
                    )
                ) {
                    addStop(currentSelectedHolder!!, selectedPosition)
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().EDIT) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - EDIT onMenuItemClick --->")
                val routeEditableUtil = RouteEditableUtil()
                if (routeEditableUtil.handleStopEditable(
                        routeObjectArrayList[0],
                        routesRecord
                    )
                ) {
                    recEdit(currentSelectedHolder!!, selectedPosition)
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().DELETE) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - DELETE onMenuItemClick")
                val routeEditableUtil = RouteEditableUtil()
                if (routeEditableUtil.handleStopDeletable(
                        routeObjectArrayList[0],
                        routesRecord
                    )
                ) {
                    var pointName: String = if (routesRecordList[selectedPosition].recordName != null) {
                        RIQStringsConstants.getInstance().getMessage(
                            RIQStringsConstants.getInstance().DELETE_STOP_WARNING,
                            routesRecordList[selectedPosition].recordName.toString().truncateToMaxLength(
                                Constants.MAX_STOP_NAME_LENGTH
                            )
                        )
                    } else {
                        RIQStringsConstants.getInstance().getMessage(
                            RIQStringsConstants.getInstance().DELETE_STOP_WARNING,
                            " - "
                        )
                    }

                    RIQAlertDialogUtil.getInstance(MainActivity.mainInstance).showAlertDialog(
                        this,
                        pointName,
                        RIQStringsConstants.getInstance().REMOVE,
                        RIQStringsConstants.getInstance().CANCEL, null, false
                    )
                }
            } else if (item.toString() == RIQStringsConstants.getInstance().NAVIGATE_FOLLOWING_STOPS) {
                // Waze users are told it takes only one stop.
                if (RIQNavigationUtil.getSelectedNavAppId() == Constants.NAV_APP_WAZE) {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().WAZE_SINGLE_STOP_INFO)
                    return true
                }
                routesRecord.position = selectedPosition
                val isInProgress =
                    routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value
                RoutesUtil().stopsNavigationFrom(routesRecordList, routesRecord, selectedPosition, isInProgress)
            } else if (item.toString() == RIQStringsConstants.getInstance().FORCE_CHECKOUT) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - FORCE_CHECKOUT onMenuItemClick --->")
                showForceCheckoutConfirmation(routesRecord, routeObjectArrayList[0].routeOwnerName, routeObjectArrayList[0].routeOwnerID)
            } else {
                // The remaining item is stop info. Its record details are fetched unless a details
                // fragment with that tag is already attached.
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - ELSE onMenuItemClick")

                // calls record details API
                if (routesRecordList[selectedPosition].recordName != null) {
                    routesView.showProgress()
                    recordDetailsFragment = RIQRecordDetailsFragment()
                    MainActivity.mainPresenter.setDetailsFragment(recordDetailsFragment)
                    //fetch details now
                    if (MainActivity.mainInstance.supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment") == null) {
                        if (recordDetailsFragment != null) {
                            var dataRepository = DataRepository()
                            dataRepository.fetchRecordDetails(
                                this,
                                routesRecordList[selectedPosition].recordID, routesRecordList[selectedPosition].moduleId!!,
                                Constants.Companion.RECORD_FETCH_TYPE_ENTITYDETAIL
                            )
                        }
                    }
                } else {
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- $TAG - onMenuItemClick ${routesRecordList[selectedPosition].recordName}--->"
                    )
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - DELETE onMenuItemClick - getRecord exception ${e.localizedMessage}->")
        }
        return true
    }

    /**
     * Asks whether to add another visit outcome, naming the last save time in the user's format;
     * yes runs onAddAnotherVOConfirmed.
     */
    fun showAddAnotherVOConfirmation(stopRecord: Records, lastSavedDate: Long, checkout: Boolean) {
        val userPrefTime = DateTimeUtil.convertToUserPrefTimeDate(lastSavedDate)
        val descStr = RIQStringsConstants.getInstance().formatStringWithParams(RIQStringsConstants.getInstance().ADD_ANOTHER_VO_ALERT_DESC, userPrefTime)
        try {
            RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)
                .showAlertDialog(
                    object : RIQAlertDialogUtil.onClickListener{
                        override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                            dialogInterface.dismiss()
                            RouteIQLogger.log(
                                0,
                                "RIQ_DATA",
                                "<--- $TAG - onPositiveBtnClick - ADD_ANOTHER_VO_ALERT_YES clicked  onAddAnotherVOConfirmed  to show presentVisitOutcome-> inprogressRecord $inprogressRecord"
                            )
                            onAddAnotherVOConfirmed(stopRecord, checkout = checkout)
                        }

                        override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                            dialogInterface.dismiss()
                        }

                    }, RIQStringsConstants.getInstance().ADD_ANOTHER_VO_ALERT_TITLE, descStr, RIQStringsConstants.getInstance().ADD_ANOTHER_VO_ALERT_YES,
                    RIQStringsConstants.getInstance().CANCEL, null, false
                )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<---" + "showAlertToStartRouteBeforeCheckin --> " + e + "}")
        }
    }

    fun onAddAnotherVOConfirmed(stopRecord: Records, checkout: Boolean) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG - onAddAnotherVOConfirmed - user confirmed to add another VO, showing presentVisitOutcome --->"
        )
        presentVisitOutcome(stopRecord, checkout)
    }

    /**
     * Opens the add-stop dialog for a stop placed after this row. The target is normally 1 after
     * the origin row; for other rows it is the displayed number plus 1, so row 2 becomes 3 with an
     * origin and 4 without. The base time is the origin start, the stop's meeting end, or
     * addWaypoint's defaults.
     */
    fun addStop(classicVH: RIQClassicViewHolder, position: Int) {
        var pos = position
        if (routeObjectArrayList[0].origin == null) {
            pos += 1
        }
        val record = routesRecordList[position]
        if (position == routesRecordList.size - 1) {
            if (!(routeObjectArrayList[0].destination == null && !routeObjectArrayList[0].destination!!.isEmptyDestination)) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - addStop()  -- stopRecord destination  --->")
                return
            }
        }
        // The new stop goes right after the selected row
        val paramPosition = if (position == 0 && routeObjectArrayList[0].origin != null)
            classicVH.adapterPosition + 1
        else pos + 1
        try {
            if (position == 0 && routeObjectArrayList[0].origin != null) {
                if (record.originStartDateTime != null) {
                    showAddpointFragment(paramPosition, record.originStartDateTime!!)
                }
            } else {
                if (record.meetingEndDatetime == null) {
                    addWaypoint(paramPosition)
                } else {
                    showAddpointFragment(paramPosition, record.meetingEndDatetime!!)
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->" + TAG + "<---  addStop().setOnClick() ~ routeObjectArrayList[0] origin is non null > " + e + " --->")
        }
    }

    /**
     * Opens the matching editor: the start-point dialog for the origin row, the end-point dialog
     * for the last row when a destination exists, and the stop editor with the displayed number
     * for any other row.
     */
    fun recEdit(classicVH: RIQClassicViewHolder, position: Int) {
        var pos = position
        if (routeObjectArrayList[0].origin == null) {
            pos += 1
        }
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - recEdit  -- destination clicked--->$position")
        val routesRecord = routesRecordList[position]
        if (position == 0 && routeObjectArrayList[0].origin != null) {
            originRecord = routesRecord
            showEditOriginDestinationDialog(routesRecord, Constants.ORIGIN, Constants.EDIT)
        } else if (position == routesRecordList.size - 1 && routeObjectArrayList[0].destination != null) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - recEdit  -- destination clicked--->")
            showEditOriginDestinationDialog(
                routesRecord,
                Constants.DESTINATION,
                Constants.EDIT
            )
        } else {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - recEdit  -- destination showEditRouteRecordFragments--->")
            showEditRouteRecordFragments(routesRecord, pos)
        }
    }

    /**
     * Opens the details of the row at selectedPosition with the returned fields.
     */
    override fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String, String>) {
        routesView.hideProgress()
        enableEndRouteCTAClickable()
        MainActivity.mainInstance.selectedMarkerID = 0
        loadRecordDetailsFragmentHandler(
            routesRecordList[selectedPosition].moduleId,
            routesRecordList[selectedPosition].recordID,
            routesRecordList[selectedPosition].recordName,
            recordDetailsHashmap
        )
    }

    override fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesView.hideProgress()
    }

    /**
     * Shows the details fragment with name, ids and fields, hiding the map's floating buttons,
     * unless it is already visible.
     */
    fun loadRecordDetailsFragmentHandler(
        moduleId: Long?,
        recordId: Long?,
        recordName: String?,
        recordDetailsHashmap: LinkedHashMap<String, String>
    ) {
        val bundle = Bundle()
        bundle.putString(Constants.RECORD_NAME_KEY, recordName!!)
        bundle.putLong(Constants.MODULE_ID_KEY, moduleId!!)
        bundle.putLong(Constants.ROUTE_ID_KEY, recordId!!)
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.RECORDS)
        bundle.putSerializable(Constants.RECORD_DETAILS_HASHMAP_ARG, recordDetailsHashmap)
        MainActivity.mainPresenter.detailsFragment = recordDetailsFragment
        recordDetailsFragment?.isFromRecordsList = false
        recordDetailsFragment?.arguments = bundle
        MainActivity.mainInstance.hideSwipeBtnAndExtendedFabsonMap()
        try {
            if (recordDetailsFragment != null && !recordDetailsFragment!!.isVisible) {
                if (recordDetailsFragment != null) {
                    recordDetailsFragment!!.show(
                        MainActivity.mainInstance.supportFragmentManager,
                        "RIQRecordDetailsFragment"
                    )
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                "RIQ_EXCEPTION",
                "<--- $TAG - recordDetailsFragmentHandler > RIQRecordDetailsFragment > missing - $e --->"
            )
        }
    }

    /**
     * Subtext values for the stop's configured fields; null entries are shown as a dash.
     */
    private fun getFormattedSubtitleText(
        record: Records,
        subtitleFieldObjectsList: ArrayList<FieldsMeta>

    ): ArrayList<String?> {
        return DataParser.getFormattedRouteStopSubtextList(record, subtitleFieldObjectsList)
    }

    fun getCreateRouteFragmentInstanceFromRouteDetails(): RIQCreateRouteFragment? = createRouteFrgmnt

    /**
     * Ends the route with a non-mock location fix, which is saved in routeEndLocationObj. Missing
     * GPS or permission asks for it and makes the end button clickable again.
     */
    fun endRoute() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - endRoute called --->")
        if (AppUtil.isLocationServiceEnabled(MainActivity.mainInstance)) {
            if (routesFragment.context != null) {
                if (AppUtil.checkLocationPermissions(MainActivity.mainInstance))
                { routesFragment.showProgress()
                    var location: android.location.Location? = null
                    CurrentLocationUtil.getCurrentLocation(routesFragment.context!!){ currLoc ->
                        location = currLoc
                        if (location != null) {
                            if (!CurrentLocationUtil.isMock(location!!)) {
                                RouteIQLogger.log(
                                    0,
                                    RouteIQLogger.RIQ_API_CALL,
                                    "<--- $TAG - end route called --->"
                                )
                                RouteIQLogger.log(
                                    1,
                                    RouteIQLogger.RIQ_CUR_LOC_FLOW,
                                    "<--- $TAG - current location for end route -  lat: ${location!!.latitude}, lon: ${location!!.longitude}, provider: ${location!!.provider}, accuracy: ${location!!.accuracy}, time: ${location!!.time} --->"
                                )
                                // The end point is kept in routeEndLocationObj so a later code 814
                                // failure can preview it against the destination.
                                routeEndLocationObj.put(Constants.LAT, location!!.latitude)
                                routeEndLocationObj.put(Constants.LON, location!!.longitude)
                                dataRepository?.endRoute(this, recordId, location!!.latitude, location!!.longitude)
                            } else {
                                mockLocationHandling()
                            }
                        } else {
                            errorLocationHandling()
                        }
                    }
                } else {
                    AppUtil.checkAndRequestLocationPermissions(
                        routesFragment.context!!,
                        Constants.LOCATION_PERMISSION_REQUEST_CODE_NO_ACTION
                    )
                    enableEndRouteCTAClickable()
                }
            }
        } else {
            MainActivity.mainInstance.showGpsLocationProviderDialog()
            enableEndRouteCTAClickable()
        }
    }

    /**
     * Makes the end button clickable again if it is not.
     */
    fun enableEndRouteCTAClickable() {
        if (MainActivity.mainInstance.endRouteBtn != null && !MainActivity.mainInstance.endRouteBtn!!.isClickable) {
            MainActivity.mainInstance.endRouteBtn?.isClickable = true
        }
    }

    /**
     * Shows the server's message when there is one, re-enables the end button, and reloads.
     */
    override fun endRouteSuccessCallback(successMessage: String?) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_SUC,
            "<--- $TAG - endRouteSuccessCallback called --->"
        )
        routesFragment.hideProgress()
        if (successMessage != null) {
            ToastUtil.displaySuccessMessage(successMessage)
        }
        MainActivity.mainInstance.endRouteBtn?.isClickable = true
        loadingRoutesDetailsList()
    }

    /**
     * Reloads first, whatever failed. Code 808 starts the end-route visit-outcome countdown for
     * inprogressRecord when visit outcome and its redirect are enabled. Code 814 previews the end
     * location against the destination when restricted route end is on, and otherwise refreshes
     * settings first. Other codes show the message.
     */
    override fun endRouteFailureCallback(errorCodes: ApiErrorCodes) {
        routesFragment.hideProgress()
        loadingRoutesDetailsList()
        enableEndRouteCTAClickable()
        if (errorCodes.code == 808) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -RCF endRouteFailureCallback  called with error code 808 --->"
            )
            routesFragment.hideProgress()
            val isVORedirectEnabled: Boolean = VOUtil.getVORedirectConfig()?.isEnabled == true
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -RCF endRouteFailureCallback  VO redirect enabled in config --->${isVORedirectEnabled}"
            )
            if (VOUtil.shouldPresentVisitOutcome() && isVORedirectEnabled) {
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -RCF endRouteFailureCallback  redirecting to VO as per config --->"
                )
                inprogressRecord?.let { showVORedirectEndRouteCountdown(it) } ?: RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -RCF endRouteFailureCallback  currentCheckinCheckoutStopRecord is null, cannot show VO redirect countdown --->"
                )
            }
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,
                "route endRouteFailureCallback -->- mobile validation missed and api failed  Show Api error message  .--->"
            )
        } else if (errorCodes.code == 814)
        {
            routesFragment.hideProgress()
            if (SharedPrefUtil.getBoolean(Constants.RESTRICTED_ROUTE_END_ENABLED_PREF)) {
                openRestrictedActionMapPreviewDialog(
                    routeObjectArrayList[0].destination,
                    routeEndLocationObj, Constants.ROUTE_END_FAILURE
                )
            } else {
                checkinFailureErrorMsg = errorCodes.description
                isCheckInOrOutFailure = Constants.ROUTE_END_FAILURE
                refreshSettingsApiBG()
            }

        } else {
            routesFragment.hideProgress()
            ToastUtil.displayFailureMessage(errorCodes.description)
        }
    }

    /**
     * Rejects a mock location fix: ends the start-and-check-in flow, hides progress, re-enables
     * check-in, and explains with a toast.
     */
    private fun mockLocationHandling() {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - mock location detected --->")
        isFromStartAndCheckin = false
        routesFragment.hideProgress()
        enableDiableStopCheckinCTA(true)
        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().MOCK_LOCATION_DETECTED_DESC)
    }

    /**
     * Same steps when no location fix could be found.
     */
    private fun errorLocationHandling() {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - error location handling --->")
        isFromStartAndCheckin = false
        routesFragment.hideProgress()
        enableDiableStopCheckinCTA(true)
        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().LOCATION_NOT_FOUND)
    }

    /**
     * Requests the export; the answer arrives in exportRouteSuccessCallback or
     * exportRouteFailureCallback.
     */
    fun exportRoute(exportFormat: ExportFormat) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - exportRoute called as $exportFormat --->")
        routesFragment.showProgress()
        dataRepository?.exportRoute(this, recordId, exportFormat)
    }

    /**
     * Reads the file name and base64 content from the response, makes a safe file name with the
     * format's extension, and hands both to downloadExportedRoute on the IO dispatcher with the
     * application context, which outlives this screen. A response that cannot be parsed ends with
     * an error toast.
     */
    override fun exportRouteSuccessCallback(
        resultContentString: String?,
        exportFormat: ExportFormat
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_SUC,
            "<--- $TAG - exportRouteSuccessCallback called as $exportFormat --->"
        )
        val (fileName, base64) = try {
            DataParser.parseRouteExportInfo(resultContentString ?: "")
        } catch (exception: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG - exception while reading the $exportFormat response - ${exception.message} --->"
            )
            hideDownloadProgress()
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ERROR_OCCURED)
            return
        }
        val safeImageName = exportFormat.getFileNameWithExtension(getSafeFileName(fileName))
        val appContext = RouteIQApp.getAppGlobalInstance()
        CoroutineScope(Dispatchers.IO).launch {
            downloadExportedRoute(appContext, Pair(fileName, base64), safeImageName, exportFormat, this@RIQRoutesPresenter)
        }
    }

    /**
     * Hides progress, logging any exception instead of throwing it.
     */
    fun hideDownloadProgress() {
        try {
            routesFragment.hideProgress()
        } catch (exception: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG - exception while hiding the download progress - ${exception.message} --->"
            )
        }
    }

    /**
     * On success a download notification is shown, and its return value picks which toast wording
     * follows. On failure the reason is logged and shown.
     */
    fun onRouteDownloadFinished(
        downloadContext: Context,
        result: DownloadResult,
        exportFormat: ExportFormat,
    )
    {
        when (result) {
            is DownloadResult.Success -> {
                val hasUserOpenedNotificationSettings = DownloadNotificationUtil.showDownloadCompleteNotification(
                    context = downloadContext,
                    uri = result.uri,
                    fileName = result.fileName,
                    mimeType = result.mimeType
                )
                val toastMessage = if (hasUserOpenedNotificationSettings) {
                    RIQStringsConstants.getInstance().DOWNLOAD_COMPLETE
                } else {
                    RIQStringsConstants.getInstance().DOWNLOAD_COMPLETE_CHECK_DOWNLOADS
                }
                ToastUtil.displaySuccessMessage(toastMessage)
            }

            is DownloadResult.Failure -> {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FAIL,
                    "<--- $TAG - route download as $exportFormat failed - ${result.reason} --->"
                )
                ToastUtil.displayFailureMessage(result.reason.message)
            }
        }
    }

    /**
     * Makes a file name safe: "/" and ":" become "_", outer spaces are trimmed, and a null or
     * blank name falls back to EXPORT_FILE_NAME_FALLBACK. "Route 1/2: Day" becomes "Route 1_2_
     * Day".
     */
    private fun getSafeFileName(imageName: String?): String {
        return imageName
            ?.replace('/', '_')
            ?.replace(':', '_')
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: Constants.EXPORT_FILE_NAME_FALLBACK
    }

    /**
     * Shows a toast only when the status equals API_FAILED_STATUS; other failures only hide
     * progress.
     */
    override fun exportRouteFailureCallback(errorCodes: ApiErrorCodes) {
        routesFragment.hideProgress()
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            "<--- $TAG - exportRouteFailureCallback called - ${errorCodes.description} --->"
        )
        if (errorCodes.status == Constants.API_FAILED_STATUS) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ERROR_OCCURED)
        }
    }
}
