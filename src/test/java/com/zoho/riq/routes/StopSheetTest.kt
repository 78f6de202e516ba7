/*
 * Tests the add and edit stop sheet and what it opens: the route-stop search, the location picker
 * and the current-location choice. Most tests call opened() to show today's route with the
 * route_stop_address_search flag, then chain AppHost calls (tap, pump, typeText) and check the
 * sheet's texts and the route record the backend stores. searchedStop picks a search result for a
 * "@Module: term" query. pickedOnMap moves the picker's map, confirms it and delivers the picker's
 * result to MainActivity by hand through the Robolectric shadow.
 */
package com.zoho.riq.routes

import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.route
import com.zoho.riq.routes.view.RIQLocationPickerActivity
import com.zoho.riq.stopNames
import com.zoho.riq.stops
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import riqstub.backend.BackendServer

/**
 * The add/edit stop sheet, origin and destination, the location picker and the
 * route-stop search it opens (records, places, current location, choose on map), from the start.
 */
@RunWith(RobolectricTestRunner::class)
class StopSheetTest {

    /** Today's route opened behind the plan with the route-stop address search. */
    private fun opened(): AppHost = AppHost().openRoute("Indiranagar morning visits", "route_stop_address_search")

    /** From the stop sheet on screen: the route-stop search, [query] typed and its [result] picked. */
    private fun AppHost.searchedStop(query: String, result: String): AppHost =
        tapText("Select stop").pump().typeText(query).pump(1500).pump().tapText(result).pump(1500).pump()

    /** The location picker on top sets the place it shows and hands it back to the stop sheet. */
    private fun AppHost.pickedOnMap(lat: Double, lon: Double): RIQLocationPickerActivity {
        // The picker must be the top activity; the cast fails otherwise.
        val picker = current as RIQLocationPickerActivity
        // Moves the map the way a user would, to the given point at zoom 16, so the picker takes
        // it as the chosen place.
        picker.zmapMap.moveCameraByUser(lat, lon, 16f)
        // Confirming sets the picker's result code and intent, which are read next.
        settle().tap("riq_fav_place_map_action_layout")
        // The result is handed to MainActivity together with the picker's own starting intent, so
        // it reaches the request that opened the picker.
        shadowOf(MainActivity.mainInstance).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Pumps so the stop sheet can redraw with the returned place.
        pump().pump()
        return picker
    }

    @Test
    fun addsARecordFoundInStopSearchToARoute() {
        val host = opened().tap("more_option").pickMenu("Add Stop").pump().searchedStop("@Meetings: Demo", "Demo at Fresh Mart")
        // The sheet shows the record's module and its 45-minute duration before anything is saved.
        assertTrue(host.texts().containsAll(listOf("Add Stop", "Demo at Fresh Mart", "Meetings", "45 min")))
        host.tapText("Add").pump(1500)
        // A newly added stop is stored at the end of the list.
        val added = stops(route(70500001)).last()
        assertEquals("Demo at Fresh Mart", added.get("display_name").asString)
        assertEquals(45, added.get("meeting_duration_mins").asInt)
    }

    @Test
    fun editsAStopsDuration() {
        val host = opened()
        host.row(1).recEdit.performClick(); host.pump()
        assertTrue(host.texts().containsAll(listOf("Edit Stop", "Lakeside Hardware", "30 min")))
        // One tap on "+" raises the stop from 30 to 45 minutes, a step of 15.
        host.tapText("+").pump().tapText("Update").pump(1500)
        assertEquals(45, stops(route(70500001)).first { it.get("display_name").asString == "Lakeside Hardware" }.get("meeting_duration_mins").asInt)
    }

    @Test
    fun originPickedAndAdjustedOnTheMapNeedsAStopName() {
        val host = opened()
        // Row 0 is the origin; tapping its current name opens the stop search.
        host.row(0).recEdit.performClick(); host.pump()
        host.tapText("Home").pump().pump()
        assertTrue(host.texts().containsAll(listOf("Current Location", "Choose on map", "STOPS", "Koramangala Fresh Mart")))
        val picker = host.tapText("Choose on map").pickedOnMap(12.9790, 77.6420)
        // The pin's coordinates are shown with six decimals, so 12.9790 becomes "12.979000".
        assertTrue(host.texts().containsAll(listOf("Dropped Pin", "12.979000, 77.642000", "Stop Name")))
        // a dropped pin is not saved without a name of its own
        host.tapText("Update").pump(1500)
        // Updating without a stop name sends no update request.
        assertEquals(0, BackendServer.get().hits("api/v1/route/update"))
        // the pin's coordinates reopen the picker where the pin stands, to adjust it
        host.tapText("12.979000, 77.642000")
        val again = host.current as RIQLocationPickerActivity
        // A new picker instance opens, centred where the earlier pin stands.
        assertTrue(again !== picker)
        assertEquals(12.979, again.zmapMap.mapCenterForLocationPicker.latitude, 1e-6)
        host.pickedOnMap(12.9801, 77.6433)
        assertTrue(host.texts().contains("12.980100, 77.643300"))
        host.typeText("Gate 2").pump().tapText("Update").pump(1500)
        val origin = route(70500001).getAsJsonObject("origin")
        assertEquals("Gate 2", origin.get("display_name").asString)
        assertEquals(12.9801, origin.get("lat").asDouble, 1e-6)
        assertEquals(77.6433, origin.get("lon").asDouble, 1e-6)
        // For a pin dropped on the map, the stored address flag is true.
        assertTrue(origin.get("address").asBoolean)
    }

    @Test
    fun promotesAStopToDestination() {
        val host = opened()
        // Row 4 is the destination.
        host.row(4).recEdit.performClick(); host.pump()
        host.tapText("Office").pump().pump()
        host.tapText("Koramangala Fresh Mart").pump().pump()
        assertTrue(host.texts().containsAll(listOf("Edit End Point", "Koramangala Fresh Mart")))
        host.tapText("Update").pump(1500)
        val stored = route(70500001)
        assertEquals("Koramangala Fresh Mart", stored.getAsJsonObject("destination").get("display_name").asString)
        // The promoted stop leaves the stops list, so only the other two remain.
        assertEquals(listOf("Lakeside Hardware", "Rohan Mehta"), stopNames(stored))
    }

    @Test
    fun removesTheOriginOfAScheduledRouteButNotOfAFlexibleOne() {
        val host = opened()
        // Today's route refuses to delete its origin and says why in a toast.
        host.row(0).recDelete.performClick(); host.settle()
        assertEquals("Start point can't be deleted in flexible routes", host.toasts().last())
        // Goes back and opens the other seeded route, whose origin can be removed.
        host.back().tap("modules_menu_layout").tapText("Routes").tapText("South zone deal follow-ups")
        host.row(0).recDelete.performClick(); host.settle()
        assertTrue(host.texts().contains("Office will be removed from this Route"))
        // Confirms the alert.
        host.answerAlert(true)
        assertTrue(host.texts().contains("Add start point"))
        // The origin key is gone from the stored route, while today's route keeps its own origin.
        assertTrue(route(70500002).get("origin") == null)
        assertEquals("Home", route(70500001).getAsJsonObject("origin").get("display_name").asString)
    }

    @Test
    fun placeFoundInStopSearchBecomesANamedAddressStop() {
        val host = opened().tap("more_option").pickMenu("Add Stop").pump()
            .searchedStop("@Places: Cubbon", "Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001")
        // A picked place is confirmed first; the sheet then treats it as an address stop that
        // needs a name.
        host.tapText("Confirm").pump()
        assertTrue(host.texts().containsAll(listOf("Cubbon Park", "Address Stop", "Stop Name")))
        host.typeText("Park gate").pump().tapText("Add").pump(1500)
        val added = stops(route(70500001)).last()
        assertEquals("Park gate", added.get("display_name").asString)
        // The place's latitude is compared to within 1e-4.
        assertEquals(12.9763, added.get("lat").asDouble, 1e-4)
    }

    @Test
    fun currentLocationBecomesTheOrigin() {
        val host = opened()
        host.row(0).recEdit.performClick(); host.pump()
        // the device answers with a GPS fix while the search waits for it (before the looper runs on, as a run of it lets the sources' timeouts pass)
        host.tapText("Home").pump().tapText("Current Location", settled = false).gpsFix(12.9700, 77.6400).pump().pump()
        // The fix is offered as a current-location result with its accuracy before it is used.
        assertTrue(host.texts().containsAll(listOf("Current Location", "5m accuracy", "Use Current Location")))
        host.tapText("Use Current Location").pump().pump()
        assertTrue(host.texts().containsAll(listOf("Edit Start Point", "Current Location", "Stop Name")))
        host.typeText("Here").pump().tapText("Update").pump(1500)
        val origin = route(70500001).getAsJsonObject("origin")
        assertEquals("Here", origin.get("display_name").asString)
        // The fix's coordinates are stored as given: 12.9700 and 77.6400.
        assertEquals(12.97, origin.get("lat").asDouble, 1e-6)
        assertEquals(77.64, origin.get("lon").asDouble, 1e-6)
    }

    @Test
    fun createFormTakesAStopFromTheSheet() {
        // The add-stop sheet here is opened from the create-route form rather than from a route's
        // menu.
        val host = lassoedMeetings().tap("create_route_tv").tap("add_stop_layout").pump().searchedStop("@Accounts: Lakeside", "Lakeside Hardware")
        host.tapText("Add").pump()
        // The form's summary counts the added stop among its stops.
        assertTrue(host.texts().containsAll(listOf("4 Stops - 3 h 45 min", "Lakeside Hardware")))
        host.tap("create_route")
        // The created route is found by its name, and its stored stops must include the stop taken
        // from the sheet.
        val created = routes().first { it.get("name").asString == "Meetings RT 10:00 AM" }
        assertTrue(stopNames(route(created.get("record_id").asLong)).contains("Lakeside Hardware"))
    }
}
