package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.common.FontEntry
import com.sysafen.ezteditor.core.engine.PageSetup
import com.sysafen.ezteditor.core.ui.R as UiR
import com.sysafen.ezteditor.feature.sheets.SheetDialogs
import com.sysafen.ezteditor.feature.sheets.XMenuItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.json.JSONObject
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The bottom sheets of the Word editor: menus, the colour palette, the text editor for headers,
 * footers and footnotes, the table-size picker, the link form, page setup and a chart's data. Each sheet is
 * built in code on the shared frame (sheet background, grab handle, scrolling body), shown at
 * once, and dismissed before its callback runs, so a callback that opens another sheet never
 * stacks it on this one. Menus and the palette are the spreadsheet editor's ([SheetDialogs]).
 */
object EditorSheets {

    /** Paper sizes offered by page setup, by the names the engine's page meta uses. */
    private val PAPER_SIZES = listOf("A4", "A5", "Letter", "Legal")

    /** The page-number field a header or footer shows as the current page. */
    private const val PAGE_TOKEN = "{PAGE}"

    /** The field a header or footer shows as the number of pages. */
    private const val PAGES_TOKEN = "{PAGES}"

    // ─── menus and palette ──────────────────────────────────────────────────

    /** A menu of [items] under [titleText]; a null item is a separator. Tapping a row closes the menu, then runs the row's action. */
    fun menu(c: Context, titleText: String?, items: List<SheetMenuItem?>) {
        SheetDialogs.menu(c, titleText, items.map { item ->
            item?.let { XMenuItem(it.iconRes, it.label, it.sub, onClick = it.onClick ?: {}) }
        })
    }

    /** The 40-colour palette; [onPick] gets the ARGB colour, or null for the [noneLabel] row. */
    fun palette(c: Context, titleText: String, noneLabel: String, onPick: (Int?) -> Unit) {
        SheetDialogs.palette(c, titleText, noneLabel, onPick)
    }

    // ─── text editor ────────────────────────────────────────────────────────

    /**
     * Edits [initial] under [titleText]. [multiline] (headers and footers) gives a several-line
     * field and chips that insert the page number and page count fields at the cursor; footnotes
     * get one line. Apply hands the text to [onApply] as typed; delete calls [onDelete].
     */
    fun textEditor(
        c: Context,
        titleText: String,
        initial: String,
        multiline: Boolean,
        onApply: (String) -> Unit,
        onDelete: () -> Unit,
    ) {
        open(c) { root, d ->
            title(c, root, titleText)
            val input = input(c, initial, "")
            if (multiline) {
                input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                input.minLines = 3
                input.gravity = Gravity.TOP or Gravity.START
            }
            input.setSelection(initial.length)
            root.addView(input, fullWidth())
            if (multiline) {
                val chips = LinearLayout(c).apply { orientation = LinearLayout.HORIZONTAL }
                chips.addView(chip(c, c.getString(R.string.ed_sh_insert_page), false) {
                    invokeChip(EditorSheetsTextSupplier(input, 0), it)
                })
                chips.addView(chip(c, c.getString(R.string.ed_sh_insert_pages), false) {
                    invokeChip(EditorSheetsTextSupplier(input, 1), it)
                })
                root.addView(chips, fullWidth().apply { topMargin = dp(c, 8f) })
            }
            root.addView(primaryButton(c, c.getString(R.string.ed_sh_apply)) {
                invokePrimary({ submitInput(input, onApply, d) }, it)
            }, fullWidth().apply { topMargin = dp(c, 14f) })
            root.addView(dangerButton(c, c.getString(R.string.ed_sh_delete)) {
                invokeDanger({ d.dismiss(); onDelete() }, it)
            }, fullWidth().apply { topMargin = dp(c, 8f) })
        }
    }

    /** The text editor's apply: closes [dialog], then hands [editText]'s text to [onApply] as typed. */
    @JvmStatic
    fun submitInput(editText: EditText, onApply: (String) -> Unit, dialog: BottomSheetDialog) {
        dialog.dismiss()
        onApply(editText.text.toString())
    }

    /** Inserts the page-number field at [editText]'s cursor, replacing any selected text. */
    @JvmStatic
    fun insertPageToken(editText: EditText) = insertAtCursor(editText, PAGE_TOKEN)

    /** Inserts the page-count field at [editText]'s cursor, replacing any selected text. */
    @JvmStatic
    fun insertPagesToken(editText: EditText) = insertAtCursor(editText, PAGES_TOKEN)

    private fun insertAtCursor(editText: EditText, token: String) {
        val text = editText.text
        val start = minOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0)
        val end = maxOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0)
        text.replace(start, end, token)
        editText.setSelection(start + token.length)
    }

    // ─── table picker ───────────────────────────────────────────────────────

    /** An 8 × 8 grid; tapping cell (row r, column c), both 1-based, closes the sheet and calls [onPick] with rows and columns. */
    fun tablePicker(c: Context, onPick: (Int, Int) -> Unit) {
        open(c) { root, d ->
            title(c, root, c.getString(R.string.ed_sh_table_title))
            val grid = GridLayout(c).apply { columnCount = 8 }
            for (row in 1..8) {
                for (col in 1..8) {
                    grid.addView(TextView(c).apply {
                        contentDescription = c.getString(R.string.ed_sh_table_size, row, col)
                        setBackgroundResource(UiR.drawable.bg_tbl_cell)
                        layoutParams = GridLayout.LayoutParams().apply {
                            width = dp(c, 32f); height = dp(c, 32f)
                            setMargins(dp(c, 2f), dp(c, 2f), dp(c, 2f), dp(c, 2f))
                        }
                        setOnClickListener {
                            d.dismiss()
                            onPick(row, col)
                        }
                    })
                }
            }
            root.addView(grid)
        }
    }

    // ─── link ───────────────────────────────────────────────────────────────

    /**
     * The address and the text to show. Apply needs an address; the text falls back to the
     * address when left empty. [onApply] gets (address, text).
     */
    fun link(c: Context, onApply: (String, String) -> Unit) {
        open(c) { root, d ->
            title(c, root, c.getString(R.string.ed_sh_link_title))
            val url = input(c, "", c.getString(R.string.ed_sh_link_url)).apply {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            }
            val label = input(c, "", c.getString(R.string.ed_sh_link_text))
            root.addView(url, fullWidth())
            root.addView(label, fullWidth().apply { topMargin = dp(c, 8f) })
            root.addView(primaryButton(c, c.getString(R.string.ed_sh_apply)) {
                val address = url.text.toString().trim()
                if (address.isEmpty()) {
                    url.requestFocus()
                    return@primaryButton
                }
                d.dismiss()
                onApply(address, label.text.toString().trim().ifEmpty { address })
            }, fullWidth().apply { topMargin = dp(c, 14f) })
        }
    }

    // ─── chart ──────────────────────────────────────────────────────────────

    /**
     * A chart's data as the engine's chart JSON: [json] (the chart at the tap) or, for a new
     * chart, an empty field. With [renderPreview] a picture of the chart is drawn above the field
     * when the sheet opens and whenever the text reads as a JSON object again. Apply needs such
     * text: otherwise the field shows why and [onError] gets the same message; else the sheet
     * closes and [onApply] gets the trimmed text.
     */
    fun chart(
        c: Context,
        json: String?,
        onApply: (String) -> Unit,
        onError: ((String) -> Unit)? = null,
        renderPreview: ((String, Bitmap, (Bitmap?) -> Unit) -> Unit)? = null,
    ) {
        open(c) { root, d ->
            title(c, root, c.getString(if (json == null) R.string.ed_sh_chart_insert_title else R.string.ed_sh_chart_edit_title))
            val preview = renderPreview?.let {
                ImageView(c).apply {
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }.also { image -> root.addView(image, fullWidth().apply { bottomMargin = dp(c, 10f) }) }
            }
            val input = input(c, json.orEmpty(), c.getString(R.string.ed_sh_chart_data)).apply {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                minLines = 4
                gravity = Gravity.TOP or Gravity.START
                typeface = Typeface.MONOSPACE
            }
            root.addView(input, fullWidth())
            if (preview != null && renderPreview != null) {
                // Only the newest render may show: a slower earlier one that finishes later is dropped.
                var latest = 0
                fun render(text: String) {
                    if (!isChartJson(text)) return
                    val request = ++latest
                    val bitmap = Bitmap.createBitmap(CHART_PREVIEW_W, CHART_PREVIEW_H, Bitmap.Config.ARGB_8888)
                    renderPreview(text, bitmap) { drawn -> if (request == latest && drawn != null) preview.setImageBitmap(drawn) }
                }
                render(input.text.toString().trim())
                input.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                    override fun afterTextChanged(s: Editable?) = render(s.toString().trim())
                })
            }
            root.addView(primaryButton(c, c.getString(R.string.ed_sh_apply)) {
                val text = input.text.toString().trim()
                if (!isChartJson(text)) {
                    val message = c.getString(R.string.ed_sh_chart_invalid)
                    input.error = message
                    onError?.invoke(message)
                    return@primaryButton
                }
                d.dismiss()
                onApply(text)
            }, fullWidth().apply { topMargin = dp(c, 14f) })
        }
    }

    /** The preview bitmap's size in pixels (5:3). */
    private const val CHART_PREVIEW_W = 600
    private const val CHART_PREVIEW_H = 360

    /** Whether [text] reads as one JSON object, the shape of the engine's chart model. */
    private fun isChartJson(text: String): Boolean =
        text.startsWith("{") && runCatching { JSONObject(text) }.isSuccess

    // ─── page setup ─────────────────────────────────────────────────────────

    /**
     * Paper size, orientation, margins in centimetres and column count for [setup]; apply hands
     * [onApply] the changed copy. A margin field that does not read as a number keeps its value.
     */
    fun pageSetup(c: Context, setup: PageSetup, onApply: (PageSetup) -> Unit) {
        open(c) { root, d -> buildPageSetup(c, setup, onApply, root, d) }
    }

    /** Fills page setup's sheet [root] for [setup]; apply closes [d] and hands [onApply] the changed copy. */
    @JvmStatic
    fun buildPageSetup(c: Context, setup: PageSetup, onApply: (PageSetup) -> Unit, root: LinearLayout, d: BottomSheetDialog) {
        title(c, root, c.getString(R.string.ed_page_setup_menu))
        val size = Ref.IntRef().apply { element = PAPER_SIZES.indexOfFirst { it.equals(setup.size, true) } }
        val sizeLabels = if (size.element < 0) PAPER_SIZES + setup.size else PAPER_SIZES
        if (size.element < 0) size.element = sizeLabels.lastIndex
        chipRow(c, root, c.getString(R.string.ed_sh_paper_size), sizeLabels, size)
        val landscape = Ref.IntRef().apply { element = if (setup.landscape) 1 else 0 }
        chipRow(c, root, c.getString(R.string.ed_sh_orientation),
            listOf(c.getString(R.string.ed_sh_portrait), c.getString(R.string.ed_sh_landscape)), landscape)
        label(c, root, c.getString(R.string.ed_sh_margins_cm))
        val margins = listOf(setup.mTopPt, setup.mBottomPt, setup.mLeftPt, setup.mRightPt).map { value ->
            input(c, String.format(Locale.US, "%.2f", value), "").apply {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
        }
        val marginRow = LinearLayout(c).apply { orientation = LinearLayout.HORIZONTAL }
        margins.forEach { marginRow.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { marginEnd = dp(c, 4f) }) }
        root.addView(marginRow, fullWidth())
        val columns = Ref.IntRef().apply { element = (setup.colsN - 1).coerceIn(0, 2) }
        chipRow(c, root, c.getString(R.string.ed_sh_columns), listOf("1", "2", "3"), columns)
        root.addView(primaryButton(c, c.getString(R.string.ed_sh_apply)) {
            fun margin(i: Int, old: Float) = margins[i].text.toString().replace(',', '.').toFloatOrNull()?.takeIf { it >= 0f } ?: old
            d.dismiss()
            onApply(setup.copy(
                size = sizeLabels[selectedIndex(size)],
                landscape = selectedIndex(landscape) == 1,
                mTopPt = margin(0, setup.mTopPt),
                mBottomPt = margin(1, setup.mBottomPt),
                mLeftPt = margin(2, setup.mLeftPt),
                mRightPt = margin(3, setup.mRightPt),
                colsN = selectedIndex(columns) + 1,
            ))
        }, fullWidth().apply { topMargin = dp(c, 14f) })
    }

    /** A labelled row of single-choice chips whose choice is kept in [selected]. */
    private fun chipRow(c: Context, root: LinearLayout, labelText: String, labels: List<String>, selected: Ref.IntRef) {
        label(c, root, labelText)
        val row = LinearLayout(c).apply { orientation = LinearLayout.HORIZONTAL }
        val chips = ArrayList<View>()
        labels.forEachIndexed { index, text ->
            val chip = chip(c, text, index == selected.element) { view -> selectChip(selected, index, chips, c, view) }
            chips.add(chip)
            row.addView(chip)
        }
        root.addView(row, fullWidth())
    }

    /**
     * Chip [index] of [chips] was tapped: it becomes [selected]'s choice and the only chip shown
     * as chosen (entries that are not views are skipped).
     */
    @JvmStatic
    fun selectChip(selected: Ref.IntRef, index: Int, chips: List<*>, context: Context, view: View) {
        selected.element = index
        chips.forEachIndexed { i, chip -> if (chip is View) markChip(context, chip, i == index) }
        if (view !in chips) markChip(context, view, true)
    }

    /** The chosen chip of a chip row. */
    @JvmStatic
    fun selectedIndex(selected: Ref.IntRef): Int = selected.element

    private fun markChip(c: Context, chip: View, chosen: Boolean) {
        chip.isSelected = chosen
        chip.backgroundTintList = if (chosen) ColorStateList.valueOf(ContextCompat.getColor(c, UiR.color.wblue)) else null
        (chip as? TextView)?.setTextColor(ContextCompat.getColor(c, if (chosen) UiR.color.on_primary else UiR.color.ink))
    }

    // ─── click forwarding ───────────────────────────────────────────────────

    /** A chip was tapped: its action runs. */
    @JvmStatic
    fun invokeChip(action: Function0<*>, view: View) {
        action.invoke()
    }

    /** The sheet's primary button was tapped: its action runs. */
    @JvmStatic
    fun invokePrimary(action: Function0<*>, view: View) {
        action.invoke()
    }

    /** The sheet's destructive button was tapped: its action runs. */
    @JvmStatic
    fun invokeDanger(action: Function0<*>, view: View) {
        action.invoke()
    }

    /** A secondary button was tapped: its action runs. */
    @JvmStatic
    fun invokeSecondary(action: Function0<*>, view: View) {
        action.invoke()
    }

    // A sheet's close actions, as steps the Java table (EditorSheetsActionSupplier) runs by kind:
    // each closes [dialog] and does nothing else (the sheet's callback is not called).

    /** Closes a menu or palette sheet. */
    @JvmStatic
    fun dismissOnly(dialog: BottomSheetDialog): Any {
        dialog.dismiss()
        return Unit
    }

    /** Closes a text-editor sheet without applying its text. */
    @JvmStatic
    fun dismissSheet(dialog: BottomSheetDialog): Any = dismissOnly(dialog)

    /** Closes the link sheet without inserting a link. */
    @JvmStatic
    fun dismissLink(dialog: BottomSheetDialog): Any = dismissOnly(dialog)

    /** Closes the chart sheet without changing the chart. */
    @JvmStatic
    fun dismissChart(dialog: BottomSheetDialog): Any = dismissOnly(dialog)

    /**
     * A font list's pick: closes [dialog] first, so a callback that opens another sheet does not
     * stack it on this one, then hands [font] (null for the default row) to [onPick].
     */
    @JvmStatic
    fun dismissAndPickFont(dialog: BottomSheetDialog, onPick: (FontEntry?) -> Any?, font: FontEntry?): Any? {
        dialog.dismiss()
        return onPick(font)
    }

    /** A sheet that loads in [scope] was closed: the loading stops with it. */
    @JvmStatic
    fun cancelScope(scope: CoroutineScope, dialog: DialogInterface) {
        scope.cancel()
    }

    // ─── font list ──────────────────────────────────────────────────────────

    /** One row of a font list: [font], or null for the document's default font. */
    data class FontItem(val font: FontEntry?)

    /**
     * The rows of a searchable font list: [submit] gives the catalogue (the default row comes
     * first), [filter] narrows it to names containing the typed text, ignoring case. A tap hands
     * the row's font to [onPick]; the font named [current] is shown as chosen.
     */
    class FontAdapter(
        private val defaultLabel: String,
        private val current: String,
        private val onPick: (FontEntry?) -> Unit,
    ) : ListAdapter<FontItem, FontAdapter.Holder>(FontItemDiffCallback()) {

        private var all: List<FontEntry> = emptyList()
        private var query: String = ""

        /** Replaces the catalogue and shows it under the current filter. */
        fun submit(fonts: List<FontEntry>) {
            all = fonts
            show()
        }

        /** Shows only the fonts whose name contains [text]; empty text shows them all. */
        fun filter(text: String) {
            query = text.trim()
            show()
        }

        private fun show() {
            val fonts = if (query.isEmpty()) all else all.filter { it.name.contains(query, ignoreCase = true) }
            submitList(listOf(FontItem(null)) + fonts.map { FontItem(it) })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val c = parent.context
            return Holder(TextView(c).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(dp(c, 4f), dp(c, 11f), dp(c, 4f), dp(c, 11f))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f)
                val tv = TypedValue()
                c.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
                setBackgroundResource(tv.resourceId)
            })
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = getItem(position)
            val view = holder.view
            val c = view.context
            val name = item.font?.name
            view.text = name ?: defaultLabel
            view.typeface = if (name == null) Typeface.DEFAULT else Typeface.create(name, Typeface.NORMAL)
            val chosen = if (name == null) current.isEmpty() else name.equals(current, ignoreCase = true)
            view.setTextColor(ContextCompat.getColor(c, if (chosen) UiR.color.wblue else UiR.color.ink))
            view.setOnClickListener { onItemClick(this, item.font, it) }
        }

        class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

        companion object {
            /** A tapped row: [adapter] hands its [font], null for the default row, to its pick callback. */
            @JvmStatic
            fun onItemClick(adapter: FontAdapter, font: FontEntry?, view: View) {
                adapter.onPick(font)
            }
        }
    }

    // ─── plumbing ───────────────────────────────────────────────────────────

    private fun title(c: Context, root: LinearLayout, text: String) {
        root.addView(TextView(c).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(c, UiR.color.ink))
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { bottomMargin = dp(c, 10f) })
    }

    private fun label(c: Context, root: LinearLayout, text: String) {
        root.addView(TextView(c).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f)
            setTextColor(ContextCompat.getColor(c, UiR.color.muted))
        }, fullWidth().apply { topMargin = dp(c, 10f); bottomMargin = dp(c, 4f) })
    }

    private fun input(c: Context, text: String, hintText: String) = EditText(c).apply {
        setText(text)
        hint = hintText
        setBackgroundResource(UiR.drawable.bg_input)
        setPadding(dp(c, 12f), dp(c, 10f), dp(c, 12f), dp(c, 10f))
    }

    private fun chip(c: Context, text: String, chosen: Boolean, onTap: (View) -> Unit) = TextView(c).apply {
        this.text = text
        gravity = Gravity.CENTER
        setBackgroundResource(UiR.drawable.bg_chip)
        setPadding(dp(c, 12f), dp(c, 7f), dp(c, 12f), dp(c, 7f))
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { marginEnd = dp(c, 6f) }
        markChip(c, this, chosen)
        setOnClickListener { onTap(it) }
    }

    private fun primaryButton(c: Context, text: String, onTap: (View) -> Unit) = TextView(c).apply {
        this.text = text
        gravity = Gravity.CENTER
        typeface = Typeface.DEFAULT_BOLD
        setTextColor(ContextCompat.getColor(c, UiR.color.on_primary))
        setBackgroundResource(UiR.drawable.bg_btn_pri)
        setPadding(0, dp(c, 10f), 0, dp(c, 10f))
        setOnClickListener { onTap(it) }
    }

    private fun dangerButton(c: Context, text: String, onTap: (View) -> Unit) = primaryButton(c, text, onTap).apply {
        backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(c, UiR.color.danger))
    }

    private fun fullWidth() = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /** The shared frame: sheet background, 16dp side padding, grab handle, scrolling body; shown at once. */
    private fun open(c: Context, fill: (LinearLayout, BottomSheetDialog) -> Unit): BottomSheetDialog {
        val d = BottomSheetDialog(c)
        val root = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(UiR.drawable.bg_sheet)
            setPadding(dp(c, 16f), dp(c, 8f), dp(c, 16f), dp(c, 20f))
        }
        root.addView(View(c).apply { setBackgroundResource(UiR.drawable.sheet_grab) },
            LinearLayout.LayoutParams(dp(c, 36f), dp(c, 4f)).apply { gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = dp(c, 10f) })
        fill(root, d)
        d.setContentView(ScrollView(c).apply { addView(root) })
        d.show()
        return d
    }

    private fun dp(c: Context, v: Float): Int = (v * c.resources.displayMetrics.density).toInt()
}
