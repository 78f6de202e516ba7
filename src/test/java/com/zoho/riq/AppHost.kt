package com.zoho.riq

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import riqstub.backend.BackendServer

/**
 * The host's part of running the app under Robolectric, shared by the start (AppLauncher) and the tests:
 * starts the backend stand-in, launches activities by intent as Android would, starts each activity the
 * app asks for, and pumps the main looper while network answers arrive.
 */
class AppHost {
    val app: Application = ApplicationProvider.getApplicationContext()
    var current: Activity? = null
        private set
    private var controller: ActivityController<out Activity>? = null
    /** Intents the app sent to other apps (browser, dialer, navigation, the CRM app). */
    val outsideIntents = ArrayList<Intent>()

    init {
        BackendServer.get().resetPlan()
        BackendServer.get().resetData()
        // a fresh process: no click debounce left over from an earlier test (its re-enable task died with that test's looper)
        com.zoho.riq.routes.interactor.RIQSafeClickListener.enabled = true
        // the device is online: the active network has internet access
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** The test's own call: the backend stand-in answers an active, paid plan with these supported features. */
    fun activePlan(vararg features: String): AppHost {
        BackendServer.get().setPlan(false, true, 0, features.toList(), emptyMap())
        return this
    }

    /** Launches the app and signs in with the sign-in stand-in's account, up to the main screen. */
    fun signIn(): AppHost = launch().tap("signin_btn_container").settle(3000)

    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): AppHost {
        start(intent)
        settle()
        return this
    }

    private fun start(intent: Intent) {
        val component = intent.component ?: intent.resolveActivity(app.packageManager)
        if (component == null || component.packageName != app.packageName) {
            outsideIntents.add(intent)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        val previous = controller
        controller = Robolectric.buildActivity(type, intent.setComponent(component)).setup()
        current = controller!!.get()
        if (previous != null && previous.get().isFinishing) previous.pause().stop().destroy()
    }

    /** Pumps the main looper for [ms], following the activities the app starts. */
    fun settle(ms: Long = 1500): AppHost {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = current?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity
            if (next != null) start(next) else Thread.sleep(20)
        }
        return this
    }

    fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    fun find(idName: String): View {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        return windows().reversed().firstNotNullOfOrNull { it.findViewById<View>(id) }
            ?: error("no view with id $idName on screen")
    }

    fun tap(idName: String): AppHost { find(idName).performClick(); return settle() }

    /** The texts the screen shows, views and Compose nodes, top window last. */
    fun texts(): List<String> = ArrayList<String>().also { out -> windows().forEach { collect(it, out) } }

    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ComposeView && view.childCount > 0) {
            (view.getChildAt(0) as? RootForTest)?.semanticsOwner?.unmergedRootSemanticsNode?.let { collect(it, out) }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun collect(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
        node.children.forEach { collect(it, out) }
    }

    /** The toasts shown so far, oldest first: a plain toast's text, or the texts of a custom toast's view joined by spaces. */
    fun toasts(): List<String> = shadowOf(app).shownToasts.map { toast ->
        val view = toast.view ?: return@map org.robolectric.util.ReflectionHelpers.getField<String?>(shadowOf(toast), "text") ?: ""
        ArrayList<String>().also { out -> toastTexts(view, out) }.joinToString(" ")
    }

    private fun toastTexts(view: View, out: MutableList<String>) {
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) toastTexts(view.getChildAt(i), out)
    }
}
