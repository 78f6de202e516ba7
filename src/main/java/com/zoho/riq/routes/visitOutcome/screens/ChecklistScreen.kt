/*
 * ChecklistScreen holds the in-progress pick in a ChecklistController that is remembered per
 * options, mode and preselection, so a change to any of these starts a fresh controller and drops
 * unsaved taps. Rows read controller.isSelected and call toggle, the single-pick "-None-" row
 * calls clear, and Done hands controller.selectedValues to onDone. FullScreenFormPickerContent
 * only renames the arguments and passes them through.
 */
package com.zoho.riq.routes.visitOutcome.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zoho.riq.R
import com.zoho.riq.util.RIQStringsConstants

/**
 * Full-screen list to pick one value (picklist) or several (multi-select picklist) of a visit
 * outcome field. Nothing is reported until Done; Back leaves without a change.
 */
@Composable
fun ChecklistScreen(
    title: String,
    options: List<String>,
    isMultiSelect: Boolean,
    preSelected: List<String>,
    onDone: (List<String>) -> Unit,
    onBack: () -> Unit
) {
    // Keyed on all three inputs; the callbacks are not keys, so a new onDone or onBack keeps the
    // current selection.
    val controller = remember(options, isMultiSelect, preSelected) {
        ChecklistController(isMultiSelect, preSelected)
    }
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Box(modifier = Modifier.fillMaxWidth().height(56.dp)) {
            Text(
                text = RIQStringsConstants.instance.BACK,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp)
                    .clickable { onBack() },
                color = Color(0xFF007AFF),
                fontSize = 17.sp
            )
            // The 80dp side padding keeps a long title clear of the Back label; it stays on one
            // line and ends with an ellipsis.
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center).padding(horizontal = 80.dp),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        HorizontalDivider(thickness = 1.dp, color = Color(0xFFE5E5EA))

        // weight(1f) gives the list all the height between the header and the button bar, which
        // keeps Done pinned to the bottom however many options there are.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // A single pick can only be emptied through the "-None-" row.
            if (!controller.isMulti()) {
                item {
                    // The "-None-" row shows as checked whenever nothing is selected, including
                    // when the screen opens with an empty preselection.
                    ChecklistRow("-${RIQStringsConstants.instance.NONE}-", controller.selectedValues.isEmpty()) {
                        controller.clear()
                    }
                }
            }
            // Each option's check mark follows the controller, so a tap shows up on the next
            // recomposition.
            items(options) { option ->
                ChecklistRow(option, controller.isSelected(option)) {
                    controller.toggle(option)
                }
            }
        }

        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // The selection is read at click time, so Done reports the last toggles; Back never
            // reads it.
            Button(
                onClick = { onDone(controller.selectedValues) },
                modifier = Modifier.fillMaxWidth(0.7f).height(48.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.riqBlueHighlight)
                )
            ) {
                Text(
                    text = RIQStringsConstants.instance.DONE,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * The whole row is the tap target, not only the label. The check icon is drawn only when the row
 * is selected and has no content description. A divider follows every row, the last one included.
 */
@Composable
private fun ChecklistRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = Color.Black,
            fontSize = 15.sp
        )
        if (selected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                tint = Color(0xFF007AFF),
                modifier = Modifier.size(20.dp)
            )
        }
    }
    HorizontalDivider(thickness = 1.dp, color = Color(0xFFF0F0F0))
}

/**
 * The visit outcome form's picker for picklist fields: the same checklist, with the form's own
 * argument names.
 */
@Composable
fun FullScreenFormPickerContent(
    title: String,
    items: List<String>,
    isMultiSelect: Boolean,
    initiallySelected: List<String>,
    onItemsSelected: (List<String>) -> Unit,
    onBack: () -> Unit
) {
    // Argument names map one to one: items to options, initiallySelected to preSelected,
    // onItemsSelected to onDone.
    ChecklistScreen(
        title = title,
        options = items,
        isMultiSelect = isMultiSelect,
        preSelected = initiallySelected,
        onDone = onItemsSelected,
        onBack = onBack
    )
}
