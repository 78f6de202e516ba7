/*
 * Drives the signed-in main screen through AppHost taps and GPS fixes, then checks the map's
 * markers and shapes and the texts on screen. Every helper works on the one `host` field, so each
 * test calls `signIn` first. `pickRadius`, `nearMeCircle` and `radiusAround` cover the near-me
 * flow: the radius is picked, a GPS fix is supplied, and the drawn circle is measured. Selection
 * tests read the selected state from the orange marker icon through `selectedMarkerIds` and from
 * the "selected_count" text.
 */
package com.zoho.riq.main

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.view.View
import android.widget.SeekBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.riq.AppHost
import com.zoho.riq.R
import com.zoho.riq.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The map's jobs from the main screen (behind the plan check): near me, nearby a record, map
 * long-press and current-location-marker actions, the current-location button, lasso, select all
 * and multi-select in the list. Seeded meetings: 19 Quarterly review (12.9784, 77.6408),
 * 20 Demo at Fresh Mart (12.9352, 77.6245), 21 Contract signing (12.8452, 77.6602),
 * 22 Site survey, Hebbal (13.0358, 77.597).
 */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest {
    /**
     * Builds a meeting's marker id from its seeded number, so meeting(19) gives
     * "70100004_70400019". This is the same moduleId_recordId form that `openRecord` builds in the
     * record details tests.
     */
    private val meeting = { id: Int -> "70100004_704000$id" }
    /**
     * Set only by `signIn`; any helper called before it fails on the uninitialized property.
     */
    private lateinit var host: AppHost

    /**
     * The plan carries the given feature flags. Location is allowed before sign-in unless
     * `locationAllowed` is false, which the permission-prompt test needs so that tapping near me
     * has to ask.
     */
    private fun signIn(vararg features: String, locationAllowed: Boolean = true) {
        host = AppHost().activePlan(*features)
        if (locationAllowed) host.allowLocation()
        host.signIn()
    }

    /**
     * Sets the seek bar's progress straight to `km` and applies it. Picking 10 shows "10 km" and
     * draws a circle of 10 × 1000 = 10000 m.
     */
    private fun pickRadius(km: Int) {
        (host.find("near_me_distance_seek_bar") as SeekBar).progress = km
        host.tap("near_me_distance_apply_tv")
    }

    /** Long-presses the shown text [text] (the nearest long-clickable view around it). */
    private fun longPressText(text: String) {
        // Starts at the view showing `text` and climbs through its parents until one accepts long
        // clicks.
        var v: View? = host.textView(text)
        while (v != null && !v.isLongClickable) v = v.parent as? View
        // If no ancestor is long-clickable, `v` ends as null and `!!` throws, failing the test.
        v!!.performLongClick()
        host.settle()
    }

    /**
     * A marker counts as selected when its icon is the orange default marker; unselected markers
     * carry another icon.
     */
    private fun selectedMarkerIds() =
        MainActivity.zmapMap.getAllMarkers().filter { it.icon == R.drawable.rq_def_marker_orange }.map { it.markerId }.toSet()

    /**
     * The near-me circle is stored under the shape id "NearMeBounds"; `!!` fails the test when no
     * circle is drawn.
     */
    private fun nearMeCircle(): ZMapsShape = MainActivity.zmapMap.getShape("NearMeBounds")!!

    /** Distance in metres from (lat, lon) to the circle's outline. */
    private fun radiusAround(shape: ZMapsShape, lat: Double, lon: Double): Float {
        val out = FloatArray(1)
        // For a circle centred on (lat, lon), any outline point lies one radius away, so the first
        // point is enough.
        val p = shape.asCoordinatesArray[0]
        // Android writes the great-circle distance in metres into `out[0]`.
        Location.distanceBetween(lat, lon, p.latitude, p.longitude, out)
        return out[0]
    }

    @Test
    fun nearMeShowsTheRecordsWithinTheChosenRadius() {
        signIn()
        host.tap("nearme_button_layout")
        assertTrue(host.texts().contains("Near me - Meetings"))
        pickRadius(10)
        // The fix arrives after the radius is picked; the results and circle below are built
        // around this position.
        host.gpsFix(12.9716, 77.5946)

        val texts = host.texts()
        // With a 10 km radius from (12.9716, 77.5946), meetings 19, 20 and 22 are listed with
        // their distances; Contract signing at (12.8452, 77.6602) lies outside.
        assertTrue(texts.containsAll(listOf("10 km", "Quarterly review with Lakeside", "5.1 km", "Demo at Fresh Mart", "5.2 km", "Site survey, Hebbal", "7.1 km")))
        assertFalse(texts.contains("Contract signing, Components"))
        // The current-location marker sits alongside the three meeting markers, and meeting 21's
        // marker is gone.
        assertEquals(setOf(meeting(19), meeting(20), meeting(22), "CurrentLocationMarker"), host.markerIds())
        // The tolerance is 1% of the radius, and the same ratio is used for the 3 km and 5 km
        // checks.
        assertEquals(10000f, radiusAround(nearMeCircle(), 12.9716, 77.5946), 100f)
    }

    @Test
    fun nearMeRadiusChangeRefetchesAndCloseRestoresTheModuleList() {
        signIn()
        host.tap("nearme_button_layout")
        pickRadius(10)
        host.gpsFix(12.9716, 77.5946)

        // Tapping the radius label reopens the picker; the new radius needs a fresh GPS fix before
        // results are fetched again.
        host.tap("near_me_radius_tv")
        pickRadius(3)
        host.gpsFix(12.9716, 77.5946)
        // The nearest meeting is 5.1 km away, so a 3 km radius finds nothing and only the
        // current-location marker stays on the map.
        assertTrue(host.texts().containsAll(listOf("3 km", "No results found nearby.")))
        assertEquals(setOf("CurrentLocationMarker"), host.markerIds())
        assertEquals(3000f, radiusAround(nearMeCircle(), 12.9716, 77.5946), 30f)

        // Closing near me brings back the module list ("1 - 4") and all four meeting markers, and
        // removes the circle.
        host.tap("nearme_close_button")
        assertTrue(host.texts().containsAll(listOf("1 - 4", "Near me")))
        assertEquals(setOf(meeting(19), meeting(20), meeting(21), meeting(22)), host.markerIds())
        assertTrue(MainActivity.zmapMap.getAllShapes().isEmpty())
    }

    @Test
    fun nearMeAsksForLocationPermissionAndGoesOnOnceGranted() {
        signIn(locationAllowed = false)
        host.tap("nearme_button_layout")
        val activity = host.current!!
        // Robolectric records the permission request the activity made, giving the request code
        // and the permission list to answer with.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        // A denial shows the disabled message, and the near-me sheet does not open.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        host.settle()
        assertTrue(host.texts().contains("Location Permissions are disabled"))
        assertFalse(host.texts().contains("Near me - Meetings"))

        // The permission is granted on the application before the grant result is delivered, so a
        // permission check made while handling the result also passes.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        host.settle()
        assertTrue(host.texts().contains("Near me - Meetings"))
    }

    @Test
    fun nearbyFromRecordDetailsListsTheRecordsAroundIt() {
        signIn()
        MainActivity.zmapMap.clickMarker(meeting(19))
        host.settle()
        // The near-me action is reached through the record details action bar that the marker
        // click opened.
        MainActivity.mainInstance.recordDetailsCTALayout!!.findViewById<View>(R.id.riq_record_details_sub_menu_action_near_me).performClick()
        host.settle()
        assertTrue(host.texts().contains("Nearby - Quarterly review with Lakeside"))
        // Applying without moving the seek bar keeps the 5 km default.
        host.tap("near_me_distance_apply_tv")

        val texts = host.texts()
        // The record itself is listed at "0 m". Demo at Fresh Mart is 5.12 km from this record, so
        // it falls just outside 5 km.
        assertTrue(texts.containsAll(listOf("5 km", "Quarterly review with Lakeside", "0 m")))
        assertFalse(texts.contains("Demo at Fresh Mart"))
        assertEquals(setOf(meeting(19)), host.markerIds())
        assertEquals(5000f, radiusAround(nearMeCircle(), 12.9784, 77.6408), 50f)
    }

    @Test
    fun longPressCreatesARecordInTheCrmAppAtThePin() {
        // The long-press feature flag is needed for the create action to be offered.
        signIn("long_press_on_map_to_create_record_in_mobile")
        host.tap("modules_menu_layout")
        // Switching to Accounts matters: the create call below is accepted only in a module placed
        // by address coordinates, as the next test shows.
        host.tapText("Accounts")
        MainActivity.zmapMap.longPressAt(12.95, 77.60)
        // Advances the clock by 600 ms before the long-press sheet and its pin are checked.
        host.pump(600)
        assertTrue(host.texts().containsAll(listOf("Create Account", "Nearby Accounts", "Explore Records")))
        val pin = MainActivity.zmapMap.getMarker("pin_marker_on_map_longpress")!!
        assertEquals(12.95, pin.lat, 1e-9)

        host.tap("create_record_textview")
        assertEquals(
            "zohocrm://?zuid=60050001&zgid=80020001&module=Accounts&operation=add&dataJSON={\"79200014\":\"77.6\",\"79200013\":\"12.95\"}",
            host.outsideIntents.single().dataString!!.substringBefore("&crmActionCallbackUri")
        )
        // Handing the record to the CRM app closes the long-press sheet.
        assertFalse(host.texts().contains("Create Account"))
    }

    @Test
    fun createFromTheMapIsRefusedInAModuleWithoutCoordinates() {
        signIn("long_press_on_map_to_create_record_in_mobile")
        // Stays on the start module, Meetings, so the create action is refused with a toast and no
        // intent leaves the app.
        MainActivity.zmapMap.longPressAt(12.95, 77.60)
        host.pump(600)
        host.tap("create_record_textview")
        assertEquals("Record Creation via map is supported only for modules integrated using Address Coordinates", host.toasts().last())
        assertTrue(host.outsideIntents.isEmpty())
    }

    @Test
    fun currentLocationMarkerAndLongPressOfferNearbyAndExploreHere() {
        signIn()
        host.tap("currentLocationBtn")
        // The fix places the current-location marker that the click below opens.
        host.gpsFix(12.95, 77.62)
        MainActivity.zmapMap.clickMarker("CurrentLocationMarker")
        host.pump(600)
        assertTrue(host.texts().containsAll(listOf("Nearby Meetings", "Explore Records")))
        // Only nearby and explore are offered here; "Create Meeting" is not on the sheet.
        assertFalse(host.texts().contains("Create Meeting"))

        host.tap("nearby_record_textview")
        val texts = host.texts()
        assertTrue(texts.containsAll(listOf("5 km", "Demo at Fresh Mart", "Quarterly review with Lakeside")))
        // The intersection leaves out the current-location marker. From (12.95, 77.62) at the
        // default 5 km, meetings 19 and 20 are inside.
        assertEquals(setOf(meeting(19), meeting(20)), host.markerIds() intersect setOf(meeting(19), meeting(20), meeting(21), meeting(22)))
        assertEquals(5000f, radiusAround(nearMeCircle(), 12.95, 77.62), 50f)

        host.tap("nearme_close_button")
        // After near me is closed, a long-press on the map offers Explore Records, which opens the
        // explore screen for all modules.
        MainActivity.zmapMap.longPressAt(12.95, 77.60)
        host.pump(600)
        host.tap("explore_record_textview")
        assertTrue(host.texts().containsAll(listOf("Explore", "All Modules")))
    }

    @Test
    fun currentLocationButtonZoomsToTheDevice() {
        signIn()
        host.tap("currentLocationBtn")
        host.gpsFix(12.9716, 77.5946)

        val marker = MainActivity.zmapMap.getMarker("CurrentLocationMarker")!!
        assertEquals(12.9716, marker.lat, 1e-6)
        val view = MainActivity.zmapMap.currentBounds
        // The view is centred on the fix to within 0.001 degree.
        assertEquals(12.9716, (view.max_lat + view.min_lat) / 2, 1e-3)
        assertEquals(77.5946, (view.max_lon + view.min_lon) / 2, 1e-3)
        // A latitude span under 0.05 degree, about 5.5 km, shows the map zoomed in close rather
        // than only panned.
        assertTrue(view.max_lat - view.min_lat < 0.05)
    }

    @Test
    fun lassoSelectsTheRecordsInsideTheShape() {
        signIn()
        host.tap("lassoFAB")
        // The square spans latitudes 12.9–13.0 and longitudes 77.6–77.7. It holds meeting 19
        // (12.9784, 77.6408) and meeting 20 (12.9352, 77.6245). Meeting 22 at longitude 77.597 and
        // meeting 21 at latitude 12.8452 fall outside.
        MainActivity.zmapMap.drawLasso(doubleArrayOf(13.0, 77.6), doubleArrayOf(13.0, 77.7), doubleArrayOf(12.9, 77.7), doubleArrayOf(12.9, 77.6))
        host.settle()

        assertEquals("2", host.text("selected_count"))
        // A non-empty selection shows the selection bar with its route actions.
        assertTrue(host.texts().containsAll(listOf("Selected", "Create Route", "Add to Route")))
        assertEquals(setOf(meeting(19), meeting(20)), selectedMarkerIds())
    }

    @Test
    fun lassoOnEmptyGroundAddsNothingAndFurtherLassosAddToTheSelection() {
        signIn()
        host.tap("lassoFAB")
        // The triangle lies north-east of every seeded meeting, so it catches nothing; the toast
        // shows and the drawn shape is removed.
        MainActivity.zmapMap.drawLasso(doubleArrayOf(13.3, 77.9), doubleArrayOf(13.3, 78.0), doubleArrayOf(13.2, 78.0))
        host.settle()
        assertEquals("No records selected", host.toasts().last())
        assertTrue(MainActivity.zmapMap.getAllShapes().isEmpty())

        // The lasso button has to be tapped again before each new lasso.
        host.tap("lassoFAB")
        MainActivity.zmapMap.drawLasso(doubleArrayOf(13.0, 77.6), doubleArrayOf(13.0, 77.7), doubleArrayOf(12.9, 77.7), doubleArrayOf(12.9, 77.6))
        host.settle()
        host.tap("lassoFAB")
        // This square spans latitudes 12.80–12.96, catching meeting 20 (12.9352) and meeting 21
        // (12.8452) but not meeting 19 (12.9784). Added to the earlier 19 and 20, the selection
        // becomes three.
        MainActivity.zmapMap.drawLasso(doubleArrayOf(12.96, 77.60), doubleArrayOf(12.96, 77.70), doubleArrayOf(12.80, 77.70), doubleArrayOf(12.80, 77.60))
        host.settle()
        assertEquals("3", host.text("selected_count"))
        assertEquals(setOf(meeting(19), meeting(20), meeting(21)), selectedMarkerIds())

        MainActivity.zmapMap.longPressAt(12.95, 77.60)
        host.pump(600)
        // While a selection is active, a long-press only shows this toast and drops no pin.
        assertEquals("Long press actions on the map are not supported while records are in selected state", host.toasts().last())
        assertEquals(null, MainActivity.zmapMap.getMarker("pin_marker_on_map_longpress"))

        // Closing the selection clears the orange markers and the lasso shapes, and brings back
        // the module list.
        host.tap("close_img")
        assertTrue(selectedMarkerIds().isEmpty())
        assertTrue(MainActivity.zmapMap.getAllShapes().isEmpty())
        assertTrue(host.texts().contains("1 - 4"))
    }

    @Test
    fun selectAllSelectsEveryRecordOnTheMapAndAgainDeselects() {
        signIn()
        host.tap("selectAllFab")
        assertEquals("4", host.text("selected_count"))
        assertEquals(setOf(meeting(19), meeting(20), meeting(21), meeting(22)), selectedMarkerIds())

        // Select all toggles: a second tap clears the whole selection.
        host.tap("selectAllFab")
        assertTrue(selectedMarkerIds().isEmpty())
        assertTrue(host.texts().contains("1 - 4"))
    }

    @Test
    fun longPressingListRowsSelectsThemAndTapsToggle() {
        signIn()
        // The sheet is expanded so the list rows are laid out and can be found by their text.
        MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        host.settle()
        // A long-press starts selection mode; after that, plain taps on rows toggle them in and
        // out.
        longPressText("Demo at Fresh Mart")
        assertEquals("1", host.text("selected_count"))
        assertEquals(setOf(meeting(20)), selectedMarkerIds())

        host.tapText("Contract signing, Components")
        assertEquals("2", host.text("selected_count"))
        assertEquals(setOf(meeting(20), meeting(21)), selectedMarkerIds())
        assertTrue(host.texts().containsAll(listOf("Create Route", "Add to Route")))

        // Tapping an already selected row deselects it, leaving only meeting 21.
        host.tapText("Demo at Fresh Mart")
        assertEquals("1", host.text("selected_count"))
        assertEquals(setOf(meeting(21)), selectedMarkerIds())
    }
}
