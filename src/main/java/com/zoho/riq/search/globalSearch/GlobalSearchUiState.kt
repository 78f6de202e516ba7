/*
 * Holds everything the global search screen shows as one immutable value: the query, the current
 * mode, module and place suggestions, per-module result states, recent and favorite entries, route
 * stops, and any pending selection or preview. Every field has a default, so a new instance is the
 * landing mode with empty lists, no loading and address search enabled. Changes can be made with
 * the generated copy.
 */
package com.zoho.riq.search.globalSearch

import com.zoho.riq.main.model.Records
import com.zoho.riq.search.globalSearch.model.CurrentLocationPreview
import com.zoho.riq.search.globalSearch.model.GlobalSearchMode
import com.zoho.riq.search.globalSearch.model.ModuleSearchState
import com.zoho.riq.search.globalSearch.model.RecentSearchItem
import com.zoho.riq.search.globalSearch.model.RouteStopItem
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.search.model.Places

/**
 * The loading flags are separate booleans, so this class allows several to be true at once.
 * Nothing here ties moduleSuggestionsHardcodedCount to the size of moduleSuggestions.
 */
data class GlobalSearchUiState(
    val searchText: String = "",
    val activeSearchTag: String? = null,
    /** Tag of the last selection the user made. */
    val lastSelectionTag: String? = null,
    val lastSelectionText: String? = null,
    val mode: GlobalSearchMode = GlobalSearchMode.LANDING,
    val moduleChips: List<String> = emptyList(),
    val moduleSuggestions: List<String> = emptyList(),
    val moduleSuggestionsHardcodedCount: Int = 0,
    val placeResults: List<AutoCompletePlaces> = emptyList(),
    val isSearchingPlaces: Boolean = false,
    val searchStates: List<ModuleSearchState> = emptyList(),
    val isMergedSearch: Boolean = false,
    val isLoadingResults: Boolean = false,
    val isLoadingMoreResults: Boolean = false,
    val recentItems: List<RecentSearchItem> = emptyList(),
    val favoritePlaces: List<Records> = emptyList(),
    val isLoadingFavoritePlaces: Boolean = false,
    val isOriginDestinationPicker: Boolean = false,
    val routeStops: List<RouteStopItem> = emptyList(),
    val isResolvingSelection: Boolean = false,
    val isAddressSearchEnabled: Boolean = true,
    val autoFocusSearchField: Boolean = false,
    val pendingPlaceSelection: Places? = null,
    /** Whether the place map preview is shown read-only. */
    val isPlaceMapPreviewReadOnly: Boolean = false,
    /** Current-location preview waiting to be used, if any. */
    val pendingCurrentLocationPreview: CurrentLocationPreview? = null,
)
