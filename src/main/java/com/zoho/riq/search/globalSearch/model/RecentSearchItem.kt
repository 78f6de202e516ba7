/*
 * Holds one recent search entry: its display text and timestamp, with optional module, record,
 * place and CRM ids, an optional record, and a routes flag defaulting to false.
 */
package com.zoho.riq.search.globalSearch.model

import com.zoho.riq.main.model.Records

data class RecentSearchItem(
    val moduleId: Long?,
    val moduleName: String?,
    val displayText: String,
    val timestampMillis: Long,
    val recordId: Long? = null,
    val placeId: String? = null,
    val isRoutesTarget: Boolean = false,
    val crmRecordId: Long? = null,
    val record: Records? = null
)
