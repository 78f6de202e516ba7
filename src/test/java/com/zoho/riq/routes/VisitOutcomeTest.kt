package com.zoho.riq.routes

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.util.RIQStringsConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.util.ReflectionHelpers
import org.json.JSONObject
import riqstub.backend.BackendServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Visit outcome (routes J19, J20; main J29): the in-app form, the redirect to the CRM app and the return link. */
@RunWith(RobolectricTestRunner::class)
class VisitOutcomeTest {

    /** The app's location helper is a process-wide object: each test's app starts it afresh. */
    @Before
    fun freshLocationHelper() {
        val util = com.zoho.riq.util.CurrentLocationUtil
        for (name in listOf("locationManager", "fusedClient")) util.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(util, null)
        (util.javaClass.getDeclaredField("pendingCallbacks").apply { isAccessible = true }.get(util) as MutableMap<*, *>).clear()
    }

    @Test
    fun visitOutcomeFromAStopsMenuIsSavedToTheStopsMeeting() {
        val host = checkedIn()
        voRow(host, 1).recMore.performClick()
        host.settle(300)
        voPick(host, RIQStringsConstants.instance.VISIT_OUTCOME, 1500)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Lakeside Hardware", "* Visit Outcome", "Visit Notes", "Follow-up Date", "Order Value", RIQStringsConstants.instance.SAVE)))
        composeTap(host, "-None-")
        composeTap(host, "Interested")
        composeTap(host, RIQStringsConstants.instance.DONE)
        composeType(host, 0, "Wants a demo next week")
        composeTap(host, RIQStringsConstants.instance.SAVE, 1500)
        val stored = voStored(TODAY, 0)
        assertEquals("Interested", stored["Visit_Outcome"])
        assertEquals("Wants a demo next week", stored["Visit_Notes"])
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.VISIT_OUTCOME_SAVE_SUCCESS))
        assertFalse(host.texts().contains(RIQStringsConstants.instance.SAVE))
        assertEquals("in_progress", voStopStatus(TODAY, 0))
        // opened again, the form shows what is stored, and saves nothing until something changes
        voRow(host, 1).recMore.performClick()
        host.settle(300)
        voPick(host, RIQStringsConstants.instance.VISIT_OUTCOME, 1500)
        assertTrue(host.texts().toString(), host.texts().contains("Interested"))
        assertTrue(composeFieldTexts(host).toString(), composeFieldTexts(host).contains("Wants a demo next week"))
        val puts = BackendServer.get().hits("api/v2/visit_outcome/$TODAY/${voStop(TODAY, 0).get("stop_id")}")
        composeTap(host, RIQStringsConstants.instance.SAVE, 800)
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.DO_CHANGES))
        assertEquals(puts, BackendServer.get().hits("api/v2/visit_outcome/$TODAY/${voStop(TODAY, 0).get("stop_id")}"))
    }

    @Test
    fun checkingOutOpensTheVisitOutcomeAndSavingItChecksTheStopOut() {
        val host = checkedIn()
        voRow(host, 1).recCheckinFab.performClick()
        host.settle(800)
        composeTap(host, "-None-")
        composeTap(host, "Order placed")
        composeTap(host, RIQStringsConstants.instance.DONE)
        voLocated(host, LAKESIDE_AT, { voStopStatus(TODAY, 0) == "visited" }) { composeTap(host, RIQStringsConstants.instance.SAVE_AND_CHECKOUT, 100) }
        host.settle(500)
        assertEquals("Order placed", voStored(TODAY, 0)["Visit_Outcome"])
        assertEquals("visited", voStopStatus(TODAY, 0))
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS, arrayOf("1"))))
        // once checked out, the stop's outcome is shown read-only
        voRow(host, 1).recMore.performClick()
        host.settle(300)
        voPick(host, RIQStringsConstants.instance.VISIT_OUTCOME, 1500)
        val shown = host.texts()
        assertTrue(shown.toString(), shown.containsAll(listOf("Order placed", RIQStringsConstants.instance.BACK)))
        assertFalse(shown.contains(RIQStringsConstants.instance.SAVE))
        assertFalse(shown.contains(RIQStringsConstants.instance.SAVE_AND_CHECKOUT))
    }

    @Test
    fun endingTheRouteDuringAVisitAsksForItsOutcomeFirst() {
        val host = checkedIn()
        host.tap("end_btn").settle(800)
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.FILL_VO_AND_CHECK_OUT_BEFORE_END))
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("* Visit Outcome", RIQStringsConstants.instance.SAVE_AND_CHECKOUT)))
        assertEquals(0, BackendServer.get().hits("api/v1/route/end"))
        assertEquals("in_progress", voGet("api/v1.1/route/$TODAY").getJSONArray("records").getJSONObject(0).getString("status"))
    }

    @Test
    fun checkInOpensTheVisitOutcomeWhenTheSettingsSaySo() {
        val host = AppHost()
        BackendServer.get().setVisitOutcomeSetting("open_form_on_stop_check_in", "true")
        voOpenRoute(host, "route_progress_tracking", "visit_outcome")
        voRow(host, 1).recCheckinFab.performClick()
        host.settle(300)
        val start = voTextView(host, RIQStringsConstants.instance.START_AND_CHECKIN)!!
        voLocated(host, HOME_AT, { voStopStatus(TODAY, 0) == "in_progress" }) { start.performClick() }
        host.settle(1500)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf(RIQStringsConstants.instance.VISIT_OUTCOME, "Lakeside Hardware", "* Visit Outcome", RIQStringsConstants.instance.SAVE)))
    }

    @Test
    fun checkOutWithAnEmptyMandatoryOutcomeIsRefusedOnTheForm() {
        val host = checkedIn()
        voRow(host, 1).recCheckinFab.performClick()
        host.settle(800)
        composeTap(host, RIQStringsConstants.instance.SAVE_AND_CHECKOUT, 800)
        assertTrue(host.texts().toString(), host.texts().contains(RIQStringsConstants.instance.MANDATORY_FIELD_NOT_BE_EMPTY))
        assertTrue(host.texts().contains(RIQStringsConstants.instance.SAVE_AND_CHECKOUT))
        assertEquals(0, BackendServer.get().hits("api/v1/route/stop_check_out"))
        assertEquals(null, voStored(TODAY, 0)["Visit_Outcome"])
        assertEquals("in_progress", voStopStatus(TODAY, 0))
    }

    @Test
    fun visitOutcomeOfAStopOpensItsMeetingInTheCrmAppWhenTheSettingsRedirect() {
        val host = checkedIn("""{"is_enabled":true,"redirect_type":"ASSOCIATED_STOP_MEETING","redirect_page":"EDIT"}""")
        voRow(host, 1).recMore.performClick()
        host.settle(300)
        voPick(host, RIQStringsConstants.instance.VISIT_OUTCOME, 800)
        val link = host.outsideIntents.last { it.data?.scheme == "zohocrm" }.data!!
        assertEquals("Events", link.getQueryParameter("module"))
        assertEquals("edit", link.getQueryParameter("operation"))
        assertEquals(voStop(TODAY, 0).getString("integ_service_meeting_id"), link.getQueryParameter("record_id"))
        val back = callbackMeta(link)
        assertEquals(TODAY.toString(), back.getString("routeId"))
        assertEquals(voStop(TODAY, 0).get("stop_id").toString(), back.getString("stopId"))
        assertFalse(back.getBoolean("isCheckoutFlow"))
        assertFalse(host.texts().contains(RIQStringsConstants.instance.SAVE))
    }

    @Test
    fun visitOutcomeOpensTheUrlFieldInTheBrowserWhenTheSettingsSaySo() {
        val host = checkedIn("""{"is_enabled":true,"redirect_type":"OPEN_URL_FIELD","field_api_name":"Survey_Link","url":"https://forms.example.com/visit?stop=1"}""")
        voRow(host, 1).recMore.performClick()
        host.settle(300)
        voPick(host, RIQStringsConstants.instance.VISIT_OUTCOME, 1500)
        val browser = host.outsideIntents.last()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://forms.example.com/visit?stop=1", browser.dataString)
    }

    @Test
    fun checkOutRedirectsToACustomModuleAndTheReturnLinkReloadsTheRoute() {
        val host = checkedIn("""{"is_enabled":true,"redirect_type":"CUSTOM_MODULE","module_name":"Visit_Reports","layout_id":"7001","integ_service_field_id_to_autofill":"Meeting_Id"}""")
        // the outcome is still empty: the backend refuses the check-out and the app counts down to the CRM app
        voLocated(host, LAKESIDE_AT, { BackendServer.get().hits("api/v1/route/stop_check_out") > 0 }) { voRow(host, 1).recCheckinFab.performClick() }
        host.settle(300)
        assertEquals("in_progress", voStopStatus(TODAY, 0))
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VISIT_OUTCOME_REDIRECTING_COUNTDOWN, arrayOf("3"))))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        host.settle(300)
        val link = host.outsideIntents.last { it.data?.scheme == "zohocrm" }.data!!
        assertEquals("Visit_Reports", link.getQueryParameter("module"))
        assertEquals("add", link.getQueryParameter("operation"))
        assertEquals("7001", link.getQueryParameter("layoutId"))
        assertEquals(voStop(TODAY, 0).getString("integ_service_meeting_id"), JSONObject(link.getQueryParameter("dataJSON")!!).getString("Meeting_Id"))
        assertTrue(callbackMeta(link).getBoolean("isCheckoutFlow"))

        // the CRM app saved the record and opens the return link it was given
        val reloads = BackendServer.get().hits("api/v1.1/route/$TODAY")
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(link.getQueryParameter("crmActionCallbackUri"))).putExtra("crmSaveRecordStatus", "online_save")
        assertEquals(MainActivity::class.java.name, back.resolveActivity(host.app.packageManager).className)
        ReflectionHelpers.getField<ActivityController<*>>(host, "controller").newIntent(back)
        host.settle(1500)
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT))
        assertTrue(BackendServer.get().hits("api/v1.1/route/$TODAY") > reloads)
        // a second outcome for the same stop is confirmed first
        val links = host.outsideIntents.count { it.data?.scheme == "zohocrm" }
        voRow(host, 1).recMore.performClick()
        host.settle(300)
        voPick(host, RIQStringsConstants.instance.VISIT_OUTCOME, 800)
        assertTrue(host.texts().toString(), host.texts().contains(RIQStringsConstants.instance.ADD_ANOTHER_VO_ALERT_TITLE))
        assertEquals(links, host.outsideIntents.count { it.data?.scheme == "zohocrm" })
        voTapText(host, RIQStringsConstants.instance.ADD_ANOTHER_VO_ALERT_YES, 800)
        assertEquals("add", host.outsideIntents.last { it.data?.scheme == "zohocrm" }.data!!.getQueryParameter("operation"))
        assertEquals(links + 1, host.outsideIntents.count { it.data?.scheme == "zohocrm" })
    }

    @Test
    fun aUrlRedirectWithoutAUrlSaysSoAndOpensNothing() {
        val host = checkedIn("""{"is_enabled":true,"redirect_type":"OPEN_URL_FIELD","field_api_name":"Survey_Link"}""")
        voRow(host, 1).recMore.performClick()
        host.settle(300)
        voPick(host, RIQStringsConstants.instance.VISIT_OUTCOME, 1500)
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VO_URL_EMPTY, "Survey_Link")))
        assertTrue(host.outsideIntents.none { it.data?.scheme == "https" })
    }

    private companion object {
        const val ROUTE_NAME = "Indiranagar morning visits"
        const val TODAY = 70500001L
        val HOME_AT = 12.9719 to 77.6412
        val LAKESIDE_AT = 12.9784 to 77.6408
    }

    private fun voOpenRoute(host: AppHost, vararg features: String): AppHost {
        host.activePlan(*features).signIn()
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        host.tap("modules_menu_layout")
        voTapText(host, "Routes")
        voTapText(host, ROUTE_NAME)
        host.settle(800)
        return host
    }

    private fun voTextView(host: AppHost, text: String): TextView? {
        fun walk(v: View): TextView? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return host.windows().reversed().firstNotNullOfOrNull { walk(it) }
    }

    private fun voTapText(host: AppHost, text: String, settle: Long = 1500) {
        var v: View? = voTextView(host, text) ?: error("no text '$text' on screen: ${host.texts()}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        (v ?: error("nothing clickable around '$text'")).performClick()
        host.settle(settle)
    }

    private fun voRow(host: AppHost, position: Int): RIQClassicViewHolder {
        val list = host.find("routes_recyler_view") as RecyclerView
        list.scrollToPosition(position)
        host.settle(100)
        return list.findViewHolderForAdapterPosition(position) as RIQClassicViewHolder
    }


    /** Signs in (the visit-outcome settings redirecting per [redirect], if given), opens today's route, starts it and checks in at its first stop. */
    private fun checkedIn(redirect: String? = null): AppHost {
        val host = AppHost()
        redirect?.let { BackendServer.get().setVisitOutcomeSetting("vo_redirect_config", it) }
        voOpenRoute(host, "route_progress_tracking", "visit_outcome")
        voRow(host, 1).recCheckinFab.performClick()
        host.settle(300)
        val start = voTextView(host, RIQStringsConstants.instance.START_AND_CHECKIN)!!
        voLocated(host, HOME_AT, { voStopStatus(TODAY, 0) == "in_progress" }) { start.performClick() }
        host.settle(500)
        assertEquals(host.toasts().toString(), "in_progress", voStopStatus(TODAY, 0))
        return host
    }

    /** Runs [action], then the device reports GPS fixes at [at] to whoever asks for the current location, until [done] or 8 s pass. */
    private fun voLocated(host: AppHost, at: Pair<Double, Double>, done: () -> Boolean, action: () -> Unit) {
        action()
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            host.settle(100)
            val fix = Location(LocationManager.GPS_PROVIDER).apply {
                latitude = at.first; longitude = at.second; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
            shadowOf(host.app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
            host.settle(300)
            if (done()) break
        }
    }

    /** The meta of the return link a CRM deep link carries (crmActionCallbackUri = zriq://?{json}). */
    private fun callbackMeta(link: Uri): JSONObject {
        val back = link.getQueryParameter("crmActionCallbackUri")!!
        assertTrue(back, back.startsWith("zriq://?"))
        return JSONObject(back.removePrefix("zriq://?")).also { assertEquals("vo_redirect", it.getString("source")) }
    }

    private fun voStop(routeId: Long, index: Int): JSONObject =
        voGet("api/v1.1/route/$routeId").getJSONArray("records").getJSONObject(0).getJSONArray("waypoint_meta").getJSONObject(index)

    private fun voStopStatus(routeId: Long, index: Int): String = voStop(routeId, index).getString("stop_status")

    private fun voPick(host: AppHost, title: String, settle: Long = 300) {
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title.toString() == title }
            ?: error("no menu item '$title'")
        menu.performIdentifierAction(item.itemId, 0)
        host.settle(settle)
    }

    /** The Compose semantics nodes on screen, top window last. */
    private fun composeNodes(host: AppHost): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        fun views(v: View) {
            if (!v.isShown) return
            if (v is ComposeView && v.childCount > 0) (v.getChildAt(0) as? RootForTest)?.semanticsOwner?.unmergedRootSemanticsNode?.let { walk(it) }
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i))
        }
        host.windows().forEach { views(it) }
        return out
    }

    /** Taps the clickable Compose node around the text [text], top window first; a disabled one passes the tap to an enabled node drawn over it, if any. */
    private fun composeTap(host: AppHost, text: String, settle: Long = 500) {
        val node = composeNodes(host).lastOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            ?: error("no Compose text '$text' on screen: ${host.texts()}")
        var n: SemanticsNode? = node
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        if (n == null) error("nothing clickable around '$text'")
        if (n.config.getOrNull(SemanticsProperties.Disabled) != null) {
            // the window has no real size here, so "drawn over it" is read from the tree: an enabled clickable sibling composed after it
            val after = n.parent?.children?.dropWhile { it.id != n!!.id }?.drop(1) ?: emptyList()
            n = after.lastOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Disabled) == null }
        }
        n?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
        host.settle(settle)
    }

    /** The texts of the editable Compose text fields on screen. */
    private fun composeFieldTexts(host: AppHost): List<String> = composeNodes(host).mapNotNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }

    /** Types [text] into the [index]th editable Compose text field on screen. */
    private fun composeType(host: AppHost, index: Int, text: String, settle: Long = 300) {
        val fields = composeNodes(host).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        host.settle(settle)
    }

    /** The visit outcome the backend stand-in stores for the stop at [index] of the route (the app's own GET). */
    private fun voStored(routeId: Long, index: Int): Map<String, Any?> {
        val stopId = voStop(routeId, index).get("stop_id")
        val fields = voGet("api/v2/visit_outcome/$routeId/$stopId").getJSONArray("fields")
        return (0 until fields.length()).map { fields.getJSONObject(it) }.associate { it.getString("field_api_name") to it.opt("value").takeIf { v -> v != JSONObject.NULL } }
    }

    private fun voGet(path: String): JSONObject {
        val c = URL(BackendServer.get().baseUrl + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Zoho-oauthtoken test")
        return JSONObject(c.inputStream.bufferedReader().readText())
    }
}
