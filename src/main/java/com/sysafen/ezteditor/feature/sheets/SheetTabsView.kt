package com.sysafen.ezteditor.feature.sheets

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.R

/**
 * The strip of sheet tabs under the grid: one tab per sheet name, the active one highlighted,
 * and a trailing "+" that adds a sheet. A tap on a tab reports its index through [setOnTab]; in
 * edit mode a long press opens that tab's menu ([setOnTabMenu]) and "+" is shown ([setOnAdd]).
 */
class SheetTabsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : HorizontalScrollView(context, attrs) {

    private val row = LinearLayout(context)
    private var onTab: ((Int) -> Unit)? = null
    private var onAdd: (() -> Unit)? = null
    private var onTabMenu: ((Int) -> Unit)? = null
    // What the strip last showed, so an unchanged render does not rebuild the tabs.
    private var shownNames: List<String> = emptyList()
    private var shownActive = -1
    private var shownEditable = false

    private val textColor = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.icon_default)
    private val activeColor = ContextCompat.getColor(context, R.color.pp_accent)

    init {
        isHorizontalScrollBarEnabled = false
        setBackgroundColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.surface))
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    /** Called with the index of a tapped tab. */
    fun setOnTab(listener: (Int) -> Unit) { onTab = listener }

    /** Called when "+" is tapped. */
    fun setOnAdd(listener: () -> Unit) { onAdd = listener }

    /** Called with the index of a long-pressed tab (edit mode only). */
    fun setOnTabMenu(listener: (Int) -> Unit) { onTabMenu = listener }

    /**
     * Shows [names] with tab [active] highlighted and scrolled into view; [editable] adds "+" and
     * the long-press menu.
     */
    fun render(names: List<String>, active: Int, editable: Boolean) {
        if (names == shownNames && active == shownActive && editable == shownEditable) return
        shownNames = names; shownActive = active; shownEditable = editable
        row.removeAllViews()
        names.forEachIndexed { index, name ->
            val tab = label(name, index == active)
            tab.setOnClickListener { onTabClick(this, index, it) }
            if (editable) tab.setOnLongClickListener { onTabMenu?.invoke(index); true }
            row.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        if (editable) {
            val add = label("+", false)
            add.contentDescription = "Add sheet"
            add.setOnClickListener { onAdd?.invoke() }
            row.addView(add, LinearLayout.LayoutParams(dp(44f), LinearLayout.LayoutParams.MATCH_PARENT))
        }
        // Scroll after layout, when the tab's position is known.
        row.getChildAt(active)?.let { tab -> post { smoothScrollTo((tab.left - dp(24f)).coerceAtLeast(0), 0) } }
    }

    private fun label(text: String, active: Boolean): TextView = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        maxWidth = dp(160f)
        setPadding(dp(14f), 0, dp(14f), 0)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTextColor(if (active) activeColor else textColor)
        typeface = if (active) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        isSelected = active
    }

    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()

    companion object {
        /** Tab [index]'s tap: the host is told which sheet was picked. */
        @JvmStatic
        fun onTabClick(tabs: SheetTabsView, index: Int, view: android.view.View) {
            tabs.onTab?.invoke(index)
        }

        /** The "+" tab's tap: asks the host to add a sheet. */
        @JvmStatic
        fun handleClick(tabs: SheetTabsView, view: android.view.View) {
            tabs.onAdd?.invoke()
        }
    }
}
