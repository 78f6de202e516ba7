/*
 * Produces the key of the recent item stored at the given index.
 */
package com.zoho.riq.search.globalSearch.screens

internal class RecentKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
