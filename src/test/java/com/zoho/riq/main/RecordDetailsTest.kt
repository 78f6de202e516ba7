/*
 * Opens records through the modules menu and map markers and checks the texts, toasts, outside
 * intents and backend records that follow. Server data is changed with `stored(...)`: changes made
 * before `signIn` are what the app loads, while changes after `openRecord` test how the app reacts
 * to the server moving on. The AppHost extensions chain. `openRecord` picks a module and clicks a
 * marker, `more` and `moreShown` work the details' overflow menu through ShadowPopupMenu, and
 * `returnFrom` hands a finished activity's result back to the main screen.
 */
package com.zoho.riq.main

import android.Manifest
import android.content.Intent
import android.widget.EditText
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zoho.riq.AppHost
import com.zoho.riq.R
import com.zoho.riq.backend
import com.zoho.riq.main.view.CheckinMapPreviewDialogActivity
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.route
import com.zoho.riq.routes.view.RIQLocationPickerActivity
import com.zoho.riq.stops
import com.zoho.riq.stored
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** Record details and its actions, each reached from the start behind the plan check. */
@RunWith(RobolectricTestRunner::class)
class RecordDetailsTest {
    /**
     * Ids of the Accounts and Contacts modules and of the Lakeside Hardware account. They are
     * joined as "moduleId_recordId" to name a marker.
     */
    private val accounts = 70100001L
    private val contacts = 70100002L
    private val lakeside = 70400001L

    /** Picks [module] in the modules menu, then taps the record's marker on the map. */
    private fun AppHost.openRecord(module: String, moduleId: Long, recordId: Long): AppHost {
        tap("modules_menu_layout").tapText(module)
        // `clickMarker` returns false when no marker has that id, so a missing record fails here
        // rather than at a later text check.
        assertTrue(MainActivity.zmapMap.clickMarker("${moduleId}_$recordId"))
        return settle()
    }

    /** Picks an item of the details' "more" menu. */
    private fun AppHost.more(itemId: Int): AppHost {
        tap("more_option")
        // The item is fired through the menu the tap just opened, as a user pick would be; flags 0
        // adds no extra behaviour.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(itemId, 0)
        return settle()
    }

    /** Opens the details' "more" menu and returns the ids of the items it shows. */
    private fun AppHost.moreShown(): List<Int> {
        tap("more_option")
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Hidden items are dropped, so the list shows which actions the plan's features enabled,
        // in menu order.
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
    }

    /**
     * `!!` fails the test if the last outside intent carries no data URI.
     */
    private fun AppHost.lastOutside(): String = outsideIntents.last().dataString!!

    /** Delivers the result the finished activity [done] set to the main screen that started it. */
    private fun AppHost.returnFrom(done: android.app.Activity): AppHost {
        assertTrue(done.isFinishing)
        // Passing `done.intent` lets Robolectric match the result to the request code that the
        // main screen started the activity with; the result is then delivered through the normal
        // result callback.
        shadowOf(MainActivity.mainInstance).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
        return settle()
    }

    /** The check-in records (meetings named "Check-in…") the backend stand-in holds. */
    private fun visits() = backend("api/v1/records/search?portal_name=northwindfield&module_id=70100004&name=Check-in").getAsJsonArray("records")

    /**
     * Flips the restricted check-in switch in every stored settings object, so the value holds
     * whichever settings the app reads.
     */
    private fun restrictedCheckIn(enabled: Boolean) = stored<Map<Long, JsonObject>>("settings").values.forEach {
        it.getAsJsonObject("restricted_checkinout_obj").addProperty("is_restricted_checkin_enabled", enabled)
    }

    @Test
    fun savesAPlaceFoundInSearchAsAFavouritePlace() {
        val host = AppHost().activePlan().signIn()
        // The "@Places:" prefix searches places rather than records; `exact = false` matches the
        // row by part of its text.
        host.tap("searchBtn").typeText("@Places: Cubbon").pump(1000).tapText("Cubbon Park", exact = false).pump(1000)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Address", "Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001")))
        host.tapShown("riq_record_details_sub_menu_action_call")
        host.tap("others")
        (host.find("custom_name") as EditText).setText("Park walk")
        host.tap("save_btn")
        // Toasts and screen texts are passed as assertion messages so a failure shows what was on
        // screen.
        assertTrue(host.toasts().toString(), "Location Added" in host.toasts())
        assertTrue(host.texts().toString(), "Park walk" in host.texts())
        val saved = backend("api/v1/records/search?portal_name=northwindfield&module_id=70100006&name=Park walk").getAsJsonArray("records")
        assertEquals(1, saved.size())
        assertEquals("Cubbon Park, Kasturba Road, Sampangi Rama Nagar, Bengaluru, Karnataka 560001", saved[0].asJsonObject["Full_Address"].asString)
        // The saved place keeps the coordinates of the found place, not of the device.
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
        // The action opens the payment page in a browser view intent.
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
        // The list must hold exactly this one toast, so no other message may appear first.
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
        // The link goes to the CRM app's send-mail operation with the contact's record id.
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
        // Granted so the pick places the call directly with ACTION_CALL.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_call")
        assertTrue(host.texts().containsAll(listOf("+91 80 4100 2201", "+91 98450 22002")))
        host.tapText("+91 98450 22002")
        assertEquals(Intent.ACTION_CALL, host.outsideIntents.last().action)
        // The number is URL-encoded in the tel: URI, with "+" as %2B and spaces as %20.
        assertEquals("tel:%2B91%2098450%2022002", host.lastOutside())
    }

    @Test
    fun navigateOpensTheNavigationAppAtTheRecord() {
        val host = AppHost().activePlan().signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_navigate_to_gmaps")
        assertEquals(Intent.ACTION_VIEW, host.outsideIntents.last().action)
        // The destination is the account's coordinates, (12.9784, 77.6408).
        assertTrue(host.lastOutside(), host.lastOutside().endsWith("daddr=12.9784,77.6408"))
    }

    @Test
    fun checkInNearTheRecordRecordsTheVisitAndOpensItsNotesInTheCrm() {
        // The device is placed exactly at the record, so the distance is 0 km and the restricted
        // check-in allows it.
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").allowLocation().locatedAt(12.9784, 77.6408)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        // Runs the clock until the app hands the new visit to the CRM, which marks the end of the
        // check-in.
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9784, 77.6408).until { host.outsideIntents.isNotEmpty() }
        val visits = visits()
        assertEquals(1, visits.size())
        val visit = visits[0].asJsonObject
        assertEquals("Check-in: Lakeside Hardware", visit["display_name"].asString)
        // The notes link points at the visit record just created, not at the account.
        assertTrue(host.lastOutside(), "record_id=${visit["record_id"].asLong}&operation=view_notes" in host.lastOutside())
    }

    @Test
    fun checkInOnAFalseGpsFixIsNotSentAndAFailedCheckInShowsTheServersReason() {
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").allowLocation().locatedAt(12.9784, 77.6408)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        // A mock fix is refused. After 7000 ms the app gives up with the location toast, and
        // nothing is sent.
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9784, 77.6408, mock = true).pump(7000)
        assertEquals("Unable to capture current location due to GPS unavailability or poor network", host.toasts().last())
        // meanwhile the record was deleted in the CRM
        (stored<Map<Long, MutableMap<Long, JsonObject>>>("records")[accounts]!!).remove(lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9784, 77.6408)
        // The server's message reaches the user as a toast; no visit is stored and the main screen
        // stays on top.
        assertEquals("The record 70400001 was not found.", host.toasts().last())
        assertTrue(host.outsideIntents.isEmpty() && host.current is MainActivity)
        assertEquals(0, visits().size())
    }

    @Test
    fun opensDetailsFromARowOfTheRecordsList() {
        val host = AppHost().activePlan().signIn()
        // `openList` switches from the map to the record list before the row is tapped.
        host.tap("modules_menu_layout").tapText("Accounts").openList().tapText("Jayanagar Tools Depot")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Jayanagar Tools Depot", "ACCOUNT INFORMATION", "Owner", "Vikram Shetty",
            "Full Address", "9 11th Main, Jayanagar, Bengaluru, Karnataka, 560041, India")))
        // Another account's name is absent, showing the details replaced the list.
        assertTrue(host.texts().toString(), "Koramangala Fresh Mart" !in host.texts())
    }

    @Test
    fun checkInFarFromTheRecordShowsTheRefusalOnAMap() {
        // The device is at (12.9352, 77.6245), 5.12 km from the record, beyond the 1 km limit.
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").allowLocation().locatedAt(12.9352, 77.6245)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9352, 77.6245)
        assertTrue(host.current is CheckinMapPreviewDialogActivity)
        // `screenTexts` reads the preview activity on top; the distance is shown to two decimals.
        assertEquals(listOf("Check-in Restricted", "You are 5.12 km from the record location. Check-in is allowed only within 1 km from the record location."),
            host.screenTexts())
        assertEquals(0, visits().size())
    }

    @Test
    fun checkInIsRestrictedAlsoWhenTheVisitOutcomeConfigHasNoFields() {
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").allowLocation().locatedAt(12.9352, 77.6245)
        // Removing the outcome fields must not switch off the distance check.
        stored<Map<Long, JsonObject>>("settings").values.forEach { it.getAsJsonObject("visit_outcome_config").remove("fields") }
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9352, 77.6245)
        assertTrue(host.current is CheckinMapPreviewDialogActivity)
        assertEquals(0, visits().size())
    }

    @Test
    fun checkInRefusedAfterTheAdminRestrictedItRefreshesTheSettingsAndShowsTheMap() {
        val host = AppHost().activePlan("record_check_in_out", "restricted_check_in_out").allowLocation().locatedAt(12.9352, 77.6245)
        // The switch is off when the record opens and on before the tap. The refusal then shows
        // that the settings were read again at check-in rather than taken from sign-in.
        restrictedCheckIn(false)
        host.signIn().openRecord("Accounts", accounts, lakeside)
        restrictedCheckIn(true)
        host.tapShown("riq_record_details_sub_menu_action_checkin").gpsFix(12.9352, 77.6245)
        assertTrue(host.current is CheckinMapPreviewDialogActivity)
    }

    @Test
    fun checkInWithoutTheRestrictedFeatureHandsTheRecordToTheCrm() {
        // Without the restricted check-in features, the check-in action is handed to the CRM app
        // as operation=check_in.
        val host = AppHost().activePlan("checkin_redirect_to_integ_service_in_mobile").signIn().openRecord("Accounts", accounts, lakeside)
        host.tapShown("riq_record_details_sub_menu_action_checkin")
        assertTrue(host.lastOutside(), "record_id=5070400001&operation=check_in" in host.lastOutside())
    }

    @Test
    fun addToRouteAddsTheRecordAsAStopOfThePickedRoute() {
        val host = AppHost().activePlan().signIn().openRecord("Accounts", accounts, 70400003)
        host.tapShown("riq_record_details_sub_menu_action_add_to_route")
        // The route has three stops before, so the count becomes four, with the new account last.
        host.tapText("Indiranagar morning visits").tapText("Add to Route")
        val stops = stops(route(70500001))
        assertEquals(70400003L, stops.last()["record_id"].asLong)
        assertEquals(4, stops.size)
        assertTrue(host.texts().toString(), "Indiranagar morning visits" in host.texts())
    }

    @Test
    fun moreMenuOpensAndEditsTheRecordInTheCrm() {
        val host = AppHost().activePlan("open_edit_rec_integ_service_in_mobile").signIn().openRecord("Accounts", accounts, lakeside)
        // With the open/edit feature only, the menu shows view and then edit, in that order, and
        // the adjust-location item stays hidden.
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
        // Moves the picker's map as a user drag would, to (12.9790, 77.6420) at zoom 16; the pin's
        // point is what is saved.
        picker.zmapMap.moveCameraByUser(12.9790, 77.6420, 16f)
        // The picker finishes with its result, and `returnFrom` passes that result to the main
        // screen, which sends the update.
        host.settle().tap("riq_fav_place_map_action_layout").tapText("Update").returnFrom(picker)
        assertTrue(host.toasts().toString(), "Address update successful" in host.toasts())
        val moved = backend("api/v1/records/get?portal_name=northwindfield&module_id=$accounts&record_id=$lakeside").getAsJsonArray("records")[0].asJsonObject
        assertEquals(12.9790, moved["lat"].asDouble, 1e-6)
        assertEquals(77.6420, moved["lon"].asDouble, 1e-6)
    }

    @Test
    fun adjustLocationWithoutAKmRadiusStillPansBackToTheRecord() {
        val host = AppHost().activePlan("adjust_record_location")
        // the geo-bound stays on, but the settings give its radius in miles only
        stored<Map<Long, JsonObject>>("settings").values.forEach { it.getAsJsonObject("adjust_location_obj").remove("radius_km") }
        host.signIn().openRecord("Accounts", accounts, lakeside)
        host.more(R.id.modify_location)
        val picker = host.current as RIQLocationPickerActivity
        // Pans 5.12 km away, to (12.9352, 77.6245), before asking to go back.
        picker.zmapMap.moveCameraByUser(12.9352, 77.6245, 16f)
        host.settle().tap("riq_prev_location_button")
        // The picker's centre returns to the record at (12.9784, 77.6408) even though the settings
        // give no km radius.
        assertEquals(12.9784, picker.zmapMap.mapCenterForLocationPicker.latitude, 1e-3)
        assertEquals(77.6408, picker.zmapMap.mapCenterForLocationPicker.longitude, 1e-3)
    }
}
