package com.zoho.riq.util

import android.location.LocationManager
import android.net.ConnectivityManager
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.zoho.riq.AppHost
import com.zoho.riq.databinding.ToastErrorLayoutBinding
import com.zoho.riq.databinding.ToastSuccessLayoutBinding
import com.zoho.riq.databinding.ToastWarningLayoutBinding
import com.zoho.riq.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ToastTest {
    /**
     * Success, warning and failure toasts: each layout inflated through its binding, shown by CustomToastUtil over the main
     * screen. What no other test checks is the layout each kind is shown in (the lasso's warning itself is MapJobsTest's).
     */
    @Test
    fun aToastOfEachKindShowsItsText() {
        val host = AppHost().activePlan().signIn()

        // success: the current-location button starts looking for a fix
        host.allowLocation()
        shadowOf(host.app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        host.tap("currentLocationBtn")

        // warning: a lasso drawn where there is no record
        host.tap("lassoFAB")
        MainActivity.zmapMap.drawLasso(doubleArrayOf(10.0, 70.0), doubleArrayOf(10.0, 70.1), doubleArrayOf(10.1, 70.1))
        host.settle()

        // failure: signing out while the device is offline
        host.tap("settingsBtn")
        val connectivity = host.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        host.tap("logout_layout").answerAlert(true)

        val strings = RIQStringsConstants.instance
        val layouts = shadowOf(host.app).shownToasts.map { DataBindingUtil.getBinding<ViewDataBinding>(it.view!!)!!.javaClass.superclass }
        assertEquals("each kind shows its text in its own toast layout: success, warning, failure", listOf(
            ToastSuccessLayoutBinding::class.java to strings.GETTING_YOUR_CURRENT_LOCATION,
            ToastWarningLayoutBinding::class.java to strings.NO_RECORDS_SELECTED,
            ToastErrorLayoutBinding::class.java to strings.NO_INTERNET_CONNECTION), layouts.zip(host.toasts()))
    }

    /** deleteFile removes a file only once it is older than its age limit: one written just now stays, a year-old one goes. */
    @Test
    fun deleteFileKeepsARecentFileAndRemovesAnOldOne() {
        val recent = File.createTempFile("riq", ".log")
        AppUtil.deleteFile(recent)
        assertTrue(recent.exists())
        recent.setLastModified(System.currentTimeMillis() - 365L * 24 * 60 * 60 * 1000)
        AppUtil.deleteFile(recent)
        assertFalse(recent.exists())
    }
}
