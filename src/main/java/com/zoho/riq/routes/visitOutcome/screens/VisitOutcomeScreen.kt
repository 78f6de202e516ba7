/*
 * Draws the visit outcome form in Compose and sends edits, validation runs and saves back to the
 * caller and to VisitOutcomeViewModel. VisitOutcomeScreen reads VisitOutcomeUiState on each
 * composition: it picks a button mode from isCheckoutClicked and viewOnlyScreen, rebuilds picklist
 * and multi-select selections from each field's value, and draws one labelled editor per field.
 * Edits go out through onFieldChange or onBoolChange and then into the view model, which refreshes
 * the save flag and runs format-only or full validation depending on the mode. The button collects
 * the field values by apiName and passes them to onSave, or passes the error map to onError. The
 * helpers after the screen wrap MutableState reads and writes, picker opening, checklist selection
 * and clear or toggle reporting, and initializePicklistAndMultiSelections seeds the selection maps
 * from string values.
 */
package com.zoho.riq.routes.visitOutcome.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.window.Dialog
import com.zoho.riq.R
import com.zoho.riq.routes.visitOutcome.VisitOutcomeUiState
import com.zoho.riq.routes.visitOutcome.VisitOutcomeViewModel
import com.zoho.riq.routes.visitOutcome.model.DataType
import com.zoho.riq.routes.visitOutcome.model.FormField
import com.zoho.riq.routes.visitOutcome.rowViews.FormDateRow
import com.zoho.riq.routes.visitOutcome.rowViews.FormDateTimeRow
import com.zoho.riq.routes.visitOutcome.rowViews.FormPickerRow
import com.zoho.riq.routes.visitOutcome.rowViews.FormSwitch
import com.zoho.riq.routes.visitOutcome.rowViews.FormTextFieldRow
import com.zoho.riq.routes.visitOutcome.util.SingleDateTimeBottomSheet
import com.zoho.riq.routes.visitOutcome.util.VisitOutcomeValidationUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import androidx.compose.runtime.MutableState

/**
 * Draws the screen from uiState and viewModel and reports outward only through its callbacks.
 * onFieldChange receives each edited value. onSave receives every field value keyed by apiName,
 * plus a flag that is true only on the save-and-checkout path. onError receives the validation map
 * when a save is blocked. onCancel leaves the screen. onDateShow and onDateTimeShow ask for a
 * field's sheet to open (true) or close (false). onBoolChange carries switch changes. Values are
 * read from field.value on every composition, so an edit only shows once the caller or view model
 * puts it back into the field.
 */
@Composable
fun VisitOutcomeScreen(
    viewModel: VisitOutcomeViewModel,
    uiState: VisitOutcomeUiState,
    onFieldChange: (String, Any?) -> Unit,
    onSave: (Map<String, Any?>, Boolean) -> Unit,
    onError: (Map<String, Pair<Boolean, Boolean>>) -> Unit,
    onCancel: () -> Unit,
    onDateTimeShow: (String, Boolean) -> Unit,
    onDateShow: (String, Boolean) -> Unit,
    onBoolChange: (String, Boolean) -> Unit
) {
    // Catches system back for the whole screen while it is composed. When uiState.isSaveEnabled is
    // true, the view model is asked to show the unsaved-changes dialog and the screen stays open.
    // When it is false, onCancel runs at once. The Cancel/Back label in the header follows the
    // same rule, so a change to one should be made in both places.
    BackHandler (enabled = true){
        RouteIQLogger.log(0,"VisitOutcomeScreen", "Back button pressed")
        if(uiState.isSaveEnabled){
            viewModel.showUnSavedChangesDialog(true)
        } else {
            onCancel()
        }

    }

    // Remembered above the picker/form branch, so the form keeps its scroll offset while the
    // full-screen picker replaces it. The state is not keyed on the field list, so a new field
    // list keeps the old offset.
    val scrollState = rememberScrollState()

    // Local state for UI handling
    var formPickerForField by remember { mutableStateOf<FormField?>(null) }
    // Set to true when a picker row opens and to false when either picker closes. Which layout is
    // drawn depends only on formPickerForField being non-null.
    var showFormPicker by remember { mutableStateOf(false) }
    // The values handed to the picker as already chosen. The picklist row sets zero or one item
    // and the multi-select row sets its current list, both just before formPickerForField is set.
    // After that, the picker reads them through initiallySelected.
    var formPickerSelections by remember { mutableStateOf<List<String>>(emptyList()) }

    // A plain local that is recomputed on every composition and used as the screen's mode switch.
    // The edit callbacks below capture it and compare it with SAVE and SAVE_AND_CHECKOUT to choose
    // a validation path. The button handler uses the same comparison to choose the save path. A
    // blank value hides the button area.
    var displayString = ""

    RouteIQLogger.log(0,"VisitOutcomeScreen", "V0 Type check -> ${uiState.viewOnlyScreen} , isCheckoutClicked -> ${uiState.isCheckoutClicked} ")

    // The order of the branches matters: isCheckoutClicked is checked before viewOnlyScreen. For
    // isCheckoutClicked=true and viewOnlyScreen=true the result is SAVE_AND_CHECKOUT. For
    // false/true the result is "" and no button is shown. For false/false the result is SAVE.
    if (uiState.isCheckoutClicked) {
        RouteIQLogger.log(
            0, "VisitOutcomeScreen ", "V0 Type 1 Save and Checkout textset"
        )
        displayString = RIQStringsConstants.getInstance().SAVE_AND_CHECKOUT
    } else if (uiState.viewOnlyScreen) {
        RouteIQLogger.log(
            0, "VisitOutcomeScreen ", "V0 Type 3 VO screen no cta textset "
        )
        displayString = ""
    } else {
        RouteIQLogger.log(
            0, "VisitOutcomeScreen ", "V0 Type 2 Save action textset"
        )
        displayString = RIQStringsConstants.getInstance().SAVE
    }

    // The effect restarts only when closeVOScreen changes. The flag is reset in the view model
    // before onCancel runs. If the screen stays composed, the restart then sees false and does
    // nothing, so the close request is handled once.
    LaunchedEffect(uiState.closeVOScreen) {
        if (uiState.closeVOScreen) {
            RouteIQLogger.log(0, "VisitOutcomeScreen", "closeVOScreen is true, calling onCancel and resetting closeVisitOutcomeScreen")
            viewModel.closeVisitOutcomeScreen(false)
            onCancel.invoke()
        }
    }

    // Single picklist value per apiName. The picker replaces this map with an edited copy, and
    // that new state value triggers recomposition. initializePicklistAndMultiSelections writes
    // into the same map in place during composition and overwrites these entries from field.value
    // each time. A pick therefore stays visible only if field.value is updated to the picked
    // string.
    var datePickerSelections by remember { mutableStateOf<MutableMap<String, String>>(mutableMapOf()) }
    // Multi-select values per apiName, with the same replace-versus-mutate behaviour as
    // datePickerSelections. Besides initializePicklistAndMultiSelections, the first pass over the
    // fields below rewrites every multi-select entry in place from field.value on each
    // composition.
    var multiSelections by remember { mutableStateOf<MutableMap<String, List<String>>>(mutableMapOf()) }

    // Initialize picklist and multiselect picklist selections
    initializePicklistAndMultiSelections(uiState.formFields, datePickerSelections, multiSelections)

    // Called directly in the composable body, so the view model is asked to update the save flag
    // on every recomposition of this screen. The edit callbacks below also call it after each
    // change.
    viewModel.updateSaveEnabled()
    // Main layout
    if (formPickerForField != null) {
        // While a field is chosen for picking, this full-screen surface replaces the whole form,
        // header and button. The form is composed again only after one of the picker callbacks
        // clears formPickerForField.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .statusBarsPadding()
                .navigationBarsPadding(),
            color = Color.White
        ) {
            // Title and options come from the chosen field, and multi-select mode is used only for
            // MULTISELECTPICKLIST. onItemsSelected and onBack both clear formPickerForField and
            // showFormPicker, which brings the form back. Backing out leaves the selection maps
            // and the field untouched.
            FullScreenFormPickerContent(
                title = formPickerForField?.title ?: "",
                items = formPickerForField?.options ?: emptyList(),
                isMultiSelect = formPickerForField?.dataType == DataType.MULTISELECTPICKLIST,
                initiallySelected = formPickerSelections,
                onItemsSelected = { selectedList ->
                    formPickerForField?.let { field ->
                        if (field.dataType == DataType.MULTISELECTPICKLIST) {
                            // The map is replaced with a copy rather than changed in place, so the
                            // state write is observed and the screen recomposes. The selected list
                            // is also copied into a new list before it is stored.
                            multiSelections =
                                multiSelections.toMutableMap().apply { put(field.apiName, selectedList.toMutableList()) }
                            // The raw list is sent to onFieldChange. Whatever the caller stores as
                            // field.value is read back by the parsing pass below, which accepts a
                            // JSONArray, a List or a comma-separated String.
                            onFieldChange(
                                field.apiName, selectedList
                            )
                        } else {
                            // A single pick keeps only the first item. An empty selection stores
                            // "" in the map but sends null to onFieldChange, because firstOrNull
                            // is passed there without the "" fallback.
                            datePickerSelections = datePickerSelections.toMutableMap().apply { put(field.apiName, selectedList.firstOrNull() ?: "") }
                            onFieldChange(
                                field.apiName,selectedList.firstOrNull()
                            )
                            RouteIQLogger.log(0,"VisitOutcomeScreen", "Updating datePickerSelections for Y field: ${field.apiName}, updated value: ${datePickerSelections[field.apiName]}")
                        }
                    }
                    showFormPicker = false
                    formPickerForField = null
                },
                onBack = {
                    showFormPicker = false
                    formPickerForField = null
                }
            )
        }
    } else {
        // Form layout: a fixed header bar, a divider and a small gap, then a body whose content
        // depends on the loading flag and the number of fields. The 20dp bottom padding sits
        // inside the navigation-bar inset.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.Top
        ) {

            // Fixed 56dp header. The back label is pinned to the start edge and the title column
            // is centred across the full width. The 70dp side padding on the stop name keeps that
            // line clear of the label area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(Color.White)
            ) {
                // Passed to clickable together with a null indication, so tapping the label gives
                // no ripple.
                val interactionSource = remember { MutableInteractionSource() }

                // Back label
                val backLabel =
                    if (uiState.viewOnlyScreen) RIQStringsConstants.getInstance().BACK else RIQStringsConstants.getInstance().CANCEL

                // The label reads BACK on view-only screens and CANCEL otherwise. Either way, a
                // tap opens the discard dialog while isSaveEnabled is true and calls onCancel
                // otherwise.
                Text(
                    text = backLabel,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp, bottom = 7.dp)
                        .clickable(interactionSource, null){
                            if(uiState.isSaveEnabled){
                                viewModel.showUnSavedChangesDialog(true)
                            } else {
                               onCancel()
                            }
                                  },
                    color = Color(0xFF007AFF),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Normal
                )

                Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = RIQStringsConstants.getInstance().VISIT_OUTCOME,
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                    // When the stop name is blank the subtitle is left out, so the title sits
                    // alone in the centre of the header. A long stop name is cut to one line with
                    // an ellipsis.
                    if (uiState.stopName.isNotBlank()) {
                        Text(
                            text = uiState.stopName,
                            color = colorResource(id = R.color.riqGreyDarkText),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier.padding(start = 70.dp, end = 70.dp, top = 3.dp)
                        )
                    }
                }
            }

            HorizontalDivider(thickness = 1.dp, color = Color(0xFFE5E5EA))

            Spacer(Modifier.height(15.dp))

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // While loading, the body shows only a centred spinner: no fields, no button, no
                // picker overlay and no discard dialog.
                if (uiState.isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            color = Color(0xFF4285F4)
                        )
                    }
                } else if (uiState.formFields.isNotEmpty()) {

                            // Reached only when not loading and the field list is non-empty. With
                            // no fields, the body stays blank and the button, overlay picker and
                            // discard dialog are not composed. weight(1f) lets the card take the
                            // height left over by the button area below it, so the button stays
                            // under the card and does not scroll with the fields.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f)
                                    .padding(horizontal = 16.dp)
                                    .shadow(1.dp, RoundedCornerShape(12.dp))
                                    .background(Color.White, RoundedCornerShape(12.dp))
                            ) {
                                // drawBehind comes after verticalScroll in the chain, so the band
                                // is drawn inside the scrolled content and uses its height. The
                                // band is 140dp wide, the same width as each row's label cell, so
                                // it lines up with the label column. imePadding and the final
                                // bottom padding add space after the last field so that field can
                                // scroll above the keyboard.
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding( top = 20.dp, bottom = 10.dp)
                                        .verticalScroll(scrollState)
                                        .drawBehind {
                                            // Light header band behind the label column
                                            drawRect(
                                                color = Color(0xFFFCFCFC),
                                                topLeft = Offset.Zero,
                                                size = Size(
                                                    140.dp.toPx(), size.height
                                                )
                                            )
                                        }
                                        .imePadding()
                                        .padding(bottom = 10.dp)
                                ) {
                                    // First pass, run before any row is drawn. It rebuilds
                                    // multiSelections for each MULTISELECTPICKLIST field from
                                    // field.value, so the rows below show what the field holds
                                    // now. initializePicklistAndMultiSelections only parses String
                                    // values, and this pass also covers JSONArray and List values.
                                    uiState.formFields.forEach { field ->
                                        if (field.dataType == DataType.MULTISELECTPICKLIST) {
                                            RouteIQLogger.log(0,"VisitOutcomeScreen", "Updating multiSelections for field: ${field.apiName}, value: ${field.value}")


                                            // Three value shapes are accepted. A JSONArray is read
                                            // entry by entry with optString, blank entries are
                                            // dropped and the rest are trimmed, so ["A"," B ",""]
                                            // gives [A, B]. A List keeps only its String elements,
                                            // trimmed, with blanks kept. A String is split on
                                            // commas and trimmed, so "A, B" gives [A, B]. Null or
                                            // any other type gives an empty list.
                                            val updatedSelections = when (val value = field.value) {
                                                is JSONArray -> value.let { jsonArray ->
                                                    List(jsonArray.length()) { index ->
                                                        jsonArray.optString(index).let { item ->
                                                            if (item.isNotBlank()) item.trim() else null
                                                        }
                                                    }.filterNotNull()
                                                }

                                                is List<*> -> value.filterIsInstance<String>()
                                                    .map { it.trim() }

                                                is String -> if (value.isNotBlank()) {
                                                    // Entries are not filtered after the split, so
                                                    // "A,,B" gives A, an empty entry and B. A blank
                                                    // string never reaches this line.
                                                    value.split(",").map { it.trim() }
                                                } else {
                                                    emptyList()
                                                }

                                                else -> emptyList()
                                            }

                                            RouteIQLogger.log(0,"VisitOutcomeScreen", "Updating multiSelections for field: ${field.apiName}, selectedList: $updatedSelections")

                                            // Written into the remembered map in place during
                                            // composition, so this write alone does not trigger
                                            // another recomposition. Because the pass runs on
                                            // every composition, it always reflects field.value
                                            // rather than an earlier picker choice.
                                            multiSelections[field.apiName] = updatedSelections
                                        }
                                    }
                                    // Second pass, drawing one row per field in list order. Each
                                    // row has a 140dp right-aligned label cell and a value cell
                                    // holding the editor chosen by dataType, a divider and, when
                                    // isError is set, the field's error text. selectedItem comes
                                    // from datePickerSelections and is used only by PICKLIST rows.
                                    uiState.formFields.forEach { field ->

                                        var selectedItem =
                                            datePickerSelections[field.apiName] ?: ""
                                        // The current multi-select values for this field, or an
                                        // empty list when the field has none. Only the
                                        // MULTISELECTPICKLIST branch reads this value.
                                        val selectedItems = multiSelections[field.apiName] ?: emptyList()

                                        RouteIQLogger.log(0,"VisitOutcomeScreen", "Rendering field: $selectedItems")

                                        RouteIQLogger.log(
                                            0,"VisitOutcomeScreen",
                                            "Rendering field: ${field.apiName}, value: ${field.value}, isRequired: ${field.isRequired} , " +
                                                    "decimalPlace -> ${field.decimalPlace}, currencySymbol -> ${field.currencySymbol}, maxLength -> ${field.maxLength}"
                                        )



                                        // The label cell has a fixed width and the value cell
                                        // takes the remaining width through weight, so value
                                        // columns line up across all rows whatever the title
                                        // length.
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(horizontal = 0.dp, vertical = 8.dp),
                                            horizontalArrangement = Arrangement.End,
                                            verticalAlignment = Alignment.CenterVertically
                                        )
                                        {
                                            // The label cell is 140dp wide and 40dp tall, matching
                                            // the header band drawn behind the column. Titles are
                                            // right-aligned against the value cell and cut with an
                                            // ellipsis after three lines.
                                            Box(
                                                modifier = Modifier
                                                    .width(140.dp)
                                                    .height(40.dp)
                                                    .defaultMinSize(minWidth = 100.dp, minHeight = 35.dp)
                                                    .padding(start = 4.dp, end = 4.dp),
                                                contentAlignment = Alignment.CenterEnd
                                            ) {
                                                Text(
                                                    text = buildAnnotatedString {
                                                        // Required fields get a red "* " prefix inside the
                                                        // same annotated text. The marker therefore wraps
                                                        // and ellipsizes together with the title instead of
                                                        // sitting in a separate view.
                                                        if (field.isRequired) {
                                                            withStyle(SpanStyle(color = Color.Red)) {
                                                                append("* ")
                                                            }
                                                        }
                                                        append(field.title)
                                                    },
                                                    modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 12.dp, bottom = 0.dp),
                                                    color = Color.DarkGray,
                                                    fontWeight = FontWeight.Normal,
                                                    fontSize = 14.sp,
                                                    textAlign = TextAlign.Right,
                                                    overflow = TextOverflow.Ellipsis,
                                                    maxLines = 3
                                                )
                                            }
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .weight(1f)
                                                    .padding(start = 12.dp, end = 4.dp),
                                                contentAlignment = Alignment.CenterStart
                                            ) {
                                              Column(modifier = Modifier.fillMaxWidth()) {
                                                // Picks one editor per dataType. A dataType with no
                                                // branch here draws no editor, but its row still
                                                // shows the label, divider and error line.
                                                when (field.dataType) {
                                                    // All text-like types share FormTextFieldRow. The
                                                    // row receives the dataType together with the
                                                    // field's maxLength, decimalPlace and
                                                    // currencySymbol. It is read-only on view-only
                                                    // screens, and its error styling follows
                                                    // field.isError.
                                                    DataType.TEXT, DataType.TEXTAREA, DataType.BIGINT, DataType.INTEGER, DataType.DOUBLE, DataType.WEBSITE, DataType.EMAIL, DataType.PHONE, DataType.CURRENCY -> {
                                                        FormTextFieldRow(
                                                            dataType = field.dataType,
                                                            value = if (field.dataType == DataType.CURRENCY) {
                                                                // For CURRENCY, a null value, an empty string and
                                                                // the literal text "null" display as empty. A zero
                                                                // stays visible: a stored 0 shows as "0".
                                                                when {
                                                                    field.value?.toString()
                                                                        .isNullOrEmpty() -> ""

                                                                    field.value?.toString() == "null" -> ""
                                                                    else -> field.value?.toString() ?: ""
                                                                }
                                                            } else {
                                                                // For the other text-like types, the strings "0",
                                                                // "0.0" and "null" display as empty, so a stored 0
                                                                // or 0.0 looks unfilled. Other zero spellings such
                                                                // as "0.00" still show.
                                                                var value =
                                                                    field.value?.toString() ?: ""
                                                                if (value == "0" || value == "0.0" || value == "null") {
                                                                    value = ""
                                                                }
                                                                value
                                                            },
                                                            onValueChange = { newValue ->
                                                                RouteIQLogger.log(
                                                                    0,"VisitOutcomeScreen",
                                                                    "VO Text Field value changed for field: ${field.apiName}, new value: '$newValue'"
                                                                )
                                                                onFieldChange(field.apiName, newValue)

                                                                viewModel.updateFieldValueAndNotify(field.apiName, newValue)

                                                                viewModel.updateSaveEnabled()

                                                                if (displayString == RIQStringsConstants.getInstance().SAVE) {
                                                                    // Runs after the new value has gone to onFieldChange
                                                                    // and updateFieldValueAndNotify. In SAVE mode a
                                                                    // keystroke re-runs only the format checks across
                                                                    // all fields, not the full validation used for
                                                                    // checkout.
                                                                    val allErrors =
                                                                        viewModel.validateFormatFields()
                                                                    RouteIQLogger.log(
                                                                        0,"VisitOutcomeScreen",
                                                                        " vc_VO IME Action Done triggered for allErrors: $allErrors"
                                                                    )
                                                                    // A non-empty error map is only logged here. Only an
                                                                    // empty map is passed to updateErrorState.
                                                                    if (allErrors.isNotEmpty()) {
                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "vc_VO Yes Done  errors for field: ${field.apiName} on IME Action Done"
                                                                        )
                                                                    } else {
                                                                        viewModel.updateErrorState(
                                                                            allErrors
                                                                        )
                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "vc_VO No Done errors for field: ${field.apiName} on IME Action Done"
                                                                        )
                                                                    }
                                                                } else if (displayString == RIQStringsConstants.getInstance().SAVE_AND_CHECKOUT) {
                                                                    // In SAVE_AND_CHECKOUT mode, validateFields runs
                                                                    // instead, with the same rule: errors are logged,
                                                                    // and only an empty result reaches updateErrorState.
                                                                    // On view-only screens displayString is "", so
                                                                    // neither validation runs.
                                                                    val formatAndValidationError =
                                                                        viewModel.validateFields()
                                                                    RouteIQLogger.log(
                                                                        0,"VisitOutcomeScreen",
                                                                        "vc_VO IME Action Done triggered for formatAndValidationError: $formatAndValidationError"
                                                                    )
                                                                    if (formatAndValidationError.isNotEmpty()) {
                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "vc_VO Yes Done  formatAndValidationError errors for field: ${field.apiName} on IME Action Done"
                                                                        )
                                                                    } else {
                                                                        viewModel.updateErrorState(
                                                                            formatAndValidationError
                                                                        )
                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "vc_VO No Done formatAndValidationError errors for field: ${field.apiName} on IME Action Done"
                                                                        )
                                                                    }
                                                                }

                                                                   val  isErrorNow = VisitOutcomeValidationUtil.validateFieldValue(field,newValue)
                                                                val isErrorTextNow = newValue.toString().isNotEmpty()
                                                                  if(!isErrorNow) {
                                                                      // The single-field check runs on the new text.
                                                                      // updateFieldErrorState is called only when
                                                                      // validateFieldValue returns false, and the second
                                                                      // flag is true for any non-empty input. For example,
                                                                      // a value "abc" that passes the check leads to
                                                                      // updateFieldErrorState(apiName, false, true), while
                                                                      // an empty value that passes leads to (apiName,
                                                                      // false, false).
                                                                      viewModel.updateFieldErrorState(field.apiName, isErrorNow, isErrorTextNow)
                                                                  }

                                                                   RouteIQLogger.log(
                                                                    0,"VisitOutcomeScreen",
                                                                    "VO Text Field value changed for field: ${field.apiName}, new value: '$newValue', isError: $isErrorNow, isErrorText: $isErrorTextNow"
                                                                )

                                                            },
                                                            isEditable = !uiState.viewOnlyScreen,
                                                            maxLength = field.maxLength,
                                                            decimalPlaces = field.decimalPlace,
                                                            currencysymbol = field.currencySymbol,
                                                            showError = field.isError,
                                                            onImeAction = {
                                                                onFieldChange(field.apiName, field.value)
                                                                viewModel.updateSaveEnabled()
                                                            })
                                                    }

                                                    // Only a real Boolean counts as checked. Null, a
                                                    // String such as "true" or a number all fail the as?
                                                    // cast and show as unchecked.
                                                    DataType.BOOLEAN -> {

                                                        RouteIQLogger.log(
                                                            0,"VisitOutcomeScreen", "VO Rendering FormSwitch init case :  fieldApiName: ${field.apiName}, and value: '${field.value}' , updated value -> ${(field.value as? Boolean) ?: false}")

                                                        RouteIQLogger.log(
                                                            0,"VisitOutcomeScreen", "====>VO FormSwitch  for field: ${field.apiName}, value: '${field.value}', value set to checked in switch load -> ${field.value as? Boolean ?: false}")

                                                        // Switch changes go to onBoolChange rather than
                                                        // onFieldChange. The save flag is then refreshed and
                                                        // the same mode-based validation as for text edits
                                                        // runs. No single-field error update follows a
                                                        // toggle.
                                                        FormSwitch(
                                                            apiName = field.apiName,
                                                            checked = field.value as? Boolean
                                                                ?: false,
                                                            onCheckedChange = { fieldApiName, newVal ->
                                                                RouteIQLogger.log(
                                                                    0,"VisitOutcomeScreen",
                                                                    "====>VO FormSwitch after callaback apiname ${field.apiName}, new received value: '$newVal'",
                                                                )
                                                                onBoolChange(fieldApiName, newVal)
                                                                viewModel.updateSaveEnabled()

                                                                if (displayString == RIQStringsConstants.getInstance().SAVE) {
                                                                    val allErrors =
                                                                        viewModel.validateFormatFields()

                                                                    RouteIQLogger.log(
                                                                        0,"VisitOutcomeScreen",
                                                                        "VO FormSwitch Action Done triggered for allErrors: $allErrors"
                                                                    )
                                                                    // As with text edits, errors found after a toggle
                                                                    // are only logged. updateErrorState receives the
                                                                    // result only when it is empty.
                                                                    if (allErrors.isNotEmpty()) {

                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "VO FormSwitch Yes Done  errors for field: ${field.apiName} on IME Action Done"
                                                                        )
                                                                    } else {

                                                                        viewModel.updateErrorState(
                                                                            allErrors
                                                                        )
                                                                    }
                                                                } else if (displayString == RIQStringsConstants.getInstance().SAVE_AND_CHECKOUT) {

                                                                    val formatAndValidationError =
                                                                        viewModel.validateFields()
                                                                    RouteIQLogger.log(
                                                                        0,"VisitOutcomeScreen",
                                                                        "VO FormSwitch Action Done triggered for formatAndValidationError: $formatAndValidationError"
                                                                    )
                                                                    if (formatAndValidationError.isNotEmpty()) {

                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "VO FormSwitch Yes Done  formatAndValidationError errors for field: ${field.apiName} on IME Action Done"
                                                                        )
                                                                    } else {

                                                                        viewModel.updateErrorState(
                                                                            formatAndValidationError
                                                                        )
                                                                    }
                                                                }

                                                            },
                                                            enabled = !uiState.viewOnlyScreen
                                                        )
                                                    }

                                                    // DATE rows show field.value only when it is a
                                                    // String. A value of any other type shows as empty.
                                                    DataType.DATE -> {
                                                        RouteIQLogger.log(0,"DatePicker", "Existing before date value: ${field.value}")
                                                        val dateString: String = field.value as? String ?: ""
                                                        // The stored text "null" is also treated as empty,
                                                        // so a field saved as the string null shows an empty
                                                        // date row.
                                                        val displayValue = if(dateString == null || dateString == "null" || dateString == ""){
                                                            ""
                                                        }else{
                                                            dateString
                                                        }
                                                        RouteIQLogger.log(0,"DatePicker", "Existing before date value  dateString : $displayValue")

                                                        // A tap only asks the caller, through
                                                        // onDateShow(apiName, true), to open the sheet. The
                                                        // sheet below appears once field.showDatePicker
                                                        // comes back true.
                                                        FormDateRow(
                                                            dateText = displayValue,
                                                            onClick = { onDateShow(field.apiName, true)
                                                            },
                                                            isEditable = !uiState.viewOnlyScreen // Disable if viewOnlyScreen is true
                                                        )
                                                        // The sheet starts from field.value as a string. A
                                                        // null value stays null through the safe call, and
                                                        // the literal "null" is passed as it is.
                                                        if (field.showDatePicker) {
                                                            val dateInitialValue = field.value?.toString()

                                                            // Date-only sheet. onSet formats the pick with
                                                            // Constants.DATE_FORMAT and writes it straight into
                                                            // field.value as well as sending it through
                                                            // onFieldChange, so the validation and single-field
                                                            // check that follow read the new date without
                                                            // waiting for uiState. onCancel only closes the
                                                            // sheet. Every path ends by calling
                                                            // onDateShow(apiName, false).
                                                            SingleDateTimeBottomSheet(
                                                                showOnlyDatePicker = true,
                                                                initialDateTime = dateInitialValue,
                                                                onSet = { localDateTime ->
                                                                    val formattedDate = localDateTime.format(DateTimeFormatter.ofPattern(Constants.DATE_FORMAT))
                                                                    RouteIQLogger.log(0,"DatePicker", "Date onSet : $formattedDate")

                                                                    field.value = formattedDate
                                                                    onFieldChange(field.apiName, formattedDate)

                                                                    viewModel.updateSaveEnabled()

                                                                    if (displayString == RIQStringsConstants.getInstance().SAVE) {
                                                                        val allErrors =
                                                                            viewModel.validateFormatFields()
                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "VO IME Action Done triggered for allErrors: $allErrors"
                                                                        )
                                                                        if (allErrors.isNotEmpty()) {

                                                                            RouteIQLogger.log(
                                                                                0,"VisitOutcomeScreen",
                                                                                "VO Yes Done  errors for field: ${field.apiName} on IME Action Done"
                                                                            )
                                                                        } else {
                                                                            viewModel.updateErrorState(
                                                                                allErrors
                                                                            )
                                                                            RouteIQLogger.log(
                                                                                0,"VisitOutcomeScreen",
                                                                                "VO No Done errors for field: ${field.apiName} on IME Action Done"
                                                                            )
                                                                        }
                                                                    } else if (displayString == RIQStringsConstants.getInstance().SAVE_AND_CHECKOUT) {
                                                                        val formatAndValidationError =
                                                                            viewModel.validateFields()
                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "VO IME Action Done triggered for formatAndValidationError: $formatAndValidationError"
                                                                        )
                                                                        if (formatAndValidationError.isNotEmpty()) {
                                                                            RouteIQLogger.log(
                                                                                0,"VisitOutcomeScreen",
                                                                                "VO Yes Done  formatAndValidationError errors for field: ${field.apiName} on IME Action Done"
                                                                            )
                                                                        } else {
                                                                            viewModel.updateErrorState(
                                                                                formatAndValidationError
                                                                            )
                                                                            RouteIQLogger.log(
                                                                                0,"VisitOutcomeScreen",
                                                                                "VO No Done formatAndValidationError errors for field: ${field.apiName} on IME Action Done"
                                                                            )
                                                                        }
                                                                    }

                                                                    val  isErrorNow = VisitOutcomeValidationUtil.validateFieldValue(field,field.value.toString())
                                                                    val isErrorTextNow = field.value.toString().isNotEmpty()

                                                                    if(!isErrorNow){
                                                                        // After a pick, the field's error state is updated
                                                                        // only when the check on the new date returns false.
                                                                        // This matches the text-field rule.
                                                                        viewModel.updateFieldErrorState(field.apiName, isErrorNow, isErrorTextNow)
                                                                    }

                                                                    RouteIQLogger.log(
                                                                        0,"VisitOutcomeScreen",
                                                                        "VO Text Field value changed for field: ${field.apiName}, new value: '${field.value}', isError: $isErrorNow, isErrorText: $isErrorTextNow"
                                                                    )

                                                                    onDateShow(
                                                                        field.apiName,
                                                                        false
                                                                    )
                                                                },
                                                                onCancel = { onDateShow(
                                                                    field.apiName,
                                                                    false
                                                                ) },
                                                                onClear = {
                                                                    onFieldChange(field.apiName, "")

                                                                    val  isErrorNow = VisitOutcomeValidationUtil.validateFieldValue(field,field.value.toString())
                                                                    val isErrorTextNow = field.value.toString().isNotEmpty()

                                                                    if(isErrorNow){
                                                                        // On clear, "" goes through onFieldChange and the
                                                                        // check then reads field.value as it stands after
                                                                        // that call. Unlike onSet, the field's error state
                                                                        // is updated only when the check returns true. No
                                                                        // save-flag refresh or form-wide validation runs on
                                                                        // clear.
                                                                        viewModel.updateFieldErrorState(field.apiName, isErrorNow, isErrorTextNow)
                                                                    }

                                                                    onDateShow(field.apiName, false)
                                                                }
                                                            )
                                                        }
                                                    }


                                                    // DATETIME follows the DATE branch step by step,
                                                    // using onDateTimeShow and field.showDateTimePicker
                                                    // in place of the date ones.
                                                    DataType.DATETIME -> {
                                                        RouteIQLogger.log(0,"DatePicker", "Existing before datetime value 0 : ${field.value}")

                                                        // Non-String values show as empty, and the literal
                                                        // "null" is blanked as in the date branch.
                                                        val datetimeString: String = field.value as? String ?: ""

                                                        val displayValue = if(datetimeString == null || datetimeString == "null" || datetimeString == ""){
                                                            ""
                                                        }else{
                                                            datetimeString
                                                        }

                                                        RouteIQLogger.log(0,"DatePicker", "Existing before datetime value datetimeString : $displayValue")
                                                        // A tap asks the caller to open the date-time sheet.
                                                        // The sheet appears once showDateTimePicker is true.
                                                        FormDateTimeRow(
                                                            dateTimeText = displayValue,
                                                            onClick = { onDateTimeShow(field.apiName, true)
                                                            },
                                                            isEditable = !uiState.viewOnlyScreen // Disable if viewOnlyScreen is true
                                                        )
                                                        if (field.showDateTimePicker) {
                                                            val dateTimeInitialValue = field.value?.toString()

                                                            // onSet places the picked local date-time in the
                                                            // device's default zone and formats it with its
                                                            // offset. A pick of 14:30:00 in a +05:30 zone ends
                                                            // in "T14:30:00+05:30", while in a UTC zone XXX
                                                            // prints "Z", giving "T14:30:00Z". The text is
                                                            // written into field.value and sent through
                                                            // onFieldChange before validation runs.
                                                            SingleDateTimeBottomSheet(
                                                                showOnlyDatePicker = false,
                                                                initialDateTime = dateTimeInitialValue,
                                                                onSet = { localDateTime ->

                                                                    val formattedDate = localDateTime
                                                                        .atZone(ZoneId.systemDefault())
                                                                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))

                                                                    RouteIQLogger.log(0,"DatePicker", "DateTime onSet : $formattedDate")
                                                                    field.value = formattedDate
                                                                    onFieldChange(field.apiName, formattedDate)

                                                                    viewModel.updateSaveEnabled()

                                                                    if (displayString == RIQStringsConstants.getInstance().SAVE) {
                                                                        val allErrors =
                                                                            viewModel.validateFormatFields()
                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "VO IME Action Done triggered for allErrors: $allErrors"
                                                                        )
                                                                        if (allErrors.isNotEmpty()) {

                                                                            RouteIQLogger.log(
                                                                                0,"VisitOutcomeScreen",
                                                                                "VO Yes Done  errors for field: ${field.apiName} on IME Action Done"
                                                                            )
                                                                        } else {
                                                                            viewModel.updateErrorState(
                                                                                allErrors
                                                                            )
                                                                            RouteIQLogger.log(
                                                                                0,"VisitOutcomeScreen",
                                                                                "VO No Done errors for field: ${field.apiName} on IME Action Done"
                                                                            )
                                                                        }
                                                                    } else if (displayString == RIQStringsConstants.getInstance().SAVE_AND_CHECKOUT) {
                                                                        val formatAndValidationError =
                                                                            viewModel.validateFields()
                                                                        RouteIQLogger.log(
                                                                            0,"VisitOutcomeScreen",
                                                                            "VO IME Action Done triggered for formatAndValidationError: $formatAndValidationError"
                                                                        )
                                                                        if (formatAndValidationError.isNotEmpty()) {
                                                                            RouteIQLogger.log(
                                                                                0,"VisitOutcomeScreen",
                                                                                "VO Yes Done  formatAndValidationError errors for field: ${field.apiName} on IME Action Done"
                                                                            )
                                                                        } else {
                                                                            viewModel.updateErrorState(
                                                                                formatAndValidationError
                                                                            )
                                                                            RouteIQLogger.log(
                                                                                0,"VisitOutcomeScreen",
                                                                                "VO No Done formatAndValidationError errors for field: ${field.apiName} on IME Action Done"
                                                                            )
                                                                        }
                                                                    }

                                                                    val  isErrorNow = VisitOutcomeValidationUtil.validateFieldValue(field,field.value.toString())
                                                                    val isErrorTextNow = field.value.toString().isNotEmpty()

                                                                    if(!isErrorNow){
                                                                        // Same rule as for dates: the field's error state is
                                                                        // updated only when the check on the new value
                                                                        // returns false.
                                                                        viewModel.updateFieldErrorState(field.apiName, isErrorNow, isErrorTextNow)
                                                                    }

                                                                    RouteIQLogger.log(
                                                                        0,"VisitOutcomeScreen",
                                                                        "VO Text Field value changed for field: ${field.apiName}, new value: '${field.value}', isError: $isErrorNow, isErrorText: $isErrorTextNow"
                                                                    )

                                                                    onDateTimeShow(
                                                                        field.apiName,
                                                                        false
                                                                    )
                                                                },
                                                                onCancel = { onDateTimeShow(
                                                                    field.apiName,
                                                                    false
                                                                ) },
                                                                onClear = {
                                                                    onFieldChange(field.apiName, "")

                                                                    val  isErrorNow = VisitOutcomeValidationUtil.validateFieldValue(field,field.value.toString())
                                                                    val isErrorTextNow = field.value.toString().isNotEmpty()

                                                                    if(isErrorNow){
                                                                        // Same clear rule as for dates: "" is reported, and
                                                                        // the field's error state is updated only when the
                                                                        // check returns true.
                                                                        viewModel.updateFieldErrorState(field.apiName, isErrorNow, isErrorTextNow)
                                                                    }

                                                                    onDateTimeShow(
                                                                        field.apiName,
                                                                        false
                                                                    )
                                                                }
                                                            )
                                                        }
                                                    }

                                                    // A blank selection shows the NONE string wrapped in
                                                    // hyphens and is styled as a placeholder. A tap
                                                    // seeds formPickerSelections with zero or one item
                                                    // and sets formPickerForField, which swaps the whole
                                                    // screen for the picker. The shown value comes from
                                                    // datePickerSelections, which holds field.value only
                                                    // when it is a String.
                                                    DataType.PICKLIST -> FormPickerRow(
                                                        valueText = if (selectedItem.isBlank()) "-${RIQStringsConstants.getInstance().NONE}-" else selectedItem,
                                                        isPlaceholder = selectedItem.isBlank(),
                                                        onClick = {
                                                            formPickerSelections = if (selectedItem.isBlank()) emptyList() else listOf(selectedItem)
                                                            showFormPicker = true
                                                            formPickerForField = field
                                                        },
                                                        editable = !uiState.viewOnlyScreen // Disable if viewOnlyScreen is true
                                                    )

                                                    // The multi-select row shows the current selections
                                                    // joined with ", ", so [A, B] shows "A, B". An empty
                                                    // list shows the NONE placeholder.
                                                    DataType.MULTISELECTPICKLIST -> {
                                                        RouteIQLogger.log(0,"VisitOutcomeScreen", "Multi-select field ${field.apiName} value: $selectedItems")
                                                        val displayText = if (selectedItems.isEmpty()) {
                                                            "-${RIQStringsConstants.getInstance().NONE}-"
                                                        } else {
                                                            selectedItems.joinToString(", ")

                                                        }

                                                        RouteIQLogger.log(0,"VisitOutcomeScreen", "Multi-select field ${field.apiName} value: $displayText")
                                                        // A tap hands the current list to the picker as its
                                                        // preselection before formPickerForField is set. The
                                                        // row cannot be tapped on view-only screens.
                                                        FormPickerRow(valueText = displayText,
                                                            isPlaceholder = selectedItems.isEmpty(),
                                                            onClick = {
                                                                RouteIQLogger.log(0,"VisitOutcomeScreen", "Opening FullScreenFormPicker for field: ${field.apiName} with selected items: $selectedItems")

                                                                formPickerSelections = selectedItems
                                                                showFormPicker = true
                                                                formPickerForField = field
                                                            },
                                                            editable = !uiState.viewOnlyScreen // Disable if viewOnlyScreen is true
                                                        )
                                                    }
                                                }

                                                // The divider is inside the value column, so it
                                                // spans only the value cell and not the label cell.
                                                HorizontalDivider(
                                                    thickness = 1.dp,
                                                    color = Color(0xFFE5E5EA)
                                                )

                                                // The error line appears below the divider only
                                                // while field.isError is true, and shows
                                                // field.errorText.
                                                if (field.isError) {
                                                    Box(
                                                        modifier = Modifier.padding(
                                                                top = 0.dp, bottom = 2.dp),
                                                        contentAlignment = Alignment.TopStart,
                                                    ) {
                                                        Text(
                                                            modifier = Modifier.padding(
                                                                    start = 10.dp, top = 3.dp
                                                                ),
                                                                text = field.errorText,
                                                                color = Color.Red,
                                                                fontSize = 12.sp
                                                        )
                                                    }
                                                }
                                              }
                                            }
                                        }
                                    }
                                }
                            }

                            // The button area sits below the card, outside the scrolling column.
                            // It is left out on view-only screens, where displayString is "".
                            if (displayString.isNotBlank()) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(start = 0.dp, top = 5.dp, end = 0.dp, bottom = 0.dp)
                                        .navigationBarsPadding(),
                                    contentAlignment = Alignment.Center
                                ) {

                                    // SAVE follows uiState.isSaveEnabled, while SAVE_AND_CHECKOUT
                                    // is always enabled. A checkout with no edits can still be
                                    // pressed and is then checked by validateFields.
                                    val isEnabled = if (displayString == RIQStringsConstants.getInstance().SAVE) {

                                        RouteIQLogger.log(0,"VisitOutcomeScreen", "Rendering Save Button with isSaveEnabled: ${uiState.isSaveEnabled}")
                                        uiState.isSaveEnabled
                                    } else {
                                        displayString == RIQStringsConstants.getInstance().SAVE_AND_CHECKOUT
                                    }

                                    // Each path builds an apiName-to-field.value map from
                                    // formFields in list order. If two fields share an apiName,
                                    // the later field's value is the one kept.
                                    Button(
                                        onClick = {
                                            RouteIQLogger.log(0,"VisitOutcomeScreen", "Save CTA clicked with text: $displayString")
                                            val value = mutableMapOf<String, Any?>()
                                            uiState.formFields.forEach { field ->
                                                value[field.apiName] = field.value
                                            }

                                            RouteIQLogger.log(0,"VisitOutcomeScreen", "values on save -> $value")

                                            if (displayString == RIQStringsConstants.getInstance().SAVE_AND_CHECKOUT) {
                                                RouteIQLogger.log(0,"VisitOutcomeScreen", "Save and Checkout button clicked")
                                                // Checkout runs the full validateFields. A non-empty
                                                // result goes to onError and onSave is not called.
                                                val formatUnvisitedFields = viewModel.validateFields()

                                                // values is built for the log, and valuesAll,
                                                // holding the same entries, is what onSave receives.
                                                // The true flag marks the checkout path.
                                                if(formatUnvisitedFields.isEmpty()){
                                                    val values = mutableMapOf<String, Any?>()
                                                    uiState.formFields.forEach { field ->
                                                        values[field.apiName] = field.value
                                                    }
                                                    RouteIQLogger.log(0,"VisitOutcomeScreen", "values on save -> $values")
                                                    val valuesAll = mutableMapOf<String, Any?>()
                                                    uiState.formFields.forEach { field ->
                                                        valuesAll[field.apiName] = field.value
                                                    }
                                                    onSave(valuesAll, true)

                                                }else{
                                                    onError(formatUnvisitedFields)
                                                }
                                            } else if (displayString == RIQStringsConstants.getInstance().SAVE) {
                                                // A plain save runs only validateFormatFields. An
                                                // empty result sends the values to onSave with
                                                // false, and any errors go to onError.
                                                val formatUnvisitedFields = viewModel.validateFormatFields()

                                                RouteIQLogger.log(0,"VisitOutcomeScreen",
                                                    "Save  button clicked -> formatError -> $formatUnvisitedFields")

                                                if (formatUnvisitedFields.isEmpty()) {
                                                    val values = mutableMapOf<String, Any?>()
                                                    uiState.formFields.forEach { field ->
                                                        values[field.apiName] = field.value
                                                    }
                                                    onSave(values, false)
                                                } else {
                                                    onError(formatUnvisitedFields)
                                                }
                                            }
                                        },
                                        modifier = Modifier
                                            .width(250.dp)
                                            .height(52.dp)
                                            .padding(
                                                start = 0.dp,
                                                top = 2.dp,
                                                end = 0.dp,
                                                bottom = 2.dp
                                            )
                                            .then(
                                                if (uiState.isSaveEnabled)
                                                    Modifier.shadow(
                                                        elevation = 0.dp,
                                                        shape = RoundedCornerShape(10.dp)
                                                    )
                                                else Modifier
                                            ),
                                        enabled = isEnabled,
                                        shape = RoundedCornerShape(10.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = colorResource(id = R.color.riqBlueHighlight), // active
                                            disabledContainerColor = colorResource(id = R.color.riqBlueCTADisableColor) // disabled
                                        )
                                    ) {
                                        Text(
                                            text = displayString,
                                            modifier = Modifier.align(Alignment.CenterVertically),
                                            color = Color.White,
                                            fontWeight = FontWeight.SemiBold,
                                            fontSize = 16.sp

                                        )
                                    }

                                    // While save is disabled, a tap explains why
                                    if (RIQStringsConstants.getInstance().SAVE == displayString && !uiState.isSaveEnabled) {
                                            // The Box is declared after the Button inside the same
                                            // parent, so it is drawn on top and receives taps
                                            // first. matchParentSize makes it cover the whole
                                            // button area. A disabled Button ignores taps, and
                                            // this overlay shows the DO_CHANGES toast instead. It
                                            // exists only while the mode is SAVE and the flag is
                                            // off.
                                            Box(
                                                modifier = Modifier
                                                    .matchParentSize()
                                                    .clickable(
                                                        remember { MutableInteractionSource() },
                                                        null,
                                                        onClick = {
                                                            ToastUtil.displayFailureMessage(
                                                                RIQStringsConstants.getInstance().DO_CHANGES
                                                            )
                                                        }
                                                    )
                                            )
                                    }
                                }
                            }

                    if (!uiState.isLoading) {
                        // The picker slides in from the right edge, starting one full width away,
                        // over 220 ms, and slides out over 180 ms. zIndex 10 draws it above the
                        // other children of the body column.
                        AnimatedVisibility(
                            visible = formPickerForField != null,
                            modifier = Modifier
                                .fillMaxSize()
                                .zIndex(10f),
                            enter = slideInHorizontally(
                                initialOffsetX = { it }, animationSpec = tween(220)
                            ),
                            exit = slideOutHorizontally(
                                targetOffsetX = { it }, animationSpec = tween(180)
                            )
                        ) {
                            // formPickerForField is checked again inside the content because
                            // AnimatedVisibility keeps the content composed during the exit
                            // animation, after the field has already been cleared.
                            if (formPickerForField != null) {
                                Surface(
                                    modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding().navigationBarsPadding(),
                                    color = Color.White
                                ) {
                                    // Handles selections the same way as the full-screen picker at
                                    // the top of the screen, with an extra log in the multi-select
                                    // branch. The two copies must be changed together to keep the
                                    // behaviour the same.
                                    FullScreenFormPickerContent(
                                        title = formPickerForField?.title ?: "",
                                        items = formPickerForField?.options ?: emptyList(),

                                        isMultiSelect = formPickerForField?.dataType == DataType.MULTISELECTPICKLIST,
                                        initiallySelected = formPickerSelections,
                                        onItemsSelected = { selectedList ->
                                            formPickerForField?.let { field ->
                                                if (field.dataType == DataType.MULTISELECTPICKLIST) {
                                                    multiSelections =
                                                        multiSelections.toMutableMap().apply { put(field.apiName, selectedList.toMutableList()) }
                                                    onFieldChange(
                                                        field.apiName, selectedList
                                                    )
                                                    RouteIQLogger.log(0,"VisitOutcomeScreen",
                                                        "Updating multiSelections for field: ${field.apiName}, updated value: $selectedList"
                                                    )
                                                } else {
                                                    datePickerSelections =
                                                        datePickerSelections.toMutableMap().apply { put(field.apiName, selectedList.firstOrNull() ?: "") }
                                                    onFieldChange(
                                                        field.apiName, selectedList.firstOrNull()
                                                    )
                                                    RouteIQLogger.log(0,"VisitOutcomeScreen",
                                                        "Updating datePickerSelections for Y field: ${field.apiName}, updated value: ${
                                                            datePickerSelections[field.apiName]
                                                        }"
                                                    )
                                                }
                                            }
                                            showFormPicker = false
                                            formPickerForField = null
                                        },
                                        onBack = {
                                            showFormPicker = false
                                            formPickerForField = null
                                        }
                                    )
                                }
                            }
                        }
                    }

                    // The discard dialog appears while uiState.showDiscardDialog is true. It is
                    // requested by back or Cancel when isSaveEnabled is true.
                    if (uiState.showDiscardDialog) {
                        // Dismissing by an outside tap or back only hides the dialog and leaves
                        // the form as it is, the same as CONTINUE.
                        Dialog(onDismissRequest = {viewModel.showUnSavedChangesDialog(false)}) {
                                Surface(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .wrapContentHeight(),
                                    shape = RoundedCornerShape(16.dp),
                                    color = Color.White,
                                    tonalElevation = 8.dp
                                ) {
                                    Column(
                                        modifier = Modifier
                                            .padding(horizontal = 24.dp, vertical = 24.dp)
                                            .fillMaxWidth()
                                    ) {
                                        // Title
                                        Text(
                                            text = RIQStringsConstants.getInstance().DISCARD_ALERT_TITLE,
                                            modifier = Modifier.padding(bottom = 12.dp),
                                            color = Color(0xFF222222),
                                            fontWeight = FontWeight.Bold,
                                            fontSize = 20.sp
                                        )
                                        // Message
                                        Text(
                                            text = RIQStringsConstants.getInstance().DISCARD_ALERT_MSG,
                                            modifier = Modifier.padding(bottom = 28.dp),
                                            color = Color(0xFF444444),
                                            fontWeight = FontWeight.Normal,
                                            fontSize = 16.sp
                                        )
                                        // Buttons
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.End,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // CONTINUE hides the dialog and keeps the user on the
                                            // form with all edits in place.
                                            TextButton(
                                                onClick = { viewModel.showUnSavedChangesDialog(false) },
                                                modifier = Modifier
                                                    .defaultMinSize(minWidth = 80.dp)
                                                    .padding(end = 8.dp)
                                            ) {
                                                Text(
                                                    text = RIQStringsConstants.getInstance().CONTINUE,
                                                    color = Color(0xFF595959),
                                                    fontWeight = FontWeight.Bold,
                                                    fontSize = 16.sp
                                                )
                                            }

                                            // DISCARD hides the dialog first and then calls
                                            // onCancel. onSave is never called on this path, so
                                            // the edits are not handed to the caller.
                                            TextButton(
                                                onClick = {
                                                    viewModel.showUnSavedChangesDialog(false)
                                                    onCancel()

                                                },
                                                modifier = Modifier.defaultMinSize(minWidth = 80.dp)
                                            ) {
                                                Text(
                                                    text = RIQStringsConstants.getInstance().DISCARD,
                                                    color = Color(0xFF007AFF),
                                                    fontWeight = FontWeight.Bold,
                                                    fontSize = 16.sp
                                                )
                                            }
                                        }
                                    }
                                }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns the chosen field held in the state. It is null whenever visitOutcomeScreenLambda17's
 * callbacks have cleared it.
 */
private fun visitOutcomeScreenLambda2(state: MutableState<FormField?>): FormField? {
    return state.value
}

/**
 * Writes the chosen field. visitOutcomeScreenLambda17 passes null here to close the checklist.
 */
private fun visitOutcomeScreenLambda3(state: MutableState<FormField?>, value: FormField?) {
    state.value = value
}

/**
 * Reads the mode flag. visitOutcomeScreenLambda17 uses it to choose between the multi-select and
 * single-pick branches.
 */
private fun visitOutcomeScreenLambda5(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Writes the mode flag held in the state.
 */
private fun visitOutcomeScreenLambda6(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Returns the list of values to show as already chosen.
 */
private fun visitOutcomeScreenLambda8(state: MutableState<List<String>>): List<String> {
    return state.value
}

/**
 * Returns the map held by the state, not a copy. Writes into the returned map change the state's
 * map in place and do not by themselves trigger recomposition.
 */
private fun visitOutcomeScreenLambda12(
    state: MutableState<MutableMap<String, String>>,
): MutableMap<String, String> {
    return state.value
}

/**
 * Returns the multi-select map held by the state, with the same in-place behaviour as
 * visitOutcomeScreenLambda12.
 */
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
    // Title, options, mode and preselection are read from the states at composition. The Done
    // callback reads the states again when it runs, so it acts on whatever field is chosen at that
    // moment.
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

        // Remembered with only function as its key. The state holders are not keys, but they are
        // read through the getters each time the callback runs, so their current values are always
        // used. The branch follows state1, not the field's dataType.
        val onDone: (List<String>) -> Unit =
            remember(function) {
                { selected ->
                    if (visitOutcomeScreenLambda5(state1)) {
                        // If no field is chosen, the selection is stored under the key "".
                        visitOutcomeScreenLambda15(state3)[visitOutcomeScreenLambda2(state)?.apiName
                            ?: ""] = selected

                        // JSONArray built from the selected list, so [A, B] becomes a JSON array
                        // of "A" and "B" that is stored as the field's value and reported.
                        val selectedArray = JSONArray(selected)

                        // The array is written straight into the FormField before function is
                        // told, so both the field and the caller end up with the same array.
                        visitOutcomeScreenLambda2(state)?.value = selectedArray

                        function(visitOutcomeScreenLambda2(state)?.apiName ?: "", selectedArray)
                    } else {
                        // A single pick keeps the first item or "" when nothing is chosen. Unlike
                        // the main screen's picker, which reports null, the empty case reports "".
                        val selectedValue = selected.firstOrNull() ?: ""

                        visitOutcomeScreenLambda12(state4)[visitOutcomeScreenLambda2(state)?.apiName
                            ?: ""] = selectedValue

                        visitOutcomeScreenLambda2(state)?.value = selectedValue

                        function(visitOutcomeScreenLambda2(state)?.apiName ?: "", selectedValue)
                    }
                    // Clearing the chosen field closes the checklist once the choice is stored and
                    // reported.
                    visitOutcomeScreenLambda3(state, null)
                }
            }

        // Remembered without keys. Back only clears the chosen field, leaving the maps and the
        // field value unchanged.
        val onDismissRequest: () -> Unit =
            remember {
                {
                    visitOutcomeScreenLambda3(state, null)
                }
            }

        ChecklistScreen(
            title = title,
            options = options,
            isMultiSelect = isMulti,
            preSelected = selectedValues,
            onDone = onDone,
            onBack = onDismissRequest,
        )
    }
}

/**
 * Reports the field's current value, not a new value, through function and the view model, then
 * checks its string form. String templates turn null into "null", so a null value is checked as
 * the text "null" with isErrorText true. Unlike the inline handlers, updateFieldErrorState runs
 * whatever the check returns.
 */
private fun visitOutcomeScreenLambda18TextChanged(
    function: (String?, Any?) -> Unit,
    field: FormField,
    model: VisitOutcomeViewModel,
) {
    function(field.apiName, field.value)
    model.updateFieldValueAndNotify(field.apiName, field.value)
    val isError = VisitOutcomeValidationUtil.validateFieldValue(field, "${field.value}")
    val isErrorText =
        "${field.value}".length > 0
    RouteIQLogger.log(
        0,
        "VisitOutcomeScreen",
        "VO Text Field value changed for field: ${field.apiName}, new value: '${field.value}', isError: $isError, isErrorText: $isErrorText",
    )
    // The error state is written for both outcomes, so a passing value clears an error flag as
    // well as a failing value setting it.
    model.updateFieldErrorState(field.apiName, isError, isErrorText)
}

/**
 * Reports true for the field through function, with no view model call and no validation.
 */
private fun visitOutcomeScreenLambda18CheckedOn(
    function: (String?, Any?) -> Unit,
    field: FormField,
) {
    function(field.apiName, true)
}

/**
 * Reports false for the field through function and does nothing else.
 */
private fun visitOutcomeScreenLambda18CheckedOff(
    function: (String?, Any?) -> Unit,
    field: FormField,
) {
    function(field.apiName, false)
}

/**
 * Clears the field: "" goes to function and to the view model, the save flag is refreshed, and
 * false is then reported for the apiName through function1. This order lets the save flag see the
 * cleared value.
 */
private fun visitOutcomeScreenLambda18ClearedWithModel(
    function: (String?, Any?) -> Unit,
    field: FormField,
    model: VisitOutcomeViewModel,
    function1: (String?, Any?) -> Unit,
) {
    function(field.apiName, "")
    model.updateFieldValueAndNotify(field.apiName, "")
    model.updateSaveEnabled()
    function1(field.apiName, false)
}

/**
 * Reports true for the field through function and does nothing else.
 */
private fun visitOutcomeScreenLambda18SelectedOn(
    function: (String?, Any?) -> Unit,
    field: FormField,
) {
    function(field.apiName, true)
}

/**
 * Reports false for the field through function and does nothing else.
 */
private fun visitOutcomeScreenLambda18SelectedOff(
    function: (String?, Any?) -> Unit,
    field: FormField,
) {
    function(field.apiName, false)
}

/**
 * Runs the same steps in the same order as visitOutcomeScreenLambda18ClearedWithModel.
 */
private fun visitOutcomeScreenLambda18ClearedAll(
    function: (String?, Any?) -> Unit,
    field: FormField,
    model: VisitOutcomeViewModel,
    function1: (String?, Any?) -> Unit,
) {
    function(field.apiName, "")
    model.updateFieldValueAndNotify(field.apiName, "")
    model.updateSaveEnabled()
    function1(field.apiName, false)
}

/**
 * Takes the state holders themselves, not their values, so it reads and writes the caller's picker
 * state directly. It must only be composed while selectedField holds a field.
 */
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
        // The !! throws a NullPointerException if the checklist is composed while no field is
        // selected. The caller must clear the state only by leaving this composable.
        val field = selectedField.value!!
        // Multi-select choices are stored as a JSON array, single picks as a plain string
        val onDone = remember(onFormChanged) {
            { chosen: List<String> ->
                if (isMultiSelect.value) {
                    // The Done callback reads selectedField again when it runs, so it must run
                    // while a field is still selected. The map is written in place, and the final
                    // null assignment is what triggers recomposition.
                    multiSelections.value[selectedField.value!!.apiName] = chosen
                    val joinedValue = JSONArray(chosen)
                    selectedField.value!!.value = joinedValue
                    onFormChanged(selectedField.value!!.apiName, joinedValue)
                } else {
                    // orEmpty turns an empty choice into "". That string is stored in the picklist
                    // map, written to the field and reported.
                    val selectedValue = chosen.firstOrNull().orEmpty()
                    picklistSelections.value[selectedField.value!!.apiName] = selectedValue
                    selectedField.value!!.value = selectedValue
                    onFormChanged(selectedField.value!!.apiName, selectedValue)
                }
                // Clearing the selected field closes the checklist after the value is stored.
                selectedField.value = null
            }
        }
        // Remembered without keys. Back only clears the selected field, leaving the maps and the
        // field value unchanged.
        val onBack = remember { { selectedField.value = null } }
        // Options are read from the state again at composition, along with the mode flag and the
        // preselected list.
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

/**
 * Opens the checklist in single-pick mode for the field. A non-blank value becomes the only
 * preselection, so "Red" gives [Red], while a blank or whitespace value gives an empty list.
 */
private fun selectSingleOption(
    field: FormField,
    value: String,
    selectedField: MutableState<FormField?>,
    isMultiSelect: MutableState<Boolean>,
    preSelected: MutableState<List<String>>
) {
    selectedField.value = field
    isMultiSelect.value = false
    // The value is not trimmed, so " Red " is preselected as it is.
    preSelected.value = if (value.isNotBlank()) listOf(value) else emptyList()
}
/**
 * Opens the checklist in multi-select mode, passing the given list through unchanged as the
 * preselection.
 */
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

/**
 * Seeds the two maps in place from the fields' current values. VisitOutcomeScreen calls it on
 * every composition with its remembered maps. Only PICKLIST and MULTISELECTPICKLIST keys are
 * written. Entries for other apiNames are left as they are.
 */
fun initializePicklistAndMultiSelections(
    formFields: List<FormField>,
    picklistSelections: MutableMap<String, String>,
    multiSelections: MutableMap<String, List<String>>
) {
    formFields.forEach { field ->
        when (field.dataType) {
            // Picklist entries are always overwritten: a String value is stored as it is, and null
            // or any other type stores "".
            DataType.PICKLIST -> {
                val value = field.value as? String ?: ""
                picklistSelections[field.apiName] = value
            }
            // Multi-select entries are parsed only from a String, so "A, B ,C" gives [A, B, C]. A
            // blank string, null, JSONArray or List gives an empty list here. The screen's own
            // first pass over the fields then fills in JSONArray and List values.
            DataType.MULTISELECTPICKLIST -> {
                val valueStr = field.value as? String ?: ""
                // The entries are split on commas and trimmed without filtering, so "A,,B" gives
                // A, an empty entry and B.
                val list = if (valueStr.isNotBlank()) valueStr.split(",").map { it.trim() } else emptyList()
                multiSelections[field.apiName] = list
                RouteIQLogger.log(0, "VisitOutcomeScreen", "Initializing multiSelections for field ${field.apiName} with value: $list")
            }
            else -> {}
        }
    }
}
