/*
 * Shows one row per file in a batch format conversion, fed by ListAdapter from submitted
 * BatchItemState lists. Each bind derives a format label from the file name, a status line from
 * the phase (replaced by any error message), and progress bar visibility. It also shows the open,
 * save and share buttons only once the item has a result. Those button clicks go through static
 * companion functions to the three callbacks given to the constructor.
 */
package com.sysafen.ezteditor.feature.formatconvert

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kotlin.jvm.functions.Function1

/**
 * Each callback receives the result bound to the clicked row and is never invoked for a row that
 * has no result.
 */
class BatchFormatItemAdapter(
    private val onOpen: (FormatConvertResult) -> Unit,
    private val onSave: (FormatConvertResult) -> Unit,
    private val onShare: (FormatConvertResult) -> Unit
) : ListAdapter<BatchItemState, BatchFormatItemAdapter.Holder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.formatconvert_batch_item, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val format: TextView = view.findViewById(R.id.formatconvert_batch_item_format)
        private val name: TextView = view.findViewById(R.id.formatconvert_batch_item_name)
        private val status: TextView = view.findViewById(R.id.formatconvert_batch_item_status)
        private val progress: ProgressBar = view.findViewById(R.id.formatconvert_batch_item_progress)
        private val open: View = view.findViewById(R.id.formatconvert_batch_item_open)
        private val save: View = view.findViewById(R.id.formatconvert_batch_item_save)
        private val share: View = view.findViewById(R.id.formatconvert_batch_item_share)

        fun bind(item: BatchItemState) {
            val result = item.result
            // The result's name takes over from the source name once a result exists.
            val displayName = result?.displayName ?: item.sourceName
            // The label is the text after the last dot, uppercased with Locale.ROOT so the user's
            // locale cannot change the letters. For example, "report.docx" gives "DOCX", a name
            // with no dot gives "FILE", and "notes." gives an empty label.
            format.text = displayName
                .substringAfterLast('.', "FILE")
                .uppercase(Locale.ROOT)
            name.text = displayName
            status.text = when (item.phase) {
                BatchItemPhase.WAITING -> itemView.context.getString(R.string.formatconvert_batch_waiting)
                BatchItemPhase.ENQUEUING -> itemView.context.getString(R.string.formatconvert_stage_staging)
                BatchItemPhase.QUEUED -> itemView.context.getString(R.string.formatconvert_stage_queued)
                BatchItemPhase.RUNNING -> itemView.context.getString(R.string.formatconvert_stage_converting)
                BatchItemPhase.SUCCESS -> itemView.context.getString(R.string.formatconvert_batch_success)
                BatchItemPhase.ERROR -> itemView.context.getString(R.string.formatconvert_batch_failed)
                BatchItemPhase.CANCELLED -> itemView.context.getString(R.string.formatconvert_batch_cancelled)
            }
            // A non-null error message replaces the phase text whatever the phase is.
            item.errorMessage?.let { status.text = it }
            // The bar is visible for any non-terminal phase other than WAITING. Its value is set
            // even while hidden.
            progress.visibility =
                if (item.isTerminal || item.phase == BatchItemPhase.WAITING) View.GONE else View.VISIBLE
            progress.progress = item.progressPercent

            // All three buttons share one rule: they are visible only when a result exists.
            open.visibility = if (result == null) View.GONE else View.VISIBLE
            save.visibility = if (result == null) View.GONE else View.VISIBLE
            share.visibility = if (result == null) View.GONE else View.VISIBLE

            // Descriptions are set only with a result. Without one the buttons are GONE, so text
            // left over from a recycled holder is not shown.
            if (result != null) {
                open.contentDescription = itemView.context
                    .getString(R.string.formatconvert_open_result_named, result.displayName)
                save.contentDescription = itemView.context
                    .getString(R.string.formatconvert_save_result_named, result.displayName)
                share.contentDescription = itemView.context
                    .getString(R.string.formatconvert_share_result_named, result.displayName)
            }

            // The listeners are reassigned on every bind because holders are recycled, and each
            // lambda captures the result of the item bound now.
            open.setOnClickListener { onOpenClick(result, this@BatchFormatItemAdapter, it) }
            save.setOnClickListener { onSaveClick(result, this@BatchFormatItemAdapter, it) }
            share.setOnClickListener { onShareClick(result, this@BatchFormatItemAdapter, it) }
        }
    }

    private companion object {
        // A row's open and share clicks, as steps the Java click table
        // (BatchFormatHolderClickListener) runs; a row without a result ignores them.

        /** Opens [result], the result bound to the clicked row. */
        @JvmStatic
        fun onOpenClick(result: FormatConvertResult?, adapter: BatchFormatItemAdapter, view: View) {
            // A null result skips the callback, so clicks on a row without a result are ignored.
            result?.let(adapter.onOpen::invoke)
        }

        /** Saves [result], the result bound to the clicked row. */
        @JvmStatic
        fun onSaveClick(result: FormatConvertResult?, adapter: BatchFormatItemAdapter, view: View) {
            result?.let(adapter.onSave::invoke)
        }

        /** Shares [result], the result bound to the clicked row. */
        @JvmStatic
        fun onShareClick(result: FormatConvertResult?, adapter: BatchFormatItemAdapter, view: View) {
            result?.let(adapter.onShare::invoke)
        }

        /**
         * Rows are matched by index and compared by equals. An item at index 3 going from RUNNING
         * to SUCCESS therefore counts as the same row with new contents and is rebound in place.
         */
        val DIFF: DiffUtil.ItemCallback<BatchItemState> = object : DiffUtil.ItemCallback<BatchItemState>() {
            override fun areItemsTheSame(
                oldItem: BatchItemState,
                newItem: BatchItemState
            ): Boolean = oldItem.index == newItem.index

            override fun areContentsTheSame(
                oldItem: BatchItemState,
                newItem: BatchItemState
            ): Boolean = oldItem == newItem
        }
    }
}
