package com.zoho.riq

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app in Robolectric (its host here) from the manifest's launcher activity, runs the
 * optional steps of the system property `riq.steps` (`;`-separated: `tap:<view id>`, `type:<view id>=<text>`,
 * `back`, `wait:<ms>`), then prints the texts the screen shows and writes a PNG of it to `riq.screenshot`.
 * Run by the README's start command only; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val host = AppHost().launch()
        for (step in System.getProperty("riq.steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val arg = step.substringAfter(':', "")
            when (step.substringBefore(':')) {
                "tap" -> host.tap(arg)
                "type" -> (host.find(arg.substringBefore('=')) as EditText).setText(arg.substringAfter('='))
                "back" -> host.current?.onBackPressed()
                "wait" -> host.settle(arg.toLong())
            }
            host.settle()
        }
        println("== screen: ${host.current?.javaClass?.name}")
        host.texts().forEach { println(it) }
        host.outsideIntents.forEach { println("-> intent for another app: $it") }
        val views = host.windows()
        val root = views.firstOrNull() ?: return
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        views.forEach { it.draw(canvas) }
        val file = File(System.getProperty("riq.screenshot", "target/screen.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: ${file.absolutePath}")
    }
}
