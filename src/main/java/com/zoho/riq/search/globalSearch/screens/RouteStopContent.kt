package com.zoho.riq.search.globalSearch.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zoho.riq.search.globalSearch.model.RouteStopItem

private class RouteStopContent(
    private val items: List<RouteStopItem>,
    private val onRouteStopClick: (RouteStopItem) -> Unit,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val stop = items[index]
        // Rebuilt only when the callback or the stop changes, so clicks always carry the current
        // stop.
        val openRoute = remember(onRouteStopClick, stop) { RouteStopClickAction(onRouteStopClick, stop) }
        RouteStopRow(item = stop, onClick = openRoute)
        // A divider is drawn after every stop, including the last.
        RowDivider()
    }
}
