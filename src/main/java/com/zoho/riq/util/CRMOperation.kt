package com.zoho.riq.util

/**
 * The operation a deeplink asks the integration app to perform; value is the text sent as the
 * deeplink's operation parameter.
 */
enum class CRMOperation(val value: String) {
    ADD("add"),
    EDIT("edit"),
    VIEW("view"),
    SEND_MAIL("send_mail"),
    CHECK_IN("check_in"),
    VIEW_NOTES("view_notes")
}
