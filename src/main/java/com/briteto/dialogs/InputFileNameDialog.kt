/*
 * Asks for a new file name for a chosen file type and keeps that type's extension visible at the
 * end of the text field. A TextWatcher re-appends the extension whenever an edit removes it, and
 * it enables Done only while a non-blank base name remains. Done strips the extension and passes
 * the base name and the bare extension to onConfirm. initViews seeds the hint and an optional
 * default name.
 */
package com.briteto.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.databinding.DialogInputFilenameBinding
import com.briteto.base.BaseDialog

class InputFileNameDialog(
    context: Context,
    private val fileType: CreateFileBottomshet.FileType,
    private val defaultName: String = "",
    private val onConfirm: (String, String) -> Unit
) : BaseDialog<DialogInputFilenameBinding>(
    context, R.style.DialogTheme,
    DialogInputFilenameBinding::inflate
) {

    /**
     * Maps the type to its extension without a dot; for example, XLS gives "xlsx" and PDF gives
     * "pdf".
     */
    private val fileExtension = when (fileType) {
        CreateFileBottomshet.FileType.PDF -> "pdf"
        CreateFileBottomshet.FileType.DOC -> "docx"
        CreateFileBottomshet.FileType.XLS -> "xlsx"
        CreateFileBottomshet.FileType.PPT -> "pptx"
    }

    override fun initActions(binding: DialogInputFilenameBinding) {
        binding.btnCancel.setOnClickListener { dismiss() }
        binding.btnDone.setOnClickListener {
            val fullFileName = binding.edtFileName.text?.toString()?.trim() ?: ""

            // Loại bỏ đuôi file
            val nameWithoutExtension =
                fullFileName.removeSuffix(".$fileExtension").trim()

            // An empty base name, such as text that is only ".docx", leaves the dialog open and
            // calls nothing.
            if (nameWithoutExtension.isNotEmpty()) {
                onConfirm(nameWithoutExtension, fileExtension)
                dismiss()
            }
        }

        // Keeps the extension appended to the typed name and toggles the done button
        binding.edtFileName.addTextChangedListener(object : TextWatcher {
            // Guards against re-entry, because the setText below fires onTextChanged again and
            // would otherwise recurse.
            private var isUpdating = false
            private val extension = ".$fileExtension"
            private var previousText = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previousText = s?.toString() ?: ""
            }
            override fun afterTextChanged(s: Editable?) {}
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isUpdating) return
                val currentText = s?.toString() ?: ""
                if (currentText.isEmpty()) {
                    updateDoneButtonState(binding, false)
                    return
                }
                if (!currentText.endsWith(extension)) {
                    isUpdating = true
                    // Drops a dangling dot, so for DOC the text "report." becomes "report" and the
                    // field is reset to "report.docx".
                    // If the edit reached into the extension, only its part inside the base name
                    // is kept and any typed characters join the base name.
                    val nameBase = if (previousText.endsWith(extension)) {
                        val oldBase = previousText.removeSuffix(extension)
                        val cut = start.coerceAtMost(oldBase.length)
                        val resume = (start + before).coerceAtMost(oldBase.length)
                        oldBase.substring(0, cut) + currentText.substring(start, start + count) +
                            oldBase.substring(resume)
                    } else {
                        currentText.removeSuffix(extension).removeSuffix(".")
                    }
                    binding.edtFileName.setText(nameBase + extension)
                    // Places the cursor just before the extension, so further typing goes into the
                    // base name.
                    binding.edtFileName.setSelection(nameBase.length.coerceAtMost((nameBase + extension).length - extension.length))
                    isUpdating = false
                }
                // Checks the text as received, so an all-space name such as "  .pdf" trims to
                // empty and leaves Done disabled.
                val isButtonEnabled = currentText.removeSuffix(extension).trim().isNotEmpty()
                updateDoneButtonState(binding, isButtonEnabled)
            }
        })
    }

    override fun initViews(binding: DialogInputFilenameBinding) {
        binding.edtFileName.hint = context.getString(R.string.new_file_name) + ".$fileExtension"
        if (defaultName.isNotEmpty()) {
            binding.edtFileName.setText(defaultName)
            binding.edtFileName.setSelection(defaultName.length)
        }
    }

    /**
     * Keeps the enabled state and the look in step, so a disabled Done button also appears
     * disabled.
     */
    private fun updateDoneButtonState(binding: DialogInputFilenameBinding, isEnabled: Boolean) {
        with(binding.btnDone) {
            this.isEnabled = isEnabled
            if (isEnabled) {
                setBackgroundResource(R.drawable.bg_enable_done)
                setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                setBackgroundResource(R.drawable.bg_disable_done)
                setTextColor(ContextCompat.getColor(context, R.color.color_D8CACD))
            }
        }
    }
}
