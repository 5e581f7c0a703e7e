/*
 * Hosts a conversion screen. It takes a document URI and a target name from the launching intent,
 * adds a ConvertFragment for the matching output format, and receives the fragment's navigation
 * calls. Finished files are exposed through the app's FileProvider. Each file is then either
 * opened as a temporary PDF or handed to EztOfficeActivity with a read grant. Every navigation
 * path finishes this activity.
 */
package com.sysafen.ezteditor

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.commit
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.office.EztOfficeActivity
import com.sysafen.ezteditor.feature.convert.ConvertFragment
import com.sysafen.ezteditor.feature.convert.ConvertNavigator
import com.sysafen.ezteditor.feature.convert.ConvertOutput
import com.sysafen.ezteditor.pdfengine.PdfEngineLauncher
import androidx.appcompat.app.AppCompatActivity
import app.util5.AppUtils
import androidx.core.view.WindowCompat
import java.io.File
import kotlin.math.max

class PdfConvertActivity : AppCompatActivity(), ConvertNavigator {
    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so whatever it changes is in place before the base
        // class sets up the activity.
        AppUtils.applyDefaultNightMode(AppUtils.getThemePreference(this))
        super.onCreate(savedInstanceState)
        // The content draws behind the system bars, so the insets listener below must supply all
        // the padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_pdf_convert)
        val host = findViewById<View>(R.id.pdf_convert_host)
        ViewCompat.setOnApplyWindowInsetsListener(host) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            // Each side takes the larger of the bar inset and the cutout inset. The bottom is the
            // exception: it takes the larger of the bar inset and the keyboard inset. For example,
            // bars.bottom 48 and ime.bottom 700 gives 700, which keeps the content above the
            // keyboard.
            view.setPadding(max(bars.left, cutout.left), max(bars.top, cutout.top), max(bars.right, cutout.right), max(bars.bottom, ime.bottom))
            insets
        }
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the existing one, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            val source = intent?.data
            val output = outputFor(intent?.getStringExtra("com.sysafen.ezteditor.pdfengine.extra.CONVERSION_TARGET"))
            // A missing data URI, or a target outside word, excel and powerpoint, closes the
            // activity with nothing shown.
            if (source == null || output == null) finish()
            else supportFragmentManager.commit {
                setReorderingAllowed(true)
                add(R.id.pdf_convert_host, ConvertFragment.newInstance(source, output, setOf(output)), null)
            }
        }
    }

    private fun outputFor(target: String?): ConvertOutput? =
        when (target) {
            "word" -> ConvertOutput.DOCX
            "excel" -> ConvertOutput.XLSX
            "powerpoint" -> ConvertOutput.PPTX_IMAGE
            else -> null
        }

    override fun openConvertedPdf(path: String, name: String) {
        PdfEngineLauncher.openTemporary(this, resultUri(path))
        finish()
    }

    override fun openConvertedDoc(path: String, name: String) {
        val uri = resultUri(path)
        // Any extension other than xlsx or pptx, including an empty one, is treated as a Word
        // document.
        val mime = when (File(path).extension.lowercase()) {
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            else -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        }
        val viewer = Intent(Intent.ACTION_VIEW, uri, this, EztOfficeActivity::class.java).apply {
            setDataAndType(uri, mime)
            // The URI is put in ClipData as well, so the read-permission flag also covers it
            // there.
            clipData = ClipData.newRawUri(name, uri)
            putExtra("com.sysafen.ezteditor.extra.REQUIRE_SAVE_AS", true)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // If EztOfficeActivity is already in the task, the activities above it are cleared. An
            // instance already on top gets the intent through onNewIntent instead of being created
            // again.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(viewer)
        finish()
    }

    override fun closeConvert() = finish()

    /**
     * getUriForFile throws IllegalArgumentException when the path lies outside the roots
     * configured for this authority.
     */
    private fun resultUri(path: String): Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(path))
}
