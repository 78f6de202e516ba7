/*
 * Draws one module suggestion row at a lazy list index and builds its click handler from the
 * callback, the module name, the focus requester and the keyboard controller. It then picks the
 * colour of the divider below the row from the suggestion counts held in the UI state.
 */
package com.zoho.riq.search.globalSearch.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import com.zoho.riq.R
import com.zoho.riq.search.globalSearch.GlobalSearchUiState
import kotlin.collections.lastIndex

class ModuleSuggestionItem(
    private val items: List<String>,
    private val onModuleSuggestionClick: (String) -> Unit,
    private val keyboardController: SoftwareKeyboardController?,
    private val uiState: GlobalSearchUiState,
    private val searchFieldFocusRequester: FocusRequester
) : (@Composable (LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val module = items[index]
        ModuleSuggestionRow(
            module = module,
            onClick = remember(
                onModuleSuggestionClick,
                module,
                keyboardController
            ) {
                SuggestionClickAction(
                    onModuleSuggestionClick,
                    module,
                    searchFieldFocusRequester,
                    keyboardController
                )
            }
        )
        // The last hardcoded suggestion gets a distinct divider when more suggestions follow it
        val isHardcodedFinalItem =
            index == uiState.moduleSuggestionsHardcodedCount - 1 &&
                index < uiState.moduleSuggestions.lastIndex
        // With a hardcoded count of 3 and five suggestions, index 2 gets list_divider and every
        // other row gets riqGreyBgIcon. With exactly three suggestions, index 2 equals lastIndex,
        // so every row gets riqGreyBgIcon.
        RowDivider(color = if (isHardcodedFinalItem) colorResource(R.color.list_divider) else colorResource(R.color.riqGreyBgIcon))
    }
}
