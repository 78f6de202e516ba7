/*
 * Carries one page's paging state: tokens, expiry, index range, sort and a more-records flag
 * defaulting to false.
 */
package com.zoho.riq.main.model

data class PaginationTokenInfo(
    val previousPageToken: String?,
    val nextPageToken: String?,
    val pageTokenExpiry: String?,
    val fromIndex: Int?,
    val toIndex: Int?,
    val sortBy: String?,
    val sortOrder: String?,
    var moreRecords: Boolean? = false
)
