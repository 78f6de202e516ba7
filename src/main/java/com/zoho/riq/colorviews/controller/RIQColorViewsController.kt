/*
 * Drives the color-view mode of the main map screen: it loads the module's color views, the
 * criteria of the one picked, and the records grouped by those criteria, then draws each record as
 * a marker tinted with its criterion's color. A call flows from a UI action through DataRepository
 * into one of the three callback pairs this class implements, and each callback updates the shared
 * maps and lists here and then refreshes the listing fragment, the criteria-list fragment or the
 * map. The usual order is fetchColorViews, then itemClickAction, which fetches criteria, which in
 * turn fetches records. The criteria maps must be filled before records are grouped or markers
 * drawn. closeAction empties all this state.
 */
package com.zoho.riq.colorviews.controller

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.colorviews.model.ColorViewCriteria
import com.zoho.riq.colorviews.model.ColorViews
import com.zoho.riq.colorviews.view.RIQColorViewsCriteriaListFragment
import com.zoho.riq.colorviews.view.RIQColorViewsListingFragment
import com.zoho.riq.colorviews.view.RIQColorViewsSearchFragment
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.SubMenuButtonType
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import org.json.JSONObject

/**
 * Holds its state in plain fields that the fragments and the main presenter read directly, so
 * every callback both changes that state and redraws whichever fragment is attached.
 */
class RIQColorViewsController : DataSource.GetColorViewsForModuleCallback, DataSource.GetColorViewCriteriaCallback, DataSource.GetRecordsForColorViewCallback {

    companion object {
        const val TAG = "RIQColorViewsController"
    }

    init {
        // Returning true consumes every touch on the criteria frame, so no touch on it reaches the
        // views behind it.
        MainActivity.mainInstance.criteriaListFragmentFrame.setOnTouchListener(View.OnTouchListener { view, event -> true })
    }

    val dataRepository = DataRepository()
    private val mapUtil = MapUtil(MainActivity.zmapMap)

    /**
     * Maps a category to its color views. It is replaced on the first load and appended to on
     * later pages, and it keeps the order built in getCategorisedColorViewsHashMap.
     */
    var categoryVsColorviewObjects : LinkedHashMap<String, ArrayList<ColorViews>> = LinkedHashMap()
    /**
     * Filled in criterion position order by the criteria callback. That order decides the order of
     * the keys in criteriaIdVsRecordsList.
     */
    val criteriaIdVsCriteriaObject = LinkedHashMap<String, ColorViewCriteria>()
    /**
     * Keyed by color code, so criteria that share a color share one bitmap. It also holds the
     * highlight color's icon.
     */
    val colorCodeVsMarkerIcon = HashMap<String, Bitmap>()
    /**
     * Criteria IDs that actually have records on the current page, in criterion order, with the
     * Others bucket last when present.
     */
    val recordBasedCriteriaIdList = ArrayList<String>()
    val selectedCriteriaIdList = mutableSetOf<String>()
    /**
     * Records of the current page grouped by criterion ID. Records without a criterion go under
     * Constants.OTHERS_CRITERIA_ID.
     */
    var criteriaIdVsRecordsList = LinkedHashMap<String, ArrayList<Records>>()
    val colorviewRecords = ArrayList<Records>()
    val colorviewMarkers = ArrayList<ZMarker>()
    /**
     * Set by fetchColorviewCriteria and read in its success callback to choose between fetching
     * records and only regrouping the records already held.
     */
    private var fetchRecords = true
    /**
     * Filled by DataParser from each color-view response. It is kept apart from
     * categoryVsColorviewObjects and is not cleared by closeAction.
     */
    val categoryVsMoreRecords = HashMap<String, Boolean>()

    var colorviewsSearchFragment : RIQColorViewsSearchFragment? = null
    var colorViewsCriteriaListFragment: RIQColorViewsCriteriaListFragment? = null
    private var colorViewsListingFragment: RIQColorViewsListingFragment? = null
    var fromColorviewItemClick = false
    var previousSelectedColorview: ColorViews? = null
    var selectedColorView: ColorViews? = null
    var fromIndex: Int? = null
    var toIndex: Int? = null
    var isRecordsFetching = false
    /**
     * Lets updateCriteriaIdLists re-run itemClickAction once when records name criteria that were
     * not fetched, rather than looping on repeated mismatches.
     */
    private var criteriaRefetchedForMismatch = false

    // Change the margins of FAB if RIQColorViewsCriteriaListFragment is opened and if it is closed.
    private fun changeFabAndPaginationMarginsForCriteriaListFragment(open : Boolean) {
        // The margins below are raw pixel values, as LayoutParams margins always are. Assigning
        // the params back afterwards makes the views lay out again.
        val riqFabParams = (MainActivity.mainInstance.riqActionsFABLayout?.layoutParams as CoordinatorLayout.LayoutParams)
        val paginationLayoutParams = (MainActivity.mainInstance.newPaginationLayout?.layoutParams as CoordinatorLayout.LayoutParams)
        if (open) {
            riqFabParams.apply {
                topMargin = 530
                bottomMargin = 530
            }
            paginationLayoutParams.apply {
                topMargin = 600
                bottomMargin = 530
            }
        } else {
            riqFabParams.apply {
                topMargin = 512
                bottomMargin = 0
            }
            paginationLayoutParams.apply {
                topMargin = 751
                bottomMargin = 0
            }
        }
        MainActivity.mainInstance.riqActionsFABLayout?.layoutParams = riqFabParams
        MainActivity.mainInstance.newPaginationLayout?.layoutParams = paginationLayoutParams
    }

    /**
     * Called whenever the FAB's visibility has to be re-evaluated. It returns as soon as any
     * blocking condition holds and otherwise shows the FAB.
     */
    fun fabVisibilityHandling(colorviewsFab: FloatingActionButton?) {
        // Hide ColorViews button if RIQRoutesFragment is shown, if the plan doesn't support ColorViews
        // or if the Routes, Diary, Explore or Reports module is selected
        val mRecordsListingBottomSheetFrameLayout = MainActivity.mainInstance.supportFragmentManager
                .findFragmentById(R.id.records_listing_bottom_sheet_frame)
        // Because && binds tighter than ||, the routes condition only applies when
        // RIQRoutesFragment is the bottom sheet's fragment and is not hidden. Each remaining check
        // hides the FAB by itself.
        if (mRecordsListingBottomSheetFrameLayout is RIQRoutesFragment && !mRecordsListingBottomSheetFrameLayout.isHidden || !PlanUtil.isFeatureSupportedinPlan(Constants.COLOR_VIEWS) || MainActivity.mainPresenter.isSelectedModuleRoutes == true || MainActivity.mainPresenter.isSelectedModuleDiary == true || MainActivity.mainPresenter.isSelectedModuleExplore == true || MainActivity.mainPresenter.isSelectedModuleReports == true) {
            colorviewsFab?.visibility = View.GONE
            return
        }
        colorviewsFab?.visibility = View.VISIBLE
    }

    /**
     * Closes the criteria list before hiding the FAB, so the frame and the FAB margins are
     * restored together.
     */
    fun uiElementsHideAction() {
        closeCriteriaListFragment()
        MainActivity.mainInstance.colorViewsFab?.visibility = View.GONE
    }

    fun uiElementsShowAction() {
        MainActivity.mainInstance.colorViewsFab?.visibility = View.VISIBLE
    }

    /**
     * Switches the FAB and the submenu button into their active look. It is called once records
     * for a color view have loaded without the criteria list already open.
     */
    fun setupUiActions() {
        MainActivity.mainInstance.colorViewsFab?.setImageResource(R.drawable.colorview_active_icon)
        MainActivity.mainInstance.colorview_submenu_button_layout?.visibility = View.VISIBLE
    }

    /**
     * Reuses the color views already loaded when there are any, so a second tap opens the listing
     * without a network call.
     */
    fun fabClickAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, "<--- $TAG - colorViewsFab click action --->")
        if (categoryVsColorviewObjects.isNotEmpty()) {
            openColorViewsListingFragment(categoryVsColorviewObjects)
        } else {
            fetchColorViews(type = Constants.GROUP_BY_CATEGORY)
        }
    }

    /**
     * fromIndex and toIndex is used to fetch ColorViews with pagination
     * */
    fun fetchColorViews(fromIndex: Int? = null, toIndex: Int? = null, category: String? = null, type: String? = null) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - fetchColorViews called --->")
        MainActivity.mainInstance.showProgressBar()
        MainActivity.mainPresenter.toggleClickOnAPICall(false)
        // The first load from fabClickAction passes GROUP_BY_CATEGORY and leaves the listing's own
        // progress bar alone. Any other type shows that bar inside the already open listing.
        if (type != Constants.GROUP_BY_CATEGORY)
            colorViewsListingFragment?.showOrHideProgressBar(true)
        // Without a selected module id there is nothing to query, so the progress UI and click
        // blocking set above are undone right away.
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null) {
            dataRepository.fetchColorViewsForModule(this, MainPresenter.selectedModMenuItem.mainMenuItemID!!, type, fromIndex, toIndex, category)
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - fetchColorViews called - module id is null --->")
            MainActivity.mainInstance.hideProgressBar()
            MainActivity.mainPresenter.toggleClickOnAPICall(true)
            colorViewsListingFragment?.showOrHideProgressBar(false)
        }
    }

    override fun fetchColorViewsForModuleSuccessCallback(moreRecords_colorviewsList: Pair<JSONObject, ArrayList<ColorViews>>) {
        // Records, for each category, whether more color views can be paged in from the response's
        // metadata.
        DataParser.updateCategoryVsMoreRecordsHashMap(moreRecords_colorviewsList.first, categoryVsMoreRecords) // Updating MoreRecords for each colorviews subcategory
        val colorViewsList = moreRecords_colorviewsList.second
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- $TAG - fetchColorViewsSuccessCallback - colorviews list size: ${colorViewsList.size} --->")
        MainActivity.mainInstance.hideProgressBar()
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
        // When fragment is opened for the first time or when searched for all ColorViews
        categoryVsColorviewObjects = getCategorisedColorViewsHashMap(colorViewsList) // set ColorViews data to categoryVsColorviewObjects
        // Reads the controller's fromIndex and toIndex fields, which closeAction resets to null,
        // and not the parameters of fetchColorViews.
        if (fromIndex == null || toIndex == null) // Without pagination indices the listing is opened, otherwise the opened listing is refreshed
            openColorViewsListingFragment(categoryVsColorviewObjects)
        else {
            colorViewsListingFragment?.showOrHideProgressBar(false)
            colorViewsListingFragment?.colorViewsListingPresenter?.currentRecyclerViewAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Undoes the three UI changes made in fetchColorViews. The cached color views stay as they
     * were.
     */
    override fun fetchColorViewsForModuleFailureCallback(errorCodes: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, "<--- $TAG - fetchColorViewsFailureCallback - apiErrorCode: $errorCodes --->")
        MainActivity.mainInstance.hideProgressBar()
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
        colorViewsListingFragment?.showOrHideProgressBar(false)
    }

    private fun openColorViewsListingFragment(categorisedColorviewHashMap: LinkedHashMap<String, ArrayList<ColorViews>>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - openColorViewsListingFragment called --->")
        // A listing that is already attached is reused as it is, only losing its spinner. The new
        // map is passed only when a fresh instance is created.
        val shownListingFragment = MainActivity.mainInstance.supportFragmentManager.findFragmentByTag("RIQColorViewsListingFragment") as? RIQColorViewsListingFragment
        if (shownListingFragment != null) {
            colorViewsListingFragment = shownListingFragment
            shownListingFragment.showOrHideProgressBar(false)
            return
        }
        colorViewsListingFragment = RIQColorViewsListingFragment()
        val args = Bundle()
        // The map reaches the fragment as a serialized argument. The fragment therefore starts
        // from that snapshot, not from this controller's live map.
        args.putSerializable(Constants.COLORVIEWS_LINKED_HASHMAP, categorisedColorviewHashMap)
        colorViewsListingFragment?.arguments = args
        // A new instance is created, stored and shown only when no fragment with this tag is
        // already attached.
        if (MainActivity.mainInstance.supportFragmentManager.findFragmentByTag("RIQColorViewsListingFragment") == null)
            colorViewsListingFragment?.show(MainActivity.mainInstance.supportFragmentManager, "RIQColorViewsListingFragment")
    }

    fun criteriaButtonClickAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, "<--- $TAG - criteriaButtonClickAction called --->")
        // Opens the list only when no instance exists or the existing one is detached, so repeated
        // taps don't stack fragments in the frame.
        if (colorViewsCriteriaListFragment == null || (colorViewsCriteriaListFragment != null && colorViewsCriteriaListFragment!!.isAdded == false)) {
            openCriteriaListFragment()
        }
    }

    private fun openCriteriaListFragment() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - openCriteriaList called --->")
        // With no records for the color view the list would be empty, so a warning toast is shown
        // and nothing opens.
        if (colorviewRecords.size == 0) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NO_RESULTS_FOUND)
            return
        }
        MainActivity.mainInstance.criteriaListFragmentFrame.visibility = View.VISIBLE
        // Collapses the records bottom sheet so it doesn't overlap the criteria frame.
        MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        changeFabAndPaginationMarginsForCriteriaListFragment(open = true)
        colorViewsCriteriaListFragment = RIQColorViewsCriteriaListFragment() // Necessary to update the layout for reopening the frame
        MainActivity.mainInstance.supportFragmentManager.beginTransaction().add(R.id.criteria_list_fragment_frame, colorViewsCriteriaListFragment!!).commit()
    }

    fun closeCriteriaListFragment() {
        // Runs on every call, even when no criteria fragment exists. The on-demand geocode banner
        // is hidden and then rechecked against the main listing.
        RouteIQLogger.log(0, "RIQ_DATA", "<--- RIQColorViewsCriteriaListPresenter - fetchModuleRecordsSuccessCallback isRecordsFetching set to false  " + MainActivity.mainPresenter.recordsListing.size + " --->")
        RIQBannerUtil.hideOnDemandGeocodeBanner()
        RIQBannerUtil.checkRecordsForNonMappable(MainActivity.mainPresenter.recordsListing)
        if (colorViewsCriteriaListFragment != null) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - closeCriteriaList called --->")
            MainActivity.mainInstance.criteriaListFragmentFrame.visibility = View.GONE
            changeFabAndPaginationMarginsForCriteriaListFragment(open = false)
            // The fragment field is kept after removal. That is why criteriaButtonClickAction
            // checks isAdded rather than null alone.
            MainActivity.mainInstance.supportFragmentManager.beginTransaction().remove(colorViewsCriteriaListFragment!!).commit()
        }
    }

    /**
     * Resets only the per-color-view data. criteriaIdVsRecordsList is rebuilt by
     * groupRecordsByCriteria instead.
     */
    private fun clearAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - clearAction called --->")
        recordBasedCriteriaIdList.clear() // Stores the distinct criteria IDs of the fetched records
        selectedCriteriaIdList.clear() // RIQ fetches based on selected criteria
        criteriaIdVsCriteriaObject.clear() // Stores the criteria objects for a selected ColorViews
        colorCodeVsMarkerIcon.clear() // Stores the color code for adding criteria colored markers
        colorviewRecords.clear()
        colorviewMarkers.clear()
    }

    /**
     * Resets everything the color-view mode set: the selection, the paging indices, the cached
     * color views, the criteria data, the submenu state and both fragments. It also flips
     * colorview_clicked back, so the next selection reselects the submenu button.
     */
    fun closeAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - closeAction called --->")
        selectedColorView = null
        previousSelectedColorview = null
        fromIndex = null
        toIndex = null
        MainActivity.mainInstance.colorview_submenu_button_layout?.visibility = View.GONE
        MainActivity.mainInstance.colorViewsFab?.setImageResource(R.drawable.colorview_icon)
        categoryVsColorviewObjects.clear()
        clearAction()
        MainActivity.mainInstance.colorview_clicked = false
        if (colorViewsCriteriaListFragment != null) {
            closeCriteriaListFragment()
        }
        if (colorViewsListingFragment != null && colorViewsListingFragment!!.isAdded) {
            colorViewsListingFragment!!.dismiss()
        }
        MainActivity.mainInstance.selectOrUnselectSubmenuButton(MainActivity.mainInstance.colorview_submenu_button_layout, false)
    }

    /**
     * After leaving color-view mode, the record range is reset and the ordinary records are
     * fetched again to replace the colored markers.
     */
    fun closeButtonClickAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, "<--- $TAG - colorViewsCloseBtnClickAction called --->")
        closeAction()
        MainActivity.mainPresenter.resetRangeCount()
        MainActivity.mainPresenter.fetchRecordsForAllRecordFetchTypes()
    }

    /**
     * Entry point when a color view is picked. It closes the listing, pops any record details
     * screen and starts the criteria fetch, which then fetches records.
     */
    fun itemClickAction(selectedColorView: ColorViews) {
        if (colorViewsListingFragment != null && colorViewsListingFragment!!.isAdded) {
            colorViewsListingFragment!!.dismiss()
        }
        if (MainActivity.mainPresenter.detailsFragment != null) {
            try {
                val fragmentManager = MainActivity.mainInstance.supportFragmentManager
                val count = fragmentManager.backStackEntryCount
                for (i in 0 until count) {
                    val backEntry = fragmentManager.getBackStackEntryAt(i)
                    val str = backEntry.name
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, "<--- $TAG - fragment $i in backstack: $str --->")
                }
                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the details entry and
                // everything above it are popped. The loop above only logs the entry names.
                MainActivity.mainInstance.supportFragmentManager.popBackStack("RIQRecordDetailsFragment", 1)
            } catch (e: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- $TAG - exception: $e --->")
            }
        }
        // Read in the records callback to open the criteria list for the first time, and cleared
        // there or on failure.
        fromColorviewItemClick = true
        this.selectedColorView = selectedColorView
        // Passing true makes the criteria callback go on to fetch this color view's records.
        fetchColorviewCriteria(selectedColorView.colorViewID!!, true)
    }

    private fun fetchColorviewCriteria(colorviewID: String, fetchRecords: Boolean) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - fetchColorViewCriteria called --->")
        colorViewsCriteriaListFragment?.showOrHideProgressBar(true)
        MainActivity.mainInstance.showProgressBar()
        MainActivity.mainPresenter.toggleClickOnAPICall(false)
        this.fetchRecords = fetchRecords
        dataRepository.fetchColorViewCriteria(this, MainPresenter.selectedModMenuItem.mainMenuItemID!!, colorviewID)
    }

    /**
     * The pair carries the API name of the field the color view colors by, plus its criteria in
     * any order.
     */
    override fun fetchColorViewCriteriaSuccessCallback(fieldApiName_criteriaList: Pair<String, ArrayList<ColorViewCriteria>>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- $TAG - fetchCriteriaSuccessCallback - criteria list size: ${fieldApiName_criteriaList.second.size} --->")
        MainActivity.mainInstance.hideProgressBar()
        colorViewsCriteriaListFragment?.showOrHideProgressBar(false)
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
        // Must call clearAction() before setting the data in the below lines
        // Otherwise, the data will get cleared
        clearAction()
        // Sorting by position makes criteriaIdVsCriteriaObject iterate in display order, which
        // sortRecordsListHashmapBasedOnCriteriaObjectHashmap relies on. Color.parseColor throws on
        // a color code it cannot parse.
        fieldApiName_criteriaList.second.sortedBy { it.position }.forEach {
            criteriaIdVsCriteriaObject[it.criteriaID!!] = it
            colorCodeVsMarkerIcon[it.colorCode!!] = getMarkerIconFromColorString(it.colorCode!!)
        }
        // The highlight color gets an icon too, so the map code can look it up like any criterion
        // color.
        colorCodeVsMarkerIcon[Constants.RIQ_BLUE_HIGHLIGHT] = getMarkerIconFromColorString(Constants.RIQ_BLUE_HIGHLIGHT)
        val fieldApiName = fieldApiName_criteriaList.first
        val selectedModule = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID)!!
        // Takes the first field object resolved for the single API name and attaches it to the
        // color view, whose fieldName becomes the criteria list title.
        selectedColorView?.fieldObject = MainPresenter.fieldsMetaPresenter.getFieldObjectsListFromFieldApiNamesList(selectedModule, arrayListOf(fieldApiName))[0]
        if (fetchRecords) {
            // When the user switches from one color view to another, colorview_clicked is already
            // true. The submenu button is then left selected instead of being selected again.
            if (!MainActivity.mainInstance.colorview_clicked) // closeAction() won't be called when ColorViews sub-menu item is being changed
                MainActivity.mainInstance.selectOrUnselectSubmenuButton(MainActivity.mainInstance.colorview_submenu_button_layout, true)
            MainActivity.mainInstance.colorview_clicked = true
            MainActivity.mainPresenter.resetRangeCount()
            fetchColorViewRecordsBasedOnFetchType()
        } else {
            // This branch only re-sorts the records already held against the new criteria.
            // clearAction emptied the ID lists but not criteriaIdVsRecordsList.
            updateCriteriaIdLists()
            updateCriteriaListFragment()
        }
    }

    override fun fetchColorViewCriteriaFailureCallback(errorCodes: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, "<--- $TAG - fetchCriteriaFailureCallback - apiErrorCode: $errorCodes --->")
        MainActivity.mainInstance.hideProgressBar()
        colorViewsCriteriaListFragment?.showOrHideProgressBar(false)
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
        fromColorviewItemClick = false
        // Rolls the selection back to the color view whose records are still shown, so the list
        // title matches the map.
        selectedColorView = previousSelectedColorview
        updateCriteriaListFragment()
    }

    private fun updateCriteriaIdLists() {
        // The count of groups before sorting. Sorting drops any group whose criterion ID is
        // neither a fetched criterion nor Others.
        val newlyFetchedRecordsCount = criteriaIdVsRecordsList.size
        criteriaIdVsRecordsList = sortRecordsListHashmapBasedOnCriteriaObjectHashmap(criteriaIdVsCriteriaObject, criteriaIdVsRecordsList) // To sort the Hashmap based on position for the colored marker adding function
        // For example, groups {A, B, Others} against criteria {A} sort to {A, Others}, so 3 ≠ 2
        // and the color view is reloaded once. A matching count re-arms the retry.
        if (newlyFetchedRecordsCount != criteriaIdVsRecordsList.size) { // If the updated records hashmap and the newly fetched records count is not equal, call the itemClickAction function again
            if (!criteriaRefetchedForMismatch) {
                criteriaRefetchedForMismatch = true
                itemClickAction(selectedColorView!!)
            }
        } else
            criteriaRefetchedForMismatch = false
        // Both lists are filled from the sorted keys, so every criterion that has records starts
        // out selected.
        recordBasedCriteriaIdList.addAll(criteriaIdVsRecordsList.keys)
        selectedCriteriaIdList.addAll(recordBasedCriteriaIdList)
    }

    /**
     * Builds a new map in criterion position order and then appends the Others bucket. Keys found
     * in neither place are left out.
     */
    private fun sortRecordsListHashmapBasedOnCriteriaObjectHashmap(criteriaIdVsCriteriaObject: LinkedHashMap<String, ColorViewCriteria>, criteriaIdVsRecordsList: LinkedHashMap<String, ArrayList<Records>>): LinkedHashMap<String, ArrayList<Records>> {
        val sortedCriteriaIdVsRecordsList : LinkedHashMap<String, ArrayList<Records>> = LinkedHashMap()
        criteriaIdVsCriteriaObject.keys.forEach {
            if (criteriaIdVsRecordsList.containsKey(it)) {
                // The same list objects are moved, not copied, so records added to them later
                // remain visible through the sorted map.
                val recordsList = criteriaIdVsRecordsList[it]!! // Must be maintained as such. Or else the fetched records will get cleared
                sortedCriteriaIdVsRecordsList[it] = recordsList
            }
        }
        if (criteriaIdVsRecordsList.containsKey(Constants.OTHERS_CRITERIA_ID)) { // Add records which don't match the criterias to the end
            val othersList = criteriaIdVsRecordsList[Constants.OTHERS_CRITERIA_ID]!!
            sortedCriteriaIdVsRecordsList[Constants.OTHERS_CRITERIA_ID] = othersList
        }
        return sortedCriteriaIdVsRecordsList
    }

    // Fetch records for a fetch type
    fun fetchColorViewRecordsBasedOnFetchType(previousPageToken: String? = null, nextPageToken: String? = null) {
        colorViewsCriteriaListFragment?.showOrHideProgressBar(true)
        // In near-me mode the presenter's own near-me flow handles the fetch instead, and no
        // progress UI or banner timer is started here.
        if (MainActivity.mainInstance.nearme_clicked == true) {
            MainActivity.mainPresenter.nearMeAndNearByAction()
            return
        }
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - fetchRecords called --->")
        MainActivity.mainInstance.showProgressBar()
        MainActivity.mainPresenter.toggleClickOnAPICall(false)
        MainActivity.mainPresenter.clearListingAndMap()
        // The range text is built before the request, so the pagination label shows the range
        // being loaded.
        MainActivity.mainPresenter.selectedPageRecordsRangeText = "${MainActivity.mainPresenter.selectedPageRecordsRangeFrom} - ${MainActivity.mainPresenter.selectedPageRecordsRangeTo}"
        val moduleObject = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID)!!
        isRecordsFetching = true
        // After 3000 ms the geocode banner is shown only if this fetch is still running. Both
        // callbacks clear isRecordsFetching and hide the banner.
        val delayedHandler = Handler(Looper.getMainLooper())
        delayedHandler.postDelayed({
            if (isRecordsFetching)
                RIQBannerUtil.showOnDemandGeocodeBanner(moduleObject)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - showOnDemandGeocodeBanner delegated to RIQBannerUtil --->")
        }, 3000)
        // Force-unwraps the selected color view, view and module ids, so a color view must be
        // selected before this runs.
        dataRepository.fetchColorviewRecords(this, MainActivity.mainPresenter.selectedPageRecordsRangeFrom, MainActivity.mainPresenter.selectedPageRecordsRangeTo, selectedColorView?.colorViewID!!, MainPresenter.selectedViewMenuItem.mainMenuItemID!!, MainPresenter.selectedModMenuItem.mainMenuItemID!!, MainPresenter.selectedSavedFilter?.filterID, MainPresenter.selectedSortMenuItem.mainMenuItemID, MainPresenter.selectedModuleSortOrder, previousPageToken, nextPageToken, Constants.FETCH_TYPE_COLOR_VIEWS)
    }

    // Update the parsed records list
    override fun fetchRecordsForColorViewSuccessCallback(paginationTokenInfo_recordsList: Pair<PaginationTokenInfo, ArrayList<Records>>) {
        // Stores the page tokens that the previous and next buttons pass back into
        // fetchColorViewRecordsBasedOnFetchType.
        MainActivity.mainPresenter.paginationTokenInfo = paginationTokenInfo_recordsList.first
        val recordsList = paginationTokenInfo_recordsList.second
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- $TAG - fetchRecordsForColorViewSuccessCallback - recordsListing: ${recordsList.size} --->")
        MainActivity.mainInstance.hideProgressBar()
        colorViewsCriteriaListFragment?.showOrHideProgressBar(false)
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
        MainActivity.mainPresenter.isPaginationClickEnabled = true
        // The main listing and colorviewRecords both get this page. colorviewRecords is what
        // openCriteriaListFragment checks for emptiness.
        MainActivity.mainPresenter.recordsListing.clear()
        MainActivity.mainPresenter.recordsListing.addAll(recordsList)
        colorviewRecords.clear()
        colorviewRecords.addAll(recordsList)
        // Grouping must come before the list updates so the criteria ID lists match this page.
        // Marker icons come from colorCodeVsMarkerIcon, which the criteria callback fills.
        groupRecordsByCriteria(recordsList)
        MainActivity.mainInstance.clearMap(true)
        loadColorviewMarkers(MainActivity.mainPresenter.recordsListing, true)
        MainActivity.mainPresenter.loadingListFragment()
        // A page shorter than getRecordsPerPage is treated as the last one. For example, with 100
        // per page, 40 records take the first branch and 100 take the second.
        if (recordsList.size < MainActivity.mainPresenter.getRecordsPerPage()) {
            MainActivity.mainPresenter.removeAndAddExistingRange(recordsList.size)
        } else {
            MainActivity.mainPresenter.addNewRanges(recordsList.size)
        }
        MainActivity.mainInstance.colorview_submenu_button_tv?.text = selectedColorView?.colorViewName
        MainActivity.mainInstance.colorview_submenu?.changeState(selectedColorView?.colorViewName ?: "", SubMenuButtonType.NORMAL, false)
        // If the list is already showing, as after paging, it is refreshed in place. Otherwise it
        // is opened only when the fetch came from picking a color view.
        if (colorViewsCriteriaListFragment != null && colorViewsCriteriaListFragment!!.isAdded) { // Update the fragment when the previousPageToken and nextPageToken buttons are used
            if (colorViewsCriteriaListFragment != null)
                updateCriteriaListFragment()
        } else { // Fragment is opened for the first time
            if (fromColorviewItemClick) {
                openCriteriaListFragment()
            }
            setupUiActions()
        }
        fromColorviewItemClick = false
        // This is the color view the criteria failure callback falls back to.
        previousSelectedColorview = selectedColorView
        isRecordsFetching = false
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchRecordsForColorViewSuccessCallback isRecordsFetching set to false --->")
        RIQBannerUtil.hideOnDemandGeocodeBanner()
        RIQBannerUtil.checkRecordsForNonMappable(colorviewRecords)
    }

    /**
     * Clears the fetching flag before hiding the banner, so the 3000 ms timer cannot show it again
     * afterwards.
     */
    override fun fetchRecordsForColorViewFailureCallback(errorCodes: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- $TAG - fetchRecordsForColorViewFailureCallback - recordsListing: $errorCodes --->")
        isRecordsFetching = false
        RIQBannerUtil.hideOnDemandGeocodeBanner()
        MainActivity.mainInstance.hideProgressBar()
        MainActivity.mainPresenter.toggleClickOnAPICall(true)
        colorViewsCriteriaListFragment?.showOrHideProgressBar(false)
        fromColorviewItemClick = false
    }

    /**
     * Every access is null-safe, so this does nothing when the criteria list or its binding is
     * absent.
     */
    private fun updateCriteriaListFragment() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - updateCriteriaListFragment called --->")
        colorViewsCriteriaListFragment?.binding?.criteriaTitleTv?.text = selectedColorView?.fieldObject?.fieldName
        colorViewsCriteriaListFragment?.updateSelectAllCheckbox()
        colorViewsCriteriaListFragment?.binding?.criteriaRecyclerView?.adapter?.notifyDataSetChanged() // RecyclerView is updated because the listing gets updated
    }

    /**
     * For example, records with criterion IDs A, A and null give {A: [r1, r2], Others: [r3]}. The
     * ID lists are then rebuilt by updateCriteriaIdLists.
     */
    fun groupRecordsByCriteria(recordsList: ArrayList<Records>) {
        criteriaIdVsRecordsList.clear()
        recordBasedCriteriaIdList.clear()
        selectedCriteriaIdList.clear()
        recordsList.forEach { records ->
            if (records.colorViewsCriteriaID != null) {
                if (criteriaIdVsRecordsList[records.colorViewsCriteriaID] == null) {
                    criteriaIdVsRecordsList[records.colorViewsCriteriaID!!] = arrayListOf(records)
                } else {
                    criteriaIdVsRecordsList[records.colorViewsCriteriaID!!]?.add(records)
                }
            } else {
                if (criteriaIdVsRecordsList[Constants.OTHERS_CRITERIA_ID] == null) {
                    criteriaIdVsRecordsList[Constants.OTHERS_CRITERIA_ID] = arrayListOf(records)
                } else {
                    criteriaIdVsRecordsList[Constants.OTHERS_CRITERIA_ID]?.add(records)
                }
            }
        }
        updateCriteriaIdLists()
    }

    fun loadColorviewMarkers(recordList: ArrayList<Records>, clearColorViewMarkers: Boolean) {
        // Passing false appends this batch to the markers already drawn, and the camera then fits
        // all of them together.
        if (clearColorViewMarkers) // Call this with "false" when ColorViews is already openned and the records are being added to the map
            colorviewMarkers.clear()
        val colorMarkerList = mapUtil.loadColorviewMarkers(colorCodeVsMarkerIcon, recordList) // With the colorviews markers
        colorviewMarkers.addAll(colorMarkerList)
        MainActivity.mainInstance.fitToMarkersBasedOnState(colorviewMarkers)
    }

    /**
     * Returns either the live categoryVsColorviewObjects or a fresh map. The caller assigns the
     * result back to that field either way.
     */
    fun getCategorisedColorViewsHashMap(colorViews: ArrayList<ColorViews>): LinkedHashMap<String, ArrayList<ColorViews>> {
        // The append path is used when color views are already loaded and search isn't visible. A
        // color view whose category is missing from the map is dropped by the null-safe add.
        if (categoryVsColorviewObjects.isNotEmpty() && (colorviewsSearchFragment == null || (colorviewsSearchFragment != null && !colorviewsSearchFragment!!.isVisible))) { // When ColorViews fab is clicked
            colorViews.forEach {
                categoryVsColorviewObjects[it.category]?.add(it)
            }
            return categoryVsColorviewObjects
        } else { // When ColorViews fab is clicked for the first time
            // Seeding the three known categories with null fixes their order. Any other category
            // is appended after them when first seen.
            val categoryVsObject = linkedMapOf<String, ArrayList<ColorViews>?>(Constants.CATEGORY_RESPONSE_CREATED_BY_ME to null, Constants.CATEGORY_RESPONSE_PUBLIC_VIEWS to null, Constants.CATEGORY_RESPONSE_OTHER_USERS_VIEWS to null)
            colorViews.forEach {
                if (categoryVsObject[it.category] == null)
                    categoryVsObject[it.category!!] = arrayListOf(it) // Adding the first ColorView object if a new category is added
                else
                    categoryVsObject[it.category]?.add(it) // Adding when the category is already added
            }
            // Code to remove the category if no ColorViews falls into the category
            val listOfCategories = ArrayList<String>()
            // The keys are copied first, because removing entries while iterating the map's own
            // key set would throw.
            listOfCategories.addAll(categoryVsObject.keys)
            listOfCategories.forEach { key ->
                if (categoryVsObject[key] == null)
                    categoryVsObject.remove(key)
            }
            // The cast holds because every null entry has just been removed.
            return categoryVsObject as LinkedHashMap<String, ArrayList<ColorViews>>
        }
    }

    /**
     * Both layers of the marker layer-list are tinted the same color, and the whole drawable is
     * then turned into one bitmap for the map.
     */
    private fun getMarkerIconFromColorString(color: String) : Bitmap {
        val markerIconDrawable = ContextCompat.getDrawable(RouteIQApp.appGlobalInstance, R.drawable.rq_def_marker_layer_list) as LayerDrawable
        val markerOuterDrawable = markerIconDrawable.findDrawableByLayerId(R.id.marker_outer_fill)
        val markerInnerDrawable = markerIconDrawable.findDrawableByLayerId(R.id.marker_inner_circle)
        val wrappedOuterDrawable = DrawableCompat.wrap(markerOuterDrawable)
        val wrappedInnerDrawable = DrawableCompat.wrap(markerInnerDrawable)
        DrawableCompat.setTint(wrappedOuterDrawable, Color.parseColor(color))
        DrawableCompat.setTint(wrappedInnerDrawable, Color.parseColor(color))
        return AppUtil.layerDrawableToBitmapConverter(markerIconDrawable)!!
    }

    // To show the progressbar when previousPageToken and nextPageToken is clicked
    fun showOrHideCriteriaPageProgressBar(show: Boolean) {
        colorViewsCriteriaListFragment?.showOrHideProgressBar(show)
    }
}
