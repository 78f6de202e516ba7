package com.zoho.riq.routes.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.zoho.maps.zmaps_bean.model.ZMapsApiError
import com.zoho.maps.zmaps_bean.model.ZMapsSearchResponse
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.ViewModel.AddEditStopFlowBus
import com.zoho.riq.routes.ViewModel.StopSearchFlowBus
import com.zoho.riq.routes.ViewModel.StopSearchPick
import com.zoho.riq.routes.view.AddEditStopDialogFragment
import com.zoho.riq.routes.view.RIQLocationPickerActivity
import com.zoho.riq.search.globalSearch.GlobalSearchFragment
import com.zoho.riq.search.globalSearch.GlobalSearchRecentsStore
import com.zoho.riq.search.globalSearch.model.CurrentLocationPreview
import com.zoho.riq.search.globalSearch.model.GlobalSearchLaunchMode
import com.zoho.riq.search.globalSearch.model.RecentSearchItem
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.search.model.Places
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.MapAPIUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.UUID
import org.json.JSONObject

/**
 * Coordinates the route-stop global search overlay for an [AddEditStopDialogFragment]:
 * opens and closes the overlay, turns selections into a [StopSearchPick] (waypoint mode)
 * or an origin/destination pick on [AddEditStopFlowBus], and manages the pick marker.
 */
class RIQStopSearchCoordinator(
    private val stopDialogFragment: AddEditStopDialogFragment
) : DataSource.GetRecordDetailsCallBack, DataSource.LookupRecordCallBack {

    private val tag = "RIQStopSearchCoordinator"

    /** Per-launch token carried on every emitted [StopSearchPick]. */
    val requestToken: String = UUID.randomUUID().toString()

    /**
     * MapUtil is built once, from whatever MainActivity.zmapMap holds when this coordinator is
     * constructed.
     */
    private val mapUtil = MapUtil(MainActivity.zmapMap)

    /** markerId of the stop-pick pin currently dropped on the map (empty when none). */
    private var selectedMarkerIdFromStopSearch = ""
    /**
     * These pending values live until a confirm call consumes them. A failed or rejected later
     * fetch leaves the previous value in place.
     */
    private var pendingCurrentLocationFix: CurrentLocationPreview? = null
    private var pendingResolvedPlace: Places? = null

    // result-row info icon
    private var infoIconRecordId: Long? = null
    private var infoIconModuleId: Long? = null
    private var infoIconRecordName: String? = null

    /** True when the sheet picks a waypoint; false for origin/destination. */
    private val isWaypointMode: Boolean
        get() = stopDialogFragment.isWaypointMode

    /**
     * registerForActivityResult has to run before the dialog fragment reaches STARTED, otherwise
     * AndroidX throws. The coordinator must therefore be constructed while the fragment is still
     * initialising, not lazily after it is shown.
     */
    private val chooseOnMapResultLauncher = stopDialogFragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val bundle = result.data
            // A missing extra falls back to 0.0. A non-OK result, such as backing out of the
            // picker, emits nothing.
            val addressLatitude = bundle?.getDoubleExtra(Constants.LAT, 0.0) ?: 0.0
            val addressLongitude = result.data?.getDoubleExtra(Constants.LON, 0.0) ?: 0.0
            // Both a fresh pick and an edit from editChosenLocationForStop come back here and are
            // always labelled as a dropped pin.
            postAddressOnlySelection(
                lat = addressLatitude,
                lon = addressLongitude,
                displayName = RIQStringsConstants.instance.DROPPED_PIN_STOP_TITLE,
                locationPickSource = Constants.LOCATION_PICK_SOURCE_MAP_PIN
            )
        }
    }

    /**
     * Launch arguments for the route-stop [GlobalSearchFragment]: favourite places, the
     * launch mode and, outside waypoint mode, the current stops list.
     */
    private fun buildRouteStopSearchArgs(isCurrentPointAddressStop: Boolean): Bundle {
        val bundle = Bundle()
        bundle.putSerializable(
            Constants.FAVOURITE_PLACES,
            ArrayList(MainActivity.mainPresenter.globalSearchController.getTopFavoritePlacesForGlobalSearch())
        )
        bundle.putString(Constants.GLOBAL_SEARCH_LAUNCH_MODE, "ROUTE_STOP_SEARCH")
        if (!isWaypointMode) {
            bundle.putBoolean(Constants.IS_ORIGIN_DESTINATION_SEARCH_ARG, true)
            // The stops list comes from the create-route fragment's selection first, then the
            // presenter's waypoints, then an empty list. It is copied into an ArrayList because
            // putSerializable needs a Serializable.
            val stops = stopDialogFragment.createRouteFragment?.selectedRecords
                ?: stopDialogFragment.routesPresenter?.waypointList
                ?: emptyList()
            bundle.putSerializable(Constants.STOPS_LIST_ARG, ArrayList(stops))
        }
        if (isCurrentPointAddressStop) {
            bundle.putBoolean(Constants.GLOBAL_SEARCH_SUPPRESS_MODULE_TAG_ARG, true)
        }
        return bundle
    }

    /**
     * Opens the route-stop search overlay: mounts a fresh [GlobalSearchFragment] in
     * [MainActivity]'s `global_search_fragment_frame` unless a visible one is already
     * there, then hides the stop dialog.
     */
    fun openSearchOverlay(isCurrentPointAddressStop: Boolean = false) {
        val mainInstance = MainActivity.mainInstance
        val existing = mainInstance.supportFragmentManager.findFragmentByTag(
            "GlobalSearchFragment"
        )
        // an existing but hidden overlay is replaced with a fresh one
        if (existing == null || existing.isHidden) {
            val globalSearch = GlobalSearchFragment()
            globalSearch.arguments = buildRouteStopSearchArgs(isCurrentPointAddressStop)
            mainInstance.globalSearchFragmentFrame.visibility = View.VISIBLE
            val transaction = mainInstance.supportFragmentManager.beginTransaction()
            // The remove and the add share one transaction, so only one fragment ever carries the
            // "GlobalSearchFragment" tag.
            existing?.let { transaction.remove(it) }
            transaction.add(R.id.global_search_fragment_frame, globalSearch, "GlobalSearchFragment")
                .commit()
        }
        // The dialog is hidden rather than dismissed so its state survives. closeSearchOverlay
        // shows it again.
        stopDialogFragment.dialog?.hide()
    }

    /**
     * Closes the search overlay: removes [GlobalSearchFragment], hides its frame and
     * re-shows the stop dialog.
     */
    fun closeSearchOverlay() {
        val mainInstance = MainActivity.mainInstance
        val existing = mainInstance.supportFragmentManager.findFragmentByTag(
            "GlobalSearchFragment"
        )
        if (existing != null) {
            mainInstance.supportFragmentManager.beginTransaction().remove(existing).commit()
        }
        // The frame is hidden and the dialog re-shown even when no overlay was mounted.
        mainInstance.globalSearchFragmentFrame.visibility = View.GONE
        stopDialogFragment.dialog?.show()
    }

    /** Removes and clears the currently dropped stop-pick marker, if any. */
    fun clearPickMarker() {
        // An empty id means no pick marker is tracked.
        if (selectedMarkerIdFromStopSearch.isNotEmpty()) {
            mapUtil.removeMarker(selectedMarkerIdFromStopSearch)
            selectedMarkerIdFromStopSearch = ""
        }
    }

    /**
     * Toggles the overlay's resolving-in-flight state. No-op when the overlay isn't mounted.
     */
    private fun setResolvingSelection(resolving: Boolean) {
        val overlay = MainActivity.mainInstance.supportFragmentManager
            .findFragmentByTag("GlobalSearchFragment") as? GlobalSearchFragment
        overlay?.setResolvingSelection(resolving)
    }

    // region search overlay result-row info icon

    /**
     * Fetches and shows the details of [record] for the result-row info icon, unless the
     * details fragment is already shown.
     */
    fun openRecordDetails(record: Records, moduleId: Long) {
        // This keeps a second details dialog from stacking on top of an open one.
        if (RIQRecordDetailsFragment.isShownAsDialog(
                MainActivity.mainInstance.supportFragmentManager
            )
        ) return
        // Only one info-icon request is remembered. A later tap overwrites these values before an
        // earlier callback arrives.
        infoIconRecordId = record.recordID
        infoIconModuleId = moduleId
        infoIconRecordName = record.recordName
        // Every success and failure callback below clears this flag again.
        setResolvingSelection(true)

        val moduleNonMappableReason = record.nonMappableReason
        if (moduleNonMappableReason == Constants.RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE) {
            // record isn't available in the view or queue; look it up by its CRM record id instead
            val moduleApi =
                MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)?.crmModuleApiName ?: ""
            DataRepository().lookupRecord(
                this,
                moduleApi,
                record.crmRecordID ?: 0L
            )
        } else {
            DataRepository().fetchRecordDetails(
                this,
                record.recordID,
                moduleId,
                Constants.RECORD_FETCH_TYPE_ENTITYDETAIL
            )
        }
    }

    override fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String, String>) {
        showRecordDetailsFragment(recordDetailsHashmap)
    }

    override fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes) {
        setResolvingSelection(false)
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            "<--- $tag - fetchRecordDetailsFailureCallback (result-row info icon) - $apiErrorCode --->"
        )
    }

    override fun lookupRecordSuccessCallback(recordLookupHashmap: LinkedHashMap<String, String>) {
        showRecordDetailsFragment(recordLookupHashmap)
    }

    override fun lookupRecordFailureCallback(apiErrorCode: ApiErrorCodes) {
        setResolvingSelection(false)
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            "<--- $tag - lookupRecordFailureCallback (result-row info icon) - $apiErrorCode --->"
        )
    }

    /**
     * Shows [RIQRecordDetailsFragment] for the info-icon record; the search overlay stays
     * mounted underneath.
     */
    private fun showRecordDetailsFragment(recordDetailsHashmap: LinkedHashMap<String, String>) {
        setResolvingSelection(false)
        val recordDetailsFragment = RIQRecordDetailsFragment()
        MainActivity.mainPresenter.detailsFragment = recordDetailsFragment
        recordDetailsFragment.isFromRecordsList = false
        val bundle = Bundle()
        bundle.putString(Constants.RECORD_NAME_KEY, infoIconRecordName ?: "")
        bundle.putLong(Constants.MODULE_ID_KEY, infoIconModuleId ?: 0L)
        infoIconRecordId?.let { bundle.putLong(Constants.ROUTE_ID_KEY, it) }
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.RECORDS)
        bundle.putSerializable(Constants.RECORD_DETAILS_HASHMAP_ARG, recordDetailsHashmap)
        recordDetailsFragment.arguments = bundle
        if (!recordDetailsFragment.isVisible) {
            recordDetailsFragment.show(
                MainActivity.mainInstance.supportFragmentManager,
                "RIQRecordDetailsFragment"
            )
        }
    }

    // endregion

    // region Standard (and result-row) CRM record selection

    /**
     * Selects a saved CRM record as the stop. Non-integrated and non-mappable records are
     * rejected with a warning. In waypoint mode the record is emitted as a [StopSearchPick]
     * and its marker dropped; otherwise it is emitted as an origin/destination point.
     */
    fun postCrmRecordSelection(record: Records, moduleId: Long) {
        // The same nonMappableReason that routes the info icon to lookupRecord blocks selection
        // here.
        if (record.nonMappableReason == Constants.RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NON_INTEGRATED_RECORDS_CANNOT_BE_ADDED_TO_ROUTES)
            return
        }
        val selectedRecordId = record.recordID
        val recordLatitude = record.lat
        val recordLongitude = record.lon
        // A pick needs the record id and both coordinates. Otherwise nothing is saved, emitted or
        // closed.
        if (selectedRecordId == null || recordLatitude == null || recordLongitude == null) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED)
            return
        }
        // The recent is saved before the mode split, so both waypoint and origin/destination picks
        // are recorded.
        saveStopRecent(record, moduleId, selectedRecordId)

        // Origin/destination mode: hand back the point as a JSONObject instead of a waypoint Records pick.
        if (!isWaypointMode) {
            val locationEndpointData = JSONObject().apply {
                put(Constants.RECORD_ID, selectedRecordId)
                put(Constants.MODULE_ID, moduleId)
                // The name is written under both REC_NAME and META_NAME, and both are left out
                // when it is null.
                record.recordName?.let {
                    put(Constants.REC_NAME, it)
                    put(Constants.META_NAME, it)
                }
                put(Constants.LAT, recordLatitude)
                put(Constants.LON, recordLongitude)
                if (record.isAddress) put(Constants.IS_ADDRESS, true)
                record.start_datetime?.let { put(Constants.START_DATETIME, it) }
                record.end_datetime?.let { put(Constants.END_DATETIME, it) }
            }
            emitOriginDestinationPoint(locationEndpointData)
            return
        }

        // A separate Records is emitted rather than the search row itself, carrying only these
        // fields and a copy of the recordInfos entries.
        val pickedStop = Records(selectedRecordId, record.recordName, moduleId, recordLatitude, recordLongitude).apply {
            start_datetime = record.start_datetime
            end_datetime = record.end_datetime
            isAddress = record.isAddress
            recordInfos.putAll(record.recordInfos)
        }
        // The marker is placed before the emit, and the overlay closes only after the pick is
        // published.
        addOrUpdateMarkerFromRecordInfo(selectedRecordId, moduleId, record.recordName ?: "", recordLatitude, recordLongitude)
        StopSearchFlowBus.emit(StopSearchPick(requestToken, pickedStop))
        closeSearchOverlay()
    }

    /**
     * Saves a picked CRM record to the route-stop recents in [GlobalSearchRecentsStore].
     * Address rows and records of unknown modules are skipped.
     */
    private fun saveStopRecent(record: Records, moduleId: Long, selectedRecordId: Long) {
        val isAddress = record.isAddress
        // Address rows get no module name, so they are never saved as recents. Neither are records
        // whose module is unknown.
        val moduleNameForSave = if (!isAddress) {
            MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)?.moduleName
        } else {
            null
        }

        if (moduleNameForSave != null) {
            GlobalSearchRecentsStore.save(
                GlobalSearchLaunchMode.ROUTE_STOP_SEARCH,
                RecentSearchItem(
                    moduleId = moduleId,
                    moduleName = moduleNameForSave,
                    displayText = record.recordName?.takeIf { it.isNotBlank() } ?: record.address ?: "",
                    recordId = selectedRecordId,
                    timestampMillis = System.currentTimeMillis(),
                    record = record
                )
            )
        }
    }

    /**
     * Origin/destination mode only: emits [point] for the sheet's title on [AddEditStopFlowBus],
     * along with [promotedWaypoint] when the pick is a stop taken from the waypoint list, and
     * closes the overlay. The pick is dropped when the sheet has no title.
     */
    private fun emitOriginDestinationPoint(
        point: JSONObject,
        promotedWaypoint: Records? = null,
    ) {
        val title = stopDialogFragment.title
        // Without a title nothing is emitted, and the overlay stays open.
        if (title == null) {
            RouteIQLogger.log(
                0,
                tag,
                "<--- $tag - origin/destination pick dropped, no title on the sheet --->"
            )
            return
        }
        AddEditStopFlowBus.emitPicked(
            title = title,
            point = point,
            promotedWaypoint = promotedWaypoint
        )
        closeSearchOverlay()
    }

    /**
     * Origin/destination mode only: emits a stop selected off the waypoint list as the
     * endpoint, passing the stop itself as the promoted waypoint.
     */
    fun postRouteStopPromotion(record: Records) {
        // In waypoint mode a promotion does nothing.
        if (isWaypointMode) return
        emitOriginDestinationPoint(
            buildOriginDestinationPointFromRouteStop(record),
            promotedWaypoint = record
        )
    }

    /**
     * Builds the origin/destination point for a route stop: a saved record is identified by
     * `recordID`/`moduleId`; a place keeps its `placeId` and coordinates; anything else is an
     * address with its coordinates. A non-blank `stopName` wins over the record name.
     */
    private fun buildOriginDestinationPointFromRouteStop(record: Records): JSONObject {
        return JSONObject().apply {
            val recordId = record.recordID
            val moduleId = record.moduleId
            // The record branch needs recordID, moduleId and a non-address record, and it carries
            // no coordinates. An address record with a placeId falls to the place branch instead.
            if (recordId != null && moduleId != null && !record.isAddress) {
                put(Constants.RECORD_ID, recordId)
                put(Constants.MODULE_ID, moduleId)
            } else if (record.placeId != null) {
                put(Constants.PLACE_ID, record.placeId)
                // Coordinates are optional here, so a point can go out without LAT or LON.
                record.lat?.let { put(Constants.LAT, it) }
                record.lon?.let { put(Constants.LON, it) }
            } else {
                record.lat?.let { put(Constants.LAT, it) }
                record.lon?.let { put(Constants.LON, it) }
                put(Constants.IS_ADDRESS, true)
            }
            // A blank stopName such as "  " falls back to recordName. If both are null, no name
            // keys are written.
            val displayName = record.stopName?.takeIf { it.isNotBlank() } ?: record.recordName
            displayName?.let {
                put(Constants.REC_NAME, it)
                put(Constants.META_NAME, it)
            }
            record.start_datetime?.let { put(Constants.START_DATETIME, it) }
            record.end_datetime?.let { put(Constants.END_DATETIME, it) }
        }
    }
    // endregion

    // region Standard search overlay address-only emit (map-pin / current / place pick)

    /**
     * Selects a plain address as the stop (dropped map pin, current location or a resolved
     * place). A place pick is saved to the recents. In waypoint mode an address [Records] is
     * emitted as a [StopSearchPick] with its marker; otherwise an origin/destination point
     * is emitted. The search overlay is closed afterwards.
     */
    fun postAddressOnlySelection(
        lat: Double,
        lon: Double,
        displayName: String,
        placeId: String? = null,
        locationPickSource: String? = null,
        locationAccuracyMeters: Double? = null
    ) {
        // Only place picks carry a placeId, so map-pin and current-location picks are never saved
        // as recents. The save happens in both modes.
        placeId?.let { selectedPlaceId ->
            GlobalSearchRecentsStore.save(
                GlobalSearchLaunchMode.ROUTE_STOP_SEARCH,
                RecentSearchItem(
                    moduleId = null,
                    moduleName = "Places",
                    displayText = displayName,
                    timestampMillis = System.currentTimeMillis(),
                    placeId = selectedPlaceId
                )
            )
        }

        // Origin/destination mode: hand back the point as a JSONObject instead of an
        // address-only waypoint Records pick. No marker side effects here.
        if (!isWaypointMode) {
            val locationEndpointData = JSONObject().apply {
                put(Constants.LAT, lat)
                put(Constants.LON, lon)
                // Only REC_NAME is set here, not META_NAME as in record points.
                put(Constants.REC_NAME, displayName)
                put(Constants.IS_ADDRESS, true)
                placeId?.let { put(Constants.PLACE_ID, it) }
                locationPickSource?.let { put(Constants.LOCATION_PICK_SOURCE, it) }
                locationAccuracyMeters?.let { put(Constants.LOCATION_ACCURACY, it) }
            }
            emitOriginDestinationPoint(locationEndpointData)
            return
        }

        // Map-pin and current-location picks leave placeId null.
        val pickedStop = Records(displayName, lat, lon).apply { isAddress = true }
        pickedStop.placeId = placeId
        addOrUpdateAddressMarker(lat, lon, displayName)
        StopSearchFlowBus.emit(StopSearchPick(requestToken, pickedStop, locationPickSource, locationAccuracyMeters))
        closeSearchOverlay()
    }

    // endregion

    // region Standard search overlay refine state

    /**
     * Fetches the current location for a stop. Mock fixes are rejected; a valid fix is kept
     * as pending and shown in the overlay's map-confirm state instead of being committed.
     */
    fun fetchCurrentLocationForStop() {
        if (!AppUtil.isLocationServiceEnabled(MainActivity.mainInstance)) {
            MainActivity.mainInstance.showGpsLocationProviderDialog()
            return
        }
        // The spinner is shown only when permission is already granted. The callback clears it on
        // every outcome.
        if (AppUtil.checkLocationPermissions(stopDialogFragment.requireContext())) {
            // cleared again once the location callback returns
            setResolvingSelection(true)
        }
        CurrentLocationUtil.getCurrentLocationAfterPermissionCheck(
            MainActivity.mainInstance
        ) { location ->
            setResolvingSelection(false)
            when {
                location == null -> ToastUtil.displayFailureMessage(
                    RIQStringsConstants.instance.LOCATION_NOT_FOUND
                )

                // A rejected mock fix does not touch pendingCurrentLocationFix, so an earlier fix
                // stays pending.
                CurrentLocationUtil.isMock(location) -> ToastUtil.displayFailureMessage(
                    RIQStringsConstants.instance.MOCK_LOCATION_DETECTED_DESC
                )

                else -> {
                    val accuracyMeters =
                        if (location.hasAccuracy()) location.accuracy.toDouble() else null
                    // The fix is stored before the overlay is told.
                    // confirmCurrentLocationSelection reads this field, not the overlay.
                    pendingCurrentLocationFix = CurrentLocationPreview(
                        location.latitude,
                        location.longitude,
                        accuracyMeters
                    )
                    showCurrentLocationMapConfirm(location.latitude, location.longitude, accuracyMeters)
                }
            }
        }
    }

    /** Drives the overlay into the current-location map-confirm state. */
    private fun showCurrentLocationMapConfirm(
        latitude: Double,
        longitude: Double,
        accuracyMeters: Double?
    ) {
        val overlay = MainActivity.mainInstance.supportFragmentManager
            .findFragmentByTag("GlobalSearchFragment") as? GlobalSearchFragment
        overlay?.enterCurrentLocationMapConfirm(latitude, longitude, accuracyMeters)
    }

    /** Re-fetches the current location and updates the overlay's current-location preview. */
    fun refreshCurrentLocationPreview() {
        if (!AppUtil.isLocationServiceEnabled(MainActivity.mainInstance)) {
            MainActivity.mainInstance.showGpsLocationProviderDialog()
            return
        }
        // A refresh does not toggle the resolving state.
        CurrentLocationUtil.getCurrentLocationAfterPermissionCheck(
            MainActivity.mainInstance
        ) { location ->
            when {
                location == null -> ToastUtil.displayFailureMessage(
                    RIQStringsConstants.instance.LOCATION_NOT_FOUND
                )

                CurrentLocationUtil.isMock(location) -> ToastUtil.displayFailureMessage(
                    RIQStringsConstants.instance.MOCK_LOCATION_DETECTED_DESC
                )

                else -> {
                    val accuracyMeters =
                        if (location.hasAccuracy()) location.accuracy.toDouble() else null
                    pendingCurrentLocationFix = CurrentLocationPreview(
                        location.latitude,
                        location.longitude,
                        accuracyMeters
                    )
                    val overlay = MainActivity.mainInstance.supportFragmentManager
                        .findFragmentByTag("GlobalSearchFragment") as? GlobalSearchFragment
                    // When no overlay is mounted, the new fix is still stored as pending even
                    // though the failure toast is shown.
                    if (overlay != null) {
                        overlay.updateCurrentLocationPreview(
                            location.latitude,
                            location.longitude,
                            accuracyMeters
                        )
                    } else {
                        ToastUtil.displayFailureMessage(
                            RIQStringsConstants.instance.LOCATION_NOT_FOUND
                        )
                    }
                }
            }
        }
    }

    /** Commits the pending current-location fix as the stop. */
    fun confirmCurrentLocationSelection() {
        // The pending fix is cleared before posting, so a repeated confirm does nothing.
        val fix = pendingCurrentLocationFix ?: return
        pendingCurrentLocationFix = null
        postAddressOnlySelection(
            lat = fix.lat,
            lon = fix.lon,
            displayName = RIQStringsConstants.instance.CURRENT_LOCATION_STOP_TITLE,
            locationPickSource = Constants.LOCATION_PICK_SOURCE_CURRENT,
            locationAccuracyMeters = fix.accuracyMeters
        )
    }

    /** Opens RIQLocationPickerActivity to pick the stop on the map. */
    fun launchLocationPicker() {
        val intent = Intent(
            stopDialogFragment.requireContext(),
            RIQLocationPickerActivity::class.java
        )
        chooseOnMapResultLauncher.launch(intent)
    }

    /**
     * Opens the overlay in its current-location preview state centered on the given fix,
     * which is kept as the pending fix.
     */
    fun viewCurrentLocationForStop(lat: Double, lon: Double, accuracyMeters: Double?) {
        // The fix is pending even when a visible overlay already exists and is not remounted with
        // these preview arguments.
        pendingCurrentLocationFix = CurrentLocationPreview(lat, lon, accuracyMeters)
        val mainInstance = MainActivity.mainInstance
        val existing = mainInstance.supportFragmentManager.findFragmentByTag(
            "GlobalSearchFragment"
        )
        if (existing == null || existing.isHidden) {
            val globalSearch = GlobalSearchFragment()
            // Passing false means the module tag is never suppressed in this preview.
            globalSearch.arguments = buildRouteStopSearchArgs(false).apply {
                putBoolean(Constants.GLOBAL_SEARCH_CURRENT_LOCATION_PREVIEW_ARG, true)
                putDouble(Constants.LAT, lat)
                putDouble(Constants.LON, lon)
                accuracyMeters?.let { putDouble(Constants.LOCATION_ACCURACY, it) }
            }
            mainInstance.globalSearchFragmentFrame.visibility = View.VISIBLE
            val transaction = mainInstance.supportFragmentManager.beginTransaction()
            existing?.let { transaction.remove(it) }
            transaction.add(R.id.global_search_fragment_frame, globalSearch, "GlobalSearchFragment")
                .commit()
        }
        stopDialogFragment.dialog?.hide()
    }

    /** Opens the location picker in edit mode around the stop's coordinates. */
    fun editChosenLocationForStop(lat: Double, lon: Double) {
        val intent = Intent(
            stopDialogFragment.requireContext(),
            RIQLocationPickerActivity::class.java
        ).apply {
            putExtra(Constants.LAT, lat)
            putExtra(Constants.LON, lon)
            // The edited location returns through the same launcher and is posted as a dropped
            // pin.
            putExtra(Constants.LOCATION_PICKER_MODE, Constants.LOCATION_PICKER_MODE_EDIT)
        }
        chooseOnMapResultLauncher.launch(intent)
    }
    // endregion

    // region Standard search overlay recent / place-suggestion resolvers

    /**
     * Resolves a tapped recent: a saved record goes to [postCrmRecordSelection] (skipped when
     * no module id is known); a place is resolved via [resolveAndPostPlaceSelection] with
     * its name shown in the search bar.
     */
    fun handleRecentItemSelection(item: RecentSearchItem) {
        item.record?.let {
            // The item's module id wins over the record's. With neither, the tap is ignored, and a
            // record always takes precedence over a placeId.
            val resolvedModuleId = item.moduleId ?: it.moduleId ?: return
            postCrmRecordSelection(it, resolvedModuleId)
            return
        }
        item.placeId?.let {
            // A recent place is not applied directly. It goes through place details and the
            // map-confirm state.
            resolveAndPostPlaceSelection(it, applyImmediately = false, showPlaceNameInSearchBar = true)
        }
    }

    /** Resolves a place-suggestion tap via place details into the place map-confirm state. */
    fun handlePlaceResultSelection(place: AutoCompletePlaces) {
        resolveAndPostPlaceSelection(place.place_id, applyImmediately = false)
    }

    /**
     * Resolves [placeId] to full details via [MapAPIUtil.searchByPlaceId]. With
     * [applyImmediately] the place is posted as the stop right away; otherwise it is kept
     * as pending and shown in the place map-confirm state. [showPlaceNameInSearchBar] is
     * passed on to that state.
     */
    private fun resolveAndPostPlaceSelection(
        placeId: String,
        applyImmediately: Boolean,
        showPlaceNameInSearchBar: Boolean = false
    ) {
        setResolvingSelection(true)
        MapAPIUtil(stopDialogFragment.requireContext()).searchByPlaceId(
            placeId,
            object : MapAPIUtil.PlaceIDSearchAPICallback {
                override fun onSearchSuccessCallback(
                    response: ZMapsSearchResponse?,
                    placeResult: Places
                ) {
                    setResolvingSelection(false)
                    if (applyImmediately) {
                        postAddressOnlySelection(
                            lat = placeResult.lat,
                            lon = placeResult.lon,
                            displayName = placeResult.getDisplayName(),
                            placeId = placeResult.place_id
                        )
                    } else {
                        // The latest resolved place replaces any earlier pending one. A failed
                        // resolution leaves the earlier one in place.
                        pendingResolvedPlace = placeResult
                        showPlacesMapConfirm(placeResult, showPlaceNameInSearchBar)
                    }
                }

                override fun onSearchFailureCallback(mapsApiError: ZMapsApiError?) {
                    setResolvingSelection(false)
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_API_FAIL,
                        "<--- $tag - place details failure - errorCode: ${mapsApiError?.statusCode}, errorMessage: ${mapsApiError?.reason} --->"
                    )
                }
            }
        )
    }

    /** Drives the overlay into the place map-confirm state on [place]'s coordinates. */
    private fun showPlacesMapConfirm(place: Places, showPlaceNameInSearchBar: Boolean = false) {
        val overlay = MainActivity.mainInstance.supportFragmentManager
            .findFragmentByTag("GlobalSearchFragment") as? GlobalSearchFragment
        overlay?.enterPlacesMapConfirm(place, false, showPlaceNameInSearchBar)
    }

    /** Commits the pending resolved place as the address stop, keeping its placeId. */
    fun confirmPendingPlaceSelection() {
        val place = pendingResolvedPlace ?: return
        // The pending place is cleared before posting, so a repeated confirm does nothing.
        pendingResolvedPlace = null
        postAddressOnlySelection(
            lat = place.lat,
            lon = place.lon,
            displayName = place.getDisplayName(),
            placeId = place.place_id
        )
    }

    /**
     * Opens the overlay in its place preview state centered on the chosen place, with
     * [stopName] as the preview label.
     */
    fun viewChosenPlaceForStop(lat: Double, lon: Double, placeId: String, stopName: String) {
        val mainInstance = MainActivity.mainInstance
        val existing = mainInstance.supportFragmentManager.findFragmentByTag(
            "GlobalSearchFragment"
        )
        if (existing == null || existing.isHidden) {
            val globalSearch = GlobalSearchFragment()
            globalSearch.arguments = buildRouteStopSearchArgs(false).apply {
                putBoolean(Constants.GLOBAL_SEARCH_PLACE_PREVIEW_ARG, true)
                putDouble(Constants.LAT, lat)
                putDouble(Constants.LON, lon)
                putString(Constants.PLACE_ID, placeId)
                putString(Constants.GLOBAL_SEARCH_PLACE_PREVIEW_LABEL_ARG, stopName)
            }
            mainInstance.globalSearchFragmentFrame.visibility = View.VISIBLE
            val transaction = mainInstance.supportFragmentManager.beginTransaction()
            existing?.let { transaction.remove(it) }
            transaction.add(R.id.global_search_fragment_frame, globalSearch, "GlobalSearchFragment")
                .commit()
        }
        stopDialogFragment.dialog?.hide()
    }
    // endregion

    // region marker + selection-identity helpers

    /**
     * Ensures a map marker exists for a record pick (id "<moduleId>_<recordId>"): an
     * existing marker with that id gets the orange icon; otherwise a new pin is dropped and
     * tracked in the create-route fragment's temporary lists.
     */
    private fun addOrUpdateMarkerFromRecordInfo(
        recordID: Long,
        moduleId: Long,
        recordName: String,
        lat: Double,
        lon: Double
    ) {
        // The id joins module and record, for example moduleId 12 and recordID 345 give "12_345".
        // The same record always maps to the same marker.
        val markerIdentifier = "${moduleId}_${recordID}"
        val existingMarker = MainActivity.mainInstance.getMarkerWithId(markerIdentifier) as ZMarker?
        val defaultMarkerIconId = R.drawable.rq_def_marker_orange

        // A marker that is already on the map with this id is only recoloured. It is not tracked
        // in selectedMarkerIdFromStopSearch or the temp lists, so clearPickMarker never removes
        // it.
        if (existingMarker != null) {
            existingMarker.setIcon(defaultMarkerIconId, ZMarker.ZMarkerIconType.Drawable)
            mapUtil.zmapMap?.updateMarker(existingMarker)
            return
        }

        // Only one pick pin is tracked at a time, so the previous one is removed before this id
        // takes its place.
        clearPickMarker()
        selectedMarkerIdFromStopSearch = markerIdentifier
        // Entries are only appended here. clearPickMarker removes the map marker but leaves these
        // temp-list entries in place.
        stopDialogFragment.createRouteFragment?.tempAddedStopList?.add(
            Records(recordID, recordName, moduleId)
        )
        stopDialogFragment.createRouteFragment?.tempAddedMarkerIdList?.add(selectedMarkerIdFromStopSearch)

        val markerObject = ZMarker(selectedMarkerIdFromStopSearch, lat, lon).apply {
            setSnippet(recordName)
        }

        // Editing a waypoint of a non-flexible route: show the numbered selected waypoint marker.
        val isWaypointMode = this.isWaypointMode
        if (isWaypointMode && stopDialogFragment.actionType == Constants.EDIT &&
            stopDialogFragment.routeType != Constants.FLEXIBLE
        ) {
            // The label is the 1-based position, so waypointPosition 2 shows "3".
            markerObject.markerText = (stopDialogFragment.waypointPosition?.plus(1)).toString()
            markerObject.markerTextColor = "#FFFFFF"
            markerObject.markerTextSize = 10
            markerObject.markerSize =
                MainActivity.mainInstance.resources.getDimension(R.dimen.marker_size_dimens).toInt()
            markerObject.setIcon(
                R.drawable.rq_waypoint_marker_selected_orange,
                ZMarker.ZMarkerIconType.Drawable
            )
        } else {
            markerObject.setIcon(defaultMarkerIconId, ZMarker.ZMarkerIconType.Drawable)
        }

        mapUtil.addMarker(markerObject, true)
    }

    /** Address-only stop marker id, keyed by the waypoint position or else the launch token. */
    private fun getAddressMarkerId(): String {
        // For example, waypointPosition 4 gives "<base>_4". Without a position the random
        // requestToken is the suffix, so each coordinator gets its own address marker id.
        val base = Constants.ADDRESS_STOP_MARKER_ID
        val suffix = stopDialogFragment.waypointPosition
            ?: requestToken
        return "${base}_${suffix}"
    }

    /**
     * Drops the marker for an address-only stop, tracked in the create-route fragment's
     * tempAddedMarkerIdList.
     */
    private fun addOrUpdateAddressMarker(
        latitude: Double,
        longitude: Double,
        displayName: String
    ) {
        clearPickMarker()

        val addressMarkerId = getAddressMarkerId()
        // An address marker with this id can exist without being tracked here, because the id
        // repeats for the same waypoint position. It is removed explicitly so the add below
        // doesn't leave two pins with one id.
        mapUtil.removeMarker(addressMarkerId)

        selectedMarkerIdFromStopSearch = addressMarkerId
        // Unlike a record pick, an address pick adds only its marker id to the temp lists and no
        // Records entry to tempAddedStopList.
        stopDialogFragment.createRouteFragment?.tempAddedMarkerIdList?.add(addressMarkerId)

        val addressMarker = ZMarker(addressMarkerId, latitude, longitude).apply {
            setSnippet(displayName)
        }
        addressMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
        mapUtil.addMarker(addressMarker, true)
    }
    // endregion
}
