/*
 * Carries the result of a text job: the same job, document and revision identifiers as the
 * request, plus each segment's returned text and the spelling issues found in it, each issue
 * locating a span by start and end byte. It reuses DocumentTextRequest's schema version and offset
 * encoding constants, so both sides accept and emit the same values. toJson leaves out server and
 * each optional issue field when it is blank or empty, and fromJson reads those keys with
 * optString or optJSONArray, so an omitted field comes back as an empty string or list. Unlike the
 * request, this constructor enforces no rules.
 */
package com.sysafen.ezteditor.feature.smartactions

import org.json.JSONArray
import org.json.JSONObject

data class DocumentTextResponse(
    val jobId: String,
    val operation: DocumentTextOperation,
    val documentId: String,
    val revision: Long,
    val segments: List<DocumentTextResultSegment>,
    val schemaVersion: Int = DocumentTextRequest.SCHEMA_VERSION,
    val offsetEncoding: String = DocumentTextRequest.OFFSET_ENCODING,
    val server: String = ""
) {
    fun toJson(indent: Int = 0): String {
        val json = JSONObject().apply {
            put("schemaVersion", schemaVersion)
            put("jobId", jobId)
            put("operation", operation.wireValue)
            put("documentId", documentId)
            put("revision", revision)
            put("offsetEncoding", offsetEncoding)
            if (server.isNotBlank()) put("server", server)
            put("segments", JSONArray().apply {
                segments.forEach { segment ->
                    put(JSONObject().apply {
                        put("id", segment.id)
                        put("sourceHash", segment.sourceHash)
                        put("text", segment.text)
                        put("issues", JSONArray().apply {
                            segment.issues.forEach { issue ->
                                put(JSONObject().apply {
                                    put("id", issue.id)
                                    // The offsets are written unchanged. The response declares
                                    // offsetEncoding, and fromJson accepts only utf8_bytes, so
                                    // readers must treat these numbers as byte positions rather
                                    // than Kotlin Char indices.
                                    put("startByte", issue.startByte)
                                    put("endByte", issue.endByte)
                                    put("original", issue.original)
                                    put("replacement", issue.replacement)
                                    put("message", issue.message)
                                    if (issue.type.isNotBlank()) put("type", issue.type)
                                    if (issue.rule.isNotBlank()) put("rule", issue.rule)
                                    // JSONArray(collection) copies the strings into an array. The
                                    // key is dropped when there are no suggestions, and fromJson
                                    // then rebuilds an empty list.
                                    if (issue.suggestions.isNotEmpty()) put("suggestions", JSONArray(issue.suggestions))
                                    if (issue.context.isNotBlank()) put("context", issue.context)
                                })
                            }
                        })
                    })
                }
            })
        }
        return if (indent > 0) json.toString(indent) else json.toString()
    }

    companion object {
        fun fromJson(raw: String): DocumentTextResponse {
            val json = JSONObject(raw)
            val schemaVersion = json.getInt("schemaVersion")
            // The version is checked against the request's constant, so a response carrying any
            // other version is rejected with IllegalArgumentException before any segment is
            // parsed.
            require(schemaVersion == DocumentTextRequest.SCHEMA_VERSION) {
                "Unsupported schemaVersion: $schemaVersion"
            }
            val offsetEncoding = json.getString("offsetEncoding")
            require(offsetEncoding == DocumentTextRequest.OFFSET_ENCODING) {
                "Unsupported offsetEncoding: $offsetEncoding"
            }
            val segmentsJson = json.getJSONArray("segments")
            val segments = buildList(segmentsJson.length()) {
                for (segmentIndex in 0 until segmentsJson.length()) {
                    val segment = segmentsJson.getJSONObject(segmentIndex)
                    // A segment without an issues key is read as having no issues. toJson always
                    // writes the key, even when the list is empty.
                    val issuesJson = segment.optJSONArray("issues") ?: JSONArray()
                    val issues = buildList(issuesJson.length()) {
                        for (issueIndex in 0 until issuesJson.length()) {
                            val issue = issuesJson.getJSONObject(issueIndex)
                            add(
                                DocumentSpellingIssue(
                                    id = issue.getString("id"),
                                    startByte = issue.getInt("startByte"),
                                    endByte = issue.getInt("endByte"),
                                    original = issue.getString("original"),
                                    replacement = issue.getString("replacement"),
                                    message = issue.getString("message"),
                                    type = issue.optString("type"),
                                    rule = issue.optString("rule"),
                                    // Blank suggestion entries are skipped.
                                    suggestions = issue.optJSONArray("suggestions")?.let { values ->
                                        buildList(values.length()) {
                                            for (valueIndex in 0 until values.length()) {
                                                // isNotBlank also drops whitespace-only entries:
                                                // ["their", "", "  ", "there"] yields [their,
                                                // there], with the order kept.
                                                values.optString(valueIndex)
                                                    .takeIf { it.isNotBlank() }
                                                    ?.let(::add)
                                            }
                                        }
                                    } ?: emptyList(),
                                    context = issue.optString("context")
                                )
                            )
                        }
                    }
                    add(
                        DocumentTextResultSegment(
                            id = segment.getString("id"),
                            sourceHash = segment.getString("sourceHash"),
                            text = segment.getString("text"),
                            issues = issues
                        )
                    )
                }
            }
            // server is read with optString, so a response without it gets an empty string, the
            // same value toJson treats as absent.
            return DocumentTextResponse(
                jobId = json.getString("jobId"),
                operation = DocumentTextOperation.fromWire(json.getString("operation")),
                documentId = json.getString("documentId"),
                revision = json.getLong("revision"),
                segments = segments,
                schemaVersion = schemaVersion,
                offsetEncoding = offsetEncoding,
                server = json.optString("server")
            )
        }
    }
}
