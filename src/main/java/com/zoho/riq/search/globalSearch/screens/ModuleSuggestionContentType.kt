package com.zoho.riq.search.globalSearch.screens

/**
 * Every in-range index yields a null content type.
 */
class ModuleSuggestionContentType(
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is still looked up so an out-of-range index fails as it would for the list
        items[index]
        return null
    }
}
