/*
 * Changes the paint for the spanned text. Style 0 or 1 sets type, cast to Typeface, as the
 * typeface; any other style requires type to be a MonospaceStyle, then switches to the monospace
 * typeface and scales the text to 87%. Measuring and drawing apply the same typeface and size, so
 * laid-out widths match what is drawn; only drawing adds a background from ViewUtils.withAlpha
 * applied to the text color with 25.
 */
package premium

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import ui.view.ViewUtils
import vm.MonospaceStyle

/**
 * Span that applies a custom font to a portion of text.
 */
class FontStyleSpan(
    val type: Any,
    val style: Int
) : MetricAffectingSpan() {

    override fun updateDrawState(tp: TextPaint) {
        // A type that does not fit its style makes the cast throw ClassCastException.
        when (style) {
            0 -> tp.typeface = type as Typeface
            1 -> tp.typeface = type as Typeface
            else -> {
                (type as MonospaceStyle)
                tp.typeface = Typeface.MONOSPACE
                // A 20px size becomes 17.4px.
                tp.textSize *= 0.87f
                tp.bgColor = ViewUtils.withAlpha(
                    tp.color,
                    25
                )
            }
        }
    }

    override fun updateMeasureState(tp: TextPaint) {
        when (style) {
            0 -> tp.typeface = type as Typeface
            1 -> tp.typeface = type as Typeface
            else -> {
                (type as MonospaceStyle)
                tp.typeface = Typeface.MONOSPACE
                tp.textSize *= 0.87f
            }
        }
    }
}
