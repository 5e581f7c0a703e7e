/*
 * Carries the spellcheck output file name and which checking mode applies.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SpellcheckUiPlan(
    val outputName: String,
    val usesAiOffice: Boolean,
    val checksEntireDocument: Boolean,
)
