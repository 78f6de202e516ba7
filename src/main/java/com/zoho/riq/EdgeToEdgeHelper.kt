package com.zoho.riq

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

object EdgeToEdgeHelper {

    //For Activity
    fun setUpEdgeToEdge(activity: Activity, topPadding: Boolean = false, apiRequiredForEdgeToEdge: Boolean = true) {
        // Below Android 15 the window keeps fitting system windows, so no inset listener is
        // installed, unless edge-to-edge is asked for on every version.
        if (apiRequiredForEdgeToEdge && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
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
    fun setUpEdgeToEdgeForBottomsheetDialogFragment(
        fragment: Fragment, rootView: View, applyTopPadding: Boolean = false, applyBottomPadding: Boolean = false,
        statusBarLightText: Boolean = false, navigationBarLightText: Boolean = false,
        isTopLeftAndTopRightBarBGDark: Boolean = false, isBottomBarBGDark: Boolean = false,
        navigationBarPlaceholder: Boolean = false, disableEdgeToEdgeToContent: Boolean = false,
        autoDetectiveLayoutChange: Boolean = false, useRootInsetsOnly: Boolean = false
    ) {
        val view = rootView
        val window = (fragment as? DialogFragment)?.dialog?.window
        if (window != null) {
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            // Light text is drawn on a dark bar background.
            if (statusBarLightText || isTopLeftAndTopRightBarBGDark) controller.isAppearanceLightStatusBars = false
            if (navigationBarLightText || isBottomBarBGDark) controller.isAppearanceLightNavigationBars = false
            if (disableEdgeToEdgeToContent) {
                // The content stays inside the system bars; no insets are applied to it.
                WindowCompat.setDecorFitsSystemWindows(window, true)
                return
            }
        }
        // Falls back to the view's root when the fragment is not a DialogFragment or its dialog
        // has no window yet.
        val decorView = window?.decorView ?: view.rootView
        ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, dispatched ->
            val insets = if (useRootInsetsOnly) ViewCompat.getRootWindowInsets(decorView) ?: dispatched else dispatched
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Edges not requested keep the view's current padding. The navigation bar placeholder
            // keeps the content clear of the navigation bar.
            val newTop = if (applyTopPadding) systemBars.top else view.paddingTop
            val newBottom = if (applyBottomPadding) systemBars.bottom
                else if (navigationBarPlaceholder) insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                else view.paddingBottom
            view.setPadding(view.paddingLeft, newTop, view.paddingRight, newBottom)
            dispatched
        }
        if (autoDetectiveLayoutChange) {
            // Insets are applied again whenever the layout changes size.
            view.addOnLayoutChangeListener { _, l, t, r, b, ol, ot, or, ob ->
                if (r - l != or - ol || b - t != ob - ot) ViewCompat.requestApplyInsets(decorView)
            }
        }
    }
}
