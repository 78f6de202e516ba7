package com.zoho.riq.main.interactor

import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.CustomAnimation
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.riq.main.model.Records
import com.zoho.riq.routes.model.RouteObject

/**
 * Map operations the presenter drives: markers, fitting, routes, heat map or clusters, progress
 * and retry state. fitToMarkers has separate List and ArrayList overloads, and Kotlin resolves an
 * ArrayList argument to the ArrayList version. clearMap and fitToMarker also come in pairs, one
 * taking an extra flag or padding. showRetryScreen defaults title and description to null, so
 * callers may pass only the show flag. loadGroupMarkers accepts a null group or module id and a
 * null icon or colour, so implementations must handle those.
 */
interface MainView {
    /**
     * To load basemap on mapview
     */
    fun loadMap()

    /**
     * To show captions for the markers on the mapview
     *
     * @param markerGroupID    - marker group id
     * @param zMarkerArrayList - list of markers
     */
    fun loadGroupMarkers(
        markerGroupID: Long?,
        zMarkerArrayList: ArrayList<ZMarker>,
        zMarkersOption: ZMarkersOption,
        icon: Int?,
        iconColor: Int?
    )

    /**
     * To show captions for the records on the mapview
     *
     * @param moduleId        - module id
     * @param recordsListings - list of records
     */
    fun loadGroupMarkers(moduleId: Long?, recordsListings: ArrayList<Records>)

    /**
     * To set fit to markers on mapview
     */
    fun fitToMarkers(zMarkersList: List<ZMarker>)

    /**
     * To set fit to markers on mapview
     */
    fun fitToMarkers(zMarkerArrayList: ArrayList<ZMarker>)

    /**
     * To fit to markers with bounding box padding
     *
     * @param zMarkersList - zmarkers list which needs to fit
     * @param padding      - BoundingBoxPadding
     */
    fun fitToMarkers(zMarkersList: List<ZMarker>, padding: BoundingBoxPadding)

    /**
     * To fit to marker on mapview with bounding box padding
     */
    fun fitToMarker(zMarker: ZMarker, padding: BoundingBoxPadding)

    /**
     * To fit to marker on mapview and center on them
     */
    fun fitToMarker(zMarker: ZMarker)

    /**
     * To animate to center on mapview
     */
    fun animateToCenter(
        lat: Double,
        lon: Double,
        zoom: Int,
        customAnimation: CustomAnimation
    )

    /**
     * To show route on mapview
     *
     * @param isDrawRoute        - draw route flag
     * @param listofRouteObjects - route object list
     */
    fun showRoutes(isDrawRoute: Boolean, listofRouteObjects: ArrayList<RouteObject>)

    /**
     * To show near me bottom view, heat map and cluster on mapview
     *
     * @param recordsListings - record listing object
     * @param isHeatMap       - heat map flag
     */
    fun loadHeatMapOrClusterOnMap(recordsListings: ArrayList<Records>, isHeatMap: Boolean)

    /**
     * To activate all records selection on listings
     */
    fun selectAllRecordsAction()

    /**
     * To update marker on mapview
     *
     * @param zMarker - updated ZMarker object
     */
    fun updateMarker(zMarker: ZMarker)

    /**
     * To add marker on mapview
     *
     * @param zMarker - ZMarker to add
     */
    fun addMarker(zMarker: ZMarker)

    /**
     * To clear existing markers on mapview
     */
    fun clearMap()

    /**
     * To clear existing markers on mapview
     *
     * @param excemptCurrentLocation - marker exemption flag
     */
    fun clearMap(excemptCurrentLocation: Boolean)

    /**
     * To hide progress bar flag
     */
    fun hideProgressBar()

    /**
     * To show progress bar flag
     */
    fun showProgressBar()

    /**
     * To update nearme radius
     *
     * @param nearMeSelectedDistance - distance to be updated for radius meters
     */
    fun updateNearMeRadiusTextViewValue(nearMeSelectedDistance: Int)

    /**
     * To set map zoom level
     *
     * @param zoom - zoom level of mapview
     */
    fun setMapZoom(zoom: Int)

    /**
     * To show zmaps retry screen
     *
     * @param show        - show retry layout flag
     * @param title       - title for retry layout
     * @param description - description for retry layout
     */
    fun showRetryScreen(show: Boolean, title: String? = null, description: String? = null)

    /**
     * To get marker on mapview with marker ID
     *
     * @param markerID - marker id
     * @return - marker object
     */
    fun getMarkerWithId(markerID: String): Any?

    /**
     * To fit zmap shape
     *
     * @param zMapsShape
     * @param padding
     */
    fun fitToShape(zMapsShape: ZMapsShape?, padding: BoundingBoxPadding)


    /**
     * To fit zmap shapes
     *
     * @param zMapsShapesList
     * @param padding
     */
    fun fitToShapes(zMapsShapesList: List<ZMapsShape?>?, padding: BoundingBoxPadding)

    /**
     * Takes no arguments, so the implementation must read whatever state decides sub-menu
     * visibility.
     */
    fun updateSubMenuVisibility()
}
