/*
 * Converts document text requests into AI Office jobs and checks the server's reply against the
 * request before building a DocumentTextResponse. fromServerResponse accepts either a bare array
 * of segments or an object that holds them. It requires every returned ID to be known and unique,
 * and the IDs together must cover exactly the request's segments. It also rejects a returned
 * source hash that differs from the request's. Spelling issue positions are converted into UTF-8
 * byte ranges over each segment's source text using the server's declared offset encoding. For
 * spell checks that return no corrected text, applyIssueReplacements uses those ranges to rebuild
 * the text.
 */
package com.sysafen.ezteditor.feature.smartactions

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Locale

internal object AiOfficeDocumentTextMapper {
    /**
     * Applies when the reply has no offsetEncoding or a blank one, so offset and length are then
     * read as UTF-16 units, the same units Kotlin String indices use.
     */
    private const val DEFAULT_SERVER_OFFSET_ENCODING = "utf16_code_units"

    fun toServerJob(request: DocumentTextRequest): String = request.toJson()

    fun fromServerResponse(
        request: DocumentTextRequest,
        rawResponse: String
    ): DocumentTextResponse {
        // nextValue allows an array or an object at the top level; with a bare array root is null,
        // so server becomes "ai-office-" plus the operation's wire value and the encoding falls
        // back to the default.
        val parsed = JSONTokener(rawResponse).nextValue()
        val root = parsed as? JSONObject
        val assignedServer = root?.optString("server").orEmpty()
        val server = assignedServer.ifBlank { "ai-office-${request.operation.wireValue}" }
        val offsetEncoding = root?.optString("offsetEncoding").orEmpty()
            .ifBlank { DEFAULT_SERVER_OFFSET_ENCODING }
        // Segments are looked up in this order: top-level "segments", then "data.segments", then
        // "data" itself as an array.
        val segments = when (parsed) {
            is JSONArray -> parsed
            is JSONObject -> parsed.optJSONArray("segments")
                ?: parsed.optJSONObject("data")?.optJSONArray("segments")
                ?: parsed.optJSONArray("data")
                ?: throw IllegalStateException("AI Office response does not contain segments.")
            else -> throw IllegalStateException("AI Office returned an unsupported JSON response.")
        }
        val sourceById = request.segments.associateBy { it.id }
        val seen = hashSetOf<String>()
        val mapped = ArrayList<DocumentTextResultSegment>(segments.length())
        for (index in 0 until segments.length()) {
            val item = segments.getJSONObject(index)
            val id = item.getString("id")
            // HashSet.add returns false for an ID already seen, so a repeated segment fails here.
            require(seen.add(id)) { "AI Office returned duplicate segment ID: $id" }
            val original = sourceById[id]
                ?: throw IllegalArgumentException("AI Office returned unknown segment ID: $id")
            // An absent or blank sourceHash is not checked; only a hash the server actually sends
            // must equal the request's.
            val sourceHash = item.optString("sourceHash").takeIf(String::isNotBlank)
            require(sourceHash == null || sourceHash == original.sourceHash) {
                "AI Office source hash changed for segment $id"
            }
            val issues = parseIssues(
                segment = original,
                array = item.optJSONArray("issues"),
                serverOffsetEncoding = offsetEncoding
            )
            mapped.add(
                DocumentTextResultSegment(
                    id = id,
                    sourceHash = original.sourceHash,
                    text = responseText(request.operation, original, item, issues),
                    issues = issues
                )
            )
        }
        // Each ID was already checked as known and unique, so this equality fails only when a
        // requested segment is missing from the reply.
        require(seen == sourceById.keys) {
            "AI Office response segment IDs do not exactly match the request."
        }
        // The request's offsetEncoding is kept rather than the server's, because issue positions
        // are already byte ranges by this point.
        return DocumentTextResponse(
            jobId = request.jobId,
            operation = request.operation,
            documentId = request.documentId,
            revision = request.revision,
            segments = mapped,
            offsetEncoding = request.offsetEncoding,
            server = server
        )
    }

    private fun responseText(
        operation: DocumentTextOperation,
        segment: DocumentTextSegment,
        item: JSONObject,
        issues: List<DocumentSpellingIssue>
    ): String = when (operation) {
        DocumentTextOperation.TRANSLATE -> {
            // The "text" field is preferred, with "translatedText" as the fallback; if both are
            // blank the whole response fails.
            item.optString("text").ifBlank { item.optString("translatedText") }
                .ifBlank {
                    throw IllegalStateException(
                        "AI Office returned empty translated text for ${segment.id}."
                    )
                }
        }
        DocumentTextOperation.SPELL_CHECK -> {
            // The order is correctedText, then corrected_text, then "text" only if it differs from
            // the source. A "text" that just echoes the source falls through to rebuilding from
            // the issue replacements.
            item.optString("correctedText").ifBlank { item.optString("corrected_text") }
                .ifBlank {
                    item.optString("text")
                        .takeIf { it.isNotBlank() && it != segment.text }
                }
                ?: applyIssueReplacements(segment.text, issues)
        }
    }

    private fun parseIssues(
        segment: DocumentTextSegment,
        array: JSONArray?,
        serverOffsetEncoding: String
    ): List<DocumentSpellingIssue> {
        if (array == null) return emptyList()
        return List(array.length()) { index ->
            val item = array.getJSONObject(index)
            val original = item.optString("original").ifBlank { item.optString("text") }
            val suggestions = item.optJSONArray("suggestions")?.stringValues().orEmpty()
            // The fallback chain is the first suggestion and then the original, so an issue with
            // neither a replacement nor suggestions becomes a no-op in applyIssueReplacements.
            val replacement = item.optString("replacement")
                .ifBlank { suggestions.firstOrNull().orEmpty() }
                .ifBlank { original }
            val range = issueByteRange(
                sourceText = segment.text,
                item = item,
                serverOffsetEncoding = serverOffsetEncoding
            )
            DocumentSpellingIssue(
                id = item.optString("id")
                    .ifBlank { "${segment.id}_issue_${index + 1}" },
                startByte = range.first,
                endByte = range.second,
                original = original,
                replacement = replacement,
                message = item.optString("message"),
                type = item.optString("type"),
                rule = item.optString("rule"),
                suggestions = suggestions,
                context = item.optString("context")
            )
        }
    }

    private fun issueByteRange(
        sourceText: String,
        item: JSONObject,
        serverOffsetEncoding: String
    ): Pair<Int, Int> {
        // An explicit byte pair is used as given and is only bounds-checked later, during
        // replacement; offset and length are read only when either byte field is missing.
        if (item.has("startByte") && item.has("endByte")) {
            return Pair(
                item.getInt("startByte"),
                item.getInt("endByte")
            )
        }
        val offset = item.getInt("offset")
        val length = item.getInt("length")
        require(offset >= 0 && length >= 0) { "Spellcheck offset and length must be non-negative." }
        // Locale.ROOT keeps the match independent of the device locale.
        return when (serverOffsetEncoding.lowercase(Locale.ROOT)) {
            "utf8_bytes" -> Pair(offset, offset + length)
            "utf16", "utf16_code_units", "characters" -> {
                require(offset + length <= sourceText.length) {
                    "Spellcheck character range is outside its source segment."
                }
                Pair(
                    sourceText.substring(0, offset).utf8Length(),
                    sourceText.substring(0, offset + length).utf8Length()
                )
            }
            "unicode_code_points", "unicode_codepoints" -> {
                // This converts a code-point count to a UTF-16 index. For "a😀b" with offset 2 and
                // length 1, start is 3 and end is 4, which gives bytes (5, 6). A count past the
                // end throws IndexOutOfBoundsException.
                val start = sourceText.offsetByCodePoints(0, offset)
                val end = sourceText.offsetByCodePoints(start, length)
                Pair(
                    sourceText.substring(0, start).utf8Length(),
                    sourceText.substring(0, end).utf8Length()
                )
            }
            else -> error("Unsupported AI Office offset encoding: $serverOffsetEncoding")
        }
    }

    private fun applyIssueReplacements(
        sourceText: String,
        issues: List<DocumentSpellingIssue>
    ): String {
        if (issues.isEmpty()) return sourceText
        val sourceBytes = sourceText.toByteArray(Charsets.UTF_8)
        // After sorting by start, comparing only neighbours is enough to catch overlaps; ranges
        // that just touch are allowed.
        val orderedIssues = issues.sortedBy { it.startByte }
        orderedIssues.zipWithNext().forEach { (previous, next) ->
            require(previous.endByte <= next.startByte) {
                "AI Office returned overlapping spelling issues."
            }
        }
        // Replace from the end so earlier byte offsets stay valid.
        val output = orderedIssues.asReversed().fold(sourceBytes) { current, issue ->
            if (issue.replacement == issue.original) return@fold current
            // Bounds are checked against the original size. Because replacement runs from the end,
            // the bytes of current before a later issue's start are still the source bytes.
            require(issue.startByte in 0..sourceBytes.size)
            require(issue.startByte <= issue.endByte && issue.endByte <= sourceBytes.size)
            current.copyOfRange(0, issue.startByte) +
                issue.replacement.toByteArray(Charsets.UTF_8) +
                current.copyOfRange(issue.endByte, current.size)
        }
        return output.toString(Charsets.UTF_8)
    }

    private fun JSONArray.stringValues(): List<String> =
        List(length()) { optString(it).ifBlank { null } }.filterNotNull()

    /**
     * Used to turn character prefixes into byte offsets by measuring their UTF-8 encoding.
     */
    private fun String.utf8Length(): Int = toByteArray(Charsets.UTF_8).size
}
