package com.sysafen.ezteditor.feature.editor

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditorViewModel(app: Application) : AndroidViewModel(app) {

    private lateinit var session: EditorSession

    private var anchor: DocPosition = DocPosition()
    private var focus: DocPosition = DocPosition()

    /** IME composing-region anchor; cleared by [imeFinishComposing] and [imeEnter]. */
    private var composingStart: DocPosition? = null

    fun imeEnter() = op { session ->
        _imageSel.value = null
        composingStart = null
        materializeBlankCaret(session)
        val r = selRange()
        val (s, e) = r
        val b = OpBatch()
        // The selection is deleted first, so the split happens at its start.
        if (hasRange()) b.deleteRange(s, e)
        b.splitParagraph(s)
        session.apply(b)
        // Caret lands just past the split point.
        val fOff = if (s.inner >= 0)
            // Inside a nested block (inner >= 0) the new paragraph is the next inner index;
            // otherwise it is the next top-level block.
            s.copy(inner = s.inner + 1, utf8Offset = 0)
        else
            s.copy(top = s.top + 1, utf8Offset = 0)
        anchor = fOff
        focus = fOff
        session.setSelection(fOff, fOff)
        refreshOverlays(session)
        session.breakUndoGroup()
    }

    fun imeFinishComposing() {
        composingStart = null
        scheduleBreakUndo()
    }

    fun imeSetComposing(text: String) = op { session ->
        replaceComposing(session, text, commit = false)
    }

    fun insertChartJson(json: String) = op { session ->
        val b = OpBatch()
        b.insertChart(focus, json)
        session.apply(b)
    }

    fun insertFootnote() = op { session ->
        val b = OpBatch()
        b.insertFootnote(focus)
        val ids = session.apply(b)
        // The third id reported by the batch identifies the inserted footnote.
        val node = if (ids.size >= 3) ids[2] else -1
        if (node > 0) eventChannel.trySend(UiEvent.OpenFootnoteSheet(node, ""))
    }

    fun insertImage(uri: Uri) = op { session ->
        try {
            val cr = getApplication<Application>().contentResolver
            // A null stream ends the op silently, with no toast.
            val bytes = withContext(Dispatchers.IO) { cr.openInputStream(uri)?.use { it.readBytes() } } ?: return@op
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Bounds-only decoding fills outWidth/outHeight without allocating pixels; bytes that
            // can't be decoded leave them non-positive, which the next check rejects.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            val (iw, ih) = bounds.outWidth to bounds.outHeight
            if (iw <= 0 || ih <= 0) {
                toast(str(R.string.ed_invalid_image), 5000)
                return@op
            }
            val (wPt, hPt) = run {
                val layout = _layoutInfo.value
                // curPage is 1-based; the index is clamped so page 0 still maps to the first page.
                val maxW0 = layout.pageWidth((_uiState.value.curPage - 1).coerceAtLeast(0))
                // Margins wider than the page would give zero or negative width, so usable width
                // is floored at 100.
                val maxW = (maxW0 - layout.mLeft - layout.mRight).coerceAtLeast(100f)
                val w = minOf(iw.toFloat(), maxW)
                // Height keeps the aspect ratio and width is never scaled up; e.g. a 2000×1000
                // image with 450 usable width becomes 450×225.
                val h = w * ih / iw.toFloat()
                w to h
            }
            // A missing or unrecognised MIME type is stored as png.
            val fmt = when (cr.getType(uri)) {
                "image/jpeg", "image/jpg" -> "jpg"; "image/webp" -> "webp"; else -> "png"
            }
            val b = OpBatch()
            b.insertImage(focus, bytes, fmt, wPt, hPt)
            session.apply(b)
        } catch (e: Throwable) {
            toast(str(R.string.ed_open_fail, e.message ?: "?"))
        }
    }

    fun insertLink(text: String, url: String) = op { session ->
        val b = OpBatch()
        b.insertLink(focus, text, url)
        session.apply(b)
    }

}
