/*
 * Draws one tappable form row that shows either a chosen value or placeholder text, with a
 * trailing arrow. The `editable` flag drives both whether taps reach `onClick` and whether the
 * arrow appears, so a read-only row looks and behaves inert. The caller supplies the text and
 * decides when it counts as a placeholder.
 */
package com.zoho.riq.routes.visitOutcome.rowViews

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zoho.riq.util.RouteIQLogger

@Composable
fun FormPickerRow(
    valueText: String,
    isPlaceholder: Boolean,
    onClick: () -> Unit,
    modifier: Modifier=Modifier,
    editable:Boolean){

    Surface(
        modifier = modifier.fillMaxWidth().clickable(onClick =  { onClick() }, enabled = editable),
        color = Color.Transparent
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp , vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Text(
                text = valueText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                color = if (isPlaceholder) Color(0xFF8E8E93) else Color.Black,
                modifier = Modifier.weight(1f).padding(start = 10.dp, end = 8.dp),
                maxLines = Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis
            )
            // This runs on every recomposition of the row, not only when the value changes.
            RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "FormPickerRow - editable: ${editable} , valueText: '${valueText}'")
            // The arrow hints that the row opens a picker, so it is shown only when the tap will
            // actually do something.
            if (editable) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "Open",
                    tint = Color(0xFFBDBDBD),
                    modifier = Modifier.size(22.dp)
                )
            }

        }
    }

}
