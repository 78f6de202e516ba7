/*
 * Opens driving directions in Google Maps through view intents built from coordinates.
 * googleNavigationFromSDK is the multi-stop entry point: it sends a single location to
 * googleNavigationForSingleStop, and it sends longer lists, capped at a stop limit, to
 * navigateServerUrlToGmaps, which builds a maps URL chaining the stops. Each launcher first pins
 * the intent to the Maps package. If nothing resolves, it retries the same URL without a package
 * so that any handler can open it. ActivityNotFoundException becomes a warning toast naming Google
 * Maps, and missing or too few coordinates give a failure toast instead of a launch.
 */
package com.zoho.riq.util

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri

import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.toastutil.ToastUtil

object GMapsNavigationUtil {

    /**
     * Single-destination launch: the URL carries only daddr, and when the intent resolves it is
     * pinned to the Maps activity by an explicit component.
     */
    fun navigateToGoogleMaps(context: Context, latitude: Double, longitude: Double) {
        val uri = "http://maps.google.com/maps?f=d&daddr=$latitude,$longitude"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setPackage(Constants.GOOGLE_PACKAGE)

        try {
            if (intent.resolveActivity(context.packageManager) != null) {
                val componentName = ComponentName(
                    "com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity"
                )
                intent.component = componentName
                context.startActivity(intent)
            } else {
                val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                // The fallback sets FLAG_ACTIVITY_NEW_TASK so it can start from a non-Activity
                // context; the pinned intent above does not set it.
                fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(fallbackIntent)
            }
        } catch (e: ActivityNotFoundException) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.SUPPORTED_APP_REQUIRED,
                arrayOf(RIQStringsConstants.instance.GOOGLE_MAPS
            )))
        }
    }

    /**
     * locations must be non-empty. When shouldStartFromCurrentLocation is false, at least two
     * points must remain after deduplication, because the first point becomes the start.
     */
    fun navigateServerUrlToGmaps(mContext: Context, locations: ArrayList<Location>, shouldStartFromCurrentLocation: Boolean) {
        if (locations.isNullOrEmpty()) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_NAVIGATE)
            return
        }

        // Remove consecutive duplicate locations
        val filteredLocations = locations
            .fold(mutableListOf<Location>()) { acc, current ->
                if (acc.isEmpty() || acc.last().latitude != current.latitude || acc.last().longitude != current.longitude) {
                    // Only exact repeats of the previous point are dropped: A, A, B, A becomes A,
                    // B, A, because the last A is not adjacent to the others.
                    acc.add(current)
                }
                acc
            }

        val uri = StringBuilder("https://maps.google.com/maps?")

        // No saddr is sent, so every filtered point becomes a destination joined by "+to:"; e.g.
        // (1,2),(3,4) gives daddr=1,2+to:3,4.
        if (shouldStartFromCurrentLocation) {
            // Start from current location (daddr for destination)
            uri.append("daddr=${filteredLocations.joinToString("+to:") { "${it.latitude},${it.longitude}" }}")
        } else {
            // Start from first location (saddr=start, daddr=destination)
            if (filteredLocations.size < 2) {
                // This check runs after deduplication, so two identical points fail here even
                // though they passed the empty check above.
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_NAVIGATE)
                return
            }
            // Worked example: (1,2),(3,4),(5,6) yields saddr=1,2&daddr=3,4+to:5,6, followed by the
            // driving-mode suffix.
            uri.append("saddr=${filteredLocations.first().latitude},${filteredLocations.first().longitude}")
            uri.append("&daddr=${filteredLocations.drop(1).joinToString("+to:") { "${it.latitude},${it.longitude}" }}")
        }

        // Add driving mode and disable optimization
        uri.append("&directionsmode=driving&optimise=false")
        RouteIQLogger.log(0, "RIQ_DATA", "<----NNN  navigateServerUrlToGmaps $uri --->")

        // Only the package is pinned here; unlike navigateToGoogleMaps, no explicit component is
        // set.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setPackage(Constants.GOOGLE_PACKAGE)

        try {
            if (intent.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(intent)
            } else {
                val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()))
                fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mContext.startActivity(fallbackIntent)
            }
        } catch (e: ActivityNotFoundException) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.SUPPORTED_APP_REQUIRED,
                arrayOf(RIQStringsConstants.instance.GOOGLE_MAPS
                )))
        }
    }

    fun googleNavigationFromSDK(locations: ArrayList<Location>, shouldStartFromCurrentLocation: Boolean) {
        // One fewer stop is allowed when the route starts from the current location.
        var stops = Constants.GMAPS_NAVIGATION_LIMIT
        if (shouldStartFromCurrentLocation) {
            stops -= 1
        }

        when {
            // A single location skips the multi-stop URL and its two-point check, so it launches
            // even when shouldStartFromCurrentLocation is false; MainActivity's application
            // context is used, which the launchers' NEW_TASK flag allows.
            locations.size == 1 -> {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- googleNavigationFromSDK: single stop --->" + locations.size)
                googleNavigationForSingleStop(MainActivity.mainInstance.applicationContext, locations[0])
            }
            locations.size >= stops -> {
                // The cap applies before deduplication; e.g. if stops is 9, a list of 12 sends
                // entries 0 to 8, and repeats among those shrink the route further.
                val subList = ArrayList(locations.subList(0, stops))
                RouteIQLogger.log(0, "RIQ_DATA", "<--- googleNavigationFromSDK: first $stops stops --->")
                navigateServerUrlToGmaps(MainActivity.mainInstance.applicationContext, subList, shouldStartFromCurrentLocation)
            }

            else -> {
                // An empty list reaches this branch whenever stops is above zero, and
                // navigateServerUrlToGmaps then rejects it with a failure toast.
                RouteIQLogger.log(0, "RIQ_DATA", "<--- googleNavigationFromSDK: all stops --->")
                navigateServerUrlToGmaps(MainActivity.mainInstance.applicationContext, locations, shouldStartFromCurrentLocation)
            }
        }
    }

    private fun isValidCoordinate(location: Location): Boolean {
        return location.latitude in -90.0..90.0 &&
                location.longitude in -180.0..180.0
    }

    fun googleNavigationForSingleStop(mContext: Context, location: Location) {
        try {
            // Uses the directions URL format with only a destination parameter, so no origin is
            // passed.
            val newUri = "https://www.google.com/maps/dir/?api=" + "1&destination=" + location.latitude + "," + location.longitude
            RouteIQLogger.log(0, "RIQ_DATA", "<---  -NNN googleNavigationForSingleStop newUri $newUri --->")
            val uri = Uri.parse(newUri)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setPackage(Constants.GOOGLE_PACKAGE)

            if (intent.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(intent)
            } else {
                val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(newUri))
                fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mContext.startActivity(fallbackIntent)
            }
        } catch (e: ActivityNotFoundException) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.SUPPORTED_APP_REQUIRED,
                arrayOf(RIQStringsConstants.instance.GOOGLE_MAPS)))
        }
    }

    fun navigationActionIntentToGoogleMaps(context: Context, lat: Double, lon: Double) {
        RouteIQLogger.log(0, "RIQ_DATA", "<---  navigationActionIntentToGoogleMaps  lat , lon :-->$lat , $lon --->")
        // A point is sent only when both coordinates are non-zero; if either one is exactly 0.0, a
        // failure toast is shown instead.
        if (lat != 0.0 && lon != 0.0) {
            val location = Location("")
            location.latitude = lat
            location.longitude = lon
            googleNavigationForSingleStop(context, location)
        } else
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.NO_LAT_LON_VALUES_TO_NAVIGATE)
    }

}
