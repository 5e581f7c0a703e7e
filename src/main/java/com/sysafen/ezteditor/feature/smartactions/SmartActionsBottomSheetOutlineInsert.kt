/*
 * Builds a local outline from the current document, requires at least two items, asks the host
 * editor to insert it, and reports progress, then success or failure. Cancellation is caught
 * before the general handler and rethrown, so it is never shown as an error or counted as a
 * failure.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.common.DocumentAnalytics

import java.util.concurrent.CancellationException

internal suspend fun SmartActionsBottomSheet.runOutlineInsert(current: SmartDocumentContext, actionId: SmartActionId, definition: SmartActionDefinition, analyticsAction: String) {
    try {
        val outline = LocalOutlineBuilder.build(current)
        check(outline.items.size >= 2) { copy("At least two reliable sections are needed to insert an outline.", "Cần ít nhất hai phần đáng tin cậy để chèn dàn ý.") }
        updateProgress(58, copy("Adding the outline…", "Đang chèn dàn ý…"))
        // A missing host and a host that returns null both lead to the error path below.
        val result = host?.insertOutline(outline) ?: error("The current editor cannot insert an outline.")
        store.markUsed(actionId)
        updateProgress(100, copy("Done", "Hoàn tất"))
        renderMutationSuccess(result, definition)
        DocumentAnalytics.result("smart_actions", analyticsAction, "success")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        DocumentAnalytics.result("smart_actions", analyticsAction, "failed")
        renderError(e.message ?: "The outline could not be inserted.", true)
    }
}
