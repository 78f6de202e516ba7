/*
 * Builds a lazy list key from both the index and the item at that index.
 */
package com.zoho.riq.search.globalSearch.screens

class ModuleSuggestionKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
