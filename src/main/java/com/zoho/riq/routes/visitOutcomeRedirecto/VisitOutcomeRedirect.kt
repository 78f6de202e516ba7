/*
 * Describes a redirect by its type, field API name and URL, each null by default.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import java.io.Serializable

class VisitOutcomeRedirect : Serializable {
    var redirectType: VORedirectType? = null
    var fieldApiName: String? = null
    var url: String? = null
}
