package com.zoho.riq.main.view

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.ZMapsErrorCode
import com.zoho.maps.zmaps_bean.ZMapsSDK
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.colorviews.controller.RIQColorViewsController
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.presenter.RIQExplorePresenter
import com.zoho.riq.routes.view.AddEditStopDialogFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.search.globalSearch.model.GlobalSearchLaunchMode
import com.zoho.riq.settings.view.RIQFavPlaceSearchFragment
import com.zoho.riq.settings.view.RIQFavouritePlaceFragment
import com.zoho.riq.settings.view.RIQMapSettingsFragment
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.MapCrashFallbackUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQNetworkChangeReceiver
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivity : AppCompatActivity(), MainView, ZMapsCallback,
    ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener,
    ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {

    companion object {
        /**
         * Shared by every instance and reassigned by initMapViews and onMapReady; reading it
         * before either assigns it throws.
         */
        @JvmStatic
        lateinit var zmapMap: ZMap

        private lateinit var TAG: String
    }

    /**
     * Stays null until the first onResume, which sets it to false.
     */
    var hasSaveInstanceState: Boolean? = null

    private var isFilterBy: Boolean = false
    private var nearme_close_img: ImageView? = null
    private var selectedMarkerID: Long = 0
    private var isBackButtonAllowed: Boolean = false
    private var networkchangeListner: RIQNetworkChangeReceiver? = null
    /**
     * Branches are checked in priority order and only the first match acts; nothing happens until
     * isBackButtonAllowed is true, and the exit prompt is the last resort.
     */
    private fun handleBackPress() {

        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG - onBackPressed --->"
        )

        if (isBackButtonAllowed)
            if (globalSearchFragmentFrame.visibility == View.VISIBLE) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from GlobalSearchFragment"
                )
                val searchFragment = supportFragmentManager.findFragmentByTag("GlobalSearchFragment")
                val searchLaunchModeName = searchFragment
                    ?.arguments
                    ?.getString(Constants.GLOBAL_SEARCH_LAUNCH_MODE)
                // valueOf throws IllegalArgumentException if the stored name is not a
                // GlobalSearchLaunchMode constant; a missing fragment, bundle or argument gives
                // null.
                val searchLaunchMode = if (
                    searchFragment != null &&
                    searchFragment.arguments != null &&
                    searchLaunchModeName != null
                ) {
                    GlobalSearchLaunchMode.valueOf(searchLaunchModeName)
                } else {
                    null
                }

                // Only a route-stop search closes through the add/edit stop coordinator; if that
                // dialog is not found, the global search is closed instead.
                val stopSearchCoordinator = if (searchLaunchMode == GlobalSearchLaunchMode.ROUTE_STOP_SEARCH) {
                    (supportFragmentManager.findFragmentByTag("AddEditStopDialogFragment") as? AddEditStopDialogFragment)
                        ?.stopSearchCoordinator
                } else {
                    null
                }

                if (stopSearchCoordinator != null) {
                    stopSearchCoordinator.closeSearchOverlay()
                } else {
                    mainPresenter.globalSearchController.closeGlobalSearch()
                }

            } else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQSearchRecordDialogFragment) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed bottomsheet RIQSearchRecordDialogFragment"
                )
                supportFragmentManager.popBackStackImmediate()
            } else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment &&
                supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment") != null
            ) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from RIQRecordDetailsFragment"
                )
                // The selected marker is reset to 0 whenever details are closed, whichever way
                // they are closed below.
                selectedMarkerID = 0

                val bottomSheetDetailsFragment = supportFragmentManager
                    .findFragmentById(R.id.records_listing_bottom_sheet_frame) as? RIQRecordDetailsFragment
                // A details fragment in the bottom sheet frame handles its own back; otherwise the
                // tagged entry is popped with everything above it.
                if (bottomSheetDetailsFragment != null) {
                    bottomSheetDetailsFragment.onSystemBackPressed()
                } else {
                    // Looked up before the pop, so its openedFromSearch flag can still be read
                    // once the fragment is removed.
                    val taggedDetailsFragment =
                        supportFragmentManager.findFragmentByTag("RIQRecordDetailsFragment") as? RIQRecordDetailsFragment
                    mainInstance.supportFragmentManager.popBackStackImmediate(
                        "RIQRecordDetailsFragment",
                        POP_BACK_STACK_INCLUSIVE
                    )
                    // After the pop, menus are refreshed and any list reload that was deferred
                    // while details were open is applied.
                    updateMenuBarsForVisiblePage()
                    mainPresenter.consumePendingListFragmentReloadIfAny()
                    // Returns to global search when the details were opened from it.
                    if (taggedDetailsFragment?.openedFromSearch == true) {
                        mainPresenter.globalSearchController.reopenGlobalSearchIfHidden()
                    }
                }

            } else if (supportFragmentManager.findFragmentByTag(RIQSavedRoutesDialogFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from  RIQSavedRoutesDialogFragment"
                )
                // popBackStack only queues the pop, unlike the popBackStackImmediate calls in the
                // other branches, which run it before returning.
                mainInstance.supportFragmentManager.popBackStack(
                    RIQSavedRoutesDialogFragment().TAG,
                    POP_BACK_STACK_INCLUSIVE
                )
            } else if (supportFragmentManager.findFragmentByTag(RIQFavPlaceSearchFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from RIQFavPlaceSearchFragment"
                )
                mainInstance.supportFragmentManager.popBackStack(
                    RIQFavPlaceSearchFragment().TAG,
                    POP_BACK_STACK_INCLUSIVE
                )
            } else if (supportFragmentManager.findFragmentByTag(RIQSettingsDialogFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from RIQSettingsDialogFragment"
                )
                supportFragmentManager.popBackStackImmediate()
            } else if (supportFragmentManager.findFragmentByTag(RIQFavouritePlaceFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from  RIQFavouritePlaceFragment"
                )
                mainInstance.supportFragmentManager.popBackStack(
                    RIQFavouritePlaceFragment().TAG,
                    POP_BACK_STACK_INCLUSIVE
                )
            } else if (supportFragmentManager.findFragmentByTag(RIQRoutesFragment().TAG) != null) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from   RIQRoutesFragment"
                )
                // Back is ignored while the routes screen shows its progress indicator.
                val routesFragment = RIQRoutesFragment.routesFragmentInstance!!.isProgressVisible
                if (!routesFragment) {
                    mainPresenter.routesDetailsFragment?.backBtn?.performClick()
                }
            } else if (clearActionSubmenuLayout.visibility == View.VISIBLE) {
                // Clears the action first, then closes the near-me view.
                clearTV.performClick()
                nearme_close_img!!.performClick()
            } else if (supportFragmentManager.findFragmentByTag(RIQAppUpdateFragment.TAG) != null) {
                // Back is ignored while the app update screen is shown
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<--- $TAG - onBackPressed from RIQAppUpdateFragment"
                )
            } else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) != null &&
                supportFragmentManager.findFragmentById(R.id.bottomSheetFrame) != null
            ) {
                RouteIQLogger.log(
                    0,
                    "TEMP_LOGS",
                    "<---$TAG - onBackPressed from else --- popBackStackImmediate---"
                )
                supportFragmentManager.popBackStackImmediate()
            } else if (isFilterBy) {
                // A failure clicking the filter back button is logged and otherwise ignored.
                try {
                    routesSeachBackButton.performClick()
                } catch (ex: Exception) {
                    RouteIQLogger.log(
                        4,
                        RouteIQLogger.RIQ_EXCEPTION,
                        " --->$TAG<---  onBackPressed() ~  " +
                                "records_listing_bottom_sheet_frame is null and isFilterby true > " +
                                "reloadDefaultRecords- " + ex.message + " --->"
                    )
                }
            } else {
                // This activity is passed as the dialog's click listener, so its callbacks handle
                // the yes and no answers to the exit question.
                RIQAlertDialogUtil.getInstance(mainInstance)
                    .showAlertDialog(
                        this,
                        RIQStringsConstants.getInstance().WANT_TO_EXIT,
                        RIQStringsConstants.getInstance().YES,
                        RIQStringsConstants.getInstance().NO,
                        null,
                        false
                    )
            }
    }

    fun initMapViews() {
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG - initMapViews -->"
        )
        MapCrashFallbackUtil.logMapInitAttempt(TAG)

        // Debug hook that runs the failure handling; map creation below still goes ahead
        // afterwards.
        if (MapCrashFallbackUtil.shouldForceMapFailure()) {
            handleMapFailure(
                "debugForcedFailure",
                RuntimeException("Forced map-renderer failure for debug testing"),
                null
            )
        }

        try {
            zmapMap = ZMap(Constants.MAPVIEW, this, RouteIQApp.zMapsSDK)
            zmapMap.loadMap(this)
            // The camera cannot zoom out past level 2.
            zmapMap.minZoom = 2f
        } catch (e: Exception) {
            // Any exception from creating or loading the map is reported and passed on with no
            // error code.
            AppticsUtil.addEvent("MAP_LOAD_NOT_SUPPORTED",
                JSONObject().apply {
                    put("event_name", "initMapViews")
                    put("file", TAG)
                    put("exception", e.message)
                })
            handleMapFailure("initMapViews", e, null)
        }
    }

    override fun loadMap() {
        try {
            zmapMap.loadMap(this)
        } catch (e: Exception) {
            handleMapFailure("loadMap", e, null)
        }
    }

    override fun onMapReady(zmap: ZMap?) {
        try {
            // A null map throws here and is caught below, so it is reported as a map failure like
            // any other exception.
            zmapMap = zmap!!
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - onMapReady $zmapMap --->"
            )

            explorePresenter = RIQExplorePresenter()
            colorViewsController = RIQColorViewsController()
            mapUtil = MapUtil(zmapMap)
            zmapMap.decimalDigitsLength = 6
            //get map style from shared preference
            if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == null) {
                zmapMap.gMapStyle = com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP
                RIQMapSettingsFragment.getInstance().setMapStyleStreet()
            } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) != null && SharedPrefUtil.getString(
                    Constants.MAP_STYLE_SELECTED
                ) == Constants.MAP_STYLE_SATELLITE_PREF
            ) {
                zmapMap.gMapStyle = com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.SATELLITE_LABEL
                RIQMapSettingsFragment.getInstance().setMapStyleSatellite()
            } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == Constants.MAP_STYLE_STREET_PREF) {
                zmapMap.gMapStyle = com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP
                RIQMapSettingsFragment.getInstance().setMapStyleStreet()
            }

            //get traffic switch value from shared preference
            if (SharedPrefUtil.getBoolean(Constants.TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF)) {
                zmapMap.showTraffic(true)
                RIQMapSettingsFragment.getInstance().trafficSwitchOn()
            } else {
                zmapMap.showTraffic(false)
                RIQMapSettingsFragment.getInstance().trafficSwitchOff()
            }

            // The casts pick which ZMapsListener constructor is called, since this activity
            // implements several of the listener interfaces.
            var mapMarkerClickListener = ZMapsListener(zmapMap, this as ZMapsListener.OnMarkerClickListener)
            var mapCameraMoveEventListner = ZMapsListener(zmapMap, this as ZMapsListener.OnCameraTouchListener)
            var mapLongPressListener = ZMapsListener(zmapMap, this as ZMapsListener.OnMapLongPress)
            zmapMap.allowRotate(false)
            // Attribution is moved only for the Google vendor; getDimension returns pixels as a
            // float, which toInt truncates.
            if (RouteIQApp.zMapsSDK.mapVendor == ZMapsSDK.ZMapsVendor.GOOGLE.value) {
                val topMargin: Int =
                    applicationContext.resources.getDimension(R.dimen.top_margin_for_logo).toInt()
                val leftMargin: Int =
                    applicationContext.resources.getDimension(R.dimen.left_margin_for_logo).toInt()
                zmapMap.repositionAttribution(
                    0,
                    leftMargin, topMargin, 0, 0
                )
            }
        } catch (e: Exception) {
            AppticsUtil.addEvent("MAP_LOAD_NOT_SUPPORTED",
                JSONObject().apply {
                    put("event_name", "onMapReady")
                    put("file", TAG)
                    put("exception", e.message)
                })
            handleMapFailure("failure in onMapReady  ", e, null)
        }
    }

    override fun clearMap() {
        // Only a loaded map is cleared; this overload always passes true.
        if (zmapMap.isMapLoaded) {
            zmapMap.clearMap(true)
        }
    }

    override fun clearMap(excemptCurrentLocation: Boolean) {
        if (zmapMap.isMapLoaded) {
            zmapMap.clearMap(excemptCurrentLocation)
        }
    }

    override fun onResume() {
        super.onResume()

        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG -  onResume --->"
        )

        // The map view receives the activity lifecycle calls only after zmapMap has been assigned.
        if (isZMapInitialized && zmapMap.zMapview != null)
            zmapMap.zMapview?.onResume()


        // Dispatchers.Main posts the launch, so onResume1 runs after this method returns, and
        // after hasSaveInstanceState has already been set to false.
        CoroutineScope(Dispatchers.Main).launch {
           onResume1()
        }
        hasSaveInstanceState = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG - onSaveInstanceState   ==>"
        )

        super.onSaveInstanceState(outState)
        // Clearing the bundle after super drops everything the framework just saved, including
        // fragment manager state, so a recreated activity starts with no fragments restored.
        outState.clear()
    }

    override fun onStart() {
        val statusFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered here and unregistered in onStop, so network changes are received only while
        // the activity is started.
        registerReceiver(networkchangeListner, statusFilter)
        super.onStart()

        if (isZMapInitialized)
                zmapMap.zMapview?.onStart()
    }

    override fun onStop() {
        // Unregistered before super.onStop, matching the registration made before super.onStart.
        unregisterReceiver(networkchangeListner)

        super.onStop()

        if (isZMapInitialized)
                zmapMap.zMapview?.onStop()

    }

    override fun onPause() {
        super.onPause()

        RouteIQLogger.log(
            0,
            "TEMP_LOGS",
            "<--- $TAG --- onPause --->"
        )

        if (isZMapInitialized)
                zmapMap.zMapview?.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()

        if (isZMapInitialized)
                zmapMap.zMapview?.onDestroy()

    }

    override fun onLowMemory() {
        super.onLowMemory()

        if (isZMapInitialized)
                zmapMap.zMapview?.onLowMemory()

    }

    override fun onMapLoadFailed(exception: Exception?, errorCode: ZMapsErrorCode?) {
        AppticsUtil.addEvent("MAP_LOAD_NOT_SUPPORTED",
            JSONObject().apply {
                put("event_name", "onMapLoadFailed")
                put("file", TAG)
                // org.json drops a key whose value is null, so a null exception or error code
                // leaves that key out of the event.
                put("exception", exception?.message)
                put("errorCode", errorCode)
            })
        handleMapFailure("onMapLoadFailed", exception, errorCode)
    }

}
