/*
 * Holds two reusable composable lambdas for row content: one draws the CANCEL label in medium
 * weight, the other draws the DISCARD label in bold, both at 16sp with fixed colours.
 * composableLambdaInstance builds each one once under its own integer key, so callers get a stable
 * instance and Compose can skip redrawing when nothing changed. Both follow the same order: record
 * source information, decide whether to execute, draw the Text inside optional trace events, or
 * else skip the group.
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

object `ComposableSingletons$VisitOutcomeScreenKt` {
    /**
     * The key passed here matches the number in the field name and in the trace call, which ties
     * this lambda to a single group identity.
     */
    internal val `lambda$_452379442`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        -452379442, false
    ) { row: RowScope, composer: Composer, changed: Int ->

        sourceInformation(composer, "C1107@81769L391:VisitOutcomeScreen.kt#u1e62d")

        if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0b1)) {
            if (isTraceInProgress()) traceEventStart(
                -452379442,
                changed,
                -1,
                "com.zoho.riq.routes.visitOutcome.screens.ComposableSingletons\$VisitOutcomeScreenKt.lambda$-452379442.<anonymous> (VisitOutcomeScreen.kt:1107)"
            )

            Text(
                text = RIQStringsConstants.instance.CANCEL,
                color = Color(0xFF007AFF),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )

            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    } as (RowScope, Composer, Int) -> Unit

    /**
     * This key differs from the one for the CANCEL lambda, so the DISCARD content is tracked as a
     * group of its own.
     */
    internal val `lambda$1264426359`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        1264426359, false
    ) { row: RowScope, composer: Composer, changed: Int ->

        sourceInformation(composer, "C1121@82723L397:VisitOutcomeScreen.kt#u1e62d")

        // For changed = 0x11 the masked value differs from 0x10, so parametersChanged is true and
        // the Text is drawn.
        if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0b1)) {
            if (isTraceInProgress()) traceEventStart(
                1264426359,
                changed,
                -1,
                "com.zoho.riq.routes.visitOutcome.screens.ComposableSingletons\$VisitOutcomeScreenKt.lambda$1264426359.<anonymous> (VisitOutcomeScreen.kt:1121)"
            )

            Text(
                text = RIQStringsConstants.instance.DISCARD,
                color = Color(0xFFD32F2F),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    } as (RowScope, Composer, Int) -> Unit
}
