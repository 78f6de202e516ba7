/*
 * Binds one recent search item to onRecentItemClick, giving a no-argument callback that forwards
 * that item.
 */
package com.zoho.riq.search.globalSearch.screens

import com.zoho.riq.search.globalSearch.model.RecentSearchItem

internal class GlobalSearchRecentItemClick(
  private val onRecentItemClick: (RecentSearchItem) -> Unit,
  private val item: RecentSearchItem
) : () -> Unit {
  override fun invoke() {
    onRecentItemClick(item)
  }
}
