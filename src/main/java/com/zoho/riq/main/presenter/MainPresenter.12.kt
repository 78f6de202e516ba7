package com.zoho.riq.main.presenter

import android.os.Handler
import android.os.Looper
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQDiaryFragment
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.presenter.MarkerVisualSnapshot
import com.zoho.riq.routes.presenter.RIQRoutesPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import org.json.JSONArray
import org.json.JSONObject

class MainPresenter(private var mainActivity: MainActivity) : MainPresenterView, PortalsPresenter.CallBack,
    ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack,
    DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack,
    DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack,
    DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback,
    DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener, DataSource.GetRecordDetailsCallBack,
    DataSource.GetSavedFiltersCallback {

    var diaryListFragment: RIQDiaryFragment? = null
    private var isClickEnabled = false
    var isCountFetch = false
    var isRecordisFetching = false
    private var isRecordsFetching = false
    private var isRouteDeleted = false
    var routeBeingDrawnPresenter: RIQRoutesPresenter? = null
    private var TAG: String
    private var dataRepository: DataRepository
    private val diaryRecordsPerPage: Int
    private var selectedPageRecordsRangeFrom: Int
    private var selectedPageRecordsRangeTo: Int
    private var reportsListing: ArrayList<Records> = ArrayList()
    private var isPaginationClickEnabled = false

    fun plotReportsHeatMapOrClusterOnMap(isSWitchOn:Boolean){
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ${"-"}  reportsSwitchCompat"+"  plotReportsHeatMapOrClusterOnMap  ---> $isSWitchOn--->")
        // An empty listing clears the map instead of plotting.
        if (this.reportsListing.isNotEmpty()){
            mainActivity.loadHeatMapOrClusterOnMap(this.reportsListing, isSWitchOn)
        }else {
            mainActivity.clearMap(true)
        }
    }

    fun fetchDiaryRecords(dateString: String) {
        RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- fetchDiaryRecords flow call ")

        viewsMetaPresenter.getFieldsListForViews()
            .clear()

        mainActivity.updatePeekHeightAndSubmenu()
        // A blank date leaves the last visited diary date unchanged.
        if (dateString.isNotBlank()) {
             SharedPrefUtil.put(
                Constants.LAST_VISITED_DAIRY_DATE_KEY,
                DateTimeUtil.getMilliSecondsFromDate(dateString, Constants.DATE_FORMAT)
            )
        } else {
            RouteIQLogger.log(
                0,
                "RIQ_NULL_WARNING",
                "<--- $TAG fetchDiaryRecords skipped saving last visited diary date: empty currentDateString --->"
            )
        }
        clearListingAndMap()
        isCountFetch = false
        // This writes through the shared MainActivity.mainPresenter rather than through this.
        MainActivity.mainPresenter.isRouteDeleted = false
        isPaginationClickEnabled = false
        (mainActivity).showProgressBar()
        // Module/filter views and clicks stay off until a response handler turns them back on, as
        // the polyline callback does.
        mainActivity.isModuleAndFiltersViewEnabled(false)
        (mainActivity).enableNearPaginationCountVisibility(false)
        isClickEnabled = false
        // On the first page the request covers two pages in one call. For example, with the range
        // 1..20 and 20 records per page it asks for 1..40; on later pages it keeps the current
        // upper bound.
        val paginationRecordsRangeTo = if (selectedPageRecordsRangeFrom == 1) {
            selectedPageRecordsRangeTo + diaryRecordsPerPage
        } else {
            selectedPageRecordsRangeTo
        }
        diaryListFragment?.notifyListing() ?: run {
            RouteIQLogger.log(
                0,
                "RIQ_NULL_WARNING",
                "<--- $TAG diarylistfragment is null --->"
            )
        }
        isRecordisFetching = true
        // Throws if allModules has no entry for the selected module id, because the cast to a
        // non-null ModulesMeta fails on null.
        val selectedModuleMeta = modulesMetaPresenter.allModules[selectedModMenuItem.mainMenuItemID] as ModulesMeta
        // The banner appears only if isRecordisFetching is still true after 5 s. The flag is set
        // just above, so this fetch is the one being checked. The module is read before posting,
        // so the banner uses the module selected at call time.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isRecordisFetching)
                RIQBannerUtil.showOnDemandGeocodeBanner(selectedModuleMeta)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ${"-"} showOnDemandGeocodeBanner delegated to RIQBannerUtil --->")
        }, 5000)
        // A null allViewInDiary counts the same as true. Only an explicit false passes
        // DataParser.totalCount to the repository.
        if (DataParser.allViewInDiary == null || DataParser.allViewInDiary == true) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG PriLog if make api call    --->")
            dataRepository.fetchDiaryRecords(
                this,
                selectedModMenuItem.mainMenuItemID!!,
                selectedViewMenuItem.mainMenuItemID!!,
                selectedPageRecordsRangeFrom,
                paginationRecordsRangeTo,
                dateString,
                Constants.FETCH_TYPE_DIARY
            )
        } else {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG PriLog else make api call    --->")
            dataRepository.fetchDiaryRecords(
                this,
                selectedModMenuItem.mainMenuItemID!!,
                selectedViewMenuItem.mainMenuItemID!!,
                selectedPageRecordsRangeFrom,
                paginationRecordsRangeTo,
                dateString,
                DataParser.totalCount,
                Constants.FETCH_TYPE_DIARY
            )
        }
    }

    fun fetchDiaryForRangeCount(selectedTabDateStr: String) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " --->$TAG<---  fetchDiaryForRangeCount  first next page  called   ---> --->")
        // Paging and the previous/next buttons stay disabled while the count fetch runs, so a
        // second page request cannot start on top of it.
        mainActivity.suppressPagination(isSuppressed = true)

        this.isCountFetch = true
        mainActivity.previousBtnTV?.let {
            it.isEnabled = false
        }

        mainActivity.nextBtnTV?.apply { isEnabled = false }

        diaryListFragment?.notifyListing() ?: RouteIQLogger.log(0, RouteIQLogger.RIQ_NULL_WARN, " --->$TAG<--- diarylistfragment is null --->")
        val modulesMetaPresenter = modulesMetaPresenter
        val selectedModulesMeta = modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)
        isRecordsFetching = true
        Handler(Looper.getMainLooper()).postDelayed({
            // This path checks isRecordsFetching, not isRecordisFetching, and waits 3 s instead of
            // 5 s.
            if (isRecordsFetching)
                RIQBannerUtil.showOnDemandGeocodeBanner(selectedModulesMeta)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ${"-"} showOnDemandGeocodeBanner delegated to RIQBannerUtil --->")
        }, 3000)
        // Moves the window forward by one page. For example, 1..20 with 20 per page becomes
        // 21..40.
        val startIndex: Int = selectedPageRecordsRangeFrom + diaryRecordsPerPage
        val endIndex: Int = selectedPageRecordsRangeTo + diaryRecordsPerPage
        dataRepository.fetchDiaryRecords(
            this,
            selectedModMenuItem.mainMenuItemID!!,
            selectedViewMenuItem.mainMenuItemID!!,
            startIndex,
            endIndex,
            selectedTabDateStr,
            Constants.FETCH_TYPE_DIARY
        )

    }

    fun fetchDiaryPolylines(routesList: ArrayList<RouteObject>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA," --->$TAG<--- fetchDiaryPolylines  - "+routesList.size+"--->")
        (mainActivity).showProgressBar()
        dataRepository.fetchDiaryPolylines(this, routesList)
    }

    override fun fetchDiaryPolylineSuccessCallback(response: String) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA," --->$TAG<--- - fetchDiaryPolylineSuccessCall back  - "+response.length+"--->")

        // Draw each returned polyline on the route whose record id matches
        val responseData = JSONObject(response)
                val recordsJsonArray = JSONArray(DataParser.getStringfromJsonObject(responseData, Constants.RECORDS))
                RouteIQLogger.log(0, DataParser.TAG,"<---parseRoutesApiResponse recordsJsonArray  ->$recordsJsonArray--->")
                val recordsListSize = recordsJsonArray.length()
                for (recordsIndex in 0 until recordsListSize) {
                    val recordsJsonObj = recordsJsonArray.getJSONObject(recordsIndex)
                    val routePolyline = DataParser.getStringfromJsonObject(recordsJsonObj, Constants.PRECISE_POLYLINE)
                    val recordID = DataParser.getLongfromJsonObject(recordsJsonObj, Constants.RECORD_ID)
                    val mRoutesListSize = mainActivity.routesList.size
                    // Every route with a matching record id is drawn, not just the first. Records
                    // with no match draw nothing.
                    for (routesIndex in 0 until mRoutesListSize) {
                        val routeObject = mainActivity.routesList[routesIndex]
                        if (routeObject.recordID == recordID) {
                            // Throws if a matched record has no polyline string.
                            drawSingleRoute(routePolyline!!, routesIndex)
                        }else {
                            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ${"-"} fetchDiaryPolylineSuccessCallback "+" record id not matched for polyline ->  ->")
                        }
                    }
                }
        mainActivity.hideProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(true)
    }

    /**
     * Does nothing unless a route is being drawn. If the marker exists with both icon and icon
     * type, its look is snapshotted under its id, and a later call replaces that snapshot. If the
     * marker cannot be found, its id is added to plottedFallbackMarkerIds at most once. If the
     * marker exists but lacks an icon or icon type, nothing is recorded.
     */
    private fun trackPreservedRouteMarkerIdForCleanup(markerId: String) {
        val presenter = routeBeingDrawnPresenter ?: return
        val marker = mainActivity.getMarkerWithId(markerId) as? ZMarker
        if (marker != null) {
            val iconByteArray = marker.icon
            val iconType = marker.iconType
            if (iconByteArray != null && iconType != null) {
                presenter.collidedMarkerIconSnapshots[markerId] = MarkerVisualSnapshot(
                    iconData = iconByteArray,
                    iconType = iconType,
                    markerText = marker.markerText,
                    markerTextColor = marker.markerTextColor,
                    markerTextSize = marker.markerTextSize,
                    markerSize = marker.markerSize,
                    markerLabelOptions = marker.markerLabelOptions
                )
            }
        } else if (!presenter.plottedFallbackMarkerIds.contains(markerId)) {
            presenter.plottedFallbackMarkerIds.add(markerId)
        }
    }

}
