/*
 * Immutable picklist option with four required string properties.
 */
package com.zoho.riq.meta.fieldsMeta.model

data class FieldPickListOption(
    val apiName: String,
    val displayName: String,
    val id: String,
    val type: String
)
