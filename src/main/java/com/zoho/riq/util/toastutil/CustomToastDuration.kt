package com.zoho.riq.util.toastutil

import android.widget.Toast

// Duration
/**
 *  TOAST_DURATION_SHORT = 0
 *  TOAST_DURATION_LONG = 1
 *  For Duration we are using the native Toast duration "Toast.LENGTH_SHORT" = 0 and "Toast.LENGTH_LONG" = 1
 */

const val TOAST_DURATION_SHORT = Toast.LENGTH_SHORT
/**
 * These are plain aliases of the platform constants, so they can be passed straight to
 * Toast.duration.
 */
const val TOAST_DURATION_LONG = Toast.LENGTH_LONG
