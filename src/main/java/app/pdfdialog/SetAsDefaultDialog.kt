/*
 * Bottom sheet that offers to make this app the default reader, for PDFs or office documents
 * depending on the is_set_pdf argument. onCreateDialog attaches DialogShowListener type 0 for a
 * transparent sheet background, and onCreateView builds the binding. onViewCreated reads the
 * argument into isPdf, logs it and wires the close and continue buttons to
 * DefaultSetterClickListener, which reads isPdf when clicked.
 */
package app.pdfdialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.databinding.RenameDialogBinding
import app.dialog.BaseBottomSheetFragment
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import views.ViewFinder
import java.util.Locale

class SetAsDefaultDialog : BaseBottomSheetFragment() {

    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    lateinit var binding: RenameDialogBinding

    override fun getTheme(): Int {
        return R.style.Widget_AppTheme_BottomSheet
    }

    /**
     * Overwritten from the arguments in onViewCreated, before any button can be clicked.
     */
    var isPdf: Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(DialogShowListener(dialog, 0))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = layoutInflater.inflate(R.layout.fragment_set_as_default, null, false)

        // desc and img are only checked for presence. missingId follows each lookup so the
        // exception names the first missing id.
        var missingId = R.id.btn_continue
        val btnSave = ViewFinder.findChildView(R.id.btn_continue, v) as TextView?
        if (btnSave != null) {
            missingId = R.id.desc
            if ((ViewFinder.findChildView(R.id.desc, v) as TextView?) != null) {
                missingId = R.id.ic_close
                val btnCancel = ViewFinder.findChildView(R.id.ic_close, v) as ImageView?
                if (btnCancel != null) {
                    missingId = R.id.img
                    if ((ViewFinder.findChildView(R.id.img, v) as ImageView?) != null) {
                        missingId = R.id.multi_text
                        val title = ViewFinder.findChildView(R.id.multi_text, v) as TextView?
                        if (title != null) {
                            val root = v as RelativeLayout
                            binding = RenameDialogBinding(root, btnSave, btnCancel, title)
                            return root
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(missingId))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if the dialog was created without an arguments bundle. A bundle
        // lacking the key falls back to the PDF variant.
        isPdf = requireArguments().getBoolean("is_set_pdf", true)
        if (isPdf) {
            App.logEvent("user_set_as_default_pdf")
        }else{
            App.logEvent("user_set_as_default_office")
        }
        // The app name is wrapped in a red font tag and rendered through Html.fromHtml with flags
        // 0, the legacy mode.
        val formattedString = String.format(
            Locale.getDefault(), "Set %s as default reader", "<font color='#FF0000'>" + getString(R.string.app_name) + "</font>")
        binding.etName.text = Html.fromHtml(formattedString, 0)
        binding.btnCancel.setOnClickListener(DefaultSetterClickListener(this, 0))
        binding.btnSave.setOnClickListener(DefaultSetterClickListener(this, 1))
    }

    }
