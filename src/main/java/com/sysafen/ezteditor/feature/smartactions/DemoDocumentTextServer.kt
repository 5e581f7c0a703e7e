/*
 * Answers document text requests in process: it parses the JSON request, builds one result segment
 * per request segment, and returns the response as JSON. Each result keeps the segment's id and
 * sourceHash; translation uses DemoTranslation with the request's languages, and spell check uses
 * DemoSpelling's text and issues. jobId, operation, documentId and revision are copied from the
 * request.
 */
package com.sysafen.ezteditor.feature.smartactions

/** In-process transport that answers document text requests with demo results. */
class DemoDocumentTextServer(
    private val latencyMs: Long = 0,
) : DocumentTextTransport {
    override suspend fun post(json: String): String {
        // Waits latencyMs before answering; zero or negative values skip the wait.
        if (latencyMs > 0L) kotlinx.coroutines.delay(latencyMs)
        val request = DocumentTextRequest.fromJson(json)
        val segments = request.segments.map { segment ->
            when (request.operation) {
                DocumentTextOperation.TRANSLATE -> DocumentTextResultSegment(
                    segment.id,
                    segment.sourceHash,
                    DemoTranslation.translate(
                        segment.text,
                        request.sourceLanguage,
                        request.targetLanguage,
                    ),
                )
                DocumentTextOperation.SPELL_CHECK -> {
                    val result = DemoSpelling.check(segment.id, segment.text)
                    DocumentTextResultSegment(segment.id, segment.sourceHash, result.text, result.issues)
                }
            }
        }
        return DocumentTextResponse(
            jobId = request.jobId,
            operation = request.operation,
            documentId = request.documentId,
            revision = request.revision,
            segments = segments,
            server = "demo-in-process",
        ).toJson()
    }
}
