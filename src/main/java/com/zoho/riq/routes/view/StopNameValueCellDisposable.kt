/*
 * Cleanup for a Compose DisposableEffect: when the effect leaves composition or restarts, it
 * removes the global-layout listener from the view.
 */
package com.zoho.riq.routes.view

import android.view.View
import android.view.ViewTreeObserver

import androidx.compose.runtime.DisposableEffectResult

internal class StopNameValueCellDisposable(
    private val view: View,
    private val listener: ViewTreeObserver.OnGlobalLayoutListener
) : DisposableEffectResult {
    override fun dispose() {
        // Removal works only if this is the same listener instance that was added earlier.
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
