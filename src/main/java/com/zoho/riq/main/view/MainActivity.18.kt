package com.zoho.riq.main.view

import android.Manifest
import android.location.Location
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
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
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener,
    ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener,
    MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback,
    RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {

    /**
     * These fields live on the class, not the instance, so their values are shared by every
     * MainActivity and survive the activity being recreated.
     */
    companion object {
        private var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        private var nearMeUnit: String? = null
        private var isNearby: Boolean = false
        private var isNearMe: Boolean = false
        var onNearByMapActionLocation: Location?=null
        private var isLongPress: Boolean = false
        private var TAG = MainActivity::class.java.simpleName
    }

    private var riqActionsFABLayout: RelativeLayout? = null
    private var lassoBtn: FloatingActionButton? = null
    private var selectAllFab: FloatingActionButton? = null
    private val storagePermissionRequestCode: Int = 0
    private var subMenuSortByTextView: TextView? = null
    private var markersList: ArrayList<ZMarker>? = ArrayList()
    private  var recordDetailsCTALayout: LinearLayout? = null
    private var dateTxtView : TextView? = null
    private var selectedDate : String? = null
    private var defSelectedDate : String? = null
    var recDetailMarker: ZMarker? = null

    /**
     * Matching is plain string equality, so selectedDate must use the same format that
     * DateTimeUtil.updateDate returns.
     */
    public fun isToday(selectedDate : String) {
        val currentDate: String = DateTimeUtil.updateDate(0)
        val tomorrowDate: String = DateTimeUtil.updateDate(1)
        val yesterdayDate: String = DateTimeUtil.updateDate(-1)
        // defSelectedDate always keeps the raw date; selectedDate is assigned a label only in the
        // three branches below and otherwise keeps its previous value.
        defSelectedDate = selectedDate

        if (selectedDate == currentDate) {
            dateTxtView?.setText(RIQStringsConstants.instance.TODAY)
            this.selectedDate = RIQStringsConstants.instance.TODAY
        }
        else if (selectedDate == tomorrowDate) {
            dateTxtView?.setText(RIQStringsConstants.instance.TOMORROW)
            this.selectedDate = RIQStringsConstants.instance.TOMORROW
        }
        else if (selectedDate == yesterdayDate) {
            dateTxtView?.setText(RIQStringsConstants.instance.YESTERDAY)
            this.selectedDate = RIQStringsConstants.instance.YESTERDAY
        } else {
            dateTxtView?.setText(selectedDate)
        }
    }

    fun getBottomPadding(percentage: Int): Int {
        // Integer math truncates, e.g. 1999 px tall at 10% gives 199 px, not 199.9.
        return (this.resources.displayMetrics.heightPixels * percentage) / 100
    }

    fun setBottomSheetPeekHeight(peekHeight: Int) {
        // Throws if the bottom sheet behaviour has not been assigned yet.
        bottomSheetBehavior!!.peekHeight = peekHeight
    }

    fun showRecordDetailsCTA() {
        val fragment = supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        val recordDetailsFragment: RIQRecordDetailsFragment? = fragment as? RIQRecordDetailsFragment
        // The call-to-action bar appears only when record details were opened from the records
        // list.
        if (recordDetailsFragment != null && recordDetailsFragment.isFromRecordsList()) {
            recordDetailsCTALayout?.visibility = View.VISIBLE
        }
    }

    fun hideRecordDetailsCTA() {
        recordDetailsCTALayout?.visibility = View.GONE
    }

    fun setBottomSheetBottomMargin(bottomMargin: Int) {
        // New params replace the existing ones, so any other margins or sizing on the layout are
        // dropped.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomMargin = bottomMargin
        getOverAllRelativeLayout()!!.layoutParams = layoutParams
    }

    fun hideExtendedFabsonMap() {
        lassoBtn?.visibility = View.GONE
        selectAllFab?.visibility = View.GONE
    }

    fun showExtendedFabsonMap() {
        RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG ---> showExtendedFabsonMap Lasso")
        riqActionsFABLayout?.visibility = View.VISIBLE
        lassoBtn?.visibility = View.VISIBLE
        selectAllFab?.visibility = View.VISIBLE
    }

    fun hideLassoAndSelectAllFabs() {
        RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG --  hideLassoAndSelectAllFabs ->")
        lassoBtn?.visibility = View.GONE
        selectAllFab?.visibility = View.GONE
    }

    fun changeMainMenuBginLasso() {
        getBottomsheetRecordListingFrame().background = mainInstance.getDrawable(R.drawable.riq_bg_icon_corner_radius_bottom)
    }

    fun updatePageNearMeCountTextView(nearmeCount :String) {
        getPaginationNearMeTextView().text = nearmeCount
            if (markersList != null)
                // In Explore, once the marker list reaches the limit, the label shows the limit
                // with an asterisk (limit N shows "N*") instead of the count passed in.
                if (markersList!!.size >= Constants.EXPLORE_MAX_RECORDS_LIMIT) {
                    if (mainPresenter.isSelectedModuleExplore == true)
                        getPaginationNearMeTextView().text =
                            Constants.EXPLORE_MAX_RECORDS_LIMIT.toString()+RIQStringsConstants.instance.ASTERISK
                }
    }

    fun updateNearMeDistanceInSubMenu(nearMeDistance : Int) {
        if (nearMeUnit != null)
            getNearmeToolbarRadiusValue().text = AppUtil.getUnitText(nearMeDistance.toString() , nearMeUnit.toString())
        else
            RouteIQLogger.log(0, "TEMP_LOGS", "<---updateNearMeDistanceInSubMenu--nearMeUnit is null- --->")
    }

    fun updateSortMenuTextOnly() {
        subMenuSortByTextView?.text = MainPresenter.selectedSortMenuItem.mainMenuItemName
    }

    fun getMarkersPaddingInPixel(paddingValue: Int): Int {
        var padding: Float

        // Only these keys map to dimensions; any other value returns 0 rather than a size.
        if (paddingValue == Constants.PADDING_PIXEL_SMALL)
            padding = resources.getDimension(R.dimen.padding_pixeled_small)
        else if (paddingValue == Constants.PADDING_PIXEL_MEDIUM)
            padding = resources.getDimension(R.dimen.padding_pixeled_big)
        else if (paddingValue == Constants.PADDING_PIXEL_BIG)
            padding = resources.getDimension(R.dimen.padding_pixeled_big)
        else if (paddingValue == Constants.ROUTE_LINE_WIDTH)
            padding = resources.getDimension(R.dimen.padding_pixeled_route_width)
        else if (paddingValue == Constants.PADDING_CRITERIA_PAGE_HEIGHT)
            padding = resources.getDimension(R.dimen.padding_criteria_page_height)
        else
            return 0
        // getDimension is already in pixels; toInt drops the fraction.
        return padding.toInt()
    }

    fun fitToBoundsBasedOnState() {
        RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_TEMP_LOGS, " --->${TAG}<---  fitToBoundsBasedOnState()  >  bounding box handling")

        // The branches are in priority order and only the first match fits the map; any exception
        // is logged and swallowed, leaving the camera where it was.
        try {
            // The open record details take precedence, but only when a details marker has been
            // set.
            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment && recDetailMarker != null) {
                RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_TEMP_LOGS, " --->${TAG}<---pp  fitToBoundsBasedOnState()  >  recDetailMarker -> $recDetailMarker")
                fitToMarkerBasedOnState(recDetailMarker!!)
                return
            }

            else if (isNearby || isLongPress || isNearMe) {
                RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_TEMP_LOGS, " --->${TAG}<---  fitToBoundsBasedOnState() fitToNearMeBounds  $isNearby , $isNearMe , $isLongPress , $onNearByMapActionLocation >")
                mainPresenter.fitToNearMeBounds()
                return
            }
            else if (mainPresenter.isSelectedModuleRoutes == true
                || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                // A position of -1 fits the whole route; otherwise the selected record is fitted,
                // and only if it has both coordinates.
                if (mainPresenter.routesDetailsFragment!!.currentPosition == -1) {
                    RouteIQLogger.log(Log.INFO, "RouteIQLogger.RIQ_TEMP_LOGS", " --->${TAG}<--- fitToBoundsBasedOnState()  >  currentPosition == -1")
                    fitToRouteObjectBasedOnState(getRouteObjectList())
                } else if (mainPresenter.routesDetailsFragment!!.routesPresenter.currentSelectedRecord != null && mainPresenter.routesDetailsFragment!!.currentPosition != -1) {
                    val updatedRecord: Records? = mainPresenter.routesDetailsFragment!!.routesPresenter.currentSelectedRecord
                    if (updatedRecord != null && updatedRecord.lat !=null && updatedRecord.lon != null) {
                        val marker = ZMarker(updatedRecord.lat!!, updatedRecord.lon!!)
                        RouteIQLogger.log(Log.INFO, RouteIQLogger.RIQ_TEMP_LOGS, " --->${TAG}<---  fitToBoundsBasedOnState()  >  currentPosition != -1")
                        fitToMarkerBasedOnState(marker)
                    }
                }
            } else if (mainPresenter.isSelectedModuleDiary == true) {
                mainPresenter.fitToDiaryListing()
            } else if (colorViewsController.selectedColorView != null) {
                RouteIQLogger.log(Log.VERBOSE, RouteIQLogger.RIQ_APP_DATA, "   --->${TAG}<--- fitToMarkers HHHHHHHHH ")
                fitToMarkersBasedOnState(colorViewsController.getColorviewMarkers())

            } else if (isRecordModule()  && markersList!!.isNotEmpty() && !isNearMe && !isNearby) {
                // Copied so that adding the search-place marker does not change markersList.
                val listOfZMarker: ArrayList<ZMarker> = ArrayList(markersList!!)
                //Adding marker for search-the-place lat,lon
                val globalSearchPlaceMarker: ZMarker? =
                    zmapMap.getMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)
                if (globalSearchPlaceMarker != null) {
                    listOfZMarker.add(globalSearchPlaceMarker)
                }
                fitToMarkersBasedOnState(listOfZMarker)
            }
        }catch(e: Exception){
            RouteIQLogger.log(RouteIQLogger.ERROR, TAG, "BottomSheetLogs > fitToBoundsBasedOnState > catch > exception - $e")
        }
        }


    fun isRecordModule(): Boolean {
        // Each flag is compared with false, so a null flag makes this return false.
        return (mainPresenter.isSelectedModuleReports == false && mainPresenter.isSelectedModuleRoutes == false && mainPresenter.isSelectedModuleDiary == false && mainPresenter.isSelectedModuleExplore == false)
    }

    fun requestStoragePermission() {
        // The result comes back with storagePermissionRequestCode so it can be told apart from
        // other permission requests.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            storagePermissionRequestCode
        )
    }
}
