package app.create

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import app.clicks.ClickDispatcher
import chrome.ActionClickListener
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.databinding.DialogInputFilenameBinding
import docs.scan.DocumentFileTypes

/**
 * Asks the name of a new file of [fileType] (dialog_input_filename). Done hands the cleaned name
 * and the type's [extension] to [callback] and closes the dialog; a name that cleans to nothing
 * keeps it open. Cancel closes it.
 */
class FileTypeDialog(
    activity: Activity,
    fileType: FileType,
    @JvmField val callback: (Any?, Any?) -> Any?
) : Dialog(activity) {

    /** The extension of the file to create, without the dot: "docx", "xlsx" or "pptx". */
    @JvmField
    val extension: String = fileType.extension

    private val binding = DialogInputFilenameBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.ivIcon.setImageResource(DocumentFileTypes.getIconResId("new.$extension"))
        binding.edtFileName.setHint(R.string.create_file_name_hint)
        binding.btnDone.setOnClickListener(ClickDispatcher(15, binding, this))
        binding.btnCancel.setOnClickListener(ActionClickListener(this, 27))
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
