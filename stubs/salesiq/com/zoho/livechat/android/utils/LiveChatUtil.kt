// Stand-in for the support-chat SDK's helper: hides the soft keyboard of a view's window; written from the app's callers.
package com.zoho.livechat.android.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object LiveChatUtil {

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
