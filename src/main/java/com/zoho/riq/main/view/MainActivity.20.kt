package com.zoho.riq.main.view

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger

class MainActivity : AppCompatActivity(),
    MainView,
    ZMapsCallback,
    ZMapsBean.DrawingToolListener,
    ZMapsListener.OnMarkerClickListener,
    ZMapsListener.OnMapLongPress,
    DrawingTool.DrawingToolBarTouchListener,
    MainMenuItemClickListener,
    ImageLoadingLibrary.PhotoFetchCallback,
    RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {

    /**
     * These flags live in the companion object, so they are shared by every MainActivity instance
     * and keep their values when the activity is recreated in the same process.
     */
    companion object {
        private var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? =
            null
        private var isDiary = false // Flag to check if the current module is diary.
        private var isNearMe = false // Flag for the near me mode.
        private var isLongPress = false // Flag for the long press mode.
        private var isNearby = false // Flag for the nearby mode.
        private var TAG: String = MainActivity::class.java.simpleName

    }

    private var lassoBtn: FloatingActionButton? = null
    private var markersList: ArrayList<ZMarker>? = null
    private var isFilterBy =
        false // Flag to check if a filter is applied. Used to manage pagination. //

    private var isSelectAllBtnClicked = false
    private var selectAllFab: FloatingActionButton? = null
    /**
     * Holds the markers added by the select-all button. It is emptied whenever the close icon
     * clears the selection.
     */
    private var selectedMarkersFromSelectallBtn = ArrayList<ZMarker>()
    private var colorViewsFab: FloatingActionButton? = null


    private var selectedRecordsArrayList: ArrayList<Records> = arrayListOf()


    private var nearme_clicked: Boolean? = null
    private var filterby_clicked: Boolean? = null



    enum class MenuBars {
        SHOWN, HIDDEN, UNCHANGED
    }

    lateinit var modulesMenuLayout: RelativeLayout

    lateinit var bottomsheetSubmenuFrame: FrameLayout


    private var nearMeClearTV: TextView? = null
    private var nearme_close_img: ImageView? = null

    /**
     * A missing fragment falls to the else branch, so an empty frame shows the menu bars. The
     * create-route screen leaves the current visibility untouched.
     */
    fun updateMenuBarsForVisiblePage(): MenuBars {
        val visiblePage = supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG updateMenuBarsForVisiblePage() visiblePage=${visiblePage?.let { it::class.java.simpleName }} --->"
        )
        when (visiblePage) {
            is RIQRoutesFragment, is RIQRecordDetailsFragment -> {
                bottomsheetSubmenuFrame.visibility = View.GONE
                bottomsheetMenuLayout.visibility = View.GONE
                bottomsheetRecordListingFrame.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                return MenuBars.HIDDEN
            }

            is RIQCreateRouteFragment -> {
                return MenuBars.UNCHANGED
            }

            else -> {
                bottomsheetMenuLayout.visibility = View.VISIBLE
                bottomsheetSubmenuFrame.visibility = View.VISIBLE
                bottomsheetRecordListingFrame.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_bottom)
                return MenuBars.SHOWN
            }
        }
    }

    fun updatePeekHeightAndSubmenu() {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG updatePeekHeightAndSubmenu called --->"
        )
        when {
            // Only the collapsed state changes the layout. bottomSheetBehavior must be set before
            // this is called.
            bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED -> {
                when {
                    mainPresenter.isSelectedModuleDiary() == true -> {
                        bottomsheetMenuLayout.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                        modulesMenuLayout?.background = getDrawable(R.drawable.riq_bg_blue_bottom)
                        filtersMenuLayout.background = mainInstance.getDrawable(R.drawable.riq_bg_bottom_line)
                        bottomsheetSubmenuFrame.visibility = View.VISIBLE
                        if (mainPresenter.getDiaryListFragment() != null) {
                            try {
                                // The calendar submenu shows only when there is no long-click
                                // selection and no selected records. Otherwise the clear-action
                                // submenu replaces it.
                                if (mainPresenter.getDiaryListFragment()?.diaryPresenter != null && mainPresenter.getDiaryListFragment()?.diaryPresenter?.isLongClicked() != true && selectedRecordsArrayList.isEmpty()) {
                                    calendarSubmenuLayout.visibility = View.VISIBLE
                                    clearActionSubmenuLayout.visibility = View.GONE

                                } else {
                                    calendarSubmenuLayout.visibility = View.GONE
                                    submenuNearmeLayoutInclude.background =
                                        mainInstance.getDrawable(R.drawable.riq_overall_submenu_bg)
                                    clearActionSubmenuLayout.visibility = View.VISIBLE
                                }
                            } catch (e: Exception) {
                                RouteIQLogger.log(
                                    4, RouteIQLogger.RIQ_EXCEPTION,
                                    " --->$TAG<---  updatePeekHeightAndSubmenu() ~  diaryListFragment is not null > show visibility ${e.message} --->"
                                )
                                // If reading the diary state throws, the calendar submenu is used
                                // as the fallback.
                                calendarSubmenuLayout.visibility = View.VISIBLE
                                clearActionSubmenuLayout.visibility = View.GONE
                            }

                        }
                        bottomsheetSubmenuFrame.background =
                            mainInstance.getDrawable(R.drawable.riq_bg_icon_corner_radius_bottom)
                        bottomsheetSubmenuDivider.visibility = View.INVISIBLE
                    }

                    mainPresenter.isSelectedModuleExplore() == true -> {
                        explorePresenter.updatePeekHeightAndSubmenu()
                    }
                    else -> {
                        RouteIQLogger.log(
                            0, RouteIQLogger.RIQ_APP_FLOW,
                            "<--- $TAG updatePeekHeightAndSubmenu called  --->"
                        )

                        // In the collapsed Reports view, pagination is turned off.
                        if (mainPresenter.isSelectedModuleReports() == true) {
                            enablePagination(false)
                        }



                        bottomsheetMenuLayout.background = getDrawable(R.drawable.riq_bg_icon)
                        modulesMenuLayout.background = getDrawable(R.drawable.riq_bg_blue)
                        filtersMenuLayout.background = null
                        bottomsheetSubmenuFrame.visibility = View.GONE
                        bottomsheetSubmenuDivider.visibility = View.VISIBLE
                        crmModulesSubmenuLayout.visibility = View.VISIBLE
                        calendarSubmenuLayout.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun closeIconOnclick() {
        // Both flags must be non-null when this runs, since the !! throws otherwise.
        if (!nearme_clicked!! && !filterby_clicked!!) {
            disableSortButton(false) // Enable the sort button when closing the close button.
        }
        RouteIQLogger.log(
            2, RouteIQLogger.RIQ_ONCLICK,
            "   --->$TAG<---  closeIconOnclick() ~ nearme_close_img> isDiary>$isDiary"
        )
        // The Explore module handles its own close logic and skips the selection and pagination
        // reset below.
        if (mainPresenter.isSelectedModuleExplore() == true) {
            explorePresenter.closeIconOnClick()
        } else {
            if (mainPresenter.isSavedRoutes()) {
                mainPresenter.setSavedRoutes(false)
                mainInstance.hideProgressBar()
            }
            if (isDiary) {
                if (mainPresenter.getDiaryListFragment() != null && mainPresenter.getDiaryListFragment()?.diaryPresenter != null)
                    mainPresenter.getDiaryListFragment()?.diaryPresenter?.clearDiarySelection()
            } else {
                // Records selection is not cleared while the Routes module is selected.
                if (mainPresenter.isSelectedModuleRoutes() == false && mainPresenter.getListFragment() != null && mainPresenter.getListFragment()?.riqRecordsPresenter != null)
                    mainPresenter.getListFragment()?.riqRecordsPresenter?.clearSelection()
            }

            // Deselect select all button
            mainInstance.interChangeSelectAllFabColors(checked = false)
            mainInstance.isSelectAllBtnClicked = false
            // This check reads selectedRecordsArrayList, so it must run before the list is cleared
            // further down, or the select-all markers would stay on the map.
            if (selectedRecordsArrayList.isNotEmpty()) {
                zmapMap.removeMarkers(Constants.SELECT_ALL_MARKERS_LIST)
            }

            mainInstance.selectedMarkersFromSelectallBtn.clear()

            lassoPresenter.isLasso = false
            mainInstance.selectedRecordsArrayList.clear()
            try {
                lassoPresenter.removeDrawnShapeFromZmap()
                // Handle pagination and near me visibility
                if (isNearby) {
                    enablePagination(false)
                    enableNearPaginationCountVisibility(true)
                } else if (isNearMe || isLongPress) {
                    enablePagination(false)
                    RouteIQLogger.log(
                        0, RouteIQLogger.RIQ_LP_MAP,
                        "<--- $TAG - closeIconOnclick()---> clicked   $isNearMe , $isLongPress "
                    )
                    enableNearPaginationCountVisibility(true)
                } else if (isFilterBy || mainPresenter.isSelectedModuleReports() == null) {
                    if (!mainPresenter.isSelectedModuleReports()!!) {
                        enablePagination(true)
                    }
                } else {
                    enablePagination(true)
                }
                mainInstance.clearActionSubmenuLayout.visibility = View.GONE
            } catch (e: Exception) {
                RouteIQLogger.log(
                    4, RouteIQLogger.RIQ_EXCEPTION,
                    " --->$TAG<--- closeIconOnclick() ~ nearme or nearby > drawNearMeBounds called  >  exception  >   $e --->"
                )
            }

        }
    }


    private fun clearTxtOnclick() {
        // The flags are reset before the synchronous performClick calls below, so the handlers
        // those clicks trigger already see near me and nearby as off.
        isNearby = false
        isNearMe = false
        nearMeClearTVLayout.performClick()
        mainInstance.clearActionSubmenuLayout.visibility = View.GONE
        nearMeCloseAction()
        // nearme_close_img must be set by now, since the !! throws on null.
        mainInstance.nearme_close_img!!.performClick()
    }

    /**
     * Returns true when the selected view menu name contains the events module name, ignoring
     * case. It returns false when no module meta is found or the menu name is null.
     */
    fun isMeetingsView(): Boolean {

        val modulesMeta = MainPresenter.modulesMetaPresenter.getModuleFor(
            MainPresenter.modulesMetaPresenter.getModId(
                Constants.DEF_MOD_ID_EVENTS
            )
        )
        var isMeetingsView = false
        if (modulesMeta != null) {
            MainPresenter.selectedViewMenuItem.mainMenuItemName?.let {
                if (it.contains(modulesMeta.moduleName.toString(), true)) {
                    RouteIQLogger.log(
                        0, "RIQ_DATA",
                        "<--- hidelasso isMeetingsView ${MainPresenter.selectedViewMenuItem.mainMenuItemName}"
                                + " == ---" + modulesMeta.moduleName
                    )
                    isMeetingsView = true
                }
            }

        }
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - hidelasso  isMeetingsView -> $isMeetingsView")
        return isMeetingsView
    }

    // Sets the enabled state of the controls, the submenu and the given view with all their children
    fun isViewOnClickEnabled(view: View?, isEnabled: Boolean) {
        nearme_close_img?.isEnabled = isEnabled
        clearTV.isEnabled = isEnabled
        nearMeClearTV?.isEnabled = isEnabled
        isModuleAndFiltersViewEnabled(isEnabled)

        lassoBtn?.isClickable = isEnabled
        selectAllFab?.isClickable = isEnabled
        colorViewsFab?.isClickable = isEnabled

        // Enable or disable submenuLayout and its children
        submenuLayout.forEachChildView {
            it.isEnabled = isEnabled
        }

        // Enable or disable the target view and its children
        view?.forEachChildView {
            it.isEnabled = isEnabled
        }
    }

    // This function sets the enabled state of the submenu controls and the floating buttons
    fun isViewOnClickEnabled(isEnabled: Boolean) {
        // Directly enable/disable views
        nearme_close_img?.isEnabled = isEnabled
        clearTV.isEnabled = isEnabled
        nearMeClearTV?.isEnabled = isEnabled

        isModuleAndFiltersViewEnabled(isEnabled)
        lassoBtn?.isClickable = isEnabled
        selectAllFab?.isClickable = isEnabled
        colorViewsFab?.isClickable = isEnabled
    }

    // Applies the closure to this view and, recursively, to all of its children
    private fun View.forEachChildView(closure: (View) -> Unit) {
        // The closure runs on the view itself before its children, so the root is always included
        // and parents are changed before their descendants.
        closure(this)
        if (this is ViewGroup) {
            // When childCount is 0 the range 0..-1 is empty, so a leaf view gets only the closure
            // call above.
            for (i in 0..this.childCount.minus(1)) {
                val child = this.getChildAt(i)
                child.forEachChildView(closure)
            }
        }
    }

    /**
     * This hides the submenu for the create-route screen as well, while
     * updateMenuBarsForVisiblePage leaves the menus unchanged for that screen.
     */
    fun showSubmenuFrameWhenDragging() {
        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment
            || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment
            || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment
        ) {
            RouteIQLogger.log(
                0, "TEMP_LOGS",
                "<--- $TAG - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > sub menu handling > if detailsFrag --->"
            )
            bottomsheetRecordListingFrame.background =
                getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
            bottomsheetSubmenuFrame.visibility = View.GONE
            crmModulesSubmenuLayout.visibility = View.GONE
        } else {
            RouteIQLogger.log(
                0, "TEMP_LOGS",
                "<--- $TAG - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > sub menu handling > else not detailsFrag --->"
            )
            bottomsheetSubmenuFrame.visibility = View.VISIBLE
            bottomsheetMenuLayout.background =
                getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
            modulesMenuLayout.background = getDrawable(R.drawable.riq_bg_blue_bottom)
            bottomsheetSubmenuFrame.background =
                mainInstance.getDrawable(R.drawable.riq_bg_icon_without_corner_radius)
            filtersMenuLayout.background = mainInstance.getDrawable(R.drawable.riq_bg_bottom_line)
        }
    }

    // Removes the current location, nearby pin and global search markers from the given list
    fun removeCurrentLocationMarker(markersList: ArrayList<ZMarker>): ArrayList<ZMarker> {
        try {
            // Removal goes through the iterator so the list can shrink while it is walked without
            // a ConcurrentModificationException.
            val iterator = markersList.iterator()
            while (iterator.hasNext()) {
                val marker = iterator.next()
                // Only the current location, nearby pin and the two global search markers are
                // removed. All other markers keep their order.
                if (marker.markerId == "CurrentLocationMarker" ||
                    marker.markerId == Constants.NEARBY_PIN_MARKER || marker.markerId == Constants.GLOBAL_SEARCH_CROSS_MODULE_MARKER_ID || marker.markerId == Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID
                ) {
                    RouteIQLogger.log(
                        0, RouteIQLogger.RIQ_EXCEPTION,
                        "<--- $TAG removeCurrentLocationMarker() - Removing marker with ID: ${marker.markerId} --->"
                    )
                    iterator.remove()
                }
            }
        }
        catch (e: Exception) {
            RouteIQLogger.log(
                4, RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG removeCurrentLocationMarker() - exception - $e --->"
            )
        }

        // The same list instance is returned after being changed in place, so the caller's list
        // loses these markers too.
        return markersList
    }
    fun getGoogleMapsApiKey(): String? {
            val ai: ApplicationInfo = packageManager.getApplicationInfo(
                applicationContext.packageName, PackageManager.GET_META_DATA
            )
            val bundle = ai.metaData
            // metaData is null when the manifest declares no meta-data, so at least one entry must
            // exist. The returned key is null when this name is absent.
            val apiKey = bundle.getString("com.google.android.geo.API_KEY")
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_NULL_WARN,
                "<--- $TAG -  apikey is not null --> ${apiKey.isNullOrEmpty()} --->"
            )
           return apiKey
    }

}
