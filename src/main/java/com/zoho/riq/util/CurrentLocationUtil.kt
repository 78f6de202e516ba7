package com.zoho.riq.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationListenerCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.location.LocationRequestCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Utility object for fetching user locations with balanced speed and accuracy.
 *
 * Strategy:
 *  1. Instantly return last known location from Fused cache (if fresh enough)
 *  2. Fire parallel requests to Fused (high accuracy), GPS, and Network
 *  3. GPS and Network requests are each wrapped with a 6-second hard timeout
 *  4. As soon as any source returns ≤10 m accuracy, dispatch immediately to all callbacks;
 *     at ≤50 m, wait briefly for a better fix, then dispatch the best one
 *  5. Otherwise wait for all sources to complete/timeout, then return the most accurate result
 *
 * Threading: This is a global singleton shared across concurrent callers (Activities,
 * Fragments, ViewModels). Shared state is managed as follows:
 *  - [pendingCallbacks]: every getCurrentLocation call adds its callback. Concurrent callers queue up;
 *    [dispatchToAll] invokes and then clears the queue.
 *  - [activeSourceCount], [dispatched]: reset inside getCurrentLocation before parallel request dispatch
 *  - [bestLocation]: updated by onSourceResult, cleared by dispatchToAll
 *  - [startTime]: written on every parallel request dispatch, read by logElapsed
 */
object CurrentLocationUtil {

    const val TAG = "CurrentLocationUtil"

    private const val GOOD_ENOUGH_TIMEOUT = 500L    // ms to wait for better accuracy after first good fix
    private const val ACCURACY_EXCELLENT = 10f       // metres – return immediately
    private const val ACCURACY_GOOD = 50f            // metres – "good enough", wait briefly then return
    private const val ACCURACY_COARSE = 300f         // metres – coarse fix
    private const val TIMEOUT = 6000L                // ms – hard cap per provider
    private const val INTERVAL = 5000L               // ms for GPS/Network request
    private const val MIN_UPDATE_INTERVAL = 1000L    // ms – minimum acceptable update interval for GPS/Network
    private const val MAX_UPDATE_AGE = 3000L         // ms – max age of last known location for Fused

    private var locationManager: LocationManager? = null
    private var fusedClient: FusedLocationProviderClient? = null

    /**
     * All pending callbacks from concurrent callers, keyed by a random UUID.
     * Every caller gets the final location result — no one is dropped.
     */
    private val pendingCallbacks = ConcurrentHashMap<String, (Location?) -> Unit>()

    /**
     * Number of sources still running. When this reaches 0 and nothing has been
     * dispatched yet, the best location is dispatched.
     */
    private val activeSourceCount = AtomicInteger(0)

    /**
     * True after dispatchToAll fires — blocks further dispatches from late sources.
     */
    private val dispatched = AtomicBoolean(false)

    /**
     * Number of the current run. Sources report only while their run is still the current one.
     */
    private val runId = AtomicInteger(0)

    /**
     * Start timestamp, updated on every getCurrentLocation call that fires the sources.
     */
    private var startTime = 0L

    /**
     * Best location seen so far across all sources.
     */
    private var bestLocation: Location? = null

    /**
     * Handler scheduled by onSourceResult to fire after GOOD_ENOUGH_TIMEOUT and
     * dispatch bestLocation. Cancelled if a better (excellent) result arrives.
     * Cleared by dispatchToAll to prevent stale handlers from accumulating.
     */
    private var goodEnoughHandler: Handler? = null

    /**
     * Fetches current location after verifying runtime permissions and prompting
     * the user to enable location services if needed.
     *
     * @param context Application or Activity context
     * @param callback Callback invoked with the fetched location, or null on failure
     */
    fun getCurrentLocationAfterPermissionCheck(
        context: Context,
        callback: (Location?) -> Unit
    ) {
        // When the service is off or permission is missing, the callback is never invoked. The
        // dialog or permission request is the only result.
        if (AppUtil.isLocationServiceEnabled(context)) {
            if (AppUtil.checkLocationPermissions(context)) {
                getCurrentLocation(context, callback)
            } else {
                AppUtil.checkAndRequestLocationPermissions(
                    context,
                    Constants.LOCATION_PERMISSION_REQUEST_CODE_NO_ACTION
                )
            }
        } else {
            MainActivity.mainInstance.showGpsLocationProviderDialog()
        }
    }

    /**
     * Fetches the most accurate location available, dispatching immediately
     * once excellent accuracy (≤ ACCURACY_EXCELLENT m) is reached.
     */
    fun getCurrentLocation(context: Context, callback: (Location?) -> Unit) {
        val callbackId = UUID.randomUUID().toString()
        pendingCallbacks[callbackId] = callback

        // The callback is stored before this check, so a size of 1 means this caller started the
        // run. Later callers stop here and are answered by the dispatch of the run already in
        // progress.
        val isFirstCaller = pendingCallbacks.size <= 1
        if (!isFirstCaller) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - Request already in progress, queued --->")
            return
        }

        if (!AppUtil.isLocationServiceEnabled(context) || !checkLocationPermissions(context)) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - Location permission/service unavailable --->")
            // A previous request leaves the flag set; clear it so this caller is answered and removed
            dispatched.set(false)
            dispatchToAll(null)
            return
        }

        ensureLocationManager(context)
        ensureFusedClient(context)
        // The previous run left this true, and dispatchToAll drops everything while it is set, so
        // it must be cleared before any source can report.
        dispatched.set(false)
        // Each source adds to this only when it actually starts, so GPS or network sources that
        // are skipped are not waited for.
        activeSourceCount.set(0)
        // Sources of an earlier run stop counting here, and their fix is not carried over.
        runId.incrementAndGet()
        bestLocation = null
        startTime = System.currentTimeMillis()
        ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.GETTING_YOUR_CURRENT_LOCATION)

        // Step 1: Instant last-known fallback from Fused cache
        val run = runId.get()
        @Suppress("MissingPermission")
        fusedClient?.lastLocation?.addOnSuccessListener { cached ->
            val lastKnown = cached?.takeIf {
                (System.currentTimeMillis() - it.time) <= MAX_UPDATE_AGE && !isMockPrivate(it)
            }
            if (lastKnown != null && run == runId.get()) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - Returning last known instantly: accuracy=${lastKnown.accuracy}m --->")
                // Callers are answered from the cache when it arrives. Only the first dispatch in
                // a run takes effect, so later results of this run cannot dispatch again.
                dispatchToAll(lastKnown)
            }
        }

        // Step 2: Fire parallel realtime requests
        fireFusedHighAccuracy(context)
        fireGpsProvider()
        fireNetworkProvider(context)
    }

    /** Returns fresh cached location from Fused, or null if unavailable/stale. */
    private fun getLastKnownLocation(): Location? {
        return try {
            @Suppress("MissingPermission")
            val task = fusedClient?.lastLocation?.result
            // A fix taken 2,500 ms ago is used, one taken 3,001 ms ago is not. Mock fixes are
            // never returned.
            task?.takeIf {
                (System.currentTimeMillis() - it.time) <= MAX_UPDATE_AGE && !isMockPrivate(it)
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Source 1: Fused high accuracy request. */
    private fun fireFusedHighAccuracy(context: Context) {
        // The count is incremented before the request, so a fast reply cannot bring it to zero
        // while other sources are still being started.
        activeSourceCount.incrementAndGet()
        val run = runId.get()
        val req = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setDurationMillis(INTERVAL)
            .setMaxUpdateAgeMillis(MAX_UPDATE_AGE)
            .build()

        RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - Fused high accuracy fired --->")

        @Suppress("MissingPermission")
        fusedClient?.getCurrentLocation(req, null)
            ?.addOnSuccessListener { location ->
                logElapsed("Fused result: accuracy=${location?.accuracy}m")
                // A successful task can still deliver null when no fix is found in 5,000 ms. It
                // then counts as a finished source with no location.
                if (run == runId.get()) onSourceResult(location)
            }
            ?.addOnFailureListener { e ->
                RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - Fused failed: ${e.message} --->")
                if (run == runId.get()) onSourceResult(null)
            }
    }

    /** Source 2: GPS provider with hard timeout. */
    private fun fireGpsProvider() {
        val mgr = locationManager ?: return
        // The provider must be both listed and enabled. A skipped source is never counted.
        if ("gps" !in mgr.allProviders || !mgr.isProviderEnabled("gps")) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - GPS provider not available --->")
            return
        }

        activeSourceCount.incrementAndGet()
        val run = runId.get()
        // The listener is declared before the timeout so the timeout lambda can remove it. The
        // timeout fires after 6,000 ms.
        var listener: LocationListenerCompat? = null
        val (timeoutHandler, cancelTimeout) = makeTimeout {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - GPS timeout --->")
            listener?.let { LocationManagerCompat.removeUpdates(mgr, it) }
            if (run == runId.get()) onSourceResult(null)
        }

        listener = object : LocationListenerCompat {
            override fun onLocationChanged(location: Location) {
                // The timeout is cancelled first so this source is counted once. A fix followed by
                // a timeout would decrement the count twice and could end the run early.
                cancelTimeout(timeoutHandler)
                // Only the first fix is used. Removing the listener stops the 5,000 ms updates
                // from reporting again.
                LocationManagerCompat.removeUpdates(mgr, this)
                logElapsed("GPS result: accuracy=${location.accuracy}m")
                if (run == runId.get()) onSourceResult(location)
            }
        }

        // Updates arrive on the main looper, the same thread that runs the timeout and good-enough
        // handlers.
        LocationManagerCompat.requestLocationUpdates(
            mgr,
            "gps",
            LocationRequestCompat.Builder(INTERVAL)
                .setMinUpdateIntervalMillis(MIN_UPDATE_INTERVAL)
                .setQuality(LocationRequestCompat.QUALITY_HIGH_ACCURACY)
                .build(),
            listener,
            Looper.getMainLooper()
        )
    }

    /** Source 3: Network provider with hard timeout. */
    private fun fireNetworkProvider(context: Context) {
        val isConnectedToNetwork = RIQNetworkUtil.getInstance(MainActivity.mainInstance).isConnectedToInternet()

        // Without internet the network source is not started and not counted.
        if (!isConnectedToNetwork) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - No internet, skipping network provider --->")
            return
        }

        val mgr = locationManager ?: return
        if ("network" !in mgr.allProviders) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - Network provider not available --->")
            return
        }
        activeSourceCount.incrementAndGet()
        val run = runId.get()
        var listener: LocationListenerCompat? = null
        val (timeoutHandler, cancelTimeout) = makeTimeout {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - Network provider timeout --->")
            listener?.let { LocationManagerCompat.removeUpdates(mgr, it) }
            if (run == runId.get()) onSourceResult(null)
        }

        listener = object : LocationListenerCompat {
            override fun onLocationChanged(location: Location) {
                cancelTimeout(timeoutHandler)
                LocationManagerCompat.removeUpdates(mgr, this)
                logElapsed("Network result: accuracy=${location.accuracy}m")
                if (run == runId.get()) onSourceResult(location)
            }
        }

        LocationManagerCompat.requestLocationUpdates(
            mgr,
            "network",
            LocationRequestCompat.Builder(INTERVAL)
                .setMinUpdateIntervalMillis(MIN_UPDATE_INTERVAL)
                .setQuality(LocationRequestCompat.QUALITY_BALANCED_POWER_ACCURACY)
                .build(),
            listener,
            Looper.getMainLooper()
        )
    }

    /**
     * Called by each source when it produces a result.
     * - Updates best location if this one is more accurate
     * - If an excellent location arrives → dispatch immediately
     * - If all sources have completed → dispatch the best location
     */
    internal fun onSourceResult(location: Location?) {
        // This decrements on every report, including null or mock results, so each started source
        // counts exactly once toward completion.
        val remaining = activeSourceCount.decrementAndGet()

        if (location != null && !isMockPrivate(location)) {
            // A smaller accuracy value means a tighter radius, so 35 m replaces 120 m.
            if (bestLocation == null || location.accuracy < bestLocation!!.accuracy) {
                bestLocation = location
                logElapsed("New best: accuracy=${location.accuracy}m")
            }

            // Instant dispatch if excellent accuracy
            if (location.accuracy <= ACCURACY_EXCELLENT && !dispatched.get()) {
                logElapsed("Excellent accuracy, dispatching immediately")
                goodEnoughHandler?.removeCallbacksAndMessages(null)
                dispatchToAll(location)
                return
            }

            // Good accuracy (≤50m) — wait 500ms for potentially better fix, then dispatch best
            if (location.accuracy <= ACCURACY_GOOD && !dispatched.get() && goodEnoughHandler == null) {
                logElapsed("Good accuracy (${location.accuracy}m), waiting ${GOOD_ENOUGH_TIMEOUT}ms for better")
                goodEnoughHandler = Handler(Looper.getMainLooper()).also { handler ->
                    handler.postDelayed({
                        // This checks again because an excellent fix or the all-done path may have
                        // dispatched during the wait.
                        if (!dispatched.get()) {
                            logElapsed("Good enough timeout, dispatching best: ${bestLocation?.accuracy}m")
                            dispatchToAll(bestLocation)
                        }
                    }, GOOD_ENOUGH_TIMEOUT)
                }
            }
        }

        // All sources done — dispatch the best we have
        if (remaining <= 0 && !dispatched.get()) {
            logElapsed("All sources done, dispatching best: ${bestLocation?.accuracy}m")
            goodEnoughHandler?.removeCallbacksAndMessages(null)
            dispatchToAll(bestLocation)
        }
    }

    /**
     * Dispatches final result to ALL pending callers, then clears the map and the bestLocation.
     */
    private fun dispatchToAll(location: Location?) {
        // Only one dispatch happens per run. The first to get here wins among the cache, an
        // excellent fix, the 500 ms wait and all-sources-done.
        if (!dispatched.compareAndSet(false, true)) {
            return
        }

        goodEnoughHandler?.removeCallbacksAndMessages(null)
        // Clearing the handler lets the next run arm its own good-enough wait.
        goodEnoughHandler = null
        RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - Dispatching to ${pendingCallbacks.size} callbacks --->")
        // Each callback gets its own rounded copy, so one caller changing its Location does not
        // affect the others.
        pendingCallbacks.values.forEach { cb -> cb(location?.sanitizeLocationForDispatch()) }
        pendingCallbacks.clear()
        bestLocation = null
    }

    /** Rounds a double to 6 decimal places (~0.1 m GPS precision). */
    private fun Double.roundTo6(): Double = Math.rint(this * 1_000_000) / 1_000_000

    /** Returns a copy of this Location with lat/lng rounded to 6 decimal places. */
    private fun Location.sanitizeLocationForDispatch(): Location = Location(this).apply {
        // Math.rint rounds half to even. For example, 12.9715987 becomes 12.971599.
        latitude = this@sanitizeLocationForDispatch.latitude.roundTo6()
        longitude = this@sanitizeLocationForDispatch.longitude.roundTo6()
    }

    /**
     * Returns true if the location is mocked.
     */
    fun isMock(location: Location): Boolean = isMockPrivate(location)

    @SuppressLint("NewApi")
    @Suppress("DEPRECATION")
    private fun isMockPrivate(location: Location): Boolean {
        // Location.isMock exists from API 31. Older versions use the deprecated
        // isFromMockProvider.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location.isMock
        } else {
            location.isFromMockProvider
        }
    }

    private fun ensureLocationManager(context: Context) {
        if (locationManager == null) {
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
    }

    private fun ensureFusedClient(context: Context) {
        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context)
        }
    }

    /**
     * Creates a hard-timeout handler. Returns the handler and a cancel lambda.
     */
    private fun makeTimeout(onTimeout: () -> Unit): Pair<Handler, (Handler) -> Unit> {
        val handler = Handler(Looper.getMainLooper())
        val runnable = Runnable { onTimeout() }
        handler.postDelayed(runnable, TIMEOUT)
        // The cancel lambda removes only this timeout's runnable, leaving other callbacks on the
        // handler untouched.
        return handler to { h -> h.removeCallbacks(runnable) }
    }

    internal fun logElapsed(message: String) {
        val elapsed = System.currentTimeMillis() - startTime
        ToastUtil.displayDebugSnackBar("$message - ${elapsed}ms")
        RouteIQLogger.log(0, RouteIQLogger.RIQ_CUR_LOC_FLOW, "<--- CurrentLocationUtil - $message - time: ${elapsed}ms --->")
    }

    private fun checkLocationPermissions(context: Context): Boolean {
        // Either fine or coarse permission is enough to start the sources.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
