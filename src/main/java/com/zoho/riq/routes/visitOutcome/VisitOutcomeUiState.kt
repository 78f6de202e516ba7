/*
 * Bundles the screen's state into one immutable data class; every property has a default, so
 * VisitOutcomeUiState() yields empty lists, empty strings and every flag false.
 */
package com.zoho.riq.routes.visitOutcome

import com.zoho.riq.routes.visitOutcome.model.FormField

data class VisitOutcomeUiState(
    val formFields: List<FormField> = emptyList(),
    val copyformFields:List<FormField> = emptyList(),
    val stopName: String = "",
    val isLoading: Boolean = false,
    val checkinStatus: String = "",
    val isCheckoutClicked: Boolean = false,
    val selectedItems: List<String> = emptyList(),
    val viewOnlyScreen: Boolean = false,
    val isSaveEnabled: Boolean = false,
    val showDiscardDialog: Boolean = false,
    val closeVOScreen: Boolean = false
)
