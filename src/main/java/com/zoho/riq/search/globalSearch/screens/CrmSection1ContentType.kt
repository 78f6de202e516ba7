/*
 * Looks up the item at an index and returns contentType applied to it.
 */
package com.zoho.riq.search.globalSearch.screens

internal class CrmSection1ContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
