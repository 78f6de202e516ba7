/*
 * Bottom sheet base class that builds its dialog with BottomSheetDialogTheme and lets subclasses
 * stop the user from dismissing it.
 */
package com.zoho.riq.main.view

import android.app.Dialog
import android.os.Bundle

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.riq.R

open class RoundedBottomSheetDialogFragment: BottomSheetDialogFragment() {

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return BottomSheetDialog(requireContext(), theme)
  }

  override fun getTheme(): Int = R.style.BottomSheetDialogTheme

  /**
   * While dialog is still null, the dialog calls are skipped and only the fragment's isCancelable
   * flag takes effect.
   */
  protected fun disableBottomSheetDraggableBehavior(){
    isCancelable = false
    dialog?.setCanceledOnTouchOutside(false)
    dialog?.setCancelable(false)
  }
}
