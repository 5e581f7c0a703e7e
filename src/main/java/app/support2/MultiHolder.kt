package app.support2

import android.content.Context
import android.graphics.Paint
import android.graphics.RectF
import annotation.AnnotationSpec
import app.editor.EditRect
import app.editor.ResultSupplier
import app.render.DrawingToolSource
import app.util3.BillingProduct
import com.synedor.documentreader.wordoffice.common.Prefs

/**
 * A holder of two values whose meaning is set by the role it was made for (see [kind]):
 * - the billing helper of the application and the premium screens ([MultiHolder] (context));
 * - the builder of one product's purchase parameters: [primary] the product, [secondary] the
 *   offer token of the plan bought;
 * - a session remembering the last payload sent ([primary]), cleared by ClearSessionTask;
 * - the PDF editor's text lines ([MultiHolder] (26), TextEditOverlay.textLines): [primary] is the
 *   list of [EditRect] lines that [layoutText] fills;
 * - a text markup to add ([MultiHolder] (tools, spec, flag), queued by MarkupController on the
 *   editor's worker): [primary] the page's [DrawingToolSource], [secondary] the markup's
 *   [AnnotationSpec]; [run] hands the spec over.
 */
class MultiHolder : ResultSupplier {

    @JvmField val kind: Int
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null

    /** An empty holder: a product parameters builder, or a session with nothing sent yet. */
    constructor() {
        kind = KIND_VALUES
    }

    /**
     * A pair built whole, e.g. a PDF translation request ([primary]) with the bindings of its
     * segments to the page blocks they replace ([secondary]).
     */
    constructor(primary: Any?, secondary: Any?) {
        kind = KIND_VALUES
        this.primary = primary
        this.secondary = secondary
    }

    /** The billing helper of [context]'s screen or application; it keeps the application context. */
    constructor(context: Context) {
        kind = KIND_BILLING
        primary = context.applicationContext ?: context
    }

    /** A holder of the role [kind] names; 26 ([KIND_TEXT_LINES]) starts with no lines. */
    constructor(kind: Int) {
        this.kind = kind
        if (kind == KIND_TEXT_LINES) {
            primary = ArrayList<EditRect>()
        }
    }

    /**
     * A text markup edit: [run] asks [tools] to take [spec] into the document. [flag] is passed
     * false by its caller and changes nothing.
     */
    constructor(tools: DrawingToolSource?, spec: AnnotationSpec, flag: Boolean) {
        kind = KIND_MARKUP
        primary = tools
        secondary = spec
    }

    /**
     * Runs a markup edit (kind [KIND_MARKUP]) on the editor's worker: true when the tool source
     * took the annotation, false when it refused it or there is none. Other kinds are no edits.
     */
    override fun run(): Any {
        check(kind == KIND_MARKUP) { "MultiHolder kind $kind is not an edit" }
        val tools = primary as DrawingToolSource? ?: return false
        return tools.accepts(secondary as AnnotationSpec)
    }

    /**
     * Lays [text] out in [frame] into the line list ([primary]), one [EditRect] a line: the char
     * range (a line's end excludes its '\n'), the box (l, t, r, b, with r - l the line's text
     * width) and the baseline. Paragraphs break at '\n'; a paragraph longer than the frame is
     * wide wraps after the last space that fits, or mid-word when a word alone is wider. Lines
     * are [lineHeight] apart from the frame's top (1.2 x [textSize] when lineHeight isn't
     * positive), the glyphs centred in each line box. [alignment] 1 centres a line, 2 aligns it
     * right, anything else (0 left, 3 justified) starts it at the frame's left. Empty text still
     * gives one empty line, where the caret goes. Example: "ab cd" in a frame two words wide
     * gives one line 0..5; one word wide gives 0..3 and 3..5.
     */
    fun layoutText(frame: RectF, paint: Paint, text: String, lineHeight: Float, textSize: Float, alignment: Int) {
        @Suppress("UNCHECKED_CAST")
        val lines = primary as ArrayList<EditRect>
        lines.clear()
        val width = Math.max(0f, frame.width())
        val step = if (lineHeight > 0f) lineHeight else textSize * 1.2f
        val metrics = paint.fontMetrics
        val baselineOffset = (step - (metrics.descent - metrics.ascent)) / 2f - metrics.ascent
        var top = frame.top
        var paragraphStart = 0
        while (true) {
            val newline = text.indexOf('\n', paragraphStart)
            val paragraphEnd = if (newline < 0) text.length else newline
            var pos = paragraphStart
            do {
                var end = paragraphEnd
                if (pos < paragraphEnd) {
                    val fits = paint.breakText(text, pos, paragraphEnd, true, width, null)
                    // A glyph wider than the frame still takes a line of its own.
                    end = pos + Math.max(1, fits)
                    if (end < paragraphEnd) {
                        val space = if (text[end] == ' ') end else text.lastIndexOf(' ', end - 1)
                        if (space >= pos) {
                            end = space + 1
                        } else if (end - pos > 1 && Character.isHighSurrogate(text[end - 1])) {
                            end--
                        }
                    }
                }
                val line = EditRect()
                line.start = pos
                line.end = end
                val lineWidth = paint.measureText(text, pos, end)
                line.l = frame.left + when (alignment) {
                    1 -> (width - lineWidth) / 2f
                    2 -> width - lineWidth
                    else -> 0f
                }
                line.r = line.l + lineWidth
                line.t = top
                line.b = top + step
                line.baseline = top + baselineOffset
                lines.add(line)
                top += step
                pos = end
            } while (pos < paragraphEnd)
            if (newline < 0) {
                break
            }
            paragraphStart = newline + 1
        }
    }

    /** Sets the product a purchase parameters builder is for. */
    fun setSource(product: BillingProduct?) {
        primary = product
    }

    /**
     * Billing helper: stores [state] as the app's "Premium" flag (1 once a purchase is
     * acknowledged), where the ads and premium screens read it. Called only after Play acknowledged
     * a purchase.
     */
    fun setPremiumState(state: Int) {
        Prefs(primary as Context).setPremium(state)
    }

    companion object {
        const val KIND_VALUES = 0
        const val KIND_BILLING = 1
        const val KIND_TEXT_LINES = 26
        const val KIND_MARKUP = 27
    }
}
