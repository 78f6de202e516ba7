package com.zoho.riq.data

import com.google.gson.JsonArray
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.riq.AppHost
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.signinActivities.view.LoginActivity
import com.zoho.riq.stored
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
import riqstub.backend.BackendServer
import java.net.ServerSocket

/** DataRepository → sign-in token → ZMRestApiUtil → the backend stand-in → the listener → the caller's callback. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /** An answer whose body holds another status_code takes the failure path: ApiErrorCodes from the body, its reason shown. */
    @Test
    fun anErrorBodyShowsItsReason() {
        val host = AppHost().activePlan().signIn()
        BackendServer.get().failPath("api/v1/settings/get", 400)
        host.tap("settingsBtn")
        assertTrue(host.toasts().contains("The stand-in was told to fail api/v1/settings/get."))
    }

    /** HTTP 401: the session expired, so the user is told, signed out and shown the sign-in screen; the next session is guarded the same way. */
    @Test
    fun anExpiredSessionSignsTheUserOut() {
        val host = AppHost().activePlan().signIn()
        val iam = IAMOAuth2SDK.getInstance(host.app)
        val expired = RIQStringsConstants.instance.SESSION_EXPIRED
        for (session in 1..2) {
            BackendServer.get().expireSessions()
            host.tap("settingsBtn")
            assertTrue(host.current is LoginActivity)
            assertFalse(iam.isUserSignedIn)
            assertEquals(session, host.toasts().count { it == expired })
            if (session == 1) {
                host.tap("signin_btn_container")
                assertTrue(host.current is MainActivity)
            }
        }
    }

    /** No response at all (-1): the user is told there is no internet connection. */
    @Test
    fun noResponseShowsNoInternet() {
        val host = AppHost().activePlan().signIn()
        val closedPort = ServerSocket(0).use { it.localPort }
        val domain = Constants.RIQ_DOMAIN
        Constants.RIQ_DOMAIN = "http://127.0.0.1:$closedPort/"
        try {
            host.tap("settingsBtn")
        } finally {
            Constants.RIQ_DOMAIN = domain
        }
        assertTrue(host.toasts().contains(RIQStringsConstants.instance.NO_INTERNET_CONNECTION))
    }

    /** The start's refresh of the field meta reaches the sort menu: a field made sortable since the last start is offered. */
    @Test
    fun aFieldMadeSortableSinceTheLastStartIsOffered() {
        val host = AppHost().activePlan().signIn()
        host.tap("modules_menu_layout").tapText("Accounts")
        stored<Map<Long, JsonArray>>("fields")[70100001L]!!.map { it.asJsonObject }
            .first { it.get("api_name").asString == "Phone" }.addProperty("is_sortable", true)
        host.current!!.finish()
        host.launch()
        host.tap("sortButton")
        assertTrue(host.screenTexts().contains("Phone"))
    }

    /** Views loaded from their stored copies pass over a module without views (Favourite Places), which has none stored. */
    @Test
    fun storedViewsLoadPastAModuleWithoutViews() {
        AppHost().activePlan().signIn()
        var fetched: Boolean? = null
        ViewsMetaPresenter().fetchAllViewsMetaData(object : ViewsMetaPresenter.CallBack {
            override fun allViewsMetaFetched(success: Boolean) { fetched = success }
        }, false, false)
        assertEquals(true, fetched)
    }

    /** A forced refresh of one module's views tells the caller that asked to be told. */
    @Test
    fun aForcedViewsRefreshTellsItsCaller() {
        val host = AppHost().activePlan().signIn()
        var fetched: Boolean? = null
        MainPresenter.viewsMetaPresenter.fetchViewMetaDataForModule(object : ViewsMetaPresenter.CallBack {
            override fun allViewsMetaFetched(success: Boolean) { fetched = success }
        }, 70100001L, true, false)
        host.settle()
        assertEquals(true, fetched)
    }

    /** A module whose views are not held yet gets them from the server when the user opens it. */
    @Test
    fun aModuleWithoutHeldViewsGetsThemWhenOpened() {
        val host = AppHost().activePlan().signIn()
        MainPresenter.viewsMetaPresenter.allModulewiseViewsHashMap.remove(70100001L)
        SharedPrefUtil.removeSharedPrefrences(AppUtil.getPrefDefaultKey() + "_70100001_" + Constants.RIQ_VIEWS_META_IN_PREF)
        host.tap("modules_menu_layout").tapText("Accounts")
        assertTrue(MainPresenter.viewsMetaPresenter.currentModuleViews!!.any { it.viewName == "All Accounts" })
    }
}
