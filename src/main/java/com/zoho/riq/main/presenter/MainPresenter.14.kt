package com.zoho.riq.main.presenter

import android.location.Location
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.R
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQDiaryFragment
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RouteIQLogger

class MainPresenter(): MainPresenterView, PortalsPresenter.CallBack,
    ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack,
    DataSource.GetUsersViewCallBack, DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack,DataSource.GetModuleRecordsCallBack,
    DataSource.GetModuleAllBulkRecordsCallBack,DataSource.GetDistanceUnitCallBack,DataSource.GetDiaryCallBack,
    DataSource.GetRoutesRecordsCallBack,DataSource.GetPlanCallBack,
    DataSource.DeleteRouteCallback,DataSource.ZCRMUserCheckCallback,DataSource.GetDiaryPolylineCallback,ZMapsPermissionListener,
    DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback{
    private var TAG: String = MainPresenter::class.java.simpleName
    private lateinit var mainActivity: MainActivity

    private lateinit var selectedPageRecordsRangeText: String
    private lateinit var recordsListing: ArrayList<Records>
    private lateinit var diaryListing: ArrayList<Any>
    private lateinit var nearme_recordsListing: ArrayList<Records>
    private lateinit var nearby_recordsListing: ArrayList<Records>
    private lateinit var reportsListing: ArrayList<Records>
    private val routesColorsArray: ArrayList<String>  = ArrayList<String>()
    private var diaryListFragment: RIQDiaryFragment? = null
    private var isRecordsFetching: Boolean = false
    private var isClickEnabled: Boolean = false
    private var isCountFetch: Boolean = false
    /* set when a diary list reload was deferred
    because the record details fragment
    covers the records frame */
    private var pendingListFragmentReload: Boolean = false
    /* this flag is invoked to avoid the listing fast paging click. once paging is clicked it make this flag to false which will be set back to true once the json is parsed */
    private var isPaginationClickEnabled : Boolean = false


    private  var diaryRecordsPerPage: Int = 0
    private var selectedPageRecordsRangeFrom: Int = 0
    private var selectedPageRecordsRangeTo: Int = 0

    /**
     * modulesMetaPresenter is shared by all instances and must be initialised before
     * loadDiaryListing runs.
     */
    companion object{
        private lateinit var modulesMetaPresenter: ModulesMetaPresenter
    }

    /**
     * Handles diary data for the selected date, either as a full page load or as a count-only
     * fetch.
     */
    override fun fetchDiarySuccessCallback(recordsListing: ArrayList<Any>) {

        RouteIQLogger.log(
            0, "RIQ_DATA",
            "<--- $TAG - DairyGet fetchDiarySuccessCallback  - $recordsListing--->"
        )
        // A count response only extends the page ranges. The listing, fragment and map are left as
        // they are.
        if (!isCountFetch) {
            RouteIQLogger.log(
                0, "TEMP_LOGS",
                "<--- $TAG - DairyGet fetchDiarySuccessCallback  if case --->"
            )
            diaryListing.clear()
            val list: MutableList<Any> = ArrayList()
            list.addAll(recordsListing)

            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - fetchDiarySuccessCallback  recordsListing size - ${recordsListing.size}--->"
            )
            // When more than diaryRecordsPerPage items arrive, only the first diaryRecordsPerPage
            // are listed; with 20 per page, 21 returned items show 20.
            if (recordsListing.size > diaryRecordsPerPage) {
                diaryListing.addAll(list.subList(0, diaryRecordsPerPage))
            } else {
                diaryListing.addAll(list)
            }

            // Only Records are checked for non-mappable entries; RouteObject items are skipped.
            val listForCheckingMap = ArrayList<Records>()
            // An empty diaryListing gives the range 0..-1, so the loop does not run.
            for (i in 0..diaryListing.size.minus(1)) {
                val `object` = diaryListing[i]
                if (`object` is RouteObject) {
                    RouteIQLogger.log(
                        0, "RIQ_DATA",
                        "<--- $TAG - fetchDiarySuccessCallback  route object in listing at pos $i with recordID ${`object`.recordID}--->"
                    )
                } else if (`object` is Records) {
                    listForCheckingMap.add(`object`)
                    RouteIQLogger.log(
                        0, "RIQ_DATA",
                        "<--- $TAG - fetchDiarySuccessCallback  record object in listing at pos $i with recordID ${`object`.recordID}--->"
                    )
                }
            }
            loadDiaryListFragment(diaryListing)
            loadDiaryListing()
            // An empty listing has no markers, so the progress bar is hidden here. A non-empty one
            // relies on the event or selected-record branches in loadDiaryListing to hide it.
            if (diaryListing.size == 0) {
                mainActivity.hideProgressBar()
                mainActivity.isModuleAndFiltersViewEnabled(true)
            }

            selectedPageRecordsRangeText =
                "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"

            isClickEnabled = true

            // A short page (fewer than diaryRecordsPerPage) resizes the existing range. A full
            // page adds ranges for following pages.
            if (recordsListing.size < diaryRecordsPerPage) {
                RouteIQLogger.log(
                    0, "TEMP_LOGS",
                    "<--- $TAG - fetchDiarySuccessCallback removeAndAddExistingRange  recordsListing size < diaryRecordsPerPage--->"
                )
                removeAndAddExistingRange(recordsListing.size)
            } else if (recordsListing.size >= diaryRecordsPerPage) {
                RouteIQLogger.log(
                    0, "TEMP_LOGS",
                    "<--- $TAG - fetchDiarySuccessCallback next page ranges added  recordsListing size > diaryRecordsPerPage--->"
                )
                addNewRanges(recordsListing.size)
            }

            // If another count fetch starts here, isPaginationClickEnabled stays false until the
            // count response lands in the else branch below. That keeps paging clicks blocked
            // while the ranges are still growing.
            if (DataParser.moreRecords == true && selectedPageRecordsRangeFrom != 1) {

                RouteIQLogger.log(
                    0, "TEMP_LOGS",
                    "<--- $TAG - PriLog moreRecords - true in fetchDiarySuccessCallback  page 1 --->"
                )
                // currentlySelectedDate must be set by now; the !! throws otherwise.
                fetchDiaryForRangeCount(mainActivity.currentlySelectedDate!!)

            } else {
                isPaginationClickEnabled = true
            }

            isRecordsFetching = false
            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - fetchModuleRecordsSuccessCallback isRecordsFetching set to false --->"
            )
            RIQBannerUtil.hideOnDemandGeocodeBanner()
            RIQBannerUtil.checkRecordsForNonMappable(listForCheckingMap)
        } else {
            RouteIQLogger.log(
                0, "TEMP_LOGS",
                "<--- $TAG - DairyGet fetchDiarySuccessCallback  else case --->"
            )
            // An empty count response adds no ranges, but paging is still re-enabled below.
            if(recordsListing.size>0) {
                addNewRanges(recordsListing.size)
            }
            isCountFetch = false
            mainActivity.previousBtnTV?.isEnabled = true
            mainActivity.nextBtnTV?.isEnabled = true
            mainActivity.suppressPagination(false)
            isPaginationClickEnabled = true
        }
    }

    /**
     * Clears the listing and re-enables filters and paging, so the user can retry after an API
     * error.
     */
    override fun fetchDiaryFailureCallback(apiErrorCode: ApiErrorCodes) {
        mainActivity.hideProgressBar()
        RouteIQLogger.log(
            0, "RIQ_DATA",
            "<--- $TAG -CFlow fetchDiaryFailureCallback() > ApiErrorCode  - ${apiErrorCode.description} --->"
        )
        diaryListFragment?.clearDiaryListingAndNotify()
        mainActivity.isModuleAndFiltersViewEnabled(true)
        isPaginationClickEnabled = true
        isClickEnabled = true // to enable the paging click during api error

    }

    /**
     * Filters diaryListing down to its Records, in listing order.
     */
    fun getEventsArrayFromDiaryListing(): ArrayList<Records>{
        val eventObjectArray = ArrayList<Records>()
        for (i in 0..diaryListing.size.minus(1)) {
            val `object` = diaryListing[i]
            if (`object` is Records) {
                eventObjectArray.add(`object`)
            }
        }
        return eventObjectArray
    }

    /**
     * Filters diaryListing down to its RouteObjects and sets each one's routeColor as a side
     * effect.
     */
    fun getRoutesArrayFromDiaryListing(): ArrayList<RouteObject>{
        val routeObjectArray = ArrayList<RouteObject>()
        for (i in 0..diaryListing.size.minus(1)) {
            val `object` = diaryListing[i]
            if (`object` is RouteObject) {
                // The colour index comes from the item's position in the whole diaryListing, not
                // from its position among routes. With 5 colours, a route at position 7 gets
                // colour 2. routesColorsArray must not be empty, or the modulo throws
                // ArithmeticException.
                `object`.routeColor = routesColorsArray.get(i % routesColorsArray.size)
                routeObjectArray.add(`object`)
            }
        }
        return routeObjectArray
    }

    fun loadDiaryListing(){
        val routeObjectArray = getRoutesArrayFromDiaryListing()
        val eventObjectArray = getEventsArrayFromDiaryListing()
        if(eventObjectArray.isNotEmpty()){
            // to Load Marker on Map for Events Module Records
            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - DairyGet loadDiaryListing eventObjectArray is not empty load marker and show lasso- ${eventObjectArray.size}--->"
            )
            // The events module id must resolve; the !! throws if getModId returns null.
            mainActivity.loadGroupMarkers(modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS)!!,eventObjectArray)
            MainActivity.mainInstance.hideProgressBar()
            MainActivity.mainInstance.isModuleAndFiltersViewEnabled(true)
        }
        if(mainActivity.selectedRecordsArrayList.isNotEmpty())
        {
            //highlight selected markers
            for (record in mainActivity.selectedRecordsArrayList){
                // The key has the form moduleId_recordID. It must match the key the markers were
                // loaded under, or the highlight is skipped.
                if(MainActivity.zmapMap.getMarker("${record.moduleId}_${record.recordID}") != null)
                {
                    val marker = MainActivity.zmapMap.getMarker("${record.moduleId}_${record.recordID}")
                    marker!!.setIcon(
                        R.drawable.rq_def_marker_orange,
                        ZMarker.ZMarkerIconType.Drawable
                    )
                    // The marker is added again after its icon is changed to orange.
                    MainActivity.zmapMap.addMarker(marker)
                }
            }
            MainActivity.mainInstance.hideProgressBar()
            MainActivity.mainInstance.isModuleAndFiltersViewEnabled(true)
        }
        if(routeObjectArray.isNotEmpty()){
            //Show Routes
            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - DairyGet loadDiaryListing eventObjectArray is not empty - ${routeObjectArray.size}--->"
            )
            mainActivity.showRoutes(true,routeObjectArray)
        }
        // This runs after the markers and routes are loaded, so the camera is fitted to what is on
        // the map.
        fitToDiaryListing()
    }

    fun loadDiaryListFragment(recordsListing: ArrayList<Any>){
        //Load Diary list Fragment
        // defer the swap while the record details fragment is displayed in the frame
        if (mainActivity.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - loadDiaryListFragment deferred, frame covered by RIQRecordDetailsFragment")
            // Nothing is loaded here; the flag records that the list still has to be shown.
            pendingListFragmentReload = true
            return
        }
        diaryListFragment = RIQDiaryFragment()
        //create bundle to pass the records to the list fragment
        val bundle = Bundle()
        // The bundle holds ArrayList<Any>, so every item must be Serializable once the fragment's
        // arguments are saved.
        bundle.putSerializable(Constants.RECORDS_LIST, recordsListing)
        diaryListFragment!!.arguments = bundle
        // No transaction is started for a finishing activity.
        if (!mainActivity.isFinishing) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - diaryListFragment commitAllowingStateLoss isfinishing--->")
            // commitAllowingStateLoss lets the swap run after the state is saved. On restore the
            // swap can be lost.
            mainActivity.supportFragmentManager.beginTransaction().replace(R.id.records_listing_bottom_sheet_frame,
                diaryListFragment!!,diaryListFragment!!.TAG).commitAllowingStateLoss()
        }
    }

    fun fitToDiaryListing(){

        var latlngListForBounds: MutableList<Location> = ArrayList()
        val routeObjectArray = getRoutesArrayFromDiaryListing()
        val eventObjectArray = getEventsArrayFromDiaryListing()
        // Records without both lat and lon are left out of the bounds.
        if(eventObjectArray.size > 0){
            for (record in eventObjectArray) {
                if (record.lat != null && record.lon != null) {
                    val location = Location("")
                    location.latitude = record.lat!!
                    location.longitude = record.lon!!
                    latlngListForBounds.add(location)
                }
            }
        }
        if(routeObjectArray.size > 0){
            for (routeObject in routeObjectArray) {
                if (routeObject.origin != null && routeObject.origin!!.lat != null && routeObject.origin!!.lon != null) {
                    val location = Location("")
                    location.latitude = routeObject.origin!!.lat!!
                    location.longitude = routeObject.origin!!.lon!!
                    latlngListForBounds.add(location)
                }
                if (routeObject.destination != null && routeObject.destination!!.lat != null && routeObject.destination!!.lon != null) {
                    val location = Location("")
                    location.latitude = routeObject.destination!!.lat!!
                    location.longitude = routeObject.destination!!.lon!!
                    latlngListForBounds.add(location)
                }

                // Waypoints widen the bounds as well, so the whole route stays in view.
                if (routeObject.waypointMeta != null) {
                    routeObject.waypointMeta?.let {
                        for (record in it) {
                            if (record.lat != null && record.lon != null) {
                                val location = Location("")
                                location.latitude = record.lat!!
                                location.longitude = record.lon!!
                                latlngListForBounds.add(location)
                            }
                        }
                    }
                }
            }
        }
        // Only collapsed and half-expanded sheets refit the camera; other sheet states leave it
        // alone. The bottom padding follows the sheet's visible height.
        if (eventObjectArray.isNotEmpty() || routeObjectArray.isNotEmpty()) {
            // bottomSheetBehavior must be set before this runs; the !! throws otherwise.
            if (MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) { //Adjust padding while Records are collapsed
                MainActivity.zmapMap.fitToCoordinates(
                    latlngListForBounds,
                    BoundingBoxPadding(
                        mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                        mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                        MainActivity.bottomSheetBehavior!!.peekHeight
                    ), true
                )
            } else if (MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED) { //Adjust padding while half expanding Records
                MainActivity.zmapMap.fitToCoordinates(
                    latlngListForBounds,
                    BoundingBoxPadding(
                        mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                        mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), mainActivity.getMarkersPaddingInPixel(
                            Constants.PADDING_PIXEL_MEDIUM),
                        mainActivity.getBottomPadding(Constants.HALF_EXPAND_PADDING)
                    ), true
                )
            }
        }
    }

    /**
     * Every lateinit listing must be initialised first, or clear() throws
     * UninitializedPropertyAccessException.
     */
    fun clearListingAndMap(){
        mainActivity.clearMap()
        recordsListing.clear()
        diaryListing.clear()
        nearme_recordsListing.clear()
        nearby_recordsListing.clear()
        reportsListing.clear()
        // Clearing the lists alone does not update the listing fragment, so it is notified here.
        notifyRecordListingFragment("")

        // The near-me view is closed through its close button's click handler, and only while that
        // button is attached to a window.
        if (mainActivity.nearme_close_img != null && mainActivity.nearme_close_img!!.isAttachedToWindow)
            mainActivity.nearme_close_img!!.performClick()
    }

}
