/*
 * Wraps one chip string and a callback as a click handler that takes no arguments.
 */
package com.zoho.riq.search.globalSearch.screens

internal class ChipClickAction(
    private val onChipClick: (String) -> Unit,
    private val chip: String
) : () -> Unit {
    override fun invoke() {
        onChipClick(chip)
    }
}
