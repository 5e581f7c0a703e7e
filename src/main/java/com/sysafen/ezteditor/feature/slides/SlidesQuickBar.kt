/*
 * Lays out a horizontal row of 44dp icon buttons whose clicks forward to optional callback
 * properties, with a weighted spacer pushing the final chevron button to the end. reflect repaints
 * three of the buttons from a shape's bold, italic and underline flags, and setRibbonOpen rotates
 * the chevron.
 */
package com.sysafen.ezteditor.feature.slides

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
import com.sysafen.ezteditor.core.engine.SlideShapeInfo

class SlidesQuickBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * These are read at click time, so assigning one after construction takes effect; while it is
     * null its button does nothing.
     */
    var onBold: (() -> Unit)? = null
    var onItalic: (() -> Unit)? = null
    var onUnderline: (() -> Unit)? = null
    var onTextColor: (() -> Unit)? = null
    var onTextbox: (() -> Unit)? = null
    var onNewSlide: (() -> Unit)? = null
    var onNotes: (() -> Unit)? = null
    var onToggleRibbon: (() -> Unit)? = null

    /**
     * Resolved once; mark swaps each button between these two tints.
     */
    private val iconTint = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.icon_default)
    private val activeTint = ContextCompat.getColor(context, R.color.pp_accent_dark)

    /**
     * Kept so that reflect can repaint the first three and setRibbonOpen can rotate the last.
     */
    private val boldBtn: ImageButton
    private val italicBtn: ImageButton
    private val underBtn: ImageButton
    private val ribbonBtn: ImageButton

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.surface))
        setPadding(dp(4f), 0, dp(4f), 0)
        boldBtn = qb(com.sysafen.ezteditor.core.ui.R.drawable.ic_bold) { onBold?.invoke() }
        italicBtn = qb(com.sysafen.ezteditor.core.ui.R.drawable.ic_italic) { onItalic?.invoke() }
        underBtn = qb(com.sysafen.ezteditor.core.ui.R.drawable.ic_underline) { onUnderline?.invoke() }
        qb(com.sysafen.ezteditor.core.ui.R.drawable.ic_textcolor) { onTextColor?.invoke() }
        qb(R.drawable.ic_sl_textbox) { onTextbox?.invoke() }
        qb(R.drawable.ic_sl_new) { onNewSlide?.invoke() }
        qb(R.drawable.ic_sl_notes) { onNotes?.invoke() }
        // Flexible spacer pushing the ribbon toggle to the end
        addView(View(context), LayoutParams(0, 1, 1f))
        ribbonBtn = qb(com.sysafen.ezteditor.core.ui.R.drawable.ic_chev) { onToggleRibbon?.invoke() }
        ribbonBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.pp_accent))
        ribbonBtn.contentDescription = context.getString(R.string.sl_cd_ribbon)
    }

    /**
     * Truncates to whole pixels: 11dp at density 2.75 is 30.25 and becomes 30px.
     */
    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()

    /**
     * Styles each button the same way and appends it to the bar, so the call order in init fixes
     * the on-screen order.
     */
    private fun qb(res: Int, click: () -> Unit): ImageButton {
        val b = ImageButton(context)
        b.layoutParams = LayoutParams(dp(44f), dp(44f))
        val tv = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
        b.setBackgroundResource(tv.resourceId)
        b.setImageResource(res)
        b.imageTintList = ColorStateList.valueOf(iconTint)
        b.scaleType = ImageView.ScaleType.FIT_CENTER
        // 11dp of padding on each side of a 44dp button leaves a 22dp area for the icon.
        b.setPadding(dp(11f), dp(11f), dp(11f), dp(11f))
        b.setOnClickListener { click() }
        addView(b)
        return b
    }

    fun reflect(info: SlideShapeInfo?) {
        // A null info, or a flag that is not true, shows the button as inactive.
        mark(boldBtn, info?.bold == true)
        mark(italicBtn, info?.italic == true)
        mark(underBtn, info?.underline == true)
    }

    private fun mark(b: ImageButton, on: Boolean) {
        if (on) {
            b.setBackgroundResource(com.sysafen.ezteditor.core.ui.R.drawable.bg_qb_active)
            b.imageTintList = ColorStateList.valueOf(activeTint)
        } else {
            // Restores the same themed ripple background that qb gave the button when it was
            // created.
            val tv = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            b.setBackgroundResource(tv.resourceId)
            b.imageTintList = ColorStateList.valueOf(iconTint)
        }
    }

    fun setRibbonOpen(open: Boolean) {
        // Rotation is absolute, not additive, so repeated calls with the same value leave the
        // chevron where it is.
        ribbonBtn.animate().rotation(if (open) 180f else 0f).setDuration(200).start()
    }
}
