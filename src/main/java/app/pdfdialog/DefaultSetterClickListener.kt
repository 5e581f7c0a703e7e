/*
 * Handles the two buttons of SetAsDefaultDialog. Type 0 only dismisses the dialog. Any other type
 * launches an ACTION_VIEW intent on a sample file taken from the assets: a PDF when fragment.isPdf
 * is true, a .docx otherwise. The two branches differ only in the logged event, the asset name and
 * the MIME type. Any exception in either branch dismisses the dialog.
 */
package app.pdfdialog

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import ads2.ActivityTracker
import app.ui.DrawUtils
import com.synedor.documentreader.wordoffice.common.App
import app.widget.ViewDragUtils.Companion.savePreferenceBoolean
import java.io.File

class DefaultSetterClickListener(val fragment: SetAsDefaultDialog, val whichType: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {

        if (whichType == 0) {
            fragment.dismiss()
        }else{
            try {
                if (fragment.isPdf) {
                    App.logEvent("click_set_as_default_pdf")
                    val path = DrawUtils.getAssetPath(fragment.requireActivity(), "simple.pdf")
                    val imageType = "application/pdf"

                    // Build the intent
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.putExtra("set_default", true);

                    // Make sure the sample file exists
                    val file = File(path)
                    // If nothing exists at the asset path, an empty file is created so the URI
                    // below has a target.
                    if (!file.exists()) {
                        file.createNewFile()
                    }

                    intent.addCategory(Intent.CATEGORY_DEFAULT)

                    // Fall back to a file URI if the provider cannot serve the file
                    val uri: Uri
                    // getUriForFile throws when the file lies outside the paths the provider
                    // serves, which is what leads to the plain file URI.
                    uri = try {
                        FileProvider.getUriForFile(
                            fragment.requireActivity(),
                            fragment.requireActivity().packageName + ".provider", file
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Uri.fromFile(file)
                    }

                    intent.setDataAndType(uri, imageType)
                    // This assignment replaces all earlier flags. The read grant lets the
                    // receiving app open the content URI, and NO_HISTORY keeps its activity off
                    // the back stack once it is left.
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    // is_default is saved and skipNextStart is set before startActivity, so both
                    // are already in place even if the launch throws into the catch below.
                    savePreferenceBoolean(fragment.requireActivity(), "is_default", true)
                    ActivityTracker.skipNextStart = true
                    fragment.requireActivity().startActivity(intent)
                }else{
                    App.logEvent("click_set_as_default_office")
                    val path = DrawUtils.getAssetPath(fragment.requireActivity(), "template.docx")
                    val imageType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

                    // Build the intent
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.putExtra("set_default", true)
                    // Make sure the sample file exists
                    val file = File(path)
                    if (!file.exists()) {
                        file.createNewFile()
                    }

                    intent.addCategory(Intent.CATEGORY_DEFAULT)

                    // Fall back to a file URI if the provider cannot serve the file
                    val uri: Uri
                    uri = try {
                        FileProvider.getUriForFile(
                            fragment.requireActivity(),
                            fragment.requireActivity().packageName + ".provider", file
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Uri.fromFile(file)
                    }

                    intent.setDataAndType(uri, imageType)
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    savePreferenceBoolean(fragment.requireActivity(), "is_default", true)
                    ActivityTracker.skipNextStart = true
                    fragment.requireActivity().startActivity(intent)
                }

            }catch (e: Exception){
                // Any failure closes the dialog, such as createNewFile throwing or no activity
                // handling the intent.
                fragment.dismiss()
                e.printStackTrace()
            }
        }
    }
}
