/*
 * Draws the favorite record at a lazy list index as a row with a divider under it.
 */
package com.zoho.riq.search.globalSearch.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zoho.riq.main.model.Records

class FavoriteRecordItem(
    private val items: List<Records>,
    private val onFavoriteClick: (Records) -> Unit
) : (@Composable (LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val record = items[index]
        // The handler is remembered with the callback and the record as keys, so it stays the same
        // object across recompositions until either of them changes.
        FavoriteRow(
            record = record,
            onClick = remember(onFavoriteClick, record) { GlobalSearchFavoriteClick(onFavoriteClick, record) }
        )
        RowDivider()
    }
}
