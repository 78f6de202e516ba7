package com.zoho.riq.util

import android.Manifest
import android.content.DialogInterface
import android.location.LocationManager
import android.net.ConnectivityManager
import androidx.appcompat.app.AlertDialog
import com.zoho.riq.AppHost
import com.zoho.riq.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ToastTest {
    /** Success, warning and failure toasts: each layout inflated through its binding, shown by CustomToastUtil over the main screen. */
    @Test
    fun aToastOfEachKindShowsItsText() {
        val host = AppHost().activePlan().signIn()
        val strings = RIQStringsConstants.instance

        // success: the current-location button starts looking for a fix
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(host.app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        host.tap("currentLocationBtn")

        // warning: a lasso drawn where there is no record
        host.tap("lassoFAB")
        MainActivity.zmapMap.drawLasso(doubleArrayOf(10.0, 70.0), doubleArrayOf(10.0, 70.1), doubleArrayOf(10.1, 70.1))
        host.settle(300)

        // failure: signing out while the device is offline
        host.tap("settingsBtn")
        val connectivity = host.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        host.tap("logout_layout")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.settle(300)

        assertEquals(listOf(strings.GETTING_YOUR_CURRENT_LOCATION, strings.NO_RECORDS_SELECTED, strings.NO_INTERNET_CONNECTION), host.toasts())
    }
}
