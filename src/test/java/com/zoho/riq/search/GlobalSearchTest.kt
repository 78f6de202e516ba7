package com.zoho.riq.search

import android.os.Looper
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.search.globalSearch.GlobalSearchRecentsStore
import com.zoho.riq.search.globalSearch.model.GlobalSearchLaunchMode
import com.zoho.riq.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import riqstub.backend.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {
    private val server get() = BackendServer.get()

    private fun AppHost.pump(ms: Long = 800): AppHost {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle(300)
        composeRoots().forEach { @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class) it.measureAndLayoutForTest() }
        return settle(300)
    }

    private fun AppHost.composeRoots(): List<RootForTest> {
        val out = ArrayList<RootForTest>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is ComposeView && v.childCount > 0) (v.getChildAt(0) as? RootForTest)?.let { out.add(it) }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        windows().forEach { walk(it) }
        return out
    }

    private fun AppHost.nodes(): List<SemanticsNode> = composeRoots().flatMap { it.semanticsOwner.rootSemanticsNode.all() }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /** Types into the search field (Compose text field), replacing its text; waits past the debounce. */
    private fun AppHost.type(text: String): AppHost {
        val field = nodes().last { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        return pump(1500)
    }

    private fun AppHost.tapText(text: String, exact: Boolean = true): AppHost {
        val node = nodes().lastOrNull { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.config.getOrNull(SemanticsProperties.Text)?.any { if (exact) it.text == text else it.text.contains(text) } == true
        } ?: error("no clickable \"$text\" on screen: ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        return pump(1500)
    }

    /** Scrolls the search result list to its last row. */
    private fun AppHost.scrollResultsToEnd(): AppHost {
        val list = nodes().last { it.config.getOrNull(SemanticsActions.ScrollBy) != null && it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
        list.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 100_000f)
        return pump(1500)
    }

    private fun AppHost.tapTextView(text: String): AppHost {
        fun walk(v: View): android.widget.TextView? {
            if (!v.isShown) return null
            if (v is android.widget.TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = windows().reversed().firstNotNullOfOrNull { walk(it) } ?: error("no \"$text\" on screen: ${texts()}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        return settle()
    }

    private fun AppHost.openSearch(): AppHost = tap("searchBtn").pump()

    private fun AppHost.openGoTo(): AppHost {
        if (texts().none { it == "Go To" }) { tap("modules_menu_layout"); tapTextView("Explore"); settle(2000) }
        return tap("goto_button").pump()
    }

    private fun cameraCentre(): Pair<Double, Double> {
        val b = MainActivity.zmapMap.getCurrentBounds()
        return Pair((b.max_lat + b.min_lat) / 2, (b.max_lon + b.min_lon) / 2)
    }

    private fun storeRecords(moduleId: Long): LinkedHashMap<Long, JsonObject> {
        val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)
        val m = store.javaClass.getDeclaredMethod("recordsOf", Long::class.javaPrimitiveType).apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return m.invoke(store, moduleId) as LinkedHashMap<Long, JsonObject>
    }

    // Job 11: plain text runs one merged search over all modules; picking a row opens its details.
    @Test
    fun plainTextSearchesAllModulesAndPickOpensRecordDetails() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.type("Lakeside")
        val results = host.texts()
        assertTrue(results.toString(), results.containsAll(listOf("Lakeside Hardware", "Accounts", "Lakeside annual restock", "Deals")))
        assertEquals(1, server.hits("api/v1/records/search"))

        host.tapText("Lakeside Hardware")
        val details = host.texts()
        assertTrue(details.toString(), details.containsAll(listOf("ACCOUNT INFORMATION", "Lakeside Hardware", "+91 80 4100 2201", "12 CMH Road, Indiranagar")))
        assertFalse(details.toString(), details.contains("Lakeside annual restock"))
    }

    // Job 11: "@" lists the modules, typing filters them; "@Module: text" searches that module only, a page at a time.
    @Test
    fun atListsModulesAndScopedSearchLoadsMorePagesOnScroll() {
        val host = AppHost().activePlan()
        val accounts = 70100001L
        val records = storeRecords(accounts)
        val lakeside = records.values.first { it.get("Account_Name").asString == "Lakeside Hardware" }
        for (i in 1..25) {
            val copy = lakeside.deepCopy()
            copy.addProperty("record_id", 70409000L + i); copy.addProperty("crm_record_id", 5070409000L + i)
            copy.addProperty("Account_Name", "Lake Test %02d".format(i))
            records[70409000L + i] = copy
        }
        host.signIn().openSearch()

        host.type("@")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("@Routes", "@Favourite Places", "@Places", "@Accounts", "@Contacts")))
        host.type("@acc")
        assertTrue(host.texts().contains("@Accounts"))
        assertFalse(host.texts().toString(), host.texts().any { it == "@Contacts" || it == "@Places" })

        host.tapText("@Accounts")
        host.type("@Accounts: Lake")
        assertTrue(host.texts().toString(), host.texts().contains("Lake Test 01"))
        assertFalse(host.texts().contains("Lakeside annual restock"))
        assertEquals(1, server.hits("api/v1/records/search"))

        host.scrollResultsToEnd()
        assertEquals(2, server.hits("api/v1/records/search"))
        assertTrue(host.texts().toString(), host.texts().contains("Lakeside Hardware"))
    }

    // Job 11: "@Places: text" asks the map SDK's place search; picking a place drops a marker there and shows its details.
    @Test
    fun placeSearchPickShowsMarkerAndPlaceDetails() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.type("@Places: Cubbon")
        val label = "Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001"
        assertTrue(host.texts().toString(), host.texts().contains(label))

        host.tapText(label)
        val marker = MainActivity.zmapMap.getMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)
        assertNotNull(marker)
        assertEquals(12.9763, marker.lat, 1e-6)
        assertEquals(77.5929, marker.lon, 1e-6)
        assertEquals("Cubbon Park", marker.markerLabelOptions.text)
        val (lat, lon) = cameraCentre()
        assertEquals(12.9763, lat, 1e-3); assertEquals(77.5929, lon, 1e-3)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Cubbon Park", "Address", label)))
    }

    // Job 11: the landing lists favourite places; picking one marks it on the map and shows its details.
    @Test
    fun favouritePlacePickMarksItAndShowsDetails() {
        val host = AppHost().activePlan().signIn().openSearch()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("FAVORITES", "Home", "Office", "Warehouse")))

        host.tapText("Home")
        val marker = MainActivity.zmapMap.getMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)
        assertNotNull(marker)
        assertEquals(12.9719, marker.lat, 1e-6)
        assertEquals(77.6412, marker.lon, 1e-6)
        assertEquals(com.zoho.riq.R.drawable.fav_start_marker, marker.icon)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Home", "Full Address", "221 HAL 2nd Stage, Indiranagar, Bengaluru 560008")))
    }

    // Job 11: a record not yet in Routes (not in a view or queue) is opened through records/lookup.
    @Test
    fun recordNotInRoutesOpensThroughLookup() {
        val host = AppHost().activePlan()
        storeRecords(70100002L)[70400012L]!!.addProperty("non_mappable_reason", "record_may_not_be_available_in_view_or_in_queue")
        host.signIn().openSearch()
        host.type("Priya")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("NON-INTEGRATED RECORDS", "Priya Nair")))

        host.tapText("Priya Nair")
        assertEquals(1, server.hits("api/v1/records/lookup"))
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Non mappable record", "Purchase Head", "priya.nair@freshmart.example")))
    }

    // Job 11: "@Routes: text" finds routes; picking one opens the route's details with its stops.
    @Test
    fun routeResultOpensRouteDetails() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.type("@Routes: Indiranagar")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Indiranagar morning visits", "3 Stops")))

        host.tapText("Indiranagar morning visits")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Indiranagar morning visits", "Lakeside Hardware", "Check-in")))
        assertTrue(host.ma.supportFragmentManager.findFragmentById(com.zoho.riq.R.id.records_listing_bottom_sheet_frame) is com.zoho.riq.routes.view.RIQRoutesFragment)
    }

    private val AppHost.ma get() = current as MainActivity

    // Job 12: a pick becomes a recent search; "Clear all" empties the recents, also when search opens again.
    @Test
    fun pickedRecordBecomesRecentAndClearAllRemovesIt() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.type("Lakeside").tapText("Lakeside Hardware")
        host.tap("searchActiveClearBtn").pump()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("RECENTS", "Clear all", "Lakeside Hardware")))

        host.tapText("Lakeside Hardware")
        assertTrue(host.texts().toString(), host.texts().contains("ACCOUNT INFORMATION"))

        host.tap("searchActiveClearBtn").pump()
        host.tapText("Clear all")
        assertFalse(host.texts().toString(), host.texts().contains("RECENTS"))
        host.current!!.onBackPressed(); host.pump()
        host.openSearch()
        assertFalse(host.texts().toString(), host.texts().any { it == "RECENTS" || it == "Lakeside Hardware" })
    }

    // Job 12: place recents older than 30 days are dropped when search opens; record recents stay.
    @Test
    fun placeRecentsExpireAfterThirtyDaysRecordRecentsStay() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.type("Lakeside").tapText("Lakeside Hardware")
        host.tap("searchActiveClearBtn").pump()
        host.type("@Places: Cubbon").tapText("Cubbon Park", exact = false)
        host.tap("searchActiveClearBtn").pump()
        val place = "Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001"
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("RECENTS", "Lakeside Hardware", place)))

        // Precondition a user can't make: 31 days pass.
        val mode = GlobalSearchLaunchMode.MAP
        val aged = GlobalSearchRecentsStore.getAll(mode).map { it.copy(timestampMillis = it.timestampMillis - 31L * 24 * 3600 * 1000) }
        GlobalSearchRecentsStore.putAll(mode, ArrayList(aged))
        host.current!!.onBackPressed(); host.pump()
        host.openSearch()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("RECENTS", "Lakeside Hardware")))
        assertFalse(host.texts().toString(), host.texts().contains(place))
    }

    // Job 13: Explore's Go To runs the same search; a pick closes it and recentres the map there, kept in Go To's own recents.
    @Test
    fun goToPickRecentresTheMapAndKeepsItsOwnRecents() {
        val host = AppHost().activePlan().signIn().openGoTo()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("@Places", "@Accounts", "FAVORITES")))
        host.type("Lakeside").tapText("Lakeside Hardware")
        val (lat, lon) = cameraCentre()
        assertEquals(12.9784, lat, 1e-3); assertEquals(77.6408, lon, 1e-3)
        assertFalse(host.texts().toString(), host.texts().contains("FAVORITES"))
        assertFalse(host.texts().contains("ACCOUNT INFORMATION"))

        host.openGoTo()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("RECENTS", "Lakeside Hardware")))
        host.current!!.onBackPressed(); host.pump()
        host.tap("modules_menu_layout"); host.tapTextView("Accounts"); host.settle(1500)
        host.openSearch()
        assertFalse(host.texts().toString(), host.texts().contains("RECENTS"))
    }

    // Job 12 rule: recents keep the five latest picks, newest first; picking one again moves it to the front, once.
    @Test
    @Config(qualifiers = "h1200dp") // tall enough that every recent row is laid out
    fun recentsKeepFiveLatestAndARepeatMovesToFront() {
        val host = AppHost().activePlan().signIn()
        val names = listOf("Lakeside Hardware", "Koramangala Fresh Mart", "Jayanagar Tools Depot", "Malleshwaram Textiles", "Whitefield Office Supplies", "Hebbal Building Materials")
        for (name in names) host.openGoTo().type(name).tapText(name)
        host.openGoTo()
        fun shownRecents() = host.texts().filter { it in names }
        assertEquals(names.drop(1).reversed(), shownRecents())

        host.tapText("Malleshwaram Textiles")
        host.openGoTo()
        assertEquals(listOf("Malleshwaram Textiles", "Hebbal Building Materials", "Whitefield Office Supplies", "Jayanagar Tools Depot", "Koramangala Fresh Mart"), shownRecents())
    }

    // Job 13 rule: Go To refuses a record without coordinates and says why; the map stays where it was.
    @Test
    fun goToRefusesRecordWithoutCoordinates() {
        val host = AppHost().activePlan().signIn().openGoTo()
        val before = cameraCentre()
        host.type("Unplaced").tapText("Unplaced Prospect")
        assertTrue(host.toasts().toString(), host.toasts().contains("Non-mappable record cannot be selected"))
        assertEquals(before, cameraCentre())
    }

    // Error paths: a failed record search or place search ends loading and says nothing was found.
    @Test
    fun failedSearchesShowNoResults() {
        val host = AppHost().activePlan().signIn().openSearch()
        server.failPath("api/v1/records/search", 500)
        host.type("Lakeside")
        assertTrue(host.texts().toString(), host.texts().contains("No records found"))
        assertFalse(host.texts().contains("Lakeside Hardware"))

        server.failPath("stub/places/search", -1)
        host.type("@Places: Cubbon")
        assertTrue(host.texts().toString(), host.texts().contains("No records found"))
        assertFalse(host.texts().toString(), host.texts().any { it.startsWith("Cubbon Park") })
    }
}
