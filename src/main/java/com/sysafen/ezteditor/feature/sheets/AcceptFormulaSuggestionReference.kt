/*
 * Adapts a stored receiver into a function that hands each formula suggestion to
 * SheetsFragment.acceptFormulaSuggestion.
 */
package com.sysafen.ezteditor.feature.sheets

internal class AcceptFormulaSuggestionReference(private val receiver: Any?) : (FormulaSuggestion) -> Unit {
    override fun invoke(suggestion: FormulaSuggestion) {
        (receiver as SheetsFragment).acceptFormulaSuggestion(suggestion)
    }
}
