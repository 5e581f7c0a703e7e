/*
 * Asks for a document password in a Material alert dialog. The title and message switch on the
 * wrong-password flag, and the format is inserted into the message. The answer goes back to the
 * parent FragmentManager as a fragment result under REQUEST_KEY, holding the password and a
 * cancelled flag. The open button, the cancel button and a back or outside cancel all go through
 * sendResult, which sends only once. show() replaces any dialog already shown under the tag and
 * does nothing once state is saved.
 */
package com.sysafen.ezteditor.core.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class DocumentPasswordDialog : DialogFragment() {
    /**
     * After the first result, later sendResult calls are ignored.
     */
    private var resultSent = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireContext()
        // orEmpty keeps the formatted message building even when the argument is absent.
        val format = requireArguments().getString(ARG_FORMAT).orEmpty()
        val wrongPassword = requireArguments().getBoolean(ARG_WRONG)
        val horizontalPadding = (24 * resources.displayMetrics.density).toInt()
        val passwordField = TextInputEditText(activity, null).apply {
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            maxLines = 1
            isSingleLine = true
            setSelectAllOnFocus(false)
            // Keeps autofill services away from the password field and anything under it.
            importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        val passwordLayout = TextInputLayout(activity, null).apply {
            setHint(getString(R.string.office_password_hint))
            setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE)
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            addView(
                passwordField,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ),
            )
        }
        val dialog = MaterialAlertDialogBuilder(activity, 0)
            .setTitle(
                if (wrongPassword) R.string.office_password_wrong_title
                else R.string.office_password_title,
            )
            .setMessage(
                getString(
                    if (wrongPassword) R.string.office_password_wrong_message
                    else R.string.office_password_message,
                    format,
                ),
            )
            .setView(passwordLayout)
            .setNegativeButton(R.string.office_password_cancel) { _, _ ->
                sendResult(cancelled = true)
            }
            .setPositiveButton(R.string.office_password_open, null)
            .create()
        // The dialog buttons exist only once the dialog is shown, so styling and the open handler
        // are set here.
        dialog.setOnShowListener {
            val openButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            openButton.setTextColor(
                ContextCompat.getColor(activity, R.color.wblue),
            )
            cancelButton.setTextColor(
                ContextCompat.getColor(activity, R.color.muted),
            )
            // An empty field is sent as an empty password with cancelled = false, not as a cancel.
            openButton.setOnClickListener {
                val value = passwordField.text?.toString().orEmpty()
                sendResult(password = value)
                dismiss()
            }
            // Focus plus SOFT_INPUT_STATE_VISIBLE opens the keyboard on the field.
            passwordField.requestFocus()
            dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
            )
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        // Back press or a touch outside the dialog counts as cancel.
        sendResult(cancelled = true)
        super.onCancel(dialog)
    }

    private fun sendResult(password: String = "", cancelled: Boolean = false) {
        if (resultSent) return
        resultSent = true
        // A listener registered on the parent FragmentManager for REQUEST_KEY receives this
        // bundle.
        parentFragmentManager.setFragmentResult(
            REQUEST_KEY,
            bundleOf(RESULT_PASSWORD to password, RESULT_CANCELLED to cancelled),
        )
    }

    companion object {
        /** The cancel button: the result goes out as cancelled. */
        @JvmStatic
        fun onCancelClicked(dialog: DocumentPasswordDialog, dialogInterface: DialogInterface, which: Int) {
            dialog.sendResult(cancelled = true)
        }

        /**
         * The open button: the typed password is sent (an empty field as "", not cancelled), then
         * the dialog closes.
         */
        @JvmStatic
        fun onOpenClicked(dialog: DocumentPasswordDialog, passwordField: TextInputEditText, view: View) {
            dialog.sendResult(password = passwordField.text?.toString().orEmpty())
            dialog.dismiss()
        }

        /**
         * The result keys the caller reads from the bundle.
         */
        const val REQUEST_KEY = "office-document-password"
        const val RESULT_PASSWORD = "password"
        const val RESULT_CANCELLED = "cancelled"
        private const val TAG = "DocumentPasswordDialog"
        private const val ARG_FORMAT = "format"
        private const val ARG_WRONG = "wrong"

        fun show(manager: FragmentManager, format: String, wrongPassword: Boolean) {
            // Showing after state is saved would commit a fragment transaction too late, so the
            // request is dropped silently.
            if (manager.isStateSaved) return
            (manager.findFragmentByTag(TAG) as? DialogFragment)?.dismissNow()
            DocumentPasswordDialog()
                .apply {
                    arguments = bundleOf(
                        ARG_FORMAT to format,
                        ARG_WRONG to wrongPassword,
                    )
                }
                .show(manager, TAG)
        }
    }
}
