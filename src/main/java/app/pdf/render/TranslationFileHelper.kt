package app.pdf.render

import android.content.Context
import com.briteto.pdf.PdfCore
import com.sysafen.ezteditor.feature.smartactions.AiOfficeApiClient
import com.sysafen.ezteditor.feature.smartactions.AiOfficeDocumentTextTransport
import com.sysafen.ezteditor.feature.smartactions.DocumentTextTransport
import java.io.File
import java.security.MessageDigest

/** Translates PDF snapshots through the AI Office document text transport. */
public class TranslationFileHelper(
    context: Context,
) {
    /**
     * Both use the application context, so the helper keeps no Activity reference.
     */
    val transport: DocumentTextTransport =
        AiOfficeDocumentTextTransport(AiOfficeApiClient.create(context.applicationContext))
    val context: Context = context.applicationContext
}

internal fun TranslationFileHelper.uniqueOutputFile(directory: File, baseName: String): File {
    // Only the last extension is dropped, so "a.b.pdf" tries "a.b.pdf", then "a.b (2).pdf", "a.b
    // (3).pdf" until a name is free.
    val safeBase = baseName.substringBeforeLast('.')
    var destination = File(directory, "$safeBase.pdf")
    var duplicate = 2
    while (destination.exists()) {
        destination = File(directory, "$safeBase ($duplicate).pdf")
        duplicate++
    }
    return destination
}

internal fun TranslationFileHelper.sha256Hex(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { input ->
        val buffer = ByteArray(65536)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            // A zero-byte read adds nothing; only a negative count ends the loop.
            if (read > 0) digest.update(buffer, 0, read)
        }
    }
    // Each byte becomes two lowercase hex digits, giving 64 characters.
    return digest.digest().joinToString(separator = "", transform = { "%02x".format(it) })
}

internal fun TranslationFileHelper.translatedFileName(baseName: String, requestId: String): String {
    // Path and reserved characters become "_" and a blank base becomes "document"; the request ID
    // keeps only letters, digits and hyphens, so "ab/c" gives "ab_c".
    val safeBase = baseName.substringBeforeLast('.')
        .replace(Regex("""[\\/:*?"<>|]"""), "_")
        .ifBlank { "document" }
    val safeRequest = requestId.replace(Regex("[^A-Za-z0-9-]"), "_")
    return "${safeBase}_translated_$safeRequest.pdf"
}

/**
 * Reopen the translated file and check its password state, page count and, per page,
 * that the extracted text matches the replacement text.
 */
internal fun TranslationFileHelper.verifyTranslatedPdf(
    file: File,
    expectedPageCount: Int,
    replacements: List<PdfTranslationReplacement>,
) {
    val opened = openPdf(file)
    check(opened != null) { "The translated PDF could not be reopened." }
    opened.use { pdf ->
        check(!pdf.needsPassword()) {
            "The translated PDF unexpectedly requires a password."
        }
        check(pdf.pageCount() == expectedPageCount) {
            "The translated PDF page count changed during export."
        }

        // Only pages with replacements are checked, each comparing its replacements joined by
        // newlines in list order.
        val replacementsByPage = replacements.groupBy { it.binding.pageIndex }
        for ((pageIndex, pageReplacements) in replacementsByPage) {
            val extracted = AnnotationUtils.buildTextFromCodePoints(pdf.textGlyphMeta(pageIndex))
            val expected = pageReplacements
                .joinToString(separator = "\n", transform = replacementTextProperty)
            check(AnnotationUtils.hasEnoughChars(expected, extracted)) {
                "Translated text verification failed on page ${pageIndex + 1}. " +
                    "Expected=${expected.sanitizePreview()} Output=${extracted.sanitizePreview()}"
            }
        }
    }
}

internal fun openPdf(file: File): PdfCore? {
    val stream = RandomAccessPdfStream(file)
    return try {
        // The stream is closed when opening returns null or throws; otherwise it stays open for
        // the returned PdfCore.
        PdfCore.openStream(stream, file.length()) ?: null.also { stream.close() }
    } catch (throwable: Throwable) {
        stream.close()
        throw throwable
    }
}

/**
 * Caps the preview at 240 characters and turns control characters other than newline and tab into
 * U+FFFD, keeping error messages readable.
 */
private fun String.sanitizePreview(): String = take(240).map { character ->
    if (character.isISOControl() && character != '\n' && character != '\t') '\uFFFD' else character
}.joinToString(separator = "")
