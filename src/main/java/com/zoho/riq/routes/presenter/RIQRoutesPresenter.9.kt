package com.zoho.riq.routes.presenter

import android.os.Bundle
import android.widget.PopupMenu
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.view.AddEditStopDialogFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger

/**
 * Presenter for the routes screen. All three dialog methods open the same
 * AddEditStopDialogFragment under one tag, "AddEditStopDialogFragment", so at most one add/edit
 * stop dialog is shown at a time.
 */
class RIQRoutesPresenter : RIQRoutesPresenterView,
    DataSource.GetRoutesRecordDetailCallBack, DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack, DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback, DataSource.EditRouteNameCallback,
    DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback, DataSource.CheckinCallBack,
    DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback,
    PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.EndRouteCallback, DataSource.ExportRouteCallback {
    //VARIABLE DECLARATION
    private val TAG = this::class.java.simpleName
    /**
     * Must be assigned before any show method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var routesFragment : RIQRoutesFragment

    /**
     * Sent as the route id in every dialog bundle; it stays 0L until assigned.
     */
    private var recordId: Long = 0L   // record id
    private var moduleId: Long = 0L // module id

    //TO SHOW ADDPOINT FRAGMENT
    override fun showAddpointFragment(selectedPos: Int, endDate: String?) {
        MainActivity.mainInstance.isViewOnClickEnabled(routesFragment.view, true)
        val bundle = Bundle().apply {
            putBoolean(Constants.WAYPOINT_MODE_ARG, true)
            putString(Constants.ACTION_TYPE, Constants.ADD)
            putLong(Constants.WAYPOINT_API_ROUTE_ID_ARG, recordId)
            // -1 means no position was selected, so the position key is left out rather than
            // stored as -1.
            if (selectedPos != -1) {
                putInt(Constants.WAYPOINT_POSITION_BUNDLE_KEY, selectedPos)
            }
            // The new stop's suggested start is the given endDate shifted by the default meeting
            // duration.
            val startDateTime = DateTimeUtil.addMinutesToDate(
                endDate,
                Constants.DEF_MEETING_DURATION_MINS
            )
            // toInt() drops the leading zero, so an hour of "09" becomes 9 and minutes "05" become
            // 5.
            val startHour =
                DateTimeUtil.getFormattedDateTimeFromApiDate(startDateTime, "HH").toInt()
            val startMinute =
                DateTimeUtil.getFormattedDateTimeFromApiDate(startDateTime, "mm").toInt()

            // endDate must not be null. This bundle is built outside the try block, so the
            // exception from !! reaches the caller and no dialog opens. The date argument holds
            // endDate's seconds, while the hour and minute come from the shifted start.
            putLong(
                Constants.DATE_FROM_API_ARG,
                DateTimeUtil.getSecondsFromDate(endDate!!, Constants.API_DATETIME_FORMAT)
            )
            putInt(Constants.START_HOURS_ARG, startHour)
            putInt(Constants.START_MINS_ARG, startMinute)
            putString(Constants.ROUTE_TYPE_ARG, routesFragment.routeType)
        }

        val addPointFragment = AddEditStopDialogFragment().apply {
            // The dialog reports back to this presenter through this field, not through the
            // bundle.
            routesPresenter = this@RIQRoutesPresenter
            arguments = bundle
        }

        // Show a new dialog only when no live AddEditStopDialogFragment exists
        try {
            // The prepared fragment is only shown when no live one exists; otherwise it is
            // dropped. Any exception is logged and swallowed, leaving no dialog on screen.
            val existingFragment = AddEditStopDialogFragment.findLiveOrDismissStale(routesFragment.parentFragmentManager)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - From ADD existing-live-fragment=${existingFragment} --->")
            if (existingFragment == null) {
                addPointFragment.show(
                    routesFragment.parentFragmentManager,
                    "AddEditStopDialogFragment"
                )
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - From ADD show AddEditStopDialogFragment  --->")
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - From ADD Exception while showing AddEditStopDialogFragment - ${e.javaClass.simpleName}: ${e.message} --->")
            RouteIQLogger.log(e)
        }
    }

    //TO SHOW EDIT ROUTE RECORD FRAGMENTS
    override fun showEditRouteRecordFragments(routeRecordSelected: Records, position: Int) {
        MainActivity.mainInstance.isViewOnClickEnabled(routesFragment.view, true)
        val bundle = Bundle().apply {
            putBoolean(Constants.WAYPOINT_MODE_ARG, true)
            putString(Constants.ACTION_TYPE, Constants.EDIT)
            putLong(Constants.WAYPOINT_API_ROUTE_ID_ARG, recordId)
            putInt(Constants.WAYPOINT_POSITION_BUNDLE_KEY, position)
            putString(Constants.WAYPOINT_RECORD_NAME_ARG,routeRecordSelected.recordName)
            // Only lat is checked, so lon must be set whenever lat is, or !! throws.
            if (routeRecordSelected.lat != null) {
                putDouble(Constants.WAYPOINT_LAT, routeRecordSelected.lat!!)
                putDouble(Constants.WAYPOINT_LON, routeRecordSelected.lon!!)
            }
            if (routeRecordSelected.placeId != null) {
                putString(Constants.WAYPOINT_PLACE_ID_ARG, routeRecordSelected.placeId)
            }

            routeRecordSelected.stopName?.let { putString(Constants.WAYPOINT_STOP_NAME_ARG, it) }

            putString(Constants.ROUTE_TYPE_ARG, routesFragment.routeType)
            // Record and module ids are put only when present, so the dialog sees a missing key
            // rather than 0.
            if (routeRecordSelected.recordID != null) {
                putLong(
                    Constants.WAYPOINT_RECORD_ID_ARG,
                    routeRecordSelected.recordID!!
                )
            }
            if (routeRecordSelected.moduleId != null) {
                putLong(
                    Constants.WAYPOINT_MODULE_ID_ARG,
                    routeRecordSelected.moduleId!!
                )
            }
            putBoolean(Constants.WAYPOINT_IS_ADDRESS_ARG,routeRecordSelected.isAddress)
            if (routeRecordSelected.meeting_duration_mins != null) {
                putInt(
                    Constants.MEETING_DURATION_MINS,
                    routeRecordSelected.meeting_duration_mins!!
                )
            }
            if (routeRecordSelected.meetingStartDatetime != null) {
                val startDateTime = routeRecordSelected.meetingStartDatetime!!
                val calenderDate = DateTimeUtil.setCalenderMillis(
                    DateTimeUtil.getMilliSecondsFromDate(
                        startDateTime,Constants.API_DATETIME_FORMAT)
                )
                // Holds seconds from the meeting start, unlike the add flow, which uses the
                // previous end time.
                putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromCalender(calenderDate))
                // The same start string is stored under both the default-time key and the waypoint
                // key.
                putString(Constants.MEETING_DEFAULT_START_TIME_ARG, startDateTime)
                putString(Constants.WAYPOINT_START_DATETIME_ARG, startDateTime)
            }
            if (routeRecordSelected.meetingEndDatetime != null) {
                val endDateTime = routeRecordSelected.meetingEndDatetime!!
                putString(Constants.MEETING_DEFAULT_END_TIME_ARG, endDateTime)
                putString(Constants.WAYPOINT_END_DATETIME_ARG, endDateTime)
            }
        }
        val editPointFragment = AddEditStopDialogFragment().apply {
            routesPresenter = this@RIQRoutesPresenter
            arguments = bundle
        }

        // Show a new dialog only when no live AddEditStopDialogFragment exists
        try {
            val existingFragment = AddEditStopDialogFragment.findLiveOrDismissStale(routesFragment.parentFragmentManager)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - from EDIT existing-live-fragment=${existingFragment} --->")
            if (existingFragment == null) {
                editPointFragment.show(
                    routesFragment.parentFragmentManager,
                    "AddEditStopDialogFragment"
                )
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - from EDIT  show AddEditStopDialogFragment  --->")
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - from EDIT  Exception while showing AddEditStopDialogFragment - ${e.javaClass.simpleName}: ${e.message} --->")
            RouteIQLogger.log(e)
        }
    }

    //TO SHOW EDIT START AND END RECORD FRAGMENTS
    override fun showEditOriginDestinationDialog(
        existingRecord: Records?,
        title: String,
        actionType: String
    ) {
        MainActivity.mainInstance.isViewOnClickEnabled(routesFragment.view, true)
        val bundle = Bundle().apply {
            putString(Constants.TITLE, title)
            putString(Constants.ROUTE_TYPE_ARG, routesFragment.routeType)
            putString(Constants.ACTION_TYPE, actionType)
            putLong(Constants.ORIGIN_DESTINATION_API_ROUTE_ID_ARG, recordId)

            // Route start time
            routesFragment.startDateTime?.let {
                val calenderDate = DateTimeUtil.setCalenderMillis(
                    DateTimeUtil.getMilliSecondsFromDate(
                        it,Constants.API_DATETIME_FORMAT)
                )
                putInt(Constants.START_HOURS_ARG, DateTimeUtil.getHourOfDayFromCalender(calenderDate))
                putInt(Constants.START_MINS_ARG, DateTimeUtil.getMinsFromCalender(calenderDate))
                putLong(Constants.DATE_FROM_API_ARG, DateTimeUtil.getSecondsFromCalender(calenderDate))
            }

            // Additional bundle data for an existing record
            if (existingRecord != null) {
                // Module id and address flag are sent only together with a record id.
                if (existingRecord.recordID != null) {
                    putLong(Constants.ORIGIN_DESTINATION_RECORD_ID_ARG, existingRecord.recordID!!)
                    // A missing module id is sent as 0L here, while the waypoint edit path leaves
                    // the key out.
                    putLong(Constants.ORIGIN_DESTINATION_MODULE_ID_ARG, existingRecord.moduleId ?: 0L)
                    putBoolean(Constants.ORIGIN_DESTINATION_IS_ADDRESS_ARG, existingRecord.isAddress)
                }
                existingRecord.recordName?.let { putString(Constants.ORIGIN_DESTINATION_RECORD_NAME_ARG, it) }
                existingRecord.lat?.let {
                    // Relies on lon being set whenever lat is; a null lon makes !! throw.
                    putDouble(Constants.ORIGIN_DESTINATION_LAT_ARG, existingRecord.lat!!)
                    putDouble(Constants.ORIGIN_DESTINATION_LON_ARG, existingRecord.lon!!)
                }
                effectiveStopName(existingRecord)?.let { putString(Constants.ORIGIN_DESTINATION_STOP_NAME_ARG, it) }
                existingRecord.placeId?.let { putString(Constants.ORIGIN_DESTINATION_PLACE_ID_ARG, it) }
                existingRecord.meeting_duration_mins?.let { putInt(Constants.MEETING_DURATION_MINS, it) }
                existingRecord.meetingStartDatetime?.let { putString(Constants.WAYPOINT_START_DATETIME_ARG, it) }
                existingRecord.meetingEndDatetime?.let { putString(Constants.WAYPOINT_END_DATETIME_ARG, it) }
            }
        }

        val addEditStopFragment = AddEditStopDialogFragment().apply {
            routesPresenter = this@RIQRoutesPresenter
            arguments = bundle
        }

        // Show a new dialog only when no live AddEditStopDialogFragment exists
        try {
            val existingFragment = AddEditStopDialogFragment.findLiveOrDismissStale(routesFragment.parentFragmentManager)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - showEditOriginDestinationDialog() existing-live-fragment=${existingFragment} --->")
            if (existingFragment == null) {
                addEditStopFragment.show(
                    routesFragment.parentFragmentManager,
                    "AddEditStopDialogFragment"
                )
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - showEditOriginDestinationDialog() show AddEditStopDialogFragment for $title/$actionType --->")
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - showEditOriginDestinationDialog() Exception while showing AddEditStopDialogFragment - ${e.javaClass.simpleName}: ${e.message} --->")
            RouteIQLogger.log(e)
        }
    }
}
