/*
 * Shows the visit outcome form as a full-screen dialog anchored at the bottom, with its content
 * drawn by a Compose screen. onCreate reads the route, stop and check-in arguments and passes them
 * once to the ViewModel's initialize. onViewCreated then collects the ViewModel's uiState and
 * sends every screen callback back to the ViewModel. A save goes through saveForm: on success it
 * either posts a checkout result to the parent fragment manager or shows a success toast, and then
 * closes the dialog; on failure it only shows a toast. Every close of the dialog goes through
 * dismissSafely.
 */
package com.zoho.riq.routes.visitOutcome

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.routes.visitOutcome.screens.VisitOutcomeScreen
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

class VisitOutcomeFragment : DialogFragment() {

    // ViewModel instance for managing UI state and business logic
    private lateinit var viewModel: VisitOutcomeViewModel
    /**
     * Assigned this instance in onViewCreated.
     */
    var visitOutcomeFragment:VisitOutcomeFragment?=null;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle has to run in onCreate, before the dialog is created, or the theme is not
        // applied to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.VisitOutcomeDialogTheme)

        // Initialize ViewModel using ViewModelProvider
        viewModel = ViewModelProvider(this).get(VisitOutcomeViewModel::class.java)

        // A missing argument becomes an empty string or false, so initialize always gets non-null
        // values; for example, a bundle without STOP_ID passes stopId as "".
        val routeId = arguments?.getString("ROUTE_ID") ?: ""
        val stopId = arguments?.getString("STOP_ID") ?: ""
        val stopName = arguments?.getString("STOP_NAME") ?: ""
        val viewOnlyVO = arguments?.getBoolean("VIEW_ONLY_VO") ?: false
        val checkInStatus = arguments?.getString("CHECKIN_STATUS") ?: ""
        val checkoutClick = arguments?.getBoolean("CHECKOUT_CLICK") ?: false

        viewModel.initialize(routeId, stopId, stopName, checkInStatus, checkoutClick, viewOnlyVO)
        RouteIQLogger.log(0, "TAG VO Fragment ", "Initialized with RouteID: $routeId, StopID: $stopId, StopName: $stopName, CheckinStatus: $checkInStatus, CheckoutClick: $checkoutClick viewOnlyVO -> $viewOnlyVO ")
    }

    override fun onStart() {
        super.onStart()
        // Window settings are made in onStart, when the dialog window exists; MATCH_PARENT with a
        // transparent background lets the Compose content draw its own sheet at the bottom.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)

            // Custom dialog animation
            setWindowAnimations(R.style.VisitOutcomeDialogWindowAnimation)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.riq_visit_outcome_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        visitOutcomeFragment = this

        // Handle edge-to-edge for dialog fragment
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)

        val composeView = view.findViewById<ComposeView>(R.id.compose_view)

        composeView.setContent {
            // collectAsState turns the ViewModel flow into Compose state, so the screen recomposes
            // with each new uiState.
            val uiState =
                viewModel.uiState.collectAsState().value   // Observe ViewModel Flow as Compose state

            VisitOutcomeScreen(
                viewModel = viewModel,
                uiState = uiState,
                onFieldChange = { outcome, index ->
                    viewModel.updateFieldValue(outcome, index)
                },
                onSave = { formData, isCheckoutClick ->
                    // User clicked SAVE - submit the form
                    RouteIQLogger.log(0, "TAG VO Fragment ", "Saving Visit Outcome with values: $formData")
                    viewModel.saveForm(
                        fieldValues = formData,
                        onSuccess = {
                            if (isCheckoutClick) {
                                RouteIQLogger.log(0, "TAG VO Fragment ", "Visit Outcome saved successfully. Proceeding to checkout and refresh.")
                                // Only a save started from checkout takes this branch: a listener
                                // registered on the parent fragment manager for "requestKey"
                                // receives "checkoutAndRefresh" under "bundleKey". A plain save
                                // takes the toast branch instead.
                                parentFragmentManager.setFragmentResult("requestKey",
                                    bundleOf(
                                        "bundleKey" to "checkoutAndRefresh"
                                    )
                                )
                                dismissSafely()
                            } else {
                                RouteIQLogger.log(0, "TAG VO Fragment ", "Visit Outcome saved successfully. Proceeding to checkout and refresh.")
                                ToastUtil.displaySuccessMessage(RIQStringsConstants.getInstance().VISIT_OUTCOME_SAVE_SUCCESS)
                                dismissSafely()
                            }
                        },
                        onError = { error ->
                            // Show error message
                            ToastUtil.displayFailureMessage(error)
                        }
                    )
                },
                onError = { errorState ->
                    viewModel.updateErrorState(errorState)
                },
                onCancel = {
                    RouteIQLogger.log(0, "TAG VO Fragment ", "onCancel called in visitoutcomeFragment")
                    dismissSafely()
                },
                onDateTimeShow = { apiName, label ->
                    viewModel.showDateTimePicker(apiName, label)
                },
                onDateShow = { apiName, label ->
                    viewModel.showDatePicker(apiName, label)
                },
                onBoolChange = { apiName, isChecked ->
                    viewModel.updateBooleanField(apiName, isChecked)
                }
            )
        }
    }
    /**
     * Returns at once if the fragment is no longer attached, since there is then no fragment
     * manager to dismiss through. If the parent's state is already saved, dismiss() would throw
     * IllegalStateException, so dismissAllowingStateLoss is used instead. Any
     * IllegalStateException still raised is logged and followed by dismissAllowingStateLoss as
     * well.
     */
    private fun dismissSafely() {
        if (!isAdded) return

        try {
            if (parentFragmentManager.isStateSaved) {
                dismissAllowingStateLoss()
            } else {
                dismiss()
            }
        } catch (e: IllegalStateException) {
            RouteIQLogger.log(0, "VisitOutcomeFragment", "dismissSafely failed: ${e.message}")
            dismissAllowingStateLoss()
        }
    }




}
