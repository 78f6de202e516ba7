package com.zoho.riq.main.view

import android.view.View
import android.widget.PopupMenu
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger

/**
 * Details bottom sheet for one record. Most of its work is in onDestroyView, which puts the map
 * markers, floating buttons and camera back into the state of the screen underneath.
 */
class RIQRecordDetailsFragment : RoundedBottomSheetDialogFragment(), RIQRecordDetailsView,
    PopupMenu.OnMenuItemClickListener, DataSource.AddFavouritePlacesRecordsCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack, DataSource.GetRoutesRecordsCallBack,
    DataSource.UpdateRecordLocationCallback, RIQRecordDetailsPresenter.NearByFetchedCallBack {

    /**
     * The original* fields hold the marker's look from before it was shown as selected, so that
     * onDestroyView can put it back.
     */
    private var originalMarkerText: String? = null
    private var originalMarkerTextColor: String? = null
    private var originalMarkerTextSize: Int? = null
    /**
     * Set only when the marker text was cleared. The saved text, colour and size are put back only
     * when this is true.
     */
    private var markerTextBlanked = false
    private var originalMarkerIconType: ZMarker.ZMarkerIconType? = null
    private var originalMarkerIcon: Any? = null
    private var isPlottedRoutePointMarkerKeptAsDrawn = false

    var isTemporaryMarker: Boolean = false
    private var record_marker: ZMarker? = null
    private var isMinimalMode: Boolean = false
    private var isLocationUpdated: Boolean = false
    private val detailsDialogDismissListener: DetailsDialogDismissListener? = null
    private var isFromRecordsList: Boolean = false
    private var openedFromSearch: Boolean = false
    private var recordLat: Double? = null
    private var recordLon: Double? = null

    /**
     * Order matters here. Shared UI is reset first, then markers are restored, then the camera is
     * fitted. This is so the fit uses the final marker set.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The CTA buttons are wired only for the records-list entry, so their listeners are
        // cleared only in that case.
        if (isFromRecordsList) {
            MainActivity.mainInstance.hideRecordDetailsCTA()
            checkinFab.setOnClickListener(null)
            callFab.setOnClickListener(null)
            addToRouteFab.setOnClickListener(null)
            navigateFab.setOnClickListener(null)
            nearByFab.setOnClickListener(null)
        }

        // When another search-opened details page is replacing this one, the search selection
        // stays, so that page keeps its highlight.
        if (!MainActivity.mainInstance.isReplacingSearchOpenedDetails) {
            MainActivity.mainInstance.globalSearchViewModelForMap.clearSelectionEcho()
            MainActivity.mainInstance.refreshGlobalSearchBarVisibility()
        }

        // The minimal-mode pin is left in place when a new minimal-mode marker is replacing it.
        if (isMinimalMode && !MainActivity.mainInstance.isReplacingMinimalModeMarker) {
            MainActivity.zmapMap.removeMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)
        }

        if (isLocationUpdated) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_LIFECYCYCLE_FLOW, "<--- RIQRecordDetailsFragment ---onDestroyView() called in  Record details frag --> isLocationUpdated -> $isLocationUpdated ")
            detailsDialogDismissListener?.onDetailsDialogDismissed(isLocationUpdated, recordLat, recordLon)
        }
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF  onDestroyView in  Record details fragment " + isFromRecordsList + " --- }")

        hideAndShowExtendedFabsOnMap()

        // Any exception in the restore steps, including those from the !! and toLong calls below,
        // is logged and dropped, so onDestroyView itself never throws.
        try {
            if (isFromRecordsList) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF 1  onDestroyView in  Record details fragment isFromRecordsList " + isFromRecordsList + " --- }")
                // A temporary marker was added only for this page, so it is removed. A lasting
                // marker is redrawn in its unselected look.
                if (record_marker != null && isTemporaryMarker) {
                    MainActivity.zmapMap.removeMarker(record_marker!!.markerId)
                } else if (record_marker != null) {
                    // The marker is rebuilt from its id and coordinates only, and updateMarker
                    // then replaces the selected look under the same id.
                    val marker = ZMarker(record_marker?.markerId, record_marker?.lat!!, record_marker?.lon!!)
                    // Skip restoring the default pin icon for the near me searched marker
                    if (!MainActivity.mainInstance.isFromRoutesFrgmnt && record_marker != MainActivity.mainPresenter.nearMeTargetMarker) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -  onDestroyView in  Record details fragment isFromRoutesFrgmnt false and marker is not nearme marker --- }")
                        if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                            // Explore marker ids have the form "<moduleId>_<recordId>", so
                            // "12_345" gives module 12. A non-numeric prefix makes toLong throw,
                            // and the outer catch handles it.
                            if (marker!!.markerId!!.contains('_')) {
                                val moduleID = marker.markerId!!.substringBefore('_').toLong()
                                MainActivity.explorePresenter.setMarkerIconBasedOnMapStyle(marker, MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleID]?.streetIcon, MainActivity.explorePresenter.moduleIDvsExploreMarker[moduleID]?.satelliteIcon)
                                marker.markerSize = resources.getDimension(R.dimen.marker_size_dimens).toInt()
                                // The marker text is the first letter of the module name. An empty
                                // name makes first() throw, which the outer catch logs.
                                marker.markerText = MainPresenter.modulesMetaPresenter.getModuleFor(moduleID)!!.moduleName?.first().toString()
                                marker.markerTextSize = 10
                                marker.markerTextColor = "#FFFFFF"
                            } else {
                                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - onDestroyView crefresh markers marker.markerId else case --->")
                            }
                            MainActivity.zmapMap.updateMarker(marker!!, false)
                        } else {
                            // The saved icon is put back only if one was captured and the plotted
                            // route-point marker was not kept as drawn.
                            if (originalMarkerIcon != null && originalMarkerIconType != null && !isPlottedRoutePointMarkerKeptAsDrawn) {
                                marker.setIcon(originalMarkerIcon, originalMarkerIconType)
                                if (markerTextBlanked) {
                                    marker.markerText = originalMarkerText
                                    marker.markerTextColor = originalMarkerTextColor
                                    originalMarkerTextSize?.let { marker.markerTextSize = it }
                                }
                                MainActivity.zmapMap.updateMarker(marker!!, false)
                            }
                        }
                    }
                    // The nearby origin marker is drawn again, because the general restore above
                    // may have reset its icon.
                    if (MainActivity.isNearby && MainActivity.mainPresenter.nearByTargetMarker != null) {
                        val nearbyStatesMarker = ZMarker(MainActivity.mainPresenter.nearByTargetMarker?.markerId, MainActivity.mainPresenter.nearByTargetMarker?.lat!!, MainActivity.mainPresenter.nearByTargetMarker?.lon!!)
                        if (MainActivity.mainPresenter.nearByTargetIsPlacesRecord) {
                            nearbyStatesMarker.setIcon(MainActivity.mapUtil.nearByOriginIconRes(true), ZMarker.ZMarkerIconType.Drawable)
                            nearbyStatesMarker.markerSize = MainActivity.mainInstance.resources.getDimension(R.dimen.long_press_pin_marker_size).toInt()
                        } else {
                            nearbyStatesMarker.setIcon(R.drawable.rq_dm_def_marker_purple, ZMarker.ZMarkerIconType.Drawable)
                            // Purple is the default. The icon turns orange only when the origin's
                            // id matches a selected record, and the loop stops at the first match.
                            if (MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
                                for (record in MainActivity.mainInstance.selectedRecordsArrayList) {
                                    val markerIdFromSelectAllMarkers = "${record.moduleId}" + '_' + "${record.recordID}"
                                    if (markerIdFromSelectAllMarkers == MainActivity.mainPresenter.nearByTargetMarker?.markerId) {
                                        nearbyStatesMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                                        break
                                    } else {
                                        nearbyStatesMarker.setIcon(R.drawable.rq_dm_def_marker_purple, ZMarker.ZMarkerIconType.Drawable)
                                    }
                                }
                            }
                            nearbyStatesMarker.markerSize = MainActivity.mainInstance.resources.getDimension(R.dimen.near_me_pin_marker_size).toInt()
                        }
                        MainActivity.zmapMap.updateMarker(nearbyStatesMarker, false)
                    }
                }

                // Route listings handle their own markers, so the selection highlight is restored
                // only for the other record types.
                if (MainActivity.mainPresenter.listFragment?.recordsType != RIQRecordTypeEnum.ROUTES.value) {
                    // Every selected record that is still on the map is drawn again as selected.
                    // Records with no marker are skipped.
                    if (MainActivity.mainInstance.selectedRecordsArrayList.isNotEmpty()) {
                        var updatedMarker: ZMarker? = null
                        for (lassoSelectedRecord in MainActivity.mainInstance.selectedRecordsArrayList) {
                            if (MainActivity.zmapMap.getMarker("${lassoSelectedRecord.moduleId}" + '_' + "${lassoSelectedRecord.recordID}") != null) {
                                updatedMarker = MainActivity.zmapMap.getMarker("${lassoSelectedRecord.moduleId}" + '_' + "${lassoSelectedRecord.recordID}")!!
                                if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                                    MainActivity.explorePresenter.setSelectedMarkerIconBasedOnMapStyle(updatedMarker)
                                    updatedMarker.markerSize = resources.getDimension(R.dimen.marker_size_dimens).toInt()
                                    updatedMarker.markerText = MainPresenter.modulesMetaPresenter.getModuleFor(lassoSelectedRecord.moduleId!!)?.moduleName?.first().toString()
                                    updatedMarker.markerTextSize = 10
                                    updatedMarker.markerTextColor = "#FFFFFF"
                                    MainActivity.mainInstance.isAllowCameraIdle = false
                                } else {
                                    updatedMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                                }
                                MainActivity.zmapMap.updateMarker(updatedMarker, false)
                            }
                        }
                    }
                }
                if (MainActivity.mainPresenter.listFragment?.recordsType != RIQRecordTypeEnum.ROUTES.value) {
                    if (!this.isFromRecordsList) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF isFromRecordsList false ")
                        val createRouteFrag = MainActivity.mainPresenter.createRouteFragment
                        val createRouteSelectedRecords: ArrayList<Records>? = createRouteFrag?.selectedRecords
                        for (createRouteSelectedRecord in createRouteSelectedRecords!!) {
                            if (MainActivity.zmapMap.getMarker("${createRouteSelectedRecord.moduleId}" + '_' + "${createRouteSelectedRecord.recordID}") != null) {
                                val updatedMarker = MainActivity.zmapMap.getMarker("${createRouteSelectedRecord.moduleId}" + '_' + "${createRouteSelectedRecord.recordID}")!!
                                updatedMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                                MainActivity.zmapMap.updateMarker(updatedMarker, false)
                            }
                        }
                    } else {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF isFromRecordsList true ")
                        // Markers are reloaded only outside explore and when no search-opened page
                        // is taking over. After a location update, and outside route creation, all
                        // record types are fetched again, not just redrawn.
                        if (MainActivity.mainPresenter.isSelectedModuleExplore != true && !MainActivity.mainInstance.isReplacingSearchOpenedDetails) {
                            RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF not explore  reloadRecordMarkersOnMap ")
                            if (MainActivity.mainPresenter.isLocationUpdated && !MainActivity.mainInstance.isCreateRouteFragment)
                                MainActivity.mainPresenter.fetchRecordsForAllRecordFetchTypes()
                            else {
                                RouteIQLogger.log(0, "TEMP_LOGS", "   --->RIQRecordDetailsFragment<--- reloadRecordMarkersOnMap called from onDestroyView in Record detailsPage")
                                MainActivity.mainPresenter.reloadRecordMarkersOnMap()
                            }
                        }
                    }
                }
                // This page no longer owns a detail marker.
                MainActivity.mainInstance.recDetailMarker = null

                if (MainActivity.mainPresenter.listFragment?.recordsType != RIQRecordTypeEnum.ROUTES.value && MainActivity.mainPresenter.isSelectedModuleExplore != true) {
                    // The lasso and select-all groups are added again as orange GROUP markers, so
                    // selections made before opening the details stay visible.
                    if (MainActivity.lassoPresenter.lassoSelectedModulesMarkersArrayList.size > 0) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF 4 not explore  addMarkers ")
                        MainActivity.zmapMap.addMarkers(Constants.LASSO_MARKERS_LIST, MainActivity.lassoPresenter.lassoSelectedModulesMarkersArrayList, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP, R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable))
                    }
                    if (MainActivity.mainInstance.selectedMarkersFromSelectallBtn.isNotEmpty()) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF 5 not explore  addMarkers ")
                        MainActivity.zmapMap.addMarkers(Constants.SELECT_ALL_MARKERS_LIST, MainActivity.mainInstance.selectedMarkersFromSelectallBtn, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP, R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable))
                    }
                }

                // With the sheet collapsed, the submenu and listing frames are hidden so they
                // don't show through.
                if (MainActivity.bottomSheetBehavior != null && MainActivity.bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED && isFromRecordsList) {
                    RouteIQLogger.log(0, "TEMP_LOGS", "<--- RIQRecordDetailsFragment -FFF 6 STATE_COLLAPSED  isFromRecordsList ")
                    MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.GONE
                    MainActivity.mainInstance.bottomsheetRecordListingFrame.visibility = View.GONE
                }
/*
 * If isLongPress is true, zmap.fitToBounds() call is skipped.
 * Hence, bounds need not be fit to boundsList.
 * Instead, bounds should be fit to nearby circle,
 * unless bounds fitting is suppressed for a search selection.
 */
            if ((!MainActivity.isNearby && (!MainActivity.isNearMe || !MainActivity.isLongPress))
                || MainActivity.mainInstance.suppressBoundsFitForSearchSelection
            ) {
                // In diary mode, records are fetched again for the selected date. A page opened
                // from search skips this unless the record's location changed. A null selected
                // date throws, and the outer catch handles it.
                if (MainActivity.isDiary && !MainActivity.mainPresenter.inCreateRouteFlow) {
                    // Fetch only date's records record markers.
                    // Avoid fetching while coming back to listing screen
                    if (!openedFromSearch || isLocationUpdated) {
                        MainActivity.mainPresenter.fetchDiaryRecords(currentlySelectedDate = MainActivity.mainInstance.currentlySelectedDate!!)
                    }
                } else if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                    //exploreMeta bounds should be adjusted when returning back to explore list from details page
                    val exploreMeta = MainActivity.explorePresenter.lastSuccessBounds!!
                    MainActivity.zmapMap.fitToBounds(
                        exploreMeta.max_lat!!.toDouble(), exploreMeta.max_lon!!.toDouble(),
                        exploreMeta.min_lat!!.toDouble(), exploreMeta.min_lon!!.toDouble(),
                        null, true
                    )

                    // The sheet goes back to the state saved by the explore presenter.
                    MainActivity.bottomSheetBehavior?.state = MainActivity.explorePresenter.oldBottomSheetState
                } else if (!MainActivity.mainInstance.suppressBoundsFitForSearchSelection) {
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + MainActivity.tag + "<---FFF 8  onDestroyView() ~ fitToBoundsBasedOnState > --->")
                    MainActivity.mainInstance.fitToBoundsBasedOnState()
                }
            } else {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_TEMP_LOGS, " --->" + MainActivity.tag + "<---LPP  onDestroyView() ~ fitToNearMeBounds > ${MainActivity.isLongPress}--->")
                // This runs for nearby mode, or for near-me opened by a long press. Both frame the
                // nearby circle instead of the general bounds.
                MainActivity.mainPresenter.fitToNearMeBounds()
            }

                // The flag is cleared, so a later onDestroyView on this instance skips the
                // records-list restore.
                isFromRecordsList = false
            } else {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + MainActivity.tag + "<---FFF  onDestroyView() ~ isFromRecordsList > --->")
            }

        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->" + MainActivity.tag + "<---  onDestroyView() ~ isFromRecordsList > ${e.message} --->")
        }
    }
}
