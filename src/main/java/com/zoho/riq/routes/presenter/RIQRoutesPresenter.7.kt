package com.zoho.riq.routes.presenter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.content.res.AppCompatResources
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.interactor.RIQRoutesView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.routeUtil.RoutePointPayloadUtil
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import org.json.JSONObject

/**
 * Presenter for a single route's stop list. waypoint_stops_per_pageCount is the number of stops
 * listed per page.
 */
class RIQRoutesPresenter(
    private var routesView: RIQRoutesView,
    private var routesFragment: RIQRoutesFragment,
    private val waypoint_stops_per_pageCount: Int
) : RIQRoutesPresenterView,
    DataSource.GetRoutesRecordDetailCallBack, DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack, DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback, DataSource.EditRouteNameCallback,
    DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback,
    DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback,
    PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.EndRouteCallback,
    DataSource.ExportRouteCallback {

    private val TAG = this::class.java.simpleName
    private var routeStopsCount: Int? = null
    private var remainingStopsArrayList: ArrayList<Records>? = null
    private var sublistofStopsArrayList: ArrayList<Records>? = null
    private var fromIndex: Int = 0
    private var routesRecordList: ArrayList<Records> = ArrayList()
    private var routeObjectArrayList: ArrayList<RouteObject> = ArrayList()
    private var dataRepository: DataRepository? = null
    private var waypointList: ArrayList<Records> = ArrayList()
    private var selectedPosition: Int = 0
    private var checkManualRouteEndDialogOnNextRefresh: Boolean = false
    private var originObj: JSONObject? = null
    private var destinationObj: JSONObject? = null
    private var navigationURL: String? = null
    private var recordId: Long = 0L
    private var shouldStartRoute: Boolean = false
    private var routesPresenter: RIQRoutesPresenter = this

    override fun updateRoutesListView(recordsListing: ArrayList<RouteObject>, position: Int) {

        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -  DRT_PRI =>  updateRoutesListView  position --> $position ---> "
        )


        // Requires a non-empty recordsListing, since index 0 is read unguarded. A null or zero
        // stopsCount skips both the scroll listener and the scroll FAB update.
        routeStopsCount = recordsListing[0].stopsCount

        if (routeStopsCount != null && routeStopsCount != 0) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  DRT_issue =>  scroll added $routeStopsCount > ${routesPresenter.waypoint_stops_per_pageCount} \$---> "
            )
            if (routeStopsCount!! > routesPresenter.waypoint_stops_per_pageCount) {
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -  DRT_issue =>  scroll added ---> "
                )
                routesFragment.addScrollerListener()
            }
            if (routeStopsCount!! <= routesPresenter.minWaypointCountToShowScrollFAB) {
                routesFragment.fabScrollLayout?.visibility = View.GONE
            } else {
                routesFragment.fabScrollLayout?.visibility = View.VISIBLE
            }
        }

        routesView.hideProgress()
        routeObjectArrayList = ArrayList()
        routesRecordList = ArrayList()
        routeObjectArrayList = recordsListing
        routesFragment.setRoutesActionType("")

        // waypointList is cleared on every pass, so after the loop it holds only the last route
        // object's waypoints. Every other read in the loop uses index 0.
        for (i in 0 until routeObjectArrayList.size) {
            if (routeObjectArrayList[i].waypointMeta != null) {
                waypointList.clear()
                waypointList.addAll(routeObjectArrayList[i].waypointMeta!!)
            } else {
                waypointList.clear()
            }
            RouteIQLogger.log(
                0,
                "DRT",
                "<--- $TAG - DRT_issue " + "updateRoutesListView  routeObjectArrayList[0].waypointMeta  ==> ${routeObjectArrayList[0].waypointMeta?.size.toString()}--->"
            )
            if (routeObjectArrayList[0].waypointMeta != null) {
                // Paging of the stop list. For example, 25 waypoints with a page size of 10 show
                // stops 0–9, set fromIndex to 10 and keep the other 15 in remainingStopsArrayList.
                // Both branches copy into a new ArrayList, so the origin and destination rows
                // added later never change waypointMeta itself.
                if ((routeObjectArrayList[0].waypointMeta?.size ?: 0) <= waypoint_stops_per_pageCount) {
                    routesRecordList = ArrayList(routeObjectArrayList[0].waypointMeta!!)
                } else {
                    sublistofStopsArrayList =
                        ArrayList(routeObjectArrayList[0].waypointMeta?.subList(0, waypoint_stops_per_pageCount)!!)
                    fromIndex = sublistofStopsArrayList!!.size
                    remainingStopsArrayList =
                        ArrayList(routeObjectArrayList[0].waypointMeta?.drop(waypoint_stops_per_pageCount)!!)

                    RouteIQLogger.log(
                        0,
                        "DRT",
                        "<--- $TAG - DRT_issue " + "updateRoutesListView  from routesRecordList size == firstNewArrayList size ==> ${sublistofStopsArrayList!!.size}  --->"
                    )

                    RouteIQLogger.log(
                        0,
                        "DRT",
                        "<--- $TAG - DRT_issue " + "updateRoutesListView  from routesRecordList size == remainingStops size ==> ${remainingStopsArrayList!!.size}  --->"
                    )

                    RouteIQLogger.log(
                        0,
                        "DRT",
                        "<--- $TAG - DRT_issue " + "updateRoutesListView  from routesRecordList size == remainingStopsArrayList size ==> ${remainingStopsArrayList!!.size}  --->"
                    )

                    // routesRecordList and sublistofStopsArrayList are the same list from here on,
                    // so the origin and destination rows added later appear in both.
                    routesRecordList = sublistofStopsArrayList!!

                    RouteIQLogger.log(
                        0,
                        "DRT",
                        "<--- $TAG - DRT_issue " + "updateRoutesListView  final after adding to routesRecordList ==>$fromIndex ==> ${routesRecordList.size}--->"
                    )
                }
            }

            //Setting Navigation URL and the waypoints count and the name for the toolbar
            navigationURL = routeObjectArrayList[0].navigation_url

            // Throws if stopsCount is null. The same applies to routeOwnerID two calls below.
            routesFragment.setWaypointsCount(routeObjectArrayList[0].stopsCount!!)

            routesFragment.title?.text = routeObjectArrayList[0].displayName

            routesFragment.setRouteType(recordsListing[0].routeType)

            routesFragment.setRecordName(routeObjectArrayList[0].displayName)

            routesFragment.setRouteOwnerID(routeObjectArrayList[0].routeOwnerID!!.toLong())

        }
        routesView.hideProgress()

        // With no waypoint metadata there is nothing to navigate, so the navigate bar is hidden
        // and the list needs no bottom margin for it.
        if (routeObjectArrayList[0].waypointMeta == null) {
            routesFragment.setMarginBottom(0)
            RouteIQLogger.log(
                0,
                "editRouteSuccessCallBack",
                "<--- $TAG - setMarginBottom to 0 ->"
            )
            MainActivity.mainInstance.ctAlayoutNavigate?.visibility = View.GONE
        } else {
            MainActivity.mainInstance.ctAlayoutNavigate?.visibility = View.VISIBLE

            routesFragment.setMarginBottom(
                MainActivity.mainInstance.resources.getDimension(R.dimen._40sdp).toInt()
            )

            // A null routeAvailable is treated like false, and the navigate CTA is dimmed to half
            // opacity.
            if (routeObjectArrayList[0].routeAvailable == true) {
                MainActivity.mainInstance.navigateCTAroutes?.alpha = 1f
            } else {
                MainActivity.mainInstance.navigateCTAroutes?.alpha = 0.5f
            }
        }

        try {
            routesView.updateRouteStats(routeObjectArrayList)
            routesPresenter.drawRoutes()
            // Must run after routesRecordList is rebuilt. The origin is inserted at index 0 and
            // the destination, or the "add end point" placeholder, is appended last. With no
            // waypoints the list ends up holding only these rows.
            addOriginRecord()
            addDestinationRecord()

            // A position of -1 means no single-item insert is reported. A full refresh follows
            // either way.
            if (position != -1) {
                RouteIQLogger.log(
                    0,
                    "DRT_LOGS",
                    "<--- $TAG - updateRoutesListView  notify () notifyItemInserted-->"
                )
                routesFragment.routesAdapter?.notifyItemInserted(position)
            }

            if (routesFragment.routesAdapter != null) {
                RouteIQLogger.log(
                    0,
                    "DRT_LOGS",
                    "<--- $TAG   updateRoutesListView  notify () }-->"
                )
                routesFragment.routesAdapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- updateRoutesListView() ~  routesFragment.routesAdapter >  $e --->"
            )
        }

        routesFragment.checkVisibility()

        try {
            if (SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)) {
                if (waypointList.isNotEmpty()) {
                    // Index in the rebuilt list, which already holds the origin row if there is
                    // one. indexOf yields -1 when the first waypoint is not on the current page.
                    selectedPosition = routesRecordList.indexOf(waypointList[0])
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                " --->$TAG<--- updateRoutesListView() ~ selectedPosition >  $e --->"
            )
        }

        if (PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE)) {
            // Left unchanged when the plan lacks progress tracking, so it keeps any earlier value.
            shouldStartRoute =
                checkTodayOrNot() && routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.PLANNED.value
        }
        routesFragment.updateRouteSummaryDashBoardValues()
        routesFragment.updateRoutesToolbarStatsAndStartApi(routeObjectArrayList[0])

        updateRouteAutoEndTime(recordsListing)
        checkAndShowEndRouteCTA(recordsListing)

        // Show the manual route end dialog that was flagged for this refresh
        if (checkManualRouteEndDialogOnNextRefresh) {
            // The flag is cleared before the conditions are checked, so a flagged refresh is used
            // up even when the dialog is not shown.
            checkManualRouteEndDialogOnNextRefresh = false
            if (PlanUtil.isFeatureSupportedinPlan(Constants.ROUTE_PROGRESS_TRACKING_FEATURE) &&
                routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value &&
                allNonDestinationStopsResolved()
            ) {
                checkAndPresentManualRouteEndDialog()
            }
        }
        routesView.hideProgress()

    }

    /**
     * Falls back to recordName only when stopName is null and recordName is not the coordinates
     * placeholder text. It may still return null.
     */
    private fun effectiveStopName(record: Records): String? {
        val coordinates = RIQStringsConstants.instance.ADDRESS_COORDINATES
        var stopName = record.stopName

        if (stopName == null) record.recordName?.let { if (it != coordinates) stopName = it }
        return stopName
    }

    /**
     * Builds the JSON payload for a route start/end point: its identity fields
     * (record, module, address flag, coordinates, stop name) plus meeting metadata.
     */
    private fun buildRoutePointPayload(record: Records?): JSONObject {
        val json = JSONObject()
        // A null record gives an empty JSON object, not null.
        if (record == null) return json
        RoutePointPayloadUtil.writeIdentity(
            json = json,
            recordId = record.recordID,
            moduleId = record.moduleId,
            isAddress = record.isAddress,
            latitude = record.lat,
            longitude = record.lon,
            stopName = effectiveStopName(record)
        )
        json.put(Constants.MEETING_TIME_TYPE, record.meeting_type)
        json.put(Constants.MEETING_DURATION_MINS, record.meeting_duration_mins)
        json.put(Constants.RIQ_MEETING_START_DATETIME, record.meetingStartDatetime)
        json.put(Constants.RIQ_MEETING_END_DATETIME, record.meetingEndDatetime)
        return json
    }

    fun addOriginRecord() {
        if (routeObjectArrayList[0].origin != null) {
            RouteIQLogger.log(
                0,
                "DRT_LOGS ",
                "<--- $TAG -  -> addOriginRecord  --->"
            )
            val origin = routeObjectArrayList[0].origin!!
            // Sets the flag on the route object's own origin record, not on a copy.
            origin.isOrigin = true
            routesRecordList.add(0, origin)
            originObj = buildRoutePointPayload(origin)
        }
    }

    fun addDestinationRecord() {
        if (routeObjectArrayList[0].destination != null) {
            RouteIQLogger.log(
                0,
                "DRT_LOGS",
                "<--- $TAG --> addDestinationRecord  --->"
            )
            val destination = routeObjectArrayList[0].destination!!
            destination.isDestination = true
            // Marks it as a real end point, not the placeholder row.
            destination.emptyDestination = false
            routesRecordList.add(destination)
            destinationObj = buildRoutePointPayload(destination)
        } else {
            //adding add destination record if destination is null
            routesRecordList.add(
                Records(
                    Constants.EMPTY_DESTINATION_RECORD_ID,
                    RIQStringsConstants.instance.ADD_END_POINT
                ).apply {
                    emptyDestination = true
                    isDestination = false
                }
            )

            RouteIQLogger.log(
                0,
                " addDestinationRecord ",
                "<--- $TAG - AGG -> addDestinationRecord if null   --->"
            )
        }
    }

    fun loadingRoutesDetailsList(fromEditRouteFragment: Boolean = false) {
        RouteIQLogger.log(
            0,
            "TEMP_LOG",
            "<--- $TAG - Refresh RRDP - loadingRoutesDetailsList-->"
        )
        // When returning from the edit screen, the old map drawing and route views are cleared
        // before fresh details arrive.
        if (fromEditRouteFragment) {
            MainActivity.mainInstance.clearMap()
            hideRoutesViews()
        }

        // The rename flag is reset before every fetch.
        MainActivity.mainPresenter.isRouteNameEdited = false
        // This presenter is passed as the callback that receives the fetched details.
        dataRepository?.fetchRouteRecordsDetails(this, recordId)
        routesView.showProgress()
    }

    private fun hideRoutesViews() {
        routesFragment.recyclerViewContainer?.visibility = View.GONE
        MainActivity.mainInstance.ctAlayoutNavigate?.visibility = View.GONE
    }

    private fun showRoutesViews() {
        routesFragment.recyclerViewContainer?.visibility = View.VISIBLE
        MainActivity.mainInstance.ctAlayoutNavigate?.visibility = View.VISIBLE
    }

    /**
     * True for the check-in states that decide a stop's icon by status.
     */
    private fun hasStatusDrivenStopIcon(checkinStatus: String?): Boolean =
        checkinStatus == StopStatus.VISITED.value ||
                checkinStatus == StopStatus.VISITED_DIFF_ORDER.value ||
                checkinStatus == StopStatus.SKIPPED.value ||
                checkinStatus == StopStatus.IN_PROGRESS.value

    private fun roundedBgForRouteOrder(orgDes: String?): Drawable =
        when (orgDes) {
            // Origin and destination get their own start and end point icons.
            Constants.ORIGIN -> AppCompatResources.getDrawable(
                MainActivity.mainInstance.applicationContext,
                R.drawable.rq_start_point_icon
            )!!

            Constants.DESTINATION -> AppCompatResources.getDrawable(
                MainActivity.mainInstance.applicationContext,
                R.drawable.rq_end_point_icon
            )!!

            else -> null!!
        }

}
