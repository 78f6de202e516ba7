package com.zoho.riq.main.view

import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.colorviews.controller.RIQColorViewsController
import com.zoho.riq.explore.presenter.ExplorePresenter
import com.zoho.riq.lasso.presenter.RIQLassoPresenter
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.util.ArrayList
import java.util.Locale

class MainActivity : AppCompatActivity() , MainView, ZMapsCallback,
    ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress,
    DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener,
    ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener,
    ZMapsListener.OnCameraTouchListener {
    private var exploreModulesSelectedCountTV: TextView? = null

    /**
     * Shared across every instance of this activity; the lateinit members throw if read before
     * they are assigned.
     */
    companion object{
        lateinit var TAG: String
        lateinit var mainPresenter: MainPresenter
        lateinit var mainInstance: MainActivity
        lateinit var colorViewsController: RIQColorViewsController
        private var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        private var isNearMe = false
        private var isNearby = false

        lateinit var explorePresenter: ExplorePresenter
        lateinit var lassoPresenter: RIQLassoPresenter
    }

    private var CTAlayoutRoutes: ConstraintLayout? = null
    private val moduleIdList = ArrayList<Long>()
    private var isFilterBy = false

    private var sortBy: SubMenuButton? = null
    private var subMenuSortByTextView: TextView? = null
    private var filterBy: SubMenuButton? = null
    private var filtersMenuTextView: TextView? = null
    private var nearMeLayout: RelativeLayout? = null
    private var currentlySelectedDate: String? = null
    private var selectedRecordsArrayList: ArrayList<Records> = ArrayList()

    private fun updateViewMenu() {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -  updateFilterMenu Module name --->${MainPresenter.selectedModMenuItem.mainMenuItemName} , ${MainPresenter.selectedViewMenuItem.mainMenuItemID}"
        )
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- $TAG -  updateFilterMenu Module name --->${MainPresenter.selectedModMenuItem.mainMenuItemName} , ${MainPresenter.selectedViewMenuItem.mainMenuItemName}"
        )

        exploreModulesSelectedCountTV?.visibility = View.GONE

        // store the last visited view id and name of the selected module in the shared preference
        if (MainPresenter.selectedViewMenuItem.mainMenuItemID != 0L && MainPresenter.selectedViewMenuItem.mainMenuItemName != null) {
            // Keyed by the module id, so each module restores its own last visited view; nothing
            // is saved for an id of 0 or a missing name.
            SharedPrefUtil.put(
                "${AppUtil.getPrefDefaultKey()}_${MainPresenter.selectedModMenuItem.mainMenuItemID}_${Constants.LAST_VISITED_VIEW_ID_KEY}",
                MainPresenter.selectedViewMenuItem.mainMenuItemID!!
            )
            SharedPrefUtil.put(
                "${AppUtil.getPrefDefaultKey()}_${MainPresenter.selectedModMenuItem.mainMenuItemID}_${Constants.LAST_VISITED_VIEW_NAME_KEY}",
                MainPresenter.selectedViewMenuItem.mainMenuItemName!!
            )
        }

        if(mainPresenter.isSelectedModuleExplore == true) {
            explorePresenter.updateFilterMenuText()
        }
        else if (mainPresenter.isSelectedModuleReports == true && moduleIdList.size == 0){
            filtersMenuTextView?.text = RIQStringsConstants.instance.SELECT
            hideProgressBar()
            enablePagination(false)
        }
        else filtersMenuTextView?.text = MainPresenter.selectedViewMenuItem.mainMenuItemName

        if (mainPresenter.isSelectedModuleRoutes == true) {
            // In routes the filter button is reused as a search entry, so its label and icon are
            // swapped here.
            filterby_button_tv.text = RIQStringsConstants.instance.SEARCH
            filterBy?.changeSubmenuIcon(R.drawable.route_search_icon)
        }


        // a known module meta combined with reports, explore or diary skips the sort handling and goes to the branches below
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null
            && !(MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.isDefMod != null
                    && ((mainPresenter.isSelectedModuleReports!!)
                    || (mainPresenter.isSelectedModuleExplore!!)
                    || mainPresenter.isSelectedModuleDiary!!))
        ) {

            // Sort handling needs the module's sortable fields: use them at once if already known,
            // otherwise fetch all field meta first.
            if (MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID)
                    ?.let { MainPresenter.fieldsMetaPresenter.getSortableFieldsFor(it) } != null) {
                RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - updateFilterMenu A  sortByCacheHandling --->")
                sortByCacheHandling()
            } else {
                val fieldsMetaCallback: FieldsMetaPresenter.CallBack = object :
                    FieldsMetaPresenter.CallBack {
                    override fun allFieldsMetaFetched(success: Boolean) {
                        // If the fetch fails, sort handling is skipped and the sort menu is left
                        // unchanged.
                        if (success) {
                            RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG -  updateFilterMenu B  allFieldsMetaFetched callback - sortByCacheHandling --->")
                            sortByCacheHandling()
                        }
                    }
                }
                MainPresenter.fieldsMetaPresenter.fetchAllFieldsMetaData(
                    fieldsMetaCallback,
                    false
                )
            }


            // When this flag is set, this method fetches no records.
            if(!mainPresenter.nearBySwitchesModule){
                // Priority order: an active routes search, then a colour view, then a plain fetch,
                // then near-me or nearby.
                if (isFilterBy && routesSearchView.query.isNotEmpty())
                    // Submitting the current query again reruns the search for the newly selected
                    // view.
                    routesSearchView.setQuery(routesSearchView.query, true)
                else if (colorViewsController.selectedColorView != null) {
                    colorViewsController.fetchColorViewRecordsBasedOnFetchType()
                } else if (!isNearMe && !isNearby) {
                    RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG -  updateFilterMenu AB  fetchRecords --->")
                    mainPresenter.fetchRecords()
                    enablePagination(false)
                } else {
                    enablePagination(false)
                    mainPresenter.nearMeAndNearByAction()
                }
            }
        } else if (mainPresenter.isSelectedModuleReports!!) {
            RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - - updateFilterMenu B --->")
            // Nothing is fetched until at least one report module is chosen.
            if (!(moduleIdList.size > 0))
                return
            mainPresenter.fetchReports()
        } else if (mainPresenter.isSelectedModuleDiary!!) {
            // currentlySelectedDate must be set before the diary module is selected.
            RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG -  updateFilterMenu C --->${currentlySelectedDate!!}")
            mainPresenter.fetchDiaryRecords(currentlySelectedDate!!)
        }
    }

    fun updateSortMenu(){
        RouteIQLogger.log(0,"D_FLOW","<--- $TAG -  updateSortMenu ---> ${MainPresenter.selectedSortMenuItem.mainMenuItemName!!}")
        // Unlike the view keys, these keys use module and view names rather than ids, so each sort
        // choice is stored per view.
        SharedPrefUtil.put("${MainPresenter.selectedModMenuItem.mainMenuItemName}_${MainPresenter.selectedViewMenuItem.mainMenuItemName}_${Constants.LAST_VISITED_SORTBY_ID_KEY}",MainPresenter.selectedSortMenuItem.mainMenuItemID!!)
        SharedPrefUtil.put("${MainPresenter.selectedModMenuItem.mainMenuItemName}_${MainPresenter.selectedViewMenuItem.mainMenuItemName}_${Constants.LAST_VISITED_SORTBY_NAME_KEY}",MainPresenter.selectedSortMenuItem.mainMenuItemName!!)
        SharedPrefUtil.put("${MainPresenter.selectedModMenuItem.mainMenuItemName}_${MainPresenter.selectedViewMenuItem.mainMenuItemName}_${Constants.LAST_VISITED_SORTBY_ORDER_KEY}",MainPresenter.selectedModuleSortOrder)

        subMenuSortByTextView?.text = MainPresenter.selectedSortMenuItem.mainMenuItemName
        // The NONE choice returns the button to its textless default; any other choice shows the
        // selected sort icon.
        if(MainPresenter.selectedSortMenuItem.mainMenuItemName == RIQStringsConstants.instance.NONE) {
            sortBy!!.changeDefaultState(SubMenuButtonType.TEXTLESS)
        } else {
            sortBy!!.changeStateIcon(R.drawable.submenu_sort_icon_selected)
        }
    }

    fun filterByClickHandling(){
        if(mainPresenter.isSelectedModuleRoutes == true)
            isFilterBy = true
        // The current listing is saved as JSON before the selection and lasso shape are cleared
        // below.
        val filterlist =  com.google.gson.Gson().toJson(mainPresenter.recordsListing)
        SharedPrefUtil.put(Constants.FILTERS_DEF_RECORDS,filterlist)
        // Selected records are dropped whenever a filter is chosen, so no selection carries over
        // into the filtered list.
        mainInstance.selectedRecordsArrayList.clear()//clear on filter selected
        lassoPresenter.removeDrawnShapeFromZmap()
        mainInstance.setBottomSheetBottomMargin(0)
        if(mainPresenter.isSelectedModuleRoutes == true) {
            // In routes, the search sheet opens only when no owner filter is selected; otherwise
            // this method does nothing more.
            if (mainPresenter.selectedOwnerFilterId == null) {
                bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
                crmModulesSubmenuLayout.visibility = View.GONE
                routeSearchSubmenuLayout.visibility = View.VISIBLE
                CTAlayoutRoutes?.visibility = View.GONE
                var searchTextView = routesSearchView.findViewById<TextView>(R.id.search_src_text)
                searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_mid_medium))
                searchTextView.setPadding(0,0,0,0)
                routesSearchView.setQueryHint(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.SEARCH_MODULE_BY_NAME,MainPresenter.selectedModMenuItem.mainMenuItemName?.lowercase(Locale.ROOT).toString()))
                // Passing false clears the text without submitting an empty search.
                routesSearchView.setQuery("", false)
                routesSearchView.clearFocus()
                // Not iconified keeps the search field expanded instead of collapsed to an icon.
                routesSearchView.isIconified = false
                mainPresenter.loadingListFragment()
            }
        }
        else{
            // Saved filters are fetched only while the list is empty; after that the fragment
            // opens from the loaded list.
            if(mainPresenter.savedFiltersArrayList.isEmpty())
                mainPresenter.fetchSavedFilters()
            else{
                mainPresenter.openSavedFiltersFragment()
            }
        }
    }

    fun nearMeClickHandling(){
        // Runs the near-me layout's own click listener, so both paths share one handler; the
        // layout must already be set.
        nearMeLayout!!.callOnClick()
    }
}
