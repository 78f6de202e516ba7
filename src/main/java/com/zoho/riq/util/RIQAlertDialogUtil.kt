/*
 * Builds and shows app-styled alert dialogs, plus prompts that send the user to system settings or
 * ask Google Play services for high-accuracy location. The companion object holds one shared
 * instance and one shared AlertDialog.Builder. getInstance stores the current activity and makes a
 * fresh builder; one show method then fills in title, message and buttons, creates the dialog,
 * shows it and restyles its buttons and text. Button clicks come back through onClickListener with
 * the tapped label. The settings and location methods build their own dialogs and never touch the
 * shared builder.
 */
package com.zoho.riq.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp

class RIQAlertDialogUtil {
    val TAG = "RIQAlertDialogUtil"
    /**
     * Overwritten by each show method that takes a listener; showPrivacyAlertWithCustomView and
     * the settings prompts leave it unchanged.
     */
    var listener: RIQAlertDialogUtil.onClickListener? = null

    companion object {
        private var alertDialogInstance: RIQAlertDialogUtil? = null
        private var activity: Activity? = null
        /**
         * Replaced on every getInstance call, so each dialog starts from an empty builder. A show
         * call made before any getInstance finds this lateinit unset. Two show calls after one
         * getInstance let the second dialog inherit any title, message, buttons or view it did not
         * overwrite.
         */
        lateinit var alertDialogBuilder: AlertDialog.Builder

        /**
         * Every caller gets the same object; only the stored activity and the builder change. The
         * activity is kept until the next call and decides whether show is attempted.
         */
        fun getInstance(activity: Activity): RIQAlertDialogUtil {

            this.activity = activity

            if (alertDialogInstance == null) {
                alertDialogInstance = RIQAlertDialogUtil()
            }
            alertDialogBuilder = AlertDialog.Builder(activity, R.style.CustomAlertDialogTheme)
            return alertDialogInstance!!
        }
    }

    /**
     * Passing null explicitly clears any title already held by the builder.
     */
    private fun setTitle(title: String?) {
        if (title != null) {
            alertDialogBuilder.setTitle(title)
        } else {
            alertDialogBuilder.setTitle(null)
        }
    }

    private fun setMessage(msg: String?) {
        if (msg != null) {
            alertDialogBuilder.setMessage(msg)
        } else {
            alertDialogBuilder.setMessage(null)
        }
    }

    fun showAlertDialog(
        listener: RIQAlertDialogUtil.onClickListener,
        title: String?,
        msg: String?,
        positiveBtnMsg: String?,
        negativeBtnMsg: String?,
        icon: Int?,
        isCancellable: Boolean
    ) {
        this.listener = listener
        setTitle(title)
        setMessage(msg)
        setCtaMessages(positiveBtnMsg, negativeBtnMsg)
        showDialog(icon, isCancellable, null)
    }

    fun showAlertDialog(
        listener: RIQAlertDialogUtil.onClickListener,
        msg: String?,
        positiveBtnMsg: String?,
        negativeBtnMsg: String?,
        icon: Int?,
        isCancellable: Boolean
    ) {
        this.listener = listener
        setTitle(null)
        setMessage(msg)
        setCtaMessages(positiveBtnMsg, negativeBtnMsg)
        showDialog(icon, isCancellable, null)
    }

    /**
     * This overload sets no message, so the dialog shows only title, icon and buttons, and it can
     * never be cancelled by back press or an outside touch.
     */
    fun showAlertDialog(
        listener: RIQAlertDialogUtil.onClickListener,
        positiveBtnMsg: String?,
        negativeBtnMsg: String?,
        icon: Int?,
        title: String?
    ) {
        this.listener = listener
        setTitle(title)
        setCtaMessages(positiveBtnMsg, negativeBtnMsg)
        showDialog(icon, false, null)
    }

    /**
     * No title or message is set here; the custom view fills the body, and the dialog is not
     * cancellable.
     */
    fun showAlertWithCustomView(
        listener: RIQAlertDialogUtil.onClickListener,
        positiveBtnMsg: String?,
        negativeBtnMsg: String?,
        view: View
    ) {
        this.listener = listener
        setCtaMessages(positiveBtnMsg, negativeBtnMsg)
        showDialog(null, false, view)
    }

    /**
     * Builds a non-cancellable dialog around the given view and returns it even when the activity
     * is finishing and it was not shown, so the caller can dismiss it later. Unlike showDialog, it
     * applies no fonts or colors and has no try block.
     */
    fun showPrivacyAlertWithCustomView(view: View): AlertDialog {

        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.setView(view)
        if (activity != null && !activity!!.isFinishing) {
            alertDialog.show()
        }

        return alertDialog
    }

    private fun showDialog(icon: Int?, isCancellable: Boolean, view: View?) {

        try {
            val alertDialog = alertDialogBuilder.create()
            // Both flags follow isCancellable: a cancellable dialog closes on back press and on an
            // outside touch, a non-cancellable one on neither.
            alertDialog.setCanceledOnTouchOutside(isCancellable)
            alertDialog.setCancelable(isCancellable)

            if (icon != null) {
                alertDialog.setIcon(icon)
            } else {
                alertDialog.setIcon(null)
            }

            if (view != null) {
                alertDialog.setView(view)
            }

            // Show is skipped when no activity is stored or it is finishing, since a dialog cannot
            // be attached to a window that is going away.
            if (activity != null && !activity!!.isFinishing) {
                alertDialog.show()
            }

            // Buttons and text views are looked up only after show, because the dialog inflates
            // its layout then. Any failure in the styling below lands in the catch and leaves the
            // default look.
            val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            val alertTitle = alertDialog.window?.findViewById<View>(R.id.alertTitle) as TextView
            val message = alertDialog.window?.findViewById<View>(android.R.id.message) as TextView
            positiveButton?.typeface = ResourcesCompat.getFont(
                RouteIQApp.getAppGlobalInstance(),
                R.font.riq_roboto_medium
            )
            negativeButton?.typeface = ResourcesCompat.getFont(
                RouteIQApp.getAppGlobalInstance(),
                R.font.riq_roboto_medium
            )
            alertTitle.typeface = ResourcesCompat.getFont(
                RouteIQApp.getAppGlobalInstance(),
                R.font.riq_roboto_medium
            )
            // A plain float textSize is read as scaled pixels, so these sizes follow the user's
            // font scale.
            alertTitle.textSize = 16.0f

            message.typeface = ResourcesCompat.getFont(
                RouteIQApp.getAppGlobalInstance(),
                R.font.riq_roboto_regular
            )
            message.textSize = 15.0f

            activity?.resources?.let {
                positiveButton.setTextColor(
                    it.getColor(
                        R.color.riqBlueHighlight,
                        null
                    )
                )
            }
            activity?.resources?.let {
                negativeButton.setTextColor(
                    it.getColor(
                        R.color.riqBlueHighlight,
                        null
                    )
                )
            }
            // Destructive actions get a red positive button
            if (positiveButton.text == RIQStringsConstants.getInstance().DISCARD
                || positiveButton.text == RIQStringsConstants.getInstance().DELETE
                || positiveButton.text == RIQStringsConstants.getInstance().REMOVE
                || positiveButton.text == RIQStringsConstants.getInstance().END_ROUTE
                || positiveButton.text == RIQStringsConstants.getInstance().CHECKOUT
            ) {
                // The label is compared as set, since setAllCaps below only changes how the text
                // is drawn. For example, a positive label equal to DELETE turns red, while any
                // other label keeps the blue set above.
                val color = activity?.resources?.getColor(R.color.riq_red_color, null)
                positiveButton.setTextColor(
                    color!!
                )
            }

            positiveButton.setAllCaps(true)
            negativeButton.setAllCaps(true)
        } catch (exception: Exception) {
            // Logged at level 0 under the RIQ_EXCEPTION tag, with the class tag and the exception
            // text; nothing is rethrown.
            RouteIQLogger.log(
                0,
                "RIQ_EXCEPTION",
                "<--- " + TAG + " - showDialog () -exception - " + exception + " --->"
            )

        }

    }

    /**
     * A null label leaves that button off the dialog. The listener is captured when the buttons
     * are set, so each open dialog keeps delivering clicks to its own listener.
     */
    private fun setCtaMessages(positiveBtnMsg: String?, negativeBtnMsg: String?) {
        val currentListener = listener
        if (positiveBtnMsg != null) {
            alertDialogBuilder.setPositiveButton(positiveBtnMsg) { dialog, _ ->
                currentListener?.onPositiveBtnClick(
                    dialog,
                    positiveBtnMsg
                )
            }
        }
        if (negativeBtnMsg != null) {
            alertDialogBuilder.setNegativeButton(negativeBtnMsg) { dialog, _ ->
                currentListener?.onNegativeBtnClick(
                    dialog,
                    negativeBtnMsg
                )
            }
        }
    }

    /**
     * Uses its own builder on the given context, so it needs no getInstance and leaves the shared
     * builder alone. The only button opens this app's details page, where the user can grant a
     * denied permission.
     */
    fun openSettingsToAskPermission(context: Context, title: String?, message: String?) {
        val builder = AlertDialog.Builder(context, R.style.CustomAlertDialogTheme)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(RIQStringsConstants.getInstance().SETTINGS) { _, _ ->
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A package-scheme URI carrying this app's package name tells the details screen which
            // app to show.
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            context.startActivity(intent)
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Asks Google Play services whether the device location settings meet a high-accuracy request
     * and, if they do not, shows the system prompt to change them. Nothing happens when the
     * settings already match, as only a failure listener is attached.
     */
    fun requestGoogleLocationAccuracy(context: Activity) {
        // The interval is 10 * 1000 = 10000 milliseconds. The request only describes the needed
        // settings; no location updates are started here.
        val locationRequest =
            LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10 * 1000).build()

        // setAlwaysShow(true) marks location as required for the app to continue, which changes
        // the wording of the system prompt.
        val locationSettingsRequest: LocationSettingsRequest =
            LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build()

        val settingsClient: SettingsClient = LocationServices.getSettingsClient(context)

        settingsClient.checkLocationSettings(locationSettingsRequest)
            .addOnFailureListener { exception ->
                if (exception is ResolvableApiException) {
                    try {
                        val resolvableApiException = exception as ResolvableApiException
                        // The user's choice returns to the activity's onActivityResult with
                        // request code 108, which that activity must check for.
                        resolvableApiException.startResolutionForResult(context, 108)
                    } catch (e: IntentSender.SendIntentException) {
                        Log.i("GPSPermissionLogs", "Unable to open location settings")
                    }
                } else {
                    Log.i("GPSPermissionLogs", "Google Location Accuracy cannot be requested")
                }
            }
    }

    /**
     * Opens the device-wide location settings screen rather than this app's details page. Like
     * openSettingsToAskPermission, it uses its own builder and a single settings button.
     */
    fun openLocationSettingsToAskPermission(context: Context, title: String?, message: String?) {
        val builder = AlertDialog.Builder(context, R.style.CustomAlertDialogTheme)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(RIQStringsConstants.getInstance().SETTINGS) { _, _ ->
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            context.startActivity(intent)
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * message is the label of the tapped button, so one listener shared by several dialogs can
     * tell them apart by their button text.
     */
    interface onClickListener {
        fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String)
        fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String)
    }
}
