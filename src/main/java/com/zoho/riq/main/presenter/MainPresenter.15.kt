package com.zoho.riq.main.presenter

import android.location.Location
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.main.view.RIQRecordsPerPageDialogFragment
import com.zoho.riq.main.view.RIQSavedFiltersFragment
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.portalsMeta.view.RIQNoPortalFragment
import com.zoho.riq.meta.zcrmUserMeta.model.ZcrmUserMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.search.globalSearch.controller.GlobalSearchController
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList
import java.util.LinkedHashMap
import org.json.JSONObject

class MainPresenter constructor(private val globalSearchController: GlobalSearchController): MainPresenterView, PortalsPresenter.CallBack, ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack, DataSource.GetSampleDataAddCallback,
    DataSource.GetNearMeRecordsWithRadiusCallBack, DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack, DataSource.GetDistanceUnitCallBack,DataSource.GetDiaryCallBack,
    DataSource.GetRoutesRecordsCallBack, DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback, DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener, DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback {

    companion object {
        /**
         * This is shared by every instance. It must be set before setRecordsPerPageCount runs,
         * which dereferences it with !!.
         */
        private var selectedModMenuItem: MainMenuItem? = null
    }

    private lateinit var mainActivity: MainActivity
    private lateinit var TAG: String
    private var listFragment: RIQRecordsListFragment? = null
    private var detailsFragment: RIQRecordDetailsFragment? = null
    private var nearMeTargetLocation : Location?=null
    private lateinit var recordDetailsDataRepository: DataRepository
    private var moduleID: Long? = null
    private var recordId: Long? = null
    private var recordName: String? = null
    private var recordType: String? = null
    private var isRecordDetailsFromSearch = false
    private var searchRecord : Records? = null
    private var selectedPageRecordsRangeText: String?= null
    private var selectedPageRecordsRangeFrom: Int = 0
    private var selectedPageRecordsRangeTo: Int = 0
    private var recordsPerPage: Int = 0
    private var routeRecordType: String?=null
    private var isRouteDeleted = false
    private var savedFiltersArrayList: ArrayList<SavedFilter>?= null

    fun setRecordsPerPageCount(recordsPerPage: Int) {
        this.recordsPerPage = recordsPerPage
        // The count is stored per menu item. An ID of 5 gives the key "5_" followed by
        // RIQ_RECORDS_PER_PAGE_ARG_KEY, the same key updateRecordsPerPageCountFromPref reads.
        SharedPrefUtil.put(
            selectedModMenuItem!!.mainMenuItemID.toString() + "_"
                    + Constants.RIQ_RECORDS_PER_PAGE_ARG_KEY, recordsPerPage
        )
        // The range restarts before the refetch, so the first page is loaded with the new page
        // size.
        resetRangeCount()
        fetchRecordsForAllRecordFetchTypes()
    }

    fun showRecordsPerPageSelectionDialog() {
        val perPageCountDialogFragment = RIQRecordsPerPageDialogFragment()
        val args = Bundle()
        args.putInt(Constants.RIQ_RECORDS_PER_PAGE_ARG_KEY, recordsPerPage)
        perPageCountDialogFragment.arguments = args
        perPageCountDialogFragment.show(mainActivity.supportFragmentManager, perPageCountDialogFragment.TAG)
    }

    fun updateUnitsInNearMe() {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_ONCLICK,
            " --->$TAG<---   updateUnitsInNearMe if listing Fragment "
        )
        // The unit is read before the redraw so the recomputed bounds use the newly chosen unit.
        MainActivity.nearMeUnit =  SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)
        val radius = SharedPrefUtil.getInt(Constants.NEAR_ME_RADIUS_CACHED)
        mainActivity.updateNearMeDistanceInSubMenu(radius)
        // nearMeTargetLocation must already be set whenever near-me or nearby mode is active,
        // because it is dereferenced with !!.
        if (MainActivity.isNearMe || MainActivity.isNearby){
            drawBoundsAndFetchRecordsWithinBoundsFromPoint(nearMeTargetLocation!!)
        }
    }

    fun getRouteRecordType(): String? {
        return routeRecordType
    }

    fun setRouteRecordType(routeRecordType: String?) {
        this.routeRecordType = routeRecordType
    }

    fun deleteRoute(deleteRecord: Records, recordType: String?){
        // The type is kept so deleteRouteSuccessCallBack knows whether to refresh the diary or the
        // routes list.
        setRouteRecordType(recordType)
        DataRepository().deleteRoute(this, deleteRecord.recordID)
    }

    override fun deleteRouteSuccessCallBack() {
        ToastUtil.displaySuccessMessage(RIQStringsConstants.getInstance().ROUTE_DELETED)
        // A diary deletion refetches the currently selected date, which must be non-null at this
        // point.
        if(getRouteRecordType() == RIQRecordTypeEnum.DIARY.value){
            isRouteDeleted = true
            fetchDiaryRecords(mainActivity.currentlySelectedDate!!)
        }else{
            // A null result counts as "not routes", so nothing is refetched.
            if (isSelectedModuleRoutes()!=null && isSelectedModuleRoutes()!!)
                fetchRecords()

        }
    }

    override fun zCRMUserCheckSuccessCallback(zcrmUserMeta: ZcrmUserMeta) {
        RouteIQLogger.log(
            0, "RIQ_DATA", "<--- $TAG - portal getZCRMUserSuccessCallback() " +
                    "isZcrm_user -${zcrmUserMeta.isZcrm_user}--->"
        )
        loadNOPortalFragment(zcrmUserMeta.isZcrm_user,zcrmUserMeta.redirecturl)
    }

    fun loadNOPortalFragment(isZCRMUSER: Boolean,redirectUrl: String?) {
        val noPortalFragment = RIQNoPortalFragment()
        val args = Bundle()
        args.putBoolean(Constants.ZCRM_USER, isZCRMUSER)
        args.putString(Constants.REDIRECT_URL, redirectUrl)
        RouteIQLogger.log(0, "RIQ_DATA",
            "<--- $TAG - portal getZCRMUserSuccessCallback() bundle values ->$isZCRMUSER , " +
                    "$redirectUrl")
        noPortalFragment.arguments = args
        // Back navigation is disabled while the no-portal screen is shown.
        mainActivity.setBackButtonAllowed(false)
        val fragmentTransaction = mainActivity.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.outer_content_frame, noPortalFragment)
        fragmentTransaction.addToBackStack(noPortalFragment.TAG)
        fragmentTransaction.commit()
    }

    override fun zCRMUserCheckfailureCallback(errorCodes: ApiErrorCodes) {
        RouteIQLogger.log(
            0, "RIQ_DATA", "<--- $TAG - portal getZCRMUserfailureCallback()--> "
                    + errorCodes
        )
        // Only -1 and 630 show the poor-connection text. Every other code, 631 included, shows the
        // generic retry text.
        when (errorCodes.code) {
            -1, 630 -> {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - " +
                        "-1 showRetryScreen when zCRMUserCheckfailureCallback returned false " +
                        " before showRetryScreen " +
                        " errorCode => ${errorCodes.code}--->"
                )
                mainActivity.showRetryScreen(true, RIQStringsConstants.getInstance()
                    .POOR_INTERNET_CONNECTION_TITLE, RIQStringsConstants.getInstance()
                    .POOR_INTERNET_CONNECTION_DESCRIPTION)
            }
            631 -> {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - " +
                        "411 showRetryScreen when zCRMUserCheckfailureCallback returned false " +
                        " before showRetryScreen " +
                        " errorCode => ${errorCodes.code}--->"
                )
                mainActivity.showRetryScreen(true, RIQStringsConstants.getInstance()
                    .RETRY_TITLE, RIQStringsConstants.getInstance().RETRY_DESCRIPTION)
            }
            else -> {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - " +
                        "else showRetryScreen when zCRMUserCheckfailureCallback returned false " +
                        " before showRetryScreen " +
                        " errorCode => ${errorCodes.code}--->"
                )
                mainActivity.showRetryScreen(true, RIQStringsConstants.getInstance()
                    .RETRY_TITLE, RIQStringsConstants.getInstance().RETRY_DESCRIPTION)
            }
        }
    }

    fun getRecordType(): String? {
        return recordType
    }

    fun setRecordType(recordType: String?) {
        this.recordType = recordType
    }

    fun getRecordName(): String? {
        return recordName
    }

    fun setRecordName(recordName: String?) {
        this.recordName = recordName
    }

    fun getRecordId(): Long? {
        return recordId
    }

    fun setRecordId(recordId: Long?) {
        this.recordId = recordId
    }

    fun getModuleID(): Long? {
        return moduleID
    }

    fun setModuleID(moduleID: Long?) {
        this.moduleID = moduleID
    }

    fun isRecordDetailsFromSearch(): Boolean {
        return isRecordDetailsFromSearch
    }

    fun setRecordDetailsFromSearch(isRecordDetailsFromSearch: Boolean) {
        this.isRecordDetailsFromSearch = isRecordDetailsFromSearch
    }

    fun getSearchRecord(): Records? {
        return searchRecord
    }

    fun setSearchRecord(searchRecord: Records?) {
        this.searchRecord = searchRecord
    }

    fun fetchRecordDetails(moduleId: Long?, recordId: Long?, recordName: String?, recordType: String?,openedFromSearch: Boolean = false, searchRecord: Records? = null) {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - fetchRecordDetails called --->"
        )
        // These are stored before the request because the callbacks compare against recordId and
        // pass these values on to the details fragment.
        this.recordType = recordType
        this.recordName = recordName
        this.recordId = recordId
        moduleID = moduleId
        isRecordDetailsFromSearch = openedFromSearch
        this.searchRecord = searchRecord
        if(recordType != Constants.ROUTES)
            mainActivity.showProgressBar()
        val openedFragment =
        MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        // For routes, progress shows in the routes fragment and its selection is reset to -1. When
        // the details fragment is already open, it shows its own spinner.
        if (recordType == Constants.ROUTES || openedFragment is RIQRecordDetailsFragment) {
            if (recordType == Constants.ROUTES) {
                RIQRoutesFragment.routesFragmentInstance?.setIndexOfSelectedItem(-1)
                RIQRoutesFragment.routesFragmentInstance?.showProgress()
            } else {
                detailsFragment?.showOrHideProgressBar(true)
            }
        } else {
            mainActivity.showProgressBar()
        }
        // Clicks stay disabled while the request runs. Both the success and the failure callback
        // turn them back on, so any new exit path must call toggleClickOnAPICall(true) as well.
        toggleClickOnAPICall(false)
        mainActivity.showProgressBar()
        // moduleId must be non-null here, or this throws after progress is shown and clicks are
        // disabled.
        recordDetailsDataRepository.fetchRecordDetails(this,recordId,moduleId!!,Constants.RECORD_FETCH_TYPE_ENTITYDETAIL)
    }

    override fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String, String>) {
        RouteIQLogger.log(0, "RIQ_DATA",
            "<--- $TAG - fetchRecordDetailsSuccessCallback recordDetailsHashmap-> --->")
        mainActivity.hideProgressBar()
        toggleClickOnAPICall(true)
        // Responses for any record other than the one last requested are dropped, so a slow
        // earlier reply cannot replace the current details. Progress and clicks are still restored
        // above even when the reply is dropped.
        if (recordDetailsHashmap[Constants.RECORD_ID]?.toLong() == recordId) {
            if (isRecordDetailsFromSearch)
                globalSearchController.onSearchOpenedRecordDetailsFetchSucceeded()
            recordDetailsFragmentHandler(moduleID, recordId, recordName, recordType,
                recordDetailsHashmap , false, isRecordDetailsFromSearch ,searchRecord)
        }
    }

    override fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0, "RIQ_DATA",
            "<--- $TAG - fetchRecordDetailsFailureCallback apiErrorCode-> $apiErrorCode--->"
        )
        toggleClickOnAPICall(true)
        // The routes fragment's progress is hidden only when the details were opened from there.
        if(mainActivity.isFromRoutesFrgmnt)
            RIQRoutesFragment.routesFragmentInstance?.hideProgress()
        mainActivity.hideProgressBar()
        // Search is told about the failure so it can restore its own state.
        if (isRecordDetailsFromSearch)
            globalSearchController.onSearchOpenedRecordDetailsFetchFailed()
    }

    fun updateRecordsPerPageCountFromPref(selectedMenuItem: MainMenuItem) {
        // When nothing is stored for this item, TO_INDEX_COUNT is used as the page size.
        recordsPerPage = SharedPrefUtil.getInt(
            selectedMenuItem.mainMenuItemID.toString() + "_" + Constants.RIQ_RECORDS_PER_PAGE_ARG_KEY,
                Constants.TO_INDEX_COUNT)
        // The range starts at FROM_INDEX_COUNT and its upper bound equals the page size. A page
        // size of 50 gives text ending in "- 50".
        selectedPageRecordsRangeFrom = Constants.FROM_INDEX_COUNT
        selectedPageRecordsRangeTo = recordsPerPage
        selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"
    }

    fun initStringConstantsFromPref() {
        // This requires UI text cached in preferences under RIQ_UI_TEXT_IN_PREF. It loads that
        // text into the shared string constants.
        var uiText = SharedPrefUtil.getString(Constants.RIQ_UI_TEXT_IN_PREF)
        var gson = Gson()
        val jsonobjType = object : TypeToken<JSONObject>() {}.type
        var jsonObj = gson.fromJson<Any>(uiText, jsonobjType) as JSONObject
        RIQStringsConstants.getInstance().getValues(jsonObj)
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchUiText from cache--->")
    }

    fun openSavedFiltersFragment() {
        val bundle = Bundle()
        bundle.putSerializable(Constants.SAVED_FILTERS_LIST_BUNDLE_KEY, savedFiltersArrayList)
        val savedFiltersFragment = RIQSavedFiltersFragment()
        savedFiltersFragment.arguments = bundle
        // This guard stops a second saved-filters dialog from stacking on top of one that is
        // already showing.
        if (mainActivity.supportFragmentManager.findFragmentByTag(RIQSavedFiltersFragment.TAG) == null)
            savedFiltersFragment.show(mainActivity.supportFragmentManager, RIQSavedFiltersFragment.TAG)
    }

    fun routeOwnerFilterClickAction() {
        if (listFragment!=null){
            listFragment?.routeOwnerFilterClickAction()
        }
    }

    fun routeOwnerFilterCloseAction(refreshCall: Boolean) {
        if (listFragment!=null){
            listFragment?.routeOwnerFilterCloseAction(refreshCall)
        }
    }

    fun toggleClickOnAPICall(enable: Boolean) {
        // The separator is always toggled. Fragment views are toggled only when those fragments
        // exist.
        MainActivity.mainInstance.isViewOnClickEnabled(mainActivity.selectionClearSeparator, enable)
        if (listFragment != null) mainActivity.isViewOnClickEnabled(
            listFragment!!.view,
            enable
        )
        if (detailsFragment != null) mainActivity.isViewOnClickEnabled(
            detailsFragment!!.view,
            enable
        )
    }

    fun setSelectedMarkerIcon(markers: ArrayList<ZMarker>) {
        // The explore module draws its own selected markers and skips the default handling below.
        // The == true check treats a null result as false.
        if (isSelectedModuleExplore()==true){
            MainActivity.explorePresenter.addSelectedMarkerBasedOnMapStyle(markers)
            return
        }
        val possiblySelectedMarkerList =
            MainActivity.zmapMap.getMarkersWithinMarkerCollection(Constants.SELECT_ALL_MARKERS_LIST)
        //removing current selected markers
        possiblySelectedMarkerList?.let { MainActivity.zmapMap.addMarkers(it, false) }
        //adding newly selected markers
        MainActivity.zmapMap.addMarkers(
            Constants.SELECT_ALL_MARKERS_LIST,
            markers,
            ZMarkersOption(
                ZMarkersOption.ZMarkerType.GROUP,
                R.drawable.rq_def_marker_orange,
                ZMarker.ZMarkerIconType.Drawable
            )
        )
    }
}
