/*
 * Horizontal floating toolbar for a selected picture, built entirely in code, with five labelled
 * buttons: replace, rotate left, rotate right, flip and delete. Each button only invokes its
 * callback property, so the host wires them to the editor's image operations, and a null callback
 * makes the tap do nothing. Only the replace button is kept in a field, so setReplaceEnabled can
 * hide or show it.
 */
package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

class ImageBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var onReplace: (() -> Unit)? = null
    var onRotateLeft: (() -> Unit)? = null
    var onRotateRight: (() -> Unit)? = null
    var onFlip: (() -> Unit)? = null
    var onDelete: (() -> Unit)? = null
    private val replaceBtn: View

    /**
     * Converts dp to whole pixels by truncation: 3 dp at density 2.75 gives 8.
     */
    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(com.sysafen.ezteditor.core.ui.R.drawable.bg_selbar); setPadding(dp(3f), dp(2f), dp(3f), dp(2f))
        elevation = dp(6f).toFloat()
        replaceBtn = labeledBtn(com.sysafen.ezteditor.core.ui.R.drawable.ic_image, context.getString(R.string.ed_img_replace)) { onReplace?.invoke() }
        labeledBtn(com.sysafen.ezteditor.core.ui.R.drawable.ic_rotate_left, context.getString(R.string.ed_img_rotate_left)) { onRotateLeft?.invoke() }
        labeledBtn(com.sysafen.ezteditor.core.ui.R.drawable.ic_rotate_right, context.getString(R.string.ed_img_rotate_right)) { onRotateRight?.invoke() }
        labeledBtn(com.sysafen.ezteditor.core.ui.R.drawable.ic_flip, context.getString(R.string.ed_img_flip)) { onFlip?.invoke() }
        labeledBtn(com.sysafen.ezteditor.core.ui.R.drawable.ic_delete, context.getString(R.string.ed_img_delete)) { onDelete?.invoke() }
    }

    /**
     * Builds a clickable vertical column with a tinted icon over a small label, adds it to the bar
     * and returns it. The column's content description is the label, and the icon is hidden from
     * accessibility so the name is read once.
     */
    private fun labeledBtn(res: Int, label: String, action: () -> Unit): View {
        val col = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dp(9f), dp(6f), dp(9f), dp(6f))
            isClickable = true
            isFocusable = true
            contentDescription = label
            setOnClickListener { action() }
        }
        val tint = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.on_primary)
        col.addView(ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(dp(22f), dp(22f))
            setImageResource(res)
            imageTintList = ColorStateList.valueOf(tint)
            scaleType = ImageView.ScaleType.FIT_CENTER
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        })
        col.addView(TextView(context).apply {
            text = label
            setTextColor(tint)
            textSize = 10.5f
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(2f) }
        })
        addView(col)
        return col
    }

    /**
     * GONE rather than INVISIBLE, so the other buttons close the gap.
     */
    fun setReplaceEnabled(enabled: Boolean) { replaceBtn.visibility = if (enabled) View.VISIBLE else View.GONE }
}
