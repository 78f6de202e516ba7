/*
 * Receives bitmap load results and stores a loaded bitmap in a Compose state, so that readers of
 * the state recompose. A load error leaves the state unchanged.
 */
package com.zoho.riq.search.globalSearch.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.zoho.riq.util.OnBitmapLoadedListener

class OwnerAvatarBitmapListener internal constructor(
    private val loadedBitmap: MutableState<Bitmap?>
) : OnBitmapLoadedListener {
    override fun onBitmapLoaded(bitmap: Bitmap) {
        loadedBitmap.value = bitmap
    }

    override fun onBitmapLoadError() = Unit
}
