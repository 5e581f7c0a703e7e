package com.sysafen.ezteditor.feature.smartactions

/**
 * Pure presentation/state policy for the translation dialog.
 */
data class TranslationUiPlan(
    val sourceTag: String?,
    val targetTag: String?,
    /** Suggested document name. */
    val outputName: String,
    val usesAiOffice: Boolean,
    val entireDocument: Boolean = true,
) {
    /**
     * Only two equal non-null tags conflict; a null tag never does.
     */
    val hasLanguageConflict: Boolean
        get() = sourceTag != null && targetTag != null && sourceTag == targetTag

    /**
     * A missing source tag still allows running, but a target tag is required.
     */
    val canRun: Boolean
        get() = targetTag != null && !hasLanguageConflict
}
