/*
 * Returns null as the content type for any search item it is given.
 */
package com.zoho.riq.search.globalSearch.screens

object NullSearchContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
