/*
 * Checks a server's text response against the request it answers and turns the accepted segments
 * into editor operation batches. validate throws on any response whose envelope, segment IDs,
 * source hashes or issue ranges do not line up with the stored request and bindings, and it pairs
 * each binding with its returned text. buildApplyBatches calls validate first, so it builds no
 * operation from an unchecked response.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.engine.OpBatch

class WriterDocumentExchangePlan(
    val request: DocumentTextRequest,
    val bindings: List<WriterSegmentBinding>,
) {
    fun buildApplyBatches(
        response: DocumentTextResponse,
        maxOperations: Int = 64,
    ): List<OpBatch> {
        require(maxOperations > 0) { "maxOperations must be positive" }
        // Replacements are reversed so they run from the last binding back to the first. Segments
        // whose returned text equals their source produce no operation.
        val replacements = validate(response)
            .asReversed()
            .filter { replacement -> replacement.text != replacement.binding.sourceText }
        // For example, 130 changed segments with the default limit give batches of 64, 64 and 2.
        // If nothing changed, the result is an empty list.
        return replacements.chunked(maxOperations).map { group ->
            OpBatch().apply {
                group.forEach { replacement ->
                    replaceText(
                        replacement.binding.start,
                        replacement.binding.end,
                        replacement.text,
                    )
                }
            }
        }
    }

    fun validate(response: DocumentTextResponse): List<WriterSegmentReplacement> {
        require(response.jobId == request.jobId) { "Response jobId does not match the request" }
        require(response.operation == request.operation) { "Response operation does not match" }
        require(response.documentId == request.documentId) { "Response documentId does not match" }
        require(response.revision == request.revision) { "Response revision is stale" }
        require(response.offsetEncoding == request.offsetEncoding) {
            "Response offset encoding does not match"
        }

        val responseById = LinkedHashMap<String, DocumentTextResultSegment>()
        response.segments.forEach { segment ->
            require(responseById.put(segment.id, segment) == null) {
                "Response contains duplicate segment ID: ${segment.id}"
            }
        }
        // Set equality ignores order, so the response may list segments in any order but can have
        // no missing or extra IDs. This also means the requireNotNull below always succeeds.
        require(responseById.keys == bindings.mapTo(linkedSetOf()) { it.id }) {
            "Response segment IDs do not exactly match the request"
        }

        return bindings.map { binding ->
            val segment = requireNotNull(responseById[binding.id])
            require(segment.sourceHash == binding.sourceHash) {
                "Source hash changed for segment ${binding.id}"
            }
            require(!segment.text.contains(PROTECTED_INLINE_OBJECT_MARKER)) {
                "Server inserted a protected inline-object marker in ${binding.id}"
            }
            require(segment.text.isNotBlank()) { "Server returned empty text for ${binding.id}" }

            // Issue offsets are UTF-8 byte positions in the source text, not in the returned text.
            // For "café" (5 bytes), an issue at 3..5 must have the original "é".
            val sourceByteLength = TranslationSegments.utf8Length(binding.sourceText)
            val sourceBytes = binding.sourceText.toByteArray(Charsets.UTF_8)
            val issueIds = hashSetOf<String>()
            segment.issues.forEach { issue ->
                require(issueIds.add(issue.id)) {
                    "Duplicate spelling issue ID in ${binding.id}: ${issue.id}"
                }
                require(issue.startByte in 0..sourceByteLength) {
                    "Issue ${issue.id} starts outside ${binding.id}"
                }
                require(issue.startByte <= issue.endByte && issue.endByte <= sourceByteLength) {
                    "Issue ${issue.id} ends outside ${binding.id}"
                }
                val sourceRange = String(
                    sourceBytes,
                    issue.startByte,
                    issue.endByte - issue.startByte,
                    Charsets.UTF_8,
                )
                require(sourceRange == issue.original) {
                    "Issue ${issue.id} does not match its source range in ${binding.id}"
                }
            }

            WriterSegmentReplacement(binding, segment.text, segment.issues)
        }
    }

    private companion object {
        // Object replacement character standing in for protected inline objects.
        private const val PROTECTED_INLINE_OBJECT_MARKER = '\uFFFC'
    }
}
