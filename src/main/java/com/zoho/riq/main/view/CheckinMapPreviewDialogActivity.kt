/*
 * Shows a dialog-style screen explaining why a check-in, check-out, route start or route end was
 * refused, with a map of the user's position against the allowed radius around the target.
 * onCreate reads both coordinates and the failure kind from the intent extras. It works out the
 * actual distance and the allowed radius in the user's distance unit and fills the title and a
 * description that highlights the two distance strings. It also creates and loads the map.
 * onMapReady then draws two markers, the radius circle and a dashed line, fits the camera and
 * applies the saved map style. Map errors go through handleMapFailure, and the lifecycle overrides
 * forward to the map view only once zmapMap has been assigned.
 */
package com.zoho.riq.main.view

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.zoho.maps.gmaps_sdk.ZMap.GMapStyle
import com.zoho.maps.zmaps_bean.ZMapsErrorCode
import com.zoho.maps.zmaps_bean.model.LabelOptions
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.databinding.ActivityCheckinMapPreviewDialogBinding
import com.zoho.riq.routes.routeUtil.CommonUtil
import com.zoho.riq.routes.routeUtil.RIQPolylineUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.MapCrashFallbackUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.util.Arrays
import org.json.JSONObject
import com.zoho.maps.gmaps_sdk.ZMap as GMapZMap

class CheckinMapPreviewDialogActivity : AppCompatActivity(), ZMapsCallback {

    /**
     * Assigned in onCreate; the lifecycle overrides check it with isZMapInitialized because
     * assignment is skipped if the ZMap constructor throws.
     */
    private lateinit var binding: ActivityCheckinMapPreviewDialogBinding
    /**
     * Created in onCreate and replaced by the instance handed to onMapReady; every drawing call
     * goes through it or its underlying Google map object.
     */
    private lateinit var zmapMap: ZMap
    val TAG: String = "CheckinMapPreviewDialogActivity"
    /**
     * Holds the failure-kind extra as text, so a missing extra becomes the string "null". That
     * value matches no branch below: the generic radius keys are used and longString stays empty.
     */
    var checkInOrCheckOutFailure = ""
    var recordName: String? = null
    var recordPosition: String? = null
    var recordType: String? = null
    /**
     * The latitude and longitude are overwritten from the extras in onCreate and default to 0.0
     * when an extra or the whole bundle is missing.
     */
    var currentLocation: Location? = Location("")
    var targetRecordLocation: Location? = Location("")
    private var mContext: Context? = null
    var actualDistanceString: String? = null
    var expectedDistanceString: String? = null
    /**
     * Fence radius in meters, set in onCreate and read with !! when the circle is drawn in
     * loadMarkerPolylineAndFenceCircle.
     */
    var radius: Double? = null
    var metric: String? = null
    /**
     * Full description text, built in onCreate from one of the failure templates; it stays empty
     * when the failure kind matches no branch.
     */
    var longString: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature has to be requested before setContentView, so this call must stay ahead
        // of it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityCheckinMapPreviewDialogBinding.inflate(layoutInflater)
        mContext = this
        setContentView(binding.root)
        EdgeToEdgeHelper.setUpEdgeToEdge(this, true)

        val extras = intent.extras
        recordName = extras?.getString(Constants.CHECKIN_RECORD_NAME_ARG)
        recordPosition = extras?.getString(Constants.CHECKIN_RECORD_POS_ARG)
        recordType = extras?.getString(Constants.CHECKIN_RECORD_TYPE)
        currentLocation?.latitude = extras?.getDouble(Constants.CHECKIN_CURRENT_LOCATION_LAT) ?: 0.0
        currentLocation?.longitude = extras?.getDouble(Constants.CHECKIN_CURRENT_LOCATION_LON) ?: 0.0
        targetRecordLocation?.latitude = extras?.getDouble(Constants.CHECKIN_STOP_LOCATION_LAT) ?: 0.0
        targetRecordLocation?.longitude = extras?.getDouble(Constants.CHECKIN_STOP_LOCATION_LON) ?: 0.0
        // Kotlin's toString on a null String? gives "null" rather than throwing.
        checkInOrCheckOutFailure = extras?.getString(Constants.CHECK_IN_OR_CHECK_OUT_FAILURE).toString()
        val isFallbackOrigin = extras?.getBoolean(Constants.CHECKIN_TARGET_IS_ORIGIN) ?: false
        val isFallbackDestination = extras?.getBoolean(Constants.CHECKIN_TARGET_IS_DESTINATION) ?: false

        try {
            zmapMap = ZMap(
                "mapview", this, RouteIQApp.zMapsSDK
            )
            // When a failure is forced, loadMap is not called, so the map is never asked to load
            // and the failure path runs at once.
            if (MapCrashFallbackUtil.shouldForceMapFailure()) {
                handleMapFailure(
                    "${TAG}onCreate_debugForcedFailure",
                    RuntimeException("Forced map-renderer failure for debug testing"),
                    null
                )
            } else {
                zmapMap.loadMap(this)
                // minZoom 2 stops the map from zooming out beyond that level.
                zmapMap.minZoom = 2f
            }
        } catch (e: Exception) {
            // Records the exception message for analytics before falling back. zmapMap may still
            // be unassigned here if the constructor threw.
            AppticsUtil.addEvent(
                "MAP_LOAD_NOT_SUPPORTED", JSONObject().apply {
                    put("event_name", "initMapViews")
                    put("file", TAG)
                    put("exception", e.message)
                }
            )
            handleMapFailure("${TAG}onCreate", e, null)
        }

        metric = SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)

        // Route start and route end failures each have their own radius preference key; check-in,
        // check-out and any other value use the generic key.
        val radiusParam = when (checkInOrCheckOutFailure) {
            Constants.ROUTE_START_FAILURE -> Constants.ROUTE_START_RADIUS_IN_KM_PKEY
            Constants.ROUTE_END_FAILURE -> Constants.ROUTE_END_RADIUS_IN_KM_PKEY
            else -> Constants.RADIUS_IN_KM_PKEY
        }

        val radiusParamForMiles = when (checkInOrCheckOutFailure) {
            Constants.ROUTE_START_FAILURE -> Constants.ROUTE_START_RADIUS_IN_MILE_PKEY
            Constants.ROUTE_END_FAILURE -> Constants.ROUTE_END_RADIUS_IN_MILE_PKEY

            else -> Constants.RADIUS_IN_MILE_PKEY
        }

        // Any unit other than km, including a missing preference, takes the miles branch below.
        if (metric != null && metric == Constants.km) {
            actualDistanceString = RIQPolylineUtil().getFormattedDistanceinText(
                RIQPolylineUtil().findDistanceinKM(
                    targetRecordLocation ,
                    currentLocation
                ), RIQStringsConstants.getInstance().KM
            )
            // The radius is turned into meters for the map circle. expectedDistanceString is the
            // same preference value formatted as display text.
            radius =
                RIQPolylineUtil().getRadiusinMeter(SharedPrefUtil.getString(radiusParam), RIQStringsConstants.getInstance().KM)
            expectedDistanceString =
                RIQPolylineUtil().getDistanceText(SharedPrefUtil.getString(radiusParam), RIQStringsConstants.getInstance().KM)
        } else {
            actualDistanceString = RIQPolylineUtil().getFormattedDistanceinText(
                RIQPolylineUtil().findDistanceinMiles(
                    targetRecordLocation,
                    currentLocation
                ), RIQStringsConstants.getInstance().MILES
            )
            radius =
                RIQPolylineUtil().getRadiusinMeter(SharedPrefUtil.getString(radiusParamForMiles), RIQStringsConstants.getInstance().MILES)
            expectedDistanceString =
                RIQPolylineUtil().getDistanceText(SharedPrefUtil.getString(radiusParamForMiles), RIQStringsConstants.getInstance().MILES)
        }

        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,
            "<--- $TAG - onCreate() - >$actualDistanceString, $expectedDistanceString , $radius --->"
        )

        // Non-null copies of the two distance strings, used to find the highlighted spans in
        // longString; a null source would become "null".
        val actualDistance = actualDistanceString.toString()
        val expectedDistance = expectedDistanceString.toString()
        // The two colors go to getMultipleCustomSpannableText in the same order as the two
        // distance strings.
        val redPartColor =
            RouteIQApp.appGlobalInstance!!.resources.getColor(R.color.riq_red_color, null)
        val grayPartColor =
            RouteIQApp.appGlobalInstance!!.resources.getColor(R.color.riq_green_color, null)
        // Within check-in failures the origin flag wins over the destination flag, and recordType
        // is only consulted when neither is set. For example, a selected record that is neither
        // origin nor destination gets CHECKIN_RECORD_FAIL_MESSAGE, and everything else falls to
        // CHECKIN_ROUTE_FAIL_MESSAGE.
        if (checkInOrCheckOutFailure == Constants.CHECK_IN_FAILURE) {
            longString = if (isFallbackOrigin) {
                RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().ORIGIN_CHECKIN_FAIL_MESSAGE,
                    arrayOf(actualDistanceString.toString(), expectedDistanceString.toString())
                )
            } else if (isFallbackDestination) {
                RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().DESTINATION_CHECKIN_FAIL_MESSAGE,
                    arrayOf(actualDistanceString.toString(), expectedDistanceString.toString())
                )
            } else if (recordType == Constants.RECORD_TYPE_SELECTED) {
                RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().CHECKIN_RECORD_FAIL_MESSAGE,
                    arrayOf(actualDistanceString.toString(), expectedDistanceString.toString())
                )
            } else {
                RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().CHECKIN_ROUTE_FAIL_MESSAGE,
                    arrayOf(actualDistanceString.toString(), expectedDistanceString.toString())
                )
            }
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,
                "<--- $TAG - onCreate() longString - >$longString --->"
            )
            // The title is only set inside a matched branch; otherwise it keeps whatever the
            // layout provides.
            binding.checkinPreviewTitleTv.text = RIQStringsConstants.getInstance().CHECKIN_RESTRICTED
        } else if (checkInOrCheckOutFailure == Constants.CHECK_OUT_FAILURE) {
            // Check-out failures use the same origin-then-destination precedence, with a single
            // stop message as the fallback and no recordType check.
            longString = if (isFallbackOrigin) {
                RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().ORIGIN_CHECKOUT_FAIL_MESSAGE,
                    arrayOf(actualDistanceString.toString(), expectedDistanceString.toString())
                )
            } else if (isFallbackDestination) {
                RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().DESTINATION_CHECKOUT_FAIL_MESSAGE,
                    arrayOf(actualDistanceString.toString(), expectedDistanceString.toString())
                )
            } else {
                RIQStringsConstants.getInstance().getMessage(
                    RIQStringsConstants.getInstance().CHECKOUT_STOP_FAIL_MESSAGE,
                    arrayOf(actualDistanceString.toString(), expectedDistanceString.toString())
                )
            }
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,
                "<--- $TAG - onCreate() longString - >$longString --->"
            )
            binding.checkinPreviewTitleTv.text = RIQStringsConstants.getInstance().CHECKOUT_RESTRICTED
        }
        else if (checkInOrCheckOutFailure == Constants.ROUTE_START_FAILURE) {
            // Route start and end failures each use one fixed template with the actual distance
            // first and the allowed distance second.
            longString = RIQStringsConstants.getInstance().getMessage(
                RIQStringsConstants.getInstance().ROUTE_START_FAIL_MESSAGE,
                arrayOf(actualDistanceString.toString(), expectedDistanceString.toString())
            )
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,
                "<--- $TAG - onCreate() longString - >$longString --->"
            )
            binding.checkinPreviewTitleTv.text = RIQStringsConstants.getInstance().ROUTE_START_RESTRICTED
        }
        else if (checkInOrCheckOutFailure == Constants.ROUTE_END_FAILURE) {
            longString = RIQStringsConstants.getInstance().getMessage(
                RIQStringsConstants.getInstance().ROUTE_END_FAIL_MESSAGE,
                arrayOf(actualDistanceString.toString(), expectedDistanceString.toString())
            )
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,
                "<--- $TAG - onCreate() longString - >$longString --->"
            )
            binding.checkinPreviewTitleTv.text = RIQStringsConstants.getInstance().ROUTE_END_RESTRICTED
        }

        // Both distance strings are passed along with the full text so their occurrences can be
        // colored. If longString is empty, the description has no text to style.
        binding.checkinPreviewDescTv.text = CommonUtil.getMultipleCustomSpannableText(
            longString,
            actualDistance,
            expectedDistance,
            redPartColor,
            grayPartColor
        )
    }

    /**
     * Called by the map SDK after loadMap. Markers, circle and line are drawn before the style is
     * set, and any exception here is routed to the same fallback as a load failure.
     */
    override fun onMapReady(zMap: ZMap?) {
        try {
            this.zmapMap = zMap as ZMap
            // Sets the decimal digits length on the map to 6.
            zmapMap.setDecimalDigitsLength(6)
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV, "onMapReady -->--->")

                // The !! checks hold because both Location fields are created non-null when the
                // activity is constructed. The drawing reads radius, which onCreate assigns.
                loadMarkerPolylineAndFenceCircle(currentLocation!!, targetRecordLocation!!)

            // No saved style gives ROADMAP, the satellite preference gives SATELLITE_LABEL, and
            // the street preference gives ROADMAP. Any other saved value leaves the style
            // untouched.
            if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == null) {
                zmapMap.setGMapStyle(
                    GMapStyle.ROADMAP
                )

            } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) != null
                && SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == Constants.MAP_STYLE_SATELLITE_PREF
            ) {
                zmapMap.setGMapStyle(
                    GMapStyle.SATELLITE_LABEL
                )

            } else if (SharedPrefUtil.getString(Constants.MAP_STYLE_SELECTED) == Constants.MAP_STYLE_STREET_PREF) {
                zmapMap.setGMapStyle(
                    GMapStyle.ROADMAP
                )

            }
        } catch (e: Exception) {
            AppticsUtil.addEvent(
                "MAP_LOAD_NOT_SUPPORTED", JSONObject().apply {
                    put("event_name", "onMapReady")
                    put("file", TAG)
                    put("exception", e.message)
                }
            )
            handleMapFailure("${TAG}onMapReady", e, null)
        }
    }

    /**
     * Draws the user marker, the target marker, the fence circle around the target and the dashed
     * connecting line, then moves the camera so the circle and the user are both in view.
     */
    fun loadMarkerPolylineAndFenceCircle(currentLocation: Location, targetRecordLocation: Location) {
        var marker1 = ZMarker(
            Constants.CHECKIN_FAIL_CURRENT_LOC_RECORD_MARKER_ID,
            currentLocation.latitude,
            currentLocation.longitude
        )
        // The snippet also serves as the label text, since LabelOptions below is built from it.
        marker1.snippet = RIQStringsConstants.getInstance().YOU
        marker1.setIcon(
            R.drawable.checkin_fail_preview_location_icon,
            ZMarker.ZMarkerIconType.Drawable
        )

        marker1.markerSize =
            RouteIQApp.appGlobalInstance!!.resources.getDimension(R.dimen.start_end_marker_size_dimens)
                .toInt()


        val options = LabelOptions(marker1.snippet)
        options.textColor = RouteIQApp.appGlobalInstance!!.resources.getColor(R.color.white, null)
        options.bgColor =
            RouteIQApp.appGlobalInstance!!.resources.getColor(R.color.riqBlueHighlight, null)
        marker1.markerLabelOptions = options
        zmapMap.addMarker(marker1, false)

        // The marker1 variable is reused for the target, so the user marker is already added
        // before it is reassigned.
        marker1 = ZMarker(
            Constants.CHECKIN_FAIL_STOP_RECORD_MARKER_ID,
            targetRecordLocation.latitude,
            targetRecordLocation.longitude
        )

        // The record name, or empty text when absent, is passed to truncateText with a limit of 15
        // before it becomes the label.
        marker1.snippet = CommonUtil.truncateText(recordName ?: "", 15)
        marker1.markerSize =
            RouteIQApp.appGlobalInstance!!.resources.getDimension(R.dimen.waypoint_marker_size_dimens)
                .toInt()
        // Only selected-record and route types get an explicit icon; for any other type setIcon is
        // not called.
        if (recordType == Constants.RECORD_TYPE_SELECTED) {

            marker1.setIcon(
                R.drawable.rq_def_marker_orange,
                ZMarker.ZMarkerIconType.Drawable
            )
        } else if (recordType == Constants.ROUTE_TYPE) {
            marker1.setIcon(
                R.drawable.rq_waypoint_marker_default,
                ZMarker.ZMarkerIconType.Drawable
            )
        }

        val options1 = LabelOptions(marker1.snippet)
        options1.textColor =
            RouteIQApp.appGlobalInstance!!.resources.getColor(R.color.white, null)
        options1.bgColor =
            RouteIQApp.appGlobalInstance!!.resources.getColor(R.color.riqBlueHighlight, null)
        marker1.markerLabelOptions = options1
        zmapMap.addMarker(marker1, false)


        // The circle is centered on the target with radius in meters, so it shows the allowed
        // area.
        val checkInCircle = ZMapsShape(
            Constants.CHECKIN_FAIL_STOP_RECORD_SHAPE_ID,
            targetRecordLocation.latitude,
            targetRecordLocation.longitude,
            radius!!
        )
        checkInCircle.setStrokeWidth(1f)
        checkInCircle.fill = true
        checkInCircle.strokeColor =
            RouteIQApp.appGlobalInstance!!.getColor(R.color.riqNearMeBoundsColor)
        checkInCircle.fillColor =
            RouteIQApp.appGlobalInstance!!.getColor(R.color.riqNearMeBoundsColor)
        // Fill and stroke use the same color resource.
        checkInCircle.setOpacity(1)

        zmapMap.addShape(checkInCircle, false)

        addPolyline(currentLocation, targetRecordLocation)

        // The bounds take every point the circle reports plus the user's position. The target is
        // the circle's center, so both the whole fence and the user end up in view.
        val builder = LatLngBounds.Builder()
        for (coordinate in checkInCircle.asCoordinatesArray) {
            builder.include(LatLng(coordinate.latitude, coordinate.longitude))
        }
        builder.include(LatLng(currentLocation.latitude, currentLocation.longitude))

        // The frame size is used once the layout is measured. Before that it reads zero, and the
        // screen pixel size is used instead; both forms of newLatLngBounds take explicit
        // dimensions and padding.
        if (binding.mapFrame.width > 0 && binding.mapFrame.height > 0) {
            (zmapMap.mapObject as GMapZMap).gMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    binding.mapFrame.width,
                    binding.mapFrame.height,
                    resources.getDimension(R.dimen.padding_pixeled_small).toInt()
                )
            )
        } else {
            (zmapMap.mapObject as GMapZMap).gMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    resources.displayMetrics.widthPixels,
                    resources.displayMetrics.heightPixels,
                    resources.getDimension(R.dimen.padding_pixeled_small).toInt()
                )
            )
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,
                "<--- $TAG - fit Checkin Failure Preview completion to fitbounds since width<0 --->"
            )
        }

    }

    /**
     * Draws a red dashed line between the two points directly on the underlying Google map, not
     * through ZMap's shape API. Its points come from getStraightLineCoordinates.
     */
    fun addPolyline(locationFrom: Location, locationTo: Location) {
        val start = LatLng(locationFrom.latitude, locationFrom.longitude);
        val end = LatLng(locationTo.latitude, locationTo.longitude);

        val straightLineCoordinates = RIQPolylineUtil().getStraightLineCoordinates(start, end)

        // Dash and gap are both 20 pixels, so the pattern alternates equal drawn and empty
        // stretches.
        val PATTERN_GAP_LENGTH_PX = 20f;
        val PATTERN_DASH_LENGTH_PX = 20f;
        val PATTERN_GAP = Gap(PATTERN_GAP_LENGTH_PX);
        val PATTERN_DASH = Dash(PATTERN_DASH_LENGTH_PX);
        val PATTERN_POLYGON_BETA =
            Arrays.asList(PATTERN_DASH, PATTERN_GAP);

        var polylineoptions = PolylineOptions()
            .addAll(straightLineCoordinates)
            .width(7f)
            .color(Color.RED)
            .pattern(PATTERN_POLYGON_BETA)
        (zmapMap.mapObject as GMapZMap).gMap.addPolyline(polylineoptions);
    }

    /**
     * Called by the map SDK when loading fails. It logs the error code, records it together with
     * the exception message for analytics, then uses the shared fallback.
     */
    override fun onMapLoadFailed(exception: Exception?, errorCode: ZMapsErrorCode?) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,
            "onMapLoadFailed --> $errorCode --->"
        )
        AppticsUtil.addEvent(
            "MAP_LOAD_NOT_SUPPORTED", JSONObject().apply {
                put("event_name", "onMapLoadFailed")
                put("file", TAG)
                put("exception", exception?.message)
                put("errorCode", errorCode)
            }
        )
        handleMapFailure("onMapLoadFailed", exception, errorCode)
    }

    /**
     * The lambda hides the map frame and replaces the description with the not-supported text.
     * Whether and when it runs is decided by MapCrashFallbackUtil.handleMapFailure.
     */
    private fun handleMapFailure(stage: String, exception: Throwable?, errorCode: ZMapsErrorCode?) {
        MapCrashFallbackUtil.handleMapFailure(this, TAG, stage, exception, errorCode) {
            binding.mapFrame.visibility = View.GONE
            binding.checkinPreviewDescTv.text = RIQStringsConstants.getInstance().MAP_NOT_SUPPORTED
        }
    }

    /**
     * Each lifecycle override forwards to the map view only if zmapMap was assigned and its view
     * exists, so a failed ZMap constructor causes no error here.
     */
    override fun onResume() {
        super.onResume()
        if (isZMapInitialized() && zmapMap.zMapview != null) {
            zmapMap.zMapview?.onResume()
        }
    }

    override fun onStart() {
        super.onStart()
        if (isZMapInitialized() && zmapMap.zMapview != null) {
            zmapMap.zMapview?.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (isZMapInitialized() && zmapMap.zMapview != null) {
            zmapMap.zMapview?.onStop()
        }
    }

    public override fun onPause() {
        super.onPause()
        if (isZMapInitialized() && zmapMap.zMapview != null) {
            zmapMap.zMapview?.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isZMapInitialized() && zmapMap.zMapview != null) {
            zmapMap.zMapview?.onDestroy()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (isZMapInitialized() && zmapMap.zMapview != null) {
            zmapMap.zMapview?.onLowMemory()
        }
    }

    /**
     * Reports whether the lateinit zmapMap has been assigned, because reading it before assignment
     * throws.
     */
    fun isZMapInitialized(): Boolean {
        return this::zmapMap.isInitialized
    }


}
