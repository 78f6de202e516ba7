/*
 * Wraps onResultClick with a fixed result row so a click handler without arguments can report that
 * row.
 */
package com.zoho.riq.search.globalSearch.screens

import com.zoho.riq.search.globalSearch.model.GlobalSearchResultRow

internal class GlobalSearchRowClick(
  private val onResultClick: (GlobalSearchResultRow) -> Unit,
  private val row: GlobalSearchResultRow
) : () -> Unit {
  override fun invoke() {
    onResultClick(row)
  }
}
