package com.zoho.riq.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Diary, Reports, Explore and Colour views, from the main screen behind the plan check. */
@RunWith(RobolectricTestRunner::class)
class DiaryExploreTest {
    @Test
    fun probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val host = AppHost().activePlan().signIn()
        println("PROBE1 " + host.texts())
        host.tap("modules_menu_layout")
        println("PROBE2 " + host.texts())
        host.tapText("Diary")
        host.settle(2000)
        println("PROBE3 " + host.texts())
        println("PROBE4 " + MainActivity.zmapMap.getAllMarkers().map { it.markerId })
    }

    private fun AppHost.tapText(text: String): AppHost {
        fun walk(v: View): TextView? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = windows().reversed().firstNotNullOfOrNull { walk(it) } ?: error("no \"$text\" on screen: ${texts()}")
        while (v != null && !v.hasOnClickListeners() && v !is TabLayout.TabView) v = v.parent as? View
        (v ?: error("nothing to tap around \"$text\"")).performClick()
        return settle()
    }
}
