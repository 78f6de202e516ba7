package com.zoho.riq.main.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.LocationManager
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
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
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RouteIQLogger

class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {

    companion object {
        /**
         * Companion fields are shared by every instance of this activity and outlive a recreated
         * one.
         */
        private var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        private var isNearMe = false
        private var isNearby = false
        lateinit var zmapMap: ZMap
        private lateinit var TAG: String
    }

    private var CTAlayoutNavigate: ConstraintLayout? = null
    private var CTAlayoutRoutes: ConstraintLayout? = null
    private var addStopPlusCTA: ConstraintLayout? = null
    private var endRouteBtn: RelativeLayout? = null
    private var horizontalProgressBar: ProgressBar? = null
    var isCallPermissionEnabled: Boolean? = null
    private var lassoBtn: FloatingActionButton? = null
    private var nextBtnTV: ImageView? = null
    private var outerCTACreateAndAddToRoutesLayout: ConstraintLayout? = null
    private var overAllCTARelativeLayout: RelativeLayout? = null
    private var paginationRecyclerView: RecyclerView? = null
    var phoneNumber: String? = null
    private var previousBtnTV: ImageView? = null
    private var reportsSwitchClusterIV: ImageButton? = null
    private var reportsSwitchHeatMapIV: ImageButton? = null
    private var reportsSwitchLayout: CardView? = null
    private var riqActionsFABLayout: RelativeLayout? = null
    private var selectAllFab: FloatingActionButton? = null
    private var swipeBtn: RelativeLayout? = null

    private var isBackButtonAllowed = false
    private val LOCATION_PERMISSION_REQUEST_CODE: Int
    private val CALL_PERMISSION_REQUEST_CODE: Int

    /**
     * Shows the create/add-to-route container and hides the create-route-only one.
     */
    fun updateCTAActions() {

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - updateCTAActions called showBothButtons indirect  --->")
        overAllCTARelativeLayout?.visibility = View.VISIBLE
        CTAlayoutRoutes?.visibility = View.GONE
        outerCTACreateAndAddToRoutesLayout?.visibility = View.VISIBLE

    }

    /**
     * Locks the screen while loading: bottom-sheet swipe, pagination, prev/next, lasso,
     * select-all, back and go-to are all turned off, and map long-press is swapped for a no-op.
     * hideProgressBar undoes each of these, so any control added here needs a matching line there.
     */
    override fun showProgressBar() {
        bottomSheetBehavior?.setSwipeEnabled(false)
        // Replace the map long-press handling with a no-op while loading
        ZMapsListener(mapUtil.zmapMap, ZMapsListener.OnMapLongPress { _, _, _ -> })
        horizontalProgressBar?.visibility = View.VISIBLE

        suppressPagination(true)
        previousBtnTV?.isEnabled = false
        nextBtnTV?.isEnabled = false
        lassoBtn?.isClickable = false
        selectAllFab?.isClickable = false
        isBackButtonAllowed = false
        goToButton.isClickable = false

    }


    override fun hideProgressBar() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - hideProgressBar called --->")
        // A null module flag counts as "not reports", so swipe comes back on; it stays off only
        // when reports is explicitly selected.
        bottomSheetBehavior?.setSwipeEnabled(if (mainPresenter.isSelectedModuleReports != null) !mainPresenter.isSelectedModuleReports!! else true)
        horizontalProgressBar?.visibility = View.INVISIBLE


        suppressPagination(false)
        previousBtnTV?.isEnabled = true
        nextBtnTV?.isEnabled = true
        lassoBtn?.isClickable = true
        selectAllFab?.isClickable = true

        isBackButtonAllowed = true
        goToButton.isClickable = true

        // Registers this activity again as the map listener, replacing the no-op long-press
        // handler. A failure is only logged, so whatever listener was set before stays in place.
        try {
            ZMapsListener(zmapMap, this)

        } catch (e: Exception) {
            RouteIQLogger.log(0, "D_EXCEPTION", ": $TAG : ZMapsListener OnMapLongPress in hideProgressBar- exception - ${e.message} ${e.cause} --->")
        }

    }


    fun hideSwipeButton() {
        swipeBtn?.visibility = View.INVISIBLE
    }


    fun showSwipeButton() {
        swipeBtn?.visibility = View.VISIBLE
    }


    fun hideSwipeBtnAndExtendedFabsonMap() {
        hideSwipeButton()
        mainInstance.hideExtendedFabsonMap()
    }

    /**
     * Hides all four CTA groups. The show methods each turn on their own group again.
     */
    fun hideRouteActionCTA() {
        overAllCTARelativeLayout?.visibility = View.GONE
        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        CTAlayoutRoutes?.visibility = View.GONE
        CTAlayoutNavigate?.visibility = View.GONE

    }


    fun showCreateRouteCTA() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG showCreateRouteCTA called --->")

        CTAlayoutRoutes?.visibility = View.VISIBLE
        overAllCTARelativeLayout?.visibility = View.VISIBLE
        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        CTAlayoutNavigate?.visibility = View.GONE
    }


    /**
     * The outer CTA layout is hidden while navigate shows, so the two groups are never visible
     * together.
     */
    fun showNavigateCTA() {
        overAllCTARelativeLayout?.visibility = View.GONE

        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
        CTAlayoutRoutes?.visibility = View.GONE
        CTAlayoutNavigate?.visibility = View.VISIBLE

        // Visibility of add-stop and end is read when this runs, so call it again after either one
        // changes.
        updateNavigationCTAConstraints()
    }

    /**
     * Two layouts. If add-stop is visible and end is hidden, the navigation button spans the
     * parent with 5sdp insets and add-stop hangs off its start with 10sdp. Otherwise add-stop,
     * navigation and end form a row with 5sdp gaps and a 15sdp leading inset.
     */
    fun updateNavigationCTAConstraints() {
        // Nothing to lay out when the navigate layout is absent.
        val navigationCTA = CTAlayoutNavigate ?: return

        val isAddStopVisible = addStopPlusCTA?.visibility == View.VISIBLE
        val isEndBtnVisible = endRouteBtn?.visibility == View.VISIBLE


        val constraintSet = ConstraintSet()
        // Starting from a clone keeps every constraint not reconnected below.
        constraintSet.clone(navigationCTA) // Copy current constraints


        if (isAddStopVisible && !isEndBtnVisible) {
            val gap10 = resources.getDimensionPixelSize(R.dimen._10sdp)
            val gap5 = resources.getDimensionPixelSize(R.dimen._5sdp)



            constraintSet.connect(R.id.navigation_btn, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, gap5)
            constraintSet.connect(R.id.navigation_btn, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, gap5)

            // Add-stop keeps only its END anchor here, so a START left over from the other layout
            // cannot stretch it.
            constraintSet.clear(R.id.add_stop_plus_btn, ConstraintSet.START)
            constraintSet.connect(R.id.add_stop_plus_btn, ConstraintSet.END, R.id.navigation_btn, ConstraintSet.START, gap10)


        } else {
            val gap5 = resources.getDimensionPixelSize(R.dimen._5sdp)

            // Add Stop constraints
            constraintSet.connect(
                R.id.add_stop_plus_btn, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START,
                resources.getDimensionPixelSize(R.dimen._15sdp)
            )
            constraintSet.connect(R.id.add_stop_plus_btn, ConstraintSet.END, R.id.navigation_btn, ConstraintSet.START, gap5)


            // Navigation button constraints
            constraintSet.connect(R.id.navigation_btn, ConstraintSet.START, R.id.add_stop_plus_btn, ConstraintSet.END, gap5)
            constraintSet.connect(R.id.navigation_btn, ConstraintSet.END, R.id.end_btn, ConstraintSet.START, gap5)
        }

        constraintSet.applyTo(navigationCTA)
    }

    /**
     * updateCTAActions runs first to show the outer layout; then the buttons are chosen by whether
     * the routes module exists, and navigate is hidden last.
     */
    fun showCreateAddToRouteCTA() {
        updateCTAActions()

        if (!RoutesUtil().isRouteModuleExist()) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<-- $TAG showCreateAddToRouteCTA -> listFragment and not diary () -> showCreateRouteButtonOnly -->")

            mainInstance.showCreateRouteButtonOnly()
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<-- $TAG showCreateAddToRouteCTA -> listFragment and not diary () -> showBothButtons -->")

            mainInstance.showBothButtons()
        }

        CTAlayoutNavigate?.visibility = View.GONE
    }


    /**
     * Freezing the layout also blocks scrolling and layout passes while loading; passing false
     * resumes them.
     */
    fun suppressPagination(isSuppressed: Boolean) {
        if (paginationRecyclerView != null) {
            paginationRecyclerView?.let { it1 -> it1.suppressLayout(isSuppressed) }
        }
    }


    /**
     * Only fine location is checked, so a coarse-only grant returns false.
     */
    fun checkLocationPermission(): Boolean {
        val permission: String = Manifest.permission.ACCESS_FINE_LOCATION
        val res: Int = ContextCompat.checkSelfPermission(this, permission)
        return res == PackageManager.PERMISSION_GRANTED
    }


    fun showGpsLocationProviderDialog() {
        RouteIQLogger.log(0, TAG, "showGpsLocationProviderDialog()-----checkLocationProvider   --> show alert")
        RIQAlertDialogUtil.getInstance(this).requestGoogleLocationAccuracy(this)
    }

    fun isLocationEnabled(mContext: Context): Boolean {
        val lm: LocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either the GPS or the network provider being on counts as enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppticsUtil.doOnActivityResultForInAppUpdates(requestCode, resultCode)
        RouteIQLogger.log(0, TAG, "----- onActivityResult  requestCode --> $resultCode")
        // Only a successful result for the location request reruns the near-me/nearby action, and
        // only while one of those flags is set.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (isNearMe || isNearby) {

                mainPresenter.nearMeAndNearByAction()
            }
        }

        // Request code 1 is only logged; no state changes on either result.
        if (requestCode == 1) {
            RouteIQLogger.log(0, NearMeBottomSheetDialogFragment.TAG, "----- onActivityResult  requestCode is 1 = --> $resultCode")
            if (resultCode == Activity.RESULT_OK) {
                RouteIQLogger.log(0, NearMeBottomSheetDialogFragment.TAG, "-----NearBy onActivityResult if  resultCode --> $resultCode")
                RouteIQLogger.log(0, NearMeBottomSheetDialogFragment.TAG, "-----NearBy onActivityResult if  boolLocationSelected --> ${true}")
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                RouteIQLogger.log(0, NearMeBottomSheetDialogFragment.TAG, "-----NearBy onActivityResult else  resultCode --> $resultCode")
            }
        }
    }

    fun requestCallPermission(phoneNumber: String) {
        // Stored before the permission check so the number is set whether or not permission is
        // already granted.
        this.phoneNumber = phoneNumber
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            isCallPermissionEnabled = true
            RIQDeeplinkIntent.getInstance().loadCallIntent(phoneNumber)
            return
        }
        // The permission result comes back later; no call is placed on this path.
        ActivityCompat.requestPermissions(mainInstance, arrayOf(Manifest.permission.CALL_PHONE), CALL_PERMISSION_REQUEST_CODE)
    }

    fun reportsSwitchFABHandler(isHeatMap: Boolean) {
        reportsSwitchLayout?.visibility = View.VISIBLE

        // Pagination is turned off while the reports switch is shown.
        enablePagination(false)

        // The active mode's button is highlighted and disabled and the other one enabled, so the
        // current mode cannot be picked again.
        if (isHeatMap) {
            reportsSwitchClusterIV?.setColorFilter(applicationContext.getColor(R.color.riqGreyDarkText), PorterDuff.Mode.SRC_IN)
            reportsSwitchClusterIV?.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            reportsSwitchHeatMapIV?.setColorFilter(applicationContext.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
            reportsSwitchHeatMapIV?.backgroundTintList = ColorStateList.valueOf(applicationContext.getColor(R.color.riqBlueHighlight))
            reportsSwitchHeatMapIV!!.isEnabled = false
            reportsSwitchClusterIV!!.isEnabled = true


        } else {
            reportsSwitchHeatMapIV?.setColorFilter(applicationContext.getColor(R.color.riqGreyDarkText), PorterDuff.Mode.SRC_IN)
            reportsSwitchHeatMapIV?.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            reportsSwitchClusterIV?.setColorFilter(applicationContext.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
            reportsSwitchClusterIV?.backgroundTintList = ColorStateList.valueOf(applicationContext.getColor(R.color.riqBlueHighlight))
            reportsSwitchClusterIV!!.isEnabled = false
            reportsSwitchHeatMapIV!!.isEnabled = true
        }
        mainPresenter.plotReportsHeatMapOrClusterOnMap(isHeatMap)
    }

    fun enableMapActionFABLayout(isEnable: Boolean) {
        if (isEnable) {
            riqActionsFABLayout?.visibility = View.VISIBLE
        } else {
            riqActionsFABLayout?.visibility = View.GONE
        }
    }

}
