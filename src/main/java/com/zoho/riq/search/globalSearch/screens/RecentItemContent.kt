/*
 * Draws one recent-search row of a lazy list by index. It looks up the item, wraps the click
 * callback together with that item, and then draws the row followed by a divider.
 */
package com.zoho.riq.search.globalSearch.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zoho.riq.search.globalSearch.model.RecentSearchItem

internal class RecentItemContent(
    private val items: List<RecentSearchItem>,
    private val onRecentItemClick: (RecentSearchItem) -> Unit,
) : (@Composable (LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val recent = items[index]
        // The wrapper is remembered with the callback and the item as keys, so it is rebuilt only
        // when either of them changes.
        val activateRecent = remember(onRecentItemClick, recent) { GlobalSearchRecentItemClick(onRecentItemClick, recent) }
        RecentRow(item = recent, onClick = activateRecent)
        RowDivider()
    }
}
