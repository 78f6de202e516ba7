/*
 * Shows success, failure, warning and custom-icon messages as styled toasts, with a plain text
 * toast as the fallback. Each styled method inflates its layout from the application context and
 * sets the text. On API 30 (R) or later, when MainActivity.mainInstance is set and still alive, it
 * passes the layout to CustomToastUtil; otherwise it calls displayShortMessage or
 * displayLongMessage. The companion keeps three pieces of shared state: one field for plain
 * toasts, one for countdown toasts and one for the redirect timer, so each new message or
 * countdown cancels the one before it.
 */
package com.zoho.riq.util.toastutil

import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.zoho.riq.RouteIQApp
import com.zoho.riq.databinding.ToastErrorLayoutBinding
import com.zoho.riq.databinding.ToastSuccessLayoutBinding
import com.zoho.riq.databinding.ToastWarningLayoutBinding
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

/**
 * Only the companion object is used; the instance holds nothing but TAG.
 */
class ToastUtil {

    companion object {
        /**
         * Holds the last plain toast shown by showMessage, so the next call can cancel it before
         * showing a new one.
         */
        private var toast: Toast? = null
        /**
         * Holds the last toast from the three countdown methods; each of them cancels it first, so
         * a new tick replaces the old toast instead of waiting in the queue behind it.
         */
        private var countdownToast: Toast? = null
        /**
         * Holds the running redirect timer; it is reset to null in onFinish and replaced on each
         * new showVORedirectCountdownAndExecute call.
         */
        private var voRedirectCountdownTimer: CountDownTimer? = null

        /**
         * Success toast with a long duration; below API 30, or when the activity is finishing,
         * destroyed or not yet set, the same text is shown as a plain long toast.
         */
        fun displaySuccessMessage(text: String) {
            val successLayout = com.zoho.riq.databinding.ToastSuccessLayoutBinding.inflate(android.view.LayoutInflater.from(RouteIQApp.appGlobalInstance))
            val successToastRelativeLayout = successLayout.root as RelativeLayout
            successLayout.toastTextview.text = text

            // Build.VERSION_CODES.R is API 30; on older devices this method never uses the custom
            // layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    val mainInstance = MainActivity.mainInstance
                    // A finishing or destroyed activity is not given to CustomToastUtil; the plain
                    // toast needs only the application context.
                    if (!mainInstance.isFinishing && !mainInstance.isDestroyed) {
                        CustomToastUtil(
                            mainInstance,
                            successToastRelativeLayout,
                            Toast.LENGTH_LONG
                        )
                    } else {
                        displayLongMessage(text)
                    }
                } catch (e: UninitializedPropertyAccessException) {
                    // mainInstance throws UninitializedPropertyAccessException when it is read
                    // before being assigned, so this catch covers the case where MainActivity has
                    // not started yet.
                    RouteIQLogger.log(
                        0,
                        "ToastUtilLogs",
                        "Main activity not initialized"
                    )
                    displayLongMessage(text)
                }
            } else {
                displayLongMessage(text)
            }

        }

        /**
         * Same checks as the one-argument version, but it uses mainActivityOrNull instead of
         * try/catch and passes the caller's duration to CustomToastUtil. The fallback is still a
         * plain long toast.
         */
        fun displaySuccessMessage(text: String, @ToastDuration duration: Int) {
            val successLayout = com.zoho.riq.databinding.ToastSuccessLayoutBinding.inflate(android.view.LayoutInflater.from(RouteIQApp.appGlobalInstance))
            val successToastRelativeLayout = successLayout.root as RelativeLayout
            successLayout.toastTextview.text = text

            val mainInstance = mainActivityOrNull()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mainInstance != null &&
                !mainInstance.isFinishing && !mainInstance.isDestroyed) {
                CustomToastUtil(mainInstance, successToastRelativeLayout, duration)
            } else {
                displayLongMessage(text)
            }
        }

        /**
         * Uses the success layout with its icon swapped for the given drawable; the fallback plain
         * toast shows only the text, not the icon.
         */
        fun displayCustomMessage(text: String, icon: Drawable) {
            val successLayout = com.zoho.riq.databinding.ToastSuccessLayoutBinding.inflate(android.view.LayoutInflater.from(RouteIQApp.appGlobalInstance))
            val successToastRelativeLayout = successLayout.root as RelativeLayout
            successLayout.toastTextview.text = text
            successLayout.successToastIconImageView.setImageDrawable(icon)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    val mainInstance = MainActivity.mainInstance
                    if (!mainInstance.isFinishing && !mainInstance.isDestroyed) {
                        CustomToastUtil(
                            mainInstance,
                            successToastRelativeLayout,
                            Toast.LENGTH_LONG
                        )
                    } else {
                        displayLongMessage(text)
                    }
                } catch (e: UninitializedPropertyAccessException) {
                    RouteIQLogger.log(
                        0,
                        "ToastUtilLogs",
                        "Main activity not initialized"
                    )
                    displayLongMessage(text)
                }
            } else {
                displayLongMessage(text)
            }
        }

        /**
         * Failure layout with a short duration; every fallback path uses displayShortMessage, so
         * the plain toast is also short.
         */
        fun displayFailureMessageinShortDuration(text: String) {
            val failureLayout =
                com.zoho.riq.databinding.ToastErrorLayoutBinding.inflate(
                    android.view.LayoutInflater.from(
                        RouteIQApp.appGlobalInstance
                    )
                )
            val failureToastRelativeLayout = failureLayout.root as RelativeLayout
            failureLayout.toastTextview.text = text

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    val mainInstance = MainActivity.mainInstance
                    if (!mainInstance.isFinishing && !mainInstance.isDestroyed) {
                        CustomToastUtil(
                            mainInstance,
                            failureToastRelativeLayout,
                            Toast.LENGTH_SHORT
                        )
                    } else {
                        displayShortMessage(text)
                    }
                } catch (e: UninitializedPropertyAccessException) {
                    RouteIQLogger.log(
                        0,
                        "ToastUtilLogs",
                        "Main activity not initialized"
                    )
                    displayShortMessage(text)
                }
            } else {
                displayShortMessage(text)
            }

        }

        /**
         * Failure layout with a long duration; every fallback path is a long plain toast.
         */
        fun displayFailureMessage(text: String) {
            val failureLayout =
                com.zoho.riq.databinding.ToastErrorLayoutBinding.inflate(
                    android.view.LayoutInflater.from(
                        RouteIQApp.appGlobalInstance
                    )
                )
            val failureToastRelativeLayout = failureLayout.root as RelativeLayout
            failureLayout.toastTextview.text = text

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    val mainInstance = MainActivity.mainInstance
                    if (!mainInstance.isFinishing && !mainInstance.isDestroyed) {
                        CustomToastUtil(
                            mainInstance,
                            failureToastRelativeLayout,
                            Toast.LENGTH_LONG
                        )
                    } else {
                        displayLongMessage(text)
                    }
                } catch (e: UninitializedPropertyAccessException) {
                    RouteIQLogger.log(
                        0,
                        "ToastUtilLogs",
                        "Main activity not initialized"
                    )
                    displayLongMessage(text)
                }
            } else {
                displayLongMessage(text)
            }

        }

        /**
         * Warning layout with a long duration; it is the only styled method that also catches
         * IllegalStateException and falls back to a long plain toast.
         */
        fun displayWarningMessage(text: String) {
            val warningLayout =
                com.zoho.riq.databinding.ToastWarningLayoutBinding.inflate(android.view.LayoutInflater.from(RouteIQApp.appGlobalInstance))
            val warningToastRelativeLayout = warningLayout.root as RelativeLayout
            warningLayout.toastTextview.text = text

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    val mainInstance = MainActivity.mainInstance
                    if (!mainInstance.isFinishing && !mainInstance.isDestroyed) {
                        CustomToastUtil(
                            mainInstance,
                            warningToastRelativeLayout,
                            Toast.LENGTH_LONG
                        )
                    } else {
                        displayLongMessage(text)
                    }
                } catch (e: UninitializedPropertyAccessException) {
                    RouteIQLogger.log(
                        0,
                        "ToastUtilLogs",
                        "Main activity not initialized"
                    )
                    displayLongMessage(text)
                } catch (e: java.lang.IllegalStateException) {
                    RouteIQLogger.log(
                        0,
                        "ToastUtilLogs",
                        "Main activity destroyed"
                    )
                    displayLongMessage(text)
                }
            } else {
                displayLongMessage(text)
            }

        }

        /**
         * Warning layout with a short duration; every fallback path is a short plain toast.
         */
        fun displayWarningMessageForShortDuration(text: String) {
            val warningLayout =
                com.zoho.riq.databinding.ToastWarningLayoutBinding.inflate(android.view.LayoutInflater.from(RouteIQApp.appGlobalInstance))
            val warningToastRelativeLayout = warningLayout.root as RelativeLayout
            warningLayout.toastTextview.text = text

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                try {
                    val mainInstance = MainActivity.mainInstance
                    if (!mainInstance.isFinishing && !mainInstance.isDestroyed) {
                        CustomToastUtil(
                            mainInstance,
                            warningToastRelativeLayout,
                            Toast.LENGTH_SHORT
                        )
                    } else {
                        displayShortMessage(text)
                    }
                } catch (e: UninitializedPropertyAccessException) {
                    RouteIQLogger.log(
                        0,
                        "ToastUtilLogs",
                        "Main activity not initialized"
                    )
                    displayShortMessage(text)
                }
            } else {
                displayShortMessage(text)
            }

        }


        /**
         * Shows a long Snackbar on the activity's content view, and only when Constants.RIQ_DEV
         * equals "riq"; otherwise it does nothing.
         */
        fun displayDebugSnackBar(text: String) {
            if (Constants.RIQ_DEV == "riq") {
                // If findViewById returns null, snackbar stays null and show is skipped, so
                // nothing appears.
                val snackbar = MainActivity.mainInstance.findViewById<View>(android.R.id.content)?.let {
                    Snackbar.make(
                        it,
                        text,
                        Snackbar.LENGTH_LONG
                    )
                }

                snackbar?.show()
            }
        }

        /**
         * Both helpers go through showMessage, so they share the single toast field and cancel
         * each other's toasts.
         */
        fun displayShortMessage(message: String) {
            showMessage(message, Toast.LENGTH_SHORT)
        }

        fun displayLongMessage(message: String) {
            showMessage(message, Toast.LENGTH_LONG)
        }

        /**
         * Cancels any earlier plain toast before making a new one from the application context, so
         * rapid calls show only the latest text instead of queuing every toast.
         */
        private fun showMessage(message: String, @ToastDuration duration: Int) {
            if (toast != null) toast!!.cancel()
            toast = Toast.makeText(RouteIQApp.appGlobalInstance, message, duration)
            toast?.show()
        }

        /**
         * Turns the uninitialized-property exception into null so callers can test with a plain
         * null check.
         */
        private fun mainActivityOrNull(): MainActivity? = try {
            MainActivity.mainInstance
        } catch (e: UninitializedPropertyAccessException) {
            null
        }

        /**
         * Called on every countdown tick; it cancels the previous countdown toast first. Unlike
         * the styled methods above, it does not check isFinishing or isDestroyed.
         */
        fun displayWarningCountdownMessage(text: String) {
            countdownToast?.cancel()
            countdownToast = null

            val warningLayout =
                com.zoho.riq.databinding.ToastWarningLayoutBinding.inflate(android.view.LayoutInflater.from(RouteIQApp.appGlobalInstance))
            val warningToastRelativeLayout = warningLayout.root as RelativeLayout
            warningLayout.toastTextview.text = text

            val mainInstance = mainActivityOrNull()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mainInstance != null) {
                // Builds the toast directly with the activity as context and the inflated layout
                // as its custom view; it does not go through CustomToastUtil.
                val toast = android.widget.Toast(mainInstance)
                toast.view = warningToastRelativeLayout
                toast.duration = android.widget.Toast.LENGTH_SHORT
                toast.show()
                // Stored only when shown, so the next tick's cancel hits this exact toast.
                countdownToast = toast
            } else {
                // The fallback goes through showMessage and the shared toast field, so
                // countdownToast stays null on this path.
                showMessage(text, Toast.LENGTH_SHORT)
            }
        }


        /**
         * Same flow as displayWarningCountdownMessage with the success layout.
         */
        fun displaySuccessCountdownMessage(text: String) {
            countdownToast?.cancel()
            countdownToast = null

            val successLayout = com.zoho.riq.databinding.ToastSuccessLayoutBinding.inflate(android.view.LayoutInflater.from(RouteIQApp.appGlobalInstance))
            val successToastRelativeLayout = successLayout.root as RelativeLayout
            successLayout.toastTextview.text = text

            val mainInstance = mainActivityOrNull()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mainInstance != null) {
                val toast = android.widget.Toast(mainInstance)
                toast.view = successToastRelativeLayout
                toast.duration = android.widget.Toast.LENGTH_SHORT
                toast.show()
                countdownToast = toast
            } else {
                showMessage(text, Toast.LENGTH_SHORT)
            }
        }

        /**
         * Same flow as displayWarningCountdownMessage with the error layout.
         */
        fun displayFailureCountDownMessage(text: String) {
            countdownToast?.cancel()
            countdownToast = null

            val failureLayout =
                com.zoho.riq.databinding.ToastErrorLayoutBinding.inflate(
                    android.view.LayoutInflater.from(
                        RouteIQApp.appGlobalInstance
                    )
                )
            val failureToastRelativeLayout = failureLayout.root as RelativeLayout
            failureLayout.toastTextview.text = text

            val mainInstance = mainActivityOrNull()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mainInstance != null) {
                val toast = android.widget.Toast(mainInstance)
                toast.view = failureToastRelativeLayout
                toast.duration = android.widget.Toast.LENGTH_SHORT
                toast.show()
                countdownToast = toast
            } else {
                showMessage(text, Toast.LENGTH_SHORT)
            }
        }

        /**
         * Counts down about 3.5 s, showing a warning toast each second built from messageTemplate
         * with the remaining seconds as its only argument, then runs redirectAction once.
         */
        fun showVORedirectCountdownAndExecute(messageTemplate: String, redirectAction: () -> Unit) {
            // Cancelling any earlier timer means a second call restarts the countdown, and the
            // first call's redirect never runs.
            voRedirectCountdownTimer?.cancel()
            // Toasts and the redirect are posted to the main looper, so they run on the main
            // thread.
            val handler = Handler(Looper.getMainLooper())
            // Shows a warning toast with the remaining seconds each tick, then runs the redirect
            voRedirectCountdownTimer = object : CountDownTimer(3500L, 1000L) {

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division floors the remaining time, for example 3499 ms gives 3 and
                    // 1500 ms gives 1. coerceAtLeast keeps a tick near the end, such as 800 ms
                    // giving 0, from showing 0.
                    val seconds = (millisUntilFinished / 1000).toInt().coerceAtLeast(1)
                    val message = RIQStringsConstants.getInstance().getMessage(messageTemplate, arrayOf(seconds.toString()))
                    handler.post {
                        displayWarningCountdownMessage(message)
                    }
                }

                // Clears the field before posting the redirect, so a later call does not try to
                // cancel a timer that has already finished.
                override fun onFinish() {
                    voRedirectCountdownTimer = null
                    // redirectAction runs after any tick toasts already posted, because the
                    // handler keeps the order in which messages were posted.
                    handler.post {
                        redirectAction()
                    }
                }
            }.start()
        }

    }

    val TAG = "ToastUtil"
}
