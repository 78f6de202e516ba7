/*
 * Turns an index into the content type of the route item at that position.
 */
package com.zoho.riq.search.globalSearch.screens

internal class RouteContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
