package com.zoho.riq.main.presenter

import android.location.Location
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.MainActivity.Companion.bottomSheetBehavior
import com.zoho.riq.main.view.MainActivity.Companion.colorViewsController
import com.zoho.riq.main.view.MainActivity.Companion.explorePresenter
import com.zoho.riq.main.view.MainActivity.Companion.isLongPress
import com.zoho.riq.main.view.MainActivity.Companion.isNearby
import com.zoho.riq.main.view.MainActivity.Companion.mainInstance
import com.zoho.riq.main.view.MainActivity.Companion.mapUtil
import com.zoho.riq.main.view.MainActivity.Companion.nearMe
import com.zoho.riq.main.view.MainActivity.Companion.nearMeUnit
import com.zoho.riq.main.view.MainActivity.Companion.onNearByMapActionLocation
import com.zoho.riq.main.view.MainActivity.Companion.zmapMap
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.main.view.SubMenuButtonType
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.LongPressActionUtil
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RouteIQLogger

/**
 * Presenter for the main screen; it receives the data, meta and map-permission callbacks. The
 * near-me and nearby results flow through fetchNearMeRecordsWithRadiusSuccessCallBack into
 * drawing, bounds and map fitting.
 */
class MainPresenter: MainPresenterView , PortalsPresenter.CallBack, ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack,
    DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack, DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack, DataSource.GetDistanceUnitCallBack,
    DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack, DataSource.GetPlanCallBack,  DataSource.DeleteRouteCallback
    ,  DataSource.ZCRMUserCheckCallback,DataSource.GetDiaryPolylineCallback,ZMapsPermissionListener,DataSource.GetRecordDetailsCallBack,
    DataSource.GetSavedFiltersCallback {
    companion object
    {
        // Must be set before drawNearMeBounds runs with a non-empty list and no colour view
        // selected, or reading it throws.
        lateinit var selectedModMenuItem: MainMenuItem
    }
    private lateinit var TAG : String;
    private var isRecordsFetching : Boolean = false
     var listFragment: RIQRecordsListFragment?= null
     var detailsFragment: RIQRecordDetailsFragment?= null
    private var nearMeSelectedRadius: Double = 0.0
    private var nearByBound: ZMapsShape? = null
    private var nearMeBound: ZMapsShape? = null
    private var nearMeTargetLocation: Location? = null
    private var nearByTargetMarker: ZMarker? = null
    private var nearMeList: List<Location>? = null
    private var nearBySwitchesModule : Boolean = false
    private var nearByFetchedCallBack: RIQRecordDetailsPresenter.NearByFetchedCallBack? = null
    // True only while the nearby callback has already fired ahead of drawing, so
    // addNearMeOrNearByBounds does not fire it a second time.
    private var isNearbyCallbackAlreadyFiredBeforeDraw: Boolean = false
    private var isPaginationClickEnabled: Boolean = false

    private lateinit var mainActivity: MainActivity
    private lateinit var recordsListing: ArrayList<Records>
    private lateinit var nearby_recordsListing: ArrayList<Records>
    private lateinit var nearme_recordsListing: ArrayList<Records>


    override fun fetchNearMeRecordsWithRadiusSuccessCallBack(moduleId:Long?,recordsListing: ArrayList<Records>) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - NearBy fetchNearMeRecordsWithRadiusSuccessCallBack --- called -${recordsListing.size}--->")
        mainActivity.nearMeText = AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit!!)
        mainActivity.nearMe!!.changeState(
            AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit!!),
            SubMenuButtonType.NORMAL,true
        )
        mainActivity.disableSortButton(true)
        //update record count near me
        mainInstance.updatePageNearMeCountTextView(recordsListing.size.toString())
        mainActivity.nearmeToolbarRadiusLayout.isClickable = true
        if (isNearby) nearby_recordsListing = recordsListing else nearme_recordsListing = recordsListing
        // The old list object is emptied, so anything else still holding it sees it empty. A copy
        // is stored so that later edits do not touch nearby_recordsListing or
        // nearme_recordsListing, which keep the passed list.
        this.recordsListing.clear()
        this.recordsListing = ArrayList(recordsListing)
        notifyRecordListingFragment("")
        toggleClickOnAPICall(true)
        if(mainActivity.nearme_clicked == false)
            mainActivity.selectOrUnselectSubmenuButton(mainActivity.nearme_button_layout as View, true)
        mainInstance.setBottomSheetBottomMargin(0)
        // This is requested before drawing because fitToNearMeBounds picks its bottom padding from
        // the sheet state. In states other than collapsed or half expanded it fits nothing.
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        // If switching to the opened record's module fails, the flag drops and the results are
        // shown in the normal list.
        if (this.nearBySwitchesModule && !explorePresenter.switchToOpenedRecordModule()) this.nearBySwitchesModule = false
        // The value is captured here because the field is cleared at the end, after the
        // switched-module list has loaded.
        val nearBySwitchesModule = this.nearBySwitchesModule
        if (!nearBySwitchesModule) showNearMeListFragment()

        // When the module switches or the details came from search, the caller is notified before
        // drawing. The flag stops the draw step from notifying again, and finally resets it even
        // if drawing throws.
        isNearbyCallbackAlreadyFiredBeforeDraw = false
        if (nearBySwitchesModule || detailsFragment?.openedFromSearch == true) {
            if (isNearby) {
                val cb = nearByFetchedCallBack
                if (cb != null) {
                    isNearbyCallbackAlreadyFiredBeforeDraw = true
                    cb.nearbyFetchedSuccess()
                    nearByFetchedCallBack = null
                }
            }
        }

        try {
            drawNearMeBounds(recordsListing)
        } finally {
            isNearbyCallbackAlreadyFiredBeforeDraw = false
        }

        // Drawing clears the map first, so the nearby centre pin is re-added if its marker id is
        // no longer found.
        if (isNearby) {
            val pinId = nearByTargetMarker?.getMarkerId()
            val markerStillPresent = pinId != null && zmapMap.getMarker(pinId) != null
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - nearby centre pin present after draw: $markerStillPresent (id=$pinId) --->")
            if (nearByTargetMarker != null && !markerStillPresent) {
                mapUtil.addNearMeOrNearByTargetMarker()
            }
        }

        if(nearBySwitchesModule){
            loadNearbyListFragmentForSwitchedModule()
            this.nearBySwitchesModule = false
        }

        mainActivity.nearMeText = AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit!!)
        mainActivity.nearMe!!.changeState(AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit!!), SubMenuButtonType.NORMAL,true)
        mainActivity.disableSortButton(true)
        mainInstance.nearme_clicked = true
        if(isSelectedModuleExplore() == true) explorePresenter.switchToOpenedRecordModule()
        isRecordsFetching = false
        RIQBannerUtil.hideOnDemandGeocodeBanner()
        RIQBannerUtil.checkRecordsForNonMappable(recordsListing)

        // When a color view is selected, refresh its submenu label, records and criteria list for the near-me results.
        if (MainActivity.colorViewsController.selectedColorView != null) {
            mainActivity.colorview_submenu_button_tv?.text = MainActivity.colorViewsController.selectedColorView?.colorViewName
            mainActivity.colorview_submenu?.changeState(MainActivity.colorViewsController.selectedColorView?.colorViewName
                ?: "",SubMenuButtonType.NORMAL,false)

            listFragment?.riqRecordsPresenter?.clearSelection()
            colorViewsController.setupUiActions()
            colorViewsController.closeCriteriaListFragment()
            colorViewsController.colorviewRecords.clear()
            colorViewsController.colorviewRecords.addAll(recordsListing)
            mainActivity.selectedRecordsArrayList.clear()
            showNearMeListFragment()
            colorViewsController.showOrHideCriteriaPageProgressBar(false)
            colorViewsController.fromColorviewItemClick = false
        }

        mainActivity.hideProgressBar()
    }

    override fun fetchNearMeRecordsWithRadiusFailureCallBack(apiErrorCode: ApiErrorCodes) {
        nearBySwitchesModule = false
        mainActivity.hideProgressBar()
        RouteIQLogger.log(0, "TEMP_LOGS","<--- $TAG -NearBy  fetchNearMeRecordsWithRadiusFailureCallBack method--->updateSubMenuVisibilty called in MP --->")
        toggleClickOnAPICall(true)
        mainActivity.nearmeToolbarRadiusLayout.isClickable = true
        // The list for the current mode is cleared before isNearby is reset below, because that
        // reset changes which list this would pick.
        if (isNearby) nearby_recordsListing.clear() else nearme_recordsListing.clear()
        mainActivity.disableSortButton(false)
        nearMe = false
        isNearby = false
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - NearBy fetchNearMeRecordsWithRadiusFailureCallBack> ErrorCode > $apiErrorCode--->")
    }

    /**
     * Adds the given bounds shape back to the map, if there is one.
     */
    private fun reAddNearbyShape(shape: ZMapsShape?) {
        // A null shape has nothing to re-add.
        if (shape == null) return
        zmapMap.addShape(shape)
    }

    /**
     * Removes the given bounds shape from the map, if it has an id.
     */
    private fun removeNearbyShape(shape: ZMapsShape?) {
        // A shape without an id cannot be removed and is skipped.
        shape?.zMapsShapeId?.let { zmapMap.removeShape(it) }
    }

    /**
     * Clears both near me and near by bounds.
     */
    fun clearNearbyBounds() {
        removeNearbyShape(nearByBound)
        removeNearbyShape(nearMeBound)
        // The fields are dropped so later removals do not target ids already taken off the map.
        nearByBound = null
        nearMeBound = null
    }

    fun drawNearMeBounds(nearMeListing: ArrayList<Records>) {
            isPaginationClickEnabled = true
            // The map is cleared before markers are loaded, so results from an earlier search are
            // not left showing.
            mainActivity.clearMap(true)
            if (nearMeListing.size > 0) {
                RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - Near if drawNearMeBounds>  --->")
                if (colorViewsController.selectedColorView != null) {
                    colorViewsController.groupRecordsByCriteria(nearMeListing)
                    colorViewsController.loadColorviewMarkers(nearMeListing,true)
                }
                else {
                    mainActivity.loadGroupMarkers(selectedModMenuItem.mainMenuItemID, nearMeListing)
                }
                mainActivity.enableNearPaginationCountVisibility(true)
            } else {
                RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - Near else drawNearMeBounds>  --->")
                if (isNearby) nearby_recordsListing.clear() else nearme_recordsListing.clear()
                mainActivity.enableNearPaginationCountVisibility(false)
                mapUtil.addNearMeOrNearByTargetMarker()
            }
            //update near me outline bounds
            addNearMeOrNearByBounds()
            //fit the map according to bounds
            fitToNearMeBounds()
        RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - LPP  drawNearMeBounds> isLongPress - onback  ${isLongPress}--->")

        mainInstance.horizontalProgressBar?.visibility = View.GONE
        // On a long press with the details fragment showing, close it so the nearby results are shown

        if(isLongPress && mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
            nearMe = true
            RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - LPP  drawNearMeBounds> isLongPress - onback  --->")
            detailsFragment?.closeForLongPressNearby()
        }


    }

    /**
     * Add near me or near by bounds to the map
     */
    private fun addNearMeOrNearByBounds() {
        RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - LPP  addNearMeOrNearByBounds>  --->")
        if (isNearby) {
            // The previous circle is removed before it is replaced, or outlines from earlier
            // searches would build up.
            removeNearbyShape(nearByBound)
            nearByBound = getSeparateNearByBounds()
            // Fire the callback unless it already fired before drawing
            if (!isNearbyCallbackAlreadyFiredBeforeDraw) {
                nearByFetchedCallBack?.nearbyFetchedSuccess()
                nearByFetchedCallBack = null
            }
            // In nearby mode the near-me bound is left as it was.
            return
        }
        RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - Near else drawNearMeBounds>  --->")
        removeNearbyShape(nearMeBound)
        nearMeBound = getSeparateNearByBounds()
    }

     /**
     * Get separate near by bounds for the current module
     */
    private fun getSeparateNearByBounds(): ZMapsShape {
        // nearMeTargetLocation must be set before this runs, or it throws. The radius is
        // nearMeSelectedRadius, which starts at 0.0 until it is assigned.
        val shape = ZMapsShape(Constants.NEAR_ME_BOUNDS, nearMeTargetLocation!!.latitude, nearMeTargetLocation!!.longitude, nearMeSelectedRadius)
        shape.strokeWidth = 0f
        shape.strokeColor = mainActivity.getColor(R.color.riqNearMeBoundsColor)
        shape.isFill = true
        shape.fillColor = mainActivity.getColor(R.color.riqNearMeBoundsColor)
        shape.opacity = 0
        // The shape is added here; callers only store it.
        zmapMap.addShape(shape)
        return shape
    }

    /**
     * Move map position to fit the near me bounds
     */
    fun fitToNearMeBounds() {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - LPP fitToNearMeBounds>  --->")
        // Left, top and right use the medium padding. The peek height stays as the bottom padding
        // only when the sheet is collapsed without the criteria list.
        val padding = BoundingBoxPadding(
            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), bottomSheetBehavior!!.peekHeight
        )
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - LPP fitToNearMeBounds> ${isNearby && nearByBound != null} --->")

        // On a long press with a known location, pin it before fitting to the near-me bounds.

        nearMeList = when {
            isNearby && nearByBound != null -> nearByBound?.asCoordinatesArray!!
            isLongPress &&  onNearByMapActionLocation != null -> {
                LongPressActionUtil.addNearByPinMarker(onNearByMapActionLocation)
                nearMeBound?.asCoordinatesArray!!
            }
            else -> {
                RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - LPP fitToNearMeBounds> isLongPress false--->")
                nearMeBound?.asCoordinatesArray!!
            }
        }
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - LPP fitToNearMeBounds> nearMeList -> ${nearMeList?.size}--->")


        // The bottom padding depends on the bottom sheet state
            if(bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED  ){
                val cvListFragment = MainActivity.colorViewsController.colorViewsCriteriaListFragment
                if (cvListFragment != null && cvListFragment.isAdded) {
                    // The criteria page covers the lower map, so the fit reserves its height.
                    padding.setPaddingBottom(mainActivity.getMarkersPaddingInPixel(Constants.PADDING_CRITERIA_PAGE_HEIGHT))
                }
                zmapMap.fitToCoordinates(nearMeList!!, padding, true)
            }

            else if(bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED ){

            padding.setPaddingBottom(mainActivity.getBottomPadding(Constants.HALF_EXPAND_PADDING))
            zmapMap.fitToCoordinates(nearMeList!!, padding, true)

        }

    }



}
