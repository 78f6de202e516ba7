/*
 * Handles the retry screen's three buttons. Retry reruns the portal check. Sign-out asks for
 * confirmation before removing the signed-in user. Feedback is passed to the main activity.
 * Sign-out builds its dialog on the static main instance but checks connectivity through the
 * fragment's activity.
 */
package com.zoho.riq.main.view

import android.app.Activity
import android.content.DialogInterface

import com.zoho.riq.RouteIQApp
import com.zoho.riq.meta.retryMeta.view.RIQRetryScreenFragment
import com.zoho.riq.meta.retryMeta.view.RetryScreenListener
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * The fragment is used only for its activity in the connectivity check, and the activity only for
 * sending feedback.
 */
class RetryScreenCallbacks(
    private val fragment: RIQRetryScreenFragment,
    private val mainActivity: MainActivity
) : RetryScreenListener {

    override fun onRetryClicked() {
        MainActivity.mainInstance.portalCheck()
    }

    override fun onSignOutClicked() {
        val activity = MainActivity.mainInstance as Activity
        RIQAlertDialogUtil.getInstance(activity)
            .showAlertDialog(object : RIQAlertDialogUtil.onClickListener {
                override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_ONCLICK,
                        " --->" + MainActivity.TAG + "<---signOutBtn onPositiveBtnClick clicked --->"
                    )
                    // requireActivity throws if the fragment is no longer attached when the
                    // confirm button is pressed.
                    if (!RIQNetworkUtil.getInstance(fragment.requireActivity())
                            .isConnectedToInternet()
                    ) {
                        // When offline, it shows a short failure toast and does not attempt the
                        // user removal.
                        ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.getInstance().NO_INTERNET_CONNECTION)
                    } else {
                        // The progress bar is shown first, and removal of the user runs only when
                        // connected.
                        RIQSettingsDialogFragment.showProgressBar()
                        AppUtil.removeIAMUser(RouteIQApp.getAppGlobalInstance())
                    }
                }

                override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_ONCLICK,
                        " --->" + MainActivity.TAG + "<---" + "signOutBtn onNegativeBtnClick clicked --->"
                    )
                    dialogInterface.dismiss()
                }
            },
                RIQStringsConstants.getInstance().SIGN_OUT_TITLE,
                RIQStringsConstants.getInstance().SIGN_OUT,
                RIQStringsConstants.getInstance().CANCEL,
                null,
                false)
    }

    override fun onSendFeedbackClicked() {
        mainActivity.sendFeedback()
    }
}
