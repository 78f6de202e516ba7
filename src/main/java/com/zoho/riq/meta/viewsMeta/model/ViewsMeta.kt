package com.zoho.riq.meta.viewsMeta.model

/**
 * Metadata describing a view.
 */
data class ViewsMeta(
    val viewId: Long?,
    val viewName: String?,
    val systemName: String?,
    val viewCategory: String?,
    val favourite: Int?,
    val viewEnabled: Boolean?,
    val pinned: Boolean?,
    val pinnedDisplayOrder: Int?
)
