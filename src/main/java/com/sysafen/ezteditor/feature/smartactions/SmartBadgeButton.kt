/*
 * A clickable frame that shows a spark icon for smart actions, with a small count badge in its
 * top-end corner. The init block builds both child views once, and later calls only change them.
 * setActive switches the icon tint between the brand and accent colours. setCount shows or hides
 * the badge, sets its text and adds the count to the content description so screen readers hear
 * it.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon

internal class SmartBadgeButton
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : FrameLayout(context, attrs) {
        // Assigned once in init and kept so setActive can recolour it later.
        private val icon: ImageView
        private val badge: TextView

        init {
            // The minimum size is larger than the 44 icon view, so the touch area reaches past the
            // drawn icon.
            minimumWidth = context.dp(48f)
            minimumHeight = context.dp(48f)
            isClickable = true
            isFocusable = true
            // Borderless ripple from the current theme, resolved by selectableBorderless.
            foreground = context.selectableBorderless()
            contentDescription = context.getString(R.string.smart_actions)
            icon =
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    // This inset keeps the spark glyph smaller than its 44 view and centred inside
                    // it.
                    val padding = context.dp(11.5f)
                    setPadding(padding, padding, padding, padding)
                    setWebPrototypeIcon(
                        WebPrototypeIcon.SPARK,
                        smartColor(context, com.sysafen.ezteditor.core.ui.R.color.smart_brand),
                    )
                }
            addView(
                icon,
                LayoutParams(
                    context.dp(44f),
                    context.dp(44f),
                    Gravity.CENTER,
                ),
            )
            badge =
                TextView(context).apply {
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
                    setTextColor(Color.WHITE)
                    typeface = Typeface.DEFAULT_BOLD
                    background =
                        rounded(
                            smartColor(context, com.sysafen.ezteditor.core.ui.R.color.smart_accent),
                            context.dp(9f),
                        )
                    // Stays hidden until setCount receives a positive count.
                    visibility = GONE
                    // A minimum width equal to the 17 height keeps a one-digit badge at least as
                    // wide as it is tall. With the 9 corner radius it then looks round, and longer
                    // text such as 9+ stretches it into a pill.
                    minWidth = context.dp(17f)
                    setPadding(context.dp(4f), 0, context.dp(4f), 0)
                }
            addView(
                badge,
                LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    context.dp(17f),
                    Gravity.TOP or Gravity.END,
                ).apply {
                    topMargin = context.dp(3f)
                    marginEnd = context.dp(1f)
                },
            )
        }

        private fun Context.selectableBorderless(): Drawable? {
            val typedValue = TypedValue()
            // The final true argument follows attribute references, so resourceId names the
            // drawable itself rather than another attribute.
            theme.resolveAttribute(
                android.R.attr.selectableItemBackgroundBorderless,
                typedValue,
                true,
            )
            return ContextCompat.getDrawable(this, typedValue.resourceId)
        }

        // Only the icon tint changes here; the badge keeps its accent background.
        fun setActive(active: Boolean) {
            icon.setWebPrototypeIcon(
                WebPrototypeIcon.SPARK,
                smartColor(
                    context,
                    if (active) {
                        com.sysafen.ezteditor.core.ui.R.color.smart_accent
                    } else {
                        com.sysafen.ezteditor.core.ui.R.color.smart_brand
                    },
                ),
            )
        }

        fun setCount(count: Int) {
            badge.visibility = if (count > 0) VISIBLE else GONE
            // Counts above 9 are capped at 9+ so the text fits the badge. For example, 12 shows 9+
            // while the content description still reads 12. For zero or negative counts the text
            // is set but the badge is hidden.
            badge.text = if (count > 9) "9+" else count.toString()
            // Appends the exact count for accessibility, for example ", 3". Zero or negative
            // counts restore the plain label.
            contentDescription =
                if (count > 0) {
                    "${context.getString(R.string.smart_actions)}, $count"
                } else {
                    context.getString(R.string.smart_actions)
                }
        }
    }
