/*
 * Drives the visit outcome flow end to end under Robolectric, with AppHost as the app and
 * BackendServer answering its requests. Every test starts from checkedIn, which may first write
 * one visit-outcome setting on the server, then opens the route, starts it and checks in at stop
 * 1. The test then uses the stop menu, the check-in button or the end button, and checks screen
 * texts, toasts, outside intents and request hit counts. The private helpers read back what the
 * server stored for the route's first stop: its status, its ids and its outcome fields. Steps that
 * need a location go through located, which keeps reporting a GPS fix until the expected state
 * appears.
 */
package com.zoho.riq.routes

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.zoho.riq.AppHost
import com.zoho.riq.backend
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.route
import com.zoho.riq.stopStatus
import com.zoho.riq.stops
import com.zoho.riq.util.RIQStringsConstants
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import riqstub.backend.BackendServer

/** Visit outcome: the in-app form, the redirect to the CRM app and the return link. */
@RunWith(RobolectricTestRunner::class)
class VisitOutcomeTest {

    @Test
    fun visitOutcomeFromAStopsMenuIsSavedToTheStopsMeeting() {
        val host = checkedIn()
        // Stop 1's menu item opens the in-app form, because no redirect setting was written for
        // this test.
        host.stopMenu(1, RIQStringsConstants.instance.VISIT_OUTCOME)
        // Only the outcome label has the asterisk, and the empty-outcome test shows that this is
        // the field the form refuses to leave blank.
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Lakeside Hardware", "* Visit Outcome", "Visit Notes", "Follow-up Date", "Order Value", RIQStringsConstants.instance.SAVE)))
        // "-None-" is the picklist's empty choice. Tapping it opens the options, and DONE confirms
        // the one that was picked.
        host.tapText("-None-")
        host.tapText("Interested")
        host.tapText(RIQStringsConstants.instance.DONE)
        host.typeText("Wants a demo next week")
        host.tapText(RIQStringsConstants.instance.SAVE)
        // The outcome is read from what the server stored for the stop, so these checks prove the
        // values were sent and not just shown.
        assertEquals("Interested", outcome("Visit_Outcome"))
        assertEquals("Wants a demo next week", outcome("Visit_Notes"))
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.VISIT_OUTCOME_SAVE_SUCCESS))
        // SAVE no longer being on screen shows that the form closed after a successful save.
        assertFalse(host.texts().contains(RIQStringsConstants.instance.SAVE))
        // A plain save leaves the stop in progress. Only the save-and-checkout path moves it to
        // "visited".
        assertEquals("in_progress", stopStatus())
        // opened again, the form shows what is stored, and saves nothing until something changes
        host.stopMenu(1, RIQStringsConstants.instance.VISIT_OUTCOME)
        assertTrue(host.texts().toString(), host.texts().contains("Interested"))
        // The notes sit in a Compose text field, so they are read through the editable-text
        // semantics and not through texts().
        assertTrue(composeFieldTexts(host).toString(), composeFieldTexts(host).contains("Wants a demo next week"))
        // The hit count is taken before the unchanged save, so an equal count afterwards proves
        // that no request was sent.
        val puts = BackendServer.get().hits("api/v2/visit_outcome/$TODAY/${stop("stop_id")}")
        host.tapText(RIQStringsConstants.instance.SAVE)
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.DO_CHANGES))
        assertEquals(puts, BackendServer.get().hits("api/v2/visit_outcome/$TODAY/${stop("stop_id")}"))
    }

    @Test
    fun checkingOutOpensTheVisitOutcomeAndSavingItChecksTheStopOut() {
        val host = checkedIn()
        // On a stop that is already checked in, the row's check-in button starts check-out, and
        // check-out opens the outcome form first.
        host.row(1).recCheckinFab.performClick()
        host.settle()
        host.tapText("-None-")
        host.tapText("Order placed")
        host.tapText(RIQStringsConstants.instance.DONE)
        // Check-out needs a location. located feeds fixes at the stop until the server reports the
        // stop as visited.
        located(host, LAKESIDE_AT, { stopStatus() == "visited" }) { host.tapText(RIQStringsConstants.instance.SAVE_AND_CHECKOUT) }
        assertEquals("Order placed", outcome("Visit_Outcome"))
        assertEquals("visited", stopStatus())
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS, arrayOf("1"))))
        // once checked out, the stop's outcome is shown read-only
        host.stopMenu(1, RIQStringsConstants.instance.VISIT_OUTCOME)
        val shown = host.texts()
        assertTrue(shown.toString(), shown.containsAll(listOf("Order placed", RIQStringsConstants.instance.BACK)))
        // With neither save button shown, the form is read-only once the stop has been checked
        // out.
        assertFalse(shown.contains(RIQStringsConstants.instance.SAVE))
        assertFalse(shown.contains(RIQStringsConstants.instance.SAVE_AND_CHECKOUT))
    }

    @Test
    fun endingTheRouteDuringAVisitAsksForItsOutcomeFirst() {
        val host = checkedIn()
        // Ending the route while a visit is open is refused. No route/end request is sent, and the
        // form opens with SAVE_AND_CHECKOUT instead.
        host.tap("end_btn")
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.FILL_VO_AND_CHECK_OUT_BEFORE_END))
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("* Visit Outcome", RIQStringsConstants.instance.SAVE_AND_CHECKOUT)))
        assertEquals(0, BackendServer.get().hits("api/v1/route/end"))
        assertEquals("in_progress", route(TODAY).get("status").asString)
    }

    @Test
    fun checkInOpensTheVisitOutcomeWhenTheSettingsSaySo() {
        // Setting open_form_on_stop_check_in to "true" makes the form appear straight after
        // check-in, without using the stop menu.
        val host = checkedIn("true", "open_form_on_stop_check_in")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf(RIQStringsConstants.instance.VISIT_OUTCOME, "Lakeside Hardware", "* Visit Outcome", RIQStringsConstants.instance.SAVE)))
    }

    @Test
    fun checkOutWithAnEmptyMandatoryOutcomeIsRefusedOnTheForm() {
        val host = checkedIn()
        host.row(1).recCheckinFab.performClick()
        host.settle()
        // The mandatory outcome is still "-None-", so the form shows its error and stays open. It
        // sends no check-out request and stores no value.
        host.tapText(RIQStringsConstants.instance.SAVE_AND_CHECKOUT)
        assertTrue(host.texts().toString(), host.texts().contains(RIQStringsConstants.instance.MANDATORY_FIELD_NOT_BE_EMPTY))
        assertTrue(host.texts().contains(RIQStringsConstants.instance.SAVE_AND_CHECKOUT))
        assertEquals(0, BackendServer.get().hits("api/v1/route/stop_check_out"))
        assertEquals(null, outcome("Visit_Outcome"))
        assertEquals("in_progress", stopStatus())
    }

    @Test
    fun visitOutcomeOfAStopOpensItsMeetingInTheCrmAppWhenTheSettingsRedirect() {
        // ASSOCIATED_STOP_MEETING with EDIT sends the user to the CRM app's Events module to edit
        // the stop's meeting, found by its integ_service_meeting_id.
        val host = checkedIn("""{"is_enabled":true,"redirect_type":"ASSOCIATED_STOP_MEETING","redirect_page":"EDIT"}""")
        host.stopMenu(1, RIQStringsConstants.instance.VISIT_OUTCOME)
        // The last intent with this scheme is taken, so any earlier outside intents don't affect
        // the checks.
        val link = host.outsideIntents.last { it.data?.scheme == "zohocrm" }.data!!
        assertEquals("Events", link.getQueryParameter("module"))
        assertEquals("edit", link.getQueryParameter("operation"))
        assertEquals(stop("integ_service_meeting_id"), link.getQueryParameter("record_id"))
        val back = callbackMeta(link)
        assertEquals(TODAY.toString(), back.getString("routeId"))
        assertEquals(stop("stop_id"), back.getString("stopId"))
        // isCheckoutFlow is false because the redirect came from the stop menu and not from
        // check-out.
        assertFalse(back.getBoolean("isCheckoutFlow"))
        assertFalse(host.texts().contains(RIQStringsConstants.instance.SAVE))
    }

    @Test
    fun visitOutcomeOpensTheUrlFieldInTheBrowserWhenTheSettingsSaySo() {
        // OPEN_URL_FIELD with a url set opens that url as a plain ACTION_VIEW intent, with no
        // return link.
        val host = checkedIn("""{"is_enabled":true,"redirect_type":"OPEN_URL_FIELD","field_api_name":"Survey_Link","url":"https://forms.example.com/visit?stop=1"}""")
        host.stopMenu(1, RIQStringsConstants.instance.VISIT_OUTCOME)
        val browser = host.outsideIntents.last()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://forms.example.com/visit?stop=1", browser.dataString)
    }

    @Test
    fun checkOutRedirectsToACustomModuleAndTheReturnLinkReloadsTheRoute() {
        val host = checkedIn("""{"is_enabled":true,"redirect_type":"CUSTOM_MODULE","module_name":"Visit_Reports","layout_id":"7001","integ_service_field_id_to_autofill":"Meeting_Id"}""")
        // the outcome is still empty: the backend refuses the check-out and the app counts down to the CRM app
        located(host, LAKESIDE_AT, { BackendServer.get().hits("api/v1/route/stop_check_out") > 0 }) { host.row(1).recCheckinFab.performClick() }
        assertEquals("in_progress", stopStatus())
        // The countdown toast is formatted with "3". pump(4000) then moves the clock past the
        // countdown so that the CRM link is sent.
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VISIT_OUTCOME_REDIRECTING_COUNTDOWN, arrayOf("3"))))
        host.pump(4000)
        val link = host.outsideIntents.last { it.data?.scheme == "zohocrm" }.data!!
        assertEquals("Visit_Reports", link.getQueryParameter("module"))
        assertEquals("add", link.getQueryParameter("operation"))
        assertEquals("7001", link.getQueryParameter("layoutId"))
        // integ_service_field_id_to_autofill names the field, here Meeting_Id, that dataJSON fills
        // with the stop's meeting id in the new record.
        assertEquals(stop("integ_service_meeting_id"), JSONObject(link.getQueryParameter("dataJSON")!!).getString("Meeting_Id"))
        assertTrue(callbackMeta(link).getBoolean("isCheckoutFlow"))

        // the CRM app saved the record and opens the return link it was given
        val reloads = BackendServer.get().hits("api/v1.1/route/$TODAY")
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(link.getQueryParameter("crmActionCallbackUri"))).putExtra("crmSaveRecordStatus", "online_save")
        // This checks that the return link's zriq scheme resolves to MainActivity before the link
        // is replayed.
        assertEquals(MainActivity::class.java.name, back.resolveActivity(host.app.packageManager).className)
        // The intent is passed to the running activity through its controller's newIntent, the way
        // a second launch reaches an open activity, and not by starting a new one.
        ReflectionHelpers.getField<ActivityController<*>>(host, "controller").newIntent(back)
        host.settle()
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT))
        assertTrue(BackendServer.get().hits("api/v1.1/route/$TODAY") > reloads)
        // a second outcome for the same stop is confirmed first
        val links = host.outsideIntents.count { it.data?.scheme == "zohocrm" }
        host.stopMenu(1, RIQStringsConstants.instance.VISIT_OUTCOME)
        assertTrue(host.texts().toString(), host.texts().contains(RIQStringsConstants.instance.ADD_ANOTHER_VO_ALERT_TITLE))
        assertEquals(links, host.outsideIntents.count { it.data?.scheme == "zohocrm" })
        host.tapText(RIQStringsConstants.instance.ADD_ANOTHER_VO_ALERT_YES)
        // After YES exactly one more link goes out, again with operation "add", so each
        // confirmation creates a new record.
        assertEquals("add", host.outsideIntents.last { it.data?.scheme == "zohocrm" }.data!!.getQueryParameter("operation"))
        assertEquals(links + 1, host.outsideIntents.count { it.data?.scheme == "zohocrm" })
    }

    @Test
    fun aUrlRedirectWithoutAUrlSaysSoAndOpensNothing() {
        // The url is missing, so a toast formatted with the field name Survey_Link replaces any
        // browser intent.
        val host = checkedIn("""{"is_enabled":true,"redirect_type":"OPEN_URL_FIELD","field_api_name":"Survey_Link"}""")
        host.stopMenu(1, RIQStringsConstants.instance.VISIT_OUTCOME)
        assertTrue(host.toasts().toString(), host.toasts().contains(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.VO_URL_EMPTY, "Survey_Link")))
        assertTrue(host.outsideIntents.none { it.data?.scheme == "https" })
    }

    @Test
    fun theVisitOutcomeFormTakesItsFieldsFromTheConfiguredModule() {
        // The "fields" setting maps a module to its field list. Phone, with is_mandatory set,
        // becomes the form's only field and is shown with the asterisk.
        val host = checkedIn("""{"Accounts":[{"field_api_name":"Phone","is_mandatory":true,"view_order":1}]}""", "fields")
        host.stopMenu(1, RIQStringsConstants.instance.VISIT_OUTCOME)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("* Phone", RIQStringsConstants.instance.SAVE)))
    }

    private companion object {
        const val ROUTE_NAME = "Indiranagar morning visits"
        /**
         * This is used both as the route id in server paths and as the expected routeId of the
         * return link, compared as a string.
         */
        const val TODAY = 70500001L
        /**
         * HOME_AT is where the route is started. LAKESIDE_AT is where stop 1 is checked out.
         */
        val HOME_AT = 12.9719 to 77.6412
        val LAKESIDE_AT = 12.9784 to 77.6408
    }

    /**
     * Signs in (the visit-outcome setting [setting] set to [value], if given), opens today's route, starts it
     * and checks in at its first stop.
     */
    private fun checkedIn(value: String? = null, setting: String = "vo_redirect_config"): AppHost {
        val host = AppHost()
        // The setting is written before the route is opened, so the app already has it when the
        // route is checked in.
        value?.let { BackendServer.get().setVisitOutcomeSetting(setting, it) }
        host.openRoute(ROUTE_NAME, "route_progress_tracking", "visit_outcome")
        host.row(1).recCheckinFab.performClick()
        host.settle()
        val start = host.textView(RIQStringsConstants.instance.START_AND_CHECKIN)!!
        // The start button is looked up before located runs. Starting the route is confirmed only
        // when the server shows stop 1 as in progress.
        located(host, HOME_AT, { stopStatus() == "in_progress" }) { start.performClick() }
        // The toasts are the failure message, so a refused start explains itself.
        assertEquals(host.toasts().toString(), "in_progress", stopStatus())
        return host
    }

    /** Runs [action], then the GPS reports fixes at [at] to whoever asks for the current location, until [done] or 8 s pass; then settles. */
    private fun located(host: AppHost, at: Pair<Double, Double>, done: () -> Boolean, action: () -> Unit) {
        // The action runs first so that a location request is already waiting. Each pass of until
        // then reports one fix and checks done again.
        action()
        host.until { host.gpsFix(at.first, at.second); done() }.settle()
    }

    /** The meta of the return link a CRM deep link carries (crmActionCallbackUri = zriq://?{json}). */
    private fun callbackMeta(link: Uri): JSONObject {
        val back = link.getQueryParameter("crmActionCallbackUri")!!
        assertTrue(back, back.startsWith("zriq://?"))
        return JSONObject(back.removePrefix("zriq://?")).also { assertEquals("vo_redirect", it.getString("source")) }
    }

    /** Today's route's first stop, as the backend stand-in stores it. */
    private fun stop(field: String): String = stops(route(TODAY))[0].get(field).asString

    /** The status of today's route's first stop. */
    private fun stopStatus(): String = stopStatus(route(TODAY), 0)

    /** The value of the visit outcome field [field] the backend stand-in stores for today's route's first stop. */
    private fun outcome(field: String): String? = backend("api/v2/visit_outcome/$TODAY/${stop("stop_id")}").getAsJsonArray("fields")
        .map { it.asJsonObject }.firstOrNull { it.get("field_api_name").asString == field }?.get("value")?.takeUnless { it.isJsonNull }?.asString

    /** The texts of the editable Compose text fields on screen. */
    private fun composeFieldTexts(host: AppHost): List<String> = host.composeNodes().mapNotNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }
}
