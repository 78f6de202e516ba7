/*
 * Singleton function that always returns null, whatever argument it gets.
 */
package com.zoho.riq.search.globalSearch.screens

internal object ResultsNullLambda : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
