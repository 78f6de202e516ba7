package com.zoho.riq.routes.visitOutcome

/**
 * Groups the callbacks of the visit outcome screen into a single object.
 */
data class VisitOutcomeActions(
    val onOutcomeSelect: (VisitOutcomeUiState, Int) -> Unit,
    val onNoteChange: (String) -> Unit,
    val onSave: () -> Unit,
)
