/*
 * Sealed set of data kinds, each carrying only a conversation ID.
 */
package com.zoho.salesiq.core.models

sealed class SalesIQData {
    class DisplayFields(val conversationId: String): SalesIQData()
    class SecretFields(val conversationId: String): SalesIQData()
}
