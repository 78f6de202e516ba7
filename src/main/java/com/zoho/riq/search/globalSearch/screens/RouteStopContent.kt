/*
 * Draws one route-stop row of a lazy list by index. The stop is bound into a remembered click
 * wrapper, shown with RouteStopRow and followed by a divider.
 */
package com.zoho.riq.search.globalSearch.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zoho.riq.main.model.Records
import com.zoho.riq.search.globalSearch.model.RouteStopItem

internal class RouteStopContent(
    private val items: List<RouteStopItem>,
    private val onRouteStopClick: (Records) -> Unit,
) : (@Composable (LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val stop = items[index]
        // Keyed on the callback and the stop, so the same wrapper is reused across recompositions
        // until either of them changes.
        val openRoute = remember(onRouteStopClick, stop) { GlobalSearchRouteStopClick(onRouteStopClick, stop) }
        RouteStopRow(item = stop, onClick = openRoute)
        RowDivider()
    }
}
