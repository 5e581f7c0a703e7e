package com.sysafen.ezteditor.feature.slides

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * The slides editor's in-place text editor: an edit box laid over one shape of the deck with the
 * shape's text and style ([SlUiEvent.OpenTextEdit]); [commit] hands the edited text to [onCommit]
 * and closes it.
 */
internal class SlideTextEditOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {

    /** The edited text of shape (slide, shape id). */
    var onCommit: ((Int, Int, String) -> Unit)? = null

    private var slideIdx = -1
    private var shapeId = -1
    private var bold = false
    private var italic = false

    /** True while a shape's text is open here. */
    val isEditing: Boolean get() = shapeId >= 0

    init {
        visibility = View.GONE
        setBackgroundColor(Color.argb(0x14, 0x1A, 0x73, 0xE8))
        setPadding(0, 0, 0, 0)
    }

    /**
     * Opens [event]'s shape at [bounds] (view px) where one slide px is [zoom] view px; the text is
     * drawn at the shape's point size (96 px per 72 pt) at that zoom.
     */
    fun show(event: SlUiEvent.OpenTextEdit, bounds: RectF, zoom: Float) {
        slideIdx = event.slideIdx
        shapeId = event.shapeId
        bold = event.bold
        italic = event.italic
        translationX = bounds.left
        translationY = bounds.top
        layoutParams = layoutParams.apply {
            width = bounds.width().toInt().coerceAtLeast(1)
            height = bounds.height().toInt().coerceAtLeast(1)
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, event.sizePt * 96f / 72f * zoom)
        gravity = Gravity.TOP or when (event.align) {
            1 -> Gravity.CENTER_HORIZONTAL
            2 -> Gravity.END
            else -> Gravity.START
        }
        typeface = Typeface.create(event.fontName.ifEmpty { null }, style())
        setText(event.text)
        visibility = View.VISIBLE
        requestFocus()
        if (event.selectAllText) selectAll() else setSelection(length())
        context.getSystemService(InputMethodManager::class.java)?.showSoftInput(this, 0)
    }

    /** Hands the edited text to [onCommit] and closes; does nothing when no shape is open. */
    fun commit() {
        if (!isEditing) return
        val slide = slideIdx
        val shape = shapeId
        val edited = text?.toString().orEmpty()
        slideIdx = -1
        shapeId = -1
        context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(windowToken, 0)
        clearFocus()
        visibility = View.GONE
        onCommit?.invoke(slide, shape, edited)
    }

    /** Draws the text in font [name] when ([slideIdx], [shapeId]) is the shape under edit. */
    fun applyFont(slideIdx: Int, shapeId: Int, name: String) {
        if (slideIdx != this.slideIdx || shapeId != this.shapeId) return
        typeface = Typeface.create(name, style())
    }

    private fun style(): Int = when {
        bold && italic -> Typeface.BOLD_ITALIC
        bold -> Typeface.BOLD
        italic -> Typeface.ITALIC
        else -> Typeface.NORMAL
    }
}
