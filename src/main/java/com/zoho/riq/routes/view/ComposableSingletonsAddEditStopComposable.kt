/*
 * Holds fixed composable lambdas that draw the column labels for the add/edit stop screen. Five of
 * them pass a string from the shared RIQStringsConstants instance to LabelCell. The other one
 * builds its own two-line, right-aligned Text. Each lambda reads its string when it composes, so a
 * label shows whatever value the singleton holds at that moment.
 */
package com.zoho.riq.routes.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zoho.riq.R
import com.zoho.riq.util.RIQStringsConstants

internal object ComposableSingletonsAddEditStopComposable {
    internal val lambda2056167338: @Composable () -> Unit = {
        LabelCell(
            RIQStringsConstants.getInstance().ROUTE_START_TIME
        )
    }

    internal val lambda2125890673: @Composable () -> Unit = {
        LabelCell(
            RIQStringsConstants.getInstance().START_TIME
        )
    }

    internal val lambda30055122: @Composable () -> Unit = {
        LabelCell(
            RIQStringsConstants.getInstance().DURATION
        )
    }

    internal val lambda1913784410: @Composable () -> Unit = {
        LabelCell(
            RIQStringsConstants.getInstance().END_TIME
        )
    }

    /**
     * Unlike the others, this label sets its own style: full width with 10dp padding, 15sp regular
     * font, dark grey colour and end-aligned text.
     */
    internal val lambda977395369: @Composable () -> Unit = {
        var value: String = RIQStringsConstants.getInstance().APPOINTMENT_DURATION
        value = value.replace(" ", "\n")
        Text(
            text = value,
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            color = colorResource(id = R.color.riqGreyDarkText),
            fontSize = 15.sp,
            fontFamily = fontFamilyRegular,
            textAlign = TextAlign.End,
            maxLines = 2
        )
    }

    internal val lambda1475046359: @Composable () -> Unit = {
        LabelCell(
            RIQStringsConstants.getInstance().ROUTE_START_TIME
        )
    }
}
