/*
 * Shows a bottom sheet that asks the user to make this app the default viewer for either PDF or
 * Word files. When the view is created it reads the "is_set_pdf" argument to pick the flow,
 * records an event and shows a headline with the app name in red. Continue copies a sample asset
 * to a cache file and wraps it in a FileProvider URI, falling back to a file URI. It then sends a
 * VIEW intent with a "set_default" extra so the system resolves a handler for that MIME type. Any
 * failure on that path closes the sheet. The static onDismissCallback runs on every dismissal.
 */
package com.briteto.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.common.SharedPrefUtils
import com.synedor.documentreader.wordoffice.databinding.FragmentSetAsDefaultBinding
import com.briteto.utils.FileUtils
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File
import java.util.Locale

class SetAsDefaultBottomSheet : BottomSheetDialogFragment() {
    /**
     * onDismissCallback is static, so one assignment applies to every instance of this sheet and
     * stays in place until it is replaced or set back to null.
     */
    companion object{
        @JvmField
        var onDismissCallback: (() -> Unit)? = null
    }
    lateinit var binding: FragmentSetAsDefaultBinding
    /**
     * The value is overwritten in onViewCreated from the arguments bundle, so a value set directly
     * before showing the sheet has no effect.
     */
    var isSetPDF: Boolean = true

    override fun getTheme(): Int {
        return com.synedor.documentreader.wordoffice.R.style.Widget_AppTheme_BottomSheet
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialogInterface ->
            // Clear the sheet container's background so the layout's own background shows
            val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            bottomSheetInternal.setBackgroundResource(android.R.color.transparent)
        }
        return dialog
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSetAsDefaultBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs on every dismissal path: the close icon, a swipe or outside tap, and the dismiss()
        // in the Continue handler's catch block.
        onDismissCallback?.invoke()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments() throws IllegalStateException when the sheet is shown without a
        // bundle. A bundle that lacks the key selects the PDF flow.
        isSetPDF = requireArguments().getBoolean("is_set_pdf", true)

        if (isSetPDF) App.trackingEvent("user_set_as_default_pdf") else App.trackingEvent(
            "user_set_as_default_office")

        val text = getString(com.synedor.documentreader.wordoffice.R.string.app_name)
        // For example, an app_name of "Reader" gives "Set <font color='#FF0000'>Reader</font> as
        // default reader". Html.fromHtml turns this into plain text with only the name in red.
        val spanText = "<font color='#FF0000'>${text}</font>"
        val stringDefaultAppPermission = String.format(Locale.getDefault(), "Set %s as default reader", *arrayOf(spanText))
        binding.multiText.text = Html.fromHtml(stringDefaultAppPermission, Html.FROM_HTML_MODE_LEGACY)

        binding.icClose.setOnClickListener {
            dismiss()
        }

        binding.btnContinue.setOnClickListener {
            try {
                if (isSetPDF) {
                    App.trackingEvent("click_set_as_default_pdf")
                    // Copying the asset into the cache gives a real file path that FileProvider
                    // can turn into a shareable content URI.
                    val path = FileUtils.extractAssetToCacheFile(requireActivity(), "simple.pdf")

                    val i = Intent("android.intent.action.VIEW")
                    i.putExtra("set_default", true)
                    val file = File(path)
                    // If nothing exists at the path, an empty file is created so a URI can still
                    // be built, and the viewer receives a zero-byte document. An IOException here
                    // is caught by the outer catch, which closes the sheet.
                    if (!file.exists()) file.createNewFile()

                    i.addCategory("android.intent.category.DEFAULT")
                    var uri: Uri? = null
                    // The authority packageName + ".provider" must match a provider in the
                    // manifest that covers the cache directory. Otherwise getUriForFile throws and
                    // the code falls back to a raw file URI.
                    try {
                        uri = FileProvider.getUriForFile(
                            requireActivity(),
                            requireActivity().packageName + ".provider",
                            file
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        uri = Uri.fromFile(file)
                    }

                    i.setDataAndType(uri, "application/pdf")
                    // FLAG_ACTIVITY_NO_HISTORY keeps the launched viewer off the back stack once
                    // the user navigates away from it.
                    i.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    // The flag is stored before startActivity, so it is already true even if the
                    // launch throws (for example ActivityNotFoundException) and the sheet is
                    // dismissed.
                    SharedPrefUtils.saveData(requireActivity(), "is_default", true)
                    // On a successful launch the sheet is not dismissed; it stays open behind the
                    // started activity.
                    requireActivity().startActivity(i)
                } else {
                    App.trackingEvent("click_set_as_default_office")
                    // Same steps as the PDF branch, using the docx asset and the WordprocessingML
                    // MIME type.
                    val path = FileUtils.extractAssetToCacheFile(requireActivity(), "template.docx")
                    val i = Intent("android.intent.action.VIEW")
                    i.putExtra("set_default", true)
                    val file = File(path)
                    if (!file.exists()) file.createNewFile()

                    i.addCategory("android.intent.category.DEFAULT")
                    var uri: Uri? = null
                    try {
                        uri = FileProvider.getUriForFile(
                            requireActivity(),
                            requireActivity().packageName + ".provider",
                            file
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        uri = Uri.fromFile(file)
                    }

                    i.setDataAndType(
                        uri,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    )
                    i.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    SharedPrefUtils.saveData(requireActivity(), "is_default", true)
                    requireActivity().startActivity(i)
                }

            }catch (e: Exception){
                // An exception from asset extraction, file creation or the launch closes the
                // sheet, which also triggers onDismissCallback.
                dismiss()
                e.printStackTrace()
            }
        }
    }
}
