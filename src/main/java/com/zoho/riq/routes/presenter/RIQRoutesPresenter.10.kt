package com.zoho.riq.routes.presenter

import android.widget.PopupMenu
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.ViewModel.AddEditStopPointChanges
import com.zoho.riq.routes.ViewModel.OriginDestinationToExistingRouteSet
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.routeUtil.RoutePointPayloadUtil
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import java.util.Date
import org.json.JSONObject

// Members used here but declared elsewhere in this class:
//   fun originUpdate()
//   fun destinationUpdate()
//   fun setWaypointAsOriginDestination(startEndPointJson: JSONObject, isOriginOrDestination: String, startTime: String?, selectedRecordID: Long?, promotedWaypoint: Records?)
class RIQRoutesPresenter(
    private val routesFragment: RIQRoutesFragment,
) : RIQRoutesPresenterView,
    DataSource.GetRoutesRecordDetailCallBack,
    DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener,
    DataSource.EditRouteCallback,
    DataSource.EditRouteNameCallback,
    DataSource.GetRoutesEditUpdateCallBack,
    DataSource.RouteStartCallback,
    DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback,
    PopupMenu.OnMenuItemClickListener,
    DataSource.GetRecordDetailsCallBack,
    DataSource.GetDistanceUnitCallBack,
    DataSource.EndRouteCallback, DataSource.ExportRouteCallback {
    private var dataRepository: DataRepository? = null
    private var favPlaceList = ArrayList<Records>()
    private var pendingOriginDestinationSaveResult: ((Boolean) -> Unit)? = null

    fun saveOriginDestination(event: OriginDestinationToExistingRouteSet, onResult: (Boolean) -> Unit) {
        val bridgeSave = JSONObject()
        // Keys missing from the point are passed as null instead of being read, since the getters
        // throw on missing keys.
        RoutePointPayloadUtil.writeIdentity(
            json = bridgeSave,
            recordID = if (event.point.has(Constants.RECORD_ID)) event.point.getLong(Constants.RECORD_ID) else null,
            moduleID = if (event.point.has(Constants.MODULE_ID)) event.point.optLong(Constants.MODULE_ID) else null,
            isAddress = event.point.optBoolean(Constants.IS_ADDRESS, false),
            lat = if (event.point.has(Constants.LAT)) event.point.getDouble(Constants.LAT) else null,
            lon = if (event.point.has(Constants.LON)) event.point.getDouble(Constants.LON) else null,
            name = if (event.point.has(Constants.META_NAME)) event.point.getString(Constants.META_NAME) else null,
            placeID = if (event.point.has(Constants.PLACE_ID)) event.point.getString(Constants.PLACE_ID) else null,
        )
        // Each change variant removes the fields that would conflict with it, so a duration and a
        // start/end pair never both go out for this point.
        when (val change = event.changes) {
            is AddEditStopPointChanges.ApplyDuration -> {
                bridgeSave.put(Constants.MEETING_DURATION_MINS, change.durationMins)
                bridgeSave.remove(Constants.START_DATETIME)
                bridgeSave.remove(Constants.END_DATETIME)
            }
            is AddEditStopPointChanges.ApplyScheduledTime -> {
                val format = DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT)
                bridgeSave.put(Constants.RIQ_MEETING_START_DATETIME, format.format(Date(DateTimeUtil.getMillisecondsFromSecond(change.startSecs.toLong()))))
                bridgeSave.put(Constants.RIQ_MEETING_END_DATETIME, format.format(Date(DateTimeUtil.getMillisecondsFromSecond(change.endSecs.toLong()))))
                bridgeSave.put(Constants.MEETING_TIME_TYPE, Constants.CUSTOM)
                bridgeSave.remove(Constants.MEETING_DURATION_MINS)
            }
            is AddEditStopPointChanges.ClearAll -> {
                bridgeSave.remove(Constants.MEETING_DURATION_MINS)
                bridgeSave.remove(Constants.START_DATETIME)
                bridgeSave.remove(Constants.END_DATETIME)
                bridgeSave.remove(Constants.MEETING_TIME_TYPE)
            }
            // With no change, only the identity fields written above are sent.
            AddEditStopPointChanges.None -> Unit
        }
        // Null when writeIdentity wrote no record id, as for a point without one.
        val resolvedRecordID = if (bridgeSave.has(Constants.RECORD_ID)) bridgeSave.getLong(Constants.RECORD_ID) else null
        routesFragment.showProgress()
        // The callback is stored before any request is sent, so the async response can report
        // success or failure to the caller.
        pendingOriginDestinationSaveResult = onResult
        // The route start comes from the first of these that is set: the event's updated route
        // start, the scheduled start when the edited point is the origin, and the fragment's
        // current start time.
        val routeStart = event.updatedRouteStartSecs?.toLong()
            ?.let { secs -> DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT).format(Date(DateTimeUtil.getMillisecondsFromSecond(secs))) }
            ?: (event.changes as? AddEditStopPointChanges.ApplyScheduledTime)?.takeIf { event.title == Constants.ORIGIN }?.let { sched ->
                DateTimeUtil.getDateTimePattern(Constants.API_DATETIME_FORMAT).format(Date(DateTimeUtil.getMillisecondsFromSecond(sched.startSecs.toLong())))
            }
            ?: routesFragment.getStartDateTime()
        // A destination added or edited directly, with no promoted waypoint, goes to its own
        // endpoint; the return keeps setWaypointAsOriginDestination from also running.
        if (event.promotedWaypoint == null && event.title == Constants.DESTINATION && (event.actionType == Constants.ADD || event.actionType == Constants.EDIT)) {
            val type = if (event.actionType == Constants.ADD) Constants.REC_WAYPOINT_ACTION_ADD else Constants.REC_WAYPOINT_ACTION_EDIT
            dataRepository!!.editAndAddDestination(this, routesFragment.getRecordID()!!, bridgeSave, type)
            return
        }
        if (event.promotedWaypoint == null && event.title == Constants.ORIGIN && (event.actionType == Constants.ADD || event.actionType == Constants.EDIT)) {
            val type = if (event.actionType == Constants.ADD) Constants.REC_WAYPOINT_ACTION_ADD else Constants.REC_WAYPOINT_ACTION_EDIT
            // routeStart must be non-null here, or this call throws when all three sources in the
            // chain above are null.
            dataRepository!!.editAndAddOrigin(this, routesFragment.getRecordID()!!, bridgeSave, type, routeStart!!)
            return
        }
        // Promoted waypoints, and any action other than add or edit, go through
        // setWaypointAsOriginDestination instead.
        setWaypointAsOriginDestination(bridgeSave, event.title, routeStart, resolvedRecordID, event.promotedWaypoint)
    }

    fun favPlaceFetch() {
        routesFragment.showProgress()
        // The !! throws if no module id is found for favourite places.
        dataRepository!!.fetchFavouritePlacesRecords(
            this,
            MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)!!,
            Constants.FROM_INDEX_COUNT,
            Constants.FAVORITE_PLACES_TO_INDEX_COUNT,
            Constants.RECORD_FETCH_TYPE_ALL,
        )
    }

    override fun fetchFavouritePlacesRecordsSuccessCallback(
        moduleId: Long?,
        allFavouritePlaceRecordDetailedHashmap: LinkedHashMap<Long, Records>
    ) {
        // An empty result keeps the previously cached favourites instead of clearing them.
        if (allFavouritePlaceRecordDetailedHashmap.isNotEmpty()) {
            val localFavPlacesList = ArrayList<Records>()
            for ((_, record) in allFavouritePlaceRecordDetailedHashmap) {
                localFavPlacesList.add(record)
            }
            // The list is cleared and refilled in place, so existing references to favPlaceList
            // see the new contents.
            favPlaceList.clear()
            favPlaceList.addAll(localFavPlacesList)
        }
        routesFragment.hideProgress()
        // This cast throws if the action type is null. Origin is checked first, so an action type
        // containing both words runs only originUpdate.
        val routesActionType = routesFragment.getRoutesActionType() as String
        when {
            routesActionType.contains(Constants.ORIGIN) -> originUpdate()
            routesActionType.contains(Constants.DESTINATION) -> destinationUpdate()
        }
    }

    /**
     * On failure the origin or destination flow still continues, using whatever favourites were
     * cached before.
     */
    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesFragment.hideProgress()
        val routesActionType = routesFragment.getRoutesActionType() as String
        when {
            routesActionType.contains(Constants.ORIGIN) -> originUpdate()
            routesActionType.contains(Constants.DESTINATION) -> destinationUpdate()
        }
    }

    /**
     * A null record leaves the point unchanged. Scheduled routes copy start and end only when both
     * are present; other route types copy only the duration.
     */
    private fun applyPersistedAppointmentData(point: JSONObject, record: Records?, routeType: String?) {
        if (record == null) return
        if (routeType == Constants.SCHEDULED) {
            if (record.meetingStartDatetime != null && record.meetingEndDatetime != null) {
                point.put(Constants.START_DATETIME, record.meetingStartDatetime)
                point.put(Constants.END_DATETIME, record.meetingEndDatetime)
            }
        } else if (record.meeting_duration_mins != null) {
            point.put(Constants.MEETING_DURATION_MINS, record.meeting_duration_mins)
        }
    }
}
