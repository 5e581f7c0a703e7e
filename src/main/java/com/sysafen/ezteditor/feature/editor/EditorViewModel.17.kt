package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocMeta
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.feature.smartactions.LocalOutlineBuilder
import com.sysafen.ezteditor.feature.smartactions.SmartActionMutationResult
import com.sysafen.ezteditor.feature.smartactions.SmartCopy
import com.sysafen.ezteditor.feature.smartactions.SmartOutline
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This file shows one part of the EditorViewModel class. The part covers
// inserting an outline, inserting rules and tables, table rows and columns,
// the exit-after-save flag, and reading document metadata.
// Members declared in other parts and used here:
// editCurrentTable()
// invalidateFormatOps()
// op()
// refreshOverlays()
// String.utf8Length()
class EditorViewModel : androidx.lifecycle.ViewModel() {
    private var session: EditorSession? = null

    internal val _uiState = MutableStateFlow(EditorUiState(loading = true))

    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    private val _imageSel = MutableStateFlow<ImageSel?>(null)

    internal var anchor: DocPosition = DocPosition()
    internal var focus: DocPosition = DocPosition()
    private var composingStart: DocPosition? = null
    private val opMutex = Mutex()

    private var exitAfterSaveRequested = false

    fun metaNow(): DocMeta? = session?.meta?.value

    suspend fun insertOutline(outline: SmartOutline): SmartActionMutationResult {
        // Runs under opMutex so it cannot interleave with other edits. A failed require or check
        // throws here, and withLock still releases the mutex.
        opMutex.withLock {
            require(outline.items.size >= 2) { "The outline needs at least two sections." }
            val currentSession = checkNotNull(session) { "The document is not ready." }
            // First non-blank chunk of the body area (area 0).
            val bodyStart = currentSession.searchChunks().firstOrNull { chunk ->
                chunk.base.area == 0 && chunk.text.isNotBlank()
            }
            // Refuses to add a second outline when the first non-blank body chunk is already a
            // generated outline title.
            check(!LocalOutlineBuilder.isGeneratedOutlineTitle(bodyStart?.text.orEmpty())) {
                "An outline is already present at the start of this document."
            }
            invalidateFormatOps()
            _imageSel.value = null; composingStart = null
            _uiState.update { it.copy(mode = EditorMode.EDIT, toolbarTab = 1, keyboardVisible = false) }
            eventChannel.trySend(UiEvent.HideKeyboard)

            val top = DocPosition()
            currentSession.setSelection(top, top)
            // Read after the caret moves to the top, so this is the list kind of the first
            // paragraph, not of the old caret.
            val listKind = currentSession.selectionState.value.listKind
            val batch = OpBatch()
            val title = outline.title.trim()
            batch.insertText(top, title)
            batch.splitParagraph(top.copy(utf16Off = title.utf8Length()))
            outline.items.forEachIndexed { index, item ->
                val paragraph = index + 1
                val start = DocPosition(paragraphIdx = paragraph)
                val text = item.text.trim()
                batch.insertText(start, text)
                batch.splitParagraph(start.copy(utf16Off = text.utf8Length()))
            }
            // The title is paragraph 0 and items are 1..size, so this equals size + 1. With 3
            // items it is 4, where the old content now starts. Splitting there leaves an empty
            // paragraph between the outline and that content.
            val lastParagraph = outline.items.lastIndex + 2
            batch.splitParagraph(DocPosition(paragraphIdx = lastParagraph))
            batch.clearFormatting(top, DocPosition(paragraphIdx = lastParagraph))
            // A non-zero kind is toggled once more across the whole inserted range.
            if (listKind != 0) batch.toggleList(top, DocPosition(paragraphIdx = lastParagraph), listKind)
            // Tag 1 marks the title, and tag 0 is set on every paragraph from the first item down.
            batch.setParaTag(
                top,
                top.copy(utf16Off = title.utf8Length()),
                1,
            )
            batch.setParaTag(DocPosition(paragraphIdx = 1), DocPosition(paragraphIdx = lastParagraph), 0)
            batch.toggleList(
                DocPosition(paragraphIdx = 1),
                DocPosition(paragraphIdx = lastParagraph - 1, utf16Off = outline.items.last().text.trim().utf8Length()),
                1,
            )
            outline.items.forEachIndexed { index, item ->
                val paragraph = index + 1
                // Each level is one indent step, clamped to 0..3, so a level of 5 gives 3 steps.
                val levels = item.level.coerceIn(0, 3)
                repeat(levels) {
                    val start = DocPosition(paragraphIdx = paragraph)
                    batch.changeIndent(start, start.copy(utf16Off = item.text.trim().utf8Length()), 1)
                }
            }

            // The whole outline goes in one batch, which makes it a single Undo step. A result
            // that is empty or starts with 0 counts as failure.
            val ok = currentSession.apply(batch)
            check(ok.isNotEmpty() && ok[0] != 0) { "The outline could not be inserted." }
            // The caret returns to the top only after the batch succeeds.
            anchor = top
            focus = top
            currentSession.setSelection(top, top)
            refreshOverlays(currentSession)

            return SmartActionMutationResult(
                summary = SmartCopy(
                    english = "Inserted ${outline.items.size} editable outline items at the start of this document.",
                    vietnamese = "Đã chèn ${outline.items.size} mục dàn ý có thể chỉnh sửa vào đầu tài liệu.",
                ).resolve(),
                details = listOf(
                    SmartCopy(
                        english = "The document is marked as changed and the insertion is one Undo step.",
                        vietnamese = "Tài liệu đã được đánh dấu có thay đổi và toàn bộ phần chèn là một bước Hoàn tác.",
                    ).resolve(),
                ),
            )
        }
    }

    /** Inserts a rule at the caret; [pageBreak] is passed on to the batch. */
    fun insertRule(pageBreak: Boolean) = op { session ->
        val batch = OpBatch()
        batch.insertRule(focus, pageBreak)
        session.apply(batch)
    }

    /** Inserts a table with [rows] rows and [cols] columns at the caret. */
    fun insertTable(rows: Int, cols: Int) = op { session ->
        val batch = OpBatch()
        batch.insertTable(focus, rows, cols)
        session.apply(batch)
    }

    /** Adds a column to the table at the caret. */
    fun insertTableColumn(right: Boolean) = editCurrentTable { batch, range ->
        val activeRange = range ?: return@editCurrentTable
        batch.insertTableColumn(activeRange, right)
    }

    /** Adds a row to the table at the caret. */
    fun insertTableRow(below: Boolean) = editCurrentTable { batch, range ->
        val activeRange = range ?: return@editCurrentTable
        batch.insertTableRow(activeRange, below)
    }

    fun isExitAfterSaveRequested(): Boolean = exitAfterSaveRequested
}
