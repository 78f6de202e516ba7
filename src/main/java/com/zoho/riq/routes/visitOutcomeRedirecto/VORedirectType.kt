/*
 * Enumerates the redirect kinds, each with the exact string used in configuration JSON.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

enum class VORedirectType(val rawValue: String) {
    ASSOCIATED_STOP_MEETING("ASSOCIATED_STOP_MEETING"),
    ASSOCIATED_RECORD("ASSOCIATED_RECORD"),
    OPEN_URL_FIELD("OPEN_URL_FIELD"),
    CUSTOM_MODULE("CUSTOM_MODULE");

    companion object {
        fun fromRawValue(value: String?): VORedirectType? {
            // Exact, case-sensitive match, and null or unknown strings yield null.
            return entries.firstOrNull { it.rawValue == value }
        }
    }
}
