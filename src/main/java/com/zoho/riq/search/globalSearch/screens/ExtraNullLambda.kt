/*
 * Shared singleton function that ignores its argument and always returns null.
 */
package com.zoho.riq.search.globalSearch.screens

internal object ExtraNullLambda : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
