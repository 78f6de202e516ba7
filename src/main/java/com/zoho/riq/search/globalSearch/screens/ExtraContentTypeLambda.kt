/*
 * Turns a list index into the content type of the item at that position.
 */
package com.zoho.riq.search.globalSearch.screens

internal class ExtraContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
