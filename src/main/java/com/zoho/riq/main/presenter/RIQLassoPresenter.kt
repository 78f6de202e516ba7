/*
 * Turns a freehand lasso shape drawn on the map into a selection of record markers and records,
 * then updates the map, the bottom sheet and the selected-records list to match. onShapeDrawn is
 * the main path: it styles the shape, collects the markers inside it into the presenter's
 * cumulative marker list, and filters out markers that cannot be selected. It then matches marker
 * ids to loaded listing records and either merges them into the activity's selection or passes
 * them to the create-route screen. The other methods redraw, remove or reset the stored lasso
 * shapes and the drawing canvas, and share that state through MainActivity's static instances.
 */
package com.zoho.riq.main.presenter

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.riq.R
import com.zoho.riq.main.model.Record
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQDiaryFragment
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * Holds no map or UI state of its own beyond the cumulative marker selection and the isLasso flag;
 * everything else is read and written on MainActivity's shared instances.
 */
class RIQLassoPresenter(val activity: MainActivity) {
    val TAG:String = "LassoPresenter"

    /**
     * Grows across successive lasso draws, and only removeDrawnShapeFromZmap clears it, so a
     * second shape adds to the first shape's selection.
     */
    var lassoSelectedModulesMarkersArrayList = ArrayList<ZMarker>()

    /**
     * Set true once a drawn shape yields selectable markers, and reset to false by
     * removeDrawnShapeFromZmap.
     */
    var isLasso = false

    public fun onShapeDrawn(zMapsShape: ZMapsShape?) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,"<--- $TAG - onShapeDrawn called --->")
        // Saves the bottom sheet state before this method changes it; the !! throws if
        // bottomSheetBehavior has not been set up.
        MainActivity.explorePresenter.oldBottomSheetState = MainActivity.bottomSheetBehavior!!.state
        zMapsShape?.strokeWidth = 3f
        zMapsShape?.strokeColor = MainActivity.getMainInstance().getColor(R.color.colorPrimary)
        zMapsShape?.fillColor = MainActivity.getMainInstance().getColor(R.color.riqNearMeBoundsColor)
        zMapsShape?.opacity = 1
        zMapsShape?.isFill = true

        // The !! throws if the map returns null for the shape, so a null shape reaching here fails
        // at this call.
        var selectedMarkerList: ArrayList<ZMarker> = MainActivity.zmapMap.getMarkersWithinShape(zMapsShape)!!

        var tempMarkerList: List<ZMarker> = listOf()
        var markerIdList = mutableListOf<String>()
        var existingMarkerIdList = mutableListOf<String>()

        // With an earlier selection outside the create-route fragment, only markers whose ids are
        // not already selected are added. For example, selected ids A,B plus shape ids A,C leaves
        // A,B,C. Otherwise the selection is replaced by this shape's markers.
        if (lassoSelectedModulesMarkersArrayList.isNotEmpty() && !MainActivity.getMainInstance().isCreateRouteFragment) {
            for (m in selectedMarkerList) {
                markerIdList.add(m.markerId)
            }

            for (m in lassoSelectedModulesMarkersArrayList) { // initially created existing marker
                existingMarkerIdList.add(m.markerId)
            }

            for (markerId in markerIdList) {
                if (markerId !in existingMarkerIdList) {
                    // Each new id is fetched again from the map by id, not taken from
                    // selectedMarkerList.
                    tempMarkerList += MainActivity.zmapMap.getMarker(markerId)
                }
            }

            lassoSelectedModulesMarkersArrayList.addAll(tempMarkerList)
        } else {
            lassoSelectedModulesMarkersArrayList = selectedMarkerList
        }

        lassoSelectedModulesMarkersArrayList = MainActivity.getMainInstance().removeCurrentLocationMarker(lassoSelectedModulesMarkersArrayList)

        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -LassoFlow > lassoSelectedModulesMarkersArrayList size - ${lassoSelectedModulesMarkersArrayList.size}--->")
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -LassoFlow > selectedMarkerList size - ${selectedMarkerList.size}--->")

        // Both lists must be non-empty, so a shape that captures nothing shows the warning in the
        // else branch even when earlier shapes already selected markers.
        if (lassoSelectedModulesMarkersArrayList.size > 0 && selectedMarkerList.size > 0) {
            val invisibleMarkers = arrayListOf<ZMarker>()
            isLasso = true
            for (marker in lassoSelectedModulesMarkersArrayList) {
                // Selectable ids have the form "moduleID_recordID", the same form
                // returnSelectedMarkersRecordArray parses.
                if (!marker.markerId.contains("_")
                    || (marker.markerId == MainActivity.getMainPresenter().validCreateRouteFragmentInstance?.originMarkerId
                            || marker.markerId == MainActivity.getMainPresenter().validCreateRouteFragmentInstance?.destinationMarkerId)) {
                    // Markers without an underscore in their id, and the route origin/destination, are not selectable
                    invisibleMarkers.add(marker)
                }
            }

            // Drop the collected markers from the selection
            if (invisibleMarkers.size > 0) {
                // Removal runs in a separate loop after collection, so the selection list is not
                // changed while the loop above iterates over it.
                for (marker in invisibleMarkers) {
                    lassoSelectedModulesMarkersArrayList.remove(marker)
                }
            }

            if (!MainActivity.getMainInstance().isSelectAllBtnClicked)
                MainActivity.getMainPresenter().setSelectedMarkerIcon(lassoSelectedModulesMarkersArrayList)

            MainActivity.getMainInstance().allowCameraIdle = false
            var recordsList = ArrayList<Records>()
            // Each parsed Record is matched by ID against the loaded listing, the diary listing in
            // the diary module and the records listing otherwise. Diary entries that are not
            // Records are skipped, and every listing entry with a matching ID is added.
            for (recordObj in returnSelectedMarkersRecordArray()) {
                if(MainActivity.getMainPresenter().isSelectedModuleDiary == true) { // diary case
                    for(diaryRecord in MainActivity.getMainPresenter().diaryListing) {
                        if(diaryRecord is Records) {
                            if(diaryRecord.recordID != null && diaryRecord.recordID == recordObj.ID) {
                                recordsList.add(diaryRecord)
                            }
                        }
                    }
                } else {
                    for (rec in MainActivity.getMainPresenter().recordsListing){
                        if (rec.recordID != null && rec.recordID == recordObj.ID) {
                            recordsList.add(rec)
                        }
                    }
                }
            }

            // Outside the create-route flow the records merge into the activity's selection.
            // Inside it they go to the create-route fragment in the else branch below.
            if (!MainActivity.getMainPresenter().inCreateRouteFlow) {
                var duplicateRecords = ArrayList<Records>()

                // Existing selected entries that share an ID with a new record are removed and the
                // new objects appended. For example, selected [r1, r2] plus new [r2', r3] gives
                // [r1, r2', r3].
                for (selectedRec in MainActivity.getMainInstance().selectedRecordsArrayList) {
                    for(rec in recordsList) {
                        if (rec.recordID == selectedRec.recordID) {
                            duplicateRecords.add(selectedRec)
                        }
                    }
                }

                MainActivity.getMainInstance().selectedRecordsArrayList.removeAll(duplicateRecords.toMutableSet().toMutableList())
                MainActivity.getMainInstance().selectedRecordsArrayList.addAll(recordsList)

                // Going over the plan's stop limit only shows a failure toast; the records stay
                // selected.
                if (MainActivity.getMainInstance().selectedRecordsArrayList.size > PlanUtil.getMaxStopsPerRouteValue()) {
                    ToastUtil.displayFailureMessage(RoutesUtil().getDisplayMessageForStopCountLimit())
                }

                // When record details fill the bottom sheet frame, the details are popped instead
                // of reconfiguring the submenus and list fragment.
                val recordDetailFragment = MainActivity.getMainInstance().supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame)
                if (recordDetailFragment !is RIQRecordDetailsFragment) {
                    MainActivity.getMainInstance().bottomsheetSubmenuFrame.visibility = View.VISIBLE
                    MainActivity.getMainInstance().bottomsheetRecordListingFrame.visibility = View.VISIBLE
                    MainActivity.getMainInstance().changeMainMenuBginLasso()
                    MainActivity.getMainInstance().crmModulesSubmenuLayout.visibility = View.GONE
                    MainActivity.getMainInstance().clearActionSubmenuLayout.visibility = View.VISIBLE
                    MainActivity.getMainInstance().selectionNearmeDistanceTv.visibility = View.GONE
                    MainActivity.getMainInstance().selectionNearmeTv.visibility = View.GONE
                    MainActivity.getMainInstance().selectionClearSeparator.visibility = View.GONE
                    MainActivity.getMainInstance().routeSearchSubmenuLayout.visibility = View.GONE

                    // The try block wraps only a log call.
                    try {
                        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -LassoFlow > routeActionLayout visible --->")
                    } catch (e: Exception) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->${TAG}<--- " +
                                " onShapeDrawn() ~  MainActivity.mainInstance.routeActionLayout.visibilty - ${e
                            .message} --->")
                    }

                    MainActivity.getMainInstance().selectionCountTv.text = MainActivity.getMainInstance().selectedRecordsArrayList.size.toString()
                    MainActivity.getMainInstance().setBottomSheetBottomMargin(0)

                    MainActivity.colorViewsController.closeCriteriaListFragment()

                    MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                    val fragmentTransaction = MainActivity.getMainInstance().supportFragmentManager.beginTransaction()
                    val fragmentTransaction1 = MainActivity.getMainInstance().supportFragmentManager.beginTransaction()
                    // The `as` casts throw if no fragment with that tag is registered. A new
                    // fragment instance is constructed only to read its TAG.
                    val fragment = if (MainActivity.isDiary()) {
                        val diaryFragment = MainActivity.getMainInstance().supportFragmentManager.findFragmentByTag(
                            RIQDiaryFragment().TAG) as RIQDiaryFragment
                        diaryFragment.setMarginBottom(MainActivity.getMainInstance()
                            .resources.getDimension(R.dimen._40sdp).toInt())
                        diaryFragment
                    } else {
                        val recordsListFragment =
                            MainActivity.getMainInstance().supportFragmentManager.findFragmentByTag(
                                RIQRecordsListFragment()
                                    .TAG) as RIQRecordsListFragment
                        recordsListFragment.setMarginBottom(MainActivity.getMainInstance()
                            .resources.getDimension(R.dimen._40sdp).toInt())
                        recordsListFragment
                    }
                    // Detaching and then attaching the same fragment in two committed transactions
                    // recreates its view, so the list redraws with the new bottom margin and
                    // selection.
                    fragmentTransaction.detach(fragment)
                    fragmentTransaction.commit()
                    fragmentTransaction1.attach(fragment)
                    fragmentTransaction1.commit()
                } else {
                    MainActivity.getMainInstance().selectedMarkerID = 0
                    MainActivity.getMainInstance().supportFragmentManager.popBackStack()
                    MainActivity.getMainInstance().selectionCountTv.text = MainActivity.getMainInstance().selectedRecordsArrayList.size.toString()
                }
                // The shape is added to the map before the camera is fitted to it, and its id and
                // object are kept so removeDrawnShapeFromZmap and redrawMainLassoShapes can find
                // it later.
                MainActivity.getMainInstance().lassoCount++
                MainActivity.zmapMap.addShape(zMapsShape)
                zMapsShape?.let { MainActivity.getMainInstance().fitShapeToHalfExpandedState(it) }
                // The !! cannot fail here, since a null shape would already have thrown at the
                // marker query above.
                MainActivity.getMainInstance().shapeIdList.add(zMapsShape!!.zMapsShapeId)
                MainActivity.getMainInstance().lassoShapes.add(zMapsShape)
            } else {
                MainActivity.zmapMap.addShape(zMapsShape)
                // Fits the camera to the route's selected stop markers plus the lasso markers, or
                // to an empty list when no create-route fragment is available. In this flow the
                // shape is not stored in shapeIdList or lassoShapes.
                MainActivity.getMainInstance().fitToMarkersBasedOnState(MainActivity.getMainPresenter().validCreateRouteFragmentInstance?.createRoutePresenter?.getSelectedStopMarkers()?.plus(lassoSelectedModulesMarkersArrayList) ?: arrayListOf())
                MainActivity.getMainPresenter().validCreateRouteFragmentInstance?.updateSelectedRecords(recordsList)
                MainActivity.getMainInstance().lassoCount++
            }
            MainActivity.getMainInstance().enablePagination(false)
        } else {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - LassoFlow > else- ${lassoSelectedModulesMarkersArrayList.size}--->")
            // If the map holds any marker besides the current location, the shape simply missed
            // them, so the shape is removed. With no other markers a different message is shown
            // and the shape is not removed here.
            if (MainActivity.getMainInstance().removeCurrentLocationMarker(MainActivity.zmapMap.allMarkers).count() > 0) {
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NO_RECORDS_SELECTED)
                MainActivity.zmapMap.removeShape(zMapsShape?.zMapsShapeId)
            }
            else {
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NO_RECORDS_TO_SELECT)
            }
        }

        // Runs on every path through the method, whether or not anything was selected.
        MainActivity.getMainInstance().ignoreAreaChangeForExplore = true
        MainActivity.getMainInstance().colorViewsFab?.isClickable = true
    }

    // Remove every shape currently drawn on the map
    public fun removeAllTempShapesFromMap() {
        // Removes every shape on the map, lasso or not, without touching lassoShapes or
        // shapeIdList.
        var shapeCopy = MainActivity.zmapMap.allShapes
        for (shape in shapeCopy) {
            MainActivity.zmapMap.removeShape(shape.zMapsShapeId)
        }
    }

    // Clear the map's shapes and redraw the stored lasso shapes
    fun redrawMainLassoShapes() {
        var shapeCopy = MainActivity.zmapMap.allShapes
        for (shape in shapeCopy) {
            MainActivity.zmapMap.removeShape(shape.zMapsShapeId)
        }
        // Reapplies the same stroke and fill styling that onShapeDrawn gives a new shape before
        // adding each stored shape back.
        for (shape in MainActivity.getMainInstance().lassoShapes) {
            shape.strokeWidth = 3f
            shape.strokeColor = MainActivity.getMainInstance().getColor(R.color.colorPrimary)
            shape.fillColor = MainActivity.getMainInstance().getColor(R.color.riqNearMeBoundsColor)
            shape.opacity = 1
            shape.isFill = true
            MainActivity.zmapMap.addShape(shape, false)
        }
    }

    // Remove the drawn lasso shapes from ZMap and reset the lasso selection
    public fun removeDrawnShapeFromZmap() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_MAP_FLOW,"<--- $TAG - LassoFlow > removeDrawnShapeFromZmap  --->")
        for (i in 0 until MainActivity.getMainInstance().shapeIdList.size) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_MAP_FLOW,"<--- $TAG - removeDrawnShapeFromZmap ${MainActivity.getMainInstance().shapeIdList[i]}--->")
            // The shape is looked up by id and dropped from lassoShapes before it is removed from
            // the map, so the lookup runs while the map still holds it.
            MainActivity.getMainInstance().lassoShapes.remove(MainActivity.zmapMap.getShape(MainActivity.getMainInstance().shapeIdList[i]))
            MainActivity.zmapMap.removeShape(MainActivity.getMainInstance().shapeIdList[i])
        }
        MainActivity.lassoPresenter.isLasso = false
        lassoSelectedModulesMarkersArrayList.clear()

        // Shape ids, stored shapes and lassoCount are reset only outside the explore module. In
        // explore the ids and lassoCount are kept after the shapes leave the map and lassoShapes.
        if (MainActivity.getMainPresenter().isSelectedModuleExplore == false) {
            // Markers are reloaded only outside explore, which restores the icons that
            // setSelectedMarkerIcon changed.
            MainActivity.getMainPresenter().reloadRecordMarkersOnMap()

            RouteIQLogger.log(0, "TEMP_LOGS","   --->$TAG<--- reloadRecordMarkersOnMap called from removeDrawnShapeFromZmap")
            MainActivity.getMainInstance().shapeIdList.clear()
            MainActivity.getMainInstance().lassoShapes.clear()
            MainActivity.getMainInstance().lassoCount = 0
        }
    }

    // Get selected records from markers inside shape
    private fun returnSelectedMarkersRecordArray(): ArrayList<Record> {
        // Markers whose ids do not parse are logged and skipped, so the result can be shorter than
        // the selection.
        var recordArrayList = ArrayList<Record>()
        for (zmarker: ZMarker in lassoSelectedModulesMarkersArrayList) {
            try {
                val markerId = zmarker.markerId
                // For example, id "12_345" yields moduleID 12 and recordID 345. Ids with a
                // non-numeric part or without a second part throw, and so does a null snippet.
                val markerIDArray = markerId.split("_")
                val moduleID: Long = markerIDArray[0].toLong()
                val recordID = markerIDArray[1].toLong()
                val name = zmarker.snippet!!
                val lat = zmarker.lat
                val lng = zmarker.lon
                val record = Record(recordID, name, moduleID, lat, lng)
                recordArrayList.add(record)
            } catch (e: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->${TAG}<--- " +
                        " returnSelectedMarkersRecordArray() ~ markerID String > toLong exception - ${e.message} --->")
            }
        }
        return recordArrayList
    }

    /**
     * Works only when canvasParent exists; it removes child views that are DrawingTool instances,
     * then marks the canvas as not added and resets the lasso button colours.
     */
    public fun removeDrawingCanvas() {
        if (MainActivity.getMainInstance().canvasParent != null) {
            // The child count is read once before the loop, and each removal shifts the later
            // children down by one index.
            var size = MainActivity.getMainInstance().canvasParent?.childCount!!
            for (index in 0 until size) {
                if (MainActivity.getMainInstance().canvasParent?.getChildAt(index) is DrawingTool) {
                    MainActivity.getMainInstance().canvasParent?.removeViewAt(index)
                }
            }
            MainActivity.getMainInstance().canvasAddedBool = false
            MainActivity.getMainInstance().interChangeLassoButtonColors(false)
        }
    }
}
