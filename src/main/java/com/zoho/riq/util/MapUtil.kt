/*
 * Wraps one ZMap so the app can draw and frame record markers, the user's current-location pin and
 * a near-by or near-me target pin. Most methods pass straight through to the wrapped map. The load
 * methods turn Records lists into ZMarker lists whose IDs have the form moduleId_recordID, add
 * those markers, and then call addNearMeOrNearByTargetMarker, which in the colour view happens
 * only under a condition, so the target pin is re-added above them at z-index 4. Near-by and
 * near-me state is read from the MainActivity presenter and written back to it, so that state must
 * be set before markers are loaded. The camera methods cast getMapObject() to the gmaps_sdk ZMap
 * and drive its Google map directly.
 */
package com.zoho.riq.util

import android.graphics.Bitmap
import android.location.Location
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.zoho.maps.gmaps_sdk.ZMap.GMapStyle
import com.zoho.maps.zmaps_bean.model.BoundingBox
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.CustomAnimation
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity

/**
 * Holds the map that every method acts on; animateToBounds, animateToBoundsNew and animateToCamera
 * instead take a map argument that shadows this property.
 */
class MapUtil(val zmapMap: ZMap) {

    companion object {
        const val TAG = "MapUtil"
    }

    /**
     * Clears all the polygons, polylines and markers which are added to the map;
     * the Current Location Marker is kept when exemptCurrentLocation is true **/
    fun clearMap(exemptCurrentLocation: Boolean) {
        zmapMap.clearMap(exemptCurrentLocation)
    }

    fun removeMarker(markerId: String) {
        zmapMap.removeMarker(markerId)
    }

    fun getMarker(markerID: String): ZMarker? {
        return zmapMap.getMarker(markerID)
    }

    /*
    * Updates the marker without fitting the map to it
    *
    * */

    fun updateMarker(
        zMarker: ZMarker, fitToMarker: Boolean
    ) {
        // The fitToMarker argument is not forwarded; the wrapped map always receives false, so the
        // map never refits here whatever the caller passes.
        zmapMap.updateMarker(zMarker, false)
    }

    /**
     * This is helpful to update multiple markers icon with single option
     * **/
    fun updateMarkerIcons(
        markers: ArrayList<ZMarker>,
        zMarkersOption: ZMarkersOption
    ) {
        zmapMap.updateMarkerIcons(markers, zMarkersOption)
    }

    /**
     * This is helpful to update single marker icon with single option
     * **/
    fun updateMarkerIcon(
        marker: ZMarker, zMarkersOption: ZMarkersOption
    ) {
        zmapMap.updateMarkerIcon(marker, zMarkersOption)
    }

    fun removeMarkers(markers: ArrayList<String>) {
        zmapMap.removeMarkers(markers)
    }

    fun fitToBounds(
        max_lat: Double,
        max_lon: Double,
        min_lat: Double,
        min_lon: Double
    ) {
        // The maximum corner comes first and the minimum corner second, which is the order the
        // wrapped map's fitToBounds takes.
        zmapMap.fitToBounds(max_lat, max_lon, min_lat, min_lon)
    }

    fun fitToBounds(
        max_lat: Double,
        max_lon: Double,
        min_lat: Double,
        min_lon: Double,
        padding: BoundingBoxPadding?,
        animate: Boolean
    ) {
        zmapMap.fitToBounds(max_lat, max_lon, min_lat, min_lon, padding, animate)
    }

    fun fitToMarkers(
        zMarkersList: List<ZMarker>,
        padding: BoundingBoxPadding,
        customAnimation: CustomAnimation
    ) {
        zmapMap.fitToMarkers(zMarkersList, padding, customAnimation)
    }

    fun fitToMarkersFromRecordObjectsForHalfExpandedState(markerList: List<ZMarker>) {
        // Uses three padding values from the small, big and medium pixel constants, plus a bottom
        // padding computed for the half-expanded sheet, so the markers are framed above the sheet
        // in a 1000 ms animation.
        fitToMarkers(
            markerList,
            BoundingBoxPadding(
                AppUtil.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
                AppUtil.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
                AppUtil.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                AppUtil.getBottomPadding(Constants.HALF_EXPAND_PADDING)
            ), CustomAnimation(1000)
        )
    }

    fun fitToShapes(
        zMapsShapesList: List<ZMapsShape>,
        padding: BoundingBoxPadding,
        customAnimation: CustomAnimation,
    ) {
        zmapMap.fitToShapes(zMapsShapesList, padding, customAnimation)
    }

    fun fitToShapesIn1000Ms(
        zMapsShapesList: List<ZMapsShape>,
        padding: BoundingBoxPadding
    ) {
        fitToShapes(
            zMapsShapesList,
            padding,
            CustomAnimation(1000)
        )
    }

    fun getCurrentBounds(): BoundingBox {
        return zmapMap.getCurrentBounds()
    }

    fun animateToCenter(lat: Double, lon: Double, zoom: Int) {
        zmapMap.animateToCenter(lat, lon, zoom)
    }

    fun addMarkers(markersList: ArrayList<ZMarker>) {
        zmapMap.addMarkers(markersList)
    }

    fun addMarkers(
        groupID: String,
        markers: ArrayList<ZMarker>,
        zMarkersOption: ZMarkersOption,
        isFitToBounds: Boolean
    ) {
        zmapMap.addMarkers(groupID, markers, zMarkersOption, isFitToBounds)
    }

    fun addMarker(zMarker: ZMarker, isFitToBounds: Boolean) {
        this.zmapMap.addMarker(zMarker, isFitToBounds);
    }

    fun addMarker(zMarker: ZMarker) {
        this.zmapMap.addMarker(zMarker);
    }

    fun getGMapStyle(): Int {
        return zmapMap.getGMapStyle()
    }

    fun zoomToCurrentLocation(currentLocation: Location?, zoom: Int) {
        // A null location does nothing: no marker is drawn and the camera does not move.
        if (currentLocation != null) {
            val currentLocationMarker = ZMarker("CurrentLocationMarker", currentLocation.latitude, currentLocation.longitude)
            currentLocationMarker.setIcon(R.drawable.zm_current_location_marker, ZMarker.ZMarkerIconType.Drawable)
            // Hides the map's own location dot so that only the drawable marker shows the
            // position.
            zmapMap.hideCurrentLocation()
            // Removes the previous pin with the same fixed ID before adding the new one, so
            // repeated calls leave a single current-location marker. getNearMeTargetMarker uses
            // this same ID, so each of the two replaces the other.
            zmapMap.removeMarker("CurrentLocationMarker")
            zmapMap.addMarker(currentLocationMarker)
            // Looks the marker up again after adding it, because the z-index is set on the native
            // Google Maps marker that the wrapped map created.
            val markerObject = getMarker("CurrentLocationMarker")
            if (markerObject != null)
            (markerObject.getNativeMarker() as Marker).zIndex = 4f;
            // The activity frames the marker for the current sheet state first; the 500 ms centre
            // animation then recentres on the location at the requested zoom.
            MainActivity.getMainInstance().fitToMarkerBasedOnState(currentLocationMarker)
            zmapMap.animateToCenter(currentLocation.latitude, currentLocation.longitude, zoom, CustomAnimation(500))
        }
    }

    fun showCurrentLocation() {
        zmapMap.showCurrentLocation()
    }

    fun loadDefaultGroupMarkers(moduleId: Long?, recordsListings: ArrayList<Records>): ArrayList<ZMarker> {
        val markersList = ArrayList<ZMarker>()
        // Each record that has both lat and lon becomes one marker; a record missing either is
        // skipped and logged. For example, module 5 with record 42 gets the ID "5_42".
        for (newRecord in recordsListings) {
            if (newRecord.lat != null && newRecord.lon != null) {
                val pinMarkerID = newRecord.moduleId.toString() + "_" + newRecord.recordID
                val zMarker = ZMarker(
                    pinMarkerID,
                    newRecord.lat!!,
                    newRecord.lon!!
                )
                zMarker.setMarkerSize(RouteIQApp.getAppGlobalInstance().resources.getDimension(R.dimen.marker_size_dimens).toInt())
                zMarker.setIcon(R.drawable.rq_def_marker_blue, ZMarker.ZMarkerIconType.Drawable)
                zMarker.setSnippet(newRecord.recordName)
                markersList.add(zMarker)
            } else {
                RouteIQLogger.log(0, "RIQ_NULL_WARNING", "<--- MapUtil newRecord.lat is null  && newRecord.lon is null --->")
            }
        }
        // Markers are added as one group keyed by moduleId as a string. A null moduleId turns into
        // the text "null". An empty list adds nothing, but the target pin below is still
        // refreshed.
        if (markersList.size > 0) {
            zmapMap.addMarkers(moduleId.toString(), markersList, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP, R.drawable.rq_def_marker_blue, ZMarker.ZMarkerIconType.Drawable))
        }
        // Runs after the group is added, so the target pin is drawn after the record markers.
        addNearMeOrNearByTargetMarker()
        return markersList
    }

    fun loadColorviewMarkers(colorCodeVsMarkerIcon: HashMap<String, Bitmap>, recordsListings: ArrayList<Records>): ArrayList<ZMarker> {
        // Becomes true when any record's marker ID matches the presenter's near-by marker ID or
        // the fixed current-location ID.
        var isValidOfUser = false
        val markersList = ArrayList<ZMarker>()
        for (newRecord in recordsListings) {
            if (newRecord.lat != null && newRecord.lon != null) {
                val pinMarkerID = newRecord.moduleId.toString() + "_" + newRecord.recordID
                val zMarker = ZMarker(pinMarkerID, newRecord.lat!!, newRecord.lon!!)
                zMarker.setMarkerSize(RouteIQApp.getAppGlobalInstance().resources.getDimension(R.dimen.marker_size_dimens).toInt())
                // The bitmap is chosen by the record's colour code. A code that is not in the map
                // yields null from the lookup.
                zMarker.setIcon(colorCodeVsMarkerIcon[newRecord.colorCode], ZMarker.ZMarkerIconType.Bitmap)
                zMarker.setSnippet(newRecord.recordName)
                if (pinMarkerID == MainActivity.getMainPresenter().nearByMarkerID || pinMarkerID == "CurrentLocationMarker") {
                    isValidOfUser = true
                }
                markersList.add(zMarker)
            } else {
                RouteIQLogger.log(0, "RIQ_NULL_WARNING", "<--- MapUtil newRecord.lat is null  && newRecord.lon is null --->")
            }
        }
        if (markersList.size > 0) {
            // These markers are added one by one through the plain addMarkers overload, without a
            // group ID, unlike the default view.
            addMarkers(markersList)
        }

            // The target pin is re-added only when one of the loaded IDs matched it or the near-by
            // target is a places record; otherwise the map is left as addMarkers set it.
            if (isValidOfUser || MainActivity.getMainPresenter().nearByTargetIsPlacesRecord) {
                addNearMeOrNearByTargetMarker()
            }
        return markersList
    }

    fun loadDealsBulkMarkers(recordsListings: ArrayList<Records>): ArrayList<ZMarker> {
        val markersList = ArrayList<ZMarker>()
        for (newRecord in recordsListings) {
            if (newRecord.lat != null && newRecord.lon != null) {
                val pinMarkerID = newRecord.moduleId.toString() + "_" + newRecord.recordID
                val currentPinMarker = ZMarker(pinMarkerID, newRecord.lat!!, newRecord.lon!!)
                currentPinMarker.setMarkerSize(RouteIQApp.getAppGlobalInstance().resources.getDimension(R.dimen.marker_size_dimens).toInt())
                // The deal marker is built from the record and the sized pin; the snippet is then
                // set on the returned marker, and that marker is the one kept.
                val dealMarker = ZCrmUtils.getDealMarker(RouteIQApp.getAppGlobalInstance(), newRecord, currentPinMarker)
                dealMarker.setSnippet(newRecord.recordName)
                markersList.add(dealMarker)
            } else {
                RouteIQLogger.log(0, "RIQ_NULL_WARNING", "<--- MapUtil newRecord.lat is null  && newRecord.lon is null --->")
            }
        }
        if (markersList.size > 0) {
            addMarkers(markersList)
        }
            // Called even when no deal markers were added.
            addNearMeOrNearByTargetMarker()
        return markersList
    }

    fun addNearMeOrNearByTargetMarker() {
        RouteIQLogger.log(
            0, "TEMP_TR_LPP",  "<--- MapUtil addNearMeOrNearByTargetMarker called " +
                " " + MainActivity.isNearMe() + " , " + MainActivity.isNearby() + " , " + MainActivity.isLongPress + "--->")
        // Near-by mode takes priority over near-me. Near-me applies only when no long press is
        // active, and the long-press case only logs.
        if (MainActivity.isNearby()) {
            RouteIQLogger.log(0, "TEMP_TR_LPP", "<--- MapUtil addNearMeOrNearByTargetMarker called isNearby --->")
            // Builds a fresh target marker from the presenter's near-by ID, name and location and
            // stores it back in the presenter, so later lookups by ID find this marker.
            MainActivity.getMainPresenter().setNearByTargetMarker(
                getNearByTargetMarker(
                    MainActivity.getMainPresenter().nearByMarkerID,
                    MainActivity.getMainPresenter().nearByRecordName,
                    MainActivity.getMainPresenter().getNearMeTargetLocation(),
                    MainActivity.getMainPresenter().nearByTargetIsPlacesRecord
                )
            )
            if (MainActivity.getMainPresenter().getNearByTargetMarker() != null) {
                // The existing marker with the same ID is removed first, so the pin is replaced
                // rather than duplicated. Raising the z-index to 4 then keeps it drawn above the
                // record markers.
                removeMarker(MainActivity.getMainPresenter().getNearByTargetMarker()!!.getMarkerId())
                addMarker(MainActivity.getMainPresenter().getNearByTargetMarker()!!)
                // Looks the marker up through MainActivity.mapUtil rather than this instance, so
                // the z-index is raised on that instance's map.
                val addedMarker = MainActivity.mapUtil.getMarker(MainActivity.getMainPresenter().getNearByTargetMarker()!!.getMarkerId())
                if (addedMarker != null)
                (addedMarker.getNativeMarker() as Marker).zIndex = 4f
            }
        } else if (MainActivity.isNearMe() && !MainActivity.isLongPress) {
                RouteIQLogger.log(0, "TEMP_TR_LPP", "<--- MapUtil addNearMeOrNearByTargetMarker called isNearMe --->")
                // The near-me target reuses the fixed current-location ID, so it replaces any pin
                // drawn by zoomToCurrentLocation.
                MainActivity.getMainPresenter().setNearMeTargetMarker(
                    getNearMeTargetMarker(
                        "CurrentLocationMarker",
                        MainActivity.getMainPresenter().getNearMeTargetLocation()
                    )
                )
                if (MainActivity.getMainPresenter().getNearMeTargetMarker() != null) {
                    removeMarker(MainActivity.getMainPresenter().getNearMeTargetMarker()!!.markerId)
                    addMarker(MainActivity.getMainPresenter().getNearMeTargetMarker()!!)
                    val addedMarker = MainActivity.mapUtil.getMarker(MainActivity.getMainPresenter().getNearMeTargetMarker()!!.getMarkerId())
                    if (addedMarker != null)
                    (addedMarker.getNativeMarker() as Marker).zIndex = 4f
                }
        } else if (MainActivity.isLongPress) {
            RouteIQLogger.log(0, "TEMP_TR_LPP", "<--- MapUtil addNearMeOrNearByTargetMarker called isLongPress --->")
        }
    }

    private fun getNearByTargetMarker(nearMarkerID: String?, nearRecordName:String?, locationNearBy: Location?, nearByTargetIsPlacesRecord:Boolean = false, ): ZMarker {
        // The location is asserted non-null, so a null near-by location throws a
        // NullPointerException here before any marker is built.
        val marker = ZMarker(locationNearBy!!.latitude, locationNearBy.longitude)
        marker.setMarkerId(nearMarkerID)
        marker.setSnippet(nearRecordName)
        marker.setIcon(
            nearByOriginIconRes(nearByTargetIsPlacesRecord),
            ZMarker.ZMarkerIconType.Drawable
        )
        // A places record gets the long-press pin size; any other record gets the near-me pin
        // size.
        marker.setMarkerSize(
            RouteIQApp.getAppGlobalInstance().resources
                .getDimension(
                    if (nearByTargetIsPlacesRecord)
                        R.dimen.long_press_pin_marker_size
                    else
                        R.dimen.near_me_pin_marker_size
                ).toInt()
        )
        return marker
    }

    fun nearByOriginIconRes(isPlacesRecord: Boolean): Int {
        // A non-places record always gets the purple default pin. A places record gets the roadmap
        // pin only when the style is ROADMAP; every other style gets the satellite variant.
        return if (!isPlacesRecord) {
            R.drawable.rq_dm_def_marker_purple
        } else {
            when (getGMapStyle()) {
                GMapStyle.ROADMAP.value -> R.drawable.longpress_pin_marker
                else -> R.drawable.longpress_pin_marker_satellite
            }
        }
    }


    private fun getNearMeTargetMarker(nearMeMarkerID: String, mNearMeDestination: Location?): ZMarker {
        // The destination is asserted non-null, so a missing near-me location throws a
        // NullPointerException here.
        val zMarker = ZMarker(mNearMeDestination!!.latitude, mNearMeDestination.longitude)
        zMarker.setMarkerId(nearMeMarkerID)
        zMarker.setIcon(R.drawable.zm_current_location_marker, ZMarker.ZMarkerIconType.Drawable)
        zMarker.setMarkerSize(RouteIQApp.getAppGlobalInstance().resources.getDimension(R.dimen.near_me_pin_marker_size).toInt())
        return zMarker
    }

    private fun getLongPressTargetMarker(lonPressMarkerID: String, lonPressLocation: Location?): ZMarker {
        val longPressMarkerID = Constants.LONG_PRESS_PIN_MARKER
        val zMarker = ZMarker(longPressMarkerID, lonPressLocation!!.latitude, lonPressLocation.longitude)
        removeMarker(lonPressMarkerID)
        zMarker.setMarkerId(lonPressMarkerID)
        when (getGMapStyle()) {
            GMapStyle.ROADMAP.value -> {
                zMarker.setIcon(R.drawable.longpress_pin_marker, ZMarker.ZMarkerIconType.Drawable)
            }
            GMapStyle.TERRAIN.value -> {
                zMarker.setIcon(R.drawable.longpress_pin_marker_satellite, ZMarker.ZMarkerIconType.Drawable)
            }
        }
        zMarker.setMarkerSize(RouteIQApp.getAppGlobalInstance().resources.getDimension(R.dimen.near_me_pin_marker_size).toInt())
        return zMarker
    }

//------------------------------------------------
   //  Map Camera methods are defined here

    // -----------------NEARME IPLEMENTATION------------------//
    fun animateToBounds(zmapMap:ZMap, markerLocation: Location) {

        // The zoom is read as a Float so it can be compared with 17 and passed to animateToZoom.
        val currentZoom: Float = zmapMap.getCurrentZoom().toDouble().toFloat()

        RouteIQLogger.log(0, "TEMP_TR_LPP", "<--- MapUtil zoooom  AAA defZoom ----> $currentZoom < 17.0 --->")
        // 17 acts as a minimum zoom. For example, a map at zoom 14 animates to 17 on the marker,
        // while one at 18.5 keeps 18.5 and only recentres.
        if (currentZoom < 17.0f) {
            animateToZoom(markerLocation, 17.0f)
        } else {
            animateToZoom(markerLocation, currentZoom)
        }
    }

    // -----------------NEARME IPLEMENTATION------------------//

    fun animateToBoundsNew(zmapMap:ZMap, markerLocation: Location, fromExploreorCurrentLoc: String) {
        // Read only for logging; each branch below chooses its own bounds size.
        val currentZoom: Float =  zmapMap.getCurrentZoom()

        // An origin string that matches none of the three constants leaves the camera where it is.
        if(fromExploreorCurrentLoc == Constants.FROM_EXPLORE){
            RouteIQLogger.log(0, "TEMP_TR_LPP", "<--- MapUtil zoooom  1.1BBB defZoom  exploreZoominBounds----> $currentZoom  --->")
            animateToCamera(zmapMap,markerLocation,0.0055)

        }
        else if (fromExploreorCurrentLoc == Constants.FROM_LONG_PRESS) {
            // Above zoom 17 the square shrinks as the zoom grows, so the view does not zoom out.
            // For example, 17.5 gives 0.001 degrees, 18.2 gives 0.0005, 20 gives 0.0001 and 21 or
            // higher gives 0.00001. At 17 or below a fixed 0.003 is used.
            if (zmapMap.getCurrentZoom() > 17.0f) {
                // Half-size of the camera bounds in degrees, smaller for higher zoom levels
                val mCurrentZoom = if (zmapMap.getCurrentZoom() > 16.0f && zmapMap.getCurrentZoom() < 17.0f) {
                    0.002
                } else if (zmapMap.getCurrentZoom() > 17.0f && zmapMap.getCurrentZoom() < 18.0f) {
                    0.001
                } else if (zmapMap.getCurrentZoom() >= 18.0f && zmapMap.getCurrentZoom() < 19.0f) {
                    0.0005
                } else if (zmapMap.getCurrentZoom() >= 19.0f && zmapMap.getCurrentZoom() < 21.0f) {
                    0.0001
                } else {
                    0.00001
                }
                    animateToCamera(zmapMap, markerLocation, mCurrentZoom)
            } else {
                animateToCamera(zmapMap, markerLocation, 0.003)
            }
        } else if (fromExploreorCurrentLoc == Constants.FROM_LOCATION) {
            animateToCamera(zmapMap,markerLocation,0.0035)

            RouteIQLogger.log(0, "TEMP_TR_LPP", "<--- MapUtil zoooom  2.1 BBB defZoom ----> $currentZoom > --->")
        }
    }

    // Animates the camera to a square of +/- zoominBounds degrees around the location
    fun animateToCamera(zmapMap:ZMap, markerLocation: Location, zoominBounds: Double) {
        // Every side gets a padding of 10, set on the Google map before the camera moves.
        val padding = BoundingBoxPadding(10)
        val mapObject: Any? =zmapMap.getMapObject()
        // The cast requires the map object to be the gmaps_sdk ZMap; any other type throws a
        // ClassCastException.
        val mapFit = mapObject as com.zoho.maps.gmaps_sdk.ZMap
        // For example, latitude 12.9 and longitude 80.2 with bounds 0.0035 give a southwest corner
        // of (12.8965, 80.1965) and a northeast corner of (12.9035, 80.2035).
        val southwest = LatLng(markerLocation.latitude - zoominBounds, markerLocation.longitude - zoominBounds)
        val northeast = LatLng(markerLocation.latitude + zoominBounds, markerLocation.longitude + zoominBounds)
        val cameraBounds: LatLngBounds = LatLngBounds(southwest, northeast)
        mapFit.gMap.setPadding(
            padding.getPaddingLeft(),
            padding.getPaddingTop(),
            padding.getPaddingRight(),
            padding.getPaddingBottom()
        )
        // The bounds are fitted into a viewport the size of the whole display with no extra
        // padding, in a 250 ms animation with no callback.
        mapFit.gMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                cameraBounds,
                RouteIQApp.getAppGlobalInstance()!!.resources.displayMetrics.widthPixels,
                RouteIQApp.getAppGlobalInstance()!!.resources.displayMetrics.heightPixels, 0
            ), 250, null
        )
    }

    fun animateToZoom( location: Location, zoom: Float) {

        // Uses zero tilt and zero bearing, so any rotation or tilt is reset while the camera moves
        // to the location at the given zoom.
        val cameraPosition = CameraPosition(LatLng(location.latitude, location.longitude), zoom,0f,0f)
        val mapObject: Any? = zmapMap.getMapObject()
        val gmap = mapObject as com.zoho.maps.gmaps_sdk.ZMap
        gmap.gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    fun setGMapsZoom(mapzoom: Float) {
        val mapObject: Any? =zmapMap.getMapObject()
        val mapFit = mapObject as com.zoho.maps.gmaps_sdk.ZMap

        // Changes only the zoom, keeping the current centre, and jumps there at once instead of
        // animating.
        mapFit.gMap.moveCamera(CameraUpdateFactory.zoomTo(mapzoom))
    }
}
