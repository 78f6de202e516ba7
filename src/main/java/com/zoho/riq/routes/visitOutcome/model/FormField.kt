/*
 * Holds one form field's state: its field metadata, current value, data type and input limits,
 * plus flags for error text and for showing date or date-time pickers, mostly mutable so they can
 * change after construction.
 */
package com.zoho.riq.routes.visitOutcome.model

import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta

/**
 * Only fieldMeta, apiName, title and dataType lack defaults, so a field can be built from those
 * four alone, with a null value, empty options and maps, and no error shown.
 */
data class FormField(
    val fieldMeta: FieldsMeta,
    val apiName: String,
    var title: String,
    var value: Any? = null,
    var dataType: DataType,
    var currencySymbol: String? = null,
    var isRequired: Boolean = false,
    var isEditable: Boolean = true,
    var options: List<String> = emptyList(),
    var maxLength: Int? = null,
    var decimalPlace: Int? = null,
    var isError: Boolean = false,
    var isErrorText: Boolean = false,
    var errorText: String = "",
    var showDateTimePicker: Boolean = false,
    var showDatePicker: Boolean = false,
    var mSelectValues: Map<String, List<String>> = emptyMap(),
    var pSelectValues: Map<String, String> = emptyMap()
)
