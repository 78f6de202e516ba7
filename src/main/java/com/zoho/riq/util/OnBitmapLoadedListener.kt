package com.zoho.riq.util

import android.graphics.Bitmap

/**
 * Success may still deliver a null bitmap. Errors carry no details.
 */
interface OnBitmapLoadedListener {
    fun onBitmapLoaded(bitmap: Bitmap?)

    fun onBitmapLoadError()
}
