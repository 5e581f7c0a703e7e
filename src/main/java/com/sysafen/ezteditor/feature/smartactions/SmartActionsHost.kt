package com.sysafen.ezteditor.feature.smartactions

interface SmartActionsHost {
    /** The open document's text context for ranking actions, or null while none is open. */
    suspend fun smartDocumentContext(): SmartDocumentContext?

    /** A safe copy of the open document for [actionId], or null when none can be made. */
    suspend fun smartDocumentSnapshot(actionId: SmartActionId): SmartDocumentSnapshot?

    fun saveCurrentDocument()

    fun shareSmartActionOutput(output: SmartActionOutput)

    fun openDocumentTools()

    fun openSmartActionOutput(output: SmartActionOutput)

    fun enterEditMode()

    fun enterReadMode()

    /**
     * No-op by default, so hosts without read-aloud can ignore it without overriding.
     */
    fun startReadAloud() = Unit

    /**
     * Throws IllegalStateException unless overridden; any host offering spellcheck review must
     * override it.
     */
    fun startSpellcheckReview(review: SpellcheckReviewSession) {
        error("Spellcheck review is not available in this editor.")
    }

    /**
     * Throws IllegalStateException unless overridden; hosts offering outline insertion must
     * override it.
     */
    suspend fun insertOutline(outline: SmartOutline): SmartActionMutationResult {
        error("Build outline is not available in this editor.")
    }
}
