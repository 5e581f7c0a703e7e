/*
 * Builds a bottom sheet in code that either sets a document password or removes the current one.
 * show() passes a hasPassword flag in the arguments, and onCreateDialog reads it to pick the title
 * and decide whether a remove button appears. The apply button checks the two password fields and
 * only then calls send. send publishes a bundle under REQUEST_KEY on the parent fragment manager,
 * and the sheet then closes. A listener registered under that key reads RESULT_ACTION and
 * RESULT_PASSWORD. Closing the sheet any other way sends no result.
 */
package com.sysafen.ezteditor.core.ui

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.setPadding
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.dialog.BaseBottomSheetFragment
import layouts.linearLayout

/**
 * Bottom sheet that asks for a document password, or removes an existing one,
 * and reports the choice to the parent fragment manager.
 *
 * The password is checked for length and confirmation before it is sent.
 */
class DocumentProtectionDialog : BaseBottomSheetFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        // requireArguments throws if no arguments were set. show() always sets them, so the sheet
        // should be opened through show().
        val hasPassword = requireArguments().getBoolean(ARG_HAS_PASSWORD)

        // The dialog is built with this fragment's theme. The content view is attached to it near
        // the end of the method.
        val dialog = BottomSheetDialog(ctx, theme)
        val content = ctx.linearLayout(LinearLayout.VERTICAL).apply {
            setPadding(ctx.officeDp(18f), ctx.officeDp(8f), ctx.officeDp(18f), ctx.officeDp(18f))
            background = officeRoundedTop(ctx.officeColor(R.color.smart_surface), ctx.officeDp(26f))
        }

        // Drag handle: a 38 by 4 bar, rounded and centred horizontally, with a 12 margin below it.
        content.addView(
            View(ctx).apply {
                background = officeRounded(
                    ctx.officeColor(R.color.smart_line_strong),
                    ctx.officeDp(2f),
                )
            },
            LinearLayout.LayoutParams(ctx.officeDp(38f), ctx.officeDp(4f)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = ctx.officeDp(12f)
            },
        )

        // Header row: the lock icon in a 48 square tile, then the title, then a 48 square close
        // button.
        content.addView(
            LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(
                    FrameLayout(ctx).apply {
                        background = officeRounded(
                            ctx.officeColor(R.color.smart_brand_soft),
                            ctx.officeDp(12f),
                        )
                        addView(
                            ImageView(ctx).apply {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                setWebPrototypeIcon(
                                    WebPrototypeIcon.LOCK,
                                    ctx.officeColor(R.color.smart_brand),
                                )
                            },
                            FrameLayout.LayoutParams(
                                ctx.officeDp(22f),
                                ctx.officeDp(22f),
                                Gravity.CENTER,
                            ),
                        )
                    },
                    LinearLayout.LayoutParams(ctx.officeDp(48f), ctx.officeDp(48f)),
                )
                addView(
                    ctx.officeTitle(
                        getString(if (hasPassword) R.string.protect_change_title else R.string.protect_title),
                    ).apply {
                        setPadding(ctx.officeDp(12f), 0, 0, 0)
                    },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
                )
                addView(
                    ImageView(ctx).apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setPadding(ctx.officeDp(13f))
                        contentDescription = getString(android.R.string.cancel)
                        setWebPrototypeIcon(
                            WebPrototypeIcon.CLOSE,
                            ctx.officeColor(R.color.smart_muted),
                        )
                        isClickable = true
                        // Closing here only dismisses the sheet. No fragment result is sent, so
                        // the listener hears nothing.
                        setOnClickListener { dismiss() }
                    },
                    LinearLayout.LayoutParams(ctx.officeDp(48f), ctx.officeDp(48f)),
                )
            },
        )
        content.addView(
            ctx.officeBody(getString(R.string.protect_message)).apply {
                setPadding(0, ctx.officeDp(6f), 0, ctx.officeDp(12f))
            },
        )
        // Warning banner: an alert icon beside small warning-coloured text, on a soft warning
        // background.
        content.addView(
            LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(
                    ctx.officeDp(12f),
                    ctx.officeDp(10f),
                    ctx.officeDp(12f),
                    ctx.officeDp(10f),
                )
                background = officeRounded(
                    ctx.officeColor(R.color.smart_warning_soft),
                    ctx.officeDp(13f),
                )
                addView(
                    ImageView(ctx).apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setPadding(ctx.officeDp(6f))
                        setWebPrototypeIcon(
                            WebPrototypeIcon.ALERT,
                            ctx.officeColor(R.color.smart_warning),
                        )
                    },
                    LinearLayout.LayoutParams(ctx.officeDp(32f), ctx.officeDp(32f)),
                )
                addView(
                    ctx.officeBody("Keep this password in a safe place. It cannot be recovered by the app.", 11.5f).apply {
                        setTextColor(ctx.officeColor(R.color.smart_warning))
                    },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
                )
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { bottomMargin = ctx.officeDp(12f) },
        )

        // Each call returns the layout, which shows errors, and the editor, which holds the text.
        val (passwordLayout, password) = passwordField(ctx, R.string.protect_password_hint)
        val (confirmLayout, confirm) = passwordField(ctx, R.string.protect_confirm_hint)
        content.addView(passwordLayout)
        content.addView(
            confirmLayout,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = ctx.officeDp(8f) },
        )

        content.addView(
            ctx.officePrimaryButton(getString(R.string.protect_apply)) {
                // A null text becomes an empty string, so a blank field falls into the empty check
                // below.
                val value = password.text?.toString().orEmpty()
                // Both errors are cleared first so an error from an earlier tap does not stay on
                // screen once fixed.
                passwordLayout.error = null
                confirmLayout.error = null
                // The checks run in order and stop at the first failure, so only one error shows
                // at a time. The confirm field is compared only after the password itself passes.
                when {
                    value.isEmpty() -> passwordLayout.error = getString(R.string.protect_empty)
                    // The limit counts code points, not UTF-16 chars. For example, 200 emoji
                    // written as surrogate pairs have length 400 but 200 code points, so they
                    // pass.
                    value.codePointCount(0, value.length) > 255 ->
                        passwordLayout.error = getString(R.string.protect_too_long)
                    value != confirm.text?.toString().orEmpty() ->
                        confirmLayout.error = getString(R.string.protect_mismatch)
                    else -> {
                        // The result is posted before dismiss, while the fragment still has its
                        // parent fragment manager.
                        send(ACTION_APPLY, value)
                        dismiss()
                    }
                }
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ctx.officeDp(52f),
            ).apply { topMargin = ctx.officeDp(14f) },
        )

        // The remove button appears only when a password already exists. It is styled in the
        // danger colour.
        if (hasPassword) {
            content.addView(
                ctx.officeSecondaryButton(getString(R.string.protect_remove)) {
                    // Removal sends an empty password string, so the bundle always carries both
                    // keys.
                    send(ACTION_REMOVE, "")
                    dismiss()
                }.apply {
                    setTextColor(ctx.officeColor(R.color.smart_danger))
                    strokeColor = ColorStateList.valueOf(ctx.officeColor(R.color.smart_danger))
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ctx.officeDp(52f),
                ).apply { topMargin = ctx.officeDp(8f) },
            )
        }

        dialog.setContentView(content)
        // Sheet setup waits until the dialog is shown, because that is when the sheet view can be
        // looked up.
        dialog.setOnShowListener {
            val sheet = dialog.findViewById<View>(com.synedor.documentreader.wordoffice.R.id.design_bottom_sheet)
            // If the sheet view is not found, the rounded background, the expansion and the
            // keyboard request are all skipped.
            if (sheet != null) {
                sheet.background = officeRoundedTop(
                    ctx.officeColor(R.color.smart_surface),
                    ctx.officeDp(26f),
                )
                BottomSheetBehavior.from(sheet).apply {
                    // skipCollapsed with STATE_EXPANDED opens the sheet fully, so the fields and
                    // buttons are not left hidden below a half-open sheet.
                    skipCollapsed = true
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
                // The first field takes focus, and the soft input mode asks for the keyboard to be
                // shown.
                password.requestFocus()
                dialog.window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
                )
            }
        }
        return dialog
    }

    /**
     * Builds one outlined password field with a show/hide toggle. It returns the layout and its
     * editor as a pair so callers can set errors on one and read text from the other.
     */
    private fun passwordField(ctx: Context, hint: Int): Pair<TextInputLayout, TextInputEditText> {
        val editor = TextInputEditText(ctx).apply {
            // The password variation masks the text. The end icon toggle below can reveal it.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            isSingleLine = true
            // This excludes the field and its descendants from autofill.
            importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        val layout = TextInputLayout(ctx).apply {
            setHint(hint)
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            val radius = ctx.officeDp(14f).toFloat()
            setBoxCornerRadii(radius, radius, radius, radius)
            endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            addView(editor)
        }
        return layout to editor
    }

    /**
     * Sets a fragment result on the parent fragment manager under REQUEST_KEY. The bundle holds
     * the action string and the password, which is empty for removal.
     */
    private fun send(action: String, password: String) {
        parentFragmentManager.setFragmentResult(
            REQUEST_KEY,
            bundleOf(RESULT_ACTION to action, RESULT_PASSWORD to password),
        )
    }

    /**
     * REQUEST_KEY and the RESULT_ and ACTION_ constants are the contract shared with whoever
     * listens for this result.
     */
    companion object {
        private const val ARG_HAS_PASSWORD = "hasPassword"

        const val REQUEST_KEY = "office-document-protection"
        const val RESULT_ACTION = "action"
        const val RESULT_PASSWORD = "password"
        const val ACTION_APPLY = "apply"
        const val ACTION_REMOVE = "remove"

        private const val TAG = "DocumentProtectionDialog"

        /** The remove button: sends ACTION_REMOVE with an empty password, then closes the sheet. */
        @JvmStatic
        fun confirmRemovePassword(dialog: DocumentProtectionDialog) {
            dialog.send(ACTION_REMOVE, "")
            dialog.dismiss()
        }

        fun show(manager: FragmentManager, hasPassword: Boolean) {
            // Showing a fragment after state is saved would throw, so the call is silently
            // dropped.
            if (manager.isStateSaved) return
            (manager.findFragmentByTag(TAG) as? BaseBottomSheetFragment)?.dismissNow()
            DocumentProtectionDialog().apply {
                arguments = bundleOf(ARG_HAS_PASSWORD to hasPassword)
            }.show(manager, TAG)
        }
    }
}
