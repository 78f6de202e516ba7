/*
 * Defines the callbacks that the retry screen raises for its three buttons.
 */
package com.zoho.riq.meta.retryMeta.view

interface RetryScreenListener {
    fun onRetryClicked()
    fun onSignOutClicked()
    fun onSendFeedbackClicked()
}
