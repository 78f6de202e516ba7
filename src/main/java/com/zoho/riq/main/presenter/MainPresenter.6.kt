package com.zoho.riq.main.presenter

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RouteIQLogger

class MainPresenter(private val mainActivity: MainActivity) : MainPresenterView, PortalsPresenter.CallBack,
    ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack,
    DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack,
    DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack,
    DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback,
    DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener, DataSource.GetRecordDetailsCallBack,
    DataSource.GetSavedFiltersCallback {

    private val TAG = MainPresenter::class.java.simpleName

    private var isClickEnabled: Boolean = false

    private lateinit var dataRepository: DataRepository

    private var recordsListing = ArrayList<Records>()
    /**
     * This is the page-size threshold used to tell a full page from the last page.
     */
    private var recordsPerPage: Int = Constants.RECORDS_PER_PAGE
    private var isRecordsFetching: Boolean = false

    private var selectedOwnerFilterId:Long? = null
    private var listFragment: RIQRecordsListFragment? = null

    /**
     * This is the sort id that stands for "no sort selected".
     */
    private var longTypeCheck = 0L

    private var paginationTokenInfo: PaginationTokenInfo? = null

    private var selectedPageRecordsRangeFrom: Int = 0

    private var selectedPageRecordsRangeTo: Int = 0

    private var selectedPageRecordsRangeText: String = ""

    private var isPaginationClickEnabled: Boolean = false


    /** Fetch records for the selected module and view */
    fun fetchRecords(previousPageToken:String?, nextPageToken:String?) {
        mainActivity.interChangeSelectAllFabColors(false)
        // Module meta handed to the delayed geocode banner
        var modulesMeta: ModulesMeta? = null
        val selectedModuleSelectedId = if(selectedModMenuItem.mainMenuItemID != null) {
            modulesMeta = modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID)
            selectedModMenuItem.mainMenuItemID
        } else null

        // This is true only when the module meta has a non-null isDefMod() and
        // isSelectedModuleRoutes() returns true. A null from either counts as "not routes", so the
        // listing and map are cleared.
        if(!(modulesMetaPresenter.getModuleFor(selectedModuleSelectedId)?.isDefMod() != null && isSelectedModuleRoutes() != null && isSelectedModuleRoutes()!!)){
            clearListingAndMap()
        } else {
            if(MainActivity.bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED){
                MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }else if(MainActivity.bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HALF_EXPANDED){
                MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
            mainActivity.bottomsheetRecordListingFrame.visibility = View.VISIBLE
            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL,"<--- $TAG - fetchRecords if Routes   hidelasso>")
            MainActivity.mainInstance.hideLassoAndSelectAllFabs()
            recordsListing.clear()
            notifyRecordListingFragment("")
        }

        // Pagination and the module and filter controls stay disabled until a callback turns them
        // back on. The failure callback and the non-near-me success path do this.
        isPaginationClickEnabled = false
        mainActivity.showProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(false)

        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -  fetchRecords ---selectedPageRecordsRangeFrom, newSelectedPageRecordsRangeTo --> $selectedPageRecordsRangeFrom , $selectedPageRecordsRangeTo--->")

        // This is built from the range as it stands before the request. The success callback may
        // adjust it once the page size is known.
        selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"

        if(modulesMetaPresenter.getModuleFor(selectedModuleSelectedId)?.isDefMod() != null && isSelectedModuleRoutes() != null && isSelectedModuleRoutes()!!){
            isClickEnabled = false
            if(listFragment != null) {
                mainActivity.overAllCTARelativeLayout?.visibility = View.INVISIBLE
                mainActivity.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                mainActivity.cTAlayoutRoutes?.visibility = View.GONE
            } else {
                RouteIQLogger.log(0, "RIQ_NULL_WARNING","<--- $TAG listFragment is null --->")
            }
            // A sort id equal to longTypeCheck (0) means no sort, and the call falls through to
            // the overload without sort field or order.
            if(selectedSortMenuItem.mainMenuItemID != longTypeCheck){
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchRecords ---if routes has sort --> ${selectedSortMenuItem.mainMenuItemID} --->")
                // The routes path does not set isRecordsFetching and posts no geocode banner.
                dataRepository.fetchRouteRecords(
                    this, selectedModMenuItem.mainMenuItemID!!, selectedPageRecordsRangeFrom, selectedPageRecordsRangeTo,
                    selectedViewMenuItem.mainMenuItemID!!, selectedSortMenuItem.mainMenuItemID!!, selectedModuleSortOrder,
                    selectedOwnerFilterId
                )
            } else {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchRecords ---if routes has no sort --> ${selectedSortMenuItem.mainMenuItemID} --->")
                dataRepository.fetchRouteRecords(
                    this, selectedModMenuItem.mainMenuItemID!!, selectedPageRecordsRangeFrom, selectedPageRecordsRangeTo,
                    selectedViewMenuItem.mainMenuItemID!!, selectedOwnerFilterId = selectedOwnerFilterId
                )
            }
        } else {
            viewsMetaPresenter.fetchFieldsForView()
            //If records has sort by, then fetch sort by API
            if(selectedSortMenuItem.mainMenuItemID != longTypeCheck) {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchRecords ---if records has sort --> ${selectedSortMenuItem.mainMenuItemID} --->")
                isRecordsFetching = true
                // The banner shows only if no callback has reset isRecordsFetching within 3000 ms.
                // The posted runnable is not cancelled, so it reads the flag as it stands when it
                // fires. That may belong to a later fetch.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isRecordsFetching) {
                        RIQBannerUtil.showOnDemandGeocodeBanner(modulesMeta)
                    }
                    RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - showOnDemandGeocodeBanner delegated to RIQBannerUtil --->")
                }, 3000)
                dataRepository.fetchSortedModuleRecords(this, selectedModMenuItem.mainMenuItemID!!, selectedPageRecordsRangeFrom, selectedPageRecordsRangeTo, selectedViewMenuItem.mainMenuItemID!!, selectedSortMenuItem.mainMenuItemID!!, selectedModuleSortOrder, previousPageToken, nextPageToken, Constants.RECORD_FETCH_TYPE_SORTBY)
            } else {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchRecords ---if records has no sort --> ${selectedSortMenuItem.mainMenuItemID} --->")
                isRecordsFetching = true
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isRecordsFetching) {
                        RIQBannerUtil.showOnDemandGeocodeBanner(modulesMeta)
                    }
                    RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - showOnDemandGeocodeBanner delegated to RIQBannerUtil --->")
                }, 3000)
                dataRepository.fetchRecordsListing(this, selectedModMenuItem.mainMenuItemID!!, selectedPageRecordsRangeFrom, selectedPageRecordsRangeTo, selectedViewMenuItem.mainMenuItemID!!, previousPageToken, nextPageToken, Constants.RECORD_FETCH_TYPE_INDEXEDNAMELIST)
            }
        }
    }

    /**
     * This is the success callback for both the sorted and the unsorted listing fetch. In near-me
     * or nearby mode it hands off to nearMeAndNearByAction, and none of the UI re-enabling below
     * runs here.
     */
    override fun fetchModuleRecordsSuccessCallback(moduleId: Long?, paginationTokenInfo_recordsAPIResponseList: Pair<PaginationTokenInfo,ArrayList<Records>>) {
        isRecordsFetching = false
        paginationTokenInfo = paginationTokenInfo_recordsAPIResponseList.first
        val recordsAPIResponseList = paginationTokenInfo_recordsAPIResponseList.second
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---recordsListing --> " + recordsAPIResponseList!!.size + "---> ")
        // The list is replaced, not appended, so it only ever holds the current page.
        recordsListing.clear()
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---b.recordsListing --> " + recordsAPIResponseList + "---> ")
        recordsListing.addAll(recordsAPIResponseList)
        if (!MainActivity.isNearMe && !MainActivity.isNearby) {
            // The old markers are cleared before the new page's group markers are drawn, so pages
            // don't pile up on the map.
            mainActivity.clearMap(true)
            mainActivity.loadGroupMarkers(moduleId, recordsListing)
            loadingListFragment()
            // A page with fewer than recordsPerPage records is taken as the last one, and the
            // current range shrinks to the real count. A full page adds further ranges.
            if (recordsAPIResponseList!!.size < recordsPerPage) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue--- recordsAPIResponseList.size < recordsPerPage --- recordsAPIResponseList.size  --> ${recordsAPIResponseList.size}---> ")
                removeAndAddExistingRange(recordsAPIResponseList.size)
            } else if (recordsAPIResponseList.size >= recordsPerPage) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue--- recordsAPIResponseList.size >= recordsPerPage --- recordsAPIResponseList.size  --> ${recordsAPIResponseList.size} --->")
                addNewRanges(recordsAPIResponseList.size)
            }
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue selectedPageRecordsRangeText  --> $selectedPageRecordsRangeText---> ")

            // The filter-by handling runs again so the new page matches the active filter.
            if (mainActivity.isFilterBy) {
                mainActivity.filterByClickHandling()
            }
            mainActivity.hideProgressBar()
            isPaginationClickEnabled = true
            mainActivity.isModuleAndFiltersViewEnabled(true)
            toggleClickOnAPICall(true)
            isRecordsFetching = false
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback isRecordsFetching set to false --->")
            // This hides the banner in case the delayed runnable already showed it before the
            // response came in.
            RIQBannerUtil.hideOnDemandGeocodeBanner()
            RIQBannerUtil.checkRecordsForNonMappable(recordsAPIResponseList)
        } else {
            nearMeAndNearByAction()
        }
    }

    override fun fetchModuleRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            "<--- $TAG - fetchModuleRecordsFailureCallback - apiErrorCode: $apiErrorCode --->"
        )

        // For error 471, the first enabled view of the module is selected through onMenuItemClick.
        // If no view is enabled, nothing is switched. The UI is reset below either way.
        if (apiErrorCode.code == Constants.API_ERROR_CODE_471) {
            val viewsList = viewsMetaPresenter.fetchViewMetaDataForModule(
                null,
                selectedModMenuItem.mainMenuItemID!!,
                onlyNotMandatory = false,
                onlyEnabled = true
            )
            val defaultEnabledView = viewsList?.let { getFirstEnabledView(it) }
            defaultEnabledView?.let { winner ->
                val viewMenuItem = MainMenuItem(
                    winner.viewId!!,
                    winner.viewName!!,
                    Constants.MAIN_MENU_ITEM_TYPE_VIEWS
                ).apply { mainMenuItemCategory = winner.viewCategory }
                mainActivity.onMenuItemClick(viewMenuItem)
            }
        }
        // The !! throws if nearme_clicked is null.
        if(MainActivity.mainInstance.nearme_clicked!!) {
            MainActivity.mainInstance.nearMeCloseAction()
        }

        // This mirrors the reset in the success path, so the progress bar, pagination and filters
        // are not left locked after an error.
        isRecordsFetching = false
        RIQBannerUtil.hideOnDemandGeocodeBanner()
        loadingListFragment()
        mainActivity.hideProgressBar()
        isPaginationClickEnabled = true
        mainActivity.isModuleAndFiltersViewEnabled(true)
        toggleClickOnAPICall(true)
    }

    /**
     * Counts the records whose non-mappable reason equals Constants.NON_MAPPABLE_REASON.
     */
    fun getNonMappableRecordsCount(recordsList: ArrayList<Records>): Int {
        // An empty list gives 0.
        var count = 0
        for (record in recordsList) {
            if (record.nonMappableReason == Constants.NON_MAPPABLE_REASON) {
                count++
            }
        }
        return count
    }

    /**
     * Returns the first enabled view in list order
     * @param viewsList List of ViewsMeta
     * @return First enabled ViewsMeta, or null if none found
     */
    private fun getFirstEnabledView(viewsList: ArrayList<ViewsMeta>): ViewsMeta? {
        // A null viewEnabled counts as disabled.
        return viewsList.firstOrNull { it.viewEnabled == true }
    }

}
