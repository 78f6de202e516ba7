package com.zoho.riq.main.view

import android.location.Location
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.LongPressActionUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener,
    ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener,
    MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener,
    ZMapsListener.OnCameraTouchListener {

    private var filterBy: SubMenuButton? = null

    private var modulesMenuImageView: ImageView? = null
    private var modulesMenuTextView: TextView? = null


    private var lassoBtn: FloatingActionButton? = null
    private var selectAllFab: FloatingActionButton? = null
    private var colorViewsFab: FloatingActionButton? = null
    private var reportsSwitchLayout: CardView? = null
    private var paginationRecyclerView: RecyclerView? = null
    private var paginationCardView: CardView? = null


    private var nearme_clicked: Boolean? = false
    private var nearme_button_layout: ConstraintLayout? = null
    private var nearme_close_img: ImageView? = null
    private var CTAlayoutRoutes: ConstraintLayout? = null

    private var allowCameraIdle = false

    private var switchToExploreModule = false
    var APP_VERSION_CHECK_COUNT = 0

    public fun enableReportsFABLayout(isEnable: Boolean) {
        if (bottomSheetBehavior != null) {
            // Sheet swiping is turned off while the reports layout is on and turned back on when
            // it is off.
            bottomSheetBehavior!!.setSwipeEnabled(!isEnable)
        }

        // The map action buttons are always set to the opposite of the reports layout.
        enableMapActionFABLayout(!isEnable)

        if (isEnable) {
            if (reportsSwitchLayout != null)
                reportsSwitchLayout!!.visibility = View.GONE
            hideSwipeButton()
        } else {
            if (reportsSwitchLayout != null)
                reportsSwitchLayout!!.visibility = View.GONE
            showSwipeButton()
        }
    }


    public fun enablePagination(isEnable: Boolean) {
        if (isEnable) {
            // Showing the page list hides the near-me count card, and showing that card hides the
            // page list. The two calls pass false, and the false branch does not call back, so
            // this never recurses.
            paginationRecyclerView!!.visibility = View.VISIBLE
            enableNearPaginationCountVisibility(false)
        } else {
            paginationRecyclerView!!.visibility = View.INVISIBLE
        }
    }

    public fun enableNearPaginationCountVisibility(isEnable: Boolean) {
        if (isEnable) {
            // This mirrors enablePagination, so only one of the two pagination widgets is visible
            // at a time.
            paginationCardView!!.visibility = View.VISIBLE
            enablePagination(false)
        } else {
            paginationCardView!!.visibility = View.INVISIBLE
        }
    }

    public fun portalCheck() {
        // The key starts with the user's zuid, so each signed-in user has their own stored portal.
        val portalChosenFromPref = SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.RIQ_PORTALS_IN_PREF)

        if (portalChosenFromPref != null) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG <--- portalCheck > portals in cache --->")
            mainPresenter.getPortalsFromCache()
        } else mainPresenter.portalChosenCheck()


    }



    public fun updateModuleMenu() {
        mainPresenter.updateFilterByUIAfterPlanApi()

        if (bottomSheetLayout != null) bottomSheetLayout!!.visibility = View.VISIBLE

        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW, "   --->" + TAG + "<--- updateModuleMenu ~ call"
        )

        // The last visited module is stored only when it has a name and a non-zero ID.
        if (MainPresenter.selectedModMenuItem.mainMenuItemName != null &&
            MainPresenter.selectedModMenuItem.mainMenuItemID != 0L
        ) {
            SharedPrefUtil.put(
                AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY,
                MainPresenter.selectedModMenuItem.mainMenuItemName!!
            )
            SharedPrefUtil.put(
                AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY,
                MainPresenter.selectedModMenuItem.mainMenuItemID!!
            )
        }
        if (modulesMenuTextView != null) modulesMenuTextView!!.text =
            MainPresenter.selectedModMenuItem.mainMenuItemName
        if (MainPresenter.selectedModMenuItem.mainMenuItemIcon != null) modulesMenuImageView?.setImageResource(
            MainPresenter.selectedModMenuItem.mainMenuItemIcon!!
        )
        MainPresenter.viewsMetaPresenter.moduleChangeAction()

        // Reports mode is reset here first. The reports branch below turns it back on.
        enableReportsFABLayout(false)
        // If nearme_clicked is true then deselect the near me filter button.
        if (nearme_clicked == true) {
            nearme_clicked = false
            selectOrUnselectSubmenuButton(nearme_button_layout, false)
        }
        // The listing and map are kept while near-me mode is active.
        if (!isNearby) {
            mainPresenter.clearListingAndMap()
        }
        isLongPress = false
        RouteIQLogger.log(1, "D_TEMP", ": $TAG : updateModuleMenu() - updateSubMenuVisibility ---->")

        updateSubMenuVisibility()
        try {
            if (CTAlayoutRoutes != null && CTAlayoutRoutes!!.visibility == View.VISIBLE) {
                if (CTAlayoutRoutes != null) CTAlayoutRoutes!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            RouteIQLogger.log(4, "D_EXCEPTION", ": $TAG : updateModuleMenu() - exception - " + e.message + " " + e.cause + " --->")
        }


        // Marker-click and long-press listeners are registered on the map again every time the
        // module changes.
        ZMapsListener(zmapMap, this as ZMapsListener.OnMarkerClickListener)
        ZMapsListener(zmapMap, this as ZMapsListener.OnMapLongPress)

        val viewsMetaOperation: ViewsMetaPresenter.CallBack =
            object : ViewsMetaPresenter.CallBack {
                override fun allViewsMetaFetched(success: Boolean) {
                    if (success) {
                        RouteIQLogger.log(
                            0, "TEMP_LOGS", "<--- " + TAG + " - updateModuleMenu " + "views pref check if ---> if else - success  - viewsCacheHandling --->"
                        )
                        viewsCacheHandling()
                    }
                }
            }
        // viewsCacheHandling runs only when the fetch reports success. On failure nothing further
        // happens here.
        MainPresenter.viewsMetaPresenter.fetchViewMetaDataForModule(
            viewsMetaOperation, MainPresenter.selectedModMenuItem.mainMenuItemID!!, false, false
        )

        // A module without meta also takes the CRM module path; one with meta only when it is not reports, diary or explore.
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null && (MainPresenter.modulesMetaPresenter.getModuleFor(
                MainPresenter.selectedModMenuItem.mainMenuItemID!!
            )?.isDefMod == null || MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.isDefMod != null && !mainPresenter.isSelectedModuleReports()!! && !mainPresenter.isSelectedModuleDiary()!! && !mainPresenter.isSelectedModuleExplore()!!)
        ) {
            RouteIQLogger.log(0, "D_TEMP", "<--- " + TAG + " - <---updateModuleMenu case 1 --->")
            getCrmModulesSubmenuLayout().visibility = View.VISIBLE
            getCalendarSubmenuLayout().visibility = View.GONE

            // If nearbySwitchesModule is true then skip NearMe close button click.
            // nearbySwitchesModule true: switch to nearByModule from other module(apart from explore).
            // nearbySwitchesModule false: switch to whereever module user wants, else module.
            if (!mainPresenter.getNearBySwitchesModule()) {
                // Clicking the close image programmatically runs the same teardown as the user
                // closing near me.
                mainInstance.nearme_close_img!!.performClick()
            }
            enableMapActionFABLayout(true)
            // Hiding lasso and select all if the selected module is routes or the routes fragment is shown
            if (mainPresenter.isSelectedModuleRoutes() == true ||
                supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment
            ) {
                RouteIQLogger.log(
                    0, "RIQ_EXCEPTION",
                    "<--- $TAG updateModuleMenu() - if routes or RoutesFragment - hide nearme,lasso, selectall ---->"
                )
                if (lassoBtn != null) lassoBtn!!.visibility = View.GONE
                if (selectAllFab != null) selectAllFab!!.visibility = View.GONE
                if (mainPresenter.isSelectedModuleRoutes() == true) {
                    getFilterby_button_tv().text = RIQStringsConstants.instance.SEARCH
                    if (filterBy != null)
                        filterBy!!.changeSubmenuIcon(R.drawable.route_search_icon)
                    // Route owners from an earlier search are cleared whenever the routes module
                    // is selected.
                    mainPresenter.routeOwnersArrayList.clear()
                }
            } else {
                if (lassoBtn != null) lassoBtn!!.visibility = View.VISIBLE
                if (selectAllFab != null) selectAllFab!!.visibility = View.VISIBLE
            }

            colorViewsController.fabVisibilityHandling(colorViewsFab)
            // Returning early means fabVisibilityHandling runs exactly once per call, on this path
            // or at the end.
            return
        } else if (mainPresenter.isSelectedModuleReports() == true) {
            getCrmModulesSubmenuLayout().visibility = View.GONE
            getCalendarSubmenuLayout().visibility = View.GONE
            getBottomsheetRecordListingFrame().visibility = View.GONE
            // The record listing frame is hidden, so reports mode uses only the reports layout.
            enableReportsFABLayout(true)
        } else if (mainPresenter.isSelectedModuleExplore() == true) {

            explorePresenter.init()
            // When switching into explore, camera idle events are let through and the pin is
            // placed again at the stored long-press location.
            if (mainInstance.switchToExploreModule) {
                mainInstance.allowCameraIdle = true
                LongPressActionUtil.addNearByPinMarker(onLongPressLocation)
            }
        } else if (mainPresenter.isSelectedModuleDiary() == true) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " - updateModuleMenu case 2 Diary--->")
            getBottomsheetSubmenuFrame().visibility = View.VISIBLE
            getCalendarSubmenuLayout().visibility = View.VISIBLE
            getCrmModulesSubmenuLayout().visibility = View.GONE
            enableMapActionFABLayout(false)
        }
        colorViewsController.fabVisibilityHandling(colorViewsFab)
    }

    companion object {
        /**
         * Companion state is static, so it outlives and is shared by every MainActivity instance.
         */
        private var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        private var bottomSheetLayout: RelativeLayout? = null
        private var isLongPress = false
        private var isNearby = false
        private var onLongPressLocation: Location? = null
        var TAG: String? = null

        var mainPresenter: MainPresenter = MainPresenter()

        /**
         * This is resolved once, on first access, and kept for the process. It throws if
         * mainPresenter.zmapMap is still null at that moment.
         */
        val zmapMap: ZMap by lazy { mainPresenter.zmapMap!! }
        val explorePresenter
            get() = mainPresenter.exploreInterface!!
        val colorViewsController: ColorViewsController by lazy {
            // The module ID is the one selected when this is first read. Later module changes do
            // not rebuild the controller.
            ColorViewsController().also { it.init(moduleID = MainPresenter.selectedModMenuItem.mainMenuItemID) }
        }
        val mainInstance: MainActivity
            get() = mainPresenter.mainInstance!!
    }
}
