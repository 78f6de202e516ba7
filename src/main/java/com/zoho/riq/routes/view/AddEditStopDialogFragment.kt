/*
 * The sheet reads its launch arguments in onCreate and seeds AddEditStopViewModel once, through
 * either the waypoint path or the origin/destination path. It then hosts a Compose form that
 * redraws from the view model's uiState. Taps on the form go to the view model or to
 * RIQStopSearchCoordinator, which owns the stop search overlay and the map pick pin. Record
 * details are fetched through DataRepository with this fragment as the callback, so the ids are
 * kept in fields between the request and the answer. routesPresenter or createRouteFragment must
 * be set before onCreate runs, because the route type and the stored endpoint fall back to the
 * create-route form.
 */
package com.zoho.riq.routes.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.ViewModel.AddEditStopViewModel
import com.zoho.riq.routes.ViewModel.OriginDestinationToExistingRouteSet
import com.zoho.riq.routes.presenter.RIQRoutesPresenter
import com.zoho.riq.routes.presenter.RIQStopSearchCoordinator
import com.zoho.riq.routes.view.state.CoordinateSubtitleKind
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Sheet to add or edit a route stop: the origin or destination (title ORIGIN / DESTINATION) or a
 * waypoint (WAYPOINT_MODE_ARG). Opened from the routes screen (routesPresenter set, saves go to
 * the route API) or from the create-route form (createRouteFragment set, results go back on
 * AddEditStopFlowBus). The form is AddEditStopScreen over AddEditStopViewModel.
 */
class AddEditStopDialogFragment : RoundedBottomSheetDialogFragment(), DataSource.GetRecordDetailsCallBack {

    /**
     * Assigned in onCreate from a ViewModelProvider scoped to this fragment, so it survives a
     * configuration change; any use before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: AddEditStopViewModel

    /** Set by the routes screen; null in the create-route flow. */
    var routesPresenter: RIQRoutesPresenter? = null

    /** Set by the create-route form; null on the routes screen. */
    var createRouteFragment: RIQCreateRouteFragment? = null

    /** Built in onCreate, so its activity-result launcher is registered before STARTED. */
    var stopSearchCoordinator: RIQStopSearchCoordinator? = null

    /** Set just before a save dismisses the sheet; a sheet closed any other way keeps it false. */
    var dismissedAfterSave: Boolean = false

    /**
     * Read from the arguments in onCreate; isWaypointMode chooses which initializer seeds the view
     * model, and title is compared with Constants.ORIGIN both there and when the form is built.
     */
    var isWaypointMode: Boolean = false
    var title: String? = null
    var actionType: String? = null
    var routeType: String? = null
    /**
     * Null when the position key is absent, which is kept apart from a real position 0.
     */
    var waypointPosition: Int? = null

    /**
     * Ids of the latest showRecordDetails request, read back by the success callback; a second
     * request before the first answers overwrites them.
     */
    private var detailsRecordId: Long? = null
    private var detailsModuleId: Long? = null

    /**
     * The var above already yields a JVM setter with this name taking a nullable argument, and the
     * two signatures would clash on the JVM; this gives the function its own JVM name, while
     * Kotlin callers keep calling setCreateRouteFragment.
     */
    @JvmName("setCreateRouteFragmentAccessor")
    fun setCreateRouteFragment(fragment: RIQCreateRouteFragment) {
        createRouteFragment = fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(AddEditStopViewModel::class.java)
        stopSearchCoordinator = RIQStopSearchCoordinator(this)

        // Missing arguments act as an empty bundle, so every lookup below returns its default or
        // null.
        val args = arguments ?: Bundle()
        isWaypointMode = args.getBoolean(Constants.WAYPOINT_MODE_ARG, false)
        title = args.getString(Constants.TITLE)
        actionType = args.getString(Constants.ACTION_TYPE)
        // Lookup order: ROUTE_TYPE_ARG, then ROUTE_TYPE, then the create-route form's own
        // routeType; null when none of them is set.
        routeType = args.getString(Constants.ROUTE_TYPE_ARG)
            ?: args.getString(Constants.ROUTE_TYPE)
            ?: createRouteFragment?.routeType
        waypointPosition = args.intOrNull(Constants.WAYPOINT_POSITION_BUNDLE_KEY)

        // The view model outlives a configuration change and keeps its state; it is seeded once.
        if (savedInstanceState == null) {
            if (isWaypointMode) initializeWaypoint(args) else initializeOriginDestination(args)
            // The current state is checked first, so the toggle runs only when it turns the
            // duration on.
            if (args.getBoolean(Constants.FORCE_APPOINTMENT_DURATION_ON_ARG, false) &&
                !viewModel.uiState.value.isAppointmentDurationEnabled
            ) {
                viewModel.onAppointmentDurationToggle(true)
            }
        }
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onCreate waypointMode=$isWaypointMode title=$title action=$actionType routeType=$routeType --->")
    }

    /**
     * Moves every waypoint argument into the view model; numeric keys that are absent stay null
     * instead of becoming 0. The module name is looked up in the module metadata only for a record
     * stop (a module id is present and the stop is not an address); address stops get null. The
     * search token comes from the coordinator that onCreate built just before this call.
     */
    private fun initializeWaypoint(args: Bundle) {
        val moduleId = args.longOrNull(Constants.WAYPOINT_MODULE_ID_ARG)
        val isAddress = args.getBoolean(Constants.WAYPOINT_IS_ADDRESS_ARG, false)
        viewModel.initializeForWaypoint(
            waypointActionType = actionType,
            routeType = routeType,
            recordId = args.longOrNull(Constants.WAYPOINT_RECORD_ID_ARG),
            recordName = args.getString(Constants.WAYPOINT_RECORD_NAME_ARG),
            moduleId = moduleId,
            moduleName = if (moduleId != null && !isAddress) MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)?.moduleName else null,
            lat = args.doubleOrNull(Constants.WAYPOINT_LAT),
            lon = args.doubleOrNull(Constants.WAYPOINT_LON),
            position = waypointPosition,
            meetingType = args.getString(Constants.WAYPOINT_MEETING_TYPE_ARG),
            meetingDefaultStartTime = args.getString(Constants.MEETING_DEFAULT_START_TIME_ARG),
            meetingDefaultEndTime = args.getString(Constants.MEETING_DEFAULT_END_TIME_ARG),
            routeStartTimeSecs = args.longOrNull(Constants.ROUTE_START_TIME_KEY),
            meetingDurationMinsFromApi = args.intOrNull(Constants.MEETING_DURATION_MINS),
            existingStartDatetime = args.getString(Constants.WAYPOINT_START_DATETIME_ARG),
            existingEndDatetime = args.getString(Constants.WAYPOINT_END_DATETIME_ARG),
            startHours = args.intOrNull(Constants.START_HOURS_ARG),
            startMins = args.intOrNull(Constants.START_MINS_ARG),
            dateFromApi = args.longOrNull(Constants.DATE_FROM_API_ARG),
            apiRouteRecordId = args.longOrNull(Constants.WAYPOINT_API_ROUTE_ID_ARG),
            isAddress = isAddress,
            placeId = args.getString(Constants.WAYPOINT_PLACE_ID_ARG),
            stopName = args.getString(Constants.WAYPOINT_STOP_NAME_ARG),
            stopSearchToken = stopSearchCoordinator?.requestToken
        )
    }

    private fun initializeOriginDestination(args: Bundle) {
        val createRoute = createRouteFragment
        // The create-route form holds its endpoints itself; the routes screen sends the stored
        // endpoint in the arguments.
        val point: JSONObject? = if (createRoute != null) {
            // ORIGIN takes the form's origin; any other title, null included, takes its
            // destination.
            if (title == Constants.ORIGIN) createRoute.originObject else createRoute.destinationObject
        } else {
            originDestinationPointFrom(args)
        }
        viewModel.initialize(
            title = title,
            routeType = routeType,
            actionType = actionType,
            startHours = args.intOrNull(Constants.START_HOURS_ARG),
            startMins = args.intOrNull(Constants.START_MINS_ARG),
            dateFromApi = args.longOrNull(Constants.DATE_FROM_API_ARG),
            pointJson = point,
            originDestinationApiRouteId = args.longOrNull(Constants.ORIGIN_DESTINATION_API_ROUTE_ID_ARG)
        )
    }

    /**
     * Rebuilds the stored endpoint JSON from flat arguments and returns null when neither a record
     * id nor a latitude was sent. With a record it writes the record and module ids, and adds
     * IS_ADDRESS only when flagged. Without one it always marks the point as an address. Example:
     * only a latitude of 12.5 and a longitude of 77.6 gives IS_ADDRESS true, LAT 12.5 and LON
     * 77.6. The longitude is read only when a latitude is present; a missing longitude reads as
     * 0.0.
     */
    private fun originDestinationPointFrom(args: Bundle): JSONObject? {
        val hasRecord = args.containsKey(Constants.ORIGIN_DESTINATION_RECORD_ID_ARG)
        val hasCoordinates = args.containsKey(Constants.ORIGIN_DESTINATION_LAT_ARG)
        if (!hasRecord && !hasCoordinates) return null
        return JSONObject().apply {
            if (hasRecord) {
                put(Constants.RECORD_ID, args.getLong(Constants.ORIGIN_DESTINATION_RECORD_ID_ARG))
                put(Constants.MODULE_ID, args.getLong(Constants.ORIGIN_DESTINATION_MODULE_ID_ARG))
                if (args.getBoolean(Constants.ORIGIN_DESTINATION_IS_ADDRESS_ARG, false)) put(Constants.IS_ADDRESS, true)
            } else {
                put(Constants.IS_ADDRESS, true)
            }
            args.getString(Constants.ORIGIN_DESTINATION_RECORD_NAME_ARG)?.let { put(Constants.REC_NAME, it) }
            if (hasCoordinates) {
                put(Constants.LAT, args.getDouble(Constants.ORIGIN_DESTINATION_LAT_ARG))
                put(Constants.LON, args.getDouble(Constants.ORIGIN_DESTINATION_LON_ARG))
            }
            args.getString(Constants.ORIGIN_DESTINATION_STOP_NAME_ARG)?.let { put(Constants.META_NAME, it) }
            args.getString(Constants.ORIGIN_DESTINATION_PLACE_ID_ARG)?.let { put(Constants.PLACE_ID, it) }
            args.intOrNull(Constants.MEETING_DURATION_MINS)?.let { put(Constants.MEETING_DURATION_MINS, it) }
            args.getString(Constants.WAYPOINT_START_DATETIME_ARG)?.let { put(Constants.START_DATETIME, it) }
            args.getString(Constants.WAYPOINT_END_DATETIME_ARG)?.let { put(Constants.END_DATETIME, it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Opens fully expanded, with dragging off so the form's own scrolling works.
        dialog.setOnShowListener {
            val bottomSheet = (it as BottomSheetDialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet as View)
                // skipCollapsed makes the sheet skip the collapsed peek state when it moves down.
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.isDraggable = false
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments ?: Bundle()
        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment's view lifecycle, so it is disposed in
            // onDestroyView rather than when the window detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // collectAsState makes each new uiState recompose the screen.
                val uiState = viewModel.uiState.collectAsState().value
                // onClose uses dismissAllowingStateLoss, so closing still works after the
                // fragment's state has been saved. onStopClick passes isCurrentPointAddressStop
                // from the uiState of the composition that made the lambda.
                AddEditStopScreen(
                    viewModel = viewModel,
                    uiState = uiState,
                    isOriginSheet = !isWaypointMode && title == Constants.ORIGIN,
                    autoOpenStartTimePicker = args.getBoolean(Constants.AUTO_OPEN_START_TIME_PICKER_ARG, false),
                    autoOpenOnTimeTab = args.getBoolean(Constants.AUTO_OPEN_ON_TIME_TAB_ARG, false),
                    onClose = { dismissAllowingStateLoss() },
                    onStopClick = {
                        stopSearchCoordinator?.openSearchOverlay(uiState.isCurrentPointAddressStop)
                    },
                    onStopSubtitleClick = { onStopSubtitleClicked() }
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each collector runs on the view lifecycle scope, so it is cancelled in onDestroyView and
        // started again with a new view.
        viewLifecycleOwner.lifecycleScope.launch { collectToastEvents() }
        viewLifecycleOwner.lifecycleScope.launch { collectDismissEvents() }
        viewLifecycleOwner.lifecycleScope.launch { collectShowRecordDetailsEvents() }
        viewLifecycleOwner.lifecycleScope.launch { collectWaypointSaveResults() }
        viewLifecycleOwner.lifecycleScope.launch { collectOriginDestinationEvents() }
    }

    /**
     * A coordinate stop's subtitle reopens what produced it: the current-location preview, the map
     * pin editor or the place preview.
     */
    private fun onStopSubtitleClicked() {
        // A stop without a coordinate has no subtitle target, so nothing opens.
        val (lat, lon) = viewModel.currentPointLatLon() ?: return
        val state = viewModel.uiState.value
        when (state.coordinateSubtitleKind) {
            CoordinateSubtitleKind.CURRENT_LOCATION ->
                stopSearchCoordinator?.viewCurrentLocationForStop(lat, lon, viewModel.currentPointAccuracyMeters())
            CoordinateSubtitleKind.DROPPED_PIN ->
                stopSearchCoordinator?.editChosenLocationForStop(lat, lon)
            // The place id falls back to "", and the name goes from stop name, to record name when
            // the stop name is blank, to "".
            CoordinateSubtitleKind.PLACE ->
                stopSearchCoordinator?.viewChosenPlaceForStop(
                    lat, lon, viewModel.currentPlaceId() ?: "",
                    state.stopNameValue.ifBlank { state.recordName ?: "" }
                )
            null -> Unit
        }
    }

    /** Saves an origin/destination of an existing route and reports the result to the sheet. */
    fun onOriginDestinationSetToExistingRoute(event: OriginDestinationToExistingRouteSet) {
        // Only the routes screen can save to an existing route; without its presenter, a failed
        // save is reported at once.
        val presenter = routesPresenter
        if (presenter == null) {
            viewModel.onOriginDestinationSaveResult(false)
            return
        }
        // The presenter answers through the lambda, and the success flag is passed to the view
        // model as it is.
        presenter.saveOriginDestination(event) { success ->
            viewModel.onOriginDestinationSaveResult(success)
        }
    }

    /** Fetches the stop's record and opens its details over the sheet. */
    fun showRecordDetails(recordId: Long, moduleId: Long) {
        // A details dialog that is already showing blocks a second one, so repeated taps don't
        // stack dialogs.
        if (RIQRecordDetailsFragment.isShownAsDialog(MainActivity.mainInstance.supportFragmentManager)) return
        detailsRecordId = recordId
        detailsModuleId = moduleId
        viewModel.setRecordDetailsLoading(true)
        // This fragment is the callback, so one of the two overrides below ends the loading state.
        DataRepository().fetchRecordDetails(this, recordId, moduleId, Constants.RECORD_FETCH_TYPE_ENTITYDETAIL)
    }

    /**
     * Builds the details fragment, registers it as the main presenter's detailsFragment, and fills
     * its bundle with the record name from uiState (or ""), the stored module id (0 when unknown)
     * and the stored record id under ROUTE_ID_KEY. It is shown on the activity's fragment manager,
     * not this sheet's child manager.
     */
    override fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String, String>) {
        viewModel.setRecordDetailsLoading(false)
        val recordDetailsFragment = RIQRecordDetailsFragment()
        MainActivity.mainPresenter.detailsFragment = recordDetailsFragment
        recordDetailsFragment.isFromRecordsList = false
        val bundle = Bundle()
        bundle.putString(Constants.RECORD_NAME_KEY, viewModel.uiState.value.recordName ?: "")
        bundle.putLong(Constants.MODULE_ID_KEY, detailsModuleId ?: 0L)
        detailsRecordId?.let { bundle.putLong(Constants.ROUTE_ID_KEY, it) }
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.RECORDS)
        bundle.putSerializable(Constants.RECORD_DETAILS_HASHMAP_ARG, recordDetailsHashmap)
        recordDetailsFragment.arguments = bundle
        recordDetailsFragment.show(MainActivity.mainInstance.supportFragmentManager, "RIQRecordDetailsFragment")
    }

    /**
     * A failure only clears the loading state and logs the error code; the sheet shows no message.
     */
    override fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes) {
        viewModel.setRecordDetailsLoading(false)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, "<--- $TAG - fetchRecordDetailsFailureCallback - $apiErrorCode --->")
    }

    /** A sheet closed without saving takes its unsaved pick pin off the map. */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!dismissedAfterSave) {
            stopSearchCoordinator?.clearPickMarker()
        }
    }

    /**
     * Bundle getters return 0 for a missing key; these helpers check the key first, so an absent
     * key gives null and a stored 0 stays 0.
     */
    private fun Bundle.longOrNull(key: String): Long? = if (containsKey(key)) getLong(key) else null
    private fun Bundle.intOrNull(key: String): Int? = if (containsKey(key)) getInt(key) else null
    private fun Bundle.doubleOrNull(key: String): Double? = if (containsKey(key)) getDouble(key) else null

    companion object {
        private const val TAG = "AddEditStopDialogFragment"

        /**
         * Returns the sheet already shown under its tag when it is still live (hidden behind the
         * stop search counts), so callers don't stack a second one; a leftover one that is no
         * longer live is dismissed and null returned.
         */
        fun findLiveOrDismissStale(fragmentManager: FragmentManager): AddEditStopDialogFragment? {
            val existing = fragmentManager.findFragmentByTag(TAG) as? AddEditStopDialogFragment ?: return null
            // Live means added, not being removed, and still holding its dialog.
            if (existing.isAdded && !existing.isRemoving && existing.dialog != null) {
                return existing
            }
            existing.dismissAllowingStateLoss()
            return null
        }
    }
}
