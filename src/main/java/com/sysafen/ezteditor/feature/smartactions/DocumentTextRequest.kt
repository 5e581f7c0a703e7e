/*
 * Describes one text job to be processed: a document revision, a language pair, an operation and a
 * list of text segments, and converts it to and from a JSON string with org.json. The
 * constructor's checks run for every instance, including those built by fromJson, so a parsed job
 * passes the same rules as one made in code. fromJson accepts only the schema version and offset
 * encoding held in the companion object, and toJson always writes both keys, so its output can be
 * read back.
 */
package com.sysafen.ezteditor.feature.smartactions

import org.json.JSONArray
import org.json.JSONObject

data class DocumentTextRequest(
    val jobId: String,
    val operation: DocumentTextOperation,
    val documentId: String,
    val revision: Long,
    val sourceLanguage: String,
    val targetLanguage: String,
    val segments: List<DocumentTextSegment>,
    val schemaVersion: Int = SCHEMA_VERSION,
    val offsetEncoding: String = OFFSET_ENCODING
) {
    init {
        require(jobId.isNotBlank()) { "jobId is required" }
        require(documentId.isNotBlank()) { "documentId is required" }
        require(revision >= 0) { "revision must be non-negative" }
        require(segments.isNotEmpty()) { "At least one text segment is required" }
        // Each segment id must be unique: for ids a, b, a the distinct list has two entries
        // against three segments, so construction fails with IllegalArgumentException.
        require(segments.map(DocumentTextSegment::id).distinct().size == segments.size) {
            "Request contains duplicate segment IDs"
        }
    }

    fun toJson(indent: Int = 0): String {
        val json = JSONObject().apply {
            put("schemaVersion", schemaVersion)
            put("jobId", jobId)
            put("operation", operation.wireValue)
            put("documentId", documentId)
            put("revision", revision)
            put("sourceLanguage", sourceLanguage)
            put("targetLanguage", targetLanguage)
            put("offsetEncoding", offsetEncoding)
            put("segments", JSONArray().apply {
                segments.forEach { segment ->
                    put(JSONObject().apply {
                        put("id", segment.id)
                        put("sourceHash", segment.sourceHash)
                        put("text", segment.text)
                    })
                }
            })
        }
        // An indent above zero pretty-prints with that many spaces per nesting level; zero or a
        // negative value gives the compact single-line form.
        return if (indent > 0) json.toString(indent) else json.toString()
    }

    companion object {
        const val SCHEMA_VERSION = 1
        const val OFFSET_ENCODING = "utf8_bytes"

        fun fromJson(raw: String): DocumentTextRequest {
            val json = JSONObject(raw)
            val schemaVersion = json.getInt("schemaVersion")
            require(schemaVersion == SCHEMA_VERSION) {
                "Unsupported schemaVersion: $schemaVersion"
            }
            val offsetEncoding = json.getString("offsetEncoding")
            require(offsetEncoding == OFFSET_ENCODING) {
                "Unsupported offsetEncoding: $offsetEncoding"
            }
            val segmentsJson = json.getJSONArray("segments")
            val segments = buildList(segmentsJson.length()) {
                for (index in 0 until segmentsJson.length()) {
                    val segment = segmentsJson.getJSONObject(index)
                    add(
                        DocumentTextSegment(
                            id = segment.getString("id"),
                            sourceHash = segment.getString("sourceHash"),
                            text = segment.getString("text")
                        )
                    )
                }
            }
            // optString yields an empty string when a language key is missing, so both languages
            // are optional on input, unlike the keys read with get, which throw JSONException when
            // absent.
            return DocumentTextRequest(
                jobId = json.getString("jobId"),
                operation = DocumentTextOperation.fromWire(json.getString("operation")),
                documentId = json.getString("documentId"),
                revision = json.getLong("revision"),
                sourceLanguage = json.optString("sourceLanguage"),
                targetLanguage = json.optString("targetLanguage"),
                segments = segments,
                schemaVersion = schemaVersion,
                offsetEncoding = offsetEncoding
            )
        }
    }
}
