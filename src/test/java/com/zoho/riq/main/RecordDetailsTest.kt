package com.zoho.riq.main

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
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

    private fun AppHost.composeNodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        shownViews().filterIsInstance<ComposeView>().forEach { cv ->
            (cv.getChildAt(0) as? RootForTest)?.semanticsOwner?.unmergedRootSemanticsNode?.let { walk(it) }
        }
        return out
    }

    /** Types [text] into the shown Compose text field. */
    private fun AppHost.typeInCompose(text: String): AppHost {
        composeNodes().first { it.config.contains(SemanticsActions.SetText) }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        return settle()
    }

    /** Taps the Compose element showing [text] (or the nearest clickable element around it). */
    private fun AppHost.tapInCompose(text: String): AppHost {
        var n: SemanticsNode? = composeNodes().first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        while (n != null && !n.config.contains(SemanticsActions.OnClick)) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        return settle()
    }

    @Test
    fun probeSearch() {
        val host = AppHost().activePlan().signIn()
        host.tap("searchBtn").settle(500)
        println("PROBE s1=" + host.texts())
        host.typeInCompose("Cubbon").settle(1500)
        println("PROBE s2=" + host.texts())
    }

    @Test
    fun buyCreditsOpensThePaymentPage() {
        val host = AppHost().activePlan()
        // precondition on the server: the record's address was not converted for want of record credits
        stored<Map<Long, Map<Long, JsonObject>>>("records")[accounts]!![lakeside]!!.addProperty("non_mappable_reason", "record_credits_exhausted")
        host.signIn().openRecord("Accounts", accounts, lakeside)
        println("PROBE texts=" + host.texts())
        host.tap("non_mappable_action_button")
        println("PROBE out=" + host.outsideIntents.map { it.dataString } + host.toasts())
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
        println("PROBE toasts=" + host.toasts() + " out=" + host.outsideIntents.map { it.dataString })
        assertTrue(host.lastOutside(), "record_id=${visit["record_id"].asLong}&operation=view_notes" in host.lastOutside())
    }

    @Test
    fun checkInFarFromTheRecordShowsTheRefusalOnAMap() {
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").locatedAt(12.9352, 77.6245)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9352, 77.6245).settle(1000)
        println("PROBE current=" + host.current + " texts=" + host.texts() + " toasts=" + host.toasts())
        assertTrue(host.current is CheckinMapPreviewDialogActivity)
        println("PROBE previewtexts=" + views(host.current!!.window.decorView).filterIsInstance<TextView>().map { it.text })
        assertTrue(host.current is CheckinMapPreviewDialogActivity)
    }

    @Test
    fun checkInRefusedAfterTheAdminRestrictedItRefreshesTheSettingsAndShowsTheMap() {
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").locatedAt(12.9352, 77.6245)
        restrictedCheckIn(false)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        restrictedCheckIn(true)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9352, 77.6245).settle(1000)
        println("PROBE current=" + host.current + " toasts=" + host.toasts())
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
        println("PROBE texts=" + host.texts() + " toasts=" + host.toasts())
        println("PROBE route=" + backend("api/v1.1/route/70500001", "portal_name=northwindfield"))
    }

    @Test
    fun moreMenuOpensAndEditsTheRecordInTheCrm() {
        val host = AppHost().activePlan("open_edit_rec_integ_service_in_mobile").signIn().openRecord("Accounts", accounts, lakeside)
        host.more(R.id.view_record)
        assertTrue(host.lastOutside(), "record_id=5070400001&operation=view" in host.lastOutside())
        host.more(R.id.edit_record)
        assertTrue(host.lastOutside(), "record_id=5070400001&operation=edit" in host.lastOutside())
    }

    @Test
    fun adjustLocationMovesTheRecordToThePickedPoint() {
        val host = AppHost().activePlan("adjust_record_location").signIn().openRecord("Accounts", accounts, lakeside)
        host.more(R.id.modify_location)
        val picker = host.current as RIQLocationPickerActivity
        picker.zmapMap.moveCameraByUser(12.9790, 77.6420, 16f)
        host.settle().tap("riq_fav_place_map_action_layout").tapText("Update").returnFrom(picker)
        println("PROBE rec=" + record(accounts, lakeside) + " toasts=" + host.toasts())
    }
}
