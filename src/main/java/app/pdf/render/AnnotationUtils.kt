/*
 * Holds helpers for the PDF annotation and form layers, plus one set of static fields for a
 * pending placement that reset() restores to defaults. The largest piece turns page text and
 * translation candidates into a translate request. It first checks, with normalized character
 * counts, that the candidates cover each page's text, then orders the editable candidates and
 * gives each a hashed segment id. Per-character width factors drive the line counts and
 * comment-box sizes, which centeredRect and clampRectToBounds then keep on the page. Other helpers
 * map annotation records to form fields, read window insets and choose how form sheets are shown.
 */
package app.pdf.render

import annotation.AnnotationDomain
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import app.bridge.TaggedHolder
import app.dispatch.ReaderAction
import app.forms.FormField
import app.forms.FormFieldBounds
import app.support.MultiTaskHelper
import app.support2.MultiHolder
import app.task.TaskKey
import chrome.BaseDialog
import chrome.BottomSheetPanel
import chrome.DialogHandle
import chrome.DismissListener
import chrome.SheetOverlay
import chrome.UiUtils
import com.briteto.pdf.viewer.DocumentActivity
import com.sysafen.ezteditor.feature.smartactions.DocumentTextOperation
import com.sysafen.ezteditor.feature.smartactions.DocumentTextRequest
import com.sysafen.ezteditor.feature.smartactions.DocumentTextSegment
import java.security.MessageDigest
import java.text.Normalizer
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

object AnnotationUtils {
    // The pending placement (a signature, stamp or note put down with the next tap); Java callers
    // set these fields directly, so they are plain static fields.
    @JvmField var active: Boolean = false
    @JvmField var snapshot: Bitmap? = null
    @JvmField var anchorX: Float = 0f
    @JvmField var anchorY: Float = 0f
    @JvmField var toolMode: AnnotationDomain = AnnotationDomain.NONE
    @JvmField var pendingAction: Runnable? = null
    @JvmField var pendingRequest: MultiTaskHelper? = null
    @JvmField
    var SIGNATURE_PREFS_NAME = "signatures"

    @JvmStatic
    fun reset() {
        this.active = false
        this.snapshot = null
        this.anchorX = 0.0f
        this.anchorY = 0.0f
        this.toolMode = AnnotationDomain.NONE
        this.pendingAction = null
        this.pendingRequest = null
    }

    //region Translation job construction
    @JvmStatic
    fun hasEnoughChars(expected: String, available: String): Boolean {
        // Compares multisets of normalized code points. For example, expected "aab" against
        // available "ab" needs two 'a' but finds one, so the result is false. An empty expected
        // text is always covered.
        val neededCounts: HashMap<Int, Int> = countCharFrequencies(expected)
        if (neededCounts.isEmpty()) {
            return true
        }
        val availableCounts: HashMap<Int, Int> = countCharFrequencies(available)
        if (neededCounts.isEmpty()) {
            return true
        }
        for ((key, value) in neededCounts) {
            if (availableCounts.getOrDefault(key, 0) < value) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    internal fun buildTranslationRequest( pageSelectableText: List<String>, candidates: List<PdfTranslationCandidate>, documentId: String, sourceLanguage: String, targetLanguage: String, jobId: String): MultiHolder {
        // All four ids must be non-blank before any text is examined. A blank one throws
        // IllegalArgumentException rather than an UnmappableTextException.
        if (documentId.isBlank()) {
            throw IllegalArgumentException("PDF documentId is required.")
        }
        if (sourceLanguage.isBlank()) {
            throw IllegalArgumentException("Source language is required.")
        }
        if (targetLanguage.isBlank()) {
            throw IllegalArgumentException("Target language is required.")
        }
        if (jobId.isBlank()) {
            throw IllegalArgumentException("Translation jobId is required.")
        }
        val iterator: Iterator<String> = pageSelectableText.iterator()
        // Only the first page whose text matches CharacterFilter(1) starts the build, and the body
        // returns from inside this loop. If no page matches, the loop ends and NO_SELECTABLE_TEXT
        // is thrown below.
        while (iterator.hasNext()) {
            if (iterator.next().codePoints().anyMatch(CharacterFilter(1))) {
                val withLetters = ArrayList<PdfTranslationCandidate>()
                for (candidate in candidates) {
                    if (candidate.text.codePoints().anyMatch(CharacterFilter(2))) {
                        withLetters.add(candidate)
                    }
                }
                if (withLetters.isEmpty()) {
                    throw UnmappableTextException(TranslationError.NO_SELECTABLE_TEXT)
                }
                val editable = ArrayList<PdfTranslationCandidate>()
                for (candidate in withLetters) {
                    if (candidate.editable) {
                        editable.add(candidate)
                    }
                }
                if (editable.isEmpty()) {
                    // Reports the distinct pages of the matching candidates and their count, so
                    // the caller knows how much text exists but cannot be edited.
                    throw UnmappableTextException(TranslationError.UNMAPPABLE_TEXT_BLOCKS, withLetters.map {
                        it.pageIndex
                    }.distinct(), withLetters.size)
                }
                val unmapped = ArrayList<Int>()
                val numSelectableText: Int = pageSelectableText.size
                for (i in 0 until numSelectableText) {
                    val pageText: String = pageSelectableText[i]
                    // Pages whose text has no match are skipped, so they never fail the coverage
                    // check. The coverage text joins every candidate on the page, editable or not.
                    if (pageText.codePoints().anyMatch(CharacterFilter(1))) {
                        // The page text must be covered by the texts of all candidates on that page
                        if (!hasEnoughChars(pageText, candidates.asSequence().filter { it.pageIndex == i }.joinToString("\n") { it.text })) {
                            unmapped.add(i)
                        }
                    }
                }
                if (!unmapped.isEmpty()) {
                    throw UnmappableTextException(TranslationError.UNMAPPABLE_TEXT_RUNS, unmapped)
                }
                // Segments are ordered by page and then by block, and their ordinal is their
                // position in this order.
                val ordered: List<PdfTranslationCandidate> = editable.sortedWith(compareBy<PdfTranslationCandidate>({ it.pageIndex }, { it.blockIndex }))
                val bindings = ArrayList<PdfTranslationBinding>(ordered.size)

                var ordinal = 0
                val orderedIterator: Iterator<PdfTranslationCandidate> = ordered.iterator()
                while (orderedIterator.hasNext() ) {
                    val pdfTranslationCandidate: PdfTranslationCandidate = orderedIterator.next()
                    val textHash: String = hashSha256(pdfTranslationCandidate.text)
                    val pageIndex: Int = pdfTranslationCandidate.pageIndex
                    // The id covers the document, position, page, block and text hash, so
                    // identical text in two blocks still gets distinct ids. It keeps the first 24
                    // hex characters of the outer SHA-256.
                    val segmentId: String = "seg_" + hashSha256(documentId + "|" + ordinal + "|" + pageIndex + "|" + pdfTranslationCandidate.blockIndex + "|" + textHash).take(24)
                    bindings.add(PdfTranslationBinding(segmentId, pageIndex, pdfTranslationCandidate.blockIndex, textHash, pdfTranslationCandidate.text))
                    ordinal++
                }
                // Segments carry each binding's id, text hash and text in ordinal order. The
                // bindings are returned alongside the request so results can be mapped back to
                // page and block.
                return MultiHolder(DocumentTextRequest(jobId, DocumentTextOperation.TRANSLATE, documentId, 0L, sourceLanguage, targetLanguage, bindings.map {
                    DocumentTextSegment(it.id, it.sourceHash, it.sourceText)
                }), bindings)
            }
        }
        throw UnmappableTextException(TranslationError.NO_SELECTABLE_TEXT)
    }

    //endregion
    @JvmStatic
    fun hashSha256(value: String): String {
        // Returns 64 lowercase hex characters, two for each of the 32 digest bytes of the UTF-8
        // text.
        return MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun estimateTextWidth(text: String?, fontSize: Float): Float {
        var widthFactor: Float
        if (text != null) {
            if (text.length != 0) {
                var length = 0.0f
                for (i in text.indices) {
                    val c: Char = text[i]
                    if (Character.isWhitespace(c)) {
                        widthFactor = 0.34f
                    } else {
                        widthFactor = if (c != 'i' && c != 'l' && c != 'I' && c != '!' && c != '.' && c != ',' && c != ':' && c != ';') {
                            if (c == 'm' || c == 'w' || c == 'M' || c == 'W') {
                                0.82f
                            } else if (c >= '\u2e80') {
                                // Wide (CJK and similar) characters take a full font size
                                length += fontSize
                                continue
                            } else {
                                0.56f
                            }
                        } else {
                            0.3f
                        }
                    }
                    length = (fontSize * widthFactor) + length
                }
                // Results never fall below two font sizes. Null or empty text returns that minimum
                // directly.
                return Math.max(length, fontSize * 2.0f)
            }
        }
        return fontSize * 2.0f
    }

    /**
     * Builds text from packed (codePoint, line, spaceFlag) triples, starting a new line
     * whenever the line value changes.
     */
    @JvmStatic
    fun buildTextFromCodePoints(values: IntArray?): String {
        // Each triple is (code point, line, space flag). A trailing partial triple is ignored, and
        // fewer than three values yield an empty string.
        if (values == null || values.size < 3) {
            return ""
        }
        val sb: StringBuilder = StringBuilder(values.size / 3)
        var i = 0
        var lastLine = Int.MIN_VALUE
        while (i + 2 < values.size) {
            val codePoint: Int = values[i]
            val line: Int = values[i + 1]
            // A character counts as a space when its flag is non-zero or the code point itself is
            // whitespace. Runs of spaces collapse into one.
            val isSpace: Boolean = !(values[i + 2] == 0 && !Character.isWhitespace(codePoint))
            if (lastLine != Int.MIN_VALUE && line != lastLine) {
                // Trailing spaces are dropped before the line break, so no line ends with a space.
                // For example, [72,0,0, 105,0,0, 32,0,1, 88,1,0] gives "Hi\nX".
                while (sb.length > 0 && sb[sb.length - 1] == ' ') {
                    sb.setLength(sb.length - 1)
                }
                if (sb.length > 0 && sb[sb.length - 1] != '\n') {
                    sb.append('\n')
                }
            }
            // Invalid or zero code points add nothing, yet their line value still updates lastLine
            // and can trigger a break.
            if (Character.isValidCodePoint(codePoint) && codePoint != 0) {
                if (isSpace) {
                    if (sb.length != 0) {
                        val last: Char = sb[sb.length - 1]
                        if (last != ' ' && last != '\n') {
                            sb.append(' ')
                        }
                    }
                } else {
                    sb.appendCodePoint(codePoint)
                }
            }
            i += 3
            lastLine = line
        }
        while (sb.length > 0 && Character.isWhitespace(sb[sb.length - 1])) {
            sb.setLength(sb.length - 1)
        }
        return sb.toString()
    }

    @JvmStatic
    fun countWrappedLines(text: String?, fontSize: Float, widthPx: Float): Int {
        // Without a usable width, the count is simply the number of '\n' characters plus one.
        if (widthPx <= 0.0f) {
            if (text != null) {
                if (text.length != 0) {
                    var newlines = 0
                    for (index in text.indices) {
                        if (text[index] == '\n') {
                            newlines++
                        }
                    }
                    return newlines + 1
                }
            }
            return 1
        }
        val strArr: List<String> = if (text != null) text.split(Regex("\\r?\\n")) else listOf("")
        var lines = 0
        for (str in strArr) {
            // Each line takes at least one row. For example, "Hello world" at size 10 estimates
            // 54.2 px, so at width 50 it needs ceil(1.084) = 2 rows. An empty line still estimates
            // two font sizes.
            lines += Math.max(1, Math.ceil((estimateTextWidth(str, fontSize) / widthPx).toDouble()).toInt())
        }
        return Math.max(1, lines)
    }

    @JvmStatic
    fun dispatchOnce(what: Int, holder: TaggedHolder, key: TaskKey, pending: AtomicBoolean, cancelled: AtomicBoolean, claimed: AtomicBoolean) {
        // Pending is cleared for every message. The cancel callback runs only for what == 1 while
        // not cancelled, and the compareAndSet lets only one call among those sharing the same
        // claimed flag reach it.
        pending.set(false)
        if (what == 1 && !cancelled.get()) {
            if (claimed.compareAndSet(false, true)) {
                // holder.value must be a PdfPageView, or the cast throws.
                val pageView: PdfPageView = holder.value as PdfPageView
                pageView.formController.onEditorCancelled(key)
            }
        }
    }

    @JvmStatic
    fun isEnabledValue(value: String?): Boolean {
        // Only the exact, case-sensitive string "Off" counts as disabled. Null and empty values
        // are disabled too.
        return value != null && value.length > 0 && !"Off".equals(value)
    }

    @JvmStatic
    fun resolveLabel(activity: Activity, formField: FormField, resId: Int): String {
        val value: String = trimOrEmpty(formField.value)
        if (value.length > 0) {
            return value
        }
        val defaultValue: String = trimOrEmpty(formField.defaultValue)
        return if (defaultValue.length > 0) defaultValue else activity.getString(resId)
    }

    @JvmStatic
    fun countCharFrequencies(s: String): HashMap<Int, Int> {
        // NFKC normalization and root-locale lowercasing make compatibility forms and case
        // differences count as the same code point in hasEnoughChars.
        val normalize: String = Normalizer.normalize(s, Normalizer.Form.NFKC).lowercase(Locale.ROOT)
        val hashMap: HashMap<Int, Int> = HashMap()
        normalize.codePoints().forEach { codePoint -> hashMap[codePoint] = hashMap.getOrDefault(codePoint, 0) + 1 }
        return hashMap
    }

    @JvmStatic
    fun trimOrEmpty(value: String?): String {
        // Trims every character at or below the space character at both ends, control characters
        // included.
        return if (value != null) value.trim { it <= ' ' } else ""
    }

    @JvmStatic
    fun findActivity(context: Context): Activity? {
        var cont: Context? = context
        // Unwraps the ContextWrapper chain until an Activity is found. A wrapper whose base is
        // itself stops the walk, which prevents an endless loop.
        while (cont is ContextWrapper) {
            if (cont is Activity) {
                return cont
            }
            val baseContext: Context = (cont as ContextWrapper).baseContext
            if (baseContext === cont) {
                break
            }
            cont = baseContext
        }
        return if (cont is Activity) cont else null
    }

    @JvmStatic
    fun configureWindow(activity: Activity) {
        UiUtils.makeEdgeToEdge(activity.window)
    }

    @JvmStatic
    fun convertAnnotation(number: Int, info: AnnotationInfo?): FormField? {
        if (info == null) {
            return null
        }
        val pageIndex: Int = info.pageNumber
        val subtype: Int = info.order
        val type: Int
        // Maps the record's order value to a form-field type: 7→1, 2→2, 5→3, 3→4, 4→5, 6→6, and
        // any other value to 7.
        type = if (subtype == 7) {
            1
        } else if (subtype == 2) {
            2
        } else if (subtype == 5) {
            3
        } else if (subtype == 3) {
            4
        } else if (subtype == 4) {
            5
        } else if (subtype == 6) {
            6
        } else {
            7
        }
        val rect: RectF? = info.bounds
        // Missing bounds become an all-zero rectangle instead of a null.
        val formFieldBounds: FormFieldBounds = if (rect == null) {
            FormFieldBounds(0.0f, 0.0f, 0.0f, 0.0f)
        } else {
            FormFieldBounds(rect.left, rect.top, rect.right, rect.bottom)
        }
        return FormField(number, pageIndex, type, formFieldBounds, info.text, info.author, info.subject, info.tags.clone(), info.locked, info.hidden, info.visible, info.level, info.expanded)
    }

    @JvmStatic
    fun centeredRect(anchor: PointF, desiredWidth: Float, desiredHeight: Float, pageSize: PointF): RectF {
        // Capping the size to the page means the clamp below can always shift the rectangle fully
        // inside. For example, anchor x 10 with width 100 gives left -40, which is shifted to
        // 0..100.
        val width: Float = Math.min(desiredWidth, pageSize.x)
        val height: Float = Math.min(desiredHeight, pageSize.y)
        val left: Float = anchor.x - (width / 2.0f)
        val top: Float = anchor.y - (height / 2.0f)
        val rectF: RectF = RectF(left, top, anchor.x + (width / 2.0f), anchor.y + (height / 2.0f))
        clampRectToBounds(rectF, pageSize)
        return rectF
    }

    @JvmStatic
    fun createDefaultRect(anchor: PointF, pageSize: PointF): RectF {
        // On a 612×792 page this gives 320×108. The height falls back to 0.34 of the width only
        // when the page height is not positive.
        val width: Float = Math.min(320.0f, pageSize.x * 0.75f)
        val height: Float = Math.min(108.0f, pageSize.y * 0.3f)
        return centeredRect(anchor, width, if (height <= 0.0f) width * 0.34f else height, pageSize)
    }

    @JvmStatic
    fun createCommentBox(anchorRect: RectF?, fontSize: Float, text: String?, pageSize: PointF): RectF? {
        if (anchorRect == null) {
            return null
        }
        // For font size 12 on a 612-wide page, the padding is 16 and the text "Hi" estimates 24,
        // giving one line and a box of 60.8×47 centered on the anchor.
        val padding: Float = Math.max(16.0f, fontSize * 1.05f)
        val maxBoxWidth: Float = Math.max(64.0f, pageSize.x * 0.78f)
        val maxTextWidth: Float = Math.max(fontSize * 2.0f, maxBoxWidth - (padding * 2.0f))
        val textWidth: Float = if (text != null) if (text.length != 0) {
            var length = 0.0f
            val strArr: List<String> = text.split(Regex("\\r?\\n"))
            for (str in strArr) {
                length = Math.max(length, estimateTextWidth(str, fontSize))
            }
            length
        } else {
            estimateTextWidth(text, fontSize)
        } else {
            estimateTextWidth(text, fontSize)
        }
        // The widest line sets the wrap width, so only lines wider than the padded maximum wrap
        // onto extra rows.
        val wrapWidth: Float = Math.min(textWidth, maxTextWidth)
        val lineCount: Int = countWrappedLines(text, fontSize, wrapWidth)
        val minBoxWidth: Float = Math.max(fontSize * 5.0f, (fontSize * 2.4f) + (padding * 2.0f))
        val minBoxHeight: Float = Math.max(fontSize * 2.2f, (padding * 2.0f) + (fontSize * 1.25f))
        val boxWidth: Float = Math.min(maxBoxWidth, Math.max(minBoxWidth, (padding * 2.0f) + wrapWidth))
        return centeredRect(PointF(anchorRect.centerX(), anchorRect.centerY()), boxWidth, Math.max(minBoxHeight, (padding * 2.0f) + ((lineCount.toFloat() * fontSize) * 1.25f)), pageSize)
    }

    @JvmStatic
    fun clampRectToBounds(rect: RectF, bounds: PointF) {
        // The rectangle is moved, never resized. When it is larger than the bounds, the right and
        // bottom checks run last, so those edges align and left or top end up negative.
        if (rect.left < 0.0f) {
            rect.offset(-rect.left, 0.0f)
        }
        if (rect.top < 0.0f) {
            rect.offset(0.0f, -rect.top)
        }
        if (rect.right > bounds.x) {
            rect.offset(bounds.x - rect.right, 0.0f)
        }
        if (rect.bottom > bounds.y) {
            rect.offset(0.0f, bounds.y - rect.bottom)
        }
    }

    @JvmStatic
    fun splitNonEmptyLines(text: String?): Array<String> {
        if (text == null) {
            return arrayOf()
        }
        // Splits on \n or \r\n, trims each line and drops blank lines. Null input gives an empty
        // array.
        val strArr: List<String> = text.split(Regex("\\r?\\n"))
        val arrayList: MutableList<String> = ArrayList()
        for (str in strArr) {
            val trim: String = str.trim { it <= ' ' }
            if (trim.length > 0) {
                arrayList.add(trim)
            }
        }
        return arrayList.toTypedArray()
    }

    @JvmStatic
    fun joinLines(lines: Array<String?>): String {
        val sb: StringBuilder = StringBuilder()
        for (str in lines) {
            val line: String = if (str != null) str else ""
            // A separator is added only once the builder holds text, so leading null or empty
            // entries leave no line: [null, "a"] gives "a".
            if (sb.length > 0) {
                sb.append('\n')
            }
            sb.append(line)
        }
        return sb.toString()
    }

    @JvmStatic
    fun getSafeInsets(insets: WindowInsetsCompat): Insets {
        val statusBars: Insets = insets.getInsets(1)
        val insetsIgnoringVisibility: Insets = insets.getInsetsIgnoringVisibility(128)
        // Left and right come from the type-128 insets, read ignoring visibility. Top takes the
        // larger of that and the status bars. Bottom is always 0.
        return Insets.of(insetsIgnoringVisibility.left, Math.max(statusBars.top, insetsIgnoringVisibility.top), insetsIgnoringVisibility.right, 0)
    }

    @JvmStatic
    fun createFormHandler(activity: Activity, sheetPanel: BaseDialog, cancelable: Boolean, listener: DismissListener?): DialogHandle? {
        val documentActivity: DocumentActivity? = (if (activity is DocumentActivity) activity else null)
        // The reader's own sheet factory is used only when the activity is a DocumentActivity
        // whose primary mode is FORMS. Any null along the chain falls back to the overlay, which
        // is the only path given cancelable.
        val panel: BottomSheetPanel? = documentActivity?.chromeHost?.takeIf { host -> host.host.modes.primary === ReaderAction.FORMS }?.host?.sheetFactory?.show(sheetPanel, listener)
        return panel ?: SheetOverlay.show(activity, sheetPanel, cancelable, false, listener)
    }

    @JvmStatic
    fun isTaskValid(activity: Activity, handle: DialogHandle?, alive: AtomicBoolean): Boolean {
        // All four conditions must hold: the alive flag is set, a handle exists, and the activity
        // is neither finishing nor destroyed.
        return alive.get() && handle != null && !activity.isFinishing && !activity.isDestroyed
    }
}
