package com.zoho.riq.routes.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.presenter.RIQCreateRoutePresenter
import com.zoho.riq.routes.routeUtil.RoutePointPayloadUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import org.json.JSONObject

class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(), RIQSelectedItemUpdateListener, RIQAlertDialogUtil.onClickListener {

    private var createRoutePresenter: RIQCreateRoutePresenter? = null
    var isDestinationAvailable = false
    var isOriginAvailable = false
    private var isSelectAllClicked : Boolean = false
    private var mapUtil: MapUtil? = null
    private var recyclerView: RecyclerView? = null
    private var routeType: String? = null
    private var selectedRecords: ArrayList<Records>? = null
    private var originObject = JSONObject()
    private var destinationObject = JSONObject()
    private var moduleId: Long? = null
    val selectedStopMarkers = ArrayList<ZMarker>()
    private var tempAddedStopList = ArrayList<Records>()
    private var originMarkerId: String = Constants.DEFAULT_START_MARKER_ID
    private var destinationMarkerId: String = Constants.DEFAULT_END_MARKER_ID

    override fun onUpdateOriginDestination(
        jsonObject: JSONObject,
        isOriginOrDestination: String,
        promotedWaypoint: Records?
    ) {
        RouteIQLogger.log(0, "RIQ_ROUTE", "<--- RIQCreateRouteFragment - onUpdateOriginDestination called --->")

        if (isOriginOrDestination == Constants.ORIGIN) {
            isOriginAvailable = true
            try {
                // The old origin's marker is looked up by its REC_NAME; getString throws when that
                // key is absent, for example while originObject is still the empty initial object,
                // so the failure is only logged.
                MainActivity.zmapMap.removeMarker(originObject.getString(Constants.REC_NAME))
            } catch (e: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- onUpdateOriginDestination() ~ origin removeMarker >  exception  >   $e --->")
            }
            // The copy is taken before originObject is replaced, so refreshStopMarker receives the
            // previous origin, not the new one.
            val originObj = JSONObject(originObject.toString())
            originObject = jsonObject
            refreshOriginAndDestinationMarkers()
            refreshStopMarker(originObj)
        }
        if (isOriginOrDestination == Constants.DESTINATION) {
            isDestinationAvailable = true
            try {
                MainActivity.zmapMap.removeMarker(destinationObject.getString(Constants.REC_NAME))
            } catch (e: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->RIQCreateRouteFragment<--- onUpdateOriginDestination() ~  destination removeMarker >  exception  >   $e --->")
            }
            val destObj = JSONObject(destinationObject.toString())
            destinationObject = jsonObject
            refreshOriginAndDestinationMarkers()
            refreshStopMarker(destObj)
        }
        try {
            // For scheduled routes the action button state is left as it is.
            if (routeType != Constants.SCHEDULED) {
                isActionBtnEnabled()
            }
            setOriginAndDestination(originObject, destinationObject)
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- RIQCreateRouteFragment - exception -  $e--->")
        }
        // Remove the select stops when the origin or destination is converted to promoted waypoint
        if (promotedWaypoint != null) {
            // A null selectedRecords is treated the same as no matching stop.
            val index = selectedRecords?.indexOfFirst { RoutePointPayloadUtil.isSameRouteStop(it, promotedWaypoint) } ?: -1
            if(index != -1){
                val record = selectedRecords?.removeAt(index)
                // Stop markers are keyed as moduleId_recordID, the same format used for map
                // lookups in updateSelectedRecords.
                selectedStopMarkers.removeIf { it.markerId == "${record?.moduleId}" + "_" + "${record?.recordID}" }
                // Removing a stop invalidates the cached last appointment time and the duration,
                // so both are reset.
                createRoutePresenter?.setLastAppoinmentTimeInMillis(null)
                createRoutePresenter?.setDuration(0)
                recyclerView?.adapter?.notifyDataSetChanged()
            }
        }else if (jsonObject.has(Constants.RECORD_ID) && (jsonObject.get(Constants.RECORD_ID) == null || jsonObject.get(Constants.RECORD_ID) is Long)) {
            // A favourite place as origin / destination leaves the selected stops untouched
            var isSelectedStopPromotedWaypointRemoved = false
            // The RECORD_ID value is treated here as a module id and resolved to its module, not
            // matched as a stop's own id.
            val modulesId = jsonObject.get(Constants.RECORD_ID) as Long
            val module = MainPresenter.modulesMetaPresenter.getModuleFor(modulesId)
            if (module?.defModId == Constants.DEF_MOD_ID_FAVOURITE_PLACES) {
                isSelectedStopPromotedWaypointRemoved = true
            }
            if (!isSelectedStopPromotedWaypointRemoved) {
                // The loop breaks right after removing, because continuing to iterate the same
                // list after a remove would throw ConcurrentModificationException. Only the first
                // record with a matching recordID is removed.
                for (record in selectedRecords!!) {
                    if (record.recordID == modulesId) {
                        selectedRecords?.remove(record)
                        selectedStopMarkers.removeIf { it.markerId == "${record.moduleId}" + "_" + "${record.recordID}" }
                        createRoutePresenter?.setLastAppoinmentTimeInMillis(null)
                        break
                    }
                }
                createRoutePresenter?.setDuration(0)
                recyclerView?.adapter?.notifyDataSetChanged()
                return
            }
        }
    }

    override fun addWaypointUpdate(record: Records, recordChanged: Boolean) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQCreateRouteFragment -  addWaypointUpdate called  --->")
        updateWaypoint(record, recordChanged)
    }

    fun showToastMessage(origin: Boolean, destination: Boolean) {
        // When both points are present, no toast is shown.
        if (!origin && !destination) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ROUTE_START_END_POINT_MANDATORY)
        } else if (!origin && destination) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ROUTE_START_POINT_MANDATORY)
        } else if (origin && !destination) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ROUTE_END_POINT_MANDATORY)
        }
    }

    // when lasso / select all results are assigned
    fun updateSelectedRecords(newRecord: ArrayList<Records>) {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW, "<--- RIQCreateRouteFragment - Lasso / select all action - records count: ${newRecord.size}"
        )

        val oldRecords: ArrayList<Records> = ArrayList()
        val oldStopsMarkers: ArrayList<ZMarker> = ArrayList()
        val newStopsMarkers = ArrayList<ZMarker>()
        for (record in newRecord) {
            // Markers are collected before the merge; a record with no marker on the map adds
            // none, so selectedStopMarkers can be shorter than selectedRecords.
            val marker1 = MainActivity.mapUtil.getMarker("${record.moduleId}_${record.recordID}")
            if (marker1 != null) {
                newStopsMarkers += marker1
            }
        }

        createRoutePresenter?.setDuration(0)
        // Only non-null start and end datetimes are copied from the listing, so a null in the
        // listing never clears a value already on the new record.
        for(data in MainActivity.mainPresenter.recordsListing){
            for(newData in newRecord){
                if (data.recordID == newData.recordID){
                    if(data.start_datetime != null){
                        newData.start_datetime= data.start_datetime
                    }
                    if(data.end_datetime != null){
                        newData.end_datetime = data.end_datetime
                    }
                }
            }
        }
        // Records already selected with the same recordID are dropped before the new ones are
        // appended, so a reselected stop appears once, as the new instance, at the end of the
        // list.
        if ((!selectedRecords.isNullOrEmpty())) {
            selectedRecords!!.forEach { record ->
                newRecord.forEach { newRecordItem ->
                    if (newRecordItem.recordID == record.recordID) {
                        oldRecords += record
                        val marker = MainActivity.mapUtil.getMarker("${record.moduleId}_${record.recordID}")
                        if (marker != null) {
                            oldStopsMarkers += marker
                        }
                    }
                }
            }
            selectedRecords?.removeAll(oldRecords)
            selectedStopMarkers.removeAll(oldStopsMarkers)
            selectedRecords?.addAll(newRecord)
            selectedStopMarkers.addAll(newStopsMarkers)
        } else {
            selectedRecords?.addAll(newRecord)
            selectedStopMarkers.addAll(newStopsMarkers)
        }
        recyclerView?.adapter?.notifyDataSetChanged()

        setOriginAndDestination(originObject, destinationObject)
    }


    // update the selected marker records when select all is tapped
    fun selectAll(newRecord: ArrayList<Records>) {
        isSelectAllClicked = true
        selectedRecords?.clear()
        selectedStopMarkers.clear()

        val newRecordIds = newRecord.map { it.recordID }
        // Only stops from tempAddedStopList that are not in newRecord are kept, and newRecord is
        // appended after them. Example: temp ids 1, 2, 3 with new ids 2, 4 give 1, 3, 2, 4.
        val diffRecord = tempAddedStopList.filter { record ->
            record.recordID !in newRecordIds
        }
        val diffMarkers = ArrayList<ZMarker>()
        for (record in diffRecord) {
            MainActivity.mapUtil.getMarker("${record.moduleId}_${record.recordID}")?.let { diffMarkers.add(it) }
        }
        selectedRecords?.addAll(diffRecord)
        selectedStopMarkers.addAll(diffMarkers)

        MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.GONE
        MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.GONE
        updateSelectedRecords(newRecord)
    }

    fun isRouteNameEdited(newRouteName: String) {
        isActionBtnEnabled()
    }

  
    fun removeSelectAll() {
        // Every marker except the current location, origin and destination is reset to the default
        // blue. The ids are matched by substring, so any id containing the origin or destination
        // id is also skipped.
        MainActivity.zmapMap.allMarkers.forEach {
            val markerId = it.markerId
            if (!markerId.contains("CurrentLocationMarker") && !markerId.contains(originMarkerId) && !markerId.contains(
                    destinationMarkerId
                )
            ) {
                createRoutePresenter?.updateMarkerColor(
                    it, R.drawable.rq_def_marker_blue
                )
            }
        }
        selectedRecords?.clear()
        selectedStopMarkers.clear()
        MainActivity.lassoPresenter.removeAllTempShapesFromMap()
        createRoutePresenter?.setDuration(0)
        updateDuration(0)
        recyclerView?.adapter?.notifyDataSetChanged()
    }


}
