/*
 * Holds a saved filter's ID and name, either of which may be null.
 */
package com.zoho.riq.main.model

data class SavedFilter(
    val filterID : Long ?,
    val filterName: String ?
)
