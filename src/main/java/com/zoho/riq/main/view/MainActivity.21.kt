package com.zoho.riq.main.view

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList

/**
 * Map screen. It is the map callback target, the marker, long-press, camera-touch and drawing-tool
 * listener, and the menu, photo and dialog listener, so most map and submenu events land here.
 */
class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener,
    ZMapsListener.OnMarkerClickListener,
    ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener,
    ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener,
    ZMapsListener.OnCameraTouchListener {


    private var nearMe: SubMenuButton? = null
    private var sortby_button: Button? = null
    private var colorview_submenu_button_layout: ConstraintLayout? = null

    private var isFilterBy = false
    private var isFilterByChanged = false
    private var ignoreAreaChangeForExplore = false
    private var allowCameraIdle = false

    private var horizontalProgressBar: ProgressBar? = null
    private var submenuContainerLayout: LinearLayout? = null
    private var nearme_button_layout: ConstraintLayout? = null
    private var filterby_button_layout: ConstraintLayout? = null
    private var route_owner_filter_button_layout: ConstraintLayout? = null
    private var filterBy: SubMenuButton? = null
    private val submenuButtonsList: ArrayList<View?> = ArrayList<View?>()
    private val selectedSubmenuButtonsList: ArrayList<View?> = ArrayList<View?>()
    private val unselectedSubmenuButtonsList: ArrayList<View?> = ArrayList<View?>()


    private var nearme_clicked: Boolean? = null
    private var filterby_clicked: Boolean? = null
    var isSortByButtonEnabled = false



    private val LOCATION_PERMISSION_REQUEST_CODE = 0


    /**
     * These live on the class, not the instance, so they survive activity recreation and are
     * shared by every instance.
     */
    companion object {
        private var TAG = MainActivity::class.java.simpleName
        private var dialog: AlertDialog? = null
        private var isLongPress = false
        var isNearby = false
        var isNearMe = false

    }

    private fun loadPrivacyWindow() {

        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW, "<--- " + SharedPrefUtil.getBoolean(
                AppUtil.getZuId() + "_" + Constants.PRIVACY_SHOWN
            ) + "  ZAnalytics UserConsent call -->"
        )


        // The flag is keyed per user id, so each account sees the alert once. Within this method,
        // it is set only from the customize button.
        if (!SharedPrefUtil.getBoolean(AppUtil.getZuId() + "_" + Constants.PRIVACY_SHOWN)) {


            RouteIQLogger.log(
                0,
                "TEMP_LOGS", "<--- $TAG " +
                        "- ZAnalytics UserConsent - Privacy shown on fresh install " +
                        " -->"
            )


            val customView = LayoutInflater.from(this)
                .inflate(R.layout.riq_privacy_alert, null, false)

            val privacyTitle: TextView = customView.findViewById(R.id.user_consent_title)
            privacyTitle.text = RIQStringsConstants.getInstance().MANAGE_YOUR_PRIVACY

            val privacyMessage: TextView = customView.findViewById(R.id.user_consent_description)
            privacyMessage.text = RIQStringsConstants.getInstance().EXPLORE_WAY_TO_INCREASE_PRIVACY

            val customButton: TextView = customView.findViewById(R.id.customize)
            val context = this
            val dialog =
                RIQAlertDialogUtil.getInstance(this).showPrivacyAlertWithCustomView(customView)
            customButton.text = RIQStringsConstants.getInstance().CUSTOMIZE_PRIVACY
            customButton.setOnClickListener {

                AppticsUtil.openAnalyticsSettings(context)
                SharedPrefUtil.put(AppUtil.getZuId() + "_" + Constants.PRIVACY_SHOWN, true)
                dialog.dismiss()
            }
        }

    }




    override fun onCameraIdle(p0: ZMap?) {

        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -LLP -> onCameraIdle ->$allowCameraIdle , ${mainPresenter.isSelectedModuleExplore} ")

        // Explore refetches only when allowCameraIdle is set. With no module filters selected
        // nothing is fetched, and the progress bar is hidden instead.
        if (allowCameraIdle && mainPresenter.isSelectedModuleExplore == true) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -LLP -> allowCameraIdle ->$allowCameraIdle  , ${mainPresenter.selectedModuleFiltersIDList.size} ")
            if (mainPresenter.selectedModuleFiltersIDList.size != 0) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -LLP -> allowCameraIdle -fetchExplore called } ")
                explorePresenter.fetchExplore(ignoreAreaChangeForExplore)
            } else {
                hideProgressBar()
            }
        }
    }

    /**
     * The near-me action runs only when a location service is on. Otherwise the provider dialog is
     * shown.
     */
    fun checkLocationProvider() {
        if (AppUtil.isLocationServiceEnabled(mainInstance)) {
            RouteIQLogger.log(0, TAG, "-----checkLocationProvider   --> isLocationEnabled alert")
            mainPresenter.nearMeAndNearByAction()
        } else {
            showGpsLocationProviderDialog()
            RouteIQLogger.log(0, TAG, "-----checkLocationProvider   --> show alert")
        }
    }

    private fun checkLocationPermissionAndHandleNearMeAction() {

        // Without fine location, permission is requested with LOCATION_PERMISSION_REQUEST_CODE and
        // nothing else happens in this call.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            RouteIQLogger.log(0, "RIQ_PERMISSION", "<--- $TAG - requestLocationPermission() - ACCESS_FINE_LOCATION -- permission granted")
            checkLocationProvider()
        } else {

            RouteIQLogger.log(0, "RIQ_PERMISSION", "<--- $TAG - requestLocationPermission() - ACCESS_FINE_LOCATION -- permission failure")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Resets every near-me flag and re-enables sorting. It then clears the map and nearby bounds
     * before resetting the range count, so the refetch starts from an empty map.
     */
    fun nearMeCloseAction() {
        disableSortButton(false)
        nearme_clicked = false
        isNearby = false
        isNearMe = false
        RouteIQLogger.log(0, RouteIQLogger.RIQ_LP_MAP, "<--- $TAG - nearMeCloseAction---> called - isLongPress made false " )
        isLongPress = false
        selectOrUnselectSubmenuButton(nearme_button_layout, false)
        // Turning filter-by off here also flips isFilterByChanged, marking that the filter state
        // moved.
        if (isFilterBy) {
            isFilterBy = !isFilterBy
            isFilterByChanged = !isFilterByChanged
        }
        // Pops the entry with this id and everything above it.
        supportFragmentManager.popBackStack(
            R.id.records_listing_bottom_sheet_frame,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        clearMap()
        mainPresenter.clearNearbyBounds()
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - clear_tv_layout---> clearMap and fetchRecords  ")
        mainPresenter.resetRangeCount()
        mainPresenter.fetchRecordsForAllRecordFetchTypes()

        updateSubMenuVisibility()
        routeSearchSubmenuLayout.visibility = View.GONE
        crmModulesSubmenuLayout.visibility = View.VISIBLE
        nearMe!!.changeDefaultState(SubMenuButtonType.NORMAL)
    }


    private fun nearMeClickAction(fromNearMeRadiusChange: Boolean) {
        // The bottom sheet is reopened only when near-me is already active and the call comes from
        // a radius change. Otherwise the permission and provider checks run again.
        if (nearme_clicked!! && fromNearMeRadiusChange) {
            NearMeBottomSheetDialogFragment.setNearMeToolBar(true)
            showNearMeBottomSheetView(false)
            disableSortButton(true)
        } else {
            checkLocationPermissionAndHandleNearMeAction()
        }
    }

    private fun filterByCloseAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - filterByCloseAction called --->")
        try {
            // While the horizontal progress bar is visible, the close is ignored and no filter
            // state is reset. The button is still returned to NORMAL below. Exceptions are logged
            // and swallowed.
            if (mainInstance.horizontalProgressBar == null || mainInstance.horizontalProgressBar?.visibility != View.VISIBLE) {
                mainInstance.interChangeSelectAllFabColors(false)
                filterby_clicked = false
                selectOrUnselectSubmenuButton(filterby_button_layout, false)

                mainInstance.isFilterBy = false
                mainPresenter.updateRecordsPerPageCountFromPref(MainPresenter.selectedModMenuItem)
                mainPresenter.resetRangeCount()

                MainPresenter.selectedSavedFilter = null
                // nearme_clicked is tri-state, and null counts as not near-me. In near-me mode
                // sorting stays disabled and near-me results are refetched.
                if (nearme_clicked == true) {
                    disableSortButton(true)
                    mainPresenter.nearMeAndNearByAction()
                } else {
                    disableSortButton(false)
                    mainPresenter.fetchRecordsForAllRecordFetchTypes()
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(4, "RIQ_EXCEPTION", "<--- $TAG backbtn onclick - exception - $e ---> ")
        }
        filterBy!!.changeDefaultState(SubMenuButtonType.NORMAL)
    }

    private fun filterByClickAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - filterByClickAction called --->")
        // While an owner filter is selected, filter-by is refused with a toast.
        if (mainPresenter.selectedOwnerFilterId == null) {
            if (mainPresenter.isSelectedModuleRoutes == false) {
                filterby_clicked = true
            }
            filterByClickHandling()
        } else {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().SEARCH_NOT_SUPPORTED)
        }
    }

    /**
     * For routes, the near-me button is hidden and the row's weightSum drops to 1. The route-owner
     * button is inserted at index 0 only if the row does not already hold it. Going back only
     * hides that button; it is not removed.
     */
    fun updateSubMenuOnRoutesSelected(change: Boolean) {
        if (change) {
            submenuContainerLayout?.weightSum = 1f

            nearme_button_layout?.visibility = View.GONE

            if (submenuContainerLayout?.findViewById<ConstraintLayout>(R.id.route_owner_filter_button_layout) == null) {
                submenuContainerLayout?.addView(
                    route_owner_filter_button_layout,
                    0
                )
            }
            route_owner_filter_button_layout?.visibility = View.VISIBLE

        } else {
            submenuContainerLayout?.weightSum = 2f
            nearme_button_layout?.visibility = View.VISIBLE

            route_owner_filter_button_layout?.visibility = View.GONE

        }
    }

    fun disableSortButton(disable: Boolean) {
        if (disable) {
            // Index 0 is the left compound drawable, which must be set. Alpha 100 of 255 dims it
            // to about 39%, and 255 restores it.
            sortby_button!!.compoundDrawables[0].alpha = 100
            isSortByButtonEnabled = false
        } else {
            sortby_button!!.compoundDrawables[0].alpha = 255
            isSortByButtonEnabled = true
        }
    }

    /**
     * Rebuilds the whole submenu row. Selected buttons come first, in the order they were
     * selected. Unselected buttons follow, in submenuButtonsList order. The colour-view button
     * never joins the unselected list, so it shows only while selected.
     */
    fun selectOrUnselectSubmenuButton(currentSubmenuButton: View?, select: Boolean) {

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - selectOrUnselectSubmenuButton called - select: $select --->")

        if (select) {

            selectedSubmenuButtonsList.add(currentSubmenuButton)
            unselectedSubmenuButtonsList.remove(currentSubmenuButton)

        } else {
            if (currentSubmenuButton != colorview_submenu_button_layout) {
                unselectedSubmenuButtonsList.add(currentSubmenuButton)
            }
            selectedSubmenuButtonsList.remove(currentSubmenuButton)
        }

        submenuContainerLayout?.removeAllViews()
        // The scroll arrows are only hidden here, never shown.
        if (selectedSubmenuButtonsList.size + unselectedSubmenuButtonsList.size <= 2) {
            leftScrollArrow.visibility = View.INVISIBLE
            rightScrollArrow.visibility = View.INVISIBLE
        }
        for (i in 0 until selectedSubmenuButtonsList.size) {
            val view = selectedSubmenuButtonsList[i]
            // Each button must already carry margin layout params. A null view or other params
            // type throws here.
            val params = view?.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = 0

            // The first selected button gets no left margin and the rest get SUBMENU_SPACING dp in
            // pixels. For example, 8 dp at density 2.0 gives 16 px.
            if (i != 0) {
                // Apply spacing for other buttons except the first one
                val spacingInPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, Constants.SUBMENU_SPACING, resources.displayMetrics
                ).toInt()
                params.leftMargin = spacingInPixels
            }

            view.layoutParams = params
            (view.parent as ViewGroup?)?.removeView(view)

            submenuContainerLayout?.addView(view)
        }

        if (unselectedSubmenuButtonsList.isNotEmpty()) {
            // Iterating the master list keeps unselected buttons in their fixed order and adds
            // each at most once, even if it appears twice in the unselected list.
            for (i in 0 until submenuButtonsList.size) {
                val view = submenuButtonsList[i]

                if (unselectedSubmenuButtonsList.contains(view)) {
                    val params = view?.layoutParams as ViewGroup.MarginLayoutParams
                    params.leftMargin = 0

                    // Here i is the index in submenuButtonsList, not the position in the row.
                    // Spacing is skipped only for master index 0, and only when no button is
                    // selected.
                    if (i != 0 || selectedSubmenuButtonsList.isNotEmpty()) {
                        // Apply spacing to every button except the very first one in the row
                        val spacingInPixels = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            Constants.SUBMENU_SPACING,
                            resources.displayMetrics
                        ).toInt()
                        params.leftMargin = spacingInPixels
                    }

                    view.layoutParams = params


                    (view.parent as ViewGroup?)?.removeView(view)

                    submenuContainerLayout?.addView(view)
                }
            }
        }


        scrollSubmenuLayout()

    }

     /**
      * Runs 2000 ms later, after layout has given the re-added buttons their left positions.
      * Before that pass, left reads as 0.
      */
     private fun scrollSubmenuLayout() {
        // Scroll to the last selected button
         Handler(Looper.getMainLooper()).postDelayed({
        val lastSelectedIndex = if (selectedSubmenuButtonsList.isNotEmpty()) {
            val lastSelectedButton = selectedSubmenuButtonsList[selectedSubmenuButtonsList.size - 1]
            val lastSelectedButtonLeft = lastSelectedButton?.left
            lastSelectedButtonLeft
        } else {
            // If no buttons are selected, scroll to the first unselected button
            unselectedSubmenuButtonsList[0]?.left
        }


        // Example: the target's left is 600 px and the view is scrolled to 200, so this scrolls to
        // 400. A null left scrolls to 0.
        val scrollX = lastSelectedIndex?.minus(submenuScrollView.scrollX)
        submenuScrollView.smoothScrollTo(scrollX ?: 0, 0)
        }, 2000)
    }

    /**
     * Whether or not a location arrived, the dialog is dismissed, the progress overlay hidden and
     * the location button reset.
     */
    fun onNewLocationAvailable(location: Location?) {
        RouteIQLogger.log(0, "MainActivity", "<--- $TAG onNewLocationAvailable  - $location} ---> ")

        if (location !=null) {
            MapUtil(zmapMap).zoomToCurrentLocation(location, Constants.DEFAULT_MAP_ZOOM)
        } else {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().LOCATION_NOT_FOUND)
        }
        dialog?.dismiss()
        hideMapProgressBar()
        updateColorLocationButtonColor(true)
    }

    fun showMapProgressBar() {
        val fullProgressBar = findViewById<RelativeLayout>(R.id.progress_bar_full)
        val progress = findViewById<ProgressBar>(R.id.full_progressbar)
        progress?.progressDrawable?.setColorFilter(
            applicationContext.getColor(R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )
        fullProgressBar.visibility = View.VISIBLE
        // Consuming every touch makes the overlay block the views beneath it until
        // hideMapProgressBar clears the listener.
        fullProgressBar.setOnTouchListener { _, _ -> true }
    }

    fun hideMapProgressBar() {
        val fullProgressBar = findViewById<RelativeLayout>(R.id.progress_bar_full)
        fullProgressBar.visibility = View.GONE
        fullProgressBar.setOnTouchListener(null)
    }

    /**
     * The location is not used. The button is set to its other colour state and the overlay is
     * hidden.
     */
    fun onMockLocationsDetected(location: Location?) {
        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().MOCK_LOCATION_DETECTED_DESC)
        updateColorLocationButtonColor(false)
        hideMapProgressBar()
        RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG onMockLocationsDetected  ----> ")

    }

    /**
     * The message is not shown. Both progress indicators are hidden.
     */
    fun onError(message: String?) {
        hideMapProgressBar()
        RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG onError  ----> ")
        hideProgressBar()
    }
}
