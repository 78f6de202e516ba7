/*
 * Resolves the content type for the recent item at a given index.
 */
package com.zoho.riq.search.globalSearch.screens

internal class RecentContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
