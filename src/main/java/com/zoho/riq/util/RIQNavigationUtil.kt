/*
 * Chooses and launches an external turn-by-turn navigation app for one destination or a list of
 * waypoints. Every entry point reads the chosen app id from shared preferences, falls back to
 * Google Maps when none is stored, and branches on it. Google Maps work is handed to
 * GMapsNavigationUtil. Waze is opened through a view intent on its universal link. Waze handles a
 * single point only, so multi-point requests send it just the first waypoint, and Waze launch
 * failures are logged and shown to the user as a warning toast.
 */
package com.zoho.riq.util

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri

import com.zoho.riq.main.model.Record
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.toastutil.ToastUtil

object RIQNavigationUtil {
    private const val TAG = "NavigationAppLauncher"

    /**
     * Describes one selectable navigation app; id is compared against the stored preference, and
     * infoMessage is set only for the app limited to a single destination.
     */
    data class NavigationApp(
        val id: String,
        val displayName: String,
        val packageName: String,
        val supportsMultiStop: Boolean,
        val infoMessage: String? = null
    )

    /**
     * Get list of available navigation apps.
     * Apps without multi-stop support carry an info message.
     */
    fun getAvailableNavigationApps(): List<NavigationApp> {
        /**
         * A new list is built on each call, so the display names and the note come from the
         * current RIQStringsConstants strings; the order is Google Maps first, then Waze.
         */
        return listOf(
            NavigationApp(
                Constants.NAV_APP_GOOGLE_MAPS,
                RIQStringsConstants.getInstance().GOOGLE_MAPS,
                "com.google.android.apps.maps",
                supportsMultiStop = true,
                infoMessage = null
            ),
            NavigationApp(
                Constants.NAV_APP_WAZE,
                RIQStringsConstants.getInstance().WAZE_MAPS,
                "com.waze",
                supportsMultiStop = false,
                infoMessage = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().NOTE_SINGLE_POINT_NAVIGATION,
                    arrayOf(RIQStringsConstants.getInstance().WAZE_MAPS))
            )
        )
    }

    /**
     * Get the currently selected navigation app ID from SharedPreferences.
     * Defaults to Google Maps if not set.
     */
    fun getSelectedNavAppId(): String {
        // A missing preference (null) yields the Google Maps id; any stored string is returned as
        // is, even one that matches no known app.
        return SharedPrefUtil.getString(Constants.PREF_SELECTED_NAV_APP) ?: Constants.NAV_APP_GOOGLE_MAPS
    }

    /**
     * Main navigation entry point - branches based on stored preference.
     * Unknown apps fall back to Google Maps.
     * @param latitude Destination latitude
     * @param longitude Destination longitude
     */
    public fun navigateTo(
        context: Context = MainActivity.mainInstance.applicationContext,
        latitude: Double,
        longitude: Double
    ) {
        // The preference is read at call time, so a change in settings takes effect on the next
        // navigation.
        val selectedApp = getSelectedNavAppId()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  launchNavigation() > app=$selectedApp, lat=$latitude, lng=$longitude --->")
        when (selectedApp) {
            Constants.NAV_APP_GOOGLE_MAPS -> {
                GMapsNavigationUtil.navigateToGoogleMaps(context, latitude, longitude)
            }
            Constants.NAV_APP_WAZE -> {
                wazeNavigation(context, latitude, longitude)
            }
            else -> {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  Unknown nav app: $selectedApp, falling back to Google Maps --->")
                // Any id matching neither constant still launches Google Maps rather than doing
                // nothing.
                GMapsNavigationUtil.navigateToGoogleMaps(context, latitude, longitude)
            }
        }
    }

    public fun navigateTo(
        context: Context = MainActivity.mainInstance.applicationContext,
        destination: Location
    ) {
        // Only latitude and longitude are used; other Location fields are ignored.
        navigateTo(context, destination.latitude, destination.longitude)
    }

    /**
     * Multi-point navigation entry point.
     * Branches based on the selected app.
     * Single-point only apps (Waze) navigate to the first waypoint.
     *
     * @param waypoints List of waypoints
     * @param startFromHere Passed on to Google Maps navigation
     */
    public fun navigateToWaypoints(
        context: Context = MainActivity.mainInstance.applicationContext,
        waypoints: ArrayList<Location>,
        startFromHere: Boolean
    ) {
        val selectedApp = getSelectedNavAppId()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  launchNavigation() > app=$selectedApp, waypoints=${waypoints.size}, startFromHere=$startFromHere --->")
        // Unlike navigateTo, this when has no else branch, so a stored id matching neither
        // constant launches nothing.
        when (selectedApp) {
            Constants.NAV_APP_GOOGLE_MAPS -> {
                // The context argument is not passed on here; only the waypoints and the
                // startFromHere flag reach Google Maps.
                GMapsNavigationUtil.googleNavigationFromSDK(waypoints, startFromHere)
            }
            Constants.NAV_APP_WAZE -> {
                // Waze takes one destination, so only the first waypoint is used and the rest are
                // dropped; first() throws NoSuchElementException on an empty list, so callers must
                // pass at least one waypoint.
                wazeNavigation(context, waypoints.first())
            }
        }
    }

    /* Launches Waze navigation to the destination
     */
    private fun wazeNavigation(context: Context, destination: Record) {

        // Both coordinates must be present; a Record missing either one takes the warning path
        // instead of launching Waze.
        if(destination.lat != null && destination.lon != null) {
            wazeNavigation(context, destination.lat!!, destination.lon!!)
        }
        else{
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<---  launchWaze() error: ${RIQStringsConstants.getInstance().NO_LAT_LON_VALUES_TO_NAVIGATE} --->"
            )
            ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().NO_LAT_LON_VALUES_TO_NAVIGATE)
        }

    }

    private fun wazeNavigation(context: Context, destination: Location){
        wazeNavigation(context, destination.latitude, destination.longitude)
    }

    private fun wazeNavigation(context: Context, latitude: Double, longitude: Double) {
        try {
            // Waze URL format for navigation to a specific location
            val wazeUri = "https://waze.com/ul?ll=$latitude,$longitude&navigate=yes"

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(wazeUri)).apply {
                setPackage("com.waze")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // resolveActivity returns null when no activity in the Waze package can handle the
            // link, typically because Waze is not installed.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                // Fallback: try without package specified (opens browser or other handler)
                val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(wazeUri)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // The same https link without a package lets the system pick any handler, such as
                // a browser.
                context.startActivity(fallbackIntent)
            }
        } catch (e: Exception) {
            // Any launch failure, for example an ActivityNotFoundException when even the fallback
            // has no handler, is caught here so it does not reach the caller; the user gets a
            // toast naming Waze as the required app.
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  launchWaze() error: ${e.message} --->")
            ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().SUPPORTED_APP_REQUIRED,
                arrayOf(RIQStringsConstants.getInstance().WAZE_MAPS)))
        }
    }

}
