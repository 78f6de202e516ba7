/*
 * The screen reads GlobalSearchUiState and draws one of three bodies: the current-location confirm
 * screen, the place confirm screen, or a LazyColumn. The LazyColumn is filled per mode by
 * landingItems, the module picker, placeResultItems or resultItems. The search bar keeps its own
 * TextFieldValue for the cursor, and the ViewModel's searchText is the source of the text. Paging
 * is driven by a snapshotFlow on the list state that calls onNearResultsListEnd. The row
 * composables at the end share IconTextRow, PrimaryText and SubText, so every list row has the
 * same padding and text style.
 */
package com.zoho.riq.search.globalSearch.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity

import com.zoho.riq.R
import com.zoho.riq.main.model.Records
import com.zoho.riq.search.globalSearch.GlobalSearchUiState
import com.zoho.riq.search.globalSearch.GlobalSearchViewModel
import com.zoho.riq.search.globalSearch.SearchInput
import com.zoho.riq.search.globalSearch.SearchInputParser
import com.zoho.riq.search.globalSearch.model.GlobalSearchMode
import com.zoho.riq.search.globalSearch.model.GlobalSearchResultRow
import com.zoho.riq.search.globalSearch.model.RecentSearchItem
import com.zoho.riq.search.globalSearch.model.RouteStopItem
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.UserImageUtil

/**
 * The global search overlay: a search bar over one list whose content follows [GlobalSearchUiState.mode]
 * (landing, module picker, record results, place results), or the full-map confirm screens of
 * route-stop search. Every action goes through the given callbacks; a null callback hides its row.
 */
@Composable
fun GlobalSearchScreen(
    uiState: GlobalSearchUiState,
    onBackClicked: () -> Unit,
    onCurrentLocationClicked: (() -> Unit)?,
    onSearchTextChanged: (String) -> Unit,
    onClearClicked: () -> Unit,
    onExitTagMode: () -> Unit,
    onClearRecentsClicked: () -> Unit,
    onFavouritePlaceClicked: (Records) -> Unit,
    onModuleTagSelected: (String) -> Unit,
    onPlacesChipSelected: (String) -> Unit,
    onSearchedPlaceClicked: (AutoCompletePlaces) -> Unit,
    onGlobalSearchResultClicked: (GlobalSearchResultRow) -> Unit,
    onRecentSearchItemClicked: (RecentSearchItem) -> Unit,
    onOriginDestinationCurrentLocationClicked: (() -> Unit)?,
    onLocationDetailsPickerClicked: (() -> Unit)?,
    onRouteStopModuleRecordPromote: (Records) -> Unit,
    onViewRecordDetailsClicked: ((GlobalSearchResultRow) -> Unit)?,
    onNearResultsListEnd: () -> Unit,
    onFocusRequestConsumed: () -> Unit,
    fragmentActivity: FragmentActivity,
    onConfirmSearchedPlaceClicked: () -> Unit,
    onExitSearchedPlaceConfirmToSearch: () -> Unit,
    onConfirmCurrentLocationClicked: () -> Unit,
    onRefreshCurrentLocationPreview: () -> Unit,
    onExitCurrentLocationConfirmToLanding: () -> Unit,
) {
    // Remembered across recompositions and attached to the text field in SearchBar; requestFocus
    // only works while that field is composed.
    val searchFieldFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val currentLocationPreview = uiState.pendingCurrentLocationPreview
    val pendingPlace = uiState.pendingPlaceSelection
    // The confirm screen needs both the mode and a preview; the mode without a preview falls back
    // to the search bar and an empty list.
    val isCurrentLocationConfirm =
        uiState.mode == GlobalSearchMode.CURRENT_LOCATION_MAP_CONFIRM && currentLocationPreview != null

    // One-shot focus request from the ViewModel; the field is only composed outside the
    // current-location confirm screen.
    LaunchedEffect(uiState.autoFocusSearchField, isCurrentLocationConfirm) {
        // onFocusRequestConsumed lets the ViewModel clear the flag; because the effect is keyed on
        // the flag, the next request runs it again.
        if (uiState.autoFocusSearchField && !isCurrentLocationConfirm) {
            searchFieldFocusRequester.requestFocus()
            keyboardController?.show()
            onFocusRequestConsumed()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.white)),
    ) {
        // The confirm screen swaps the search bar for a plain title bar whose back returns to the
        // landing list.
        if (isCurrentLocationConfirm) {
            ConfirmTitleBar(
                title = RIQStringsConstants.getInstance().CURRENT_LOCATION_STOP_TITLE,
                onBackClick = onExitCurrentLocationConfirmToLanding,
            )
        } else {
            SearchBar(
                searchText = uiState.searchText,
                focusRequester = searchFieldFocusRequester,
                onBackClick = if (uiState.mode == GlobalSearchMode.PLACES_MAP_CONFIRM) {
                    onExitSearchedPlaceConfirmToSearch
                } else {
                    onBackClicked
                },
                onSearchTextChanged = onSearchTextChanged,
                // A tagged search steps back to the bare tag first; anything else resets.
                onClearClick = if (uiState.activeSearchTag != null) onExitTagMode else onClearClicked,
                onCurrentLocationClick = onCurrentLocationClicked,
            )
        }
        // Shown under the top bar in every mode while a chosen row is being resolved.
        if (uiState.isResolvingSelection) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(R.color.riqBlueHighlight),
            )
        }
        RowDivider()

        // Branch order matters: the current-location confirm screen wins first, then place confirm
        // when a place is pending; anything else draws the list.
        when {
            isCurrentLocationConfirm && currentLocationPreview != null ->
                CurrentLocationMapConfirmScreen(
                    preview = currentLocationPreview,
                    activity = fragmentActivity,
                    onUseCurrentLocationClick = onConfirmCurrentLocationClicked,
                    onRecenterClick = onRefreshCurrentLocationPreview,
                    modifier = Modifier.fillMaxSize(),
                )

            uiState.mode == GlobalSearchMode.PLACES_MAP_CONFIRM && pendingPlace != null ->
                PlacesMapConfirmScreen(
                    place = pendingPlace,
                    activity = fragmentActivity,
                    onConfirmClick = onConfirmSearchedPlaceClicked,
                    modifier = Modifier.fillMaxSize(),
                )

            else -> {
                // The list state lives inside this branch, so showing a confirm screen and coming
                // back starts the list again at the top.
                val listState = rememberLazyListState()
                // rememberUpdatedState lets the long-running collector call the newest callback
                // without restarting the effect.
                val nearEnd by rememberUpdatedState(onNearResultsListEnd)
                // Asks for the next page once the last visible row is within three of the end.
                LaunchedEffect(listState, uiState.mode) {
                    if (uiState.mode != GlobalSearchMode.RESULTS) return@LaunchedEffect
                    snapshotFlow {
                        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                        val total = listState.layoutInfo.totalItemsCount
                        total > 0 && lastVisible >= total - 3
                    }.collect { isNearEnd -> if (isNearEnd) nearEnd() }
                }
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 16.dp),
                ) {
                    when (uiState.mode) {
                        GlobalSearchMode.LANDING -> landingItems(
                            uiState = uiState,
                            onModuleTagSelected = onModuleTagSelected,
                            onOriginDestinationCurrentLocationClicked = onOriginDestinationCurrentLocationClicked,
                            onLocationDetailsPickerClicked = onLocationDetailsPickerClicked,
                            onRouteStopModuleRecordPromote = onRouteStopModuleRecordPromote,
                            onClearRecentsClicked = onClearRecentsClicked,
                            onRecentSearchItemClicked = onRecentSearchItemClicked,
                            onFavouritePlaceClicked = onFavouritePlaceClicked,
                        )

                        GlobalSearchMode.MODULE_PICKER -> {
                            val suggestions = uiState.moduleSuggestions
                            // With no suggestions the picker shows only the no-modules message,
                            // because the items call below adds zero rows.
                            if (suggestions.isEmpty()) {
                                item { EmptyMessage(RIQStringsConstants.getInstance().NO_MODULES_FOUND) }
                            }
                            // Row keys follow suggestion_<index>_<label>, so two suggestions with
                            // the same label still get distinct keys.
                            items(
                                count = suggestions.size,
                                key = ModuleSuggestionKey({ index, label -> "suggestion_${index}_$label" }, suggestions),
                                contentType = ModuleSuggestionContentType(suggestions),
                                itemContent = {
                                    ModuleSuggestionItem(
                                        suggestions,
                                        onModuleTagSelected,
                                        keyboardController,
                                        uiState,
                                        searchFieldFocusRequester,
                                    ).invoke(this, it)
                                },
                            )
                        }

                        // Place search results have no paging; the near-end collector above is
                        // only active in RESULTS.
                        GlobalSearchMode.PLACES_RESULTS -> placeResultItems(uiState, onSearchedPlaceClicked)

                        GlobalSearchMode.RESULTS -> resultItems(
                            uiState = uiState,
                            onGlobalSearchResultClicked = onGlobalSearchResultClicked,
                            onViewRecordDetailsClicked = onViewRecordDetailsClicked,
                            onPlacesChipSelected = onPlacesChipSelected,
                        )

                        // BLANK, and a confirm mode whose selection is gone, show only the bar.
                        else -> {}
                    }
                }
            }
        }
    }
}

/** Query part of the search text: the text after "@Module:" or the plain text; null otherwise. */
private fun queryOf(searchText: String): String? =
    when (val input = SearchInputParser.parse(searchText)) {
        is SearchInput.ScopedSearch -> input.query
        is SearchInput.PlainText -> input.query
        else -> null
    }

/**
 * The landing list stacks its sections in a fixed order: module chips, the origin/destination
 * extras, route stops, recent searches, then favourite places. Each section is added only when it
 * has content, or for favourites while they load, so an empty landing state draws no rows at all.
 */
private fun LazyListScope.landingItems(
    uiState: GlobalSearchUiState,
    onModuleTagSelected: (String) -> Unit,
    onOriginDestinationCurrentLocationClicked: (() -> Unit)?,
    onLocationDetailsPickerClicked: (() -> Unit)?,
    onRouteStopModuleRecordPromote: (Records) -> Unit,
    onClearRecentsClicked: () -> Unit,
    onRecentSearchItemClicked: (RecentSearchItem) -> Unit,
    onFavouritePlaceClicked: (Records) -> Unit,
) {
    val chips = uiState.moduleChips
    if (chips.isNotEmpty()) {
        item(key = "module_chips") {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(
                    count = chips.size,
                    key = ChipKey({ "chip_$it" }, chips),
                    contentType = ChipContentType(NullChipContentType, chips),
                    itemContent = { ModuleChipItem(chips, onModuleTagSelected).invoke(this, it) },
                )
            }
            // The divider sits inside the chips item, so it scrolls with the chip row and
            // disappears with it.
            RowDivider()
        }
    }

    // Origin / destination picker: current location and choose on map, each shown only with its
    // callback.
    val extras: List<Any> = listOfNotNull(
        onOriginDestinationCurrentLocationClicked?.let { RIQStringsConstants.getInstance().CURRENT_LOCATION_STOP_TITLE to it },
        onLocationDetailsPickerClicked?.let { RIQStringsConstants.getInstance().CHOOSE_ON_MAP to it },
    )
    // Each extra is a label and callback pair held as Any, and it is cast back to that pair when
    // drawn.
    items(
        count = extras.size,
        key = ExtraKeyLambda({ "extra_${(it as Pair<*, *>).first}" }, extras),
        contentType = ExtraContentTypeLambda(ExtraNullLambda, extras),
    ) { index ->
        @Suppress("UNCHECKED_CAST")
        val extra = extras[index] as Pair<String, () -> Unit>
        ActionRow(
            text = extra.first,
            icon = if (index == 0 && onOriginDestinationCurrentLocationClicked != null) {
                ComposableSingletonsGlobalSearchScreenKt.currentLocationIcon
            } else {
                { Icon(Icons.Outlined.Place, null, Modifier.size(18.dp), tint = colorResource(R.color.grey_dark)) }
            },
            onClick = extra.second,
        )
        RowDivider()
    }

    val stops = uiState.routeStops
    if (stops.isNotEmpty()) {
        item(key = "stops_header", content = ComposableSingletonsGlobalSearchScreenKt.stopsHeaderItem)
        items(
            count = stops.size,
            key = RouteKeyLambda({ "stop_${System.identityHashCode(it)}" }, stops),
            contentType = RouteContentTypeLambda(NullSearchContentType, stops),
            itemContent = { RouteStopContent(stops, onRouteStopModuleRecordPromote).invoke(this, it) },
        )
    }

    // The header carries the clear-all action. Recent rows are keyed by module name, display text
    // and timestamp together.
    val recents = uiState.recentItems
    if (recents.isNotEmpty()) {
        item(key = "recents_header") {
            SectionHeader(
                RIQStringsConstants.getInstance().RECENT_SEARCHES.uppercase(),
                actionText = RIQStringsConstants.getInstance().CLEAR_ALL,
                onActionClick = onClearRecentsClicked,
            )
        }
        items(
            count = recents.size,
            key = RecentKeyLambda({ (it as RecentSearchItem).let { r -> "recent_${r.moduleName}_${r.displayText}_${r.timestampMillis}" } }, recents),
            contentType = RecentContentTypeLambda(RecentNullLambda, recents),
            itemContent = { RecentItemContent(recents, onRecentSearchItemClicked).invoke(this, it) },
        )
    }

    // While favourites load, only a loading header is shown and no rows. A favourite without a
    // recordID is keyed by its index; for example, index 2 gives favorite_2.
    val favorites = uiState.favoritePlaces
    if (uiState.isLoadingFavoritePlaces) {
        item(key = "favorites_header", content = ComposableSingletonsGlobalSearchScreenKt.favoritesHeaderLoadingItem)
    } else if (favorites.isNotEmpty()) {
        item(key = "favorites_header", content = ComposableSingletonsGlobalSearchScreenKt.favoritesHeaderItem)
        items(
            count = favorites.size,
            key = { index -> "favorite_${favorites[index].recordID ?: index}" },
            itemContent = { FavoriteRecordItem(favorites, onFavouritePlaceClicked).invoke(this, it) },
        )
    }
}

/**
 * Draws the place autocomplete results. While a place search runs, only a spinner shows and
 * nothing else.
 */
private fun LazyListScope.placeResultItems(
    uiState: GlobalSearchUiState,
    onSearchedPlaceClicked: (AutoCompletePlaces) -> Unit,
) {
    val places = uiState.placeResults
    if (uiState.isSearchingPlaces) {
        item { LoadingRow() }
        return
    }
    // With no places, the message appears only once the query has reached MIN_SEARCH_QUERY_LENGTH;
    // a shorter query leaves the list blank instead of claiming no results.
    if (places.isEmpty() && (queryOf(uiState.searchText)?.length ?: 0) >= GlobalSearchViewModel.MIN_SEARCH_QUERY_LENGTH) {
        item { EmptyMessage(RIQStringsConstants.getInstance().NO_RESULTS_FOUND) }
    }
    // The index is part of the key, so two results with the same place_id don't collide.
    items(count = places.size, key = { index -> "place_${places[index].place_id}_$index" }) { index ->
        val place = places[index]
        ActionRow(
            text = place.label,
            icon = { Icon(Icons.Outlined.Place, null, Modifier.size(18.dp), tint = colorResource(R.color.grey_dark)) },
            onClick = { onSearchedPlaceClicked(place) },
        )
        RowDivider()
    }
}

/**
 * Draws record results from every search state, flattened in order into one list.
 */
private fun LazyListScope.resultItems(
    uiState: GlobalSearchUiState,
    onGlobalSearchResultClicked: (GlobalSearchResultRow) -> Unit,
    onViewRecordDetailsClicked: ((GlobalSearchResultRow) -> Unit)?,
    onPlacesChipSelected: (String) -> Unit,
) {
    // Text that parses as neither a scoped nor a plain query counts as an empty query, which turns
    // off the length-gated rows below.
    val query = queryOf(uiState.searchText) ?: ""
    val rows = uiState.searchStates.flatMap { it.rows }

    // A plain-text search can be run again as a place search.
    if (uiState.isMergedSearch && uiState.isAddressSearchEnabled && query.length >= GlobalSearchViewModel.MIN_SEARCH_QUERY_LENGTH) {
        item(key = "search_places_instead") {
            ActionRow(
                text = RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().SEARCH_INSTEAD_FOR,
                    arrayOf("${GlobalSearchViewModel.placesChip()}: $query"),
                ),
                icon = { Icon(Icons.Outlined.Place, null, Modifier.size(18.dp), tint = colorResource(R.color.grey_dark)) },
                onClick = { onPlacesChipSelected(query) },
            )
            RowDivider()
        }
    }

    // With no rows the list shows a spinner while loading, the no-results message for a long
    // enough query, or nothing. The early return also skips the loading-more row.
    if (rows.isEmpty()) {
        if (uiState.isLoadingResults) {
            item { LoadingRow() }
        } else if (query.length >= GlobalSearchViewModel.MIN_SEARCH_QUERY_LENGTH) {
            item { EmptyMessage(RIQStringsConstants.getInstance().NO_RESULTS_FOUND) }
        }
        return
    }

    // Rows whose nonMappableReason is exactly RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE go under
    // the non-integrated header; every other reason, null included, stays in the first group. Each
    // group keeps its original order.
    if (uiState.isMergedSearch) {
        // Merged results: integrated records first, then those not available in a view or queue.
        val integrated: List<GlobalSearchResultRow> =
            rows.filter { it.record.nonMappableReason != Constants.RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE }
        val nonIntegrated: List<GlobalSearchResultRow> =
            rows.filter { it.record.nonMappableReason == Constants.RECORD_NOT_AVAILABLE_IN_VIEW_OR_IN_QUEUE }
        items(
            count = integrated.size,
            key = CrmSection0Key({ resultKey(CrmResultsSection.INTEGRATED.name, it as GlobalSearchResultRow) }, integrated),
            contentType = CrmSection0ContentType(CrmSection0NullValue, integrated),
            itemContent = { CrmSection0Content(integrated, onGlobalSearchResultClicked, onViewRecordDetailsClicked).invoke(this, it) },
        )
        if (nonIntegrated.isNotEmpty()) {
            item(key = "non_integrated_header") {
                SectionHeader(RIQStringsConstants.getInstance().NON_INTEGRATED_RECORDS.uppercase())
            }
            items(
                count = nonIntegrated.size,
                key = CrmSection1Key({ resultKey(CrmResultsSection.NON_INTEGRATED.name, it as GlobalSearchResultRow) }, nonIntegrated),
                contentType = CrmSection1ContentType(CrmSection1NullValue, nonIntegrated),
                itemContent = { CrmSection1Content(nonIntegrated, onGlobalSearchResultClicked, onViewRecordDetailsClicked).invoke(this, it) },
            )
        }
    } else {
        // A search that is not merged draws one flat list with the "result" key prefix.
        items(
            count = rows.size,
            key = ResultsKeyLambda({ resultKey("result", it as GlobalSearchResultRow) }, rows),
            contentType = ResultsContentTypeLambda(ResultsNullLambda, rows),
            itemContent = { ResultRowContent(rows, onGlobalSearchResultClicked, onViewRecordDetailsClicked).invoke(this, it) },
        )
    }
    // Appended after all result rows while the next page loads.
    if (uiState.isLoadingMoreResults) {
        item(key = "loading_more") { LoadingRow() }
    }
}

/**
 * The key is prefix_moduleId_id, where id is recordID, then crmRecordID, then the record object's
 * identity hash. Example: prefix "result", module 5, no recordID and crmRecordID 99 gives
 * result_5_99. The section prefix keeps a record's key apart between the integrated and
 * non-integrated lists.
 */
private fun resultKey(prefix: String, row: GlobalSearchResultRow): String =
    "${prefix}_${row.moduleId}_${row.record.recordID ?: row.record.crmRecordID ?: System.identityHashCode(row.record)}"

/**
 * Info icon on a result row: CRM records only, not routes or favourite places.
 */
fun showInfoIconFor(row: GlobalSearchResultRow): Boolean =
    !row.isRoutesTarget && !row.isFavoritePlaceTarget

@Composable
private fun SearchBar(
    searchText: String,
    focusRequester: FocusRequester,
    onBackClick: () -> Unit,
    onSearchTextChanged: (String) -> Unit,
    onClearClick: () -> Unit,
    onCurrentLocationClick: (() -> Unit)?,
) {
    // The field keeps its own cursor; text set by the ViewModel (a chosen tag, a reset) replaces
    // it with the cursor at the end.
    var fieldValue by remember { mutableStateOf(TextFieldValue(searchText, TextRange(searchText.length))) }
    // The local value is kept while its text matches the ViewModel's, which preserves the cursor
    // and selection. Any outside change wins with the cursor at the end; for example, a reset to
    // "abc" puts the cursor at 3.
    val shownValue = if (fieldValue.text == searchText) {
        fieldValue
    } else {
        TextFieldValue(searchText, TextRange(searchText.length))
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(colorResource(R.color.riqGreyLow))
            .heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clickable(onClick = onBackClick),
            contentAlignment = Alignment.Center,
            content = { ComposableSingletonsGlobalSearchScreenKt.backIcon() },
        )
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // The placeholder sits under the field in the same Box and is drawn only while the
            // ViewModel's text is empty.
            if (searchText.isEmpty()) {
                Text(
                    text = RIQStringsConstants.getInstance().SEARCH,
                    color = colorResource(R.color.rq_light_grey_txt),
                    fontSize = 16.sp,
                )
            }
            // Every edit updates the local value, but only a change of text reaches
            // onSearchTextChanged; cursor moves and selections stay local.
            BasicTextField(
                value = shownValue,
                onValueChange = { value ->
                    val changed = value.text != shownValue.text
                    fieldValue = value
                    if (changed) onSearchTextChanged(value.text)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                singleLine = true,
                textStyle = TextStyle(color = colorResource(R.color.black), fontSize = 16.sp),
                cursorBrush = SolidColor(colorResource(R.color.riqBlueHighlight)),
            )
        }
        // The trailing slot shows clear when there is text, otherwise the current-location button
        // when its callback is given, otherwise nothing.
        if (searchText.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clickable(onClick = onClearClick),
                contentAlignment = Alignment.Center,
                content = { ComposableSingletonsGlobalSearchScreenKt.closeIcon() },
            )
        } else if (onCurrentLocationClick != null) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clickable(onClick = onCurrentLocationClick),
                contentAlignment = Alignment.Center,
                content = { ComposableSingletonsGlobalSearchScreenKt.currentLocationIcon() },
            )
        }
    }
}

/**
 * Blue title bar used instead of the search bar on the current-location confirm screen, with a
 * white back icon.
 */
@Composable
private fun ConfirmTitleBar(title: String, onBackClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.riqBlueHighlight))
            .heightIn(min = 56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clickable(onClick = onBackClick),
            contentAlignment = Alignment.Center,
            content = { ComposableSingletonsGlobalSearchScreenKt.backIconWhite() },
        )
        Text(
            text = title,
            color = colorResource(R.color.white),
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Grey caption above a list section, with an optional action (e.g. clear) at its end.
 */
@Composable
fun SectionHeader(
    title: String,
    actionText: String? = null,
    onActionClick: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colorResource(R.color.riqGreyDarkText),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
        // The action is drawn only when both its text and its callback are given.
        if (actionText != null && onActionClick != null) {
            Text(
                text = actionText,
                modifier = Modifier.clickable(onClick = onActionClick),
                color = colorResource(R.color.riqBlueHighlight),
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * Thin divider inset 16dp from the start, so it lines up with the row text padding.
 */
@Composable
fun RowDivider(color: Color = colorResource(R.color.riqGreyBgIcon)) {
    HorizontalDivider(
        modifier = Modifier.padding(start = 16.dp),
        thickness = 0.5.dp,
        color = color,
    )
}

/**
 * A record found by the search: leading owner avatar or route status icon, name, up to two
 * subtext lines, the module tag in merged results and, when given, an info icon.
 */
@Composable
fun ResultRow(
    row: GlobalSearchResultRow,
    onClick: () -> Unit,
    onInfoClick: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val ownerPhotoUrl = row.ownerPhotoUrl
        if (row.showOwnerAvatar) {
            OwnerAvatar(ownerPhotoUrl)
            Box(modifier = Modifier.width(12.dp))
        } else if (row.routeStatusIconRes != null) {
            Image(
                painter = painterResource(row.routeStatusIconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
            Box(modifier = Modifier.width(12.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            PrimaryText(row.record.recordName ?: row.record.address ?: "")
            row.primarySubtext?.let { SubText(it) }
            row.secondarySubtext?.let { SubText(it) }
        }
        if (row.showModuleTag) {
            Text(
                text = row.moduleLabel,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(colorResource(R.color.riqGreyLow))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = colorResource(R.color.riqGreyDarkText),
                fontSize = 11.sp,
                maxLines = 1,
            )
        }
        // The info button is drawn only when a callback is passed; its 36dp box gives a larger tap
        // target than the 20dp icon.
        if (onInfoClick != null) {
            Box(
                modifier = Modifier
                    .padding(start = 4.dp)
                    .size(36.dp)
                    .clickable(onClick = onInfoClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = colorResource(R.color.grey_dark),
                )
            }
        }
    }
    // Each result row draws its own divider, the last one included.
    RowDivider()
}

@Composable
private fun OwnerAvatar(photoUrl: String?) {
    // Keyed on the URL, so a row reused for another owner drops the old bitmap and shows the
    // placeholder again.
    val loadedBitmap = remember(photoUrl) { mutableStateOf<Bitmap?>(null) }
    // The load starts once per URL and is handed the state holder; a null URL never loads and
    // keeps the person icon.
    LaunchedEffect(photoUrl) {
        if (photoUrl != null) {
            UserImageUtil.setBitmapImage(photoUrl, bitmapLoadedListener = OwnerAvatarBitmapListener(loadedBitmap))
        }
    }
    val bitmap = loadedBitmap.value
    // The person icon stays until the state holds a bitmap.
    if (bitmap != null) {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape),
        )
    } else {
        Icon(
            imageVector = Icons.Outlined.Person,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = colorResource(R.color.grey_dark),
        )
    }
}

/** A favourite place: star, name and address. */
@Composable
fun FavoriteRow(record: Records, onClick: () -> Unit) {
    IconTextRow(
        icon = {
            Image(
                painter = painterResource(R.drawable.rq_fav_place_star),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
        },
        title = record.recordName ?: "",
        subtitle = record.address,
        onClick = onClick,
    )
}

/** A recent search: place pin for places, search glass for records, the module as subtext. */
@Composable
fun RecentRow(item: RecentSearchItem, onClick: () -> Unit) {
    // A recent item with a place id gets the pin icon; any other item gets the search glass.
    IconTextRow(
        icon = {
            Icon(
                imageVector = if (item.placeId != null) Icons.Outlined.Place else Icons.Outlined.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colorResource(R.color.grey_dark),
            )
        },
        title = item.displayText,
        subtitle = item.moduleName,
        onClick = onClick,
    )
}

/** A stop of the route being edited, offered as origin / destination. */
@Composable
fun RouteStopRow(item: RouteStopItem, onClick: () -> Unit) {
    // The title falls back from stop name to record name to "". The subtitle joins the non-null
    // label and subtexts with " · "; when all three are null it is an empty string, which
    // IconTextRow hides.
    IconTextRow(
        icon = {
            Icon(
                imageVector = Icons.Outlined.Place,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colorResource(R.color.grey_dark),
            )
        },
        title = item.record.stopName ?: item.record.recordName ?: "",
        subtitle = listOfNotNull(item.moduleLabel, item.primarySubtext, item.secondarySubtext).joinToString(" · "),
        onClick = onClick,
    )
}

/** A module offered by the "@" picker, e.g. "@Leads". */
@Composable
fun ModuleSuggestionRow(module: String, onClick: () -> Unit) {
    Text(
        text = module,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        color = colorResource(R.color.riqBlueHighlight),
        fontSize = 15.sp,
    )
}

/**
 * Shared row layout: a caller-drawn icon, a one-line title and an optional one-line subtitle, with
 * the whole row clickable.
 */
@Composable
private fun IconTextRow(
    icon: @Composable () -> Unit,
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
        ) {
            PrimaryText(title)
            // A null or blank subtitle draws nothing, so the row shrinks to the title's height.
            if (!subtitle.isNullOrBlank()) SubText(subtitle)
        }
    }
}

@Composable
private fun ActionRow(text: String, icon: @Composable () -> Unit, onClick: () -> Unit) {
    // An action row is an icon row with no subtitle.
    IconTextRow(icon = icon, title = text, subtitle = null, onClick = onClick)
}

@Composable
private fun PrimaryText(text: String) {
    // One line, ending with an ellipsis, so long names never push the trailing tag or icon off the
    // row.
    Text(
        text = text,
        color = colorResource(R.color.black),
        fontSize = 15.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun SubText(text: String) {
    Text(
        text = text,
        color = colorResource(R.color.riqGreyDarkText),
        fontSize = 13.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun LoadingRow() {
    // Full-width centred spinner, used for first loads and for the loading-more row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = colorResource(R.color.riqBlueHighlight))
    }
}

@Composable
private fun EmptyMessage(text: String) {
    // Full-width message padded 24dp on every side, used for empty results.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        color = colorResource(R.color.riqGreyDarkText),
        fontSize = 14.sp,
    )
}
