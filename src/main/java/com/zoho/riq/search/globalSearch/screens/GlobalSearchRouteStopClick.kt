/*
 * Binds a route stop to onRouteStopClick; invoking it passes the stop's record, not the
 * RouteStopItem itself.
 */
package com.zoho.riq.search.globalSearch.screens

import com.zoho.riq.main.model.Records
import com.zoho.riq.search.globalSearch.model.RouteStopItem

internal class GlobalSearchRouteStopClick(
  private val onRouteStopClick: (Records) -> Unit,
  private val item: RouteStopItem
) : () -> Unit {
  override fun invoke() {
    onRouteStopClick(item.record)
  }
}
