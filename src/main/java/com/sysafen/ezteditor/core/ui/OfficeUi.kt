package com.sysafen.ezteditor.core.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton

/**
 * Building blocks of the office sheets drawn in code (document protection), in the
 * smart_* palette so they match the smart-action sheets.
 */

/** [value] dp in whole pixels; truncates toward zero, so 1.5 dp at density 1.0 gives 1 px. */
internal fun Context.officeDp(value: Float): Int =
    (value * resources.displayMetrics.density).toInt()

/** The colour [color] resolves to in this context's theme. */
internal fun Context.officeColor(@ColorRes color: Int): Int = ContextCompat.getColor(this, color)

/** A filled rectangle of [color] with all four corners rounded by [radius] px. */
internal fun officeRounded(color: Int, radius: Int): GradientDrawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    setColor(color)
    cornerRadius = radius.toFloat()
}

/** A filled rectangle of [color] with only its top corners rounded, as a bottom sheet's edge. */
internal fun officeRoundedTop(color: Int, radius: Int): GradientDrawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    setColor(color)
    val r = radius.toFloat()
    // Pairs run top-left, top-right, bottom-right, bottom-left.
    cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
}

/** A sheet title: bold, 18 sp, in the ink colour. */
internal fun Context.officeTitle(text: CharSequence): TextView = TextView(this).apply {
    this.text = text
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    setTextColor(officeColor(R.color.smart_ink))
    typeface = Typeface.DEFAULT_BOLD
}

/** Body text of [sizeSp] sp in the muted colour. */
internal fun Context.officeBody(text: CharSequence, sizeSp: Float = 13.5f): TextView = TextView(this).apply {
    this.text = text
    setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    setTextColor(officeColor(R.color.smart_muted))
}

/** The sheet's main action: a brand-filled button that runs [onClick]. */
internal fun Context.officePrimaryButton(text: CharSequence, onClick: () -> Unit): MaterialButton =
    officeButton(text, onClick).apply {
        setTextColor(officeColor(R.color.on_primary))
        backgroundTintList = ColorStateList.valueOf(officeColor(R.color.smart_brand))
    }

/** A secondary action: an outlined button on the surface colour that runs [onClick]. */
internal fun Context.officeSecondaryButton(text: CharSequence, onClick: () -> Unit): MaterialButton =
    officeButton(text, onClick).apply {
        setTextColor(officeColor(R.color.smart_brand))
        backgroundTintList = ColorStateList.valueOf(officeColor(R.color.smart_surface))
        strokeWidth = officeDp(1f)
        strokeColor = ColorStateList.valueOf(officeColor(R.color.smart_line_strong))
    }

private fun Context.officeButton(text: CharSequence, onClick: () -> Unit): MaterialButton =
    MaterialButton(this, null).apply {
        this.text = text
        isAllCaps = false
        minWidth = 0
        minimumWidth = 0
        cornerRadius = officeDp(14f)
        typeface = Typeface.DEFAULT_BOLD
        setOnClickListener { onClick() }
    }
