/*
 * Turns a picked option into an action on the main activity. With kind 0 the argument is a
 * FileAction whose ordinal picks the action: image-to-PDF or the scanner, each logged first. Any
 * other kind treats the argument as a FileType and shows a FileTypeDialog, whose choice goes to a
 * MultiFunction of kind 0 that opens a new office file. Both paths return Unit.
 */
package app.browse

import app.create.FileAction
import app.create.FileType
import app.create.FileTypeDialog
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.common.App

class ActionHandler(val activity: MainActivity, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any {
        val finishUnit = Unit
        val finishOnCompleft = activity
        when (kind) {
            0 -> {
                val instance = o as FileAction
                val listener = MainActivity.defaultTab
                // Ordinals other than 0 and 1 throw NoWhenBranchMatchedException.
                when (instance.ordinal) {
                    0 -> {
                        App.logEvent("click_image_to_pdf")
                        finishOnCompleft.openImageToPdf()
                    }

                    1 -> {
                        App.logEvent("click_scan_document")
                        finishOnCompleft.openScanner()
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
                return finishUnit
            }

            else -> {
                val button = o as FileType
                val positiveButton = MainActivity.defaultTab
                // The dialog is shown only while the activity is neither finishing nor destroyed;
                // otherwise nothing happens and Unit is still returned.
                if (!finishOnCompleft.isFinishing && !finishOnCompleft.isDestroyed) {
                    FileTypeDialog(finishOnCompleft, button, MultiFunction(finishOnCompleft, button)).show()
                }
                return finishUnit
            }
        }
    }
}
