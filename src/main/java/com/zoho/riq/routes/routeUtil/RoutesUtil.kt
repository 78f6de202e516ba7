/*
 * Turns an ordered list of route stop records into map waypoints and passes them to
 * RIQNavigationUtil.navigateToWaypoints. Which stops remain depends on the tapped stop, whether it
 * is the origin or destination, and each stop's check-in status. stopsNavigationFrom narrows the
 * list from the tapped stop. It then either navigates to a single point itself or hands the rest
 * to directionFor, which filters in-progress routes and decides whether navigation starts from the
 * current location. The companion check and isRouteModuleExist gate route actions on module
 * presence and, on the flex plan, on remaining route credits.
 */
package com.zoho.riq.routes.routeUtil

import android.location.Location
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQNavigationUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

class RoutesUtil {

    /**
     * Prefix added to every log message this class writes.
     */
    private val TAG = "RoutesUtil"
    /**
     * Picks waypoints starting at the stop at position. Example: origin, A, B (PLANNED), C
     * (VISITED) with position 1 and inprogress true yields only B, because the tapped stop is
     * skipped and only PLANNED stops are kept. With inprogress false the same call yields A, B and
     * C.
     */
    fun stopsNavigationFrom(
        routesRecordLists: ArrayList<Records>,
        stopRecord: Records,
        position: Int,
        inprogress: Boolean,
    ) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -NNN stop stopsNavigationFrom " + "routesRecordLists.size->" + routesRecordLists.size + " --->"
        )
        var newwaypoints = ArrayList<Records>()
        when {
            // The origin case reuses the caller's list object itself, so every stop, the origin
            // included, goes on to the size check and directionFor.
            stopRecord.isOrigin -> {
                newwaypoints = routesRecordLists
            }

            // A destination is navigated to on its own and the method ends, so no other stop is
            // considered.
            stopRecord.isDestination -> {
                RIQNavigationUtil.navigateToWaypoints(waypoints = getLocation(stopRecord), startFromHere = false)
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- " + TAG + " -NNN stop stopsNavigationFrom if destination ->" + stopRecord.recordName + " --->"
                )
                return
            }

            else -> {
                for (i in position until routesRecordLists.size) {
                    // On an in-progress route the tapped stop is left out and only still-PLANNED
                    // stops after it are kept.
                    if(inprogress){
                        if(i != position){
                            if(routesRecordLists[i].checkinStatus == StopStatus.PLANNED.value){
                                newwaypoints.add(routesRecordLists[i])
                            }
                        }
                    } else {
                        newwaypoints.add(routesRecordLists[i])
                    }
                }
            }
        }

        // A single waypoint is navigated to directly, without starting from the current location.
        // directionFor is reached only with zero, two or more waypoints.
        if (newwaypoints.size == 1) {
            // This case is reached only through the origin branch, since the other branch keeps
            // only PLANNED stops when in progress.
            if(inprogress && newwaypoints.firstOrNull()?.checkinStatus != StopStatus.PLANNED.value){
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- " + TAG + " -NNN directionFor8 newwaypoints is empty ===> --->"
                )
                ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NO_UPCOMING_STOPS_TO_NAVIGATE)
                return
            }
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " -NNN stop stopsNavigationFrom waypoints is only one ->" + stopRecord.recordName + " --->"
            )
            RIQNavigationUtil.navigateToWaypoints(waypoints = getLocation(newwaypoints[0]), startFromHere = false)
            return
        }
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -NNN stop stopsNavigationFrom to directionFor called inprogress - $inprogress-->"
        )
        // isfromCta is false here, so directionFor uses these waypoints as given instead of
        // computing a start index.
        directionFor(newwaypoints, inprogress , false)
    }

    /**
     * When inprogress is false, every stop is sent, and navigation starts from the current
     * location only if there is exactly one stop. When inprogress and isfromCta are both true, a
     * start index is found and the PLANNED or IN_PROGRESS stops from it onward are kept; otherwise
     * the list is used as given. In-progress navigation always starts from the current location.
     */
    fun directionFor(stopsList: ArrayList<Records>, inprogress: Boolean , isfromCta: Boolean) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -NNN directionFor1 waypoints.size->" + stopsList.size + " --->"
        )
        var newwaypoints = ArrayList<Records>()

        when {
            inprogress -> {
                if(isfromCta){
                    var slectedIndex :Int =-1

                    // An IN_PROGRESS stop, when one exists, becomes the start, and the
                    // visited-stop search below is skipped.
                    slectedIndex = stopsList.indexOfFirst {
                       it.checkinStatus == StopStatus.IN_PROGRESS.value
                    }
                    if(slectedIndex < 0){
                        val filteredlist = stopsList.filter { records -> records.checkinStatus == StopStatus.PLANNED.value || records.checkinStatus == StopStatus.IN_PROGRESS.value }
                        val lastVisitedIndex =  stopsList.indexOfLast {
                            it.checkinStatus == StopStatus.VISITED.value || it.checkinStatus == StopStatus.VISITED_DIFF_ORDER.value
                        }
                        // With nothing visited yet, start after the origin if there is one
                        val startIndex = if(lastVisitedIndex == -1){
                            if(stopsList.firstOrNull()?.isOrigin == true) 1 else 0
                        } else {
                            lastVisitedIndex
                        }
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- " + TAG + " -NNN directionFor8 lastVisitedIndex ===> $lastVisitedIndex--->"
                        )
                        RouteIQLogger.log(
                            0,
                            "RIQ_DATA",
                            "<--- " + TAG + " -NNN directionFor8 lastVisitedIndex ===> ${stopsList.size}--->"
                        )
                        // Example with origin, A VISITED, B PLANNED, C PLANNED, destination:
                        // lastVisitedIndex is 1, and size 5 differs from 2. stopsList[2] is not
                        // the destination, so the start is index 1 and the loop below keeps B, C
                        // and the destination.
                        if(stopsList.size != lastVisitedIndex + 1){
                            if(lastVisitedIndex >= 0 && stopsList.isNotEmpty() && stopsList.size > lastVisitedIndex + 1
                                && stopsList[lastVisitedIndex + 1].isDestination){
                                // When the stop right after the last visited one is the
                                // destination, the start comes from the first PLANNED non-origin
                                // entry of filteredlist.
                                slectedIndex = filteredlist.indexOfFirst { !it.isOrigin && it.checkinStatus == StopStatus.PLANNED.value }
                            } else {
                                slectedIndex = startIndex
                            }
                        } else {
                            // When the last visited stop is the final entry, scanning starts at
                            // index 1.
                            slectedIndex = 1
                        }
                    }

                    if(slectedIndex >= 0){
                        // Visited stops after the start are skipped, so only PLANNED or
                        // IN_PROGRESS stops become waypoints.
                        for(i in slectedIndex until stopsList.size){
                            if(stopsList[i].checkinStatus == StopStatus.PLANNED.value || stopsList[i].checkinStatus == StopStatus.IN_PROGRESS.value){
                                newwaypoints.add(stopsList[i])
                            }
                        }
                    }
                    // If the start index produced nothing, this falls back to every PLANNED or
                    // IN_PROGRESS stop that is not the origin, wherever it sits in the list.
                    if(newwaypoints.isEmpty()){
                        newwaypoints = stopsList.filter { records ->
                            (records.checkinStatus == StopStatus.PLANNED.value || records.checkinStatus == StopStatus.IN_PROGRESS.value) && !records.isOrigin
                        } as ArrayList<Records>
                    }
                } else {
                    newwaypoints = stopsList
                }
                // Because && binds tighter than ||, this warns when the list is empty, or when its
                // single stop is neither PLANNED nor IN_PROGRESS.
                if (newwaypoints.isNullOrEmpty()|| newwaypoints.size == 1 && ((newwaypoints.firstOrNull()?.checkinStatus != StopStatus.PLANNED.value && newwaypoints.firstOrNull()?.checkinStatus != StopStatus.IN_PROGRESS.value))) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--- " + TAG + " -NNN directionFor8 newwaypoints is empty ===> --->"
                    )
                    ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NO_UPCOMING_STOPS_TO_NAVIGATE)
                    return
                }
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- " + TAG + " -NNN directionFor for inprogress route newwaypoints===> -> ${newwaypoints.size}, shouldStartFromCurrentLocation-> true --->"
                )
                RIQNavigationUtil.navigateToWaypoints(waypoints = getLocations(newwaypoints), startFromHere = true)
            }
            else -> {
                // A planned route keeps every stop, the origin included, with no status filtering.
                newwaypoints = stopsList
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- " + TAG + " -NNN directionFor for planned route " + " ->" + stopsList.size + ", shouldStartFromCurrentLocation-> ${stopsList.size == 1} --->"
                )
                RIQNavigationUtil.navigateToWaypoints(
                    waypoints = getLocations(newwaypoints),
                    startFromHere = stopsList.size == 1
                )
            }
        }
    }

    /**
     * Wraps one stop in a one-element list for navigateToWaypoints. The !! operators throw
     * NullPointerException if the stop has no lat or lon.
     */
    fun getLocation(stopRecord: Records): ArrayList<Location> {
        val waypoints: ArrayList<Location> = arrayListOf()

        val frompos = Location("")
        frompos.latitude = (stopRecord.lat!!)
        frompos.longitude = (stopRecord.lon!!)
        waypoints.add(frompos)
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -NNN getLocation size->" + waypoints.size + " --->"
        )
        return waypoints
    }

    /**
     * Stops missing lat or lon are skipped rather than failing, so the result keeps input order
     * but can be shorter than the input.
     */
    fun getLocations(stopRecords: ArrayList<Records>): ArrayList<Location> {
        val waypoints: ArrayList<Location> = arrayListOf()
        for (records in stopRecords.iterator()) {
            val frompos = Location("")
            if(records.lat != null && records.lon != null){
                frompos.latitude = (records.lat!!)
                frompos.longitude = (records.lon!!)
                waypoints.add(frompos)
            }

        }
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -NNN getLocations --- size->" + waypoints.size + " --->"
        )
        return waypoints
    }

    /**
     * Fills the ALLOWED_STOP_COUNT message with the plan's maximum stops per route, as text.
     */
    fun getDisplayMessageForStopCountLimit(): String {
        val msg = RIQStringsConstants.instance.getMessage(
            RIQStringsConstants.instance.ALLOWED_STOP_COUNT, PlanUtil.getMaxStopsPerRouteValue().toString()
        )
        return msg
    }

    companion object {

        @JvmStatic
        fun shouldAllowRouteAction(showToast: Boolean = true): Boolean {
            val isRouteModuleExist = MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES) != null
            var errMsg: String? = null
            var isAllowed = isRouteModuleExist
            if (!isRouteModuleExist) errMsg = RIQStringsConstants.instance.ROUTE_FEATURES_ARE_NOT_AVAILABLE_FOR_THIS_PLAN
            if (isAllowed && AppUtil.planID == Constants.FLEX_PLAN_ID) {
                val routeCreditsExhausted = AppUtil.routeCreditsExhausted
                isAllowed = !routeCreditsExhausted
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--shouldAllowRouteAction -befre  isAllowed ->" + isAllowed + " --->"
                )
                if(routeCreditsExhausted) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_DATA",
                        "<--shouldAllowRouteAction - isAllowed ->" + isAllowed + " --->"
                    )
                    errMsg = RIQStringsConstants.instance.INSUFFICIENT_ROUTE_CREDITS
                }

            }
            // With showToast false the result is still returned; only the failure toast is
            // suppressed.
            if (showToast && errMsg != null)
                ToastUtil.displayFailureMessage(errMsg)
            return isAllowed
        }

    }

    /**
     * Runs the same module lookup as shouldAllowRouteAction, without the credit check or any
     * toast.
     */
    fun isRouteModuleExist(): Boolean {
        return MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_ROUTES) != null
    }
}
