package com.synedor.documentreader.wordoffice.office

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.back.BackPressHandler
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.common.RewardedAccessOwner
import com.sysafen.ezteditor.feature.convert.ConvertFragment
import com.sysafen.ezteditor.feature.convert.ConvertNavigator
import com.sysafen.ezteditor.feature.convert.ConvertOutput
import com.sysafen.ezteditor.feature.convert.OfficeToPdfFragment
import com.sysafen.ezteditor.feature.convert.OfficeToPdfNavigator
import com.sysafen.ezteditor.feature.editor.EditorFragment
import com.sysafen.ezteditor.feature.formatconvert.BatchFormatConvertFragment
import com.sysafen.ezteditor.feature.formatconvert.BatchSource
import com.sysafen.ezteditor.feature.formatconvert.FormatConvertFragment
import com.sysafen.ezteditor.feature.formatconvert.FormatConvertNavigator
import com.sysafen.ezteditor.feature.formatconvert.FormatConvertResult
import com.sysafen.ezteditor.feature.sheets.SheetsFragment
import com.sysafen.ezteditor.feature.slides.SlidesFragment
import com.sysafen.ezteditor.feature.smartactions.SmartActionOutput
import com.sysafen.ezteditor.feature.smartactions.SmartActionsNavigator
import com.sysafen.ezteditor.feature.tools.ConversionRequest
import com.sysafen.ezteditor.feature.tools.ConversionToolId
import com.sysafen.ezteditor.feature.tools.ToolsFragment
import com.sysafen.ezteditor.pdfengine.PdfEngineLauncher
import java.io.File

/**
 * The host of the office editors: it opens the document of its intent (ACTION_VIEW data) in the
 * editor of its kind (Word and text in EditorFragment, sheets in SheetsFragment, presentations in
 * SlidesFragment), or, in "tools"
 * mode, the tools screen, or a conversion built by [build].
 *
 * Subclasses pick their mode ([defaultOfficeMode]), take over Back at the root
 * ([handleRootBackPressed]) and say whether this host logs the reader open
 * ([trackReaderOpenFromOfficeHost]).
 *
 * It answers the tools' rewarded-access gate ([OfficeRewardedAccess]) and opens, shares or leaves
 * what the conversion screens made ([FormatConvertNavigator], [ConvertNavigator],
 * [OfficeToPdfNavigator]), and in the same way the editors' shared document and smart-action
 * results ([SmartActionsNavigator]).
 */
open class EztOfficeActivity : AppCompatActivity(), RewardedAccessOwner by OfficeRewardedAccess,
    FormatConvertNavigator, ConvertNavigator, OfficeToPdfNavigator, SmartActionsNavigator {

    /** The mode used when the intent names none: "document" opens the intent's file. */
    open fun defaultOfficeMode(): String = MODE_DOCUMENT

    /** True when this host logs the reader open itself; a subclass logging it returns false. */
    open fun trackReaderOpenFromOfficeHost(): Boolean = true

    /** Back with no fragment left to pop; true when handled, false to finish. */
    open fun handleRootBackPressed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        // Added now, before any editor's own callback, so the open editor takes Back first (its
        // unsaved-changes prompt, the end of a slideshow) and this one only once it lets Back go.
        onBackPressedDispatcher.addCallback(BackPressHandler(this, 6))
        // On a recreate the fragment manager restores the open editor.
        if (savedInstanceState != null) return
        val mode = intent.getStringExtra(EXTRA_MODE) ?: defaultOfficeMode()
        val fragment = when (mode) {
            MODE_TOOLS -> ToolsFragment()
            MODE_CONVERT -> conversionFragment()
            MODE_NEW -> newDocumentFragment()
            else -> documentFragment()
        } ?: run {
            finish()
            return
        }
        supportFragmentManager.beginTransaction().replace(container.id, fragment).commit()
    }

    /**
     * The editor for the intent's document: sheets and presentations by their extension or MIME
     * type, everything else in the document editor. A missing document opens a new, empty one.
     */
    private fun documentFragment(): Fragment {
        val uri = intent.data ?: intent.getStringExtra("filePath")?.let { Uri.fromFile(java.io.File(it)) }
        val name = (uri?.lastPathSegment ?: "").lowercase()
        val mime = intent.type ?: uri?.let { contentResolver.getType(it) } ?: ""
        val isSheet = SHEET_EXTENSIONS.any { name.endsWith(".$it") } || mime.contains("spreadsheet") ||
            mime.contains("ms-excel") || mime == "text/csv"
        val isSlides = SLIDES_EXTENSIONS.any { name.endsWith(".$it") } || mime.contains("presentation") ||
            mime.contains("ms-powerpoint")
        val requireSaveAs = intent.getBooleanExtra(EXTRA_REQUIRE_SAVE_AS, false)
        if (trackReaderOpenFromOfficeHost()) {
            DocumentAnalytics.readerOpen("ezt_office", if (isSheet) "spreadsheet" else if (isSlides) "presentation" else "document", "internal")
        }
        return if (isSheet) {
            SheetsFragment.newInstance(uri = uri, requireSaveAs = requireSaveAs)
        } else if (isSlides) {
            SlidesFragment.newInstance(uri = uri, requireSaveAs = requireSaveAs)
        } else {
            EditorFragment.newInstance(uri = uri, requireSaveAs = requireSaveAs)
        }
    }

    /** An empty document of the extension the intent names ("xlsx" a sheet, "pptx" a deck), titled as named. */
    private fun newDocumentFragment(): Fragment {
        val title = intent.getStringExtra(EXTRA_NEW_TITLE)
        val ext = intent.getStringExtra(EXTRA_NEW_EXT) ?: "docx"
        return if (ext in SHEET_EXTENSIONS) {
            SheetsFragment.newInstance(title = title, newExt = ext)
        } else if (ext in SLIDES_EXTENSIONS) {
            SlidesFragment.newInstance(title = title, newExt = ext)
        } else {
            EditorFragment.newInstance(pendingTitle = title, newExt = ext)
        }
    }

    /**
     * The screen of the conversion [build] packed into the intent, each tool on the screen built
     * for it: PDF to Word, sheet, slides or searchable PDF in ConvertFragment offering the tool's
     * outputs, office to PDF in OfficeToPdfFragment, every picked file of Batch in
     * BatchFormatConvertFragment (which spends a rewarded Batch use), other formats in
     * FormatConvertFragment; null when the intent holds no source.
     */
    private fun conversionFragment(): Fragment? {
        @Suppress("DEPRECATION")
        val sources = intent.getParcelableArrayListExtra<Uri>(EXTRA_SOURCES)
        val source = sources?.firstOrNull() ?: return null
        val outputs = intent.getStringArrayListExtra(EXTRA_OUTPUTS).orEmpty()
        val names = intent.getStringArrayListExtra(EXTRA_NAMES).orEmpty()
        // Each extension names one ConvertOutput, e.g. ["xlsx", "csv"] gives {XLSX, CSV}.
        val pdfOutputs = ConvertOutput.entries.filter { it.extension in outputs }.toSet()
        return when (ConversionToolId.fromStableId(intent.getStringExtra(EXTRA_TOOL))) {
            ConversionToolId.PDF_DOCUMENT, ConversionToolId.PDF_SHEET, ConversionToolId.PDF_SLIDES,
            ConversionToolId.SEARCHABLE -> pdfOutputs.firstOrNull()?.let { ConvertFragment.newInstance(source, it, pdfOutputs) }
            ConversionToolId.OFFICE_PDF -> OfficeToPdfFragment.newInstance(source)
            ConversionToolId.BATCH -> {
                consumeRewardedAccess(BATCH_SCENARIO)
                BatchFormatConvertFragment.newInstance(
                    sources.mapIndexed { i, uri -> BatchSource(uri, names.getOrNull(i) ?: (uri.lastPathSegment ?: "")) },
                    outputs
                )
            }
            else -> FormatConvertFragment.newInstance(source, names.firstOrNull() ?: (source.lastPathSegment ?: ""), outputs)
        }
    }

    /** Leaves the conversion: this host holds nothing else. */
    override fun closeFormatConversion() = finish()

    /** A PDF opens in the PDF viewer, any other result in this host's editor for its type. */
    override fun openConvertedFile(result: FormatConvertResult) {
        val uri = sharedUri(result.absolutePath)
        if (result.mimeType == "application/pdf") {
            PdfEngineLauncher.openTemporary(this, uri)
            return
        }
        startActivity(
            Intent(Intent.ACTION_VIEW, uri, this, EztOfficeActivity::class.java)
                .setDataAndType(uri, result.mimeType)
                .putExtra(EXTRA_MODE, MODE_DOCUMENT)
                .putExtra(EXTRA_REQUIRE_SAVE_AS, true)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    override fun closeConvert() = finish()

    override fun openConvertedPdf(path: String, name: String) =
        openConvertedFile(FormatConvertResult(path, name, "application/pdf"))

    /** A converted Word, sheet or slides file, typed by its extension. */
    override fun openConvertedDoc(path: String, name: String) {
        val mime = when (File(path).extension.lowercase()) {
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            else -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        }
        openConvertedFile(FormatConvertResult(path, name, mime))
    }

    override fun closeOfficeToPdf() = finish()

    override fun openOfficePdf(path: String, name: String) = openConvertedPdf(path, name)

    override fun shareConvertedFile(result: FormatConvertResult) = shareConvertedFiles(listOf(result))

    /** One result goes in ACTION_SEND, several in ACTION_SEND_MULTIPLE, each with a read grant. */
    override fun shareConvertedFiles(results: List<FormatConvertResult>) {
        if (results.isEmpty()) return
        val uris = results.map { sharedUri(it.absolutePath) }
        val mimes = results.map { it.mimeType }.distinct()
        val send = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        }
        send.type = mimes.singleOrNull() ?: "*/*"
        send.clipData = ClipData.newRawUri(results[0].displayName, uris[0]).apply {
            uris.drop(1).forEach { addItem(ClipData.Item(it)) }
        }
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, null))
    }

    override fun shareSmartActionOutput(output: SmartActionOutput) =
        shareConvertedFile(FormatConvertResult(output.absolutePath, output.displayName, output.mimeType))

    override fun openSmartActionOutput(output: SmartActionOutput) =
        openConvertedFile(FormatConvertResult(output.absolutePath, output.displayName, output.mimeType))

    /** The FileProvider URI of a converted file (its paths lie under the app's files or cache). */
    private fun sharedUri(path: String): Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(path))

    companion object {
        const val EXTRA_MODE = "com.sysafen.ezteditor.extra.OFFICE_MODE"
        const val EXTRA_REQUIRE_SAVE_AS = "com.sysafen.ezteditor.extra.REQUIRE_SAVE_AS"
        private const val EXTRA_TOOL = "com.sysafen.ezteditor.extra.TOOL"
        private const val EXTRA_SOURCES = "com.sysafen.ezteditor.extra.SOURCES"
        private const val EXTRA_NAMES = "com.sysafen.ezteditor.extra.SOURCE_NAMES"
        private const val EXTRA_OUTPUTS = "com.sysafen.ezteditor.extra.OUTPUTS"

        const val MODE_DOCUMENT = "document"
        const val MODE_TOOLS = "tools"
        const val MODE_CONVERT = "convert"
        const val MODE_NEW = "new"
        const val EXTRA_NEW_TITLE = "com.sysafen.ezteditor.extra.NEW_TITLE"
        const val EXTRA_NEW_EXT = "com.sysafen.ezteditor.extra.NEW_EXT"

        /** The rewarded-access scenario of the Tools' Batch card. */
        const val BATCH_SCENARIO = "batch_conversion"

        private val SHEET_EXTENSIONS = listOf("xls", "xlsx", "xlsm", "csv", "ods")
        private val SLIDES_EXTENSIONS = listOf("ppt", "pptx", "odp")

        /**
         * The intent that runs [request] in this host: its tool, its sources (with a read grant)
         * and the outputs it offers.
         */
        @JvmStatic
        fun build(context: Context, request: ConversionRequest): Intent =
            Intent(context, EztOfficeActivity::class.java).apply {
                putExtra(EXTRA_MODE, MODE_CONVERT)
                putExtra(EXTRA_TOOL, request.toolId.stableId)
                putParcelableArrayListExtra(EXTRA_SOURCES, ArrayList(request.sources.map { it.uri }))
                putStringArrayListExtra(EXTRA_NAMES, ArrayList(request.sources.map { it.displayName }))
                putStringArrayListExtra(EXTRA_OUTPUTS, ArrayList(request.supportedOutputs))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
    }
}
