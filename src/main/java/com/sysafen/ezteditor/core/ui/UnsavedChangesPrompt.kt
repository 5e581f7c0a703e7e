package com.sysafen.ezteditor.core.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Asks what to do with unsaved changes when the user leaves an editor: save them, discard them,
 * or keep editing. The returned dialog is already shown; callers attach a dismiss listener.
 */
object UnsavedChangesPrompt {
    fun show(context: Context, onSave: () -> Unit, onDiscard: () -> Unit): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        val pad = dp(context, 20f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(context).apply {
            setText(R.string.unsaved_title)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        })
        root.addView(TextView(context).apply {
            setText(R.string.unsaved_message)
            setPadding(0, dp(context, 8f), 0, dp(context, 16f))
        })
        fun button(text: Int, action: () -> Unit) = Button(context).apply {
            setText(text)
            gravity = Gravity.CENTER
            // The dialog closes first, so the action runs with the prompt gone.
            setOnClickListener {
                closePrompt(dialog)
                action()
            }
        }
        root.addView(button(R.string.unsaved_save, onSave))
        root.addView(button(R.string.unsaved_discard, onDiscard))
        root.addView(button(R.string.unsaved_continue) {})
        dialog.setContentView(root)
        dialog.show()
        return dialog
    }

    /** Closes the prompt [dialog]; each of its buttons does so before running its own action. */
    @JvmStatic
    fun closePrompt(dialog: BottomSheetDialog) {
        dialog.dismiss()
    }

    private fun dp(context: Context, v: Float): Int = (v * context.resources.displayMetrics.density).toInt()
}
