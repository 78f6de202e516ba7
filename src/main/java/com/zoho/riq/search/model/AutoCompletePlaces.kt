/*
 * Holds an autocomplete suggestion's label and its place id.
 */
package com.zoho.riq.search.model

data class AutoCompletePlaces(val label: String,
                              val place_id: String)
