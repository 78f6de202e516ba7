/*
 * Builds the add/edit stop sheet in Compose. AddEditStopScreen draws every section from
 * AddEditStopUiState and hands each edit to AddEditStopViewModel or to its callbacks; of its own
 * it keeps just three flags for which date-time picker is open. Date and time editing goes through
 * StopDateTimePicker. It turns the view model's fields into an ISO string with toIsoOrNull, and
 * the screen turns each picked LocalDateTime back into fields with a zero-based month. Duration
 * editing uses AdvancedDurationPicker, whose wheels are platform NumberPickers hosted by
 * DurationWheel.
 */
package com.zoho.riq.routes.view

import android.view.ViewTreeObserver
import android.widget.NumberPicker
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.zoho.riq.R
import com.zoho.riq.routes.ViewModel.AddEditStopDateTimeFields
import com.zoho.riq.routes.ViewModel.AddEditStopViewModel
import com.zoho.riq.routes.view.state.AddEditStopUiState
import com.zoho.riq.routes.visitOutcome.util.SingleDateTimeBottomSheet
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.toastutil.ToastUtil

import java.time.LocalDateTime

/**
 * Shared by LabelCell, the stop-name field and the stop title, so all three use one regular face.
 */
internal val fontFamilyRegular = FontFamily(Font(R.font.riq_roboto_regular))

/**
 * Right-aligned grey label of a form row; the value sits to its right.
 */
@Composable
internal fun LabelCell(label: String) {
    // With one line inside FormCellRow's 130 dp band, a long label is cut off instead of making
    // the row taller.
    Text(
        text = label,
        modifier = Modifier.fillMaxWidth().padding(10.dp),
        color = colorResource(id = R.color.riqGreyDarkText),
        fontSize = 15.sp,
        fontFamily = fontFamilyRegular,
        textAlign = TextAlign.End,
        maxLines = 1
    )
}

/**
 * A form row: the label lambda in a fixed-width band, the value filling the rest.
 */
@Composable
internal fun FormCellRow(
    label: @Composable () -> Unit,
    value: @Composable () -> Unit
) {
    // The 48 dp minimum keeps short rows tappable, while a taller value such as the stepper can
    // still grow the row.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed band means the values of every row start at the same x, whatever the label
        // length.
        Box(modifier = Modifier.width(130.dp)) { label() }
        // weight(1f) gives the value all the width that the band leaves.
        Box(modifier = Modifier.weight(1f).padding(start = 8.dp, end = 12.dp)) { value() }
    }
    // Each row draws its own divider, so stacked rows need none between them.
    HorizontalDivider(thickness = 1.dp, color = Color(0xFFE5E5EA))
}

/**
 * Text field for the stop name. Focus is dropped when the keyboard closes, so the cursor does not
 * stay in a field the user has left.
 */
@Composable
internal fun StopNameValueCell(value: String, onValueChange: (String) -> Unit) {
    val view = LocalView.current
    val focusManager = LocalFocusManager.current
    // Keyed on view. If the host view changes, the effect restarts with a new listener and
    // wasImeVisible back to false.
    DisposableEffect(view) {
        // Starting false means a first layout with the keyboard already hidden clears nothing.
        var wasImeVisible = false
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // Missing root insets count as keyboard hidden.
            val isImeVisible = ViewCompat.getRootWindowInsets(view)
                ?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
            // Only a change from shown to hidden clears focus. For example, layouts with the
            // keyboard up record true, and the next layout after it closes sees was=true and
            // now=false, so focus clears once; later hidden layouts see was=false and do nothing.
            if (wasImeVisible && !isImeVisible) focusManager.clearFocus()
            wasImeVisible = isImeVisible
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // DisposableEffect must end with a DisposableEffectResult; this object gets the view and
        // listener for when the effect leaves the composition.
        StopNameValueCellDisposable(view, listener)
    }
    // The text shown is always the caller's value, so each edit appears only after
    // onStopNameChanged updates state.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        singleLine = true,
        textStyle = androidx.compose.ui.text.TextStyle(fontSize = 15.sp, fontFamily = fontFamilyRegular)
    )
}

/**
 * Returns null when any part is missing, so the picker opens with no preset. Otherwise it returns
 * LocalDateTime's ISO form, which drops the seconds when they are zero. Fields that do not form a
 * real date make LocalDateTime.of throw.
 */
private fun AddEditStopDateTimeFields.toIsoOrNull(): String? {
    if (year == null || month == null || day == null || hour == null || minute == null) return null
    // Calendar months are zero-based in the fields, LocalDateTime months one-based.
    return LocalDateTime.of(year, month + 1, day, hour, minute).toString()
}

/**
 * Day, hour and minute wheels for a flexible duration beyond the presets.
 */
@Composable
private fun AdvancedDurationPicker(uiState: AddEditStopUiState, viewModel: AddEditStopViewModel) {
    // A back press or an outside tap calls the same handler as Cancel.
    Dialog(onDismissRequest = { viewModel.onDurationPickerDismiss() }) {
        Surface(shape = RoundedCornerShape(16.dp), color = Color.White) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = RIQStringsConstants.instance.DURATION,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                Row(horizontalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxWidth()) {
                    // Each wheel reports an index, not a value. The day and minute indexes point
                    // into option lists kept in state.
                    DurationWheel(RIQStringsConstants.instance.DAYS, uiState.dayPickerOptions, uiState.dayPickerSelectedIndex, uiState.durationPickerRenderTick) {
                        viewModel.onDayPickerChanged(it)
                    }
                    // The list is 0 to 23, so the reported index is the hour itself; index 7 means
                    // 7.
                    DurationWheel(RIQStringsConstants.instance.HOURS, (0..23).map { it.toString() }, uiState.hourPickerValue, uiState.durationPickerRenderTick) {
                        viewModel.onHourPickerChanged(it)
                    }
                    DurationWheel(RIQStringsConstants.instance.MINS, uiState.minPickerOptions, uiState.minPickerSelectedIndex, uiState.durationPickerRenderTick) {
                        viewModel.onMinPickerChanged(it)
                    }
                }
                Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth()) {
                    TextButton(onClick = { viewModel.onDurationPickerDismiss() }) {
                        Text(RIQStringsConstants.instance.CANCEL, color = Color.Gray)
                    }
                    // Done and Cancel are the only buttons, and each leaves the decision to the
                    // view model.
                    TextButton(onClick = { viewModel.onDurationPickerConfirm() }) {
                        Text(RIQStringsConstants.instance.DONE, color = colorResource(id = R.color.riqBlueHighlight))
                    }
                }
            }
        }
    }
}

/**
 * Hosts a NumberPicker for one list of options; selectedIndex and the index passed to onChange are
 * positions in options.
 */
@Composable
private fun DurationWheel(
    title: String,
    options: List<String>,
    selectedIndex: Int,
    renderTick: Int,
    onChange: (Int) -> Unit
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = title, color = colorResource(id = R.color.riqGreyDarkText), fontSize = 13.sp)
        // factory runs once, while update runs whenever its inputs change. displayedValues is
        // cleared before the range changes, so the picker never pairs a new range with an old list
        // of another length. The listener is set again only after the range and value match the
        // current options. Example: 24 options give a range of 0..23, and a selectedIndex of 30 is
        // shown as 23. An empty list gives 0..0.
        AndroidView(
            factory = { context -> NumberPicker(context) },
            update = { picker ->
                // renderTick is read so the wheel refreshes when the lists grow in place.
                picker.tag = renderTick
                picker.setOnValueChangedListener(null)
                picker.displayedValues = null
                picker.minValue = 0
                picker.maxValue = (options.size - 1).coerceAtLeast(0)
                picker.displayedValues = options.toTypedArray()
                picker.value = selectedIndex.coerceIn(0, picker.maxValue)
                picker.setOnValueChangedListener { _, _, newVal -> onChange(newVal) }
            }
        )
    }
}

/**
 * The add/edit stop sheet: the stop, its name, and its appointment timing for the route type.
 */
@Composable
internal fun AddEditStopScreen(
    viewModel: AddEditStopViewModel,
    uiState: AddEditStopUiState,
    isOriginSheet: Boolean,
    autoOpenStartTimePicker: Boolean,
    autoOpenOnTimeTab: Boolean,
    onClose: () -> Unit,
    onStopClick: () -> Unit,
    onStopSubtitleClick: () -> Unit
) {
    // Starting from autoOpenStartTimePicker lets the start picker be open on the first frame.
    // remember keeps all three flags across recompositions.
    var showStartPicker by remember { mutableStateOf(autoOpenStartTimePicker) }
    var showEndPicker by remember { mutableStateOf(false) }
    var showRouteStartPicker by remember { mutableStateOf(false) }
    val blue = colorResource(id = R.color.riqBlueHighlight)

    // A fixed header with Cancel, title and Save, then a divider, an optional spinner and the
    // scrolling body. The pickers are composed after this column.
    Column(modifier = Modifier.fillMaxWidth().background(Color.White)) {
        Box(modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp)) {
            TextButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterStart)) {
                Text(RIQStringsConstants.instance.CANCEL, color = blue, fontSize = 16.sp)
            }
            // 90 dp on each side keeps the title clear of both buttons; longer titles end in an
            // ellipsis.
            Text(
                text = uiState.toolbarTitle,
                modifier = Modifier.align(Alignment.Center).padding(horizontal = 90.dp),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Stays tappable while disabled-looking, so the view model can say why it won't save.
            TextButton(
                onClick = { viewModel.onSaveClicked() },
                enabled = !uiState.progressVisible,
                modifier = Modifier.align(Alignment.CenterEnd)
            ) {
                // The colour follows isSaveEnabled, while the button's enabled state follows
                // progressVisible alone.
                Text(
                    text = uiState.ctaText,
                    color = if (uiState.isSaveEnabled) blue else colorResource(id = R.color.riqBlueCTADisableColor),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        HorizontalDivider(thickness = 1.dp, color = Color(0xFFE5E5EA))
        // The same flag disables Save, so a second save cannot start while one is running.
        if (uiState.progressVisible) {
            Box(modifier = Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = blue, modifier = Modifier.size(28.dp))
            }
        }

        // Only this part scrolls; the header stays in place.
        Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            uiState.descriptionBannerText?.let {
                Text(text = it, modifier = Modifier.padding(12.dp), fontSize = 13.sp, color = colorResource(id = R.color.riqGreyDarkText))
            }

            // Stop: tapping it opens the stop search.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onStopClick() }.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // With no record, a grey placeholder is shown instead.
                    Text(
                        text = uiState.recordName ?: RIQStringsConstants.instance.SELECT_STOP,
                        fontSize = 17.sp,
                        fontFamily = fontFamilyRegular,
                        color = if (uiState.recordName == null) Color.Gray else Color.Black,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The override wins over the module name, and a blank result hides the line.
                    val subtitle = uiState.stopSubtitleOverride ?: uiState.moduleName
                    if (!subtitle.isNullOrBlank()) {
                        // The line is blue only when coordinateSubtitleKind is set and it is not
                        // styled as the module name. It is tappable whenever a kind is set. So a
                        // kind with module-name styling gives grey text that still opens
                        // onStopSubtitleClick.
                        Text(
                            text = subtitle,
                            fontSize = 13.sp,
                            color = if (uiState.stopSubtitleStyledAsModuleName || uiState.coordinateSubtitleKind == null) {
                                colorResource(id = R.color.riqGreyDarkText)
                            } else {
                                blue
                            },
                            modifier = if (uiState.coordinateSubtitleKind != null) {
                                Modifier.clickable { onStopSubtitleClick() }
                            } else {
                                Modifier
                            }
                        )
                    }
                }
                // While details load, the spinner takes the info icon's place.
                if (uiState.isRecordDetailsLoading) {
                    CircularProgressIndicator(color = blue, modifier = Modifier.size(22.dp))
                } else if (uiState.showInfoIcon) {
                    Icon(
                        imageVector = Icons.Filled.Info,
                        contentDescription = null,
                        tint = blue,
                        modifier = Modifier.size(24.dp).clickable { viewModel.onInfoIconClicked() }
                    )
                }
            }
            HorizontalDivider(thickness = 1.dp, color = Color(0xFFE5E5EA))

            if (uiState.showStopNameCard) {
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(text = uiState.stopNameLabel, fontSize = 14.sp, color = colorResource(id = R.color.riqGreyDarkText))
                    StopNameValueCell(uiState.stopNameValue) { viewModel.onStopNameChanged(it) }
                    uiState.stopNameInstructionText?.let {
                        Text(text = it, fontSize = 12.sp, color = Color.Gray)
                    }
                }
                HorizontalDivider(thickness = 1.dp, color = Color(0xFFE5E5EA))
            }

            if (uiState.showRouteStartTimeCard) {
                // Tapping the time only sets showRouteStartPicker; the picker is drawn after the
                // main column.
                FormCellRow(ComposableSingletonsAddEditStopComposable.lambda2056167338) {
                    Text(
                        text = uiState.routeStartTimeText,
                        fontSize = 15.sp,
                        color = blue,
                        modifier = Modifier.fillMaxWidth().clickable { showRouteStartPicker = true }
                    )
                }
            }

            if (uiState.shouldShowAppointmentDurationToggle) {
                FormCellRow(ComposableSingletonsAddEditStopComposable.lambda977395369) {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                        // The switch shows state only and moves once the view model changes
                        // isAppointmentDurationEnabled.
                        Switch(
                            checked = uiState.isAppointmentDurationEnabled,
                            onCheckedChange = { viewModel.onAppointmentDurationToggle(it) }
                        )
                    }
                }
            }

            if (uiState.showFlexibleStepper) {
                FormCellRow(ComposableSingletonsAddEditStopComposable.lambda30055122) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A disabled StepButton ignores taps, so the view model decides the bounds
                        // through isMinusEnabled and isPlusEnabled.
                        StepButton("−", uiState.isMinusEnabled) { viewModel.onMinusClicked() }
                        // Numbers in blue, units in grey; a tap opens the day/hour/minute wheels.
                        Text(
                            text = buildAnnotatedString {
                                // Each part is a text and an is-number flag, joined by spaces. For
                                // example, ("2", true) and ("h", false) render as "2 h" with a 17
                                // sp blue 2.
                                uiState.durationParts.forEachIndexed { i, (part, isNumber) ->
                                    if (i > 0) append(" ")
                                    withStyle(
                                        if (isNumber) SpanStyle(color = blue, fontSize = 17.sp)
                                        else SpanStyle(color = Color.Gray, fontSize = 14.sp)
                                    ) { append(part) }
                                }
                            },
                            textAlign = TextAlign.Center,
                            modifier = Modifier.weight(1f).clickable { viewModel.onDurationMoreClicked() }
                        )
                        StepButton("+", uiState.isPlusEnabled) { viewModel.onPlusClicked() }
                    }
                }
            }

            // Start and end rows appear or hide together under one flag.
            if (uiState.showScheduledTimes) {
                // For the origin, the appointment start is also the route start.
                FormCellRow(
                    if (isOriginSheet) ComposableSingletonsAddEditStopComposable.lambda1475046359
                    else ComposableSingletonsAddEditStopComposable.lambda2125890673
                ) {
                    Text(
                        text = uiState.startTimeText,
                        fontSize = 15.sp,
                        color = blue,
                        modifier = Modifier.fillMaxWidth().clickable { showStartPicker = true }
                    )
                }
                FormCellRow(ComposableSingletonsAddEditStopComposable.lambda1913784410) {
                    Text(
                        text = uiState.endTimeText,
                        fontSize = 15.sp,
                        color = blue,
                        modifier = Modifier.fillMaxWidth().clickable { showEndPicker = true }
                    )
                }
            }

            // listOfNotNull drops missing notes; when both exist, the meeting note comes first.
            listOfNotNull(uiState.meetingTimingNoteText, uiState.waypointTimingNote).forEach {
                Text(text = it, modifier = Modifier.padding(16.dp), fontSize = 13.sp, color = colorResource(id = R.color.riqGreyDarkText))
            }
        }
    }

    // Unlike the date pickers, this dialog is opened and closed through state from the view model.
    if (uiState.showAdvancedDurationPicker) {
        AdvancedDurationPicker(uiState, viewModel)
    }
    if (showStartPicker) {
        // Only the start picker may open on tab 1. The month is stored zero-based, so a picked
        // monthValue of 3 is passed as 2, which toIsoOrNull turns back into 3. The lambda returns
        // null, so the sheet always closes after a pick.
        StopDateTimePicker(viewModel.currentStartFields(), if (autoOpenOnTimeTab) 1 else 0, { showStartPicker = false }) {
            viewModel.onStartTimePicked(it.year, it.monthValue - 1, it.dayOfMonth, it.hour, it.minute)
            null
        }
    }
    if (showEndPicker) {
        StopDateTimePicker(viewModel.currentEndFields(), 0, { showEndPicker = false }) {
            // The lambda returns onEndTimePicked's result, so a non-null message is toasted and
            // the picker stays open.
            viewModel.onEndTimePicked(it.year, it.monthValue - 1, it.dayOfMonth, it.hour, it.minute)
        }
    }
    if (showRouteStartPicker) {
        StopDateTimePicker(viewModel.currentRouteStartTimeFields(), 0, { showRouteStartPicker = false }) {
            // Returning null means a picked route start always closes the sheet.
            viewModel.onRouteStartTimePicked(it.year, it.monthValue - 1, it.dayOfMonth, it.hour, it.minute)
            null
        }
    }
}

/**
 * Date and time picker for one of the sheet's times. [onPicked] returns an error to show, in
 * which case the picker stays open.
 */
@Composable
private fun StopDateTimePicker(
    fields: AddEditStopDateTimeFields,
    initialTabIndex: Int,
    onClose: () -> Unit,
    onPicked: (LocalDateTime) -> String?
) {
    // The clear button is hidden, and onClear still only closes. A failed pick shows its error as
    // a toast and leaves the sheet open.
    SingleDateTimeBottomSheet(
        initialDateTime = fields.toIsoOrNull(),
        showClearButton = false,
        initialTabIndex = initialTabIndex,
        onSet = {
            val error = onPicked(it)
            if (error != null) ToastUtil.displayFailureMessage(error) else onClose()
        },
        onCancel = onClose,
        onClear = onClose
    )
}

@Composable
private fun StepButton(symbol: String, enabled: Boolean, onClick: () -> Unit) {
    // A 32 dp circle that uses the disabled colour when enabled is false; clickable(enabled) then
    // ignores taps.
    Box(
        modifier = Modifier
            .size(32.dp)
            .background(
                if (enabled) colorResource(id = R.color.riqBlueHighlight) else colorResource(id = R.color.riqBlueCTADisableColor),
                CircleShape
            )
            .clickable(enabled = enabled) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(text = symbol, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
