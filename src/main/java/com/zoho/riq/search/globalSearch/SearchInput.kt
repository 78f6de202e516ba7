/*
 * Closed set of kinds a raw search text falls into, each holding its extracted pieces.
 */
package com.zoho.riq.search.globalSearch

sealed class SearchInput {
    object Empty : SearchInput()
    data class ModulePicker(val filterText: String) : SearchInput()
    data class ScopedSearch(val moduleLabel: String, val query: String) : SearchInput()
    data class PlainText(val query: String) : SearchInput()
}
