package com.zoho.riq.routes.presenter

import android.app.Activity
import android.content.Context
import android.widget.PopupMenu
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RIQ_SharedPrefUtil
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.ZMapsMarkerUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RIQRoutesPresenter(context: Context?) : RIQRoutesPresenterView, DataSource.GetRoutesRecordDetailCallBack, DataSource.GetRoutesAddUpdateCallBack, DataSource.GetRoutesDeleteUpdateCallBack, DataSource.GetRoutesAlterWaypointPositionCallBack, DataSource.GetFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback, DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback, DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback, PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack, DataSource.GetDistanceUnitCallBack, DataSource.EndRouteCallback, DataSource.ExportRouteCallback {
    private val TAG = RIQRoutesPresenter::class.java.simpleName
    private lateinit var routesFragment: RIQRoutesFragment
    private var recordId: Long = 0

    private var isOriginDestinationCheckinEnabled = false
    private lateinit var routesRecordList: ArrayList<Records>
    private lateinit var routeObjectArrayList: ArrayList<RouteObject>

    /** Tracks map marker IDs this presenter added via fallback origin/destination marker logic. */
    private var plottedFallbackMarkerIds = mutableListOf<String>()

    /**
     * Snapshots of marker icon state before collision rendering was applied.
     * Keyed by marker ID (format: "${moduleId}_$recordId").
     */
    private var collidedMarkerIconSnapshots = mutableMapOf<String, MarkerVisualSnapshot>()

    override fun drawRoutes() {
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "   --->${TAG}<--- " + "drawRoutes() ~ "
        )
        // Nothing is drawn while the main activity is replacing search-opened details, so that
        // flow keeps its own map content.
        if (!MainActivity.mainInstance.isReplacingSearchOpenedDetails) {
            val preserveOtherDrawings = routesFragment.preserveExistingMapMarkers
            // Registers this presenter as the one drawing the route before any map change,
            // including the fallback-marker path.
            MainActivity.mainPresenter.setRouteBeingDrawnPresenter(this)
            // A non-empty record list is drawn as a full route. An empty one falls back to
            // plotting only the origin and destination markers of the first route object.
            if (routesRecordList.size != 0) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "   --->${TAG}<--- " + "drawRoutes() ~ routesRecordList is not null showRoutes() "
                )
                // The map is wiped only when the fragment does not ask to keep existing markers.
                if (!preserveOtherDrawings) {
                    MainActivity.mainInstance.clearMap()
                }
                MainActivity.mainInstance.showRoutes(
                    true,
                    routeObjectArrayList
                )
            } else {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "   --->${TAG}<--- " + "drawRoutes() ~ routesRecordList is  null add origin and destination marker "
                )
                if (!preserveOtherDrawings) {
                    MainActivity.mainInstance.clearMap()
                }
                // The fallback path resets the activity's route object list to empty, because no
                // route is shown.
                MainActivity.mainInstance.routeObjectList = ArrayList()
                // True only when both ends exist and share the same lat and lon. Both markers then
                // get the combined start/end icon instead of separate origin and end icons.
                val isOriginDestinationSame = routeObjectArrayList[0].origin != null && routeObjectArrayList[0].destination != null && (routeObjectArrayList[0].origin!!.lat == routeObjectArrayList[0].destination!!.lat) && (routeObjectArrayList[0].origin!!.lon == routeObjectArrayList[0].destination!!.lon)

                //origin
                if (routeObjectArrayList[0].origin != null) {
                    val originMarkerId =
                        "${routeObjectArrayList[0].origin?.moduleId}_${routeObjectArrayList[0].origin?.recordID}"
                    // When drawings are preserved, an existing marker with the same
                    // "moduleId_recordID" id is reused, not duplicated. It is then not recorded as
                    // owned, so cleanup leaves it alone.
                    val shouldDrawOrigin =
                        !preserveOtherDrawings || MainActivity.mainInstance.getMarkerWithId(originMarkerId) == null
                    if (shouldDrawOrigin) {
                        val markerOrigin = ZMarker(
                            originMarkerId,
                            routeObjectArrayList[0].origin!!.lat!!,
                            routeObjectArrayList[0].origin!!.lon!!
                        )
                        if (isOriginDestinationSame) {
                            markerOrigin.setIcon(
                                R.drawable.rq_start_end_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                        } else {
                            markerOrigin.setIcon(
                                R.drawable.rq_origin_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                        }
                        // This is the default size. It is replaced below when a check-in status
                        // icon applies.
                        markerOrigin.setMarkerSize(MainActivity.mainInstance.applicationContext.resources.getDimension(R.dimen.marker_size_dimens)
                            .toInt())

                        val originIconDrawable =
                            ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(
                                routeObjectArrayList[0].origin?.checkinStatus
                            )
                        // A status-based icon, when one exists, overrides the origin icon and size
                        // and adds a START label.
                        if (originIconDrawable != null) {
                            markerOrigin.setIcon(
                                originIconDrawable, ZMarker.ZMarkerIconType.Drawable
                            )
                            markerOrigin.markerSize = MainActivity.mainInstance.resources.getDimension(
                                R.dimen.waypoint_marker_size_dimens
                            ).toInt()
                            markerOrigin.markerLabelOptions =
                                ZMapsMarkerUtil().buildStartEndLabelOptions(
                                    MainActivity.mainInstance.applicationContext,
                                    originIconDrawable,
                                    RIQStringsConstants.getInstance().START
                                )
                        }
                        MainActivity.zmapMap.addMarker(markerOrigin)

                        // Recorded so that cleanUpPreservedMapDrawing removes only markers this
                        // presenter added.
                        plottedFallbackMarkerIds.add(originMarkerId)
                    }
                }

                //destination
                if (routeObjectArrayList[0].destination != null) {
                    val destinationMarkerId =
                        "${routeObjectArrayList[0].destination?.moduleId}_${routeObjectArrayList[0].destination?.recordID}"
                    val shouldDrawDestination =
                        !preserveOtherDrawings || MainActivity.mainInstance.getMarkerWithId(destinationMarkerId) == null
                    if (shouldDrawDestination) {
                        val markerOrigin = ZMarker(
                            destinationMarkerId,
                            routeObjectArrayList[0].destination!!.lat!!,
                            routeObjectArrayList[0].destination!!.lon!!
                        )
                        if (isOriginDestinationSame) {
                            markerOrigin.setIcon(
                                R.drawable.rq_start_end_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                        } else {
                            markerOrigin.setIcon(
                                R.drawable.rq_end_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                        }
                        markerOrigin.setMarkerSize(MainActivity.mainInstance.applicationContext.resources.getDimension(R.dimen.marker_size_dimens)
                            .toInt())

                        val destinationIconDrawable =
                            ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(routeObjectArrayList[0].destination?.checkinStatus)
                        // Same override as the origin, with an END label.
                        if (destinationIconDrawable != null) {
                            markerOrigin.setIcon(
                                destinationIconDrawable, ZMarker.ZMarkerIconType.Drawable
                            )
                            markerOrigin.markerSize = MainActivity.mainInstance.resources.getDimension(
                                R.dimen.waypoint_marker_size_dimens
                            ).toInt()
                            markerOrigin.markerLabelOptions =
                                ZMapsMarkerUtil().buildStartEndLabelOptions(
                                    MainActivity.mainInstance.applicationContext,
                                    destinationIconDrawable,
                                    RIQStringsConstants.getInstance().END
                                )
                        }
                        MainActivity.zmapMap.addMarker(markerOrigin)

                        // Recorded so that cleanUpPreservedMapDrawing removes only markers this
                        // presenter added.
                        plottedFallbackMarkerIds.add(destinationMarkerId)
                    }
                }
            }
        }
    }

    /**
     * Returns the other live [RIQRoutesPresenter] when a sibling [RIQRoutesFragment] is in the
     * bottom-sheet slot.
     *
     * Used by [cleanUpPreservedMapDrawing] so removing this fragment does not delete markers/routes
     * the other fragment still needs.
     *
     * @return another [RIQRoutesPresenter] that is initialized and not this instance, or `null` if
     *         none exists or the slot is not a routes fragment.
     */
    private fun otherLiveRoutesPresenterOrNull(): RIQRoutesPresenter? {
        val fragment = MainActivity.mainInstance.supportFragmentManager
            .findFragmentById(R.id.records_listing_bottom_sheet_frame) as? RIQRoutesFragment
            ?: return null
        val other = fragment.routesPresenterIfInitialized() ?: return null
        // The fragment in the slot may be the one holding this presenter, which is not a sibling.
        if (other === this) {
            return null
        }
        return other
    }

    /** Whether this presenter plotted the marker with this id or holds a snapshot of its icon state. */
    fun ownsMarkerId(markerId: String): Boolean {
        return plottedFallbackMarkerIds.contains(markerId) ||
            collidedMarkerIconSnapshots.containsKey(markerId)
    }

    /**
     * Clears overlays this presenter owns: removes the drawn route, removes fallback
     * origin/destination markers, and restores each collided marker's saved icon state
     * (icon, text, text color, text size, marker size, label options).
     *
     * When another live [RIQRoutesPresenter] is still attached, the route is kept if it has the same
     * record id, and markers that presenter owns are left untouched.
     */
    fun cleanUpPreservedMapDrawing() {
        val otherPresenter = otherLiveRoutesPresenterOrNull()
        // Routes are keyed by record id. A sibling showing the same record still needs that route,
        // so it is kept.
        if (otherPresenter == null || otherPresenter.recordId != recordId) {
            MainActivity.zmapMap.removeRoute(recordId.toString())
        }
        // Markers also owned by the sibling, by plotting or by snapshot, stay on the map. This
        // list is cleared either way.
        plottedFallbackMarkerIds.forEach { markerId ->
            if (otherPresenter == null || !otherPresenter.ownsMarkerId(markerId)) {
                MainActivity.zmapMap.removeMarker(markerId)
            }
        }
        plottedFallbackMarkerIds.clear()
        collidedMarkerIconSnapshots.forEach { (markerId, snapshot) ->
            if (otherPresenter != null && otherPresenter.ownsMarkerId(markerId)) {
                return@forEach
            }
            // A marker already removed from the map has nothing to restore.
            val marker = MainActivity.zmapMap.getMarker(markerId) ?: return@forEach
            marker.setIcon(snapshot.icon, snapshot.iconType)
            marker.setMarkerText(snapshot.markerText)
            marker.setMarkerTextColor(snapshot.markerTextColor)
            marker.setMarkerTextSize(snapshot.markerTextSize)
            marker.setMarkerSize(snapshot.markerSize)
            marker.setMarkerLabelOptions(snapshot.markerLabelOptions)
            MainActivity.zmapMap.updateMarker(marker, false)
        }
        collidedMarkerIconSnapshots.clear()
    }

    /**
     * Draw the navigation list, skipping empty destinations; the first flag is set when the route is in progress.
     */

    fun drawNavigationWithList() {
        val list = ArrayList<Records>()
        routesRecordList.forEach { record ->
            if (!record.isEmptyDestination()) list.add(record)
        }
        // true is passed as the first flag only for an in-progress route. Other statuses pass
        // false.
        if (routeObjectArrayList[0].routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value) {
            RoutesUtil().directionFor(list, true, true)
        } else {
            RoutesUtil().directionFor(list, false, true)
        }
    }

    /** Whether this record counts as a stop that must be resolved. */
    private fun countsAsStop(records: Records): Boolean {
        // Empty destinations never count. Any record other than the origin always counts.
        if (records.isEmptyDestination()) return false
        if (!records.isOrigin()) return true
        // The origin counts only when origin/destination check-in is enabled and its meeting
        // timing is set.
        if (!isOriginDestinationCheckinEnabled) return false
        return if (routesFragment.routeType == Constants.SCHEDULED) {
            // Scheduled origin: require both meeting start and end times.
            records.meetingStartDatetime != null && records.meetingEndDatetime != null
        } else {
            // Non-scheduled origins count when a meeting duration is present, even if it is zero.
            records.meeting_duration_mins != null
        }
    }

    /**
     * True when every counted stop other than the destination is visited, visited out of order, or
     * skipped.
     */
    private fun allNonDestinationStopsResolved(): Boolean {
        val nonDestination = routesRecordList.filter { !it.isDestination() && countsAsStop(it) }
        // With no counted stops, all() would be vacuously true. Returning false keeps an empty
        // route from looking fully resolved.
        if (nonDestination.isEmpty()) return false
        return nonDestination.all {
            it.checkinStatus == StopStatus.VISITED.value ||
                it.checkinStatus == StopStatus.VISITED_DIFF_ORDER.value ||
                it.checkinStatus == StopStatus.SKIPPED.value
        }
    }

    private fun checkAndPresentManualRouteEndDialog() {
        // The preference flag limits this dialog to a single showing once it has been set.
        if (!RIQ_SharedPrefUtil.getEndRouteManuallyDialogShown()) {
            // Posted to the main dispatcher so the dialog is built on the UI thread, whatever
            // thread calls this.
            GlobalScope.launch(Dispatchers.Main) {
                presentManualRouteEndDialog()
            }
        } else {
            RouteIQLogger.log(0, TAG, "End route manually dialog already shown")
        }
    }

    fun presentManualRouteEndDialog() {
        val title = RIQStringsConstants.getInstance().IMPORTANT_UPDATE
        // The auto-end buffer is stored in minutes and formatted as hours and minutes for the
        // message.
        val minutes = DateTimeUtil.getHourMinFromMinutes(
            RIQ_SharedPrefUtil.getRouteAutoEndBufferInMinutes()
        )
        val msg =
            RIQStringsConstants.getInstance().ROUTE_DOESNT_AUTO_END_AFTER_LAST_CHECKOUT +
                "\n" +
                RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().ROUTE_NOT_ENDED_MANUALLY_DESC,
                    minutes
                )
        val alert = RIQAlertDialogUtil.getInstance(MainActivity.mainInstance as Activity)
        // This presenter is the click listener, so the OKAY and DONT_SHOW_AGAIN choices are
        // handled in its onClickListener callbacks.
        alert.showAlertDialog(
            this,
            title,
            msg,
            RIQStringsConstants.getInstance().OKAY,
            RIQStringsConstants.getInstance().DONT_SHOW_AGAIN,
            null,
            false
        )
    }

}
