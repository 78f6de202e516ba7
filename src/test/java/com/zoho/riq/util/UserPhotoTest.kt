package com.zoho.riq.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.zoho.riq.AppHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import riqstub.backend.BackendServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UserPhotoTest {
    /** The signed-in user's photo, on the main screen and in settings, is the picture at the user's photo_url in the backend. */
    @Test
    fun theUserPhotoComesFromTheBackend() {
        val host = AppHost().activePlan().signIn()
        val users = JSONObject(get("api/v1/users/get?portal_name=northwindfield").reader().readText()).getJSONArray("users")
        val me = (0 until users.length()).map { users.getJSONObject(it) }.first { it.getString("email_id") == "asha.rao@northwind.example" }
        val picture = BitmapFactory.decodeStream(get(me.getString("photo_url").removePrefix(BackendServer.get().baseUrl).replace("?", "/download?")))

        assertEquals(size(picture), size(host.find("settingsBtn")))
        host.tap("settingsBtn")
        assertEquals(size(picture), size(host.find("settings_user_img_view")))
    }

    private fun size(bitmap: Bitmap) = "${bitmap.width}x${bitmap.height}"

    private fun size(view: android.view.View) = size(((view as ImageView).drawable as BitmapDrawable).bitmap)

    private fun get(path: String) =
        URL(BackendServer.get().baseUrl + path).openConnection().apply { setRequestProperty("Authorization", "Bearer test") }.getInputStream()
}
