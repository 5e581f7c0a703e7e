/*
 * Builds the editor's horizontal top bar in code: a back button, a title with a save-state line
 * beneath it, and a row of 48dp icon buttons. Each button's click forwards to one of the nullable
 * callback properties, so the host wires behaviour by assigning them, and an unset callback makes
 * the click do nothing. The host then drives the display through setEditMode, setUndoRedoEnabled,
 * reflectSaveState, setSmartCount and the title setters. These only change the visibility, alpha,
 * enabled state, text and colours of views created once in init.
 */
package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon
import com.sysafen.ezteditor.feature.smartactions.SmartBadgeButton

/** Top app bar of the editor. */
class EditorTopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Handlers are read at click time, so they can be assigned or replaced at any point after
     * construction.
     */
    var onBack: (() -> Unit)? = null
    var onSave: (() -> Unit)? = null
    var onUndo: (() -> Unit)? = null
    var onRedo: (() -> Unit)? = null
    var onSearch: (() -> Unit)? = null
    var onShare: (() -> Unit)? = null
    var onSmart: (() -> Unit)? = null
    var onMenu: (() -> Unit)? = null
    var onModeToggle: (() -> Unit)? = null

    private val titleView: TextView
    private val subtitleView: TextView
    private val smartBtn: SmartBadgeButton
    private val saveBtn: ImageButton
    private val modeBtn: ImageButton
    private val undoBtn: ImageButton
    private val redoBtn: ImageButton
    private val shareBtn: ImageButton

    init {
        orientation = HORIZONTAL
        gravity = android.view.Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.surface))
        setPadding(dp(4f), 0, dp(2f), 0)

        // Back button.
        addView(mbtn(WebPrototypeIcon.BACK, ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.icon_default), "Back").apply {
            setOnClickListener { onBack?.invoke() }
        })

        // Title block.
        val tb = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            setPadding(dp(2f), 0, dp(3f), 0)
        }
        // A single line with end ellipsis keeps a long document title to one row inside the
        // weighted title block.
        titleView = TextView(context).apply {
            textSize = 14.5f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.smart_ink))
            setSingleLine(true)
            ellipsize = android.text.TextUtils.TruncateAt.END
        }
        subtitleView = TextView(context).apply {
            // Starts with the saved text; reflectSaveState swaps it for the unsaved text and the
            // warning colour.
            text = context.getString(com.sysafen.ezteditor.feature.smartactions.R.string.smart_saved)
            textSize = 10.5f
            setTextColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.smart_muted))
            setSingleLine(true)
        }
        tb.addView(titleView); tb.addView(subtitleView)
        // Zero width with weight 1 lets the title block take whatever width the buttons leave,
        // which pushes the buttons to the right edge.
        addView(tb, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        // Action buttons.
        val ic = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.icon_default)
        val wb = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.wblue)

        // Undo and redo are created here but added later, after the mode button, because their
        // place in the bar follows addView order, not creation order.
        undoBtn = mbtn(WebPrototypeIcon.UNDO, ic, context.getString(R.string.cd_undo)).apply { setOnClickListener { onUndo?.invoke() } }
        // Redo reuses the undo icon with emphasized set, which mbtn passes on as mirror = true.
        redoBtn = mbtn(WebPrototypeIcon.UNDO, ic, context.getString(R.string.cd_redo), emphasized = true).apply { setOnClickListener { onRedo?.invoke() } }
        saveBtn = legacyMbtn(
            com.sysafen.ezteditor.core.ui.R.drawable.ic_save,
            ic,
            context.getString(com.sysafen.ezteditor.core.ui.R.string.save_document),
        ).apply { setOnClickListener { onSave?.invoke() } }

        // After back and title, the bar order is save, share, mode, undo, redo, search, smart,
        // menu.
        addView(saveBtn)
        shareBtn = mbtn(WebPrototypeIcon.SHARE, ic, context.getString(com.sysafen.ezteditor.feature.smartactions.R.string.smart_share)).apply { setOnClickListener { onShare?.invoke() } }
        addView(shareBtn)
        modeBtn = legacyMbtn(
            com.sysafen.ezteditor.core.ui.R.drawable.ic_pencil,
            wb,
            context.getString(R.string.cd_mode),
        ).apply { setOnClickListener { onModeToggle?.invoke() } }
        addView(modeBtn)
        addView(undoBtn)
        addView(redoBtn)
        addView(mbtn(WebPrototypeIcon.SEARCH, ic, context.getString(com.sysafen.ezteditor.core.ui.R.string.search_document)).apply { setOnClickListener { onSearch?.invoke() } })

        smartBtn = SmartBadgeButton(context).apply { setOnClickListener { onSmart?.invoke() } }
        addView(smartBtn, LayoutParams(dp(48f), dp(48f)))
        addView(mbtn(WebPrototypeIcon.MORE, ic, context.getString(R.string.cd_menu)).apply { setOnClickListener { onMenu?.invoke() } })

        // Starts in view mode, with share and smart shown, undo and redo gone, and the pencil icon
        // on the mode button.
        setEditMode(false)
    }

    /** Edit mode shows undo/redo and hides share/smart; the mode button shows the other mode's icon. */
    fun setEditMode(on: Boolean) {
        shareBtn.visibility = if (on) View.GONE else View.VISIBLE
        smartBtn.visibility = if (on) View.GONE else View.VISIBLE
        undoBtn.visibility = if (on) View.VISIBLE else View.GONE
        redoBtn.visibility = if (on) View.VISIBLE else View.GONE
        // Edit mode shows the eye icon and view mode shows the pencil, so the icon names the mode
        // a tap switches to.
        modeBtn.setImageResource(if (on) com.sysafen.ezteditor.core.ui.R.drawable.ic_eye else com.sysafen.ezteditor.core.ui.R.drawable.ic_pencil)
        // The wblue tint is reapplied after each image change, matching the tint legacyMbtn gave
        // at creation.
        modeBtn.imageTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.wblue))
    }

    fun setTitleText(title: String) { titleView.text = title }

    /** Shows the title and the save-state line under it again, e.g. once the ribbon has closed. */
    fun showTitle() {
        titleView.visibility = View.VISIBLE
        subtitleView.visibility = View.VISIBLE
    }
    fun setSmartCount(n: Int) { smartBtn.setCount(n) }
    fun setUndoRedoEnabled(undo: Boolean, redo: Boolean) {
        // A disabled button is dimmed to 35% opacity and also stops taking clicks, so its callback
        // cannot fire.
        undoBtn.alpha = if (undo) 1f else 0.35f
        undoBtn.isEnabled = undo
        redoBtn.alpha = if (redo) 1f else 0.35f
        redoBtn.isEnabled = redo
    }

    fun reflectSaveState(unsaved: Boolean) {
        // When nothing is unsaved, the save button stays enabled but fades to 45% opacity.
        saveBtn.alpha = if (unsaved) 1f else 0.45f
        subtitleView.text = context.getString(
            if (unsaved) com.sysafen.ezteditor.feature.smartactions.R.string.smart_unsaved
            else com.sysafen.ezteditor.feature.smartactions.R.string.smart_saved,
        )
        subtitleView.setTextColor(
            ContextCompat.getColor(
                context,
                if (unsaved) com.sysafen.ezteditor.core.ui.R.color.smart_warning else com.sysafen.ezteditor.core.ui.R.color.smart_muted,
            ),
        )
    }

    // Helpers
    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()

    /**
     * Builds the button through mbtn for its size, ripple and padding, then replaces the PROOF
     * icon with a plain drawable resource and applies the tint as a tint list.
     */
    private fun legacyMbtn(
        drawable: Int,
        tint: Int,
        description: String,
    ): ImageButton = mbtn(WebPrototypeIcon.PROOF, tint, description).apply {
        setImageResource(drawable)
        imageTintList = android.content.res.ColorStateList.valueOf(tint)
    }

    private fun mbtn(icon: WebPrototypeIcon, tint: Int,
                     description: String,
                     emphasized: Boolean = false): ImageButton =
        ImageButton(context).apply {
            // A 48dp square with 12dp padding on each side leaves a 24dp area for the icon.
            layoutParams = LayoutParams(dp(48f), dp(48f))
            // Ripple
            val tv = android.util.TypedValue()
            // Resolves the theme's borderless ripple so taps show feedback without a rectangular
            // background; resolveRefs set to true yields the final resource id.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, tv, true)
            setBackgroundResource(tv.resourceId)
            setWebPrototypeIcon(icon, tint = tint, mirror = emphasized)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(dp(12f), dp(12f), dp(12f), dp(12f))
            contentDescription = description
        }
}
