package com.zoho.riq.main.presenter

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionsManager
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.MainActivity.Companion.explorePresenter
import com.zoho.riq.main.view.MainActivity.Companion.isLongPress
import com.zoho.riq.main.view.MainActivity.Companion.isNearMe
import com.zoho.riq.main.view.MainActivity.Companion.isNearby
import com.zoho.riq.main.view.MainActivity.Companion.mainInstance
import com.zoho.riq.main.view.MainActivity.Companion.mainPresenter
import com.zoho.riq.main.view.MainActivity.Companion.nearMeUnit
import com.zoho.riq.main.view.MainActivity.Companion.onLongPressLocation
import com.zoho.riq.main.view.MainActivity.Companion.zmapMap
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppUtil.isLocationServiceEnabled
import com.zoho.riq.util.Constants.Companion.NEAR_ME_RADIUS_CACHED
import com.zoho.riq.util.Constants.Companion.SEEK_BAR_DEFAULT_VALUE
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.CurrentLocationUtil.getCurrentLocationAfterPermissionCheck
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil.Companion.displayFailureMessage

/**
 * The related Presenter class for the MainActivity
 *
 * @see MainActivity
 */
class MainPresenter : MainPresenterView, PortalsPresenter.CallBack, ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack, DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack,
    DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack, DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack, DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback,
    DataSource.ZCRMUserCheckCallback, DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener, DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback {
    private var listFragment: RIQRecordsListFragment? = null

    private var detailsFragment: RIQRecordDetailsFragment? = null
    private var isPaginationClickEnabled = false
    private var TAG: String = MainPresenter::class.java.simpleName
    private lateinit var mainActivity: MainActivity
    private lateinit var zMapsPermissionsManager: ZMapsPermissionsManager
    var nearMeRadius:Int?=null
    var nearMeTargetLocation: Location? = null
    var nearMeTargetMarker: ZMarker? = null
    var nearMeBound: ZMapsShape? = null
    var nearByMarkerID: String? = null
    var nearByRecordName: String? = null
    var nearByTargetMarker: ZMarker? = null
    var nearByBound: ZMapsShape? = null
    var nearByTargetIsPlacesRecord = false
    var nearMeSelectedRadius: Double = 0.0
    var nearByRecordID: Long? = null
    var nearByRecordType: String? = null
    var nearBySwitchesModule: Boolean = false
    var nearByFetchedCallBack: RIQRecordDetailsPresenter.NearByFetchedCallBack? = null


    fun checkLocationAndStoragePermissions() {

        // Only fine location is checked, and the request is made only when it is not yet granted.
        // The result comes back through onPermissionResult.
        if (ContextCompat.checkSelfPermission(mainPresenter.mainActivity as Context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            zMapsPermissionsManager.requestLocationPermissions(mainPresenter.mainActivity as AppCompatActivity)
        }

    }
    /**
     * A denial is only logged. A grant shows the current location on the map.
     */
    override fun onPermissionResult(  granted: Boolean) {
        if (!granted) {
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"TEMP_LOGS","<--- $TAG - onPermissionResult ---permission denied ---> ")
        }else{
            zmapMap?.showCurrentLocation()

        }
    }

    private fun nearMeAction() {
        // Each near-me attempt starts with pagination clicks disabled.
        isPaginationClickEnabled = false
        // A long press uses the stored map point as the centre instead of requesting the device
        // location.
        if (!isLongPress) {

            // With location services off, no fix is requested. List clicks are re-enabled and the
            // GPS dialog is shown instead.
            if (isLocationServiceEnabled(mainInstance as Context)) {
                getCurrentLocationAfterPermissionCheck(mainInstance as Context) { location ->
                    if (location != null) {
                        // A mocked location is rejected and no search is drawn.
                        if (CurrentLocationUtil.isMock(location)) {
                            onMockLocationsDetected(location)
                        } else {
                            onNewLocationAvailable(location)
                        }
                    } else {
                        onError("Failed to get Location")
                    }
                }
            } else {
                RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getCurrentLocation isLocationServiceEnabled not enabled --- called ---->");

                    mainActivity.isViewOnClickEnabled(listFragment!!.view, true)

                mainActivity.showGpsLocationProviderDialog()
            }
        } else {
            // A long press with no stored point does nothing.
            if (onLongPressLocation != null) {
                RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearMe  getCurrentLocation isLongPress true  ---->");
                isLongPress = true
                mainInstance.disableSortButton(true)
                nearMeTargetLocation = onLongPressLocation!!

                drawBoundsAndFetchRecordsWithinBoundsFromPoint(onLongPressLocation!!)
            }

        }


    }

    /**
     * A null location ends the attempt with the location-not-found message and re-enables list
     * clicks.
     */
    fun onNewLocationAvailable(location: Location?) {
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getCurrentLocation onNewLocationAvailable --- called -$location--->")
        if (location != null) {
            getNearMeAndshowOnMap(location)
        } else {
            mainActivity.isViewOnClickEnabled(listFragment!!.view, true)
            displayFailureMessage(RIQStringsConstants.instance.LOCATION_NOT_FOUND)
        }
    }

    fun getNearMeAndshowOnMap(location: Location?) {
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getNearMeAndshowOnMap  --- called -");
        mainInstance.disableSortButton(true)
        nearMeTargetLocation = location
        // Near-me and near-by are exclusive modes; both flags are set on every entry.
        isNearMe = true
        isNearby = false
        drawBoundsAndFetchRecordsWithinBoundsFromPoint(location!!)
        // The current-location marker is drawn only for a device fix, because a long-press point
        // is not the user's position.
        if (!isLongPress) {
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getNearMeAndshowOnMap  --- isLongPress false  -");
            // The map's own location indicator is hidden and replaced by a marker at the search
            // centre.
            zmapMap!!.hideCurrentLocation()

            // The old marker with this ID is removed before the new one is added, so repeated
            // searches leave a single current-location marker.
            zmapMap!!.removeMarker("CurrentLocationMarker")
            val currentLocationMarker = ZMarker("CurrentLocationMarker", location.latitude, location.longitude)
            currentLocationMarker.setIcon(R.drawable.zm_current_location_marker, ZMarker.ZMarkerIconType.Drawable)
            zmapMap!!.addMarker(currentLocationMarker, false)
        }

    }

    /**
     * Ends the search attempt by hiding progress, re-enabling list clicks and showing the
     * mock-location message.
     */
    fun onMockLocationsDetected(location: Location?) {
        mainInstance.hideProgressBar()
        mainActivity.isViewOnClickEnabled(listFragment!!.view, true)
        displayFailureMessage(RIQStringsConstants.instance.MOCK_LOCATION_DETECTED_DESC)
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "TEMP_LOGS","<--- $TAG - NearBy getCurrentLocation onMockLocationsDetected --- called --->");
    }

    /**
     * Only hides the progress bar. List clicks are left as they are.
     */
    fun onError(message: String?) {
        mainInstance.hideProgressBar()
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getCurrentLocation onError --- called -$message--->");
    }

    /**
     * Stores the target record's state and sets isNearby before the shared action, so
     * nearMeAndNearByAction takes the near-by branch and searches around the given location.
     */
    fun nearByFromRecordDetails(
        markerID: String,
        location: Location?,
        recordId: Long?,
        recordName: String?,
        recordType: String?,
        nearByFetchedCallBack: RIQRecordDetailsPresenter.NearByFetchedCallBack,
        moduleId: Long?,
        isPlacesRecord: Boolean = false,
        switchToRecordModule: Boolean = false,

        ) {
        nearBySwitchesModule=switchToRecordModule
        nearMeTargetLocation = location
        isNearby = true
        isNearMe = false
        nearByRecordID = recordId
        nearByRecordName = recordName
        nearByRecordType = recordType
        nearByMarkerID = markerID
        nearByTargetIsPlacesRecord = isPlacesRecord
        explorePresenter.setNearByRecordModuleID(moduleId)

        this.nearByFetchedCallBack = nearByFetchedCallBack
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG -  nearMeAndNearByAction called ---->$nearByFetchedCallBack")

        nearMeAndNearByAction()
    }

   public fun nearMeAndNearByAction() {
       RouteIQLogger.log( RouteIQLogger.RIQLevel.INFO, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - nearMeAndNearByAction called --->")
        mainActivity.distanceCached = SharedPrefUtil.getInt(NEAR_ME_RADIUS_CACHED)

        // A cached 0 is overwritten in preferences with SEEK_BAR_DEFAULT_VALUE, but distanceCached
        // keeps 0 for this call, so the else branch below opens the radius bottom sheet. For
        // example, cached 0 stores the default, this call shows the sheet, and the next call reads
        // the default and searches.
        if (mainActivity.distanceCached != null && mainActivity.distanceCached == 0) {
            SharedPrefUtil.put(NEAR_ME_RADIUS_CACHED, SEEK_BAR_DEFAULT_VALUE)
        }
        // A null cached value is not 0, so it also enters the search branch, leaving nearMeRadius
        // null.
        if (mainActivity.distanceCached != 0) {

            // List clicks stay disabled while a search runs. The GPS-off, null-location and
            // mock-location paths turn them back on; onError does not.
            if (listFragment != null) mainActivity.isViewOnClickEnabled(listFragment!!.view, false)


            nearMeRadius=mainActivity.distanceCached
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy isNearMe is made true  ---->${mainActivity.distanceCached}--->");

            if (nearMeUnit != null) {
                mainActivity.nearmeToolbarRadiusValue.text = AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit.toString()) as CharSequence
            }
            if (isNearby) {
                mainInstance.disableSortButton(true)
                mainActivity.crmModulesSubmenuLayout.visibility = View.VISIBLE
                mainActivity.nearmeToolbarTitleTv.text = RIQStringsConstants.instance.NEAR_BY.capitalize()
                mainActivity.nearbyToolbarRecordNameTv.text = nearByRecordName
                mainActivity.nearbyToolbarRecordNameTv.visibility = View.VISIBLE
                mainActivity.nearbyToolbarDot.visibility = View.VISIBLE
                RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,RouteIQLogger.RIQ_APP_FLOW,"<--- $TAG - drawBoundsAndFetchRecordsWithinBoundsFromPoint called --->")
                // The near-by branch needs a non-null nearMeTargetLocation, so callers of
                // nearByFromRecordDetails must pass a location.
                drawBoundsAndFetchRecordsWithinBoundsFromPoint(nearMeTargetLocation!!)
            } else {
                RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG - NearMe action---> ")
                mainActivity.nearmeToolbarTitleTv.text = RIQStringsConstants.instance.NEAR_ME
                mainActivity.nearbyToolbarRecordNameTv.visibility = View.GONE
                mainActivity.nearbyToolbarDot.visibility = View.GONE
                RouteIQLogger.log(
                    RouteIQLogger.RIQLevel.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- $TAG - nearMeAction called --->"
                )
                nearMeAction()
            }
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG - NearBy mainActivity.distanceCached if --->${mainActivity.distanceCached}---> ");

        } else {
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG -  NearBy distanceCached is zero  ---->${mainActivity.distanceCached}--->");

            mainActivity.showNearMeBottomSheetView(true)

        }
    }
    /**
     * Sets the search centre, radius and details-fragment callback from the caller, then delegates
     * to the single-argument overload.
     */
    fun drawBoundsAndFetchRecordsWithinBoundsFromPoint(
        nearMeTargetLocation: Location,
        radiusUnit:String,
        nearMeRadius:Int    ) {
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG - LPT " +
                "drawBoundsAndFetchRecordsWithinBoundsFromPoint  $radiusUnit , $nearMeRadius ------>")
        mainActivity.isModuleAndFiltersViewEnabled(true)
        this.nearMeTargetLocation=nearMeTargetLocation
        this.nearMeRadius=nearMeRadius
        // The cast is to a nullable type, so a null detailsFragment gives a null callback. A
        // fragment that does not implement NearByFetchedCallBack throws ClassCastException.
        this.nearByFetchedCallBack =detailsFragment as RIQRecordDetailsPresenter.NearByFetchedCallBack?
        drawBoundsAndFetchRecordsWithinBoundsFromPoint(nearMeTargetLocation)



    }

}
