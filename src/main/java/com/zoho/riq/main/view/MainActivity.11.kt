package com.zoho.riq.main.view

import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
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
import com.zoho.riq.util.SharedPrefUtil
import java.util.ArrayList

class MainActivity : AppCompatActivity(),
    MainView,
    ZMapsCallback,
    ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener
    , ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback,
    RIQAlertDialogUtil.onClickListener,ZMapsListener.OnCameraTouchListener {

    private var CTAlayoutRoutes: ConstraintLayout? = null
    lateinit var bottomsheetSubmenuFrame: FrameLayout
    private var filterby_button_layout: ConstraintLayout? = null
    private var isFromRoutesFrgmnt = false
    private var lassoBtn: FloatingActionButton? = null
    private var outerCTACreateAndAddToRoutesLayout: ConstraintLayout? = null
    private var overAllCTARelativeLayout: RelativeLayout? = null
    private var route_owner_filter_button_layout: ConstraintLayout? = null
    private var selectAllFab: FloatingActionButton? = null
    // While this is still 0, the filter button is given a width of 0.
    private var submenuWidth = 0f
    // A non-empty selection replaces the submenu with the clear action.
    private var selectedRecordsArrayList = ArrayList<Records>()

    /*Global objects initialization*/
    companion object{
        // Companion fields are shared by every MainActivity instance and outlive any one of them.
        // These flags and the sheet behavior therefore carry over when the activity is recreated.
        private var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        private var isDiary = false
        private var isNearMe = false
        private var isNearby = false
        private var TAG: String? = null
        private var currentModule: String? = null
    }

    // This sets the visibility of the submenu, clear action, calendar, lasso and select-all. It
    // reads the fragment in the listing frame, the selected module, the near me and nearby flags,
    // and the current selection. Later blocks override earlier ones, so the order of the blocks
    // matters.
    override fun updateSubMenuVisibility() {
        RouteIQLogger.log(
            0, "TEMP_LOGS",
            "   --->" + TAG + "<--- updateSubMenuVisibility() ~ flow  "
        )
        refreshGlobalSearchBarVisibility()
        // 32dp converted to pixels for the button height, for example 64px at a density of 2.0.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32f,
            resources.displayMetrics
        ).toInt()
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            px
        )

        // The button takes 80% of the submenu width, so a submenuWidth of 400 gives 320px. This
        // overrides the WRAP_CONTENT width passed above.
        lp.width = (submenuWidth * 80 / 100).toInt()
        filterby_button_layout?.layoutParams = lp

        // filterby_button_layout must be non-null by now. A null value makes this non-null cast
        // throw, even though the assignment above was skipped safely.
        val params1 = filterby_button_layout?.layoutParams as ViewGroup.MarginLayoutParams
        params1.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            Constants.SUBMENU_SPACING,
            resources.displayMetrics
        ).toInt()

        filterby_button_layout?.layoutParams = params1
        // Routes, record details and create route own the whole sheet. The submenu is hidden and
        // the listing frame gets rounded top corners.
        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment ||
            supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment ||
            supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment
        ) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >1 if route or details or create route--->"
            )

            bottomsheetRecordListingFrame.background =
                getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
            bottomsheetSubmenuFrame.visibility = View.GONE
            crmModulesSubmenuLayout.visibility = View.GONE
        } else {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >2 else route or details or create route--->"
            )
            bottomsheetSubmenuFrame.visibility = View.VISIBLE
            if (isDiary) {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() >3 isDiary--->"
                )

                goToSubmenuLayout.visibility = View.GONE
                calendarSubmenuLayout.visibility = View.VISIBLE
                clearActionSubmenuLayout.visibility = View.GONE
                if (mainPresenter.diaryListFragment != null) {
                    try {
                        // A long click puts the diary list into selection mode, and that mode
                        // swaps the calendar for the clear action.
                        if (mainPresenter.diaryListFragment != null && mainPresenter.diaryListFragment?.diaryPresenter != null && !mainPresenter.diaryListFragment?.diaryPresenter!!.isLongClicked()) {
                            calendarSubmenuLayout.visibility = View.VISIBLE
                            clearActionSubmenuLayout.visibility = View.GONE
                        } else {
                            calendarSubmenuLayout.visibility = View.GONE
                            clearActionSubmenuLayout.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        RouteIQLogger.log(
                            Log.INFO,
                            RouteIQLogger.RIQ_EXCEPTION,
                            " --->" + TAG + "<---  updateSubMenuVisibility() ~  diaryListFragment is not null > show visibility " + e.message + " --->"
                        )
                        calendarSubmenuLayout.visibility = View.VISIBLE
                        clearActionSubmenuLayout.visibility = View.GONE
                    }
                }
                crmModulesSubmenuLayout.visibility = View.GONE
            } else {
                crmModulesSubmenuLayout.visibility = View.VISIBLE
                calendarSubmenuLayout.visibility = View.GONE
                goToSubmenuLayout.visibility = View.GONE
            }
        }
        // Each check returns a nullable Boolean, and `== false` fails on null. If all three return
        // null, none of the module branches below runs, and only the fragment-based settings above
        // stay in effect.
        if (mainPresenter.isSelectedModuleReports() == false && mainPresenter.isSelectedModuleExplore() == false && mainPresenter.isSelectedModuleDiary() == false) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >if not reports not diary not explore --"
            )
            calendarSubmenuLayout.visibility = View.GONE
            goToSubmenuLayout.visibility = View.GONE

            // In near me or nearby mode the modules submenu stays visible even while records are
            // selected. Elsewhere (see below) a selection hides it in favour of the clear action.
            if (isNearMe || isNearby) {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() > if nearme  or nearby --"
                )
                crmModulesSubmenuLayout.visibility = View.VISIBLE
                if (selectedRecordsArrayList.isNotEmpty()) {
                    RouteIQLogger.log(
                        Log.VERBOSE, "TEMP_LOGS",
                        "   --->" + TAG + "<--- updateSubMenuVisibility() > selectedRecordsArrayList is not empty --"
                    )

                    clearActionSubmenuLayout.visibility = View.VISIBLE
                } else {
                    // A null presenter counts as not long clicked, so the clear action is hidden.
                    if (mainPresenter.listFragment?.riqRecordsPresenter?.isLongClicked() == true) {
                        RouteIQLogger.log(
                            Log.VERBOSE,
                            "TEMP_LOGS",
                            "   --->" + TAG + "<--- updateSubMenuVisibility() > else if else route or details or create route--->"
                        )
                        clearActionSubmenuLayout.visibility = View.VISIBLE
                    } else {
                        RouteIQLogger.log(
                            Log.VERBOSE, "TEMP_LOGS",
                            "   --->" + TAG + "<--- updateSubMenuVisibility() > else if route or details or create route--->"
                        )
                        clearActionSubmenuLayout.visibility = View.GONE
                    }
                }
            } else {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() > else nearme or nearby "
                )
                if (selectedRecordsArrayList.isNotEmpty()) {
                    crmModulesSubmenuLayout.visibility = View.GONE
                    clearActionSubmenuLayout.visibility = View.VISIBLE
                } else {
                    // When neither the records list nor the diary is in plain (not long clicked) mode,
                    // only the routes call-to-action views are updated
                    var isModuleSubmenuUpdated = true
                    // A missing list fragment or presenter gives null here, which passes `!=
                    // false` just as a long click does. The same holds for the diary check on the
                    // next line.
                    if (mainPresenter.listFragment?.riqRecordsPresenter?.isLongClicked() != false) {
                        if (mainPresenter.diaryListFragment?.diaryPresenter?.isLongClicked() != false) {
                            RouteIQLogger.log(
                                Log.VERBOSE, "TEMP_LOGS",
                                "   --->" + TAG + "<--- updateSubMenuVisibility() > else nearme or nearby "
                            )
                            if (mainPresenter.isSelectedModuleRoutes() != null) {
                                if (mainPresenter.isSelectedModuleRoutes()!!) {
                                    overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                    outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                    CTAlayoutRoutes?.visibility = View.GONE
                                }
                            }
                            // Clearing the flag skips the submenu update below, so clear action,
                            // modules and calendar keep whatever state the earlier block gave
                            // them.
                            isModuleSubmenuUpdated = false
                        }
                    }
                    if (isModuleSubmenuUpdated) {
                        clearActionSubmenuLayout.visibility = View.GONE
                        RouteIQLogger.log(
                            Log.VERBOSE, "TEMP_LOGS",
                            "   --->" + TAG + "<--- updateSubMenuVisibility() ~ isDiary $isDiary > else selectedRecordsArrayList is empty "
                        )

                        if (isDiary) {
                            crmModulesSubmenuLayout.visibility = View.GONE
                            calendarSubmenuLayout.visibility = View.VISIBLE
                        } else {
                            calendarSubmenuLayout.visibility = View.GONE
                            crmModulesSubmenuLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() > outside Routes or RoutesFragment --" + !mainInstance.isFromRoutesFrgmnt + " > " + !SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)
            )
            // A null module result counts as not routes. The fragment check still catches a routes
            // listing opened from another module.
            if (mainPresenter.isSelectedModuleRoutes() != true &&
                supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment
            ) {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() > if not Routes  --" + !mainInstance.isFromRoutesFrgmnt + " > " + !SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)
                )
                // Record details keep lasso and select-all at their current visibility.
                if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {
                    lassoBtn?.visibility = View.VISIBLE
                    selectAllFab?.visibility = View.VISIBLE
                }
            } else {
                // bottomSheetBehavior must be set before this runs; the `!!` throws if it is null.
                // The state is only written when it differs, so an already half-expanded sheet is
                // left alone.
                if (bottomSheetBehavior!!.state != BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                }
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() > Routes or RoutesFragment --" + !mainInstance.isFromRoutesFrgmnt + " > " + !SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)
                )
                // Lasso and select-all are hidden unless the routes screen came from the routes
                // fragment. If it did and the listing flag is set, neither branch runs and both
                // keep their current visibility.
                if (!mainInstance.isFromRoutesFrgmnt) {
                    RouteIQLogger.log(
                        Log.VERBOSE, "TEMP_LOGS",
                        "   --->" + TAG + "<--- updateSubMenuVisibility() > if Routes or RoutesFragment --"
                    )
                    lassoBtn?.visibility = View.GONE
                    selectAllFab?.visibility = View.GONE
                } else if (!SharedPrefUtil.getBoolean(Constants.IS_FROM_LISTING)) {
                    RouteIQLogger.log(
                        Log.VERBOSE, "TEMP_LOGS",
                        "   --->" + TAG + "<--- updateSubMenuVisibility() > else Routes or RoutesFragment --"
                    )
                    lassoBtn?.visibility = View.VISIBLE
                    selectAllFab?.visibility = View.VISIBLE
                }
                // This has the same precondition: a null route_owner_filter_button_layout makes
                // the cast throw.
                val params2 = route_owner_filter_button_layout?.layoutParams as ViewGroup.MarginLayoutParams
                params2.leftMargin = 0
                route_owner_filter_button_layout?.layoutParams = params2
            }
        } else if (mainPresenter.isSelectedModuleReports() == true) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >else if reports --"
            )
            // Reports show no listing. The sheet collapses to the medium peek height with its own
            // bottom margin, and pagination is switched off.
            setBottomSheetPeekHeight(applicationContext.resources.getDimension(R.dimen.bottom_sheet_peek_height_medium). toInt())
            setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            bottomsheetSubmenuFrame.visibility = View.GONE
            crmModulesSubmenuLayout.visibility = View.GONE
            bottomsheetRecordListingFrame.visibility = View.GONE
            bottomsheetMenuLayout.background = getDrawable(R.drawable.riq_bg_icon)
            modulesMenuLayout.background = getDrawable(R.drawable.riq_bg_blue)
            enablePagination(false)
        } else if (mainPresenter.isSelectedModuleExplore() == true) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >else if explore --"
            )

            // Explore decides its own submenu state, so none of the routes or records rules below
            // apply to it here.
            explorePresenter.updateSubMenuVisibility()
        } else if (mainPresenter.isSelectedModuleDiary() == true) {
            RouteIQLogger.log(
                Log.VERBOSE, "TEMP_LOGS",
                "   --->" + TAG + "<--- updateSubMenuVisibility() >else if diary --"
            )

            // With one of these three fragments showing, nothing changes here. The submenu stays
            // hidden as set by the first fragment check.
            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment ||
                supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment ||
                supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment
            ) {
                RouteIQLogger.log(
                    Log.VERBOSE, "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() >  if  routes or record detail or create route--"
                )

            } else {
                RouteIQLogger.log(
                    Log.VERBOSE,
                    "TEMP_LOGS",
                    "   --->" + TAG + "<--- updateSubMenuVisibility() >  else  routes or record detail or create route--"
                )

                if (isDiary) {
                    RouteIQLogger.log(
                        Log.VERBOSE,
                        "TEMP_LOGS",
                        "   --->" + TAG + "<--- updateSubMenuVisibility() >  else  routes or record detail or create route >> if isdiary"
                    )

                    calendarSubmenuLayout.visibility = View.VISIBLE
                    clearActionSubmenuLayout.visibility = View.GONE
                    if (mainPresenter.diaryListFragment != null) {
                        try {
                            if (mainPresenter.diaryListFragment != null && mainPresenter.diaryListFragment?.diaryPresenter != null && !mainPresenter.diaryListFragment?.diaryPresenter!!.isLongClicked()) {
                                calendarSubmenuLayout.visibility = View.VISIBLE
                                clearActionSubmenuLayout.visibility = View.GONE
                            } else {
                                calendarSubmenuLayout.visibility = View.GONE
                                clearActionSubmenuLayout.visibility = View.VISIBLE
                            }
                        } catch (e: Exception) {
                            RouteIQLogger.log(
                                Log.INFO,
                                RouteIQLogger.RIQ_EXCEPTION,
                                " --->" + TAG + "<---  updateSubMenuVisibility() ~ isDiary() diaryListFragment is not null > not routes, details, create route fragment  " + e.message + " --->"
                            )
                            calendarSubmenuLayout.visibility = View.VISIBLE
                            clearActionSubmenuLayout.visibility = View.GONE
                        }
                    }
                    crmModulesSubmenuLayout.visibility = View.GONE
                } else {
                    crmModulesSubmenuLayout.visibility = View.VISIBLE
                    calendarSubmenuLayout.visibility = View.GONE
                }
                bottomsheetSubmenuFrame.visibility = View.VISIBLE
            }
        }
        // False is always applied first. The checks below then give true only when
        // isSelectedModuleRoutes() returns true; a null or false result leaves the submenu in its
        // non-routes state.
        updateSubMenuOnRoutesSelected(false)
        if (mainPresenter.isSelectedModuleRoutes() != null) {
            if (mainPresenter.isSelectedModuleRoutes()!!) {
                updateSubMenuOnRoutesSelected(true)
            } else {
                updateSubMenuOnRoutesSelected(false)
            }
        } else {
            updateSubMenuOnRoutesSelected(false)
        }

        // Sorting is only disabled here and is never re-enabled by this method.
        if (isNearMe || isNearby) {
            disableSortButton(true)
        }

        // The module name is kept in the companion, so it is compared against the name seen by any
        // earlier instance.
        if (MainPresenter.selectedModMenuItem.mainMenuItemName != currentModule) {
            currentModule =
                MainPresenter.selectedModMenuItem.mainMenuItemName.toString()
        }
    }

}
