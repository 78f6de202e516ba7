/*
 * Drops repeat clicks. Because enabled lives in the companion, every instance shares it, so a
 * click that runs doClick blocks all guarded views until a runnable posted on the clicked view
 * restores it after intervalMillis.
 */
package com.zoho.riq.routes.interactor

import android.view.View

class RIQSafeClickListener (
    private val intervalMillis: Long,
    private val doClick: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (enabled) {
            enabled = false
            v.postDelayed(ENABLE_AGAIN, intervalMillis)
            doClick(v)
        }
    }

    companion object {
        @JvmStatic
        var enabled = true
        private val ENABLE_AGAIN = Runnable { enabled = true }
    }
}
