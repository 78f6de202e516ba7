/*
 * Tests that check what the app shows after sign-in under different plan states, run under
 * Robolectric. Each test creates its own AppHost, and any plan it needs is set on BackendServer
 * before signIn, so the start-up check reads it. Each test then taps through the screens and
 * checks the texts shown, how often the backend was hit and which intents left the app. Sign-out
 * and once-only checks use the package helpers in StartUpTest.kt.
 */
package com.zoho.riq.signinActivities

import android.view.View
import com.zoho.riq.AppHost
import com.zoho.riq.util.RIQStringsConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import riqstub.backend.BackendServer

/** The plan check after start-up (expired screen, trial reminder) and signing out from the screens that offer it. */
@RunWith(RobolectricTestRunner::class)
class PlanCheckTest {
    /**
     * A getter, not a stored value: RIQStringsConstants.instance is read again on every use.
     */
    private val strings get() = RIQStringsConstants.instance
    /**
     * The backend path counted with hits() to see whether a trial extension was requested.
     */
    private val extendTrial = "api/v1/plan/extendtrial"

    @Test
    fun expiredPlanBlocksTheAppAndBuyNowOpensTheStore() {
        // No plan is set here, and the next assertion expects this sign-in to end on the
        // expired-trial screen.
        val host = AppHost().signIn()
        assertTrue(host.screenTexts().contains(strings.YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE))
        // Back must leave the expired screen in place and must not bring up the exit prompt.
        host.back()
        assertTrue(host.screenTexts().contains(strings.YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE))
        assertFalse(host.screenTexts().contains(strings.WANT_TO_EXIT))

        host.tapText(strings.BUY_NOW)
        // single() fails unless exactly one intent left the app.
        assertEquals("https://store.example/routes/plans", host.outsideIntents.single().dataString)
    }

    @Test
    fun extendTrialOnTheExpiredScreenIsAskedForAndTheRefusalKeepsTheScreen() {
        val host = AppHost()
        // With extendTrialSupported, the title is built by getMessage with the day count "15"
        // filled in.
        BackendServer.get().setPlan(BackendServer.Plan().apply { extendTrialSupported = true })
        host.signIn()
        val main = host.current
        assertTrue(host.screenTexts().contains(strings.getMessage(strings.YOUR_15_DAY_FREE_TRIAL_HAS_EXPIRED_TITLE, "15")))

        host.tapText(strings.EXTEND_TRIAL)
        assertEquals(1, BackendServer.get().hits(extendTrial))
        // assertSame checks that the activity is the same object, so the request did not move to
        // another screen.
        assertSame(main, host.current)
        assertTrue(host.screenTexts().contains(strings.EXTEND_TRIAL))
    }

    @Test
    fun trialEndingReminderShowsAtMostOnceADay() {
        val host = AppHost()
        // The positional form of setPlan, called before sign-in; with it, the reminder's button
        // reads CONTINUE.
        BackendServer.get().setPlan(false, false, 2, emptyList(), emptyMap())
        host.signIn()
        assertTrue(host.screenTexts().contains(strings.YOUR_FREE_TRIAL_HAS_ALMOST_UP_TITLE))
        assertEquals(strings.CONTINUE, host.text("extend"))

        host.tap("extend")
        assertFalse(host.screenTexts().contains(strings.YOUR_FREE_TRIAL_HAS_ALMOST_UP_TITLE))
        // Dismissing the reminder leaves the bottom sheets showing.
        assertEquals(View.VISIBLE, host.find("bottomSheets").visibility)
        assertNotShownOnTheNextStart(host, strings.YOUR_FREE_TRIAL_HAS_ALMOST_UP_TITLE)
    }

    @Test
    fun paidPlanOnTrialAsksForATrialExtensionFromTheReminder() {
        val host = AppHost()
        // With paid set, the same reminder button reads EXTEND_TRIAL and sends one extension
        // request, as the next lines check.
        BackendServer.get().setPlan(BackendServer.Plan().apply { expired = false; paid = true; trialDaysLeft = 2; planId = "740101" })
        host.signIn()
        assertEquals(strings.EXTEND_TRIAL, host.text("extend"))

        host.tap("extend")
        assertEquals(1, BackendServer.get().hits(extendTrial))
        assertEquals(strings.EXTEND_TRIAL, host.text("extend"))
    }

    @Test
    fun signOutFromThePlanExpiredRetryAndSettingsScreensReturnsToSignIn() {
        // This runs on the default plan, so Sign Out is tapped on the expired screen, and
        // answerAlert(true) confirms it.
        val host = AppHost().signIn()
        host.tapText("Sign Out").answerAlert(true)
        assertSignedOut(host)

        // activePlan lets the next sign-in get past the plan check, and the 500 on modules/get
        // then stops it at the retry screen.
        host.activePlan()
        BackendServer.get().failPath("api/v1/modules/get", 500)
        host.tap("signin_btn_container")
        assertTrue(host.screenTexts().contains(strings.RETRY_TITLE))
        host.tapText("Sign Out").answerAlert(true)
        assertSignedOut(host)

        // Passing null clears the failure, so this sign-in reaches the main screen, where settings
        // offers logout.
        BackendServer.get().failPath("api/v1/modules/get", null)
        host.tap("signin_btn_container")
        host.tap("settingsBtn").tap("logout_layout").answerAlert(true)
        assertSignedOut(host)
    }
}
