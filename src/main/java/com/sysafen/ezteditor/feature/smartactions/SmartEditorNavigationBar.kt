/*
 * Builds a five-item bottom navigation row for the smart editor, where each item is a vertical
 * icon-and-label cell and all cells share the width equally. The cells are created once in init
 * and kept in an ordered map. select repaints every cell so that only the chosen one shows the
 * brand colour, bold text and a pale rounded background. A tap goes through the static
 * onNavItemClick to handleItemClick, which selects the item before it invokes onItemSelected, so
 * the host always sees the bar already updated.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon
import com.sysafen.ezteditor.core.ui.R as CoreR

class SmartEditorNavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * Holds the views of one cell plus its icon source; exactly one of iconType and iconRes is
     * non-null, and select uses that one to re-tint the icon.
     */
    data class NavViews(
        val root: LinearLayout,
        val icon: ImageView,
        val label: TextView,
        val iconType: WebPrototypeIcon?,
        @DrawableRes val iconRes: Int?,
    )

    /**
     * The insertion order in init fixes the order in which cells are added and repainted.
     */
    private val items = LinkedHashMap<SmartNavItem, NavViews>()
    /**
     * Each cell's accessibility delegate reads this to report its selected state.
     */
    private var selected: SmartNavItem = SmartNavItem.READ

    /**
     * Called after the bar has repainted; when it is null, taps only change the highlight.
     */
    var onItemSelected: ((SmartNavItem) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        minimumHeight = context.dp(64f)
        elevation = 0f
        setPadding(context.dp(4f), context.dp(4f), context.dp(4f), context.dp(4f))
        background = rounded(context.smartColor(CoreR.color.smart_surface), 0f)

        addItem(SmartNavItem.EDIT, CoreR.drawable.ic_pencil, R.string.smart_edit)
        addItem(SmartNavItem.READ, WebPrototypeIcon.SUMMARY, R.string.smart_read)
        addItem(SmartNavItem.SMART, WebPrototypeIcon.SPARK, R.string.smart_actions)
        addItem(SmartNavItem.TOOLS, WebPrototypeIcon.GRID, R.string.smart_tools)
        addItem(SmartNavItem.SHARE, WebPrototypeIcon.SHARE, R.string.smart_share)
        // Cells start muted in addItem, so this call paints READ as active, matching the field's
        // default.
        select(SmartNavItem.READ)
    }

    fun select(item: SmartNavItem) {
        selected = item
        items.forEach { (navItem, views) ->
            val active = navItem == item
            val color = context.smartColor(if (active) CoreR.color.smart_brand else CoreR.color.smart_muted)
            // The let block yields Unit, so the elvis branch runs only when iconRes is null;
            // requireNotNull then throws if neither icon source was stored.
            views.iconRes?.let {
                views.icon.setImageResource(it)
                views.icon.imageTintList = ColorStateList.valueOf(color)
            } ?: views.icon.setWebPrototypeIcon(requireNotNull(views.iconType), color)
            views.label.setTextColor(color)
            views.label.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
            // Clearing the background on inactive cells removes the previous selection's rounded
            // highlight.
            views.root.background = if (active) {
                rounded(context.smartColor(CoreR.color.smart_brand_pale), context.dp(12f).toFloat())
            } else {
                null
            }
            views.root.isSelected = active
        }
    }

    /**
     * The drawable and icon-type overloads each pass null for the other source, which keeps the
     * one-source rule that NavViews and select rely on.
     */
    private fun addItem(item: SmartNavItem, @DrawableRes iconRes: Int, labelRes: Int) =
        addItem(item, null, iconRes, labelRes)

    private fun addItem(item: SmartNavItem, iconType: WebPrototypeIcon, labelRes: Int) =
        addItem(item, iconType, null, labelRes)

    private fun addItem(
        item: SmartNavItem,
        iconType: WebPrototypeIcon?,
        @DrawableRes iconRes: Int?,
        labelRes: Int,
    ) {
        val icon = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            val color = context.smartColor(CoreR.color.smart_muted)
            if (iconRes != null) {
                setImageResource(iconRes)
                imageTintList = ColorStateList.valueOf(color)
            } else {
                setWebPrototypeIcon(requireNotNull(iconType), color)
            }
        }
        val label = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.5f)
            text = context.getString(labelRes)
            setTextColor(context.smartColor(CoreR.color.smart_muted))
            maxLines = 1
        }
        val root = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            minimumHeight = context.dp(52f)
            minimumWidth = context.dp(48f)
            isClickable = true
            isFocusable = true
            addView(icon, LayoutParams(context.dp(19f), context.dp(19f)))
            addView(
                label,
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    topMargin = context.dp(2f)
                },
            )
            setOnClickListener { onNavItemClick(this@SmartEditorNavigationBar, item, it) }
            accessibilityDelegate = object : View.AccessibilityDelegate() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfo,
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // Reports the cell as a button so accessibility services announce it as
                    // tappable.
                    info.className = Button::class.java.name
                    // This is evaluated when the node is built, so it reflects the current
                    // selection rather than the one at creation time.
                    info.isSelected = item == selected
                }
            }
        }
        items[item] = NavViews(root, icon, label, iconType, iconRes)
        // A zero width with weight 1 splits the bar's width equally among the five cells.
        addView(root, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
    }

    private fun handleItemClick(item: SmartNavItem) {
        select(item)
        onItemSelected?.invoke(item)
    }

    companion object {
        /** An item's tap: it is selected, then the host is told. Named for ViewClickDispatcher. */
        @JvmStatic
        fun onNavItemClick(bar: SmartEditorNavigationBar, item: SmartNavItem, view: View) {
            bar.handleItemClick(item)
        }
    }
}
