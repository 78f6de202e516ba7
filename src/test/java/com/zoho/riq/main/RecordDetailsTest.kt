package com.zoho.riq.main

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.zoho.riq.AppHost
import com.zoho.riq.R
import com.zoho.riq.main.view.CheckinMapPreviewDialogActivity
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.view.RIQLocationPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import riqstub.backend.BackendServer
import java.net.HttpURLConnection
import java.net.URL

/** Record details (J19) and its actions, each reached from the start behind the plan check. */
@RunWith(RobolectricTestRunner::class)
class RecordDetailsTest {
    private val accounts = 70100001L
    private val contacts = 70100002L
    private val lakeside = 70400001L

    /** The app's location helper is a process-wide object; a new test's app gets a fresh location manager. */
    @Before
    fun freshLocationHelper() {
        val util = com.zoho.riq.util.CurrentLocationUtil
        for (name in listOf("locationManager", "fusedClient")) util.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(util, null)
        (util.javaClass.getDeclaredField("pendingCallbacks").apply { isAccessible = true }.get(util) as MutableMap<*, *>).clear()
    }

    private fun views(v: View, out: MutableList<View> = ArrayList()): MutableList<View> {
        if (!v.isShown) return out
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        return out
    }

    private fun AppHost.shownViews() = windows().reversed().flatMap { views(it) }

    /** Taps the shown text [text] (or the nearest clickable view around it), top window first. */
    private fun AppHost.tapText(text: String): AppHost {
        val tv = shownViews().first { it is TextView && it.text.toString() == text }
        var v: View? = tv
        while (v != null && !v.hasOnClickListeners() && v.parent !is android.widget.AdapterView<*>) v = v.parent as? View
        val list = v?.parent as? android.widget.AdapterView<*>
        if (list != null) list.performItemClick(v, list.getPositionForView(v), 0) else (v ?: tv).performClick()
        return settle()
    }

    /** Taps the shown view with id [idName] (the same id may also stand in a hidden row). */
    private fun AppHost.tapShown(idName: String): AppHost {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        shownViews().first { it.id == id }.performClick()
        return settle()
    }

    /** Picks [module] in the modules menu, then taps the record's marker on the map. */
    private fun AppHost.openRecord(module: String, moduleId: Long, recordId: Long): AppHost {
        tap("modules_menu_layout").tapText(module)
        assertTrue(MainActivity.zmapMap.clickMarker("${moduleId}_$recordId"))
        return settle(1000)
    }

    /** Picks an item of the details' "more" menu. */
    private fun AppHost.more(itemId: Int): AppHost {
        tap("more_option")
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(itemId, 0)
        return settle()
    }

    /** Opens the details' "more" menu and returns the ids of the items it shows. */
    private fun AppHost.moreShown(): List<Int> {
        tap("more_option")
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
    }

    /** Lets [ms] of app time pass (debounces, Compose frames) while network answers arrive. */
    private fun AppHost.frames(ms: Long): AppHost {
        repeat((ms / 50).toInt()) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(20) }
        return settle(200)
    }

    private fun AppHost.lastOutside(): String = outsideIntents.last().dataString!!

    private fun fix(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /** The device has location on, permission granted, and a GPS fix at [lat], [lon]. */
    private fun AppHost.locatedAt(lat: Double, lon: Double): AppHost {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon))
        return this
    }

    /** The GPS reports a fresh fix at [lat], [lon]. */
    private fun AppHost.gpsFix(lat: Double, lon: Double): AppHost {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(lat, lon))
        return settle()
    }

    /** Delivers the result the finished activity [done] set to the main screen that started it. */
    private fun AppHost.returnFrom(done: android.app.Activity): AppHost {
        assertTrue(done.isFinishing)
        shadowOf(MainActivity.mainInstance).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
        return settle()
    }

    /** Reads the backend stand-in over its own API, as the signed-in user. */
    private fun backend(path: String, query: String): JsonObject {
        val c = URL(BackendServer.get().baseUrl + path + "?" + query).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Zoho-oauthtoken test")
        return c.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    private fun record(moduleId: Long, recordId: Long): JsonObject =
        backend("api/v1/records/get", "portal_name=northwindfield&module_id=$moduleId&record_id=$recordId").getAsJsonArray("records")[0].asJsonObject

    /** The backend's store, for preconditions set outside the app (CRM fields, admin settings). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> stored(name: String): T {
        val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(BackendServer.get())
        return store.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(store) as T
    }

    private fun restrictedCheckIn(enabled: Boolean) = stored<Map<Long, JsonObject>>("settings").values.forEach {
        it.getAsJsonObject("restricted_checkinout_obj").addProperty("is_restricted_checkin_enabled", enabled)
    }

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun AppHost.composeNodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        shownViews().filterIsInstance<ComposeView>().forEach { cv ->
            (cv.getChildAt(0) as? RootForTest)?.let { it.measureAndLayoutForTest(); walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        }
        return out
    }

    /** Types [text] into the shown Compose text field. */
    private fun AppHost.typeInCompose(text: String): AppHost {
        composeNodes().first { it.config.contains(SemanticsActions.SetText) }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        return settle()
    }

    /** Taps the Compose element whose text starts with [text] (or the nearest clickable element around it). */
    private fun AppHost.tapInCompose(text: String): AppHost {
        var n: SemanticsNode? = composeNodes().first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith(text) } == true }
        while (n != null && !n.config.contains(SemanticsActions.OnClick)) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        return settle()
    }

    @Test
    fun savesAPlaceFoundInSearchAsAFavouritePlace() {
        val host = AppHost().activePlan().signIn()
        host.tap("searchBtn").typeInCompose("@Places: Cubbon").frames(1000).tapInCompose("Cubbon Park").frames(1000)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Address", "Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001")))
        host.tapShown("riq_record_details_sub_menu_action_call").settle(1000)
        host.tap("others")
        (host.find("custom_name") as EditText).setText("Park walk")
        host.tap("save_btn").settle(1000)
        assertTrue(host.toasts().toString(), "Location Added" in host.toasts())
        assertTrue(host.texts().toString(), "Park walk" in host.texts())
        val saved = backend("api/v1/records/search", "portal_name=northwindfield&module_id=70100006&name=Park walk").getAsJsonArray("records")
        assertEquals(1, saved.size())
        assertEquals("Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001", saved[0].asJsonObject["Full_Address"].asString)
        assertEquals(12.9763, saved[0].asJsonObject["lat"].asDouble, 1e-6)
        assertEquals(77.5929, saved[0].asJsonObject["lon"].asDouble, 1e-6)
    }

    @Test
    fun buyCreditsOpensThePaymentPage() {
        val host = AppHost().activePlan()
        // precondition on the server: the record's address was not converted for want of record credits
        stored<Map<Long, Map<Long, JsonObject>>>("records")[accounts]!![lakeside]!!.addProperty("non_mappable_reason", "record_credits_exhausted")
        host.signIn().openRecord("Accounts", accounts, lakeside)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Non mappable record", "Record credits exhausted", "Buy record credits")))
        host.tap("non_mappable_action_button")
        assertEquals(Intent.ACTION_VIEW, host.outsideIntents.last().action)
        assertEquals("https://store.example/routes/plans", host.lastOutside())
    }

    @Test
    fun buyCreditsIsRefusedToANonAdmin() {
        val host = AppHost().activePlan()
        stored<Map<Long, Map<Long, JsonObject>>>("records")[accounts]!![lakeside]!!.addProperty("non_mappable_reason", "record_credits_exhausted")
        // precondition set in the CRM: the signed-in user is no longer an admin
        stored<List<JsonObject>>("users").filter { it["id"].asLong == 70030001L }.forEach { it.addProperty("is_admin", false) }
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.tap("non_mappable_action_button")
        assertEquals(listOf("You don't have permission to perform this action. Contact your administrator for assistance."), host.toasts())
        assertTrue(host.outsideIntents.isEmpty())
    }

    @Test
    fun opensDetailsFromAMarkerAndItsWebsiteOpensTheBrowser() {
        val host = AppHost().activePlan().signIn().openRecord("Accounts", accounts, lakeside)
        assertTrue(host.texts().containsAll(listOf("Lakeside Hardware", "Industry", "Hardware", "Website", "https://lakesidehardware.example")))
        host.tapText("https://lakesidehardware.example")
        assertEquals(Intent.ACTION_VIEW, host.outsideIntents.last().action)
        assertEquals("https://lakesidehardware.example", host.lastOutside())
    }

    @Test
    fun contactShowsItsLookupByNameAndItsEmailOpensTheCrmMail() {
        val host = AppHost().activePlan().signIn().openRecord("Contacts", contacts, 70400011)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Rohan Mehta", "Account Name", "Lakeside Hardware")))
        host.tapText("rohan.mehta@lakeside.example")
        assertTrue(host.lastOutside(), host.lastOutside().startsWith("zohocrm://") && "record_id=5070400011&operation=send_mail" in host.lastOutside())
    }

    @Test
    fun callOffersTheRecordsNumbersAndDialsTheOnePicked() {
        val host = AppHost().activePlan()
        // precondition set in the CRM: the account has a second phone field
        val phone = stored<Map<Long, JsonArray>>("fields")[accounts]!![1].asJsonObject.deepCopy()
        phone.addProperty("field_id", 70200099); phone.addProperty("api_name", "Other_Phone"); phone.addProperty("field_name", "Other Phone")
        stored<Map<Long, JsonArray>>("fields")[accounts]!!.add(phone)
        stored<Map<Long, Map<Long, JsonObject>>>("records")[accounts]!![lakeside]!!.addProperty("Other_Phone", "+91 98450 22002")
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_call")
        assertTrue(host.texts().containsAll(listOf("+91 80 4100 2201", "+91 98450 22002")))
        host.tapText("+91 98450 22002")
        assertEquals(Intent.ACTION_CALL, host.outsideIntents.last().action)
        assertEquals("tel:%2B91%2098450%2022002", host.lastOutside())
    }

    @Test
    fun navigateOpensTheNavigationAppAtTheRecord() {
        val host = AppHost().activePlan().signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_navigate_to_gmaps")
        assertEquals(Intent.ACTION_VIEW, host.outsideIntents.last().action)
        assertTrue(host.lastOutside(), host.lastOutside().endsWith("daddr=12.9784,77.6408"))
    }

    @Test
    fun checkInNearTheRecordRecordsTheVisitAndOpensItsNotesInTheCrm() {
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").locatedAt(12.9784, 77.6408)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9784, 77.6408).settle(3500)
        val visits = backend("api/v1/records/search", "portal_name=northwindfield&module_id=70100004&name=Check-in").getAsJsonArray("records")
        assertEquals(1, visits.size())
        val visit = visits[0].asJsonObject
        assertEquals("Check-in: Lakeside Hardware", visit["display_name"].asString)
        assertTrue(host.lastOutside(), "record_id=${visit["record_id"].asLong}&operation=view_notes" in host.lastOutside())
    }

    @Test
    fun checkInOnAFalseGpsFixIsNotSentAndAFailedCheckInShowsTheServersReason() {
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").locatedAt(12.9784, 77.6408)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin")
        shadowOf(host.app.getSystemService(LocationManager::class.java)).simulateLocation(fix(12.9784, 77.6408).apply { isMock = true })
        host.frames(7000)
        assertEquals("Unable to capture current location due to GPS unavailability or poor network", host.toasts().last())
        // meanwhile the record was deleted in the CRM
        (stored<Map<Long, MutableMap<Long, JsonObject>>>("records")[accounts]!!).remove(lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9784, 77.6408).settle(1000)
        assertEquals("The record 70400001 was not found.", host.toasts().last())
        assertTrue(host.outsideIntents.isEmpty() && host.current is MainActivity)
        assertEquals(0, backend("api/v1/records/search", "portal_name=northwindfield&module_id=70100004&name=Check-in").getAsJsonArray("records").size())
    }

    @Test
    fun opensDetailsFromARowOfTheRecordsList() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts").settle(1000)
        MainActivity.bottomSheetBehavior!!.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
        host.settle(300).tapText("Jayanagar Tools Depot").settle(1000)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Jayanagar Tools Depot", "ACCOUNT INFORMATION", "Owner", "Vikram Shetty",
            "Full Address", "9 11th Main, Jayanagar, Bengaluru, Karnataka, 560041, India")))
        assertTrue(host.texts().toString(), "Koramangala Fresh Mart" !in host.texts())
    }

    @Test
    fun checkInFarFromTheRecordShowsTheRefusalOnAMap() {
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").locatedAt(12.9352, 77.6245)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9352, 77.6245).settle(1000)
        assertTrue(host.current is CheckinMapPreviewDialogActivity)
        assertEquals(listOf("Check-in Restricted", "You are 5.12 km from the record location. Check-in is allowed only within 1 km from the record location."),
            views(host.current!!.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() })
        assertEquals(0, backend("api/v1/records/search", "portal_name=northwindfield&module_id=70100004&name=Check-in").getAsJsonArray("records").size())
    }

    @Test
    fun checkInRefusedAfterTheAdminRestrictedItRefreshesTheSettingsAndShowsTheMap() {
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").locatedAt(12.9352, 77.6245)
        restrictedCheckIn(false)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        restrictedCheckIn(true)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9352, 77.6245).settle(1000)
        assertTrue(host.current is CheckinMapPreviewDialogActivity)
    }

    @Test
    fun checkInWithoutTheRestrictedFeatureHandsTheRecordToTheCrm() {
        val host = AppHost().activePlan("checkin_redirect_to_integ_service_in_mobile").signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin")
        assertTrue(host.lastOutside(), "record_id=5070400001&operation=check_in" in host.lastOutside())
    }

    @Test
    fun addToRouteAddsTheRecordAsAStopOfThePickedRoute() {
        val host = AppHost().activePlan().signIn().openRecord("Accounts", accounts, 70400003)
        host.tapShown("riq_record_details_sub_menu_action_add_to_route").settle(1000)
        host.tapText("Indiranagar morning visits").tapText("Add to Route").settle(1000)
        val stops = backend("api/v1.1/route/70500001", "portal_name=northwindfield").getAsJsonArray("records")[0].asJsonObject.getAsJsonArray("waypoint_meta")
        assertEquals(70400003L, stops.last().asJsonObject["record_id"].asLong)
        assertEquals(4, stops.size())
        assertTrue(host.texts().toString(), "Indiranagar morning visits" in host.texts())
    }

    @Test
    fun moreMenuOpensAndEditsTheRecordInTheCrm() {
        val host = AppHost().activePlan("open_edit_rec_integ_service_in_mobile").signIn().openRecord("Accounts", accounts, lakeside)
        assertEquals(listOf(R.id.view_record, R.id.edit_record), host.moreShown())
        host.more(R.id.view_record)
        assertTrue(host.lastOutside(), "record_id=5070400001&operation=view" in host.lastOutside())
        host.more(R.id.edit_record)
        assertTrue(host.lastOutside(), "record_id=5070400001&operation=edit" in host.lastOutside())
    }

    @Test
    fun adjustLocationMovesTheRecordToThePickedPoint() {
        val host = AppHost().activePlan("adjust_record_location").signIn().openRecord("Accounts", accounts, lakeside)
        assertEquals(listOf(R.id.modify_location), host.moreShown())
        host.more(R.id.modify_location)
        val picker = host.current as RIQLocationPickerActivity
        picker.zmapMap.moveCameraByUser(12.9790, 77.6420, 16f)
        host.settle().tap("riq_fav_place_map_action_layout").tapText("Update").returnFrom(picker)
        assertTrue(host.toasts().toString(), "Address update successful" in host.toasts())
        val moved = record(accounts, lakeside)
        assertEquals(12.9790, moved["lat"].asDouble, 1e-6)
        assertEquals(77.6420, moved["lon"].asDouble, 1e-6)
    }
}
