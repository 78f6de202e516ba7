package com.zoho.riq.search.globalSearch.controller

import android.os.Bundle
import android.view.View
import com.zoho.maps.zmaps_bean.model.LabelOptions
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
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.search.globalSearch.GlobalSearchFragment
import com.zoho.riq.search.globalSearch.GlobalSearchRecentsStore
import com.zoho.riq.search.globalSearch.SearchInput
import com.zoho.riq.search.globalSearch.SearchInputParser
import com.zoho.riq.search.globalSearch.SearchTargetResolver
import com.zoho.riq.search.globalSearch.model.GlobalSearchLaunchMode
import com.zoho.riq.search.globalSearch.model.GlobalSearchMode
import com.zoho.riq.search.globalSearch.model.GlobalSearchResultRow
import com.zoho.riq.search.globalSearch.model.RecentSearchItem
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.search.model.Places
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.MapAPIUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * Controller responsible for managing global search across CRM records, routes,
 * favorite places and API places — within [MainActivity].
 *
 * Manages the global search fragment and the selection flows for each category:
 * - Favorite place: drop marker, show record details
 * - CRM record: fetch and display record details
 * - Route: fetch and display route details
 * - Place: resolve by place id and display location details
 */
class GlobalSearchController(
    private val mainPresenter: MainPresenter
) : DataSource.LookupRecordCallBack, DataSource.GetRoutesRecordDetailCallBack {

    private val mainActivity: MainActivity
        get() = mainPresenter.mainActivity

    val TAG = "GlobalSearchController"

    private val dataRepository = DataRepository()

    /**
     * favoritePlacesFetched tells "not fetched yet" apart from "fetched but empty", since both
     * leave the map empty.
     */
    private var favoritePlacesRecords: LinkedHashMap<Long, Records> = linkedMapOf()
    private var favoritePlacesFetched = false

    /**
     * The selection context of the non-integrated lookup in flight, which
     * lookupRecordSuccessCallback reads back.
     */
    private var pendingRecordType: String? = null
    private var pendingRecordName: String? = null
    private var pendingRecordId: Long? = null
    private var pendingModuleId: Long? = null

    /**
     * The record selected in global search for a non-integrated lookup, handed to
     * [MainPresenter.recordDetailsFragmentHandler] once [lookupRecordSuccessCallback] runs.
     */
    private var pendingSearchRecord: Records? = null

    fun globalSearchOnClick() {
        openGlobalSearch(GlobalSearchLaunchMode.MAP)
    }

    /** Opens Global Search in Explore → Go To mode (reuses the same fragment). */
    fun openGlobalSearchForGoTo() {
        openGlobalSearch(GlobalSearchLaunchMode.EXPLORE_GOTO)
    }

    fun invalidateFavoritePlacesCache() {
        // The flag and the map are reset together, so hasFavoritePlacesBeenFetched reports false
        // until the next cacheFavoritePlacesRecords.
        favoritePlacesFetched = false
        favoritePlacesRecords = linkedMapOf()
    }

    fun cacheFavoritePlacesRecords(allSavedAddressRecordDetailedHashmap: LinkedHashMap<Long, Records>) {
        // The caller's map is stored as passed, not copied.
        favoritePlacesRecords = allSavedAddressRecordDetailedHashmap
        favoritePlacesFetched = true
    }

    fun hasFavoritePlacesBeenFetched(): Boolean = favoritePlacesFetched

    private fun openGlobalSearch(launchMode: GlobalSearchLaunchMode) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - openGlobalSearch - mode: $launchMode --->"
        )

        val fragment = GlobalSearchFragment()
        val bundle = Bundle().apply {
            // The list is copied into an ArrayList because putSerializable needs a Serializable
            // value. The fragment receives a snapshot of the top favorites taken when search
            // opens.
            putSerializable(Constants.FAVOURITE_PLACES, ArrayList(getTopFavoritePlacesForGlobalSearch()))
            putString(Constants.GLOBAL_SEARCH_LAUNCH_MODE, launchMode.name)
        }
        fragment.arguments = bundle

        mainActivity.globalSearchFragmentFrame.visibility = View.VISIBLE

        mainActivity.getSupportFragmentManager()
            .beginTransaction()
            .add(
                R.id.global_search_fragment_frame,
                fragment,
                "GlobalSearchFragment"
            )
            .commit()

        // Only the map launch hides the other map UI elements. Go To leaves them as they are.
        if (launchMode == GlobalSearchLaunchMode.MAP) {
            MainActivity.getColorViewsController().uiElementsHideAction()
        }
    }

    /**
     * Closes the global search fragment and tears down any hidden details that were opened
     * from search.
     */
    fun closeGlobalSearch() {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - closeGlobalSearch --->"
        )

        removeGlobalSearchFragmentInternal()

        // An explicit close also tears down hidden record/route details that were reached via search.
        discardHiddenSearchOpenedDetailsIfAny()

        MainActivity.getColorViewsController().fabVisibilityHandling(MainActivity.mainInstance.colorViewsFab)
    }

    /**
     * Explicit close (Cancel / back to map): removes the global-search fragment AND restores
     * any previously selected details (record/route) that were hidden when search was reopened.
     */
    fun closeGlobalSearchAndRestoreDetailsIfAny() {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - closeGlobalSearchAndRestoreDetailsIfAny --->"
        )

        removeGlobalSearchFragmentInternal()
        restoreHiddenSearchOpenedDetailsIfAny()

        MainActivity.getColorViewsController().fabVisibilityHandling(MainActivity.mainInstance.colorViewsFab)
    }

    /**
     * Remove the global-search fragment from the container, hide its frame and refresh the
     * search bar visibility.
     */
    private fun removeGlobalSearchFragmentInternal() {
        val fm = mainActivity.getSupportFragmentManager()
        fm.findFragmentByTag("GlobalSearchFragment")?.let { searchFragment ->
            fm.beginTransaction().remove(searchFragment).commit()
        }
        mainActivity.globalSearchFragmentFrame.visibility = View.GONE
        mainActivity.refreshGlobalSearchBarVisibility()
    }

    /**
     * A hidden search-opened record/route details view is torn down through that fragment's
     * own back button, then pending transactions are executed.
     */
    private fun discardHiddenSearchOpenedDetailsIfAny() {
        val fm = mainActivity.getSupportFragmentManager()
        val details = fm.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        when (details) {
            is RIQRecordDetailsFragment -> {
                // Only details that were opened from search and are currently hidden are
                // discarded. Visible details and details opened elsewhere are left alone.
                if (details.isHidden && details.openedFromSearch) {
                    details.backButton?.performClick()
                }
            }
            is RIQRoutesFragment -> {
                if (details.isHidden && details.openedFromSearch) {
                    details.backBtn?.performClick()
                }
            }
        }
        // This forces the back-click transactions to finish before closeGlobalSearch goes on to
        // refresh FAB visibility.
        fm.executePendingTransactions()
    }

    /**
     * Explicit close path: restore the hidden search-opened details (record/route).
     * Returns true when a hidden search-opened details fragment was restored.
     */
    private fun restoreHiddenSearchOpenedDetailsIfAny(): Boolean {
        val fm = mainActivity.getSupportFragmentManager()
        val details = fm.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        val isRestorable = when (details) {
            is RIQRecordDetailsFragment -> details.isHidden && details.openedFromSearch
            is RIQRoutesFragment -> details.isHidden && details.openedFromSearch
            else -> false
        }
        if (details != null && isRestorable) {
            fm.beginTransaction().show(details).commit()
            // The details are shown immediately so they are on screen before the FAB visibility is
            // recomputed.
            fm.executePendingTransactions()
            return true
        }
        return false
    }

    /**
     * Hide the global search fragment instead of removing it, preserving the search
     * ViewModel (query, filters, cached results) so the user can return to their search
     * context. The frame is hidden in any case.
     */
    internal fun hideGlobalSearch() {
        // The fragment is hidden rather than removed, so reopenGlobalSearchIfHidden can show the
        // same instance again.
        val fm = mainActivity.getSupportFragmentManager()
        fm.findFragmentByTag("GlobalSearchFragment")?.let { searchFragment ->
            fm.beginTransaction().hide(searchFragment).commit()
        }
        mainActivity.globalSearchFragmentFrame.visibility = View.GONE
        mainActivity.refreshGlobalSearchBarVisibility()
    }

    fun isGlobalSearchHidden(): Boolean {
        val fm = mainActivity.getSupportFragmentManager()
        return fm.findFragmentByTag("GlobalSearchFragment")?.isHidden == true
    }

    fun reopenGlobalSearchIfHidden(): Boolean {
        val fm = mainActivity.getSupportFragmentManager()
        val searchFragment = fm.findFragmentByTag("GlobalSearchFragment")
        // Returns false when no search fragment exists or it is already visible. In that case
        // callers add a fresh fragment instead.
        if (searchFragment != null && searchFragment.isHidden) {
            fm.beginTransaction().show(searchFragment).commit()
            mainActivity.globalSearchFragmentFrame.visibility = View.VISIBLE
            MainActivity.getColorViewsController().uiElementsHideAction()
            return true
        }
        return false
    }

    /**
     * Single point for "a search result was selected": persist the item into the recents store
     * and refresh the matching pane's Recents. The mode of the search surface that opened it
     * picks the key, so a Go To selection lands in Go To recents.
     */
    internal fun saveRecentAndRefresh(launchMode: GlobalSearchLaunchMode, item: RecentSearchItem) {
        GlobalSearchRecentsStore.save(launchMode, item)
        when (launchMode) {
            GlobalSearchLaunchMode.MAP -> mainActivity.getGlobalSearchViewModelForMap().refreshRecentsFromStore()
            GlobalSearchLaunchMode.EXPLORE_GOTO -> mainActivity.globalSearchViewModelForGoTo.refreshRecentsFromStore()
            // No recents pane to refresh for this mode.
            GlobalSearchLaunchMode.ROUTE_STOP_SEARCH -> {}
        }
    }

    fun onGlobalSearchBarClearClick() {
        // Search-opened details are backed out first, then search is closed and its map ViewModel
        // is cleared. A fresh search fragment is added last.
        closeSearchOpenedDetailsIfAny()
        mainActivity.getGlobalSearchViewModelForMap().clearSearch()
        globalSearchOnClick()
    }

    fun reopenOrOpenGlobalSearch() {
        // Search-opened details are hidden before search comes back. Details still loading
        // (progress visible) stay on screen.
        hideSearchOpenedDetailsIfAny()
        if (!reopenGlobalSearchIfHidden()) {
            globalSearchOnClick()
        }
    }

    /** Hides on-screen record/route details that were opened from search; returns true when hidden. */
    private fun hideSearchOpenedDetailsIfAny(): Boolean {
        val fm = mainActivity.getSupportFragmentManager()
        val details = fm.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        val shouldHide = when (details) {
            is RIQRecordDetailsFragment -> details.openedFromSearch && !details.isHidden && !details.isProgressVisible()
            is RIQRoutesFragment -> details.openedFromSearch && !details.isHidden && !details.isProgressVisible()
            else -> false
        }

        if (details != null && shouldHide) {
            fm.beginTransaction().hide(details).commit()
            return true
        }
        return false
    }

    /** performClick back handling on search-opened details; returns true when the click path was used. */
    private fun performBackOnSearchOpenedDetailsIfAny(): Boolean {
        val fm = mainActivity.getSupportFragmentManager()
        val details = fm.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        when (details) {
            is RIQRecordDetailsFragment -> {
                // The back click is skipped while details are loading, and the method then returns
                // false.
                if (details.openedFromSearch && !details.isProgressVisible()) {
                    details.backButton?.performClick()
                    return true
                }
            }
            is RIQRoutesFragment -> {
                if (details.openedFromSearch && !details.isProgressVisible()) {
                    details.backBtn?.performClick()
                    return true
                }
            }
        }
        return false
    }

    private fun closeSearchOpenedDetailsIfAny() {
        performBackOnSearchOpenedDetailsIfAny()
        closeGlobalSearch()
    }

    /**
     * The (moduleLabel, rawQuery) echo of what the user searched, captured before the search
     * bar is hidden on a result tap. Only a query-driven state (live results or Places results)
     * counts; other states yield null, which clears any stale echo.
     */
    private fun searchedQueryEchoOrNull(): Pair<String?, String>? {
        val ui = mainActivity.getGlobalSearchViewModelForMap().uiState.value
        // Only the live-results and Places-results modes count as query-driven. In any other mode
        // this returns null, and applySelectionEcho then clears the previous echo.
        if (ui.mode != GlobalSearchMode.RESULTS && ui.mode != GlobalSearchMode.PLACES_RESULTS) return null
        return when (val input = SearchInputParser.parse(ui.searchText)) {
            is SearchInput.ScopedSearch -> input.moduleLabel to input.query
            is SearchInput.PlainText -> null to input.query
            else -> null
        }
    }

    /** Apply (or clear) the selection echo for the upcoming selection. */
    internal fun applySelectionEcho(echo: Pair<String?, String>?) {
        if (echo != null) {
            mainActivity.getGlobalSearchViewModelForMap().recordSelectionEcho(echo.first, echo.second)
        } else {
            mainActivity.getGlobalSearchViewModelForMap().clearSelectionEcho()
        }
    }

    /**
     * Handle selection of a favorite place from global search results.
     * Drops/refreshes the marker, centers the map and shows record details.
     */
    fun onFavoritePlaceSelected(record: Records) {
        // The echo has to be read before hideGlobalSearch runs. The selection echo is read from
        // the search UI state and recorded only for RESULTS or PLACES_RESULTS modes.
        applySelectionEcho(searchedQueryEchoOrNull())
        hideGlobalSearch()

        val lat = record.lat
        val lon = record.lon

        // If either coordinate is null, search is still hidden, but no marker is placed and no
        // details open.
        if (lat != null && lon != null) {
            // All search selections share one marker id, so the previous selected-place marker is
            // removed first. This keeps at most one selected-place marker on the map.
            MainActivity.getZmapMap().removeMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)

            // If the routes map already draws a marker for this record, no second selected-place
            // marker is stacked on it. The map still recenters and the details still open.
            val suppressPlacementMarker = isPlottedRoutePointMarker(record)
            if (!suppressPlacementMarker) {
                val zMarker = ZMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID, lat, lon)
                zMarker.setSnippet(record.recordName)

                val markerLabelOptions = LabelOptions(record.recordName ?: "")
                markerLabelOptions.setTextColor(mainActivity.getResources().getColor(R.color.white, null))
                markerLabelOptions.setBgColor(mainActivity.getResources().getColor(R.color.riqBlueHighlight, null))
                zMarker.setMarkerLabelOptions(markerLabelOptions)
                zMarker.setIcon(favoriteMarkerIconFor(record), ZMarker.ZMarkerIconType.Drawable)
                zMarker.setMarkerSize(mainActivity.getApplicationContext().getResources().getDimension(R.dimen.marker_size_dimens).toInt())
                MainActivity.getZmapMap().addMarker(zMarker, false)
            }

            MapUtil(MainActivity.getZmapMap()).animateToCenter(lat, lon, 12)

            // Show record details.
            val passingDetailsHashMap = LinkedHashMap<String, String>()
            passingDetailsHashMap[Constants.FULL_ADDRESS] = record.address ?: ""
            passingDetailsHashMap[Constants.LAT] = lat.toString()
            passingDetailsHashMap[Constants.LON] = lon.toString()
            mainPresenter.recordDetailsFragmentHandler(
                record.moduleId, record.recordID, record.recordName,
                Constants.RECORDS, passingDetailsHashMap, true, true
            )
        }
    }

    private fun isPlottedRoutePointMarker(record: Records): Boolean {
        val fm = mainActivity.getSupportFragmentManager()
        val routeFragment = fm.findFragmentById(R.id.records_listing_bottom_sheet_frame) as? RIQRoutesFragment
        // A routes fragment that was itself opened from search does not count as being on the
        // routes map.
        val onRouteDetails = routeFragment != null && !routeFragment.openedFromSearch
        // isSelectedModuleDiary is compared with == true, so a null result counts as not in the
        // diary module.
        val inRoutesMap = onRouteDetails || (mainPresenter.isSelectedModuleDiary() == true)
        if (!inRoutesMap) return false
        // Route point markers use the id "<moduleId>_<recordId>", for example "12_345" for module
        // 12, record 345.
        return mainActivity.getMarkerWithId("${record.moduleId}_${record.recordID}") != null
    }

    /** Start/end markers for default favorites; star marker for other favorites. */
    private fun favoriteMarkerIconFor(record: Records): Int {
        // The cached catalog copy of the favorite takes precedence. The row's own default start
        // and end flags are used only when the record is not in the cache.
        val catalog = record.recordID?.let { favoritePlacesRecords[it] }
        val startDef = catalog?.defStartPointStatus ?: record.defStartPointStatus
        val endDef = catalog?.defEndPointStatus ?: record.defEndPointStatus
        return when {
            // Both flags are checked first, so a favorite that is both the default start and the
            // default end gets the combined icon.
            startDef && endDef -> R.drawable.fav_start_end_marker
            startDef -> R.drawable.fav_start_marker
            endDef -> R.drawable.fav_end_marker
            else -> R.drawable.favorite_star_marker_icon
        }
    }

    /** Explore → Go To: recenter the camera onto the selected point. */
    private fun fitCameraForGoTo(lat: Double?, lon: Double?) {
        if (lat != null && lon != null) {
            // allowCameraIdle is set before the animation starts.
            MainActivity.mainInstance.allowCameraIdle = true
            MapUtil(MainActivity.getZmapMap()).animateToCenter(lat, lon, 12)
        }
    }

    /**
     * Go To gate for a tapped CRM record: returns the warning that blocks the selection
     * (non-integrated or non-mappable record), or null when it can be selected.
     */
    private fun goToSelectionBlockedMessage(record: Records): String? = when {
        // The non-integrated check comes first, so such a record gets that warning even when it
        // also lacks coordinates.
        record.nonMappableReason == Constants.RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE ->
            RIQStringsConstants.getInstance().NON_INTEGRATED_RECORD_CANNOT_BE_SELECTED
        record.lat == null || record.lon == null ->
            RIQStringsConstants.getInstance().NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED
        else -> null
    }

    /** [onFavoritePlaceSelected] analog for Explore → Go To: close + recenter camera only. */
    fun onFavoritePlaceSelectedForGoTo(record: Records) {
        closeGlobalSearch()
        fitCameraForGoTo(record.lat, record.lon)
    }

    /**
     * Explore → Go To selection of a search result: non-favorite rows are gated by
     * [goToSelectionBlockedMessage]; otherwise the search closes, the row is saved to the
     * Go To recents and the camera recenters on it.
     */
    fun onGlobalSearchResultSelectedForGoTo(row: GlobalSearchResultRow) {
        // Favorite rows skip the Go To gate entirely.
        if (!row.isFavoritePlaceTarget) {
            goToSelectionBlockedMessage(row.record)?.let { message ->
                ToastUtil.displayWarningMessage(message)
                return
            }
        }
        // A blank record name falls back to the address, and to an empty string if both are
        // missing.
        val selectionLabel = row.record.recordName?.takeIf { it.isNotBlank() }
            ?: row.record.address
            ?: ""
        closeGlobalSearch()
        saveRecentAndRefresh(
            GlobalSearchLaunchMode.EXPLORE_GOTO,
            RecentSearchItem(
                row.moduleId, row.moduleLabel, selectionLabel,
                System.currentTimeMillis(), row.record.recordID,
                isRoutesTarget = row.isRoutesTarget,
                record = row.record
            )
        )
        fitCameraForGoTo(row.record.lat, row.record.lon)
    }

    /**
     * Explore → Go To tap on a saved Recents row. Place rows are resolved again by place id;
     * record rows are gated by [goToSelectionBlockedMessage], re-saved and recentered on.
     */
    fun onRecentSearchItemSelectedForGoTo(item: RecentSearchItem) {
        // A place id takes precedence over any record the item carries.
        if (item.placeId != null) {
            openPlaceById(item.placeId, showDetails = false, recordEcho = false, recentsMode = GlobalSearchLaunchMode.EXPLORE_GOTO)
            return
        }
        val record = item.record
        // An item with neither a place id nor a record does nothing, and search stays open.
        if (record != null) {
            goToSelectionBlockedMessage(record)?.let { message ->
                ToastUtil.displayWarningMessage(message)
                return
            }
            closeGlobalSearch()
            // Re-save with a fresh timestamp.
            saveRecentAndRefresh(GlobalSearchLaunchMode.EXPLORE_GOTO, item.copy(timestampMillis = System.currentTimeMillis()))
            fitCameraForGoTo(record.lat, record.lon)
        }
    }

    /**
     * Handle selection of a searched place from global search results: resolves the place by
     * its place id, then hides the bar, animates the camera and shows the place details.
     */
    fun onSearchedPlaceSelected(autoCompletePlace: AutoCompletePlaces) {
        // Close the criteria list of the selected color view.
        if (MainActivity.getColorViewsController().selectedColorView != null) {
            MainActivity.getColorViewsController().closeCriteriaListFragment()
        }
        openPlaceById(autoCompletePlace.place_id)
    }

    /**
     * Explore → Go To selection of a searched place: camera recenter without a details card,
     * saved to the Go To recents.
     */
    fun onSearchedPlaceSelectedForGoTo(autoCompletePlace: AutoCompletePlaces) {
        openPlaceById(autoCompletePlace.place_id, showDetails = false, recordEcho = false, recentsMode = GlobalSearchLaunchMode.EXPLORE_GOTO)
    }

    private fun openPlaceById(
        placeId: String,
        showDetails: Boolean = true,
        recordEcho: Boolean = true,
        recentsMode: GlobalSearchLaunchMode = GlobalSearchLaunchMode.MAP
    ) {
        // Capture the searched query before the bar is hidden.
        val echo = searchedQueryEchoOrNull()
        MapAPIUtil(mainActivity).searchByPlaceId(placeId, object : MapAPIUtil.PlaceIDSearchAPICallback {
            override fun onSearchSuccessCallback(response: ZMapsSearchResponse?, place: Places) {
                // The camera recenter and recents save always run; echo and details card are optional.
                if (recordEcho) applySelectionEcho(echo)
                // With a details card, search is only hidden so the user can return to it. Without
                // one, search is closed.
                if (showDetails) hideGlobalSearch() else closeGlobalSearch()
                MapUtil(MainActivity.getZmapMap()).animateToCenter(place.lat, place.lon, 12)
                saveRecentAndRefresh(
                    recentsMode,
                    RecentSearchItem(null, SearchTargetResolver.placesLabel(), place.label, System.currentTimeMillis(), placeId = placeId)
                )
                if (showDetails) showPlaceDetails(place)
            }

            override fun onSearchFailureCallback(mapsApiError: ZMapsApiError?) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FAIL,
                    "<--- $TAG - openPlaceById failure - errorCode: ${mapsApiError?.statusCode}, errorMessage: ${mapsApiError?.reason} --->"
                )
                // A failed place lookup closes search entirely, unlike a failed record lookup,
                // which leaves the bar as it is.
                closeGlobalSearch()
            }
        })
    }

    internal fun showPlaceDetails(place: Places) {
        MainActivity.getZmapMap().removeMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)

        val zMarker = ZMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID, place.lat, place.lon)
        zMarker.setSnippet(place.label)

        val displayName = place.getDisplayName()
        val markerLabelOptions = LabelOptions(displayName)
        markerLabelOptions.setTextColor(mainActivity.getResources().getColor(R.color.white, null))
        markerLabelOptions.setBgColor(mainActivity.getResources().getColor(R.color.riqBlueHighlight, null))
        zMarker.setMarkerLabelOptions(markerLabelOptions)
        zMarker.setIcon(R.drawable.rq_def_marker_blue, ZMarker.ZMarkerIconType.Drawable)
        zMarker.setMarkerSize(mainActivity.getApplicationContext().getResources().getDimension(R.dimen.marker_size_dimens).toInt())
        MainActivity.getZmapMap().addMarker(zMarker, false)

        val passingDetailsHashMap = LinkedHashMap<String, String>()
        passingDetailsHashMap[Constants.FULL_ADDRESS] = place.label
        passingDetailsHashMap[Constants.LAT] = place.lat.toString()
        passingDetailsHashMap[Constants.LON] = place.lon.toString()
        mainPresenter.recordDetailsFragmentHandler(
            null, null, displayName,
            Constants.RECORDS, passingDetailsHashMap, true, true
        )
    }

    /**
     * Top favorites for global search: newest [createdTime] first, then [Constants.GLOBAL_SEARCH_FAVORITES_LIMIT].
     */
    fun getTopFavoritePlacesForGlobalSearch(): List<Records> {
        // Newest favorite first. A missing or unparsable createdTime is treated as 0, so it sorts
        // last. The sort is stable, so ties keep catalog order. With a limit of 5 and 8 favorites,
        // only the 5 newest are returned.
        return favoritePlacesRecords.values
            .sortedByDescending { record ->
                try {
                    DateTimeUtil.getMilliSecondsFromDate(record.createdTime ?: "", Constants.DATETIME_FORMAT)
                } catch (_: Exception) {
                    0L
                }
            }
            .take(Constants.GLOBAL_SEARCH_FAVORITES_LIMIT)
    }

    /**
     * All favorite places, same order as the catalog map.
     */
    fun getAllFavoritePlacesRecords(): ArrayList<Records> =
        ArrayList(favoritePlacesRecords.values)

    /**
     * Handle selection of a global search result: favorite places, routes and CRM records
     * each have their own flow.
     */
    fun onGlobalSearchResultSelected(row: GlobalSearchResultRow) {
        // Close the criteria list of the selected color view.
        if (MainActivity.getColorViewsController().selectedColorView != null) {
            MainActivity.getColorViewsController().closeCriteriaListFragment()
        }
        when {
            // The favorite check comes first, so a row flagged as both favorite and route follows
            // the favorite flow.
            row.isFavoritePlaceTarget -> onFavoritePlaceSelected(row.record)
            row.isRoutesTarget -> onGlobalSearchRouteSelected(row)
            else -> onGlobalSearchCrmRecordSelected(row)
        }
    }

    /** CRM record rows in search results – fetches full record details by ID and module. */
    private fun onGlobalSearchCrmRecordSelected(row: GlobalSearchResultRow) {
        // Records not available in a view or queue are resolved through a lookup by CRM record id
        // instead of a regular detail fetch.
        if (row.record.nonMappableReason == Constants.RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE) {
            openNonIntegratedCrmRecordDetailsById(
                row.moduleId,
                row.record.recordID,
                row.record.crmRecordID,
                row.record.recordName,
                row.moduleLabel,
                row.record
            )
            return
        }
        openCrmRecordDetails(
            row.moduleId,
            row.record.recordID,
            row.record.recordName,
            row.moduleLabel,
            row.record
        )
    }

    /**
     * Consume a Recents tap, dispatching by which IDs the item carries.
     */
    fun onRecentSearchItemSelected(item: RecentSearchItem) {
        if (MainActivity.getColorViewsController().selectedColorView != null) {
            MainActivity.getColorViewsController().closeCriteriaListFragment()
        }
        when {
            // Dispatch order is place id first, then module id plus record id, then module id plus
            // CRM record id. An item matching none does nothing.
            item.placeId != null -> openPlaceById(item.placeId)
            item.moduleId != null && item.recordId != null ->
                if (item.isRoutesTarget) {
                    openRouteDetails(item.moduleId, item.recordId, item.displayText, item.moduleName, item.record)
                } else {
                    openCrmRecordDetails(item.moduleId, item.recordId, item.displayText, item.moduleName, item.record)
                }
            item.moduleId != null && item.crmRecordId != null ->
                openNonIntegratedCrmRecordDetailsById(
                    item.moduleId,
                    item.recordId,
                    item.crmRecordId,
                    item.displayText,
                    item.moduleName,
                    item.record
                )
        }
    }

    /**
     * Begin looking up the record by crmRecordId and moduleId.
     * The result is delivered via lookupRecordSuccessCallback.
     */
    private fun openNonIntegratedCrmRecordDetailsById(
        moduleId: Long,
        recordId: Long?,
        crmRecordId: Long?,
        recordName: String?,
        moduleLabel: String?,
        record: Records? = null
    ) {
        applySelectionEcho(searchedQueryEchoOrNull())
        // The resolving flag stays set until one of the lookup callbacks clears it.
        mainActivity.getGlobalSearchViewModelForMap().setResolvingSelection(true)
        saveRecentAndRefresh(
            GlobalSearchLaunchMode.MAP,
            RecentSearchItem(moduleId, moduleLabel, recordName ?: "", System.currentTimeMillis(), recordId, crmRecordId = crmRecordId, record = record)
        )
        fetchNonIntegratedRecordDetails(
            moduleId = moduleId,
            recordId = recordId,
            recordName = recordName,
            crmRecordId = crmRecordId,
            record = record
        )
    }

    private fun fetchNonIntegratedRecordDetails(
        moduleId: Long,
        recordId: Long?,
        recordName: String?,
        crmRecordId: Long?,
        record: Records? = null
    ) {
        // The lookup callback receives only the field map, so the selection's identity is parked
        // here. A second lookup started before the first returns overwrites these fields, and the
        // first response is then shown under the second selection's ids.
        pendingRecordType = Constants.RECORDS
        pendingRecordName = recordName
        pendingRecordId = recordId
        pendingModuleId = moduleId
        pendingSearchRecord = record

        mainActivity.showProgressBar()
        // Clicks stay disabled until a success or failure callback re-enables them.
        mainPresenter.toggleClickOnAPICall(false)
        val crmApiName = MainPresenter.getModulesMetaPresenter()
            .getModuleFor(moduleId)?.crmModuleApiName ?: ""
        dataRepository.lookupRecord(this, crmApiName, crmRecordId ?: 0L)
    }

    override fun lookupRecordSuccessCallback(recordLookupHashmap: LinkedHashMap<String, String>) {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_API_SUC,
            "<--- $TAG - lookupRecordSuccessCallback called --->"
        )
        mainActivity.hideProgressBar()
        mainPresenter.toggleClickOnAPICall(true)
        mainActivity.getGlobalSearchViewModelForMap().setResolvingSelection(false)
        // Search is hidden, not removed, so its query and results survive while the details show.
        hideGlobalSearch()
        mainPresenter.recordDetailsFragmentHandler(
            pendingModuleId, pendingRecordId, pendingRecordName, pendingRecordType, recordLookupHashmap, openedFromSearch = true, searchRecord = pendingSearchRecord
        )
    }

    override fun lookupRecordFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            "<--- $TAG - lookupRecordFailureCallback called --->"
        )
        // Leave the search bar as it is; only unlock clicks and the resolving flag.
        mainPresenter.toggleClickOnAPICall(true)
        mainActivity.hideProgressBar()
        mainActivity.getGlobalSearchViewModelForMap().setResolvingSelection(false)
    }

    private fun openCrmRecordDetails(
        moduleId: Long,
        recordId: Long?,
        recordName: String?,
        moduleLabel: String?,
        record: Records? = null
    ) {
        // Show the "Showing results for ..." echo while the record details load.
        applySelectionEcho(searchedQueryEchoOrNull())
        mainActivity.getGlobalSearchViewModelForMap().setResolvingSelection(true)
        saveRecentAndRefresh(
            GlobalSearchLaunchMode.MAP,
            RecentSearchItem(moduleId, moduleLabel, recordName ?: "", System.currentTimeMillis(), recordId, record = record)
        )
        mainPresenter.fetchRecordDetails(moduleId, recordId, recordName, Constants.RECORDS, true, record)
    }

    fun onSearchOpenedRecordDetailsFetchSucceeded() {
        mainActivity.getGlobalSearchViewModelForMap().setResolvingSelection(false)
        hideGlobalSearch()
    }

    fun onSearchOpenedRecordDetailsFetchFailed() {
        // Only unlock the resolving flag; the search bar stays as it is.
        mainActivity.getGlobalSearchViewModelForMap().setResolvingSelection(false)
    }

    private fun onGlobalSearchRouteSelected(row: GlobalSearchResultRow) {
        openRouteDetails(row.moduleId, row.record.recordID, row.record.recordName, row.moduleLabel, row.record)
    }

    private fun openRouteDetails(
        moduleId: Long,
        recordId: Long?,
        recordName: String?,
        moduleLabel: String?,
        record: Records? = null
    ) {
        applySelectionEcho(searchedQueryEchoOrNull())
        mainActivity.getGlobalSearchViewModelForMap().setResolvingSelection(true)
        saveRecentAndRefresh(
            GlobalSearchLaunchMode.MAP,
            RecentSearchItem(moduleId, moduleLabel, recordName ?: "", System.currentTimeMillis(), recordId, isRoutesTarget = true, record = record)
        )
        // Route-specific opener uses recordId only; do not force-open the CRM details fragment.
        mainActivity.showProgressBar()
        dataRepository.fetchRouteRecordsDetails(this, recordId)
    }

    override fun fetchRoutesRecordDetailSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        mainActivity.hideProgressBar()
        mainActivity.getGlobalSearchViewModelForMap().setResolvingSelection(false)
        // Search is hidden even when the listing is empty. In that case no details page opens.
        hideGlobalSearch()
        if (recordsListing.isNotEmpty()) {
            val routeDetails = recordsListing[0]
            val recordName = routeDetails.displayName ?: ""
            // A missing module id or record id is passed on as 0.
            val moduleId = routeDetails.moduleID ?: 0L
            val recordId = routeDetails.recordID ?: 0L
            showGlobalSearchRoutesDetailsPage(recordName, moduleId, recordId, recordsListing)
        }
    }

    override fun fetchRoutesRecordDetailFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            "<--- $TAG - fetchRoutesRecordDetailFailureCallback (global search) - apiErrorCode: $apiErrorCode --->"
        )
        mainActivity.hideProgressBar()
        mainActivity.getGlobalSearchViewModelForMap().setResolvingSelection(false)
    }

    /**
     * Opens the route details page flagged as opened from search, replacing any search-opened
     * details and hiding global search.
     */
    private fun showGlobalSearchRoutesDetailsPage(
        recordName: String,
        moduleId: Long,
        recordID: Long,
        routeObject: ArrayList<RouteObject>
    ) {
        val routesInfoFragment = RIQRoutesFragment()
        mainPresenter.setRoutesDetailsFragment(routesInfoFragment)

        val fragmentArguments = Bundle()
        fragmentArguments.putString(Constants.RECORD_NAME_KEY, recordName)
        fragmentArguments.putLong(Constants.MODULE_ID_KEY, moduleId)
        fragmentArguments.putLong(Constants.ROUTE_ID_KEY, recordID)
        fragmentArguments.putSerializable(Constants.ROUTE_OBJECT_ORG, routeObject)
        fragmentArguments.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.ROUTES)
        // Map markers are kept unless the routes module is the one selected.
        fragmentArguments.putBoolean(Constants.PRESERVE_MAP_MARKERS_KEY, mainPresenter.isSelectedModuleRoutes() != true)
        fragmentArguments.putBoolean(Constants.ROUTE_DETAILS_OPENED_FROM_SEARCH_KEY, true)
        routesInfoFragment.arguments = fragmentArguments
        SharedPrefUtil.put(Constants.IS_FROM_LISTING, true)

        // Hide the swipe button and extended FABs on the map.
        MainActivity.mainInstance.hideSwipeBtnAndExtendedFabsonMap()

        val fm = MainActivity.mainInstance.supportFragmentManager
        val globalSearchFragment = fm.findFragmentByTag("GlobalSearchFragment")

        // This flag stays true for the pop, show, hide and replace steps below and is cleared only
        // after the replace is committed.
        MainActivity.mainInstance.isReplacingSearchOpenedDetails = true

        val existingFragment = fm.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        val existingIsDetails = when (existingFragment) {
            is RIQRecordDetailsFragment -> existingFragment.openedFromSearch
            is RIQRoutesFragment -> existingFragment.openedFromSearch
            else -> false
        }

        // A search-opened details fragment sitting on the back stack is popped before a new one is replaced in.
        if (existingIsDetails) {
            // popBackStackImmediate runs synchronously, so the search-opened details leave the
            // frame before anything below looks it up again. A regular commit would leave the old
            // fragment in place for the lookups that follow.
            fm.popBackStackImmediate()
        }

        // A hidden details fragment that was not opened from search is shown again.
        if (existingFragment != null && !existingIsDetails && existingFragment.isHidden) {
            fm.beginTransaction().show(existingFragment).commit()
        }

        if (globalSearchFragment != null && !globalSearchFragment.isHidden) {
            fm.beginTransaction().hide(globalSearchFragment).commit()
        }

        // Clean up the map drawing preserved by the routes fragment currently in the frame.
        val currentRoutesFragment = fm.findFragmentById(R.id.records_listing_bottom_sheet_frame) as? RIQRoutesFragment
        currentRoutesFragment?.routesPresenterIfInitialized()?.cleanUpPreservedMapDrawing()

        // The replace is added to the back stack, so a later popBackStack removes this route page
        // again.
        fm.beginTransaction()
            .replace(R.id.records_listing_bottom_sheet_frame, routesInfoFragment, routesInfoFragment.TAG)
            .addToBackStack(routesInfoFragment.TAG)
            .commit()

        MainActivity.mainInstance.isReplacingSearchOpenedDetails = false
    }
}
