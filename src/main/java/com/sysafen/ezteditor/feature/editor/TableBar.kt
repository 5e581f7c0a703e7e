/*
 * A floating bar for a table selection, with a bold status line above a horizontal row of buttons,
 * each showing an icon and a label. bind() rebuilds the buttons for the current
 * TableSelectionScope. Each button only invokes one of the nullable callback properties, so the
 * bar never edits the table itself. The init block leaves the button row empty, so no buttons
 * appear until the first bind. setStatus and the menu property are independent of bind and can be
 * set at any time.
 */
package com.sysafen.ezteditor.feature.editor

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.core.ui.R as CoreR

/**
 * 表格专属操作栏。
 * 跟随 TableSelectionScope 的选择结构变化，所有操作通过回调交出执行。
 */
class TableBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * Each callback is read when its button is clicked, not when bind runs, so it can be assigned
     * or replaced after binding. A callback left null makes its button do nothing.
     */
    var onInsert: (() -> Unit)? = null
    var onClear: (() -> Unit)? = null
    var onSelect: (() -> Unit)? = null
    var onStyle: (() -> Unit)? = null
    var onFormat: (() -> Unit)? = null
    var onDeleteTable: (() -> Unit)? = null
    var onRowAbove: (() -> Unit)? = null
    var onRowBelow: (() -> Unit)? = null
    var onDeleteRow: (() -> Unit)? = null
    var onColumnLeft: (() -> Unit)? = null
    var onColumnRight: (() -> Unit)? = null
    var onDeleteColumn: (() -> Unit)? = null
    var onMore: (() -> Unit)? = null

    private val status = TextView(context)
    private val actions = LinearLayout(context)
    /**
     * The arguments of the last bind call, used to skip rebuilds. A null scope never equals a real
     * one, so the first bind always builds the buttons.
     */
    private var boundScope: TableSelectionScope? = null
    private var boundRegular = false
    private var boundRows = -1
    private var boundColumns = -1

    init {
        orientation = VERTICAL
        setBackgroundResource(CoreR.drawable.bg_selbar)
        setPadding(dp(4f), dp(4f), dp(4f), dp(3f))
        elevation = dp(6f).toFloat()

        status.setTextColor(ContextCompat.getColor(context, CoreR.color.on_primary))
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f)
        status.setTypeface(status.typeface, android.graphics.Typeface.BOLD)
        status.setPadding(dp(8f), dp(3f), dp(8f), dp(2f))
        addView(status, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        actions.orientation = HORIZONTAL
        actions.gravity = Gravity.CENTER_VERTICAL
        addView(actions)
    }

    /** 按当前选择结构生成操作；参数未变时不重建。 */
    fun bind(
        scope: TableSelectionScope,
        regularGrid: Boolean,
        rows: Int,
        columns: Int,
    ) {
        // Returns early when nothing changed. rows and columns are compared in every scope, so a
        // count change even in CELL scope rebuilds identical buttons. In ROW scope, rows dropping
        // from 2 to 1 rebuilds the bar and disables the delete-row button.
        if (boundScope == scope && boundRegular == regularGrid && boundRows == rows && boundColumns == columns) return
        boundScope = scope
        boundRegular = regularGrid
        boundRows = rows
        boundColumns = columns
        // Clearing before adding keeps buttons from piling up across rebinds. The order of the
        // action() calls below is the left-to-right order on screen.
        actions.removeAllViews()
        when (scope) {
            // CELL and CARET share the same five buttons, and none of them is ever disabled.
            TableSelectionScope.CELL, TableSelectionScope.CARET -> {
                action(CoreR.drawable.ic_table, context.getString(R.string.ed_table_select)) { onSelect?.invoke() }
                action(CoreR.drawable.ic_plus, context.getString(R.string.ed_table_insert)) { onInsert?.invoke() }
                action(CoreR.drawable.ic_highlight, context.getString(R.string.ed_table_style)) { onStyle?.invoke() }
                action(CoreR.drawable.ic_pencil, context.getString(R.string.ed_table_format)) { onFormat?.invoke() }
                action(CoreR.drawable.ic_dots, context.getString(R.string.ed_more)) { onMore?.invoke() }
            }
            TableSelectionScope.ROW -> {
                // Inserting rows is allowed only on a regular grid; otherwise the button is shown
                // dimmed and cannot be clicked.
                action(CoreR.drawable.ic_table_row_above, context.getString(R.string.ed_table_insert_row_above), enabled = regularGrid) { onRowAbove?.invoke() }
                action(CoreR.drawable.ic_table_row_below, context.getString(R.string.ed_table_insert_row_below), enabled = regularGrid) { onRowBelow?.invoke() }
                action(CoreR.drawable.ic_pencil, context.getString(R.string.ed_table_format)) { onFormat?.invoke() }
                action(CoreR.drawable.ic_clear, context.getString(R.string.ed_table_clear)) { onClear?.invoke() }
                // Needs a regular grid and at least two rows, so the last row of a table can never
                // be deleted from here. For example, rows = 1 gives enabled = false.
                action(CoreR.drawable.ic_delete, context.getString(R.string.ed_table_delete_row), enabled = regularGrid && rows > 1) { onDeleteRow?.invoke() }
            }
            TableSelectionScope.COLUMN -> {
                action(CoreR.drawable.ic_table_col_left, context.getString(R.string.ed_table_insert_column_left), enabled = regularGrid) { onColumnLeft?.invoke() }
                action(CoreR.drawable.ic_table_col_right, context.getString(R.string.ed_table_insert_column_right), enabled = regularGrid) { onColumnRight?.invoke() }
                action(CoreR.drawable.ic_pencil, context.getString(R.string.ed_table_format)) { onFormat?.invoke() }
                action(CoreR.drawable.ic_clear, context.getString(R.string.ed_table_clear)) { onClear?.invoke() }
                // Same rule as row deletion, applied to columns: columns = 1 disables the button.
                action(CoreR.drawable.ic_delete, context.getString(R.string.ed_table_delete_column), enabled = regularGrid && columns > 1) { onDeleteColumn?.invoke() }
            }
            TableSelectionScope.TABLE -> {
                action(CoreR.drawable.ic_plus, context.getString(R.string.ed_table_insert)) { onInsert?.invoke() }
                action(CoreR.drawable.ic_highlight, context.getString(R.string.ed_table_style)) { onStyle?.invoke() }
                action(CoreR.drawable.ic_pencil, context.getString(R.string.ed_table_format)) { onFormat?.invoke() }
                action(CoreR.drawable.ic_clear, context.getString(R.string.ed_table_clear)) { onClear?.invoke() }
                // In TABLE scope every button stays enabled, regularGrid is ignored, and delete
                // calls onDeleteTable rather than a row or column callback.
                action(CoreR.drawable.ic_delete, context.getString(R.string.ed_table_delete_all)) { onDeleteTable?.invoke() }
            }
        }
    }

    /**
     * The table menu (a sheet) opened from this bar's buttons, when its opener hands it over; it
     * closes with the bar's first back press.
     */
    var menu: Dialog? = null

    /** Whether the table menu opened from this bar is still showing. */
    fun isMenuVisible(): Boolean = menu?.isShowing == true

    /** Closes the table menu and leaves the bar and its table selection as they are. */
    fun hideMenu() {
        // Clearing the reference after dismissing makes isMenuVisible() return false until a new
        // menu is assigned.
        menu?.dismiss()
        menu = null
    }

    fun setStatus(text: String) {
        // Shown exactly as given; bind never changes this text.
        status.text = text
    }

    /**
     * Builds one button and appends it to the row. When enabled is false the button is drawn at
     * 0.42 alpha, and its disabled state keeps the attached listener from firing.
     */
    private fun action(iconRes: Int, description: String, enabled: Boolean = true, onClick: () -> Unit) {
        val item = LinearLayout(context)
        item.orientation = VERTICAL
        item.gravity = Gravity.CENTER
        item.minimumWidth = dp(55f)
        item.minimumHeight = dp(52f)
        item.setPadding(dp(5f), dp(4f), dp(5f), dp(4f))
        item.isClickable = enabled
        item.isFocusable = enabled
        item.isEnabled = enabled
        item.alpha = if (enabled) 1f else 0.42f
        item.contentDescription = description
        item.setOnClickListener { onClick() }
        val value = TypedValue()
        // The ripple background is applied only if the theme resolves selectableItemBackground;
        // otherwise the item has no background.
        if (item.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            item.setBackgroundResource(value.resourceId)
        }
        val tint = ContextCompat.getColor(context, CoreR.color.on_primary)
        val icon = ImageView(context)
        icon.layoutParams = LayoutParams(dp(21f), dp(21f))
        icon.setImageResource(iconRes)
        icon.imageTintList = ColorStateList.valueOf(tint)
        // Hidden from accessibility, because the item's content description already carries the
        // label.
        icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        item.addView(icon)

        val text = TextView(context)
        text.text = description
        text.setTextColor(tint)
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.5f)
        text.gravity = Gravity.CENTER
        // The label is at most two lines and 55dp wide, the same as the item's minimum width.
        text.maxLines = 2
        text.layoutParams = LayoutParams(dp(55f), LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(2f)
        }
        item.addView(text)
        actions.addView(item)
    }

    private fun dp(value: Float): Int =
        (value * resources.displayMetrics.density).toInt()
}
