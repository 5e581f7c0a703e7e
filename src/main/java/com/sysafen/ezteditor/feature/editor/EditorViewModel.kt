package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.engine.DocPosition
import java.io.IOException

private const val FMT_BOLD = 1
private const val FMT_ITALIC = 2
private const val FMT_UNDERLINE = 4
private const val FMT_STRIKE = 8
private const val FMT_COLOR = 16
private const val FMT_BG = 32
private const val FMT_SIZE = 64
private const val PARA_TAG_P = 0
private const val PARA_TAG_H1 = 1
private const val LIST_UNORDERED = 1
private const val MAX_OUTLINE_LEVEL = 3
private const val READ_ALOUD_MIN_CONTENT = 2

@Throws(IOException::class)
fun editorSourceFormatForOpen(bytes: ByteArray, displayName: String): EditorSourceFormat {
    // The stream is closed by use even when sniffing throws IOException.
    val kind = bytes.inputStream().use { DocKind.sniff(it, displayName) }
    return when {
        "doc".equals(DocKind.extOf(displayName), ignoreCase = true) ||
            kind == DocKind.DOC || kind == DocKind.LEGACY_CFB -> EditorSourceFormat.LEGACY_DOC
        kind == DocKind.TXT -> EditorSourceFormat.TXT
        else -> EditorSourceFormat.DOCX
    }
}

/**
 * Only DOCX and TXT with a known path may be overwritten, so LEGACY_DOC never is.
 */
fun canOverwriteEditorSource(
    originalPath: String?,
    format: EditorSourceFormat,
    legacyDocPreviewMode: Boolean = false,
): Boolean =
    originalPath != null && format in listOf(EditorSourceFormat.DOCX, EditorSourceFormat.TXT) &&
        !legacyDocPreviewMode

// Orders positions by area, footnote, top-level block, table row/column, inner block, then offset.
private fun compareDocPositions(a: DocPosition, b: DocPosition): Int {
    if (a.area != b.area) return a.area - b.area
    if (a.fnId != b.fnId) return a.fnId - b.fnId
    if (a.top != b.top) return a.top - b.top
    if (a.row != b.row) return a.row - b.row
    if (a.col != b.col) return a.col - b.col
    if (a.inner != b.inner) return a.inner - b.inner
    return a.off.compareTo(b.off)
}

internal fun freezeTextFormattingTarget(
    anchor: DocPosition,
    focus: DocPosition,
): TextFormattingTarget? =
    when {
        // Equal positions mean an empty selection, which yields null; otherwise lo always precedes
        // hi.
        compareDocPositions(anchor, focus) < 0 ->
            TextFormattingTarget(anchor, focus)
        compareDocPositions(anchor, focus) > 0 ->
            TextFormattingTarget(focus, anchor)
        else -> null
    }

// Wraps around to Int.MIN_VALUE after Int.MAX_VALUE.
internal fun nextDocumentRenderBase(current: Int): Int =
    if (current == Int.MAX_VALUE) Int.MIN_VALUE else current + 1
