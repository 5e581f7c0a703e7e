/*
 * Draws a horizontal hint card with a spark badge, a title and body column, and a close button.
 * Tapping the card calls onOpen. Tapping the close button calls onDismiss and then hides only that
 * button. bind sets the title from a count and hides the whole card when the count is zero or
 * below. Both callbacks are read at click time, so they can be set after construction.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sysafen.ezteditor.core.ui.R as UiR
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon

internal class SmartActionsHintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The title text is set only in bind, because it needs the count; the body text is fixed here.
     */
    private val title = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f)
        setTextColor(smartColor(context, UiR.color.smart_ink))
        typeface = Typeface.DEFAULT_BOLD
        maxLines = 2
    }
    private val body = TextView(context).apply {
        text = context.getString(R.string.smart_hint_body)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f)
        setTextColor(smartColor(context, UiR.color.smart_muted))
        maxLines = 2
    }

    var onDismiss: (() -> Unit)? = null
    /**
     * Runs on any tap on the card that the close button does not take, since the text views are
     * not clickable.
     */
    var onOpen: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        elevation = context.dp(6f).toFloat()
        setPadding(context.dp(14f), context.dp(11f), context.dp(8f), context.dp(11f))
        // Pale brand fill with 16dp corners and a 1dp brand outline.
        background = rounded(
            smartColor(context, UiR.color.smart_brand_pale),
            context.dp(16f),
            smartColor(context, UiR.color.smart_brand),
            context.dp(1f)
        )
        isClickable = true
        isFocusable = true
        setOnClickListener { onOpen?.invoke() }

        // A 38dp rounded brand badge with a 20dp white spark icon centred in it.
        addView(FrameLayout(context).apply {
            background = rounded(smartColor(context, UiR.color.smart_brand), context.dp(13f))
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                setWebPrototypeIcon(WebPrototypeIcon.SPARK, Color.WHITE)
            }, FrameLayout.LayoutParams(context.dp(20f), context.dp(20f), Gravity.CENTER))
        }, LayoutParams(context.dp(38f), context.dp(38f)))

        // Zero width with weight 1 lets the text column fill the space between the badge and the
        // close button.
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(context.dp(6f), 0, context.dp(6f), 0)
            addView(title)
            addView(body)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        addView(ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER
            contentDescription = context.getString(R.string.smart_dismiss)
            // The 13dp padding on every side makes the 44 by 48 dp touch area larger than the
            // drawn icon.
            setPadding(context.dp(13f), context.dp(13f), context.dp(13f), context.dp(13f))
            setWebPrototypeIcon(WebPrototypeIcon.CLOSE, smartColor(context, UiR.color.smart_muted))
            isClickable = true
            isFocusable = true
            setOnClickListener { dismissHint(this@SmartActionsHintView, this, it) }
        }, LayoutParams(context.dp(44f), context.dp(48f)))
    }

    fun bind(count: Int) {
        title.text = context.getString(R.string.smart_hint_title, count)
        // For example, bind(3) shows the card with 3 in the title, while bind(0) still sets the
        // title but hides the card.
        visibility = if (count > 0) VISIBLE else GONE
    }

    companion object {
        /**
         * The card's dismiss [button]: the host is told, then the button hides itself. Named for
         * ViewClickDispatcher.
         */
        @JvmStatic
        fun dismissHint(hint: SmartActionsHintView, button: ImageView, view: View) {
            // The host is told first and only the button is hidden; the card stays visible unless
            // the host hides it.
            hint.onDismiss?.invoke()
            button.visibility = View.GONE
        }
    }
}
