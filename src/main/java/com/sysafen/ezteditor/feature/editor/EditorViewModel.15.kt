package com.sysafen.ezteditor.feature.editor

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.sysafen.ezteditor.core.engine.BlankCaretTarget
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class EditorViewModel(
    app: Application,
) : AndroidViewModel(app) {
    private var session: EditorSession? = null

    private val _imageSel = MutableStateFlow<ImageSel?>(null)

    private var anchor = DocPosition(0)
    private var focus = DocPosition(0)
    private var composingStart: DocPosition? = null
    // Pending caret target for an empty paragraph; the next backspace moves the caret
    // to its base instead of editing the document.
    private var pendingBlankCaret: BlankCaretTarget? = null
    // Paragraph text before the caret, as the IME reported it. Backspace deletes its
    // last character cluster.
    private var textBeforeCache = ""

    fun imageMoveTo(left: Float, top: Float) {
        val sel = _imageSel.value ?: return
        // A move keeps the current width and height; only left and top change.
        op { s ->
            commitImageGeometry(s, sel, floatArrayOf(left, top, sel.rect[2], sel.rect[3]), keepAspect = true)
        }
    }

    /**
     * Replaces the selected image's picture, keeping its frame width and deriving the
     * height from the new picture's aspect. Charts are left alone.
     */
    fun imageReplace(uri: Uri) {
        val sel = _imageSel.value ?: return
        if (sel.isChart) return
        op { s ->
            try {
                val cr = getApplication<Application>().contentResolver
                // A null stream ends the edit silently, with no toast.
                val raw = withContext(Dispatchers.IO) { cr.openInputStream(uri)?.use { it.readBytes() } } ?: return@op
                // Undecodable data is refused before the edit.
                val b = android.graphics.BitmapFactory.Options()
                    .apply { inJustDecodeBounds = true }
                    .also { android.graphics.BitmapFactory.decodeByteArray(raw, 0, raw.size, it) }
                // With inJustDecodeBounds only the header is read, and dimensions that are not
                // positive mean it couldn't be decoded.
                if (b.outWidth <= 0 || b.outHeight <= 0) {
                    toast(str(R.string.ed_invalid_image), 5000)
                    return@op
                }
                // For example, an 800x600 picture gives a ratio of 0.75, so a 200-wide frame
                // becomes 150 high.
                val ratio = b.outHeight.toFloat() / b.outWidth          // h/w source aspect
                // Keep the frame's width (at least 24) and derive the height from the source aspect.
                val width = if (sel.rect[2] < 24f) 24f else sel.rect[2]
                // A null or unlisted MIME type is stored as "png".
                val ext = when (cr.getType(uri)) { "image/jpeg", "image/jpg" -> "jpg"; "image/webp" -> "webp"; else -> "png" }
                val b0 = OpBatch()
                b0.replaceImage(sel.pos, raw, ext, width, width * ratio)
                s.apply(b0)
                reselectImage(s, sel)
            } catch (t: Throwable) {
                // This catches read, decode and apply failures alike; "?" stands in when the
                // failure has no message.
                toast(str(R.string.ed_open_fail, t.message ?: "?"))
            }
        }
    }

    fun imageResizeTo(left: Float, top: Float, w: Float, h: Float) {
        val sel = _imageSel.value ?: return
        op { s ->
            commitImageGeometry(s, sel, floatArrayOf(left, top, w, h), keepAspect = false)
        }
    }

    /** Rotates the selected image by [delta]. */
    fun imageRotate(delta: Int) {
        val sel = _imageSel.value ?: return
        op { s -> rotateImage(s, sel, delta) }
    }

    /** Backspace from the IME. Priority: a pending blank-paragraph caret, then a
     *  selection, then a join with the previous paragraph, then one visual character
     *  before the caret. */
    fun imeBackspace() = op { s ->
        _imageSel.value = null    // ANY backspace means: stop editing that image
        composingStart = null
        // A pending blank-paragraph caret: move the caret to its base and swallow this keystroke.
        pendingBlankCaret?.let { blank ->
            pendingBlankCaret = null
            anchor = blank.base; focus = blank.base
            s.setSelection(anchor, focus); refreshOverlays(s)
            return@op
        }
        // A selection: delete it and collapse the caret to its start.
        if (hasRange()) {
            val r = selRange()
            val b = OpBatch(); b.deleteRange(r.first, r.second); s.apply(b)
            // The caret collapses to the start of the deleted range.
            anchor = r.first; focus = r.first
            s.setSelection(anchor, focus); refreshOverlays(s)
            return@op
        }
        // An empty cache means the caret is at the start of its paragraph.
        if (textBeforeCache.isEmpty()) {
            // Paragraph boundary: join with the previous paragraph.
            mergeBack(s, focus)
            return@op
        }
        // Committed text: delete ONE visual character (BreakIterator = surrogate-safe).
        // Offsets are counted in UTF-8 bytes.
        val bi = java.text.BreakIterator.getCharacterInstance()
        // last() then previous() gives the start of the final grapheme cluster. DONE only occurs
        // for empty text, which the check above has already excluded, so 0 is a fallback.
        bi.setText(textBeforeCache); bi.last(); val p = bi.previous()
        val clusterStart = if (p == java.text.BreakIterator.DONE) 0 else p
        // The cluster is measured in UTF-8 bytes because document offsets use bytes. For example,
        // "😀" is 2 UTF-16 chars but 4 bytes, so the caret moves back by 4.
        val utf8 = textBeforeCache.substring(clusterStart).toByteArray(Charsets.UTF_8).size
        // The result is clamped at 0 so a cache longer than the real offset cannot produce a
        // negative offset.
        val start = focus.copy(off = (focus.off - utf8).coerceAtLeast(0))
        val b = OpBatch(); b.deleteRange(start, focus); s.apply(b)
        anchor = start; focus = start
        s.setSelection(anchor, focus); refreshOverlays(s)
    }

    /**
     * Commits IME text over the composing run; a lone newline is handled by [imeEnter].
     */
    fun imeCommit(text: String) {
        if (text == "\n") { imeEnter(); return }
        op { s2 -> replaceComposing(s2, text, commit = true) }
    }
}
