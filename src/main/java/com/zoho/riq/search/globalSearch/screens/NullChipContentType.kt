/*
 * A content type function that ignores its item and always returns null.
 */
package com.zoho.riq.search.globalSearch.screens

object NullChipContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
