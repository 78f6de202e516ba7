/*
 * Holds one result row and hands it to click each time this no-argument handler runs.
 */
package com.zoho.riq.search.globalSearch.screens

import com.zoho.riq.search.globalSearch.model.GlobalSearchResultRow

internal class GlobalSearchRowInfoClick(
  private val click: (GlobalSearchResultRow) -> Unit,
  private val row: GlobalSearchResultRow
) : () -> Unit {
  override fun invoke() {
    click(row)
  }
}
