/*
 * Pairs each field data type with a lowercase string, which callers read through getType().
 */
package com.zoho.riq.routes.visitOutcome.model

/**
 * Because type is private, getType() is the only way to read it.
 */
enum class DataType(private val type: String) {
    TEXT("text"),
    TEXTAREA("textarea"),
    EMAIL("email"),
    WEBSITE("website"),
    PHONE("phone"),
    CURRENCY("currency"),
    INTEGER("integer"),
    DOUBLE("double"),
    BIGINT("bigint"),
    BOOLEAN("boolean"),
    DATE("date"),
    DATETIME("datetime"),
    PICKLIST("picklist"),
    MULTISELECTPICKLIST("multiselectpicklist");

    fun getType() = type
}
