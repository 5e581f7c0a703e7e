package app.pdf.render

import nortezo.FilterAdapter
import nortezo.FilterAdapter.ViewHolder
import android.provider.OpenableColumns
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.widget.AppCompatImageView
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.recyclerview.widget.RecyclerView
import com.synedor.documentreader.wordoffice.office.EztOfficeActivity
import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.common.OfficeProtectionType
import com.sysafen.ezteditor.core.common.SafDocumentNamePolicy
import com.sysafen.ezteditor.core.engine.VdSheetNative
import com.sysafen.ezteditor.feature.smartactions.SmartActionOutput
import java.io.File
import java.io.FileInputStream
import photoeditor.data.FilterType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Copies [source]'s file to the SAF document chosen by [uri], forcing a .pdf extension. */
suspend fun copyPdfTo(context: Context?, uri: Uri, source: DocumentSource): Result<Unit> = runCatching {
    // A null context throws here, and runCatching returns it as a failed Result.
    val uri = SafDocumentNamePolicy.ensureExtension(context!!, uri, "pdf")
    val out = context.contentResolver.openOutputStream(uri, "w")
        ?: error("Cannot open the selected destination.")
    out.use { output -> FileInputStream(source.file).use { it.copyTo(output) }; output.flush() }
}

suspend inline fun applyPreference(key: Preferences.Key<Any?>, value: Any?, block: Continuation<MutablePreferences>, prefs: MutablePreferences) {
    // A null value removes the key rather than storing null.
    if (value != null) prefs[key] = value else prefs.remove(key);
    block.resume(prefs);
}

/** Copy a [SmartActionOutput] file out to the SAF document the user picked. */
suspend fun EztOfficeActivity.saveFormattedTo(output: SmartActionOutput, uri: Uri): Result<Unit> = runCatching {
    val into = File(output.absolutePath)
    val uri = SafDocumentNamePolicy.ensureExtension(
        this,
        uri,
        into.extension.ifBlank { output.displayName.substringAfterLast('.', "") },
    )
    val out = contentResolver.openOutputStream(uri, "w") ?: error("Cannot open destination")
    out.use { target -> into.inputStream().use { input -> input.copyTo(target) }; target.flush() }
}

/** Picks the [DocKind]: protected OOXML via [OfficeCrypto], otherwise by sniffing the CFB container. */
suspend fun EztOfficeActivity.detectDocKind(uri: Uri, fallbackName: String): DocKind {
    // A failed or null read leaves bytes null, which skips both checks and yields DocKind.DOC.
    val bytes = runCatching { contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    val probe = bytes?.let { runCatching { OfficeCrypto.probe(it, resolveDisplayName(uri).orEmpty()) }.getOrNull() }
    // Runs before the CFB sniff, so a protected OOXML file never falls through to the sniff codes.
    if (probe?.type == OfficeProtectionType.OOXML) return protectedOoxmlKind(resolveDisplayName(uri), fallbackName);
    // Codes returned by the native CFB sniffer.
    return when (bytes?.let { VdSheetNative.sniffCfb(it) }) {
        2 -> DocKind.XLS
        3 -> DocKind.PPT
        4 -> DocKind.HWP
        else -> DocKind.DOC
    }
}

/** The name the document provider gives [uri] (its DISPLAY_NAME), or null when it gives none. */
private fun EztOfficeActivity.resolveDisplayName(uri: Uri): String? = runCatching {
    contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
    }
}.getOrNull()?.takeIf { it.isNotBlank() }

/**
 * A password-protected OOXML file is a CFB container whatever its kind, so only its name tells a
 * workbook or a deck from a document: [displayName]'s extension, else [fallbackName]'s; DOCX when
 * neither names a sheet or slides format. Example: "q3.xlsx" gives XLSX.
 */
private fun protectedOoxmlKind(displayName: String?, fallbackName: String): DocKind {
    val ext = DocKind.extOf(displayName.orEmpty()).ifEmpty { DocKind.extOf(fallbackName) }
    return when (ext) {
        "xlsx", "xlsm", "xltx", "xls" -> DocKind.XLSX
        "pptx", "pptm", "potx", "ppt" -> DocKind.PPTX
        else -> DocKind.DOCX
    }
}

suspend inline fun updateThumbnail(holder: ViewHolder, adapter: FilterAdapter, filterType: FilterType, originBitmap: Bitmap) {
    val position = holder.adapterPosition
    // The holder may have been rebound while the thumbnail was made, so the bitmap is set only if
    // the row still exists and still holds this exact filter instance. Otherwise a stale image
    // would land on another row.
    if (position == RecyclerView.NO_POSITION || adapter.filters[position] !== filterType) return;
    val imageView = holder.ivFilterPreview
    imageView.setImageBitmap(originBitmap);
}
