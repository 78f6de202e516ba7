/*
 * Shows a full-width row with a stored date-time string, formatted by
 * DateTimeUtil.formattedDateTimTextForVO. It has the same layout and tap handling as FormDateRow.
 * A calendar icon hints at picking a value while the field is empty and editable. A tap first
 * clears focus and then calls onClick. Passing isEditable = false turns off taps and hides the
 * icon.
 */
package com.zoho.riq.routes.visitOutcome.rowViews

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zoho.riq.R
import com.zoho.riq.util.DateTimeUtil

@Composable
fun FormDateTimeRow(
    dateTimeText: String,
    onClick: () -> Unit,
    isEditable: Boolean = true,
    onClear: (() -> Unit)? = null
) {
    // The focus manager is read from the composition here, so the click lambda below can use it
    // later.
    val focusManager = LocalFocusManager.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(isEditable) {
                // Clearing focus first means no field in the form keeps focus while onClick runs.
                focusManager.clearFocus()
                onClick()
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The text is kept to one line and ellipsized at the end, so a long value cannot grow the
        // row. The 35dp minimum height keeps the row at least that tall.
        Text(
            modifier = Modifier
                .padding(start = 10.dp)
                .defaultMinSize(minHeight = 35.dp),
            text = DateTimeUtil.formattedDateTimTextForVO(dateTimeText),
            style = MaterialTheme.typography.body1.copy(fontSize = 14.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // The picker hint appears only for an empty, editable field. A row that already has a
        // value, or one marked not editable, shows just the text.
        if (isEditable && dateTimeText.isEmpty())
        { Icon(
            painter = painterResource(id = R.drawable.riq_calender_icon),
            contentDescription = "Pick date/time",
            modifier = Modifier.padding(end = 5.dp, bottom = 7.dp),
            tint = colorResource(id = R.color.riqGrey)
        )}
    }
}
