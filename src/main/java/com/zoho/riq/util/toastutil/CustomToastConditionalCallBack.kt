/*
 * Clears the style state that CustomToastUtil keeps in its companion once a toast appears, putting
 * all eighteen shared fields back to their starting values so the next toast built through the
 * setters starts from defaults.
 */
package com.zoho.riq.util.toastutil

import android.graphics.Color
import android.widget.Toast

class CustomToastConditionalCallBack : Toast.Callback() {
    override fun onToastShown() {
        super.onToastShown()
        // The toast's view is styled before show(), so clearing the shared fields here leaves the
        // visible toast unchanged.
        reset()
    }

    override fun onToastHidden() {
        super.onToastHidden()
    }

    private fun reset() {
        CustomToastUtil.cornerRadius = null
        CustomToastUtil.toastMessage = null
        CustomToastUtil.toastTitle = null
        CustomToastUtil.toastIcon = null
        CustomToastUtil.toastDuration = TOAST_DURATION_SHORT
        CustomToastUtil.iconBackgroundColor = null
        CustomToastUtil.toastBackgroundColor = null
        CustomToastUtil.titleFontSize = null
        CustomToastUtil.messageFontSize = null
        CustomToastUtil.titleColor = null
        CustomToastUtil.messageColor = null
        CustomToastUtil.titleFont = null
        CustomToastUtil.messageFont = null
        CustomToastUtil.toastThemeColor = Color.parseColor("#65B785")
        CustomToastUtil.cornerRadius = null
        CustomToastUtil.strokeWidth = null
        CustomToastUtil.strokeColor = null
        CustomToastUtil.iconSize = 80
        CustomToastUtil.toastLocation = null
    }
}
