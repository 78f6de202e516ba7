package com.zoho.riq.routes.view

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger
import org.json.JSONObject

class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(),
    RIQSelectedItemUpdateListener, RIQAlertDialogUtil.onClickListener {

    private var originObject: JSONObject = JSONObject()
    private var destinationObject: JSONObject = JSONObject()

    private var recyclerView: RecyclerView? = null

    private var createRoutePresenter: RIQCreateRoutePresenter? = null
    private var actionType: String? = null
    private var routeType: String? = null
    private var moduleId: Long? = null
    private var selectedRecords: ArrayList<Records>? = null
    private var selectedItemUpdateListener: RIQSelectedItemUpdateListener? = null

    private var mapUtil: MapUtil? = null
    private val selectedStopMarkers: ArrayList<ZMarker> = ArrayList()

    private var tempAddedMarkerIdList: ArrayList<String> = ArrayList()
    private var originMarkerId = Constants.DEFAULT_START_MARKER_ID
    private var destinationMarkerId = Constants.DEFAULT_END_MARKER_ID
    private var isOriginAvailable: Boolean = false
    private var isDestinationAvailable: Boolean = false
    private var isSelectAllClicked: Boolean = false
    private var isDiscardClicked: Boolean = false

    fun updateWaypoint(record: Records, recordChanged: Boolean) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQCreateRouteFragment -  updateWaypoint called  --->")
        val stopMarker = if (record.recordID != null && record.moduleId != null)
            MainActivity.mapUtil.getMarker(record.moduleId.toString() + "_" + record.recordID)
        else null

        // The duration is zeroed before the list changes.
        createRoutePresenter?.duration = 0
        val index = createRoutePresenter?.durationPosition ?: -1

        try {
            // A valid durationPosition means the record replaces the entry at that index.
            // Otherwise, including the default of -1, the record is appended.
            if (index != -1 && selectedRecords != null && index < selectedRecords!!.size) {
                selectedRecords?.removeAt(index)
                recyclerView?.adapter?.notifyItemRemoved(index)
                selectedRecords?.add(index, record)

                // The marker list can be shorter than the record list because records without an
                // id get no marker. The index is checked before removing so a short list does not
                // throw.
                if (index < selectedStopMarkers.size) {
                    selectedStopMarkers.removeAt(index)
                }
                // An index equal to the size appends the marker. Anything larger is skipped rather
                // than thrown.
                if (stopMarker != null && index <= selectedStopMarkers.size) {
                    selectedStopMarkers.add(index, stopMarker)
                }
            } else {
                selectedRecords?.add(record)
                if (stopMarker != null) {
                    selectedStopMarkers.add(stopMarker)
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- RIQCreateRouteFragment - exception - $e ---> ")
        }
        try {
            // When editing and the record changed, the previously selected record's marker is
            // taken off the map. It is keyed as "moduleId_recordId", the same form used above.
            if (actionType == Constants.EDIT && recordChanged) {
                if (MainActivity.zmapMap.getMarker(createRoutePresenter?.selectedModID.toString() + "_" + createRoutePresenter?.selectedRecordID.toString()) != null) {
                    MainActivity.zmapMap.removeMarker(
                        (createRoutePresenter?.selectedModID.toString() + "_" + createRoutePresenter?.selectedRecordID.toString())
                    )
                }
            }

            var pos = 0
            selectedRecords!!.forEach { _ ->
                if (record.recordID != null && record.moduleId != null) {
                    try {
                        // A null lat or lon throws here. The inner catch logs it and moves on to
                        // the next iteration.
                        val marker =ZMarker(record.moduleId.toString() + "_" + record.recordID.toString(),record.lat!!,record.lon!!)

                        // In ADD mode markers are plain orange. In other modes they carry a white
                        // position number at a fixed size.
                        if (actionType == Constants.ADD) {
                            createRoutePresenter?.changeMarkerColor(marker,R.drawable.rq_def_marker_orange)
                        } else {
                            pos++
                            marker.setMarkerText(pos.toString())
                            marker.setMarkerTextColor("#FFFFFF")
                            marker.setMarkerTextSize(10)
                            marker.setMarkerSize(MainActivity.mainInstance.resources.getDimension(R.dimen.marker_size_dimens).toInt())
                            createRoutePresenter?.changeMarkerColor(marker,R.drawable.rq_waypoint_marker_selected_orange)
                        }
                    } catch (e: Exception) {
                        RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- updateWaypoint() ~   exception  >   $e --->")
                    }
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- updateWaypoint() ~   exception  >   $e --->")
        }


        // Holders are cleared before the full rebind below so they are rebuilt for the new list.
        createRoutePresenter?.createRouteHolders?.clear()
        // Scheduled routes skip re-evaluating the action button.
        if(routeType != Constants.SCHEDULED){
            isActionBtnEnabled()
        }
        arrangeWaypointPosition()

        recyclerView!!.adapter!!.notifyDataSetChanged()
        // The position is reset so the next call appends unless a position is set again.
        createRoutePresenter?.durationPosition = -1
    }

    override fun onResume() {
        super.onResume()
        MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.GONE
        MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host implements the interface. Otherwise it stays
        // null.
        if (context is RIQSelectedItemUpdateListener) {
            selectedItemUpdateListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        selectedItemUpdateListener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(Constants.ADD_RECORD_OBJECT, selectedRecords)
        // JSONObject is not Serializable, so origin and destination are saved as their string
        // form.
        outState.putString("KEY_SAVED_ORIGIN_OBJECT", originObject.toString())
        outState.putString("KEY_SAVED_DESTINATION_OBJECT", destinationObject.toString())
        outState.putBoolean("KEY_SAVED_IS_ORIGIN_AVAILABLE", isOriginAvailable)
        outState.putBoolean("KEY_SAVED_IS_DESTINATION_AVAILABLE", isDestinationAvailable)
    }
    override fun onDestroyView(){
        super.onDestroyView()
        MainActivity.mainInstance.setCreateRouteFragment(false)
        MainActivity.mainInstance.refreshGlobalSearchBarVisibility()
        // No cleanup runs while the record details fragment occupies the bottom sheet frame.
        if(MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {
            if(actionType == Constants.ADD) {
                RouteIQLogger.log(0,"RIQCreateRouteFragment", " <--- 1onDestroyView() ~   actionType ADD  --->")
                // In ADD mode, route markers and saved fragment references are cleared only on
                // discard. Closing without discard leaves the route state in place.
                if(isDiscardClicked) {
                    RouteIQLogger.log(0,"RIQCreateRouteFragment", " <--- 1.1 onDestroyView() ~isDiscardClicked   actionType ADD  --->")
                    if(MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {
                        removeRouteMarkers()
                        MainActivity.mainPresenter.detailsFragment?.setSavedRouetsFragmentInstanceFromRecordDetails(null)
                        MainActivity.mainPresenter.listFragment?.setSavedRoutesFragmentInstanceFromRecordsListing(null)
                        MainActivity.mainPresenter.diaryListFragment?.diaryPresenter?.setSavedRoutesFragmentInstanceFromDiary(null)
                        MainActivity.lassoPresenter.redrawMainLassoShapes()
                        selectedRecords?.clear()
                        selectedStopMarkers.clear()
                        MainActivity.mainInstance.showSwipeButton()
                        if (PlanUtil.isFeatureSupportedinPlan(Constants.COLOR_VIEWS)) {
                            if (MainActivity.mainPresenter.isSelectedModuleRoutes == false && MainActivity.mainPresenter.isSelectedModuleDiary == false && MainActivity.mainPresenter.isSelectedModuleExplore == false) {
                                MainActivity.colorViewsController      .uiElementsShowAction()
                            }
                        }
                        // In the explore module, a location change triggers a fresh fetch.
                        // Otherwise only the existing explore markers are redrawn.
                        if (MainActivity.mainPresenter.isSelectedModuleExplore == true) {
                            if (MainActivity.mainPresenter.isLocationUpdated) {
                                MainActivity.mainPresenter.isLocationUpdated = false
                                MainActivity.explorePresenter.fetchExplore(true)
                            } else {
                                MainActivity.explorePresenter.reloadExploreMarkersOnMap()
                            }
                        } else {
                            // Outside explore, a location change refetches every record fetch
                            // type. Otherwise the current record markers are redrawn.
                            if (MainActivity.mainPresenter.isLocationUpdated) {
                                MainActivity.mainPresenter.fetchRecordsForAllRecordFetchTypes()
                            } else {
                                RouteIQLogger.log(0, "TEMP_LOGS", "<--- reloadRecordMarkersOnMap called from onDestroyView in Create Route  fragmemnt")
                                MainActivity.mainPresenter.reloadRecordMarkersOnMap()
                            }
                        }
                    }
                    MainActivity.mainPresenter.setCreateRouteFragment(null)
                } else {
                    RouteIQLogger.log(0,"RIQCreateRouteFragment", "<--- 1.2 onDestroyView() ~   actionType ADD  isDiscardClicked not clicked--->")
                }
            }else{
                if(isDiscardClicked) {
                    RouteIQLogger.log(
                        0,RouteIQLogger.RIQ_EXCEPTION,
                       " --->RIQCreateRouteFragment<--- 2 onDestroyView()  discard~   actionType EDIT  --->"
                    )
                }
                RouteIQLogger.log(
                    0,RouteIQLogger.RIQ_EXCEPTION,
                    " --->RIQCreateRouteFragment<--- 2 onDestroyView() ~   actionType EDIT  --->")
                // In EDIT mode the route details selection is reset and its list reloaded.
                MainActivity.mainPresenter.routesDetailsFragment?.indexOfSelectedItem = -1
                MainActivity.mainPresenter.routesDetailsFragment?.routesPresenter?.loadingRoutesDetailsList(true)
            }
        }

        // The select-all FAB colors are restored whenever select-all was active, whichever branch
        // ran above.
        if(isSelectAllClicked){
            MainActivity.mainInstance.interChangeSelectAllFabColors(false)
            isSelectAllClicked = false
        }
        // View clicks are re-enabled on every teardown path.
        MainActivity.mainInstance.isViewOnClickEnabled(true)
    }
    /**
     * The origin and destination markers are removed by their current ids, which start as the
     * default marker ids.
     */
    private fun removeRouteMarkers() {
        MainActivity.zmapMap.removeMarker(originMarkerId)
        MainActivity.zmapMap.removeMarker(destinationMarkerId)

        if (tempAddedMarkerIdList.isNotEmpty()) {
            MainActivity.zmapMap.removeMarkers(tempAddedMarkerIdList)
            // The id list is cleared so later calls do not remove the same ids again.
            tempAddedMarkerIdList.clear()
        }

    }
}
