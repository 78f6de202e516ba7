/*
 * Produces the key of the route item at an index.
 */
package com.zoho.riq.search.globalSearch.screens

internal class RouteKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
