package com.zoho.riq

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.maps.retrofitUtilAndroid.utils.ZMRestApiUtil
import com.zoho.maps.standin.PlaceServer
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.adapter.RIQClassicViewHolder
import com.zoho.riq.util.CurrentLocationUtil
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.util.ReflectionHelpers
import riqstub.backend.BackendServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import kotlin.coroutines.ContinuationInterceptor

/**
 * The host's part of running the app under Robolectric, shared by the start (AppLauncher) and the tests:
 * starts the backend stand-in, launches activities by intent as Android would, starts each activity the
 * app asks for, and pumps the main looper while network answers arrive. Below it, the screen actions and
 * readings that every test class uses.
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
        // nor the location helper's pending requests and the LocationManager of an earlier test's app
        for (name in listOf("locationManager", "fusedClient")) ReflectionHelpers.setField(CurrentLocationUtil, name, null)
        ReflectionHelpers.getField<MutableMap<*, *>>(CurrentLocationUtil, "pendingCallbacks").clear()
        // nor a Compose UI dispatch an earlier test left scheduled: its post died with that test's looper, and the
        // process-wide dispatcher, still marked as scheduled, would queue every later recomposition for ever
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) ReflectionHelpers.setField(ui, flag, false)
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

    /**
     * Pumps the main looper for at least [ms], following the activities the app starts, and on until the
     * app waits on nothing of this machine (a request of its HTTP transport, a place search of the map
     * stand-in), so that a slow machine gets the same answers as a fast one.
     */
    fun settle(ms: Long = 1500): AppHost {
        val start = System.currentTimeMillis()
        while (true) {
            val quiet = !waiting()
            shadowOf(Looper.getMainLooper()).idle()
            val next = current?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity
            if (next != null) { start(next); continue }
            val spent = System.currentTimeMillis() - start
            if (spent >= ms && (quiet && !waiting() || spent >= ms + 30_000)) return this
            Thread.sleep(20)
        }
    }

    private fun waiting(): Boolean {
        val http = ReflectionHelpers.getStaticField<OkHttpClient>(ZMRestApiUtil::class.java, "okHttpClient").dispatcher()
        val places = ReflectionHelpers.getStaticField<ThreadPoolExecutor>(PlaceServer::class.java, "WORKER")
        return http.runningCallsCount() + http.queuedCallsCount() + places.activeCount > 0
    }

    /** Settles until [done] holds, at most [ms]. */
    fun until(ms: Long = 8000, done: () -> Boolean): AppHost {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) settle(100)
        return this
    }

    /** Lets [ms] of app time pass (debounces, delayed posts, safe-click windows) and lays Compose out, as frames would. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun pump(ms: Long = 800): AppHost {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle(300)
        shownViews().filterIsInstance<ComposeView>().forEach { (it.getChildAt(0) as? RootForTest)?.measureAndLayoutForTest() }
        return settle(300)
    }

    fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    fun id(idName: String): Int = app.resources.getIdentifier(idName, "id", app.packageName)

    fun find(idName: String): View {
        val id = id(idName)
        return windows().reversed().firstNotNullOfOrNull { it.findViewById<View>(id) }
            ?: error("no view with id $idName on screen")
    }

    fun text(idName: String): String = (find(idName) as TextView).text.toString()

    fun tap(idName: String): AppHost { find(idName).performClick(); return settle() }

    /** The shown views of [roots] (all windows, top window last), each before its children. */
    fun shownViews(roots: List<View> = windows()): List<View> = ArrayList<View>().also { out ->
        fun walk(v: View) {
            if (!v.isShown) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        roots.forEach { walk(it) }
    }

    /** Taps the shown view with id [idName], top window first (the same id may stand in a hidden view too). */
    fun tapShown(idName: String): AppHost {
        val id = id(idName)
        windows().reversed().firstNotNullOf { w -> shownViews(listOf(w)).lastOrNull { it.id == id } }.performClick()
        return settle()
    }

    /** The Compose nodes of the shown Compose views of [roots], laid out, top window last. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun composeNodes(roots: List<View> = windows()): List<SemanticsNode> = ArrayList<SemanticsNode>().also { out ->
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        shownViews(roots).filterIsInstance<ComposeView>().forEach { cv ->
            (cv.getChildAt(0) as? RootForTest)?.let { it.measureAndLayoutForTest(); walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        }
    }

    /** The texts the screen shows, views and Compose nodes, top window last. */
    fun texts(): List<String> = textsOf(windows())

    /** The texts the top activity shows: its own window and its dialogs. */
    fun screenTexts(): List<String> = textsOf(windows().filter { it.owner() === current })

    private fun textsOf(roots: List<View>): List<String> = ArrayList<String>().also { out ->
        for (v in shownViews(roots)) {
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ComposeView) composeNodes(listOf(v)).forEach { n -> n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) } }
        }
    }

    /** The activity a window belongs to: its content is inflated with the activity (dialogs: a wrapper of it). */
    private fun View.owner(): Activity? {
        var c: Context? = ((this as? ViewGroup)?.takeIf { it.childCount > 0 }?.getChildAt(0) ?: this).context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** The shown TextView that shows [text] (or, not [exact], contains it), top window and last drawn first. */
    fun textView(text: String, exact: Boolean = true): TextView? = windows().reversed().firstNotNullOfOrNull { w ->
        shownViews(listOf(w)).lastOrNull { it is TextView && (if (exact) it.text.toString() == text else it.text.contains(text)) } as TextView?
    }

    /** The list row (a RecyclerView's child) that holds the shown text [text]. */
    fun rowOf(text: String): View {
        var v: View = textView(text) ?: error("no view shows \"$text\"")
        while ((v.parent as? View)?.let { it is RecyclerView } == false) v = v.parent as View
        return v
    }

    /**
     * Taps the shown text [text] (or, not [exact], a text containing it), top window first: a view, or the
     * nearest clickable view around it (a list row gets its item click, a tab its tab), else a Compose node
     * showing or described by it, or the nearest clickable node around it; a disabled node passes the tap to
     * the enabled clickable node drawn over it (the window has no real size here, so that is read from the
     * tree: an enabled clickable sibling composed after it). Not [settled], the main looper is not run
     * after the tap (for what the device must do before the app's next step).
     */
    fun tapText(text: String, exact: Boolean = true, settled: Boolean = true): AppHost {
        fun shows(s: String) = if (exact) s == text else s.contains(text)
        fun done() = if (settled) settle() else this
        for (w in windows().reversed()) {
            val tv = shownViews(listOf(w)).lastOrNull { it is TextView && shows(it.text.toString()) }
            if (tv != null) {
                var v: View? = tv
                while (v != null && !v.hasOnClickListeners() && v !is TabLayout.TabView && v.parent !is AdapterView<*>) v = v.parent as? View
                val list = v?.parent as? AdapterView<*>
                if (list != null) list.performItemClick(v, list.getPositionForView(v), 0) else (v ?: tv).performClick()
                return done()
            }
            var n: SemanticsNode = composeNodes(listOf(w)).lastOrNull { c ->
                c.config.getOrNull(SemanticsProperties.Text)?.let { t -> t.any { shows(it.text) } || shows(t.joinToString("") { it.text }) } == true ||
                    c.config.getOrNull(SemanticsProperties.ContentDescription)?.any { shows(it) } == true
            } ?: continue
            while (n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent ?: error("nothing clickable around \"$text\"")
            if (n.config.getOrNull(SemanticsProperties.Disabled) != null) {
                n = n.parent?.children?.dropWhile { it.id != n.id }?.drop(1)?.lastOrNull {
                    it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Disabled) == null
                } ?: return done()
            }
            n.config[SemanticsActions.OnClick].action!!.invoke()
            return done()
        }
        error("no \"$text\" on screen: ${texts()}")
    }

    /** Types [text] into the [index]th editable Compose text field on screen, replacing its text. */
    fun typeText(text: String, index: Int = 0): AppHost {
        val fields = composeNodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        return settle()
    }

    /** Picks the item titled [title] (submenus included) of the popup menu the user just opened. */
    fun pickMenu(title: String): AppHost {
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        fun find(m: Menu): MenuItem? {
            for (i in 0 until m.size()) {
                val item = m.getItem(i)
                if (item.title.toString() == title) return item
                item.subMenu?.let { sub -> find(sub)?.let { return it } }
            }
            return null
        }
        menu.performIdentifierAction((find(menu) ?: error("no menu item \"$title\"")).itemId, 0)
        return settle()
    }

    /** Answers the alert on top: its positive or negative button. */
    fun answerAlert(positive: Boolean): AppHost {
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }
        dialog.getButton(if (positive) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        return settle()
    }

    /** The system back key. */
    fun back(): AppHost {
        (current as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        return settle()
    }

    /** The user drags the main screen's bottom sheet up to see the list. */
    fun openList(): AppHost {
        MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        return settle(500)
    }

    /** The app may use the device's location. */
    fun allowLocation(): AppHost {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return this
    }

    /** The device knows it was last at [lat], [lon] (an exact GPS fix). */
    fun locatedAt(lat: Double, lon: Double): AppHost {
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon))
        return this
    }

    /** The GPS reports a fresh fix at [lat], [lon] to whoever listens ([mock]: a fix of a mock-location app). */
    fun gpsFix(lat: Double, lon: Double, mock: Boolean = false): AppHost {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(lat, lon).apply { isMock = mock })
        return settle()
    }

    private fun fix(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /** The ids of the markers on the main screen's map. */
    fun markerIds(): Set<String> = MainActivity.zmapMap.getAllMarkers().map { it.markerId }.toSet()

    /** Signs in behind the plan check with these features, opens the Routes module and taps the route [name]. */
    fun openRoute(name: String, vararg features: String): AppHost {
        activePlan(*features).signIn().allowLocation()
        tap("modules_menu_layout").tapText("Routes").tapText(name)
        return settle(800)
    }

    /** The stop row at [position] of the route screen (0 is the origin), scrolled into view. */
    fun row(position: Int): RIQClassicViewHolder {
        val list = find("routes_recyler_view") as RecyclerView
        list.scrollToPosition(position)
        settle(100)
        return list.findViewHolderForAdapterPosition(position) as RIQClassicViewHolder
    }

    /** Opens the ⋮ menu of the route screen's stop row at [position] and picks [title]. */
    fun stopMenu(position: Int, title: String): AppHost {
        row(position).recMore.performClick()
        return settle().pickMenu(title)
    }

    /** The toasts shown so far, oldest first: a plain toast's text, or the texts of a custom toast's view joined by spaces. */
    fun toasts(): List<String> = shadowOf(app).shownToasts.map { toast ->
        val view = toast.view ?: return@map ReflectionHelpers.getField<String?>(shadowOf(toast), "text") ?: ""
        // a toast's view is attached to no window here (none of it "is shown"): its whole tree is read
        fun texts(v: View): List<String> = listOfNotNull((v as? TextView)?.text?.takeIf { it.isNotBlank() }?.toString()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList())
        texts(view).joinToString(" ")
    }
}

// ---- the backend stand-in as the tests read it: over its own API, or its store for what a user of the app can't set up

/** Reads [path] (with its query) of the backend stand-in over its own API, as the signed-in user. */
fun backend(path: String): JsonObject = JsonParser.parseString(backendBytes(path).decodeToString()).asJsonObject

/** The bytes the backend stand-in answers at [path] (with its query), as the signed-in user: a photo, say. */
fun backendBytes(path: String): ByteArray {
    val c = URL(BackendServer.get().baseUrl + path).openConnection() as HttpURLConnection
    c.setRequestProperty("Authorization", "Zoho-oauthtoken test")
    return c.inputStream.use { it.readBytes() }
}

/** The route [id] as the backend stand-in stores it. */
fun route(id: Long): JsonObject = backend("api/v1.1/route/$id").getAsJsonArray("records")[0].asJsonObject

fun stops(route: JsonObject): List<JsonObject> = (route.get("waypoint_meta") as? JsonArray ?: JsonArray()).map { it.asJsonObject }

fun stopNames(route: JsonObject): List<String> = stops(route).map { it.get("display_name").asString }

fun stopStatus(route: JsonObject, index: Int): String = stops(route)[index].get("stop_status").asString

/** The backend stand-in's store field [name]. */
@Suppress("UNCHECKED_CAST")
fun <T> stored(name: String): T = ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<Any>(BackendServer.get(), "store"), name) as T

/** Calls the backend stand-in's store method [method] with [args]. */
@Suppress("UNCHECKED_CAST")
fun <T> storeCall(method: String, vararg args: Any): T {
    val store = ReflectionHelpers.getField<Any>(BackendServer.get(), "store")
    val m = store.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }.apply { isAccessible = true }
    return m.invoke(store, *args) as T
}
