/*
 * Builds the editor's compact formatting bar in code and mirrors selection state onto it. The font
 * chip and tool buttons sit in a horizontally scrolling row that takes the remaining width, and
 * the ribbon toggle is appended after it. Clicks are forwarded to the nullable on* callbacks,
 * which the host assigns after construction. reflect() repaints the font chip and the five
 * stateful toggles from a SelectionState. setRibbonOpen() only rotates the chevron and does not
 * fire onToggleRibbon.
 */
package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.core.engine.SelectionState

/** Compact formatting bar: a scrollable row of actions plus a pinned ribbon toggle. */
class QuickBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconTint = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.icon_default)
    private val activeTint = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.wblue_dark)

    private val fontBtn: TextView
    private val boldBtn: ImageButton
    private val italicBtn: ImageButton
    private val underBtn: ImageButton
    private val ulBtn: ImageButton
    private val olBtn: ImageButton
    private val ribbonBtn: ImageButton

    private val actionRow = LinearLayout(context)

    /**
     * A click arriving before a callback is assigned does nothing, because each listener calls it
     * with ?.invoke.
     */
    var onBold: (() -> Unit)? = null; var onItalic: (() -> Unit)? = null; var onUnderline: (() -> Unit)? = null
    var onUl: (() -> Unit)? = null; var onOl: (() -> Unit)? = null
    var onFont: (() -> Unit)? = null; var onIndent: (() -> Unit)? = null; var onOutdent: (() -> Unit)? = null
    var onHilite: (() -> Unit)? = null
    var onToggleRibbon: (() -> Unit)? = null

    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()

    /**
     * Both branches set the background and the tint, so a button can flip between active and
     * inactive any number of times. The inactive branch reproduces the look createToolButton gives
     * a new button.
     */
    private fun mark(b: ImageButton, on: Boolean) {
        if (on) {
            b.setBackgroundResource(com.sysafen.ezteditor.core.ui.R.drawable.bg_qb_active)
            b.imageTintList = ColorStateList.valueOf(activeTint)
        } else {
            val tv = TypedValue()
            // The theme attribute is resolved on every call to get the ripple drawable's resource
            // id, because a single drawable instance cannot be shared as the background of several
            // views.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            b.setBackgroundResource(tv.resourceId)
            b.imageTintList = ColorStateList.valueOf(iconTint)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.surface))

        // The chevron stays pinned at the edge; the action buttons live in a
        // scroll container.
        setPadding(dp(4f), 0, 0, 0)

        actionRow.orientation = HORIZONTAL
        actionRow.gravity = Gravity.CENTER_VERTICAL
        val scroller = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            overScrollMode = OVER_SCROLL_NEVER
            addView(actionRow, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Width 0 with weight 1 makes the scroller fill whatever the chevron leaves, so the
        // chevron stays visible while the actions scroll.
        addView(scroller, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))

        fontBtn = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 13f
            setTextColor(activeTint)
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.END
            setPadding(dp(10f), 0, dp(10f), 0)
            setBackgroundResource(com.sysafen.ezteditor.core.ui.R.drawable.bg_chip)
            text = context.getString(R.string.ed_font_default_short)
            contentDescription = context.getString(R.string.ed_font)
            setOnClickListener { onFont?.invoke() }
        }
        // The chip is fixed at 100dp wide, so long font names are cut with an ellipsis rather than
        // widening the row.
        actionRow.addView(fontBtn, LayoutParams(dp(100f), dp(40f)).apply { marginEnd = dp(4f) })

        boldBtn = createToolButton(actionRow, com.sysafen.ezteditor.core.ui.R.drawable.ic_bold) { onBold?.invoke() }
        italicBtn = createToolButton(actionRow, com.sysafen.ezteditor.core.ui.R.drawable.ic_italic) { onItalic?.invoke() }
        underBtn = createToolButton(actionRow, com.sysafen.ezteditor.core.ui.R.drawable.ic_underline) { onUnderline?.invoke() }
        // The highlight, outdent and indent buttons are not kept in fields because reflect never
        // marks them; they always show the default tint.
        createToolButton(actionRow, com.sysafen.ezteditor.core.ui.R.drawable.ic_highlight) { onHilite?.invoke() }
        ulBtn = createToolButton(actionRow, com.sysafen.ezteditor.core.ui.R.drawable.ic_ul) { onUl?.invoke() }
        olBtn = createToolButton(actionRow, com.sysafen.ezteditor.core.ui.R.drawable.ic_ol) { onOl?.invoke() }
        createToolButton(actionRow, com.sysafen.ezteditor.core.ui.R.drawable.ic_outdent) { onOutdent?.invoke() }
        createToolButton(actionRow, com.sysafen.ezteditor.core.ui.R.drawable.ic_indent) { onIndent?.invoke() }

        // The parent here is the bar itself rather than actionRow, so the chevron is added after
        // the scroller and sits at the trailing edge.
        ribbonBtn = createToolButton(this, com.sysafen.ezteditor.core.ui.R.drawable.ic_chev) { onToggleRibbon?.invoke() }
        ribbonBtn.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.wblue))
        ribbonBtn.contentDescription = context.getString(R.string.cd_ribbon)
    }

    // Mirror live selection state onto the rail.
    fun reflect(sel: SelectionState) {
        // An empty font name shows the default short label and uses Typeface.DEFAULT. Any other
        // name is used directly as a family name for Typeface.create.
        fontBtn.text = sel.fontName.ifEmpty { context.getString(R.string.ed_font_default_short) }
        fontBtn.typeface = if (sel.fontName.isEmpty()) {
            Typeface.DEFAULT
        } else {
            Typeface.create(sel.fontName, Typeface.NORMAL)
        }
        mark(boldBtn, sel.bold)
        mark(italicBtn, sel.italic)
        mark(underBtn, sel.underline)
        // listKind 1 lights only the ul button and 2 only the ol button. Any other value clears
        // both.
        mark(ulBtn, sel.listKind == 1)
        mark(olBtn, sel.listKind == 2)
    }

    fun setRibbonOpen(open: Boolean) {
        // ViewPropertyAnimator starts from the current rotation, so toggling again mid-animation
        // reverses smoothly toward 0 or 180 degrees.
        ribbonBtn.animate().rotation(if (open) 180f else 0f).setDuration(200).start()
    }

    /**
     * Creates a button and attaches it to the given parent in one step. The button is returned so
     * callers can keep it for later calls to mark.
     */
    private fun createToolButton(
        parent: LinearLayout,
        iconRes: Int,
        action: () -> Unit
    ): ImageButton {
        return ImageButton(context).apply {
            // These 44dp params are set before addView(this) at the end, so the parent uses them.
            // The 11dp padding on each side leaves a 22dp square for the icon.
            layoutParams = LinearLayout.LayoutParams(dp(44f), dp(44f))

            val tv = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            setBackgroundResource(tv.resourceId)

            setImageResource(iconRes)
            imageTintList = ColorStateList.valueOf(iconTint)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(dp(11f), dp(11f), dp(11f), dp(11f))

            setOnClickListener { action() }
            parent.addView(this)
        }
    }
}
