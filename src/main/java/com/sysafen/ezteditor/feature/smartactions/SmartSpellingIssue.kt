/*
 * Holds one spelling finding: the source text, a proposed replacement, a message and optional
 * alternatives.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SmartSpellingIssue(
    val original: String,
    val replacement: String,
    val message: String,
    val suggestions: List<String> = emptyList(),
    val context: String = "",
    val type: String = "",
    val rule: String = "",
) {
    /**
     * True only when the replacement is non-blank and differs from the original text.
     */
    val correctedAutomatically: Boolean
        get() = !replacement.isBlank() && replacement != original
}
