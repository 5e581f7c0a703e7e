/*
 * Bottom sheet shown for a finished file: it displays the file's name taken from filePath and
 * offers open and close buttons. filePath must be set before the view is created. If it names no
 * existing file, setup stops, and neither the name nor the buttons are wired. Open builds a URI
 * and launches PDFViewEditorActivity with it.
 */
package com.briteto.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.synedor.documentreader.wordoffice.databinding.FragmentConvertSuccessBinding
import com.briteto.PDFViewEditorActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

class SuccessDialog : BottomSheetDialogFragment() {
    lateinit var binding: FragmentConvertSuccessBinding
    var filePath: String = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConvertSuccessBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val file = File(filePath)
        if (!file.exists()) {
            return
        }
        binding.tvFilename.text = file.name

        // Set sự kiện click
        binding.open.setOnClickListener {
            val file = File(file.absolutePath)
            val uri: Uri = try {
                FileProvider.getUriForFile(
                    requireContext(), requireContext().packageName + ".provider", file
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Uri.fromFile(file)
            }

            try {
                val intent = Intent(context, PDFViewEditorActivity::class.java).apply {
                    // The activity gets read and write grants on the URI, and the path also goes
                    // along as the "filePath" extra.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    data = uri
                    putExtra("filePath", file.absolutePath)
                }
                startActivity(intent)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Dismisses even when the launch fails, since the error is only printed.
            dismiss()
        }

        binding.close.setOnClickListener {
            dismiss()
        }
    }

}
