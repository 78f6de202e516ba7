/*
 * Holds seven reusable composable lambdas for a bottom sheet: two sets of CLEAR, CANCEL and DONE
 * row labels, plus one slot lambda with no RowScope that draws nothing. CLEAR and DONE use RiqBlue
 * and CANCEL uses gray, all in bold, and no fontSize is given. Each lambda is built once by
 * composableLambdaInstance under its own key and follows the same path: record source information,
 * test the change flags with shouldExecute, then either draw inside optional trace events or skip
 * the group. The second set repeats the first label for label but keeps separate keys.
 */
package com.zoho.riq.routes.visitOutcome.util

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
import com.zoho.riq.util.RIQStringsConstants

object `ComposableSingletons$SingleDateTimeBottomSheetKt` {
    /**
     * The key -469110704 is reused in the trace call below, so the trace output and the group
     * identity point at the same lambda.
     */
    internal val `lambda$_469110704`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-469110704, false) { row: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C199@9293L94:SingleDateTimeBottomSheet.kt#ynd3r2")

            // changed carries the parameter change bits. Masking it with 0x11 and comparing the
            // result with 0x10 decides whether anything relevant changed, while changed and 0b1
            // passes the low flag bit to shouldExecute.
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0b1)) {
                if (isTraceInProgress()) traceEventStart(
                    -469110704,
                    changed,
                    -1,
                    "com.zoho.riq.routes.visitOutcome.util.ComposableSingletons\$SingleDateTimeBottomSheetKt.lambda$-469110704.<anonymous> (SingleDateTimeBottomSheet.kt:199)"
                )

                // Unlike the labels in the screen singletons, this one sets no fontSize, so the
                // Text takes its size from the current default text style.
                Text(
                    text = RIQStringsConstants.instance.CLEAR,
                    color = RiqBlue,
                    fontWeight = FontWeight.Bold,
                )

                if (isTraceInProgress()) traceEventEnd()
            } else {
                // Skipping leaves the previously emitted Text in place instead of running the body
                // again.
                composer.skipToGroupEnd()
            }
        } as (RowScope, Composer, Int) -> Unit

    /**
     * This has the same shape as the CLEAR lambda but draws CANCEL in gray.
     */
    internal val `lambda$1549310311`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1549310311, false) { row: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C204@9587L98:SingleDateTimeBottomSheet.kt#ynd3r2")

            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0b1)) {
                if (isTraceInProgress()) traceEventStart(
                    1549310311,
                    changed,
                    -1,
                    "com.zoho.riq.routes.visitOutcome.util.ComposableSingletons\$SingleDateTimeBottomSheetKt.lambda$1549310311.<anonymous> (SingleDateTimeBottomSheet.kt:204)"
                )

                Text(
                    text = RIQStringsConstants.instance.CANCEL,
                    color = Color.Gray,
                    fontWeight = FontWeight.Bold,
                )

                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        } as (RowScope, Composer, Int) -> Unit

    /**
     * This is the DONE label of the first set, which is completed by the CLEAR and CANCEL lambdas
     * above.
     */
    internal val `lambda$1087845392`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1087845392, false) { row: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C217@10345L93:SingleDateTimeBottomSheet.kt#ynd3r2")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0b1)) {
                if (isTraceInProgress()) traceEventStart(
                    1087845392,
                    changed,
                    -1,
                    "com.zoho.riq.routes.visitOutcome.util.ComposableSingletons\$SingleDateTimeBottomSheetKt.lambda$1087845392.<anonymous> (SingleDateTimeBottomSheet.kt:217)"
                )

                Text(
                    text = RIQStringsConstants.instance.DONE,
                    color = RiqBlue,
                    fontWeight = FontWeight.Bold
                )

                // The trace end is gated like the trace start, so an event is closed only when
                // tracing is on.
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        } as (RowScope, Composer, Int) -> Unit


    // Empty slot content
    internal val `lambda$_810887572`: (Composer, Int) -> Unit =
        composableLambdaInstance(-810887572, false) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C:SingleDateTimeBottomSheet.kt#ynd3r2")
            // With no RowScope parameter the mask is 0b11 compared against 0b10 instead of 0x11
            // against 0x10; e.g. changed = 0b10 masks to 0b10 and reports no change.
            if (composer.shouldExecute(changed and 0b11 != 0b10, changed and 0b1)) {
                // Tracing is the only work in this branch and the lambda emits no UI, so a caller
                // that passes it gets an empty slot.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -810887572,
                        changed,
                        -1,
                        "com.zoho.riq.routes.visitOutcome.util.ComposableSingletons\$SingleDateTimeBottomSheetKt.lambda$-810887572.<anonymous> (SingleDateTimeBottomSheet.kt:233)"
                    )
                }

                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Even with an empty body, the non-executing path skips to the end of this
                // lambda's group so the composer stays in step.
                composer.skipToGroupEnd()
            }
        } as (Composer, Int) -> Unit

    /**
     * This is the second CLEAR lambda, with the same output as the first but its own key, so a
     * second call site gets a separate group.
     */
    internal val `lambda$_943980889`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-943980889, false) { row: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C357@19176L94:SingleDateTimeBottomSheet.kt#ynd3r2")
            // This uses the same flag test as the first CLEAR lambda.
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0b1)) {
                if (isTraceInProgress()) traceEventStart(
                    -943980889,
                    changed,
                    -1,
                    "com.zoho.riq.routes.visitOutcome.util.ComposableSingletons\$SingleDateTimeBottomSheetKt.lambda$-943980889.<anonymous> (SingleDateTimeBottomSheet.kt:357)"
                )

                Text(
                    text = RIQStringsConstants.instance.CLEAR,
                    color = RiqBlue,
                    fontWeight = FontWeight.Bold,
                )

                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        } as (RowScope, Composer, Int) -> Unit

    /**
     * This is the second CANCEL lambda; its gray colour sets it apart from the RiqBlue CLEAR and
     * DONE labels.
     */
    internal val `lambda$_2130706050`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-2130706050, false) { row: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C362@19470L98:SingleDateTimeBottomSheet.kt#ynd3r2")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0b1)) {
                if (isTraceInProgress()) traceEventStart(
                    -2130706050,
                    changed,
                    -1,
                    "com.zoho.riq.routes.visitOutcome.util.ComposableSingletons\$SingleDateTimeBottomSheetKt.lambda$-2130706050.<anonymous> (SingleDateTimeBottomSheet.kt:362)"
                )

                Text(
                    text = RIQStringsConstants.instance.CANCEL,
                    color = Color.Gray,
                    fontWeight = FontWeight.Bold,
                )

                if (isTraceInProgress()) traceEventEnd()
            } else {
                // On the skip path nothing is traced or drawn.
                composer.skipToGroupEnd()
            }
        } as (RowScope, Composer, Int) -> Unit

    /**
     * This is the second DONE lambda, which completes the second set of three labels.
     */
    internal val `lambda$_1433980313`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1433980313, false) { row: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C372@20370L93:SingleDateTimeBottomSheet.kt#ynd3r2")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0b1)) {
                if (isTraceInProgress()) traceEventStart(
                    -1433980313,
                    changed,
                    -1,
                    "com.zoho.riq.routes.visitOutcome.util.ComposableSingletons\$SingleDateTimeBottomSheetKt.lambda$-1433980313.<anonymous> (SingleDateTimeBottomSheet.kt:372)"
                )

                // RiqBlue with bold weight matches the CLEAR label of the same set.
                Text(
                    text = RIQStringsConstants.instance.DONE,
                    color = RiqBlue,
                    fontWeight = FontWeight.Bold
                )

                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        } as (RowScope, Composer, Int) -> Unit
}
