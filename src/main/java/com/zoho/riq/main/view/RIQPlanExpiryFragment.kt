/*
 * Builds a plan and trial status screen from the argument bundle, choosing an image, title,
 * description and button labels from the plan flags, and wires the buttons to the payment page, a
 * trial extension through the presenter, or closing the screen. initViews fills the plan fields
 * and sets the labels, and extendTrailOrContinueCTA later reads those fields and the action
 * button's current label to decide what a tap does. Sign-out goes through a shared alert dialog
 * that calls back into this fragment's positive and negative handlers. The main activity's bottom
 * sheet is hidden while the screen is set up and is shown again only on the continue path.
 */
package com.zoho.riq.main.view

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.commons.extensions.inflate
import com.zoho.riq.main.presenter.RIQPlanExpiryPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * Implements the alert dialog's click listener so that the sign-out dialog opened in
 * showSignOutAlert reports its button taps back to this fragment.
 */
class RIQPlanExpiryFragment : Fragment(), RIQAlertDialogUtil.onClickListener {
    val TAG = "RIQPlanExpiryFragment"
    var title: TextView? = null
    var description: TextView? = null
    /**
     * These plan fields keep their defaults until initViews copies them from the arguments, so
     * they should be read only after onViewCreated has run.
     */
    var isPlanExpired: Boolean = false
    var isExtendTrialSupported: Boolean = false
    var isTrialEnabled: Boolean = false
    var isPaid: Boolean = false
    var planName: String? = null
    var planID: String? = null
    var isPreviouslyPaid: Boolean = false
    var paymentURL: String? = null
    var planRemainingDays: Int? = null
    var imageView: ImageView? = null
    var signOutTV: TextView? = null
    var titleTV: TextView? = null
    var descriptionTV: TextView? = null
    var buyNowTv: TextView? = null
    var actionCTA: TextView? = null
    var riqPlanExpiryPresenter: RIQPlanExpiryPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates through the container extension, so a null container gives a null view; the
        // fragment then has no view and onViewCreated is not called.
        return container?.inflate(R.layout.riq_plan_exp_layout)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)

        // Edge-to-edge insets are applied after initViews, once every view reference and label is
        // in place.
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, true, true)
    }

    fun initViews(view: View) {
        // Hides the shared bottom sheet while this screen is up; only the non-expired branch of
        // extendTrailOrContinueCTA makes it visible again.
        MainActivity.bottomSheetLayout?.visibility = View.GONE
        RouteIQLogger.log(
            0, "TEMP_LOGS",
            "<--- $TAG -initviews called bottomSheetLayout hidden "
        )
        imageView = view.findViewById(R.id.imageView)
        signOutTV = view.findViewById(R.id.signoutTV)
        titleTV = view.findViewById(R.id.title)
        descriptionTV = view.findViewById(R.id.description)
        buyNowTv = view.findViewById(R.id.buy_now)
        actionCTA = view.findViewById(R.id.extend)
        riqPlanExpiryPresenter = RIQPlanExpiryPresenter(this)

        // The !! throws if the fragment was added without an argument bundle; keys that are
        // missing fall back to false, 0 or an empty string.
        isPlanExpired = arguments!!.getBoolean(Constants.IS_PLAN_EXPIRED_ARG, false)
        isExtendTrialSupported = arguments!!.getBoolean(Constants.IS_EXTEND_TRIAL_SUPPORTED_ARG, false)
        isTrialEnabled = arguments!!.getBoolean(Constants.IS_TRIAL_ENABLED_ARG, false)
        // getInt with a default never returns null, so planRemainingDays is always a number here,
        // and the null checks below only guard the nullable type; a value of 0 matches none of the
        // day branches.
        planRemainingDays = arguments!!.getInt(Constants.REMAINING_DAYS_ARG, 0)
        isPaid = arguments!!.getBoolean(Constants.IS_PAID_ARG, false)
        planName = arguments!!.getString(Constants.PLAN_NAME_ARG, "") ?: ""
        isPreviouslyPaid = arguments!!.getBoolean(Constants.IS_PREVIOUSLY_PAID_ARG, false)
        planID = arguments!!.getString(Constants.PLAN_ID_ARG, "") ?: ""
        paymentURL = arguments!!.getString(Constants.PAYMENT_URL_ARG, "") ?: ""

        RouteIQLogger.log(
            0,
            "RIQ_VIEW_ONCLICK",
            "<--- $TAG - initViews() " +
                    "- isPlanExpired: $isPlanExpired" +
                    ", isExtendTrialSupported: $isExtendTrialSupported" +
                    ", isTrialEnabled: $isTrialEnabled" +
                    ", planRemainingDays: $planRemainingDays" +
                    ", isPaid: $isPaid" +
                    ", planName: $planName" +
                    ", isPreviouslyPaid: $isPreviouslyPaid" +
                    ", planID: $planID" +
                    ", paymentURL: $paymentURL" +
                    " --->"
        )

        signOutTV?.text = RIQStringsConstants.instance.SIGN_OUT
        buyNowTv?.text = RIQStringsConstants.instance.BUY_NOW
        // EXTEND_TRIAL is the starting label, and extendTrailOrContinueCTA compares against it, so
        // any branch below that does not replace it leaves the extend-trial action in place.
        actionCTA?.text = RIQStringsConstants.instance.EXTEND_TRIAL

        signOutTV?.setOnClickListener {
            RouteIQLogger.log(
                0, "RIQ_VIEW_ONCLICK",
                "<--- $TAG - signOutTV clicked --->"
            )
            showSignOutAlert()
        }

        descriptionTV?.movementMethod = ScrollingMovementMethod()

        // An expired plan has three outcomes. For example, expired, not extendable and previously
        // paid shows the renew label and hides the action button.
        if (isPlanExpired) {
            if (isExtendTrialSupported) {
                RouteIQLogger.log(
                    0,
                    "RIQ_VIEW_ONCLICK",
                    "<--- $TAG - Plan expired case - Extend trial supported --->"
                )
                imageView?.setImageResource(R.drawable.rq_trail_expired)
                titleTV?.text = RIQStringsConstants.instance.getMessage(
                    RIQStringsConstants.instance.YOUR_15_DAY_FREE_TRIAL_HAS_EXPIRED_TITLE,
                    Constants.TRIAL_LIMIT
                )
                descriptionTV?.text =
                    "${RIQStringsConstants.instance.PLAN_EXPIRED_VIEW} ${RIQStringsConstants.instance.PICK_A_PLAN_DESCRIPTION}"
                actionCTA?.text = RIQStringsConstants.instance.EXTEND_TRIAL
            } else {
                if (isPreviouslyPaid) {
                    imageView?.setImageResource(R.drawable.rq_trail_expired)
                    titleTV?.text = RIQStringsConstants.instance.PLAN_SUBSCRIPTION_EXPIRED
                    descriptionTV?.text = RIQStringsConstants.instance.PLAN_EXPIRED_DONT_WORRY_DESC
                    buyNowTv?.text = RIQStringsConstants.instance.RENEW
                    // The button is hidden rather than relabelled, so it still reads EXTEND_TRIAL
                    // but cannot be tapped.
                    actionCTA?.visibility = View.GONE
                } else {
                    RouteIQLogger.log(
                        0,
                        "RIQ_VIEW_ONCLICK",
                        "<--- $TAG - Plan expired case - Trial not supported and not previously paid --->"
                    )
                    imageView?.setImageResource(R.drawable.rq_trail_expired)
                    titleTV?.text =
                        RIQStringsConstants.instance.YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE
                    descriptionTV?.text = RIQStringsConstants.instance.PLAN_EXPIRED_VIEW
                    actionCTA?.visibility = View.GONE
                }
            }
        }

        // This block runs after the expired block rather than as its else, so when both flags are
        // true the trial branches here overwrite the labels set above.
        if (isTrialEnabled) {
            RouteIQLogger.log(
                0,
                "RIQ_VIEW_ONCLICK",
                "<--- $TAG - Trial enabled case - isPaid: $isPaid, planID: $planID, planRemainingDays: $planRemainingDays --->"
            )
            // Paid professional plans
            if (isPaid && planID == "740105" || isPaid && planID == "740106") {
                // Reached only when isPaid is true and planID is one of the two listed IDs,
                // because && binds tighter than ||. Only 2 and 1 remaining days are handled; with
                // 5 days the earlier labels, including EXTEND_TRIAL, stay as they were.
                if (planRemainingDays != null && planRemainingDays == 2) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_VIEW_ONCLICK",
                        "<--- $TAG - Trial enabled case - professional plan with 2 remaining days --->"
                    )
                    imageView?.setImageResource(R.drawable.rq_trail_expired_one_day)
                    titleTV?.text = RIQStringsConstants.instance.YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE
                    descriptionTV?.text =
                        "${RIQStringsConstants.instance.THANKS_FOR_TRYING_RQ_PROFESSIONAL} ${RIQStringsConstants.instance.PLAN_ALMOST_UP_VIEW}"
                    buyNowTv?.text = RIQStringsConstants.instance.UPGRADE_NOW
                    // Changing the label to CONTINUE switches a tap from extending the trial to
                    // closing this screen, as long as the plan is not marked expired.
                    actionCTA?.text = RIQStringsConstants.instance.CONTINUE
                } else if (planRemainingDays != null && planRemainingDays == 1) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_VIEW_ONCLICK",
                        "<--- $TAG - Trial enabled case - professional plan with 1 remaining day --->"
                    )
                    imageView?.setImageResource(R.drawable.rq_trail_expired_ends_today)
                    titleTV?.text = RIQStringsConstants.instance.YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE
                    descriptionTV?.text =
                        "${RIQStringsConstants.instance.PROFESSIONAL_PLAN_ENDS_TODAY} ${RIQStringsConstants.instance.PROFESSIONAL_UPGRADE}"
                    buyNowTv?.text = RIQStringsConstants.instance.UPGRADE_NOW
                    actionCTA?.text = RIQStringsConstants.instance.CONTINUE
                }
            } else if (!isPaid) {
                if (planRemainingDays != null && planRemainingDays == 2) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_VIEW_ONCLICK",
                        "<--- $TAG - Trial enabled case - non paid plan with 2 remaining days --->"
                    )
                    imageView?.setImageResource(R.drawable.rq_trail_expired_one_day)
                    titleTV?.text =
                        RIQStringsConstants.instance.YOUR_FREE_TRIAL_HAS_ALMOST_UP_TITLE
                    descriptionTV?.text =
                        "${RIQStringsConstants.instance.THANKS_FOR_TRYING_RQ} ${RIQStringsConstants.instance.PLAN_ALMOST_UP_VIEW}"
                    // buyNowTv keeps its BUY_NOW label on this non-paid path; only the paid
                    // branches change it to UPGRADE_NOW.
                    actionCTA?.text = RIQStringsConstants.instance.CONTINUE
                } else if (planRemainingDays != null && planRemainingDays == 1) {
                    RouteIQLogger.log(
                        0,
                        "RIQ_VIEW_ONCLICK",
                        "<--- $TAG - Trial enabled case - non paid plan with 1 remaining day --->"
                    )
                    imageView?.setImageResource(R.drawable.rq_trail_expired_ends_today)
                    titleTV?.text =
                        RIQStringsConstants.instance.YOUR_FREE_TRIAL_HAS_ENDS_TITLE
                    descriptionTV?.text =
                        "${RIQStringsConstants.instance.PLAN_ENDS_TODAY} ${RIQStringsConstants.instance.WANT_TO_HOP_FOR_LONGER_RIDE}"
                    actionCTA?.text = RIQStringsConstants.instance.CONTINUE
                }
            }
        }

        buyNowTv?.setOnClickListener {
            RouteIQLogger.log(
                0, "RIQ_VIEW_ONCLICK",
                "<--- $TAG - buyNowTv clicked paymentURL --->$paymentURL"
            )
            // paymentURL was set to a non-null string in initViews, so an absent argument produces
            // an empty URI.
            val uri: Uri = Uri.parse(paymentURL.toString())
            RIQDeeplinkIntent.getInstance().loadWebPageIntent(uri)
        }

        actionCTA?.setOnClickListener {
            RouteIQLogger.log(
                0, "RIQ_VIEW_ONCLICK",
                "<--- $TAG - actionCTA clicked --->"
            )

            // The decision is deferred to tap time, so it reflects whatever label the branches
            // above left on the button.
            extendTrailOrContinueCTA()
        }
    }

    fun extendTrailOrContinueCTA() {
        // The action is chosen from the label currently shown. Whichever branch in initViews last
        // set actionCTA's text decides what a tap does. Example: if no branch replaced the
        // EXTEND_TRIAL label set at setup, a tap asks for a trial extension.
        if (actionCTA?.text == RIQStringsConstants.instance.EXTEND_TRIAL) {
            RouteIQLogger.log(
                0,
                "TEMP_LOGS",
                "<--- $TAG - Plan expiry old ui - Extend trail case called --->"
            )
            riqPlanExpiryPresenter?.extendTrial()
        } else if (!isPlanExpired) {
            // Pops this fragment off the parent's back stack and brings back the bottom sheet that
            // initViews hid.
            parentFragmentManager.popBackStack()
            MainActivity.bottomSheetLayout?.visibility = View.VISIBLE
            RouteIQLogger.log(
                0, "TEMP_LOGS",
                "<--- $TAG -showPlanExpiryFragment called bottomSheetLayout shown "
            )
        }
    }

    fun showMainActivity() {
        startActivity(Intent(context, MainActivity::class.java))
    }

    fun showSignOutAlert() {
        // Passes this fragment as the listener, so the SIGN_OUT button triggers onPositiveBtnClick
        // and CANCEL triggers onNegativeBtnClick.
        RIQAlertDialogUtil.getInstance(MainActivity.mainInstance).showAlertDialog(
            this, RIQStringsConstants.instance.SIGN_OUT_TITLE, RIQStringsConstants.instance.SIGN_OUT,
            RIQStringsConstants.instance.CANCEL, null, false
        )
    }

    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        // Removing the user needs a network connection; when offline, only a toast is shown and
        // this handler does not dismiss the dialog.
        if (!RIQNetworkUtil.getInstance(requireActivity()).isConnectedToInternet()) {
            ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.instance.NO_INTERNET_CONNECTION)
            return
        }
        // Removes the signed-in user through the application-wide instance, not through this
        // fragment's context.
        AppUtil.removeIAMUser(RouteIQApp.appGlobalInstance)
    }

    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        // Cancel just closes the dialog, leaving the plan screen and the signed-in user unchanged.
        dialogInterface.dismiss()
    }
}
