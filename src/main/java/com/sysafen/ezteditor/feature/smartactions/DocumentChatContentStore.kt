/*
 * Turns extracted document text into cached files in the app's cache directory and returns a
 * DocumentChatSource pointing at them. Every entry point normalizes the text and requires at least
 * MIN_MEANINGFUL_CHARACTERS letters or digits. Before writing, each entry point prunes cache files
 * older than three days. It then writes a .txt file and, except through cacheExtractedText, a
 * .pages.json file with per-page text. Both files are named from a hash of the document identity.
 * Later calls read those files back through the source's paths: selectRange re-caches a page
 * range, and readText and readPageDocument load the text.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Text prepared for the document chat session. It is stored only in app-private cache. */
object DocumentChatContentStore {
    private const val CACHE_DIRECTORY = "ai-office-document-chat"
    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
     */
    private const val CACHE_MAX_AGE_MS = 3L * 24L * 60L * 60L * 1000L
    private const val MIN_MEANINGFUL_CHARACTERS = 24

    /**
     * Numbers pages from 1 and delegates to cacheExtractedDocument with no range, so the default
     * id is the hash of all page texts joined by blank lines.
     */
    @JvmStatic
    @JvmOverloads
    fun cacheExtractedPages(
        context: Context,
        title: String,
        pageTexts: List<String>,
        familyName: String,
        localDocumentId: String = ExchangeHash.sha256(pageTexts.joinToString("\n\n"))
    ): DocumentChatSource {
        val document = AiTextDocument(
            pageTexts.mapIndexed { index, text -> AiTextPage(index + 1, normalize(text)) }
        )
        return cacheExtractedDocument(context, title, document, familyName, localDocumentId)
    }

    /**
     * Writes only the .txt file, so the returned source has no page cache and readPageDocument
     * later treats it as a single page.
     */
    @JvmStatic
    @JvmOverloads
    fun cacheExtractedText(
        context: Context,
        title: String,
        text: String,
        pageCount: Int,
        familyName: String,
        localDocumentId: String = ExchangeHash.sha256(text)
    ): DocumentChatSource {
        val normalizedText = normalize(text)
        // Counts only letters and digits after normalization, so "Hello world" (10) throws
        // IllegalArgumentException.
        require(normalizedText.count(Character::isLetterOrDigit) >= MIN_MEANINGFUL_CHARACTERS) {
            "This document does not contain enough selectable text for document chat."
        }
        // Any name that is not a SmartDocumentFamily constant falls back to WRITER instead of
        // failing.
        val family = runCatching { SmartDocumentFamily.valueOf(familyName) }.getOrDefault(SmartDocumentFamily.WRITER)
        val directory = File(context.applicationContext.cacheDir, CACHE_DIRECTORY)
        if (!directory.isDirectory && !directory.mkdirs()) {
            error("Cannot create the document chat cache.")
        }
        cleanExpiredFiles(directory)
        // The file name is the first 24 hex characters of a hash of the id, so ids of any length
        // or content map to a fixed-size, path-safe name.
        val baseName = ExchangeHash.sha256(localDocumentId).take(24)
        val textFile = File(directory, "$baseName.txt")
        val temporaryFile = File(directory, "$baseName.pending")
        // The text goes to a .pending file first, and the old cache file is deleted only after
        // that write succeeds.
        temporaryFile.writeText(normalizedText, Charsets.UTF_8)
        if (textFile.exists() && !textFile.delete()) {
            temporaryFile.delete()
            error("Cannot refresh the document chat cache.")
        }
        // If renaming fails, the text is copied over the target and the pending file is removed.
        if (!temporaryFile.renameTo(textFile)) {
            temporaryFile.copyTo(textFile, overwrite = true)
            temporaryFile.delete()
        }
        return DocumentChatSource(
            localDocumentId = localDocumentId,
            title = title.ifBlank { "Document" },
            textCachePath = textFile.absolutePath,
            family = family,
            pageCount = pageCount.coerceAtLeast(0),
            wordCount = normalizedText.split(Regex("\\s+")).count(String::isNotBlank),
            characterCount = AiTextLimitPolicy.characterCount(normalizedText)
        )
    }

    /**
     * Runs on the IO dispatcher and uses the hash of the snapshot's raw bytes as the id, so
     * identical file content reuses the same cache names.
     */
    suspend fun fromSnapshot(
        context: Context,
        document: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        pageRange: AiPageRange? = null
    ): DocumentChatSource {
        return withContext(Dispatchers.IO) {
            val bytes = snapshot.file.readBytes()
            val extracted = DocumentPageTextExtractor.extract(
                context.applicationContext,
                document,
                snapshot,
                bytes
            )
            cacheExtractedDocument(
                context.applicationContext,
                snapshot.displayName,
                extracted,
                document.family.name,
                ExchangeHash.sha256(bytes),
                pageRange
            )
        }
    }

    /**
     * Writes both the selected text and every page of the document, so a later selectRange can
     * pick another range from the page file.
     */
    fun cacheExtractedDocument(
        context: Context,
        title: String,
        document: AiTextDocument,
        familyName: String,
        localDocumentId: String,
        selectedRange: AiPageRange? = null
    ): DocumentChatSource {
        selectedRange?.let(document::characterCount)
        val text = normalize(document.selectedText(selectedRange))
        require(text.count(Character::isLetterOrDigit) >= MIN_MEANINGFUL_CHARACTERS) {
            "This document range does not contain enough selectable text for AI Office."
        }
        // The length limit is enforced only for an explicit range; a whole-document cache may
        // exceed it.
        if (selectedRange != null) {
            AiTextLimitPolicy.requireWithinLimit(text)
        }
        val family = runCatching { SmartDocumentFamily.valueOf(familyName) }.getOrDefault(SmartDocumentFamily.WRITER)
        // With a range, the cache gets its own hashed name and leaves the whole-document files
        // intact.
        val identity = scopedLocalDocumentId(localDocumentId, selectedRange, text)
        val directory = File(context.applicationContext.cacheDir, CACHE_DIRECTORY)
        if (!directory.isDirectory && !directory.mkdirs()) {
            error("Cannot create the document chat cache.")
        }
        cleanExpiredFiles(directory)
        val baseName = ExchangeHash.sha256(identity).take(24)
        val textFile = File(directory, "$baseName.txt")
        atomicWrite(textFile, text)
        val pageFile = File(directory, "$baseName.pages.json")
        atomicWrite(
            pageFile,
            JSONArray().also { pages ->
                document.pages.forEach { page ->
                    pages.put(JSONObject().put("page", page.pageNumber).put("text", normalize(page.text)))
                }
            }.toString()
        )
        // An empty document still reports pages 1 to 1 because the page count is coerced to at
        // least 1.
        val range = selectedRange ?: AiPageRange(1, document.pageCount.coerceAtLeast(1))
        return DocumentChatSource(
            localDocumentId = identity,
            title = title.ifBlank { "Document" },
            textCachePath = textFile.absolutePath,
            family = family,
            pageCount = document.pageCount,
            wordCount = text.split(Regex("\\s+")).count(String::isNotBlank),
            characterCount = AiTextLimitPolicy.characterCount(text),
            pageTextCachePath = pageFile.absolutePath,
            fromPage = range.fromPage,
            toPage = range.toPage
        )
    }

    /**
     * Rebuilds the document from the source's cached pages and caches the chosen range under an id
     * derived from the source's own id; a null range caches the whole document again.
     */
    suspend fun selectRange(
        context: Context,
        source: DocumentChatSource,
        range: AiPageRange?
    ): DocumentChatSource = withContext(Dispatchers.IO) {
        val document = readPageDocument(source)
        cacheExtractedDocument(
            context.applicationContext,
            source.title,
            document,
            source.family.name,
            source.localDocumentId,
            range
        )
    }

    /**
     * Falls back to one page numbered 1 holding the full text when no page file exists, for
     * example for sources made by cacheExtractedText.
     */
    suspend fun readPageDocument(source: DocumentChatSource): AiTextDocument = withContext(Dispatchers.IO) {
        val file = source.pageTextFile
        if (file.isFile) {
            val array = JSONArray(file.readText(Charsets.UTF_8))
            val pages = buildList {
                for (index in 0 until array.length()) {
                    val item = array.getJSONObject(index)
                    // A missing "page" key makes getInt throw, while a missing "text" reads as an
                    // empty string.
                    add(AiTextPage(item.getInt("page"), item.optString("text")))
                }
            }
            return@withContext AiTextDocument(pages)
        }
        AiTextDocument(listOf(AiTextPage(1, readText(source))))
    }

    /**
     * The cache file may have been pruned after three days, so a missing file raises
     * IllegalStateException, and the text is checked again for enough letters and digits.
     */
    suspend fun readText(source: DocumentChatSource): String = withContext(Dispatchers.IO) {
        val file = source.textFile
        if (!file.isFile) {
            throw IllegalStateException("The extracted document text is no longer available. Reopen document chat to prepare it again.")
        }
        val text = normalize(file.readText(Charsets.UTF_8))
        require(text.count(Character::isLetterOrDigit) >= MIN_MEANINGFUL_CHARACTERS) {
            "This document does not contain enough readable text for document chat."
        }
        text
    }

    /** Derives a distinct id for a page-range selection so it does not overwrite the whole-document cache. */
    internal fun scopedLocalDocumentId(localDocumentId: String, range: AiPageRange?, text: String): String {
        if (range == null) {
            return localDocumentId
        }
        return ExchangeHash.sha256(
            "$localDocumentId|${range.fromPage}-${range.toPage}|${ExchangeHash.sha256(normalize(text))}"
        )
    }

    /**
     * Turns NUL and object-replacement characters into spaces, unifies line endings, collapses
     * tabs and spaces per line and trims each line. Runs of four or more newlines are cut to
     * three, so "a\t\tb" followed by five CRLFs and "c" becomes "a b\n\n\nc".
     */
    internal fun normalize(value: String): String {
        return value
            .replace('\u0000', ' ')
            .replace('\uFFFC', ' ')
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .lineSequence()
            .joinToString("\n") { line -> line.replace(Regex("[\\t ]+"), " ").trim() }
            .replace(Regex("\n{4,}"), "\n\n\n")
            .trim()
    }

    private fun atomicWrite(target: File, value: String) {
        // The leading dot and nanoTime suffix give each write its own pending name beside the
        // target, so the rename stays within one directory.
        val temporary = File(target.parentFile, ".${target.name}.${System.nanoTime()}.pending")
        try {
            temporary.writeText(value, Charsets.UTF_8)
            if (target.exists() && !target.delete()) error("Cannot refresh extracted text cache.")
            if (!temporary.renameTo(target)) {
                temporary.copyTo(target, overwrite = true)
                temporary.delete()
            }
        } finally {
            // Runs even when writing or deleting throws, so a failed write leaves no pending file
            // behind.
            if (temporary.exists()) temporary.delete()
        }
    }

    /**
     * Deletes any file whose last-modified time is more than three days old; if listFiles returns
     * null, nothing is deleted.
     */
    private fun cleanExpiredFiles(directory: File) {
        val expiredBefore = System.currentTimeMillis() - CACHE_MAX_AGE_MS
        directory.listFiles()?.forEach { file ->
            if (file.isFile && file.lastModified() < expiredBefore) file.delete()
        }
    }

}
