package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.create.FileAction
import app.create.FileType
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.synedor.documentreader.wordoffice.R

/**
 * The home screen's "create" sheet (bottomsheet_create_file): a new Word, Excel or PowerPoint
 * file goes to [firstOptionListener] as a [FileType]; "image to PDF" and "scan document" go to
 * [secondOptionListener] as a [FileAction]. The sheet closes on any choice.
 */
class CreateFileDialog : BottomSheetDialogFragment() {

    @JvmField
    var firstOptionListener: ((Any?) -> Any?)? = null

    @JvmField
    var secondOptionListener: ((Any?) -> Any?)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottomsheet_create_file, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivClose)?.setOnClickListener { dismiss() }
        bind(view, R.id.llDoc) { firstOptionListener?.invoke(FileType.WORD) }
        bind(view, R.id.llXls) { firstOptionListener?.invoke(FileType.EXCEL) }
        bind(view, R.id.llPpt) { firstOptionListener?.invoke(FileType.PPT) }
        bind(view, R.id.tvImageToPdf) { secondOptionListener?.invoke(FileAction.IMAGE_TO_PDF) }
        bind(view, R.id.tvScanDocument) { secondOptionListener?.invoke(FileAction.SCAN_DOCUMENT) }
    }

    /** A tap on [id] closes the sheet, then runs [choice]. */
    private fun bind(root: View, id: Int, choice: () -> Unit) {
        root.findViewById<View>(id)?.setOnClickListener {
            dismiss()
            choice()
        }
    }
}
