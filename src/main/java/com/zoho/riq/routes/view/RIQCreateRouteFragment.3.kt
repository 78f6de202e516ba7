package com.zoho.riq.routes.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.routes.interactor.RIQSelectedItemUpdateListener
import com.zoho.riq.routes.visitOutcome.util.SingleDateTimeBottomSheet
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.SharedPrefUtil
import kotlinx.coroutines.launch

class RIQCreateRouteFragment : RoundedBottomSheetDialogFragment(), RIQSelectedItemUpdateListener, RIQAlertDialogUtil.onClickListener {

    companion object

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)

        // To make bottom sheet dialog fragment expanded on opening.
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // To make favLocation in cache always in database call.
        SharedPrefUtil.put(Constants.IS_FAV_PLACE_LIST_AVAIL_IN_CACHE, false)

        // Host the Compose date/time picker inside a full-size ComposeView added directly to the
        // fragment's root view; it renders only while a picker is pending.
        val composeHost = ComposeView(requireContext()).also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        (view as ViewGroup).addView(composeHost)
        composeHost.setContent {
            // With nothing pending, nothing is composed, so the full-size host stays empty.
            val picker = pendingDateTimePicker ?: return@setContent
            val currentInitial = picker.initialDateTime
            val currentTab = picker.initialTabIndex
            // Keyed on picker, so the callback is rebuilt when a different picker is pending and
            // always calls that picker's onPicked.
            val onPickRemembered = remember(picker) {
                { localDateTime: java.time.LocalDateTime ->
                    // Clear the pending picker before passing the picked value on.
                    pendingDateTimePicker = null
                    // Clearing first means that if onPicked opens another picker, the new pending
                    // picker is not wiped afterwards.
                    picker.onPicked(localDateTime)
                }
            }
            // Remove and dismiss only clear the pending picker, so no value is passed on.
            val onRemoveRemembered: () -> Unit = remember { { pendingDateTimePicker = null } }
            val onDismissRemembered: () -> Unit = remember { { pendingDateTimePicker = null } }
            SingleDateTimeBottomSheet(
                onDateTimeSelected = onPickRemembered,
                onRemove = onRemoveRemembered,
                onDismiss = onDismissRemembered,
                editMode = false,
                currentDateTime = currentInitial,
                initialTabIndex = currentTab
            )
        }
        initViews(view)


        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so no permission request is
            // made while the fragment is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                baseActivityViewModel.getIsPermissionRequired().collect { value ->
                    if (value == true && hasPermission().not()) {
                        requestPermission()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.horizontalRoutedata.collect {
                    adapter.setDefaultLocationBasedOnAvailability(it)
                }
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}
