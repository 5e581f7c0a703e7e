/*
 * Runs one smart action on a document snapshot file and produces a new artifact, or a spell-check
 * review session, without touching the live document. run checks that the action is available and
 * the snapshot is non-empty, then reads the bytes on the IO dispatcher. It dispatches on the
 * action id to a producer that returns a Generated holding bytes, name, MIME type and result text.
 * Some producers work locally: OOXML encryption, PDF or format conversion, ZIP repack or property
 * cleanup, and reports rendered through an EditorSession. Others go to AI Office or the shared
 * provider registry. Review results return without writing a file, and every other Generated is
 * written by persist under a collision-free name.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import com.sysafen.ezteditor.core.common.AiFeatureAnalytics
import com.sysafen.ezteditor.core.common.AiFeatureFileType
import com.sysafen.ezteditor.core.common.AiFeatureName
import com.sysafen.ezteditor.core.common.OfficeCrypto
import com.sysafen.ezteditor.core.engine.ConversionTarget
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.HeadlessFormatConverter
import com.sysafen.ezteditor.core.engine.OfficeToPdfConverter
import com.sysafen.ezteditor.core.engine.OpBatch
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Executes a [SmartActionDefinition] against the immutable [SmartDocumentSnapshot].
 * One-tap actions create a new artifact and never mutate the live document.
 */
class SmartActionRunner(
    internal val context: Context,
    aiOfficeApi: AiOfficeApiClient = AiOfficeApiClient.create(context),
    internal val aiOfficeRepository: AiOfficeSummaryGateway =
        AiOfficeRepository(context, aiOfficeApi),
    private val documentTextClient: DemoDocumentTextClient =
        DemoDocumentTextClient(
            AiOfficeDocumentTextTransport(aiOfficeApi),
        ),
) {

    /**
     * The registry is shared state. Building a runner while the installed provider is not a
     * GeminiSmartAiProvider replaces it, so later cloudReport calls from any runner use the client
     * of the runner built most recently.
     */
    init {
        // The reports an AI writes (speaker notes) go to the provider set up elsewhere (a Gemini
        // key); without one, to AI Office through this runner's client, the back-end the settings
        // point at.
        if (SmartAiProviderRegistry.provider !is GeminiSmartAiProvider) {
            SmartAiProviderRegistry.configure(AiOfficeSmartAiProvider(aiOfficeApi))
        }
    }

    /**
     * Throws IllegalArgumentException when the registry marks the action unavailable or an
     * action's input rule fails. Throws IllegalStateException when the snapshot file is missing or
     * empty, or when an action cannot produce output. Progress rises from 8 to 100 on success. A
     * spell-check review result has an empty absolutePath, so callers must look at
     * spellcheckReview before opening the path.
     */
    suspend fun run(
        id: SmartActionId,
        document: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        config: SmartActionConfig,
        progress: (Int, String) -> Unit = { _, _ -> },
        onAiOfficeUpdate: (AiOfficeSummaryUpdate) -> Unit = {},
    ): SmartActionOutput {
        val definition = SmartActionRegistry.get(id)
        val availability = SmartActionRegistry.availability(definition, document)
        // Fails with the resolved availability reason as the message, before any file I/O is done.
        require(availability.enabled) { availability.reason.resolve() }
        // A missing or zero-length snapshot fails here, so no branch below ever receives an empty
        // source array.
        check(snapshot.file.isFile && snapshot.file.length() > 0L) {
            "The document snapshot is unavailable."
        }

        progress(8, uiCopy("Preparing a safe copy…", "Đang chuẩn bị một bản sao an toàn…"))
        // The whole snapshot is loaded once and shared by every branch, so memory use grows with
        // the file size.
        val sourceBytes = withContext(Dispatchers.IO) { snapshot.file.readBytes() }
        // Each branch either yields a Generated or throws. CHAT_DOCUMENT, OUTLINE, READ_ALOUD and
        // any id not listed always throw.
        val generated = when (id) {
            SmartActionId.PROTECT -> {
                // isNotBlank also rejects whitespace-only passwords such as "   ", not only empty
                // ones.
                require(config.password.isNotBlank()) { "Enter a password first." }
                // The extension is lowercased before the lookup, so "DOCX" passes. A value with a
                // leading dot or spaces does not match the set.
                require(
                    snapshot.extension.lowercase(Locale.ROOT) in setOf("docx", "xlsx", "pptx")
                ) { "Password protection requires a DOCX, XLSX or PPTX snapshot." }
                progress(42, "Encrypting the document…")
                // Keeps the source extension and MIME type and inserts the definition suffix
                // before the extension. For example, report.docx with a suffix "-locked" becomes
                // report-locked.docx.
                Generated(
                    bytes = OfficeCrypto.protectOoxml(sourceBytes, config.password),
                    name = outputName(snapshot.displayName, definition.suffix, snapshot.extension),
                    mime = snapshot.mimeType,
                    resultSummary = "An Office-compatible encrypted copy was created.",
                )
            }

            SmartActionId.EXPORT_PDF -> {
                progress(32, "Rendering the document…")
                val pdf = OfficeToPdfConverter.convert(context, sourceBytes, snapshot.displayName)
                // The converter's own file name is used as it comes back, with no definition
                // suffix added.
                Generated(pdf.bytes, pdf.fileName, "application/pdf", "PDF created with the native document engine.")
            }

            // Both ids run the same conversion and differ only in the suffix taken from their own
            // definition.
            SmartActionId.MODERNIZE, SmartActionId.COMPATIBILITY -> {
                progress(38, "Creating a compatible package…")
                // canonicalTarget throws for any family other than WRITER, SHEET or SLIDES, so
                // such documents fail before conversion starts.
                val target = canonicalTarget(document.family)
                val converted = HeadlessFormatConverter.convert(context, sourceBytes, snapshot.displayName, target)
                // The name stem comes from the converter's output file name. Its extension is
                // dropped and replaced by the target's extension.
                Generated(
                    converted.bytes,
                    outputName(converted.fileName, definition.suffix, target.extension),
                    mimeType(target.extension),
                    "A canonical ${target.extension.uppercase()} copy was created.",
                )
            }

            // Only this path fills inlineContent and serverDocumentId. persist copies both into
            // the output.
            SmartActionId.SUMMARY -> aiOfficeSummary(
                definition,
                document,
                snapshot,
                sourceBytes,
                config,
                progress,
                onAiOfficeUpdate,
            )

            SmartActionId.SANITIZE -> {
                progress(45, "Removing hidden document properties…")
                // sanitizeOoxml throws IllegalArgumentException for input that lacks the ZIP
                // local-header signature.
                val result = sanitizeOoxml(sourceBytes)
                // resultDetails lists each replaced property group and then always adds the note
                // about what was kept, so the list is never empty.
                Generated(
                    bytes = result.bytes,
                    name = outputName(snapshot.displayName, definition.suffix, snapshot.extension),
                    mime = snapshot.mimeType,
                    resultSummary = if (result.removedGroups.isEmpty()) {
                        "No removable document-property groups were present."
                    } else {
                        "${result.removedGroups.size} document-property group(s) cleared."
                    },
                    resultDetails = result.removedGroups + listOf(
                        "Not removed: comments, tracked changes, hidden sheets/slides, and speaker notes.",
                    ),
                )
            }

            SmartActionId.COMPRESS -> {
                progress(45, "Optimizing the package…")
                val result = recompressZip(sourceBytes)
                // A repack that is the same size or larger fails instead of saving a second copy.
                // For example, 10,000 bytes repacked to 10,000 bytes ends here with
                // IllegalStateException.
                check(result.outputBytes < result.originalBytes) {
                    "This file is already efficiently packed; no duplicate copy was created."
                }
                val deltaBytes = result.originalBytes - result.outputBytes
                // Computed in Double. Going from 200,000 to 150,000 bytes gives 50,000 * 100.0 /
                // 200,000 = 25.0, shown as "Reduced file size by 25.0%." The check above
                // guarantees originalBytes is greater than outputBytes, so the divisor is never
                // zero.
                val deltaPercent = deltaBytes * 100.0 / result.originalBytes
                Generated(
                    bytes = result.bytes,
                    name = outputName(snapshot.displayName, definition.suffix, snapshot.extension),
                    mime = snapshot.mimeType,
                    resultSummary = String.format(Locale.ROOT, "Reduced file size by %.1f%%.", deltaPercent),
                    resultDetails = listOf(
                        "Before: ${formatBytes(result.originalBytes.toLong())}",
                        "After: ${formatBytes(result.outputBytes.toLong())}",
                        "Saved: ${formatBytes(deltaBytes.toLong())}",
                        "Lossless Office ZIP repack; document content was not changed.",
                    ),
                )
            }

            SmartActionId.EXTRACT_TABLES -> {
                // The extractor reports its own progress through the same callback.
                val extracted = LocalTableExtractor(context).extract(document, snapshot, sourceBytes, progress)
                // The table count in the summary is floored at 1, so a context reporting 0 tables
                // still reads "1 table(s)".
                Generated(
                    extracted,
                    outputName(snapshot.displayName, definition.suffix, "xlsx"),
                    mimeType("xlsx"),
                    "${document.tableCount.coerceAtLeast(1)} table(s) exported to an editable workbook.",
                )
            }

            // The AI Office exchange is used only for WRITER documents whose snapshot extension is
            // docx. Every other document is translated on device.
            SmartActionId.TRANSLATE -> if (document.usesStructuredDocxAi(snapshot)) {
                structuredDocxAi(
                    DocumentTextOperation.TRANSLATE,
                    document,
                    snapshot,
                    sourceBytes,
                    config,
                    definition.suffix,
                    progress,
                )
            } else {
                val translated = LocalOfficeTranslator(context)
                    .translate(document, snapshot, sourceBytes, config, progress)
                Generated(
                    translated.bytes,
                    outputName(snapshot.displayName, definition.suffix, translated.extension),
                    mimeType(translated.extension),
                    "Translated on device from ${translated.sourceLanguage} to ${translated.targetLanguage}.",
                )
            }

            // Non-DOCX proofreading goes to cloudReport, which yields a separate report document
            // rather than a corrected copy.
            SmartActionId.PROOFREAD -> if (document.usesStructuredDocxAi(snapshot)) {
                structuredDocxAi(
                    DocumentTextOperation.SPELL_CHECK,
                    document,
                    snapshot,
                    sourceBytes,
                    config,
                    definition.suffix,
                    progress,
                )
            } else {
                cloudReport(definition, document, config, snapshot, progress)
            }

            // Always sent to the registry provider, whatever the document family.
            SmartActionId.SPEAKER_NOTES ->
                cloudReport(definition, document, config, snapshot, progress)

            SmartActionId.ACCESSIBILITY,
            SmartActionId.ATS,
            SmartActionId.CLEAN_DATA,
            SmartActionId.CREATE_CHART,
            SmartActionId.OPTIMIZE_SLIDES,
            -> {
                // These five reports are built only from SmartDocumentContext fields. The source
                // bytes read above are not sent anywhere on this path.
                progress(54, "Building the review report…")
                val content = localReport(id, document)
                val title = definition.title.resolve()
                val reportBytes = reportDocx(title, content)
                Generated(
                    reportBytes,
                    outputName(snapshot.displayName, definition.suffix, "docx"),
                    mimeType("docx"),
                    "A separate on-device review report was created; the source was not modified.",
                )
            }

            // Reaching run with any of these ids always ends in IllegalStateException.
            SmartActionId.CHAT_DOCUMENT,
            SmartActionId.OUTLINE,
            SmartActionId.READ_ALOUD,
            -> error(
                definition.title.resolve() +
                    " runs in its own document session and does not create an output file.",
            )

            else -> error(
                definition.title.resolve() +
                    " needs the dedicated PDF/image workflow and is not available in this editor yet.",
            )
        }

        // Only the structured spell-check path sets spellcheckReview. Its Generated has an empty
        // byte array, so it returns here without writing, and absolutePath stays empty.
        generated.spellcheckReview?.let { review ->
            progress(88, uiCopy("Opening change review…", "Đang mở chế độ duyệt thay đổi…"))
            return SmartActionOutput(
                absolutePath = "",
                displayName = generated.name,
                mimeType = generated.mime,
                actionId = id,
                resultSummary = generated.resultSummary,
                resultDetails = generated.resultDetails,
                spellingIssues = generated.spellingIssues,
                spellcheckReview = review,
            ).also { progress(100, uiCopy("Done", "Hoàn tất")) }
        }

        // Progress reaches 100 only after the write below succeeds. An exception from persist
        // leaves the bar at 88.
        progress(88, uiCopy("Saving the new file…", "Đang lưu file mới…"))
        val output = persist(generated, id)
        progress(100, uiCopy("Done", "Hoàn tất"))
        return output
    }

    /**
     * Sends a DOCX through DocxAiExchangeDemo for AI Office translation or spell-check.
     * SPELL_CHECK only analyses the document: it returns empty bytes plus a
     * SpellcheckReviewSession, so nothing is changed until the review is done. TRANSLATE returns
     * the processed DOCX bytes. Throws IllegalStateException when the configured target language
     * has no AI Office translation code.
     */
    private suspend fun structuredDocxAi(
        operation: DocumentTextOperation,
        document: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        sourceBytes: ByteArray,
        config: SmartActionConfig,
        suffix: String,
        progress: (Int, String) -> Unit,
    ): Generated {
        // Resolution order is the configured language, then the detected one, then "en", each
        // checked against the catalog for this operation.
        val sourceLanguage = resolveAiOfficeSourceLanguage(
            configuredLanguage = config.sourceLanguage,
            detectedLanguage = document.detectedLanguage,
            operation = operation,
        )
        // Spell-check has no target language, so it passes an empty code.
        val targetCode = if (operation == DocumentTextOperation.TRANSLATE) {
            checkNotNull(AiOfficeLanguageCatalog.resolveTranslationCode(config.language)) {
                "Unsupported target language: ${config.language}."
            }
        } else {
            ""
        }
        progress(18, uiCopy("Reading the entire document…", "Đang đọc toàn bộ tài liệu…"))

        if (operation == DocumentTextOperation.SPELL_CHECK) {
            // Stages are mapped by reportStage, which moves the bar 34, 46, then 78.
            val analysis = DocxAiExchangeDemo(context, documentTextClient).analyzeSpellcheckBytes(
                sourceBytes = sourceBytes,
                sourceFileName = snapshot.displayName,
                sourceLanguage = sourceLanguage,
                pageRange = config.pageRange,
                onStage = { stage -> reportStage(this@SmartActionRunner, progress, stage) },
            )
            // The session stores the snapshot path, the planned DOCX output name, the analysis
            // revision and the issues, so the review can be applied later. The arguments are
            // positional and must follow the constructor's order.
            val review = SpellcheckReviewSession(
                snapshot.file.absolutePath,
                analysis.documentId,
                snapshot.displayName,
                outputName(snapshot.displayName, suffix, "docx"),
                analysis.revision,
                analysis.segmentCount,
                analysis.server,
                analysis.issues,
            )
            // Only issues that offer at least one choice count as reviewable. For example, 7
            // issues of which 5 have choices produce "found 7 spelling issue(s); 5 can be
            // reviewed".
            val autoFixable = analysis.issues.count { it.choices.isNotEmpty() }
            return Generated(
                bytes = ByteArray(0),
                name = review.outputName,
                mime = mimeType("docx"),
                resultSummary = uiCopy(
                    "AI Office found ${analysis.issues.size} spelling issue(s); $autoFixable can be reviewed on the document.",
                    "AI Office tìm thấy ${analysis.issues.size} lỗi chính tả; $autoFixable lỗi có thể duyệt trực tiếp trên tài liệu.",
                ),
                resultDetails = listOf(
                    uiCopy(
                        "Checked ${analysis.segmentCount} text segment(s).",
                        "Đã kiểm tra ${analysis.segmentCount} đoạn nội dung.",
                    ),
                    uiCopy(
                        "The source document remains unchanged until you finish review.",
                        "Tài liệu nguồn không đổi cho tới khi bạn hoàn tất duyệt.",
                    ),
                ),
                spellingIssues = analysis.issues.map {
                    // Copies each exchange issue into the UI model field by field, in constructor
                    // order.
                    SmartSpellingIssue(
                        it.original,
                        it.replacement,
                        it.message,
                        it.suggestions,
                        it.context,
                        it.type,
                        it.rule,
                    )
                },
                spellcheckReview = review,
            )
        }

        // handleStage maps the five exchange stages to 34, 46, 68, 78 and 84, all between the
        // earlier 18 and run's 88.
        val result = DocxAiExchangeDemo(context, documentTextClient).processBytes(
            sourceBytes = sourceBytes,
            sourceFileName = snapshot.displayName,
            operation = operation,
            sourceLanguage = sourceLanguage,
            targetLanguage = targetCode,
            pageRange = config.pageRange,
            onStage = { stage -> handleStage(this@SmartActionRunner, operation, progress, stage) },
        )

        // Translate details describe the exchange. Spell-check details add at most five
        // corrections, deduplicated case-insensitively on the original and replacement pair, so
        // "Teh → the" and "teh → The" appear only once.
        val details = buildList {
            if (operation == DocumentTextOperation.TRANSLATE) {
                add("Request: ${result.segmentCount} text segment(s) serialized to JSON.")
                add("Response: document revision, segment IDs and source hashes validated.")
                // A blank server name is shown as "AI Office".
                add("Server: ${result.server.ifBlank { "AI Office" }}.")
            } else {
                add(uiCopy("Checked ${result.segmentCount} text segment(s).", "Đã kiểm tra ${result.segmentCount} đoạn nội dung."))
                add(uiCopy("The source document was not modified.", "Tài liệu nguồn không bị thay đổi."))
                result.spellingIssues
                    .distinctBy { it.original.lowercase(Locale.ROOT) to it.replacement.lowercase(Locale.ROOT) }
                    .take(5)
                    .forEach { add("${it.original} → ${it.replacement}") }
            }
        }
        val summary = when (operation) {
            DocumentTextOperation.TRANSLATE -> buildString {
                append("AI Office translated ${result.changedSegmentCount} of ${result.segmentCount} segment(s) from ")
                append(sourceLanguage)
                append(" to ")
                // This is the catalog code resolved from config.language, not the name the user
                // selected.
                append(targetCode)
                append(". The source file was not modified.")
            }
            DocumentTextOperation.SPELL_CHECK -> {
                // Counts only replacements that are non-blank and differ from the original.
                // Suggestions that leave the word unchanged are not counted as fixes.
                val visibleFixes = result.spellingIssues.count {
                    it.replacement.isNotBlank() && it.replacement != it.original
                }
                uiCopy(
                    "AI Office found ${result.spellingIssues.size} spelling issue(s) and corrected $visibleFixes in a new copy.",
                    "AI Office tìm thấy ${result.spellingIssues.size} lỗi chính tả và đã sửa $visibleFixes lỗi trong một bản sao mới.",
                )
            }
        }
        return Generated(
            bytes = result.outputBytes,
            name = outputName(snapshot.displayName, suffix, "docx"),
            mime = mimeType("docx"),
            resultSummary = summary,
            resultDetails = details,
            spellingIssues = result.spellingIssues.map {
                SmartSpellingIssue(
                    it.original,
                    it.replacement,
                    it.message,
                    it.suggestions,
                    it.context,
                    it.type,
                    it.rule,
                )
            },
        )
    }

    /**
     * Trims the extension and removes one leading dot before comparing without regard to case. For
     * example, " .DOCX" becomes "DOCX" and matches.
     */
    private fun SmartDocumentContext.usesStructuredDocxAi(snapshot: SmartDocumentSnapshot): Boolean =
        family == SmartDocumentFamily.WRITER &&
            snapshot.extension.trim().removePrefix(".").equals("docx", ignoreCase = true)

    /**
     * Extracts the text of the selected pages and enforces the AI text limit before any network
     * call. It builds a local document id from the source hash, page range and text, then streams
     * the summary from AI Office inside an analytics-tracked call. The summary is wrapped in a
     * DOCX report, and the summary text and server document id go into the sixth and seventh
     * positional fields of Generated.
     */
    private suspend fun aiOfficeSummary(
        definition: SmartActionDefinition,
        document: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        sourceBytes: ByteArray,
        config: SmartActionConfig,
        progress: (Int, String) -> Unit,
        onAiOfficeUpdate: (AiOfficeSummaryUpdate) -> Unit,
    ): Generated {
        progress(20, uiCopy("Extracting plain text from the document…", "Đang trích xuất văn bản thuần từ tài liệu…"))
        // Throws IllegalArgumentException when the selected range yields only blank text.
        val selectedText = extractSummaryText(document, snapshot, sourceBytes, config.pageRange)
        AiTextLimitPolicy.requireWithinLimit(selectedText)
        // The id is built from the SHA-256 of the source bytes, the page range and the selected
        // text.
        val documentId = DocumentChatContentStore.scopedLocalDocumentId(
            ExchangeHash.sha256(sourceBytes),
            config.pageRange,
            selectedText,
        )
        // Highest progress reported so far; keeps the bar from moving backwards.
        val lastProgress = Ref.IntRef().apply { element = 30 }
        // Streamed updates start from 30 and add 2 each, capped at 76. The first update lands on
        // 32 and none passes the 78 reported below.
        progress(32, uiCopy("Sending document text to AI Office…", "Đang gửi nội dung tài liệu tới AI Office…"))
        // The analytics call is always tagged SUMMARIZE with the DOCX file type, whatever the
        // snapshot's format.
        val summaryResult = AiFeatureAnalytics.trackApiCall(
            AiFeatureName.SUMMARIZE,
            AiFeatureFileType.DOCX,
        ) {
            aiOfficeSummaryResult(documentId, selectedText, onAiOfficeUpdate, lastProgress, progress)
        }
        progress(78, uiCopy("Creating an editable summary file…", "Đang tạo file tóm tắt có thể chỉnh sửa…"))
        val summary = definition.title.resolve()
        // reportDocx cuts the title plus summary at MAX_REPORT_CHARS characters.
        val reportBytes = reportDocx(summary, summaryResult.summary)
        return Generated(
            reportBytes,
            outputName(snapshot.displayName, definition.suffix, "docx"),
            mimeType("docx"),
            uiCopy(
                "AI Office created a summary and prepared this document for chat.",
                "AI Office đã tạo bản tóm tắt và chuẩn bị tài liệu cho tính năng trò chuyện.",
            ),
            listOf(
                uiCopy("An editable DOCX summary was created.", "Đã tạo một bản tóm tắt DOCX có thể chỉnh sửa."),
                uiCopy(
                    "Document chat can now reference the saved AI Office session.",
                    "Trò chuyện với tài liệu giờ có thể dùng session AI Office đã lưu.",
                ),
            ),
            summaryResult.summary,
            summaryResult.documentId,
        )
    }

    /**
     * Works on the lowercased text sample only. A section passes when any of its keywords appears
     * as a substring, so "professional summary" passes Summary / Objective and "skillset" passes
     * Skills. Email and phone numbers are checked with the regexes below.
     */
    private fun buildAtsReport(document: SmartDocumentContext): String {
        val text = document.textSample.lowercase(Locale.ROOT)
        val sections = listOf(
            "Summary / Objective" to listOf("summary", "objective", "profile", "mục tiêu", "tóm tắt"),
            "Experience" to listOf("experience", "work history", "employment", "kinh nghiệm"),
            "Education" to listOf("education", "academic", "học vấn", "giáo dục"),
            "Skills" to listOf("skills", "competencies", "kỹ năng"),
        )
        val hasEmail = Regex("[\\w.+-]+@[\\w.-]+\\.[A-Za-z]{2,}").containsMatchIn(text)
        // Needs one digit followed by at least seven digits, spaces, parentheses, dots or dashes.
        // "12345678" passes, and "1234567" does not.
        val hasPhone = Regex("\\+?\\d[\\d\\s().-]{7,}").containsMatchIn(text)
        val builder = StringBuilder("ATS structure review\n\nLocal findings:\n")
        for ((label, keywords) in sections) {
            val status = if (keywords.any { text.contains(it) }) "PASS" else "REVIEW"
            builder.append("• $status — $label section")
            builder.append('\n')
        }
        // The email line is followed by a newline. The phone line is followed by the fixed
        // guidance text, then the page and word counts.
        return builder
            .append("• " + (if (hasEmail) "PASS" else "REVIEW") + " — email address")
            .append('\n')
            .append("• " + (if (hasPhone) "PASS" else "REVIEW") + " — phone number")
            .append(
                "\n\nKeep dates, employer names and job titles as selectable text.\n" +
                    "Avoid placing essential content only in headers, footers, text boxes or images.\n" +
                    "Keyword matching requires a job description and was intentionally not inferred or uploaded.\n\n",
            )
            .append("Evidence: ${document.pageCount} pages, ${document.wordCount} words.")
            .append('\n')
            .toString()
    }

    /**
     * Any id without its own branch yields an empty string, so reportDocx would receive only the
     * title.
     */
    private fun localReport(id: SmartActionId, document: SmartDocumentContext): String = when (id) {
        // Fixed checklist text. Only the page and word counts come from the document.
        SmartActionId.ACCESSIBILITY ->
            "Accessibility preflight report\n\nChecked locally:\n" +
                "• Text volume and availability of selectable text.\n" +
                "• Heading-like lines that can support document navigation.\n" +
                "• Basic document structure available to the current engine.\n\n" +
                "Requires manual review:\n" +
                "• Image/chart alternative text.\n" +
                "• Reading order for floating objects.\n" +
                "• Color contrast and use of color alone.\n" +
                "• Link purpose and table header semantics.\n\n" +
                "Evidence: ${document.pageCount} pages, ${document.wordCount} words. No source content was changed." +
                "\n"

        SmartActionId.ATS -> buildAtsReport(document)

        // Inserts the cell, duplicate, sheet, row and column counts from the context. No cell
        // values are read.
        SmartActionId.CLEAN_DATA ->
            "Data quality review\n\nDetected evidence:\n" +
                "• ${document.nonEmptyCellCount} non-empty cells were inspected." + "\n" +
                "• ${document.duplicateValueCount} repeated values need review." +
                "\n\nRecommended checks:\n" +
                "• Confirm whether repeated values are valid categories or duplicate records.\n" +
                "• Review blanks inside the used range and inconsistent date/number formats.\n" +
                "• Inspect formulas and extreme values before changing or deleting data.\n\n" +
                "Workbook evidence: ${document.sheetCount} sheets, ${document.rowCount} rows × " +
                "${document.columnCount} columns." + "\n"

        // Only the selected row and column counts vary. The chart advice is the same for every
        // workbook.
        SmartActionId.CREATE_CHART ->
            "Chart recommendation\n\n" +
                "Use a column chart for category comparison.\n" +
                "Use a line chart when the first column is a date or ordered period.\n" +
                "Use a bar chart when category labels are long.\n" +
                "Avoid pie charts when there are more than five categories.\n\n" +
                "Selection evidence: ${document.selectedRowCount} rows × ${document.selectedColumnCount} columns." +
                "\n"

        // Only the slide count comes from the deck.
        SmartActionId.OPTIMIZE_SLIDES ->
            "Presentation structure review\n\n" +
                "• Keep one main message per slide.\n" +
                "• Shorten dense paragraphs and verify title/body hierarchy.\n" +
                "• Reuse consistent margins, alignment and type scale.\n" +
                "• Check image resolution and remove duplicate or hidden media before sharing.\n" +
                "• Review transitions manually; no slide content was sent to a server.\n\n" +
                "Deck evidence: ${document.slideCount} slides." + "\n"

        else -> ""
    }

    /**
     * Maps a document family to the Office format HeadlessFormatConverter should produce. Any
     * other family throws IllegalStateException.
     */
    private fun canonicalTarget(family: SmartDocumentFamily): ConversionTarget = when (family) {
        SmartDocumentFamily.WRITER -> ConversionTarget.DOCX
        SmartDocumentFamily.SHEET -> ConversionTarget.XLSX
        SmartDocumentFamily.SLIDES -> ConversionTarget.PPTX
        else -> error("No editable Office target for ${family}.")
    }

    /**
     * Passes the definition, document context and config, but not the source bytes, to the
     * registry provider, then renders the returned title and content as a DOCX report.
     */
    private suspend fun cloudReport(
        definition: SmartActionDefinition,
        document: SmartDocumentContext,
        config: SmartActionConfig,
        snapshot: SmartDocumentSnapshot,
        progress: (Int, String) -> Unit,
    ): Generated {
        // The policy check runs first, so a disallowed action fails before the provider lookup and
        // before progress moves past run's 8.
        SmartAiPolicy.requireAllowed(definition)
        // The provider is read from the shared registry at call time, not when the runner is
        // built. A null provider ends the action with IllegalStateException.
        val provider = SmartAiProviderRegistry.provider
            ?: error("AI provider is not configured yet. Add a Gemini key or backend provider in Settings.")
        progress(38, "Analyzing content securely…")
        val result = provider.generate(definition, document, config)
        progress(76, "Creating an editable result…")
        val reportBytes = reportDocx(result.title, result.content)
        return Generated(
            reportBytes,
            outputName(snapshot.displayName, definition.suffix, "docx"),
            mimeType("docx"),
            "A separate review result was created; the source was not modified.",
        )
    }

    /**
     * Writes on the IO dispatcher into filesDir/smart-actions, creating the folder if it is
     * missing. spellcheckReview is not passed on, because run returns review results before
     * calling this.
     */
    private suspend fun persist(generated: Generated, id: SmartActionId): SmartActionOutput =
        withContext(Dispatchers.IO) {
            val outputDir = File(context.filesDir, "smart-actions").apply { mkdirs() }
            val target = collisionSafeFile(outputDir, generated.name)
            target.writeBytes(generated.bytes)
            SmartActionOutput(
                target.absolutePath,
                target.name,
                generated.mime,
                id,
                generated.resultSummary,
                generated.resultDetails,
                generated.inlineContent,
                generated.serverDocumentId,
                generated.spellingIssues,
            )
        }

    /**
     * Keeps only the last path segment, replaces characters that are not allowed in file names
     * with "_", and uses smart-action-result when the name is blank. For example, "a/b:c.docx"
     * becomes "b_c.docx". If that file exists, it tries "b_c (2).docx" and onward.
     */
    internal fun collisionSafeFile(directory: File, name: String): File {
        val baseName = name.substringAfterLast('/').substringAfterLast('\\')
        var safeName = baseName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        if (safeName.isBlank()) {
            safeName = "smart-action-result"
        }
        val candidate = File(directory, safeName)
        if (!candidate.exists()) {
            return candidate
        }
        // A name without a dot keeps its whole text as the stem and has an empty extension, so
        // "notes" becomes "notes (2)".
        val stem = safeName.substringBeforeLast('.')
        val extension = safeName.substringAfterLast('.', "")
        val dottedExtension = if (extension.isBlank()) "" else ".$extension"
        // Tries suffixes (2) through (9999) in order and returns the first that does not exist.
        for (index in 2 until 10000) {
            val numbered = File(directory, "$stem ($index)$dottedExtension")
            if (!numbered.exists()) {
                return numbered
            }
        }
        // When all 9,998 numbered names are taken, the current time in milliseconds makes the
        // name.
        return File(directory, "$stem-${System.currentTimeMillis()}$dottedExtension")
    }

    /**
     * Builds the name from the display name's last path segment without its final extension, plus
     * the suffix and the extension with any leading dot removed. ("dir/Report.v2.docx", "-copy",
     * ".pdf") gives "Report.v2-copy.pdf". ".docx" has a blank stem and becomes
     * "document-copy.pdf".
     */
    private fun outputName(displayName: String, suffix: String, extension: String): String {
        val stem = displayName.substringAfterLast('/').substringAfterLast('\\').substringBeforeLast('.')
        return (if (stem.isBlank()) "document" else stem) + suffix + "." + extension.removePrefix(".")
    }

    /**
     * Streams every entry, in its original order, into a new ZIP at best compression. The three
     * docProps parts are replaced with empty-property XML, and every other entry is copied byte
     * for byte. removedGroups gains one line for each replaced part that was present.
     */
    private fun sanitizeOoxml(input: ByteArray): SanitizeResult {
        require(isZip(input)) { "Hidden-data cleanup currently supports Office ZIP packages." }
        val removed = mutableListOf<String>()
        val output = ByteArrayOutputStream(input.size)
        ZipInputStream(ByteArrayInputStream(input)).use { zin ->
            ZipOutputStream(output).use { zout ->
                zout.setLevel(Deflater.BEST_COMPRESSION)
                while (true) {
                    val source = zin.nextEntry ?: break
                    // Matching is on the exact, case-sensitive entry path, so parts stored under
                    // any other path are copied unchanged.
                    val replacement = when (source.name) {
                        "docProps/core.xml" -> {
                            removed += "Core properties: author, title, subject, keywords, timestamps and revision."
                            MINIMAL_CORE.toByteArray(Charsets.UTF_8)
                        }
                        "docProps/app.xml" -> {
                            removed += "Application properties: application, company, template and usage statistics."
                            MINIMAL_APP.toByteArray(Charsets.UTF_8)
                        }
                        "docProps/custom.xml" -> {
                            removed += "Custom document properties."
                            EMPTY_CUSTOM.toByteArray(Charsets.UTF_8)
                        }
                        else -> null
                    }
                    // A new entry takes only the name from the source, so the source comment,
                    // extra fields and compression method are not carried over. Its time is set to
                    // 0 instead of the original timestamp.
                    val entry = ZipEntry(source.name).apply {
                        time = 0L
                    }
                    // A stored mimetype entry (OpenDocument, HWPX) stays stored, as their readers
                    // require; a stored entry's local header gives its size and CRC.
                    if (source.name == "mimetype" && source.method == ZipEntry.STORED) entry.apply { method = ZipEntry.STORED; size = source.size; crc = source.crc }
                    zout.putNextEntry(entry)
                    // Directory entries get a header and no data.
                    if (!source.isDirectory) {
                        // When a replacement is written, the source entry's data is skipped by the
                        // next nextEntry call.
                        if (replacement == null) zin.copyTo(zout) else zout.write(replacement)
                    }
                    zout.closeEntry()
                }
            }
        }
        // removed is copied to a read-only list so later changes to the builder cannot reach the
        // result.
        return SanitizeResult(output.toByteArray(), removed.toList())
    }

    /**
     * Walks the entries the same way as sanitizeOoxml, but keeps each entry's time and data and
     * only recompresses. run compares the two sizes to decide whether to keep the result.
     */
    private fun recompressZip(input: ByteArray): CompressionResult {
        require(isZip(input)) { "Package compression currently supports Office ZIP files." }
        val output = ByteArrayOutputStream(input.size)
        ZipInputStream(ByteArrayInputStream(input)).use { zin ->
            ZipOutputStream(output).use { zout ->
                zout.setLevel(Deflater.BEST_COMPRESSION)
                while (true) {
                    val source = zin.nextEntry ?: break
                    // Only the name and time are carried over. The output uses the stream's
                    // default deflate method at best compression.
                    val entry = ZipEntry(source.name).apply { time = source.time }
                    // A stored mimetype entry (OpenDocument, HWPX) stays stored, as their readers
                    // require; a stored entry's local header gives its size and CRC.
                    if (source.name == "mimetype" && source.method == ZipEntry.STORED) entry.apply { method = ZipEntry.STORED; size = source.size; crc = source.crc }
                    zout.putNextEntry(entry)
                    if (!source.isDirectory) zin.copyTo(zout)
                    zout.closeEntry()
                }
            }
        }
        val bytes = output.toByteArray()
        // originalBytes is the input length and outputBytes the length of the repacked array.
        return CompressionResult(bytes, input.size, bytes.size)
    }

    /**
     * Creates an empty editor session, inserts the title, a blank line and the body as one text
     * run at the default position, and exports DOCX. The session is closed in finally, even when
     * the check or export throws.
     */
    private suspend fun reportDocx(title: String, body: String): ByteArray {
        val session = EditorSession.createEmpty(context)
        return try {
            // Both parts are trimmed, then the joined text is cut at 250,000 characters. With a
            // 10-character title and a 300,000-character body, 249,988 characters of the body are
            // kept.
            val text = "${title.trim()}\n\n${body.trim()}".take(MAX_REPORT_CHARS)
            val batch = OpBatch()
            batch.insertText(DocPosition(), text)
            val result = session.apply(batch)
            // An empty result array, or a first value of 0, is treated as failure to build the
            // document.
            check(result.isNotEmpty() && result[0] != 0) { "Cannot create the report document." }
            session.exportDocx()
        } finally {
            session.close()
        }
    }

    private suspend fun extractSummaryText(
        document: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        sourceBytes: ByteArray,
        range: AiPageRange?,
    ): String = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher and uses the application context for the extractor.
        val extraction = DocumentPageTextExtractor.extract(
            context.applicationContext,
            document,
            snapshot,
            sourceBytes,
        )
        val text = extraction.selectedText(range)
        // Blank text for the selected range fails here with IllegalArgumentException, before the
        // limit check and before anything is sent.
        require(text.isNotBlank()) { "No extractable document text is available." }
        text
    }

    /**
     * Uses binary units. 1,023 gives "1023 B", 1,536 gives "2 KB" because %.0f rounds 1.5 up, and
     * 1,572,864 gives "1.5 MB".
     */
    private fun formatBytes(bytes: Long): String = when {
        bytes >= 1_048_576L -> String.format(Locale.ROOT, "%.1f MB", bytes / 1_048_576.0)
        bytes >= 1_024L -> String.format(Locale.ROOT, "%.0f KB", bytes / 1_024.0)
        else -> "$bytes B"
    }

    /**
     * Passes both texts to SmartCopy, whose resolve picks the one shown. It is internal so the
     * summary extension and the companion's stage mappers can use it.
     */
    internal fun uiCopy(english: String, vietnamese: String): String =
        SmartCopy(english, vietnamese).resolve()

    // ZIP local file header signature "PK\u0003\u0004".
    private fun isZip(value: ByteArray): Boolean =
        value.size >= 4 && value[0] == 0x50.toByte() && value[1] == 0x4b.toByte() &&
            value[2] == 0x03.toByte() && value[3] == 0x04.toByte()

    /**
     * The extension is lowercased first, so "DOCX" maps as well. Any extension not listed falls
     * back to application/octet-stream.
     */
    private fun mimeType(extension: String): String = when (extension.lowercase(Locale.ROOT)) {
        "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        "odt" -> "application/vnd.oasis.opendocument.text"
        "ods" -> "application/vnd.oasis.opendocument.spreadsheet"
        "odp" -> "application/vnd.oasis.opendocument.presentation"
        "hwpx" -> "application/hwp+zip"
        "pdf" -> "application/pdf"
        else -> "application/octet-stream"
    }

    /**
     * Sizes are in bytes: originalBytes is the input and outputBytes equals bytes.size.
     */
    private data class CompressionResult(
        val bytes: ByteArray,
        val originalBytes: Int,
        val outputBytes: Int,
    )

    /**
     * removedGroups holds one description for each docProps part that was replaced, and is empty
     * when none were present.
     */
    private data class SanitizeResult(
        val bytes: ByteArray,
        val removedGroups: List<String>,
    )

    /**
     * The result of one action before it is written. bytes is empty only on the spell-check review
     * path. inlineContent and serverDocumentId are set only by the summary path.
     */
    internal data class Generated(
        val bytes: ByteArray,
        val name: String,
        val mime: String,
        val resultSummary: String = "",
        val resultDetails: List<String> = emptyList(),
        val inlineContent: String = "",
        val serverDocumentId: String = "",
        val spellingIssues: List<SmartSpellingIssue> = emptyList(),
        val spellcheckReview: SpellcheckReviewSession? = null,
    )

    internal companion object {
        /**
         * Upper bound, in characters, on the title plus body text that reportDocx inserts.
         */
        const val MAX_REPORT_CHARS = 250_000

        /**
         * A translate or spell-check exchange [stage] as [runner]'s [progress]: each step of the
         * extract, request, validate, replace and verify exchange moves the bar on and says what
         * runs now, worded for the [operation].
         */
        @JvmStatic
        fun handleStage(
            runner: SmartActionRunner,
            operation: DocumentTextOperation,
            progress: (Int, String) -> Any?,
            stage: DocxAiExchangeStage,
        ) {
            // The bar rises through 34, 46, 68, 78 and 84. Only the last two stages change their
            // wording with the operation.
            when (stage) {
                DocxAiExchangeStage.TEXT_EXTRACTED ->
                    progress(34, runner.uiCopy("Preparing document text segments…", "Đang chuẩn bị các đoạn nội dung…"))
                DocxAiExchangeStage.REQUEST_STARTED ->
                    progress(46, runner.uiCopy("Sending text to AI Office…", "Đang gửi nội dung tới AI Office…"))
                DocxAiExchangeStage.RESPONSE_VALIDATED ->
                    progress(68, runner.uiCopy("Checking the AI Office response…", "Đang kiểm tra phản hồi từ AI Office…"))
                DocxAiExchangeStage.REPLACEMENTS_APPLIED ->
                    progress(
                        78,
                        runner.uiCopy(
                            if (operation == DocumentTextOperation.TRANSLATE) {
                                "Applying the translated text…"
                            } else {
                                "Applying spelling corrections…"
                            },
                            if (operation == DocumentTextOperation.TRANSLATE) {
                                "Đang thay thế bằng nội dung đã dịch…"
                            } else {
                                "Đang áp dụng các sửa lỗi chính tả…"
                            },
                        ),
                    )
                DocxAiExchangeStage.OUTPUT_VERIFIED ->
                    progress(
                        84,
                        runner.uiCopy(
                            if (operation == DocumentTextOperation.TRANSLATE) {
                                "Verifying the translated copy…"
                            } else {
                                "Verifying the corrected copy…"
                            },
                            if (operation == DocumentTextOperation.TRANSLATE) {
                                "Đang kiểm tra bản dịch mới…"
                            } else {
                                "Đang kiểm tra bản đã sửa lỗi…"
                            },
                        ),
                    )
            }
        }

        /**
         * A spell-check analysis [stage] as [runner]'s [progress]. The replacement and output
         * checks are not reported, because no replacement or output verification happens
         * before the user's review. Named for SheetFunctionDispatcher, which runs it too.
         */
        @JvmStatic
        fun reportStage(runner: SmartActionRunner, progress: (Int, String) -> Unit, stage: DocxAiExchangeStage) {
            // RESPONSE_VALIDATED reports 78 here rather than handleStage's 68. It is the last
            // stage this mapping reports before run moves to 88.
            when (stage) {
                DocxAiExchangeStage.TEXT_EXTRACTED ->
                    progress(34, runner.uiCopy("Preparing document text segments…", "Đang chuẩn bị các đoạn nội dung…"))
                DocxAiExchangeStage.REQUEST_STARTED ->
                    progress(46, runner.uiCopy("Sending text to AI Office…", "Đang gửi nội dung tới AI Office…"))
                DocxAiExchangeStage.RESPONSE_VALIDATED ->
                    progress(
                        78,
                        runner.uiCopy(
                            "Mapping suggestions back to the document…",
                            "Đang ánh xạ gợi ý trở lại tài liệu…",
                        ),
                    )
                // Listed explicitly and ignored, so these stages leave the bar where it is.
                DocxAiExchangeStage.REPLACEMENTS_APPLIED,
                DocxAiExchangeStage.OUTPUT_VERIFIED,
                -> Unit
            }
        }

        /**
         * Core-properties part with only its root element and namespace declarations.
         * sanitizeOoxml writes it in place of the original, so the part stays present but holds no
         * values.
         */
        const val MINIMAL_CORE =
            """<?xml version="1.0" encoding="UTF-8" standalone="yes"?><cp:coreProperties xmlns:cp="http://schemas.openxmlformats.org/package/2006/metadata/core-properties" xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:dcterms="http://purl.org/dc/terms/" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"/>"""

        /**
         * Extended-properties part with an empty root element, used in place of docProps/app.xml.
         */
        const val MINIMAL_APP =
            """<?xml version="1.0" encoding="UTF-8" standalone="yes"?><Properties xmlns="http://schemas.openxmlformats.org/officeDocument/2006/extended-properties"/>"""

        /**
         * Custom-properties part with an empty root element, used in place of docProps/custom.xml.
         */
        const val EMPTY_CUSTOM =
            """<?xml version="1.0" encoding="UTF-8" standalone="yes"?><Properties xmlns="http://schemas.openxmlformats.org/officeDocument/2006/custom-properties" xmlns:vt="http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes"/>"""
    }
}

/**
 * Returns a language code that AI Office supports for the operation. It tries the configured
 * language, then the detected one unless that is blank or "und", and otherwise falls back to "en".
 * For example, an unsupported configured language with detected "und" gives "en".
 */
fun resolveAiOfficeSourceLanguage(
    configuredLanguage: String,
    detectedLanguage: String,
    operation: DocumentTextOperation = DocumentTextOperation.TRANSLATE,
): String {
    // Translation and spell-check use separate catalog lookups, so the same input can resolve for
    // one operation and not the other.
    val resolveSupportedCode: (String) -> String? = when (operation) {
        DocumentTextOperation.TRANSLATE -> AiOfficeLanguageCatalog::resolveTranslationCode
        DocumentTextOperation.SPELL_CHECK -> AiOfficeLanguageCatalog::resolveSpellcheckCode
    }
    return resolveSupportedCode(configuredLanguage)
        ?: detectedLanguage.takeIf {
            it.isNotBlank() && !it.equals("und", ignoreCase = true)
        }?.let(resolveSupportedCode)
        ?: "en"
}
