// Stand-in for the support-chat SDK's sign-out listener; written from the app's callers.
package com.zoho.livechat.android.listeners

interface UnRegisterListener {
    fun onSuccess()

    fun onFailure(code: Int, message: String?)
}
