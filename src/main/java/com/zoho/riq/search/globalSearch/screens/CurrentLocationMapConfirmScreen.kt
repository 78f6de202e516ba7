/*
 * Shows a map centred on a current-location preview, with an accuracy banner, a recenter button
 * and a "use current location" button drawn over it. The public composable owns a recenter loading
 * flag and clears it whenever a different preview arrives. The embedded map builds its map view
 * once, places the camera and a marker when the map reports ready, and then moves both to each
 * later preview. The marker comes from one builder under a fixed id, so the old marker can be
 * removed before the new one is added. When the map composable leaves composition, the map's
 * fragment is removed from the activity.
 */
package com.zoho.riq.search.globalSearch.screens

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import com.zoho.maps.zmaps_bean.ZMapsErrorCode
import com.zoho.maps.zmaps_bean.model.CustomAnimation
import com.zoho.maps.zmaps_bean.model.LabelOptions
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_sdk.ZMapView
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.search.globalSearch.model.CurrentLocationPreview
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import kotlin.math.roundToInt

/**
 * Every marker this screen adds uses this id, which lets the update path remove the previous
 * marker before adding one for the new preview.
 */
private const val CURRENT_LOCATION_MAP_CONFIRM_MARKER_ID = "current_location_map_confirm_marker"

@Composable
fun CurrentLocationMapConfirmScreen(
    preview: CurrentLocationPreview,
    activity: FragmentActivity,
    onUseCurrentLocationClick: () -> Unit,
    onRecenterClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Becomes true on a recenter tap and clears only when the LaunchedEffect key changes, that is,
    // when a preview not equal to the previous one is passed in.
    var isRecentering by remember { mutableStateOf(false) }
    LaunchedEffect(preview) { isRecentering = false }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        EmbeddedCurrentLocationMap(
            preview = preview,
            activity = activity,
            modifier = Modifier.fillMaxSize()
        )

        // The banner appears only when the preview carries an accuracy; for example, 12.6 rounds
        // to 13 and is followed by the METER text inside the localized message.
        preview.accuracyMeters?.let { accuracy ->
            AccuracyBanner(
                text = RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.LOCATION_ACCURACY_SUBTEXT,
                    arrayOf("${accuracy.roundToInt()}${RIQStringsConstants.instance.METER}")
                ),
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
            )
        }

        // Remembered per onRecenterClick so the button gets a stable lambda; it sets the loading
        // flag before calling the callback, so the spinner appears even if the callback returns at
        // once.
        val handleRecenter = remember(onRecenterClick) {
            {
                isRecentering = true
                onRecenterClick()
            }
        }
        // While loading, the button's clickable is disabled, so repeated taps cannot call
        // onRecenterClick again until a new preview resets the flag.
        RecenterButton(
            isLoading = isRecentering,
            onClick = handleRecenter,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 16.dp, bottom = 88.dp)
        )

        UseCurrentLocationButton(
            onClick = onUseCurrentLocationClick,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(16.dp)
        )
    }
}

@Composable
private fun EmbeddedCurrentLocationMap(
    preview: CurrentLocationPreview,
    activity: FragmentActivity,
    modifier: Modifier = Modifier
) {
    // map is set in the factory, isMapReady only in onMapReady, and lastAppliedPreview records
    // which preview is on screen so the update block can skip repeats.
    var map by remember { mutableStateOf<ZMap?>(null) }
    var isMapReady by remember { mutableStateOf(false) }
    var lastAppliedPreview by remember { mutableStateOf<CurrentLocationPreview?>(null) }

    // The factory runs once, but update runs on recomposition; update does nothing until the map
    // is ready, or when the preview equals the last one applied, and otherwise swaps the marker
    // and animates to the new point over 500 ms.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            // FrameLayout container for the ZMapView; it is the view handed back to Compose.
            val container = FrameLayout(context).apply { id = View.generateViewId() }
            val zMapview = ZMapView(context)
            ZMap(container, zMapview, activity, RouteIQApp.zMapsSDK).also { createdMap ->
                map = createdMap
                // The preview used here is the one captured when the factory ran; any later
                // preview is handled by the update block once isMapReady is true.
                createdMap.loadMap(object : ZMapsCallback {
                    override fun onMapReady(readyMap: ZMap?) {
                        // With a null map, isMapReady stays false, so the update block never
                        // applies any later preview either.
                        readyMap ?: return
                        readyMap.moveCamera(preview.lat, preview.lon, Constants.DEFAULT_MAP_ZOOM)
                        readyMap.addMarker(buildYouMarker(context, preview))
                        // Recording the preview here stops the next update pass from re-adding the
                        // same marker and animating to where the camera already is.
                        lastAppliedPreview = preview
                        isMapReady = true
                    }

                    // Failure is only logged; isMapReady stays false, so the map shows no marker
                    // and update passes do nothing.
                    override fun onMapLoadFailed(e: Exception?, errorCode: ZMapsErrorCode?) {
                        RouteIQLogger.log(
                            0,
                            RouteIQLogger.RIQ_API_FAIL,
                            "<--- CurrentLocationMapConfirmScreen - embedded map load failed: $errorCode --->"
                        )
                    }
                })
            }
            container
        },
        update = {
            val currentMap = map
            if (!isMapReady || currentMap == null || lastAppliedPreview == preview) return@AndroidView
            currentMap.removeMarker(CURRENT_LOCATION_MAP_CONFIRM_MARKER_ID)
            currentMap.addMarker(buildYouMarker(it.context, preview))
            currentMap.animateToCenter(
                preview.lat,
                preview.lon,
                Constants.DEFAULT_MAP_ZOOM,
                CustomAnimation(500)
            )
            lastAppliedPreview = preview
        }
    )

    // On disposal, remove the map's SupportMapFragment from the activity's FragmentManager.
    DisposableEffect(map) {
        // Keyed on map, so the first run captures null and its disposal does nothing; the run
        // after the factory sets map captures the real map for cleanup.
        val currentMap = map
        onDispose {
            // If mapObject is not the gmaps implementation, the safe cast gives null and nothing
            // is removed.
            val fragment = (currentMap?.mapObject as? com.zoho.maps.gmaps_sdk.ZMap)?.zMapview?.mapView
            // Only a fragment still attached is removed, so a second disposal or an unattached
            // fragment does not trigger a transaction.
            if (fragment != null && fragment.isAdded) {
                // commitAllowingStateLoss lets the removal go ahead even after the activity has
                // saved its state, where a plain commit would throw.
                activity.supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss()
            }
        }
    }
}

/**
 * Places the marker at the preview's coordinates with a drawable icon and the YOU text, padded
 * with a space on each side, as its snippet.
 */
private fun buildYouMarker(context: Context, preview: CurrentLocationPreview): ZMarker {
    val marker = ZMarker(CURRENT_LOCATION_MAP_CONFIRM_MARKER_ID, preview.lat, preview.lon).apply {
        snippet = " ${RIQStringsConstants.instance.YOU} "
        setIcon(R.drawable.checkin_fail_preview_location_icon, ZMarker.ZMarkerIconType.Drawable)
    }
    // The label reads the snippet after it has been set, so the label shows the same padded text,
    // white on the highlight colour.
    marker.markerLabelOptions = LabelOptions(marker.snippet).apply {
        setTextColor(context.getColor(R.color.white))
        setBgColor(context.getColor(R.color.riqBlueHighlight))
    }
    return marker
}

/**
 * A band drawn at 60% black opacity so the white text stays readable over any map tiles.
 */
@Composable
private fun AccuracyBanner(text: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.background(Color.Black.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(vertical = 10.dp),
            color = colorResource(R.color.white),
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * A 40 dp white circle that shows either a spinner or the location icon, never both.
 */
@Composable
private fun RecenterButton(
    isLoading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(colorResource(R.color.white))
            .clickable(enabled = !isLoading, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = colorResource(R.color.riqBlueHighlight),
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                painter = painterResource(id = R.drawable.riq_current_location_icon),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colorResource(R.color.riqBlueHighlight)
            )
        }
    }
}

/**
 * Unlike the recenter button, this one has no loading state and is always clickable.
 */
@Composable
private fun UseCurrentLocationButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(colorResource(R.color.riqBlueHighlight))
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = RIQStringsConstants.instance.USE_CURRENT_LOCATION,
            color = colorResource(R.color.white),
            fontWeight = FontWeight.Medium
        )
    }
}
