/*
 * Holds an AI Office transport and the application context, and adds helpers for translating a PDF
 * snapshot: naming and hashing files, sending the request and checking the reply, then reopening
 * the written PDF to check it. Replacements keep their bindings, so verification can group them by
 * page. Failed checks throw, either IllegalArgumentException from require or IllegalStateException
 * from check, instead of returning a flag.
 */
package app.pdf.render

import android.content.Context
import app.support2.MultiHolder
import com.briteto.pdf.PdfCore
import com.sysafen.ezteditor.feature.smartactions.AiOfficeApiClient
import com.sysafen.ezteditor.feature.smartactions.AiOfficeDocumentTextTransport
import com.sysafen.ezteditor.feature.smartactions.DocumentTextRequest
import com.sysafen.ezteditor.feature.smartactions.DocumentTextResponse
import com.sysafen.ezteditor.feature.smartactions.DocumentTextResultSegment
import com.sysafen.ezteditor.feature.smartactions.DocumentTextTransport
import java.io.File
import java.security.MessageDigest

/** Translates PDF snapshots through the AI Office document text transport. */
public class TranslationFileHelper(
    context: Context,
) {
    val transport: DocumentTextTransport =
        AiOfficeDocumentTextTransport(AiOfficeApiClient.create(context.applicationContext))
    val context: Context = context.applicationContext
}

/**
 * Returns the first free .pdf name in the directory: base "trip.pdf" tries trip.pdf, then "trip
 * (2).pdf", then "trip (3).pdf"; a base without a dot keeps its whole name.
 */
internal fun TranslationFileHelper.uniqueOutputFile(directory: File, baseName: String): File {
    val safeBase = baseName.substringBeforeLast('.')
    var destination = File(directory, "$safeBase.pdf")
    var duplicate = 2
    while (destination.exists()) {
        destination = File(directory, "$safeBase ($duplicate).pdf")
        duplicate++
    }
    return destination
}

/**
 * Streams the file through SHA-256 in 64 KiB chunks, so the file is never held in memory whole.
 */
internal fun TranslationFileHelper.sha256Hex(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { input ->
        val buffer = ByteArray(65536)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            if (read > 0) digest.update(buffer, 0, read)
        }
    }
    return digest.digest().joinToString(separator = "", transform = { "%02x".format(it) })
}

/**
 * Drops the last extension, replaces \ / : * ? " < > | with underscores and falls back to
 * "document" when the result is blank; the request ID keeps only letters, digits and hyphens. For
 * example, "a/b:c.pdf" with ID "job#1" gives "a_b_c_translated_job_1.pdf".
 */
internal fun TranslationFileHelper.translatedFileName(baseName: String, requestId: String): String {
    val safeBase = baseName.substringBeforeLast('.')
        .replace(Regex("""[\\/:*?"<>|]"""), "_")
        .ifBlank { "document" }
    val safeRequest = requestId.replace(Regex("[^A-Za-z0-9-]"), "_")
    return "${safeBase}_translated_$safeRequest.pdf"
}

/**
 * Sends a translation request built by [AnnotationUtils.buildTranslationRequest] (a [MultiHolder]
 * of the [DocumentTextRequest] and the bindings of its segments to page blocks) through
 * [TranslationFileHelper.transport], and pairs the reply with one replacement per binding, in
 * binding order. The reply must answer this very request (job, operation, document, revision,
 * offset encoding) with exactly one non-blank segment per binding whose source hash still
 * matches; anything else throws IllegalArgumentException, so no partial result is ever applied.
 */
internal suspend fun TranslationFileHelper.requestTranslation(
    request: MultiHolder,
): Pair<DocumentTextResponse, List<PdfTranslationReplacement>> {
    val textRequest = request.primary as DocumentTextRequest
    @Suppress("UNCHECKED_CAST")
    val bindings = request.secondary as List<PdfTranslationBinding>
    val response = DocumentTextResponse.fromJson(transport.post(textRequest.toJson()))
    require(response.jobId == textRequest.jobId) { "Response jobId does not match the request" }
    require(response.operation == textRequest.operation) { "Response operation does not match" }
    require(response.documentId == textRequest.documentId) { "Response documentId does not match" }
    require(response.revision == textRequest.revision) { "Response revision is stale" }
    require(response.offsetEncoding == textRequest.offsetEncoding) {
        "Response offset encoding does not match"
    }
    // put returns the segment already stored under a repeated ID, so a non-null result marks a
    // duplicate.
    val responseById = LinkedHashMap<String, DocumentTextResultSegment>()
    response.segments.forEach { segment ->
        require(responseById.put(segment.id, segment) == null) {
            "Response contains duplicate segment ID: ${segment.id}"
        }
    }
    // Set equality ignores order but catches missing and extra IDs: bindings {a, b} against reply
    // {a, c} fail.
    require(responseById.keys == bindings.mapTo(linkedSetOf()) { it.id }) {
        "Response segment IDs do not exactly match the request"
    }
    // After the set check every binding ID is present, so getValue cannot throw here; the results
    // follow binding order, not reply order.
    val replacements = bindings.map { binding ->
        val segment = responseById.getValue(binding.id)
        require(segment.sourceHash == binding.sourceHash) {
            "Source hash changed for segment ${binding.id}"
        }
        require(segment.text.isNotBlank()) { "Server returned empty text for ${binding.id}" }
        PdfTranslationReplacement(binding, segment.text)
    }
    return response to replacements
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
    // openPdf returns null when the core cannot open the stream, and in that case it has already
    // closed the stream.
    val opened = openPdf(file)
    check(opened != null) { "The translated PDF could not be reopened." }
    opened.use { pdf ->
        check(!pdf.needsPassword()) {
            "The translated PDF unexpectedly requires a password."
        }
        check(pdf.pageCount() == expectedPageCount) {
            "The translated PDF page count changed during export."
        }

        // Only pages that received replacements are reread and checked.
        val replacementsByPage = replacements.groupBy { it.binding.pageIndex }
        for ((pageIndex, pageReplacements) in replacementsByPage) {
            val extracted = AnnotationUtils.buildTextFromCodePoints(pdf.textGlyphMeta(pageIndex))
            val expected = pageReplacements
                .joinToString(separator = "\n", transform = replacementTextProperty)
            // Page numbers in the message are 1-based, and both texts are cut to 240 characters
            // with their control characters masked.
            check(AnnotationUtils.hasEnoughChars(expected, extracted)) {
                "Translated text verification failed on page ${pageIndex + 1}. " +
                    "Expected=${expected.sanitizePreview()} Output=${extracted.sanitizePreview()}"
            }
        }
    }
}

/**
 * Opens the file through a random-access stream. On a null result or any throwable, the stream is
 * closed before this returns null or rethrows.
 */
internal fun openPdf(file: File): PdfCore? {
    val stream = RandomAccessPdfStream(file)
    return try {
        PdfCore.openStream(stream, file.length()) ?: null.also { stream.close() }
    } catch (throwable: Throwable) {
        stream.close()
        throw throwable
    }
}

/**
 * Keeps newlines and tabs and turns other control characters into U+FFFD, after cutting the text
 * to 240 characters.
 */
private fun String.sanitizePreview(): String = take(240).map { character ->
    if (character.isISOControl() && character != '\n' && character != '\t') '\uFFFD' else character
}.joinToString(separator = "")
