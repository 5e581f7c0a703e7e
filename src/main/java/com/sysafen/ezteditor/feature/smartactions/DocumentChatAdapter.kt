/*
 * Renders a chat about a document as a RecyclerView list, with one row for each
 * DocumentChatMessage. The adapter creates only an empty FrameLayout for each row. Holder.bind
 * rebuilds the whole subtree of that row on every bind, so a recycled row keeps nothing from its
 * last message. User messages sit at the end of the row behind a weighted spacer. Other messages
 * get a spark avatar and a bubble that fills the remaining width. Inside the bubble, the loading,
 * error and sources flags decide whether a spinner, the text, source cards, a trailing dots marker
 * or a Retry action appear. Retry and copy are reported back through the two callbacks passed to
 * the adapter.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sysafen.ezteditor.core.ui.R
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon

/**
 * The list is read by index on each bind and is not observed, so changes to it appear only after
 * the caller notifies the adapter.
 */
internal class DocumentChatAdapter(
    private val messages: List<DocumentChatMessage>,
    private val onRetry: (String) -> Unit,
    private val onCopy: (String) -> Unit
) : RecyclerView.Adapter<DocumentChatAdapter.Holder>() {
    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val root = FrameLayout(parent.context)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the list width and is as
        // tall as its content.
        root.layoutParams = RecyclerView.LayoutParams(-1, -2)
        return Holder(root)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(messages[position], onRetry, onCopy)
    }

    class Holder(private val root: FrameLayout) : RecyclerView.ViewHolder(root) {
        fun bind(
            message: DocumentChatMessage,
            onRetry: (String) -> Unit,
            onCopy: (String) -> Unit
        ) {
            val ctx = root.context
            // Clearing first is required because holders are reused; without it a rebound row
            // would stack the new bubble under the old one.
            root.removeAllViews()
            root.setPadding(0, dp(ctx, 4f), 0, dp(ctx, 7f))
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.TOP
            }
            if (message.role == DocumentChatRole.USER) {
                // A zero-width spacer with weight 1 takes all leftover width and pushes the
                // wrap-content bubble to the end, while the 38dp start margin stops a long bubble
                // from reaching the far edge.
                row.addView(View(ctx), LinearLayout.LayoutParams(0, 1, 1f))
                val bubble = messageBubble(message, onRetry, onCopy)
                row.addView(
                    bubble,
                    LinearLayout.LayoutParams(-2, -2).apply {
                        marginStart = dp(ctx, 38f)
                    }
                )
            } else {
                // The 34dp avatar with 7dp padding on each side leaves a 20dp area for the spark
                // icon.
                row.addView(
                    ImageView(ctx).apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setPadding(dp(ctx, 7f), dp(ctx, 7f), dp(ctx, 7f), dp(ctx, 7f))
                        background = rounded(
                            smartColor(ctx, R.color.smart_purple_soft),
                            dp(ctx, 11f)
                        )
                        setWebPrototypeIcon(
                            WebPrototypeIcon.SPARK,
                            smartColor(ctx, R.color.smart_purple),
                            true
                        )
                    },
                    LinearLayout.LayoutParams(dp(ctx, 34f), dp(ctx, 34f)).apply {
                        marginEnd = dp(ctx, 8f)
                    }
                )
                // Width 0 with weight 1 gives the bubble all the width left after the avatar and
                // its 8dp end margin.
                row.addView(
                    messageBubble(message, onRetry, onCopy),
                    LinearLayout.LayoutParams(0, -2, 1f)
                )
            }
            root.addView(row, FrameLayout.LayoutParams(-1, -2))
        }

        companion object {
            /** A failed answer's Retry: the same question is asked again. Named for ViewClickDispatcher. */
            @JvmStatic
            fun invokeRetry(onRetry: (String) -> Unit, message: DocumentChatMessage, view: View) {
                onRetry(message.retryQuestion)
            }
        }

        private fun messageBubble(
            msg: DocumentChatMessage,
            onRetry: (String) -> Unit,
            onCopy: (String) -> Unit
        ): View {
            val ctx = root.context
            val isUser = msg.role == DocumentChatRole.USER
            val bubble = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(ctx, 13f), dp(ctx, 10f), dp(ctx, 13f), dp(ctx, 10f))
                // The error check comes before the role check, so a failed message gets the danger
                // fill even if it is from the user; user bubbles get no stroke, and others get a
                // 1dp border that is red on error.
                background = rounded(
                    when {
                        msg.error -> smartColor(ctx, R.color.smart_danger_soft)
                        isUser -> smartColor(ctx, R.color.smart_brand)
                        else -> smartColor(ctx, R.color.smart_surface_soft)
                    },
                    dp(ctx, 17f),
                    if (isUser) null else
                        smartColor(ctx, if (msg.error) R.color.smart_danger else R.color.smart_line),
                    dp(ctx, 1f)
                )
            }
            // The spinner appears only while loading with no text yet; once text exists it is
            // shown as normal and the dots marker below signals that loading continues.
            if (msg.loading && msg.text.isBlank()) {
                val loading = LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                }
                loading.addView(
                    ProgressBar(
                        ctx,
                        null,
                        android.R.attr.progressBarStyleSmall
                    ),
                    LinearLayout.LayoutParams(dp(ctx, 18f), dp(ctx, 18f))
                )
                loading.addView(
                    TextView(ctx).apply {
                        text = SmartCopy(
                            "Thinking with your document…",
                            "Đang đọc và suy luận từ tài liệu…"
                        ).resolve()
                        textSize = 12.5f
                        setTextColor(smartColor(ctx, R.color.smart_muted))
                    },
                    LinearLayout.LayoutParams(-2, -2).apply { marginStart = dp(ctx, 8f) }
                )
                bubble.addView(loading)
            } else {
                bubble.addView(
                    TextView(ctx).apply {
                        text = msg.text
                        textSize = 14f
                        setTextColor(
                            smartColor(
                                ctx,
                                if (isUser) R.color.on_primary else R.color.smart_ink
                            )
                        )
                        setLineSpacing(dp(ctx, 2f).toFloat(), 1.08f)
                        // Only non-user text is selectable, and long-press copy is attached only
                        // to non-user answers that are not errors.
                        setTextIsSelectable(!isUser)
                        if (!isUser && !msg.error) {
                            setOnLongClickListener {
                                onCopy(msg.text)
                                true
                            }
                        }
                    }
                )
            }
            // addSources can still add nothing when every source has a blank snippet.
            if (msg.sources.isNotEmpty()) {
                addSources(bubble, msg.sources)
            }
            if (msg.loading && msg.text.isNotBlank()) {
                bubble.addView(
                    TextView(ctx).apply {
                        text = "● ● ●"
                        textSize = 8f
                        setTextColor(smartColor(ctx, R.color.smart_purple))
                    },
                    LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp(ctx, 6f) }
                )
            }
            // Retry needs both the error flag and a non-blank question, so an error with an empty
            // retryQuestion shows no action.
            if (msg.error && msg.retryQuestion.isNotBlank()) {
                bubble.addView(
                    TextView(ctx).apply {
                        text = SmartCopy("Retry", "Thử lại").resolve()
                        setTypeface(Typeface.DEFAULT_BOLD)
                        textSize = 13f
                        setTextColor(smartColor(ctx, R.color.smart_danger))
                        gravity = Gravity.CENTER
                        setPadding(dp(ctx, 10f), dp(ctx, 9f), dp(ctx, 10f), dp(ctx, 4f))
                        isClickable = true
                        // Going through invokeRetry resends message.retryQuestion rather than the
                        // displayed error text.
                        setOnClickListener { invokeRetry(onRetry, msg, it) }
                    }
                )
            }
            return bubble
        }

        private fun addSources(bubble: LinearLayout, sources: List<AiOfficeChatSource>) {
            val ctx = bubble.context
            // Keeps the first two sources with a non-blank snippet, in order; with four sources
            // where the first is blank, the second and third are shown. The early return avoids a
            // lone heading with no cards.
            val readable = sources.filter { it.snippet.isNotBlank() }.take(2)
            if (readable.isEmpty()) return
            bubble.addView(
                TextView(ctx).apply {
                    text = SmartCopy("Sources", "Nguồn tham chiếu").resolve()
                    setTypeface(Typeface.DEFAULT_BOLD)
                    textSize = 11.5f
                    setTextColor(smartColor(ctx, R.color.smart_teal))
                },
                LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp(ctx, 10f) }
            )
            readable.forEach { source ->
                val card = LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(dp(ctx, 9f), dp(ctx, 7f), dp(ctx, 9f), dp(ctx, 7f))
                    background = rounded(
                        smartColor(ctx, R.color.smart_surface),
                        dp(ctx, 10f),
                        smartColor(ctx, R.color.smart_line),
                        dp(ctx, 1f)
                    )
                }
                card.addView(
                    TextView(ctx).apply {
                        // A null page, or one of 0 or less, adds no suffix; page 3 adds a bullet
                        // followed by a page label.
                        val page = source.page?.takeIf { it > 0 }?.let {
                            " • ${SmartCopy("Page $it", "Trang $it").resolve()}"
                        }.orEmpty()
                        // A blank file name falls back to the generic document label.
                        text = "${source.fileName.ifBlank { SmartCopy("Document", "Tài liệu").resolve() }}$page"
                        setTypeface(Typeface.DEFAULT_BOLD)
                        textSize = 10.5f
                        setTextColor(smartColor(ctx, R.color.smart_ink_2))
                    }
                )
                card.addView(
                    TextView(ctx).apply {
                        text = source.snippet
                        // Long snippets are cut to three lines and end with an ellipsis.
                        maxLines = 3
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 11f
                        setTextColor(smartColor(ctx, R.color.smart_muted))
                    }
                )
                // Each card matches the bubble's width and sits 5dp below the previous element.
                bubble.addView(
                    card,
                    LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(ctx, 5f) }
                )
            }
        }
    }
}
