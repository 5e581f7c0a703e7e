/*
 * Holds measured facts about one open document, derives a few yes-or-no judgements from them, and
 * converts the whole record to and from a JSON string. The derived properties are computed on each
 * read from the stored fields, so they never go stale after a copy. Writing and reading are
 * paired: both sides use the same key names, both cap the text sample, and both keep -1 as the
 * default for the same three counts.
 */
package com.sysafen.ezteditor.feature.smartactions

import org.json.JSONObject
import java.util.Locale

/**
 * Most counts default to 0. tableCount, hiddenDataCount and accessibilityIssueCount default to -1,
 * so a real count of zero can be told apart from a value that was never set.
 */
data class SmartDocumentContext(
    val family: SmartDocumentFamily,
    val title: String,
    val extension: String,
    val fileSizeBytes: Long = 0L,
    val pageCount: Int = 0,
    val wordCount: Int = 0,
    val characterCount: Int = 0,
    val sheetCount: Int = 0,
    val rowCount: Int = 0,
    val columnCount: Int = 0,
    val slideCount: Int = 0,
    val tableCount: Int = -1,
    val nonEmptyCellCount: Int = 0,
    val duplicateValueCount: Int = 0,
    val selectedRowCount: Int = 0,
    val selectedColumnCount: Int = 0,
    val hiddenDataCount: Int = -1,
    val accessibilityIssueCount: Int = -1,
    val detectedLanguage: String = "",
    val languageConfidence: Double = 0.0,
    val textSample: String = "",
    val legacy: Boolean = false,
    val lossy: Boolean = false,
    val hasNotes: Boolean = false,
    val hasPassword: Boolean = false,
    val documentHasChanges: Boolean = false,
) {
    /**
     * Trims, drops one leading dot, then lowercases with Locale.ROOT so the result does not depend
     * on the device language. Example: " .DOCX " becomes "docx"; "..doc" becomes ".doc".
     */
    val normalizedExtension: String
        get() = extension.trim().removePrefix(".").lowercase(Locale.ROOT)

    /**
     * The listed extensions override the stored legacy flag; any other extension falls back to it.
     * Example: "XLS" with legacy = false gives true, and "hwp" with legacy = true gives false.
     */
    val isLegacyFormat: Boolean
        get() =
            when (normalizedExtension) {
                "doc", "xls", "ppt" -> true
                "odt", "ods", "odp", "csv", "hwp", "hwpx" -> false
                else -> legacy
            }

    /**
     * One threshold is enough, and each bound is inclusive. Example: 3 pages with exactly 3000
     * words counts as long.
     */
    val isLong: Boolean
        get() =
            pageCount >= 10 ||
                wordCount >= 3_000 ||
                slideCount >= 18

    /**
     * A SHEET document always qualifies; any other family needs at least 10 rows, so a text
     * document with 9 rows does not.
     */
    val hasTabularData: Boolean
        get() = family == SmartDocumentFamily.SHEET || rowCount >= 10

    /**
     * Key names must stay identical to those read in fromJson. The family is written by enum name
     * so valueOf can restore it, and the extension is written as given, not normalized.
     */
    fun toJson(): String =
        JSONObject()
            .put("family", family.name)
            .put("title", title)
            .put("extension", extension)
            .put("fileSizeBytes", fileSizeBytes)
            .put("pageCount", pageCount)
            .put("wordCount", wordCount)
            .put("characterCount", characterCount)
            .put("sheetCount", sheetCount)
            .put("rowCount", rowCount)
            .put("columnCount", columnCount)
            .put("slideCount", slideCount)
            .put("tableCount", tableCount)
            .put("nonEmptyCellCount", nonEmptyCellCount)
            .put("duplicateValueCount", duplicateValueCount)
            .put("selectedRowCount", selectedRowCount)
            .put("selectedColumnCount", selectedColumnCount)
            .put("hiddenDataCount", hiddenDataCount)
            .put("accessibilityIssueCount", accessibilityIssueCount)
            .put("detectedLanguage", detectedLanguage)
            .put("languageConfidence", languageConfidence)
            .put("textSample", textSample.take(MAX_TEXT_SAMPLE))
            .put("legacy", legacy)
            .put("lossy", lossy)
            .put("hasNotes", hasNotes)
            .put("hasPassword", hasPassword)
            .put("documentHasChanges", documentHasChanges)
            .toString()

    companion object {
        // Longest text sample kept when writing or reading JSON.
        const val MAX_TEXT_SAMPLE = 64 * 1024

        // Missing fields take the constructor defaults, except these. An absent title becomes
        // "Document". An unknown or missing family becomes WRITER.
        fun fromJson(raw: String): SmartDocumentContext {
            // The JSONObject constructor throws JSONException on malformed text, and this method
            // does not catch it.
            val json = JSONObject(raw)
            // Missing string keys read as empty strings. An empty or unknown family name makes
            // valueOf throw, and runCatching turns that into the fallback. The sample is cut again
            // here, so JSON not made by toJson still respects the cap.
            return SmartDocumentContext(
                family = runCatching { SmartDocumentFamily.valueOf(json.optString("family")) }.getOrDefault(SmartDocumentFamily.WRITER),
                title = json.optString("title", "Document"),
                extension = json.optString("extension"),
                fileSizeBytes = json.optLong("fileSizeBytes"),
                pageCount = json.optInt("pageCount"),
                wordCount = json.optInt("wordCount"),
                characterCount = json.optInt("characterCount"),
                sheetCount = json.optInt("sheetCount"),
                rowCount = json.optInt("rowCount"),
                columnCount = json.optInt("columnCount"),
                slideCount = json.optInt("slideCount"),
                tableCount = json.optInt("tableCount", -1),
                nonEmptyCellCount = json.optInt("nonEmptyCellCount"),
                duplicateValueCount = json.optInt("duplicateValueCount"),
                selectedRowCount = json.optInt("selectedRowCount"),
                selectedColumnCount = json.optInt("selectedColumnCount"),
                hiddenDataCount = json.optInt("hiddenDataCount", -1),
                accessibilityIssueCount = json.optInt("accessibilityIssueCount", -1),
                detectedLanguage = json.optString("detectedLanguage"),
                languageConfidence = json.optDouble("languageConfidence", 0.0),
                textSample = json.optString("textSample").take(MAX_TEXT_SAMPLE),
                legacy = json.optBoolean("legacy"),
                lossy = json.optBoolean("lossy"),
                hasNotes = json.optBoolean("hasNotes"),
                hasPassword = json.optBoolean("hasPassword"),
                documentHasChanges = json.optBoolean("documentHasChanges"),
            )
        }
    }
}
