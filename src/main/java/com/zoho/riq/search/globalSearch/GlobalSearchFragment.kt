/*
 * Hosts the Compose global search screen and sends each user action to one of three handlers,
 * chosen by the launch mode in the arguments: the view model, the main presenter's global search
 * controller, or the stop-search coordinator of an open AddEditStopDialogFragment. onCreateView
 * reads the arguments and initializes the view model. When a preview flag is set, it posts a
 * map-confirm step, then returns a ComposeView that redraws from the view model's uiState. The
 * public methods pass preview and resolving state to that same view model. Route-stop search keeps
 * its view model in this fragment, while map and go-to modes use instances taken from
 * MainActivity.
 */
package com.zoho.riq.search.globalSearch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.presenter.RIQStopSearchCoordinator
import com.zoho.riq.routes.view.AddEditStopDialogFragment
import com.zoho.riq.search.globalSearch.controller.GlobalSearchController
import com.zoho.riq.search.globalSearch.model.GlobalSearchLaunchMode
import com.zoho.riq.search.globalSearch.model.GlobalSearchResultRow
import com.zoho.riq.search.globalSearch.model.RecentSearchItem
import com.zoho.riq.search.globalSearch.screens.GlobalSearchScreen
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.search.model.Places
import com.zoho.riq.util.Constants

class GlobalSearchFragment : Fragment() {

    /**
     * A missing argument falls back to MAP. A string that names no constant makes valueOf throw
     * IllegalArgumentException the first time launchMode is read.
     */
    private val launchMode: GlobalSearchLaunchMode by lazy {
        arguments?.getString(Constants.GLOBAL_SEARCH_LAUNCH_MODE)
            ?.let { GlobalSearchLaunchMode.valueOf(it) }
            ?: GlobalSearchLaunchMode.MAP
    }

    /**
     * The when covers every mode with no else branch, so adding a launch mode will not compile
     * until it gets a branch here. Only ROUTE_STOP_SEARCH uses this fragment's ViewModelStore. The
     * other two modes read properties of MainActivity, so their state does not belong to this
     * fragment.
     */
    private val viewModel: GlobalSearchViewModel by lazy {
        when (launchMode) {
            GlobalSearchLaunchMode.ROUTE_STOP_SEARCH -> ViewModelProvider(this).get(GlobalSearchViewModel::class.java)
            GlobalSearchLaunchMode.MAP ->
                MainActivity.getMainInstance().globalSearchViewModelForMap
            GlobalSearchLaunchMode.EXPLORE_GOTO ->
                MainActivity.getMainInstance().globalSearchViewModelForGoTo
        }
    }

    /**
     * This lookup runs again on every access. It is null when no fragment has that tag or the
     * tagged fragment is not an AddEditStopDialogFragment. In that case every coordinator call
     * below is skipped by the safe call.
     */
    private val stopSearchCoordinator: RIQStopSearchCoordinator?
        get() = (MainActivity.getMainInstance().supportFragmentManager
            .findFragmentByTag("AddEditStopDialogFragment") as? AddEditStopDialogFragment)
            ?.stopSearchCoordinator

    /**
     * This method and the next three only pass through to the view model. Calling any of them
     * evaluates launchMode and viewModel lazily, so arguments must already be set.
     */
    fun setResolvingSelection(resolving: Boolean) {
        viewModel.setResolvingSelection(resolving)
    }

    fun enterPlacesMapConfirm(place: Places, isReadOnlyPreview: Boolean, showPlaceNameInSearchBar: Boolean = false) {
        viewModel.enterPlacesMapConfirm(place, isReadOnlyPreview, showPlaceNameInSearchBar)
    }

    fun enterCurrentLocationMapConfirm(lat: Double, lon: Double, accuracyMeters: Double?) {
        viewModel.enterCurrentLocationMapConfirm(lat, lon, accuracyMeters)
    }

    fun updateCurrentLocationPreview(lat: Double, lon: Double, accuracyMeters: Double?) {
        viewModel.updateCurrentLocationPreview(lat, lon, accuracyMeters)
    }

    /**
     * If no coordinator is found, the elvis falls through and the global search controller closes
     * the search instead.
     */
    private fun closeStopSearchOverlay() {
        stopSearchCoordinator?.closeSearchOverlay() ?: gsController.closeGlobalSearch()
    }

    /**
     * This is read from the main presenter on each access, not cached.
     */
    private val gsController: GlobalSearchController
        get() = MainActivity.getMainPresenter().globalSearchController

    companion object {
        const val TAG = "GlobalSearchFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val bundle = arguments
        // Recent searches come from the FAVOURITE_PLACES key. The unchecked as? cast gives null
        // for a missing or wrongly typed value, and that null becomes an empty list at initialize.
        val recentSearches = bundle?.getSerializable(Constants.FAVOURITE_PLACES) as? ArrayList<Records>
        val isOriginDestinationSearch = bundle?.getBoolean(Constants.IS_ORIGIN_DESTINATION_SEARCH_ARG) ?: false
        val stopsList = (bundle?.getSerializable(Constants.STOPS_LIST_ARG) as? ArrayList<Records>) ?: arrayListOf()

        // Comparing with == true treats a null bundle or an absent key as false. Any one of the
        // three flags turns off auto-open.
        val suppressAutoOpenSearch =
            bundle?.getBoolean(Constants.GLOBAL_SEARCH_PLACE_PREVIEW_ARG) == true ||
                bundle?.getBoolean(Constants.GLOBAL_SEARCH_CURRENT_LOCATION_PREVIEW_ARG) == true ||
                bundle?.getBoolean(Constants.GLOBAL_SEARCH_SUPPRESS_MODULE_TAG_ARG) == true
        // This runs on every view creation. In map and go-to modes it therefore initializes a view
        // model that outlives this fragment again.
        viewModel.initialize(
            recentSearches ?: arrayListOf(),
            launchMode,
            isOriginDestinationSearch,
            stopsList,
            suppressAutoOpenSearch
        )

        // Bundle.getDouble returns 0.0 for a missing key, so a preview without LAT and LON is
        // centred at 0,0. The step is posted to the main looper, so it runs after onCreateView
        // returns and after initialize. The true argument marks the preview as read-only.
        if (bundle?.getBoolean(Constants.GLOBAL_SEARCH_PLACE_PREVIEW_ARG) == true) {
            val latitude = bundle.getDouble(Constants.LAT)
            val longitude = bundle.getDouble(Constants.LON)
            val placeId = bundle.getString(Constants.PLACE_ID) ?: ""
            val placeLabel = bundle.getString(Constants.GLOBAL_SEARCH_PLACE_PREVIEW_LABEL_ARG) ?: ""
            Handler(Looper.getMainLooper()).post {
                viewModel.enterPlacesMapConfirm(
                    Places(label = placeLabel, lat = latitude, lon = longitude, place_id = placeId),
                    true
                )
            }
        }
        if (bundle?.getBoolean(Constants.GLOBAL_SEARCH_CURRENT_LOCATION_PREVIEW_ARG) == true) {
            val latitude = bundle.getDouble(Constants.LAT)
            val longitude = bundle.getDouble(Constants.LON)
            // Accuracy is read only when the key exists, because getDouble would otherwise report
            // 0.0 as if it were a measured accuracy.
            val accuracy = if (bundle.containsKey(Constants.LOCATION_ACCURACY)) {
                bundle.getDouble(Constants.LOCATION_ACCURACY)
            } else {
                null
            }
            // This is posted for the same reason as the place preview: it must run after
            // initialize and after the view is built.
            Handler(Looper.getMainLooper()).post {
                viewModel.enterCurrentLocationMapConfirm(latitude, longitude, accuracy)
            }
        }
        return ComposeView(requireContext()).apply {
            setContent {
                // Each new uiState value recomposes the screen. The callbacks below that read
                // uiState are therefore rebuilt with the latest flags.
                val uiState by viewModel.uiState.collectAsState()
                GlobalSearchScreen(
                    uiState = uiState,
                    onBackClicked = {
                        if (launchMode == GlobalSearchLaunchMode.ROUTE_STOP_SEARCH) {
                            closeStopSearchOverlay()
                        } else {
                            gsController.closeGlobalSearch()
                        }
                    },
                    onCurrentLocationClicked = if (launchMode == GlobalSearchLaunchMode.ROUTE_STOP_SEARCH) {
                        null
                    } else {
                        {
                            gsController.closeGlobalSearchAndRestoreDetailsIfAny()
                            // Runs the main map's current-location action.
                            MainActivity.getMainInstance().showMapProgressBar()
                            MainActivity.getMainInstance().curLocBtnAction()
                        }
                    },
                    onSearchTextChanged = viewModel::onSearchTextChanged,
                    onClearClicked = viewModel::clearSearch,
                    onExitTagMode = viewModel::onClearIconClicked,
                    onClearRecentsClicked = viewModel::clearRecents,
                    onFavouritePlaceClicked = { item: Records ->
                        when (launchMode) {
                            // Every route-stop selection first commits the active tag in the view
                            // model and then passes the item to the coordinator. A null moduleId
                            // skips the post.
                            GlobalSearchLaunchMode.ROUTE_STOP_SEARCH -> {
                                viewModel.commitActiveTagFromSelection()
                                item.moduleId?.toLong()?.let { id ->
                                    stopSearchCoordinator?.postCrmRecordSelection(item, id)
                                }
                            }
                            GlobalSearchLaunchMode.MAP ->
                                gsController.onFavoritePlaceSelected(item)
                            GlobalSearchLaunchMode.EXPLORE_GOTO ->
                                gsController.onFavoritePlaceSelectedForGoTo(item)
                        }
                    },
                    onModuleTagSelected = { label ->
                        if (label == "@") {
                            viewModel.onSearchTextChanged(label)
                        } else {
                            viewModel.onModuleTagSelected(label)
                        }
                    },
                    onPlacesChipSelected = { query ->
                        viewModel.onModuleTagSelected(GlobalSearchViewModel.placesChip(), query)
                    },
                    onSearchedPlaceClicked = { result: AutoCompletePlaces ->
                        when (launchMode) {
                            // handlePlaceResultSelection gets the autocomplete result directly.
                            // Map and go-to modes use the controller's separate methods for each
                            // mode.
                            GlobalSearchLaunchMode.ROUTE_STOP_SEARCH -> {
                                viewModel.commitActiveTagFromSelection()
                                stopSearchCoordinator?.handlePlaceResultSelection(result)
                            }
                            GlobalSearchLaunchMode.MAP ->
                                gsController.onSearchedPlaceSelected(result)
                            GlobalSearchLaunchMode.EXPLORE_GOTO ->
                                gsController.onSearchedPlaceSelectedForGoTo(result)
                        }
                    },
                    onGlobalSearchResultClicked = { row: GlobalSearchResultRow ->
                        when (launchMode) {
                            // A result row already carries its record and numeric moduleId, so
                            // unlike favourites no conversion is needed.
                            GlobalSearchLaunchMode.ROUTE_STOP_SEARCH -> {
                                viewModel.commitActiveTagFromSelection()
                                stopSearchCoordinator?.postCrmRecordSelection(row.record, row.moduleId)
                            }
                            GlobalSearchLaunchMode.MAP ->
                                gsController.onGlobalSearchResultSelected(row)
                            GlobalSearchLaunchMode.EXPLORE_GOTO ->
                                gsController.onGlobalSearchResultSelectedForGoTo(row)
                        }
                    },
                    onRecentSearchItemClicked = { item: RecentSearchItem ->
                        when (launchMode) {
                            // Recent items go to the coordinator as they are, after the active tag
                            // is committed like the other route-stop selections.
                            GlobalSearchLaunchMode.ROUTE_STOP_SEARCH -> {
                                viewModel.commitActiveTagFromSelection()
                                stopSearchCoordinator?.handleRecentItemSelection(item)
                            }
                            GlobalSearchLaunchMode.MAP ->
                                gsController.onRecentSearchItemSelected(item)
                            GlobalSearchLaunchMode.EXPLORE_GOTO ->
                                gsController.onRecentSearchItemSelectedForGoTo(item)
                        }
                    },
                    onOriginDestinationCurrentLocationClicked =
                        if (launchMode == GlobalSearchLaunchMode.ROUTE_STOP_SEARCH &&
                            uiState.isOriginDestinationPicker
                        ) {
                            { stopSearchCoordinator?.fetchCurrentLocationForStop() }
                        } else null,
                    onLocationDetailsPickerClicked =
                        if (launchMode == GlobalSearchLaunchMode.ROUTE_STOP_SEARCH &&
                            uiState.isOriginDestinationPicker
                        ) {
                            { stopSearchCoordinator?.launchLocationPicker() }
                        } else null,
                    onRouteStopModuleRecordPromote = { record: Records ->
                        if (launchMode == GlobalSearchLaunchMode.ROUTE_STOP_SEARCH) {
                            stopSearchCoordinator?.postRouteStopPromotion(record)
                        }
                    },
                    onViewRecordDetailsClicked =
                        if (launchMode == GlobalSearchLaunchMode.ROUTE_STOP_SEARCH) {
                            { row: GlobalSearchResultRow ->
                                stopSearchCoordinator?.openRecordDetails(row.record, row.moduleId)
                            }
                        } else null,
                    onNearResultsListEnd = viewModel::onResultsScrolledNearEnd,
                    onFocusRequestConsumed = viewModel::consumeAutoFocusSearchField,
                    fragmentActivity = requireActivity(),
                    onConfirmSearchedPlaceClicked = {
                        if (uiState.isPlaceMapPreviewReadOnly) {
                            closeStopSearchOverlay()
                        } else {
                            stopSearchCoordinator?.confirmPendingPlaceSelection()
                        }
                    },
                    onExitSearchedPlaceConfirmToSearch = viewModel::exitPlacesMapConfirmToSearch,
                    onConfirmCurrentLocationClicked = {
                        stopSearchCoordinator?.confirmCurrentLocationSelection()
                    },
                    onRefreshCurrentLocationPreview = {
                        stopSearchCoordinator?.refreshCurrentLocationPreview()
                    },
                    onExitCurrentLocationConfirmToLanding = viewModel::exitCurrentLocationMapConfirmToLanding
                )
            }
        }
    }
}
