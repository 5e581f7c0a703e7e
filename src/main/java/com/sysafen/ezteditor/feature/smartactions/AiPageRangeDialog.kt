package com.sysafen.ezteditor.feature.smartactions

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Lets the user choose which pages (sheets, slides) of a document too long for one AI request
 * are sent. The dialog opens on [AiTextDocument.recommendedRange], shows how many characters the
 * chosen range holds against [AiTextLimitPolicy.MAX_CHARACTERS], and only accepts a range within
 * the limit.
 */
object AiPageRangeDialog {

    /**
     * Shows the picker over [fragment] for [document], naming its units [unitName] ("page",
     * "sheet", "slide"), and returns the chosen range, or null when the user cancels or the
     * document has no pages. Cancelling the coroutine closes the dialog.
     */
    suspend fun select(fragment: Fragment, document: AiTextDocument, unitName: String): AiPageRange? {
        val pageCount = document.pageCount
        if (pageCount <= 0 || !fragment.isAdded) return null
        val context = fragment.requireContext()
        val counts = document.rawPageCharacterCounts
        val recommended = document.recommendedRange()
        return suspendCancellableCoroutine { continuation ->
            val fromPicker = picker(context, pageCount, recommended.fromPage)
            val toPicker = picker(context, pageCount, recommended.toPage)
            val summary = TextView(context).apply {
                gravity = Gravity.CENTER
                setPadding(0, context.dp(8f), 0, 0)
            }
            val body = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(context.dp(20f), context.dp(8f), context.dp(20f), 0)
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER
                    addView(fromPicker)
                    addView(TextView(context).apply {
                        text = "–"
                        setPadding(context.dp(16f), 0, context.dp(16f), 0)
                    })
                    addView(toPicker)
                })
                addView(summary)
            }
            val dialog = AlertDialog.Builder(context)
                .setTitle(SmartCopy("Choose the ${unitName}s to send", "Chọn phạm vi gửi ($unitName)").resolve())
                .setView(body)
                .setPositiveButton(SmartCopy("Send", "Gửi").resolve(), null)
                .setNegativeButton(SmartCopy("Cancel", "Hủy").resolve(), null)
                .create()

            fun currentRange(): AiPageRange? =
                if (toPicker.value >= fromPicker.value) AiPageRange(fromPicker.value, toPicker.value) else null

            // The count and the send button follow every change of either picker.
            fun refresh() {
                val range = currentRange()
                val count = range?.let { countCharactersInRange(counts, it) } ?: 0
                val withinLimit = range != null && count <= AiTextLimitPolicy.MAX_CHARACTERS
                summary.text = if (range == null) {
                    SmartCopy("The last $unitName must not come before the first.", "Trang cuối không được đứng trước trang đầu.").resolve()
                } else {
                    SmartCopy(
                        "$count of ${AiTextLimitPolicy.MAX_CHARACTERS} characters",
                        "$count / ${AiTextLimitPolicy.MAX_CHARACTERS} ký tự",
                    ).resolve()
                }
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = withinLimit
            }
            fromPicker.setOnValueChangedListener { _, _, _ -> refresh() }
            toPicker.setOnValueChangedListener { _, _, _ -> refresh() }

            var result: AiPageRange? = null
            dialog.setOnShowListener {
                refresh()
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    result = currentRange()
                    dialog.dismiss()
                }
            }
            // Every way out (send, cancel, back, outside touch) ends here, resuming once.
            dialog.setOnDismissListener {
                if (continuation.isActive) continuation.resume(result)
            }
            continuation.invokeOnCancellation { dialog.dismiss() }
            dialog.show()
        }
    }

    /**
     * The characters the pages of [range] hold, from [pageCounts] where index i is page i + 1
     * ([AiTextDocument.rawPageCharacterCounts]); pages past the array count 0.
     */
    @JvmStatic
    fun countCharactersInRange(pageCounts: IntArray, range: AiPageRange): Int {
        var total = 0
        for (page in range.fromPage..minOf(range.toPage, pageCounts.size)) total += pageCounts[page - 1]
        return total
    }

    private fun picker(context: android.content.Context, pageCount: Int, value: Int) = NumberPicker(context).apply {
        minValue = 1
        maxValue = pageCount
        this.value = value.coerceIn(1, pageCount)
        wrapSelectorWheel = false
    }
}
