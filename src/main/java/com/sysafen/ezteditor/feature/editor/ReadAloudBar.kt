package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.sysafen.ezteditor.R
import java.util.Locale

/**
 * Bar of read-aloud in the Word editor: a play/pause toggle, what is being read ("2 / 14" and the
 * start of the paragraph), the speed preset and a stop button. It keeps no playback state: [bind]
 * shows the controller's [ReadAloudProgress], and each control goes to its callback.
 */
class ReadAloudBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val toggleButton = ImageButton(context)
    private val title = TextView(context)
    private val status = TextView(context)
    private val speedButton = TextView(context)
    private val stopButton = ImageButton(context)

    private var onToggle: (() -> Unit)? = null
    private var onSpeed: (() -> Unit)? = null
    private var onStop: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(8), dp(4), dp(8), dp(4))
        setBackgroundColor(ContextCompat.getColor(context, R.color.canvas_bg))
        isVisible = false

        toggleButton.background = null
        toggleButton.setImageResource(android.R.drawable.ic_media_play)
        toggleButton.setOnClickListener { onToggle?.invoke() }
        addView(toggleButton, LayoutParams(dp(44), dp(44)))

        val text = LinearLayout(context).apply { orientation = VERTICAL }
        title.text = context.getString(R.string.ed_read_aloud)
        title.textSize = 13f
        title.setTextColor(ContextCompat.getColor(context, R.color.ink))
        status.textSize = 12f
        status.maxLines = 1
        status.ellipsize = android.text.TextUtils.TruncateAt.END
        status.setTextColor(ContextCompat.getColor(context, R.color.muted))
        text.addView(title)
        text.addView(status)
        addView(text, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = dp(4) })

        speedButton.textSize = 13f
        speedButton.gravity = Gravity.CENTER
        speedButton.setTextColor(ContextCompat.getColor(context, R.color.ink))
        speedButton.setPadding(dp(10), 0, dp(10), 0)
        speedButton.setOnClickListener { onSpeed?.invoke() }
        addView(speedButton, LayoutParams(LayoutParams.WRAP_CONTENT, dp(44)))

        stopButton.background = null
        stopButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        stopButton.setOnClickListener { onStop?.invoke() }
        addView(stopButton, LayoutParams(dp(44), dp(44)))
    }

    /** Play or pause the reading. */
    fun setOnToggle(callback: () -> Unit) { onToggle = callback }

    /** Move to the next speed preset. */
    fun setOnSpeed(callback: () -> Unit) { onSpeed = callback }

    /** End read-aloud. */
    fun setOnStop(callback: () -> Unit) { onStop = callback }

    /**
     * Shows [progress] and makes the bar visible. The toggle shows pause while playing and play
     * otherwise, and waits while the speech engine starts; the status reads "…" while starting,
     * else "n / m" with the paragraph's preview. The speed reads like "1.25×".
     */
    fun bind(progress: ReadAloudProgress) {
        isVisible = true
        val playing = progress.state == ReadAloudState.PLAYING
        toggleButton.setImageResource(
            if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
        )
        toggleButton.isEnabled = progress.state != ReadAloudState.INITIALIZING
        status.text = when {
            progress.state == ReadAloudState.INITIALIZING -> "…"
            progress.paragraphCount <= 0 -> ""
            else -> buildString {
                append((progress.paragraphIndex + 1).coerceAtMost(progress.paragraphCount))
                append(" / ")
                append(progress.paragraphCount)
                if (progress.preview.isNotBlank()) append(" · ").append(progress.preview.trim())
            }
        }
        speedButton.text = String.format(Locale.US, "%s×", formatRate(progress.rate))
    }

    /** 1.0 reads "1", 1.25 reads "1.25", 0.5 reads "0.5". */
    private fun formatRate(rate: Float): String =
        String.format(Locale.US, "%.2f", rate).trimEnd('0').trimEnd('.')

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
