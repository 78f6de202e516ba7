/*
 * Shows every string from its flow as a failure toast; as a stateless object it can be shared.
 */
package com.zoho.riq.routes.view

import com.zoho.riq.util.toastutil.ToastUtil

import kotlinx.coroutines.flow.FlowCollector

internal object ToastCollector : FlowCollector<String> {
    override suspend fun emit(value: String) {
        ToastUtil.displayFailureMessage(value)
    }
}
