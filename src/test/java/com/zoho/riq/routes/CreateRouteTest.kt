package com.zoho.riq.routes

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.routes.interactor.RIQSafeClickListener
import com.zoho.riq.util.CurrentLocationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import riqstub.backend.BackendServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Creating, editing and adding to routes (J9-J12 of the routes survey), each reached from the start behind the plan check. */
@RunWith(RobolectricTestRunner::class)
class CreateRouteTest {

    @Test
    fun createsARouteFromALassoSelection() {
        val host = lassoedMeetings()
        host.tap("create_route_tv").settle(800)
        // dated meetings make a scheduled route starting an hour before the earliest one (11:00)
        val form = host.texts()
        assertTrue(form.toString(), form.containsAll(listOf("Meetings RT 10:00 AM", "Scheduled Timing", "10:00 AM", "Asha Rao", "3 Stops - 3 h 15 min", "Home", "Office")))
        host.tap("create_route").settle(1000)
        val route = routes().first { it.get("name").asString == "Meetings RT 10:00 AM" }
        assertEquals("scheduled", route.get("route_type").asString)
        val stored = route(route.get("record_id").asLong)
        assertEquals(setOf("Quarterly review with Lakeside", "Demo at Fresh Mart", "Site survey, Hebbal"), stopNames(stored).toSet())
        assertEquals("Home", stored.getAsJsonObject("origin").get("display_name").asString)
        assertEquals("Office", stored.getAsJsonObject("destination").get("display_name").asString)
        assertTrue(host.texts().contains("Meetings RT 10:00 AM"))
    }

    @Test
    fun editsARouteFromItsMenu() {
        val host = openRoute("Indiranagar morning visits")
        host.tap("more_option"); menu(host, "Edit"); host.settle(800)
        assertTrue(host.texts().containsAll(listOf("Edit Route", "Flexible Timing", "Lakeside Hardware", "Update")))
        (host.find("route_name_tv") as EditText).setText("Indiranagar round")
        host.settle(300).tap("create_route").settle(1000)
        val stored = route(70500001)
        assertEquals("Indiranagar round", stored.get("name").asString)
        assertEquals(listOf("Lakeside Hardware", "Koramangala Fresh Mart", "Rohan Mehta"), stopNames(stored))
    }

    @Test
    fun addsTheSelectionToAPlannedRoute() {
        val host = lassoedMeetings()
        host.tap("add_to_route_tv").settle(800)
        // the upcoming routes, the completed one left out
        val sheet = host.texts()
        assertTrue(sheet.containsAll(listOf("Upcoming Routes", "Indiranagar morning visits", "South zone deal follow-ups", "North Bengaluru suppliers")))
        assertTrue(!sheet.contains("Last week's retail round"))
        tapText(host, "Indiranagar morning visits")
        host.tap("add_to_route").settle(1000)
        assertEquals(listOf("Lakeside Hardware", "Koramangala Fresh Mart", "Rohan Mehta", "Demo at Fresh Mart", "Quarterly review with Lakeside", "Site survey, Hebbal"),
            stopNames(route(70500001)))
    }

    @Test
    fun savedRoutesSheetSearchesChangesItsViewAndCreatesARoute() {
        val host = lassoedMeetings()
        host.tap("add_to_route_tv").settle(800)
        (host.find("routes_search_view") as SearchView).setQuery("South", true)
        host.settle(1500)
        assertTrue(host.texts().contains("South zone deal follow-ups"))
        assertTrue(!host.texts().contains("North Bengaluru suppliers"))
        (host.find("routes_search_view") as SearchView).setQuery("", true)
        host.settle(800).tap("routeViewTv").settle(800)
        tapText(host, "Tomorrow's Routes"); host.settle(1000)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Tomorrow's Routes", "South zone deal follow-ups")))
        assertTrue(!host.texts().contains("Indiranagar morning visits"))
        host.tap("create_route").settle(1000)
        assertTrue(host.texts().containsAll(listOf("Create Route", "3 Stops - 3 h 15 min", "Save")))
    }

    @Test
    fun changesTheOwnerOfANewRoute() {
        val host = lassoedMeetings()
        host.tap("create_route_tv").settle(800)
        host.tap("route_owner_layout").settle(800)
        assertTrue(host.texts().containsAll(listOf("Select owner", "Vikram Shetty", "Field Sales")))
        tapText(host, "Vikram Shetty")
        host.tap("select_user").settle(500)
        assertTrue(host.texts().contains("Vikram Shetty"))
        host.tap("create_route").settle(1000)
        val route = routes().first { it.get("name").asString == "Meetings RT 10:00 AM" }
        assertEquals(70030002L, route.getAsJsonObject("owner").get("user_id").asLong)
    }

    @Test
    fun createNeedsANameAndKeepsTheFormWhenTheServerRefuses() {
        val host = lassoedMeetings()
        host.tap("create_route_tv").settle(800)
        (host.find("route_name_tv") as EditText).setText("")
        host.settle(300).tap("create_route")
        assertEquals("Route name is Mandatory", host.toasts().last())
        assertEquals(0, BackendServer.get().hits("api/v1/route/create"))

        pump(host, 1300)
        (host.find("route_name_tv") as EditText).setText("Thursday round")
        BackendServer.get().failPath("api/v1/route/create", 400)
        host.settle(300).tap("create_route").settle(800)
        assertEquals(1, BackendServer.get().hits("api/v1/route/create"))
        assertTrue(host.texts().containsAll(listOf("Create Route", "Thursday round", "Save")))
        assertTrue(routes().none { it.get("name").asString == "Thursday round" })

        // the form takes a second try once the server answers again
        BackendServer.get().failPath("api/v1/route/create", null)
        pump(host, 1300)
        host.tap("create_route").settle(1000)
        assertTrue(routes().any { it.get("name").asString == "Thursday round" })
    }

    @Test
    fun aFlexibleRouteNeedsItsStartPointAScheduledOneDoesNot() {
        val host = lassoedMeetings()
        host.tap("create_route_tv").settle(800)
        host.tap("delete_origin")
        val type = host.find("route_type_selection_spinner") as Spinner
        fun pick(name: String) = type.setSelection((0 until type.adapter.count).first { type.adapter.getItem(it).toString() == name })
        pick("Flexible Timing"); pump(host, 1300)
        host.tap("create_route")
        assertEquals("Start point is mandatory", host.toasts().last())
        assertEquals(0, BackendServer.get().hits("api/v1/route/create"))

        pick("Scheduled Timing"); pump(host, 1300)
        host.tap("create_route").settle(1000)
        val created = route(routes().first { it.get("name").asString == "Meetings RT 10:00 AM" }.get("record_id").asLong)
        assertTrue(created.get("origin") == null)
        assertEquals("Office", created.getAsJsonObject("destination").get("display_name").asString)
    }
}

// ---- helpers shared by the routes tests of this folder

/** Signed in behind an active plan, privacy prompt closed. */
internal fun started(host: AppHost = AppHost().activePlan("route_stop_address_search")): AppHost {
    // a fresh process: the safe-click window an earlier test left open (its re-enable runnable dropped with the looper) is closed
    RIQSafeClickListener.enabled = true
    // and the location helper's pending requests and the LocationManager it first met are gone
    for (name in listOf("locationManager", "fusedClient")) CurrentLocationUtil.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(CurrentLocationUtil, null)
    (CurrentLocationUtil.javaClass.getDeclaredField("pendingCallbacks").apply { isAccessible = true }.get(CurrentLocationUtil) as MutableMap<*, *>).clear()
    host.signIn()
    ShadowDialog.getLatestDialog()?.dismiss()
    return host.settle(300)
}

/** The Meetings module's three meetings around Bengaluru, selected with the lasso on the map. */
internal fun lassoedMeetings(): AppHost {
    val host = started()
    host.tap("lassoFAB")
    MainActivity.zmapMap.drawLasso(doubleArrayOf(12.90, 77.55), doubleArrayOf(12.90, 77.75), doubleArrayOf(13.05, 77.75), doubleArrayOf(13.05, 77.55))
    return host.settle(500)
}

/** Routes module, then the route's row. */
internal fun openRoute(name: String, host: AppHost = started()): AppHost {
    host.tap("modules_menu_layout")
    tapText(host, "Routes")
    tapText(host, name)
    return host.settle(800)
}

internal fun menu(host: AppHost, title: String) {
    val m = ShadowPopupMenu.getLatestPopupMenu()
    val item = (0 until m.menu.size()).map { m.menu.getItem(it) }.first { it.title == title }
    m.menu.performIdentifierAction(item.itemId, 0)
    host.settle()
}

internal fun row(host: AppHost, pos: Int): RIQClassicViewHolder {
    val rv = host.find("routes_recyler_view") as RecyclerView
    rv.scrollToPosition(pos); host.settle(200)
    return rv.findViewHolderForAdapterPosition(pos) as RIQClassicViewHolder
}

private fun views(v: View, out: MutableList<View> = ArrayList()): MutableList<View> {
    if (!v.isShown) return out
    out.add(v)
    if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
    return out
}

private fun semantics(cv: ComposeView): List<SemanticsNode> {
    val out = ArrayList<SemanticsNode>()
    fun add(n: SemanticsNode) { out.add(n); n.children.forEach { add(it) } }
    if (cv.childCount > 0) (cv.getChildAt(0) as? RootForTest)?.semanticsOwner?.unmergedRootSemanticsNode?.let { add(it) }
    return out
}

/** Advances the clock (debounces, safe-click windows) and lays Compose out, as frames would. */
internal fun pump(host: AppHost, ms: Long = 800) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    host.settle(300)
    host.windows().flatMap { views(it) }.filterIsInstance<ComposeView>().forEach { cv ->
        @OptIn(ExperimentalComposeUiApi::class) (cv.getChildAt(0) as? RootForTest)?.measureAndLayoutForTest()
    }
    host.settle(300)
}

/** Taps the text (a view or a Compose node, or the nearest clickable around it) in the top window that shows it. */
internal fun tapText(host: AppHost, text: String, settle: Long = 1500) {
    for (w in host.windows().reversed()) {
        val vs = views(w)
        val tv = vs.firstOrNull { it is TextView && it.text.toString() == text }
        if (tv != null) {
            var v: View? = tv
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            (v ?: tv).performClick(); host.settle(settle); return
        }
        for (cv in vs.filterIsInstance<ComposeView>()) {
            var n: SemanticsNode? = semantics(cv).firstOrNull { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } == text
            } ?: continue
            while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
            n!!.config[SemanticsActions.OnClick].action!!.invoke(); host.settle(settle); return
        }
    }
    error("no \"$text\" on screen: ${host.texts()}")
}

/** Types into the text field of the top window's Compose screen. */
internal fun typeText(host: AppHost, text: String) {
    val field = host.windows().reversed().asSequence().flatMap { views(it).filterIsInstance<ComposeView>() }
        .flatMap { semantics(it) }.first { it.config.getOrNull(SemanticsActions.SetText) != null }
    field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    host.settle()
}

/** Reads the backend stand-in over its own API, as the signed-in user. */
private fun backend(path: String): JsonObject {
    val c = URL(BackendServer.get().baseUrl + path).openConnection() as HttpURLConnection
    c.setRequestProperty("Authorization", "Zoho-oauthtoken test")
    return c.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
}

internal fun routes(): List<JsonObject> = backend("api/v1.1/route").getAsJsonArray("records").map { it.asJsonObject }

internal fun route(id: Long): JsonObject = backend("api/v1.1/route/$id").getAsJsonArray("records")[0].asJsonObject

internal fun stops(route: JsonObject): List<JsonObject> = (route.get("waypoint_meta") as? JsonArray ?: JsonArray()).map { it.asJsonObject }

internal fun stopNames(route: JsonObject): List<String> = stops(route).map { it.get("display_name").asString }
