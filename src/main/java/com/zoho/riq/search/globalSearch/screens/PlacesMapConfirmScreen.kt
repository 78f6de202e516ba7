/*
 * Shows a chosen place on an embedded map with a single marker and lays a confirm button over the
 * bottom of the map. The screen stacks the map and the button in a Box. The map is built inside an
 * AndroidView factory, which creates a ZMap, loads it, and then centres the camera on the place
 * and pins it once the map is ready. The ZMap is kept in state keyed by place id, so a
 * DisposableEffect can remove the map fragment from the activity when the place changes or the
 * screen leaves composition.
 */
package com.zoho.riq.search.globalSearch.screens

import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import com.zoho.maps.zmaps_bean.ZMapsErrorCode
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_sdk.ZMapView
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.search.model.Places
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

/**
 * Fixed id for the one marker each map gets, so every map instance holds at most this single
 * marker.
 */
private const val PLACES_MAP_CONFIRM_MARKER_ID = "places_map_confirm_marker"

@Composable
fun PlacesMapConfirmScreen(
    place: Places,
    activity: FragmentActivity,
    onConfirmClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Box draws its children in order, so the button, declared second, sits on top of the map.
    Box(modifier = modifier) {
        EmbeddedPlaceMap(place = place, activity = activity, modifier = Modifier.fillMaxSize())
        ConfirmLocationButton(
            onClick = onConfirmClick,
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(16.dp),
        )
    }
}

@Composable
private fun EmbeddedPlaceMap(
    place: Places,
    activity: FragmentActivity,
    modifier: Modifier = Modifier,
) {
    // Keyed by place_id, so a new place starts with a null ref until its own factory runs and
    // stores the new map.
    val zMapRef: MutableState<ZMap?> = remember(place.place_id) { mutableStateOf(null) }
    // AndroidView runs its factory only once per node. Keying it by place id rebuilds the view and
    // map for a new place; without the key, the old map would keep showing the previous place.
    key(place.place_id) {
        AndroidView(
            factory = { context ->
                val mapContainer = FrameLayout(context)
                mapContainer.id = View.generateViewId()
                val mapView = ZMapView(context)
                val newZMap =
                    ZMap(
                        mapContainer,
                        mapView,
                        activity,
                        RouteIQApp.zMapsSDK,
                    )
                zMapRef.value = newZMap
                newZMap.loadMap(
                    object : ZMapsCallback {
                        override fun onMapReady(map: ZMap?) {
                            // If the SDK hands back no map, the camera is not moved and no marker
                            // is added.
                            map ?: return
                            map.moveCamera(place.lat, place.lon, Constants.DEFAULT_MAP_ZOOM)
                            val marker = ZMarker(PLACES_MAP_CONFIRM_MARKER_ID, place.lat, place.lon)
                            marker.snippet = place.label
                            marker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                            map.addMarker(marker)
                        }

                        override fun onMapLoadFailed(
                            e: Exception?,
                            errorCode: ZMapsErrorCode?,
                        ) {
                            // A load failure is only logged. The map area stays empty, but the
                            // confirm button still works.
                            RouteIQLogger.log(
                                0,
                                RouteIQLogger.RIQ_API_FAIL,
                                "<--- PlacesMapConfirmScreen - embedded map load failed: $errorCode --->",
                            )
                        }
                    },
                )
                mapContainer
            },
            modifier = modifier,
        )
    }
    // The effect is keyed on the stored map. At first the key is null, so disposal does nothing.
    // Once the factory stores a map, the effect restarts and captures that instance. Its onDispose
    // then runs when the place changes or the screen leaves composition.
    DisposableEffect(zMapRef.value) {
        val zMap = zMapRef.value
        onDispose {
            // Detach the map fragment the SDK added to the activity so it doesn't outlive this composable
            val mapFragment = (zMap?.mapObject as? com.zoho.maps.gmaps_sdk.ZMap)?.zMapview?.mapView
            // Only an attached fragment is removed. commitAllowingStateLoss lets the removal go
            // through even after the activity has saved its state.
            if (mapFragment?.isAdded == true) {
                activity.supportFragmentManager
                    .beginTransaction()
                    .remove(mapFragment)
                    .commitAllowingStateLoss()
            }
        }
    }
}

@Composable
private fun ConfirmLocationButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clip comes before background so the fill takes the rounded shape. clickable comes before
    // padding so the whole padded area responds to taps.
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(20.dp))
                .background(colorResource(R.color.riqBlueHighlight))
                .clickable(onClick = onClick)
                .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label text comes from the RIQStringsConstants singleton rather than from string
        // resources.
        Text(
            text = RIQStringsConstants.getInstance().CONFIRM_LOCATION,
            color = colorResource(R.color.white),
            fontWeight = FontWeight.Medium,
        )
    }
}
