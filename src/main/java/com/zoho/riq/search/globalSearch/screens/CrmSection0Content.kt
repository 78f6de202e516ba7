/*
 * Draws the result row at a given lazy-list index with ResultRow, binding the clicks to that row.
 */
package com.zoho.riq.search.globalSearch.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zoho.riq.search.globalSearch.model.GlobalSearchResultRow

internal class CrmSection0Content(
  private val items: List<GlobalSearchResultRow>,
  private val onRowClick: (GlobalSearchResultRow) -> Unit,
  private val onInfoClick: ((GlobalSearchResultRow) -> Unit)?
) : (@Composable (LazyItemScope, Int) -> Unit) {
  @Composable
  override fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {
    // Throws for an index outside items.
    val row = items[index]
    // ResultRow gets no info callback when onInfoClick is null or showInfoIconFor rejects the row;
    // otherwise it gets one bound to this row.
    ResultRow(
      row = row,
      onClick = { onRowClick(row) },
      onInfoClick = onInfoClick
        ?.takeIf { showInfoIconFor(row) }
        ?.let { click ->
          { click(row) }
        }
    )
  }
}
