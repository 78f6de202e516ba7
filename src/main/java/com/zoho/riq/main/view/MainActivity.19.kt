package com.zoho.riq.main.view

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.routing.RouteObject
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.signinActivities.view.SplashActivity
import com.zoho.riq.util.AppConstants
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class MainActivity : AppCompatActivity(), MainView, ZMapsCallback,
        ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress,
        DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener,
        ZMapsListener.OnCameraTouchListener {

    companion object {
        /**
         * These companion fields are shared by every instance of this activity.
         */
        var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        lateinit var zmapMap: ZMap
        var TAG:String? = null
    }

    private var currentlySelectedDate: String? = null

    private var nearme_button_layout: ConstraintLayout? = null
    private var filterby_button_layout: ConstraintLayout? = null

    private var isFilterBy = false

    private var isCallPermissionEnabled:Boolean? = false
    private var phoneNumber : String? = null

    lateinit var routeObjectList: ArrayList<RouteObject>

    /**
     * All four request codes must differ, because onRequestPermissionsResult tells the flows apart
     * only by this value.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = AppConstants.getInstance().LOCATION_PERMISSION_REQUEST_CODE
    private val storagePermissionRequestCode = 101
    private val locationPermissionCodeInSDK = 102
    private val CALL_PERMISSION_REQUEST_CODE = 103

    var selectedDate: String? = null
    var monthName: String? = null

    private var count: Int? = 0
    private var selectedDateInMillis: Long? = 0
    /**
     * This single Calendar is mutated in place on every date change, so no caller may rely on its
     * earlier value.
     */
    private val c = Calendar.getInstance()
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult grantResults : $grantResults")
        RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult reqcode : $requestCode")
        // The map progress bar is hidden for every permission result, whatever the code.
        hideMapProgressBar()
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult reqcode app handle : $LOCATION_PERMISSION_REQUEST_CODE")
            // An empty result array is treated as a denial, and the check runs before indexing so
            // an interrupted request cannot throw.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // If location services are on, the denial sends the user to the app settings; if
                // they are off, the GPS provider dialog is shown instead.
                if (AppUtil.isLocationServiceEnabled(mainInstance)) {
                    RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult > ask for location permission from APP")
                    RIQAlertDialogUtil().openSettingsToAskPermission(mainInstance, RIQStringsConstants.getInstance().LOCATION_SERVICE_DISABLED, RIQStringsConstants.getInstance().ENABLE_PRECISE_LOCATION)
                    updateColorLocationButtonColor(false)
                } else {
                    showGpsLocationProviderDialog()
                }
            } else {
                RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult > granted location permission")
                if (mainPresenter.isSelectedModuleExplore != null && mainPresenter.isSelectedModuleExplore == true) {
                    zmapMap.showCurrentLocation()
                    updateColorLocationButtonColor(true)
                } else {
                    mainPresenter.nearMeAndNearByAction()
                }
            }
        } else if (requestCode == locationPermissionCodeInSDK) {
            RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult reqcode sdk handle : $requestCode")
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (AppUtil.isLocationServiceEnabled(mainInstance)) {
                    RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - A onRequestPermissionsResult > ask for location permission from SDK")
                    updateColorLocationButtonColor(false)
                    RIQAlertDialogUtil().openSettingsToAskPermission(mainInstance, RIQStringsConstants.getInstance().LOCATION_SERVICE_DISABLED, RIQStringsConstants.getInstance().ENABLE_PRECISE_LOCATION)
                } else {
                    RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - B onRequestPermissionsResult > ask for location permission from SDK")
                    showGpsLocationProviderDialog()
                }
            } else {
                mainInstance.hideProgressBar()
                zmapMap.showCurrentLocation()
                // Unlike the other code's branch, this one colors the button only outside the
                // explore module.
                if (mainPresenter.isSelectedModuleExplore != true) {
                    updateColorLocationButtonColor(true)
                }
            }
        }
        // This is a separate if rather than an else-if, but the request codes are distinct, so at
        // most one branch runs.
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG - onRequestPermissionsResult > storagePermission > granted")
                RouteIQLogger.writeLogToFile()
            }
        }
        if(requestCode == CALL_PERMISSION_REQUEST_CODE){
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                isCallPermissionEnabled = true
                // phoneNumber must be set before the call permission is requested, or the !!
                // throws here.
                requestCallPermission(phoneNumber!!)
            }else{
                isCallPermissionEnabled = false
                RouteIQLogger.log(0, TAG,"RIQAlertDialogUtil.openSettingsToAskPermission() ----> CALL PERMISSION ALERT DIALOG <--------")
                RIQAlertDialogUtil.getInstance(mainInstance as Activity).openSettingsToAskPermission(mainInstance, RIQStringsConstants.getInstance().CALL_PERMISSION_TITLE, RIQStringsConstants.getInstance().CALL_PERMISSION_MSG)
            }
        }
    }

    fun isModuleAndFiltersViewEnabled(isEnabled: Boolean) {
        var enable = isEnabled
        // A request to disable is ignored when offline, so the controls stay usable without
        // internet.
        if (!isEnabled) {
            if (!RIQNetworkUtil.getInstance(mainInstance as Activity).isConnectedToInternet) {
                RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG -Internet isModuleAndFiltersViewEnabled true")
                enable = true
            }
        }
        modulesMenuLayout.isClickable = enable
        modulesMenuLayout.isEnabled = enable
        filtersMenuLayout.isClickable = enable
        filtersMenuLayout.isEnabled = enable

        filterby_button_layout!!.isEnabled = enable
        filterby_button_layout!!.isClickable = enable

        nearme_button_layout!!.isEnabled=enable
        nearme_button_layout!!.isClickable = enable

        mainPresenter.setPaginationClickEnabled(enable)
    }

    fun isRecyclerViewEnabled(isEnabled: Boolean) {
        if (mainPresenter.listFragment != null) {
            RouteIQLogger.log(0,"TEMP_LOGS","<---$TAG -Internet isRecyclerViewEnabled $isEnabled")
            // A value of true suppresses layout and freezes the list. Only the first non-null
            // fragment, in the order list, diary, create route, is affected.
            RIQRecordsListFragment.recordsRecyclerView?.suppressLayout(isEnabled)
        }else if(mainPresenter.diaryListFragment != null){
            mainPresenter.diaryListFragment?.diaryRecyclerView?.suppressLayout(isEnabled)
        }
        else if(mainPresenter.createRouteFragment != null){
            mainPresenter.createRouteFragment?.recyclerView?.suppressLayout(isEnabled)
        }
    }

    fun drawRoutes() {
        RouteIQLogger.log(0, TAG, "<--- $TAG drawRoutes called-->" + routesList.size)
        var newRouteObj: RouteObject
        var markersList: ArrayList<ZMarker>
        for (d in routesList.indices) {
            // Each route has its own try, so one failing route does not stop the rest from being
            // drawn.
            try {
                RouteIQLogger.log(0,"RIQ_DATA","<---DairyGet <-- has polyline -->" + (routesList[0] as com.zoho.riq.routes.model.RouteObject).precisePolyline + "  " )

                newRouteObj = mainPresenter.getSingleRouteObject("" + (routesList[d] as com.zoho.riq.routes.model.RouteObject).precisePolyline, d)
                if (newRouteObj.isRouteAvailable) {
                    RouteIQLogger.log(0,"RIQ_DATA","<---DairyGet <-- has polyline --isRouteAvailable }  " )
                    // Inserts at position d, so the list must already hold at least d entries;
                    // when it holds fewer, the insert throws, the catch below logs it and that
                    // route is skipped.
                    routeObjectList.add(d, newRouteObj)
                } else {  //do only marker drawings
                    markersList = ArrayList()
                    if (newRouteObj.origin != null) {
                        RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<--- $TAG drawRoutes origin-->")
                        val markerObj=newRouteObj.origin
                        markerObj.markerSize = resources.getDimension(R.dimen.marker_size_dimens).toInt()
                        zmapMap.addMarker(markerObj)
                        markersList.add(markerObj)
                    }
                    if (newRouteObj.destination != null) {
                        RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<--- $TAG drawRoutes destination-->")
                        val markerObj=newRouteObj.destination
                        markerObj.markerSize = resources.getDimension(R.dimen.marker_size_dimens).toInt()
                        zmapMap.addMarker(markerObj)
                        markersList.add(markerObj)
                    }
                    for (m in 0 until newRouteObj.waypointsList.size) {
                        (newRouteObj.waypointsList[m] as ZMarker).apply {
                            markerSize = resources.getDimension(R.dimen.waypoint_marker_size_dimens).toInt()
                            zmapMap.addMarker(this)
                            markersList.add(this)
                        }
                    }

                }
            } catch (e: Exception) {
                RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<--- $TAG drawRoutes newRouteObj - exception -  $e--->")
            }
        }
        // The camera is fitted only when at least one route had a polyline; marker-only routes are
        // drawn above without moving the camera.
        if(routeObjectList.size > 0){
            RouteIQLogger.log(0,"RIQ_DATA","<---DairyGet <- routeObjectList -> 0 so just plot only markers--> " + (routesList[0] as com.zoho.riq.routes.model.RouteObject).getModuleID() + " ")
            try{
                // The route set id is built from the module ID of the first route only.
                zmapMap.addRoutes("newAddedRoutes" + (routesList[0] as com.zoho.riq.routes.model.RouteObject).getModuleID(), routeObjectList)

                // The bottom padding follows the sheet: when collapsed it is the peek height, so
                // the fitted routes stay above the visible strip. In any state other than
                // collapsed or half expanded, the camera is not refitted.
                if(bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED){
                    val paddingLeft = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
                    val paddingRight = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
                    val paddingTop = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
                    val paddingBottom = bottomSheetBehavior!!.peekHeight
                    zmapMap.fitToRouteObjects(routeObjectList as List<RouteObject>?, BoundingBoxPadding(paddingLeft, paddingRight, paddingTop, paddingBottom), true)

                }else{
                    if(bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED){
                        val paddingLeft = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
                        val paddingRight = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
                        val paddingTop = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
                        val paddingBottom = getBottomPadding(Constants.HALF_EXPAND_PADDING)
                        zmapMap.fitToRouteObjects(routeObjectList as List<RouteObject>?, BoundingBoxPadding(paddingLeft, paddingRight, paddingTop, paddingBottom), true)
                    }
                }
            }catch (ex:Exception){
                RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<-drawRoutes()--Exception - ${ex.printStackTrace()} --->")
            }
        }
    }

    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        RouteIQLogger.log(0, TAG,"----------> onPostiveBtnClick() <-------------")
        finishAffinity()
        SplashActivity().finishAndRemoveTask()
    }

    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        // The dialog stays open while a search query is present, either with both sheet frames
        // filled or in filter-by mode.
        if ((supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) != null &&
                        supportFragmentManager.findFragmentById(R.id.bottomSheetFrame) != null) || isFilterBy) {
            if (routesSearchView.query.isNotEmpty()) {
                return
            }
        }
        dialogInterface.dismiss()
    }

    /**
     * Formats as "dayName, day monthName, year", reading monthName from the field rather than from
     * c.
     */
    fun getSelectedDate(c: Calendar, dayName: String): String {
        return "$dayName, ${DateTimeUtil.getDate(c)} ${monthName}, ${DateTimeUtil.getYear(c)}"
    }


    private fun setDiarySelectedDate() {
        // The date is rebuilt from selectedDateInMillis plus count days. Calendar rolls over
        // months and years, so adding 1 to the last day of a month gives day 1 of the next.
        c.time = Date(selectedDateInMillis!!)
        c.add(Calendar.DATE, count!!)
        // monthName must be set before getSelectedDate runs below, because that method reads it.
        monthName = DateTimeUtil.getMonthName(DateTimeUtil.getMonth(c))
        val currentDay = DateTimeUtil.getCurrentDay(c)
        mYear = DateTimeUtil.getYear(c)
        mDay = DateTimeUtil.getDate(c)
        mMonth = DateTimeUtil.getMonth(c)
        selectedDate = getSelectedDate(c, currentDay)
        // Calendar months run from 0 to 11, hence the +1 for the API format, so index 2 becomes 3.
        currentlySelectedDate = getDayMonthInApiFormat(DateTimeUtil.getYear(c), DateTimeUtil.getMonth(c) + 1, DateTimeUtil.getDate(c))
        isToday(selectedDate!!)

        // The range count is reset before the new day's records are fetched.
        mainPresenter.resetRangeCount()
        mainPresenter.fetchDiaryRecords(currentlySelectedDate!!)
    }

    /**
     * Bundle values
     */
    fun getBundleValues(bundle: Bundle?, key:String) : Any? {
        try {
            // A null bundle makes the safe call yield null, so the !! throws; the catch logs it
            // and the method returns null, the same as for a missing key.
            if (bundle?.containsKey(key)!!) {
                return bundle.get(key)
            }
        }catch (exception: Exception) {
            RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION ,"<--- $TAG getBundleValues() - exception -  $exception--->")
        }
        return null
    }

}
