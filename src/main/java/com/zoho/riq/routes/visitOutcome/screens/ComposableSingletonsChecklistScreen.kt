/*
 * Holds one reusable composable lambda that, given a RowScope, draws the DONE label in white, 16sp
 * and semibold, for example as content for a button row. Building it once inside an object means
 * callers receive the same instance on every recomposition.
 */
package com.zoho.riq.routes.visitOutcome.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.zoho.riq.util.RIQStringsConstants

object `ComposableSingletons$ChecklistScreenKt` {
    internal val `lambda$_185650362`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        -185650362, false
    ) { row: RowScope, composer: Composer, changed: Int ->

        sourceInformation(composer, "C174@6875L222:ChecklistScreen.kt#u1e62d")

        // Masking changed with 0x11 gives 0x10 when nothing relevant changed; e.g. changed = 0x10
        // yields false, so the Text is drawn only if shouldExecute still requires it, otherwise
        // the group is skipped.
        if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0b1)) {
            if (isTraceInProgress()) traceEventStart(
                -185650362,
                changed,
                -1,
                "com.zoho.riq.routes.visitOutcome.screens.ComposableSingletons\$ChecklistScreenKt.lambda$-185650362.<anonymous> (ChecklistScreen.kt:174)"
            )

            Text(
                text = RIQStringsConstants.instance.DONE,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )

            // The trace end sits behind the same check as the start, so start and end stay paired.
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    } as (RowScope, Composer, Int) -> Unit
}
