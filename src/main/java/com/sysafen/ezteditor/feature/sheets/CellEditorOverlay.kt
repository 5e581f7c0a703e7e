package com.sysafen.ezteditor.feature.sheets

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText

/**
 * The in-cell editor: an input laid over the cell being edited ([editingRow], [editingCol]),
 * sized to the cell's rectangle in view pixels and drawn in the cell's font at the grid's zoom.
 * It mirrors the formula bar (both show the same text) and shares its keys: Enter commits and
 * moves down, Enter/Tab, the arrows and Escape go to the autocomplete popup first.
 */
class CellEditorOverlay(context: Context) : AppCompatEditText(context) {

    /** Row and column of the cell under edit, -1 while hidden. */
    var editingRow: Int = -1
        private set
    var editingCol: Int = -1
        private set

    private var silent = false
    private var onCommit: ((String, Boolean) -> Unit)? = null
    private var onTextEdited: ((String, Int) -> Unit)? = null
    private var onAcceptSuggestion: (() -> Boolean)? = null
    private var onMoveSuggestion: ((Int) -> Boolean)? = null
    private var onDismissSuggestions: (() -> Boolean)? = null
    private var bold = false
    private var italic = false

    init {
        visibility = View.GONE
        setBackgroundColor(Color.WHITE)
        setPadding(2, 0, 2, 0)
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        imeOptions = EditorInfo.IME_ACTION_DONE
        maxLines = 1
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!silent && editingRow >= 0) onTextEdited?.invoke(s?.toString().orEmpty(), cursor())
            }
        })
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (onAcceptSuggestion?.invoke() != true) onCommit?.invoke(text?.toString().orEmpty(), true)
                true
            } else false
        }
        setOnKeyListener { _, keyCode, event ->
            event.action == KeyEvent.ACTION_DOWN && when (keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER ->
                    (onAcceptSuggestion?.invoke() == true) || run { onCommit?.invoke(text?.toString().orEmpty(), true); true }
                KeyEvent.KEYCODE_TAB -> onAcceptSuggestion?.invoke() == true
                KeyEvent.KEYCODE_DPAD_UP -> onMoveSuggestion?.invoke(-1) == true
                KeyEvent.KEYCODE_DPAD_DOWN -> onMoveSuggestion?.invoke(1) == true
                KeyEvent.KEYCODE_ESCAPE -> onDismissSuggestions?.invoke() == true
                else -> false
            }
        }
    }

    fun setOnCommit(listener: (text: String, advance: Boolean) -> Unit) { onCommit = listener }
    fun setOnTextEdited(listener: (text: String, cursor: Int) -> Unit) { onTextEdited = listener }
    fun setOnAcceptSuggestion(listener: () -> Boolean) { onAcceptSuggestion = listener }
    fun setOnMoveSuggestion(listener: (Int) -> Boolean) { onMoveSuggestion = listener }
    fun setOnDismissSuggestions(listener: () -> Boolean) { onDismissSuggestions = listener }

    /**
     * Opens the editor on cell ([row], [col]) over [viewRect] (x, y, width, height in view px),
     * seeded with [text] and the cell's font; [scale] is px per grid unit. With [focusCell] the
     * editor takes the focus and the keyboard, else the formula bar keeps them.
     */
    fun show(
        row: Int, col: Int, viewRect: FloatArray, text: String, scale: Float,
        focusCell: Boolean, font: String, bold: Boolean, italic: Boolean, color: Int,
    ) {
        editingRow = row
        editingCol = col
        this.bold = bold
        this.italic = italic
        setTypeface(Typeface.create(font, style()))
        // The engine's 0 means "automatic", which is black text.
        setTextColor(if (color == 0) Color.BLACK else color or 0xFF000000.toInt())
        setMirrorText(text, text.length)
        visibility = View.VISIBLE
        reposition(viewRect, scale)
        if (focusCell) {
            requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /** Closes the editor; its text is dropped (commits go through [setOnCommit] first). */
    fun hide() {
        editingRow = -1
        editingCol = -1
        clearFocus()
        visibility = View.GONE
    }

    /**
     * Moves the editor over [viewRect] (x, y, width, height in view px) after a scroll or zoom;
     * the text is drawn at the default 11 pt, one pt being 4/3 grid units, times [scale].
     */
    fun reposition(viewRect: FloatArray, scale: Float) {
        if (viewRect.size < 4) return
        val lp = (layoutParams as? FrameLayout.LayoutParams) ?: FrameLayout.LayoutParams(0, 0)
        lp.leftMargin = viewRect[0].toInt()
        lp.topMargin = viewRect[1].toInt()
        lp.width = viewRect[2].toInt().coerceAtLeast(1)
        lp.height = viewRect[3].toInt().coerceAtLeast(1)
        layoutParams = lp
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 11f * 4f / 3f * scale)
    }

    /** Replaces the text and cursor without reporting them, to mirror the formula bar. */
    fun setMirrorText(text: String, cursor: Int) {
        silent = true
        try {
            if (this.text?.toString() != text) setText(text)
            setSelection(cursor.coerceIn(0, length()))
        } finally {
            silent = false
        }
    }

    /** The cursor offset (the selection end). */
    fun cursor(): Int = selectionEnd.coerceAtLeast(0)

    /** Gives the focus back to the editor, keeping its cursor where it was. */
    fun restoreInputFocus() {
        val at = cursor()
        requestFocus()
        setSelection(at.coerceIn(0, length()))
    }

    /** Draws the text in font [name] when ([row], [col]) is the cell under edit. */
    fun applyFont(row: Int, col: Int, name: String) {
        if (row != editingRow || col != editingCol) return
        setTypeface(Typeface.create(name, style()))
    }

    private fun style(): Int = when {
        bold && italic -> Typeface.BOLD_ITALIC
        bold -> Typeface.BOLD
        italic -> Typeface.ITALIC
        else -> Typeface.NORMAL
    }
}
