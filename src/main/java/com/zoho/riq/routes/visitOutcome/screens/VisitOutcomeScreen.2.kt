package com.zoho.riq.routes.visitOutcome.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zoho.riq.routes.visitOutcome.VisitOutcomeViewModel
import com.zoho.riq.routes.visitOutcome.model.FormField
import com.zoho.riq.routes.visitOutcome.util.VisitOutcomeValidationUtil
import com.zoho.riq.util.RouteIQLogger
import org.json.JSONArray

private fun visitOutcomeScreenLambda2(state: MutableState<FormField?>): FormField? {
    return state.value
}

private fun visitOutcomeScreenLambda5(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun visitOutcomeScreenLambda6(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun visitOutcomeScreenLambda8(state: MutableState<List<String>>): List<String> {
    return state.value
}

private fun visitOutcomeScreenLambda12(
    state: MutableState<MutableMap<String, String>>,
): MutableMap<String, String> {
    return state.value
}

private fun visitOutcomeScreenLambda15(
    state: MutableState<MutableMap<String, List<String>>>,
): MutableMap<String, List<String>> {
    return state.value
}

// Checklist picker for the currently selected field; stores the chosen value(s) and closes the picker.
@Composable
private fun visitOutcomeScreenLambda17(
    function: (String?, Any?) -> Unit,
    state: MutableState<FormField?>,
    state1: MutableState<Boolean>,
    state2: MutableState<List<String>>,
    state3: MutableState<MutableMap<String, List<String>>>,
    state4: MutableState<MutableMap<String, String>>,
) {
    androidx.compose.foundation.layout.Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val field = visitOutcomeScreenLambda2(state)
        val title = field?.title ?: ""
        val field1 = visitOutcomeScreenLambda2(state)
        val options = field1?.options ?: emptyList()

        val isMulti = visitOutcomeScreenLambda5(state1)
        val selectedValues =
            visitOutcomeScreenLambda8(state2)

        // Keyed only on function. The lambda reads every state when it runs, so it sees the
        // current field and mode rather than the isMulti and field values read during this
        // composition.
        val onDone: (List<String>) -> Unit =
            remember(function) {
                { selected ->
                    if (visitOutcomeScreenLambda5(state1)) {
                        // Multi-select keeps the whole list under the field's apiName in state3.
                        // Single-select uses state4 instead.
                        visitOutcomeScreenLambda15(state3)[visitOutcomeScreenLambda2(state)?.apiName
                            ?: ""] = selected

                        // The same JSONArray becomes the field's value and is passed to the
                        // callback, so both hold one object.
                        val selectedArray = JSONArray(selected)

                        visitOutcomeScreenLambda2(state)?.value = selectedArray

                        function(visitOutcomeScreenLambda2(state)?.apiName ?: "", selectedArray)
                    } else {
                        // An empty selection in single mode is stored and reported as "".
                        val selectedValue = selected.firstOrNull() ?: ""

                        visitOutcomeScreenLambda12(state4)[visitOutcomeScreenLambda2(state)?.apiName
                            ?: ""] = selectedValue

                        visitOutcomeScreenLambda2(state)?.value = selectedValue

                        function(visitOutcomeScreenLambda2(state)?.apiName ?: "", selectedValue)
                    }
                    // Clearing the selected field closes the picker. It must run last, because
                    // every step above reads the field's apiName through state.
                    visitOutcomeScreenLambda3(state, null)
                }
            }

        val onDismissRequest: () -> Unit =
            remember {
                {
                    visitOutcomeScreenLambda3(state, null)
                }
            }

        ChecklistScreen(
            title = title,
            options = options,
            isMulti = isMulti,
            selectedValues = selectedValues,
            onDone = onDone,
            onDismissRequest = onDismissRequest,
        )
    }
}

private fun visitOutcomeScreenLambda18TextChanged(
    function: (String?, Any?) -> Unit,
    field: FormField,
    model: VisitOutcomeViewModel,
) {
    // The caller's callback runs before the model is updated and before the error state is
    // recomputed.
    function(field.apiName, field.value)
    model.updateFieldValueAndNotify(field.apiName, field.value)
    // Both checks use the string form of the value. A null value renders as "null", so isErrorText
    // is true for it as well as for any non-empty text.
    val isError = VisitOutcomeValidationUtil.validateFieldValue(field, "${field.value}")
    val isErrorText =
        "${field.value}".length > 0
    RouteIQLogger.log(
        0,
        "VisitOutcomeScreen",
        "VO Text Field value changed for field: ${field.apiName}, new value: '${field.value}', isError: $isError, isErrorText: $isErrorText",
    )
    model.updateFieldErrorState(field.apiName, isError, isErrorText)
}

private fun visitOutcomeScreenLambda18CheckedOn(
    function: (String?, Any?) -> Unit,
    field: FormField,
) {
    function(field.apiName, true)
}

private fun visitOutcomeScreenLambda18CheckedOff(
    function: (String?, Any?) -> Unit,
    field: FormField,
) {
    function(field.apiName, false)
}

private fun visitOutcomeScreenLambda18ClearedWithModel(
    function: (String?, Any?) -> Unit,
    field: FormField,
    model: VisitOutcomeViewModel,
    function1: (String?, Any?) -> Unit,
) {
    // Clearing writes "" to both the callback and the model, recomputes whether saving is allowed,
    // and only then reports false through function1.
    function(field.apiName, "")
    model.updateFieldValueAndNotify(field.apiName, "")
    model.updateSaveEnabled()
    function1(field.apiName, false)
}

private fun visitOutcomeScreenLambda18SelectedOn(
    function: (String?, Any?) -> Unit,
    field: FormField,
) {
    function(field.apiName, true)
}

private fun visitOutcomeScreenLambda18SelectedOff(
    function: (String?, Any?) -> Unit,
    field: FormField,
) {
    function(field.apiName, false)
}

private fun visitOutcomeScreenLambda18ClearedAll(
    function: (String?, Any?) -> Unit,
    field: FormField,
    model: VisitOutcomeViewModel,
    function1: (String?, Any?) -> Unit,
) {
    // Same sequence as the clear above: reset to "", refresh save state, then report false.
    function(field.apiName, "")
    model.updateFieldValueAndNotify(field.apiName, "")
    model.updateSaveEnabled()
    function1(field.apiName, false)
}
