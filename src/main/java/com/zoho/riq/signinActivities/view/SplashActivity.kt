/*
 * Starts LoginActivity right away, then pauses briefly and finishes itself, so the splash screen
 * is not left in the back stack.
 */
package com.zoho.riq.signinActivities.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zoho.riq.util.RouteIQLogger

class SplashActivity : AppCompatActivity() {
    private var TAG = "SplashActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            " --->$TAG<---  onCreate() >"  //NO I18N
        )
        startActivity(Intent(this, LoginActivity::class.java))

        try {
            // Blocks the main thread for 100 ms before finish(). An interrupt only prints its
            // stack trace, and finish() still runs afterwards.
            Thread.sleep(100)
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_APP_FLOW,
                " --->$TAG<---  onCreate() > startActivity to avoid sleeping"  //NO I18N
            )
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        finish()
    }

}
