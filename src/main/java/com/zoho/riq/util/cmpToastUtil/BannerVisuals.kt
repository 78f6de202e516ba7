package com.zoho.riq.util.cmpToastUtil

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The visual anatomy of a banner */
data class BannerVisuals(
    val backgroundColor: Color,
    val contentColor: Color,
    val borderColor: Color,
    val leadingIcon: (@Composable () -> Unit)? = null,
    val trailingIcon: (@Composable () -> Unit)? = null,
    val outerPadding: PaddingValues = PaddingValues(0.dp),
    val cornerRadius: Dp = 0.dp,
    val textAlign: TextAlign = TextAlign.Center
)
