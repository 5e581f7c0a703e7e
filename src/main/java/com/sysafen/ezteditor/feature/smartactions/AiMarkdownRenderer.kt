package com.sysafen.ezteditor.feature.smartactions

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.widget.TextView

/**
 * Shows the Markdown that AI Office streams back (summaries, answers) as styled text in a plain
 * [TextView]. Only what those answers use is rendered: `#` to `######` headings (bold, larger for
 * the first levels), `-`, `*` and `+` bullets (shown as "•"), `**bold**` / `__bold__`,
 * `*italic*` / `_italic_` and `` `code` ``. Anything else stays as written, so a half-streamed
 * chunk with an unclosed marker shows the marker rather than losing text.
 */
object AiMarkdownRenderer {

    /** Replaces [view]'s text with [markdown] rendered as spans. */
    @JvmStatic
    fun setMarkdown(view: TextView, markdown: String) {
        view.text = render(markdown)
    }

    /** [markdown] as styled text, line by line. */
    fun render(markdown: String): CharSequence {
        val out = SpannableStringBuilder()
        val lines = markdown.replace("\r\n", "\n").split('\n')
        lines.forEachIndexed { index, rawLine ->
            if (index > 0) out.append('\n')
            val heading = HEADING.matchEntire(rawLine)
            val bullet = BULLET.matchEntire(rawLine)
            when {
                heading != null -> {
                    val level = heading.groupValues[1].length
                    val start = out.length
                    appendInline(out, heading.groupValues[2].trim())
                    out.setSpan(StyleSpan(Typeface.BOLD), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Levels 1 to 3 grow with importance; deeper levels stay at body size.
                    val scale = when (level) {
                        1 -> 1.3f
                        2 -> 1.2f
                        3 -> 1.1f
                        else -> 1f
                    }
                    if (scale != 1f) out.setSpan(RelativeSizeSpan(scale), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                bullet != null -> {
                    out.append(bullet.groupValues[1]).append("• ")
                    appendInline(out, bullet.groupValues[2])
                }
                else -> appendInline(out, rawLine)
            }
        }
        return out
    }

    /**
     * Appends [text] with its inline markers turned into spans. A marker counts only when its
     * closing twin follows on the same line; the markers themselves are dropped.
     */
    private fun appendInline(out: SpannableStringBuilder, text: String) {
        var i = 0
        while (i < text.length) {
            val marker = INLINE_MARKERS.firstOrNull { text.startsWith(it, i) }
            val close = marker?.let { text.indexOf(it, i + it.length) } ?: -1
            if (marker == null || close <= i + marker.length) {
                out.append(text[i])
                i++
                continue
            }
            val start = out.length
            val inner = text.substring(i + marker.length, close)
            if (marker == "`") out.append(inner) else appendInline(out, inner)
            val span: Any = when (marker) {
                "**", "__" -> StyleSpan(Typeface.BOLD)
                "`" -> TypefaceSpan("monospace")
                else -> StyleSpan(Typeface.ITALIC)
            }
            out.setSpan(span, start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            i = close + marker.length
        }
    }

    private val HEADING = Regex("^\\s{0,3}(#{1,6})\\s+(.*?)\\s*#*\\s*$")
    private val BULLET = Regex("^(\\s*)[-*+]\\s+(.*)$")

    /** Longer markers first, so "**" is not read as two "*". */
    private val INLINE_MARKERS = listOf("**", "__", "`", "*", "_")
}
