package com.zoho.salesiqembed.ktx

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController

/**
 * Toggle the visibility of the system status & navigation bar
 *
 * @param show the boolean flag for showing/hiding the status and navigation bar
 */
@Suppress("DEPRECATION")
fun Activity?.changeStatusAndNavBarVisibility(show: Boolean) {
    // Any exception is swallowed, so a failure here never reaches the caller.
    runCatching {
        this?.also {
            // API 30 and above use WindowInsetsController. Older versions fall back to the
            // deprecated systemUiVisibility flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                it.window.insetsController?.apply {
                    if(show){
                        show(WindowInsets.Type.statusBars())
                        show(WindowInsets.Type.navigationBars())
                    }else{
                        hide(WindowInsets.Type.navigationBars())
                        hide(WindowInsets.Type.statusBars())
                        // A swipe from the screen edge brings the hidden bars back for a while,
                        // then they hide again.
                        systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                }
            } else {
                // Assignment replaces every earlier flag, so showing keeps only LAYOUT_STABLE and
                // drops flags set elsewhere.
                it.window?.decorView?.systemUiVisibility = if(show) {
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                } else {
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                }
            }
        }
    }
}

/**
 * Toggle the ability to draw behind system status & navigation bars.
 *
 * @param canExtent the boolean flag for enabling/disabling edge to edge, that is if true, then the content draws behind status and navigation bars.
 */

@Suppress("DEPRECATION")
fun Activity?.extendContentBehindStatusAndNavigationBar(
    canExtent: Boolean
) {
    // A null activity or window does nothing. Unlike the visibility toggle, exceptions are not
    // caught here.
    this?.also {
        it.window?.also {window->
            if (canExtent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // With false, content draws behind the system bars and must handle insets
                    // itself.
                    window.setDecorFitsSystemWindows(false)
                } else {
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(true)
                } else {
                    // Resets to LAYOUT_STABLE only, which also clears any hide flags set before.
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
            }
        }
    }

}
