package com.zoho.riq.routes.presenter

import android.os.Bundle
import android.widget.PopupMenu
import com.google.gson.Gson
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONObject

class RIQRoutesPresenter : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack,
    DataSource.GetRoutesAddUpdateCallBack, DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback,
    DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack,
    DataSource.RouteStartCallback, DataSource.CheckinCallBack, DataSource.CheckoutCallBack,
    DataSource.ForceCheckoutCallback, PopupMenu.OnMenuItemClickListener,
    DataSource.GetRecordDetailsCallBack,
    DataSource.GetDistanceUnitCallBack,
    DataSource.EndRouteCallback,
    DataSource.ExportRouteCallback {
    private var createRouteFrgmnt: RIQCreateRouteFragment? = null
    private var moduleId: Long = 0
    private val TAG: String
    private var selectedPosition = 0
    private var waypointList: ArrayList<Records>
    private var routesFragment: RIQRoutesFragment

    /*
     * Opens the create-route fragment in edit mode for the given route: fills in origin,
     * destination, start time and waypoints, draws the waypoint markers and stores the
     * values needed to reset the form.
     */
    override fun loadCreateFragment(isAddtoRoute: Boolean, routeObj: java.util.ArrayList<RouteObject>) {
        RouteIQLogger.log(
            0, "RIQ_DATA",
            "<--- $TAG - loadCreateFragment  isAddtoRoute ${routeObj.size}--->"
        )
        createRouteFrgmnt = RIQCreateRouteFragment()
        // When origin or destination is missing, an empty JSONObject stays in place and is still
        // stored as the reset value below.
        var originObj = JSONObject()
        var destinationobj = JSONObject()
        // routeObj must hold at least one element, because index 0 is read here before any other
        // check; an empty list throws IndexOutOfBoundsException.
        val isOriginAvailable: Boolean = if (routeObj[0].origin != null) {
            originObj = JSONObject()
            originObj.put(Constants.RECORD_ID, routeObj[0].origin?.recordID)
            originObj.put(Constants.MODULE_ID, routeObj[0].origin?.moduleId)
            originObj.put(Constants.REC_NAME, routeObj[0].origin?.recordName)
            originObj.put(Constants.LAT, routeObj[0].origin?.lat)
            originObj.put(Constants.LON, routeObj[0].origin?.lon)
            originObj.put(Constants.IS_ADDRESS, routeObj[0].origin?.isAddress)
            // The null check above covers this non-null assertion.
            originObj.put(Constants.META_NAME, effectiveStopName(routeObj[0].origin!!))
            routeObj[0].origin?.placeId?.let { originObj.put(Constants.PLACE_ID, it) }
            applyPersistedAppointmentData(originObj, routeObj[0].origin, routeObj[0].routeType)
            true
        } else {
            false
        }
        val isDestinationAvailable: Boolean = if (routeObj[0].destination != null) {
            destinationobj = JSONObject()
            destinationobj.put(Constants.RECORD_ID, routeObj[0].destination?.recordID)
            destinationobj.put(Constants.MODULE_ID, routeObj[0].destination?.moduleId)
            destinationobj.put(Constants.REC_NAME, routeObj[0].destination?.recordName)
            destinationobj.put(Constants.LAT, routeObj[0].destination?.lat)
            destinationobj.put(Constants.LON, routeObj[0].destination?.lon)
            destinationobj.put(Constants.IS_ADDRESS, routeObj[0].destination?.isAddress)
            destinationobj.put(Constants.META_NAME, effectiveStopName(routeObj[0].destination!!))
            routeObj[0].destination?.placeId?.let { destinationobj.put(Constants.PLACE_ID, it) }
            applyPersistedAppointmentData(
                destinationobj,
                routeObj[0].destination,
                routeObj[0].routeType
            )
            true
        } else {
            false
        }
        val timeFormatSdf = DateTimeUtil.getDateTimePattern(Constants.TIME_FORMAT)
        val calendar = DateTimeUtil.getCalenderInstance()
        // A null start_datetime or a parse failure is caught here. The calendar then keeps
        // whatever getCalenderInstance returned, so the date fields below fall back to it.
        try {
            val startTimeInMillis = DateTimeUtil.getMilliSecondsFromDate(
                routeObj[0].start_datetime!!,
                Constants.API_DATETIME_FORMAT
            )
            calendar.timeInMillis = startTimeInMillis
        } catch (e: Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION,
                " --->" + TAG + "<--- loadCreateFragment() ~ timeInMillis > " + e + " --->")
        }
        createRouteFrgmnt?.setRouteOwnerID(routeObj[0].routeOwnerID?.toLong())
        createRouteFrgmnt?.setRouteOwnerName(routeObj[0].routeOwnerName)
        RouteIQLogger.log(
            0, "loadCreateFragment", "<--- $TAG - " +
                    "createRouteFrgmnt.routeOwnerName - ${createRouteFrgmnt?.getRouteOwnerName()} --->"
        )
        val waypointsFromRouteObj = routeObj.getOrNull(0)
            ?.waypointMeta
        if (waypointsFromRouteObj != null) {
            // The waypoint list is replaced wholesale only when the route carries waypointMeta.
            waypointList.clear()
            waypointList.addAll(waypointsFromRouteObj)
        }
        val bundle = Bundle()
        bundle.putLong(Constants.MODULE_ID_KEY, routeObj[0].moduleID!!)
        bundle.putString(Constants.MODULE_NAME_KEY, MainPresenter.selectedModMenuItem.mainMenuItemName)
        // The bundle and the reset snapshot below both take the same waypointList contents, so the
        // edit form and its reset start from identical records.
        bundle.putSerializable(Constants.ADD_RECORD_OBJECT, waypointList)
        bundle.putString(Constants.ACTION_TYPE, Constants.EDIT)
        bundle.putString(Constants.RECORD_NAME_KEY, routesFragment.getRecordName())
        bundle.putLong(Constants.ROUTE_ID_KEY, routeObj[0].recordID!!)
        createRouteFrgmnt?.arguments = bundle
        val gson = Gson()
        val recordObj = gson.toJson(waypointList)
        // This stores the waypoints as JSON so the create-route form can be reset to them later.
        SharedPrefUtil.put(Constants.RESET_RECORDS, recordObj)
        // The map is cleared first so markers from the previously shown route are not left beside
        // the new ones.
        MainActivity.mainInstance.clearMap()
        // Markers are numbered from 1 in list order. The count rises before the try, so a waypoint
        // whose marker fails still uses up its number and later numbers stay aligned with list
        // positions.
        var count = 0
        for (records in waypointList) {
            count++
            try {
                val id = (records.moduleId).toString() + "_" + (records.recordID).toString()
                // A null lat or lon throws here. The exception is logged and only that waypoint
                // gets no marker.
                val zmarker = ZMarker(id, records.lat!!, records.lon!!)
                // Only scheduled routes get numbered, sized markers with the selected orange icon;
                // other types get the default orange marker without text.
                if (routeObj[0].routeType == Constants.SCHEDULED) {
                    zmarker.setMarkerText(count.toString())
                    zmarker.setMarkerTextColor("#FFFFFF")
                    zmarker.setMarkerTextSize(10)
                    val markerSize = MainActivity.mainInstance.resources
                        .getDimension(R.dimen.marker_size_dimens).toInt()
                    zmarker.setMarkerSize(markerSize)
                    changeMarkerColor(zmarker, R.drawable.rq_waypoint_marker_selected_orange)
                } else {
                    changeMarkerColor(zmarker, R.drawable.rq_def_marker_orange)
                }
            } catch (e: Exception) {
                RouteIQLogger.log(
                    0, "RIQ_EXCEPTION",
                    "<--- $TAG - exception - $e --->"
                )
            }
        }
        // Unlike the calendar parse, this parse is outside the try. A start_datetime that does not
        // yield digits for "HH" or "mm" throws from toInt and aborts the whole load.
        val hours = DateTimeUtil.getFormattedDateTimeFromApiDate(
            routeObj[0].start_datetime,
            "HH"
        ).toInt()
        val minutes = DateTimeUtil.getFormattedDateTimeFromApiDate(
            routeObj[0].start_datetime,
            "mm"
        ).toInt()
        createRouteFrgmnt?.setTimeString(timeFormatSdf.format(calendar.timeInMillis).toString())
        createRouteFrgmnt?.setStartHours(hours)
        createRouteFrgmnt?.setStartMins(minutes)
        createRouteFrgmnt?.setSelectedDateMonth(calendar.get(Calendar.MONTH))
        createRouteFrgmnt?.setSelectedDateYear(DateTimeUtil.getYear(calendar))
        createRouteFrgmnt?.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH))
        // Calendar.MONTH is zero-based, hence the +1. Day 5 with MONTH 2 gives "5-3-" followed by
        // the year.
        val selectedDate = (createRouteFrgmnt?.getSelectedDay()).toString() + "-" +
                (createRouteFrgmnt?.getSelectedDateMonth()!! + 1) + "-" +
                createRouteFrgmnt?.getSelectedDateYear()
        val selectedDateObj = DateTimeUtil.getFormattedDateFromTime(selectedDate, hours, minutes)
        val startDateInMillis = DateTimeUtil.getSecondsFromMillis(selectedDateObj.time)
        createRouteFrgmnt?.setSelected_starttime(startDateInMillis)
        createRouteFrgmnt?.setDateString(DateTimeUtil.formattedDate(calendar))
        createRouteFrgmnt?.setDefaultStartDate(
            DateTimeUtil.formattedDateWithoutDay(
                calendar
            )
        )
        createRouteFrgmnt?.setOriginAvailable(isOriginAvailable)
        createRouteFrgmnt?.setDestinationAvailable(isDestinationAvailable)
        createRouteFrgmnt?.setRouteType(routeObj[0].routeType)
        createRouteFrgmnt?.setRouteOwnerID(routeObj[0].routeOwnerID?.toLong())
        createRouteFrgmnt?.setRouteOwnerName(routeObj[0].routeOwnerName)
        createRouteFrgmnt?.setOriginObject(originObj)
        createRouteFrgmnt?.setDestinationObject(destinationobj)
        // Origin and destination are saved together with their availability flags and the route
        // type, so a reset can restore the form.
        val resetOriginObj = gson.toJson(originObj)
        val resetDestinationObj = gson.toJson(destinationobj)
        SharedPrefUtil.put(Constants.RESET_ORIGIN, resetOriginObj)
        SharedPrefUtil.put(Constants.RESET_DESTINATION, resetDestinationObj)
        SharedPrefUtil.put(Constants.IS_ORIGIN_AVAILABLE_ARG, isOriginAvailable)
        SharedPrefUtil.put(Constants.IS_DESTINSTION_AVAILABLE_ARG, isDestinationAvailable)
        SharedPrefUtil.put(Constants.ROUTE_TYPE_ARG, routeObj[0].routeType!!)
        if (createRouteFrgmnt != null) {
            MainActivity.mainInstance.setCreateRouteFragment(true)
        }
        MainActivity.mainInstance.refreshGlobalSearchBarVisibility()
        MainActivity.mainInstance.hideLassoAndSelectAllFabs()
        MainActivity.mainInstance.hideRouteActionCTA()
        selectedPosition = -1
        val transaction = MainActivity.mainInstance.supportFragmentManager
            .beginTransaction()
        // The fragment is added to the back stack under its tag, so back navigation returns to the
        // previous bottom-sheet content.
        createRouteFrgmnt?.let {
            transaction.replace(
                R.id.records_listing_bottom_sheet_frame, it,
                "RIQCreateRouteFragment"
            )
                .addToBackStack("RIQCreateRouteFragment")
                .commit()
        }
    }

    /**
     * Sets the drawable icon and then adds the marker to the map. Every waypoint marker in
     * loadCreateFragment reaches the map only through this call.
     */
    fun changeMarkerColor(zmarker: ZMarker, icon: Int) {
        zmarker.setIcon(icon, ZMarker.ZMarkerIconType.Drawable)
        MainActivity.zmapMap.addMarker(zmarker, false)
    }
}
