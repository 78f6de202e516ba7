package com.zoho.riq

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

object EdgeToEdgeHelper {

    //For Activity
    fun setUpEdgeToEdge(activity: Activity, topPadding: Boolean) {
        // Below Android 15 the window keeps fitting system windows, so no inset listener is
        // installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return
        }
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            if (topPadding) {
                // Left and right padding keep their current values.
                v.setPadding(v.paddingLeft, systemBars.top, v.paddingRight, systemBars.bottom)
            } else {
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemBars.bottom)
            }
            // Returned unconsumed, so child views still receive the insets.
            insets
        }
    }

    fun setUpEdgeToEdge(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }

    //For Bottomsheet Fragments
    fun setUpEdgeToEdgeForBottomsheetDialogFragment(fragment: Fragment, view: View, top: Boolean = false, bottom: Boolean = false) {
        // Falls back to the view's root when the fragment is not a DialogFragment or its dialog
        // has no window yet.
        val decorView = (fragment as? DialogFragment)?.dialog?.window?.decorView ?: view.rootView
        ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Edges not requested keep the view's current padding.
            val newTop = if (top) systemBars.top else view.paddingTop
            val newBottom = if (bottom) systemBars.bottom else view.paddingBottom
            view.setPadding(view.paddingLeft, newTop, view.paddingRight, newBottom)
            insets
        }
    }
}
