/*
 * Shows a full-width row with a stored date string, formatted by
 * DateTimeUtil.formatDateStringForVO, on one ellipsized line. A grey calendar icon appears only
 * while the value is empty and the row is editable. A tap clears focus and then calls onClick;
 * when isEditable is false the row takes no taps.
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
fun FormDateRow(dateText: String, onClick: () -> Unit,isEditable:Boolean=true) {
    val focusManager = LocalFocusManager.current
    // SpaceBetween with Top alignment puts the text at the start and the icon at the far end, both
    // aligned to the row's top.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(isEditable) {
                // Focus is cleared before onClick so any focused field in the form gives it up
                // before the caller reacts.
                focusManager.clearFocus()
                onClick()
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The 35dp minimum height keeps the row at least that tall, even if the formatted text is
        // short or blank.
        Text(
            modifier = Modifier
                .padding(start = 10.dp)
                .defaultMinSize(minHeight = 35.dp),
            text = DateTimeUtil.formatDateStringForVO(dateText),
            style = MaterialTheme.typography.body1.copy(fontSize = 14.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // The icon shows only when both hold. For example, an empty value on an editable row shows
        // it, while any non-empty value or isEditable = false hides it.
        if (isEditable && dateText.isEmpty())
        { Icon(
            painter = painterResource(id = R.drawable.riq_calender_icon),
            contentDescription = "Pick date",
            modifier = Modifier.padding(end = 5.dp, bottom = 7.dp),
            tint = colorResource(id = R.color.riqGrey)
        )}
    }
}
