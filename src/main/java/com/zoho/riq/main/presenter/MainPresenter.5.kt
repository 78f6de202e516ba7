package com.zoho.riq.main.presenter

import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQDiaryFragment
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import java.util.LinkedHashMap

class MainPresenter : MainPresenterView,
    PortalsPresenter.CallBack,
    ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack,
    DataSource.GetUsersViewCallBack,
    DataSource.GetSampleDataAddCallback,
    DataSource.GetNearMeRecordsWithRadiusCallBack, DataSource.GetModuleRecordsCallBack,
    DataSource.GetModuleAllBulkRecordsCallBack,
    DataSource.GetDistanceUnitCallBack,DataSource.GetDiaryCallBack,DataSource.GetRoutesRecordsCallBack,
    DataSource.GetPlanCallBack,DataSource.DeleteRouteCallback,DataSource.ZCRMUserCheckCallback,
    DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener ,DataSource.GetRecordDetailsCallBack,
    DataSource.GetSavedFiltersCallback {

    private lateinit var mainActivity: MainActivity
    private lateinit var dataRepository: DataRepository
    private lateinit var savedFiltersArrayList: ArrayList<SavedFilter>
    private lateinit var TAG: String

    private var isRecordsFetching = false
    private var isLocationUpdated = false
    private var listFragment: RIQRecordsListFragment? = null
    private var detailsFragment: RIQRecordDetailsFragment? = null
    private var diaryListFragment : RIQDiaryFragment? = null
    /**
     * Held in the companion object, so these selections are shared by every MainPresenter instance
     * and outlive any one of them.
     */
    companion object {
        private var selectedModMenuItem: MainMenuItem? = null
        private var selectedViewMenuItem: MainMenuItem? = null
        private var selectedSortMenuItem: MainMenuItem? = null

    }

    /**
     * Opens record details for a record. From routes without search, it is shown on its own.
     * Otherwise it goes into the bottom-sheet frame, or an existing details entry in the sheet is
     * just half-expanded.
     */
    fun recordDetailsFragmentHandler(
        moduleId: Long?, recordId: Long?, recordName: String?, recordType: String?,
        recordDetailsHashmap: LinkedHashMap<String, String>, isMinimalMode: Boolean = false,
        openedFromSearch: Boolean = false, searchRecord: Records? = null
    ) {
        RouteIQLogger.log(0, "TEMP_LOGS",
            "<--- $TAG -  recordDetailsFragmentHandler called---> ${mainActivity.selectedMarkerID} $recordId")

        // A null recordId becomes marker 0. The marker is left untouched when coming from routes.
        if(!mainActivity.isFromRoutesFrgmnt){
            mainActivity.selectedMarkerID = recordId ?: 0L
        }else{
            RIQRoutesFragment.getRoutesFragmentInstance()?.hideProgress()
        }
        var recordDetailsFragment: RIQRecordDetailsFragment
        val bundle = Bundle()
        if (recordName != null) {
            bundle.putString(Constants.RECORD_NAME_KEY, recordName)
        }
        if (moduleId != null) {
            bundle.putLong(Constants.MODULE_ID_KEY, moduleId)
        }
        if (recordId != null) {
            bundle.putLong(Constants.ROUTE_ID_KEY, recordId)
        }
        bundle.putSerializable(Constants.RECORD_DETAILS_HASHMAP_ARG, recordDetailsHashmap)
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, recordType)

        // Minimal mode for the details screen
        if (isMinimalMode) {
            bundle.putBoolean(Constants.RECORD_DETAILS_MINIMAL_MODE_KEY, true)
        }
        // Track whether the details were opened from a search result.
        if (openedFromSearch) {
            bundle.putBoolean(Constants.RECORD_DETAILS_OPENED_FROM_SEARCH_KEY, true)
        }
        if (searchRecord != null) {
            bundle.putSerializable(Constants.RECORD_DETAILS_SEARCH_RECORD_KEY, searchRecord.toSerializableCopy())
        }
        recordDetailsFragment = RIQRecordDetailsFragment()
        recordDetailsFragment.arguments = bundle
        MainActivity.getMainInstance()?.hideSwipeBtnAndExtendedFabsonMap()

        // Suppress map auto-framing triggered by the imminent search selection.
        if (openedFromSearch) {
            // Set before any fragment transaction, so the map sees it when the new details take
            // effect.
            MainActivity.getMainInstance()?.suppressBoundsFitForSearchSelection = true
        }

        // If opening record details from search while a record details fragment is already in the sheet, replace it immediately.
        val sheetFragmentForReplacement = MainActivity.getMainInstance()?.supportFragmentManager
            ?.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        // A search result replaces the details already in the sheet. The old entry is popped first
        // so the new one is not stacked on top of it.
        if (openedFromSearch && sheetFragmentForReplacement is RIQRecordDetailsFragment) {
            // Mark search-opened replacement while swapping the details.
            MainActivity.getMainInstance()?.replacingSearchOpenedDetails = true
            // Mark minimal-mode replacement
            if (isMinimalMode) {
                MainActivity.getMainInstance()?.replacingMinimalModeMarker = true
            }
            MainActivity.getMainInstance()?.supportFragmentManager?.popBackStack(
                "RIQRecordDetailsFragment",
                androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            // Runs the pop now, while the replacement flags above are still true. Otherwise the
            // pop would run after they are reset.
            MainActivity.getMainInstance()?.supportFragmentManager?.executePendingTransactions()
            MainActivity.getMainInstance()?.replacingSearchOpenedDetails = false
            MainActivity.getMainInstance()?.replacingMinimalModeMarker = false
        }

        var fragmentManager = MainActivity.getMainInstance()?.supportFragmentManager
        var isDetailsFragmntExist = fragmentManager?.findFragmentByTag(
            "RIQRecordDetailsFragment"
        )

        RouteIQLogger.log(0, "TEMP_LOGS",
            "<--- $TAG -  1 recordDetailsFragmentHandler ${isDetailsFragmntExist == null}--> ")

        // The path from routes only applies when no tagged details exist and this is not a search.
        // The fragment is shown via show() instead of going into the sheet frame, and it returns
        // before the progress bar is hidden.
        if(isDetailsFragmntExist == null && mainActivity.isFromRoutesFrgmnt && !openedFromSearch){
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  1 recordDetailsFragmentHandler called isFromRoutesFrgmnt true---> ")
            recordDetailsFragment.fromRecordsList = false
            detailsFragment = recordDetailsFragment
            recordDetailsFragment.show(MainActivity.getMainInstance()?.supportFragmentManager!!, "RIQRecordDetailsFragment")
            return
        }


        recordDetailsFragment.fromRecordsList = true

        var currentFragmentInSheet = MainActivity.getMainInstance()?.supportFragmentManager
            ?.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        // Add the fragment inside the container in the Bottom Sheet
        if (currentFragmentInSheet is RIQRecordDetailsFragment) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  2 FFF else recordDetailsFragmentHandler called isFromRoutesFrgmnt  ---> ")
            // Details already fill the sheet, so no second one is added and the sheet is only
            // half-expanded.
            MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        } else {
            // If a record details fragment already exists and is added, only expand the sheet instead of adding another.
            fragmentManager = MainActivity.getMainInstance()?.supportFragmentManager
            isDetailsFragmntExist = fragmentManager?.findFragmentByTag("RIQRecordDetailsFragment")
            // From search, a tagged details instance that is no longer added does not block adding
            // a new one.
            val skipAdditionBecauseSingletonSearchOpened = openedFromSearch && (isDetailsFragmntExist != null) && !(isDetailsFragmntExist?.isAdded ?: false)
            if (isDetailsFragmntExist == null || skipAdditionBecauseSingletonSearchOpened) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - Adding RecordDetailsFragment --->")
                detailsFragment = recordDetailsFragment

                val managerSheetFragment = fragmentManager?.findFragmentById(R.id.records_listing_bottom_sheet_frame)
                val isRouteUnderlay = managerSheetFragment is RIQRoutesFragment
                val currentBottomSheetUnderlay = when (managerSheetFragment) {
                    is RIQRoutesFragment -> managerSheetFragment.getOpenedFromSearch()
                    is RIQRecordDetailsFragment -> managerSheetFragment.openedFromSearch
                    else -> false
                }
                // A non-routes underlay gives LISTING. A routes underlay that was opened from
                // search gives DISPLACED_ROUTE, and any other routes underlay gives
                // PRESERVED_ROUTE.
                recordDetailsFragment.underlay = if (!isRouteUnderlay) {
                    RIQRecordDetailsFragment.Underlay.LISTING
                } else if (currentBottomSheetUnderlay) {
                    RIQRecordDetailsFragment.Underlay.DISPLACED_ROUTE
                } else {
                    RIQRecordDetailsFragment.Underlay.PRESERVED_ROUTE
                }
                // If opened from search, mark as search-opened
                if (openedFromSearch) {
                    mainActivity.replacingSearchOpenedDetails = true
                }
                // Guard map camera fit for search-opened details over a preserved route.
                if (openedFromSearch && recordDetailsFragment.underlay == RIQRecordDetailsFragment.Underlay.PRESERVED_ROUTE) {
                    mainActivity.coveringRouteWithSearchRecord = true
                }

                // A search-opened underlay is popped right away, so the new details take its place
                // instead of nesting above it.
                if (currentBottomSheetUnderlay) {
                    // Displace the nested details entry.
                    fragmentManager?.popBackStackImmediate()
                }

                // Ensure the underlying fragment (Routes/Records) is visible
                // if it exists and we are opening the details fragment on top of it.
                if (managerSheetFragment != null && !currentBottomSheetUnderlay && managerSheetFragment.isHidden) {
                    fragmentManager?.beginTransaction()?.show(managerSheetFragment)?.commit()
                }

                // The tag and back-stack name must match the "RIQRecordDetailsFragment" string
                // used by popBackStack and findFragmentByTag above.
                fragmentManager?.beginTransaction()?.replace(
                    R.id.records_listing_bottom_sheet_frame, recordDetailsFragment,
                    "RIQRecordDetailsFragment"
                )?.addToBackStack("RIQRecordDetailsFragment")?.commit()

                // Runs the commits synchronously, so replacingSearchOpenedDetails and
                // coveringRouteWithSearchRecord are still true while the transactions apply.
                if (openedFromSearch) {
                    // Execute pending transactions to apply commits synchronously.
                    fragmentManager?.executePendingTransactions()

                    // Reset replacingSearchOpenedDetails synchronously.
                    mainActivity.replacingSearchOpenedDetails = false
                }

                // coveringRouteWithSearchRecord is only set on the search path, where the
                // transactions have already run by this point.
                mainActivity.coveringRouteWithSearchRecord = false
            }
            else{
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - RecordDetailsFragment already exists --->")
                MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
        }

        // Reached on every path except the early return from routes.
        mainActivity.horizontalProgressBar?.visibility = android.view.View.GONE
    }

    fun notifyRecordListingFragment(message: String) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_NULL_WARN, "   --->${TAG}<---CFlow notifyRecordListingFragment ~ diaryListFragment }" )
        if (diaryListFragment != null && diaryListFragment!=null) {
            diaryListFragment?.notifyListing()
        }
        if (listFragment != null) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_NULL_WARN, "   --->${TAG}<--CFlow- notifyRecordListingFragment ~ listFragment }" )
            listFragment!!.handleNotifyListingChange(message)
        }
    }

    fun fetchSavedFilters() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - fetchSavedFilters called --->")

        mainActivity.showProgressBar()
        // Clicks stay disabled until one of the saved-filter callbacks re-enables them.
        toggleClickOnAPICall(false)

        // Needs both a module and a view selected with non-null IDs. Otherwise the !! throws.
        dataRepository.fetchSavedFilters(this, selectedModMenuItem!!.mainMenuItemID!!, selectedViewMenuItem!!.mainMenuItemID!!)
    }

    override fun fetchSavedFiltersSuccessCallback(savedFiltersList: ArrayList<SavedFilter>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- $TAG - fetchSavedFiltersSuccessCallback - savedFiltersList size: ${savedFiltersList.size} --->")

        mainActivity.hideProgressBar()
        // Clicks are re-enabled on both success and failure, so the UI is never left locked after
        // the call.
        toggleClickOnAPICall(true)

        savedFiltersArrayList.addAll(savedFiltersList)
        openSavedFiltersFragment()
    }

    override fun fetchSavedFiltersFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, "<--- $TAG - fetchSavedFiltersFailureCallback - apiErrorCode: $apiErrorCode --->")

        mainActivity.hideProgressBar()
        toggleClickOnAPICall(true)
    }

    /**
     * Runs exactly one fetch, in priority order: diary, color view, near me, filter, all records.
     * Each branch returns.
     */
    fun fetchRecordsForAllRecordFetchTypes(
        previousPageToken: String? = null,
        nextPageToken: String? = null
    ) {

        isLocationUpdated = false
        // 0.Diary
        if (MainActivity.isDiary()){
            val date = mainActivity.currentlySelectedDate
            // Diary needs a selected date, and the page tokens are ignored.
            fetchDiaryRecords(date!!)
            return
        }
        // 1.Color View & Sub Color View
        if (MainActivity.getColorViewsController().getSelectedColorView() != null) {
            MainActivity.getColorViewsController()
                .fetchColorViewRecordsBasedOnFetchType(previousPageToken,nextPageToken)
            return
        }

        // 2.NearMe & NearBy
        if (mainActivity.nearme_clicked == true) {
            nearMeAndNearByAction()
            return
        }

        // 3.Filtered records
        if (mainActivity.filterby_clicked == true) {
            // A null sort ID or any ID other than 0 (for example 5) goes to filtered-and-sorted.
            // Only ID 0 gives plain filtered records.
            if (selectedSortMenuItem?.mainMenuItemID == null
                || selectedSortMenuItem?.mainMenuItemID != 0L
            ) {
                //Sort by record
                fetchFilteredAndSortedRecords(previousPageToken, nextPageToken)
                return
            }

            fetchFilteredRecords(previousPageToken, nextPageToken)
            return
        }

        // 4.All records
        fetchRecords(previousPageToken, nextPageToken)
    }



    /**
     * The flag is changed only through setRecordsFetching.
     */
    fun isRecordsFetching(): Boolean {
        return isRecordsFetching
    }

    fun setRecordsFetching(isRecordsFetching: Boolean) {
        this.isRecordsFetching = isRecordsFetching
    }

}
