package com.zoho.riq.main.presenter

import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.routing.RouteOptions
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.ZMapsMarkerUtil

class MainPresenter(private val mainActivity: MainActivity ) : MainPresenterView, PortalsPresenter.CallBack,
    ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack,
    DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack,
    DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack,
    DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback,
    DataSource.GetDiaryPolylineCallback,
    ZMapsPermissionListener, DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback {

    private val TAG = javaClass.simpleName
    fun getSingleRouteObject(polyline: String, index: Int): com.zoho.maps.zmaps_bean.routing.RouteObject {
        val routesList = mainActivity.routesList;
        val routeObjectList = mainActivity.routeObjectList;
        val routeObject = routesList[index] as com.zoho.riq.routes.model.RouteObject
        var origin: ZMarker? = null
        var destination: ZMarker? = null

        var isOriginEqualToDestination = false

        if (routeObject.origin != null
            && routeObject.destination != null
        ) {
            val originRecordId = routeObject.origin?.recordID
            val destinationRecordId = routeObject.destination?.recordID
            isOriginEqualToDestination = originRecordId == destinationRecordId
        }

        val originMarkerDrawable: Int
        val destinationMarkerDrawable: Int
        if (isOriginEqualToDestination) {
            originMarkerDrawable = R.drawable.rq_start_end_marker
            destinationMarkerDrawable = R.drawable.rq_start_end_marker
        } else {
            originMarkerDrawable = R.drawable.rq_origin_marker
            destinationMarkerDrawable = R.drawable.rq_end_marker
        }


        val zMapsMarkerUtil = ZMapsMarkerUtil()
        var waypointMarkerIcon =
            zMapsMarkerUtil.getRouteColorBasedWaypointMarkerIcon(routeObject.routeColor.toString())


        if (routeObject.origin != null && routeObject.origin?.lat != null
            && routeObject.origin?.lon != null
        ) {

            val omilId:String = "${routeObject.origin?.moduleId}_${routeObject.origin?.recordID}"
            trackPreservedRouteMarkerIdForCleanup(omilId)

            origin =
                ZMarker(
                    omilId,
                    routeObject.origin?.lat!!, routeObject.origin?.lon!!
                )

            origin.setIcon(originMarkerDrawable, ZMarker.ZMarkerIconType.Drawable)
            origin.setMarkerSize(
                mainActivity.getApplicationContext().getResources()
                    .getDimension(R.dimen.marker_size_dimens).toInt()
            )
            var stopMarkerIconBasedOnStopStatus =
                ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(routeObject.origin?.checkinStatus)

            stopMarkerIconBasedOnStopStatus?.let {

                origin.setIcon(it, ZMarker.ZMarkerIconType.Drawable)
                origin.setMarkerSize(
                    mainActivity.getResources().getDimension(R.dimen.waypoint_marker_size_dimens)
                        .toInt()
                )
                origin.setMarkerLabelOptions(
                    ZMapsMarkerUtil().buildStartEndLabelOptions(
                        mainActivity.applicationContext,
                        it,
                        RIQStringsConstants.instance.START
                    )
                )
            }
        }


        if (routeObject.destination != null
            && routeObject.destination?.lat != null && routeObject.destination?.lon != null
        ) {
            val endRecordName = routeObject.destination?.recordName!!
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW, "<---DairyGet <--showRoutes routesList[i].origin  -->" +
                        "${routesList.size} ${endRecordName}"
            )

            val omilId:String = "${routeObject.destination?.moduleId}_${routeObject.destination?.recordID}"
            trackPreservedRouteMarkerIdForCleanup(omilId)

            destination =
                ZMarker(
                    omilId,
                    routeObject.destination?.lat!!, routeObject.destination?.lon!!
                )

            destination.setIcon(destinationMarkerDrawable, ZMarker.ZMarkerIconType.Drawable)
            destination.setMarkerSize(
                mainActivity.getApplicationContext().getResources()
                    .getDimension(R.dimen.marker_size_dimens).toInt()
            )
            val stopMarkerIconBasedOnStopStatus =
                ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(routeObject.destination?.checkinStatus)
            stopMarkerIconBasedOnStopStatus?.let {
                destination.setIcon(it, ZMarker.ZMarkerIconType.Drawable)
                destination.setMarkerSize(
                    mainActivity.getResources().getDimension(R.dimen.waypoint_marker_size_dimens)
                        .toInt()
                )
                destination.setMarkerLabelOptions(
                    ZMapsMarkerUtil().buildStartEndLabelOptions(
                        mainActivity.applicationContext,
                        it,
                        RIQStringsConstants.instance.END
                    )
                )
            }
        }

        val markerList = ArrayList<ZMarker>()
        if (routeObject.waypointMeta != null) {
            var stopNumber =  -1;
            for (waypointIndex in 0..(routeObject.waypointMeta!!.size - 1)) {
                val records: Records = routeObject.waypointMeta!![waypointIndex] as Records
                if (!(records.isOrigin)
                    && !(records.isDestination)
                    && records.lat != null && records.lon != null
                ) {
                    stopNumber++;
                    val tempCount = stopNumber + 1;//Waypoint labels start at 1
                    val omilId:String = "${records.moduleId}_${records.recordID}"
                    trackPreservedRouteMarkerIdForCleanup(omilId)
                    val wayPointMarker: ZMarker =
                        ZMarker(omilId)


                    wayPointMarker.setMarkerSize(
                        mainActivity.getResources()
                            .getDimension(R.dimen.waypoint_marker_size_dimens).toInt()
                    )
                    wayPointMarker.setIcon(
                        waypointMarkerIcon, ZMarker.ZMarkerIconType.Drawable
                    )
                    wayPointMarker.setMarkerText(tempCount.toString())
                    wayPointMarker.setMarkerTextColor("#FFFFFF")
                    wayPointMarker.setMarkerTextSize(Constants.WAYPOINT_MARKER_TEXT_SIZE)
                    if (routeObject.routeColor != null) {
                        wayPointMarker.setMarkerTextColor(routeObject.routeColor)
                    } else {
                        wayPointMarker.setMarkerTextColor("#FFFFFF")
                    }
                    if (records.checkinStatus != null) {
                        if (records.checkinStatus!!
                                .equals(StopStatus.VISITED.value)
                        ) {
                            wayPointMarker.setIcon(
                                R.drawable.riq_checkin_light_green_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                            wayPointMarker.setMarkerText("")
                            wayPointMarker.setMarkerTextColor("#FFFFFF")
                        }else if (records.checkinStatus!!
                                .equals(StopStatus.VISITED_DIFF_ORDER.value)
                        ) {
                            wayPointMarker.setIcon(
                                R.drawable.riq_checkin_green_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                            wayPointMarker.setMarkerText("")
                            wayPointMarker.setMarkerTextColor("#FFFFFF")
                        } else if (records.checkinStatus!!
                                .equals(StopStatus.PLANNED.value)
                        ) {
                            wayPointMarker.setMarkerText(tempCount.toString())
                            wayPointMarker.setMarkerTextColor("#FFFFFF")
                            wayPointMarker.setMarkerTextSize(Constants.WAYPOINT_MARKER_TEXT_SIZE)
                        }else if (records.checkinStatus!!
                                .equals(StopStatus.SKIPPED.value)) {
                            wayPointMarker.setIcon(
                                R.drawable.riq_checkin_skip_red_marker, ZMarker.ZMarkerIconType.Drawable
                            )
                            wayPointMarker.setMarkerText("")
                            wayPointMarker.setMarkerTextColor("#FFFFFF")
                        }else if (records.checkinStatus!!
                                .equals(StopStatus.IN_PROGRESS.value)) {
                            wayPointMarker.setMarkerTextSize(Constants.WAYPOINT_MARKER_TEXT_SIZE)
                            wayPointMarker.setMarkerText(tempCount.toString())
                            wayPointMarker.setMarkerTextColor("#FFFFFF")

                        }
                    }
                    wayPointMarker.setLat(records.lat!!)
                    wayPointMarker.setLon(records.lon!!)
                    markerList.add(wayPointMarker)

                }
            }
        }

        var newRouteObjct: com.zoho.maps.zmaps_bean.routing.RouteObject =
            com.zoho.maps.zmaps_bean.routing.RouteObject()

        RouteIQLogger.log(
            0,
            "RIQ_DATA", "<---DairyGet <- getSingleRoute -> "
        )
        val finalRouteColor = routeObject.routeColor ?: Constants.ROUTE_LINE_COLOR_DEFAULT_BLUE
        val colorInt = Color.parseColor(finalRouteColor)
        val markersPaddingInPixel: Int =
            mainActivity.getMarkersPaddingInPixel(Constants.ROUTE_LINE_WIDTH)
        val routeOptions: RouteOptions = RouteOptions(colorInt, markersPaddingInPixel)
        try {
            val rid : String= routeObject.recordID.toString()
            newRouteObjct =
                com.zoho.maps.zmaps_bean.routing.RouteObject(rid, origin, destination, markerList, routeOptions, polyline)
            newRouteObjct.setMarkerSize(
                mainActivity.getApplicationContext().getResources()
                    .getDimension(R.dimen.start_end_marker_size_dimens).toInt()
            )
            routeObjectList.add(index, newRouteObjct)


        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG drawRoutes newRouteObj - exception -  $e--->"
            )
        }
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_DATA,
            "<---DairyGet <- routeObjectList -s--> ${(routesList[0] as RouteObject).moduleID} "
        )
        return newRouteObjct
    }

    /*
     * Gives origin/destination markers that show a stop-status icon the waypoint
     * marker size and updates them on the map.
     */
    private fun reapplyOriginDestinationCheckinMarkerSize(
        mapRouteObject: com.zoho.maps.zmaps_bean.routing.RouteObject,
        riqRoute: com.zoho.riq.routes.model.RouteObject
    ) {
        val checkinMarkerSize = mainActivity.getResources()
            .getDimension(R.dimen.waypoint_marker_size_dimens)
            .toInt()
        val originMarker = mapRouteObject.origin
        if (originMarker != null &&
            ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(riqRoute.origin?.checkinStatus) != null
        ) {
            originMarker.setMarkerSize(checkinMarkerSize)
            MainActivity.zmapMap.updateMarker(originMarker, false)
        }

        val destinationMarker = mapRouteObject.destination
        if (destinationMarker != null &&
            ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(riqRoute.destination?.checkinStatus) != null
        ) {
            destinationMarker.setMarkerSize(checkinMarkerSize)
            MainActivity.zmapMap.updateMarker(destinationMarker, false)
        }
    }

    fun drawSingleRoute(polyline: String, index: Int) {
        val newRouteObjct: com.zoho.maps.zmaps_bean.routing.RouteObject =
            getSingleRouteObject(polyline, index)

        try {

            MainActivity.zmapMap.addRoute(newRouteObjct)
            val riqRoute = mainActivity.routesList[index] as com.zoho.riq.routes.model.RouteObject
            reapplyOriginDestinationCheckinMarkerSize(newRouteObjct, riqRoute)

            val bottomSheetBehavior = MainActivity.bottomSheetBehavior!!
            when (bottomSheetBehavior.getState()) {
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    MainActivity.zmapMap.fitToRouteObject(
                        newRouteObjct,
                        BoundingBoxPadding(
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                            bottomSheetBehavior.getPeekHeight()
                        ), true
                    );
                    return
                }

                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    MainActivity.zmapMap.fitToRouteObject(
                        newRouteObjct, BoundingBoxPadding(
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                            mainActivity.getBottomPadding(Constants.HALF_EXPAND_PADDING)
                        ), true
                    )
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_EXCEPTION, "<---Exception - $e --->"
            )
        }
    }

    override fun fetchDiaryPolylineFailureCallback(apiErrorCode: ApiErrorCodes) {
        mainActivity.hideProgressBar()
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            " --->$TAG<---  fetchDiaryPolylineFailureCallback  - $apiErrorCode--->"
        )
    }

    fun Bundle.bundleSizeInKilobytes(): Double {
        val parcel = Parcel.obtain()
        parcel.writeBundle(this)
        val bytes = parcel.dataSize()
        parcel.recycle()
        val kilobytes = bytes / 1000.0
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_DATA,
            " --->$TAG<--- - Size   - $kilobytes--->"
        )
        return kilobytes
    }


}
