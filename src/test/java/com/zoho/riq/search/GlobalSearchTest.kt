/*
 * Tests global search and its Go To variant on a signed-in app that has an active plan. Some tests
 * first add records to the server's per-module maps through storeCall("recordsOf", moduleId),
 * before sign-in, so that searches can find them. Searches are typed into the search bar, and
 * results are read as screen texts along with hit counts on records/search and records/lookup. Map
 * results are checked on MainActivity.zmapMap markers and on the centre of the camera bounds. One
 * test moves GlobalSearchRecentsStore timestamps back to age the recents that the app prunes when
 * search opens.
 */
package com.zoho.riq.search

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.gson.JsonObject
import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.search.globalSearch.GlobalSearchRecentsStore
import com.zoho.riq.search.globalSearch.model.GlobalSearchLaunchMode
import com.zoho.riq.storeCall
import com.zoho.riq.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import riqstub.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {
    /**
     * This re-reads BackendServer.get() on every access rather than keeping a copy.
     */
    private val server get() = BackendServer.get()

    /** Scrolls the search result list to its last row. */
    private fun AppHost.scrollResultsToEnd(): AppHost {
        // The result list is the last Compose node that both scrolls and has a vertical range,
        // which skips containers that only scroll sideways.
        val list = composeNodes().last { it.config.getOrNull(SemanticsActions.ScrollBy) != null && it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
        // A 100000 px downward scroll in one call reaches the end of any list these tests build.
        // The 0f keeps the horizontal position.
        list.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 100_000f)
        return pump(1500)
    }

    private fun AppHost.openSearch(): AppHost = tap("searchBtn").pump()

    private fun AppHost.openGoTo(): AppHost {
        // The Go To button only exists on Explore. When "Go To" isn't already on screen, the
        // helper opens Explore through the modules menu and waits for the button.
        if ("Go To" !in texts()) tap("modules_menu_layout").tapText("Explore").until { "Go To" in texts() }
        return tap("goto_button").pump()
    }

    private fun cameraCentre(): Pair<Double, Double> {
        val b = MainActivity.zmapMap.getCurrentBounds()
        // The centre is the midpoint of the bounds. For example, lat 12.97 to 12.99 gives 12.98.
        return Pair((b.max_lat + b.min_lat) / 2, (b.max_lon + b.min_lon) / 2)
    }

    // plain text runs one merged search over all modules; picking a row opens its details.
    @Test
    fun plainTextSearchesAllModulesAndPickOpensRecordDetails() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.typeText("Lakeside").pump(1500)
        val results = host.texts()
        assertTrue(results.toString(), results.containsAll(listOf("Lakeside Hardware", "Accounts", "Lakeside annual restock", "Deals")))
        // Accounts and deals both appear from a single records/search request, which shows the
        // search is merged and not run per module.
        assertEquals(1, server.hits("api/v1/records/search"))

        host.tapText("Lakeside Hardware").pump()
        val details = host.texts()
        assertTrue(details.toString(), details.containsAll(listOf("ACCOUNT INFORMATION", "Lakeside Hardware", "+91 80 4100 2201", "12 CMH Road, Indiranagar")))
        // The details page is for the picked account only, so the deal from the same results is
        // not on it.
        assertFalse(details.toString(), details.contains("Lakeside annual restock"))
    }

    // "@" lists the modules, typing filters them; "@Module: text" searches that module only, a page at a time.
    @Test
    fun atListsModulesAndScopedSearchLoadsMorePagesOnScroll() {
        val host = AppHost().activePlan()
        val accounts = 70100001L
        // The module's live record map is changed in place. deepCopy keeps Lakeside Hardware
        // itself unchanged.
        val records = storeCall<LinkedHashMap<Long, JsonObject>>("recordsOf", accounts)
        val lakeside = records.values.first { it.get("Account_Name").asString == "Lakeside Hardware" }
        for (i in 1..25) {
            val copy = lakeside.deepCopy()
            // Both ids are changed so that each copy is a separate record and not a duplicate of
            // the original.
            copy.addProperty("record_id", 70409000L + i); copy.addProperty("crm_record_id", 5070409000L + i)
            // "%02d" pads the number, so i = 1 gives "Lake Test 01" and i = 25 gives "Lake Test
            // 25".
            copy.addProperty("Account_Name", "Lake Test %02d".format(i))
            records[70409000L + i] = copy
        }
        host.signIn().openSearch()

        host.typeText("@").pump(1500)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("@Routes", "@Favourite Places", "@Places", "@Accounts", "@Contacts")))
        // "@acc" still keeps "@Accounts", so the module filter ignores letter case.
        host.typeText("@acc").pump(1500)
        assertTrue(host.texts().contains("@Accounts"))
        assertFalse(host.texts().toString(), host.texts().any { it == "@Contacts" || it == "@Places" })

        host.tapText("@Accounts").pump()
        host.typeText("@Accounts: Lake").pump(1500)
        assertTrue(host.texts().toString(), host.texts().contains("Lake Test 01"))
        // The scoped query returns accounts only, so the matching deal is left out.
        assertFalse(host.texts().contains("Lakeside annual restock"))
        assertEquals(1, server.hits("api/v1/records/search"))

        // Scrolling to the end is what triggers the second request. Lakeside Hardware shows only
        // after it.
        host.scrollResultsToEnd()
        assertEquals(2, server.hits("api/v1/records/search"))
        assertTrue(host.texts().toString(), host.texts().contains("Lakeside Hardware"))
    }

    // "@Favourite Places: text" loads more pages on scroll, and later pages still show each place's address.
    @Test
    fun scopedFavouritePlacesSearchShowsAddressesOnLaterPages() {
        val host = AppHost().activePlan()
        val places = storeCall<LinkedHashMap<Long, JsonObject>>("recordsOf", 70100006L)
        val warehouse = places.values.first { it.get("Name").asString == "Warehouse" }
        for (i in 1..26) {
            val copy = warehouse.deepCopy()
            copy.addProperty("record_id", 70409100L + i); copy.addProperty("crm_record_id", 5070409100L + i)
            copy.addProperty("Name", "Depot %02d".format(i))
            // Each copy's address includes its number, so "26 Depot Lane" appearing after the
            // scroll proves that later pages still carry addresses.
            copy.addProperty("Full_Address", "$i Depot Lane, Bengaluru")
            places[70409100L + i] = copy
        }
        host.signIn().openSearch()

        host.typeText("@Favourite Places: Depot").pump(1500)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Depot 01", "1 Depot Lane, Bengaluru")))
        assertEquals(1, server.hits("api/v1/records/search"))

        host.scrollResultsToEnd()
        assertEquals(2, server.hits("api/v1/records/search"))
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Depot 26", "26 Depot Lane, Bengaluru")))
    }

    // "@Places: text" asks the map SDK's place search; picking a place drops a marker there and shows its details.
    @Test
    fun placeSearchPickShowsMarkerAndPlaceDetails() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.typeText("@Places: Cubbon").pump(1500)
        val label = "Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001"
        assertTrue(host.texts().toString(), host.texts().contains(label))

        host.tapText(label).pump()
        val marker = MainActivity.zmapMap.getMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)
        assertNotNull(marker)
        // The marker must match the place's coordinates to 1e-6. The camera check below allows
        // 1e-3, because the camera centre only comes near the point.
        assertEquals(12.9763, marker.lat, 1e-6)
        assertEquals(77.5929, marker.lon, 1e-6)
        assertEquals("Cubbon Park", marker.markerLabelOptions.text)
        val (lat, lon) = cameraCentre()
        assertEquals(12.9763, lat, 1e-3); assertEquals(77.5929, lon, 1e-3)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Cubbon Park", "Address", label)))
    }

    // the landing lists favourite places; picking one marks it on the map and shows its details.
    @Test
    fun favouritePlacePickMarksItAndShowsDetails() {
        val host = AppHost().activePlan().signIn().openSearch()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("FAVORITES", "Home", "Office", "Warehouse")))

        host.tapText("Home").pump()
        val marker = MainActivity.zmapMap.getMarker(Constants.GLOBAL_SEARCH_SELECTED_PLACE_MARKER_ID)
        assertNotNull(marker)
        assertEquals(12.9719, marker.lat, 1e-6)
        assertEquals(77.6412, marker.lon, 1e-6)
        // Home is drawn with fav_start_marker, so the marker uses the favourite's own icon and not
        // a generic one.
        assertEquals(com.zoho.riq.R.drawable.fav_start_marker, marker.icon)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Home", "Full Address", "221 HAL 2nd Stage, Indiranagar, Bengaluru 560008")))
    }

    // a record not yet in Routes (not in a view or queue) is opened through records/lookup.
    @Test
    fun recordNotInRoutesOpensThroughLookup() {
        val host = AppHost().activePlan()
        // The non_mappable_reason is set before sign-in, so search lists the contact under
        // NON-INTEGRATED RECORDS and opening it needs records/lookup.
        storeCall<LinkedHashMap<Long, JsonObject>>("recordsOf", 70100002L)[70400012L]!!.addProperty("non_mappable_reason", "record_may_not_be_available_in_view_or_in_queue")
        host.signIn().openSearch()
        host.typeText("Priya").pump(1500)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("NON-INTEGRATED RECORDS", "Priya Nair")))

        host.tapText("Priya Nair").pump()
        assertEquals(1, server.hits("api/v1/records/lookup"))
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Non mappable record", "Purchase Head", "priya.nair@freshmart.example")))
    }

    // "@Routes: text" finds routes; picking one opens the route's details with its stops.
    @Test
    fun routeResultOpensRouteDetails() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.typeText("@Routes: Indiranagar").pump(1500)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Indiranagar morning visits", "3 Stops")))

        host.tapText("Indiranagar morning visits").pump()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Indiranagar morning visits", "Lakeside Hardware", "Check-in")))
        // The route's details must be hosted as RIQRoutesFragment in the records bottom sheet
        // frame, and not only show matching texts.
        assertTrue((host.current as MainActivity).supportFragmentManager.findFragmentById(com.zoho.riq.R.id.records_listing_bottom_sheet_frame) is com.zoho.riq.routes.view.RIQRoutesFragment)
    }

    // a pick becomes a recent search; "Clear all" empties the recents, also when search opens again.
    @Test
    fun pickedRecordBecomesRecentAndClearAllRemovesIt() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.typeText("Lakeside").pump(1500).tapText("Lakeside Hardware").pump()
        // Clearing the active query brings back the search landing, which is where recents are
        // listed.
        host.tap("searchActiveClearBtn").pump()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("RECENTS", "Clear all", "Lakeside Hardware")))

        host.tapText("Lakeside Hardware").pump()
        assertTrue(host.texts().toString(), host.texts().contains("ACCOUNT INFORMATION"))

        host.tap("searchActiveClearBtn").pump()
        host.tapText("Clear all").pump()
        assertFalse(host.texts().toString(), host.texts().contains("RECENTS"))
        // Search is closed and opened again to show that Clear all is stored, not just hidden on
        // screen.
        host.back().pump()
        host.openSearch()
        assertFalse(host.texts().toString(), host.texts().any { it == "RECENTS" || it == "Lakeside Hardware" })
    }

    // place recents older than 30 days are dropped when search opens; record recents stay.
    @Test
    fun placeRecentsExpireAfterThirtyDaysRecordRecentsStay() {
        val host = AppHost().activePlan().signIn().openSearch()
        host.typeText("Lakeside").pump(1500).tapText("Lakeside Hardware").pump()
        host.tap("searchActiveClearBtn").pump()
        // The row's text is the full address label, so the match is made on a part of it.
        host.typeText("@Places: Cubbon").pump(1500).tapText("Cubbon Park", exact = false).pump()
        host.tap("searchActiveClearBtn").pump()
        val place = "Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001"
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("RECENTS", "Lakeside Hardware", place)))

        // Precondition a user can't make: 31 days pass.
        val mode = GlobalSearchLaunchMode.MAP
        // 31 days in milliseconds is 31 × 86,400,000 = 2,678,400,000. The 31L makes the product a
        // Long, because the same product in Int would overflow.
        val aged = GlobalSearchRecentsStore.getAll(mode).map { it.copy(timestampMillis = it.timestampMillis - 31L * 24 * 3600 * 1000) }
        // The aged entries replace the stored ones for the MAP launch mode, and only the next
        // opening of search sees them.
        GlobalSearchRecentsStore.putAll(mode, ArrayList(aged))
        host.back().pump()
        host.openSearch()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("RECENTS", "Lakeside Hardware")))
        assertFalse(host.texts().toString(), host.texts().contains(place))
    }

    // Explore's Go To runs the same search; a pick closes it and recentres the map there, kept in Go To's own recents.
    @Test
    fun goToPickRecentresTheMapAndKeepsItsOwnRecents() {
        val host = AppHost().activePlan().signIn().openGoTo()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("@Places", "@Accounts", "FAVORITES")))
        host.typeText("Lakeside").pump(1500).tapText("Lakeside Hardware").pump()
        val (lat, lon) = cameraCentre()
        // The camera is centred on the account's coordinates, which shows that the pick moved the
        // map there.
        assertEquals(12.9784, lat, 1e-3); assertEquals(77.6408, lon, 1e-3)
        assertFalse(host.texts().toString(), host.texts().contains("FAVORITES"))
        // A Go To pick closes the search without opening the record's details.
        assertFalse(host.texts().contains("ACCOUNT INFORMATION"))

        host.openGoTo()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("RECENTS", "Lakeside Hardware")))
        host.back().pump()
        host.tap("modules_menu_layout").tapText("Accounts")
        // Recents are stored per GlobalSearchLaunchMode. Search opened from Accounts therefore
        // doesn't show the pick made through Go To.
        host.openSearch()
        assertFalse(host.texts().toString(), host.texts().contains("RECENTS"))
    }

    // recents keep the five latest picks, newest first; picking one again moves it to the front, once.
    @Test
    @Config(qualifiers = "h1200dp") // tall enough that every recent row is laid out
    fun recentsKeepFiveLatestAndARepeatMovesToFront() {
        val host = AppHost().activePlan().signIn()
        val names = listOf("Lakeside Hardware", "Koramangala Fresh Mart", "Jayanagar Tools Depot", "Malleshwaram Textiles", "Whitefield Office Supplies", "Hebbal Building Materials")
        // Six records are picked through Go To, one at a time, each with its own open, search and
        // pick.
        for (name in names) host.openGoTo().typeText(name).pump(1500).tapText(name).pump()
        host.openGoTo()
        fun shownRecents() = host.texts().filter { it in names }
        // Only five recents are kept, newest first. Hebbal, Whitefield, Malleshwaram, Jayanagar,
        // Koramangala are shown, and Lakeside, the oldest, is dropped.
        assertEquals(names.drop(1).reversed(), shownRecents())

        host.tapText("Malleshwaram Textiles").pump()
        host.openGoTo()
        // Picking Malleshwaram again moves it to the front. It is not added twice, and the other
        // four keep their order.
        assertEquals(listOf("Malleshwaram Textiles", "Hebbal Building Materials", "Whitefield Office Supplies", "Jayanagar Tools Depot", "Koramangala Fresh Mart"), shownRecents())
    }

    // Go To refuses a record without coordinates and says why; the map stays where it was.
    @Test
    fun goToRefusesRecordWithoutCoordinates() {
        val host = AppHost().activePlan().signIn().openGoTo()
        val before = cameraCentre()
        host.typeText("Unplaced").pump(1500).tapText("Unplaced Prospect").pump()
        assertTrue(host.toasts().toString(), host.toasts().contains("Non-mappable record cannot be selected"))
        // The pair must be exactly equal, which shows that the refused pick didn't move the map at
        // all.
        assertEquals(before, cameraCentre())
    }

    // Error paths: a failed record search or place search ends loading and says nothing was found.
    @Test
    fun failedSearchesShowNoResults() {
        val host = AppHost().activePlan().signIn().openSearch()
        // The records search answers with status 500 from here on, so the empty-result state comes
        // from the failure path.
        server.failPath("api/v1/records/search", 500)
        host.typeText("Lakeside").pump(1500)
        assertTrue(host.texts().toString(), host.texts().contains("No records found"))
        assertFalse(host.texts().contains("Lakeside Hardware"))

        // The place search is failed separately, because "@Places" queries go to their own path.
        server.failPath("stub/places/search", -1)
        host.typeText("@Places: Cubbon").pump(1500)
        assertTrue(host.texts().toString(), host.texts().contains("No records found"))
        assertFalse(host.texts().toString(), host.texts().any { it.startsWith("Cubbon Park") })
    }
}
