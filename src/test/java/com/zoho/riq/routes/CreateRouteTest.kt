/*
 * Builds routes from a lasso selection, from a route's menu and from the saved-routes sheet, then
 * reads back the stored result through `routes()`, `route()` and `stopNames()`. Most tests start
 * from `lassoedMeetings()`, tap create or add-to-route, and check the form before tapping save.
 * BackendServer hit counts and forced failures check two things: an invalid form never reaches
 * api/v1/route/create, and a refused create keeps the form for another try.
 */
package com.zoho.riq.routes

import android.os.Bundle
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SearchView
import com.google.gson.JsonObject
import com.zoho.riq.AppHost
import com.zoho.riq.backend
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.route
import com.zoho.riq.routes.view.RIQRouteTypeSelectionFragment
import com.zoho.riq.stopNames
import com.zoho.riq.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import riqstub.backend.BackendServer

/** Creating, editing and adding to routes, each reached from the start behind the plan check. */
@RunWith(RobolectricTestRunner::class)
class CreateRouteTest {

    @Test
    fun createsARouteFromALassoSelection() {
        val host = lassoedMeetings()
        host.tap("create_route_tv")
        // dated meetings make a scheduled route starting an hour before the earliest one (11:00)
        val form = host.texts()
        // The lasso holds three meetings, so the summary reads "3 Stops". Home and Office fill the
        // start and end points.
        assertTrue(form.toString(), form.containsAll(listOf("Meetings RT 10:00 AM", "Scheduled Timing", "10:00 AM", "Asha Rao", "3 Stops - 3 h 15 min", "Home", "Office")))
        host.tap("create_route")
        // The new route is found by name in the route list. Its full record is then fetched by
        // record_id to read stops, origin and destination.
        val route = routes().first { it.get("name").asString == "Meetings RT 10:00 AM" }
        assertEquals("scheduled", route.get("route_type").asString)
        val stored = route(route.get("record_id").asLong)
        // Stops are compared as a set because their order is not checked here.
        assertEquals(setOf("Quarterly review with Lakeside", "Demo at Fresh Mart", "Site survey, Hebbal"), stopNames(stored).toSet())
        assertEquals("Home", stored.getAsJsonObject("origin").get("display_name").asString)
        assertEquals("Office", stored.getAsJsonObject("destination").get("display_name").asString)
        assertTrue(host.texts().contains("Meetings RT 10:00 AM"))
    }

    @Test
    fun editsARouteFromItsMenu() {
        val host = AppHost().openRoute("Indiranagar morning visits", "route_stop_address_search")
        // The route-stop address search feature is on the plan; the edit form opens from the
        // route's more menu.
        host.tap("more_option").pickMenu("Edit")
        assertTrue(host.texts().containsAll(listOf("Edit Route", "Flexible Timing", "Lakeside Hardware", "Update")))
        (host.find("route_name_tv") as EditText).setText("Indiranagar round")
        host.tap("create_route")
        val stored = route(70500001)
        assertEquals("Indiranagar round", stored.get("name").asString)
        // Renaming keeps the three stops in their stored order.
        assertEquals(listOf("Lakeside Hardware", "Koramangala Fresh Mart", "Rohan Mehta"), stopNames(stored))
    }

    @Test
    fun addsTheSelectionToAPlannedRoute() {
        val host = lassoedMeetings()
        host.tap("add_to_route_tv")
        // the upcoming routes, the completed one left out
        val sheet = host.texts()
        assertTrue(sheet.containsAll(listOf("Upcoming Routes", "Indiranagar morning visits", "South zone deal follow-ups", "North Bengaluru suppliers")))
        // Completed routes are left out of the sheet.
        assertTrue(!sheet.contains("Last week's retail round"))
        host.tapText("Indiranagar morning visits").tap("add_to_route")
        // The selected meetings are appended after the route's three stops, in the order shown.
        assertEquals(listOf("Lakeside Hardware", "Koramangala Fresh Mart", "Rohan Mehta", "Demo at Fresh Mart", "Quarterly review with Lakeside", "Site survey, Hebbal"),
            stopNames(route(70500001)))
    }

    @Test
    fun savedRoutesSheetSearchesChangesItsViewAndCreatesARoute() {
        val host = lassoedMeetings()
        host.tap("add_to_route_tv")
        (host.find("routes_search_view") as SearchView).setQuery("South", true)
        host.settle()
        assertTrue(host.texts().contains("South zone deal follow-ups"))
        assertTrue(!host.texts().contains("North Bengaluru suppliers"))
        (host.find("routes_search_view") as SearchView).setQuery("", true)
        host.settle().tap("routeViewTv").tapText("Tomorrow's Routes")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Tomorrow's Routes", "South zone deal follow-ups")))
        assertTrue(!host.texts().contains("Indiranagar morning visits"))
        host.tap("create_route")
        // Create in the sheet opens the create form for the same three-stop selection.
        assertTrue(host.texts().containsAll(listOf("Create Route", "3 Stops - 3 h 15 min", "Save")))
    }

    @Test
    fun changesTheOwnerOfANewRoute() {
        val host = lassoedMeetings()
        host.tap("create_route_tv")
        host.tap("route_owner_layout")
        assertTrue(host.texts().containsAll(listOf("Select owner", "Vikram Shetty", "Field Sales")))
        host.tapText("Vikram Shetty").tap("select_user")
        assertTrue(host.texts().contains("Vikram Shetty"))
        host.tap("create_route")
        val route = routes().first { it.get("name").asString == "Meetings RT 10:00 AM" }
        // Picking Vikram Shetty stores that user, 70030002, as the route owner.
        assertEquals(70030002L, route.getAsJsonObject("owner").get("user_id").asLong)
    }

    @Test
    fun createNeedsANameAndKeepsTheFormWhenTheServerRefuses() {
        val host = lassoedMeetings()
        host.tap("create_route_tv")
        (host.find("route_name_tv") as EditText).setText("")
        host.tap("create_route")
        assertEquals("Route name is Mandatory", host.toasts().last())
        // An empty name is refused on the device with no request to the server.
        assertEquals(0, BackendServer.get().hits("api/v1/route/create"))

        // Advances the clock by 1300 ms before the next edit and tap.
        host.pump(1300)
        (host.find("route_name_tv") as EditText).setText("Thursday round")
        // Makes the create call answer 400. The single hit shows the request was sent, while the
        // form stays open with its name and no route is stored.
        BackendServer.get().failPath("api/v1/route/create", 400)
        host.tap("create_route")
        assertEquals(1, BackendServer.get().hits("api/v1/route/create"))
        assertTrue(host.texts().containsAll(listOf("Create Route", "Thursday round", "Save")))
        assertTrue(routes().none { it.get("name").asString == "Thursday round" })

        // the form takes a second try once the server answers again
        BackendServer.get().failPath("api/v1/route/create", null)
        host.pump(1300)
        host.tap("create_route")
        assertTrue(routes().any { it.get("name").asString == "Thursday round" })
    }

    @Test
    fun theRouteTypeSheetRecordsTheTappedType() {
        val host = AppHost().activePlan().signIn()
        // The dialog shown after sign-in is closed, if any, so the taps reach the main screen.
        ShadowDialog.getLatestDialog()?.dismiss()
        // The sheet opens with Flexible preselected, so a change to Scheduled can only come from
        // the tap.
        val sheet = RIQRouteTypeSelectionFragment().apply { arguments = Bundle().apply { putString(Constants.ROUTE_TYPE_ARG, Constants.FLEXIBLE) } }
        sheet.show((host.current as MainActivity).supportFragmentManager, sheet.TAG)
        host.settle().tapText(Constants.SCHEDULED)
        assertEquals(Constants.SCHEDULED, sheet.currentSelectedRouteType)
    }

    @Test
    fun aFlexibleRouteNeedsItsStartPointAScheduledOneDoesNot() {
        val host = lassoedMeetings()
        host.tap("create_route_tv")
        // Removing the start point leaves only the end point on the form.
        host.tap("delete_origin")
        val type = host.find("route_type_selection_spinner") as Spinner
        // Finds the spinner position whose label matches `name`; `first` throws if no item has
        // that label.
        fun pick(name: String) = type.setSelection((0 until type.adapter.count).first { type.adapter.getItem(it).toString() == name })
        pick("Flexible Timing"); host.pump(1300)
        host.tap("create_route")
        // A flexible route without a start point is refused before any request is sent.
        assertEquals("Start point is mandatory", host.toasts().last())
        assertEquals(0, BackendServer.get().hits("api/v1/route/create"))

        pick("Scheduled Timing"); host.pump(1300)
        host.tap("create_route")
        val created = route(routes().first { it.get("name").asString == "Meetings RT 10:00 AM" }.get("record_id").asLong)
        // The scheduled route is stored with no origin at all, and its destination is kept.
        assertTrue(created.get("origin") == null)
        assertEquals("Office", created.getAsJsonObject("destination").get("display_name").asString)
    }
}

// ---- helpers shared by the routes tests of this folder

/** The Meetings module's three meetings around Bengaluru, selected with the lasso on the map, signed in behind an active plan (the dialog on top closed). */
internal fun lassoedMeetings(): AppHost {
    // The route-stop address search feature is on the plan.
    val host = AppHost().activePlan("route_stop_address_search").signIn()
    ShadowDialog.getLatestDialog()?.dismiss()
    host.tap("lassoFAB")
    // The square spans latitudes 12.90–13.05 and longitudes 77.55–77.75. It holds Quarterly review
    // (12.9784, 77.6408), Demo at Fresh Mart (12.9352, 77.6245) and Site survey, Hebbal (13.0358,
    // 77.597), but not Contract signing at latitude 12.8452.
    MainActivity.zmapMap.drawLasso(doubleArrayOf(12.90, 77.55), doubleArrayOf(12.90, 77.75), doubleArrayOf(13.05, 77.75), doubleArrayOf(13.05, 77.55))
    return host.settle()
}

/** The routes the backend stand-in stores. */
internal fun routes(): List<JsonObject> = backend("api/v1.1/route").getAsJsonArray("records").map { it.asJsonObject }
