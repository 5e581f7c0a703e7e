/*
 * Builds a horizontal strip of 44dp icon buttons that forwards taps to replaceable callbacks and
 * highlights buttons to match a cell's state. The init block creates the buttons through qb in
 * screen order. Each click reads its nullable callback property at tap time. reflect switches the
 * bold, italic, underline and merge buttons between highlighted and plain styles through mark.
 * setRibbonOpen only turns the arrow at the right end.
 */
package com.sysafen.ezteditor.feature.sheets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.core.engine.CellState
import com.sysafen.ezteditor.core.ui.R as CoreR

/**
 * 44dp-ряд быстрых действий над выделением. Логики не несёт: состояние
 * показывает через [reflect], действия отдаёт через callback'и.
 */
class SheetQuickBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * Each callback is read with ?.invoke at tap time, so it can be assigned or replaced after
     * construction, and a tap on a null callback does nothing.
     */
    var onBold: (() -> Unit)? = null
    var onItalic: (() -> Unit)? = null
    var onUnderline: (() -> Unit)? = null
    var onFill: (() -> Unit)? = null
    var onMerge: (() -> Unit)? = null
    var onPercent: (() -> Unit)? = null
    var onRowInsBelow: (() -> Unit)? = null
    var onFx: (() -> Unit)? = null
    /** Стрелка справа — открыть/закрыть ribbon. */
    var onToggleRibbon: (() -> Unit)? = null

    /**
     * References are kept only for buttons that reflect or setRibbonOpen change later; the fill,
     * percent, row-insert and fx buttons are added to the layout and not stored.
     */
    private val boldBtn: ImageButton
    private val italicBtn: ImageButton
    private val underBtn: ImageButton
    private val mergeBtn: ImageButton
    private val ribbonBtn: ImageButton

    /**
     * Both tints are resolved once at construction, and mark switches each button between them.
     */
    private val iconTint = ContextCompat.getColor(context, CoreR.color.icon_default)
    private val activeTint = ContextCompat.getColor(context, R.color.xls_acc_dark)

    /**
     * Converts dp to whole pixels by truncating; at density 2.75, 44dp gives 121px.
     */
    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()

    /**
     * Appends the button to this layout as soon as it is built, so the order of qb calls in init
     * is the left-to-right order on screen.
     */
    private fun qb(iconRes: Int, onClick: () -> Unit): ImageButton {
        val b = ImageButton(context).apply {
            layoutParams = LayoutParams(dp(44f), dp(44f))
            val tv = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            setBackgroundResource(tv.resourceId)
            setImageResource(iconRes)
            imageTintList = ColorStateList.valueOf(iconTint)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(dp(11f), dp(11f), dp(11f), dp(11f))
            setOnClickListener { onClick() }
        }
        addView(b); return b
    }

    /**
     * The plain state resolves the theme's selectableItemBackground again, so an unhighlighted
     * button gets the same background that qb gave it at creation.
     */
    private fun mark(b: ImageButton, on: Boolean) {
        if (on) {
            b.setBackgroundResource(R.drawable.bg_xls_qb_active)
            b.imageTintList = ColorStateList.valueOf(activeTint)
        } else {
            val tv = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            b.setBackgroundResource(tv.resourceId)
            b.imageTintList = ColorStateList.valueOf(iconTint)
        }
    }

    init {
        orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, CoreR.color.surface))
        setPadding(dp(4f), 0, dp(4f), 0)
        boldBtn = qb(CoreR.drawable.ic_bold) { onBold?.invoke() }
        italicBtn = qb(CoreR.drawable.ic_italic) { onItalic?.invoke() }
        underBtn = qb(CoreR.drawable.ic_underline) { onUnderline?.invoke() }
        qb(R.drawable.ic_fill) { onFill?.invoke() }
        mergeBtn = qb(R.drawable.ic_merge) { onMerge?.invoke() }
        qb(R.drawable.ic_percent) { onPercent?.invoke() }
        qb(R.drawable.ic_row_ins) { onRowInsBelow?.invoke() }
        qb(R.drawable.ic_fx) { onFx?.invoke() }
        // A spacer with zero width and weight 1 takes up the leftover width and pushes the ribbon
        // arrow to the right edge.
        addView(View(context), LayoutParams(0, 1, 1f))
        ribbonBtn = qb(CoreR.drawable.ic_chev) { onToggleRibbon?.invoke() }
        // This replaces the default tint that qb set, and mark is never called on this button, so
        // the accent colour stays.
        ribbonBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.xls_acc))
        ribbonBtn.contentDescription = context.getString(R.string.sh_cd_ribbon)
    }

    /** Поворачивает стрелку ribbon на 180°, когда он открыт. */
    fun setRibbonOpen(open: Boolean) {
        // Animates to an absolute angle, so repeated calls with the same value do not add up.
        ribbonBtn.animate().rotation(if (open) 180f else 0f).setDuration(200).start()
    }

    fun reflect(cell: CellState) {
        mark(boldBtn, cell.b); mark(italicBtn, cell.i)
        mark(underBtn, cell.u); mark(mergeBtn, cell.merged)
    }
}
