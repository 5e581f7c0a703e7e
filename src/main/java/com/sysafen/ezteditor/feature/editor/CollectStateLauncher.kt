/*
 * Starts the fragment's flow collections, each in its own coroutine in the caller's scope, so UI
 * state, events, layout, selections, fonts, find and proofread updates reach the fragment
 * concurrently.
 */
package com.sysafen.ezteditor.feature.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches all state collect jobs in the given scope. */
class CollectStateLauncher(private val fragment: EditorFragment) {

    /**
     * Each collection needs its own launch because a collect call does not return until its flow
     * completes, so in one coroutine later collections would wait behind earlier ones. Cancelling
     * the scope stops all fifteen.
     */
    fun launchAll(scope: CoroutineScope) {
        scope.launch { fragment.collectUiState() }
        scope.launch { fragment.collectEvents() }
        scope.launch { fragment.collectLayoutInfo() }
        scope.launch { fragment.collectImageSel() }
        scope.launch { fragment.collectTableSel() }
        scope.launch { fragment.collectSelectionState() }
        scope.launch { GenerationCollectJob(fragment).collect() }
        scope.launch { CaretRectCollectJob(fragment).collect() }
        scope.launch { SelectionRectsCollectJob(fragment).collect() }
        scope.launch { fragment.collectDocumentFonts() }
        scope.launch { fragment.collectFontRevision() }
        scope.launch { fragment.collectPrintPageCount() }
        scope.launch { fragment.collectEditStatus() }
        scope.launch { fragment.collectFindState() }
        scope.launch { fragment.collectProofreadReview() }
    }
}
