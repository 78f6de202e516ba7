/*
 * Click handler for a module suggestion. It hands the suggestion label to the callback, then
 * requests focus on the search field and shows the keyboard.
 */
package com.zoho.riq.search.globalSearch.screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class SuggestionClickAction(
    private val onModuleSuggestionClick: (String) -> Unit,
    private val label: String,
    private val searchFieldFocusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?,
) : () -> Unit {
    // Applies the suggestion, then returns focus and the keyboard to the search field.
    private fun handleClick() {
        onModuleSuggestionClick(label)
        searchFieldFocusRequester.requestFocus()
        // When the controller is null, only focus is requested and the keyboard is left as it is.
        keyboardController?.show()
    }

    override fun invoke() = handleClick()
}
