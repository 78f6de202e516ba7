package com.zoho.riq.util

import android.graphics.Bitmap

/**
 * Errors carry no details.
 */
interface OnBitmapLoadedListener {
    fun onBitmapLoaded(bitmap: Bitmap)

    fun onBitmapLoadError()
}
