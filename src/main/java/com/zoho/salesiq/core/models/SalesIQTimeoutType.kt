/*
 * Internal enumeration of three timeout kinds, one per data category.
 */
package com.zoho.salesiq.core.models

internal enum class SalesIQTimeoutType {
    SECRET_FIELDS,
    CREDIT_CARD_MASKING,
    DISPLAY_FIELDS
}
