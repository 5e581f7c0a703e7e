package com.sysafen.ezteditor.feature.sheets

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.R

/**
 * The formula bar above the grid: the name box with the selection's A1 reference, "fx", the
 * input holding the active cell's content, and ✓ / ✕ while a cell is being edited. Text the user
 * types is reported through [setOnTextEdited] (and [setOnBeginEditFromBar] when it starts an
 * edit); text mirrored from the in-cell editor or the view model is set silently. Enter commits
 * and moves down, ✓ commits in place, ✕ cancels; while the autocomplete popup is open, Enter/Tab,
 * the arrow keys and Escape go to it first.
 */
class CellEditorBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val nameBox = TextView(context)
    private val input = EditText(context)
    private val okBtn = TextView(context)
    private val cancelBtn = TextView(context)

    private var silent = false
    private var editing = false
    private var editEnabled = false

    private var onCommit: ((String, Boolean) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    private var onTextEdited: ((String, Int) -> Unit)? = null
    private var onBeginEditFromBar: ((String, Int) -> Unit)? = null
    private var onAcceptSuggestion: (() -> Boolean)? = null
    private var onMoveSuggestion: ((Int) -> Boolean)? = null
    private var onDismissSuggestions: (() -> Boolean)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.surface))
        val textColor = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.icon_default)
        nameBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        nameBox.setTextColor(textColor)
        nameBox.typeface = Typeface.DEFAULT_BOLD
        nameBox.gravity = Gravity.CENTER
        nameBox.maxLines = 1
        nameBox.setPadding(dp(8f), 0, dp(8f), 0)
        addView(nameBox, LayoutParams(dp(72f), LayoutParams.MATCH_PARENT))
        addView(TextView(context).apply {
            text = "fx"
            setTypeface(Typeface.SERIF, Typeface.ITALIC)
            setTextColor(ContextCompat.getColor(context, R.color.pp_accent))
            setPadding(dp(4f), 0, dp(6f), 0)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        input.maxLines = 1
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        input.background = null
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        okBtn.text = "✓"
        cancelBtn.text = "✕"
        for (b in listOf(cancelBtn, okBtn)) {
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            b.gravity = Gravity.CENTER
            b.setTextColor(textColor)
            b.visibility = View.GONE
            addView(b, LayoutParams(dp(40f), LayoutParams.MATCH_PARENT))
        }
        okBtn.setOnClickListener { onCommit?.invoke(text(), false) }
        cancelBtn.setOnClickListener { onCancel?.invoke() }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (silent) return
                val t = s?.toString().orEmpty()
                // The first keystroke outside an edit starts one at the active cell.
                if (!editing) onBeginEditFromBar?.invoke(t, cursor()) else onTextEdited?.invoke(t, cursor())
            }
        })
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (onAcceptSuggestion?.invoke() != true) onCommit?.invoke(text(), true)
                true
            } else false
        }
        input.setOnKeyListener { _, keyCode, event -> event.action == KeyEvent.ACTION_DOWN && handleKey(keyCode) }
        setEnabledEdit(false)
    }

    /** Enter/Tab, arrows and Escape go to the suggestion popup first, then to the bar. */
    private fun handleKey(keyCode: Int): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER ->
            (onAcceptSuggestion?.invoke() == true) || run { onCommit?.invoke(text(), true); true }
        KeyEvent.KEYCODE_TAB -> onAcceptSuggestion?.invoke() == true
        KeyEvent.KEYCODE_DPAD_UP -> onMoveSuggestion?.invoke(-1) == true
        KeyEvent.KEYCODE_DPAD_DOWN -> onMoveSuggestion?.invoke(1) == true
        KeyEvent.KEYCODE_ESCAPE -> (onDismissSuggestions?.invoke() == true) || run { onCancel?.invoke(); true }
        else -> false
    }

    fun setOnCommit(listener: (text: String, advance: Boolean) -> Unit) { onCommit = listener }
    fun setOnCancel(listener: () -> Unit) { onCancel = listener }
    fun setOnTextEdited(listener: (text: String, cursor: Int) -> Unit) { onTextEdited = listener }
    fun setOnBeginEditFromBar(listener: (text: String, cursor: Int) -> Unit) { onBeginEditFromBar = listener }
    fun setOnAcceptSuggestion(listener: () -> Boolean) { onAcceptSuggestion = listener }
    fun setOnMoveSuggestion(listener: (Int) -> Boolean) { onMoveSuggestion = listener }
    fun setOnDismissSuggestions(listener: () -> Boolean) { onDismissSuggestions = listener }

    /** Shows [ref] ("B2", "A1:C3") in the name box. */
    fun setName(ref: String) { nameBox.text = ref }

    /** Allows typing in the bar (edit mode) or makes it read-only. */
    fun setEnabledEdit(enabled: Boolean) {
        editEnabled = enabled
        input.isFocusable = enabled
        input.isFocusableInTouchMode = enabled
        input.isCursorVisible = enabled
        if (!enabled) setEditing(false)
    }

    /** Shows ✓ / ✕ while a cell is being edited; ending the edit drops the input's focus. */
    fun setEditing(editing: Boolean) {
        this.editing = editing
        val v = if (editing) View.VISIBLE else View.GONE
        okBtn.visibility = v
        cancelBtn.visibility = v
        if (!editing) input.clearFocus()
    }

    /** Replaces the text without reporting it as typed (the active cell's content). */
    fun setTextSilent(text: String) = setMirrorText(text, text.length)

    /** Replaces the text and cursor without reporting them, to mirror the in-cell editor. */
    fun setMirrorText(text: String, cursor: Int = text.length) {
        silent = true
        try {
            if (input.text.toString() != text) input.setText(text)
            input.setSelection(cursor.coerceIn(0, input.length()))
        } finally {
            silent = false
        }
    }

    fun text(): String = input.text.toString()

    /** What ✓ does: commits the bar's text in place (no move down). */
    fun commit() { onCommit?.invoke(text(), false) }

    /** What ✕ does: cancels the edit. */
    fun cancel() { onCancel?.invoke() }

    /** The cursor offset in the input (its selection end). */
    fun cursor(): Int = input.selectionEnd.coerceAtLeast(0)

    fun inputHasFocus(): Boolean = input.hasFocus()

    /** Focuses the input, showing the keyboard when [showKeyboard]. */
    fun focusInput(showKeyboard: Boolean) {
        if (!editEnabled) return
        input.requestFocus()
        if (showKeyboard) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /** Gives the focus back to the input, keeping its cursor where it was. */
    fun restoreInputFocus() {
        val at = cursor()
        input.requestFocus()
        input.setSelection(at.coerceIn(0, input.length()))
    }

    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()
}
