/*
 * Checks that the user's photo in the app matches the picture the backend serves for that user. It
 * looks the user up by email in the portal's user list and downloads the photo_url picture. It
 * then compares the picture's size with the bitmaps in two ImageViews.
 */
package com.zoho.riq.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.zoho.riq.AppHost
import com.zoho.riq.backend
import com.zoho.riq.backendBytes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import riqstub.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class UserPhotoTest {
    /** The signed-in user's photo, on the main screen and in settings, is the picture at the user's photo_url in the backend. */
    @Test
    fun theUserPhotoComesFromTheBackend() {
        val host = AppHost().activePlan().signIn()
        val me = backend("api/v1/users/get?portal_name=northwindfield").getAsJsonArray("users").map { it.asJsonObject }
            .first { it.get("email_id").asString == "asha.rao@northwind.example" }
        // The backend's base URL is stripped to get a relative path, and "/download" is put before
        // the query string.
        val photo = backendBytes(me.get("photo_url").asString.removePrefix(BackendServer.get().baseUrl).replace("?", "/download?"))
        val picture = BitmapFactory.decodeByteArray(photo, 0, photo.size)

        // Only width and height are compared, not pixels.
        assertEquals(size(picture), size(host.find("settingsBtn")))
        host.tap("settingsBtn")
        assertEquals(size(picture), size(host.find("settings_user_img_view")))
    }

    private fun size(bitmap: Bitmap) = "${bitmap.width}x${bitmap.height}"

    /**
     * The casts throw if the view is not an ImageView holding a BitmapDrawable.
     */
    private fun size(view: View) = size(((view as ImageView).drawable as BitmapDrawable).bitmap)
}
