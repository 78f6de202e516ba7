package com.zoho.riq.search

import android.os.Looper
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.view.View
import android.view.ViewGroup
import com.zoho.riq.AppHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {
    private fun AppHost.pump(ms: Long = 800): AppHost {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle(300)
        composeRoots().forEach { @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class) it.measureAndLayoutForTest() }
        return settle(300)
    }

    private fun AppHost.composeRoots(): List<RootForTest> {
        val out = ArrayList<RootForTest>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is ComposeView && v.childCount > 0) (v.getChildAt(0) as? RootForTest)?.let { out.add(it) }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        windows().forEach { walk(it) }
        return out
    }

    private fun AppHost.roots(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is ComposeView && v.childCount > 0) (v.getChildAt(0) as? RootForTest)?.semanticsOwner?.rootSemanticsNode?.let { out.add(it) }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        windows().forEach { walk(it) }
        return out
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun AppHost.type(text: String): AppHost {
        val field = roots().flatMap { it.all() }.last { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        return pump()
    }

    private fun AppHost.tapText(text: String): AppHost {
        val node = roots().flatMap { it.all() }.last { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        return pump()
    }

    private fun step(name: String, block: () -> Unit) {
        try { block() } catch (t: Throwable) { println("== FAIL $name: $t"); t.printStackTrace(System.out) }
    }

    private fun AppHost.state(): String {
        val ma = current as com.zoho.riq.main.view.MainActivity
        val f = ma.supportFragmentManager.findFragmentByTag("GlobalSearchFragment")
        return "frag=${f?.isAdded}/${f?.isHidden}/${f?.view?.isShown} frame=${ma.globalSearchFragmentFrame.visibility} ui=${ma.globalSearchViewModelForMap.uiState.value}"
    }

    private fun dump(host: AppHost) {
        host.roots().forEach { r -> r.all().forEach { n -> println("   node ${n.id} ${n.boundsInRoot} ${n.config}") } }
    }

    private fun AppHost.tapTextContaining(text: String): AppHost {
        val node = roots().flatMap { it.all() }.last { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(text) } == true
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        return pump()
    }
    private val AppHost.ma get() = current as com.zoho.riq.main.view.MainActivity
    private fun AppHost.markers() = com.zoho.riq.main.view.MainActivity.zmapMap.getAllMarkers().map { it.markerId }

    @Test
    fun probe2() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val host = AppHost().activePlan().signIn()
        step("open") { host.tap("searchBtn"); host.pump() }
        step("scoped") { host.type("@Accounts: Lake"); host.pump(1500); println("== scoped: " + host.texts()); println("== st " + host.state()) }
        step("places") { host.type("@Places: Cubbon"); host.pump(1500); println("== places: " + host.texts()); println("== st " + host.state()) }
        step("pickplace") { host.tapTextContaining("Cubbon"); host.pump(2000); println("== pickedplace: " + host.texts()); println("== markers " + host.markers()); println("== st " + host.state()) }
        step("reopen") { host.tap("searchActiveTapArea"); host.pump(); println("== reopen: " + host.texts()); println("== st " + host.state()) }
        step("clear") { host.type(""); println("== cleared: " + host.texts()) }
        step("fav") { host.tapText("Home"); host.pump(2000); println("== fav: " + host.texts()); println("== markers " + host.markers()) }
        step("reopen2") { host.tap("searchActiveTapArea"); host.pump(); println("== reopen2: " + host.texts()); println("== st " + host.state()) }
        step("route") { host.type("@Routes: Indiranagar"); host.pump(1500); println("== routes: " + host.texts()); host.tapTextContaining("Indiranagar"); host.pump(2500); println("== route: " + host.texts()); println("== frag " + host.ma.supportFragmentManager.findFragmentById(com.zoho.riq.R.id.records_listing_bottom_sheet_frame)) }
    }

    @Test
    fun probeGoTo() {
        val host = AppHost().activePlan().signIn()
        step("explore") { host.tap("modules_menu_layout"); println("== menu " + host.texts()) ; host.tapTextView("Explore"); host.settle(2000); println("== explore " + host.texts()) }
        step("goto") { host.tap("goToButton"); host.pump(); println("== goto " + host.texts()); println("== st " + host.ma.globalSearchViewModelForGoTo.uiState.value) }
        step("search") { host.type("Lakeside"); host.pump(1500); println("== gotores " + host.texts()) }
        step("pick") { host.tapText("Lakeside Hardware"); host.pump(1500); println("== picked " + host.texts()); println("== camera " + com.zoho.riq.main.view.MainActivity.zmapMap.getCurrentBounds() + " z" + com.zoho.riq.main.view.MainActivity.zmapMap.getCurrentZoom()) }
        step("unplaced") { host.tap("goToButton"); host.pump(); host.type("Unplaced"); host.pump(1500); host.tapText("Unplaced Prospect"); println("== toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + host.texts()) }
    }

    private fun AppHost.tapTextView(text: String): AppHost {
        fun walk(v: View): android.widget.TextView? {
            if (!v.isShown) return null
            if (v is android.widget.TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = windows().reversed().firstNotNullOfOrNull { walk(it) } ?: error("no \"$text\" on screen: ${texts()}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        return settle()
    }

    @Test
    fun probe() {
        val host = AppHost().activePlan().signIn()
        println("== main: " + host.texts())
        step("open") { host.tap("searchBtn"); host.pump(); println("== search: " + host.texts()); println("== st " + host.state()) }
        step("vm@") { (host.current as com.zoho.riq.main.view.MainActivity).globalSearchViewModelForMap.onSearchTextChanged("@"); host.pump(); println("== vmpicker: " + host.texts()); dump(host) }
        step("@") { host.type("@"); println("== picker: " + host.texts()); println("== st " + host.state()) }
        step("plain") { host.type("Lakeside"); host.pump(1500); println("== merged: " + host.texts()); println("== st " + host.state()) }
        step("pick") { host.tapText("Lakeside Hardware"); host.pump(2000); println("== picked: " + host.texts()) }
    }
}
