package com.sysafen.ezteditor.core.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.sysafen.ezteditor.R
import functions.Action

/**
 * Find / replace bar shared by the Word and sheet editors. It shows a Find and a Replace tab, the
 * query field with previous / next, the replacement field with replace / replace all, and the
 * match-case and whole-word options. It holds no search state of its own: every edit of the
 * fields or options goes to [setOnUpdate], the buttons to their callbacks, and the screen feeds
 * the outcome back through [render].
 */
class FindReplaceBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val findTab = tab(R.string.find_tab)
    private val replaceTab = tab(R.string.find_replace_tab)
    private val closeButton = ImageButton(context)
    private val queryField = field(R.string.find_hint, EditorInfo.IME_ACTION_SEARCH)
    private val status = TextView(context)
    private val previousButton = button(R.string.find_previous)
    private val nextButton = button(R.string.find_next)
    private val replaceRow = row()
    private val replaceField = field(R.string.replace_hint, EditorInfo.IME_ACTION_DONE)
    private val replaceOneButton = button(R.string.replace_one)
    private val replaceAllButton = button(R.string.replace_all)
    private val matchCaseBox = CheckBox(context)
    private val wholeWordBox = CheckBox(context)

    private var onUpdate: ((String, String, Boolean, Boolean) -> Unit)? = null
    private var onPrevious: (() -> Unit)? = null
    private var onNext: (() -> Unit)? = null
    private var onReplace: (() -> Unit)? = null
    private var onReplaceAll: (() -> Unit)? = null
    private var onClose: (() -> Unit)? = null

    /** True while fields are filled in by [open], so those edits are not reported as the user's. */
    private var filling = false

    /** Whether replacing is allowed (the document is being edited). */
    private var editable = false

    /** Whether the Replace tab is the one shown. */
    private var replaceMode = false

    /** Whether the bar is shown; it opens through [open] and closes through [close]. */
    var isOpen: Boolean = false
        private set

    init {
        orientation = VERTICAL
        setPadding(dp(8), dp(4), dp(8), dp(4))
        setBackgroundColor(ContextCompat.getColor(context, R.color.canvas_bg))
        isVisible = false

        val tabs = row()
        findTab.setOnClickListener { v -> createTab(FindReplaceQuerySupplier(this, 0), v) }
        replaceTab.setOnClickListener { v -> createTab(FindReplaceQuerySupplier(this, 1), v) }
        tabs.addView(findTab)
        tabs.addView(replaceTab)
        tabs.addView(View(context), LayoutParams(0, 0, 1f))
        closeButton.setImageResource(R.drawable.ic_close)
        closeButton.background = null
        closeButton.contentDescription = context.getString(android.R.string.cancel)
        closeButton.setOnClickListener { v -> hideBar(this, v) }
        tabs.addView(closeButton, LayoutParams(dp(40), dp(40)))
        addView(tabs)

        val findRow = row()
        queryField.setOnEditorActionListener(FindReplaceEditorListener(this, 0))
        findRow.addView(queryField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        status.textSize = 12f
        status.setTextColor(ContextCompat.getColor(context, R.color.muted))
        status.setPadding(dp(6), 0, dp(6), 0)
        findRow.addView(status)
        previousButton.setOnClickListener { v -> createButton(FindReplaceQuerySupplier(this, 2), v) }
        nextButton.setOnClickListener { v -> createButton(FindReplaceQuerySupplier(this, 3), v) }
        findRow.addView(previousButton)
        findRow.addView(nextButton)
        addView(findRow)

        replaceField.setOnEditorActionListener(FindReplaceEditorListener(this, 1))
        replaceRow.addView(replaceField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        replaceOneButton.setOnClickListener { v -> createButton(FindReplaceQuerySupplier(this, 4), v) }
        replaceAllButton.setOnClickListener { v -> createButton(FindReplaceQuerySupplier(this, 5), v) }
        replaceRow.addView(replaceOneButton)
        replaceRow.addView(replaceAllButton)
        addView(replaceRow)

        val options = row()
        matchCaseBox.setText(R.string.find_match_case)
        wholeWordBox.setText(R.string.find_whole_word)
        matchCaseBox.setOnCheckedChangeListener(FindReplaceCheckedListener(this, 1))
        wholeWordBox.setOnCheckedChangeListener(FindReplaceCheckedListener(this, 0))
        options.addView(matchCaseBox)
        options.addView(wholeWordBox)
        addView(options)

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = fireUpdate()
        }
        queryField.addTextChangedListener(watcher)
        replaceField.addTextChangedListener(watcher)
        setReplaceMode(false)
    }

    /** Called with (query, replacement, match case, whole word) whenever one of them changes. */
    fun setOnUpdate(callback: (String, String, Boolean, Boolean) -> Unit) { onUpdate = callback }

    fun setOnPrevious(callback: () -> Unit) { onPrevious = callback }

    fun setOnNext(callback: () -> Unit) { onNext = callback }

    /** Replace the current match. */
    fun setOnReplace(callback: () -> Unit) { onReplace = callback }

    fun setOnReplaceAll(callback: () -> Unit) { onReplaceAll = callback }

    /** Called when the bar closes, by its close button, by back or by the screen. */
    fun setOnClose(callback: () -> Unit) { onClose = callback }

    /**
     * Shows the bar with the given query, replacement and options (without reporting them back as
     * edits). [showReplace] allows the Replace tab (an editable document); [selectQuery] opens it on
     * the Replace tab with the query selected, so the user confirms what is to be replaced.
     * Otherwise the query field takes the focus and the keyboard.
     */
    fun open(
        initialQuery: String,
        initialReplacement: String,
        initialCaseSensitive: Boolean,
        initialWholeWord: Boolean,
        showReplace: Boolean,
        selectQuery: Boolean = false,
    ) {
        filling = true
        try {
            queryField.setText(initialQuery)
            queryField.setSelection(initialQuery.length)
            replaceField.setText(initialReplacement)
            matchCaseBox.isChecked = initialCaseSensitive
            wholeWordBox.isChecked = initialWholeWord
        } finally {
            filling = false
        }
        editable = showReplace
        replaceTab.isVisible = showReplace
        setReplaceMode(false)
        isOpen = true
        isVisible = true
        if (selectQuery && showReplace) {
            // Posted so the tab switch and selection happen once the bar has been laid out.
            post { openReplaceMode(this) }
        } else {
            queryField.requestFocus()
            showKeyboard(queryField)
        }
    }

    /** Hides the bar and its keyboard and tells [setOnClose]'s callback; does nothing when closed. */
    fun close() {
        if (!isOpen) return
        isOpen = false
        hideKeyboard()
        isVisible = false
        onClose?.invoke()
    }

    /**
     * Shows the outcome of the last search: "[current] + 1 of [count]" with the match's [label],
     * "searching" while [busy], "no results" for a query without matches. [limitReached] marks the
     * count as a lower bound. Without [editable] the Replace tab goes away. Navigation needs a
     * match and no search running; replacing also needs [editable].
     */
    fun render(current: Int, count: Int, label: String, busy: Boolean, editable: Boolean, limitReached: Boolean) {
        this.editable = editable
        replaceTab.isVisible = editable
        if (!editable && replaceMode) setReplaceMode(false)
        val hasQuery = queryField.text.isNotEmpty()
        status.text = when {
            busy -> context.getString(R.string.find_searching)
            !hasQuery -> ""
            count <= 0 -> context.getString(R.string.find_no_results)
            else -> {
                val position = if (current >= 0) current + 1 else 0
                val counted = if (limitReached) {
                    context.getString(R.string.find_limit_reached, position, count)
                } else {
                    context.getString(R.string.find_status, position, count)
                }
                if (label.isBlank()) counted else context.getString(R.string.find_status_label, counted, label)
            }
        }
        val navigable = count > 0 && !busy
        previousButton.isEnabled = navigable
        nextButton.isEnabled = navigable
        replaceOneButton.isEnabled = navigable && editable && current >= 0
        replaceAllButton.isEnabled = navigable && editable
    }

    private fun setReplaceMode(on: Boolean) {
        replaceMode = on && editable
        replaceRow.isVisible = replaceMode
        findTab.isSelected = !replaceMode
        replaceTab.isSelected = replaceMode
        findTab.alpha = if (replaceMode) 0.6f else 1f
        replaceTab.alpha = if (replaceMode) 1f else 0.6f
    }

    private fun fireUpdate() {
        if (filling || !isOpen) return
        onUpdate?.invoke(
            queryField.text.toString(),
            replaceField.text.toString(),
            matchCaseBox.isChecked,
            wholeWordBox.isChecked,
        )
    }

    private fun showKeyboard(target: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(windowToken, 0)
        queryField.clearFocus()
        replaceField.clearFocus()
    }

    private fun row(): LinearLayout = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    private fun tab(textRes: Int): TextView = TextView(context).apply {
        setText(textRes)
        textSize = 14f
        setPadding(dp(10), dp(8), dp(10), dp(8))
        setTextColor(ContextCompat.getColor(context, R.color.ink))
    }

    private fun field(hintRes: Int, imeAction: Int): EditText = EditText(context).apply {
        setHint(hintRes)
        isSingleLine = true
        imeOptions = imeAction
        textSize = 14f
    }

    private fun button(textRes: Int): Button = Button(context, null, android.R.attr.borderlessButtonStyle).apply {
        setText(textRes)
        isAllCaps = false
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        /** A bar button's click: runs its command. */
        @JvmStatic
        fun createButton(action: Action, v: View) {
            action.invoke()
        }

        /** A tab's click: runs its tab switch. */
        @JvmStatic
        fun createTab(action: Action, v: View) {
            action.invoke()
        }

        // The six commands below are the bodies of the bar's [Action]s (FindReplaceQuerySupplier),
        // so each hands back Unit as the action's result.

        @JvmStatic
        fun onFindTabSelected(bar: FindReplaceBar): Any {
            bar.setReplaceMode(false)
            bar.queryField.requestFocus()
            return Unit
        }

        /** The Replace tab; only an editable document can switch to it. */
        @JvmStatic
        fun onReplaceTabSelected(bar: FindReplaceBar): Any {
            bar.setReplaceMode(true)
            if (bar.replaceMode) bar.replaceField.requestFocus()
            return Unit
        }

        @JvmStatic
        fun onFindPrevious(bar: FindReplaceBar): Any {
            bar.onPrevious?.invoke()
            return Unit
        }

        @JvmStatic
        fun onFindNext(bar: FindReplaceBar): Any {
            bar.onNext?.invoke()
            return Unit
        }

        @JvmStatic
        fun onReplaceOne(bar: FindReplaceBar): Any {
            if (bar.editable) bar.onReplace?.invoke()
            return Unit
        }

        @JvmStatic
        fun onReplaceAll(bar: FindReplaceBar): Any {
            if (bar.editable) bar.onReplaceAll?.invoke()
            return Unit
        }

        @JvmStatic
        fun onWholeWordChecked(bar: FindReplaceBar, buttonView: CompoundButton, isChecked: Boolean) {
            bar.fireUpdate()
        }

        @JvmStatic
        fun onMatchCaseChecked(bar: FindReplaceBar, buttonView: CompoundButton, isChecked: Boolean) {
            bar.fireUpdate()
        }

        /** Search key (or Enter) in the query field goes to the next match. */
        @JvmStatic
        fun onQueryEditor(bar: FindReplaceBar, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (!isSubmit(actionId, event, EditorInfo.IME_ACTION_SEARCH)) return false
            bar.onNext?.invoke()
            return true
        }

        /** Done key (or Enter) in the replacement field replaces the current match. */
        @JvmStatic
        fun onReplaceEditor(bar: FindReplaceBar, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (!isSubmit(actionId, event, EditorInfo.IME_ACTION_DONE)) return false
            onReplaceOne(bar)
            return true
        }

        /** The close button. */
        @JvmStatic
        fun hideBar(bar: FindReplaceBar, v: View) {
            bar.close()
        }

        /** Switches an open bar to the Replace tab with the query selected. */
        @JvmStatic
        fun openReplaceMode(bar: FindReplaceBar) {
            if (!bar.isOpen) return
            bar.setReplaceMode(true)
            bar.queryField.requestFocus()
            bar.queryField.selectAll()
            bar.showKeyboard(bar.queryField)
        }

        private fun isSubmit(actionId: Int, event: KeyEvent?, imeAction: Int): Boolean =
            actionId == imeAction ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
    }
}
