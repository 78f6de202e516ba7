/*
 * Holds one module's search results along with the paging window and loading flags used while
 * fetching them.
 */
package com.zoho.riq.search.globalSearch.model

import com.zoho.riq.util.Constants

/**
 * Defaults describe a fresh search: no rows, a window from index 1 to the configured count, more
 * records assumed, and nothing loading.
 */
data class ModuleSearchState(
    val moduleId: Long,
    val moduleLabel: String,
    val isRoutesTarget: Boolean = false,
    val isFavoritePlaceTarget: Boolean = false,
    val rows: List<GlobalSearchResultRow> = emptyList(),
    val fromIndex: Int = 1,
    val toIndex: Int = Constants.RECORDS_SEARCH_API_TO_INDEX_COUNT,
    val moreRecords: Boolean = true,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false
)
