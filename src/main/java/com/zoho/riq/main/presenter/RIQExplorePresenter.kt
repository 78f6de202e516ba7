/*
 * Drives the map-based explore mode. It keeps the list of selected modules and gives each one a
 * coloured marker style, fetches the records inside the visible map bounding box and draws them as
 * markers, and also handles the near-by fetch, clearing a selection and styling the bottom sheet.
 * init() clears the map, assigns colours to exploreSelectedViewsList and fits the camera;
 * fetchExplore() checks the box area against customAreaLimit and whether the box moved, then calls
 * the repository with this instance as the callback. The success callback stores
 * lastSuccessBounds, replaces MainPresenter's record listing and builds markers with ids of the
 * form "moduleId_recordId", which is the key later used to find them for selection and reset. Most
 * of the state it reads and writes lives in statics on MainActivity and MainPresenter, and marker
 * clicks are swapped to a no-op listener while a fetch runs and handed back to the activity on
 * each outcome.
 */
package com.zoho.riq.main.presenter

import android.Manifest
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import com.zoho.maps.zmaps_bean.model.BoundingBox
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.ExploreMarker
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQExploreViewFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.ColourIndexModel
import com.zoho.riq.util.Constants
import com.zoho.riq.util.ExploreColourUtil
import com.zoho.riq.util.GsonPreferenceUtil
import com.zoho.riq.util.LongPressActionUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

/**
 * Implements the explore-records callback so dataRepository.fetchExploreRecords can report back
 * here. The map wrapper and the preference values below are read once, at construction.
 */
class RIQExplorePresenter() : DataSource.GetExploreRecordsCallback {

	// state of the bottom sheet to restore when leaving the selection (4 = collapsed)
	var oldBottomSheetState: Int = 4

	/**
	 * Request code sent with the one-time fine-location permission request in
	 * fitCameraOnExploreModuleOpen.
	 */
	private val LOCATION_PERMISSION_REQUEST_CODE: Int = 6

	/**
	 * Holds module ids. Modules get colours in list order, element 0 supplies the filter-menu
	 * label, and the whole list is sent with each explore fetch.
	 */
	var exploreSelectedViewsList = arrayListOf<Long>()

	/**
	 * Visible map bounds saved after a successful fetch, or on entry when the view is already
	 * small enough. Used to move the camera back on re-entry, when a selection is closed and when
	 * returning from routes.
	 */
	var lastSuccessBounds: BoundingBox? = null

	/**
	 * The latest fetchExplore bounding box in JSON form; this object is what gets sent to the
	 * repository.
	 */
	var boundingBoxJSONObject = JSONObject()

	/**
	 * Wraps the map instance taken from MainActivity at construction; every marker and camera call
	 * in this class goes through it.
	 */
	private val mapUtil = MapUtil(MainActivity.zmapMap)
	/**
	 * Per-module marker style (colour, street and satellite icons, letter), filled by
	 * assignModuleColours. Building and deselecting markers look icons up here by record moduleId,
	 * and a module with no entry yields null icons.
	 */
	var moduleIDvsExploreMarker: HashMap<Long, ExploreMarker> = HashMap()
	/**
	 * Hands out a new colour on each getNextColour call; init replaces it so colour assignment
	 * starts over on every entry.
	 */
	var exploreColourUtil: ExploreColourUtil = ExploreColourUtil()
	private var TAG = "ExplorePresenter"

	/**
	 * Bounds of the previous fetch attempt. Null forces the next fetchExplore to run, and it is
	 * reset to null on each explore entry.
	 */
	var oldCoordinateBounds: ArrayList<LatLng>? = null
	private var dataRepository:DataRepository = DataRepository()

	/**
	 * Stays true until explore asks for location permission the first time; it is persisted so
	 * that request is made at most once across launches.
	 */
	private var appFreshOpen: Boolean = SharedPrefUtil.getBoolean(Constants.FIRST_TIME_LOCATION_PERMISSION_REQUEST_EXPLORE, true)

	/**
	 * Upper limit on the visible box area, read from preferences. At or above it no fetch is made
	 * and a warning toast is shown instead.
	 */
	var customAreaLimit:Int = SharedPrefUtil.getInt(Constants.MAX_BOUNDING_BOX_AREA_KEY)

	/**
	 * Module used for near-by fetches. Once it is taken from the selected menu item it keeps that
	 * value, and switchToOpenedRecordModule looks it up.
	 */
	var nearByRecordModuleID: Long? = null

	/**
	 * Runs in a fixed order: listen for camera touches, clear the map, turn off pagination,
	 * restart the colours and assign them, then fit the camera.
	 */
	fun init() {
		RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -init in RIQExplorePresenter called --->")
		ZMapsListener(mapUtil.zmapMap, (MainActivity.mainInstance as ZMapsListener.OnCameraTouchListener))
		mapUtil.clearMap(true)
		MainActivity.mainInstance.enablePagination(false)
		exploreColourUtil = ExploreColourUtil()
		// Each selected module takes the next colour in list order from the fresh colour util.
		assignModuleColours(exploreSelectedViewsList)
		fitCameraOnExploreModuleOpen()
	}

	/**
	 * Picks the module: the remembered nearByRecordModuleID if set, otherwise the selected menu
	 * item's id, which is then remembered. It then resolves a view for that module. Results go to
	 * mainPresenter as the callback, not to this class.
	 */
	fun fetchExploreNearByRecords(nearMeTargetLocation: Location, nearMeRadius: Int, radiusUnit: String) {
		val viewIDToUse: Long? = if (nearByRecordModuleID != null) {
			resolveNearbyViewId(nearByRecordModuleID!!)
		} else if (MainPresenter.selectedModMenuItem.mainMenuItemID != null) {
			nearByRecordModuleID = MainPresenter.selectedModMenuItem.mainMenuItemID!!
			resolveNearbyViewId(nearByRecordModuleID!!)
		} else {
			null
		}

		// If the module has no view, no request is made and allowCameraIdle is left unchanged.
		if (viewIDToUse == null) return

		// Camera-idle handling is switched off before the near-by request is sent.
		MainActivity.mainInstance.allowCameraIdle = false
		dataRepository.fetchNearMeRecords(
			callback = (MainActivity.mainPresenter as DataSource.GetNearMeRecordsWithRadiusCallBack),
			moduleId = nearByRecordModuleID!!,
			fromIndex = Constants.FROM_INDEX_COUNT,
			toIndex = Constants.TO_INDEX_COUNT_NEARME_RADIUS,
			viewId = viewIDToUse,
			srcLat = nearMeTargetLocation.latitude,
			srcLon = nearMeTargetLocation.longitude,
			radius = nearMeRadius,
			radiusUnit = radiusUnit,
			fetchType = Constants.FETCH_TYPE_NEAR_ME_WITH_RADIUS,
			viewFilterId = if (!MainActivity.mainPresenter.nearBySwitchesModule) {
				// The saved filter and the colour view apply only when the near-by search stays in
				// the current module; when nearBySwitchesModule is true, both are sent as null.
				MainPresenter.selectedSavedFilter?.filterID
			} else {
				null
			},
			colorViewId = if (!MainActivity.mainPresenter.nearBySwitchesModule) {
				MainActivity.colorViewsController.selectedColorView?.colorViewID
			} else {
				null
			}
		)
	}

	/**
	 * Returns null when the module has no views. Otherwise it returns the cached last-visited
	 * view, with 0 meaning nothing is cached, and falls back to the first view. For example, with
	 * views [11, 12] and cache 0 the result is 11; with cache 12 it is 12.
	 */
	private fun resolveNearbyViewId(moduleId: Long): Long? {
		val views = MainPresenter.viewsMetaPresenter.getViewsForModule(moduleId)
		if (views.isNullOrEmpty()) return null
		val cachedViewId = MainActivity.mainPresenter.getLastVisitedViewIDFromCache(moduleId)
		if (cachedViewId != 0L) return cachedViewId
		return views[0].viewId
	}

	/**
	 * True only when the id belongs to a custom module menu item and that module has at least one
	 * view. The first matching item decides the result; later items are not checked.
	 */
	fun canSwitchToRecordModule(moduleId: Long): Boolean {
		MainActivity.mainInstance.customModulesMainMenuItemArraylist.forEach {
			if (it.mainMenuItemID != null && it.mainMenuItemID == moduleId) {
				val views = MainPresenter.viewsMetaPresenter.getViewsForModule(moduleId)
				if (!views.isNullOrEmpty()) {
					return true
				}
				return false
			}
		}
		return false
	}

	/**
	 * Makes the near-by module the selected menu item: it hides Go To, clears the filter text,
	 * recomputes isDiary, refreshes the module menu and removes the lasso canvas. If no custom
	 * module item matches nearByRecordModuleID, it returns false and changes nothing.
	 */
	fun switchToOpenedRecordModule(): Boolean {
		val targetMainMenuItem = MainActivity.mainInstance.customModulesMainMenuItemArraylist.find {
			it.mainMenuItemID == nearByRecordModuleID
		} ?: return false

		MainActivity.mainInstance.goToSubmenuLayout.visibility = View.GONE
		MainActivity.mainInstance.filtersMenuTextView?.text = ""

		MainPresenter.selectedModMenuItem = targetMainMenuItem
		// isDiary is true only when the module maps to a default module id that equals the diary
		// id.
		MainActivity.isDiary = MainPresenter.modulesMetaPresenter.getDefModuleId(targetMainMenuItem.mainMenuItemID!!) != null &&
			MainPresenter.modulesMetaPresenter.getDefModuleId(targetMainMenuItem.mainMenuItemID!!) == Constants.DEF_MOD_ID_DIARY

		MainActivity.mainInstance.updateModuleMenu()
		MainActivity.lassoPresenter.removeDrawingCanvas()
		return true
	}

	/**
	 * When the selected module has no filters, a failure toast is shown and nothing opens.
	 */
	fun filterMenuLayoutOnClick(bundle: Bundle, fragmentManager: FragmentManager) {
		if(MainActivity.mainPresenter.getSelectedModuleFiltersIDList().size == 0) {
			ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_MODULES_FOUND)
			return
		}

		val riqExploreViewFragment = RIQExploreViewFragment()
		riqExploreViewFragment.arguments = bundle
		// The tag lookup keeps a second dialog from opening while one is already showing; the new
		// fragment is simply dropped in that case.
		if (fragmentManager.findFragmentByTag("RIQExploreViewFragment") == null) {
			riqExploreViewFragment.show(fragmentManager, "RIQExploreViewFragment")
		}
	}

	/**
	 * Overwrites the entries for the listed modules. Entries for modules that are no longer listed
	 * stay in the map.
	 */
	private fun assignModuleColours(modulesList: ArrayList<Long>) {
		for (moduleID:Long in modulesList) {
			moduleIDvsExploreMarker[moduleID] = getExploreMarkerForModule(moduleID, exploreColourUtil.getNextColour())
		}
	}

	/**
	 * markerChar comes from the first character of the module name. Every module shares the same
	 * two fixed selected-state drawables.
	 */
	fun getExploreMarkerForModule(moduleID: Long, colour: ColourIndexModel): ExploreMarker {
		val module = MainPresenter.modulesMetaPresenter.getModuleFor(moduleID)
		val moduleName = module?.moduleName
		val streetDrawableIcon: Int = exploreColourUtil.getStreetMarker(colour.colour)
		val satelliteDrawableIcon: Int = exploreColourUtil.getSatelliteMarker(colour.colour)
		val markerChar = moduleName?.first().toString()
		return ExploreMarker(moduleID, colour, streetDrawableIcon, satelliteDrawableIcon, R.drawable.marker_selected_dark, R.drawable.marker_selected_black, markerChar)
	}

	/**********************************[ Fit Camera IMPLEMENTATION ]***************************************************************/

	/**
	 * fitCameraOnExploreModuleOpen is called at every init() call
	 * fit the camera while switching to explore module,
	 * by using the last successful search BoundingBox data,
	 * if last success BoundingBox is null, move to the users current location
	 * or ask for the location permission once
	 *
	 * @see lastSuccessBounds
	 * @see init
	 */
	private fun fitCameraOnExploreModuleOpen() {
		// making oldCoordinate bounds null on every fresh entry to Explore
		oldCoordinateBounds = null
		// When entering explore with a pending long-press location, a pin is dropped there and
		// both the camera fit and the bounds update are skipped.
		if(MainActivity.mainInstance.switchToExploreModule) {
			RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - init in RIQExplorePresenter switchToExploreModule true --->")
			if(MainActivity.onLongPressLocation != null) {
				RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - init in RIQExplorePresenter switchToExploreModule add pin ${mapUtil.zmapMap.currentZoom.toInt()}--->")
				//adding the map marker from onLongPressLocation
				MainActivity.onLongPressLocation?.let {
					LongPressActionUtil.addPinMarkerOnMap(MainActivity.zmapMap, it, Constants.FROM_EXPLORE)
				}
				return
			}
			RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -fitCameraOnExploreModuleOpen --> explore to longpress --->")
		}
		// If the visible area is too large, the camera goes back to the last successful bounds, or
		// to the user's location when permission is held, or else permission is requested once. A
		// small enough view becomes lastSuccessBounds.
		val boundingBoxArray = AppUtil.getBoundingBox()
		// the visible area is too large to fetch, so move the camera to a smaller area first
		if(AppUtil.getBoundingBoxArea(boundingBoxArray) >= customAreaLimit) {
			RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -fitCameraOnExploreModuleOpen --> explore to longpress --->")
			if (lastSuccessBounds != null) {
				fitToLastSuccessBounds()
			}
			else if (AppUtil.checkLocationPermissions(MainActivity.mainInstance)) {
				MainActivity.mainInstance.curLocBtnAction()
			} else if (appFreshOpen) {
				ActivityCompat.requestPermissions(MainActivity.mainInstance, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
				// Both the field and the preference are cleared, so the request is not repeated in
				// this session or in later ones.
				appFreshOpen = false
				SharedPrefUtil.put(Constants.FIRST_TIME_LOCATION_PERMISSION_REQUEST_EXPLORE, false)
			}
		} else {
			// A view small enough to fetch counts as successful bounds even before any fetch has
			// run.
			updateLastSuccessBounds()
		}
	}

	/**
	 * Label rules: no custom modules gives SELECT; all modules selected gives ALL_MODULES; one
	 * module gives its name. Otherwise the label is the first module's name plus a count, so 3
	 * selected out of 5 shows the first name and "& 2 more". The count view is hidden first and
	 * shown only in that last case.
	 */
	fun updateFilterMenuText() {
		MainActivity.mainInstance.exploreModulesSelectedCountTV?.visibility = View.GONE
		if (MainActivity.mainPresenter.getCustomModulesMenuIDList().size == 0) {
			MainActivity.mainInstance.filtersMenuTextView?.text = RIQStringsConstants.instance.SELECT
		}
		else if (exploreSelectedViewsList.size == MainActivity.mainPresenter.getCustomModulesMenuIDList().size){
			MainActivity.mainInstance.filtersMenuTextView?.text = RIQStringsConstants.instance.ALL_MODULES
		}
		else if (exploreSelectedViewsList.size == 1) {
			val module_MODULE = MainPresenter.modulesMetaPresenter.getModuleFor(exploreSelectedViewsList[0])
			MainActivity.mainInstance.filtersMenuTextView?.text = "${module_MODULE?.moduleName}"
		}
		else {
			MainActivity.mainInstance.exploreModulesSelectedCountTV?.visibility = View.VISIBLE
			val textToSet = RIQStringsConstants.instance.AMPERSAND + " " + (exploreSelectedViewsList.size - 1).toString() + " " + RIQStringsConstants.instance.MORE
			MainActivity.mainInstance.exploreModulesSelectedCountTV?.text = textToSet

			val module_MODULE = MainPresenter.modulesMetaPresenter.getModuleFor(exploreSelectedViewsList[0])
			MainActivity.mainInstance.filtersMenuTextView?.text = "${module_MODULE?.moduleName}"
		}
	}

	/**
	 * Fit to [lastSuccessBounds] coordinates
	 *
	 * @see updateLastSuccessBounds
	 */
	private fun fitToLastSuccessBounds() {
		// Needs lastSuccessBounds with all four coordinates set; callers check it is non-null
		// before calling.
		mapUtil.fitToBounds(lastSuccessBounds!!.max_lat!!, lastSuccessBounds!!.max_lon!!, lastSuccessBounds!!.min_lat!!, lastSuccessBounds!!.min_lon!!)
	}

	/**
	 * Sets the explore peek height and bottom margin and shows only the Go To submenu. In the
	 * collapsed state it also rounds the submenu's bottom corners and hides the divider.
	 */
	fun updateSubMenuVisibility() {
		MainActivity.mainInstance.setBottomSheetPeekHeight(MainActivity.mainInstance.resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_explore).toInt())
		MainActivity.mainInstance.setBottomSheetBottomMargin(MainActivity.mainInstance.resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
		MainActivity.mainInstance.crmModulesSubmenuLayout.visibility = View.GONE
		MainActivity.mainInstance.calendarSubmenuLayout.visibility = View.GONE
		MainActivity.mainInstance.goToSubmenuLayout.visibility = View.VISIBLE
		MainActivity.mainInstance.bottomsheetMenuLayout.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_bg_icon_corner_radius_top)
		MainActivity.mainInstance.modulesMenuLayout?.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_bg_blue_bottom)
		// 4 = collapsed
		if(MainActivity.bottomSheetBehavior?.state == 4) {
			MainActivity.mainInstance.bottomsheetSubmenuFrame.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_bg_icon_corner_radius_bottom)
			MainActivity.mainInstance.goToSubmenuContainer.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_bg_icon_corner_radius_bottom)
			MainActivity.mainInstance.bottomsheetSubmenuDivider.visibility = View.GONE
		}
	}

	/**
	 * For each record with coordinates, builds a marker titled "moduleId_recordId"; for example,
	 * module 7 and record 42 give "7_42". Icons and the letter come from moduleIDvsExploreMarker.
	 * Records missing lat or lon are logged and skipped.
	 */
	private fun loadGroupMarkers() {
		val listOfZMarkers = ArrayList<ZMarker>()
		MainActivity.mainPresenter.getRecordsListing().forEach { newRecord->
			if(newRecord.lat != null && newRecord.lon != null) {
				val moduleID = newRecord.moduleId
				val streetDrawableIcon: Int? = moduleIDvsExploreMarker[moduleID]?.streetIcon
				val satelliteDrawableIcon: Int? = moduleIDvsExploreMarker[moduleID]?.satelliteIcon
				val markerChar: String? = moduleIDvsExploreMarker[moduleID]?.markerChar
				val markerID = "${moduleID}_${newRecord.recordID}"

				val markerTitle = markerID
				val lat = newRecord.lat!!
				val lon = newRecord.lon!!

				val zMarker = ZMarker(markerTitle, lat, lon)
				setMarkerIconBasedOnMapStyle(zMarker, streetDrawableIcon, satelliteDrawableIcon)
				zMarker.setMarkerText(markerChar)
				zMarker.setMarkerTextSize(10)
				zMarker.setMarkerTextColor("#FFFFFF")
				zMarker.setMarkerSize(MainActivity.mainInstance.resources.getDimension(R.dimen.marker_size_dimens).toInt())
				zMarker.setSnippet(newRecord.recordName)
				listOfZMarkers.add(zMarker)

				// Each marker is added to the map one at a time as it is built.
				mapUtil.addMarker(zMarker, false)
			} else RouteIQLogger.log(0, "RIQ_NULL_WARNING","<--- ${MainActivity.TAG} newRecord.lat is null  && newRecord.lon is null --->")
		}
		// Replaces the activity's marker list; showToastForRecordsMoreThanRecordLimit counts this
		// list.
		MainActivity.mainInstance.markersList = listOfZMarkers
	}

	/**
	 * Reapplies the selected icon to every selected record whose marker is still on the map and
	 * adds that marker again. Records whose marker is gone are skipped.
	 */
	fun reloadExploreMarkersOnMap() {
		MainActivity.mainInstance.selectedRecordsArrayList.forEach {
			if(MainActivity.zmapMap.getMarker("${it.moduleId}_${it.recordID}") != null) {
				val recordMarker = MainActivity.zmapMap.getMarker("${it.moduleId}_${it.recordID}")
				setSelectedMarkerIconBasedOnMapStyle(recordMarker!!)
				MainActivity.zmapMap.addMarker(recordMarker, false)
			}
		}
	}

	/**
	 * Only ROADMAP and TERRAIN set an icon, with TERRAIN using the satellite icon. Any other style
	 * leaves the marker's current icon unchanged.
	 */
	fun setMarkerIconBasedOnMapStyle(marker: ZMarker, streetIcon: Int?, satelliteIcon: Int?) {
		when(mapUtil.getGMapStyle()) {

			com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP.value -> {
				marker.setIcon(streetIcon, ZMarker.ZMarkerIconType.Drawable)
			}

			com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.TERRAIN.value -> {
				marker.setIcon(satelliteIcon, ZMarker.ZMarkerIconType.Drawable)
			}
		}
	}

	/**
	 * Uses the same style rule as setMarkerIconBasedOnMapStyle, but with the fixed selected-state
	 * drawables.
	 */
	fun setSelectedMarkerIconBasedOnMapStyle(zMarker: ZMarker) {
		when(mapUtil.getGMapStyle()) {

			com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP.value -> {
				zMarker.setIcon(R.drawable.marker_selected_dark, ZMarker.ZMarkerIconType.Drawable)
			}

			com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.TERRAIN.value -> {
				zMarker.setIcon(R.drawable.marker_selected_black, ZMarker.ZMarkerIconType.Drawable)
			}
		}
	}

	/**
	 * First re-adds the markers already in the lasso collection, then adds the given markers to
	 * that collection with the selected group icon for the current style. Any other style adds
	 * nothing new.
	 */
	fun addSelectedMarkerBasedOnMapStyle(markers: ArrayList<ZMarker>) {
		val lassoMarkers = mapUtil.zmapMap.getMarkersWithinMarkerCollection(Constants.LASSO_MARKERS_LIST)
		if(lassoMarkers != null) {
			mapUtil.zmapMap.addMarkers(lassoMarkers, false)
		}
		when(mapUtil.getGMapStyle()) {

			com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP.value -> {
				mapUtil.addMarkers(Constants.LASSO_MARKERS_LIST, markers, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP, R.drawable.marker_selected_dark, ZMarker.ZMarkerIconType.Drawable), false)
			}

			com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.TERRAIN.value -> {
				mapUtil.addMarkers(Constants.LASSO_MARKERS_LIST, markers, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP, R.drawable.marker_selected_black, ZMarker.ZMarkerIconType.Drawable), false)
			}
		}
	}



	/**
	 * Hides both submenus and restores the rounded backgrounds. Unlike updateSubMenuVisibility, it
	 * leaves the peek height and the Go To submenu alone.
	 */
	fun updatePeekHeightAndSubmenu() {
		MainActivity.mainInstance.crmModulesSubmenuLayout.visibility = View.GONE
		MainActivity.mainInstance.calendarSubmenuLayout.visibility = View.GONE
		// changing bg drawables to corner radius
		MainActivity.mainInstance.bottomsheetMenuLayout.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_bg_icon_corner_radius_top)
		MainActivity.mainInstance.modulesMenuLayout.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_bg_blue_bottom)
		MainActivity.mainInstance.bottomsheetSubmenuFrame.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_bg_icon_corner_radius_bottom)
	}

	/**
	 * Leaves selection mode. It clears the list selection and select-all, restores each module's
	 * icons on the selected markers, clears the selection lists, re-enables camera idle, returns
	 * to lastSuccessBounds and removes the lasso shape.
	 */
	fun closeIconOnClick() {
		MainActivity.mainPresenter.listFragment?.riqRecordsPresenter?.clearSelection()
		MainActivity.mainInstance.interChangeSelectAllFabColors(false)
		MainActivity.mainInstance.isSelectAllBtnClicked = false
		// Icons are restored before selectedRecordsArrayList is cleared further down, because the
		// markers are found through that list.
		if(MainActivity.mainInstance.selectedRecordsArrayList.size != 0) {
			MainActivity.mainInstance.enableNearPaginationCountVisibility(true)

			// resetting selected markers to deselected color
			val listOfUpdatedMarkers = ArrayList<ZMarker>()
			for (record in MainActivity.mainInstance.selectedRecordsArrayList) {
				val marker = mapUtil.getMarker("${record.moduleId}_${record.recordID}")
				if (marker != null) {
					listOfUpdatedMarkers.add(marker)

					val moduleID = record.moduleId
					val streetDrawableIcon: Int? = moduleIDvsExploreMarker[moduleID]?.streetIcon
					val satelliteDrawableIcon: Int? = moduleIDvsExploreMarker[moduleID]?.satelliteIcon
					setMarkerIconBasedOnMapStyle(marker, streetDrawableIcon, satelliteDrawableIcon)
				}
			}
			// Icons were set on each marker object above; this call pushes the whole batch to the
			// map.
			mapUtil.updateMarkerIcons(listOfUpdatedMarkers, ZMarkersOption(ZMarkersOption.ZMarkerType.GROUP))
		}
		MainActivity.mainInstance.selectedMarkersFromSelectallBtn.clear()

		MainActivity.lassoPresenter.isLasso = false
		MainActivity.mainInstance.selectedRecordsArrayList.clear()
		MainActivity.mainInstance.goToSubmenuLayout.visibility = View.VISIBLE
		MainActivity.mainInstance.allowCameraIdle = true
		// The camera moves and the bottom sheet goes back to oldBottomSheetState only when saved
		// bounds exist.
		lastSuccessBounds?.let {
			mapUtil.fitToBounds(it.max_lat!!, it.max_lon!!, it.min_lat!!, it.min_lon!!, null, true)
			MainActivity.bottomSheetBehavior?.state = MainActivity.explorePresenter.oldBottomSheetState
		}
		MainActivity.lassoPresenter.removeDrawnShapeFromZmap()
		if(MainActivity.mainInstance.ignoreAreaChangeForExplore) {
			MainActivity.lassoPresenter.removeDrawingCanvas()
			MainActivity.mainInstance.allowCameraIdle = true
		}

		// After coming from the routes fragment, the map is cleared, ignoreAreaChangeForExplore is
		// set and the camera goes back to the last successful bounds.
		if(MainActivity.mainInstance.isFromRoutesFrgmnt) {
			mapUtil.clearMap(true)
			MainActivity.mainInstance.ignoreAreaChangeForExplore = true
			if (lastSuccessBounds != null) {
				fitToLastSuccessBounds()
			}
		}
	}

	/**************************************[ FETCH EXPLORE RECORDS API IMPLEMENTATION ]**********************************************/

	/**
	 * FETCHING EXPLORE RECORDS
	 *
	 *  1) records are fetched only when the area of the bounding box is less than [customAreaLimit],
	 *     otherwise a warning toast with the area limit is shown
	 *  2) unless [ignoreBBoxAreaChange] is set, the bounding box must have changed since the last fetch
	 *
	 */

	fun fetchExplore(ignoreBBoxAreaChange: Boolean = false) {
		// Clears the view field lists, disables module and filter views and API-triggering clicks,
		// and suppresses list layout up front. List layout is unsuppressed again on every path,
		// whether in a branch below or in a fetch callback.
		MainPresenter.viewsMetaPresenter.fieldsListForViews.clear()
		MainActivity.mainInstance.isModuleAndFiltersViewEnabled(false)
		MainActivity.mainPresenter.toggleClickOnAPICall(false)
		RIQRecordsListFragment.recordsRecyclerView?.suppressLayout(true)


		val coordinateBounds = AppUtil.getBoundingBox()
		boundingBoxJSONObject = AppUtil.convertCoordinateBoundsToBBoxJsonObj(coordinateBounds)
		val currentBoundingBoxArea = AppUtil.getBoundingBoxArea(coordinateBounds)

		// The first call after entry (null bounds) or a call with ignoreBBoxAreaChange counts as
		// changed; otherwise AppUtil.checkAreaChange compares against the previous box.
		val isAnyBoundingBoxCoordinatesChanged = if (oldCoordinateBounds == null || ignoreBBoxAreaChange) {
			true
		} else {
			//checking if any bounding box coordinates changed before making the fetch call
			AppUtil.checkAreaChange(coordinateBounds, oldCoordinateBounds!!)
		}

		// There are three outcomes. A small box that moved is fetched. A box that is too large
		// shows the limit toast and resets flags. A small box that did not move resets flags
		// without fetching. The too-large check ignores movement, so an oversized view warns on
		// every call.
		if (currentBoundingBoxArea < customAreaLimit && isAnyBoundingBoxCoordinatesChanged) {
			oldCoordinateBounds = coordinateBounds
			MainActivity.mainInstance.showProgressBar()
			// marker clicks are ignored while the records are being fetched
			ZMapsListener(mapUtil.zmapMap, ZMapsListener.OnMarkerClickListener { map: ZMap?, marker: ZMarker ->
			})
			MainActivity.mainInstance.enablePagination(false)
			MainActivity.mainInstance.enableNearPaginationCountVisibility(false)
			dataRepository.fetchExploreRecords(this, boundingBoxJSONObject, exploreSelectedViewsList)
		} else if (currentBoundingBoxArea >= customAreaLimit) {
			oldCoordinateBounds = coordinateBounds
			// The unit follows MainActivity.nearMeUnit; any value other than km shows the limit in
			// miles.
			if(MainActivity.nearMeUnit == Constants.km) {
				ToastUtil.displayWarningMessage(RIQStringsConstants.instance.getMessage(
					RIQStringsConstants.instance.AREA_LIMIT_KM,arrayOf("${getBoundingBoxAreaLimit(Constants.km)}","${RIQStringsConstants.instance.KM}"))
				)
			}
			else {
				ToastUtil.displayWarningMessage(RIQStringsConstants.instance.getMessage(
					RIQStringsConstants.instance.AREA_LIMIT_MI,arrayOf("${getBoundingBoxAreaLimit(Constants.MILE)}","${RIQStringsConstants.instance.MI}"))
				)
			}
			MainActivity.mainInstance.hideProgressBar()
			MainActivity.mainPresenter.toggleClickOnAPICall(true)
			RIQRecordsListFragment.recordsRecyclerView?.suppressLayout(false)
			MainActivity.mainInstance.allowCameraIdle = true
			MainActivity.mainInstance.ignoreAreaChangeForExplore = false
			ZMapsListener(mapUtil.zmapMap, MainActivity.mainInstance as ZMapsListener.OnMarkerClickListener)
		}
		else {
			// When the box has not changed, API-triggering clicks come back only if
			// ignoreAreaChangeForExplore was false.
			MainActivity.mainPresenter.toggleClickOnAPICall(!MainActivity.mainInstance.ignoreAreaChangeForExplore)
			RIQRecordsListFragment.recordsRecyclerView?.suppressLayout(false)
			MainActivity.mainInstance.allowCameraIdle = true
			MainActivity.mainInstance.ignoreAreaChangeForExplore = false
			ZMapsListener(mapUtil.zmapMap, MainActivity.mainInstance as ZMapsListener.OnMarkerClickListener)
		}
	}

	/**
	 * fetch explore records success callback
	 * update current new bounds
	 * clear the current records and markers present on the map
	 * create new set of markers for all the records received from API call
	 * and add them to the map
	 *
	 * @param paginationTokenInfo_exploreAPIResponseList -> result of [Pair<PaginationTokenInfo?, ArrayList<Records>>]
	 * @see PaginationTokenInfo
	 * @see Records
	 */
	override fun fetchExploreRecordsSuccessCallback(paginationTokenInfo_exploreAPIResponseList: Pair<PaginationTokenInfo?, ArrayList<Records>>) {
		// The order matters: bounds are saved, then the map and the listing are replaced, then
		// selections are cleared before markers are built. The record-limit toast counts
		// markersList, so it must run after loadGroupMarkers.
		val exploreAPIResponseList = paginationTokenInfo_exploreAPIResponseList.second
		val totalRecordsCount = exploreAPIResponseList.size
		RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -fetchExploreRecordsSuccessCallback () exploreAPIResponseList size: $totalRecordsCount --->")
		updateLastSuccessBounds()

		MainActivity.mainInstance.clearMap()
		// add all the returned exploreAPIResponseList to recordsListing in MainPresenter Class
		MainActivity.mainPresenter.getRecordsListing().clear()
		MainActivity.mainPresenter.setRecordsListing(exploreAPIResponseList)

		clearSelectedRecords()
		loadGroupMarkers()
		MainActivity.mainPresenter.loadingListFragment()
		MainActivity.mainInstance.hideProgressBar()

		MainActivity.mainPresenter.toggleClickOnAPICall(true)
		RIQRecordsListFragment.recordsRecyclerView?.suppressLayout(false)
		MainActivity.mainInstance.allowCameraIdle = true
		MainActivity.mainInstance.ignoreAreaChangeForExplore = false
		showToastForRecordsMoreThanRecordLimit()
		MainActivity.mainInstance.updatePageNearMeCountTextView(exploreAPIResponseList.size.toString())

		// The count is made visible only for a non-empty result; it was hidden when the fetch
		// started.
		if(exploreAPIResponseList.size > 0) {
			MainActivity.mainInstance.enableNearPaginationCountVisibility(true)
		}
		// show the Go To submenu in Explore view
		MainActivity.mainInstance.goToSubmenuLayout.visibility = View.VISIBLE
		ZMapsListener(mapUtil.zmapMap, MainActivity.mainInstance as ZMapsListener.OnMarkerClickListener)
	}

	/**
	 * Leaves the map, the records and lastSuccessBounds as they were. oldCoordinateBounds was
	 * already updated, so the same unmoved view is not fetched again unless ignoreBBoxAreaChange
	 * is passed.
	 */
	override fun fetchExploreRecordsFailureCallback(errorCodes: ApiErrorCodes) {
		RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG -fetchExploreRecordsFailureCallback () apiErrorCode >  ${errorCodes.description}--->")
		MainActivity.mainInstance.hideProgressBar()
		MainActivity.mainInstance.isModuleAndFiltersViewEnabled(true)
		MainActivity.mainPresenter.toggleClickOnAPICall(true)
		RIQRecordsListFragment.recordsRecyclerView?.suppressLayout(false)
		ZMapsListener(mapUtil.zmapMap, MainActivity.mainInstance as ZMapsListener.OnMarkerClickListener)
	}

	/**
	 * getting area limit in required unit to show warning toast
	 * @return required areaLimit to display
	 * @see fetchExplore
	 */
	private fun getBoundingBoxAreaLimit(distanceUnit:String): String {
		// For km, integer division truncates: a limit of 5500 shows "5". For miles, the limit is
		// divided by 1609.34 and truncated to one decimal: 5000 gives 3.1068, then 31, then "3.1".
		if(distanceUnit == Constants.km) {
			return "${customAreaLimit/1000}"
		} else {
			val valueInMiles = customAreaLimit / 1609.34
			val approx = ((valueInMiles * 10).toInt()) / 10.0
			return "${approx}"
		}
	}

	/**
	 * Uses the cached list when one is stored. If its first module no longer resolves to a module
	 * with a defaultModuleID, the list is replaced by the first EXPLORE_SELECTED_MODULES_LIMIT ids
	 * of moduleIdList; for example, [a, b, c, d] with a limit of 3 gives [a, b, c].
	 */
	fun defaultExploreViewsSelection() {
		if(SharedPrefUtil.getString(Constants.LAST_SELECTED_EXPLORE_VIEW_MODULES) != null) {
			exploreSelectedViewsList = GsonPreferenceUtil.getArrayListOfLong(Constants.LAST_SELECTED_EXPLORE_VIEW_MODULES)
			//making sure selected module from cache still exists
			val module = MainPresenter.modulesMetaPresenter.getModuleFor(exploreSelectedViewsList[0])
			if(module?.defaultModuleID == null) {
				exploreSelectedViewsList.clear()
				for (i in 0..MainActivity.mainInstance.moduleIdList.size-1) {
					if ((i < Constants.EXPLORE_SELECTED_MODULES_LIMIT)) {
						exploreSelectedViewsList.add(MainActivity.mainInstance.moduleIdList[i])
					}
				}
			}
		} else {
			// This branch appends to whatever the list already holds.
			for(i in 0..MainActivity.mainInstance.moduleIdList.size-1) {
				if(i < Constants.EXPLORE_SELECTED_MODULES_LIMIT) {
					exploreSelectedViewsList.add(MainActivity.mainInstance.moduleIdList[i])
				}
			}
		}
	}

	/**
	 * Enables the Go To button before opening global search in Go To mode.
	 */
	fun gotoClickAction() {
		MainActivity.mainInstance.goToButton.isEnabled = true
		MainActivity.mainPresenter.globalSearchController.openGlobalSearchForGoTo()
	}

	private fun updateLastSuccessBounds() {
		// Saves the current visible map bounds, not the bounds that were sent in the request.
		lastSuccessBounds = mapUtil.getCurrentBounds()
	}

	/**
	 * Warns when the number of markers, meaning records with coordinates rather than all returned
	 * records, reaches the limit. The warning names the module when only one is selected.
	 */
	fun  showToastForRecordsMoreThanRecordLimit() {
		//Display toast for number of records more than [EXPLORE_MAX_RECORDS_LIMIT]
		if (MainActivity.mainInstance.markersList?.size!! >= Constants.EXPLORE_MAX_RECORDS_LIMIT) {
				if(exploreSelectedViewsList.size == 1) {
					val module = MainPresenter.modulesMetaPresenter.getModuleFor(exploreSelectedViewsList[0])
					ToastUtil.displayWarningMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EXPLORE_MAX_RECORDS_LIMIT_SINGLE_MODULE,
						arrayOf("${Constants.EXPLORE_MAX_RECORDS_LIMIT}", module?.moduleName!!)))
				}
				else {
					ToastUtil.displayWarningMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.EXPLORE_MAX_RECORDS_LIMIT_MULTIPLE_MODULES
						,arrayOf("${Constants.EXPLORE_MAX_RECORDS_LIMIT}")))
				}
		}
	}

	/**
	 * Clears three selection lists: the activity's, the list fragment presenter's and the lasso's
	 * module markers. It runs before the new markers are built.
	 */
	private fun clearSelectedRecords() {
		MainActivity.mainInstance.selectedRecordsArrayList.clear()
		MainActivity.mainPresenter.listFragment?.riqRecordsPresenter?.selectedRecordsList?.clear()
		MainActivity.lassoPresenter.lassoSelectedModulesMarkersArrayList.clear()
	}
}
