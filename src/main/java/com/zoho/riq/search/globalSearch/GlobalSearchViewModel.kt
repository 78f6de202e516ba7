/*
 * Runs the state behind a global search screen, where each change replaces an immutable
 * GlobalSearchUiState in a StateFlow by copying it. initialize must run first, because it sets the
 * launch mode that decides whether routes, favourite places and places are offered. After that,
 * typed text is parsed into one of four paths: the landing view, the module picker, a scoped
 * search (one paged records query per target, or a places autocomplete), or a merged plain-text
 * search (a single records query across all modules). All searches share one debounce job that is
 * cancelled on each new input. Each callback captures a generation number and is dropped if a
 * newer search has started, and counters of outstanding responses drive the loading flags.
 */
package com.zoho.riq.search.globalSearch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.maps.zmaps_bean.model.ZMapsApiError
import com.zoho.maps.zmaps_bean.model.ZMapsSearchResponse
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.routeUtil.CommonUtil
import com.zoho.riq.search.globalSearch.model.CurrentLocationPreview
import com.zoho.riq.search.globalSearch.model.GlobalSearchLaunchMode
import com.zoho.riq.search.globalSearch.model.GlobalSearchMode
import com.zoho.riq.search.globalSearch.model.GlobalSearchResultRow
import com.zoho.riq.search.globalSearch.model.ModuleSearchState
import com.zoho.riq.search.globalSearch.model.RecentSearchItem
import com.zoho.riq.search.globalSearch.model.RouteStopItem
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.search.model.Places
import com.zoho.riq.util.Constants
import com.zoho.riq.util.MapAPIUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SubtextUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class GlobalSearchViewModel : ViewModel() {

    val TAG = "GlobalSearchViewModel"

    /**
     * Every write copies the current value, so fields not named in a copy call keep their previous
     * values; the screen only sees the read-only view below.
     */
    internal val _uiState = MutableStateFlow(GlobalSearchUiState())
    val uiState: StateFlow<GlobalSearchUiState> = _uiState

    /**
     * One job is shared by records and places searches, so starting any search, opening the
     * landing view, opening the picker or entering a map confirm cancels whatever request was
     * still waiting out its debounce.
     */
    private var searchDebounceJob: Job? = null
    /**
     * Incremented once per records search; each callback compares its captured value to this one
     * and returns early on a mismatch. Load-more reads it without incrementing, so its pages count
     * as part of the current search.
     */
    internal var searchGeneration: Int = 0
    /**
     * Kept separate from searchGeneration, so places autocomplete callbacks are only invalidated
     * by newer places searches.
     */
    internal var placesSearchGeneration: Int = 0

    /**
     * Number of first-page responses still expected for the current search; isLoadingResults stays
     * true while it is above zero. Every search start resets it to zero.
     */
    private var pendingInitialResponses: Int = 0
    /**
     * Same as the initial counter, but for load-more pages; it drives isLoadingMoreResults.
     */
    private var pendingLoadMoreResponses: Int = 0

    /**
     * Secondary field metadata for records, keyed by module id. Empty lists are cached too, so a
     * module without metadata is looked up only once for the life of this ViewModel.
     */
    private val subtextFieldsCache = HashMap<Long, ArrayList<FieldsMeta>>()
    /**
     * Stop-specific secondary field metadata, cached per module in the same way as the record
     * fields.
     */
    private val stopsSubtextFieldsCache = HashMap<Long, ArrayList<FieldsMeta>>()
    /**
     * Filled after the merged search debounce and used to map each merged record back to its
     * target through the record's moduleId.
     */
    internal var mergedTargetsByModuleId: Map<Long, SearchTarget> = emptyMap()
    /**
     * Stays MAP until initialize replaces it; the helpers below read it on every call.
     */
    private var launchMode: GlobalSearchLaunchMode = GlobalSearchLaunchMode.MAP

    /**
     * Routes can be searched, shown as a chip and kept in recents only when the screen was opened
     * from the map.
     */
    private val includeRoutesForCurrentMode: Boolean
        get() = launchMode == GlobalSearchLaunchMode.MAP

    /**
     * Places search is allowed in every mode except route stop search, where the plan must support
     * the stop address search feature.
     */
    private fun isPlacesSearchAllowedForCurrentMode(): Boolean =
        launchMode != GlobalSearchLaunchMode.ROUTE_STOP_SEARCH ||
            PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_STOP_ADDRESS_SEARCH_FEATURE)

    /**
     * The origin/destination picker still shows favourite places even when the plan blocks address
     * search. This reads the picker flag from state, so it only gives the right answer after
     * initialize has stored that flag.
     */
    private fun isFavoritePlacesSearchAllowedForCurrentMode(): Boolean =
        isPlacesSearchAllowedForCurrentMode() || _uiState.value.isOriginDestinationPicker

    /**
     * Starts a new session of the screen. launchMode is assigned first because every helper used
     * below reads it.
     */
    fun initialize(
        favoritePlaces: List<Records>,
        launchMode: GlobalSearchLaunchMode,
        isOriginDestinationPicker: Boolean = false,
        routeStops: List<Records> = emptyList(),
        isAddressStopPreview: Boolean = false
    ) {
        this.launchMode = launchMode
        // Uses the parameter rather than the state flag, because the state still holds the
        // previous session's value at this point.
        val showPlaces = isPlacesSearchAllowedForCurrentMode() || isOriginDestinationPicker
        // The origin/destination picker never shows recent searches.
        val recents = if (isOriginDestinationPicker) emptyList() else loadNavigableRecents()
        val modulesMeta = MainActivity.mainPresenter.customModulesMenuNameList
        // Chip order is the bare "@", then routes, favourite places and places (each dropped by
        // listOfNotNull when its takeIf fails), then one chip per custom module. For example, in
        // route stop search without the plan feature and outside the picker, the result is "@"
        // followed only by the module chips.
        val moduleChips = listOfNotNull(
            GLOBAL_SEARCH_ALL_CHIP,
            "$GLOBAL_SEARCH_ALL_CHIP${SearchTargetResolver.routesLabel()}".takeIf {
                includeRoutesForCurrentMode
            },
            "$GLOBAL_SEARCH_ALL_CHIP${SearchTargetResolver.favoritePlacesLabel()}".takeIf {
                showPlaces
            },
            placesChip().takeIf { isPlacesSearchAllowedForCurrentMode() }
        ) + modulesMeta.map { "$GLOBAL_SEARCH_ALL_CHIP$it" }

        // Address stops are left out, and each remaining stop gets its module name as the label
        // plus two subtexts.
        val routeStopItems = routeStops
            .filter { !it.isAddress }
            .map { record ->
                val number = record.moduleId
                    ?.let { MainPresenter.modulesMetaPresenter.getModuleFor(it)?.moduleName }
                // Stop-specific fields are tried first. If neither of the first two formatted
                // values is non-null (including when the list is empty), the record's secondary
                // fields are used instead. For example, [null, null] falls back, while ["x", null]
                // is kept.
                val (elapsedTimeText, distanceText) = record.moduleId?.let { moduleId ->
                    val stopsFields = stopsSubtextFieldsFor(moduleId)
                    val dynamicList = if (stopsFields.isEmpty()) {
                        ArrayList<String>()
                    } else {
                        DataParser.getFormattedRouteStopSubtextList(record, stopsFields)
                    }
                    val pair = dynamicList.takeIf {
                        it.getOrNull(0) != null || it.getOrNull(1) != null
                    } ?: run {
                        val secondaryFields = subtextFieldsFor(moduleId)
                        val fallback = if (secondaryFields.isEmpty()) {
                            ArrayList<String>()
                        } else {
                            DataParser.getFormattedSubtextListFromRecordObject(record, secondaryFields)
                        }
                        fallback
                    }
                    SubtextUtil.resolveSubtextPair(pair)
                } ?: Pair(null, null)
                RouteStopItem(
                    record = record,
                    moduleLabel = number,
                    primarySubtext = elapsedTimeText,
                    secondarySubtext = distanceText
                )
            }

        // Recents are capped at GLOBAL_SEARCH_RECENT_LIMIT, and the favourite places list passed
        // in is dropped when places can't be shown.
        _uiState.value = _uiState.value.copy(
            moduleChips = moduleChips,
            recentItems = recents.take(Constants.GLOBAL_SEARCH_RECENT_LIMIT),
            favoritePlaces = if (showPlaces) favoritePlaces else emptyList(),
            isOriginDestinationPicker = isOriginDestinationPicker,
            routeStops = routeStopItems,
            isAddressSearchEnabled = isPlacesSearchAllowedForCurrentMode()
        )

        // Fetch favourite places once when they can be shown and aren't loaded or loading yet.
        if (
            showPlaces &&
            !MainActivity.mainPresenter.globalSearchController.hasFavoritePlacesBeenFetched() &&
            !_uiState.value.isLoadingFavoritePlaces
        ) {
            // The loading flag is set before the request starts, so a second initialize while the
            // fetch is in flight does not start another one.
            _uiState.value = _uiState.value.copy(isLoadingFavoritePlaces = true)
            fetchFavoritePlaces()
        }

        // Cancels a debounced search left over from the previous session, then returns every
        // search field to the landing state. lastSelectionTag and lastSelectionText are
        // deliberately left untouched.
        searchDebounceJob?.cancel()
        _uiState.value = _uiState.value.copy(
            searchText = "",
            activeSearchTag = null,
            mode = GlobalSearchMode.LANDING,
            moduleSuggestions = emptyList(),
            placeResults = emptyList(),
            isSearchingPlaces = false,
            searchStates = emptyList(),
            isMergedSearch = false,
            isLoadingResults = false,
            isLoadingMoreResults = false
        )

        // In map mode, reopen the search bar showing the last selection.
        val remembered = _uiState.value.lastSelectionText
        // Read after the reset above, which does not clear it. For example, tag "Leads" with text
        // "Acme" reopens as "@Leads: Acme" in BLANK mode; without a tag, only "Acme" is shown.
        val rememberedTag = _uiState.value.lastSelectionTag
        if (launchMode == GlobalSearchLaunchMode.MAP && remembered != null) {
            _uiState.value = _uiState.value.copy(
                mode = GlobalSearchMode.BLANK,
                activeSearchTag = rememberedTag,
                searchText = if (rememberedTag != null) {
                    "$GLOBAL_SEARCH_ALL_CHIP$rememberedTag: $remembered"
                } else {
                    remembered
                }
            )
        }

        // Route stop pickers start on a preset module tag (e.g. "@Leads: ").
        if (
            launchMode == GlobalSearchLaunchMode.ROUTE_STOP_SEARCH &&
            !isOriginDestinationPicker &&
            !isAddressStopPreview
        ) {
            // Goes through onModuleTagSelected, so the text becomes "@Tag: " and the picker opens
            // already scoped, with a one-shot request to focus the field.
            resolvePresetStopModuleTag()?.let { preset ->
                onModuleTagSelected(preset)
                _uiState.value = _uiState.value.copy(autoFocusSearchField = true)
            }
        }
    }

    // Clears the one-shot request to focus the search field.
    fun consumeAutoFocusSearchField() {
        // The UI calls this after acting on the flag, so the focus request fires only once.
        _uiState.value = _uiState.value.copy(autoFocusSearchField = false)
    }

    // Module tag preselected for route stop search: the last searched stop module, then the selected
    // menu module if it is a custom module, then the first custom module.
    private fun resolvePresetStopModuleTag(): String? {
        // The remembered tag lives in the companion object, so it outlasts this ViewModel and
        // takes priority over the menu selection.
        lastSearchedStopModuleTag?.let { return "$GLOBAL_SEARCH_ALL_CHIP$it" }
        // The menu selection is used only when its id is one of the custom module ids.
        val selectedModuleId = MainPresenter.selectedModMenuItem.mainMenuItemID
        val selectedModuleName = MainPresenter.selectedModMenuItem.mainMenuItemName
        if (
            selectedModuleId != null &&
            selectedModuleName != null &&
            selectedModuleId in MainActivity.mainPresenter.customModulesMenuIDList
        ) {
            return "$GLOBAL_SEARCH_ALL_CHIP$selectedModuleName"
        }
        // Returns null when there are no custom modules, in which case initialize applies no
        // preset.
        return MainActivity.mainPresenter.customModulesMenuNameList.firstOrNull()
            ?.let { "$GLOBAL_SEARCH_ALL_CHIP$it" }
    }

    // Recent searches that still point to a place or record; route recents are dropped when routes aren't searchable.
    private fun loadNavigableRecents(): List<RecentSearchItem> {
        // Expired entries for this launch mode are purged first, and filtering continues on the
        // list that remains.
        val recents = GlobalSearchRecentsStore.purgeExpired(launchMode)
        // Place recents are always kept. Record recents need a module id plus either a record id
        // or a CRM record id.
        val navigable = ArrayList(recents.filter { item ->
            when {
                item.placeId != null -> true
                item.moduleId == null -> false
                else -> item.recordId != null || item.crmRecordId != null
            }
        })
        // Writes back only when something was filtered out, so the store drops entries that can no
        // longer be opened.
        if (navigable.size != recents.size) {
            GlobalSearchRecentsStore.putAll(launchMode, navigable)
        }
        // Route recents are hidden outside map mode but stay in the store.
        return if (includeRoutesForCurrentMode) {
            navigable
        } else {
            navigable.filter { !it.isRoutesTarget }
        }
    }

    /**
     * Every edit forgets the last-selection echo, so reopening in map mode won't restore text the
     * user has since changed.
     */
    fun onSearchTextChanged(text: String) {
        _uiState.value = _uiState.value.copy(
            searchText = text,
            lastSelectionTag = null,
            lastSelectionText = null
        )

        // Routes the parsed text to one of four paths: landing, module picker, scoped search or
        // merged search.
        when (val input = SearchInputParser.parse(text)) {
            is SearchInput.Empty -> showLanding()
            is SearchInput.ModulePicker -> showModulePicker(input.filterText)
            is SearchInput.ScopedSearch -> {
                // The stop preset is only updated once a real query is typed, so simply picking a
                // tag does not change it.
                if (input.query.isNotBlank()) {
                    commitStopModulePresetTag("$GLOBAL_SEARCH_ALL_CHIP${input.moduleLabel}")
                }
                handleScopedSearch(input.moduleLabel, input.query)
            }
            is SearchInput.PlainText -> runMergedSearch(input.query)
        }
    }

    // Remembers the tag and text of the last picked selection.
    fun recordSelectionEcho(tag: String?, text: String) {
        // initialize reads these two fields in map mode to refill the search bar.
        _uiState.value = _uiState.value.copy(lastSelectionTag = tag, lastSelectionText = text)
    }

    // Forgets the last picked selection.
    fun clearSelectionEcho() {
        _uiState.value = _uiState.value.copy(lastSelectionTag = null, lastSelectionText = null)
    }

    fun onModuleTagSelected(label: String, query: String = "") {
        onSearchTextChanged("$label: $query")
        _uiState.value = _uiState.value.copy(activeSearchTag = label.removePrefix(GLOBAL_SEARCH_ALL_CHIP))
    }

    // Remembers the last-searched stop module as the preset for route stop search.
    private fun commitStopModulePresetTag(label: String) {
        // Only route stop search outside the origin/destination picker remembers a preset, and the
        // places chip never becomes one.
        if (launchMode != GlobalSearchLaunchMode.ROUTE_STOP_SEARCH ||
            _uiState.value.isOriginDestinationPicker ||
            label == placesChip()
        ) {
            return
        }
        lastSearchedStopModuleTag = label.removePrefix(GLOBAL_SEARCH_ALL_CHIP)
    }

    // Commits the active scoped tag as the preselect preset.
    fun commitActiveTagFromSelection() {
        // Does nothing when no tag is active.
        _uiState.value.activeSearchTag?.let { commitStopModulePresetTag("$GLOBAL_SEARCH_ALL_CHIP$it") }
    }

    // Hard reset back to the initial landing state.
    fun clearSearch() {
        // Empty text leads to showLanding through the parser, and the tag is cleared afterwards
        // because that path leaves it alone.
        onSearchTextChanged("")
        _uiState.value = _uiState.value.copy(activeSearchTag = null)
    }

    fun setResolvingSelection(resolving: Boolean) {
        _uiState.value = _uiState.value.copy(isResolvingSelection = resolving)
    }

    /**
     * Cancels the debounce so a pending places search can't overwrite the confirm state.
     */
    fun enterPlacesMapConfirm(place: Places, isReadOnlyPreview: Boolean, showPlaceNameInSearchBar: Boolean = false) {
        searchDebounceJob?.cancel()
        // A read-only preview shows the place label, showPlaceNameInSearchBar shows its display
        // name, and otherwise the typed text stays.
        val displayText = when {
            isReadOnlyPreview ->
                "$GLOBAL_SEARCH_ALL_CHIP${SearchTargetResolver.placesLabel()}: ${place.label}"
            showPlaceNameInSearchBar ->
                "$GLOBAL_SEARCH_ALL_CHIP${SearchTargetResolver.placesLabel()}: ${place.getDisplayName()}"
            else -> _uiState.value.searchText
        }
        val activeTag = if (isReadOnlyPreview || showPlaceNameInSearchBar) {
            SearchTargetResolver.placesLabel()
        } else {
            _uiState.value.activeSearchTag
        }
        // Results are cleared only for a read-only preview; otherwise they are kept so
        // exitPlacesMapConfirmToSearch can return to them.
        _uiState.value = _uiState.value.copy(
            mode = GlobalSearchMode.PLACES_MAP_CONFIRM,
            pendingPlaceSelection = place,
            isPlaceMapPreviewReadOnly = isReadOnlyPreview,
            searchText = displayText,
            activeSearchTag = activeTag,
            placeResults = if (isReadOnlyPreview) emptyList() else _uiState.value.placeResults,
            isSearchingPlaces = false
        )
    }

    /**
     * A read-only preview has no results to return to, so it goes back to BLANK; otherwise the
     * previous places results show again.
     */
    fun exitPlacesMapConfirmToSearch() {
        val wasReadOnly = _uiState.value.isPlaceMapPreviewReadOnly
        _uiState.value = _uiState.value.copy(
            mode = if (wasReadOnly) GlobalSearchMode.BLANK else GlobalSearchMode.PLACES_RESULTS,
            pendingPlaceSelection = null,
            isPlaceMapPreviewReadOnly = false
        )
    }

    /**
     * Cancels any pending search so its results can't replace the preview mode.
     */
    fun enterCurrentLocationMapConfirm(lat: Double, lon: Double, accuracyMeters: Double?) {
        searchDebounceJob?.cancel()
        _uiState.value = _uiState.value.copy(
            mode = GlobalSearchMode.CURRENT_LOCATION_MAP_CONFIRM,
            pendingCurrentLocationPreview = CurrentLocationPreview(lat, lon, accuracyMeters)
        )
    }

    // Updates the preview coords live while the user drags the marker (no mode change).
    fun updateCurrentLocationPreview(lat: Double, lon: Double, accuracyMeters: Double?) {
        // Drag updates that arrive after the preview closed are ignored, so they can't bring back
        // pendingCurrentLocationPreview.
        if (_uiState.value.mode != GlobalSearchMode.CURRENT_LOCATION_MAP_CONFIRM) return
        _uiState.value = _uiState.value.copy(
            pendingCurrentLocationPreview = CurrentLocationPreview(lat, lon, accuracyMeters)
        )
    }

    /**
     * Drops the preview, so later drag updates are ignored by the mode check in
     * updateCurrentLocationPreview.
     */
    fun exitCurrentLocationMapConfirmToLanding() {
        _uiState.value = _uiState.value.copy(
            mode = GlobalSearchMode.LANDING,
            pendingCurrentLocationPreview = null
        )
    }

    // Clear behaviour: a tag with text produces a BARE tag; anything else resets to initial state.
    fun onClearIconClicked() {
        // Works out the query by stripping "@tag: ". For example, "@Leads: acme" gives "acme", so
        // the text becomes "@Leads: ", and a second click on "@Leads: " gives "", which leads to a
        // full reset. If the text lacks the prefix, removePrefix leaves it unchanged.
        val state = _uiState.value
        val tag = state.activeSearchTag
        val query = if (tag != null) {
            state.searchText.removePrefix("$GLOBAL_SEARCH_ALL_CHIP$tag: ")
        } else {
            state.searchText
        }
        if (tag != null && query.isNotEmpty()) {
            // "@tag: query" -> "@tag: " (bare tag), keeping the prefix so the re-searched field stays tagged.
            onSearchTextChanged("$GLOBAL_SEARCH_ALL_CHIP$tag: ")
        } else {
            // No tag, or tag with no query -> full reset to the landing state.
            clearSearch()
        }
    }

    /**
     * Keeps activeSearchTag and moduleChips; only results, suggestions and loading flags are
     * reset.
     */
    private fun showLanding() {
        searchDebounceJob?.cancel()
        _uiState.value = _uiState.value.copy(
            mode = GlobalSearchMode.LANDING,
            moduleSuggestions = emptyList(),
            placeResults = emptyList(),
            isSearchingPlaces = false,
            searchStates = emptyList(),
            isLoadingResults = false,
            isLoadingMoreResults = false
        )
    }

    /**
     * The bare "@" chip is never offered. Filtering is a case-insensitive substring match on the
     * label without "@".
     */
    private fun showModulePicker(filterText: String) {
        searchDebounceJob?.cancel()
        val chips = _uiState.value.moduleChips.filter { it != GLOBAL_SEARCH_ALL_CHIP }
        val filtered = if (filterText.isBlank()) {
            chips
        } else {
            chips.filter { it.removePrefix(GLOBAL_SEARCH_ALL_CHIP).contains(filterText, ignoreCase = true) }
        }
        // Leading standard chips that are actually present in this screen's module chips.
        val standardLabels = setOf(
            "$GLOBAL_SEARCH_ALL_CHIP${SearchTargetResolver.routesLabel()}",
            "$GLOBAL_SEARCH_ALL_CHIP${SearchTargetResolver.favoritePlacesLabel()}",
            placesChip()
        )
        // Counts only the unbroken run of standard chips at the head of the filtered list. For
        // example, an empty filter in map mode gives 3, while a filter that matches no standard
        // label gives 0.
        val leadingStandardCount = filtered.takeWhile { it in standardLabels }.size
        _uiState.value = _uiState.value.copy(
            mode = GlobalSearchMode.MODULE_PICKER,
            moduleSuggestions = filtered,
            moduleSuggestionsHardcodedCount = leadingStandardCount,
            placeResults = emptyList(),
            isSearchingPlaces = false,
            searchStates = emptyList(),
            isLoadingResults = false,
            isLoadingMoreResults = false
        )
    }

    /**
     * A case-insensitive match on the places label runs autocomplete. Any other label is resolved
     * to a records target; an unknown label resolves to null, which becomes an empty list, and
     * startSearch then shows empty results.
     */
    private fun handleScopedSearch(moduleLabel: String, query: String) {
        if (
            moduleLabel.equals(SearchTargetResolver.placesLabel(), ignoreCase = true) &&
            isPlacesSearchAllowedForCurrentMode()
        ) {
            searchPlaces(query)
        } else {
            val target = SearchTargetResolver.resolveScopedTarget(
                moduleLabel,
                includeRoutes = includeRoutesForCurrentMode,
                includeFavoritePlaces = isFavoritePlacesSearchAllowedForCurrentMode()
            )
            startSearch(listOfNotNull(target), query)
        }
    }

    // Merged "No tag selected" search: one combined query across every eligible module.
    private fun runMergedSearch(query: String) {
        searchDebounceJob?.cancel()
        // Bumping the generation and resetting both counters cuts off every records callback still
        // in flight.
        val generation = ++searchGeneration
        pendingInitialResponses = 0
        pendingLoadMoreResponses = 0
        // For example, "ab" (2 characters) shows empty merged results without any network call.
        if (query.length < MIN_SEARCH_QUERY_LENGTH) {
            _uiState.value = _uiState.value.copy(
                mode = GlobalSearchMode.RESULTS,
                isMergedSearch = true,
                isLoadingResults = false,
                isLoadingMoreResults = false,
                searchStates = emptyList()
            )
            return
        }
        _uiState.value = _uiState.value.copy(
            mode = GlobalSearchMode.RESULTS,
            isMergedSearch = true,
            isLoadingResults = true,
            isLoadingMoreResults = false
        )
        // Targets are resolved after the delay, so they reflect the state at the time the request
        // fires. A single request means exactly one response is expected.
        searchDebounceJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            val targets = SearchTargetResolver.allSearchTargets(
                includeRoutes = includeRoutesForCurrentMode,
                includeFavoritePlaces = isFavoritePlacesSearchAllowedForCurrentMode()
            )
            mergedTargetsByModuleId = targets.associateBy { it.moduleId }
            pendingInitialResponses = 1
            // Old results stay on screen during the debounce and are only cleared here.
            _uiState.value = _uiState.value.copy(searchStates = emptyList())
            fetchMergedResults(query, generation)
        }
    }

    /**
     * A single request with no module id covers records 1 to MERGED_SEARCH_RESULT_LIMIT; the
     * response is split by module on return.
     */
    private fun fetchMergedResults(query: String, generation: Int) {
        val callback = object : DataSource.RecordsSearchCallback {
            override fun recordsSearchSuccessCallBack(
                paginationTokenInfo_recordsListing: Pair<PaginationTokenInfo, ArrayList<Records>>
            ) {
                // A response from a superseded search is dropped before it can touch state or
                // counters.
                if (generation != searchGeneration) return

                // Records without a moduleId, or with one that matches no merged target, are
                // silently dropped.
                val rowsByTarget = LinkedHashMap<SearchTarget, MutableList<GlobalSearchResultRow>>()
                paginationTokenInfo_recordsListing.second.forEach { record ->
                    val moduleId = record.moduleId ?: return@forEach
                    val target = mergedTargetsByModuleId[moduleId] ?: return@forEach
                    rowsByTarget.getOrPut(target) { mutableListOf() }
                        .add(buildResultRow(target, record, isScopedSearch = false))
                }
                applyMergedResult(rowsByTarget)
            }

            override fun recordsSearchFailureCallBack(apiErrorCode: ApiErrorCodes) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FAIL,
                    "<--- $TAG - fetchMergedResults failure - apiErrorCode: $apiErrorCode --->"
                )
                // Failures are logged before the generation check, so stale failures are logged
                // too.
                if (generation != searchGeneration) return
                // An empty map still decrements the counter and clears loading, leaving no result
                // sections.
                applyMergedResult(emptyMap())
            }
        }
        DataRepository().searchRecordsWithAddress(
            callback,
            null,
            query,
            true,
            1,
            MERGED_SEARCH_RESULT_LIMIT
        )
    }

    /**
     * Sorting is by bucket rank, then by CRM module order. Routes and favourite places all get 0
     * as the second key, and the stable sort then keeps them in the order they were first seen.
     */
    internal fun applyMergedResult(rowsByTarget: Map<SearchTarget, List<GlobalSearchResultRow>>) {
        // Order by bucket rank, then by CRM module order
        val states = rowsByTarget.map { (target, rows) ->
            ModuleSearchState(
                moduleId = target.moduleId,
                moduleLabel = target.label,
                isRoutesTarget = target.isRoutesTarget,
                isFavoritePlaceTarget = target.isFavoritePlaceTarget,
                rows = rows
            )
        }.sortedWith(
            compareBy<ModuleSearchState> {
                SearchTargetResolver.bucketRank(it.isRoutesTarget, it.isFavoritePlaceTarget)
            }.thenBy {
                if (it.isRoutesTarget || it.isFavoritePlaceTarget) {
                    0
                } else {
                    SearchTargetResolver.crmOrderIndex(it.moduleId)
                }
            }
        )
        // Clamped at zero so an extra call can't push the counter negative.
        pendingInitialResponses = (pendingInitialResponses - 1).coerceAtLeast(0)
        _uiState.value = _uiState.value.copy(
            searchStates = states,
            isLoadingResults = pendingInitialResponses > 0,
            isLoadingMoreResults = false
        )
    }

    /**
     * Scoped search: one paged request per target. A short query or an empty target list ends in
     * empty results with no request.
     */
    private fun startSearch(targets: List<SearchTarget>, query: String) {
        searchDebounceJob?.cancel()
        val generation = ++searchGeneration
        pendingInitialResponses = 0
        pendingLoadMoreResponses = 0

        if (query.length < MIN_SEARCH_QUERY_LENGTH || targets.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                mode = GlobalSearchMode.RESULTS,
                searchStates = emptyList(),
                isMergedSearch = false,
                isLoadingResults = false,
                isLoadingMoreResults = false
            )
            return
        }

        _uiState.value = _uiState.value.copy(
            mode = GlobalSearchMode.RESULTS,
            isMergedSearch = false,
            isLoadingResults = true,
            isLoadingMoreResults = false
        )

        searchDebounceJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            // Placeholder states marked as loading are shown for every target, and one response is
            // expected per target.
            pendingInitialResponses = targets.size
            _uiState.value = _uiState.value.copy(
                searchStates = targets.map {
                    ModuleSearchState(
                        moduleId = it.moduleId,
                        moduleLabel = it.label,
                        isRoutesTarget = it.isRoutesTarget,
                        isFavoritePlaceTarget = it.isFavoritePlaceTarget,
                        isLoading = true
                    )
                }
            )
            // Each target asks for its first window starting at 1. Responses may arrive in any
            // order, and each one updates only its own module.
            targets.forEach { target ->
                fetchPage(
                    target = target,
                    query = query,
                    fromIndex = 1,
                    toIndex = Constants.RECORDS_SEARCH_API_TO_INDEX_COUNT,
                    generation = generation,
                    isInitialFetch = true
                )
            }
        }
    }

    /**
     * Only non-merged RESULTS can page. The generation is read without being bumped, so these
     * pages count as part of the current search.
     */
    fun onResultsScrolledNearEnd() {
        if (_uiState.value.mode != GlobalSearchMode.RESULTS) return
        // The query is re-derived from the bar text; a landing or picker input returns null and
        // stops the load.
        val query = currentQueryText() ?: return
        val generation = searchGeneration

        // Pagination is disabled for the merged search.
        if (_uiState.value.isMergedSearch) return

        // Modules that are already loading are skipped, so repeated scroll events can't request
        // the same page twice.
        val pending = _uiState.value.searchStates.filter { it.moreRecords && !it.isLoading }
        if (pending.isEmpty()) return

        // Increased rather than set, because other modules' load-more pages may still be
        // outstanding.
        pendingLoadMoreResponses += pending.size
        val pendingModuleIds = pending.map { it.moduleId }.toSet()
        _uiState.value = _uiState.value.copy(
            searchStates = _uiState.value.searchStates.map {
                if (it.moduleId in pendingModuleIds) it.copy(isLoading = true, isLoadingMore = true) else it
            },
            isLoadingMoreResults = true
        )

        // The target is rebuilt from its state, and each page window follows the previous one. For
        // example, if the previous window ended at 20 and the page size is 20, the next request
        // covers 21 to 40.
        pending.forEach { state ->
            fetchPage(
                target = SearchTarget(
                    moduleId = state.moduleId,
                    label = state.moduleLabel,
                    isRoutesTarget = state.isRoutesTarget,
                    isFavoritePlaceTarget = state.isFavoritePlaceTarget
                ),
                query = query,
                fromIndex = state.toIndex + 1,
                toIndex = state.toIndex + Constants.RECORDS_SEARCH_API_TO_INDEX_COUNT,
                generation = generation,
                isInitialFetch = false
            )
        }
    }

    /**
     * Returns null for any input that is not a searchable query.
     */
    private fun currentQueryText(): String? =
        when (val input = SearchInputParser.parse(_uiState.value.searchText)) {
            is SearchInput.PlainText -> input.query
            is SearchInput.ScopedSearch -> input.query
            else -> null
        }

    private fun fetchPage(
        target: SearchTarget,
        query: String,
        fromIndex: Int,
        toIndex: Int,
        generation: Int,
        isInitialFetch: Boolean
    ) {
        // Rows built here are scoped rows, so they hide the module tag.
        val callback = object : DataSource.RecordsSearchCallback {
            override fun recordsSearchSuccessCallBack(
                paginationTokenInfo_recordsListing: Pair<PaginationTokenInfo, ArrayList<Records>>
            ) {
                if (generation != searchGeneration) return

                val newRows = paginationTokenInfo_recordsListing.second.map {
                    buildResultRow(target, it, isScopedSearch = true)
                }
                // A missing pagination info counts as having no more records, which stops paging
                // for this module.
                val moreRecords = paginationTokenInfo_recordsListing.first?.moreRecords ?: false
                applyPageResult(target.moduleId, newRows, fromIndex, toIndex, moreRecords, isInitialFetch)
            }

            override fun recordsSearchFailureCallBack(apiErrorCode: ApiErrorCodes) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FAIL,
                    "<--- $TAG - fetchPage failure - module: ${target.label}, apiErrorCode: $apiErrorCode --->"
                )
                // A failure applies an empty page with moreRecords false. Rows already loaded are
                // kept, paging stops and the loading flags clear.
                if (generation != searchGeneration) return
                applyPageResult(
                    target.moduleId,
                    emptyList(),
                    fromIndex,
                    toIndex,
                    moreRecords = false,
                    isInitialFetch = isInitialFetch
                )
            }
        }

        DataRepository().searchRecordsWithAddress(
            callback,
            target.moduleId,
            query,
            true,
            fromIndex,
            toIndex
        )
    }

    /**
     * New rows are appended, so a first fetch relies on the placeholder state starting with no
     * rows. If the module is no longer in the states, the counter is still decremented.
     */
    internal fun applyPageResult(
        moduleId: Long,
        newRows: List<GlobalSearchResultRow>,
        fromIndex: Int,
        toIndex: Int,
        moreRecords: Boolean,
        isInitialFetch: Boolean
    ) {
        val updatedStates = _uiState.value.searchStates.map { state ->
            if (state.moduleId != moduleId) state else state.copy(
                rows = state.rows + newRows,
                fromIndex = fromIndex,
                toIndex = toIndex,
                moreRecords = moreRecords,
                isLoading = false,
                isLoadingMore = false
            )
        }
        // Only the counter for the kind of request that answered is decremented.
        if (isInitialFetch) {
            pendingInitialResponses = (pendingInitialResponses - 1).coerceAtLeast(0)
        } else {
            pendingLoadMoreResponses = (pendingLoadMoreResponses - 1).coerceAtLeast(0)
        }
        _uiState.value = _uiState.value.copy(
            searchStates = updatedStates,
            isLoadingResults = pendingInitialResponses > 0,
            isLoadingMoreResults = pendingLoadMoreResponses > 0
        )
    }

    /**
     * Metadata is looked up once per module; a missing module or missing field list caches an
     * empty list.
     */
    private fun subtextFieldsFor(moduleId: Long): ArrayList<FieldsMeta> =
        subtextFieldsCache.getOrPut(moduleId) {
            val module = MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)
            val apiNames = module?.recordsSecondaryFieldsArrayList
            if (module != null && apiNames != null) {
                MainPresenter.fieldsMetaPresenter.getFieldObjectsListFromFieldApiNamesList(module, apiNames)
            } else {
                ArrayList()
            }
        }

    /**
     * Same as subtextFieldsFor, but built from the module's stop secondary fields.
     */
    private fun stopsSubtextFieldsFor(moduleId: Long): ArrayList<FieldsMeta> =
        stopsSubtextFieldsCache.getOrPut(moduleId) {
            val module = MainPresenter.modulesMetaPresenter.getModuleFor(moduleId)
            val apiNames = module?.stopsSecondaryFieldsArrayList
            if (module != null && apiNames != null) {
                MainPresenter.fieldsMetaPresenter.getFieldObjectsListFromFieldApiNamesList(module, apiNames)
            } else {
                ArrayList()
            }
        }

    /**
     * Favourite places use their address as the only subtext (blank becomes null). Other targets
     * format their secondary fields and reduce them to two subtexts. Route status icons are shown
     * only for routes, owner avatars only for scoped route searches, and the module tag only in
     * merged results.
     */
    internal fun buildResultRow(
        target: SearchTarget,
        record: Records,
        isScopedSearch: Boolean
    ): GlobalSearchResultRow {
        val subtextArrayList: ArrayList<String?>
        var secondSubtextText: String?
        val firstSubtextText: String?
        if (target.isFavoritePlaceTarget) {
            firstSubtextText = record.address?.takeUnless { it.isBlank() }
            secondSubtextText = null
        } else {
            val subtextFields = subtextFieldsFor(target.moduleId)
            subtextArrayList = if (subtextFields.isEmpty()) {
                ArrayList()
            } else {
                DataParser.getFormattedSubtextListFromRecordObject(record, subtextFields)
            }
            val subtextStrings = SubtextUtil.resolveSubtextPair(subtextArrayList)
            firstSubtextText = subtextStrings.first
            secondSubtextText = subtextStrings.second
        }
        val statusIconRes = if (target.isRoutesTarget) {
            // A missing completion status is passed as an empty string.
            CommonUtil.getIconForRouteCompletionStatus(record.routeCompletionStatus ?: "")
        } else {
            null
        }
        val assigneeThumbnailUrl = if (target.isRoutesTarget && isScopedSearch) {
            record.ownerDetails?.photoUrl
        } else {
            null
        }
        val row = GlobalSearchResultRow(
            record = record,
            moduleLabel = target.label,
            moduleId = target.moduleId,
            isRoutesTarget = target.isRoutesTarget,
            isFavoritePlaceTarget = target.isFavoritePlaceTarget,
            primarySubtext = firstSubtextText,
            secondarySubtext = secondSubtextText,
            routeStatusIconRes = statusIconRes,
            showModuleTag = !isScopedSearch,
            showOwnerAvatar = isScopedSearch && target.isRoutesTarget,
            ownerPhotoUrl = assigneeThumbnailUrl
        )
        return row
    }

    // ---- Places ----

    private fun searchPlaces(query: String) {
        // Any pending records search is cancelled too, since both kinds of search share the same
        // debounce job.
        searchDebounceJob?.cancel()
        // Only the places counter is bumped, so records callbacks are unaffected.
        val generation = ++placesSearchGeneration

        // A short query shows empty places results without calling the API.
        if (query.length < MIN_SEARCH_QUERY_LENGTH) {
            _uiState.value = _uiState.value.copy(
                mode = GlobalSearchMode.PLACES_RESULTS,
                placeResults = emptyList(),
                isSearchingPlaces = false
            )
            return
        }

        _uiState.value = _uiState.value.copy(
            mode = GlobalSearchMode.PLACES_RESULTS,
            isSearchingPlaces = true
        )

        // The autocomplete call happens only after the debounce; typing again cancels it first.
        searchDebounceJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)

            val callback = object : MapAPIUtil.AutoCompletePlacesAPICallBack {
                override fun onAutoCompletePlaceSearchSuccessCallback(
                    searchResponse: ZMapsSearchResponse?,
                    autoCompletePlacesArrayList: ArrayList<AutoCompletePlaces>
                ) {
                    // Results from a superseded places search are discarded.
                    if (generation != placesSearchGeneration) return
                    _uiState.value = _uiState.value.copy(
                        placeResults = autoCompletePlacesArrayList,
                        isSearchingPlaces = false
                    )
                }

                override fun onAutoCompletePlaceSearchFailureCallback(zMapsApiError: ZMapsApiError?) {
                    // The error may be null, in which case both values are logged as null.
                    val errorCode = zMapsApiError?.statusCode
                    val errorMessage = zMapsApiError?.reason
                    RouteIQLogger.log(
                        0,
                        TAG,
                        "<--- searchPlaces failure - errorCode: $errorCode, errorMessage: $errorMessage --->"
                    )
                    // Failures are logged before the staleness check, and only the current search
                    // clears its results.
                    if (generation != placesSearchGeneration) return
                    _uiState.value = _uiState.value.copy(
                        placeResults = emptyList(),
                        isSearchingPlaces = false
                    )
                }
            }

            MapAPIUtil(MainActivity.mainInstance).autocompleteSearch(query, callback)
        }
    }

    // ---- Recent searches ----

    fun clearRecents() {
        // Only this launch mode's recents are cleared from the store.
        GlobalSearchRecentsStore.clear(launchMode)
        _uiState.value = _uiState.value.copy(recentItems = emptyList())
    }

    /**
     * Reloads through the same filtering as initialize, which can also prune the store.
     */
    fun refreshRecentsFromStore() {
        val recents = loadNavigableRecents().take(Constants.GLOBAL_SEARCH_RECENT_LIMIT)
        _uiState.value = _uiState.value.copy(recentItems = recents)
    }

    /**
     * Without a favourite places module id there is nothing to fetch, so the loading flag is
     * cleared and the method returns.
     */
    private fun fetchFavoritePlaces() {
        val favoritePlacesModuleId =
            MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
        if (favoritePlacesModuleId == null) {
            _uiState.value = _uiState.value.copy(isLoadingFavoritePlaces = false)
            return
        }

        val callback = object : DataSource.GetFavouritePlacesRecordsCallBack {
            override fun fetchFavouritePlacesRecordsSuccessCallback(
                moduleId: Long?,
                allSavedAddressRecordDetailedHashmap: LinkedHashMap<Long, Records>
            ) {
                // The records are cached in the controller first, then the list for the screen is
                // read back from it.
                MainActivity.mainPresenter.globalSearchController
                    .cacheFavoritePlacesRecords(allSavedAddressRecordDetailedHashmap)
                _uiState.value = _uiState.value.copy(
                    favoritePlaces = MainActivity.mainPresenter.globalSearchController
                        .getTopFavoritePlacesForGlobalSearch(),
                    isLoadingFavoritePlaces = false
                )
            }

            override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FAIL,
                    "<--- $TAG - fetchFavoritePlaces failure - apiErrorCode: $apiErrorCode --->"
                )
                // On failure, the favourite places already in state stay as they were.
                _uiState.value = _uiState.value.copy(isLoadingFavoritePlaces = false)
            }
        }

        DataRepository().fetchFavouritePlacesRecords(
            callback,
            favoritePlacesModuleId,
            Constants.FROM_INDEX_COUNT,
            Constants.FAVORITE_PLACES_TO_INDEX_COUNT,
            Constants.RECORD_FETCH_TYPE_ALL
        )
    }

    /**
     * The constants below are shared by every instance; lastSearchedStopModuleTag also keeps its
     * value across instances.
     */
    companion object {
        // Lowest query length at which a search actually runs (debounced) and results are shown.
        const val MIN_SEARCH_QUERY_LENGTH = 3

        /**
         * Every search waits this long after the last change; a newer input cancels the wait
         * before any request starts.
         */
        const val SEARCH_DEBOUNCE_MS = 750L

        // Page size of the single merged search request.
        const val MERGED_SEARCH_RESULT_LIMIT = 10

        // Tag prefix; "@" alone selects the merged "No tag selected" scope (search every module at once).
        const val GLOBAL_SEARCH_ALL_CHIP = "@"

        // "@Places" chip for the places search.
        fun placesChip(): String = "$GLOBAL_SEARCH_ALL_CHIP${SearchTargetResolver.placesLabel()}"

        // Tag for route stop search, kept across picker sessions while the process lives.
        private var lastSearchedStopModuleTag: String? = null
    }
}
