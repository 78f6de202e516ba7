package com.zoho.riq.signinActivities

import android.widget.Button
import com.zoho.riq.AppHost
import com.zoho.riq.signinActivities.view.LoginActivity
import com.zoho.riq.util.RIQStringsConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    @Test
    fun launcherActivityReachesTheSignInScreen() {
        val host = AppHost().launch()
        assertTrue(host.current is LoginActivity)
        assertEquals(RIQStringsConstants.instance.SIGN_IN_USING_ZOHO, (host.find("signin_btn") as Button).text.toString())
    }
}
