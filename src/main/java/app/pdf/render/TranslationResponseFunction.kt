/*
 * Posts a translation request taken from a MultiHolder and pairs the reply with one replacement
 * per binding, in binding order. The reply must match the request's job, document, revision and
 * offset encoding. Its operation must be TRANSLATE, not merely equal to the request's. Each
 * segment must keep its source hash, be non-blank and contain no U+FFFC object replacement
 * character. Any failure throws IllegalArgumentException, so no partial list is returned.
 */
package app.pdf.render

import app.support2.MultiHolder
import com.sysafen.ezteditor.feature.smartactions.DocumentTextOperation
import com.sysafen.ezteditor.feature.smartactions.DocumentTextRequest
import com.sysafen.ezteditor.feature.smartactions.DocumentTextResponse
import com.sysafen.ezteditor.feature.smartactions.DocumentTextResultSegment

/**
 * Post the translation request and check that the response answers exactly that request,
 * pairing each binding with its translated text.
 */
internal suspend fun TranslationFileHelper.translationResponse(
    holder: MultiHolder,
): Pair<DocumentTextResponse, List<PdfTranslationReplacement>> {
    val request = holder.primary as DocumentTextRequest
    val service = transport
    val responseJson = service.post(request.toJson())
    val response = DocumentTextResponse.fromJson(responseJson)
    // The secondary is cast to ArrayList, so a holder built with another List type fails here with
    // ClassCastException.
    @Suppress("UNCHECKED_CAST")
    val segments = holder.secondary as ArrayList<PdfTranslationBinding>

    require(response.jobId == request.jobId) {
        "Response jobId does not match the request."
    }
    require(response.operation == DocumentTextOperation.TRANSLATE) {
        "Response operation is not translate."
    }
    require(response.documentId == request.documentId) {
        "Response documentId does not match the PDF snapshot."
    }
    require(response.revision == request.revision) {
        "Response revision is stale."
    }
    require(response.offsetEncoding == request.offsetEncoding) {
        "Response offset encoding does not match the request."
    }

    val resultById = LinkedHashMap<String, DocumentTextResultSegment>()
    for (result in response.segments) {
        // A non-null put result means this segment ID was already seen in the reply.
        require(resultById.put(result.id, result) == null) {
            "Response contains duplicate segment ID: ${result.id}"
        }
    }
    // The IDs are compared as sets, so order does not matter, but a missing or extra ID fails.
    require(resultById.keys == segments.map(PdfTranslationBinding::id).toSet()) {
        "Response segment IDs do not exactly match the PDF request."
    }

    val replacements = segments.map { segment ->
        val result = requireNotNull(resultById[segment.id])
        require(result.sourceHash == segment.sourceHash) {
            "Source hash changed for PDF segment ${segment.id}."
        }
        require(result.text.isNotBlank()) {
            "AI Office returned empty translated text for ${segment.id}."
        }
        // U+FFFC marks an embedded object, and text that carries it is refused before any
        // replacement is built.
        require('\uFFFC' !in result.text) {
            "AI Office inserted an unsupported object marker in ${segment.id}."
        }
        PdfTranslationReplacement(segment, result.text)
    }
    return Pair(response, replacements)
}
