package com.zoho.riq.routes.visitOutcome.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.zoho.riq.routes.visitOutcome.model.DataType
import com.zoho.riq.routes.visitOutcome.model.FormField
import com.zoho.riq.util.RouteIQLogger
import org.json.JSONArray

@Composable
private fun ChecklistContent(
    onFormChanged: (String, Any) -> Unit,
    selectedField: MutableState<FormField?>,
    isMultiSelect: MutableState<Boolean>,
    preSelected: MutableState<List<String>>,
    multiSelections: MutableState<MutableMap<String, List<String>>>,
    picklistSelections: MutableState<MutableMap<String, String>>
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Callers must set selectedField before composing this, or !! throws.
        val field = selectedField.value!!
        // Multi-select choices are stored as a JSON array, single picks as a plain string
        val onDone = remember(onFormChanged) {
            { chosen: List<String> ->
                if (isMultiSelect.value) {
                    // State is read when the picker finishes, not when the lambda is remembered,
                    // so the current field is always the one updated.
                    multiSelections.value[selectedField.value!!.apiName] = chosen
                    val joinedValue = JSONArray(chosen)
                    selectedField.value!!.value = joinedValue
                    onFormChanged(selectedField.value!!.apiName, joinedValue)
                } else {
                    // Finishing with nothing chosen stores an empty string rather than null.
                    val selectedValue = chosen.firstOrNull().orEmpty()
                    picklistSelections.value[selectedField.value!!.apiName] = selectedValue
                    selectedField.value!!.value = selectedValue
                    onFormChanged(selectedField.value!!.apiName, selectedValue)
                }
                // Clearing the field ends the pick, so it must come last; every earlier step
                // dereferences selectedField with !! and would throw after this.
                selectedField.value = null
            }
        }
        val onBack = remember { { selectedField.value = null } }
        ChecklistScreen(
            title = field.title,
            options = selectedField.value!!.options,
            isMultiSelect = isMultiSelect.value,
            preSelected = preSelected.value,
            onDone = onDone,
            onBack = onBack
        )
    }
}

private fun selectSingleOption(
    field: FormField,
    value: String,
    selectedField: MutableState<FormField?>,
    isMultiSelect: MutableState<Boolean>,
    preSelected: MutableState<List<String>>
) {
    selectedField.value = field
    isMultiSelect.value = false
    // A blank value opens the picker with nothing preselected.
    preSelected.value = if (value.isNotBlank()) listOf(value) else emptyList()
}
private fun openMultiSelect(
    field: FormField,
    value: List<String>,
    selectedField: MutableState<FormField?>,
    isMultiSelect: MutableState<Boolean>,
    preSelected: MutableState<List<String>>
) {
    selectedField.value = field
    isMultiSelect.value = true
    preSelected.value = value
    RouteIQLogger.log(0, "VisitOutcomeScreen", "Opening multi-select picker for field: ${field.apiName} with preSelected: ${preSelected.value}")
}

fun initializePicklistAndMultiSelections(
    formFields: List<FormField>,
    picklistSelections: MutableMap<String, String>,
    multiSelections: MutableMap<String, List<String>>
) {
    formFields.forEach { field ->
        when (field.dataType) {
            DataType.PICKLIST -> {
                // A missing or non-String value is recorded as "".
                val value = field.value as? String ?: ""
                picklistSelections[field.apiName] = value
            }
            DataType.MULTISELECTPICKLIST -> {
                // Only String values are parsed; any other type starts with no selections.
                val valueStr = field.value as? String ?: ""
                // "a, b" becomes ["a", "b"]. A blank value gives an empty list, not [""].
                val list = if (valueStr.isNotBlank()) valueStr.split(",").map { it.trim() } else emptyList()
                multiSelections[field.apiName] = list
                RouteIQLogger.log(0, "VisitOutcomeScreen", "Initializing multiSelections for field ${field.apiName} with value: $list")
            }
            else -> {}
        }
    }
}
