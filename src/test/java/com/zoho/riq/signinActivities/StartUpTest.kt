/*
 * Tests that check start-up from launch to the main screen. They cover sign-in and its stored
 * account, the browser redirect, the screens for users without a portal or CRM account, load
 * failures and retries, the once-only privacy prompt, the exit prompt and the offline banner. Each
 * test builds an AppHost, shapes BackendServer with activePlan, dropPortals or failPath before
 * signIn, then taps and reads the screen. A relaunch is imitated by finishing the current activity
 * and calling launch again, so anything that survives must be stored. The file-level helpers at
 * the end are shared with the other tests in this package.
 */
package com.zoho.riq.signinActivities

import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.feedback.AppticsFeedback
import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.signinActivities.view.HandleRedirectActivity
import com.zoho.riq.signinActivities.view.LoginActivity
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import riqstub.backend.BackendServer

/**
 * Most tests call activePlan before signIn, so start-up gets past the plan check that
 * PlanCheckTest covers.
 */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val strings get() = RIQStringsConstants.instance

    @Test
    fun launcherActivityReachesTheSignInScreen() {
        // launch with no intent starts the launcher activity.
        val host = AppHost().launch()
        assertTrue(host.current is LoginActivity)
        // The cast throws if signin_btn is not a Button, so the test fails before the text is
        // compared.
        assertEquals(RIQStringsConstants.instance.SIGN_IN_USING_ZOHO, (host.find("signin_btn") as Button).text.toString())
    }

    @Test
    fun signInStoresTheAccountAndTheNextStartGoesStraightToTheMainScreen() {
        val host = AppHost().activePlan().signIn()
        assertTrue(host.current is MainActivity)
        // orEmpty turns a missing token into a failed assertion instead of a NullPointerException.
        assertTrue(SharedPrefUtil.getString(Constants.KEY_AUTHTOKEN).orEmpty().isNotEmpty())
        // These values must match the signed-in account's details as the test setup provides them;
        // changing that data breaks these checks.
        assertEquals("Asha Rao", AppUtil.userName)
        assertEquals("asha.rao@northwind.example", AppUtil.emailAddress)
        assertEquals("60050001", AppUtil.zuId)
        assertEquals("70030001", AppUtil.userID)

        // Finishing and relaunching imitates the next start, which must skip the sign-in screen
        // because the account is stored.
        host.current!!.finish()
        host.launch()
        assertTrue(host.current is MainActivity)
        assertEquals("Meetings", host.text("modules_menu_textview"))
    }

    @Test
    fun signInRedirectFromTheBrowserIsHandedToTheSignInAndCloses() {
        // A VIEW intent carrying a custom-scheme URI starts the redirect screen, which is expected
        // to finish at once.
        val host = AppHost().launch(Intent(Intent.ACTION_VIEW, Uri.parse("riqsignin://oauth/callback?code=1")))
        assertTrue(host.current is HandleRedirectActivity)
        assertTrue(host.current!!.isFinishing)
    }

    @Test
    fun knowMoreOnTheSignInScreenOpensTheHelpPage() {
        val host = AppHost().launch().tapLink(strings.KNOW_MORE)
        // single() requires that exactly one intent left the app.
        assertEquals(Constants.KNOW_MORE_REDIRECT_URL_LINK, host.outsideIntents.single().dataString)
    }

    @Test
    fun userWithoutPortalIsOfferedTheInstallLinkAndCanSignOut() {
        val host = AppHost().activePlan()
        // dropPortals(true) leads to the no-portal screen with an install link, while
        // dropPortals(false) leads to the sign-up-for-CRM screen.
        BackendServer.get().dropPortals(true)
        host.signIn()
        assertTrue(host.screenTexts().containsAll(listOf(strings.NO_ORG_IN_RIQ, strings.INSTALL_NOW, strings.COPY_INSTALLATION_LINK)))

        // Both taps that open outside pages are checked in order, because map keeps the order in
        // which the intents were sent; copying the link sends no intent and only fills the
        // clipboard.
        host.tap("action_cta_tv")
        host.tap("copy_installation_link_layout")
        host.tapLink(strings.KNOW_MORE)
        assertEquals(listOf("https://crm.example/", Constants.KNOW_MORE_REDIRECT_URL_LINK), host.outsideIntents.map { it.dataString })
        // The !! fails the test if the copy left the clipboard empty.
        val clip = host.app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("https://crm.example/", clip.getItemAt(0).text.toString())

        host.tap("signoutTextview").answerAlert(true)
        assertSignedOut(host)
    }

    @Test
    fun userWithoutCrmAccountIsAskedToSignUpForCrm() {
        val host = AppHost().activePlan()
        BackendServer.get().dropPortals(false)
        host.signIn()
        val texts = host.screenTexts()
        assertTrue(texts.containsAll(listOf(strings.NO_ORG_IN_ZCRM, strings.SIGN_UP_FOR_ZCRM)))
        assertFalse(texts.contains(strings.COPY_INSTALLATION_LINK))
        host.tap("action_cta_tv")
        assertEquals(Constants.RIQ_CRM_REDIRECT_URL, host.outsideIntents.single().dataString)
    }

    @Test
    fun failedCrmCheckForAUserWithoutPortalOffersTheSignInAgain() {
        val host = AppHost().activePlan()
        BackendServer.get().dropPortals(true)
        // When the CRM check fails, sign-in falls back to the sign-in button rather than the
        // no-portal screen.
        BackendServer.get().failPath("api/v1/homepage_redirect", 500)
        host.signIn()
        assertTrue(host.find("signin_btn").isShown)

        BackendServer.get().failPath("api/v1/homepage_redirect", null)
        // The failure is cleared first, then sign-in is tapped again with a longer settle before
        // the screen is read.
        host.tap("signin_btn_container").settle(3000)
        assertTrue(host.screenTexts().contains(strings.NO_ORG_IN_RIQ))
    }

    @Test
    fun portalRemovedWhileSignedInShowsTheNoPortalScreenOnRetry() {
        val host = AppHost().activePlan().signIn()
        // Portals are removed only after the account is stored, so the relaunch shows the retry
        // screen, and the retry then shows the no-portal screen.
        BackendServer.get().dropPortals(true)
        host.current!!.finish()
        host.launch()
        assertTrue(host.screenTexts().contains(strings.RETRY_TITLE))

        host.tapText(strings.RETRY)
        assertTrue(host.current is MainActivity)
        assertTrue(host.screenTexts().containsAll(listOf(strings.NO_ORG_IN_RIQ, strings.INSTALL_NOW)))
    }

    @Test
    fun startUpLoadsTheMainScreenAndRestoresTheLastModuleAndSort() {
        val host = AppHost().activePlan().signIn()
        assertEquals("Meetings", host.text("modules_menu_textview"))
        // A non-empty marker list shows that records were loaded onto the map.
        assertTrue(host.markerIds().isNotEmpty())

        // A module and a sort are chosen before the relaunch, so the restart must restore both of
        // them.
        host.tap("modules_menu_layout").tapText("Accounts")
        host.tap("sortButton").tapText("Industry")
        host.current!!.finish()
        host.launch()

        assertEquals("Accounts", host.text("modules_menu_textview"))
        // The filter is not chosen here, and the restored module shows "All Accounts".
        assertEquals("All Accounts", host.text("filter_view_menu_textview"))
        host.tap("sortButton")
        // The chosen sort is marked by the visible check image in its row of the sort menu.
        assertEquals(View.VISIBLE, host.rowOf("Industry").findViewById<View>(host.id("main_menu_item_check_image_view")).visibility)
    }

    @Test
    fun failedLoadShowsRetryThenFeedbackThenLoadsOnRetry() {
        val host = AppHost().activePlan()
        BackendServer.get().failPath("api/v1/modules/get", 500)
        host.signIn()
        assertTrue(host.screenTexts().containsAll(listOf(strings.RETRY_TITLE, strings.RETRY_DESCRIPTION)))
        // Feedback is not offered on the first failure.
        assertFalse(host.screenTexts().contains(strings.SEND_FEEDBACK))

        host.tapText(strings.RETRY)
        // Two hits are the first load and one retry; after that retry, SEND_FEEDBACK is on screen.
        assertEquals(2, BackendServer.get().hits("api/v1/modules/get"))
        // The count is taken before the tap, so the check needs only the difference and not the
        // starting value.
        val feedbacks = AppticsFeedback.feedbackRequests.size
        host.tapText(strings.SEND_FEEDBACK)
        assertEquals(feedbacks + 1, AppticsFeedback.feedbackRequests.size)

        BackendServer.get().failPath("api/v1/modules/get", null)
        host.tapText(strings.RETRY)
        assertFalse(host.screenTexts().contains(strings.RETRY_TITLE))
        assertEquals("Meetings", host.text("modules_menu_textview"))
    }

    @Test
    fun unreachableServerShowsThePoorConnectionRetry() {
        val host = AppHost().activePlan()
        // With -1 as the failure, the test expects the poor-connection title rather than the plain
        // retry screen.
        BackendServer.get().failPath("api/v1/modules/get", -1)
        host.signIn()
        assertTrue(host.screenTexts().contains(strings.POOR_INTERNET_CONNECTION_TITLE))
    }

    @Test
    fun privacyPromptShowsOncePerUser() {
        val host = AppHost().activePlan().signIn()
        assertTrue(host.screenTexts().contains(strings.MANAGE_YOUR_PRIVACY))
        // As with feedback, only the change in settingsRequests is checked.
        val requests = AppticsSettings.settingsRequests
        host.tapText(strings.CUSTOMIZE_PRIVACY)
        assertEquals(requests + 1, AppticsSettings.settingsRequests)
        assertFalse(host.screenTexts().contains(strings.MANAGE_YOUR_PRIVACY))
        assertNotShownOnTheNextStart(host, strings.MANAGE_YOUR_PRIVACY)
    }

    @Test
    fun backOnTheMainScreenAsksBeforeLeaving() {
        // The privacy prompt is dismissed first, so back reaches the main screen's exit question.
        val host = AppHost().activePlan().signIn().tapText(strings.CUSTOMIZE_PRIVACY)
        host.back()
        assertTrue(host.screenTexts().contains(strings.WANT_TO_EXIT))
        // Answering no keeps the activity, and answering yes to a second back finishes it.
        host.answerAlert(false)
        assertFalse(host.current!!.isFinishing)
        host.back().answerAlert(true)
        assertTrue(host.current!!.isFinishing)
    }

    @Test
    fun offlineBannerShowsWhileTheNetworkIsDown() {
        val host = AppHost().activePlan().signIn()
        val connectivity = host.app.getSystemService(ConnectivityManager::class.java)
        // The working capabilities are saved so the network can be brought back later.
        val online = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        // A new ShadowNetworkCapabilities has no capabilities, so the active network looks down,
        // and the broadcast tells the app about it.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        host.settle()
        assertEquals(View.VISIBLE, host.find("network_lost_layout").visibility)
        assertEquals(strings.NO_INTERNET_CONNECTION, host.text("network_lost"))

        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // back online, the app measures the download speed before it takes the banner down
        host.until { host.find("network_lost_layout").visibility == View.GONE }
        assertEquals(View.GONE, host.find("network_lost_layout").visibility)
    }
}

// ---- the checks this package's tests share, and this file's link tap

/** Signed out: the sign-in screen is back, the sign-in stand-in has no user and the app's preferences are cleared. */
internal fun assertSignedOut(host: AppHost) {
    assertTrue(host.current is LoginActivity)
    // IAMOAuth2SDK.isUserSignedIn compares a stored zuid with the account's, and logout removes
    // that stored zuid.
    assertFalse(IAMOAuth2SDK.getInstance(host.app).isUserSignedIn)
    assertEquals("", AppUtil.zuId)
    assertTrue(host.screenTexts().contains(RIQStringsConstants.instance.SIGN_IN_USING_ZOHO))
}

/** The user leaves the app and opens it again: the main screen shows, without [prompt] (shown once only). */
internal fun assertNotShownOnTheNextStart(host: AppHost, prompt: String) {
    // This passes only if the prompt's once-shown state was stored somewhere that survives a
    // relaunch.
    host.current!!.finish()
    host.launch()
    assertTrue(host.current is MainActivity)
    assertFalse(host.screenTexts().contains(prompt))
}

/** Taps the link part of a shown text (a clickable span), top window first. */
private fun AppHost.tapLink(linkText: String): AppHost {
    // reversed puts the topmost window's views first; first throws if no shown TextView holds the
    // link text.
    val view = shownViews().reversed().filterIsInstance<TextView>().first { (it.text as? Spanned)?.toString()?.contains(linkText) == true }
    val text = view.text as Spanned
    // Only the first occurrence of linkText is searched, and single() requires exactly one
    // ClickableSpan over it.
    val start = text.indexOf(linkText)
    text.getSpans(start, start + linkText.length, ClickableSpan::class.java).single().onClick(view)
    // settle lets the click's effects, such as outside intents, happen before the caller checks
    // them.
    return settle()
}
