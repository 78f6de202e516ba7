/*
 * Lets a caller tell the search view that its list data changed.
 */
package com.zoho.riq.search.interactor

interface GoToSearchView {
    fun notifyDataSetChanged()
}
