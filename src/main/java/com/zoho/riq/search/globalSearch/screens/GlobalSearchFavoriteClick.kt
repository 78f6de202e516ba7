/*
 * A no-argument click handler that passes the stored records to onFavoriteClick when invoked.
 */
package com.zoho.riq.search.globalSearch.screens

import com.zoho.riq.main.model.Records

internal class GlobalSearchFavoriteClick(
  private val onFavoriteClick: (Records) -> Unit,
  private val records: Records
) : () -> Unit {
  override fun invoke() {
    onFavoriteClick(records)
  }
}
