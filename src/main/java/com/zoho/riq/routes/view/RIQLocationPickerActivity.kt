/*
 * Lets the user view, pick or adjust a map location and hands it back to the caller as LAT/LON
 * result extras with RESULT_OK. onCreate reads the existing coordinates and launch flags from the
 * intent, initViews sets up the toolbar and buttons for the chosen mode, and initMapViews loads
 * the map. The onMapReady callback then does one of three things: it shows a fixed marker, it
 * starts the map's location picker, or, in GPS-adjust listing mode, it only plots markers and
 * waits for a device fix. Picker moves, camera events and GPS fixes in GPS-adjust mode re-run
 * isNewLocationOutOfBounds against existingLocation when a geo bound is set. That check tints the
 * confirm button and draws a dashed distance line. In listing mode, confirming opens an update
 * dialog whose positive answer writes the result; other modes write the result straight from the
 * click handler.
 */
package com.zoho.riq.routes.view

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.ZMapsErrorCode
import com.zoho.maps.zmaps_bean.ZMapsSDK
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.CustomAnimation
import com.zoho.maps.zmaps_bean.model.LabelOptions
import com.zoho.maps.zmaps_bean.model.ZMapsAddress
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.LocationPickerOptions
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.routeUtil.RIQPolylineUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.MapCrashFallbackUtil
import com.zoho.riq.util.MapUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SettingsUtil
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.ZCrmUtils
import com.zoho.riq.util.toastutil.ToastUtil

import java.util.Locale

import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import org.json.JSONObject

/**
 * Acts as its own map-load callback, location-picker listener, alert-dialog click listener and
 * camera listener, so every map and dialog event lands on one of the methods below and shares this
 * activity's fields.
 */
class RIQLocationPickerActivity : AppCompatActivity(),
    ZMapsCallback, ZMapsBean.OnLocationPickerChangeListener,
    RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener{

     /**
      * Pill under the toolbar that shows the subtitle text passed in the intent; it is made
      * visible only in view-only mode.
      */
     var locationSubtitlePill: TextView? = null

     /**
      * First assigned in initMapViews, then replaced by the instance handed to onMapReady;
      * lifecycle methods check isInitialized before touching it because map construction can
      * throw.
      */
     lateinit var zmapMap: ZMap

     // For marker & route on map
     lateinit var mapUtil: MapUtil

     /**
      * Shown while a current-location fetch is running, and hidden when a fix, mock detection or
      * error comes back.
      */
     lateinit var progressBar: ProgressBar
     /**
      * Circle that marks the allowed radius around the existing location; it is assigned only when
      * a bound is configured and the radius parses, so readers check isInitialized first.
      */
     lateinit var restrictedCircleShape: ZMapsShape
     /**
      * Finishes the activity without setting a result.
      */
     var closeBtn: ImageView? = null
     /**
      * The " You " marker from addCurrentLocationYouMarker; updateCurrentLocationWithDistance
      * relabels it in place with the out-of-bounds distance.
      */
     var currentLocationMarker: ZMarker?= null
     /**
      * Native dashed polyline from existingLocation to the out-of-bounds point; it is kept so it
      * can be removed before redrawing or hiding.
      */
     private var distanceLine: Polyline?= null
     /**
      * Last state requested of showDistanceWithLine; repeat requests for the same state return
      * early.
      */
     private var distanceLineShown = false

     // Location found using GPS location provider
     var newCurrentLocation: Location? = null
     /**
      * Log prefix, also sent as the "file" field of map-failure analytics events.
      */
     val TAG = "RIQLocationPickerActivity"
     /** Text view to display in the toolbar in this activity **/
     var toolbarTextView: TextView? = null
     /**
      * Shows the update-coordinates description in listing mode, and is reused by handleMapFailure
      * to show the map-not-supported text.
      */
     var toolbarDescTextView: TextView? = null

     /**
      * Raw latitude from the intent; it is set only when both LAT and LON extras are present.
      */
     private var existingRecordLat: Double? = null
     /**
      * Raw longitude from the intent, paired with existingRecordLat.
      */
     private var existingRecordLon: Double? = null
     /**
      * Centre of the geo-bound check and of the "existing coordinates" marker; null when the
      * intent carried no coordinates, which turns off bound checks, the prev-location button and
      * the restricted circle.
      */
     private var existingLocation: Location? = null

     // Location picked on the map by the location picker
     var pickedLocation: Location? = null

     /**
      * Inserted into the update dialog description; an empty string is used when it is null.
      */
     private var recordName: String? = null

     /**
      * Listing mode turns on the adjust title and description, the prev-location button, the bound
      * toast on confirm, and the confirmation dialog before a result is returned.
      */
     private var isFromListing: Boolean? = false

     /**
      * Settings are read once, when the activity is constructed. When this is true in listing
      * mode, the device GPS fix rather than the map centre is the candidate location and the
      * picker is never started.
      */
     var isAdjustLocationToGPS = SettingsUtil.adjustLocationViaMobileOnly
      /**
       * When false, isNewLocationOutOfBounds always returns false and no circle is drawn.
       */
      var geoBoundRestricted = SettingsUtil.adjustRecordLocationGeoBoundRestricted
      var geoBoundRadiusKM = SettingsUtil.adjustRecordLocationGeoBoundRadiusKM
     /**
      * Radius in miles as a string; it is used when the near-me unit is MILE, and as the kilometre
      * fallback after multiplying by 1.60934.
      */
     var geoBoundRadiusMile = SettingsUtil.adjustRecordLocationGeoBoundRadiusMile

    /**
     * Marker ID for the red distance label placed at the map centre when the picked point is out
     * of bounds.
     */
    private val CENTER_PIN_DISTANCE_MARKER_ID = "CenterPinDistanceMarkerID"

    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 6

    /** Button to move to user's current location */
     var currentLocationBtn: FloatingActionButton? = null

    /** Button to show user's previous location */
     var prevLocationBtn: FloatingActionButton? = null

    /** Button used for confirming the location */
     var confirmLocationBtn: LinearLayout? = null

    /** Button text view for confirming the location */
     var confirmLocationTV: TextView? = null


     /**
      * Markers that handleAdjustLocationToGPS frames. Both the " You " marker and the
      * existing-location marker are appended, and nothing in this class removes entries, so each
      * GPS fix adds more.
      */
     var zMarkerArrayList:ArrayList<ZMarker> = ArrayList()

     /**
      * Set by getCurrentLocationHandler just before fetching. True (from the button) centres on
      * the fix; false fits all markers in GPS-adjust mode.
      */
     var zoomToCurrentLocation:Boolean? = false
     /**
      * Null is the default pick flow, which also triggers an automatic current-location fetch in
      * onMapReady; VIEW and EDIT select the other onMapReady branches.
      */
     private var locationPickerMode:String? = null
     /**
      * Text for the subtitle pill in view-only mode.
      */
     private var locationSubtitleTextArg:String? = null
     /**
      * Built in onMapReady for the picker branches. defaultToCurrentLocation is false in edit mode
      * and true in the default mode.
      */
     var locationPickerOptions:LocationPickerOptions? = null

     /**
      * Container for the toolbar description, visible only in listing mode.
      */
     var subtext : LinearLayout? = null



    /**
     * Intent parsing must come before initViews, because the view setup reads isFromListing,
     * locationPickerMode and existingLocation. initViews must come before initMapViews, because
     * map failure handling touches the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EdgeToEdgeHelper.setUpEdgeToEdge(this,true)
        setContentView(R.layout.activity_riq_location_picker_layout)

        // The getters inside apply read this activity's launch intent.
        intent.apply {
            // Both extras are required; with only one present, existingLocation stays null and
            // bound checks are skipped.
            if (hasExtra(Constants.LAT) && hasExtra(Constants.LON)) {
                existingRecordLat = getDoubleExtra(Constants.LAT,0.0)
                existingRecordLon = getDoubleExtra(Constants.LON,0.0)
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onCreate: Existing location provided in intent extras ${existingRecordLat} , ${existingRecordLon}--->")
                // The location object exists only to carry the coordinates for distance checks,
                // markers and camera moves.
                existingLocation= Location("")
                existingLocation?.latitude = existingRecordLat!!
                existingLocation?.longitude = existingRecordLon!!
            } else {
                // Has no extras
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onCreate: No existing location provided in intent extras --->")
            }

            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onCreate: isAdjustLocationToGPS -> $isAdjustLocationToGPS , geoBoundRestricted -> $geoBoundRestricted  --->")
            // These extras are optional. A missing string gives null, and a missing
            // IS_FROM_LISTING gives false.
            recordName = getStringExtra(Constants.RECORD_NAME_ARG)
            isFromListing = getBooleanExtra(Constants.IS_FROM_LISTING, false)
            locationPickerMode = getStringExtra(Constants.LOCATION_PICKER_MODE)
            locationSubtitleTextArg = getStringExtra(Constants.LOCATION_SUBTITLE_TEXT_ARG)
        }

        // The layout supplies its own toolbar views (toolbarTxt, toolbar_desc_text), so the action
        // bar is hidden.
        supportActionBar?.hide()
        initViews()
        initMapViews()
    }


    /**
     * Creates the map and starts loading it
     */
     fun initMapViews() {
        // Records the attempt with MapCrashFallbackUtil before any map object is created.
        MapCrashFallbackUtil.logMapInitAttempt(TAG)
        // Any exception from construction or loadMap is reported as a MAP_LOAD_NOT_SUPPORTED event
        // and routed to handleMapFailure, so the activity stays open without a map.
        try {
            // Assigned before loadMap so that lifecycle methods and failure handling can see an
            // initialized property.
            zmapMap = ZMap(Constants.MAPVIEW, this, RouteIQApp.zMapsSDK)
            // A debug switch in MapCrashFallbackUtil can simulate a renderer failure here; loadMap
            // is then skipped entirely.
            if (MapCrashFallbackUtil.shouldForceMapFailure()) {
                handleMapFailure("debugForcedFailure", RuntimeException("Forced map-renderer failure for debug testing"), null)
                return
            }
            // Asynchronous: the result arrives at onMapReady or onMapLoadFailed on this activity.
            zmapMap.loadMap(this)
        } catch (e: Exception) {
            // Analytics payload: the stage name, this class's TAG and the exception message.
            AppticsUtil.addEvent(
                "MAP_LOAD_NOT_SUPPORTED",
                JSONObject().apply {
                    put("event_name", "initMapViews")
                    put("file", TAG)
                    put("exception", e.message)
                })
            handleMapFailure("initMapViews", e, null)
        }
    }


     /**
      * Binds the views, applies mode-specific titles and visibility, and installs the click
      * handlers. The confirm handler holds the main validation and decides between the dialog, a
      * direct result, or a toast.
      */
     fun initViews() {
        currentLocationBtn = findViewById(R.id.riq_fav_place_map_cur_loc_btn)
        prevLocationBtn = findViewById(R.id.riq_prev_location_button)
        confirmLocationBtn = findViewById(R.id.riq_fav_place_map_action_layout)
        confirmLocationTV = findViewById(R.id.riq_fav_place_confirm_btn)
        closeBtn = findViewById(R.id.closeBtn)
        toolbarTextView = findViewById(R.id.toolbarTxt)
        toolbarDescTextView = findViewById(R.id.toolbar_desc_text)
        locationSubtitlePill = findViewById(R.id.riq_location_subtitle_pill)
        subtext = findViewById(R.id.subtext)
        // Assigned directly as lateinit, so a missing view ID would fail here rather than later.
        progressBar = findViewById(R.id.progress)

        // Disable confirm button until valid location is picked
        enableOrDisableConfirmBtn(false)

        // Configure based on location picker mode
        if (isViewOnlyMode()) {
            // View-only mode
            toolbarTextView?.text = RIQStringsConstants.getInstance().CURRENT_LOCATION_STOP_TITLE
            // Enable confirm button for view-only mode
            enableOrDisableConfirmBtn(true)
            // Hide location picker buttons in view mode
            currentLocationBtn?.visibility = View.GONE

            // Show location subtitle passed in the intent
            locationSubtitlePill?.text = locationSubtitleTextArg
            // Only in view-only mode; other modes leave the pill as the layout defines it.
            locationSubtitlePill?.visibility = View.VISIBLE
        } else if (isFromListing == true) {
            toolbarTextView?.text = RIQStringsConstants.getInstance().ADJUST_LOCATION
        } else {
            toolbarTextView?.text = RIQStringsConstants.getInstance().CHOOSE_ON_MAP
        }

        // Listing mode picks the description and the prev-location icon by GPS mode. That icon
        // leads to a fit of both locations in GPS mode and to a jump to the old pin otherwise.
        if (isFromListing == true) {
            if(isAdjustLocationToGPS){
                toolbarDescTextView?.text = RIQStringsConstants.getInstance().UPDATE_COORDINATES_GPS_DESC
                prevLocationBtn?.setImageResource(R.drawable.rq_prev_loc_btn_fit)
            }
            else{
                toolbarDescTextView?.text = RIQStringsConstants.getInstance().UPDATE_COORDINATES_DESC
                prevLocationBtn?.setImageResource(R.drawable.rq_previous_loc_pin)
            }
            toolbarDescTextView?.visibility = View.VISIBLE
            subtext?.visibility = View.VISIBLE

            // The prev-location button is useless without an old location, so it is hidden when
            // existingLocation is null; outside listing mode its visibility is left as the layout
            // sets it.
            existingLocation?.let{
                // Only show prev loc option if existing location is there
                prevLocationBtn?.visibility = View.VISIBLE
            } ?: run {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - initViews: existing location is null -> hiding prev location button --->")
                prevLocationBtn?.visibility = View.GONE
            }
        }
        else{
            toolbarDescTextView?.visibility = View.GONE
            subtext?.visibility = View.GONE
        }
        // The label is the same for every mode; only its tint changes later.
        confirmLocationTV?.text =  RIQStringsConstants.getInstance().CONFIRM_LOCATION


        // A user tap asks for zoom-to-fix; the automatic fetch in onMapReady and the
        // permission-result path pass false.
        currentLocationBtn?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - currentLocationBtn clicked --->")
            getCurrentLocationHandler(true)
        }

        // Outside listing mode the tap is only logged.
        prevLocationBtn?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - prevLocationButton clicked --->")
            // When the existing pin is already on screen, both targets return early via
            // _prevLocationIsVisible.
            when (isFromListing == true) {
                true -> {
                    // Handle previous location logic here
                    if(isAdjustLocationToGPS)
                        fitPrevLocationAndCurrentLocation()
                    else
                        showPrevLocationOnMap()
                }

                else -> {
                    // Reached only if the button is tapped outside listing mode, where it is not
                    // made visible by this code.
                    RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - prevLocationButton clicked ---> but action not supported ==> illegal attempt")
                    // This operation is not supported
                }
            }
        }

        // No setResult here, so the caller sees RESULT_CANCELED.
        closeBtn?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - closeBtn clicked --->")
            finish()
        }

        // enableOrDisableConfirmBtn only changes the tint and never blocks taps, so this handler
        // re-checks the bounds and the location validity itself before returning anything.
        confirmLocationBtn!!.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - confirmLocationBtn clicked --${this.isAdjustLocationToGPS} , ${this.isFromListing} ${this.newCurrentLocation} ->")
            // Handle confirm location logic here

            // View-only mode: just finish the activity
            if (isViewOnlyMode()) {
                finish()
                return@setOnClickListener
            }

            // Passing true also draws the dashed line to the offending point. The bound toast is
            // limited to listing mode; in other modes an out-of-bounds point falls through to the
            // normal flow.
            if (isNewLocationOutOfBounds(true) && isFromListing == true) {
                // Picks the radius string and unit label that match the user's near-me unit for
                // the toast text.
                val geoBoundRadius: String? = if (MainActivity.nearMeUnit == Constants.MILE) geoBoundRadiusMile else geoBoundRadiusKM
                val unit = if (MainActivity.nearMeUnit == Constants.MILE) RIQStringsConstants.getInstance().MI else RIQStringsConstants.getInstance().KM
                if (isAdjustLocationToGPS && newCurrentLocation == null){
                    ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().LOCATION_NOT_FOUND_PERMISSION)
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - confirmLocationBtn clicked -> isLocationOutside -> LOCATION_NOT_FOUND_PERMISSION --->")
                    return@setOnClickListener
                }
                // Example: with nearMeUnit MILE and radius "3", the argument is "3" followed by
                // the MI string.
                ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().ADJUST_LOCATION_GEO_BOUND_RESTRICTED_RADIUS, arrayOf("$geoBoundRadius $unit")))
                return@setOnClickListener
            }

            // Listing mode returns through the update dialog; other modes set the result directly.
            when (isFromListing == true) {
                true -> {
                    // Handle previous location logic here
                    if(isAdjustLocationToGPS){
                        // In GPS mode the device fix takes priority over the picker position.
                        newCurrentLocation?.let {
                            sendLocationToPreviousFragmentAndFinish(it)
                            return@setOnClickListener
                        }
                    }

                    // GPS location not found specifically
                    pickedLocation?.let {
                        // A point with latitude or longitude exactly 0.0 is treated as unset, so
                        // for example (0.0, 77.5) is rejected, as is the (0,0) the picker reports
                        // before it settles.
                        if (it.latitude != 0.0 && it.longitude != 0.0){
                            sendLocationToPreviousFragmentAndFinish(it)
                            return@setOnClickListener}
                    }
                    // Something went wrong
                    if ( newCurrentLocation == null && (!AppUtil.isLocationServiceEnabled(this@RIQLocationPickerActivity) || !AppUtil.checkLocationPermissions(this@RIQLocationPickerActivity))){
                        // Reached when no valid candidate exists and location is unavailable (no
                        // GPS fix, and either the service is off or permission is missing), so the
                        // toast points to permissions rather than to the pick.
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  sendLocationToPreviousFragmentAndFinish LOCATION_NOT_FOUND_PERMISSION --->")

                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().LOCATION_NOT_FOUND_PERMISSION)
                        return@setOnClickListener
                    }
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  sendLocationToPreviousFragmentAndFinish SELECT_VALID_LOCATION --->")
                    ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().SELECT_VALID_LOCATION)
                    return@setOnClickListener
                }

                else -> {
                    // Non-listing modes, including edit mode, skip the dialog and return the
                    // picker position immediately.
                    pickedLocation?.let {
                        if (it.latitude != 0.0 && it.longitude != 0.0){
                            // Add marker and move there
                            zmapMap.addMarker(ZMarker(Constants.RIQ_FAV_PLACE_MARKER_ID, it.latitude, it.longitude).apply {
                                // A star marker is dropped at the chosen point just before the
                                // activity finishes.
                                setIcon(R.drawable.rq_fav_place_star,ZMarker.ZMarkerIconType.Drawable)
                                markerSize = resources.getDimension(R.dimen._30sdp).toInt()
                            }, false)
                            var locationLat = String.format(Locale.US,"%.6f", pickedLocation?.latitude).toDouble()
                            var locationLon = String.format(Locale.US,"%.6f",pickedLocation?.longitude).toDouble()
                            val resultIntent = Intent()
                            resultIntent.putExtra(Constants.LAT,locationLat)
                            resultIntent.putExtra(Constants.LON,locationLon)
                            // The caller receives LAT and LON as doubles under the same keys this
                            // activity reads on launch.
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                            return@setOnClickListener
                        }
                    }
                    // Something went wrong
                    if ( newCurrentLocation == null && (!AppUtil.isLocationServiceEnabled(this@RIQLocationPickerActivity) || !AppUtil.checkLocationPermissions(this@RIQLocationPickerActivity))){
                        // Same fallback as the listing branch: with no usable pick and location
                        // unavailable, permissions are blamed; otherwise the user is asked to
                        // choose a valid spot.
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  sendLocationToPreviousFragmentAndFinish LOCATION_NOT_FOUND_PERMISSION --->")

                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().LOCATION_NOT_FOUND_PERMISSION)
                        return@setOnClickListener
                    }
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  sendLocationToPreviousFragmentAndFinish SELECT_VALID_LOCATION --->")
                    ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().SELECT_VALID_LOCATION)
                }
            }
        }
    }

     /**
      * Shows the update confirmation and does not finish by itself. The activity passes itself to
      * the dialog and implements its onClickListener; onPositiveBtnClick then re-reads
      * newCurrentLocation or pickedLocation, so selectedLocation here is only logged.
      */
     fun sendLocationToPreviousFragmentAndFinish(selectedLocation: Location) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  sendLocationToPreviousFragmentAndFinish $selectedLocation --->")
        // Both the title and the description are nullable; the description is null outside listing
        // mode.
        val recordAlertTitle:String? = RIQStringsConstants.getInstance().RECORD_ADDRESS_ALERT_TITLE
        // When the record already had coordinates, the "existing address" wording is used;
        // otherwise the plain wording. Either way recordName, or an empty string, fills the
        // placeholder.
        val recordAlertDesc:String? = if (isFromListing == true) {if (existingLocation != null) RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().RECORD_EXISTING_ADDRESS_ALERT_DESC, arrayOf(recordName ?: "")) else RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().RECORD_ADDRESS_ALERT_DESC, arrayOf(recordName ?: ""))} else null


        // The positive label is UPDATE and the negative is CANCEL; the remaining arguments are
        // null and false.
        RIQAlertDialogUtil.getInstance(this).showAlertDialog(this,
            recordAlertTitle,
            recordAlertDesc,
            RIQStringsConstants.getInstance().UPDATE,
            RIQStringsConstants.getInstance().CANCEL,
            null,
            false)


    }

    /**
     * Runs once the map has loaded. It applies the style preferences, then sets up one of four
     * modes: view-only, edit, GPS-adjust listing, or default picker. Any exception along the way
     * is reported and sent to handleMapFailure.
     */
    override fun onMapReady(zmap: ZMap?) {
        try {
            // The supplied map replaces the one built in initMapViews; mapUtil wraps it for marker
            // lookups by ID.
            this.zmapMap = zmap!!
            // mapUtil.getMarker is used later to reach native markers and set their zIndex.
            this.mapUtil = MapUtil(this.zmapMap)
            this.zmapMap.setZoom(Constants.DEFAULT_MAP_ZOOM)
            this.zmapMap.setCompassAlwaysVisible(false)
            // Probably the precision used for coordinates reported by the SDK, which matches the
            // six-decimal rounding of results.
            this.zmapMap.setDecimalDigitsLength(6)
            // Registers this activity for camera touch events (onCameraIdle, onCameraMove and the
            // rest).
            ZMapsListener(this.zmapMap, this)

            // With no stored preference, the road map is used.
            if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == null) {
                this.zmapMap.setGMapStyle(com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP)
            } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) != null && SharedPrefUtil.getString(
                    Constants.MAP_STYLE_SELECTED
                ) == Constants.MAP_STYLE_SATELLITE_PREF
            ) {
                // A stored satellite preference selects satellite with labels.
                this.zmapMap.setGMapStyle(com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.SATELLITE_LABEL)
            } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == Constants.MAP_STYLE_STREET_PREF) {
                // The street preference also maps to the road map; any other stored value leaves
                // the SDK's default style.
                this.zmapMap.setGMapStyle(com.zoho.maps.gmaps_sdk.ZMap.GMapStyle.ROADMAP)
            }

            // The traffic overlay follows the stored switch and is turned off when the switch is
            // unset.
            if (SharedPrefUtil.getBoolean(Constants.TRAFFIC_OVERLAY_SWITCH_CHECKED_PREF)) {
                this.zmapMap.showTraffic(true)
            } else {
                this.zmapMap.showTraffic(false)
            }

            // Only for the Google map vendor, the attribution logo is moved using the
            // dimension-based margins so it clears this screen's top overlays.
            if(RouteIQApp.zMapsSDK.mapVendor == ZMapsSDK.ZMapsVendor.GOOGLE.value){
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - onMapReady  isAdjustLocationToGPS->true  - GOOGLE - load existingmarker and show picker  --->")
                val topMargin = applicationContext.resources.getDimension(R.dimen.top_margin_for_logo_in_location_picker).toInt()
                val leftMargin = applicationContext.resources.getDimension(R.dimen.left_margin_for_logo).toInt()

               // Arguments after the gravity are left and top margins in pixels, with right and
               // bottom set to 0.
               this.zmapMap.repositionAttribution(Gravity.NO_GRAVITY, leftMargin, topMargin, 0, 0)
            }

            // View-only mode shows a static pin at existingLocation with no picker. All gestures
            // are disabled so the map cannot be moved; with no coordinates the map stays wherever
            // the SDK put it.
            if (isViewOnlyMode()) {
                // View-only mode: show marker at location, disable all map interactions
                existingLocation?.let {
                    // Uses a separate marker ID, but the same icon as the picker pin, so the view
                    // looks like the picker.
                    this.zmapMap.addMarker(ZMarker(Constants.RIQ_VIEW_LOCATION_MARKER_ID, it.latitude, it.longitude).apply {
                        setIcon(R.drawable.riq_location_picker_marker_icon, ZMarker.ZMarkerIconType.Drawable)
                    }, false)
                    // The animation length is 500 ms at the default zoom.
                    this.zmapMap.animateToCenter(it.latitude, it.longitude, Constants.DEFAULT_MAP_ZOOM, CustomAnimation(500))
                }
                // Disable all map interactions to make it fixed
                this.zmapMap.allowScroll(false)
                // Together with allowScroll(false) above, this freezes the camera; rotation and
                // tilt are locked below.
                this.zmapMap.allowZoom(false)
                this.zmapMap.allowTilt(false)
                this.zmapMap.allowRotate(false)
            } else if (isEditPinMode()) {
                // Edit mode: picker starts at the existing location instead of the current location
                locationPickerOptions = LocationPickerOptions().apply { defaultToCurrentLocation(false) }
                // The picker reports only coordinates, with no address lookup, so zMapsAddress in
                // the position callback is not relied on.
                locationPickerOptions?.returnPickedLocationAddress(false)
                locationPickerOptions?.setIcon(R.drawable.riq_location_picker_marker_icon)
                // Position changes are delivered to onLocationPickerPositionChanged on this
                // activity.
                this.zmapMap.initLocationPicker(this, locationPickerOptions)
                this.zmapMap.showLocationPicker()
                // Move to existing location if available
                existingLocation?.let {
                    // Edit mode starts on the record's stored pin. Without it the picker stays
                    // where the SDK placed it, because defaultToCurrentLocation is false.
                    this.zmapMap.moveLocationPickerTo(it)
                }
            } else if(isAdjustLocationToGPS && isFromListing == true){
                // GPS-adjust listing mode never starts the picker. The candidate location is the
                // device fix from onNewLocationAvailable, and pickedLocation stays null.
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - A onMapReady  isAdjustLocationToGPS->false - load existingmarker and show picker  --->")
                existingLocation?.let {
                    // Adds the orange "existing coordinates" marker and appends it to
                    // zMarkerArrayList for later framing.
                    addExistingMarker(it)
                }
                // If no fix can be obtained (service off or permission missing), the camera
                // centres on the old pin so the map does not sit at its default position.
                if(this.existingLocation != null && (!AppUtil.isLocationServiceEnabled(this) || !AppUtil.checkLocationPermissions(this)))
                    this.zmapMap.animateToCenter(existingLocation?.latitude, existingLocation?.longitude, Constants.DEFAULT_MAP_ZOOM, CustomAnimation(500))
                // Draws the allowed-radius circle when restricted; this must run before
                // showPrevLocationOnMap or fitPrevLocationAndCurrentLocation can include the
                // circle in their framing.
                checkAndAddAdjustLocationRestrictedRadius()

            } else {
                // Default mode: the picker is shown alongside the existing-coordinates marker.
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - B onMapReady  isAdjustLocationToGPS->false - load existingmarker and show picker  --->")

                // Add existing marker
                existingLocation?.let {
                    addExistingMarker(it)
                }
                // Here the picker starts at the device location; edit mode uses false instead.
                locationPickerOptions = LocationPickerOptions().apply { defaultToCurrentLocation(true) }
                locationPickerOptions?.returnPickedLocationAddress(false)
                locationPickerOptions?.setIcon(R.drawable.riq_location_picker_marker_icon)
                // The picker must be initialised before showLocationPicker and
                // moveLocationPickerTo.
                this.zmapMap.initLocationPicker(this, locationPickerOptions)
                this.zmapMap.showLocationPicker()
                // Without location access the picker would have no current location to start at,
                // so it is moved onto the old pin.
                if(this.existingLocation != null && (!AppUtil.isLocationServiceEnabled(this) || !AppUtil.checkLocationPermissions(this)))
                    this.zmapMap.moveLocationPickerTo(existingLocation)
                checkAndAddAdjustLocationRestrictedRadius()
                // The initial picker position may already lie outside the radius, so the confirm
                // button starts greyed in that case.
                if (isNewLocationOutOfBounds())
                    enableOrDisableConfirmBtn(false)
            }

            // Only the default flow (no mode extra) fetches the location automatically, with zoom
            // off; view and edit modes do not.
            if (locationPickerMode == null) {
                getCurrentLocationHandler(false)
            }
        } catch (e: Exception) {
            // The same analytics event name is used as in initMapViews, with the stage set to
            // onMapReady.
            AppticsUtil.addEvent("MAP_LOAD_NOT_SUPPORTED", JSONObject().apply {
                put("event_name", "onMapReady")
                put("file", TAG)
                put("exception", e.message)
            })
            // No error code is available here, so null is passed.
            handleMapFailure("onMapReady", e, null)
        }
    }


    /**
     * Draws the filled circle around existingLocation when a geo bound is on. It is skipped, with
     * a log entry, when the unit's radius string is null, does not parse, or there is no existing
     * location.
     */
    private fun checkAndAddAdjustLocationRestrictedRadius(){
        // Bound-related drawing applies only when the setting is on.
        if(!geoBoundRestricted)
            return
        // The circle uses the near-me unit's radius, unlike isNewLocationOutOfBounds, which
        // prefers the km value.
        val unit = if (MainActivity.nearMeUnit == Constants.MILE) Constants.MILE else Constants.km
        val unitRadius = if (unit == Constants.MILE) geoBoundRadiusMile else geoBoundRadiusKM
        // 1609.34 metres per mile and 1000 per kilometre.
        val unitToMeters = if (unit == Constants.MILE) 1609.34 else 1000.0

        // A null radius string for the chosen unit means there is no circle, even if the other
        // unit has one.
        if (unitRadius == null) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - checkAndAddAdjustLocationRestrictedRadius unitRadius is null for unit=$unit --->")
            return
        }

        // The radius gets 0.099 of a unit added. Example: "2" km gives 2000 + 99 = 2099 m; "2" mi
        // gives 3218.68 + 159.32 ≈ 3378 m. This roughly matches the band that
        // roundOfDistanceAndValidate still accepts beyond the radius.
        val radiusInMeters = unitRadius.toDoubleOrNull()?.times(unitToMeters)?.let { it + unitToMeters * 0.099 }

        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - checkAndAddAdjustLocationRestrictedRadius radiusInMeters -> $radiusInMeters --->")
        existingLocation?.let {

            // A non-numeric radius string yields null here, and the circle is skipped.
            if (radiusInMeters != null){
                // The shape is stored in the field so the framing helpers can read its outline
                // coordinates later.
                restrictedCircleShape = ZMapsShape("geo_bound_adjustLoc",it.latitude,it.longitude,radiusInMeters)
                restrictedCircleShape.strokeWidth = 1F
                // Stroke and fill use the same colour.
                restrictedCircleShape.isFill = true
                restrictedCircleShape.strokeColor = RouteIQApp.getAppGlobalInstance().getColor(R.color.riqNearMeBoundsColor)
                restrictedCircleShape.fillColor = RouteIQApp.getAppGlobalInstance().getColor(R.color.riqNearMeBoundsColor)
                restrictedCircleShape.opacity = 1

                // The second argument is false, as in the marker calls on this map.
                this.zmapMap.addShape(restrictedCircleShape, false)
            }else
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - checkAndAddAdjustLocationRestrictedRadius radiusInMeters is null --->")

        } ?: run {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - checkAndAddAdjustLocationRestrictedRadius existingLocation is null --->")
        }

    }

    /**
     * Each lifecycle method forwards to the map view only when zmapMap was assigned, because map
     * construction may have thrown in initMapViews.
     */
    override fun onResume() {
        super.onResume()

        // getZMapview may still return null after the map exists, so it is checked as well.
        if (this::zmapMap.isInitialized && zmapMap.getZMapview() != null) {
            zmapMap.getZMapview()?.onResume()
        }
    }

    /**
     * Starts the map view's rendering alongside the activity.
     */
    override fun onStart() {
        super.onStart()

        if (this::zmapMap.isInitialized) {
            zmapMap.getZMapview()?.onStart()
        }
    }

    /**
     * Stops the map view after the activity stops.
     */
    override fun onStop() {
        super.onStop()

        if (this::zmapMap.isInitialized) {
            zmapMap.zMapview?.onStop()
        }
    }

    /**
     * Pauses the map view after the activity pauses.
     */
    override fun onPause() {
        super.onPause()

        if (this::zmapMap.isInitialized) {
            zmapMap.zMapview?.onPause()
        }
    }

    /**
     * Lets the map view release its resources when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (this::zmapMap.isInitialized) {
            zmapMap.zMapview?.onDestroy()
        }
    }

    /**
     * Passes low-memory signals on to the map view.
     */
    override fun onLowMemory() {
        super.onLowMemory()

        if (this::zmapMap.isInitialized) {
            zmapMap.zMapview?.onLowMemory()
        }
    }

    /**
     * SDK callback for an asynchronous load failure after loadMap; the error code is included in
     * the analytics event.
     */
    override fun onMapLoadFailed(exception: Exception?, errorCode: ZMapsErrorCode?) {
        AppticsUtil.addEvent("MAP_LOAD_NOT_SUPPORTED", JSONObject().apply {
            put("event_name", "onMapLoadFailed")
            put("file", TAG)
            put("exception", exception?.message)
            put("errorCode",errorCode)

        })
        handleMapFailure("onMapLoadFailed", exception, errorCode)
    }

    /**
     * All map failures end here. MapCrashFallbackUtil receives the non-null action buttons to act
     * on, along with a block that hides the progress bar and map frame and replaces the toolbar
     * description with the map-not-supported text.
     */
    private fun handleMapFailure(stage: String, exception: Throwable?, errorCode: ZMapsErrorCode?) {
        MapCrashFallbackUtil.handleMapFailure(
            this,
            TAG,
            stage,
            exception,
            errorCode,
            listOfNotNull(
                currentLocationBtn,
                prevLocationBtn,
                confirmLocationBtn
            )
        ) {
            // The guard keeps this from throwing if failure handling runs before progressBar has
            // been bound.
            if (::progressBar.isInitialized) {
                progressBar.visibility = View.GONE
            }
            // The map frame may be missing from the layout; the safe call then does nothing.
            findViewById<View>(R.id.map_frame)?.visibility = View.GONE
            // The description view doubles as the error message area.
            toolbarDescTextView?.text = RIQStringsConstants.getInstance().MAP_NOT_SUPPORTED
        }
    }

    /**
     * Picker callback on every pin move. It records the position, tints the confirm button by
     * validity, and then runs the camera-idle bound check so the distance line is updated too.
     */
    override fun onLocationPickerPositionChanged(location: Location?, zMapsAddress: ZMapsAddress?) {
        // Stored even when null or (0,0); the confirm handler rejects such values later.
        pickedLocation = location
        // The picker can report (0,0) before it has a real position, so that case disables the
        // button without running a bound check.
        if (location?.latitude == 0.0 && location?.longitude == 0.0){
            enableOrDisableConfirmBtn(false)
        }else if(isNewLocationOutOfBounds()){
            // Out of bound
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - onLocationPickerPositionChanged  location out of bounds A -> ${isNewLocationOutOfBounds()}  --->")
            // Out of bounds: the button is greyed, although taps are still re-validated on
            // confirm.
            enableOrDisableConfirmBtn(false)
        }else{
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - onLocationPickerPositionChanged  location out of bounds B -> ${isNewLocationOutOfBounds()}  --->")
            // This is also the branch for a null location, because the (0,0) test above is false
            // for null and the bound check does not read location.
            enableOrDisableConfirmBtn(true)
        }
        // Calling this directly matters for programmatic picker moves (such as
        // moveLocationPickerTo) as well as drags; with a bound configured it re-tints the button
        // and may draw the line.
        this.onCameraIdle(zmapMap)
    }

    /** Enable[true] or disable color change for current location button */
    private fun updateColorLocationButtonColor(enable:Boolean){
        // True means a usable fix (primary colour); false means mock or failure (dark grey).
        when(enable){
            true -> {
                // Navy Blue
                currentLocationBtn?.setColorFilter(applicationContext.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            else -> {
                //Dark Grey
                currentLocationBtn?.setColorFilter(applicationContext.getColor(R.color.riqGreyDarkText), android.graphics.PorterDuff.Mode.SRC_IN)
            }
        }
        // The background is always reset to white, so only the icon tint carries the state.
        currentLocationBtn?.backgroundTintList = ColorStateList.valueOf(applicationContext.getColor(R.color.white))
    }

    /**
     * Reached when location services are off, from getCurrentLocationHandler.
     */
    fun showGpsLocationProviderDialog() {
        RouteIQLogger.log(0, TAG, "showGpsLocationProviderDialog()-----checkLocationProvider   --> show alert")
        // The dialog utility asks the system to turn on accurate location; the activity is passed
        // as context.
        RIQAlertDialogUtil.getInstance(this).requestGoogleLocationAccuracy(this)
    }

    /**
     * Positive answer of the update dialog. In GPS mode it returns the device fix, otherwise the
     * picker position. A star marker is dropped there, and the coordinates are returned rounded to
     * six decimals, as in the direct-confirm path.
     */
    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        // The chosen Location doubles as the value written to the result intent.
        var updateMarker = if(isAdjustLocationToGPS && newCurrentLocation != null){
            zmapMap.addMarker(ZMarker(Constants.RIQ_FAV_PLACE_MARKER_ID, newCurrentLocation?.latitude!!, newCurrentLocation?.longitude!!).apply {
                setIcon(R.drawable.rq_fav_place_star,ZMarker.ZMarkerIconType.Drawable)
                markerSize = resources.getDimension(R.dimen._30sdp).toInt()
            })
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK,"<--- $TAG - onPositiveBtnClick  if isAdjustLocationToGPS true --->")
            newCurrentLocation
        }else if (!isAdjustLocationToGPS && pickedLocation != null){
            zmapMap.addMarker(ZMarker(Constants.RIQ_FAV_PLACE_MARKER_ID, pickedLocation?.latitude!!, pickedLocation?.longitude!!).apply {
                setIcon(R.drawable.rq_fav_place_star,ZMarker.ZMarkerIconType.Drawable)
                markerSize = resources.getDimension(R.dimen._30sdp).toInt()
            })
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK,"<--- $TAG - onPositiveBtnClick else --->")
            pickedLocation
        }else {
            null
        }
        // Uses the same LAT and LON keys and the same Locale.US six-decimal rounding as the
        // non-listing confirm path.
        val resultIntent = Intent()

        // Example: 51.50735091 is formatted as "51.507351" and read back as 51.507351.
        var locationLat = String.format(Locale.US,"%.6f", updateMarker?.latitude).toDouble()
        var locationLon = String.format(Locale.US,"%.6f",updateMarker?.longitude ?: null).toDouble()
        resultIntent.putExtra(Constants.LAT,locationLat)
        resultIntent.putExtra(Constants.LON,locationLon)

        // RESULT_OK, followed by finish, hands control back to the caller.
        setResult(Activity.RESULT_OK, resultIntent)
        finish()

    }

    /**
     * Cancel only logs; the activity stays open so the user can pick again.
     */
    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK,"<--- $TAG - negative button clicked --->")
    }

     /**
      * Great-circle distance using the haversine formula with a mean Earth radius of 6,371,000 m.
      * Example: a 0.01° latitude difference on the same meridian gives about 1112 m.
      */
     private fun haversineDistanceInMeters(fromLat: Double, fromLon: Double, toLat: Double, toLon: Double): Double {
        // The local name R shadows the resource class inside this function only.
        val R = 6371000.0 // Earth radius in meters
        val lat1 = Math.toRadians(fromLat)
        val lat2 = Math.toRadians(toLat)
        val dLat = Math.toRadians(toLat - fromLat)
        val dLon = Math.toRadians(toLon - fromLon)
        // a is the squared half-chord between the points and stays in the range 0..1.
        val a = sin(dLat / 2.0).pow(2.0) + cos(lat1) * cos(lat2) * sin(dLon / 2.0).pow(2.0)
        // c is the central angle in radians; atan2 keeps it accurate for both very close and
        // nearly opposite points.
        val c = 2.0 * atan2(sqrt(a), sqrt(1 - a))
        return R * c
    }
    /**
     * Second chance for a point just outside the radius. The distance converted to the near-me
     * unit passes if its decimal text starts with the radius's text. Example: radius "5" becomes
     * "5.0"; 5040 m gives "5.04", which passes, while 5200 m gives "5.2", which fails.
     */
    private fun roundOfDistanceAndValidate(distance: Double): Boolean {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - roundOfDistanceAndValidate called, distance=$distance, nearMeUnit=${MainActivity.nearMeUnit} --->")
        // The radius string is chosen by the near-me unit; with no parsable value the point
        // passes, via the final return true.
        val restrictedRadius = if (
            MainActivity.nearMeUnit == Constants.MILE
        )
            geoBoundRadiusMile?.toDoubleOrNull()
        else geoBoundRadiusKM?.toDoubleOrNull()
        if (restrictedRadius != null) {
            // The distance in the user's unit, as Double.toString text, for the prefix comparison.
            val distanceAsString = if(MainActivity.nearMeUnit == Constants.MILE) {
                (distance / (1609.34)).toString()
            } else
                (distance / (1000)).toString()

            // A whole-number radius always prints as "N.0", so this accepts distances up to just
            // under N.1 units; for example "2.099" passes and "2.1" fails.
            val equalDistance = distanceAsString.startsWith(restrictedRadius.toString())
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - roundOfDistanceAndValidate distanceAsString=$distanceAsString, restrictedRadius=$restrictedRadius equalDistance=$equalDistance --->")
            return equalDistance
        }
        // Without a configured radius there is nothing to exceed.
        return true
    }
    /**
     * Label for the distance line. The metre distance is rounded up and then shown in the user's
     * unit with at most three decimals and no trailing zeros; for example 5234.2 m becomes "5.235"
     * plus the KM text, and 5000 m becomes "5".
     */
    private fun getDistanceString(fromLoc:Location,toLoc:Location):String{
        val distanceInMeters = haversineDistanceInMeters(fromLoc.latitude,fromLoc.longitude,toLoc.latitude,toLoc.longitude)
        // Rounds up to whole metres so that the label matches the ceil applied in
        // isNewLocationOutOfBounds.
        val distanceInMetersOrMiles = ceil(distanceInMeters)
        val unit = if (MainActivity.nearMeUnit == Constants.MILE) RIQStringsConstants.getInstance().MI else RIQStringsConstants.getInstance().KM
        var unitToMeters = if (MainActivity.nearMeUnit == Constants.MILE) 1609.34 else 1000.0
        // Locale.US keeps '.' as the separator so the trimming works. "5.000" first loses its
        // zeros to give "5.", then the dot to give "5".
        val distanceStr = String.format(Locale.US,"%.3f",distanceInMetersOrMiles / unitToMeters).trimEnd('0').trimEnd('.') + " ${unit}"
        return distanceStr
    }
    /**
     * Brings the old pin into view for the picker (non-GPS) flow. With a restricted circle it
     * frames the circle outline plus the pin; otherwise it animates to the pin. It does nothing
     * when the pin is already visible.
     */
    private fun showPrevLocationOnMap() {
        RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG - showPrevLocationOnMap called, _prevLocationIsVisible=$_prevLocationIsVisible, existingLocation=$existingLocation --->")
        // _prevLocationIsVisible is kept current by checkForPrevLocationShownOnMap on every camera
        // move.
        if(!_prevLocationIsVisible && existingLocation != null){
            // The circle is framed only if checkAndAddAdjustLocationRestrictedRadius actually
            // created it.
            if(geoBoundRestricted && this::restrictedCircleShape.isInitialized){
                // The outline points come from the shape, and the old pin is appended before
                // framing.
                var coordinateArray = restrictedCircleShape.asCoordinatesArray
                existingLocation?.let {
                    coordinateArray.add(it)
                }
                RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG - showPrevLocationOnMap geoBoundRestricted=true, fitToCoordinates called --->")
                // Horizontal padding uses padding_pixeled_big and vertical padding uses
                // padding_criteria_page_height, the same as the other framing calls.
                val padding = BoundingBoxPadding(
                    resources.getDimension(R.dimen.padding_pixeled_big).toInt(),
                    resources.getDimension(R.dimen.padding_criteria_page_height).toInt(),
                    resources.getDimension(R.dimen.padding_pixeled_big).toInt(),
                    resources.getDimension(R.dimen.padding_criteria_page_height).toInt()
                )
                // One-second animation so the whole allowed area and the pin end up on screen.
                zmapMap.fitToCoordinates(coordinateArray, padding, CustomAnimation(1000))
            }
            else{
                RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG - showPrevLocationOnMap geoBoundRestricted=false, animateToCenter called lat=${existingLocation!!.latitude}, lon=${existingLocation!!.longitude} --->")
                // The 500 ms centre animation at the default zoom is the fallback when there is no
                // circle.
                zmapMap.animateToCenter(existingLocation!!.latitude,existingLocation!!.longitude, Constants.DEFAULT_MAP_ZOOM, CustomAnimation(500))
            }
        }else{
            RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG - showPrevLocationOnMap skipped, prevLocation already visible or existingLocation is null --->")
        }
    }
     /**
      * GPS-mode version of the prev-location action. It frames the old pin and the current fix,
      * plus the circle outline when one exists, and needs both locations.
      */
     private fun fitPrevLocationAndCurrentLocation() {
        RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG - fitPrevLocationAndCurrentLocation called, _prevLocationIsVisible=$_prevLocationIsVisible, existingLocation=$existingLocation, newCurrentLocation=$newCurrentLocation --->")
        // In GPS mode _prevLocationIsVisible is only ever set false (in onCameraMoveStarted), so
        // the check passes whenever both locations exist.
        if (!_prevLocationIsVisible && existingLocation != null && newCurrentLocation != null) {

            var coordinateArray: MutableList<Location>
            // The circle outline is included so the framing shows the full allowed area around
            // both points.
            if(geoBoundRestricted && this::restrictedCircleShape.isInitialized){
                coordinateArray = restrictedCircleShape.asCoordinatesArray
                coordinateArray.add(existingLocation!!)
                coordinateArray.add(newCurrentLocation!!)
            }
            else{
                // Without a circle, only the two points are framed.
                coordinateArray = arrayListOf(existingLocation!!,newCurrentLocation!!)
            }

            RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG - fitPrevLocationAndCurrentLocation fitToCoordinates called with ${coordinateArray.size} coordinates --->")
            val padding = BoundingBoxPadding(
                resources.getDimension(R.dimen.padding_pixeled_big).toInt(),
                resources.getDimension(R.dimen.padding_criteria_page_height).toInt(),
                resources.getDimension(R.dimen.padding_pixeled_big).toInt(),
                resources.getDimension(R.dimen.padding_criteria_page_height).toInt()
            )
            // fitToCoordinates picks the camera that contains every listed point within the
            // padding.
            zmapMap.fitToCoordinates(
                coordinateArray,
                padding,
                CustomAnimation(1000)
            )
        }else{
            RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG - fitPrevLocationAndCurrentLocation skipped, prevLocation already visible or location data missing --->")
        }
    }
    /**
     * Gatekeeper for every current-location fetch. It checks in order for location services being
     * off (prompt), permission missing (request), and otherwise stores the zoom flag and starts
     * the fetch.
     */
    fun getCurrentLocationHandler(zoomToCurrentLocation:Boolean){
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - getCurrentLocationHandler called   --->")

        when {
            // Services are checked first, so a permission request is not shown while location is
            // off entirely.
            !AppUtil.isLocationServiceEnabled(this) -> {
                showGpsLocationProviderDialog()
            }
            // Only fine location is requested; the answer comes back in
            // onRequestPermissionsResult.
            !AppUtil.checkLocationPermissions(this) -> {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
            }
            else -> {
                // Stored only when a fetch actually starts, for handleAdjustLocationToGPS to read
                // when the fix arrives.
                this.zoomToCurrentLocation = zoomToCurrentLocation
                showCurrentLocationMarker()
            }
        }
    }

    /**
     * Retries the fetch after a permission answer; the request code is not compared.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - onRequestPermissionsResult -->")
        // Only the first grant entry is checked, which matches the single permission requested. A
        // grant re-enters the handler with zoom off.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCurrentLocationHandler(false)
        } else {
            // On denial, or an empty result such as a cancelled request, the user is sent towards
            // the system settings.
            RIQAlertDialogUtil().openSettingsToAskPermission(this, RIQStringsConstants.getInstance().LOCATION_SERVICE_DISABLED, RIQStringsConstants.getInstance().ENABLE_PRECISE_LOCATION)
        }
    }



    /**
     * Success path of the location fetch. It records the fix, restores the button colour, and
     * branches: GPS-adjust listing mode plots and frames markers and re-checks bounds, while other
     * modes move the blue current-location dot there.
     */
    fun onNewLocationAvailable(location: Location?) {
        RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG onNewLocationAvailable --->")
        // lateinit access: the progress bar is bound in initViews, which always runs first.
        progressBar.visibility = View.GONE

        location?.let {
            newCurrentLocation = it
            updateColorLocationButtonColor(true)
            // In GPS-adjust mode the fix itself is the candidate, so the confirm tint is refreshed
            // from the bound check; the check here passes no line flag, so any dashed line is
            // hidden.
            if(isAdjustLocationToGPS && isFromListing == true){
                handleAdjustLocationToGPS(newCurrentLocation!!)
                enableOrDisableConfirmBtn(!isNewLocationOutOfBounds())
                return
            }
            // Used in the picker, edit and default modes, where the fix only moves the camera and
            // does not become the result.
            addAndAnimateToCurrentLocation(newCurrentLocation!!)

        } ?: run {
            // A null location produces only a toast; the progress bar has already been hidden.
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().LOCATION_NOT_FOUND)
        }
    }

     /**
      * Plots the " You " marker and the orange existing marker, then either centres on the fix
      * (button tap) or frames every marker collected so far.
      */
     fun handleAdjustLocationToGPS(currentLocation: Location) {
        RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG addCurrentLocationMarkerWithLabel --->")
         // Add current location marker with 'You' label
         addCurrentLocationYouMarker(currentLocation)

         // Add existing location marker if available
         existingLocation?.let {
             addExistingMarker(it)
         }
         // The !! relies on zoomToCurrentLocation being non-null; it starts false and is only set
         // from a Boolean parameter.
         if (zoomToCurrentLocation!!) {
             zmapMap.animateToCenter(
                 newCurrentLocation!!.latitude,
                 newCurrentLocation!!.longitude,
                 Constants.DEFAULT_MAP_ZOOM,
                 CustomAnimation(500)
             )
             return
         }

         // zMarkerArrayList keeps growing across fixes, but framing all of its entries still
         // covers the current fix and the old pin.
         if (zMarkerArrayList.isNotEmpty()) {
             // With two or more markers the camera fits them all, using the same padding as the
             // other framing helpers.
             if (zMarkerArrayList.size > 1) {
                 RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG addCurrentLocationMarkerWithLabel fitToMarkers called--->")
                 val padding = BoundingBoxPadding(
                     resources.getDimension(R.dimen.padding_pixeled_big).toInt(),
                     resources.getDimension(R.dimen.padding_criteria_page_height).toInt(),
                     resources.getDimension(R.dimen.padding_pixeled_big).toInt(),
                     resources.getDimension(R.dimen.padding_criteria_page_height).toInt()
                 )
                 // The one-second animation matches the other framing calls.
                 zmapMap.fitToMarkers(zMarkerArrayList, padding, CustomAnimation(1000))
             } else {
                 // If only one marker, just zoom to it
                 RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG addCurrentLocationMarkerWithLabel fit to location --->")
                 // A single marker is simply centred.
                 zmapMap.animateToCenter(
                     zMarkerArrayList[0].lat,
                     zMarkerArrayList[0].lon,
                     Constants.DEFAULT_MAP_ZOOM,
                     CustomAnimation(500)
                 )
             }
         }

    }

     /**
      * Adds the labelled " You " marker for GPS-adjust mode. It sits above the existing pin at
      * zIndex 3, and a reference is kept for later label changes and framing.
      */
     fun addCurrentLocationYouMarker( currentLocation: Location) {
        val currentLocationMarker = ZMarker(Constants.RIQ_CURRENT_LOCATION_YOU_MARKER_ID, currentLocation.latitude, currentLocation.longitude).apply {
            // The spaces around the text pad the label bubble; updateCurrentLocationWithDistance
            // restores the same text.
            snippet = " ${RIQStringsConstants.getInstance().YOU} "
            setIcon(R.drawable.checkin_fail_preview_location_icon, ZMarker.ZMarkerIconType.Drawable)
            markerSize = ((RouteIQApp.getAppGlobalInstance().resources.getDimension(R.dimen.start_end_marker_size_dimens)).toInt())
            markerLabelOptions = LabelOptions(snippet).apply {
                setTextColor(RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.white, null))
                setBgColor(RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.riqBlueHighlight, null))
            }
            zmapMap.addMarker(this, false)
            // zIndex is set on the native Google Maps marker, since the wrapper sets none here.
            // Order across this class: You at 3, the blue dot at 4, the distance label at 5.
            mapUtil.getMarker(Constants.RIQ_CURRENT_LOCATION_YOU_MARKER_ID)?.let {
                (it.nativeMarker as Marker).zIndex = 3f
            }

        }
        // Each call appends another entry to zMarkerArrayList.
        currentLocationMarker.let {
            this@RIQLocationPickerActivity.currentLocationMarker = it
            this@RIQLocationPickerActivity.zMarkerArrayList.add(it)
        }

    }

    /**
     * Adds the orange "existing coordinates" marker and records it for framing. It skips
     * coordinates where either value is exactly 0.0, for example (12.9, 0.0).
     */
    fun addExistingMarker(existingLocation: Location) {
        // A zero component is treated as an unset coordinate.
        if (existingLocation.latitude == 0.0) return
        if (existingLocation.longitude == 0.0) return
        val existingLocationMarker = ZMarker(Constants.RIQ_EXISTING_MARKER_ID, existingLocation.latitude, existingLocation.longitude)
        ZCrmUtils.getDealLabelOptions(existingLocationMarker, " ${RIQStringsConstants.getInstance().EXISTING_COORDINATES} ", RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.white, null), RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.riq_orange_color, null), R.drawable.rq_def_marker_orange)
        zmapMap.addMarker(existingLocationMarker, false)
        // Stored so handleAdjustLocationToGPS can fit it together with the current fix.
        zMarkerArrayList.add(existingLocationMarker)
    }

     /**
      * Replaces the blue current-location dot and centres the camera on it; used outside
      * GPS-adjust mode.
      */
     fun addAndAnimateToCurrentLocation(currentLocation: Location) {
        RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(),"<--- $TAG addCurrentLocationMarkerAndAnimateToCenter --->")
        // Removing by ID first keeps a single dot on the map across repeated fixes.
        zmapMap.removeMarker(Constants.RIQ_CURRENT_LOCATION_ID)
        zmapMap.addMarker(ZMarker(Constants.RIQ_CURRENT_LOCATION_ID, currentLocation.latitude, currentLocation.longitude).apply {
            setIcon(R.drawable.zm_current_location_marker,ZMarker.ZMarkerIconType.Drawable)
        })
        // zIndex 4 puts the dot above the " You " marker and below the distance label.
        mapUtil.getMarker(Constants.RIQ_CURRENT_LOCATION_ID)?.let { (it.nativeMarker as Marker).zIndex = 4f }
        this.zmapMap.animateToCenter(
            currentLocation.latitude,
            currentLocation.longitude,
            Constants.DEFAULT_MAP_ZOOM,
            CustomAnimation(500)
        )
    }

    /**
     * Starts an asynchronous fetch and routes the outcome. A mock fix goes to
     * onMockLocationsDetected, a real one to onNewLocationAvailable, and a null to onError.
     */
    private fun showCurrentLocationMarker() {
        RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(),"<--- $TAG showCurrentLocationMarker - getCurrentLocation--->")
        // The utility's name suggests it assumes permission was already granted, which
        // getCurrentLocationHandler checks before calling.
        CurrentLocationUtil.getCurrentLocationAfterPermissionCheck(this) { location ->
            if (location != null) {
                // Mock fixes are rejected and never stored in newCurrentLocation.
                if (CurrentLocationUtil.isMock(location)) {
                    onMockLocationsDetected(location)
                } else {
                    this@RIQLocationPickerActivity.onNewLocationAvailable(location)
                }
            } else {
                this@RIQLocationPickerActivity.onError("Failed to get Location")
            }
        }
        // The spinner is shown after the request is registered; each callback branch hides it
        // again.
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Rejects a mock fix. The location button turns grey and the user is warned, while
     * newCurrentLocation is left unchanged.
     */
    fun onMockLocationsDetected(location: Location?) {
        RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(),"<--- $TAG - Mock locations detected : $location --->")
        progressBar.visibility = View.GONE
        updateColorLocationButtonColor(false)
        // The confirm tint is restored so the user can still confirm a picker position.
        enableOrDisableConfirmBtn(true)
        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().MOCK_LOCATION_DETECTED_DESC)
    }

    /**
     * Failure path of the location fetch, with the same UI reset as the mock case but without a
     * toast.
     */
    fun onError(message: String?) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION,"<--- $TAG - current location fetch error: $message --->")
        progressBar.visibility = View.GONE
        updateColorLocationButtonColor(false)
        // Turns the confirm tint back to active regardless of any bound state.
        enableOrDisableConfirmBtn(true)
    }

    /**
     * Visual state only: the primary tint means confirmable and the grey route-background tint
     * means not; clicks are never blocked here.
     */
    private fun enableOrDisableConfirmBtn(enable: Boolean) {
        if (enable) {
            confirmLocationBtn?.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        } else {
            confirmLocationBtn?.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.createRoutebgColor))
        }
    }
    /**
     * True when the candidate lies beyond the allowed radius around existingLocation. The
     * candidate is the GPS fix in GPS mode and the picker's map centre otherwise. As a side effect
     * it shows the dashed line when showLine is true and the point is outside, and hides it in
     * every other case.
     */
    private fun isNewLocationOutOfBounds(showLine:Boolean = false): Boolean {
        // No restriction or no old pin means everything counts as inside.
        if (!geoBoundRestricted || existingLocation == null) {
            return false
        }

        // The GPS fix is used in GPS mode because the picker is never initialised there.
        val toCoordinate = when {
            isAdjustLocationToGPS -> {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - isNewLocationOutOfBounds using newCurrentLocation (GPS mode) --->")
                newCurrentLocation
            }
            else -> {
                // The centre is read from the picker, not from pickedLocation, so the check
                // reflects the camera even between picker callbacks.
                val mapCenterCoordinate = zmapMap.mapCenterForLocationPicker
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - isNewLocationOutOfBounds using mapCenter lat=${mapCenterCoordinate.latitude}, lon=${mapCenterCoordinate.longitude} --->")
                Location("").apply {
                    latitude = mapCenterCoordinate.latitude
                    longitude = mapCenterCoordinate.longitude
                }
            }
        }

        // Before the first GPS fix nothing can be measured, so the point counts as inside.
        if (toCoordinate == null) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - isNewLocationOutOfBounds toCoordinate is null, returning false --->")
            return false
        }


        // Non-null here, because the early return above tested it.
        val fromCoordinate = existingLocation!!
        // Rounded up to whole metres, so a point 4999.2 m away counts as 5000 m.
        val distanceInMeters = ceil(
            haversineDistanceInMeters(
                fromCoordinate.latitude,
                fromCoordinate.longitude,
                toCoordinate.latitude,
                toCoordinate.longitude
            )
        )


        // The comparison is done in kilometres whatever the display unit is.
        val actualDistanceKM = distanceInMeters / 1000
        // The km setting wins when it parses. Otherwise miles are converted, so "3" mi becomes
        // 4.82802 km; when neither parses the result is null, which means unlimited.
        val radiusInkm = geoBoundRadiusKM?.toDoubleOrNull()
            ?: geoBoundRadiusMile?.toDoubleOrNull()?.times(1.60934)  // Convert miles to kilometers

        // Strictly less than; a point exactly on the radius goes on to the rounding check.
        var isLocationWithinBound = radiusInkm == null || actualDistanceKM < radiusInkm
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - isNewLocationOutOfBounds distanceInPrefUnit=$actualDistanceKM, radiusKM=$radiusInkm, withinBound=$isLocationWithinBound --->")
        // Points just past the radius get a second, text-based check in the user's unit; see
        // roundOfDistanceAndValidate.
        if (!isLocationWithinBound) {
            isLocationWithinBound = roundOfDistanceAndValidate(distanceInMeters)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - isNewLocationOutOfBounds after roundOfDistanceAndValidate withinBound=$isLocationWithinBound --->")
        }

        // Every call updates the line state, so calls without showLine (such as
        // onNewLocationAvailable) hide an existing line.
        if(!isLocationWithinBound && showLine)
            showDistanceWithLine(true,toCoordinate)
        else showDistanceWithLine(false)

        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - isNewLocationOutOfBounds  lat ${toCoordinate?.latitude} , lon ${toCoordinate?.longitude} , withinBound $isLocationWithinBound --->")
        // The result is inverted: true means outside.
        return !isLocationWithinBound   // True when the location is outside the boundary
    }

     /**
      * Toggles the dashed line and its distance label together, from the old pin to the given
      * point. Requests that match distanceLineShown return at once, so the existing line stays
      * until a hide request.
      */
     private fun showDistanceWithLine(show:Boolean,coordinate:Location? = null){
        // Calling repeatedly with the same flag does nothing.
        if (distanceLineShown == show)
            return
        distanceLineShown = show

        // The line is drawn only when there is a point to draw to; otherwise the else branch
        // clears everything.
        if (show && existingLocation != null && coordinate != null){
            // Removes any stale line before a new one is added, so at most one line exists.
            distanceLine?.remove()
            addPolyline(existingLocation!!,coordinate)
            showCenterPinWithDistance(true,coordinate,getDistanceString(existingLocation!!,coordinate))

        }
        else{
            // Clearing the reference lets a later show start from nothing.
            distanceLine?.remove()
            distanceLine = null
            showCenterPinWithDistance(false)
        }
    }

    /**
     * Draws a red dashed straight line between two points directly on the native Google map and
     * keeps it in distanceLine for later removal.
     */
    fun addPolyline(locationFrom: Location, locationTo: Location) {
        val routeUtil = RIQPolylineUtil()
        val origin = LatLng(locationFrom.latitude, locationFrom.longitude)
        val destination = LatLng(locationTo.latitude, locationTo.longitude)
        // The intermediate points come from RIQPolylineUtil for the straight segment between
        // origin and destination.
        val points = routeUtil.getStraightLineCoordinates(origin, destination)

        // Dashes and gaps of 20 px each.
        val pattern = mutableListOf(Dash(20f), Gap(20f))

        val polylineOptions = PolylineOptions()
            .addAll(points)
            .width(7f)
            .color(Color.RED)
            .pattern(pattern)
        // Goes through the native GoogleMap rather than the wrapper, so the result is a Polyline
        // that can be removed directly; this cast assumes the Google map backend.
        distanceLine = ((zmapMap.mapObject as com.zoho.maps.gmaps_sdk.ZMap).gMap.addPolyline(polylineOptions))
    }

    /**
     * Shows or hides the distance label. Outside GPS mode it is a red label marker at the
     * out-of-bounds point; in GPS mode the " You " marker's label is rewritten instead.
     */
    private fun showCenterPinWithDistance(show:Boolean, coordinate:Location? = null, distance:String? = null){
        if (show && coordinate != null){
            // In GPS mode the fix already has a marker, so that marker's label carries the
            // distance.
            if (isAdjustLocationToGPS){ // Show the distance on the current location label instead
                updateCurrentLocationWithDistance(distance)
                return
            }

            // The marker ID is fixed, so adding again targets the same label marker.
            zmapMap.addMarker(ZMarker(
                CENTER_PIN_DISTANCE_MARKER_ID,
                coordinate.latitude,
                coordinate.longitude
            ).apply {
                snippet = distance ?: ""
                // The empty icon leaves only the red label bubble visible at the map centre.
                setIcon(R.drawable.riq_empty_icon, ZMarker.ZMarkerIconType.Drawable)
                markerLabelOptions = LabelOptions(snippet).apply {
                    setTextColor(RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.white,null))
                    setBgColor(RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.riq_red_color,null))
                }
            },false)
            // zIndex 5 keeps the distance label above every other marker here.
            mapUtil.getMarker(CENTER_PIN_DISTANCE_MARKER_ID)?.let {
                (it.nativeMarker as Marker).zIndex = 5f
            }
        }
        else{
            // Hiding in GPS mode puts back the blue " You " label.
            if (isAdjustLocationToGPS){
                updateCurrentLocationWithDistance()
                return
            }
            // Removal by ID; nothing happens if the label was never added.
            zmapMap.removeMarker(CENTER_PIN_DISTANCE_MARKER_ID)
        }
    }



    /**
     * Relabels the " You " marker. A distance gives a red bubble with that text; null gives the
     * default blue " You " bubble. There is no effect when the marker has not been created yet.
     */
    private fun updateCurrentLocationWithDistance(distance:String? = null) {
        // currentLocationMarker is set only after the first GPS-mode fix.
        currentLocationMarker?.apply {
            // The same marker object is reused, so its position stays at the fix.
            markerLabelOptions = LabelOptions(distance ?: " ${RIQStringsConstants.getInstance().YOU} ").apply {
                distance?.let {
                    setTextColor(RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.white,null))
                    setBgColor(RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.riq_red_color,null))
                }?:let {
                    setTextColor(RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.white,null))
                    setBgColor(RouteIQApp.getAppGlobalInstance().resources.getColor(R.color.riqBlueHighlight,null))
                }
            }
            // Pushes the new label options to the map for the existing marker.
            zmapMap.updateMarker(this, false)
        }
    }


    /**
     * After the camera settles, the confirm tint and the distance line are recomputed. This only
     * happens when a bound is active and there is an old pin.
     */
    override fun onCameraIdle(zMap: ZMap?) {
        if (geoBoundRestricted && existingLocation != null){
            // Passing true lets the check draw the line to the offending point.
            enableOrDisableConfirmBtn(!isNewLocationOutOfBounds(true))
        }
    }

    /**
     * Called continuously while the camera moves. In picker mode it hides the distance line, which
     * onCameraIdle may redraw, and it keeps the prev-location button state in sync.
     */
    override fun onCameraMove(zMap: ZMap?) {
        // In GPS mode the line ends at the fix, not at the camera centre, so moving the camera
        // leaves it alone.
        if (cameraMoveBegin && !isAdjustLocationToGPS){
            showDistanceWithLine(false) // No line remove center pin distance
        }
        // Recomputes whether the old pin is on screen during the move.
        checkForPrevLocationShownOnMap()
    }

    /**
     * Marks that a user or programmatic move has begun and, in GPS mode, re-enables the
     * prev-location button.
     */
    override fun onCameraMoveStarted(zMap: ZMap?) {
        cameraMoveBegin = true
        // checkForPrevLocationShownOnMap skips GPS mode, so this is the only place that resets the
        // flag there.
        if (isAdjustLocationToGPS && existingLocation != null){
            _prevLocationIsVisible = false
        }
    }

    /**
     * Nothing to undo when a camera move is cancelled.
     */
    override fun onCameraMoveCancelled(zMap: ZMap?) {
    }

     /**
      * Set in onCameraMoveStarted; onCameraMove removes the distance line only after this is true.
      */
     private var cameraMoveBegin = false

    /**
     * Both prev-location actions return early while this is true, and the setter recolours the
     * button on every assignment.
     */
    private var _prevLocationIsVisible = false
        set(value) {
            field = value
            // Keeps the button tint in step with the flag.
            updatePrevLocationButtonStyle(value)
        }

    /**
     * Picker mode only: it sets _prevLocationIsVisible from whether the old pin lies inside the
     * map's current visible bounds.
     */
    private fun checkForPrevLocationShownOnMap() {
        RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG - checkForPrevLocationShownOnMap called, isAdjustLocationToGPS=$isAdjustLocationToGPS --->")
        // GPS mode manages the flag in onCameraMoveStarted instead.
        if (!isAdjustLocationToGPS) {
            existingLocation?.let {
                val latLng = LatLng(it.latitude, it.longitude)
                // Reads the native Google map projection; latLngBounds.contains tests whether the
                // pin lies inside the rectangle on screen.
                val contains = (zmapMap.mapObject as com.zoho.maps.gmaps_sdk.ZMap).gMap.projection.visibleRegion.latLngBounds.contains(latLng)
                RouteIQLogger.log(0, RouteIQLogger.getRIQ_APP_FLOW(), "<--- $TAG - checkForPrevLocationShownOnMap existingLocation visibleOnMap=$contains --->")
                _prevLocationIsVisible = contains
            }
        }
    }
    /**
     * When the pin is on screen the icon gets the disabled CTA grey; otherwise it gets the dark
     * grey text colour.
     */
    private fun updatePrevLocationButtonStyle(visibleOnMap:Boolean){
        if (visibleOnMap){
            prevLocationBtn?.setColorFilter(applicationContext.getColor(R.color.riqGreyCTADisable), android.graphics.PorterDuff.Mode.SRC_IN)
        }else{
            prevLocationBtn?.setColorFilter(applicationContext.getColor(R.color.riqGreyDarkText), android.graphics.PorterDuff.Mode.SRC_IN)
        }
    }

     /** True if the activity was launched with [Constants.LOCATION_PICKER_MODE] = VIEW. */
     private fun isViewOnlyMode(): Boolean = locationPickerMode == Constants.LOCATION_PICKER_MODE_VIEW

     /** True if the activity was launched with [Constants.LOCATION_PICKER_MODE] = EDIT. */
     private fun isEditPinMode(): Boolean = locationPickerMode == Constants.LOCATION_PICKER_MODE_EDIT

     /** True once [zmapMap] has been assigned. */
     fun isZMapInitialized(): Boolean = ::zmapMap.isInitialized
}
