package com.sysafen.ezteditor.core.engine

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A batch of Word document edits, applied in order and undone as one step by
 * [EditorSession.apply].
 *
 * The batch is sent to the engine as a little-endian byte stream: per op one opcode byte, then
 * its arguments (positions as the 21-byte [DocPosition] encoding, ints and floats as 4 bytes,
 * booleans as one byte, strings and blobs as an int32 length and the UTF-8 or raw bytes).
 * Ranges run from the first position to the second.
 */
class OpBatch {
    private val out = ByteArrayOutputStream()
    private var count = 0

    /** Number of ops added so far. */
    val size: Int get() = count

    fun isEmpty(): Boolean = count == 0

    /** The encoded batch for [VdNative.applyOps]: an int32 op count followed by the ops. */
    fun encode(): ByteArray {
        val body = out.toByteArray()
        return ByteBuffer.allocate(4 + body.size).order(ByteOrder.LITTLE_ENDIAN).putInt(count).put(body).array()
    }

    // ---- Text ----

    fun insertText(at: DocPosition, text: String) = op(INSERT_TEXT) { pos(at); str(text) }
    fun replaceText(start: DocPosition, end: DocPosition, text: String) = op(REPLACE_TEXT) { pos(start); pos(end); str(text) }
    fun deleteRange(start: DocPosition, end: DocPosition) = op(DELETE_RANGE) { pos(start); pos(end) }
    fun splitParagraph(at: DocPosition) = op(SPLIT_PARAGRAPH) { pos(at) }
    /** Joins the paragraph at [at] to the one before it (backspace at a paragraph start). */
    fun mergeWithPrevious(at: DocPosition) = op(MERGE_PREVIOUS) { pos(at) }
    fun insertLink(at: DocPosition, label: String, url: String) = op(INSERT_LINK) { pos(at); str(label); str(url) }
    fun insertFootnote(at: DocPosition) = op(INSERT_FOOTNOTE) { pos(at) }
    fun setFootnoteText(fnId: Int, text: String) = op(SET_FOOTNOTE_TEXT) { int(fnId); str(text) }
    /** A horizontal rule, or a page break when [pageBreak]. */
    fun insertRule(at: DocPosition, pageBreak: Boolean) = op(INSERT_RULE) { pos(at); bool(pageBreak) }
    fun toggleCheckAt(at: DocPosition) = op(TOGGLE_CHECK) { pos(at) }

    // ---- Formatting ----

    /**
     * Sets the character flags in [mask] (1 bold, 2 italic, 4 underline, 8 strike, 16 colour,
     * 32 highlight, 64 size) to the bits of [values]; [color], [bg] and [sizePt] apply only
     * where their flag is in [mask].
     */
    fun applyRunFmt(start: DocPosition, end: DocPosition, mask: Int, values: Int, color: Int, bg: Int, sizePt: Float) =
        op(RUN_FORMAT) { pos(start); pos(end); int(mask); int(values); int(color); int(bg); float(sizePt) }
    fun setRunFont(start: DocPosition, end: DocPosition, fontName: String) = op(RUN_FONT) { pos(start); pos(end); str(fontName) }
    fun clearFormatting(start: DocPosition, end: DocPosition) = op(CLEAR_FORMAT) { pos(start); pos(end) }
    fun setAlign(start: DocPosition, end: DocPosition, align: Int) = op(ALIGN) { pos(start); pos(end); int(align) }
    fun setLineSpacing(start: DocPosition, end: DocPosition, factor: Float) = op(LINE_SPACING) { pos(start); pos(end); float(factor) }
    /** Moves the paragraphs' indent by [delta] levels (negative outdents). */
    fun changeIndent(start: DocPosition, end: DocPosition, delta: Int) = op(INDENT) { pos(start); pos(end); int(delta) }
    /** Paragraph style: 0 body text, 1 and up heading levels. */
    fun setParaTag(start: DocPosition, end: DocPosition, tag: Int) = op(PARA_TAG) { pos(start); pos(end); int(tag) }
    /** Toggles a list of [kind] (1 bulleted, 2 numbered) over the paragraphs. */
    fun toggleList(start: DocPosition, end: DocPosition, kind: Int) = op(TOGGLE_LIST) { pos(start); pos(end); int(kind) }

    // ---- Document ----

    fun setTitle(title: String) = op(SET_TITLE) { str(title) }
    fun setHeaderText(text: String) = op(HEADER_TEXT) { str(text) }
    fun setFooterText(text: String) = op(FOOTER_TEXT) { str(text) }
    fun setPageSetup(setup: PageSetup) = op(PAGE_SETUP) {
        str(setup.size); bool(setup.landscape)
        float(setup.mTopPt); float(setup.mRightPt); float(setup.mBottomPt); float(setup.mLeftPt)
        int(setup.colsN); float(setup.colGapPt)
    }

    // ---- Images and charts ----

    /** Inserts an image of format [ext] ("png", "jpg" ...) at [widthPt] x [heightPt]. */
    fun insertImage(at: DocPosition, data: ByteArray, ext: String, widthPt: Float, heightPt: Float) =
        op(INSERT_IMAGE) { pos(at); blob(data); str(ext); float(widthPt); float(heightPt) }
    fun replaceImage(at: DocPosition, data: ByteArray, ext: String, widthPt: Float, heightPt: Float) =
        op(REPLACE_IMAGE) { pos(at); blob(data); str(ext); float(widthPt); float(heightPt) }
    /** Moves the image at [from] to [to], placed at ([x], [y]) on its page with the given size in points. */
    fun setImageGeometry(from: DocPosition, to: DocPosition, x: Float, y: Float, width: Float, height: Float) =
        op(IMAGE_GEOMETRY) { pos(from); pos(to); float(x); float(y); float(width); float(height) }
    fun rotateImage(at: DocPosition, deltaDeg: Int) = op(ROTATE_IMAGE) { pos(at); int(deltaDeg) }
    /** Mirrors the image: [axis] 0 horizontally, 1 vertically. */
    fun flipImage(at: DocPosition, axis: Int) = op(FLIP_IMAGE) { pos(at); int(axis) }
    fun insertChart(at: DocPosition, json: String) = op(INSERT_CHART) { pos(at); str(json) }
    fun updateChart(at: DocPosition, json: String) = op(UPDATE_CHART) { pos(at); str(json) }

    // ---- Tables ----

    fun insertTable(at: DocPosition, rows: Int, cols: Int) = op(INSERT_TABLE) { pos(at); int(rows); int(cols) }
    fun insertTableRow(cell: DocPosition, below: Boolean) = op(INSERT_ROW) { pos(cell); bool(below) }
    fun insertTableColumn(cell: DocPosition, right: Boolean) = op(INSERT_COLUMN) { pos(cell); bool(right) }
    fun deleteTable(cell: DocPosition) = op(DELETE_TABLE) { pos(cell) }
    fun deleteTableRow(cell: DocPosition) = op(DELETE_ROW) { pos(cell) }
    fun deleteTableColumn(cell: DocPosition) = op(DELETE_COLUMN) { pos(cell) }
    /**
     * Sets table format [property] to [value] over the cells [scope] picks around [cell] (the
     * native scope of TableSelectionScope); the view model's table commands name the properties.
     */
    fun formatTable(cell: DocPosition, scope: Int, property: Int, value: Int) =
        op(TABLE_FORMAT) { pos(cell); int(scope); int(property); int(value) }

    // ---- Encoding ----

    private inline fun op(code: Int, args: OpBatch.() -> Unit) {
        out.write(code)
        args()
        count++
    }

    private fun pos(p: DocPosition) = out.write(p.encode())
    private fun int(v: Int) = out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array())
    private fun float(v: Float) = out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array())
    private fun bool(v: Boolean) = out.write(if (v) 1 else 0)
    private fun blob(bytes: ByteArray) { int(bytes.size); out.write(bytes) }
    private fun str(s: String) = blob(s.toByteArray(Charsets.UTF_8))

    private companion object {
        const val INSERT_TEXT = 1
        const val REPLACE_TEXT = 2
        const val DELETE_RANGE = 3
        const val SPLIT_PARAGRAPH = 4
        const val MERGE_PREVIOUS = 5
        const val INSERT_LINK = 6
        const val INSERT_FOOTNOTE = 7
        const val SET_FOOTNOTE_TEXT = 8
        const val INSERT_RULE = 9
        const val TOGGLE_CHECK = 10
        const val RUN_FORMAT = 20
        const val RUN_FONT = 21
        const val CLEAR_FORMAT = 22
        const val ALIGN = 23
        const val LINE_SPACING = 24
        const val INDENT = 25
        const val PARA_TAG = 26
        const val TOGGLE_LIST = 27
        const val SET_TITLE = 40
        const val HEADER_TEXT = 41
        const val FOOTER_TEXT = 42
        const val PAGE_SETUP = 43
        const val INSERT_IMAGE = 60
        const val REPLACE_IMAGE = 61
        const val IMAGE_GEOMETRY = 62
        const val ROTATE_IMAGE = 63
        const val FLIP_IMAGE = 64
        const val INSERT_CHART = 65
        const val UPDATE_CHART = 66
        const val INSERT_TABLE = 80
        const val INSERT_ROW = 81
        const val INSERT_COLUMN = 82
        const val DELETE_TABLE = 83
        const val DELETE_ROW = 84
        const val DELETE_COLUMN = 85
        const val TABLE_FORMAT = 86
    }
}
