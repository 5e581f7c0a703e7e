/*
 * Builds a horizontal presentation toolbar entirely in code: a back button, a title and subtitle
 * column that fills the leftover width, then the save, share, mode, undo, redo, search,
 * smart-actions and menu buttons. Each button's click listener reads its nullable callback
 * property at click time. The host drives the look through the public setters, and the view keeps
 * no state apart from its child views. Construction ends in read mode.
 */
package com.sysafen.ezteditor.feature.slides

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import functions.Action
import com.sysafen.ezteditor.core.ui.R as UiR
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon
import com.sysafen.ezteditor.feature.smartactions.R as SmartR
import com.sysafen.ezteditor.feature.smartactions.SmartBadgeButton

/**
 * Presentation top toolbar.
 *
 * Read mode shows share and the smart-actions button. Edit mode hides them and
 * shows undo/redo instead. This class only routes actions to its callbacks and
 * applies visual state.
 */
internal class SlidesTopBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Callbacks are read only when a click happens, so they can be set or replaced at any time
     * after construction. While a callback is null, its button does nothing.
     */
    var onBack: Action? = null
    var onUndo: Action? = null
    var onRedo: Action? = null
    var onSave: Action? = null
    var onShare: Action? = null
    var onModeToggle: Action? = null
    var onSearch: Action? = null
    var onSmart: Action? = null
    var onMenu: Action? = null

    private val titleView: TextView
    private val subtitleView: TextView
    private val saveBtn: ImageButton
    private val shareBtn: ImageButton
    private val modeBtn: ImageButton
    private val undoBtn: ImageButton
    private val redoBtn: ImageButton
    private val smartBtn: SmartBadgeButton

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, UiR.color.surface))
        setPadding(dp(4f), 0, dp(2f), 0)

        addView(mbtn(WebPrototypeIcon.BACK, ContextCompat.getColor(context, UiR.color.icon_default),
            "Back").apply { setOnClickListener { onBack?.invoke() } })

        val titles = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(2f), 0, dp(3f), 0)
        }
        titleView = TextView(context).apply {
            textSize = 14.5f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(context, UiR.color.smart_ink))
            isSingleLine = true
            ellipsize = android.text.TextUtils.TruncateAt.END
        }
        subtitleView = TextView(context).apply {
            text = context.getString(SmartR.string.smart_saved)
            textSize = 10.5f
            setTextColor(ContextCompat.getColor(context, UiR.color.smart_muted))
            isSingleLine = true
        }
        titles.addView(titleView)
        titles.addView(subtitleView)
        // A width of 0 with weight 1 gives the title column all the width that the 48dp buttons
        // leave. A long title is then cut with an ellipsis at the end instead of pushing the
        // buttons off screen.
        addView(titles, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        val ink = ContextCompat.getColor(context, UiR.color.icon_default)
        val accent = ContextCompat.getColor(context, R.color.pp_accent)
        // Undo and redo are created here, but they are added only after the mode button. That
        // places them to the right of the mode toggle.
        undoBtn = mbtn(
            WebPrototypeIcon.UNDO,
            ink,
            context.getString(R.string.sl_cd_undo)
        ).apply { setOnClickListener { onUndo?.invoke() } }
        // Redo reuses the undo icon, mirrored.
        redoBtn = mbtn(
            WebPrototypeIcon.UNDO,
            ink,
            context.getString(R.string.sl_cd_redo),
            mirrored = true
        ).apply { setOnClickListener { onRedo?.invoke() } }
        saveBtn = legacyMbtn(
            UiR.drawable.ic_save,
            ink,
            context.getString(UiR.string.save_document)
        ).apply {
            setOnClickListener { onSave?.invoke() }
        }
        addView(saveBtn)
        shareBtn = mbtn(
            WebPrototypeIcon.SHARE,
            ink,
            context.getString(SmartR.string.smart_share)
        ).apply { setOnClickListener { onShare?.invoke() } }
        addView(shareBtn)

        modeBtn = legacyMbtn(
            UiR.drawable.ic_pencil,
            accent,
            context.getString(R.string.sl_cd_mode)
        ).apply {
            setOnClickListener { onModeToggle?.invoke() }
        }
        addView(modeBtn)
        addView(undoBtn)
        addView(redoBtn)

        addView(mbtn(
            WebPrototypeIcon.SEARCH,
            ink,
            context.getString(UiR.string.search_document)
        ).apply { setOnClickListener { onSearch?.invoke() } })
        smartBtn = SmartBadgeButton(context).apply {
            setOnClickListener { onSmart?.invoke() }
        }
        // The smart button does not come from mbtn, so it gets its own 48dp square layout params
        // here to match the other buttons.
        addView(smartBtn, LayoutParams(dp(48f), dp(48f)))
        addView(mbtn(
            WebPrototypeIcon.MORE,
            ink,
            context.getString(R.string.sl_cd_menu)
        ).apply { setOnClickListener { onMenu?.invoke() } })

        // Applies read mode: share and smart are visible, undo and redo are gone, and the mode
        // button shows the pencil.
        setEditMode(false)
    }

    /**
     * Each toolbar button is 48 by 48dp with 12dp padding on every side, which leaves a 24dp area
     * for the icon. The borderless ripple is resolved from the current theme, so it follows the
     * theme's styling.
     */
    private fun mbtn(icon: WebPrototypeIcon, tint: Int, cd: String, mirrored: Boolean = false): ImageButton {
        val b = ImageButton(context).apply {
            layoutParams = LayoutParams(dp(48f), dp(48f))
            val out = android.util.TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, out, true)
            setBackgroundResource(out.resourceId)
            setWebPrototypeIcon(icon, tint, mirror = mirrored)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(dp(12f), dp(12f), dp(12f), dp(12f))
            contentDescription = cd
        }
        return b
    }

    /** Standard toolbar button that shows a drawable resource instead of a prototype icon. */
    private fun legacyMbtn(drawableRes: Int, tint: Int, cd: String): ImageButton {
        // Builds a standard button first, then replaces its image with the drawable resource. The
        // tint is applied again as a ColorStateList so the drawable is recoloured too.
        val b = mbtn(WebPrototypeIcon.PROOF, tint, cd)
        b.setImageResource(drawableRes)
        b.setImageTintList(android.content.res.ColorStateList.valueOf(tint))
        return b
    }

    fun setTitleText(title: String) { titleView.text = title }
    fun setSmartCount(count: Int) { smartBtn.setCount(count) }
    /**
     * With unsaved changes, the save button is fully opaque and the subtitle shows the unsaved
     * text in the warning colour. Otherwise the button is dimmed to 0.45 and the subtitle shows
     * the muted saved text. The button stays clickable in both states.
     */
    fun reflectSaveState(unsaved: Boolean) {
        saveBtn.alpha = if (unsaved) 1f else 0.45f
        subtitleView.text = context.getString(
            if (unsaved) SmartR.string.smart_unsaved else SmartR.string.smart_saved
        )
        subtitleView.setTextColor(
            ContextCompat.getColor(
                context,
                if (unsaved) UiR.color.smart_warning else UiR.color.smart_muted
            )
        )
    }
    /**
     * Unavailable actions are dimmed to 0.35 and disabled. A disabled view does not deliver
     * clicks, so onUndo and onRedo cannot fire while they are unavailable.
     */
    fun setUndoRedoEnabled(canUndo: Boolean, canRedo: Boolean) {
        undoBtn.alpha = if (canUndo) 1f else 0.35f
        undoBtn.isEnabled = canUndo
        redoBtn.alpha = if (canRedo) 1f else 0.35f
        redoBtn.isEnabled = canRedo
    }

    /**
     * Edit mode swaps share and smart for undo and redo. Because hidden buttons use GONE, the
     * title column takes back their width. The mode button shows an eye while editing and a pencil
     * while reading, and its accent tint is set again on every call.
     */
    fun setEditMode(edit: Boolean) {
        val visible = if (edit) GONE else VISIBLE
        shareBtn.visibility = visible
        smartBtn.visibility = visible
        undoBtn.visibility = if (edit) VISIBLE else GONE
        redoBtn.visibility = if (edit) VISIBLE else GONE
        modeBtn.setImageResource(if (edit) UiR.drawable.ic_eye else UiR.drawable.ic_pencil)
        modeBtn.setImageTintList(
            android.content.res.ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.pp_accent)
            )
        )
    }

    /**
     * Converts dp to pixels and truncates the result. For example, 4dp at density 2.75 gives 11,
     * and 2dp at density 2.75 gives 5.5, which becomes 5.
     */
    private fun dp(v: Float): Int = (v * resources.displayMetrics.density).toInt()
}
