package com.zoho.riq.main

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.zoho.riq.AppHost
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordsListFragment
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
import java.time.Duration

/** The main screen: modules, records on the map and in the list, pages, views, sort, saved filters, search in routes. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val accounts = 70100001L
    private val lakeside = "Lakeside Hardware"
    private val mappableAccounts = (70400001L..70400008L).map { it.toString() }.toSet()
    private val contacts = (70400011L..70400014L).map { it.toString() }.toSet()

    /** A fresh app process: the sort order kept in memory starts ascending (Robolectric keeps the app's statics between tests). */
    @Before
    fun freshProcess() {
        MainPresenter.setSelectedModuleSortOrder(Constants.SORT_BY_ORDER_ASCENDING)
    }

    @Test
    fun modulesMenuSwitchesToTheChosenModuleAndItsRecords() {
        val host = AppHost().activePlan().signIn()
        host.press("modules_menu_layout").tapText("Accounts").openList()
        assertEquals("Accounts", host.textOf("modules_menu_textview"))
        assertEquals("All Accounts", host.textOf("filter_view_menu_textview"))
        assertEquals(mappableAccounts, markerIds())
        assertTrue(host.rows().contains("Electronic City Components"))

        host.press("modules_menu_layout").tapText("Contacts")
        assertEquals("Contacts", host.textOf("modules_menu_textview"))
        assertEquals(contacts, markerIds())
        assertTrue(host.rows().contains("Arjun Das"))
    }

    @Test
    fun recordsShowAsMarkersAndInTheListPageByPage() {
        val host = AppHost()
        addAccounts(20) // 30 accounts: more than one page of 25
        host.activePlan().signIn()
        host.press("modules_menu_layout").tapText("Accounts").openList()
        assertEquals(listOf("1 - 25", "26 - 50"), pages())
        assertEquals(25, listSize())
        assertEquals("Electronic City Components", host.rows().first())

        host.tapText("26 - 50")
        assertEquals(listOf("1 - 25", "26 - 30"), pages())
        assertEquals(5, listSize())
        assertEquals("Zone Traders 16", host.rows().first())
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
        host.press("modules_menu_layout").tapText("Accounts").openList()
        assertEquals("All Accounts", host.textOf("filter_view_menu_textview"))
        assertEquals(mappableAccounts, markerIds())
    }

    @Test
    fun aFailedRecordsFetchLeavesTheMenusUsable() {
        val host = AppHost().activePlan().signIn()
        BackendServer.get().failPath("api/v1/records/get", 500)
        host.press("modules_menu_layout").tapText("Accounts")
        assertEquals(emptySet<String>(), markerIds())
        BackendServer.get().failPath("api/v1/records/get", null)
        host.press("modules_menu_layout").tapText("Contacts")
        assertEquals(contacts, markerIds())
    }

    @Test
    fun recordsPerPageIsPickedOnTheSelectedPageAndKeptPerModule() {
        val host = AppHost()
        addAccounts(12) // 22 accounts
        host.activePlan().signIn()
        host.press("modules_menu_layout").tapText("Accounts").openList()
        assertEquals(listOf("1 - 22"), pages())

        host.tapText("1 - 22").tapText("10 Records")
        assertEquals(listOf("1 - 10", "11 - 20"), pages())
        assertEquals(10, listSize())

        host.press("modules_menu_layout").tapText("Contacts")
        assertEquals(listOf("1 - 4"), pages())
        host.press("modules_menu_layout").tapText("Accounts")
        assertEquals(listOf("1 - 10", "11 - 20"), pages())
    }

    @Test
    fun customViewPickerSwitchesTheViewFromACategoryTab() {
        val host = AppHost().activePlan().signIn()
        host.press("modules_menu_layout").tapText("Accounts").press("filter_view_menu_layout")
        assertTrue(host.texts().containsAll(listOf("Created By Me", "Shared With Me", "Public Views", "Other Users' Views")))
        host.tapText("Created By Me").tapText("My Accounts").openList()
        assertEquals("My Accounts", host.textOf("filter_view_menu_textview"))
        assertEquals(setOf("70400001", "70400002", "70400004", "70400007"), markerIds())
        assertFalse(host.rows().contains("Jayanagar Tools Depot"))
    }

    @Test
    fun viewSearchFindsViewsOnTheServerAndADisabledViewIsRefused() {
        val host = AppHost().activePlan().signIn()
        host.press("modules_menu_layout").tapText("Accounts").press("filter_view_menu_layout")
        host.tapText("Other Users' Views").tapText("Archived Accounts")
        assertTrue(host.toasts().last().contains("Archived Accounts"))
        assertEquals("All Accounts", host.textOf("filter_view_menu_textview"))

        host.press("search_view_layout").type("views_search_view", "nothing like this", submit = false)
        assertTrue(host.texts().contains(RIQStringsConstants.instance.NO_RESULTS_FOUND))
        host.type("views_search_view", "retail", submit = false)
        assertTrue(host.texts().containsAll(listOf("Shared With Me", "Retail Accounts")))
        host.tapText("Retail Accounts").openList()
        assertEquals("Retail Accounts", host.textOf("filter_view_menu_textview"))
        assertEquals(setOf("70400002", "70400008"), markerIds())
    }

    @Test
    fun aCategoryWithMoreViewsThanOnePageLoadsTheRestWhenScrolledToTheEnd() {
        val host = AppHost()
        addViews(55) // 56 "Created By Me" views; the picker asks for 50 per category
        host.activePlan().signIn()
        host.press("modules_menu_layout").tapText("Accounts").press("filter_view_menu_layout").tapText("Created By Me")
        val list = visibleCategoryList(host)
        assertEquals(50, list.adapter!!.itemCount)
        list.scrollToPosition(49)
        host.settle(step)
        assertEquals(56, list.adapter!!.itemCount)
    }

    @Test
    fun sortByAFieldAscendingThenDescending() {
        val host = AppHost().activePlan().signIn()
        host.press("modules_menu_layout").tapText("Accounts").openList()
        host.press("sortButton").tapText("Annual Revenue")
        val ascending = listNames()
        assertEquals("Unplaced Prospect", ascending.first())
        assertEquals(ascending.sortedBy { revenue[it] }, ascending)

        host.press("sortButton").press("main_menu_sort_by_order_image_view").closeSheets()
        assertEquals(ascending.reversed(), listNames())
    }

    @Test
    fun theSortIsKeptPerView() {
        val host = AppHost().activePlan().signIn()
        host.press("modules_menu_layout").tapText("Accounts").openList()
        host.press("sortButton").tapText("Annual Revenue")
        host.press("filter_view_menu_layout").tapText("Created By Me").tapText("My Accounts")
        assertEquals(listOf("Electronic City Components", "Koramangala Fresh Mart", lakeside, "Malleshwaram Textiles", "Yelahanka Agro Traders"), listNames())
        host.press("filter_view_menu_layout").tapText("Public Views").tapText("All Accounts")
        assertEquals("Unplaced Prospect", listNames().first())
    }

    @Test
    fun savedFilterNarrowsTheRecordsAndClosingItBringsThemBack() {
        val host = AppHost().activePlan("saved_filters").signIn()
        host.press("modules_menu_layout").tapText("Accounts").openList()
        host.press("filterby_button_layout")
        assertTrue(host.texts().containsAll(listOf("Hardware stores", "Revenue above 10 lakh")))
        host.tapText("Hardware stores")
        assertTrue(host.texts().contains("Hardware stores"))
        assertEquals(setOf("70400001", "70400003", "70400006"), markerIds())

        host.press("filterby_close_button")
        assertEquals(mappableAccounts, markerIds())
    }

    @Test
    fun savedFiltersNeedThePlanFeature() {
        val host = AppHost().activePlan().signIn()
        host.press("modules_menu_layout").tapText("Accounts")
        assertTrue(host.find("nearme_button_layout").isShown)
        assertEquals(View.GONE, MainActivity.mainInstance.filterby_button_layout!!.visibility)
    }

    @Test
    fun sortingWhileASavedFilterIsOnKeepsTheFilter() {
        val host = AppHost().activePlan("saved_filters").signIn()
        host.press("modules_menu_layout").tapText("Accounts").openList()
        host.press("filterby_button_layout").tapText("Hardware stores")
        host.press("sortButton").tapText("Account Name")
        host.press("sortButton").press("main_menu_sort_by_order_image_view").closeSheets()
        assertEquals(listOf(lakeside, "Jayanagar Tools Depot", "Hebbal Building Materials"), listNames())
    }

    @Test
    fun changingTheViewDropsTheSavedFilter() {
        val host = AppHost().activePlan("saved_filters").signIn()
        host.press("modules_menu_layout").tapText("Accounts").openList()
        host.press("filterby_button_layout").tapText("Revenue above 10 lakh")
        host.press("filter_view_menu_layout").tapText("Created By Me").tapText("My Accounts")
        assertEquals(setOf("70400001", "70400002", "70400004", "70400007"), markerIds())
        host.press("filterby_button_layout")
        assertFalse(host.texts().contains("Revenue above 10 lakh"))
    }

    @Test
    fun routesSearchFindsRoutesByNameAndKeepsTheSearchHistory() {
        val host = AppHost().activePlan().signIn()
        host.press("modules_menu_layout").tapText("Routes").openList()
        host.press("filterby_button_layout").type("routesSearchView", "morning visits", submit = true)
        assertEquals(listOf("Indiranagar morning visits"), host.rows())

        host.type("routesSearchView", "", submit = false)
        assertTrue(host.texts().contains("morning visits"))
        host.press("backbtn").press("filterby_button_layout")
        assertTrue(host.texts().contains("morning visits"))

        // A search made again moves to the top of the history, once.
        host.type("routesSearchView", "suppliers", submit = true).type("routesSearchView", "MORNING visits", submit = true)
        host.type("routesSearchView", "", submit = false)
        assertEquals(listOf("MORNING visits", "suppliers"), historyRows(host))
    }

    // ---- helpers

    private val revenue = mapOf(
        "Lakeside Hardware" to 1850000, "Koramangala Fresh Mart" to 920000, "Jayanagar Tools Depot" to 640000,
        "Malleshwaram Textiles" to 3200000, "Whitefield Office Supplies" to 410000, "Hebbal Building Materials" to 2750000,
        "Electronic City Components" to 5100000, "Rajajinagar Corner Store" to 180000, "Yelahanka Agro Traders" to 260000,
        "Unplaced Prospect" to 50000,
    )

    /** Taps the view with this id; the stand-ins answer within a few hundred milliseconds. */
    private fun AppHost.press(id: String): AppHost {
        find(id).performClick()
        return settle(step)
    }

    private val step = 800L

    private fun AppHost.textOf(id: String) = (find(id) as TextView).text.toString()

    private fun AppHost.tapText(text: String): AppHost {
        fun walk(v: View): TextView? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = windows().reversed().firstNotNullOfOrNull { walk(it) } ?: error("no \"$text\" on screen: ${texts()}")
        while (v != null && !v.hasOnClickListeners() && v !is TabLayout.TabView) v = v.parent as? View
        (v ?: error("nothing to tap around \"$text\"")).performClick()
        return settle(step)
    }

    /** Types into a search box; the app waits for the user to stop typing before it searches. */
    private fun AppHost.type(id: String, text: String, submit: Boolean): AppHost {
        (find(id) as SearchView).setQuery(text, submit)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return settle(step)
    }

    /** The user drags the bottom sheet up to see the list. */
    private fun AppHost.openList(): AppHost {
        MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        return settle(300)
    }

    private fun AppHost.closeSheets(): AppHost {
        MainActivity.mainInstance.supportFragmentManager.fragments
            .filterIsInstance<androidx.fragment.app.DialogFragment>().forEach { it.dismiss() }
        return settle(step)
    }

    /** The record names on the list rows the screen shows. */
    private fun AppHost.rows(): List<String> {
        val list = RIQRecordsListFragment.recordsRecyclerView ?: return emptyList()
        if (!list.isShown) return emptyList()
        val nameId = app.resources.getIdentifier("riq_records_name_text_view", "id", app.packageName)
        val routeNameId = app.resources.getIdentifier("riq_routes_events_name_text_view", "id", app.packageName)
        return (0 until list.childCount).mapNotNull { i ->
            val row = list.getChildAt(i)
            (row.findViewById<TextView>(nameId) ?: row.findViewById(routeNameId))?.text?.toString()
        }
    }

    private fun historyRows(host: AppHost): List<String> {
        val list = MainActivity.mainPresenter.listFragment!!.historyView!!
        assertTrue(list.isShown)
        return (0 until list.childCount).map { allTexts(list.getChildAt(it)).joinToString(" ") }
    }

    private fun allTexts(v: View): List<String> = when (v) {
        is TextView -> if (v.text.isBlank()) emptyList() else listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { allTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun listSize() = RIQRecordsListFragment.recordsRecyclerView!!.adapter!!.itemCount

    /** All names of the list, in order, scrolling through it as the user would. */
    private fun listNames(): List<String> {
        val list = RIQRecordsListFragment.recordsRecyclerView!!
        val nameId = list.resources.getIdentifier("riq_records_name_text_view", "id", list.context.packageName)
        val names = ArrayList<String>()
        for (p in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(p)
            shadowOf(Looper.getMainLooper()).idle()
            val row = list.findViewHolderForAdapterPosition(p)!!.itemView
            names.add(row.findViewById<TextView>(nameId).text.toString().removeSuffix(" *"))
        }
        list.scrollToPosition(0)
        return names
    }

    private fun pages(): List<String> {
        val bar = MainActivity.mainInstance.paginationRecyclerView!!
        val id = bar.resources.getIdentifier("pagination_text_view", "id", bar.context.packageName)
        return (0 until bar.childCount).map { bar.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    private fun markerIds(): Set<String> = MainActivity.zmapMap.getAllMarkers().map { it.markerId.substringAfter("_") }.toSet()

    private fun markerTitles(): Set<String> = MainActivity.zmapMap.getAllMarkers().map { it.snippet }.toSet()

    private fun visibleCategoryList(host: AppHost): RecyclerView {
        val id = host.app.resources.getIdentifier("category_recycler_view", "id", host.app.packageName)
        fun walk(v: View): RecyclerView? {
            if (!v.isShown) return null
            if (v.id == id && v is RecyclerView && v.isShown && v.globalVisibleRect()) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return host.windows().reversed().firstNotNullOfOrNull { walk(it) } ?: error("no category list on screen")
    }

    private fun View.globalVisibleRect() = getGlobalVisibleRect(android.graphics.Rect())

    // ---- preconditions a user of this app can't set up: what the CRM holds

    @Suppress("UNCHECKED_CAST")
    private fun <T> store(method: String, vararg args: Any): T {
        val server = BackendServer.get()
        val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)
        val m = store.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
        m.isAccessible = true
        return m.invoke(store, *args) as T
    }

    /** The CRM holds [n] more mappable accounts, named "Zone Traders 01".. so that they list after the seeded ones. */
    private fun addAccounts(n: Int) {
        val records: LinkedHashMap<Long, JsonObject> = store("recordsOf", accounts)
        for (i in 1..n) {
            val id = 70490000L + i
            records[id] = JsonObject().apply {
                addProperty("record_id", id)
                addProperty("crm_record_id", 5000000000L + id)
                addProperty("owner_id", 70030001L)
                addProperty("Account_Name", "Zone Traders %02d".format(i))
                addProperty("Industry", "Services")
                addProperty("Latitude", 12.90 + i / 1000.0)
                addProperty("Longitude", 77.60 + i / 1000.0)
            }
        }
    }

    /** The CRM org has [n] more views of its own for accounts. */
    private fun addViews(n: Int) {
        val views = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(BackendServer.get())
            .let { s -> s.javaClass.getDeclaredField("views").apply { isAccessible = true }.get(s) } as MutableMap<Long, MutableList<JsonObject>>
        val mine = views[accounts]!!.first { it.get("view_id").asLong == 70300002L }
        for (i in 1..n) views[accounts]!!.add(mine.deepCopy().apply {
            addProperty("view_id", 70390000L + i)
            addProperty("display_name", "My Accounts %02d".format(i))
        })
    }
}
