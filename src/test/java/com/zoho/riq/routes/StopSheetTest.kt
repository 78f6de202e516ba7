package com.zoho.riq.routes

import android.Manifest
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.appcompat.app.AlertDialog
import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.view.RIQLocationPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import riqstub.backend.BackendServer

/**
 * The add/edit stop sheet (J14), origin and destination (J15), the location picker (J17) and the
 * route-stop search it opens (records, places, current location, choose on map), from the start.
 */
@RunWith(RobolectricTestRunner::class)
class StopSheetTest {

    @Test
    fun addsARecordFoundInStopSearchToARoute() {
        val host = openRoute("Indiranagar morning visits")
        host.tap("more_option"); menu(host, "Add Stop"); pump(host)
        tapText(host, "Select stop"); pump(host)
        typeText(host, "@Meetings: Demo"); pump(host, 1500); pump(host)
        tapText(host, "Demo at Fresh Mart"); pump(host, 1500); pump(host)
        assertTrue(host.texts().containsAll(listOf("Add Stop", "Demo at Fresh Mart", "Meetings", "45 min")))
        tapText(host, "Add"); pump(host, 1500)
        val added = stops(route(70500001)).last()
        assertEquals("Demo at Fresh Mart", added.get("display_name").asString)
        assertEquals(45, added.get("meeting_duration_mins").asInt)
    }

    @Test
    fun editsAStopsDuration() {
        val host = openRoute("Indiranagar morning visits")
        row(host, 1).recEdit.performClick(); pump(host)
        assertTrue(host.texts().containsAll(listOf("Edit Stop", "Lakeside Hardware", "30 min")))
        tapText(host, "+"); pump(host)
        tapText(host, "Update"); pump(host, 1500)
        assertEquals(45, stops(route(70500001)).first { it.get("display_name").asString == "Lakeside Hardware" }.get("meeting_duration_mins").asInt)
    }

    @Test
    fun originPickedAndAdjustedOnTheMapNeedsAStopName() {
        val host = openRoute("Indiranagar morning visits")
        row(host, 0).recEdit.performClick(); pump(host)
        tapText(host, "Home"); pump(host); pump(host)
        assertTrue(host.texts().containsAll(listOf("Current Location", "Choose on map", "STOPS", "Koramangala Fresh Mart")))
        tapText(host, "Choose on map"); host.settle(500)
        val picker = host.current as RIQLocationPickerActivity
        picker.zmapMap.moveCameraByUser(12.9790, 77.6420, 16f)
        host.settle(300).tap("riq_fav_place_map_action_layout")
        shadowOf(MainActivity.mainInstance).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        pump(host); pump(host)
        assertTrue(host.texts().containsAll(listOf("Dropped Pin", "12.979000, 77.642000", "Stop Name")))
        // a dropped pin is not saved without a name of its own
        tapText(host, "Update"); pump(host, 1500)
        assertEquals(0, BackendServer.get().hits("api/v1/route/update"))
        // the pin's coordinates reopen the picker where the pin stands, to adjust it
        tapText(host, "12.979000, 77.642000"); host.settle(500)
        val again = host.current as RIQLocationPickerActivity
        assertTrue(again !== picker)
        assertEquals(12.979, again.zmapMap.mapCenterForLocationPicker.latitude, 1e-6)
        again.zmapMap.moveCameraByUser(12.9801, 77.6433, 16f)
        host.settle(300).tap("riq_fav_place_map_action_layout")
        shadowOf(MainActivity.mainInstance).receiveResult(again.intent, shadowOf(again).resultCode, shadowOf(again).resultIntent)
        pump(host); pump(host)
        assertTrue(host.texts().contains("12.980100, 77.643300"))
        typeText(host, "Gate 2"); pump(host)
        tapText(host, "Update"); pump(host, 1500)
        val origin = route(70500001).getAsJsonObject("origin")
        assertEquals("Gate 2", origin.get("display_name").asString)
        assertEquals(12.9801, origin.get("lat").asDouble, 1e-6)
        assertEquals(77.6433, origin.get("lon").asDouble, 1e-6)
        assertTrue(origin.get("address").asBoolean)
    }

    @Test
    fun promotesAStopToDestination() {
        val host = openRoute("Indiranagar morning visits")
        row(host, 4).recEdit.performClick(); pump(host)
        tapText(host, "Office"); pump(host); pump(host)
        tapText(host, "Koramangala Fresh Mart"); pump(host); pump(host)
        assertTrue(host.texts().containsAll(listOf("Edit End Point", "Koramangala Fresh Mart")))
        tapText(host, "Update"); pump(host, 1500)
        val stored = route(70500001)
        assertEquals("Koramangala Fresh Mart", stored.getAsJsonObject("destination").get("display_name").asString)
        assertEquals(listOf("Lakeside Hardware", "Rohan Mehta"), stopNames(stored))
    }

    @Test
    fun removesTheOriginOfAScheduledRouteButNotOfAFlexibleOne() {
        val host = openRoute("Indiranagar morning visits")
        row(host, 0).recDelete.performClick(); host.settle(300)
        assertEquals("Start point can't be deleted in flexible routes", host.toasts().last())
        host.current!!.onBackPressed(); host.settle(500)
        openRoute("South zone deal follow-ups", host)
        row(host, 0).recDelete.performClick(); host.settle(300)
        assertTrue(host.texts().contains("Office will be removed from this Route"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.settle(1000)
        assertTrue(host.texts().contains("Add start point"))
        assertTrue(route(70500002).get("origin") == null)
        assertEquals("Home", route(70500001).getAsJsonObject("origin").get("display_name").asString)
    }

    @Test
    fun placeFoundInStopSearchBecomesANamedAddressStop() {
        val host = openRoute("Indiranagar morning visits")
        host.tap("more_option"); menu(host, "Add Stop"); pump(host)
        tapText(host, "Select stop"); pump(host)
        typeText(host, "@Places: Cubbon"); pump(host, 1500); pump(host)
        tapText(host, "Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001"); pump(host, 1500); pump(host)
        tapText(host, "Confirm"); pump(host)
        assertTrue(host.texts().containsAll(listOf("Cubbon Park", "Address Stop", "Stop Name")))
        typeText(host, "Park gate"); pump(host)
        tapText(host, "Add"); pump(host, 1500)
        val added = stops(route(70500001)).last()
        assertEquals("Park gate", added.get("display_name").asString)
        assertEquals(12.9763, added.get("lat").asDouble, 1e-4)
    }

    @Test
    fun currentLocationBecomesTheOrigin() {
        val host = AppHost().activePlan("route_stop_address_search")
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = host.app.getSystemService(LocationManager::class.java)
        openRoute("Indiranagar morning visits", started(host))
        row(host, 0).recEdit.performClick(); pump(host)
        tapText(host, "Home"); pump(host)
        // the device answers with a GPS fix while the search waits for it
        tapText(host, "Current Location", 0)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 12.9700; longitude = 77.6400; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        pump(host); pump(host)
        assertTrue(host.texts().containsAll(listOf("Current Location", "5m accuracy", "Use Current Location")))
        tapText(host, "Use Current Location"); pump(host); pump(host)
        assertTrue(host.texts().containsAll(listOf("Edit Start Point", "Current Location", "Stop Name")))
        typeText(host, "Here"); pump(host)
        tapText(host, "Update"); pump(host, 1500)
        val origin = route(70500001).getAsJsonObject("origin")
        assertEquals("Here", origin.get("display_name").asString)
        assertEquals(12.97, origin.get("lat").asDouble, 1e-6)
        assertEquals(77.64, origin.get("lon").asDouble, 1e-6)
    }

    @Test
    fun createFormTakesAStopFromTheSheet() {
        val host = lassoedMeetings()
        host.tap("create_route_tv").settle(800)
        host.tap("add_stop_layout"); pump(host)
        tapText(host, "Select stop"); pump(host)
        typeText(host, "@Accounts: Lakeside"); pump(host, 1500); pump(host)
        tapText(host, "Lakeside Hardware"); pump(host, 1500); pump(host)
        tapText(host, "Add"); pump(host)
        assertTrue(host.texts().containsAll(listOf("4 Stops - 3 h 45 min", "Lakeside Hardware")))
        host.tap("create_route").settle(1000)
        val created = routes().first { it.get("name").asString == "Meetings RT 10:00 AM" }
        assertTrue(stopNames(route(created.get("record_id").asLong)).contains("Lakeside Hardware"))
    }
}
