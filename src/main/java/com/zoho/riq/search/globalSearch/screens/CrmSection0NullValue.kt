/*
 * A function that ignores its argument and always returns null.
 */
package com.zoho.riq.search.globalSearch.screens

internal object CrmSection0NullValue : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
