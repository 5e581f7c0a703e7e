/*
 * Shows a bottom-sheet dialog that asks for a password, either to set one or to remove one, and
 * hands the typed text to a callback supplied by the caller. The caller sets forRemove and
 * onPasswordConfirm before the view is created, and onViewCreated reads forRemove once to choose
 * the title and info texts. Save checks the text, calls the callback only when the text is not
 * blank, then dismisses; cancel dismisses without calling it.
 */
package com.briteto.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.databinding.FragmentV4PasswordBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class V4PasswordFragment : BottomSheetDialogFragment() {

    lateinit var binding: FragmentV4PasswordBinding
    /**
     * Receives the entered password on save; if it is left null, save still dismisses the sheet
     * without reporting anything.
     */
    var onPasswordConfirm: ((String) -> Unit)? = null
    /**
     * Read only in onViewCreated, so changing it after the view exists does not change the title
     * or info text.
     */
    var forRemove = false

    override fun getTheme(): Int =
        R.style.Widget_AppTheme_BottomSheet

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Once the dialog is shown, the sheet container becomes transparent so only the
            // inflated layout's own background is visible; the cast assumes the material container
            // view is present.
            setOnShowListener {
                (findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout)
                    .setBackgroundResource(android.R.color.transparent)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentV4PasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.togglePasswordVisibility.setOnClickListener {
            // Only an exact match with the hidden-password input type switches to visible; any
            // other type, visible included, falls to the else branch and becomes hidden again.
            if (binding.passwordEditText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                binding.passwordEditText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.togglePasswordVisibility.setImageResource(R.drawable.v4_visibility)
            } else {
                binding.passwordEditText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.togglePasswordVisibility.setImageResource(R.drawable.v4_visibility_off)

            }
            // Move cursor to the end of text
            binding.passwordEditText.setSelection(binding.passwordEditText.text.length)
        }

        binding.cancelButton.setOnClickListener { dismiss() }
        if (forRemove) {
            binding.titleTextView.text = getString(R.string.remove_password)
            binding.infoTextView.text = getString(R.string.remove_password_info)
        } else {
            binding.titleTextView.text = getString(R.string.set_password)
            binding.infoTextView.text = getString(R.string.please_remember_the_password_otherwise_you_will_not_be_able_to_open_this_file)
        }
        binding.saveButton.setOnClickListener {

            // Two checks run in order: an empty field fails here, while a field of only spaces,
            // such as three blanks, passes here and is rejected by the isBlank check below.
            if (binding.passwordEditText.text.isNullOrEmpty()) {
                Toast.makeText(
                    requireActivity(),
                    "Please enter password", Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            val password = binding.passwordEditText.text.toString()
            if (password.isBlank()) {
                Toast.makeText(
                    requireActivity(),
                    "Password cannot be blank", Toast.LENGTH_SHORT
                )
                    .show()
                return@setOnClickListener
            }
            // The untrimmed text is passed, so a value like " ab " reaches the callback with its
            // spaces.
            onPasswordConfirm?.invoke(binding.passwordEditText.text.toString())
            dismiss()
        }
    }
}
