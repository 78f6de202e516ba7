/*
 * Singleton function that returns null for any argument it receives.
 */
package com.zoho.riq.search.globalSearch.screens

internal object RecentNullLambda : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
