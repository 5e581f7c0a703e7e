/*
 * Builds a horizontal toolbar for the sheet screen entirely in code: a back button, a title column
 * with a save-status subtitle, then a row of icon buttons. Each button forwards its click to an
 * optional callback that the host sets. After construction, the host drives the bar's look through
 * setters for the title, save state, edit mode, undo and redo availability, and the smart badge
 * count. Edit mode swaps which buttons are shown, and the bar starts in read mode with a saved
 * subtitle.
 */
package com.sysafen.ezteditor.feature.sheets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon
import com.sysafen.ezteditor.feature.smartactions.SmartBadgeButton

class SheetsTopBar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {
    /**
     * Each callback is optional. A click while it is null does nothing, so the host may assign
     * these at any time after construction.
     */
    var onBack: (() -> Unit)? = null
    var onMenu: (() -> Unit)? = null
    var onModeToggle: (() -> Unit)? = null
    var onRedo: (() -> Unit)? = null
    var onSave: (() -> Unit)? = null
    var onSearch: (() -> Unit)? = null
    var onShare: (() -> Unit)? = null
    var onSmart: (() -> Unit)? = null
    var onUndo: (() -> Unit)? = null
    /**
     * Views kept as fields are the ones later setters change. The back, search and menu buttons
     * stay local because nothing updates them after setup.
     */
    private val titleView: TextView
    private val subtitleView: TextView
    private val undoBtn: ImageButton
    private val redoBtn: ImageButton
    private val saveBtn: ImageButton
    private val shareBtn: ImageButton
    private val modeBtn: ImageButton
    private val smartBtn: SmartBadgeButton

    init {
        setOrientation(LinearLayout.HORIZONTAL)
        setGravity(Gravity.CENTER_VERTICAL)
        setBackgroundColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.surface))
        // dp truncates: at density 2.75, the 4dp left inset gives 11 px and the 2dp right inset
        // gives 5 px.
        setPadding(dp(4.0f), 0, dp(2.0f), 0)
        val backBtn = mbtn(
            WebPrototypeIcon.BACK,
            ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.icon_default),
            "Back"
        )
        backBtn.setOnClickListener { onBack?.invoke() }
        addView(backBtn)
        val titleColumn = LinearLayout(context)
        // The subtitle sits under the title.
        titleColumn.setOrientation(LinearLayout.VERTICAL)
        titleColumn.setGravity(Gravity.CENTER_VERTICAL)
        titleColumn.setPadding(dp(2.0f), 0, dp(3.0f), 0)
        val title = TextView(context)
        // Scaled pixels, so text follows the user's font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f)
        title.setTypeface(Typeface.DEFAULT_BOLD)
        title.setTextColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.smart_ink))
        title.setSingleLine(true)
        title.setEllipsize(TextUtils.TruncateAt.END)
        titleView = title
        val subtitle = TextView(context)
        // Starts with the saved text and muted color, matching what reflectSaveState(false) shows,
        // before the host reports any state.
        subtitle.setText(context.getString(com.sysafen.ezteditor.feature.smartactions.R.string.smart_saved))
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.5f)
        subtitle.setTextColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.smart_muted))
        subtitle.setSingleLine(true)
        subtitleView = subtitle
        titleColumn.addView(titleView)
        titleColumn.addView(subtitleView)
        // Zero width with weight 1 lets the title column take the leftover space, which pushes the
        // buttons to the right.
        addView(titleColumn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f))
        val iconColor = ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.icon_default)
        val accentColor = ContextCompat.getColor(context, R.color.xls_acc)
        // Undo and redo are created here but added after the mode button, so their place in the
        // row follows the addView order, not this one.
        undoBtn = mbtn(WebPrototypeIcon.UNDO, iconColor, context.getString(R.string.sh_cd_undo))
        undoBtn.setOnClickListener { onUndo?.invoke() }
        // Redo reuses the undo icon drawn mirrored rather than a separate glyph.
        redoBtn = mbtn(WebPrototypeIcon.UNDO, iconColor, context.getString(R.string.sh_cd_redo), true)
        redoBtn.setOnClickListener { onRedo?.invoke() }
        saveBtn = legacyMbtn(
            com.sysafen.ezteditor.core.ui.R.drawable.ic_save,
            iconColor,
            context.getString(com.sysafen.ezteditor.core.ui.R.string.save_document)
        )
        saveBtn.setOnClickListener { onSave?.invoke() }
        addView(saveBtn)
        shareBtn = mbtn(
            WebPrototypeIcon.SHARE,
            iconColor,
            context.getString(com.sysafen.ezteditor.feature.smartactions.R.string.smart_share)
        )
        shareBtn.setOnClickListener { onShare?.invoke() }
        addView(shareBtn)
        modeBtn = legacyMbtn(
            com.sysafen.ezteditor.core.ui.R.drawable.ic_pencil,
            accentColor,
            context.getString(R.string.sh_cd_mode)
        )
        modeBtn.setOnClickListener { onModeToggle?.invoke() }
        addView(modeBtn)
        // Visible order from left to right is back, title, save, share, mode, undo, redo, search,
        // smart and menu, minus whichever buttons the current mode hides.
        addView(undoBtn)
        addView(redoBtn)
        val searchBtn = mbtn(
            WebPrototypeIcon.SEARCH,
            iconColor,
            context.getString(com.sysafen.ezteditor.core.ui.R.string.search_document)
        )
        searchBtn.setOnClickListener { onSearch?.invoke() }
        addView(searchBtn)
        smartBtn = SmartBadgeButton(context)
        smartBtn.setOnClickListener { onSmart?.invoke() }
        // The smart button is not built by mbtn, so it gets the same 48dp square size explicitly.
        addView(smartBtn, LinearLayout.LayoutParams(dp(48.0f), dp(48.0f)))
        val menuBtn = mbtn(WebPrototypeIcon.MORE, iconColor, context.getString(R.string.sh_cd_menu))
        menuBtn.setOnClickListener { onMenu?.invoke() }
        addView(menuBtn)
        // Must run last, after every button field is assigned, because it changes the share,
        // smart, undo, redo and mode buttons. It puts the bar in read mode.
        setEditMode(false)
    }

    /**
     * Converts density-independent pixels to whole pixels by truncation, so fractional results
     * round toward zero.
     */
    private fun dp(value: Float): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    // Builds a standard button, then replaces its icon with a drawable resource tinted in the given color.
    private fun legacyMbtn(imageRes: Int, tint: Int, description: String): ImageButton {
        val imageButton = mbtn(WebPrototypeIcon.PROOF, tint, description)
        imageButton.setImageResource(imageRes)
        imageButton.setImageTintList(ColorStateList.valueOf(tint))
        return imageButton
    }

    private fun mbtn(
        icon: WebPrototypeIcon,
        tint: Int,
        description: String,
        mirrored: Boolean = false
    ): ImageButton {
        val imageButton = ImageButton(context)
        // A 48dp square with 12dp padding on every side leaves a 24dp area for the icon, which
        // FIT_CENTER scales the image into.
        imageButton.setLayoutParams(LinearLayout.LayoutParams(dp(48.0f), dp(48.0f)))
        val typedValue = TypedValue()
        // Resolves the theme's borderless selectable background so the button shows the platform's
        // touch feedback without a filled box.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
        imageButton.setBackgroundResource(typedValue.resourceId)
        imageButton.setWebPrototypeIcon(icon, tint, mirror = mirrored)
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER)
        val padding = dp(12.0f)
        imageButton.setPadding(padding, padding, padding, padding)
        imageButton.setContentDescription(description)
        return imageButton
    }

    /**
     * Dims the save button to 0.45 alpha when nothing is unsaved, without disabling it. It also
     * switches the subtitle text and color between the saved and unsaved states.
     */
    fun reflectSaveState(dirty: Boolean) {
        saveBtn.setAlpha(if (dirty) 1.0f else 0.45f)
        subtitleView.setText(
            context.getString(
                if (dirty) com.sysafen.ezteditor.feature.smartactions.R.string.smart_unsaved
                else com.sysafen.ezteditor.feature.smartactions.R.string.smart_saved
            )
        )
        subtitleView.setTextColor(
            ContextCompat.getColor(
                context,
                if (dirty) com.sysafen.ezteditor.core.ui.R.color.smart_warning
                else com.sysafen.ezteditor.core.ui.R.color.smart_muted
            )
        )
    }

    /**
     * The mode button shows the eye icon while editing and the pencil icon otherwise, and both are
     * tinted with the accent color.
     */
    fun setEditMode(editing: Boolean) {
        // Hidden buttons give up their space. Share and
        // smart show only in read mode, and undo and redo only in edit mode.
        val readOnlyVisibility = if (editing) View.GONE else View.VISIBLE
        shareBtn.setVisibility(readOnlyVisibility)
        smartBtn.setVisibility(readOnlyVisibility)
        undoBtn.setVisibility(if (editing) View.VISIBLE else View.GONE)
        redoBtn.setVisibility(if (editing) View.VISIBLE else View.GONE)
        modeBtn.setImageResource(
            if (editing) com.sysafen.ezteditor.core.ui.R.drawable.ic_eye
            else com.sysafen.ezteditor.core.ui.R.drawable.ic_pencil
        )
        modeBtn.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.xls_acc)))
    }

    /**
     * Passes the count unchanged to the smart badge button.
     */
    fun setSmartCount(count: Int) {
        smartBtn.setCount(count)
    }

    fun setTitleText(title: String) {
        titleView.setText(title)
    }

    /**
     * Alpha and enabled state change together: a disabled button is drawn at 0.35 alpha and
     * ignores clicks, while an enabled one is fully opaque.
     */
    fun setUndoRedoEnabled(canUndo: Boolean, canRedo: Boolean) {
        undoBtn.setAlpha(if (canUndo) 1.0f else 0.35f)
        undoBtn.setEnabled(canUndo)
        redoBtn.setAlpha(if (canRedo) 1.0f else 0.35f)
        redoBtn.setEnabled(canRedo)
    }
}
