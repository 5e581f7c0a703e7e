package com.sysafen.ezteditor.feature.sheets

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

/** Định hướng nối vùng gộp sau delay: giữ chọn hiện tại nếu người dùng vẫn còn nằm ở đó. */
internal suspend fun SheetsViewModel.mergeExpandAfterDelay(newSel: GridSelection) {
    if (!newSel.single) delay(120) // vùng chọn nhiều ô: chờ một chút trước khi tính vùng gộp
    val s = session ?: return
    val expanded = opMutex.withLock {
        // The session may have been replaced while waiting for the lock; expanding against a
        // different session would use the wrong sheet.
        if (session === s) expandToMerges(s, newSel) else null
    } ?: return
    if (sel != newSel) return // người dùng đã chọn ô khác trong lúc chờ → bỏ qua
    if (expanded.r1 != newSel.r1 || expanded.c1 != newSel.c1 ||
        expanded.r2 != newSel.r2 || expanded.c2 != newSel.c2
    ) {
        // Only the bounds grow to cover merged cells; the user's anchor cell is kept.
        val exp = GridSelection(
            expanded.r1, expanded.c1, expanded.r2, expanded.c2,
            newSel.anchorR, newSel.anchorC,
        )
        sel = exp
        _uiState.update {
            it.copy(
                cellRef = sheetRangeRef(exp),
            )
        }
        eventChannel.trySend(SheetEvent.SelectCell(exp, false))
    }
}
