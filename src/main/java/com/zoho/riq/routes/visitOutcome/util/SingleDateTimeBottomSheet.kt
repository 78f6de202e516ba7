/*
 * Shows a date or date-and-time picker in a dialog and hands the chosen value back as a
 * LocalDateTime through onSet. An optional input string is parsed by parseDateTimeOrNull, falling
 * back to the current time, and seeds one shared date picker state and one time picker state. In
 * date-only mode a single calendar is shown and Set returns midnight of the picked day. Otherwise
 * Date and Time tabs stay composed together, with hideWhenInactive collapsing the hidden one, and
 * Set merges both pickers. The UTC millis helpers convert between LocalDate and the date picker's
 * millis values.
 */
package com.zoho.riq.routes.visitOutcome.util

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/**
 * Accent colour for headers, the selected day, the tab indicator, the clock selector and the Set
 * label.
 */
private val RiqBlue = Color(0xFF2D8EFF)

/**
 * Softer tint used for the clock dial, unselected time fields, the selected AM/PM box and range
 * days.
 */
private val RiqLightBlue = Color(0xFFE6F0FF)

/**
 * Returns UTC midnight of this date as epoch millis, the same form the date picker stores. Using
 * UTC rather than the device zone keeps the day number stable in both directions with
 * datePickerMillisToLocalDate, whatever zone the phone is in.
 */
fun LocalDate.toDatePickerMillis(): Long {
    return atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
}

/**
 * Reads epoch millis as a UTC calendar day, the inverse of toDatePickerMillis. Any time of day
 * inside the UTC day is dropped: 90,000,000 ms (one day and one hour) gives the day after the
 * epoch day.
 */
fun datePickerMillisToLocalDate(millis: Long): LocalDate {
    return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
}

/**
 * Formats as a 12-hour clock with a two-digit hour and an AM/PM marker, so 14:05 becomes "02:05
 * PM" in an English locale. The marker comes from the default locale.
 */
fun LocalDateTime.toTimeString(): String {
    return format(DateTimeFormatter.ofPattern("hh:mm a"))
}
/**
 * Turns a stored date/time string into a LocalDateTime, or null when the input is null, blank or
 * matches none of the accepted forms. Forms are tried in order and the first success wins: ISO
 * local date-time, ISO date-time with an offset, a bare ISO date, then four space-separated
 * patterns with 24-hour HH:mm time. Every failure is swallowed by runCatching, so this never
 * throws for bad text.
 */
fun parseDateTimeOrNull(value: String?): LocalDateTime? {
    if (value.isNullOrBlank()) return null

    // Trimming lets values with stray leading or trailing spaces still match the strict parsers
    // below.
    val normalizedValue = value.trim()
    // The user's configured zone, not the device zone, decides the wall-clock time for offset
    // strings and bare dates. It is looked up even when the first parse succeeds.
    val zoneId = DateTimeUtil.getUserTimeZone().toZoneId()

    // An ISO value without an offset is taken as wall-clock time as it stands, with no zone shift.
    return runCatching { LocalDateTime.parse(normalizedValue) }.getOrNull()
        ?: runCatching {
            // A value carrying an offset is moved to the same instant in the user zone. For
            // example, a time at +00:00 becomes 5 h 30 min later on the clock for a +05:30 user
            // zone, which can also change the date.
            OffsetDateTime.parse(normalizedValue)
                .atZoneSameInstant(zoneId)
                .toLocalDateTime()
        }.getOrNull()
        ?: runCatching {
            // A date with no time becomes midnight in the user zone. Since no zone change happens
            // here, the result is simply that date at 00:00.
            LocalDate.parse(normalizedValue)
                .atStartOfDay(zoneId)
                .toLocalDateTime()
        }.getOrNull()
        ?: listOf(
            "yyyy-MM-dd HH:mm",
            "dd-MM-yyyy HH:mm",
            "dd/MM/yyyy HH:mm",
            "yyyy/MM/dd HH:mm",
        ).map(DateTimeFormatter::ofPattern)
            .asSequence()
            .mapNotNull { formatter -> runCatching { LocalDateTime.parse(normalizedValue, formatter) }.getOrNull() }
            .firstOrNull()
}

// Keeps the content in the composition but lays it out with zero size while inactive
private fun Modifier.hideWhenInactive(active: Boolean): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // When active, the child is placed at its measured size as usual.
        if (active) {
            layout(placeable.width, placeable.height) {
                placeable.place(0, 0)
            }
        } else {
            // When inactive, the child is still measured but reports 0×0 and is never placed, so
            // it takes no room in the parent Column and is not drawn. Its composition, and any
            // picker state held inside it, survives tab switches.
            layout(0, 0) {}
        }
    }

/**
 * Dialog that lets the user pick a date, or a date plus time, and reports the outcome through
 * three callbacks: onSet with the value, onCancel for the Cancel button and outside dismissal, and
 * onClear for the Clear button. None of the buttons close the dialog here, so the caller must stop
 * composing it in response. initialTabIndex picks the starting tab in date-and-time mode and must
 * be 0 (Date) or 1 (Time), because the tab indicator indexes the two-entry tab position list with
 * it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SingleDateTimeBottomSheet(
    showOnlyDatePicker: Boolean = false,
    initialDateTime: String? = null,
    showClearButton: Boolean = true,
    initialTabIndex: Int = 0,
    onSet: (LocalDateTime) -> Unit,
    onCancel: () -> Unit,
    onClear: () -> Unit,
) {
    // Re-parsed only when the input string changes. An absent or unparseable string falls back to
    // the current local time, so the pickers always open on a concrete value.
    val initialParsedDateTime = remember(initialDateTime) {
        parseDateTimeOrNull(initialDateTime) ?: LocalDateTime.now()
    }
    // Remembered without a key, so it keeps its first value across recompositions until Set in tab
    // mode overwrites it. It serves as the date fallback when the date picker has no selection.
    var selectedDateTime by remember {
        mutableStateOf(initialParsedDateTime)
    }
    // Local tab state; the caller is not notified when it changes.
    var selectedTab by remember {
        mutableStateOf(initialTabIndex)
    }

    // Use initialDateTime consistently for both date and time display
    val datePickerState =
        rememberDatePickerState(
            initialSelectedDateMillis = selectedDateTime.toLocalDate().toDatePickerMillis(),
        )

    // These log calls sit in the composable body, so they run on every recomposition, not once per
    // opening.
    RouteIQLogger.log(0, "SingleDateTimeBottomSheet", "DT* Initial DateTime: $initialDateTime, Parsed: $initialParsedDateTime")
    RouteIQLogger.log(0, "SingleDateTimeBottomSheet", "DT* Initial selectedDateTime: $selectedDateTime")

    // The last argument false selects a 12-hour clock with an AM/PM selector. The state still
    // reports the hour as 0–23, which Set relies on. Like the date state, it reads its initial
    // values only on first composition.
    val timePickerState = rememberTimePickerState(selectedDateTime.hour, selectedDateTime.minute, false)

    // Recomputed on each recomposition from the picker's current selection, so the header follows
    // the user's taps. It falls back to the remembered value when the user has deselected
    // everything, which leaves selectedDateMillis null.
    val selectedDate = datePickerState.selectedDateMillis?.let { datePickerMillisToLocalDate(it) } ?: selectedDateTime.toLocalDate()

    // Turning off the platform default width lets the content set its own width instead of the
    // system dialog width.
    Dialog(
        onDismissRequest = onCancel,
        properties =
            DialogProperties(
                usePlatformDefaultWidth = false, // Allow custom width sizing
            ),
    ) {
        Box(
            modifier =
                Modifier
                    .wrapContentHeight() // Allow content to define size
                    .background(Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            Surface(
                modifier =
                    Modifier
                        .wrapContentHeight() // Let content define height
                        .padding(8.dp),
                shape = RoundedCornerShape(16.dp),
                color = Color.White,
                tonalElevation = 8.dp,
            ) {
                Column(
                    modifier =
                        Modifier
                            .padding(bottom = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Date-only mode: a header, one calendar and a button row, with no tabs and no
                    // time picker.
                    if (showOnlyDatePicker) {
                        Box(
                            modifier =
                                Modifier
                                    .background(RiqBlue)
                                    .padding(vertical = 16.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Header text made of the short weekday name, the day of month and the
                            // short month name, all in the default locale, for example "Mon, 7
                            // Jan".
                            val dateText =
                                "${
                                    selectedDate.dayOfWeek.getDisplayName(
                                        TextStyle.SHORT,
                                        Locale.getDefault()
                                    )
                                }, " + "${selectedDate.dayOfMonth} " + "${selectedDate.month.getDisplayName(TextStyle.SHORT, Locale.getDefault())}"

                            Text(
                                text = dateText,
                                fontSize = 26.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color.White,
                                textAlign = TextAlign.Start,
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(start = 20.dp),
                            )
                        }

                        Spacer(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(15.dp),
                        )

                        // The built-in title, headline and input-mode toggle are turned off,
                        // leaving only the calendar grid under the custom header above.
                        DatePicker(
                            state = datePickerState,
                            colors =
                                DatePickerDefaults.colors(
                                    containerColor = Color.White,
                                    titleContentColor = RiqBlue,
                                    weekdayContentColor = RiqBlue,
                                    selectedDayContentColor = Color.White,
                                    selectedDayContainerColor = RiqBlue,
                                    todayContentColor = RiqBlue,
                                    todayDateBorderColor = RiqBlue,
                                    dayInSelectionRangeContentColor = RiqBlue,
                                    dayInSelectionRangeContainerColor = RiqLightBlue,
                                ),
                            title = null,
                            headline = null,
                            showModeToggle = false,
                        )

                        // With Clear shown, SpaceBetween pushes Clear to the left and Cancel/Set
                        // to the right. Without it, End keeps the pair right-aligned.
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .background(Color.White)
                                    .padding(horizontal = 16.dp, vertical = 16.dp),
                            horizontalArrangement = if (showClearButton) Arrangement.SpaceBetween else Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Clear passes nothing back; the caller decides what clearing means.
                            if (showClearButton) {
                                //clear button
                                TextButton(
                                    onClick = onClear,
                                    modifier =
                                        Modifier.padding(
                                            start = 0.dp,
                                        ),
                                ) {
                                    Text(
                                        text = RIQStringsConstants.instance.CLEAR,
                                        fontWeight = FontWeight.Bold,
                                        color = Color.Red,
                                    )
                                }
                            }

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                //cancel
                                TextButton(
                                    onClick = onCancel,
                                ) {
                                    Text(
                                        text = RIQStringsConstants.instance.CANCEL,
                                        fontWeight = FontWeight.Bold,
                                        color = Color.Gray,
                                    )
                                }

                                // Set in date-only mode. If no date is selected, the click does
                                // nothing and the dialog stays open.
                                TextButton(
                                    onClick = {
                                        datePickerState.selectedDateMillis?.let { millis ->
                                            val localDate = datePickerMillisToLocalDate(millis)
                                            // The time is always midnight in this mode, whatever
                                            // time the input string carried.
                                            val result = localDate.atStartOfDay()
                                            RouteIQLogger.log(0, "DT* SingleDateTimeBottomSheet", "Date picked: $localDate, Result DateTime: $result")
                                            // The log runs before onSet here, the reverse of the
                                            // tab-mode Set below.
                                            onSet(result)
                                        }
                                    },
                                ) {
                                    Text(
                                        text = RIQStringsConstants.instance.SET,
                                        fontWeight = FontWeight.Bold,
                                        color = RiqBlue,
                                    )
                                }
                            }
                        }
                    } else {
                        // The indicator is drawn under the tab at selectedTab. The divider is
                        // replaced with an empty slot, so no line appears below the tabs.
                        TabRow(
                            selectedTabIndex = selectedTab,
                            containerColor = Color.White,
                            contentColor = RiqBlue,
                            indicator = { tabPositions ->
                                TabRowDefaults.Indicator(
                                    modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab]),
                                    color = RiqBlue,
                                )
                            },
                            divider = {},
                        ) {
                            // Tab 0 shows the calendar. The label is the shared DATE string with
                            // its first letter capitalised for the default locale.
                            Tab(
                                selected = selectedTab == 0,
                                onClick = { selectedTab = 0 },
                                text = {
                                    Text(
                                        text = RIQStringsConstants.instance.DATE.capitalize(Locale.getDefault()),
                                        color = if (selectedTab == 0) RiqBlue else Color.Gray,
                                        fontWeight = FontWeight.Bold,
                                    )
                                },
                            )
                            // Tab 1 shows the clock picker.
                            Tab(
                                selected = selectedTab == 1,
                                onClick = { selectedTab = 1 },
                                text = {
                                    Text(
                                        text = RIQStringsConstants.instance.TIME.capitalize(Locale.getDefault()),
                                        color = if (selectedTab == 1) RiqBlue else Color.Gray,
                                        fontWeight = FontWeight.Bold,
                                    )
                                },
                            )
                        }

                        // The Date tab content stays composed while the Time tab is showing. It
                        // only loses its size, so the calendar's month position and selection are
                        // kept across switches.
                        Box(
                            modifier = Modifier.hideWhenInactive(selectedTab == 0),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Column(
                                modifier = Modifier.background(Color.White),
                            ) {
                                Box(
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .background(RiqBlue)
                                            .padding(horizontal = 24.dp, vertical = 16.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    // Same header format as in date-only mode, built from the live
                                    // selectedDate.
                                    val dateText =
                                        "${
                                            selectedDate.dayOfWeek.getDisplayName(
                                                TextStyle.SHORT,
                                                Locale.getDefault(),
                                            )
                                        }, " +
                                            "${selectedDate.dayOfMonth} " +
                                            "${
                                                selectedDate.month.getDisplayName(
                                                    TextStyle.SHORT,
                                                    Locale.getDefault(),
                                                )
                                            }"

                                    Text(
                                        text = dateText,
                                        fontSize = 26.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = Color.White,
                                        textAlign = TextAlign.Start,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                                Spacer(
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .height(15.dp),
                                )
                                // Uses the same datePickerState as the date-only branch, so the
                                // selection read by Set and by the header comes from here.
                                DatePicker(
                                    state = datePickerState,
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .background(Color.White)
                                            .padding(top = 8.dp, bottom = 8.dp),
                                    colors =
                                        DatePickerDefaults.colors(
                                            containerColor = Color.White,
                                            titleContentColor = RiqBlue,
                                            weekdayContentColor = RiqBlue,
                                            selectedDayContentColor = Color.White,
                                            selectedDayContainerColor = RiqBlue,
                                            todayContentColor = RiqBlue,
                                            todayDateBorderColor = RiqBlue,
                                            dayInSelectionRangeContentColor = RiqBlue,
                                            dayInSelectionRangeContainerColor = RiqLightBlue,
                                        ),
                                    title = null,
                                    headline = null,
                                    showModeToggle = false,
                                )
                            }
                        }

                        // The Time tab content follows the same rule: it stays composed but
                        // collapses to zero size when Date is selected.
                        Box(
                            modifier = Modifier.hideWhenInactive(selectedTab == 1),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Column(
                                modifier = Modifier.background(Color.White),
                            ) {
                                Box(
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .background(RiqBlue)
                                            .padding(horizontal = 24.dp, vertical = 16.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    // The time tab header is a fixed label and does not show the
                                    // chosen time.
                                    Text(
                                        text = RIQStringsConstants.instance.SET_TIME,
                                        fontSize = 24.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = Color.White,
                                        textAlign = TextAlign.Start,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                                Spacer(
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .height(15.dp),
                                )
                                // The clock has no Set action of its own; its hour and minute are
                                // read only when the tab row's Set is pressed.
                                TimePicker(
                                    state = timePickerState,
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .background(Color.White)
                                            .padding(top = 8.dp, bottom = 8.dp),
                                    colors =
                                        TimePickerDefaults.colors(
                                            clockDialColor = RiqLightBlue,
                                            selectorColor = RiqBlue,
                                            containerColor = Color.White,
                                            periodSelectorSelectedContainerColor = RiqLightBlue,
                                            periodSelectorUnselectedContainerColor = Color.White,
                                            periodSelectorSelectedContentColor = RiqBlue,
                                            periodSelectorUnselectedContentColor = RiqBlue,
                                            timeSelectorSelectedContainerColor = RiqBlue,
                                            timeSelectorUnselectedContainerColor = RiqLightBlue,
                                            timeSelectorSelectedContentColor = Color.White,
                                            timeSelectorUnselectedContentColor = RiqBlue,
                                        ),
                                )
                            }
                        }

                        // The same Clear/Cancel/Set layout as in date-only mode. It sits below
                        // both tabs, so Set works from either tab.
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .background(Color.White)
                                    .padding(horizontal = 16.dp, vertical = 16.dp),
                            horizontalArrangement = if (showClearButton) Arrangement.SpaceBetween else Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            if (showClearButton) {
                                TextButton(
                                    onClick = onClear,
                                    modifier =
                                        Modifier.padding(
                                            start = 0.dp,
                                        ),
                                ) {
                                    Text(
                                        text = RIQStringsConstants.instance.CLEAR,
                                        fontWeight = FontWeight.Bold,
                                        color = Color.Red,
                                    )
                                }
                            }

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                TextButton(
                                    onClick = onCancel,
                                ) {
                                    Text(
                                        text = RIQStringsConstants.instance.CANCEL,
                                        fontWeight = FontWeight.Bold,
                                        color = Color.Gray,
                                    )
                                }

                                // Combines the picked date (or the remembered date if none is
                                // selected) with the clock's hour and minute, with seconds at
                                // zero. For example, a picked day with the clock at 3:30 PM gives
                                // hour 15, minute 30. The result is stored in selectedDateTime
                                // before onSet, so the remembered value matches what was reported
                                // if the dialog stays open. Unlike date-only mode, this always
                                // calls onSet, even with no date selected.
                                TextButton(
                                    onClick = {
                                        // Create final date by combining selected date with selected time from timepicker
                                        val datePart =
                                            datePickerState.selectedDateMillis?.let { millis ->
                                                datePickerMillisToLocalDate(millis)
                                            } ?: selectedDateTime.toLocalDate()
                                        selectedDateTime =
                                            LocalDateTime.of(
                                                datePart,
                                                LocalTime.of(timePickerState.hour, timePickerState.minute),
                                            )
                                        onSet(selectedDateTime)
                                        RouteIQLogger.log(0, "SingleDateTimeBottomSheet", "DT* Time picked : ${timePickerState.hour}:${timePickerState.minute}, Result DateTime: $selectedDateTime")
                                    },
                                ) {
                                    Text(
                                        text = RIQStringsConstants.instance.SET,
                                        fontWeight = FontWeight.Bold,
                                        color = RiqBlue,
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
