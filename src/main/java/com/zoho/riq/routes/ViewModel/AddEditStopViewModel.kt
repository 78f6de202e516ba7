/*
 * Drives the add/edit sheet for a route's origin, destination or waypoint. A caller must first
 * call initialize (origin or destination) or initializeForWaypoint. Each one seeds the duration
 * and scheduled-window fields, fills uiState, captures an initial snapshot and starts one
 * collector on the matching pick bus. Later picks, picker callbacks and toggles change private
 * fields and push a new copy of uiState, usually ending in refreshSaveEnabled. When editing, that
 * method compares the current values against the snapshot. Saving either emits the result on
 * AddEditStopFlowBus for a route still being created, or sends it through DataRepository and
 * reports back through waypointSaveResultEvent and dismissEvent.
 */
package com.zoho.riq.routes.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.routeUtil.RoutePointPayloadUtil
import com.zoho.riq.routes.view.state.AddEditStopUiState
import com.zoho.riq.routes.view.state.CoordinateSubtitleKind
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlin.math.roundToInt

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "AddEditStopViewModel"

/**
 * Holds the state of the add/edit stop sheet for origin, destination and waypoint stops,
 * and hands the result back through [AddEditStopFlowBus] or saves it through the route API.
 */
class AddEditStopViewModel : ViewModel() {

    /**
     * Every change goes through update { copy(...) }, so fields that a given copy leaves out keep
     * their previous values.
     */
    private val _uiState = MutableStateFlow(AddEditStopUiState())
    val uiState: StateFlow<AddEditStopUiState> = _uiState.asStateFlow()

    private val dataRepository = DataRepository()

    /**
     * Internal so that pick filters can read it. A pick is handled only when its title equals this
     * value at the moment it arrives.
     */
    internal var title: String? = null
    private var routeType: String? = null
    private var actionType: String? = null
    /**
     * These hold the caller's default start hour and minute. seedScheduledTimes combines them with
     * dateFromApi (in seconds) to build the default meeting start, and setStartFields overwrites
     * them later.
     */
    private var startHours: Int? = null
    private var startMins: Int? = null
    private var dateFromApi: Long? = null

    /**
     * The start and end parts are written five at a time by setStartFields and setEndFields. Code
     * checks startYear or endYear for null to mean "no window set", and getStartSeconds and
     * getEndSeconds force-unwrap all five parts.
     */
    private var startYear: Int? = null
    private var startMonth: Int? = null
    private var startDate: Int? = null
    private var endYear: Int? = null
    private var endMonth: Int? = null
    private var endDate: Int? = null
    private var endHours: Int? = null
    private var endMins: Int? = null

    /**
     * This list runs parallel to durationIntArray: the same index holds the same duration as a
     * label. ensureDurationPreset inserts into both lists at one index, so they stay aligned and
     * ascending.
     */
    private var durationStringArray: ArrayList<String> = arrayListOf(
        "5 min", "15 min", "30 min", "45 min",
        "1 h", "1 h 30 min", "2 h", "3 h"
    )
    private var durationIntArray: ArrayList<Int> = arrayListOf(5, 15, 30, 45, 60, 90, 120, 180)

    /**
     * Despite its name, this holds the committed duration in minutes rather than a list index. It
     * starts at durationIntArray[2], which is 30, to match defValue.
     */
    private var selectedIndex: Int = durationIntArray[2]
    /**
     * The label of the committed duration. Its position in durationStringArray drives plus and
     * minus; if the label is not in the list, both buttons go inert.
     */
    private var defValue: String = "30 min"

    private var isAppointmentDurationEnabled: Boolean = false

    /**
     * Stays null until the user picks a point or edits the stop name. Save sends isPointChanged =
     * pickedPoint != null.
     */
    private var pickedPoint: JSONObject? = null

    /**
     * The point currently shown for an origin or destination. It starts as a copy of the opening
     * point and is replaced by the same object as pickedPoint on each pick.
     */
    private var pendingPoint: JSONObject = JSONObject()

    private var promotedWaypoint: Records? = null

    private var routeStartTimeSecs: Long? = null

    /**
     * True when the sheet opened in EDIT mode. Save stays disabled until
     * hasChangedFromInitialSnapshot reports a difference.
     */
    private var requiresChangeSinceOpen: Boolean = false
    /**
     * Null until the user picks a route start. Once set, it takes the place of dateFromApi in
     * comparisons, pickers and the existing-route save event.
     */
    private var routeStartTimeEditedSecs: Long? = null

    /**
     * Non-null means an origin or destination save goes to an existing route through
     * OriginDestinationToExistingRouteSet, not the create-route event.
     */
    private var originDestinationApiRouteId: Long? = null

    /**
     * Set only by initializeForWaypoint and never cleared, so one instance serves a single kind of
     * stop.
     */
    private var isWaypointMode: Boolean = false
    private var waypointRecordId: Long? = null
    private var waypointRecordName: String? = null
    private var waypointModuleId: Long? = null
    private var waypointModuleName: String? = null
    private var waypointLat: Double? = null
    private var waypointLon: Double? = null
    private var waypointPosition: Int? = null
    private var waypointIsAddress: Boolean = false
    private var waypointPlaceId: String? = null
    private var waypointStopName: String? = null
    private var waypointLocationPickSource: String? = null
    private var waypointLocationAccuracy: Double? = null
    private var waypointActionType: String? = null
    private var meetingType: String? = null
    private var meetingDefaultStartTime: String? = null
    private var meetingDefaultEndTime: String? = null

    /**
     * For waypoints, non-null sends the save to the route API; null emits WaypointToCreateRouteSet
     * instead.
     */
    private var apiRouteRecordId: Long? = null
    /**
     * These guards make sure repeated initialize calls do not start a second collector on the same
     * bus.
     */
    private var isListeningForPicks: Boolean = false
    private var isListeningForStopSearchPicks: Boolean = false

    /**
     * A copy of the picked record's extra info, merged into the saved Records on save.
     */
    private var waypointRecordInfos: HashMap<String, Any?> = HashMap()

    /**
     * Internal so that StopSearchPickCollector can compare it with each pick's request token.
     */
    internal var stopSearchToken: String? = null

    /**
     * Baseline values captured at the end of initialization. Before it exists,
     * hasChangedFromInitialSnapshot returns false.
     */
    private var initialStopSnapshot: InitialStopSnapshot? = null
    private var initialWaypointSignature: String? = null

    /**
     * State of the advanced picker. The day and minute values are indices into their option lists,
     * while hourPickerValue is the hour count itself. The option lists only grow, through
     * ensureDayOptionIndex and ensureMinOptionIndex.
     */
    private var showAdvancedDurationPicker: Boolean = false
    /**
     * StateFlow drops a value equal to the current one, and the option lists are the same mutable
     * instances changed in place. Incrementing this tick makes every picker push a distinct state.
     */
    private var durationPickerRenderTick: Int = 0
    private var dayPickerDisplayValues: ArrayList<String> =
        arrayListOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10")
    private var dayPickerValue: Int = 0
    private var hourPickerValue: Int = 0
    private var minPickerDisplayedValues: ArrayList<String> =
        arrayListOf("0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55")
    private var minPickerValue: Int = 0

    /**
     * One-shot UI events with no replay. tryEmit with no collector drops the event, so the screen
     * must be collecting before it triggers them.
     */
    private val _toastEvent = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastEvent: SharedFlow<String> = _toastEvent.asSharedFlow()

    private val _showRecordDetailsEvent = MutableSharedFlow<Pair<Long, Long>>(extraBufferCapacity = 1)
    val showRecordDetailsEvent: SharedFlow<Pair<Long, Long>> = _showRecordDetailsEvent.asSharedFlow()

    private val _dismissEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val dismissEvent: SharedFlow<Unit> = _dismissEvent.asSharedFlow()

    private val _waypointSaveResultEvent = MutableSharedFlow<ArrayList<RouteObject>>(extraBufferCapacity = 1)
    val waypointSaveResultEvent: SharedFlow<ArrayList<RouteObject>> = _waypointSaveResultEvent.asSharedFlow()

    fun initialize(
        title: String?,
        routeType: String?,
        actionType: String?,
        startHours: Int?,
        startMins: Int?,
        dateFromApi: Long?,
        pointJson: JSONObject?,
        originDestinationApiRouteId: Long? = null
    ) {
        this.title = title
        this.routeType = routeType
        this.actionType = actionType
        // Only an edit requires a change before saving; an add can save the opening state as-is.
        this.requiresChangeSinceOpen = actionType == Constants.EDIT
        this.startHours = startHours
        this.startMins = startMins
        this.dateFromApi = dateFromApi
        // The opening point is copied by round-tripping through its JSON text, so later writes
        // such as a stop name go to this copy and not to the caller's object.
        this.pendingPoint = pointJson?.let { JSONObject(it.toString()) } ?: JSONObject()
        this.originDestinationApiRouteId = originDestinationApiRouteId

        // Duration is seeded before the scheduled window. Both seeders read the untouched
        // pointJson, not pendingPoint.
        seedDurationFromPoint(pointJson)
        if (routeType == Constants.SCHEDULED) {
            seedScheduledTimes(pointJson)
        }
        // The toggle starts on only when the point already carries a duration, or both a start and
        // an end datetime.
        isAppointmentDurationEnabled = hasPersistedAppointmentData(pointJson)

        // The route start card appears only for an origin on an existing route with a known date.
        // Because of that, the dateFromApi!! below is reached only when dateFromApi is non-null.
        val isOriginTimingVisible = title == Constants.ORIGIN &&
            originDestinationApiRouteId != null &&
            dateFromApi != null
        val routeStartTimeText =
            if (isOriginTimingVisible) formatRouteStartTime(dateFromApi!!) else ""

        // In EDIT mode, a coordinate-only point that already has a name is shown as a named stop
        // without the stop-name card; see coordinatePresentationFor.
        val coordinatePresentation = coordinatePresentationFor(pointJson, requiresChangeSinceOpen)
        _uiState.update {
            it.copy(
                toolbarTitle = buildToolbarTitle(),
                ctaText = buildCtaText(),
                shouldShowAppointmentDurationToggle = title == Constants.ORIGIN,
                recordName = coordinatePresentation.recordName,
                moduleName = moduleNameFor(pointJson),
                stopSubtitleOverride = coordinatePresentation.subtitleOverride,
                stopSubtitleStyledAsModuleName = coordinatePresentation.subtitleStyledAsModuleName,
                coordinateSubtitleKind = coordinatePresentation.subtitleKind,
                isCurrentPointAddressStop = coordinatePresentation.isAddressStop,
                showStopNameCard = coordinatePresentation.showStopNameCard,
                stopNameLabel = coordinatePresentation.stopNameLabel,
                stopNameValue = coordinatePresentation.stopNameValue,
                stopNameInstructionText = coordinatePresentation.stopNameInstructionText,
                isAppointmentDurationEnabled = isAppointmentDurationEnabled,
                isFlexibleRoute = routeType == Constants.FLEXIBLE,
                isScheduledRoute = routeType == Constants.SCHEDULED,
                meetingTimingNoteText = meetingTimingNoteFor(pointJson),
                showRouteStartTimeCard = isOriginTimingVisible,
                routeStartTimeText = routeStartTimeText,
                showInfoIcon = shouldShowInfoIconFor(pendingPoint)
            )
        }
        // This also runs refreshSaveEnabled before the snapshot exists, so an edit stays disabled
        // until captureInitialSnapshot refreshes again.
        refreshDurationParts()
        // Example: on a scheduled route, a point with a duration but no saved window turns the
        // toggle on, and seedScheduledTimes fills in a default window. The snapshot then records
        // start and end as null, so the filled window already counts as a change and Save is
        // enabled.
        val hasExistingScheduleWindow = pointJson != null &&
            pointJson.has(Constants.START_DATETIME) &&
            pointJson.has(Constants.END_DATETIME)
        captureInitialSnapshot(
            treatScheduledWindowAsUnset = routeType == Constants.SCHEDULED &&
                isAppointmentDurationEnabled &&
                !hasExistingScheduleWindow
        )
        // Collection runs in viewModelScope until the view model is cleared.
        listenForRecordPicksOnce()
    }

    fun initializeForWaypoint(
        waypointActionType: String?,
        routeType: String?,
        recordId: Long?,
        recordName: String?,
        moduleId: Long?,
        moduleName: String?,
        lat: Double?,
        lon: Double?,
        position: Int?,
        meetingType: String?,
        meetingDefaultStartTime: String?,
        meetingDefaultEndTime: String?,
        routeStartTimeSecs: Long?,
        meetingDurationMinsFromApi: Int?,
        existingStartDatetime: String?,
        existingEndDatetime: String?,
        startHours: Int?,
        startMins: Int?,
        dateFromApi: Long?,
        apiRouteRecordId: Long? = null,
        isAddress: Boolean = false,
        placeId: String? = null,
        stopName: String? = null,
        stopSearchToken: String? = null
    ) {
        isWaypointMode = true
        this.actionType = waypointActionType
        this.waypointActionType = waypointActionType
        this.requiresChangeSinceOpen = waypointActionType == Constants.EDIT
        this.routeType = routeType
        this.waypointRecordId = recordId
        this.waypointRecordName = recordName
        this.waypointModuleId = moduleId
        this.waypointModuleName = moduleName
        this.waypointLat = lat
        this.waypointLon = lon
        this.waypointPosition = position
        this.waypointIsAddress = isAddress
        this.waypointPlaceId = placeId
        this.waypointStopName = stopName
        // Captured before any pick. Only a reselected record, module, place or coordinate changes
        // the signature, not the timing or the name.
        this.initialWaypointSignature = waypointSignature()
        this.meetingType = meetingType
        this.meetingDefaultStartTime = meetingDefaultStartTime
        this.meetingDefaultEndTime = meetingDefaultEndTime
        this.routeStartTimeSecs = routeStartTimeSecs
        this.startHours = startHours
        this.startMins = startMins
        this.dateFromApi = dateFromApi
        this.apiRouteRecordId = apiRouteRecordId
        this.stopSearchToken = stopSearchToken
        // Waypoints always carry timing, so the toggle is forced on, unlike origin and
        // destination.
        this.isAppointmentDurationEnabled = true

        // A seed point holding only the API duration; when that is null, seedDurationFromPoint
        // falls back to the default duration.
        val durationSeedPoint = JSONObject()
        meetingDurationMinsFromApi?.let { durationSeedPoint.put(Constants.MEETING_DURATION_MINS, it) }
        seedDurationFromPoint(durationSeedPoint)
        if (routeType == Constants.SCHEDULED) {
            // An existing window is used only when both ends are present. Otherwise the default
            // window comes from the route date plus startHours and startMins.
            if (existingStartDatetime != null && existingEndDatetime != null) {
                val scheduledSeedPoint = JSONObject().apply {
                    put(Constants.START_DATETIME, existingStartDatetime)
                    put(Constants.END_DATETIME, existingEndDatetime)
                }
                seedScheduledTimes(scheduledSeedPoint)
            } else {
                seedScheduledTimes(null)
            }
        }

        // The saved stop name, or else the record name, goes in as META_NAME, so an edited
        // coordinate stop reopens showing its saved name.
        val coordinatePresentation =
            coordinatePresentationFor(
                waypointPresentationPoint(stopName ?: recordName),
                requiresChangeSinceOpen
            )
        _uiState.update {
            it.copy(
                toolbarTitle = buildToolbarTitle(),
                ctaText = buildCtaText(),
                shouldShowAppointmentDurationToggle = true,
                recordName = coordinatePresentation.recordName,
                moduleName = moduleName,
                stopSubtitleOverride = coordinatePresentation.subtitleOverride,
                stopSubtitleStyledAsModuleName = coordinatePresentation.subtitleStyledAsModuleName,
                coordinateSubtitleKind = coordinatePresentation.subtitleKind,
                isCurrentPointAddressStop = coordinatePresentation.isAddressStop,
                showStopNameCard = coordinatePresentation.showStopNameCard,
                stopNameLabel = coordinatePresentation.stopNameLabel,
                stopNameValue = coordinatePresentation.stopNameValue,
                stopNameInstructionText = coordinatePresentation.stopNameInstructionText,
                isAppointmentDurationEnabled = true,
                isFlexibleRoute = routeType == Constants.FLEXIBLE,
                isScheduledRoute = routeType == Constants.SCHEDULED,
                showChangeModuleButton = true,
                showInfoIcon = shouldShowInfoIcon(recordId != null, isAddress, moduleId)
            )
        }
        refreshDurationParts()
        updateWaypointTimingNote()
        // The window counts as unset in the snapshot whenever either existing datetime was
        // missing, so a default-filled window counts as a change.
        captureInitialSnapshot(
            treatScheduledWindowAsUnset = routeType == Constants.SCHEDULED &&
                (existingStartDatetime == null || existingEndDatetime == null)
        )
        listenForStopSearchPicksOnce()
    }

    /**
     * This collector passes every pick straight to onStopSearchRecordPicked, whatever its
     * requestToken.
     */
    private fun listenForStopSearchPicksOnce() {
        if (isListeningForStopSearchPicks) return
        isListeningForStopSearchPicks = true
        viewModelScope.launch {
            StopSearchFlowBus.recordPicked.collect { pick ->
                onStopSearchRecordPicked(pick)
            }
        }
    }

    /**
     * Rebuilds the waypoint as a point JSON with the same keys used for origin and destination, so
     * coordinatePresentationFor and validateStopNameIfRequired work for both. A blank stop name is
     * left out, which makes validation fail for coordinate-only stops.
     */
    private fun waypointPresentationPoint(stopName: String?): JSONObject {
        val pointObj = JSONObject()
        waypointRecordId?.let { pointObj.put(Constants.RECORD_ID, it) }
        waypointModuleId?.let { pointObj.put(Constants.MODULE_ID, it) }
        waypointLat?.let { pointObj.put(Constants.LAT, it) }
        waypointLon?.let { pointObj.put(Constants.LON, it) }
        waypointPlaceId?.let { pointObj.put(Constants.PLACE_ID, it) }
        if (waypointIsAddress) pointObj.put(Constants.IS_ADDRESS, true)
        waypointRecordName?.let { pointObj.put(Constants.REC_NAME, it) }
        stopName?.takeIf { it.isNotBlank() }?.let { pointObj.put(Constants.META_NAME, it) }
        waypointLocationPickSource?.let {
            pointObj.put(Constants.LOCATION_PICK_SOURCE, it)
        }
        waypointLocationAccuracy?.let {
            pointObj.put(Constants.LOCATION_ACCURACY, it)
        }
        return pointObj
    }

    /**
     * Null fields become the text "null", so two unset states compare equal. The string changes
     * only when identity or coordinates change.
     */
    private fun waypointSignature(): String =
        "$waypointRecordId|$waypointModuleId|$waypointPlaceId|$waypointLat|$waypointLon"

    /**
     * Replaces the waypoint's whole identity with the picked record. For an Events record it also
     * takes the event's window and default times, then refreshes the presentation, duration, note
     * and Save state.
     */
    internal fun onStopSearchRecordPicked(pick: StopSearchPick) {
        val record = pick.record
        waypointRecordId = record.recordID
        waypointRecordName = record.recordName
        waypointModuleId = record.moduleId
        waypointModuleName = MainPresenter.modulesMetaPresenter.getModuleFor(record.moduleId)?.moduleName
        waypointLat = record.lat
        waypointLon = record.lon
        waypointIsAddress = record.isAddress
        waypointPlaceId = record.placeId
        waypointRecordInfos = HashMap(record.recordInfos)
        waypointLocationPickSource = pick.locationPickSource
        waypointLocationAccuracy = pick.locationAccuracyMeters
        // Cleared so a name typed for the previous stop does not carry over to the new one.
        waypointStopName = null

        // Events records bring their own meeting window.
        val moduleId = record.moduleId
        if (moduleId != null &&
            MainPresenter.modulesMetaPresenter.getDefModuleId(moduleId) == Constants.DEF_MOD_ID_EVENTS
        ) {
            // dateFromApi is overwritten with the event start in seconds. The formatted default
            // start and end are kept for comparison in scheduledTimingChangedNote and for sending
            // with the saved Records.
            val startCal = if (record.start_datetime != null) {
                DateTimeUtil.getCalenderInstance().also {
                    it.time = DateTimeUtil.parseDateString(record.start_datetime, Constants.API_DATETIME_FORMAT)
                    dateFromApi = DateTimeUtil.getSecondsFromCalender(it)
                    meetingDefaultStartTime =
                        DateTimeUtil.getFormattedDateFromSeconds(it.timeInMillis / Constants.THOUSAND)
                }
            } else {
                null
            }
            val endCal = if (record.end_datetime != null) {
                DateTimeUtil.getCalenderInstance().also {
                    it.time = DateTimeUtil.parseDateString(record.end_datetime, Constants.API_DATETIME_FORMAT)
                    meetingDefaultEndTime =
                        DateTimeUtil.getFormattedDateFromSeconds(it.timeInMillis / Constants.THOUSAND)
                }
            } else {
                null
            }
            // The meeting window is replaced only when both ends parsed; with one end missing, the
            // earlier window stays.
            if (startCal != null && endCal != null) {
                val endHourOfDay = DateTimeUtil.getHourOfDayFromCalender(endCal)
                val endMinute = DateTimeUtil.getMinsFromCalender(endCal)
                setStartFields(startCal)
                val endCalCopy = DateTimeUtil.setCalenderMillis(endCal.timeInMillis)
                endHours = endHourOfDay
                endMins = endMinute
                setEndFields(endCalCopy)
                renderStartEndText()
            }
            // On a flexible route the duration becomes the event length in whole minutes,
            // truncated. For example, 10:00 to 11:15 gives 4500 / 60 = 75. seedDurationFromPoint
            // then inserts 75 as a preset between 60 and 90.
            if (routeType == Constants.FLEXIBLE && record.start_datetime != null && record.end_datetime != null) {
                val startSecs = DateTimeUtil.getSecondsFromDate(
                    record.start_datetime.toString(),
                    Constants.API_DATETIME_FORMAT
                )
                val durationMins = ((DateTimeUtil.getSecondsFromDate(
                    record.end_datetime.toString(),
                    Constants.API_DATETIME_FORMAT
                ) - startSecs) / 60).toInt()
                seedDurationFromPoint(JSONObject().put(Constants.MEETING_DURATION_MINS, durationMins))
            }
        }

        // Built with no stop name, so a coordinate pick shows an empty stop-name card to fill in.
        val updatedPoint = waypointPresentationPoint(stopName = null)
        val pickedCoordinatePresentation =
            coordinatePresentationFor(updatedPoint, isReopeningSavedName = false)
        _uiState.update {
            it.copy(
                recordName = pickedCoordinatePresentation.recordName,
                moduleName = waypointModuleName,
                stopSubtitleOverride = pickedCoordinatePresentation.subtitleOverride,
                stopSubtitleStyledAsModuleName = pickedCoordinatePresentation.subtitleStyledAsModuleName,
                coordinateSubtitleKind = pickedCoordinatePresentation.subtitleKind,
                isCurrentPointAddressStop = pickedCoordinatePresentation.isAddressStop,
                showStopNameCard = pickedCoordinatePresentation.showStopNameCard,
                stopNameLabel = pickedCoordinatePresentation.stopNameLabel,
                stopNameValue = pickedCoordinatePresentation.stopNameValue,
                stopNameInstructionText = pickedCoordinatePresentation.stopNameInstructionText,
                showInfoIcon = shouldShowInfoIcon(record.recordID != null, record.isAddress, record.moduleId)
            )
        }
        refreshDurationParts()
        updateWaypointTimingNote()
        refreshSaveEnabled()
    }

    /**
     * True only for a saved record (it has a record id, is not an address and has a module id)
     * outside the favourite-places module. An unknown module also counts as not favourite places.
     */
    private fun shouldShowInfoIcon(hasRecordId: Boolean, isAddress: Boolean, moduleId: Long?): Boolean {
        if (!hasRecordId || isAddress) return false
        if (moduleId == null) return false
        val module = MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)
        val isFavouritePlaces = module?.defaultModuleID == Constants.DEF_MOD_ID_FAVOURITE_PLACES
        return !isFavouritePlaces
    }

    /**
     * optLong gives 0 rather than null when MODULE_ID is absent, so such a point reaches the
     * module lookup with 0.
     */
    private fun shouldShowInfoIconFor(point: JSONObject): Boolean {
        return shouldShowInfoIcon(
            hasRecordId = point.has(Constants.RECORD_ID),
            isAddress = point.optBoolean(Constants.IS_ADDRESS, false),
            moduleId = point.optLong(Constants.MODULE_ID)
        )
    }

    /**
     * Address stops and points without a module id show no module name.
     */
    private fun moduleNameFor(point: JSONObject?): String? {
        if (point == null || !point.has(Constants.MODULE_ID) || point.optBoolean(Constants.IS_ADDRESS, false)) return null
        return MainPresenter.modulesMetaPresenter.getModuleFor(point.optLong(Constants.MODULE_ID))?.moduleName
    }

    /**
     * Waypoints need both ids. For origin and destination, pendingPoint is read, and after a pick
     * it is the picked point. A missing module id is sent as 0.
     */
    fun onInfoIconClicked() {
        if (isWaypointMode) {
            val recordId = waypointRecordId ?: return
            val moduleId = waypointModuleId ?: return
            _showRecordDetailsEvent.tryEmit(recordId to moduleId)
            return
        }
        if (pendingPoint.has(Constants.RECORD_ID)) {
            val recordId = pendingPoint.getLong(Constants.RECORD_ID)
            val moduleId = pendingPoint.optLong(Constants.MODULE_ID)
            _showRecordDetailsEvent.tryEmit(recordId to moduleId)
        }
    }

    fun setRecordDetailsLoading(loading: Boolean) {
        _uiState.update { it.copy(isRecordDetailsLoading = loading) }
    }

    /**
     * Opens the advanced picker on the committed duration, split into days, hours and minutes. Day
     * and minute values missing from the option lists are added first, so the picker can select
     * them.
     */
    fun onDurationMoreClicked() {
        showAdvancedDurationPicker = true
        val totalMinutes = selectedIndex
        val days = totalMinutes / Constants.ONE_HOUR_IN_MINUTES / 24
        val hours = totalMinutes / Constants.ONE_HOUR_IN_MINUTES % 24
        val minutes = totalMinutes % Constants.ONE_HOUR_IN_MINUTES

        dayPickerValue = ensureDayOptionIndex(days)
        hourPickerValue = hours
        minPickerValue = ensureMinOptionIndex(minutes)
        snapMinPickerToFiveIfZero()
        pushAdvancedDurationPickerState()
    }

    /**
     * Values missing from the list are appended at the end without sorting, for example 12 days
     * after "10".
     */
    private fun ensureDayOptionIndex(days: Int): Int {
        if (!dayPickerDisplayValues.contains(days.toString())) {
            dayPickerDisplayValues.add(days.toString())
        }
        return dayPickerDisplayValues.indexOf(days.toString())
    }

    /**
     * Returns index for [minutes] in the minute picker, adding it when outside default 0:55 steps
     * (e.g. 2h 23m flexible meeting default).
     */
    private fun ensureMinOptionIndex(minutes: Int): Int {
        if (!minPickerDisplayedValues.contains(minutes.toString())) {
            // Example: 57 is above the last option "55", so it is appended. 37 finds "35" at index
            // 7 and is inserted at index 8, just after it.
            if (minutes > minPickerDisplayedValues.last().toInt()) {
                minPickerDisplayedValues.add(minutes.toString())
            } else {
                val idx = minPickerDisplayedValues.indexOf(
                    (minutes / 5 * 5).toString()
                )
                minPickerDisplayedValues.add(idx + 1, minutes.toString())
            }
        }
        return minPickerDisplayedValues.indexOf(minutes.toString())
    }

    /**
     * Each picker change re-checks for a zero total before pushing, so the picker can never show
     * zero minutes.
     */
    fun onDayPickerChanged(index: Int) {
        dayPickerValue = index
        snapMinPickerToFiveIfZero()
        pushAdvancedDurationPickerState()
    }

    fun onHourPickerChanged(hour: Int) {
        hourPickerValue = hour
        snapMinPickerToFiveIfZero()
        pushAdvancedDurationPickerState()
    }

    fun onMinPickerChanged(index: Int) {
        minPickerValue = index
        snapMinPickerToFiveIfZero()
        pushAdvancedDurationPickerState()
    }

    /**
     * Whenever the live total is 0, the minute picker moves to "5". indexOf finds "5" even after
     * inserted values have shifted it.
     */
    private fun snapMinPickerToFiveIfZero() {
        if (liveAdvancedPickerDurationMins() == 0) {
            minPickerValue = minPickerDisplayedValues.indexOf(5.toString())
        }
    }

    /**
     * When the confirmed value is new, ensureDurationPreset inserts it with a label from the same
     * formatter used for defValue. indexOf(defValue) can then find it, and plus and minus step
     * from it.
     */
    fun onDurationPickerConfirm() {
        val totalMinutes = liveAdvancedPickerDurationMins()
        ensureDurationPreset(totalMinutes)
        defValue = formatFlexibleDurationMins(totalMinutes)
        selectedIndex = totalMinutes
        showAdvancedDurationPicker = false
        refreshDurationParts()
        pushAdvancedDurationPickerState()
    }

    /**
     * Discards the live picker values, so the committed duration stays unchanged. Options added
     * while the picker was open remain in the lists.
     */
    fun onDurationPickerDismiss() {
        showAdvancedDurationPicker = false
        pushAdvancedDurationPickerState()
    }

    /**
     * Builds day, hour and minute parts and skips the zero ones. The minute part is kept when days
     * and hours are both zero, so 0 gives a single minute part rather than an empty string.
     */
    private fun formatFlexibleDurationMins(totalMinutes: Int): String {
        val days = totalMinutes / (Constants.ONE_DAY_IN_HRS * Constants.ONE_HOUR_IN_MINUTES)
        val hours = totalMinutes / Constants.ONE_HOUR_IN_MINUTES % Constants.ONE_DAY_IN_HRS
        val minutes = totalMinutes % Constants.ONE_HOUR_IN_MINUTES

        val parts = mutableListOf<String>()
        if (days != 0) parts.add("$days ${Constants.DAY_SHORT}")
        if (hours != 0) parts.add("$hours ${Constants.HOUR}")
        if (minutes != 0 || (days == 0 && hours == 0)) {
            parts.add("$minutes ${Constants.MIN}")
        }
        return parts.joinToString(" ")
    }

    /**
     * Publishes the picker state together with the shared option lists. It also recomputes Save,
     * because the committed duration may have changed.
     */
    private fun pushAdvancedDurationPickerState() {
        durationPickerRenderTick++
        _uiState.update {
            it.copy(
                showAdvancedDurationPicker = showAdvancedDurationPicker,
                dayPickerOptions = dayPickerDisplayValues,
                dayPickerSelectedIndex = dayPickerValue,
                hourPickerValue = hourPickerValue,
                minPickerOptions = minPickerDisplayedValues,
                minPickerSelectedIndex = minPickerValue,
                durationPickerRenderTick = durationPickerRenderTick
            )
        }
        refreshSaveEnabled()
    }

    private fun committedFlexibleDurationMins(): Int = selectedIndex

    /**
     * Example: day index 1 ("1"), hour 2 and minute index 4 ("20") give 1440 + 120 + 20 = 1580
     * minutes.
     */
    private fun liveAdvancedPickerDurationMins(): Int {
        val dayMins = dayPickerDisplayValues[dayPickerValue].toInt() * 1440
        val hourMins = hourPickerValue * 60
        val minMins = minPickerDisplayedValues[minPickerValue].toInt()
        return dayMins + hourMins + minMins
    }

    private fun listenForRecordPicksOnce() {
        if (isListeningForPicks) return
        isListeningForPicks = true
        viewModelScope.launch {
            // The filter reads title at each emission, so picks meant for the other end of the
            // route are ignored.
            AddEditStopFlowBus.recordPicked
                .filter { it.title == title }
                .collect { pick ->
                    onOriginDestinationPicked(pick.point, pick.promotedWaypoint)
                }
        }
    }

    /**
     * pickedPoint and pendingPoint become the same object as the emitted point. Later writes, such
     * as the stop name or a seeded event duration, change that object.
     */
    internal fun onOriginDestinationPicked(point: JSONObject, promotedWaypoint: Records? = null) {
        pickedPoint = point
        pendingPoint = point
        this.promotedWaypoint = promotedWaypoint
        // This runs before seedDurationFromPoint so that a duration it has just written into the
        // point is picked up.
        if (Constants.ORIGIN_DESTINATION_TIMING_ENABLED) {
            seedEventDurationForFlexibleRoute(point)
        }
        seedDurationFromPoint(point)
        if (routeType == Constants.SCHEDULED) {
            seedScheduledTimes(point)
        }

        val pickedCoordinatePresentation =
            coordinatePresentationFor(point, isReopeningSavedName = false)
        _uiState.update {
            it.copy(
                recordName = pickedCoordinatePresentation.recordName,
                moduleName = moduleNameFor(point),
                stopSubtitleOverride = pickedCoordinatePresentation.subtitleOverride,
                stopSubtitleStyledAsModuleName = pickedCoordinatePresentation.subtitleStyledAsModuleName,
                coordinateSubtitleKind = pickedCoordinatePresentation.subtitleKind,
                isCurrentPointAddressStop = pickedCoordinatePresentation.isAddressStop,
                showStopNameCard = pickedCoordinatePresentation.showStopNameCard,
                stopNameLabel = pickedCoordinatePresentation.stopNameLabel,
                stopNameValue = pickedCoordinatePresentation.stopNameValue,
                stopNameInstructionText = pickedCoordinatePresentation.stopNameInstructionText,
                meetingTimingNoteText = meetingTimingNoteFor(point),
                showInfoIcon = shouldShowInfoIconFor(point)
            )
        }
        refreshDurationParts()
        refreshSaveEnabled()
    }

    /**
     * Flexible route + Event module: fill the duration field from the picked record's
     * event window when the point has start/end datetimes but no duration, and the
     * end is after the start.
     */
    private fun seedEventDurationForFlexibleRoute(point: JSONObject) {
        if (routeType != Constants.FLEXIBLE) return
        if (!point.has(Constants.MODULE_ID)) return
        if (point.optBoolean(Constants.IS_ADDRESS, false)) return
        val moduleId = point.optLong(Constants.MODULE_ID)
        val defModId = MainPresenter.modulesMetaPresenter.getDefModuleId(moduleId)
        if (defModId == null || defModId != Constants.DEF_MOD_ID_EVENTS) return

        val start = point.optString(Constants.START_DATETIME).takeIf { it.isNotBlank() }
            ?: return
        val end = point.optString(Constants.END_DATETIME).takeIf { it.isNotBlank() }
            ?: return
        // An explicit duration on the point wins over the event window.
        if (point.has(Constants.MEETING_DURATION_MINS)) return

        val startSecs = com.zoho.riq.util.DateTimeUtil.getSecondsFromDate(
            start,
            Constants.API_DATETIME_FORMAT
        )
        val endSecs = com.zoho.riq.util.DateTimeUtil.getSecondsFromDate(
            end,
            Constants.API_DATETIME_FORMAT
        )
        // A window with end at or before start is ignored, so no zero or negative duration is
        // written.
        if (endSecs <= startSecs) return
        val durationMins = ((endSecs - startSecs) / 60).toInt()
        // Writes into the picked point itself, so the duration travels with the point when it is
        // saved.
        point.put(Constants.MEETING_DURATION_MINS, durationMins)
    }

    /**
     * Only an origin (never a waypoint) whose module is Events gets a note, worded by route type;
     * other route types get none.
     */
    private fun meetingTimingNoteFor(point: JSONObject?): String? {
        if (isWaypointMode || title != Constants.ORIGIN) return null
        val moduleId = point?.takeIf { it.has(Constants.MODULE_ID) }
            ?.optLong(Constants.MODULE_ID)
            ?: return null
        val defModId = MainPresenter.modulesMetaPresenter.getDefModuleId(moduleId)
        if (defModId != Constants.DEF_MOD_ID_EVENTS) return null
        return when (routeType) {
            Constants.FLEXIBLE -> RIQStringsConstants.instance.MEETING_TIMING_FLEXIBLE_ROUTE_NOTE
            Constants.SCHEDULED -> RIQStringsConstants.instance.MEETING_TIMING_SCHEDULED_ROUTE_NOTE
            else -> null
        }
    }

    /**
     * Waypoint-only note for Events stops. A scheduled route shows it only once the window differs
     * from the event's own times; a flexible route always shows it.
     */
    private fun updateWaypointTimingNote() {
        val moduleId = waypointModuleId
        val isEvents = moduleId?.let {
            MainPresenter.modulesMetaPresenter.getDefModuleId(it) == Constants.DEF_MOD_ID_EVENTS
        } ?: false
        val note = when {
            !isWaypointMode || !isEvents || moduleId == null -> null
            routeType == Constants.SCHEDULED -> scheduledTimingChangedNote(moduleId)
            routeType == Constants.FLEXIBLE ->
                timingNoteMessage(
                    RIQStringsConstants.instance.RECORD_TIMINGS_UPDATED_FOR_FLEXIBLE_ROUTE,
                    moduleId
                )
            else -> null
        }
        _uiState.update { it.copy(waypointTimingNote = note) }
    }

    /**
     * Compares formatted strings rather than seconds, so differences finer than the formatter's
     * output go unnoticed. getStartSeconds and getEndSeconds are reached only after the startYear
     * and endYear checks.
     */
    private fun scheduledTimingChangedNote(moduleId: Long): String? {
        val defaultStart = meetingDefaultStartTime
        val defaultEnd = meetingDefaultEndTime
        if (defaultStart == null || defaultEnd == null || startYear == null || endYear == null) {
            return null
        }
        val currentStart = DateTimeUtil.getFormattedDateFromSeconds(getStartSeconds())
        val currentEnd = DateTimeUtil.getFormattedDateFromSeconds(getEndSeconds())
        if (currentStart == defaultStart && currentEnd == defaultEnd) return null
        return timingNoteMessage(
            RIQStringsConstants.instance.RECORD_TIMINGS_UPDATED_FOR_SCHEDULED_ROUTE,
            moduleId
        )
    }

    /**
     * Falls back to the stored plural module name when the module lookup finds nothing.
     */
    private fun timingNoteMessage(template: String, moduleId: Long): String {
        val singularModuleName =
            MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)?.moduleSingularName
                ?: waypointModuleName
        return RIQStringsConstants.instance.getMessage(template, arrayOf(singularModuleName.toString()))
    }

    fun onStopNameChanged(text: String) {
        if (isWaypointMode) {
            waypointStopName = text
            _uiState.update { it.copy(stopNameValue = text) }
            refreshSaveEnabled()
            return
        }
        // A name edit before any pick makes pendingPoint the picked point, so saving then reports
        // the point as changed.
        if (pickedPoint == null) {
            pickedPoint = pendingPoint
        }
        pickedPoint!!.put(Constants.META_NAME, text)
        _uiState.update { it.copy(stopNameValue = text) }
        refreshSaveEnabled()
    }

    /**
     * Only coordinate-only points need a name; record stops pass without one.
     */
    private fun validateStopNameIfRequired(point: JSONObject): Boolean {
        if (!isCoordinateOnlyPoint(point)) return true
        val stopName = point.optString(Constants.META_NAME)
        if (stopName.isBlank()) {
            _toastEvent.tryEmit(RIQStringsConstants.instance.NAME_IS_MANDATORY)
            return false
        }
        return true
    }

    fun onSaveClicked() {
        // In EDIT mode, a valid but unchanged state shows a "make changes" toast. Invalid states
        // go on to the specific checks below, which show their own message.
        if (requiresChangeSinceOpen && isCurrentStateValid() && !hasChangedFromInitialSnapshot()) {
            _toastEvent.tryEmit(RIQStringsConstants.instance.DO_CHANGES)
            return
        }
        if (isWaypointMode) {
            onWaypointSaveClicked()
            return
        }
        // With no title the click does nothing.
        val currentTitle = title ?: return
        val originDestinationRouteId = originDestinationApiRouteId
        if (originDestinationRouteId != null) {
            onOriginDestinationSaveClicked(currentTitle, originDestinationRouteId)
            return
        }
        val selectedPoint = pickedPoint ?: pendingPoint
        if (selectedPoint.length() == 0) {
            _toastEvent.tryEmit(mandatoryPointMessageFor(currentTitle))
            return
        }
        if (!validateStopNameIfRequired(selectedPoint)) return
        // Sends pickedPoint, not selectedPoint, so it is null when the opening point was kept
        // untouched.
        AddEditStopFlowBus.emit(
            OriginDestinationToCreateRouteSet(
                title = currentTitle,
                pickedPoint = pickedPoint,
                changes = buildPointChanges(),
                promotedWaypoint = promotedWaypoint
            )
        )
        // The create-route path dismisses at once; nothing waits for the receiver.
        _dismissEvent.tryEmit(Unit)
    }

    private fun mandatoryPointMessageFor(currentTitle: String): String {
        return if (currentTitle == Constants.ORIGIN) RIQStringsConstants.instance.ROUTE_START_POINT_MANDATORY
        else RIQStringsConstants.instance.ROUTE_END_POINT_MANDATORY
    }

    private fun onOriginDestinationSaveClicked(
        currentTitle: String,
        originDestinationRouteId: Long
    ) {
        val selectedPoint = pickedPoint ?: pendingPoint
        if (selectedPoint.length() == 0) {
            _toastEvent.tryEmit(mandatoryPointMessageFor(currentTitle))
            return
        }
        if (!validateStopNameIfRequired(selectedPoint)) return
        // Shows progress and disables Save until the listener calls onOriginDestinationSaveResult.
        _uiState.update { it.copy(progressVisible = true, isSaveEnabled = false) }
        AddEditStopFlowBus.emit(
            OriginDestinationToExistingRouteSet(
                title = currentTitle,
                actionType = actionType ?: Constants.EDIT,
                apiRouteRecordId = originDestinationRouteId,
                point = selectedPoint,
                isPointChanged = pickedPoint != null,
                changes = buildPointChanges(),
                updatedRouteStartSecs = routeStartTimeEditedSecs,
                promotedWaypoint = promotedWaypoint
            )
        )
    }

    /** Called by the listener after onOriginDestinationSaveClicked resolves. */
    fun onOriginDestinationSaveResult(success: Boolean) {
        // On success the sheet closes. On failure it stays open, and Save is recomputed from the
        // current state.
        if (success) {
            _uiState.update { it.copy(progressVisible = false) }
            _dismissEvent.tryEmit(Unit)
        } else {
            _uiState.update { it.copy(progressVisible = false) }
            refreshSaveEnabled()
        }
    }

    private fun onWaypointSaveClicked() {
        val recordId = waypointRecordId
        val moduleId = waypointModuleId
        // An address stop with coordinates passes as a coordinate stop; without coordinates it
        // fails the check.
        val isSavedRecordStop = recordId != null && moduleId != null && !waypointIsAddress
        val isCoordinateStop = waypointLat != null && waypointLon != null
        if (!isSavedRecordStop && !isCoordinateStop) {
            _toastEvent.tryEmit(RIQStringsConstants.instance.STOP_POINT_MANDATORY)
            return
        }

        // The typed name is preferred, with the name shown in uiState as the fallback.
        val stopNameForPoint = waypointStopName?.takeIf { it.isNotBlank() } ?: run {
            val fromUi = _uiState.value.stopNameValue
            fromUi.takeIf { it.isNotBlank() }
        }
        if (!validateStopNameIfRequired(
                waypointPresentationPoint(stopNameForPoint)
            )
        ) return

        // A saved name replaces the record name in the Records sent on.
        val finalRecordName = stopNameForPoint ?: waypointRecordName
        // True only when the stop was reselected; timing edits alone leave it false.
        val hasChanged = waypointSignature() != initialWaypointSignature
        val committedDurationMins = committedFlexibleDurationMins()
        val moduleIdForPoint = waypointModuleId
        val isEventsModule = moduleIdForPoint?.let {
            MainPresenter.modulesMetaPresenter.getDefModuleId(it) ==
                Constants.DEF_MOD_ID_EVENTS
        } ?: false
        val timeType = if (routeType == Constants.SCHEDULED) {
            Constants.CUSTOM
        } else {
            Constants.DURATION
        }

        // Flexible routes save a duration. When start and end fields exist, for example from an
        // Events pick, the meeting window is sent as well.
        val waypoint: Records = if (routeType == Constants.FLEXIBLE) {
            val record = Records(
                waypointRecordId,
                finalRecordName,
                committedDurationMins,
                waypointModuleId,
                timeType
            )
            if (startYear != null && endYear != null) {
                val sdf = DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT)
                record.meetingStartDatetime =
                    sdf.format(Date(DateTimeUtil.getMillisecondsFromSecond(getStartSeconds())))
                record.meetingEndDatetime =
                    sdf.format(Date(DateTimeUtil.getMillisecondsFromSecond(getEndSeconds())))
            }
            record
        } else {
            // Scheduled routes need a full window with end after start. Except for Events stops,
            // neither end may fall before the route start.
            if (startYear == null || endYear == null) {
                _toastEvent.tryEmit(RIQStringsConstants.instance.INVALID_END_TIME)
                return
            }
            val startSecs = getStartSeconds()
            val endSecs = getEndSeconds()
            if (startSecs >= endSecs) {
                _toastEvent.tryEmit(RIQStringsConstants.instance.INVALID_END_TIME)
                return
            }
            if (!isEventsModule && routeStartTimeSecs != null) {
                if (startSecs < routeStartTimeSecs!!) {
                    _toastEvent.tryEmit(RIQStringsConstants.instance.INVALID_START_TIME)
                    return
                }
                if (endSecs < routeStartTimeSecs!!) {
                    _toastEvent.tryEmit(RIQStringsConstants.instance.INVALID_START_TIME)
                    return
                }
            }
            val sdf = DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT)
            val startDatetime = sdf.format(Date(DateTimeUtil.getMillisecondsFromSecond(startSecs)))
            val endDatetime = sdf.format(Date(DateTimeUtil.getMillisecondsFromSecond(endSecs)))
            Records(
                waypointRecordId,
                finalRecordName,
                waypointModuleId,
                startDatetime,
                endDatetime,
                timeType
            ).apply {
                meeting_duration_mins = ((endSecs - startSecs) / Constants.ONE_HOUR_IN_MINUTES).toInt()
                // Events stops also carry the event's default times next to the chosen window.
                if (isEventsModule) {
                    meetingDefaultStartTime = this@AddEditStopViewModel.meetingDefaultStartTime
                    meetingDefaultEndTime = this@AddEditStopViewModel.meetingDefaultEndTime
                }
            }
        }
        // Position, coordinates, address flag, place id and record info are copied onto the
        // record, whichever branch built it. lon is set only when lat exists.
        waypoint.position = waypointPosition
        waypointLat?.let {
            waypoint.lat = it
            waypoint.lon = waypointLon
        }
        waypoint.isAddress = waypointIsAddress
        waypoint.placeId = waypointPlaceId
        waypoint.stopName = stopNameForPoint
        waypoint.recordInfos.putAll(waypointRecordInfos)

        val routeRecordId = apiRouteRecordId
        if (routeRecordId != null) {
            saveWaypointViaApi(routeRecordId, waypoint, hasChanged)
        } else {
            AddEditStopFlowBus.emit(
                WaypointToCreateRouteSet(record = waypoint, recordChanged = hasChanged)
            )
            _dismissEvent.tryEmit(Unit)
        }
    }

    /**
     * Sends one waypoint as a one-element JSONArray, through the edit or the add endpoint
     * depending on waypointActionType.
     */
    private fun saveWaypointViaApi(
        routeRecordId: Long,
        record: Records,
        recordChanged: Boolean
    ) {
        val type = if (routeType == Constants.SCHEDULED) {
            Constants.CUSTOM
        } else {
            Constants.DURATION
        }
        val wpObj = JSONObject()
        try {
            // Identity is sent on ADD, and on EDIT only when the stop was reselected.
            if (waypointActionType == Constants.ADD || recordChanged) {
                RoutePointPayloadUtil.writeIdentity(
                    payload = wpObj,
                    recordId = record.recordID,
                    moduleId = record.moduleId,
                    isAddress = record.isAddress,
                    lat = record.lat,
                    lon = record.lon,
                    name = record.stopName ?: record.recordName,
                    placeId = record.placeId
                )
            }
            wpObj.put(Constants.MEETING_TIME_TYPE, type)
            // Duration routes send minutes; other routes send the start and end datetimes.
            if (type == Constants.DURATION) {
                wpObj.put(Constants.MEETING_DURATION_MINS, record.meeting_duration_mins)
            } else {
                wpObj.put(Constants.RIQ_MEETING_START_DATETIME, record.meetingStartDatetime)
                wpObj.put(Constants.RIQ_MEETING_END_DATETIME, record.meetingEndDatetime)
            }
            if (waypointActionType == Constants.EDIT) {
                wpObj.put(Constants.WAYPOINT_POSITION, waypointPosition)
            } else if (waypointPosition != null) {
                wpObj.put(Constants.WAYPOINT_POSITION, waypointPosition)
            }
        } catch (e: JSONException) {
            RouteIQLogger.log(
                0,
                "RIQ_EXCEPTION",
                "<--- AddEditStopViewModel - saveWaypointViaApi exception - $e --->"
            )
        }

        val list = JSONArray().apply { put(wpObj) }
        // Save stays disabled while the request runs.
        _uiState.update { it.copy(progressVisible = true, isSaveEnabled = false) }

        if (waypointActionType == Constants.EDIT) {
            dataRepository.updateEditWaypointRoute(
                object : DataSource.GetRoutesEditUpdateCallBack {
                    // Success publishes the updated routes, then dismisses. Failure hides progress
                    // and recomputes Save, leaving the sheet open for a retry.
                    override fun fetchRoutesEditUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
                        _uiState.update { it.copy(progressVisible = false) }
                        _waypointSaveResultEvent.tryEmit(recordsListing)
                        _dismissEvent.tryEmit(Unit)
                    }

                    override fun fetchRoutesEditUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
                        _uiState.update { it.copy(progressVisible = false) }
                        refreshSaveEnabled()
                    }
                },
                routeRecordId, list, Constants.REC_WAYPOINT_ACTION_EDIT, true
            )
        } else {
            dataRepository.addWayPoint(
                object : DataSource.GetRoutesAddUpdateCallBack {
                    override fun fetchRoutesAddUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
                        _uiState.update { it.copy(progressVisible = false) }
                        _waypointSaveResultEvent.tryEmit(recordsListing)
                        _dismissEvent.tryEmit(Unit)
                    }

                    override fun fetchRoutesAddUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
                        _uiState.update { it.copy(progressVisible = false) }
                        refreshSaveEnabled()
                    }
                },
                routeRecordId, list, Constants.REC_WAYPOINT_ACTION_ADD, true
            )
        }
    }

    fun onAppointmentDurationToggle(checked: Boolean) {
        isAppointmentDurationEnabled = checked
        // Turning timing off also closes the advanced picker.
        if (!checked) {
            showAdvancedDurationPicker = false
        }
        _uiState.update {
            it.copy(
                isAppointmentDurationEnabled = checked,
                showAdvancedDurationPicker = showAdvancedDurationPicker
            )
        }
        // On a scheduled route, turning timing on reseeds the window from pendingPoint, replacing
        // any window chosen earlier.
        if (checked && routeType == Constants.SCHEDULED) {
            seedScheduledTimes(pendingPoint)
        }
        refreshSaveEnabled()
    }

    fun onMinusClicked() {
        // Example: defValue "30 min" is at index 2, so minus moves to "15 min" and selectedIndex
        // becomes 15. At index 0, or with a label not in the list, nothing happens.
        val index = durationStringArray.indexOf(defValue)
        if (index < 1) return
        val newIndex = index - 1
        defValue = durationStringArray[newIndex]
        selectedIndex = durationIntArray[newIndex]
        refreshDurationParts()
    }

    fun onPlusClicked() {
        val index = durationStringArray.indexOf(defValue)
        when {
            // Example: "2 h" at index 6 moves to "3 h". At the last preset, plus opens the
            // advanced picker instead; a label not in the list does nothing.
            index in 0 until durationIntArray.size - 1 -> {
                val newIndex = index + 1
                defValue = durationStringArray[newIndex]
                selectedIndex = durationIntArray[newIndex]
                refreshDurationParts()
            }

            index == durationIntArray.size - 1 -> onDurationMoreClicked()
            else -> Unit
        }
    }

    /**
     * Months come from Calendar.MONTH, so they are zero-based, as Calendar.set expects when the
     * pickers send them back.
     */
    fun currentStartFields(): AddEditStopDateTimeFields = AddEditStopDateTimeFields(
        year = startYear,
        month = startMonth,
        day = startDate,
        hour = startHours,
        minute = startMins
    )

    fun currentEndFields(): AddEditStopDateTimeFields = AddEditStopDateTimeFields(
        year = endYear,
        month = endMonth,
        day = endDate,
        hour = endHours,
        minute = endMins
    )

    /** Lat/lng of the stop currently selected in the sheet, or null without a coordinate. */
    fun currentPointLatLon(): Pair<Double, Double>? {
        if (isWaypointMode) {
            val lat = waypointLat ?: return null
            val lon = waypointLon ?: return null
            return lat to lon
        }
        // Both keys must be present; a point with only one gives null.
        if (!pendingPoint.has(Constants.LAT) || !pendingPoint.has(Constants.LON)) return null
        return pendingPoint.optDouble(Constants.LAT) to pendingPoint.optDouble(Constants.LON)
    }

    fun currentPlaceId(): String? {
        if (isWaypointMode) return waypointPlaceId
        // A blank place id reads as none.
        return pendingPoint.optString(Constants.PLACE_ID).takeIf { it.isNotBlank() }
    }

    fun currentPointAccuracyMeters(): Double? {
        if (isWaypointMode) return waypointLocationAccuracy
        return if (pendingPoint.has(Constants.LOCATION_ACCURACY)) {
            pendingPoint.optDouble(Constants.LOCATION_ACCURACY)
        } else {
            null
        }
    }

    fun currentRouteStartTimeFields(): AddEditStopDateTimeFields {
        // An edited route start wins over the API date. With neither, every field is null.
        val source = routeStartTimeEditedSecs ?: dateFromApi
            ?: return AddEditStopDateTimeFields(null, null, null, null, null)
        val cal = DateTimeUtil.setCalenderMillis(
            DateTimeUtil.getMillisecondsFromSecond(source)
        )
        return AddEditStopDateTimeFields(
            year = cal.get(Calendar.YEAR),
            month = cal.get(Calendar.MONTH),
            day = cal.get(Calendar.DAY_OF_MONTH),
            hour = DateTimeUtil.getHourOfDayFromCalender(cal),
            minute = DateTimeUtil.getMinsFromCalender(cal)
        )
    }

    /**
     * Records the new route start. When origin or destination timing is on, the meeting start
     * follows it, and the end is reset to start plus the default duration if it is unset or
     * shorter than the minimum.
     */
    fun onRouteStartTimePicked(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        val cal = DateTimeUtil.getCalenderInstance()
        cal.set(year, month, day, hour, minute, 0)
        val newRouteStartSecs = DateTimeUtil.getSecondsFromMillis(cal.timeInMillis)
        routeStartTimeEditedSecs = newRouteStartSecs
        if (Constants.ORIGIN_DESTINATION_TIMING_ENABLED) {
            setStartFields(cal)
            if (endYear == null || (getEndSeconds() - getStartSeconds()) < Constants.MINIMUM_DURATION_IN_SECS) {
                val defEnd = DateTimeUtil.setCalenderMillis(cal.timeInMillis).apply {
                    add(Calendar.MINUTE, Constants.DEF_MEETING_DURATION_MINS)
                }
                setEndFields(defEnd)
            }
            renderStartEndText()
        }
        _uiState.update {
            it.copy(routeStartTimeText = formatRouteStartTime(newRouteStartSecs))
        }
        refreshSaveEnabled()
    }

    /**
     * For an origin, picking the meeting start also moves the route start. The end is pushed to
     * start plus the default duration when it is unset or shorter than the minimum.
     */
    fun onStartTimePicked(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        val startCal = DateTimeUtil.getCalenderInstance()
        startCal.set(year, month, day, hour, minute, 0)
        setStartFields(startCal)
        if (title == Constants.ORIGIN) {
            val pickedRouteStartSecs = DateTimeUtil.getSecondsFromMillis(startCal.timeInMillis)
            routeStartTimeEditedSecs = pickedRouteStartSecs
            _uiState.update {
                it.copy(routeStartTimeText = formatRouteStartTime(pickedRouteStartSecs))
            }
        }
        if (endYear == null || (getEndSeconds() - getStartSeconds()) < Constants.MINIMUM_DURATION_IN_SECS) {
            val defEnd = DateTimeUtil.setCalenderMillis(startCal.timeInMillis).apply {
                add(Calendar.MINUTE, Constants.DEF_MEETING_DURATION_MINS)
            }
            setEndFields(defEnd)
        }
        renderStartEndText()
        updateWaypointTimingNote()
        refreshSaveEnabled()
    }

    /** Returns an error toast message if invalid, or null on success. */
    fun onEndTimePicked(year: Int, month: Int, day: Int, hour: Int, minute: Int): String? {
        val endCal = DateTimeUtil.getCalenderInstance()
        endCal.set(year, month, day, hour, minute, 0)
        // Requires the start fields to be set, since getStartSeconds force-unwraps them. An end
        // that is too short leaves all state unchanged.
        val durationSecs = DateTimeUtil.getSecondsFromMillis(endCal.timeInMillis) - getStartSeconds()
        if (durationSecs < Constants.MINIMUM_DURATION_IN_SECS) {
            return RIQStringsConstants.instance.INVALID_END_TIME
        }
        setEndFields(endCal)
        renderStartEndText()
        updateWaypointTimingNote()
        refreshSaveEnabled()
        return null
    }

    /**
     * Checked in order: no title, timing disabled, toggle off (ClearAll), then route type. A
     * scheduled window that is missing or shorter than the minimum yields None rather than an
     * invalid window.
     */
    fun buildPointChanges(): AddEditStopPointChanges {
        val currentTitle = title ?: return AddEditStopPointChanges.None
        if (!Constants.ORIGIN_DESTINATION_TIMING_ENABLED) {
            return AddEditStopPointChanges.None
        }
        if (!isAppointmentDurationEnabled) {
            return AddEditStopPointChanges.ClearAll(currentTitle)
        }
        return when (routeType) {
            Constants.FLEXIBLE ->
                AddEditStopPointChanges.ApplyDuration(
                    currentTitle,
                    committedFlexibleDurationMins()
                )
            Constants.SCHEDULED -> {
                if (startYear == null || endYear == null) {
                    AddEditStopPointChanges.None
                } else {
                    val startSecs = getStartSeconds()
                    val endSecs = getEndSeconds()
                    if (endSecs - startSecs < Constants.MINIMUM_DURATION_IN_SECS) {
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_EXCEPTION,
                            " --->AddEditStopViewModel<--- buildPointChanges() ~ end <= start, not persisting scheduled window --->"
                        )
                        AddEditStopPointChanges.None
                    } else {
                        AddEditStopPointChanges.ApplyScheduledTime(
                            currentTitle,
                            startSecs,
                            endSecs
                        )
                    }
                }
            }
            else -> AddEditStopPointChanges.None
        }
    }

    private fun buildCtaText(): String = when (actionType) {
        Constants.ADD -> RIQStringsConstants.instance.ADD
        Constants.EDIT -> RIQStringsConstants.instance.UPDATE
        else -> RIQStringsConstants.instance.SAVE
    }

    /**
     * Waypoints use their own add or edit title. Origin and destination combine the action word
     * with a start or end point word.
     */
    private fun buildToolbarTitle(): String {
        if (isWaypointMode) {
            return if (waypointActionType == Constants.ADD) {
                RIQStringsConstants.instance.ADD_STOP
            } else {
                RIQStringsConstants.instance.EDIT_STOP
            }
        }
        val actionWord = when (actionType) {
            Constants.ADD -> RIQStringsConstants.instance.ADD
            Constants.EDIT -> RIQStringsConstants.instance.EDIT
            else -> ""
        }

        val pointWord = if (title == Constants.ORIGIN) {
            RIQStringsConstants.instance.START_POINT
        } else {
            RIQStringsConstants.instance.END_POINT
        }

        return "$actionWord $pointWord"
    }

    /**
     * Only a point with a REC_NAME entry gives a name.
     */
    private fun recordNameFor(point: JSONObject?): String? {
        if (point == null || point.length() <= 0 || !point.has(Constants.REC_NAME)) return null
        return point.get(Constants.REC_NAME) as String
    }

    /**
     * True when the point has both coordinates and either no record id or the address flag; an
     * address pick that has a record id still counts.
     */
    private fun isCoordinateOnlyPoint(point: JSONObject?): Boolean {
        return point?.has(Constants.LAT) == true &&
            point.has(Constants.LON) &&
            (!point.has(Constants.RECORD_ID) ||
                point.optBoolean(Constants.IS_ADDRESS, false))
    }

    private fun coordinatePointTitle(point: JSONObject): String {
        return if (point.optString(Constants.LOCATION_PICK_SOURCE) ==
            Constants.LOCATION_PICK_SOURCE_CURRENT
        ) {
            RIQStringsConstants.instance.CURRENT_LOCATION_STOP_TITLE
        } else {
            RIQStringsConstants.instance.DROPPED_PIN_STOP_TITLE
        }
    }

    /**
     * A current-location pick with a known accuracy shows the rounded value, for example 12.4
     * becomes "12" plus METER. Other coordinate picks show latitude and longitude to six decimals.
     */
    private fun coordinatePointSubtitle(point: JSONObject): String {
        val str = RIQStringsConstants.instance
        return if (point.optString(Constants.LOCATION_PICK_SOURCE) ==
            Constants.LOCATION_PICK_SOURCE_CURRENT &&
            point.has(Constants.LOCATION_ACCURACY)
        ) {
            val accuracy = point.optDouble(Constants.LOCATION_ACCURACY).roundToInt()
            str.getMessage(
                str.LOCATION_ACCURACY_SUBTEXT,
                arrayOf("$accuracy${str.METER}")
            )
        } else {
            "%.6f, %.6f".format(
                point.optDouble(Constants.LAT),
                point.optDouble(Constants.LON)
            )
        }
    }

    private fun stopNameLabel(): String {
        return RIQStringsConstants.instance.STOP_NAME
    }

    private fun stopNameInstructionText(isPlacePick: Boolean): String {
        val stopNameInstruction =
            if (isPlacePick) {
                RIQStringsConstants.instance.STOP_NAME_INSTRUCTION_FOR_ADDRESS
            }
            else {
                RIQStringsConstants.instance.STOP_NAME_INSTRUCTION_FOR_COORDINATES
            }
        return RIQStringsConstants.instance.getMessage(
            stopNameInstruction, arrayOf(stopNameLabel())
        )
    }

    /**
     * Record stops show their record name and no stop-name card. A coordinate stop being reopened
     * with a saved name shows that name as a settled address stop. Any other coordinate stop shows
     * its title and subtitle, with an editable stop-name card.
     */
    private fun coordinatePresentationFor(
        point: JSONObject?,
        isReopeningSavedName: Boolean = false
    ): CoordinatePresentation {
        if (!isCoordinateOnlyPoint(point)) {
            return CoordinatePresentation(
                recordName = recordNameFor(point),
                subtitleOverride = null,
                showStopNameCard = false,
                stopNameLabel = "",
                stopNameInstructionText = null,
                stopNameValue = ""
            )
        }
        val pt = point!!
        // Whether the stop is a place is decided by a PLACE_ID being present, not by the
        // IS_ADDRESS flag.
        val isAddress = pt.has(Constants.PLACE_ID)
        val existingStopName = pt.optString(Constants.META_NAME, "").ifBlank { null }
        if (isReopeningSavedName && existingStopName != null) {
            return CoordinatePresentation(
                recordName = existingStopName,
                subtitleOverride = RIQStringsConstants.instance.ADDRESS_STOP_SUBTEXT,
                showStopNameCard = false,
                stopNameLabel = stopNameLabel(),
                stopNameInstructionText = null,
                stopNameValue = existingStopName,
                subtitleStyledAsModuleName = true,
                isAddressStop = true
            )
        }
        return CoordinatePresentation(
            recordName = if (isAddress) recordNameFor(pt) else coordinatePointTitle(pt),
            subtitleOverride = if (isAddress) {
                RIQStringsConstants.instance.ADDRESS_STOP_SUBTEXT
            } else {
                coordinatePointSubtitle(pt)
            },
            showStopNameCard = true,
            stopNameLabel = stopNameLabel(),
            stopNameInstructionText = stopNameInstructionText(isAddress),
            stopNameValue = pt.optString(Constants.META_NAME, ""),
            subtitleStyledAsModuleName = false,
            subtitleKind = if (isAddress) {
                CoordinateSubtitleKind.PLACE
            } else {
                if (pt.optString(Constants.LOCATION_PICK_SOURCE) ==
                    Constants.LOCATION_PICK_SOURCE_CURRENT
                ) {
                    CoordinateSubtitleKind.CURRENT_LOCATION
                } else {
                    CoordinateSubtitleKind.DROPPED_PIN
                }
            },
            isAddressStop = true
        )
    }

    private data class CoordinatePresentation(
        val recordName: String?,
        val subtitleOverride: String?,
        val showStopNameCard: Boolean,
        val stopNameLabel: String,
        val stopNameInstructionText: String?,
        val stopNameValue: String,
        val subtitleStyledAsModuleName: Boolean = false,
        val subtitleKind: CoordinateSubtitleKind? = null,
        val isAddressStop: Boolean = false
    )

    /**
     * A duration alone counts, but a window needs both ends.
     */
    private fun hasPersistedAppointmentData(point: JSONObject?): Boolean {
        if (point == null) return false
        if (point.has(Constants.MEETING_DURATION_MINS)) return true
        return point.has(Constants.START_DATETIME) && point.has(Constants.END_DATETIME)
    }

    /**
     * Uses the point's duration, or the default when it has none. A point's duration is added as a
     * preset first; a default that is not a preset leaves defValue, and so the buttons, unchanged.
     */
    private fun seedDurationFromPoint(point: JSONObject?) {
        val existingMins = point?.takeIf { it.has(Constants.MEETING_DURATION_MINS) }
            ?.getInt(Constants.MEETING_DURATION_MINS)
        val mins = existingMins ?: Constants.DEF_MEETING_DURATION_MINS
        if (existingMins != null) {
            ensureDurationPreset(existingMins)
        }
        val idx = durationIntArray.indexOf(mins)
        defValue = if (idx != -1) durationStringArray[idx] else defValue
        selectedIndex = mins
    }

    /**
     * A saved window is parsed first. If parsing fails, the default window is used: route date
     * plus startHours and startMins, with the end set by the default duration. Without those
     * inputs the fields are left as they were.
     */
    private fun seedScheduledTimes(point: JSONObject?) {
        if (point != null &&
            point.has(Constants.START_DATETIME) && point.has(Constants.END_DATETIME)
        ) {
            try {
                val sdf = DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT)
                val startCal = DateTimeUtil.getCalenderInstance().apply {
                    time = sdf.parse(
                        point.getString(Constants.START_DATETIME)
                    )
                }
                val endCal = DateTimeUtil.getCalenderInstance().apply {
                    time = sdf.parse(
                        point.getString(Constants.END_DATETIME)
                    )
                }
                setStartFields(startCal)
                setEndFields(endCal)
                renderStartEndText()
                return
            } catch (e: Exception) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_EXCEPTION,
                    " --->AddEditStopViewModel<--- seedScheduledTimes() ~ parse existing window > exception > $e --->"
                )
            }
        }

        val routeStartSecs = dateFromApi
        val sHh = startHours
        val sMm = startMins
        if (routeStartSecs != null && sHh != null && sMm != null) {
            val startCal = DateTimeUtil.setCalenderMillis(
                DateTimeUtil.getMillisecondsFromSecond(routeStartSecs)
            ).apply {
                set(Calendar.HOUR_OF_DAY, sHh)
                set(Calendar.MINUTE, sMm)
                set(Calendar.SECOND, 0)
            }
            setStartFields(startCal)
            val endCal = DateTimeUtil.setCalenderMillis(startCal.timeInMillis).apply {
                add(Calendar.MINUTE, Constants.DEF_MEETING_DURATION_MINS)
            }
            setEndFields(endCal)
            renderStartEndText()
        }
    }

    private fun setStartFields(cal: Calendar) {
        startYear = cal.get(Calendar.YEAR)
        startMonth = cal.get(Calendar.MONTH)
        startDate = cal.get(Calendar.DAY_OF_MONTH)
        startHours = DateTimeUtil.getHourOfDayFromCalender(cal)
        startMins = DateTimeUtil.getMinsFromCalender(cal)
    }

    private fun setEndFields(cal: Calendar) {
        endYear = cal.get(Calendar.YEAR)
        endMonth = cal.get(Calendar.MONTH)
        endDate = cal.get(Calendar.DAY_OF_MONTH)
        endHours = DateTimeUtil.getHourOfDayFromCalender(cal)
        endMins = DateTimeUtil.getMinsFromCalender(cal)
    }

    /**
     * Both texts are formatted in the user's time zone. A side with any null part keeps its
     * previous text.
     */
    private fun renderStartEndText() {
        val timeFormatter = DateTimeUtil.getDateTimePattern(
            "${Constants.DATETIME_DATE_MONTH}, ${Constants.TIME_FORMAT}"
        )
        timeFormatter.timeZone = DateTimeUtil.getUserTimeZone()
        val startText = if (startYear != null && startMonth != null && startDate != null &&
            startHours != null && startMins != null
        ) {
            val cal = DateTimeUtil.getCalenderInstance().apply {
                set(startYear!!, startMonth!!, startDate!!, startHours!!, startMins!!, 0)
            }
            DateTimeUtil.convertTimeStringToUpperCase(timeFormatter.format(cal.time))
        } else {
            null
        }
        val endText = if (endYear != null && endMonth != null && endDate != null &&
            endHours != null && endMins != null
        ) {
            val cal = DateTimeUtil.getCalenderInstance().apply {
                set(endYear!!, endMonth!!, endDate!!, endHours!!, endMins!!, 0)
            }
            DateTimeUtil.convertTimeStringToUpperCase(timeFormatter.format(cal.time))
        } else {
            null
        }
        _uiState.update { state ->
            state.copy(
                startTimeText = startText ?: state.startTimeText,
                endTimeText = endText ?: state.endTimeText
            )
        }
    }

    private fun formatRouteStartTime(timeSecs: Long): String {
        val formatter = DateTimeUtil.getDateTimePattern(
            "${Constants.DATETIME_DATE_MONTH}, ${Constants.TIME_FORMAT}"
        )
        formatter.timeZone = DateTimeUtil.getUserTimeZone()
        val cal =
            DateTimeUtil.setCalenderMillis(DateTimeUtil.getMillisecondsFromSecond(timeSecs))
        return DateTimeUtil.convertTimeStringToUpperCase(formatter.format(cal.time))
    }


    /**
     * The caller must make sure every start part is set; getEndSeconds below has the same rule for
     * the end parts.
     */
    private fun getStartSeconds(): Long {
        val cal = DateTimeUtil.getCalenderInstance().apply {
            set(startYear!!, startMonth!!, startDate!!, startHours!!, startMins!!, 0)
        }
        return DateTimeUtil.getSecondsFromMillis(cal.timeInMillis)
    }

    private fun getEndSeconds(): Long {
        val cal = DateTimeUtil.getCalenderInstance().apply {
            set(endYear!!, endMonth!!, endDate!!, endHours!!, endMins!!, 0)
        }
        return DateTimeUtil.getSecondsFromMillis(cal.timeInMillis)
    }

    /**
     * Example: 100 finds 120 as the first larger value, at index 6, so it is inserted there in
     * both lists. A value larger than every preset is appended.
     */
    private fun ensureDurationPreset(minutes: Int) {
        if (durationIntArray.contains(minutes)) return
        var index = durationIntArray.size
        for (i in durationIntArray.indices) {
            if (durationIntArray[i] > minutes) {
                index = i
                break
            }
        }
        durationIntArray.add(index, minutes)
        durationStringArray.add(index, formatFlexibleDurationMins(minutes))
    }

    /**
     * Pairs each space-separated token with whether it holds none of the unit markers. For
     * example, "1 h 30 min" gives four tokens.
     */
    private fun refreshDurationParts() {
        val displayString = defValue
        val parts = displayString.split(" ").map {
            Pair(it, it.contains(Constants.HOUR).not() && it.contains(Constants.MIN).not() && it.contains(Constants.DAY_SHORT).not())
        }
        val index = durationStringArray.indexOf(displayString)

        _uiState.update {
            it.copy(
                durationParts = parts,
                isPlusEnabled = index != -1,
                isMinusEnabled = index > 0
            )
        }
        refreshSaveEnabled()
    }

    /**
     * Missing values become -1 or NaN. Comparing as strings lets two NaN coordinates match, which
     * comparing the doubles would not.
     */
    private fun stopSignature(point: JSONObject): String {
        val recordId = point.optLong(Constants.RECORD_ID, -1L)
        val moduleId = point.optLong(Constants.MODULE_ID, -1L)
        val lat = point.optDouble(Constants.LAT, Double.NaN)
        val lon = point.optDouble(Constants.LON, Double.NaN)
        return "${recordId}|${moduleId}|${lat}|${lon}"
    }

    /**
     * A waypoint needs a record id or both coordinates; origin and destination need a non-empty
     * point. A visible stop-name card also needs a non-blank name.
     */
    private fun isCurrentStateValid(): Boolean {
        if (isWaypointMode) {
            if (waypointRecordId == null && (waypointLat == null || waypointLon == null)) return false
        } else {
            val effectivePoint = pickedPoint ?: pendingPoint
            if (effectivePoint.length() <= 0) return false
        }
        if (_uiState.value.showStopNameCard && _uiState.value.stopNameValue.isBlank()) return false
        return true
    }

    /**
     * Identity is checked first. Then duration, toggle, window, stop name and route start are
     * compared with the snapshot; for waypoints, the snapshot's empty point signature is not used.
     */
    private fun hasChangedFromInitialSnapshot(): Boolean {
        val initial = initialStopSnapshot ?: return false
        if (isWaypointMode) {
            val currentSignature = waypointSignature()
            if (currentSignature != initialWaypointSignature) return true
        } else {
            val currentPoint = pickedPoint ?: pendingPoint
            val currentStopSignature = stopSignature(currentPoint)
            if (currentStopSignature != initial.pointSignature) return true
        }

        val currentDurationMins = committedFlexibleDurationMins()
        val currentScheduledStartSecs = if (startYear != null) getStartSeconds() else null
        val currentScheduledEndSecs = if (endYear != null) getEndSeconds() else null
        val currentStopNameValue = _uiState.value.stopNameValue
        // If the route start was never edited, the snapshot's own value is used, so it cannot
        // count as a change.
        val currentRouteStartSecs = routeStartTimeEditedSecs ?: initial.routeStartSecs
        return currentDurationMins != initial.durationMins ||
            isAppointmentDurationEnabled != initial.isAppointmentDurationEnabled ||
            currentScheduledStartSecs != initial.startSecs ||
            currentScheduledEndSecs != initial.endSecs ||
            currentStopNameValue != initial.stopNameValue ||
            currentRouteStartSecs != initial.routeStartSecs
    }

    private fun refreshSaveEnabled() {
        var enabled = isCurrentStateValid()
        if (requiresChangeSinceOpen) {
            enabled = enabled && hasChangedFromInitialSnapshot()
        }
        _uiState.update { it.copy(isSaveEnabled = enabled) }
    }

    /**
     * This must run last in initialization, after uiState holds the opening stop name.
     * routeStartSecs is taken from dateFromApi as it is now.
     */
    private fun captureInitialSnapshot(treatScheduledWindowAsUnset: Boolean = false) {
        initialStopSnapshot = InitialStopSnapshot(
            pointSignature = if (isWaypointMode) "" else stopSignature(pendingPoint),
            durationMins = committedFlexibleDurationMins(),
            isAppointmentDurationEnabled = isAppointmentDurationEnabled,
            startSecs = if (treatScheduledWindowAsUnset || startYear == null) {
                null
            } else {
                getStartSeconds()
            },
            endSecs = if (treatScheduledWindowAsUnset || endYear == null) {
                null
            } else {
                getEndSeconds()
            },
            stopNameValue = _uiState.value.stopNameValue,
            routeStartSecs = dateFromApi
        )
        refreshSaveEnabled()
    }
}
