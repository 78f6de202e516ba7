/*
 * Pairs an optional redirect with a field metadata map that defaults to empty.
 */
package com.zoho.riq.routes.visitOutcomeRedirecto

import java.io.Serializable

class VisitOutcomeFieldsMetaData : Serializable {
    var redirect: VisitOutcomeRedirect? = null
    var fieldsMeta: Map<String, Any> = emptyMap()
}
