/*
 * Pairs a place with an expiry in seconds; equality compares both fields.
 */
package com.zoho.riq.search.model

data class RecentPlaces(val place: Places, val expirySeconds: Long)
