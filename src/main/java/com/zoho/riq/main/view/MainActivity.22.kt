package com.zoho.riq.main.view

import android.location.Location
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.colorviews.controller.RIQColorViewsController
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQExplorePresenter
import com.zoho.riq.main.presenter.RIQLassoPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.LongPressActionUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.cmpToastUtil.BannerToastManager
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * Main map screen: handles map long-press actions and holds the shared
 * state accessed through the companion object.
 */
class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener
    , ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress,
    DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener,
    ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {
    private var settingsLayout: ConstraintLayout? = null
    private var longPressActionState: Boolean? = null

    // Companion members are static, so these values are shared process-wide and outlive any one
    // activity instance.
    companion object {
        var TAG: String = MainActivity::class.java.simpleName

        var onLongPressLocation: Location? = null

        var onNearByMapActionLocation: Location? = null

        var isDiary: Boolean = false
        var isNearby: Boolean = false
        var isNearMe: Boolean = false
        var dialog: AlertDialog? = null
        var isLongPress: Boolean = false
        var nearMeUnit: String? = null

        var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null

        lateinit var explorePresenter: RIQExplorePresenter

        lateinit var mapUtil: MapUtil
        var currentModule: String = ""

        lateinit var mbannerUtil: BannerToastManager
        /**
         * Reading the lateinit zmapMap before it is assigned throws, so callers can check here
         * first.
         */
        fun isZMapInitialized(): Boolean {
            return ::zmapMap.isInitialized
        }

        var paginationRelativeLayout: RelativeLayout? = null

        lateinit var mainInstance: MainActivity
        lateinit var zmapMap: ZMap
        lateinit var mainPresenter: MainPresenter
        lateinit var lassoPresenter: RIQLassoPresenter
        lateinit var colorViewsController: RIQColorViewsController

        var bottomSheetLayout: RelativeLayout? = null
    }


    override fun onMapLongPress(zmap: ZMap?, p1: Double, p2: Double) {

        // This throws if a long press arrives before bottomSheetBehavior is assigned.
        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)

        RouteIQLogger.log(
            Log.INFO,
            RouteIQLogger.RIQ_LP_MAP,
            "<--- $TAG onMapLongPress longPressActionState is made  true ---->",
        )
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_LP_MAP,
            "<--- $TAG onMapLongPress ---->$p1, $p2 ",
        )
        // p1 and p2 are passed as latitude and longitude. False marks the pin as coming from a map
        // touch, not the current location.
        longPressAction(zmap!!, p1, p2, false)
    }

    /**
     * Drops a pin at the given position and shows the map options, or warns
     * when no module is selected or map actions are not allowed.
     */
    fun longPressAction(zmap: ZMap, lat: Double, lon: Double, fromCurrentLocation: Boolean) {
        // A pin is dropped only when a menu item is selected and a module exists for its ID.
        // Otherwise only the warning is shown and longPressActionState keeps its previous value.
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null &&
            MainPresenter.modulesMetaPresenter
                .getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!) != null
        ) {

            if (LongPressActionUtil.isMapActionAllowed()) {
                // Each long press replaces the shared location with a fresh object, so readers of
                // onLongPressLocation see the newest pin.
                onLongPressLocation = Location("").apply {
                    latitude = lat
                }
                onLongPressLocation?.longitude = lon
                onLongPressLocation?.let {
                    // The origin constant tells the options whether the point came from the
                    // current location or from a map touch.
                    if (fromCurrentLocation)
                        LongPressActionUtil.addPinMarkerAndShowMapOptions(
                            zmap,
                            this@MainActivity, it,
                            Constants.FROM_LOCATION
                        )
                    else
                        LongPressActionUtil.addPinMarkerAndShowMapOptions(
                            zmap,
                            this@MainActivity, it,
                            Constants.FROM_LONG_PRESS
                        )
                    // This is set only after the pin is added. A refused map action sets it false.
                    longPressActionState = true
                }

            } else {
                longPressActionState = false
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_LP_MAP,
                    "<--- longpress isMapActionAllowed false - show message ----> "
                )
                // The warning text depends on whether the request came from the current location.
                val longpressToastString = LongPressActionUtil.getToastMessageBasedonModule(fromCurrentLocation)
                ToastUtil.displayWarningMessage(longpressToastString)
            }
        } else {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NO_MODULES_FOUND)
        }

    }


    private fun adjustContentTopPadding(heightPx: Int) {
        // This does nothing while settingsLayout is null.
        settingsLayout?.top = heightPx
    }

    override fun onCameraMove(zMap: ZMap?) {

    }

    override fun onCameraMoveStarted(zMap: ZMap?) {

    }

    override fun onCameraMoveCancelled(zMap: ZMap?) {

    }

    enum class MenuBars {
        SHOWN,
        HIDDEN,
        UNCHANGED
    }
}
