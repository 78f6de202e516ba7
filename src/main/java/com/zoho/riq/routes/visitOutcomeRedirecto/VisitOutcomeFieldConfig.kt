/*
 * Holds one field's API name and whether that field is mandatory.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import java.io.Serializable

class VisitOutcomeFieldConfig : Serializable {
    var fieldApiName: String? = null
    var isMandatory: Boolean = false
}
