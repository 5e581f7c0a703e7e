package com.sysafen.ezteditor.feature.sheets

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysafen.ezteditor.R

/**
 * The formula autocomplete popup above the keyboard: the signature hint of the function being
 * typed, then the ranked suggestions of a [FormulaSuggestionResult]. One row is selected; the
 * editors move it with the arrow keys ([moveSelection]) and take it with Enter or Tab
 * ([acceptSelected]); a tap takes the tapped row. Hidden while there is nothing to show.
 */
class FormulaSuggestionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val signature = TextView(context)
    private val list = RecyclerView(context)
    private val adapter = SuggestionAdapter()
    private var items: List<FormulaSuggestion> = emptyList()
    private var selected = 0
    private var onClick: ((FormulaSuggestion) -> Unit)? = null

    private val textColor = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.icon_default)
    private val accent = ContextCompat.getColor(context, R.color.pp_accent)

    /** True while the popup is on screen. */
    val isShowing: Boolean get() = visibility == View.VISIBLE

    init {
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.surface))
        elevation = dp(4f).toFloat()
        signature.setPadding(dp(12f), dp(6f), dp(12f), dp(6f))
        signature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        signature.setTextColor(textColor)
        signature.typeface = Typeface.MONOSPACE
        addView(signature, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    /** Called with the suggestion the user tapped or accepted. */
    internal fun setOnSuggestionClick(listener: (FormulaSuggestion) -> Unit) { onClick = listener }

    /** Shows [result], selecting its first suggestion; hides the popup when it has nothing. */
    internal fun submit(result: FormulaSuggestionResult) {
        items = result.suggestions
        selected = 0
        signature.text = result.signature.orEmpty()
        signature.visibility = if (result.signature.isNullOrEmpty()) View.GONE else View.VISIBLE
        adapter.notifyDataSetChanged()
        visibility = if (items.isEmpty() && result.signature.isNullOrEmpty()) View.GONE else View.VISIBLE
        // At most five rows are visible at once; the list scrolls for the rest.
        list.layoutParams = list.layoutParams.apply {
            height = if (items.size > 5) dp(5 * ROW_DP) else LayoutParams.WRAP_CONTENT
        }
        if (items.isNotEmpty()) list.scrollToPosition(0)
    }

    /** Hides the popup and forgets its suggestions. */
    fun dismiss() {
        items = emptyList()
        adapter.notifyDataSetChanged()
        visibility = View.GONE
    }

    /**
     * Moves the selected row by [direction] (-1 up, +1 down), wrapping around. False when no
     * suggestion is shown, so the key goes on to the editor.
     */
    fun moveSelection(direction: Int): Boolean {
        if (!isShowing || items.isEmpty()) return false
        val old = selected
        selected = Math.floorMod(selected + direction, items.size)
        adapter.notifyItemChanged(old)
        adapter.notifyItemChanged(selected)
        list.scrollToPosition(selected)
        return true
    }

    /** A suggestion row was tapped: [suggestion] goes to the listener, as the row's own click does. */
    @JvmName("onSuggestionClick") // FormulaSuggestion is internal; Java (SheetMenuClickListener) calls it by this name
    internal fun onSuggestionClick(suggestion: FormulaSuggestion) {
        onClick?.invoke(suggestion)
    }

    /** Takes the selected suggestion; false when none is shown, so the key goes to the editor. */
    fun acceptSelected(): Boolean {
        if (!isShowing) return false
        val suggestion = items.getOrNull(selected) ?: return false
        onClick?.invoke(suggestion)
        return true
    }

    private inner class SuggestionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context).apply {
                orientation = VERTICAL
                setPadding(dp(12f), dp(4f), dp(12f), dp(4f))
                minimumHeight = dp(ROW_DP)
                addView(TextView(parent.context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f); maxLines = 1 })
                addView(TextView(parent.context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setTextColor(textColor)
                })
            }
            row.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val row = holder.itemView as LinearLayout
            val title = row.getChildAt(0) as TextView
            val detail = row.getChildAt(1) as TextView
            title.text = item.title
            title.setTextColor(if (position == selected) accent else textColor)
            title.typeface = if (position == selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            detail.text = item.description
            detail.visibility = if (item.description.isEmpty()) View.GONE else View.VISIBLE
            row.setOnClickListener { onClick?.invoke(item) }
        }
    }

    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()

    private fun dp(v: Int) = dp(v.toFloat())

    private companion object {
        /** Height of one suggestion row, in dp. */
        const val ROW_DP = 44
    }
}
