/*
 * Shows a blocking plan-expired dialog over MainActivity and routes the user to sign out, buy a
 * plan or extend the trial. Dismissal is blocked in three ways: the dialog is not cancelable and
 * swallows back-key releases, a back-press callback lives from onResume to onPause, and onCancel
 * only logs. onCreateView reads PlanMeta from the arguments, hides MainActivity's map controls and
 * hosts a Compose screen whose callbacks call the private handlers. Extend trial goes through
 * DataRepository with this fragment as the callback; success dismisses the dialog and restarts
 * MainActivity in a fresh task, while failure only clears the loading state.
 */
package com.zoho.riq.settings.composeSettings

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

class PlanExpiredFragment : DialogFragment(), RIQAlertDialogUtil.onClickListener,
    DataSource.GetExtendTrialCallBack {

    companion object {
        /**
         * Stores both values under the keys onCreateView reads back; a null planMeta is allowed,
         * and Buy Now then only logs.
         */
        fun newInstance(
            planMeta: PlanMeta?,
            userRole: String?
        ): PlanExpiredFragment {
            val fragment = PlanExpiredFragment()
            val args = Bundle()
            args.putParcelable("b_planMeta", planMeta)
            args.putString("b_userRole",userRole)
            fragment.arguments = args
            return fragment
        }
    }

    val TAG = "PlanExpiredFragment"
    private var backPressedCallback: OnBackPressedCallback? = null
    private val viewModel: PlanExpiredViewModel by viewModels()
    /**
     * Set from AppUtil.isAdminEnable in onCreateView and passed to the screen as userProfile; it
     * stays null before the view is created.
     */
    var userRoleValue : Boolean? = null
    /**
     * Results of the extend-trial request come back through this fragment's GetExtendTrialCallBack
     * methods.
     */
    private var dataRepository = DataRepository()

    // Override onCreateDialog to prevent back key dismissal at dialog level
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is styled by getTheme, so it uses DialogFragmentTheme.
        val dialog = super.onCreateDialog(savedInstanceState)

        // Prevent dismissal with back key
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Intercept back key press at dialog level
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                RouteIQLogger.log(
                    0, TAG,
                    "Back key intercepted at dialog level - preventing dismissal"
                )
                // Only ACTION_UP is consumed; ACTION_DOWN returns false, but the non-cancelable
                // flag still stops the default back handling from cancelling.
                true // Consume the event, preventing default behavior
            } else {
                false // Let other keys be handled normally
            }
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Additional prevention when the dialog starts
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Registering here and removing in onPause keeps at most one callback in the dispatcher while
     * the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()

        // Remove any existing callback to avoid duplicates
        backPressedCallback?.remove()

        // Create new callback that prevents back button
        backPressedCallback = object : OnBackPressedCallback(true) {
            // An enabled callback takes the back press and stops the dispatcher, so doing nothing
            // but logging blocks navigation.
            override fun handleOnBackPressed() {
                // Only log - this prevents the back button from working
                RouteIQLogger.log(
                    0, TAG,
                    "Back button pressed but action disabled for plan expired dialog"
                )
            }
        }

        // Bind the callback to the activity's dispatcher, scoped to this fragment's lifecycle
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback!!
        )
    }

    override fun onPause() {
        super.onPause()

        // Remove the callback when fragment loses focus
        backPressedCallback?.remove()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clean up callback
        backPressedCallback?.remove()
        backPressedCallback = null
    }

    /**
     * super is not called, so the base class's cancel handling does not run.
     */
    override fun onCancel(dialog: android.content.DialogInterface) {
        // Prevent cancellation
        RouteIQLogger.log(
            0, TAG,
            "Dialog cancel attempted but prevented",
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // API 33 and later use the class-typed getParcelable; older releases use the untyped form.
        // Both give null when there are no arguments.
        val planMeta:PlanMeta? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("b_planMeta", PlanMeta::class.java)
        } else {
            arguments?.getParcelable<PlanMeta>("b_planMeta")
        }
        userRoleValue = AppUtil.isAdminEnable

        RouteIQLogger.log(
            0,
            "RIQ_VIEW_ONCLICK",
            "<--- $TAG - planMeta in PlanExpiredFragment - ${planMeta?.paymentsUrl}-->",
        )

        RouteIQLogger.log(
            0,
            "RIQ_VIEW_ONCLICK",
            "<--- $TAG - userRoleValue in PlanExpiredFragment - $userRoleValue-->",
        )

        // Map controls are hidden before composing so they cannot be used behind the dialog;
        // nothing in this class restores them.
        setupUIVisibility()

        return ComposeView(requireContext()).apply {
            setContent {
                RouteIQLogger.log(
                    0, TAG,
                    "Composing ShowComposePlanExpiredScreen with PlanMeta: $planMeta and User Profile: $userRoleValue",

                    )
                // The screen shows the presenter's current PlanMeta, read on each composition,
                // while Buy Now uses the planMeta from the arguments.
                val mcurrentPlanMeta = MainActivity.getMainPresenter().mcurrentPlanMeta

                ShowComposePlanExpiredScreen(
                    planMeta = mcurrentPlanMeta,
                    userProfile = userRoleValue,
                    onSignOut = { showSignOutAlert() },
                    onBuyNow = { handleBuyNowAction(planMeta) },
                    onExtendTrial = { handleExtendTrialAction() },
                    onDialogDismiss = {
                        RouteIQLogger.log(
                            0, TAG,
                            "Dialog dismissed"
                        )
                    },
                    viewModel =  viewModel
                )
            }
        }
    }

    /**
     * Each MainActivity access uses a safe call, so with no main instance the hiding is skipped
     * without an error.
     */
    private fun setupUIVisibility() {
        MainActivity.bottomSheetLayout?.visibility = View.GONE
        MainActivity.getMainInstance()?.isModuleAndFiltersViewEnabled(false)
        MainActivity.getMainInstance()?.run {
            getLassoBtn()?.visibility = View.GONE
            getSelectAllFab()?.visibility = View.GONE
            colorViewsFab?.visibility = View.GONE
            riqActionsFABLayout?.visibility = View.GONE
            hideExtendedFabsonMap()
        }
    }

    private fun handleBuyNowAction(planMeta: PlanMeta?) {

        RouteIQLogger.log(
            0,
            "RIQ_VIEW_ONCLICK",
            "<--- $TAG - onBuyNow clicked --->",
            )
        try {
            // The elvis branch also runs when RIQDeeplinkIntent.getInstance() returns null,
            // because let then yields null.
            planMeta?.paymentsUrl?.let {
                RIQDeeplinkIntent.getInstance()?.loadWebPageIntent(Uri.parse(it))
            } ?: RouteIQLogger.log(0, "TAG", "paymentsUrl is null")
        } catch (e: Exception) {
            RouteIQLogger.log(0, TAG, "Error opening payment URL: ${e.message}")
        }
    }

    private fun handleExtendTrialAction() {
        RouteIQLogger.log(0,
            TAG,"Extend trial clicked to make extendTrial apicall ")
        // When offline, only a toast is shown: loading is not set and no request is made.
        if(RIQNetworkUtil.getInstance(MainActivity.getMainInstance()).isConnectedToInternet()) {
            // Loading is turned on before the request; each callback turns it off.
            viewModel.setLoading(true)
            dataRepository.getExtendTrial(this)
        } else {
            ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.getInstance().NO_INTERNET_CONNECTION)
        }
    }


    /**
     * Called when extend trial succeeds. It clears loading, dismisses the dialog only while it is
     * attached and showing, then relaunches the app.
     */
    override fun fetchExtendTrialSuccessCallback(response: String) {
        RouteIQLogger.log(0,
            "fetchExtendTrialSuccessCallback --> response", response)

         viewModel.setLoading(false)
         if (isAdded && dialog?.isShowing == true) {
             dismiss()
         }
        restartApp()
    }

    /**
     * The dialog stays open after a failure, so the user can retry or pick another action.
     */
    override fun fetchExtendTrialFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0,
            "fetchExtendTrialFailureCallback ---> apiErrorCode ", apiErrorCode.toString())
        viewModel.setLoading(false)
    }

    private fun restartApp() {
        RouteIQLogger.log(
            0, TAG,
            "Restarting app after extend trial success"
        )

        val intent = Intent(requireContext(), MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the current task and starts MainActivity as
        // its new root, so the app reloads with the extended plan.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        requireActivity().finish()
    }

    private fun showSignOutAlert() {
        // This fragment is passed as the listener, so the alert's buttons call onPositiveBtnClick
        // and onNegativeBtnClick below.
        RIQAlertDialogUtil.getInstance(MainActivity.getMainInstance())?.showAlertDialog(
            this,
            RIQStringsConstants.getInstance().SIGN_OUT_TITLE,
            RIQStringsConstants.getInstance().SIGN_OUT,
            RIQStringsConstants.getInstance().CANCEL,
            null,
            false
        )
    }

    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        // Signing out needs a connection; when offline a toast is shown, the alert is not
        // dismissed here and the user stays signed in.
        if(! RIQNetworkUtil.getInstance(requireActivity()).isConnectedToInternet()) {
            ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.getInstance().NO_INTERNET_CONNECTION)
            return
        }
         // The IAM user is removed using the application-wide instance rather than this fragment's
         // context.
         AppUtil.removeIAMUser(RouteIQApp.getAppGlobalInstance())
    }

    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        dialogInterface.dismiss()
    }

    /**
     * Supplies DialogFragmentTheme, which super.onCreateDialog applies to the dialog.
     */
    override fun getTheme(): Int {
        return R.style.DialogFragmentTheme
    }

}
