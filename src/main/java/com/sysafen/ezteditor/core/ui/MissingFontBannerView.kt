/*
 * Shows a horizontal, initially hidden banner that reports missing fonts and the progress, success
 * or failure of fetching them. Each show method rewrites the title, summary, spinner and button
 * visibility for its state, then calls revealAndAnnounce. That call makes the banner visible, but
 * speaks its text for accessibility only when the state key differs from the last one. hide clears
 * that key. Taps on the action and close buttons go to the onDownload and onDismiss callbacks,
 * which callers set.
 */
package com.sysafen.ezteditor.core.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.room.m_2
import com.sysafen.ezteditor.R

/**
 * Lightweight non-modal banner for missing-font resolution state.
 */
class MissingFontBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val title = TextView(context)
    private val summary = TextView(context)
    private val progress = ProgressBar(context)
    private val action = ImageButton(context)
    private val dismiss = ImageButton(context)
    /**
     * Key of the last announced state; null means the next reveal always announces.
     */
    private var accessibilityKey: String? = null

    /**
     * Called for both the download and the retry state, since showError reuses the same action
     * button.
     */
    var onDownload: (() -> Unit)? = null
    var onDismiss: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp(60f)
        setPadding(dp(12f), dp(6f), dp(4f), dp(6f))
        setBackgroundResource(R.drawable.bg_missing_font_banner)
        elevation = dp(1f).toFloat()
        // Stays hidden until one of the show methods reveals it.
        isVisible = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES

        val indicator = TextView(context).apply {
            text = "Aa"
            gravity = Gravity.CENTER
            textSize = 12f
            setTextColor(ContextCompat.getColor(context, R.color.on_primary))
            setTypeface(Typeface.DEFAULT, Typeface.BOLD)
            setBackgroundResource(R.drawable.bg_missing_font_badge)
        }
        addView(indicator, LayoutParams(dp(32f), dp(32f)).apply { marginEnd = dp(10f) })

        val textColumn = m_2.newLinearLayout(VERTICAL, context, Gravity.CENTER_VERTICAL)
        title.textSize = 13f
        title.setTextColor(ContextCompat.getColor(context, R.color.ink))
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        title.maxLines = 1
        summary.textSize = 11f
        summary.setTextColor(ContextCompat.getColor(context, R.color.muted))
        summary.maxLines = 1
        textColumn.addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        textColumn.addView(summary, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Weight 1 with zero width lets the text column take whatever width the badge, spinner and
        // buttons leave.
        addView(textColumn, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        addView(progress, LayoutParams(dp(24f), dp(24f)).apply {
            marginStart = dp(8f)
            marginEnd = dp(8f)
        })

        configureIconButton(action, R.drawable.ic_cloud_download)
        action.contentDescription = context.getString(R.string.missing_font_download)
        // Reads the property at tap time, so callers may set or replace onDownload after
        // construction.
        action.setOnClickListener { onDownload?.invoke() }
        addView(action, LayoutParams(dp(48f), dp(48f)))

        configureIconButton(dismiss, R.drawable.ic_close)
        dismiss.contentDescription = context.getString(R.string.missing_font_dismiss)
        dismiss.setOnClickListener { onDismiss?.invoke() }
        addView(dismiss, LayoutParams(dp(48f), dp(48f)))
    }

    fun showMissing(fonts: List<String>) {
        // An empty list hides the banner and resets the announcement key rather than showing an
        // empty state.
        if (fonts.isEmpty()) {
            hide()
            return
        }
        title.text = if (fonts.size == 1) {
            context.getString(R.string.missing_font_one, fonts.first())
        } else {
            // Uses a plural resource so the count picks the right grammatical form, for example
            // two or five fonts.
            context.resources.getQuantityString(R.plurals.missing_font_count, fonts.size, fonts.size)
        }
        // Lists at most three names; with A, B, C, D, E the summary is "A, B, C" followed by the
        // more-string for 2.
        summary.text = fonts.take(3).joinToString(", ") + if (fonts.size > 3) context.getString(R.string.missing_font_more, fonts.size - 3) else ""
        progress.isVisible = false
        action.isVisible = true
        // Re-enables and restores full opacity so the download state looks the same whatever state
        // came before.
        action.isEnabled = true
        action.alpha = 1f
        // Resets the description because showError changes it to the retry text.
        action.contentDescription = context.getString(R.string.missing_font_download)
        dismiss.isVisible = true
        revealAndAnnounce("missing:${fonts.joinToString("|")}")
    }

    fun showDownloading(currentFont: String?, completed: Int, total: Int) {
        title.setText(R.string.missing_font_downloading)
        summary.text = context.getString(
            R.string.missing_font_progress,
            currentFont.orEmpty(),
            (completed + 1).coerceAtMost(total.coerceAtLeast(1)),
            total,
        )
        // The spinner never shows a fraction; progress appears only as the counts in the summary.
        progress.isIndeterminate = true
        progress.isVisible = true
        action.isVisible = false
        dismiss.isVisible = true
        // The key holds the font and both counts, so each new download step is announced once.
        revealAndAnnounce("downloading:$currentFont:$completed:$total")
    }

    fun showSuccess(fonts: List<String>) {
        title.setText(R.string.missing_font_complete)
        summary.text = fonts.joinToString(", ")
        progress.isVisible = false
        action.isVisible = false
        dismiss.isVisible = true
        revealAndAnnounce("success:${fonts.joinToString("|")}")
    }

    fun showError(failedFonts: List<String>, message: String) {
        title.setText(R.string.missing_font_failed)
        summary.text = if (failedFonts.isEmpty()) {
            message
        } else {
            context.getString(
                R.string.missing_font_failed_detail,
                failedFonts.take(2).joinToString(", "),
                message,
            )
        }
        progress.isVisible = false
        action.isVisible = true
        action.isEnabled = true
        action.alpha = 1f
        action.contentDescription = context.getString(R.string.missing_font_retry)
        dismiss.isVisible = true
        // The message is part of the key, so a new error text for the same fonts is announced
        // again.
        revealAndAnnounce("error:${failedFonts.joinToString("|")}:$message")
    }

    fun hide() {
        isVisible = false
        // Clearing the key makes re-showing the same state after hiding announce it again.
        accessibilityKey = null
    }

    private fun configureIconButton(button: ImageButton, @DrawableRes icon: Int) {
        button.setImageResource(icon)
        button.setColorFilter(ContextCompat.getColor(context, R.color.wblue))
        button.scaleType = ImageView.ScaleType.CENTER
        button.setPadding(dp(13f), dp(13f), dp(13f), dp(13f))
        val outValue = TypedValue()
        // Resolves the theme's borderless ripple so the button gets touch feedback without a box
        // background.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
        button.setBackgroundResource(outValue.resourceId)
    }

    private fun revealAndAnnounce(key: String) {
        isVisible = true
        // Skips repeat announcements when a show method is called again with unchanged content.
        if (accessibilityKey == key) return
        accessibilityKey = key
        // Posting reads the title and summary when the task runs, after this call's text changes
        // are in place.
        post {
            announceForAccessibility("${title.text}. ${summary.text}")
        }
    }

    /**
     * Converts dp to pixels rounded to nearest: 13 dp at density 1.5 gives 19.5 + 0.5 = 20 px.
     */
    private fun dp(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        /**
         * The announcement [revealAndAnnounce] posts: the banner's title and summary, read when
         * the posted task runs.
         */
        @JvmStatic
        fun announce(banner: MissingFontBannerView) {
            banner.announceForAccessibility("${banner.title.text}. ${banner.summary.text}")
        }
    }
}
