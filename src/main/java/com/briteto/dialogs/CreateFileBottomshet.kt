/*
 * Shows a bottom sheet of four file-type rows and a close button. newInstance stores the caller's
 * callback, and each row hands its FileType to that callback and then dismisses the sheet, while
 * close dismisses without reporting anything.
 */
package com.briteto.dialogs

import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.databinding.BottomsheetCreateFileBinding
import com.briteto.base.BaseBottomSheetDialogFragment

class CreateFileBottomshet :
    BaseBottomSheetDialogFragment<BottomsheetCreateFileBinding>(R.layout.bottomsheet_create_file) {

    enum class FileType {
        PDF, DOC, XLS, PPT
    }

    private var onFileTypeSelected: ((FileType) -> Unit)? = null

    companion object {
        fun newInstance(callback: (FileType) -> Unit): CreateFileBottomshet {
            return CreateFileBottomshet().apply {
                onFileTypeSelected = callback
            }
        }
    }

    override fun addEvent() {
        super.addEvent()
        binding.ivClose.setOnClickListener { dismiss() }

        // The callback runs before dismiss, so the caller gets the type while the sheet is still
        // attached; when the callback is null, a tap only closes the sheet.
        binding.llPdf.setOnClickListener {
            onFileTypeSelected?.invoke(FileType.PDF)
            dismiss()
        }

        binding.llDoc.setOnClickListener {
            onFileTypeSelected?.invoke(FileType.DOC)
            dismiss()
        }

        binding.llXls.setOnClickListener {
            onFileTypeSelected?.invoke(FileType.XLS)
            dismiss()
        }

        binding.llPpt.setOnClickListener {
            onFileTypeSelected?.invoke(FileType.PPT)
            dismiss()
        }
    }

}
