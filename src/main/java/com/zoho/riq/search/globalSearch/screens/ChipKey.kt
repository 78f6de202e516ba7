/*
 * Turns a list index into the key of the item stored there.
 */
package com.zoho.riq.search.globalSearch.screens

class ChipKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
