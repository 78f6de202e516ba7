/*
 * Tracks which string values are selected, keeping the list in Compose state so readers of
 * selectedValues recompose whenever toggle or clear replace it.
 */
package com.zoho.riq.routes.visitOutcome.screens

import androidx.compose.runtime.mutableStateOf

class ChecklistController(
    private val multiSelect: Boolean,
    preSelected: List<String>
) {

    private val selectedValuesState = mutableStateOf(preSelected)

    var selectedValues: List<String>
        get() = selectedValuesState.value
        private set(value) {
            selectedValuesState.value = value
        }

    fun toggle(value: String) {
        // Multi mode flips membership, e.g. [a,b] toggling b gives [a]; single mode always
        // replaces the list with only that value, even one already selected.
        if (multiSelect) {
            selectedValues = if (selectedValues.contains(value)) selectedValues - value else selectedValues + value
        } else selectedValues = listOf(value)
    }

    fun clear() {
        selectedValues = emptyList()
    }

    fun isSelected(value: String): Boolean {
        return value in selectedValues
    }

    fun isMulti(): Boolean {
        return multiSelect
    }

}
