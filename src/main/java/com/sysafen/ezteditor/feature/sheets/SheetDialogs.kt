/*
 * Builds bottom-sheet popups for the sheets feature entirely in code: a colour palette, a font
 * picker, a single-line text prompt, a generic menu and a confirmation. Each public entry point
 * passes a fill lambda to open. open creates the dialog and a padded vertical root topped by a
 * grab handle, lets the lambda add a title and rows, then wraps the root in a ScrollView and shows
 * it. The buildX functions take the root and dialog as parameters and are @JvmStatic, so Java
 * callers can drive the same filling. Every clickable row or button dismisses the sheet first and
 * only then runs the caller's callback.
 */
package com.sysafen.ezteditor.feature.sheets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import functions.Action
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.core.common.FontCatalog
import com.sysafen.ezteditor.core.common.FontEntry
import com.sysafen.ezteditor.core.ui.R as UiR
import com.google.android.material.bottomsheet.BottomSheetDialog as AppDialog

/**
 * Sheet-style popups for Sheets: colour palette, font picker, text prompt, confirmation and a
 * generic [menu].
 */
object SheetDialogs {

    // ─── colour palette ─────────────────────────────────────────────────────
    // 40 swatches, shown eight to a row.
    private val PALETTE = intArrayOf(
        0xFF000000.toInt(), 0xFF434343.toInt(), 0xFF666666.toInt(), 0xFF999999.toInt(),
        0xFFB7B7B7.toInt(), 0xFFD9D9D9.toInt(), 0xFFEFEFEF.toInt(), 0xFFFFFFFF.toInt(),
        0xFFE6194B.toInt(), 0xFFC5221F.toInt(), 0xFFFF6D01.toInt(), 0xFFFBBC04.toInt(),
        0xFFFFF243.toInt(), 0xFF34A853.toInt(), 0xFF107C41.toInt(), 0xFF0B5C30.toInt(),
        0xFF46BDC6.toInt(), 0xFF24C0EB.toInt(), 0xFF4285F4.toInt(), 0xFF185ABD.toInt(),
        0xFF0B5394.toInt(), 0xFF9900FF.toInt(), 0xFF674EA7.toInt(), 0xFFA64D79.toInt(),
        0xFFF4CCCC.toInt(), 0xFFFCE5CD.toInt(), 0xFFFFF2CC.toInt(), 0xFFD9EAD3.toInt(),
        0xFFD0E0E3.toInt(), 0xFFCFE2F3.toInt(), 0xFFD9D2E9.toInt(), 0xFFEAD1DC.toInt(),
        0xFFDD7E6B.toInt(), 0xFFE69138.toInt(), 0xFFF1C232.toInt(), 0xFF6AA84F.toInt(),
        0xFF45818E.toInt(), 0xFF3D85C6.toInt(), 0xFF8E7CC3.toInt(), 0xFFC27BA0.toInt(),
    )

    /**
     * Lays PALETTE out as a grid of tinted squares, with a full-width row labelled noneLabel below
     * it. A swatch hands its ARGB int to onPick, and the none row hands null, so the callback can
     * tell "no colour" apart from any swatch.
     */
    fun palette(c: Context, titleText: String, noneLabel: String, onPick: (Int?) -> Unit) {
        open(c) { root, d ->
            title(c, root, titleText)
            // With columnCount 8 and 40 entries, the grid comes out as five full rows.
            val grid = GridLayout(c).apply { columnCount = 8 }
            for (p in PALETTE) {
                val sw = View(c).apply {
                    layoutParams = GridLayout.LayoutParams().apply {
                        // Each cell is 36dp plus 3dp margin on every side, so it takes 42dp. A row
                        // of eight needs 336dp, plus the root's 16dp side padding, for 368dp in
                        // all.
                        width = dp(c, 36f); height = dp(c, 36f); setMargins(dp(c, 3f), dp(c, 3f), dp(c, 3f), dp(c, 3f))
                    }
                    // mutate() gives this swatch its own drawable state, so setTint recolours only
                    // this square and not the state shared by other drawables loaded from
                    // bg_tbl_cell.
                    background = ContextCompat.getDrawable(c, UiR.drawable.bg_tbl_cell)!!.mutate().apply { setTint(p) }
                    setOnClickListener {
                        d.dismiss()
                        onPick(p)
                    }
                }
                grid.addView(sw)
            }
            root.addView(grid)
            // The no-colour choice is a chip-styled text row rather than a swatch, and it is
            // placed 12dp below the grid.
            val none = TextView(c).apply {
                text = noneLabel
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(c, UiR.color.ink))
                setBackgroundResource(UiR.drawable.bg_chip)
                setPadding(0, dp(c, 9f), 0, dp(c, 9f))
            }
            root.addView(
                none,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply { topMargin = dp(c, 12f) },
            )
            none.setOnClickListener {
                d.dismiss()
                onPick(null)
            }
        }
    }

    // ─── font picker ────────────────────────────────────────────────────────
    fun fontPicker(
        c: Context, titleText: String, defaultLabel: String, equivNote: String, current: String,
        onPick: (FontEntry?) -> Unit,
    ) {
        // Same sheet as buildFontPicker; current is the font name in use, compared against catalog
        // names to place the check mark.
        open(c) { root, d -> buildFontPicker(c, titleText, defaultLabel, equivNote, current, onPick, root, d) }
    }

    /** Fills the font picker sheet [d]: the title, a default row, then one row per catalog font into [root]. */
    @JvmStatic
    fun buildFontPicker(
        c: Context, titleText: String, defaultLabel: String, equivNote: String, current: String,
        onPick: (FontEntry?) -> Unit, root: LinearLayout, d: AppDialog,
    ) {
        title(c, root, titleText)
        // The default row has no typeface and no note. It is marked selected only when current is
        // empty, and it reports null to onPick.
        fontRow(c, root, d, defaultLabel, null, null, current.isEmpty()) { onPick(null) }
        for (f in FontCatalog.FONTS) {
            // Each catalog font is rendered in a Typeface created from its own name. It gets
            // equivNote as a subtitle only when exactFace is false, and it is marked selected when
            // its name equals current ignoring case, so "Arial" matches "arial".
            fontRow(
                c, root, d, f.name, Typeface.create(f.name, Typeface.NORMAL),
                if (f.exactFace) null else equivNote,
                current.equals(f.name, ignoreCase = true),
            ) { onPick(f) }
        }
    }

    /**
     * Adds one tappable row to root: a name line in face, an optional muted note line, and a
     * trailing check icon when selected. A tap closes d and then runs onPick.
     */
    private fun fontRow(
        c: Context, root: LinearLayout, d: AppDialog,
        name: String, face: Typeface?, note: String?, selected: Boolean, onPick: () -> Unit,
    ) {
        val row = LinearLayout(c).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val tv = TypedValue()
            // resolveRefs is true so tv.resourceId names the theme's actual selectable-item
            // background drawable, giving the row the standard touch feedback.
            c.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            setBackgroundResource(tv.resourceId)
            setPadding(dp(c, 4f), dp(c, 11f), dp(c, 4f), dp(c, 11f))
        }
        val col = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL }
        col.addView(TextView(c).apply {
            text = name
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f)
            setTextColor(ContextCompat.getColor(c, UiR.color.ink))
            if (face != null) typeface = face
        })
        if (note != null) {
            col.addView(TextView(c).apply {
                text = note
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f)
                setTextColor(ContextCompat.getColor(c, UiR.color.muted))
            })
        }
        // Zero width with weight 1 lets the text column take all free space, which pushes the
        // check icon to the row's end.
        row.addView(col, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        if (selected) {
            row.addView(ImageView(c).apply {
                setImageResource(UiR.drawable.ic_check)
                imageTintList = ColorStateList.valueOf(ContextCompat.getColor(c, R.color.xls_acc))
            }, LinearLayout.LayoutParams(dp(c, 20f), dp(c, 20f)))
        }
        row.setOnClickListener {
            d.dismiss()
            onPick()
        }
        root.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    // ─── text prompt ────────────────────────────────────────────────────────
    fun prompt(c: Context, titleText: String, initial: String, onOk: (String) -> Unit) {
        open(c) { root, d ->
            title(c, root, titleText)
            val input = EditText(c).apply {
                setText(initial)
                // Puts the cursor after the prefilled text; an empty initial value places it at 0.
                setSelection(initial.length)
                // Single-line mode with IME_ACTION_DONE makes the keyboard show a Done key instead
                // of inserting newlines.
                isSingleLine = true
                imeOptions = EditorInfo.IME_ACTION_DONE
                setBackgroundResource(UiR.drawable.bg_input)
                setPadding(dp(c, 12f), dp(c, 10f), dp(c, 12f), dp(c, 10f))
            }
            root.addView(input, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // Done submits exactly like the OK button. Returning true consumes that action, while
            // false leaves any other action id to the default handling.
            input.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    d.dismiss()
                    onOk(input.text.toString())
                    true
                } else {
                    false
                }
            }
            // An explicit OK button covers keyboards that do not send IME_ACTION_DONE.
            val ok = TextView(c).apply {
                text = c.getString(R.string.sh_ok)
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(c, UiR.color.on_primary))
                typeface = Typeface.DEFAULT_BOLD
                setBackgroundResource(R.drawable.bg_xls_chip_active)
                setPadding(0, dp(c, 10f), 0, dp(c, 10f))
            }
            root.addView(
                ok,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply { topMargin = dp(c, 14f) },
            )
            // Reads the text at tap time, so the callback gets whatever the user typed, which may
            // be empty.
            ok.setOnClickListener {
                d.dismiss()
                onOk(input.text.toString())
            }
        }
    }

    // ─── menu ───────────────────────────────────────────────────────────────
    /** [items] NULL entries render as a hairline separator. */
    fun menu(c: Context, titleText: String?, items: List<XMenuItem?>) {
        // Same sheet as buildMenu; a null titleText means the sheet starts straight after the grab
        // handle.
        open(c) { root, d -> buildMenu(titleText, c, items, root, d) }
    }

    /** Fills the menu sheet [d]: the title, if any, then one row per item of [items] into [root]. */
    @JvmStatic
    fun buildMenu(titleText: String?, c: Context, items: List<XMenuItem?>, root: LinearLayout, d: AppDialog) {
        if (titleText != null) title(c, root, titleText)
        for (item in items) {
            // A null item becomes a 1dp hairline with 6dp above and below, and then the loop moves
            // on with no click handling.
            if (item == null) {
                root.addView(
                    View(c).apply { setBackgroundColor(ContextCompat.getColor(c, UiR.color.hairline)) },
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(c, 1f))
                        .apply { topMargin = dp(c, 6f); bottomMargin = dp(c, 6f) },
                )
                continue
            }
            val row = LinearLayout(c).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                val tv = TypedValue()
                c.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
                setBackgroundResource(tv.resourceId)
                setPadding(dp(c, 4f), dp(c, 11f), dp(c, 4f), dp(c, 11f))
            }
            // One colour is resolved per item and used for both the icon tint and the label, so
            // danger items turn red-toned together.
            val color = ContextCompat.getColor(c, if (item.danger) UiR.color.danger else UiR.color.ink)
            // Without an icon the label starts right at the row padding, so it does not line up
            // with the labels of rows that do have icons.
            if (item.iconRes != null) {
                val icon = ImageView(c).apply {
                    layoutParams = LinearLayout.LayoutParams(dp(c, 20f), dp(c, 20f)).apply { marginEnd = dp(c, 14f) }
                    setImageResource(item.iconRes)
                    imageTintList = ColorStateList.valueOf(color)
                }
                row.addView(icon)
            }
            val col = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL }
            col.addView(TextView(c).apply {
                text = item.label
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f)
                setTextColor(color)
            })
            if (item.sub != null) {
                col.addView(TextView(c).apply {
                    text = item.sub
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    setTextColor(ContextCompat.getColor(c, UiR.color.muted))
                })
            }
            // The text column is added without weight, unlike fontRow, since nothing trails it in
            // the row.
            row.addView(col)
            row.setOnClickListener {
                d.dismiss()
                item.onClick()
            }
            root.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    // ─── confirm ────────────────────────────────────────────────────────────
    fun confirm(c: Context, message: String, okLabel: String, onOk: () -> Unit) {
        // Wraps the Kotlin lambda in an Action so Kotlin and Java callers share the single
        // buildConfirm implementation.
        open(c) { root, d -> buildConfirm(c, message, okLabel, Action { onOk() }, root, d) }
    }

    /** Fills the confirm sheet [d]: [message] as its title and the danger-tinted [okLabel] button, which closes it and runs [onOk]. */
    @JvmStatic
    fun buildConfirm(c: Context, message: String, okLabel: String, onOk: Action, root: LinearLayout, d: AppDialog) {
        // The message is shown with the bold title style; the sheet has no separate body text.
        title(c, root, message)
        val ok = TextView(c).apply {
            text = okLabel
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(c, UiR.color.on_primary))
            typeface = Typeface.DEFAULT_BOLD
            setBackgroundResource(R.drawable.bg_xls_chip_active)
            // The danger tint is applied over the chip background that prompt's OK uses, so the
            // same shape marks a destructive choice.
            setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(c, UiR.color.danger)))
            setPadding(0, dp(c, 10f), 0, dp(c, 10f))
        }
        root.addView(ok, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        ok.setOnClickListener {
            d.dismiss()
            onOk.invoke()
        }
    }

    // ─── plumbing ───────────────────────────────────────────────────────────
    private fun title(c: Context, root: LinearLayout, title: String) {
        // Adds a bold 16sp heading wrapping its content, 10dp above the first row; every sheet
        // that has a title calls this before adding rows.
        root.addView(
            TextView(c).apply {
                text = title
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(c, UiR.color.ink))
            },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { bottomMargin = dp(c, 10f) },
        )
    }

    /**
     * Assembles and shows a sheet: creates the dialog, builds the vertical root with sheet
     * background, padding and grab handle, then lets fill add content and wire clicks to d.
     */
    private fun open(c: Context, fill: (LinearLayout, AppDialog) -> Unit): AppDialog {
        val d = AppDialog(c)
        val root = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(UiR.drawable.bg_sheet)
            setPadding(dp(c, 16f), dp(c, 8f), dp(c, 16f), dp(c, 20f))
        }
        root.addView(
            View(c).apply { setBackgroundResource(UiR.drawable.sheet_grab) },
            LinearLayout.LayoutParams(dp(c, 36f), dp(c, 4f)).apply { gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = dp(c, 10f) },
        )
        // fill runs before setContentView, so every child exists when the content is set. The
        // ScrollView lets long menus or font lists scroll instead of being clipped.
        fill(root, d)
        d.setContentView(ScrollView(c).apply { addView(root) })
        d.show()
        return d
    }

    /**
     * Converts density-independent pixels to whole pixels by truncating. At density 2.625, 36dp
     * gives 94.5, which becomes 94.
     */
    private fun dp(c: Context, v: Float): Int = (v * c.resources.displayMetrics.density).toInt()
}
