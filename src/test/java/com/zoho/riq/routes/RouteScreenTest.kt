package com.zoho.riq.routes

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.util.RIQStringsConstants
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import riqstub.backend.BackendServer
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/** The route screen and its actions (J1-J8, J13, J16, J18 of the routes survey), each reached from the start behind the plan check. */
@RunWith(RobolectricTestRunner::class)
class RouteScreenTest {

    /** The app's location helper is a process-wide object: each test's app starts it afresh. */
    @Before
    fun freshLocationHelper() {
        val util = com.zoho.riq.util.CurrentLocationUtil
        for (name in listOf("locationManager", "fusedClient")) util.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(util, null)
        (util.javaClass.getDeclaredField("pendingCallbacks").apply { isAccessible = true }.get(util) as MutableMap<*, *>).clear()
    }

    // Seeded routes of the backend stand-in (stubs/backend/seed.json): today's route, owned by the signed-in admin.
    private val TODAY_ROUTE = 70500001L
    private val TODAY_ROUTE_NAME = "Indiranagar morning visits"
    private val HOME = 12.9719 to 77.6412          // its origin
    private val LAKESIDE = 12.9784 to 77.6408      // stop 1 (row 1)
    private val OFFICE = 12.9756 to 77.605         // its destination

    /** Signs in behind the plan check with these features, opens the Routes module and taps the route [name]. */
    private fun openRoute(name: String, vararg features: String): AppHost {
        val host = AppHost().activePlan(*features).signIn()
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        host.tap("modules_menu_layout")
        tapText(host, "Routes")
        tapText(host, name)
        host.settle(800)
        return host
    }

    private fun textView(host: AppHost, text: String): TextView? {
        fun walk(v: View): TextView? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return host.windows().reversed().firstNotNullOfOrNull { walk(it) }
    }

    /** Taps the clickable view that shows [text], top window first. */
    private fun tapText(host: AppHost, text: String, settle: Long = 1500) {
        var v: View? = textView(host, text) ?: error("no text '$text' on screen: ${host.texts()}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        (v ?: error("nothing clickable around '$text'")).performClick()
        host.settle(settle)
    }

    /** The stop row at [position] of the route screen (0 is the origin), scrolled into view. */
    private fun row(host: AppHost, position: Int): RIQClassicViewHolder {
        val list = host.find("routes_recyler_view") as RecyclerView
        list.scrollToPosition(position)
        host.settle(100)
        return list.findViewHolderForAdapterPosition(position) as RIQClassicViewHolder
    }

    /** Picks the item titled [title] (submenus included) of the popup menu the user just opened. */
    private fun pick(host: AppHost, title: String, settle: Long = 300) {
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        fun find(m: Menu): MenuItem? {
            for (i in 0 until m.size()) {
                val item = m.getItem(i)
                if (item.title.toString() == title) return item
                item.subMenu?.let { sub -> find(sub)?.let { return it } }
            }
            return null
        }
        val item = find(menu) ?: error("no menu item '$title' in ${menuTitles()}")
        menu.performIdentifierAction(item.itemId, 0)
        host.settle(settle)
    }

    private fun menuTitles(): List<String> = ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    /** Taps [view], then the device reports a GPS fix at [at] to whoever asked for the current location. */
    private fun tapAt(host: AppHost, view: View, at: Pair<Double, Double>, settle: Long = 1200) {
        view.performClick()
        host.settle(100)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = at.first; longitude = at.second; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(host.app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        host.settle(settle)
    }

    /** The texts of the toasts shown so far (the app's toasts carry a layout of their own). */
    private fun toasts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View?) {
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).shownToasts.forEach { walk(it.view) }
        return out
    }

    /** Reads a route as the backend stand-in stores it (the app's own GET). */
    private fun storedRoute(id: Long): JSONObject {
        val c = URL(BackendServer.get().baseUrl + "api/v1.1/route/$id").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Zoho-oauthtoken test")
        val body = JSONObject(c.inputStream.bufferedReader().readText())
        return body.getJSONArray("records").getJSONObject(0)
    }

    private fun stopNames(route: JSONObject): List<String> =
        route.getJSONArray("waypoint_meta").let { w -> (0 until w.length()).map { w.getJSONObject(it).getString("display_name") } }

    private fun stopStatus(route: JSONObject, index: Int): String = route.getJSONArray("waypoint_meta").getJSONObject(index).getString("stop_status")

    private fun AppHost.intentsTo(scheme: String): List<Intent> = outsideIntents.filter { it.data?.scheme == scheme }

    private val FRESH_MART = 12.9352 to 77.6245   // stop 2
    private val ROHAN = 12.9786 to 77.6411        // stop 3

    /** Pumps the looper until [done] holds (network answers arrive on other threads), at most [ms]. */
    private fun until(host: AppHost, ms: Long = 4000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) host.settle(100)
    }

    /** Opens the route screen's more-options menu and picks [title]. */
    private fun routeMenu(host: AppHost, title: String, settle: Long = 300) {
        host.find("more_option").performClick()
        host.settle(200)
        pick(host, title, settle)
    }

    /** Opens the ⋮ menu of the stop row at [position] and picks [title]. */
    private fun stopMenu(host: AppHost, position: Int, title: String, settle: Long = 300) {
        row(host, position).recMore.performClick()
        host.settle(200)
        pick(host, title, settle)
    }

    /** Starts today's route at its origin and checks in at stop 1. */
    private fun startAndCheckIn(host: AppHost) {
        tapAt(host, host.find("navigation_btn"), HOME)
        until(host) { storedRoute(TODAY_ROUTE).getString("status") == "in_progress" }
        tapAt(host, row(host, 1).recCheckinFab, LAKESIDE)
        until(host) { stopStatus(storedRoute(TODAY_ROUTE), 0) == "in_progress" }
        host.settle(800)
    }

    /**
     * Drags the row at [from] onto the row at [to] through the list's touch helper, calling its callback
     * as the helper does for a long press, each row passed, and the release.
     */
    private fun drag(host: AppHost, from: Int, to: Int) {
        val list = host.find("routes_recyler_view") as RecyclerView
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val held = row(host, from)
        assertTrue(callback.isLongPressDragEnabled)
        callback.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG)
        var at = from
        while (at != to) {
            val next = if (to > at) at + 1 else at - 1
            callback.onMove(list, held, list.findViewHolderForAdapterPosition(next)!!)
            host.settle(100)
            at = next
        }
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE)
        callback.clearView(list, held)
        host.settle(300)
    }

    @Test
    fun viewingARouteListsItsStopsWithTravelTimesAndDrawsThemOnTheMap() {
        val host = openRoute(TODAY_ROUTE_NAME)
        assertEquals(TODAY_ROUTE_NAME, (host.find("toolbarTitle") as TextView).text.toString())
        val rows = (0..4).map { row(host, it) }
        assertEquals(listOf("Home", "Lakeside Hardware", "Koramangala Fresh Mart", "Rohan Mehta", "Office"), rows.map { it.recordName.text.toString() })
        assertEquals("2 mins (977 m) ", rows[1].travelTimeDuration.text.toString())
        val markers = MainActivity.zmapMap.getAllMarkers().map { it.markerId }
        assertTrue(markers.toString(), markers.containsAll(listOf("70100006_70400023", "70100001_70400001", "70100001_70400002", "70100002_70400011", "70100006_70400024")))
    }

    @Test
    fun startingTodaysRouteStartsItAndNavigatesThroughItsStops() {
        val host = openRoute(TODAY_ROUTE_NAME, "route_progress_tracking")
        tapAt(host, host.find("navigation_btn"), HOME)
        until(host) { host.outsideIntents.isNotEmpty() }
        assertEquals("in_progress", storedRoute(TODAY_ROUTE).getString("status"))
        assertEquals(RIQStringsConstants.instance.NAVIGATE, (host.find("navigation_tv") as TextView).text.toString())
        val navigation = host.outsideIntents.last()
        assertEquals(Intent.ACTION_VIEW, navigation.action)
        assertTrue(navigation.dataString, navigation.dataString!!.contains("12.9784,77.6408"))
    }

    @Test
    fun checkingInAndOutOfAStopRecordsTheVisit() {
        val host = openRoute(TODAY_ROUTE_NAME, "route_progress_tracking")
        row(host, 1).recCheckinFab.performClick()
        host.settle(300)
        // the route is still planned: the app offers to start it and check in at once
        tapAt(host, textView(host, RIQStringsConstants.instance.START_AND_CHECKIN)!!, HOME)
        until(host) { stopStatus(storedRoute(TODAY_ROUTE), 0) == "in_progress" }
        assertEquals("in_progress", storedRoute(TODAY_ROUTE).getString("status"))
        assertEquals(toasts().toString(), "in_progress", stopStatus(storedRoute(TODAY_ROUTE), 0))
        assertEquals(RIQStringsConstants.instance.CHECKOUT, row(host, 1).recCheckinFab.text.toString())
        tapAt(host, row(host, 1).recCheckinFab, LAKESIDE)
        until(host) { stopStatus(storedRoute(TODAY_ROUTE), 0) == "visited" }
        assertEquals("visited", stopStatus(storedRoute(TODAY_ROUTE), 0))
        assertTrue(toasts().toString(), toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKOUT_SUCCESS, arrayOf("1"))))
    }

    @Test
    fun anAdminForceChecksOutAStopLeftCheckedIn() {
        val host = openRoute(TODAY_ROUTE_NAME, "route_progress_tracking", "restricted_check_in_out")
        startAndCheckIn(host)
        stopMenu(host, 1, RIQStringsConstants.instance.FORCE_CHECKOUT)
        // the admin owns the route: the admin's wording, then the check-out without a location
        assertTrue(host.texts().toString(), host.texts().contains(RIQStringsConstants.instance.FORCE_CHECKOUT_ALERT_ADMIN_DESC))
        tapText(host, RIQStringsConstants.instance.CHECKOUT)
        until(host) { stopStatus(storedRoute(TODAY_ROUTE), 0) == "visited" }
        assertEquals("visited", stopStatus(storedRoute(TODAY_ROUTE), 0))
        assertTrue(toasts().toString(), toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKOUT_SUCCESS, arrayOf("1"))))
    }

    @Test
    fun afterTheLastVisitTheAppPromptsAndTheRouteIsEndedFromItsMenu() {
        val host = openRoute(TODAY_ROUTE_NAME, "route_progress_tracking")
        tapAt(host, host.find("navigation_btn"), HOME)
        listOf(LAKESIDE, FRESH_MART, ROHAN).forEachIndexed { i, at ->
            tapAt(host, row(host, i + 1).recCheckinFab, at)
            until(host) { stopStatus(storedRoute(TODAY_ROUTE), i) == "in_progress" }
            host.settle(500)
            tapAt(host, row(host, i + 1).recCheckinFab, at)
            until(host) { stopStatus(storedRoute(TODAY_ROUTE), i) == "visited" }
            host.settle(500)
        }
        // every stop visited: the app tells once that the route does not end by itself
        until(host) { host.texts().contains(RIQStringsConstants.instance.IMPORTANT_UPDATE) }
        assertTrue(host.texts().toString(), host.texts().contains(RIQStringsConstants.instance.IMPORTANT_UPDATE))
        tapText(host, RIQStringsConstants.instance.OKAY, 300)
        routeMenu(host, RIQStringsConstants.instance.END_ROUTE)
        tapAt(host, textView(host, RIQStringsConstants.instance.END_ROUTE)!!, OFFICE)
        until(host) { storedRoute(TODAY_ROUTE).getString("status") == "completed" }
        assertEquals("completed", storedRoute(TODAY_ROUTE).getString("status"))
        assertTrue(toasts().toString(), toasts().contains("The route has ended."))
    }

    @Test
    fun renamingARouteAsksForAChangeThenStoresTheNewName() {
        val host = openRoute(TODAY_ROUTE_NAME)
        routeMenu(host, RIQStringsConstants.instance.RENAME)
        tapText(host, RIQStringsConstants.instance.UPDATE, 300)
        assertEquals(RIQStringsConstants.instance.DO_CHANGES, toasts().last())
        (host.find("route_name_et") as EditText).setText("Indiranagar round")
        tapText(host, RIQStringsConstants.instance.UPDATE)
        until(host) { storedRoute(TODAY_ROUTE).getString("name") == "Indiranagar round" }
        assertEquals("Indiranagar round", storedRoute(TODAY_ROUTE).getString("name"))
        assertEquals("Indiranagar round", (host.find("toolbarTitle") as TextView).text.toString())
    }

    @Test
    fun deletingARouteRemovesItFromTheRoutesList() {
        val host = openRoute(TODAY_ROUTE_NAME)
        routeMenu(host, RIQStringsConstants.instance.DELETE)
        tapText(host, RIQStringsConstants.instance.DELETE)
        until(host) { !host.texts().contains(TODAY_ROUTE_NAME) && host.texts().contains("South zone deal follow-ups") }
        assertTrue(toasts().toString(), toasts().contains(RIQStringsConstants.instance.ROUTE_DELETED))
        assertFalse(host.texts().toString(), host.texts().contains(TODAY_ROUTE_NAME))
        val c = URL(BackendServer.get().baseUrl + "api/v1.1/route").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Zoho-oauthtoken test")
        assertFalse(c.inputStream.bufferedReader().readText().contains(TODAY_ROUTE_NAME))
    }

    @Test
    fun downloadingARouteAsPdfSavesTheFileAndNotifies() {
        val host = openRoute(TODAY_ROUTE_NAME)
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // the host's Downloads collection: the entries an insert may get write into this stream
        val file = ByteArrayOutputStream()
        for (id in 1..200) shadowOf(host.app.contentResolver).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI.toString() + "/$id"), file)
        routeMenu(host, RIQStringsConstants.instance.EXPORT_AS_PDF)
        val notifications = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        until(host) { notifications.allNotifications.isNotEmpty() }
        val saved = shadowOf(host.app.contentResolver).insertStatements.last().contentValues
        val name = saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
        assertTrue(name, name.startsWith(TODAY_ROUTE_NAME) && name.endsWith(".pdf"))
        assertEquals("application/pdf", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("%PDF-", String(file.toByteArray().copyOf(5)))
        assertEquals(toasts().toString(), name, notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
        assertTrue(toasts().toString(), toasts().contains(RIQStringsConstants.instance.DOWNLOAD_COMPLETE))
    }

    @Test
    fun filteringTheRoutesListByOwnerShowsOnlyTheirRoutes() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout")
        tapText(host, "Routes")
        host.tap("route_owner_filter_button_layout")
        tapText(host, "Vikram Shetty")
        until(host) { !host.texts().contains(TODAY_ROUTE_NAME) }
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Vikram Shetty", "North Bengaluru suppliers")))
        assertFalse(host.texts().contains(TODAY_ROUTE_NAME))
        assertFalse(host.texts().contains("South zone deal follow-ups"))
    }

    @Test
    fun aStopIsDeletedAndTheOthersReorderedByDragging() {
        val host = openRoute(TODAY_ROUTE_NAME)
        row(host, 3).recDelete.performClick()
        host.settle(200)
        tapText(host, RIQStringsConstants.instance.REMOVE)
        until(host) { stopNames(storedRoute(TODAY_ROUTE)).size == 2 }
        assertEquals(listOf("Lakeside Hardware", "Koramangala Fresh Mart"), stopNames(storedRoute(TODAY_ROUTE)))
        host.settle(500)
        drag(host, 1, 2)
        until(host) { stopNames(storedRoute(TODAY_ROUTE)).first() != "Lakeside Hardware" }
        assertEquals(listOf("Koramangala Fresh Mart", "Lakeside Hardware"), stopNames(storedRoute(TODAY_ROUTE)))
        assertEquals("Koramangala Fresh Mart", row(host, 1).recordName.text.toString())
    }

    @Test
    fun aStopsActionsCallNavigateAndOpenItsVisitInTheCrm() {
        val host = openRoute(TODAY_ROUTE_NAME, "route_progress_tracking")
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE)
        startAndCheckIn(host)
        row(host, 1).recDetailsLayout.performClick(); host.settle(300)
        row(host, 1).recCall.performClick(); host.settle(300)
        assertEquals("tel:" + Uri.encode("+91 80 4100 2201"), host.outsideIntents.last().dataString)
        row(host, 1).recNavigation.performClick(); host.settle(300)
        assertTrue(host.outsideIntents.last().dataString, host.outsideIntents.last().dataString!!.contains("12.9784,77.6408"))
        stopMenu(host, 1, RIQStringsConstants.instance.NAVIGATE_FOLLOWING_STOPS)
        val following = host.outsideIntents.last().dataString!!
        assertTrue(following, following.contains("12.9352,77.6245") && following.contains("12.9756,77.605"))
        // the check-in made a meeting: the stop opens it, and its notes, in the CRM app
        val event = storedRoute(TODAY_ROUTE).getJSONArray("waypoint_meta").getJSONObject(0).getString("integ_service_meeting_id")
        row(host, 1).recAttach.performClick(); host.settle(300)
        assertTrue(host.intentsTo("zohocrm").last().dataString, host.intentsTo("zohocrm").last().dataString!!.contains("record_id=$event&operation=view_notes"))
        stopMenu(host, 1, RIQStringsConstants.instance.OPEN_STOP_MEETING)
        assertTrue(host.intentsTo("zohocrm").last().dataString, host.intentsTo("zohocrm").last().dataString!!.contains("record_id=$event&operation=view"))
    }

    @Test
    fun aStopsInfoOpensItsRecordDetails() {
        val host = openRoute(TODAY_ROUTE_NAME)
        stopMenu(host, 1, "Lakeside Hardware ⓘ", 1500)
        assertNotNull(host.current!!.let { (it as MainActivity).supportFragmentManager.fragments.firstOrNull { f -> f is RIQRecordDetailsFragment } })
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Lakeside Hardware", "Hardware", "+91 80 4100 2201")))
    }

    @Test
    fun withoutProgressTrackingCheckInGoesToTheCrmAppAndOnlyForTodaysRoutes() {
        val host = openRoute(TODAY_ROUTE_NAME)
        row(host, 1).recCheckinFab.performClick(); host.settle(300)
        assertTrue(host.intentsTo("zohocrm").last().dataString, host.intentsTo("zohocrm").last().dataString!!.contains("module=Accounts&record_id=5070400001&operation=check_in"))
        assertEquals("planned", stopStatus(storedRoute(TODAY_ROUTE), 0))
        host.find("backBtn").performClick(); host.settle(800)
        tapText(host, "South zone deal follow-ups", 800)
        val sent = host.outsideIntents.size
        row(host, 1).recCheckinFab.performClick(); host.settle(300)
        assertEquals(RIQStringsConstants.instance.CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY, toasts().last())
        assertEquals(sent, host.outsideIntents.size)
    }
    @Test
    fun onlyTheOwnerMayDownloadARouteAndAFailedExportSaysSo() {
        val host = openRoute("North Bengaluru suppliers")
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        routeMenu(host, RIQStringsConstants.instance.EXPORT_AS_CSV)
        assertEquals(RIQStringsConstants.instance.ONLY_ROUTE_OWNER_CAN_PERFORM_ACTION, toasts().last())
        assertEquals(0, BackendServer.get().hits("api/v1/route/export_csv"))
        host.find("backBtn").performClick(); host.settle(800)
        tapText(host, TODAY_ROUTE_NAME, 800)
        BackendServer.get().failPath("api/v1/route/export_csv", 500)
        routeMenu(host, RIQStringsConstants.instance.EXPORT_AS_CSV, 1000)
        assertEquals(1, BackendServer.get().hits("api/v1/route/export_csv"))
        // the server's reason is shown, and nothing is saved
        assertEquals("The stand-in was told to fail api/v1/route/export_csv.", toasts().last())
        assertTrue(shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun aRestrictedCheckInAwayFromTheStopIsRefusedWithAMapOfBoth() {
        val host = openRoute(TODAY_ROUTE_NAME, "route_progress_tracking", "restricted_check_in_out")
        tapAt(host, host.find("navigation_btn"), HOME)
        until(host) { storedRoute(TODAY_ROUTE).getString("status") == "in_progress" }
        tapAt(host, row(host, 1).recCheckinFab, FRESH_MART)
        until(host) { host.current !is MainActivity }
        assertEquals("CheckinMapPreviewDialogActivity", host.current!!.javaClass.simpleName)
        assertEquals("planned", stopStatus(storedRoute(TODAY_ROUTE), 0))
    }
}
