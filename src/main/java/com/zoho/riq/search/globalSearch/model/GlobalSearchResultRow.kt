package com.zoho.riq.search.globalSearch.model

import com.zoho.riq.main.model.Records

/**
 * One search result row. Data-class equality compares every field, record included; the two target
 * flags are set independently.
 */
data class GlobalSearchResultRow(
    val moduleLabel: String,
    val moduleId: Long,
    /** True when the row belongs to the Routes module. */
    val isRoutesTarget: Boolean,
    /** True when the row belongs to the favorite places module. */
    val isFavoritePlaceTarget: Boolean,
    val record: Records,
    val primarySubtext: String?,
    val secondarySubtext: String?,
    val routeStatusIconRes: Int?,
    /** When true, show owner avatar in the leading slot. */
    val showOwnerAvatar: Boolean,
    val ownerPhotoUrl: String?,
    /** When true, show [moduleLabel] as a tag on the row. */
    val showModuleTag: Boolean
)
