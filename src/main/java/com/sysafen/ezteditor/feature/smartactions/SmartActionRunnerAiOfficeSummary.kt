/*
 * Streams an AI Office summary through the runner's repository and passes each update to the
 * caller. The IntRef owned by aiOfficeSummary rises by 2 per update and is capped at 76. A blank
 * update message is replaced with text that depends on whether summary text has started arriving.
 */
package com.sysafen.ezteditor.feature.smartactions

import kotlin.jvm.internal.Ref

internal suspend fun SmartActionRunner.aiOfficeSummaryResult(
    localDocumentId: String,
    text: String,
    summaryUpdate: (AiOfficeSummaryUpdate) -> Unit,
    streamedProgress: Ref.IntRef,
    progress: (Int, String) -> Unit,
): AiOfficeSummaryResult = aiOfficeRepository.summarize(
    localDocumentId = localDocumentId,
    documentText = text,
) { update ->
    summaryUpdate(update)
    // Starting at 30, the 23rd update reaches 76, and every later update stays there.
    streamedProgress.element = (streamedProgress.element + 2).coerceAtMost(76)
    progress(
        streamedProgress.element,
        update.message.ifBlank {
            if (update.summary.isBlank()) {
                uiCopy(
                    english = "AI Office is analyzing the document…",
                    vietnamese = "AI Office đang phân tích tài liệu…",
                )
            } else {
                uiCopy(
                    english = "AI Office is writing the summary…",
                    vietnamese = "AI Office đang viết bản tóm tắt…",
                )
            }
        },
    )
}
