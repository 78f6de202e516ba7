/*
 * Serializable holder for parsed visit outcome settings: both flags default to false, and the
 * module name, raw fields JSON and redirect config start as null.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import java.io.Serializable

class VisitOutcomeSettingsConfig : Serializable {
    var isEnabled: Boolean = false
    var openFormOnStopCheckIn: Boolean = false
    var fieldsModuleApiName: String? = null
    var fieldsJson: String? = null  // Raw JSON string of fields
    var voRedirectConfig: VORedirectConfig? = null
}
