/*
 * Robolectric tests drive the main screen through an AppHost fixture. Each test builds a host, may
 * add accounts or views to the backend store, signs in, then taps and types by resource-id name
 * and checks what the screen shows. Results are read back from live views: map markers through
 * recordIds and markerTitles, list rows through rows and listNames, page labels through pages, and
 * search history through historyRows. The tests that add data call the helpers before signIn. The
 * module sort order is static on MainPresenter, so freshProcess resets it before each test.
 */
package com.zoho.riq.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.zoho.riq.AppHost
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.storeCall
import com.zoho.riq.stored
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import riqstub.backend.BackendServer

/** The main screen: modules, records on the map and in the list, pages, views, sort, saved filters, search in routes. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Used as the accounts module's key in the preference keys and in the stored records and views
     * maps.
     */
    private val accounts = 70100001L
    private val lakeside = "Lakeside Hardware"
    /**
     * The range 70400001..70400008 gives the eight ids expected as markers for the unfiltered
     * Accounts view, as strings to match recordIds, which strips the module prefix.
     */
    private val mappableAccounts = (70400001L..70400008L).map { it.toString() }.toSet()
    /**
     * Four contact ids, which also make the single "1 - 4" page label expected later.
     */
    private val contacts = (70400011L..70400014L).map { it.toString() }.toSet()

    /** A fresh app process: the sort order kept in memory starts ascending (Robolectric keeps the app's statics between tests). */
    @Before
    fun freshProcess() {
        // sortByAFieldAscendingThenDescending leaves the order descending, so without this reset
        // later sort assertions would depend on test order.
        MainPresenter.setSelectedModuleSortOrder(Constants.SORT_BY_ORDER_ASCENDING)
    }

    @Test
    fun modulesMenuSwitchesToTheChosenModuleAndItsRecords() {
        val host = AppHost().activePlan().signIn()
        // openList shows the records list, and rows() returns nothing while that list is hidden.
        host.tap("modules_menu_layout").tapText("Accounts").openList()
        assertEquals("Accounts", host.text("modules_menu_textview"))
        assertEquals("All Accounts", host.text("filter_view_menu_textview"))
        assertEquals(mappableAccounts, host.recordIds())
        assertTrue(host.rows().contains("Electronic City Components"))

        // There is no openList here: the list opened for Accounts stays shown, so rows() reads the
        // contacts.
        host.tap("modules_menu_layout").tapText("Contacts")
        assertEquals("Contacts", host.text("modules_menu_textview"))
        assertEquals(contacts, host.recordIds())
        assertTrue(host.rows().contains("Arjun Das"))
    }

    @Test
    fun recordsShowAsMarkersAndInTheListPageByPage() {
        val host = AppHost()
        addAccounts(20) // 30 accounts: more than one page of 25
        host.activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts").openList()
        // The seeded ten plus twenty added make 30, which is two pages of 25, and the unselected
        // last page is labelled by its nominal end, 50.
        assertEquals(listOf("1 - 25", "26 - 50"), pages())
        assertEquals(25, listSize())
        assertEquals("Electronic City Components", host.rows().first())

        host.tapText("26 - 50")
        // Once that page is selected, its label shows the real end, and it holds 30 - 25 = 5 rows.
        assertEquals(listOf("1 - 25", "26 - 30"), pages())
        assertEquals(5, listSize())
        // Page one holds the ten seeded accounts plus Zone Traders 01..15, so page two starts at
        // 16.
        assertEquals("Zone Traders 16", host.rows().first())
        // The map shows markers only for the current page, here the five names 16..20.
        assertEquals((16..20).map { "Zone Traders %02d".format(it) }.toSet(), markerTitles())

        host.tapText("1 - 25")
        assertEquals(25, listSize())
        assertEquals("Electronic City Components", host.rows().first())
    }

    @Test
    fun aViewThatCannotListRecordsFallsBackToTheFirstUsableView() {
        val host = AppHost().activePlan().signIn()
        // An earlier visit left "Archived Accounts" as the last view; it has since been turned off for listing (error 471).
        SharedPrefUtil.put("${AppUtil.getPrefDefaultKey()}_${accounts}_${Constants.LAST_VISITED_VIEW_ID_KEY}", 70300004L)
        SharedPrefUtil.put("${AppUtil.getPrefDefaultKey()}_${accounts}_${Constants.LAST_VISITED_VIEW_NAME_KEY}", "Archived Accounts")
        host.tap("modules_menu_layout").tapText("Accounts").openList()
        // Both the menu label and the markers fall back to the full All Accounts view instead of
        // the stored one.
        assertEquals("All Accounts", host.text("filter_view_menu_textview"))
        assertEquals(mappableAccounts, host.recordIds())
    }

    @Test
    fun aFailedRecordsFetchLeavesTheMenusUsable() {
        val host = AppHost().activePlan().signIn()
        // Every records fetch now fails with status 500, so switching to Accounts shows no
        // markers.
        BackendServer.get().failPath("api/v1/records/get", 500)
        host.tap("modules_menu_layout").tapText("Accounts")
        assertEquals(emptySet<String>(), host.recordIds())
        // Passing null clears the failure, which shows the module menu still responds afterwards.
        BackendServer.get().failPath("api/v1/records/get", null)
        host.tap("modules_menu_layout").tapText("Contacts")
        assertEquals(contacts, host.recordIds())
    }

    @Test
    fun recordsPerPageIsPickedOnTheSelectedPageAndKeptPerModule() {
        val host = AppHost()
        addAccounts(12) // 22 accounts
        host.activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts").openList()
        // Twenty-two records fit in one page of 25, so there is a single label.
        assertEquals(listOf("1 - 22"), pages())

        // Tapping the selected page's label offers the records-per-page choices.
        host.tapText("1 - 22").tapText("10 Records")
        assertEquals(listOf("1 - 10", "11 - 20"), pages())
        assertEquals(10, listSize())

        host.tap("modules_menu_layout").tapText("Contacts")
        // The ten-per-page choice does not carry over to Contacts, whose four records fit one
        // page.
        assertEquals(listOf("1 - 4"), pages())
        host.tap("modules_menu_layout").tapText("Accounts")
        // Accounts gets its ten-per-page choice back after a round trip through another module.
        assertEquals(listOf("1 - 10", "11 - 20"), pages())
    }

    @Test
    fun customViewPickerSwitchesTheViewFromACategoryTab() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts").tap("filter_view_menu_layout")
        assertTrue(host.texts().containsAll(listOf("Created By Me", "Shared With Me", "Public Views", "Other Users' Views")))
        host.tapText("Created By Me").tapText("My Accounts").openList()
        assertEquals("My Accounts", host.text("filter_view_menu_textview"))
        // The ids are a subset of mappableAccounts, so a narrower view's records replace the
        // others on the map.
        assertEquals(setOf("70400001", "70400002", "70400004", "70400007"), host.recordIds())
        assertFalse(host.rows().contains("Jayanagar Tools Depot"))
    }

    @Test
    fun viewSearchFindsViewsOnTheServerAndADisabledViewIsRefused() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts").tap("filter_view_menu_layout")
        host.tapText("Other Users' Views").tapText("Archived Accounts")
        // The refused view is named in the toast, and the menu keeps the previous view.
        assertTrue(host.toasts().last().contains("Archived Accounts"))
        assertEquals("All Accounts", host.text("filter_view_menu_textview"))

        // With submit false the query is only typed, so results come from search-as-you-type.
        host.tap("search_view_layout").type("views_search_view", "nothing like this", submit = false)
        assertTrue(host.texts().contains(RIQStringsConstants.instance.NO_RESULTS_FOUND))
        host.type("views_search_view", "retail", submit = false)
        // The matches are grouped under their category heading.
        assertTrue(host.texts().containsAll(listOf("Shared With Me", "Retail Accounts")))
        host.tapText("Retail Accounts").openList()
        assertEquals("Retail Accounts", host.text("filter_view_menu_textview"))
        assertEquals(setOf("70400002", "70400008"), host.recordIds())
    }

    @Test
    fun aCategoryWithMoreViewsThanOnePageLoadsTheRestWhenScrolledToTheEnd() {
        val host = AppHost()
        addViews(55) // 56 "Created By Me" views; the picker asks for 50 per category
        host.activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts").tap("filter_view_menu_layout").tapText("Created By Me")
        val list = host.visibleCategoryList()
        // The first request fills one page of 50 of the 56 views.
        assertEquals(50, list.adapter!!.itemCount)
        // Scrolling to the last loaded item asks for the next page, and settle lets the extra 6
        // arrive, giving 50 + 6 = 56.
        list.scrollToPosition(49)
        host.settle()
        assertEquals(56, list.adapter!!.itemCount)
    }

    @Test
    fun sortByAFieldAscendingThenDescending() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts").openList()
        host.tap("sortButton").tapText("Annual Revenue")
        val ascending = listNames()
        // Unplaced Prospect has the lowest revenue in the map, 50000, so it leads the ascending
        // order.
        assertEquals("Unplaced Prospect", ascending.first())
        // sortedBy is stable, so this holds only if the listed order already equals ascending
        // revenue.
        assertEquals(ascending.sortedBy { revenue[it] }, ascending)

        // Toggling the order image flips to descending, and closeSheets removes the sort sheet
        // left open.
        host.tap("sortButton").tap("main_menu_sort_by_order_image_view").closeSheets()
        assertEquals(ascending.reversed(), listNames())
    }

    @Test
    fun theSortIsKeptPerView() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts").openList()
        host.tap("sortButton").tapText("Annual Revenue")
        host.tap("filter_view_menu_layout").tapText("Created By Me").tapText("My Accounts")
        // This order is alphabetical, not by revenue, so the revenue sort chosen on All Accounts
        // did not reach My Accounts.
        assertEquals(listOf("Electronic City Components", "Koramangala Fresh Mart", lakeside, "Malleshwaram Textiles", "Yelahanka Agro Traders"), listNames())
        host.tap("filter_view_menu_layout").tapText("Public Views").tapText("All Accounts")
        // Back on All Accounts, its revenue sort returns, with the lowest earner first.
        assertEquals("Unplaced Prospect", listNames().first())
    }

    @Test
    fun savedFilterNarrowsTheRecordsAndClosingItBringsThemBack() {
        // The "saved_filters" plan argument enables the filter button that
        // savedFiltersNeedThePlanFeature shows hidden without it.
        val host = AppHost().activePlan("saved_filters").signIn()
        host.tap("modules_menu_layout").tapText("Accounts").openList()
        host.tap("filterby_button_layout")
        assertTrue(host.texts().containsAll(listOf("Hardware stores", "Revenue above 10 lakh")))
        host.tapText("Hardware stores")
        // The chosen filter's name stays on screen after the sheet closes.
        assertTrue(host.texts().contains("Hardware stores"))
        assertEquals(setOf("70400001", "70400003", "70400006"), host.recordIds())

        host.tap("filterby_close_button")
        // Closing the filter brings back the full set of markers.
        assertEquals(mappableAccounts, host.recordIds())
    }

    @Test
    fun savedFiltersNeedThePlanFeature() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts")
        assertEquals(View.GONE, MainActivity.mainInstance.filterby_button_layout!!.visibility)
    }

    @Test
    fun sortingWhileASavedFilterIsOnKeepsTheFilter() {
        val host = AppHost().activePlan("saved_filters").signIn()
        host.tap("modules_menu_layout").tapText("Accounts").openList()
        host.tap("filterby_button_layout").tapText("Hardware stores")
        host.tap("sortButton").tapText("Account Name")
        host.tap("sortButton").tap("main_menu_sort_by_order_image_view").closeSheets()
        // The three hardware-store records appear in reverse name order, so the filter survived
        // both sort changes.
        assertEquals(listOf(lakeside, "Jayanagar Tools Depot", "Hebbal Building Materials"), listNames())
    }

    @Test
    fun changingTheViewDropsTheSavedFilter() {
        val host = AppHost().activePlan("saved_filters").signIn()
        host.tap("modules_menu_layout").tapText("Accounts").openList()
        host.tap("filterby_button_layout").tapText("Revenue above 10 lakh")
        host.tap("filter_view_menu_layout").tapText("Created By Me").tapText("My Accounts")
        // The markers are My Accounts' full set, with no revenue filter applied.
        assertEquals(setOf("70400001", "70400002", "70400004", "70400007"), host.recordIds())
        host.tap("filterby_button_layout")
        assertFalse(host.texts().contains("Revenue above 10 lakh"))
    }

    @Test
    fun routesSearchFindsRoutesByNameAndKeepsTheSearchHistory() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Routes").openList()
        // In Routes the same button leads to routesSearchView, and submit true runs the search at
        // once.
        host.tap("filterby_button_layout").type("routesSearchView", "morning visits", submit = true)
        // rows() reads route rows through their own name view.
        assertEquals(listOf("Indiranagar morning visits"), host.rows())

        // Clearing the query shows the history instead of results.
        host.type("routesSearchView", "", submit = false)
        assertTrue(host.texts().contains("morning visits"))
        // The history survives leaving with back and opening the search again.
        host.tap("backbtn").tap("filterby_button_layout")
        assertTrue(host.texts().contains("morning visits"))

        // A search made again moves to the top of the history, once.
        host.type("routesSearchView", "suppliers", submit = true).type("routesSearchView", "MORNING visits", submit = true)
        host.type("routesSearchView", "", submit = false)
        // Three searches leave two entries: the repeated one matches regardless of case, keeps its
        // newest spelling and moves to the top.
        assertEquals(listOf("MORNING visits", "suppliers"), host.historyRows())
    }

    @Test
    fun aRoutesSearchWithSurroundingSpacesStaysOnceInTheHistory() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Routes").openList()
        host.tap("filterby_button_layout").type("routesSearchView", " suppliers ", submit = true)
        // Clearing twice checks that an empty query adds no history entry.
        host.type("routesSearchView", "", submit = false).type("routesSearchView", "", submit = false)
        host.type("routesSearchView", " suppliers ", submit = true).type("routesSearchView", "", submit = false)
        // The entries are trimmed before comparing because the stored text may keep its spaces,
        // yet only one entry exists.
        assertEquals(listOf("suppliers"), host.historyRows().map { it.trim() })
    }

    // ---- helpers

    private val revenue = mapOf(
        "Lakeside Hardware" to 1850000, "Koramangala Fresh Mart" to 920000, "Jayanagar Tools Depot" to 640000,
        "Malleshwaram Textiles" to 3200000, "Whitefield Office Supplies" to 410000, "Hebbal Building Materials" to 2750000,
        "Electronic City Components" to 5100000, "Rajajinagar Corner Store" to 180000, "Yelahanka Agro Traders" to 260000,
        "Unplaced Prospect" to 50000,
    )

    /** Types into a search box; the app waits for the user to stop typing before it searches. */
    private fun AppHost.type(id: String, text: String, submit: Boolean): AppHost {
        (find(id) as SearchView).setQuery(text, submit)
        // pump(600) gives the app's wait before searching time to pass, then returns the host for
        // chaining.
        return pump(600)
    }

    private fun AppHost.closeSheets(): AppHost {
        // Every open DialogFragment is dismissed, such as the sort sheet, so the list underneath
        // can be read.
        MainActivity.mainInstance.supportFragmentManager.fragments
            .filterIsInstance<androidx.fragment.app.DialogFragment>().forEach { it.dismiss() }
        return settle()
    }

    /** The record names on the list rows the screen shows. */
    private fun AppHost.rows(): List<String> {
        // A list that is missing or not shown yields no rows, so a screen showing only the map
        // reads as empty.
        val list = RIQRecordsListFragment.recordsRecyclerView ?: return emptyList()
        if (!list.isShown) return emptyList()
        val nameId = id("riq_records_name_text_view")
        // Route rows use another name view, and each row takes whichever of the two it has.
        val routeNameId = id("riq_routes_events_name_text_view")
        // Only laid-out children are read, so this sees rows on screen, unlike listNames, which
        // walks the whole adapter.
        return (0 until list.childCount).mapNotNull { i ->
            val row = list.getChildAt(i)
            (row.findViewById<TextView>(nameId) ?: row.findViewById(routeNameId))?.text?.toString()
        }
    }

    /** The rows of the search history, each its texts joined by spaces. */
    private fun AppHost.historyRows(): List<String> {
        // Asserting that the history is shown makes a hidden history fail here instead of
        // returning stale rows.
        val list = MainActivity.mainPresenter.listFragment!!.historyView!!
        assertTrue(list.isShown)
        return (0 until list.childCount).map { i ->
            shownViews(listOf(list.getChildAt(i))).filterIsInstance<TextView>().filter { it.text.isNotBlank() }.joinToString(" ") { it.text }
        }
    }

    /**
     * This is the adapter's count, meaning the rows of the current page, not only the visible
     * ones.
     */
    private fun listSize() = RIQRecordsListFragment.recordsRecyclerView!!.adapter!!.itemCount

    /** All names of the list, in order, scrolling through it as the user would. */
    private fun listNames(): List<String> {
        val list = RIQRecordsListFragment.recordsRecyclerView!!
        val nameId = list.resources.getIdentifier("riq_records_name_text_view", "id", list.context.packageName)
        val names = ArrayList<String>()
        for (p in 0 until list.adapter!!.itemCount) {
            // Each position is scrolled into view and the main looper is drained so its holder is
            // bound before being read.
            list.scrollToPosition(p)
            shadowOf(Looper.getMainLooper()).idle()
            val row = list.findViewHolderForAdapterPosition(p)!!.itemView
            // Some names end with " *", which is removed so they compare with the plain names.
            names.add(row.findViewById<TextView>(nameId).text.toString().removeSuffix(" *"))
        }
        // Returning to the top leaves rows() reading the first rows again.
        list.scrollToPosition(0)
        return names
    }

    private fun pages(): List<String> {
        val bar = MainActivity.mainInstance.paginationRecyclerView!!
        val id = bar.resources.getIdentifier("pagination_text_view", "id", bar.context.packageName)
        // Each child of the bar gives one page label.
        return (0 until bar.childCount).map { bar.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /** The record ids of the markers on the map (their ids without the module's prefix). */
    private fun AppHost.recordIds(): Set<String> = markerIds().map { it.substringAfter("_") }.toSet()

    /**
     * Each marker's snippet holds the record name that the tests compare.
     */
    private fun markerTitles(): Set<String> = MainActivity.zmapMap.getAllMarkers().map { it.snippet }.toSet()

    /** The category list of the view picker that is on screen (the picker's other tabs hold one each). */
    private fun AppHost.visibleCategoryList(): RecyclerView {
        val id = id("category_recycler_view")
        // Windows are searched topmost first, and the visible-rect check skips the picker tabs
        // whose lists lie off screen.
        return windows().reversed().firstNotNullOfOrNull { w ->
            shownViews(listOf(w)).firstOrNull { it.id == id && it is RecyclerView && it.getGlobalVisibleRect(android.graphics.Rect()) }
        } as RecyclerView? ?: error("no category list on screen")
    }

    // ---- preconditions a user of this app can't set up: what the CRM holds

    /** The CRM holds [n] more mappable accounts, named "Zone Traders 01".. so that they list after the seeded ones. */
    private fun addAccounts(n: Int) {
        // Entries are added to this LinkedHashMap at its end, so insertion order puts them after
        // the seeded records.
        val records: LinkedHashMap<Long, JsonObject> = storeCall("recordsOf", accounts)
        for (i in 1..n) {
            // The new ids are 70490001 upward, one per added record.
            val id = 70490000L + i
            records[id] = JsonObject().apply {
                addProperty("record_id", id)
                addProperty("crm_record_id", 5000000000L + id)
                addProperty("owner_id", 70030001L)
                // Two-digit numbering keeps name order numeric, so 09 sorts before 10.
                addProperty("Account_Name", "Zone Traders %02d".format(i))
                addProperty("Industry", "Services")
                // Each record moves 0.001 degrees, so i = 5 gives 12.905, 77.605 and no two
                // markers share a position.
                addProperty("Latitude", 12.90 + i / 1000.0)
                addProperty("Longitude", 77.60 + i / 1000.0)
            }
        }
    }

    /** The CRM org has [n] more views of its own for accounts. */
    private fun addViews(n: Int) {
        val views: MutableMap<Long, MutableList<JsonObject>> = stored("views")
        // first throws if view 70300002 is not in the store, which stops the test early.
        val mine = views[accounts]!!.first { it.get("view_id").asLong == 70300002L }
        // deepCopy lets each new view change its id and name without altering the template view.
        for (i in 1..n) views[accounts]!!.add(mine.deepCopy().apply {
            addProperty("view_id", 70390000L + i)
            addProperty("display_name", "My Accounts %02d".format(i))
        })
    }
}
