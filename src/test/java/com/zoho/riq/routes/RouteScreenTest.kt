/*
 * Drives the route screen end to end under Robolectric. Each test builds a fresh AppHost and opens
 * a seeded route, some with feature flags such as route_progress_tracking or
 * restricted_check_in_out. It then taps views, feeds GPS fixes and checks both the UI (rows,
 * texts, toasts, outgoing intents, notifications) and the route record the test backend keeps.
 * Every action is followed by host.settle() or host.until { } so that asynchronous work and
 * backend writes finish before anything is asserted. The private helpers are shared building
 * blocks: tapAt pairs a location-dependent tap with a fix, startAndCheckIn chains the route start
 * and the first check-in, and drag replays the touch helper's callback sequence.
 */
package com.zoho.riq.routes

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.AppHost
import com.zoho.riq.backend
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.route
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQRouteOwnerSearchFragment
import com.zoho.riq.stopNames
import com.zoho.riq.stopStatus
import com.zoho.riq.stops
import com.zoho.riq.util.RIQStringsConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import riqstub.backend.BackendServer
import java.io.ByteArrayOutputStream

/** The route screen and its actions, each reached from the start behind the plan check. */
@RunWith(RobolectricTestRunner::class)
class RouteScreenTest {

    // Seeded routes of the backend stand-in (stubs/backend/seed.json): today's route, owned by the signed-in admin.
    private val TODAY_ROUTE = 70500001L
    /**
     * The name as the toolbar and the routes list show it; tests find and open the route by this
     * text.
     */
    private val TODAY_ROUTE_NAME = "Indiranagar morning visits"
    /**
     * Each place is a (latitude, longitude) pair. tapAt sends first as latitude, and navigation
     * links are matched as "lat,lon" text; for example, LAKESIDE appears as 12.9784,77.6408.
     */
    private val HOME = 12.9719 to 77.6412          // its origin
    private val LAKESIDE = 12.9784 to 77.6408      // stop 1 (row 1)
    private val FRESH_MART = 12.9352 to 77.6245    // stop 2
    private val ROHAN = 12.9786 to 77.6411         // stop 3
    private val OFFICE = 12.9756 to 77.605         // its destination

    /** Taps [view], then the GPS reports a fix at [at] to whoever asked for the current location. */
    private fun tapAt(host: AppHost, view: View, at: Pair<Double, Double>) {
        view.performClick()
        // The click's work is settled first so that a location request is pending when the fix is
        // delivered. Reversing the order would send the fix before anyone asked for it.
        host.settle().gpsFix(at.first, at.second)
    }

    /**
     * Keeps only outgoing intents whose data URI has the given scheme; intents without data have a
     * null scheme and are dropped. The CRM app's deep links are picked out this way.
     */
    private fun AppHost.intentsTo(scheme: String): List<Intent> = outsideIntents.filter { it.data?.scheme == scheme }

    /** Today's route's status, as the backend stand-in stores it. */
    private fun status() = route(TODAY_ROUTE).get("status").asString

    /** Starts today's route at its origin and checks in at stop 1. */
    private fun startAndCheckIn(host: AppHost) {
        // The route is started and its status awaited before the check-in. On a planned route, the
        // check-in button instead offers a combined start-and-check-in prompt.
        tapAt(host, host.find("navigation_btn"), HOME)
        host.until { status() == "in_progress" }
        // Row 1 is the first stop because row 0 is the origin, so it maps to stop index 0 in
        // stopStatus.
        tapAt(host, host.row(1).recCheckinFab, LAKESIDE)
        // The trailing settle lets the row redraw after the backend change, for example the button
        // switching to the check-out label.
        host.until { stopStatus(route(TODAY_ROUTE), 0) == "in_progress" }.settle()
    }

    /**
     * Drags the row at [from] onto the row at [to] through the list's touch helper, calling its callback
     * as the helper does for a long press, each row passed, and the release.
     */
    private fun drag(host: AppHost, from: Int, to: Int) {
        val list = host.find("routes_recyler_view") as RecyclerView
        // ItemTouchHelper adds itself to the list as an item decoration when attached, so it is
        // found among the decorations; single() fails if none or several are attached.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is a private field of ItemTouchHelper, so it is read by reflection.
        val callback = ReflectionHelpers.getField<ItemTouchHelper.Callback>(helper, "mCallback")
        val held = host.row(from)
        // Dragging is meant to start from a long press, which is the path this helper imitates.
        assertTrue(callback.isLongPressDragEnabled)
        // Marks the held row as selected for dragging, as the helper does when a long press
        // begins.
        callback.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG)
        var at = from
        // Moves one position per step, so onMove sees every row passed. A drag from 3 to 1 calls
        // onMove with targets 2 and then 1; a drag from 1 to 2 makes a single call.
        while (at != to) {
            val next = if (to > at) at + 1 else at - 1
            // The list is settled after every move, so the next target row is laid out; !! fails
            // if that row has no view holder.
            callback.onMove(list, held, list.findViewHolderForAdapterPosition(next)!!)
            host.settle()
            at = next
        }
        // Release is delivered as the idle state followed by clearView, in the helper's own order.
        // The drag test waits for the stored stop order to change only after this.
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE)
        callback.clearView(list, held)
        host.settle()
    }

    @Test
    fun viewingARouteListsItsStopsWithTravelTimesAndDrawsThemOnTheMap() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME)
        assertEquals(TODAY_ROUTE_NAME, (host.find("toolbarTitle") as TextView).text.toString())
        // Five rows: the origin, the three stops and the destination.
        val rows = (0..4).map { host.row(it) }
        assertEquals(listOf("Home", "Lakeside Hardware", "Koramangala Fresh Mart", "Rohan Mehta", "Office"), rows.map { it.recordName.text.toString() })
        // The trailing space is part of the rendered text. Row 1 shows the leg from the origin to
        // the first stop.
        assertEquals("2 mins (977 m) ", rows[1].travelTimeDuration.text.toString())
        val markers = host.markerIds()
        // containsAll lets other markers exist; the full marker list is the failure message.
        assertTrue(markers.toString(), markers.containsAll(listOf("70100006_70400023", "70100001_70400001", "70100001_70400002", "70100002_70400011", "70100006_70400024")))
    }

    @Test
    fun startingTodaysRouteStartsItAndNavigatesThroughItsStops() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME, "route_progress_tracking")
        tapAt(host, host.find("navigation_btn"), HOME)
        // The navigation intent is sent only after the start, so its arrival marks the end of the
        // start flow.
        host.until { host.outsideIntents.isNotEmpty() }
        assertEquals("in_progress", status())
        // Once the route is started, the button's label changes to the navigate wording.
        assertEquals(RIQStringsConstants.instance.NAVIGATE, (host.find("navigation_tv") as TextView).text.toString())
        val navigation = host.outsideIntents.last()
        assertEquals(Intent.ACTION_VIEW, navigation.action)
        // Navigation heads for the first stop, LAKESIDE, not the origin the fix came from.
        assertTrue(navigation.dataString, navigation.dataString!!.contains("12.9784,77.6408"))
    }

    @Test
    fun checkingInAndOutOfAStopRecordsTheVisit() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME, "route_progress_tracking")
        // The route is still planned here, so this tap opens the start-and-check-in prompt rather
        // than checking in.
        host.row(1).recCheckinFab.performClick()
        host.settle()
        // the route is still planned: the app offers to start it and check in at once
        tapAt(host, host.textView(RIQStringsConstants.instance.START_AND_CHECKIN)!!, HOME)
        host.until { stopStatus(route(TODAY_ROUTE), 0) == "in_progress" }
        assertEquals("in_progress", status())
        // The toasts become the failure message, showing what the app reported if the check-in did
        // not land.
        assertEquals(host.toasts().toString(), "in_progress", stopStatus(route(TODAY_ROUTE), 0))
        // After a check-in, the same button becomes the check-out action.
        assertEquals(RIQStringsConstants.instance.CHECKOUT, host.row(1).recCheckinFab.text.toString())
        tapAt(host, host.row(1).recCheckinFab, LAKESIDE)
        host.until { stopStatus(route(TODAY_ROUTE), 0) == "visited" }
        assertEquals("visited", stopStatus(route(TODAY_ROUTE), 0))
        // The success message is formatted with "1", the same number as the row of the stop
        // checked out.
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKOUT_SUCCESS, arrayOf("1"))))
    }

    @Test
    fun aStartAndCheckInStoppedByLocationOffLeavesALaterStartWithoutACheckIn() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME, "route_progress_tracking")
        val locations = shadowOf(host.app.getSystemService(LocationManager::class.java))
        // Both providers are off, so no location can be obtained and the combined
        // start-and-check-in cannot go ahead.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        host.row(1).recCheckinFab.performClick()
        host.settle()
        host.textView(RIQStringsConstants.instance.START_AND_CHECKIN)!!.performClick()
        host.settle()
        // Nothing reached the backend: the route stays planned.
        assertEquals("planned", status())
        // location on again, the route is only started: no stop is checked in
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        tapAt(host, host.find("navigation_btn"), HOME)
        host.until { status() == "in_progress" }.settle()
        // The interrupted check-in is not replayed by the later start: the stop remains planned.
        assertEquals("planned", stopStatus(route(TODAY_ROUTE), 0))
    }

    @Test
    fun anAdminForceChecksOutAStopLeftCheckedIn() {
        // With restricted_check_in_out on, check-ins and check-outs are tied to the location.
        val host = AppHost().openRoute(TODAY_ROUTE_NAME, "route_progress_tracking", "restricted_check_in_out")
        startAndCheckIn(host)
        // stopMenu opens row 1's menu and picks the force check-out entry.
        host.stopMenu(1, RIQStringsConstants.instance.FORCE_CHECKOUT)
        // the admin owns the route: the admin's wording, then the check-out without a location
        assertTrue(host.texts().toString(), host.texts().contains(RIQStringsConstants.instance.FORCE_CHECKOUT_ALERT_ADMIN_DESC))
        // Confirmed with a plain tap and no GPS fix, yet the stop is still checked out.
        host.tapText(RIQStringsConstants.instance.CHECKOUT)
        host.until { stopStatus(route(TODAY_ROUTE), 0) == "visited" }
        assertEquals("visited", stopStatus(route(TODAY_ROUTE), 0))
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.CHECKOUT_SUCCESS, arrayOf("1"))))
    }

    @Test
    fun afterTheLastVisitTheAppPromptsAndTheRouteIsEndedFromItsMenu() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME, "route_progress_tracking")
        tapAt(host, host.find("navigation_btn"), HOME)
        // Index i maps to row i + 1 and stop index i. For example, i = 1 is row 2 at FRESH_MART
        // and checks stopStatus index 1.
        listOf(LAKESIDE, FRESH_MART, ROHAN).forEachIndexed { i, at ->
            tapAt(host, host.row(i + 1).recCheckinFab, at)
            host.until { stopStatus(route(TODAY_ROUTE), i) == "in_progress" }.settle()
            tapAt(host, host.row(i + 1).recCheckinFab, at)
            host.until { stopStatus(route(TODAY_ROUTE), i) == "visited" }.settle()
        }
        // every stop visited: the app tells once that the route does not end by itself
        host.until { host.texts().contains(RIQStringsConstants.instance.IMPORTANT_UPDATE) }
        assertTrue(host.texts().toString(), host.texts().contains(RIQStringsConstants.instance.IMPORTANT_UPDATE))
        host.tapText(RIQStringsConstants.instance.OKAY)
        host.tap("more_option").pickMenu(RIQStringsConstants.instance.END_ROUTE)
        // Ending the route needs a fix, which is given at OFFICE, the destination.
        tapAt(host, host.textView(RIQStringsConstants.instance.END_ROUTE)!!, OFFICE)
        host.until { status() == "completed" }
        assertEquals("completed", status())
        // This toast is matched as literal text, not through the strings constants.
        assertTrue(host.toasts().toString(), host.toasts().contains("The route has ended."))
    }

    @Test
    fun renamingARouteAsksForAChangeThenStoresTheNewName() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME)
        host.tap("more_option").pickMenu(RIQStringsConstants.instance.RENAME)
        // With the name unchanged, UPDATE only shows the DO_CHANGES toast and saves nothing.
        host.tapText(RIQStringsConstants.instance.UPDATE)
        assertEquals(RIQStringsConstants.instance.DO_CHANGES, host.toasts().last())
        (host.find("route_name_et") as EditText).setText("Indiranagar round")
        host.tapText(RIQStringsConstants.instance.UPDATE)
        host.until { route(TODAY_ROUTE).get("name").asString == "Indiranagar round" }
        assertEquals("Indiranagar round", route(TODAY_ROUTE).get("name").asString)
        // Both the stored name and the toolbar title are checked, so the screen must refresh as
        // well as save.
        assertEquals("Indiranagar round", (host.find("toolbarTitle") as TextView).text.toString())
    }

    @Test
    fun deletingARouteRemovesItFromTheRoutesList() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME)
        host.tap("more_option").pickMenu(RIQStringsConstants.instance.DELETE)
        // The confirmation dialog's button carries the same DELETE wording as the menu entry.
        host.tapText(RIQStringsConstants.instance.DELETE)
        // Waiting for another route's name as well ensures the routes list is showing again, not
        // an empty or loading screen.
        host.until { !host.texts().contains(TODAY_ROUTE_NAME) && host.texts().contains("South zone deal follow-ups") }
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.ROUTE_DELETED))
        assertFalse(host.texts().toString(), host.texts().contains(TODAY_ROUTE_NAME))
        // Checks the backend's route listing too, not just the screen.
        assertFalse(backend("api/v1.1/route").toString().contains(TODAY_ROUTE_NAME))
    }

    @Test
    fun downloadingARouteAsPdfSavesTheFileAndNotifies() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME)
        // Notification permission is granted so the download-complete notification can be posted.
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // the host's Downloads collection: the entries an insert may get write into this stream
        val file = ByteArrayOutputStream()
        for (id in 1..200) shadowOf(host.app.contentResolver).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI.toString() + "/$id"), file)
        host.tap("more_option").pickMenu(RIQStringsConstants.instance.EXPORT_AS_PDF)
        val notifications = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        host.until { notifications.allNotifications.isNotEmpty() }
        // The values of the most recent insert describe the file the app saved.
        val saved = shadowOf(host.app.contentResolver).insertStatements.last().contentValues
        val name = saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
        assertTrue(name, name.startsWith(TODAY_ROUTE_NAME) && name.endsWith(".pdf"))
        assertEquals("application/pdf", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // A PDF begins with the bytes "%PDF-", so the first five bytes written show that a PDF was
        // produced.
        assertEquals("%PDF-", String(file.toByteArray().copyOf(5)))
        // single() requires exactly one notification, and its title must equal the saved file
        // name.
        assertEquals(host.toasts().toString(), name, notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.DOWNLOAD_COMPLETE))
    }

    @Test
    fun filteringTheRoutesListByOwnerShowsOnlyTheirRoutes() {
        // Only signs in behind an active plan without opening a route, so the routes list is
        // reached through the modules menu.
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout")
        host.tapText("Routes")
        host.tap("route_owner_filter_button_layout")
        host.tapText("Vikram Shetty")
        // Waits for today's route to disappear, which shows that the owner filter has been
        // applied.
        host.until { !host.texts().contains(TODAY_ROUTE_NAME) }
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Vikram Shetty", "North Bengaluru suppliers")))
        assertFalse(host.texts().contains(TODAY_ROUTE_NAME))
        // The admin's other route is gone too, so every route not owned by the picked owner has
        // been filtered out.
        assertFalse(host.texts().contains("South zone deal follow-ups"))
    }

    @Test
    fun theOwnerSearchRebuiltByTheSystemStillFiltersTheRoutes() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout")
        host.tapText("Routes")
        host.tap("route_owner_filter_button_layout")
        host.tap("search_view_layout")
        // the fragment manager rebuilds the shown search dialog, as after a rotation or a process restore
        val shown = (host.current as MainActivity).supportFragmentManager.fragments.first { it is RIQRouteOwnerSearchFragment }
        // The manager is kept before dismissing, because a detached fragment has no parent
        // fragment manager to return.
        val manager = shown.parentFragmentManager
        (shown as DialogFragment).dismissNow()
        // The fragment factory builds the dialog through its no-argument constructor, as a system
        // restore would, so nothing the original opener set on it carries over.
        val rebuilt = manager.fragmentFactory.instantiate(host.app.classLoader, RIQRouteOwnerSearchFragment::class.java.name) as DialogFragment
        // Shown again under the same tag the app uses.
        rebuilt.show(manager, RIQRouteOwnerSearchFragment.TAG)
        host.settle()
        (host.find("views_search_view") as SearchView).setQuery("Vikram", false)
        // Pumps long enough for the typed query's search to finish before a result is picked.
        host.pump(800).settle()
        host.tapText("Vikram Shetty")
        host.until { !host.texts().contains(TODAY_ROUTE_NAME) }
        assertTrue(host.texts().toString(), host.texts().contains("North Bengaluru suppliers"))
        assertFalse(host.texts().contains(TODAY_ROUTE_NAME))
    }

    @Test
    fun renamingARouteThroughTheRepositoryKeepsTheRoute() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME)
        var renamed = false
        // The repository is called directly, bypassing the screen. The host is opened first so
        // that the app and the backend are running.
        DataRepository().updateRouteName(object : DataSource.EditRouteNameCallback {
            override fun editRouteNameSuccessCallBack(recordsListing: java.util.ArrayList<RouteObject>) { renamed = true }
            // A failure is ignored here; only the success callback sets the flag that the wait
            // depends on.
            override fun editRouteNameFailureCallBack(apiErrorCode: ApiErrorCodes) {}
        }, TODAY_ROUTE, "Indiranagar round")
        host.until { renamed }
        assertEquals("Indiranagar round", route(TODAY_ROUTE).get("name").asString)
    }

    @Test
    fun aStopIsDeletedAndTheOthersReorderedByDragging() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME)
        // Row 3 is the third stop, so deleting it leaves the first two.
        host.row(3).recDelete.performClick()
        host.settle()
        host.tapText(RIQStringsConstants.instance.REMOVE)
        host.until { stopNames(route(TODAY_ROUTE)).size == 2 }
        assertEquals(listOf("Lakeside Hardware", "Koramangala Fresh Mart"), stopNames(route(TODAY_ROUTE)))
        // The list is settled so it is re-rendered before drag looks up its rows.
        host.settle()
        // Dragging row 1 onto row 2 swaps the two remaining stops.
        drag(host, 1, 2)
        host.until { stopNames(route(TODAY_ROUTE)).first() != "Lakeside Hardware" }
        assertEquals(listOf("Koramangala Fresh Mart", "Lakeside Hardware"), stopNames(route(TODAY_ROUTE)))
        // The screen must follow the stored order too.
        assertEquals("Koramangala Fresh Mart", host.row(1).recordName.text.toString())
    }

    @Test
    fun aStopsActionsCallNavigateAndOpenItsVisitInTheCrm() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME, "route_progress_tracking")
        // Call permission is granted so the call button sends its intent.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE)
        startAndCheckIn(host)
        host.row(1).recDetailsLayout.performClick(); host.settle()
        host.row(1).recCall.performClick(); host.settle()
        // Uri.encode turns the spaces and the plus sign into percent escapes, so the exact encoded
        // tel: link is expected.
        assertEquals("tel:" + Uri.encode("+91 80 4100 2201"), host.outsideIntents.last().dataString)
        host.row(1).recNavigation.performClick(); host.settle()
        assertTrue(host.outsideIntents.last().dataString, host.outsideIntents.last().dataString!!.contains("12.9784,77.6408"))
        host.stopMenu(1, RIQStringsConstants.instance.NAVIGATE_FOLLOWING_STOPS)
        val following = host.outsideIntents.last().dataString!!
        // The following-stops link must include the next stop, FRESH_MART, and the destination,
        // OFFICE.
        assertTrue(following, following.contains("12.9352,77.6245") && following.contains("12.9756,77.605"))
        // the check-in made a meeting: the stop opens it, and its notes, in the CRM app
        val event = stops(route(TODAY_ROUTE))[0].get("integ_service_meeting_id").asString
        host.row(1).recAttach.performClick(); host.settle()
        assertTrue(host.intentsTo("zohocrm").last().dataString, host.intentsTo("zohocrm").last().dataString!!.contains("record_id=$event&operation=view_notes"))
        host.stopMenu(1, RIQStringsConstants.instance.OPEN_STOP_MEETING)
        assertTrue(host.intentsTo("zohocrm").last().dataString, host.intentsTo("zohocrm").last().dataString!!.contains("record_id=$event&operation=view"))
    }

    @Test
    fun aStopsInfoOpensItsRecordDetails() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME)
        // This menu entry's label is the stop's name followed by an info sign.
        host.stopMenu(1, "Lakeside Hardware ⓘ")
        assertNotNull(host.current!!.let { (it as MainActivity).supportFragmentManager.fragments.firstOrNull { f -> f is RIQRecordDetailsFragment } })
        // The details show the stop's name, its category and its phone number.
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Lakeside Hardware", "Hardware", "+91 80 4100 2201")))
    }

    @Test
    fun withoutProgressTrackingCheckInGoesToTheCrmAppAndOnlyForTodaysRoutes() {
        // No flags are set, so progress tracking is off and check-in is handed to the CRM app.
        val host = AppHost().openRoute(TODAY_ROUTE_NAME)
        host.row(1).recCheckinFab.performClick(); host.settle()
        assertTrue(host.intentsTo("zohocrm").last().dataString, host.intentsTo("zohocrm").last().dataString!!.contains("module=Accounts&record_id=5070400001&operation=check_in"))
        // Handing off to the CRM app does not change the stored stop status.
        assertEquals("planned", stopStatus(route(TODAY_ROUTE), 0))
        host.tap("backBtn")
        host.tapText("South zone deal follow-ups")
        // Counts the outgoing intents before tapping, so the refused tap can be shown to send
        // nothing.
        val sent = host.outsideIntents.size
        host.row(1).recCheckinFab.performClick(); host.settle()
        assertEquals(RIQStringsConstants.instance.CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY, host.toasts().last())
        assertEquals(sent, host.outsideIntents.size)
    }

    @Test
    fun onlyTheOwnerMayDownloadARouteAndAFailedExportSaysSo() {
        // This route belongs to another user, so the export is refused before any request is made.
        val host = AppHost().openRoute("North Bengaluru suppliers")
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        host.tap("more_option").pickMenu(RIQStringsConstants.instance.EXPORT_AS_CSV)
        assertEquals(RIQStringsConstants.instance.ONLY_ROUTE_OWNER_CAN_PERFORM_ACTION, host.toasts().last())
        // A zero hit count shows that the refusal happened in the app, with no request sent.
        assertEquals(0, BackendServer.get().hits("api/v1/route/export_csv"))
        host.tap("backBtn")
        host.tapText(TODAY_ROUTE_NAME)
        // The backend is set to answer the CSV export with status 500 from now on.
        BackendServer.get().failPath("api/v1/route/export_csv", 500)
        host.tap("more_option").pickMenu(RIQStringsConstants.instance.EXPORT_AS_CSV)
        // This time the request is sent exactly once.
        assertEquals(1, BackendServer.get().hits("api/v1/route/export_csv"))
        // the server's reason is shown, and nothing is saved
        assertEquals("The stand-in was told to fail api/v1/route/export_csv.", host.toasts().last())
        // No notification means no file was reported as saved.
        assertTrue(shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun aRestrictedCheckInAwayFromTheStopIsRefusedWithAMapOfBoth() {
        val host = AppHost().openRoute(TODAY_ROUTE_NAME, "route_progress_tracking", "restricted_check_in_out")
        tapAt(host, host.find("navigation_btn"), HOME)
        host.until { status() == "in_progress" }
        // The fix is at FRESH_MART while stop 1 is LAKESIDE, about 0.043° of latitude apart,
        // roughly 5 km, so the restricted check-in is refused.
        tapAt(host, host.row(1).recCheckinFab, FRESH_MART)
        // The refusal opens another activity on top of the main one.
        host.until { host.current !is MainActivity }
        assertEquals("CheckinMapPreviewDialogActivity", host.current!!.javaClass.simpleName)
        assertEquals("planned", stopStatus(route(TODAY_ROUTE), 0))
    }
}
