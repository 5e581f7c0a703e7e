package com.sysafen.ezteditor.pdfengine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Starts the PDF engine's screens from other parts of the app: the PDF viewer/editor for a file
 * that only exists as a temporary result, and the PDF conversion screen. The screens are named by
 * class name, so callers don't depend on the viewer's classes.
 */
object PdfEngineLauncher {
    private const val VIEWER = "com.briteto.PDFViewEditorActivity"
    private const val CONVERTER = "com.sysafen.ezteditor.PdfConvertActivity"

    /** Extra naming the conversion output ("word", "excel", "powerpoint"), read by the conversion screen. */
    const val EXTRA_CONVERSION_TARGET = "com.sysafen.ezteditor.pdfengine.extra.CONVERSION_TARGET"

    /** Extra asking the viewer to save to a new file, since the document has no place of its own yet. */
    private const val EXTRA_REQUIRE_SAVE_AS = "com.sysafen.ezteditor.extra.REQUIRE_SAVE_AS"

    /** Opens the PDF at [uri] (a temporary result) in the viewer; saving it asks for a destination. */
    @JvmStatic
    fun openTemporary(context: Context, uri: Uri) {
        val intent = Intent().setClassName(context, VIEWER)
            .setAction(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/pdf")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra(EXTRA_REQUIRE_SAVE_AS, true)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Opens the conversion screen for the PDF at [uri], converting to [targetFormat]. */
    @JvmStatic
    fun openConversion(activity: Activity, uri: Uri, targetFormat: String) {
        activity.startActivity(
            Intent().setClassName(activity, CONVERTER)
                .setData(uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(EXTRA_CONVERSION_TARGET, targetFormat),
        )
    }
}
