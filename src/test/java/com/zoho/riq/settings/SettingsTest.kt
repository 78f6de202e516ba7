/*
 * Tests the settings sheet and the screens it opens, on a signed-in app whose plan is set on
 * BackendServer before sign-in. openSettings builds the plan from a lambda, signs in and opens the
 * sheet. Tests then tap views by id name and check screen texts, outside intents and the records
 * and settings stored on the server. Help, feedback, privacy and chat are checked through request
 * counters and state held by those libraries' Kotlin objects. Private helpers pick places in the
 * favourite-place search, use a row's more menu, and raise an unread chat count by calling a
 * non-public method through reflection.
 */
package com.zoho.riq.settings

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.gson.JsonObject
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.feedback.AppticsFeedback
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.riq.AppHost
import com.zoho.riq.backend
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.settings.view.AvailableCreditsActivity
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.salesiqembed.ZohoSalesIQ
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import riqstub.backend.BackendServer
import java.lang.reflect.Modifier

/** The settings sheet and the screens it opens: plan and credits, favourite places, map settings, help and support. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * This getter reads RIQStringsConstants.instance on every access.
     */
    private val strings get() = RIQStringsConstants.instance
    /**
     * This is the payment page that both buy paths are expected to open as their single outside
     * intent.
     */
    private val store = "https://store.example/routes/plans"

    /** Signs in on this plan (the test's own plan call) and opens the settings sheet from the profile button. */
    private fun openSettings(plan: BackendServer.Plan.() -> Unit = { expired = false; paid = true }): AppHost {
        // The plan is set before signIn so that the sheet reflects it when it first opens. By
        // default the plan is paid and not expired.
        val host = AppHost()
        BackendServer.get().setPlan(BackendServer.Plan().apply(plan))
        host.signIn()
        return host.tap("settingsBtn")
    }

    @Test
    fun settingsSheetShowsTheUserTheTrialItsDaysAndCreditsAndTheVersion() {
        // 1500 address credits are shown in short form as "1.5K" followed by the available suffix.
        val host = openSettings { expired = false; trialDaysLeft = 5; credits["address_credits"] = 1500 }
        val texts = host.screenTexts()
        assertTrue(texts.containsAll(listOf("Asha Rao", "asha.rao@northwind.example", "Standard " + strings.TRIAL,
            strings.getMessage(strings.REMAINING_DAYS_COUNT, "5"), "1.5K " + strings.AVAILABLE_SUFFIX, "1.7.0")))
    }

    @Test
    fun buyNowTurnsIntoUpgradeOrIsHiddenByThePaidPlanAndTheLastTrialDayEndsToday() {
        val host = openSettings { expired = false; paid = true; planId = "740105"; trialDaysLeft = 1 }
        // With one trial day left, the days label reads ENDS_TODAY instead of a count.
        assertEquals(strings.UPGRADE_NOW, host.text("buy_now_tv"))
        assertEquals(strings.ENDS_TODAY, host.text("days_left_tv"))

        BackendServer.get().setPlan(BackendServer.Plan().apply { expired = false; paid = true; planId = "740104"; trialDaysLeft = 5 })
        // The activity is finished and relaunched so that the sheet is built again from the new
        // plan.
        host.current!!.finish()
        host.launch().tap("settingsBtn")
        assertEquals(strings.getMessage(strings.REMAINING_DAYS_COUNT, "5"), host.text("days_left_tv"))
        // On this plan both the buy button and the credits row are hidden.
        assertEquals(View.GONE, host.find("buy_now_tv").visibility)
        assertEquals(View.GONE, host.find("rec_credits_layout").visibility)
    }

    @Test
    fun buyNowOnATrialOpensThePaymentPage() {
        val host = openSettings { expired = false; trialDaysLeft = 5 }
        assertEquals(strings.BUY_NOW, host.text("buy_now_tv"))
        host.tap("buy_now_tv")
        assertEquals(store, host.outsideIntents.single().dataString)
    }

    @Test
    fun availableCreditsOfAFlexPlanShowTheAddOnsAndTheShopOpensThePaymentPage() {
        // route_credits of 0 is still listed, as "0", next to the address credits.
        val host = openSettings { expired = false; paid = true; planId = "740113"; credits["address_credits"] = 250; credits["route_credits"] = 0 }
        host.tap("available_credits_layout")
        assertTrue(host.current is AvailableCreditsActivity)
        val texts = host.screenTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf(strings.AVAILABLE_CREDITS, strings.ADDRESS_CREDITS, "250", strings.ROUTE_CREDITS, "0")))
        // The shop button is the only clickable Compose node with no text and no description, so
        // it is found by having no label.
        host.tapUnlabelledCompose()
        assertEquals(store, host.outsideIntents.single().dataString)
    }

    @Test
    fun mapSettingsSwitchTheStyleTheTrafficAndTheDistanceUnit() {
        val host = openSettings().tap("map_setting_layout")
        val map = MainActivity.zmapMap
        host.tap("satellite_layout")
        assertEquals(4, map.getGMapStyle())
        host.tap("traffic_overlay_switch")
        // The traffic state is private to the map object, so it is read through reflection.
        assertTrue(ReflectionHelpers.getField<Boolean>(map, "trafficShown"))
        val before = metric()
        host.tap("dis_switch")
        // The unit is checked against its value before the tap, so the test passes whichever unit
        // it starts with.
        assertEquals(if (before == "km") "mile" else "km", metric())
        // MainActivity.nearMeUnit must match the stored unit after the switch.
        assertEquals(metric(), MainActivity.nearMeUnit)
    }

    @Test
    fun navigationAppChosenInMapSettingsIsTheOneNavigateOpens() {
        val host = openSettings().tap("map_setting_layout").tapText(strings.WAZE_MAPS)
        // Choosing the app shows a note, formatted with the app's name, that navigation covers a
        // single point.
        assertTrue(host.screenTexts().contains(strings.getMessage(strings.NOTE_SINGLE_POINT_NAVIGATION, arrayOf(strings.WAZE_MAPS))))
        // Both sheets are closed so that the Accounts module and its map markers can be reached.
        host.tap("closeBtn").tap("close_icon")
        host.tap("modules_menu_layout").tapText("Accounts")
        assertTrue(MainActivity.zmapMap.clickMarker("70100001_70400001"))
        host.settle().tapShown("riq_record_details_sub_menu_action_navigate_to_gmaps")
        // The navigate action's intent uses the chosen app's link format, with the record's
        // coordinates.
        assertEquals("https://waze.com/ul?ll=12.9784,77.6408&navigate=yes", host.outsideIntents.last().dataString)
    }

    @Test
    fun helpAndSupportOpensTheHelpPageTheSupportChatWithItsUnreadBadgeAndSendsFeedbackWithTheLog() {
        val host = openSettings()
        // Once the unread count is raised, both the sheet's badge and the main screen's badge must
        // become visible.
        unread(3)
        host.until { host.find("chat_with_our_experts_notification").visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, host.find("chat_with_our_experts_notification").visibility)
        assertEquals(View.VISIBLE, MainActivity.mainInstance.chatNotificationView!!.visibility)
        host.tap("help_and_support_layout")
        assertEquals("3", host.text("chat_with_our_experts_count"))

        host.tap("help_resource_layout")
        assertEquals(Constants.HELP_RESOURCES_REDIRECT_URL_LINK, host.outsideIntents.single().dataString)

        host.tap("chat_with_our_experts_layout")
        assertTrue(ZohoSalesIQ.chatScreen!!.isShowing)
        // Opening the chat hides the main screen's badge.
        assertEquals(View.GONE, MainActivity.mainInstance.chatNotificationView!!.visibility)
        ZohoSalesIQ.chatScreen!!.dismiss()
        // The chat is dismissed, and the test waits for the screen to be cleared before feedback
        // is tested.
        host.until { ZohoSalesIQ.chatScreen == null }

        val feedbacks = AppticsFeedback.feedbackRequests.size
        host.tap("send_feedback_layout")
        // Each feedback tap adds one request, and that request attaches only the app's log file.
        assertEquals(feedbacks + 1, AppticsFeedback.feedbackRequests.size)
        assertEquals(listOf(RouteIQLogger.logFile), AppticsFeedback.feedbackRequests.last())
    }

    @Test
    fun privacyOpensTheAnalyticsSettings() {
        val host = openSettings()
        // The counter is read before the tap, so the increase can be pinned to one tap.
        val requests = AppticsSettings.settingsRequests
        host.tap("privacy_layout")
        assertEquals(requests + 1, AppticsSettings.settingsRequests)
    }

    @Test
    fun favouritePlaceIsAddedFromAPlaceSearch() {
        val host = openSettings().tap("fav_place_layout").tap("add_new_fav_place")
        // "others" shows the custom_name field, which the name preset buttons don't.
        host.pickPlace("Cubbon").tap("others")
        (host.find("custom_name") as EditText).setText("Gym")
        // "end" makes the new place the default end point, which the stored Default_End_Point
        // confirms.
        host.tap("end").tap("save_btn")
        val gym = favourites().getValue("Gym")
        assertEquals(12.9763, gym.get("Latitude").asDouble, 1e-6)
        assertTrue(gym.get("Full_Address").asString.startsWith("Cubbon Park"))
        assertTrue(gym.get("Default_End_Point").asBoolean)
        assertTrue(host.toasts().contains(strings.LOCATION_ADDED))
        assertTrue(host.screenTexts().contains("Gym"))
    }

    @Test
    fun favouritePlaceRowMenuMakesItTheDefaultStartRenamesAndDeletesIt() {
        val host = openSettings().tap("fav_place_layout")
        host.rowMenu("Warehouse", strings.MAKE_DEFAULT_START)
        assertTrue(favourites().getValue("Warehouse").get("Default_Start_Point").asBoolean)
        // The row's default-start icon becomes visible once the menu action is done.
        assertEquals(View.VISIBLE, host.rowOf("Warehouse").findViewById<View>(host.id("fav_place_def_start")).visibility)
        host.rowMenu("Office", strings.REMOVE_DEFAULT_END)
        assertFalse(favourites().getValue("Office").get("Default_End_Point").asBoolean)
        assertEquals(View.GONE, host.rowOf("Office").findViewById<View>(host.id("fav_place_def_end")).visibility)

        host.rowMenu("Warehouse", strings.EDIT)
        (host.find("custom_name") as EditText).setText("Depot")
        host.tap("save_btn")
        // The renamed place keeps its record_id, so the edit updates the existing record and
        // doesn't create a new one.
        assertEquals(70400025L, favourites().getValue("Depot").get("record_id").asLong)

        // The delete only happens after the confirmation alert is answered yes.
        host.rowMenu("Depot", strings.DELETE).answerAlert(true)
        assertFalse(favourites().containsKey("Depot"))
        assertFalse(host.screenTexts().contains("Depot"))
        assertTrue(host.toasts().contains(strings.LOCATION_DELETED))
    }

    @Test
    fun favouritePlaceWithTheNameOfAnotherReplacesItOnlyWhenConfirmed() {
        val host = openSettings().tap("fav_place_layout").tap("add_new_fav_place")
        host.pickPlace("Cubbon").tap("home").tap("save_btn")
        // Before the replace alert is answered, the old Home record, with its record_id, is still
        // stored.
        assertEquals(70400023L, favourites().getValue("Home").get("record_id").asLong)
        host.answerAlert(true)
        val home = favourites().getValue("Home")
        assertTrue(home.get("record_id").asLong != 70400023L)
        assertEquals(12.9763, home.get("Latitude").asDouble, 1e-6)
        // The number of favourites stays at 3, so confirming replaces Home and doesn't add a
        // fourth place.
        assertEquals(3, favourites().size)
    }

    @Test
    fun favouritePlaceWithTheNameOfAnotherIsAddedUnderANewNameWhenTheReplaceIsCancelled() {
        val host = openSettings().tap("fav_place_layout").tap("add_new_fav_place")
        host.pickPlace("Cubbon").tap("home").tap("save_btn")
        host.answerAlert(false).tap("others")
        (host.find("custom_name") as EditText).setText("Gym")
        host.tap("save_btn")
        assertEquals(12.9763, favourites().getValue("Gym").get("Latitude").asDouble, 1e-6)
        // After the replace is cancelled, the place is saved under the new name and the original
        // Home record stays.
        assertEquals(70400023L, favourites().getValue("Home").get("record_id").asLong)
    }

    @Test
    fun favouritePlaceIsSavedOnlyWithALocationAValidNameAndAChange() {
        // Validation order: with nothing entered, the toast asks for both fields. A name without a
        // location asks for the location.
        val host = openSettings().tap("fav_place_layout").tap("add_new_fav_place").tap("save_btn")
        assertEquals(strings.NAME_AND_LOCATION_MANDATORY, host.toasts().last())
        host.tap("home").tap("save_btn")
        assertEquals(strings.SELECT_LOCATION, host.toasts().last())
        host.tap("closeBtn")

        // Saving an edit with no changes is refused with DO_CHANGES.
        host.rowMenu("Warehouse", strings.EDIT).tap("save_btn")
        assertEquals(strings.DO_CHANGES, host.toasts().last())
        (host.find("custom_name") as EditText).setText("Depot #2")
        host.tap("save_btn")
        // The name "Depot #2" is refused with NAME_IS_MANDATORY.
        assertEquals(strings.NAME_IS_MANDATORY, host.toasts().last())
        // None of the refused saves sent an add or update request, and the three original places
        // are unchanged.
        assertEquals(0, BackendServer.get().hits("api/v1/records/add") + BackendServer.get().hits("api/v1/records/update"))
        assertEquals(setOf("Home", "Office", "Warehouse"), favourites().keys)
    }

    /** In the place search that the address field opens, types [text] and picks the first suggestion. */
    private fun AppHost.pickPlace(text: String): AppHost {
        tap("search_view_layout")
        val search = find("riq_fav_place_search_view") as AutoCompleteTextView
        search.setText(text)
        settle()
        // The suggestion popup must be open, which proves the typed text gave suggestions.
        assertTrue(search.isPopupShowing)
        // The item listener is called directly for position 0 with null parent and view, which
        // selects the first suggestion.
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        return settle()
    }

    /** Picks [item] in the "more" menu of the favourite place row [name]. */
    private fun AppHost.rowMenu(name: String, item: String): AppHost {
        // The more icon is looked up inside the named row, so each row's menu is opened
        // separately.
        rowOf(name).findViewById<View>(id("more_icon")).performClick()
        return pickMenu(item)
    }

    /** The org's favourite places as the backend stand-in stores them, by name. */
    private fun favourites(): Map<String, JsonObject> =
        backend("api/v1/records/get?portal_name=northwindfield&module_id=70100006").getAsJsonArray("records")
            .map { it.asJsonObject }.associateBy { it.get("Name").asString }

    /**
     * A support agent's messages arrive unread (a precondition the user can't set): the stand-in's internal updateBadgeCount,
     * not the static lambda compiled beside it under the same prefix (it only tells the listener, leaving the count at 0).
     */
    private fun unread(count: Int) {
        // single fails unless exactly one non-static method matches. The method is then called on
        // the Notification object with the count.
        ZohoLiveChat.Notification::class.java.declaredMethods.single { it.name.startsWith("updateBadgeCount") && !Modifier.isStatic(it.modifiers) }
            .apply { isAccessible = true }.invoke(ZohoLiveChat.Notification, count)
    }

    /** The org's distance unit as the backend stand-in stores it. */
    private fun metric(): String = backend("api/v1/settings/get?portal_name=northwindfield").getAsJsonObject("settings").get("metric_system").asString

    /** Taps the one clickable Compose node that shows no text and has no description (an icon-only button). */
    private fun AppHost.tapUnlabelledCompose(): AppHost {
        // A node counts as labelled if it or any descendant has text or a content description.
        fun labelled(n: SemanticsNode): Boolean = n.config.getOrNull(SemanticsProperties.Text) != null ||
            n.config.getOrNull(SemanticsProperties.ContentDescription) != null || n.children.any { labelled(it) }
        // single fails unless exactly one clickable node has no label.
        composeNodes().single { it.config.getOrNull(SemanticsActions.OnClick) != null && !labelled(it) }.config[SemanticsActions.OnClick].action!!.invoke()
        return settle()
    }
}
