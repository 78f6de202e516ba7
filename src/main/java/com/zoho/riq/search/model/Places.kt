/*
 * Holds a place's coordinates and id; the display name uses name when it is non-blank and label
 * otherwise.
 */
package com.zoho.riq.search.model

data class Places(val label: String,
                  val lat: Double,
                  val lon: Double,
                  val place_id: String,
                  val name: String? = null) {
    fun getDisplayName(): String = if (!name.isNullOrBlank()) name else label
}
