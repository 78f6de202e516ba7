package com.zoho.riq.search.globalSearch

object SearchInputParser {

    /**
     * Classify raw search-input text. Rules:
     * - blank                -> Empty
     * - starts with "@"      -> ModulePicker
     * - contains ":" after @ -> ScopedSearch (module label before the colon, query after it)
     * - anything else        -> PlainText
     */
    fun parse(text: String): SearchInput {
        if (text.isBlank()) return SearchInput.Empty
        // Checked on the raw text, so spaces before "@" give PlainText.
        if (!text.startsWith("@")) return SearchInput.PlainText(text)

        val body = text.substring(1)
        // Only the first colon splits: "@Deals: a:b" gives label "Deals", query "a:b".
        val colonIdx = body.indexOf(':')
        return if (colonIdx == -1) {
            SearchInput.ModulePicker(body)
        } else {
            SearchInput.ScopedSearch(
                moduleLabel = body.substring(0, colonIdx).trim(),
                query = body.substring(colonIdx + 1).trim()
            )
        }
    }
}
