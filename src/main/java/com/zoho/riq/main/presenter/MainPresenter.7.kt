package com.zoho.riq.main.presenter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.PaginationViewHolder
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
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

// Route and report fetch callbacks, the marker reloading on the map,
// and the pagination holder factory of MainPresenter.
// Members of the class used here but declared elsewhere in it:
//   fun loadingListFragment()
//   fun addNewRanges(recordsAPIResponseListSize: Int)
//   fun removeAndAddExistingRange(recordsAPIResponseListSize: Int)
//   private fun reAddNearbyShape(shape: ZMapsShape?)
//   fun fitToNearMeBounds()
//   fun loadDiaryListing()
//   fun clearListingAndMap()
//   fun isSelectedModuleRoutes(): Boolean?
class MainPresenter : MainPresenterView, PortalsPresenter.CallBack, ModulesMetaPresenter.CallBack,
    FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack, DataSource.GetSampleDataAddCallback,
    DataSource.GetNearMeRecordsWithRadiusCallBack, DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack, DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack, DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback, DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener, DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback {
    private var TAG = "<MainPresenter>"

    /**
     * These are shared across every MainPresenter instance, and reading one before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    companion object{
        @SuppressLint("StaticFieldLeak")
        lateinit var modulesMetaPresenter: ModulesMetaPresenter

        @SuppressLint("StaticFieldLeak")
        lateinit var viewsMetaPresenter: ViewsMetaPresenter

        @SuppressLint("StaticFieldLeak")
        lateinit var selectedModMenuItem: MainMenuItem
        @SuppressLint("StaticFieldLeak")
        lateinit var selectedViewMenuItem: MainMenuItem
    }
    private lateinit var mainActivity: MainActivity
    private lateinit var recordsListing: ArrayList<Records>
    private lateinit var diaryListing: ArrayList<Any>
    private lateinit var nearme_recordsListing: ArrayList<Records>
    private lateinit var nearby_recordsListing: ArrayList<Records>
    private lateinit var reportsListing: ArrayList<Records>
    var recordsPerPage : Int = 0
    private lateinit var dataRepository: DataRepository
    var nearMeBound : ZMapsShape? = null
    var nearByBound : ZMapsShape? = null
    var nearByRecordName : String? = null
    var paginationTokenInfo : PaginationTokenInfo? = null
    private var selectedPageRecordsRangeFrom : Int = 0
    private var selectedPageRecordsRangeTo : Int = 0
    private lateinit var selectedPageRecordsRangeText : String

    private var isClickEnabled: Boolean = false
    private var isPaginationClickEnabled: Boolean = false

    private var listFragment: RIQRecordsListFragment? = null

    /**
     * The listings are created here so the lateinit list fields are never read unassigned.
     */
    init {
        recordsListing = arrayListOf<Records>()
        diaryListing = arrayListOf<Any>()
        nearme_recordsListing = arrayListOf<Records>()
        nearby_recordsListing = arrayListOf<Records>()
        reportsListing = arrayListOf<Records>()
        dataRepository = DataRepository.instance()
    }

    override fun fetchRoutesRecordsSuccessCallback(
        paginationTokenInfo_routesAPIResponseList: Pair<PaginationTokenInfo, ArrayList<Records>>
    ) {
        paginationTokenInfo = paginationTokenInfo_routesAPIResponseList.first
        val routesAPIResponseList = paginationTokenInfo_routesAPIResponseList.second
        mainActivity.isModuleAndFiltersViewEnabled(true)
        if (listFragment != null) {
            mainActivity?.overAllCTARelativeLayout?.visibility = View.VISIBLE
            mainActivity?.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
            mainActivity?.cTAlayoutRoutes?.visibility = View.VISIBLE
            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - fetchRoutesRecordsSuccessCallback ---routesAPIResponseList size --> ${routesAPIResponseList.size} --->"
            )
            mainActivity?.cTAlayoutRoutes?.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_create_routebg)
            mainActivity?.cTAlayoutRoutes?.backgroundTintList = ColorStateList.valueOf(MainActivity.mainInstance.getColor(R.color.createRoutebgColor))
        } else {
            RouteIQLogger.log(
                0,
                "RIQ_NULL_WARNING",
                "<--- $TAG listFragment is null --->"
            )
        }
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - fetchModuleRecordsSuccessCallback ---recordsListing --> ${routesAPIResponseList.size} --->")
        recordsListing.clear()
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - fetchModuleRecordsSuccessCallback ---recordsListing --> $routesAPIResponseList --->")
        // Copies the response so the subList taken below reads from this list and not the
        // caller's.
        val tempRecordsListing = arrayListOf<Records>().apply { addAll(routesAPIResponseList) }
        // Only the first recordsPerPage rows are kept when the response reaches the page size,
        // e.g. recordsPerPage 50 and 51 rows gives 50; 30 rows keeps all 30. With recordsPerPage
        // 0, subList(0, 0) is empty and nothing is listed.
        if(routesAPIResponseList.size >= recordsPerPage){
            recordsListing.addAll(tempRecordsListing.subList(0,recordsPerPage))
        }
        else{
            // This replaces the list reference rather than copying into it, so recordsListing
            // becomes tempRecordsListing itself.
            recordsListing = tempRecordsListing
        }


        (MainActivity.mainInstance as MainActivity).clearMap(true)
        // The text is built from the current range values, before addNewRanges or
        // removeAndAddExistingRange runs below.
        selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"
        loadingListFragment()

        // A response shorter than the page size goes to removeAndAddExistingRange; a full page
        // goes to addNewRanges, both given the raw response size.
        if(routesAPIResponseList.size<recordsPerPage) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue--- recordsAPIResponseList.size < recordsPerPage --- recordsAPIResponseList.size  --> ${routesAPIResponseList.size} --->")
            removeAndAddExistingRange(routesAPIResponseList.size)
        }
        else if(routesAPIResponseList.size >= recordsPerPage){
            addNewRanges(routesAPIResponseList.size)
        }
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue selectedPageRecordsRangeText  --> ${selectedPageRecordsRangeText} --->")
        if (mainActivity?.isFilterBy() == true) {
            mainActivity?.filterByClickHandling()
        }
        mainActivity?.disableSortButton(false)
        mainActivity?.hideProgressBar()
        // Clicks are re-enabled only after the list and ranges are updated.
        isPaginationClickEnabled = true
        isClickEnabled = true
        listFragment?.checkAndDisableRouteSearchButton()
    }

    /**
     * Also restores CTA visibility, progress bar and clicks, so a failed fetch does not leave the
     * screen locked.
     */
    override fun fetchRoutesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        if (listFragment != null) {
            mainActivity?.overAllCTARelativeLayout?.visibility = View.VISIBLE
            mainActivity?.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
            mainActivity?.cTAlayoutRoutes?.visibility = View.VISIBLE
        } else {
            RouteIQLogger.log(
                0,
                "RIQ_NULL_WARNING",
                "<--- $TAG listFragment is null --->"
            )
        }
        RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG -fetchRoutesRecordsFailureCallback () apiErrorCode >  ${apiErrorCode.description}--->")
        loadingListFragment()
        mainActivity?.hideProgressBar()
        isPaginationClickEnabled = true
        mainActivity.isModuleAndFiltersViewEnabled(true)
        isClickEnabled = true
    }

    /**
     * Clears fields, listing and map, then disables pagination and module and filter views until a
     * bulk callback re-enables them.
     */
    fun fetchReports() {
        viewsMetaPresenter.getFieldsListForViews().clear()
        clearListingAndMap()
        mainActivity.enablePagination(false)
        mainActivity.enableNearPaginationCountVisibility(false)
        mainActivity.showProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(false)

        // Throws if selectedViewMenuItem has no ID or was never assigned.
        dataRepository.fetchReports(
            this@MainPresenter, selectedViewMenuItem.mainMenuItemID!!,
            Constants.FROM_INDEX_COUNT,
            Constants.TO_INDEX_COUNT_REPORTS,
            Constants.RECORD_FETCH_TYPE_MAPPABLEBULK
        )
    }

    /**
     * HashMap iteration order is unspecified, so record order here does not follow the server
     * order.
     */
    override fun fetchModuleAllBulkRecordsSuccessCallback(moduleId: Long?, basicrecordDetailsHashMap: HashMap<Long, Records>) {
        val recordsArrayList = ArrayList<Records>()
        for(i in basicrecordDetailsHashMap.entries){
            recordsArrayList.add(i.value)
        }
        // Records are appended to recordsListing; reportsListing holds the same list object as
        // recordsArrayList.
        recordsListing.addAll(recordsArrayList)
        mainActivity.clearMap(true)
        reportsListing= recordsArrayList
        // Defaults to true when the preference has never been saved.
        mainActivity?.reportsSwitchFABHandler(SharedPrefUtil.getBoolean(Constants.RIQ_REPORTS_SELECTED_TYPE,true))
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG -  fetchModuleAllBulkRecordsSuccessCallback method--->updateSubMenuVisibilty called in MP---> ")
        mainActivity?.updateSubMenuVisibility()
        mainActivity.hideProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(true)

    }

    /**
     * Only the progress bar and module and filter views are restored; the listings are left as
     * they are.
     */
    override fun fetchModuleAllBulkRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        mainActivity.hideProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(true)
    }

    fun reloadRecordMarkersOnMap() {
        RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  call BBB ${MainActivity.isNearby()}  ${MainActivity.isNearMe()}-- ${nearby_recordsListing.size} -- ${nearMeBound != null} ")
        // Lasso, near me and nearby keep their map contents; only plain listing clears the map
        // first.
        if (!MainActivity.lassoPresenter.isLasso() && !MainActivity.isNearMe() && !MainActivity.isNearby()) {
            mainActivity.clearMap()
        }
        // Branches are tried in order nearby, near me, diary, plain records; the first that
        // matches returns, so only one set of markers is drawn.
        if (MainActivity.isNearby() && nearby_recordsListing.isNotEmpty()) {
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  nearby ")
            // A color view item click skips reloading group markers here.
            if (!MainActivity.colorViewsController.fromColorviewItemClick) {
                mainActivity.loadGroupMarkers(selectedModMenuItem.mainMenuItemID, nearby_recordsListing)
            }
            mainActivity.nearmeToolbarTitleTv.text = RIQStringsConstants.instance.NEAR_BY.capitalize()
            mainActivity.nearbyToolbarRecordNameTv.text = nearByRecordName
            mainActivity.nearbyToolbarRecordNameTv.visibility = View.VISIBLE
            mainActivity.nearbyToolbarDot.visibility = View.VISIBLE
            reAddNearbyShape(nearByBound)
            // Highlight the selected records' markers
            for (records in mainActivity.selectedRecordsArrayList) {
                // Marker keys are "moduleId_recordID", e.g. module 12 and record 345 give
                // "12_345". Selected records without a marker on the map are skipped.
                if (MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") != null) {
                    val marker = MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") as ZMarker
                    // The orange icon is set after the group markers load, so selected records
                    // stay highlighted.
                    marker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                    MainActivity.zmapMap.addMarker(marker, false)
                }
            }
            fitToNearMeBounds()
            return
        }
        // Unlike nearby, near me also needs a bound before it draws.
        if (MainActivity.isNearMe() && nearme_recordsListing.isNotEmpty() && nearMeBound != null) {
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  nearme ")
            mainActivity.loadGroupMarkers(selectedModMenuItem.mainMenuItemID, nearme_recordsListing)
            mainActivity.nearmeToolbarTitleTv.text = RIQStringsConstants.instance.NEAR_ME
            mainActivity.nearbyToolbarRecordNameTv.visibility = View.GONE
            mainActivity.nearbyToolbarDot.visibility = View.GONE
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  nearme nearMeBound  ")
            reAddNearbyShape(nearMeBound)
            for (records in mainActivity.selectedRecordsArrayList) {
                if (MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") != null) {
                    val marker = MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") as ZMarker
                    marker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                    MainActivity.zmapMap.addMarker(marker, false)
                }
            }
            fitToNearMeBounds()
            return
        }
        if (diaryListing.isNotEmpty() && MainActivity.isDiary()) {
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<---DRT_issue  reloadRecordMarkersOnMap flow  isDiary   ")
            loadDiaryListing()
            return
        }
        if (recordsListing.isNotEmpty() && !MainActivity.isDiary() && !MainActivity.isNearby() && !MainActivity.isNearMe()) {
            mainActivity.updateSubMenuVisibility()
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  recordlisting / ! nearme nearby diary    ")
            if (!MainActivity.colorViewsController.fromColorviewItemClick) {
                mainActivity.loadGroupMarkers(selectedModMenuItem.mainMenuItemID, recordsListing)
            }
            val moduleFor: ModulesMeta? = modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)
            // clearMap() runs after the group markers were loaded when the module has isDefMod set
            // and the selected module is routes.
            if (moduleFor?.isDefMod != null && isSelectedModuleRoutes() == true) {
                MainActivity.mainInstance.clearMap()
            }
            if (mainActivity.selectedRecordsArrayList.isNotEmpty()) {
                // A null result from isSelectedModuleRoutes() counts as not routes, so the bottom
                // sheet is shown.
                if (isSelectedModuleRoutes() == null || !isSelectedModuleRoutes()!!) {
                    RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  selectedRecordsArrayList & routes ")
                    mainActivity.bottomsheetMenuLayout.visibility = View.VISIBLE
                    mainActivity.bottomsheetSubmenuFrame.visibility = View.VISIBLE
                }
                for (records in mainActivity.selectedRecordsArrayList) {
                    if (MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") != null) {
                        val marker = MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") as ZMarker
                        marker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                        MainActivity.zmapMap.addMarker(marker, false)
                    }
                }
            }
            return
        }
        RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow end  ")
    }

    override fun createPaginationViewHolder(parent: ViewGroup, viewType: Int): PaginationViewHolder {
        // The parent gives the layout its params, and attachToRoot is false because the adapter
        // attaches the holder view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.riq_pagination_holder_layout, parent, false)
        return PaginationViewHolder(view!!)
    }
}
