/*
 * Draws one module name at a lazy list index as a rounded, tappable chip, and a tap passes the
 * chip text to the supplied callback.
 */
package com.zoho.riq.search.globalSearch.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.zoho.riq.R

class ModuleChipItem(
    private val items: List<String>,
    private val onChipClick: (String) -> Unit
) : (@Composable (LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val chip = items[index]
        // Clip comes before background and clickable, so the fill and the touch feedback both
        // follow the pill shape. RoundedCornerShape(50) means 50 percent corners, which gives
        // fully rounded ends. Padding comes last, so it lies inside the coloured, tappable area.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(colorResource(R.color.riqGreyLow))
                .clickable(onClick = remember(onChipClick, chip) { ChipClickAction(onChipClick, chip) })
                .padding(horizontal = 14.dp, vertical = 8.dp)
        ) {
            Text(
                text = chip,
                color = colorResource(R.color.riqBlueHighlight)
            )
        }
    }
}
