/*
 * Selection check result: validated sources, or an error with an optional display name.
 */
package com.sysafen.ezteditor.feature.tools

sealed interface SelectionValidation {
    data class Valid(val sources: List<ValidatedSource>) : SelectionValidation
    data class Invalid(val error: SelectionError, val displayName: String? = null) : SelectionValidation
}
