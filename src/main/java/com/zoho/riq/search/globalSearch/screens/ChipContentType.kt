/*
 * Turns a list index into a content type, computed from the item at that index.
 */
package com.zoho.riq.search.globalSearch.screens

class ChipContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
