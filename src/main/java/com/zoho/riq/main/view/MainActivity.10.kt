package com.zoho.riq.main.view

import android.util.Log
import android.view.View
import android.view.ViewGroup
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
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RouteIQLogger

class MainActivity : AppCompatActivity(), MainView,ZMapsCallback, ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress,
    DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback,
    RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {
    companion object{

        var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null

        var TAG : String? = MainActivity::class.java.simpleName
        var isDiary =false

         var isNearby =false

        lateinit  var mainPresenter : MainPresenter
        lateinit var mainInstance: MainActivity


    }

    private var filterby_clicked : Boolean ? = null

    private var isFilterBy = false
    private var isCreateRouteFragment = false
    private var canvasParent : ViewGroup? = null

    private var isSearchBarRolledIntoPill = false

    private var canvasAddedBool : Boolean = false
    private var nearMe: SubMenuButton? = null
    private var filterBy: SubMenuButton? = null
    private var filtersMenuTextView : TextView? = null
    private var filterby_button_layout : ConstraintLayout? = null

    override fun onMenuItemClick(selectedMenuItem: MainMenuItem) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onMenuItemClick ---->" + selectedMenuItem.mainMenuItemName + "  ")
        //clear all list selections
        mainPresenter.listFragment?.riqRecordsPresenter?.clearSelection()
        RIQBannerUtil.hideCreditsExhaustedWarning()

        // Records-per-page is reloaded only for module items. The range count below is reset for
        // every item type.
        if (selectedMenuItem.mainMenuItemType.equals(Constants.MAIN_MENU_ITEM_TYPE_MODULES)) {
            mainPresenter.updateRecordsPerPageCountFromPref(selectedMenuItem)
        }
        mainPresenter.resetRangeCount()
        interChangeSelectAllFabColors(false)
        if (selectedMenuItem.mainMenuItemType.equals(Constants.MAIN_MENU_ITEM_TYPE_MODULES)) {
            isNearby = false
            mainPresenter.listFragment?.setNearBy(isNearby)
            MainPresenter.selectedSavedFilter = null
            mainPresenter.savedFiltersArrayList.clear()
            mainPresenter.routeOwnerFilterCloseAction(false)
            routeSearchSubmenuLayout.visibility = View.GONE
            crmModulesSubmenuLayout.visibility = View.VISIBLE
            if (mainPresenter.listFragment != null) mainPresenter.listFragment?.historyLayout?.visibility = View.GONE
            // Only an actually selected filter-by button is unselected, and never in the routes
            // module.
            if (mainPresenter.isSelectedModuleRoutes == false && filterby_clicked == true) {
                selectOrUnselectSubmenuButton(filterby_button_layout as View, false)
            }
            isFilterBy = false
            filterby_clicked = false
            disableSortButton(false)
            // nearMe and filterBy must be assigned before any menu click, because !! throws
            // otherwise.
            nearMe!!.changeDefaultState(SubMenuButtonType.NORMAL)
            filterBy!!.changeDefaultState(SubMenuButtonType.NORMAL)
            MainPresenter.selectedModMenuItem = selectedMenuItem
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -  onMenuItemClick -updateModuleMenu  ---->"+selectedMenuItem.mainMenuItemName + "  "
            )
            filtersMenuTextView?.text = ""
            // closeAction runs only when colour views exist.
            if (colorViewsController.categoryVsColorviewObjects.isNotEmpty()){
                colorViewsController.closeAction()
            }
            updateModuleMenu()
            // Every menu change drops the lasso drawing tool and resets its flag and button
            // colours.
            canvasParent?.let {
                for (i in 0 until canvasParent?.childCount!!) {
                    if (canvasParent?.getChildAt(i) is DrawingTool) {
                        canvasParent?.removeViewAt(i)
                    }
                }
                canvasAddedBool = false
                interChangeLassoButtonColors(false)
            }
        }
        else if (selectedMenuItem.mainMenuItemType.equals(Constants.MAIN_MENU_ITEM_TYPE_VIEWS)) {
            MainPresenter.selectedViewMenuItem = selectedMenuItem
            MainPresenter.selectedSavedFilter = null
            mainPresenter.savedFiltersArrayList.clear()
            if (filterby_clicked == true && mainPresenter.isSelectedModuleRoutes == false) {
                filterby_clicked = false
                selectOrUnselectSubmenuButton(filterby_button_layout as View, false)
            }
            disableSortButton(false)
            nearMe!!.changeDefaultState(SubMenuButtonType.NORMAL)
            filterBy!!.changeDefaultState(SubMenuButtonType.NORMAL)

            updateViewMenu()
            canvasParent?.let {
                for (i in 0 until canvasParent?.childCount!!) {
                    if (canvasParent?.getChildAt(i) is DrawingTool) {
                        canvasParent?.removeViewAt(i)
                    }
                }
                canvasAddedBool = false
                interChangeLassoButtonColors(false)
            }
            // In filter-by mode a view change falls back to the modules submenu only when the
            // route search query is empty. Otherwise the search submenu stays.
            if (isFilterBy) {
                val dataString = routesSearchView.query
                if (dataString.isEmpty()) {
                    isFilterBy = false
                    crmModulesSubmenuLayout.visibility = View.VISIBLE
                    routeSearchSubmenuLayout.visibility = View.GONE
                    if (mainPresenter.listFragment != null) mainPresenter.listFragment?.historyLayout?.visibility = View.GONE
                }
            }
        }
        else if (selectedMenuItem.mainMenuItemType.equals(Constants.MAIN_MENU_ITEM_TYPE_SORT_BY)) {
            isFilterBy = false
            MainPresenter.selectedSortMenuItem = selectedMenuItem
            updateSortMenu()
            canvasParent?.let {
                for (i in 0 until canvasParent?.childCount!!) {
                    if (canvasParent?.getChildAt(i) is DrawingTool) {
                        canvasParent?.removeViewAt(i)
                    }
                }
                canvasAddedBool = false
                interChangeLassoButtonColors(false)
            }
            // A sort change refetches records for every fetch type.
            mainPresenter.fetchRecordsForAllRecordFetchTypes()
        }
         // Diary and explore return early, so the medium peek height at the end applies only to
         // the remaining modules.
         if (mainPresenter.isSelectedModuleDiary !=null && mainPresenter.isSelectedModuleDiary!!) {
        RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS","   --->" + TAG + "<--- > " + isDiary + " --- "+ mainPresenter.isSelectedModuleDiary +" ")
            mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_diary).toInt())
             mainPresenter.diaryListFragment?.diaryPresenter?.setLongClicked(false)
            updatePeekHeightAndSubmenu()
            return
        }
        if (mainPresenter.isSelectedModuleExplore == true) {
            RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS","   --->" + TAG + "<--- " + mainPresenter.isSelectedModuleExplore +" ")
            // Explore collapses the sheet instead of setting a peek height.
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            updateSubMenuVisibility()
            return
        }
        mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium).toInt())
    }

    /**
     * Shows the search bar (pill or wide) for ALL modules except My Route.
     * Within that state, toggles PILL ↔ WIDE based on [isSearchBarRolledIntoPill].
     */
    fun refreshGlobalSearchBarVisibility() {

        // True for any module that is not routes, diary or a custom module, and always while the
        // create-route fragment is active. The search bar is hidden in this state.
        val isMyRouteModule = (mainPresenter.isSelectedModuleRoutes != true && mainPresenter.isSelectedModuleDiary != true && !mainPresenter.customModulesMenuIDList.contains(MainPresenter.selectedModMenuItem.mainMenuItemID))
                || isCreateRouteFragment
        val showSearchBar   = !isMyRouteModule
        val echoDisplay     = computeEchoDisplay()
        // A tag without a text does not count as an active search. Only lastSelectionText decides.
        val hasActiveSearch = echoDisplay.second != null                          // lastSelectionText != null
        val showWideBar     = showSearchBar && hasActiveSearch
        // Outside the details and routes fragments the bar is never kept rolled into the pill
        val fragInContainer2 = supportFragmentManager
            .findFragmentById(R.id.records_listing_bottom_sheet_frame)
        // This reset runs before showWideBar2 is computed. In any other fragment the wide bar
        // therefore shows whenever a search is active, even if it was rolled earlier.
        if (fragInContainer2 !is RIQRecordDetailsFragment &&
            fragInContainer2 !is RIQRoutesFragment) {
            isSearchBarRolledIntoPill = false  // other fragments always show the wide bar
        }
        // Wide bar only while the bar is not rolled into the pill
        val showWideBar2 = showWideBar && !isSearchBarRolledIntoPill
        // The profile pill and the wide bar are never both visible. For example, with an active
        // search "abc", rolled=false shows the wide bar and rolled=true shows the pill.
        searchProfilePillLayout.visibility = if (isMyRouteModule || showWideBar2) View.GONE else View.VISIBLE
        searchActivePillLayout.visibility  = if (showWideBar2) View.VISIBLE else View.GONE
        oldSettingsLayout.visibility       = if (isMyRouteModule) View.VISIBLE else View.GONE
        // Re-initialise the location button while the old settings strip is shown
        if (isMyRouteModule) {
            initCurLocBtn()
        }
        if (showWideBar2) {
            applyEchoBarContent(echoDisplay.first, echoDisplay.second)
        }
    }

    /**
     * Returns the tag first and the text second.
     */
    private fun computeEchoDisplay(): Pair<String?, String?> {
        val state = globalSearchViewModelForMap.uiState.value
        return state.lastSelectionTag to state.lastSelectionText
    }

    private fun applyEchoBarContent(echoModule: String?, echoText: String?) {
        if (echoModule != null) {
            searchActiveTagTv.visibility = View.VISIBLE
            // For example, tag "Leads" gives "@Leads: ".
            searchActiveTagTv.text = "@$echoModule: "
        } else {
            searchActiveTagTv.visibility = View.GONE
        }
        searchActiveQueryTv.text = echoText
    }

    /** Roll the wide search bar into the pill. */
    private fun animateSearchBarRollIntoPill() {
        // Does nothing if already rolled or if the wide bar is not on screen, so the flag never
        // turns true without a visible bar to roll.
        if (isSearchBarRolledIntoPill || searchActivePillLayout.visibility != View.VISIBLE) return
        isSearchBarRolledIntoPill = true
        // Starts at alpha 0 before becoming visible so the pill fades in rather than popping.
        searchProfilePillLayout.alpha = 0f
        searchProfilePillLayout.visibility = View.VISIBLE
        searchActivePillLayout.animate()
            .alpha(0f)
            .setDuration(200)
            .withEndAction {
                // Alpha is restored after hiding. refreshGlobalSearchBarVisibility only toggles
                // visibility, so a layout left at alpha 0 would later be VISIBLE but unseen.
                searchActivePillLayout.visibility = View.GONE
                searchActivePillLayout.alpha = 1f
            }
            .start()
        searchProfilePillLayout.animate().alpha(1f).setDuration(200).start()
    }

    /** Reveal the wide search bar again from the pill. */
    private fun animateSearchBarRevealWideBar() {
        if (!isSearchBarRolledIntoPill) return
        isSearchBarRolledIntoPill = false
        // The content is refreshed first because the selection may have changed while the bar was
        // rolled.
        val echoDisplay = computeEchoDisplay()
        applyEchoBarContent(echoDisplay.first, echoDisplay.second)
        searchActivePillLayout.alpha = 0f
        searchActivePillLayout.visibility = View.VISIBLE
        searchProfilePillLayout.animate()
            .alpha(0f)
            .setDuration(200)
            .withEndAction {
                searchProfilePillLayout.visibility = View.GONE
                searchProfilePillLayout.alpha = 1f
            }
            .start()
        searchActivePillLayout.animate().alpha(1f).setDuration(200).start()
    }
}
