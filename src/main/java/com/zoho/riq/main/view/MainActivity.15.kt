package com.zoho.riq.main.view

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.apptics.feedback.AppticsLogs
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.CustomAnimation
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.model.Records
import com.zoho.riq.meta.retryMeta.view.RIQRetryScreenFragment
import com.zoho.riq.meta.retryMeta.view.RetryScreenListener
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger

/**
 * Hosts the map and acts as the callback target for the map, drawing tool, menu, photo loading and
 * alert dialog events.
 */
class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener , MainMenuItemClickListener , ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {

    private var isCreateRouteFragment: Boolean = false

    private var lassoShapes: ArrayList<ZMapsShape>? = null


    /**
     * Shared state for the whole process. mainInstance and zmapMap are lateinit, so reading them
     * before they are assigned throws UninitializedPropertyAccessException.
     */
    companion object {
        var dialog: AlertDialog? = null

        var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null

        private var isNearMe = false
        private var isNearby = false

        lateinit var mainInstance: MainActivity

        lateinit var zmapMap: ZMapsBean

        private var TAG: String? = null
    }

    /**
     * Builds one heatmap or cluster layer from the records and then fits the camera to it. Records
     * missing either lat or lon are skipped, so the list can be empty.
     */
    override fun loadHeatMapOrClusterOnMap(recordsListings: ArrayList<Records>, isHeatMap: Boolean) {
        val zMarkerList= ArrayList<ZMarker>()

        for(i in 0 until recordsListings.size) {
            if(recordsListings[i].lat != null && recordsListings[i].lon != null) {
                // The marker id joins moduleId and recordID with "_", so records from different
                // modules keep distinct ids even when their record IDs match.
                val zMarker = ZMarker(
                    recordsListings[i].moduleId.toString() + "_" + recordsListings[i].recordID,
                    recordsListings[i].lat!!, recordsListings[i].lon!!
                )
                // getDimension returns pixels as a float, and toInt drops the fraction.
                zMarker.markerSize = applicationContext.resources.getDimension(R.dimen.marker_size_dimens).toInt()
                zMarkerList.add(zMarker)
            }
        }
        val option:ZMarkersOption
        val id:String

        if(isHeatMap){
            option = ZMarkersOption(ZMarkersOption.ZMarkerType.HEATMAP)
            id = Constants.REPORTS_HEATMAP_ID
        }else{
            option = ZMarkersOption(ZMarkersOption.ZMarkerType.CLUSTER)
            // Only the cluster layer gets an explicit icon and colour. The heatmap keeps the
            // option defaults.
            option.setIcon(R.drawable.rq_def_marker_blue, ZMarker.ZMarkerIconType.Drawable)
            option.setIconColor("#FF0000")
            id = Constants.REPORTS_CLUSTER_ID
        }
        mainInstance.clearMap()
        zmapMap.addMarkers(id,zMarkerList,option)
        // The bottom padding is the sheet's peek height, so markers are not placed under the
        // collapsed sheet. This throws if bottomSheetBehavior is null.
        fitToMarkers(zMarkerList,BoundingBoxPadding(getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), bottomSheetBehavior!!.peekHeight))

    }

    override fun getMarkerWithId(markerID: String): Any? {
        return zmapMap.getMarker(markerID)
    }

    override fun setMapZoom(zoom: Int){
        zmapMap.setZoom(zoom)
    }

    override fun animateToCenter(lat: Double, lon: Double, zoom: Int, customAnimation: CustomAnimation) {
        zmapMap.animateToCenter(lat,lon,zoom,customAnimation)
    }

    override fun fitToMarker(zMarker: ZMarker) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- A")
        zmapMap.fitToMarker(zMarker)
    }

    override fun fitToMarker(zMarker: ZMarker, padding: BoundingBoxPadding) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- B")
        zmapMap.fitToMarker(zMarker,padding,true )
    }
    override fun fitToMarkers(zMarkersList: MutableList<out ZMarker>) {

        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- C")
        zmapMap.fitToMarkers(zMarkersList)
    }

    fun sendFeedback(){
        RouteIQLogger.log(0, "RIQ_DATA", "<---sendFeedback rom Retry Screen " + "----")
        // Attach the trimmed log file, if there is one, before opening the Apptics feedback screen
        if (RouteIQLogger.getLogFile() != null) {
            // Trim before attaching, so the attached log stays within
            // Constants.LOG_FILE_SIZE_LIMIT_IN_MB.
            AppUtil.trimFileToRetainLast_N_MbsOfData(RouteIQLogger.getLogFile()!!, Constants.LOG_FILE_SIZE_LIMIT_IN_MB)
            AppticsLogs.addLogFile(RouteIQLogger.getLogFile()!!)
            if (RouteIQLogger.isLogcatAvailable())
                RouteIQLogger.log(0, "RIQ_DATA","<---sendFeedback: logcat available, logs being attached to feedback----")
            else
                RouteIQLogger.log(0, "RIQ_DATA","<---sendFeedback: logcat unavailable (may be OEM ROM restriction), empty logs file----")
        } else {
            RouteIQLogger.log( 0, "RIQ_DATA","<---sendFeedback: log file not initialized----")
        }
        // The feedback screen opens even when there is no log file to attach.
        AppticsUtil.openFeedback(this)
    }

    private var retryFragment: RIQRetryScreenFragment? = null

    override fun showRetryScreen(show: Boolean, title: String?, description: String?) {
        val retryFragmentTAG = RIQRetryScreenFragment().getRetryFragmentTag()
        if (show) {
            // Show retry screen
            if (supportFragmentManager.findFragmentByTag(retryFragmentTAG) == null) {
                val fragment = RIQRetryScreenFragment.newInstance(title, description)
                fragment.setListener(object : RetryScreenListener {
                    override fun retryTapped() {
                        // Remove retry screen
                        fragment.dismiss()
                    }

                    override fun feedbackTapped() {
                        // Remove retry screen
                        fragment.dismiss()

                        // send the feedback
                        sendFeedback()

                    }
                })
                retryFragment = fragment
                retryFragment?.show(supportFragmentManager, retryFragmentTAG)
            }
        } else {
            // Remove retry screen
            val retryFragment = supportFragmentManager.findFragmentByTag(retryFragmentTAG)
            // Whatever fragment holds this tag is cast to DialogFragment, so a fragment of another
            // type under the same tag would throw ClassCastException.
            if (retryFragment != null) (retryFragment as DialogFragment).dismiss()
        }
    }

    override fun fitToMarkers(zMarkerArrayList: ArrayList<ZMarker>) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- D")
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers $zMarkerArrayList")
        zmapMap.fitToMarkers(zMarkerArrayList)
    }

    override fun fitToMarkers(zMarkersList: MutableList<out ZMarker>, padding: BoundingBoxPadding) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- E")
        zmapMap.fitToMarkers(zMarkersList,padding,CustomAnimation(1000))
    }

    override fun fitToShape(zMapsShape: ZMapsShape, padding: BoundingBoxPadding) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- F")
        zmapMap.fitToShape(zMapsShape,padding,CustomAnimation(1000))
    }

    override fun fitToShapes(
        zMapsShapesList: MutableList<out ZMapsShape>,
        padding: BoundingBoxPadding
    ) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- G")
        zmapMap.fitToShapes(zMapsShapesList,padding,CustomAnimation(1000))
    }

    /**
     * Sheet state 4 is collapsed and 6 is half expanded, as in BottomSheetBehavior. Any other
     * state leaves the camera unmoved. Base padding is small on the left, big on the right, medium
     * on top, and the peek height at the bottom.
     */
    fun fitToMarkersBasedOnState(zMarkerArrayList: MutableList<out ZMarker>){

        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- H")
        // Closes the shared dialog before the camera moves.
        dialog?.dismiss()
        val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
        val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
        val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
        // This dereferences bottomSheetBehavior before the null check below, so a null behaviour
        // throws here.
        val bottomPadding = bottomSheetBehavior!!.peekHeight

        val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)

        // State 4: collapsed
        if( bottomSheetBehavior != null && bottomSheetBehavior!!.state == 4 ) {
            // Leave room for the criteria list when it is shown
            val criteriaFragment = colorViewsController.colorViewsCriteriaListFragment
            if(criteriaFragment != null && criteriaFragment.isAdded){
               // The criteria page height replaces the peek height as the bottom padding. It is
               // not added to it.
               padding.paddingBottom = getMarkersPaddingInPixel(Constants.PADDING_CRITERIA_PAGE_HEIGHT)
            }

            // Order of precedence: create route first, then lasso selection, then plain markers,
            // then near me bounds.
            if (isCreateRouteFragment) {
                fitToMarkers(zMarkerArrayList, padding)
            }
            else if (lassoPresenter.lassoSelectedModulesMarkersArrayList.size != 0) {
                // lassoShapes must be non-null whenever the lasso selection is non-empty, or this
                // throws.
                fitToShapes(mainInstance.lassoShapes!!, padding)
            } else if (!isNearMe && !isNearby) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkersBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - collapsed")
                fitToMarkers(zMarkerArrayList, padding)
            } else {
                RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkersBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - isNearMe or isNearBy")
                // fit to nearme bounds
                mainPresenter.fitToNearMeBounds()
            }
        // State 6: half expanded
        } else if (bottomSheetBehavior!!.state == 6) {
            RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- I")
            RouteIQLogger.log(0, "TEMP_LOGS", "<---"+ TAG + " - fitToMarkersBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - half_expanded")
            // In the half expanded state the near me and nearby flags are ignored, and plain
            // markers are fitted instead.
            padding.paddingBottom = getBottomPadding(Constants.HALF_EXPAND_PADDING)
            if (isCreateRouteFragment){
                fitToMarkers(zMarkerArrayList, padding)
            }
            else if (lassoPresenter.lassoSelectedModulesMarkersArrayList.size != 0) {
                fitToShapes(mainInstance.lassoShapes!!, padding)
            }else{
                fitToMarkers(zMarkerArrayList, padding)
            }
        }
    }

    /**
     * Same padding rules as the marker fit. States other than collapsed and half expanded do
     * nothing.
     */
    fun fitToShapeBasedOnState(zMapsShape: ZMapsShape){
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- J")
        if (bottomSheetBehavior!!.state == 4){
            RouteIQLogger.log(0, "TEMP_LOGS", "<---"+ TAG + " - fitToShapeBasedOnState > " + " - collapsed")
            val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
            val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
            val bottomPadding = bottomSheetBehavior!!.peekHeight

            val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
            fitToShape(zMapsShape,padding)
        }else if(bottomSheetBehavior!!.state == 6){
            RouteIQLogger.log(0, "TEMP_LOGS", "<---"+ TAG + " - fitToShapeBasedOnState > - half_expanded")
            val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
            val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
            val bottomPadding = getBottomPadding(Constants.HALF_EXPAND_PADDING)
            val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
            fitToShape(zMapsShape,padding)
        }
    }

    /**
     * Always uses the half expanded bottom padding, whatever the sheet is currently doing.
     */
    fun fitShapeToHalfExpandedState(zMapsShape: ZMapsShape) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- K")
        val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
        val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
        val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM)
        val bottomPadding = getBottomPadding(Constants.HALF_EXPAND_PADDING)
        val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
        fitToShape(zMapsShape,padding)
    }



    /**
     * Unlike the multi-marker fit, the top padding here is small rather than medium.
     */
    fun fitToMarkerBasedOnState(zMarker: ZMarker) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- L")
        RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkerBasedOnState > location marker")

        dialog?.dismiss()

        if (bottomSheetBehavior!!.state == 4) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkerBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - collpsed")
            val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
            val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val bottomPadding = bottomSheetBehavior!!.peekHeight

            val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
            fitToMarker(zMarker,padding)

        } else if (bottomSheetBehavior!!.state == 6) {
            RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- M")
            RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitToMarkerBasedOnState > zMarkerArrayList reloadRecordMarkersOnMap - half_expanded")
            val leftPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val rightPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG)
            val topPadding = getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL)
            val bottomPadding = getBottomPadding(55)

            val padding = BoundingBoxPadding(leftPadding,rightPadding,topPadding,bottomPadding)
            fitToMarker(zMarker,padding)
        } else {
            RouteIQLogger.log(0, "TEMP_LOGS", "<---$TAG - fitMarkerToHalfExpandedState > zMarkerArrayList reloadRecordMarkersOnMap - half_expanded")
            // toInt truncates Constants.ZOOM_MARKER_ON_MAP, so a fractional zoom is lost.
            animateToCenter(zMarker.lat, zMarker.lon, Constants.ZOOM_MARKER_ON_MAP.toInt(), CustomAnimation(1000))
        }
    }



}
