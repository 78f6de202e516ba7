/*
 * Draws one search-result row of a lazy list by index. The row is bound into a remembered click
 * wrapper and, when allowed, a remembered info wrapper, and both are passed to ResultRow.
 */
package com.zoho.riq.search.globalSearch.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zoho.riq.search.globalSearch.model.GlobalSearchResultRow

internal class ResultRowContent(
    private val items: List<GlobalSearchResultRow>,
    private val onResultClick: (GlobalSearchResultRow) -> Unit,
    private val onInfoClick: ((GlobalSearchResultRow) -> Unit)?,
) : (@Composable (LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val result = items[index]
        // Remembered with the callback and the row as keys, so recomposition reuses the same
        // wrapper until one of them changes.
        val openRow = remember(onResultClick, result) { GlobalSearchRowClick(onResultClick, result) }
        // The info action is only passed when the row supports an info icon.
        val info = onInfoClick?.takeIf { showInfoIconFor(result) }?.let { cb ->
            remember(cb, result) { GlobalSearchRowInfoClick(cb, result) }
        }
        // info is null when no info callback was given or when showInfoIconFor rejects the row.
        ResultRow(row = result, onClick = openRow, onInfoClick = info)
    }
}
