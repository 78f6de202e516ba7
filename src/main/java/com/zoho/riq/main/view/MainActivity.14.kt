package com.zoho.riq.main.view

import android.location.Location
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.ZMapsErrorCode
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQExplorePresenter
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.MapCrashFallbackUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger

class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {
    
    private var recDetailMarker: ZMarker? = null
    private var selectedMarkerID: Long = 0
    private var isFromRoutesFrgmnt = false
    
    private var isDrawRoute = false
    private var markersList: ArrayList<ZMarker>? = null
    private var lassoBtn: FloatingActionButton? = null
    private var selectAllFab: FloatingActionButton? = null
    private var colorViewsFab: FloatingActionButton? = null
    private var horizontalProgressBar: ProgressBar? = null
    private val moduleIdList = ArrayList<Long>()
    private var allowCameraIdle = false
    
    companion object {
        private var TAG: String? = null
        private var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        lateinit var mainPresenter: MainPresenter
        lateinit var explorePresenter: RIQExplorePresenter
        private var isNearby = false
        private var isNearMe = false
        private var isDiary = false
    }
    
    /**
     * Only the buttons that exist are passed on. The callback hides the map frame and the progress
     * bar.
     */
    private fun handleMapFailure(stage: String, exception: Throwable, errorCode: ZMapsErrorCode? = null) {
        MapCrashFallbackUtil.handleMapFailure(
            this,
            TAG,
            stage,
            exception,
            errorCode,
            listOfNotNull(lassoBtn, selectAllFab, colorViewsFab)
        ) {
            findViewById<View>(R.id.map_frame)?.visibility = View.GONE
            horizontalProgressBar?.visibility = View.GONE
        }
    }
    
    override fun onMarkerClick(zMap: ZMap?, zMarker: ZMarker?) {
        // The current-location marker collapses the sheet and is then handled like a long press at
        // its own position.
        if (zMarker != null && zMarker.markerId == "CurrentLocationMarker") {
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            val location = Location("")
            location.latitude = zMarker.lat
            location.longitude = zMarker.lon
            val zoom = zmapMap.currentZoom
            // A zoom of 17 or more is kept; anything lower jumps to the default zoom.
            if (zoom >= Constants.DEFAULT_MAP_ZOOM_17) {
                mapUtil.setGMapsZoom(zoom)
            } else {
                zmapMap.setZoom(Constants.DEFAULT_MAP_ZOOM)
            }
            longPressAction(zMap!!, zMarker.lat, zMarker.lon, true)
        } else {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - not a location marker " + " onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "-" + zMap + " , " + zMarker!!.markerId + " --->")
            // A remembered marker blocks all later non-location marker clicks. It is cleared only
            // when group markers are reloaded.
            if (recDetailMarker == null) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "-" + zMap + " , " + zMarker.markerId + " --->")
                if (mainPresenter.isSelectedModuleExplore() == true) {
                    // Bounds and sheet state are saved before the sheet is half expanded below, so
                    // they hold the view from before this click.
                    if (zMarker.markerId != zMap?.currentLocationMarker?.markerId) {
                        allowCameraIdle = false
                        explorePresenter.setLastSuccessBounds(zmapMap.currentBounds)
                        explorePresenter.setOldBottomSheetState(bottomSheetBehavior!!.state)
                    }
                }
                try {
                    for (moduleID in moduleIdList) {
                        // The first module id that appears anywhere inside the marker id decides
                        // the module. Every path below either returns or breaks, so at most one
                        // module is handled per click.
                        if (zMarker.markerId?.contains(moduleID.toString()) == true) {
                            // The marker id holds the module id and the record id, separated by "_"
                            val markerIdStr = zMarker.markerId!!
                            // The id must split into at least two parts, with numeric parts at the
                            // indexes used. Otherwise an exception is thrown, the catch below logs
                            // it, and this click does nothing more.
                            val markerRecordIDAndRecordName = markerIdStr.split("_")
                            val markerID = markerRecordIDAndRecordName[1].toLong()
                            RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "-" + markerRecordIDAndRecordName + " , " + markerID + " , " + zMarker.snippet + " --->")
                            showSubmenuFrameWhenDragging()
                            bottomsheetRecordListingFrame.visibility = View.VISIBLE
                            if (colorViewsController.getSelectedColorView() != null) {
                                colorViewsController.closeCriteriaListFragment()
                            }
                            mainInstance.setBottomSheetBottomMargin(0)
                            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                            fitMarkerToHalfExpandedState(zMarker)
                            // When the bottom sheet holds the routes fragment, the sheet is still
                            // resized but no details are fetched. This return leaves the whole
                            // method, so the marker is not centred or remembered.
                            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                                return
                            }
                            if (isNearby && mainPresenter.nearby_recordsListing.isNotEmpty()) {
                                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " -  1 " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "- " + zMap + " , " + zMarker + " --->")
                                mainPresenter.fetchRecordDetails(moduleID, markerID, zMarker.snippet, Constants.NEAR_ME)
                            } else if (isNearMe && mainPresenter.nearme_recordsListing.isNotEmpty() && zMarker != mainPresenter.nearMeTargetMarker) {
                                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + "  - 2 " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "- " + zMap + " , " + zMarker + " --->")
                                mainPresenter.fetchRecordDetails(moduleID, markerID, zMarker.snippet, Constants.NEAR_ME)
                            } else {
                                if (mainPresenter.diaryListing.isNotEmpty() && isDiary) {
                                    RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - 3 " + "Diary listing " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "- " + zMap + " , " + zMarker + " --->")
                                    if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                                        isFromRoutesFrgmnt = true
                                    } else {
                                        // Diary markers take the module id from the marker id
                                        // itself instead of the matched loop value.
                                        mainPresenter.fetchRecordDetails(markerRecordIDAndRecordName[0].toLong(), markerID, zMarker.snippet, Constants.DIARY)
                                    }
                                } else if (zMarker != mainPresenter.nearMeTargetMarker || mainPresenter.routesDetailsFragment != null) {
                                    // No record details are fetched while the list is showing
                                    // routes.
                                    if (mainPresenter.listFragment?.recordsType != RIQRecordTypeEnum.ROUTES.value) {
                                        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - 5 " + "onMarkerClick" + " " + "zMap" + " , " + "zMarker " + "- " + moduleID + " , " + markerID + " , " + zMarker.snippet + "--->")
                                        mainPresenter.fetchRecordDetails(moduleID, markerID, zMarker.snippet, Constants.RECORDS)
                                    }
                                }
                            }
                            // Clicking the already selected record, or arriving from the routes
                            // fragment, skips re-centring and leaves the remembered marker
                            // unchanged.
                            if (selectedMarkerID == markerID) {
                                break
                            } else if (isFromRoutesFrgmnt) {
                                break
                            } else {
                                zmapMap.setCenter(zMarker.lat, zMarker.lon)
                                recDetailMarker = zMarker
                                break
                            }
                        }
                    }
                } catch (ex: Exception) {
                    RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION, " --->" + TAG + "<---  returnSelectedMarkersRecordArray() ~ markerID String > toLong exception - " + ex.message + " --->")
                }
            }
        }
    }
    
    /**
     * The shape is styled before the lasso presenter receives it.
     */
    override fun onShapeDrawn(zMapsShape: ZMapsShape?) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - " + "onShapeDrawn" + " - " + zMapsShape + " ---> ")
        zMapsShape?.setStrokeWidth(3f)
        zMapsShape?.setStrokeColor(getColor(R.color.colorPrimary))
        zMapsShape?.setFillColor(getColor(R.color.riqNearMeBoundsColor))
        zMapsShape?.setOpacity(1)
        zMapsShape?.setFill(true)
        lassoPresenter.onShapeDrawn(zMapsShape)
    }
    
    /**
     * Marker style is chosen in this order: colour view first, then deals (matched by either
     * module name), then the default markers.
     */
    override fun loadGroupMarkers(moduleID: Long?, recordsListings: ArrayList<Records>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "   --->" + TAG + "<--- loadGroupMarkers() ---> ")
        // The selected menu item must have an id here, or this line throws.
        val moduleAPIName = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.moduleName
        val moduleCRMApiName = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.crmModuleApiName
        val tmpZMarkersList: ArrayList<ZMarker>
        if (colorViewsController.getSelectedColorView() != null) {
            tmpZMarkersList = mapUtil.loadColorviewMarkers(colorViewsController.getColorCodeVsMarkerIcon(), recordsListings)
        } else if (moduleCRMApiName == Constants.DEALS || moduleAPIName == Constants.DEALS) {
            tmpZMarkersList = mapUtil.loadDealsBulkMarkers(recordsListings)
        } else {
            tmpZMarkersList = mapUtil.loadDefaultGroupMarkers(moduleID, recordsListings)
        }
        fitToMarkersBasedOnState(tmpZMarkersList)
        // Clearing the remembered marker lets the next marker click fetch details again.
        recDetailMarker = null
        markersList = tmpZMarkersList
    }
    
    override fun loadGroupMarkers(markerGroupID: Long?, zMarkerArrayList: ArrayList<ZMarker>, zMarkersOption: ZMarkersOption, icon: Int?, iconColor: Int?) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "   --->" + TAG + "<--- fitToMarkers HHH ")
        zMarkersOption.setZoom(10)
        zMarkersOption.setRadius(20)
        // A null group id becomes the key "null".
        zmapMap.addMarkers(markerGroupID.toString(), zMarkerArrayList, zMarkersOption)
        fitToMarkersBasedOnState(zMarkerArrayList)
    }
    
    override fun addMarker(zMarker: ZMarker) {
        zmapMap.addMarker(zMarker)
    }
    
    override fun updateMarker(zMarker: ZMarker) {
        zmapMap.updateMarker(zMarker)
    }
    
    override fun showRoutes(isDrawRoute: Boolean, listofRouteObjects: ArrayList<com.zoho.riq.routes.model.RouteObject>) {
        this.isDrawRoute = isDrawRoute
        routesList = listofRouteObjects
        routeObjectList = ArrayList()
        val emptyPolylinesRoutesList = ArrayList<com.zoho.riq.routes.model.RouteObject>()
        RouteIQLogger.log(2, RouteIQLogger.RIQ_APP_DATA, "   --->" + TAG + "<--- showRoutes() ~  routesList size > " + routesList.size + " ")
        var emptyPolyline = false
        for (routeObj in routesList.indices) {
            // Each route takes one of three paths. Available without a polyline, it is collected
            // for a later fetch. Available with a polyline, it is drawn by its index in the list.
            // Not available, drawRoutes runs once for each such route. A null routeAvailable
            // throws.
            if (routesList[routeObj].precisePolyline == null && routesList[routeObj].routeAvailable!!) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<//////--" + routesList[routeObj].displayName + " ------> has no polyline -->")
                emptyPolylinesRoutesList.add(routesList[routeObj])
                emptyPolyline = true
            } else if (routesList[routeObj].precisePolyline != null && routesList[routeObj].routeAvailable!!) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "--->" + TAG + "----->B-DRT_issue ---" + routesList[routeObj].displayName + " ------> has polyline drawSingleRoute -->")
                mainPresenter.drawSingleRoute(routesList[routeObj].precisePolyline!!, routeObj)
            } else {
                RouteIQLogger.log(2, RouteIQLogger.RIQ_APP_DATA, "   --->" + TAG + "<---C-DRT_issue --" + routesList[routeObj].displayName + "  drawRoutes() ~  plot only the markers ")
                drawRoutes()
            }
        }
        // The progress bar is hidden and filters are re-enabled before any polyline fetch, so they
        // do not wait for it.
        hideProgressBar()
        isModuleAndFiltersViewEnabled(true)
        /**
         * if the emptyPolyline is true which gives the intended value of no polylines and markers are drawn for the routes
         * then call the fetchDiaryPolylines from the showRoutes()
         */
        if (emptyPolyline) {
            // Missing polylines are fetched only for the diary module. Otherwise those routes are
            // not drawn here.
            if (mainPresenter.isSelectedModuleDiary() != null && mainPresenter.isSelectedModuleDiary()!!) {
                RouteIQLogger.log(4, RouteIQLogger.RIQ_APP_DATA, "emptyPolyline here <-- fetchDiaryPolylines HOLD -->")
                mainPresenter.fetchDiaryPolylines(emptyPolylinesRoutesList)
                RouteIQLogger.log(4, RouteIQLogger.RIQ_APP_DATA, "<-- fetchDiaryPolylines called -->")
            }
        }
    }
}
