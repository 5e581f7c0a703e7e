/*
 * Builds a horizontal action bar holding two text buttons and four icon buttons, all tinted with
 * the same on-primary color. Each button's click listener calls a nullable callback property that
 * is read only when the click happens. Callbacks can therefore be assigned or replaced after
 * construction. A callback left null makes its button do nothing.
 */
package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.core.ui.R as UiR

/**
 * Floating selection action bar with cut, copy and text formatting buttons.
 */
class SelectionBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    /**
     * Each callback is looked up at click time rather than captured in init, so later assignments
     * take effect.
     */
    var onCut: (() -> Unit)? = null
    var onCopy: (() -> Unit)? = null
    var onBold: (() -> Unit)? = null
    var onItalic: (() -> Unit)? = null
    var onUnderline: (() -> Unit)? = null
    var onTextColor: (() -> Unit)? = null

    /**
     * The add order in this block fixes the left-to-right order of the buttons: cut, copy, bold,
     * italic, underline, then text color.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(UiR.drawable.bg_selbar)
        setPadding(dp(3f), dp(3f), dp(3f), dp(3f))
        elevation = dp(6f).toFloat()
        textBtn(context.getString(R.string.ed_cut)) { onCut?.invoke() }
        textBtn(context.getString(R.string.ed_copy)) { onCopy?.invoke() }
        iconBtn(UiR.drawable.ic_bold) { onBold?.invoke() }
        iconBtn(UiR.drawable.ic_italic) { onItalic?.invoke() }
        iconBtn(UiR.drawable.ic_underline) { onUnderline?.invoke() }
        iconBtn(UiR.drawable.ic_textcolor) { onTextColor?.invoke() }
    }

    /**
     * Truncates toward zero, so 3f at density 2.75 gives 8.25, which becomes 8 px.
     */
    private fun dp(v: Float): Int = (v * resources.displayMetrics.density).toInt()

    private fun iconBtn(iconRes: Int, action: () -> Unit) {
        val b = ImageButton(context).apply {
            // A 34dp square with 9dp padding on every side leaves 16dp for the icon, which
            // FIT_CENTER scales into.
            layoutParams = LayoutParams(dp(34f), dp(34f))
            background = null
            setImageResource(iconRes)
            imageTintList = ColorStateList.valueOf(color(UiR.color.on_primary))
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(dp(9f), dp(9f), dp(9f), dp(9f))
            setOnClickListener { action() }
        }
        addView(b)
    }

    private fun textBtn(label: String, action: () -> Unit) {
        val t = TextView(context).apply {
            text = label
            setTextColor(color(UiR.color.on_primary))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f)
            setPadding(dp(11f), dp(8f), dp(11f), dp(8f))
            setOnClickListener { action() }
        }
        addView(t)
    }

    private fun color(id: Int) = ContextCompat.getColor(context, id)
}
