package com.zoho.riq.routes.visitOutcomeRedirecto

/**
 * Represents the saving status of a visit outcome record in Zoho CRM.
 *
 * @property rawValue The string value sent by Zoho CRM in the redirect callback.
 */
enum class CRMSavedStatus(val rawValue: String) {
    OFFLINE_SAVED("transaction_save"),
    ONLINE_SAVED("online_save");

    companion object {
        /**
         * Returns null for a null or unrecognised value, so callers must handle unknown statuses.
         */
        fun fromRawValue(value: String?): CRMSavedStatus? {
            return entries.firstOrNull { it.rawValue == value }
        }
    }
}
