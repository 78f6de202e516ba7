package com.zoho.riq.main.presenter

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RouteIQLogger

class MainPresenter : MainPresenterView,
    PortalsPresenter.CallBack,
    ModulesMetaPresenter.CallBack,
    FieldsMetaPresenter.CallBack,
    DataSource.GetUsersViewCallBack,
    DataSource.GetSampleDataAddCallback,
    DataSource.GetNearMeRecordsWithRadiusCallBack,
    DataSource.GetModuleRecordsCallBack,
    DataSource.GetModuleAllBulkRecordsCallBack,
    DataSource.GetDistanceUnitCallBack,
    DataSource.GetDiaryCallBack,
    DataSource.GetRoutesRecordsCallBack,
    DataSource.GetPlanCallBack,
    DataSource.DeleteRouteCallback,
    DataSource.ZCRMUserCheckCallback,
    DataSource.GetDiaryPolylineCallback,
    ZMapsPermissionListener,
    DataSource.GetRecordDetailsCallBack,
    DataSource.GetSavedFiltersCallback {

    /**
     * These fields are shared by every MainPresenter instance. The lateinit ones must be assigned
     * before any fetch method runs, or Kotlin throws UninitializedPropertyAccessException.
     */
    companion object {
        private var selectedSavedFilter: SavedFilter? = null
        private lateinit var modulesMetaPresenter: ModulesMetaPresenter
        private lateinit var selectedModMenuItem: MainMenuItem
        private lateinit var selectedViewMenuItem: MainMenuItem
        private lateinit var selectedSortMenuItem: MainMenuItem
        private var selectedModuleSortOrder: String? = null
    }

    private var isRecordsFetching = false
    private var listFragment: RIQRecordsListFragment? = null

    private var nearBySwitchesModule = false
    private var nearMeTargetLocation: Location?=null
    private var nearMeSelectedRadius: Double =0.0

    private var TAG: String=this.javaClass.simpleName

    private lateinit var dataRepository: DataRepository
    private var selectedPageRecordsRangeFrom: Int = 0
    private var selectedPageRecordsRangeTo: Int = 0
    private var selectedPageRecordsRangeText: String? = null

    private var nearMeRadius: Int? = null

    private lateinit var mainActivity: MainActivity

    fun drawBoundsAndFetchRecordsWithinBoundsFromPoint(
        nearMeTargetLocation: Location,
    ) {

        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  drawNearByBoundsAndPlotRecords ------>")
        mainActivity.isModuleAndFiltersViewEnabled(true)
        mainActivity.showProgressBar()
        // When no list fragment is attached, only the list's clicks are left enabled; the rest
        // still runs.
        listFragment?.let {
            mainActivity.isViewOnClickEnabled(it.view, false)
        }
        this.nearMeTargetLocation = nearMeTargetLocation

        // Both branches throw a NullPointerException if nearMeRadius is still null. When the unit
        // equals Constants.km, the radius is scaled by RADIUS_MULTIPLIER_KM_TO_METER; otherwise it
        // is divided by RADIUS_DIVISOR_MILES_TO_METER.
        nearMeSelectedRadius =
            if (MainActivity.nearMeUnit.equals(Constants.km)) nearMeRadius?.times(Constants.RADIUS_MULTIPLIER_KM_TO_METER)!!.toDouble()
            else (nearMeRadius?.div(Constants.RADIUS_DIVISOR_MILES_TO_METER))!!

        mainActivity.getNearmeToolbarRadiusLayout().isClickable = false

        // This check compares against Constants.MILE, while the radius check above compares
        // against Constants.km. Any unit that is not MILE therefore sends the km key.
        val unitString =
            if (MainActivity.nearMeUnit.equals(Constants.MILE)) Constants.NEAR_ME_RADIUS_IN_MILE_KEY else Constants.NEAR_ME_RADIUS_IN_KM_KEY
        // The Explore module, and any switch made from the near-by view, go to the explore
        // presenter instead of the module near-me API.
        if (selectedModMenuItem.mainMenuItemID != Constants.EXPLORE_MODID && !nearBySwitchesModule) {
            dataRepository.fetchNearMeRecords(
                this as DataSource.GetNearMeRecordsWithRadiusCallBack,
                selectedModMenuItem.mainMenuItemID!!,
                Constants.FROM_INDEX_COUNT,
                Constants.TO_INDEX_COUNT_NEARME_RADIUS,
                selectedViewMenuItem.mainMenuItemID!!,
                nearMeTargetLocation.latitude,
                nearMeTargetLocation.longitude,
                nearMeRadius!!,
                unitString,
                Constants.FETCH_TYPE_NEAR_ME_WITH_RADIUS,
                selectedSavedFilter?.filterID,
                MainActivity.colorViewsController.selectedColorView?.colorViewID
            )
        } else {
            MainActivity.explorePresenter.fetchExploreNearByRecords(
                nearMeTargetLocation,
                nearMeRadius!!,
                unitString
            )
        }
    }

    fun fetchFilteredRecords(
        previousPageToken: String?,
        nextPageToken: String?,
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - fetchFilteredRecords called -->"
        )
        // The module is resolved before the request so the banner runnable can capture it. It
        // stays null when no module id is selected.
        val selectedModule =
            if (selectedModMenuItem.mainMenuItemID != null) modulesMetaPresenter.getModuleFor(
                selectedModMenuItem.mainMenuItemID
            ) else null

        MainActivity.mainInstance.showProgressBar()
        toggleClickOnAPICall(false)
        clearListingAndMap()

        // This builds the page label shown for the current page, for example 1 and 200 give "1 -
        // 200".
        selectedPageRecordsRangeText =
            selectedPageRecordsRangeFrom.toString() + " - " + selectedPageRecordsRangeTo
        // This is set before the delayed runnable is posted, so the banner appears only if the
        // flag is still true when that runnable runs.
        isRecordsFetching = true
        // Posting to the main looper keeps the banner on the UI thread whatever thread called this
        // method.
        val mainHandler = Handler(Looper.getMainLooper())

        // Show the geocode banner if the records are still loading after the delay
        val showGeocodeRunnable: Runnable = Runnable {
            when {
                isRecordsFetching -> {
                    RIQBannerUtil.showOnDemandGeocodeBanner(
                        selectedModule
                    )
                }
            }
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - showOnDemandGeocodeBanner delegated to RIQBannerUtil --->"
            )
        }
        // The banner check runs 3000 ms after the request starts. It is not cancelled here, so it
        // always fires and relies on isRecordsFetching to decide whether the banner shows. Each
        // call posts another runnable.
        mainHandler.postDelayed(showGeocodeRunnable, 3000)
        // filterID!! throws if no saved filter is selected. This method does not check for that
        // first, unlike fetchFilteredAndSortedRecords.
        dataRepository.fetchFilteredRecords(
            this as DataSource.GetModuleRecordsCallBack,
            selectedPageRecordsRangeFrom,
            selectedPageRecordsRangeTo,
            selectedSavedFilter?.filterID!!,
            selectedViewMenuItem.mainMenuItemID!!,
            selectedModMenuItem.mainMenuItemID!!,
            previousPageToken,
            nextPageToken,
            Constants.RECORD_FETCH_TYPE_INDEXEDNAMELIST
        )
    }

    fun fetchFilteredAndSortedRecords(
        previousPageToken: String?,
        nextPageToken: String?,
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - fetchFilteredAndSortedRecords called --->"
        )
        val selectedModule =
            if (selectedModMenuItem.mainMenuItemID != null) modulesMetaPresenter.getModuleFor(
                selectedModMenuItem.mainMenuItemID
            ) else null

        MainActivity.mainInstance.showProgressBar()
        toggleClickOnAPICall(false)
        clearListingAndMap()

        selectedPageRecordsRangeText =
            selectedPageRecordsRangeFrom.toString() + " - " + selectedPageRecordsRangeTo
        // The sorted fetch needs all four ids. If any is missing, only a log line is written and
        // no request is sent.
        if (selectedSortMenuItem.mainMenuItemID != null && selectedSavedFilter?.filterID != null && selectedViewMenuItem.mainMenuItemID != null && selectedModMenuItem.mainMenuItemID != null) {
            isRecordsFetching = true
            val mainHandler = Handler(Looper.getMainLooper())

            // Show the geocode banner if the records are still loading after the delay
            val showGeocodeRunnable: Runnable = Runnable {
                when {
                    isRecordsFetching -> {
                        RIQBannerUtil.showOnDemandGeocodeBanner(
                            selectedModule
                        )
                    }
                }
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG - showOnDemandGeocodeBanner delegated to RIQBannerUtil --->"
                )
            }
            mainHandler.postDelayed(showGeocodeRunnable, 3000)

            dataRepository.fetchFilteredAndSortedRecords(
                this as DataSource.GetModuleRecordsCallBack,
                selectedPageRecordsRangeFrom,
                selectedPageRecordsRangeTo,
                selectedSortMenuItem.mainMenuItemID!!,
                selectedModuleSortOrder,
                selectedSavedFilter?.filterID!!,
                selectedViewMenuItem.mainMenuItemID!!,
                selectedModMenuItem.mainMenuItemID!!,
                previousPageToken,
                nextPageToken,
                Constants.RECORD_FETCH_TYPE_SORTBY
            )
        } else {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_DATA,
                "<--- $TAG - sort id: ${selectedSortMenuItem.mainMenuItemID}, filter id: ${selectedSavedFilter?.filterID}, view id: ${selectedViewMenuItem.mainMenuItemID}, module id: ${selectedModMenuItem.mainMenuItemID}"
            )
        }
    }

}
