package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.common.DocumentAnalytics

import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive

internal suspend fun SmartActionsBottomSheet.runDocumentAction(actionId: SmartActionId, current: SmartDocumentContext, definition: SmartActionDefinition, analyticsAction: String) {
    try {
        val snapshot = host?.smartDocumentSnapshot(actionId) ?: error("Cannot create a safe document snapshot.")
        val pageRangeDecision = resolveAiPageRange(actionId, current, snapshot)
        // When the range is declined, this goes back to the action detail without running, marking
        // or logging anything.
        if (!pageRangeDecision.proceed) {
            renderDetail(actionId)
            return
        }
        // Chat makes no file: it opens the document's chat session, as the PDF viewer does.
        if (actionId == SmartActionId.CHAT_DOCUMENT) {
            val source = DocumentChatContentStore.fromSnapshot(requireContext(), current, snapshot, pageRangeDecision.range)
            store.markUsed(actionId)
            DocumentChatBottomSheet.show(parentFragmentManager, source)
            dismiss()
            return
        }
        val actionConfig = config.copy(pageRange = pageRangeDecision.range)
        // Both callbacks post to content, so UI updates run on the view's thread whatever thread
        // the runner calls from. Blank summaries are dropped.
        val output = SmartActionRunner(requireContext()).run(actionId, current, snapshot, actionConfig, progress = { value, label ->
            content.post { SmartActionsBottomSheet.forwardProgress(this, value, label) }
        }, onAiOfficeUpdate = { update ->
            SmartActionsBottomSheet.renderSummaryUpdate(this, update)
        })
        store.markUsed(actionId)
        renderSuccess(output, definition)
        DocumentAnalytics.result("smart_actions", analyticsAction, "success", output.mimeType)
    } catch (e: Throwable) {
        // Cancellation must propagate rather than be shown as an action error. An engine session
        // that refuses work (closed, or never made: handle 0) throws CancellationException while
        // this job still runs: that is a failure to show, not a cancellation.
        if (e is CancellationException && !currentCoroutineContext().isActive) throw e
        DocumentAnalytics.result("smart_actions", analyticsAction, "failed")
        renderError(e.message ?: "The action could not be completed.", true)
    }
}
