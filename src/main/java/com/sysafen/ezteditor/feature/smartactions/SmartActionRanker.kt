/*
 * Ranks the smart actions supported for a document into at most four suggestions. `suggestions`
 * takes the registry's supported definitions, pairs each with its availability, drops disabled or
 * cooling-down ones, and scores the rest with a weighted blend of per-action heuristics. The
 * scored list is split into primary picks (registry-suggested and above one threshold) and
 * practical local secondary picks (not suggested, above a lower threshold), and primary picks
 * always come first. The personalization store is optional: without it, usage adds nothing and the
 * cooldown and favorite checks are false.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.util.Locale
import kotlin.math.ln

object SmartActionRanker {
    /**
     * Cut-off for registry-suggested actions; it is compared against the raw blended score.
     */
    private const val MIN_SUGGESTION_SCORE = 0.43
    /**
     * Lower cut-off for non-suggested actions, which must also pass isPracticalSecondary.
     */
    private const val MIN_SECONDARY_SCORE = 0.34

    fun suggestions(
        context: SmartDocumentContext,
        personalization: SmartPersonalizationStore? = null,
        limit: Int = 4
    ): List<SmartSuggestion> {
        // True only when a store is present and its personalization flag is on, so a null store
        // never adds usage weight.
        val useUsage = personalization?.personalizedSuggestions == true
        val scored = SmartActionRegistry.supported(context)
            .asSequence()
            .map { pairWithAvailability(context, it) }
            .filter { isEnabledPair(it) && isCoolingDown(personalization, it).not() }
            .map { scoreSuggestion(context, useUsage, personalization, it) }
            .toList()

        val primary = scored
            .asSequence()
            .filter { SmartActionRegistry.availability(it.definition, context).suggested && it.score >= MIN_SUGGESTION_SCORE }
            .sortedByDescending { it.score }
            .toList()

        // The sort key adds secondaryUtility only for ordering, and the stored score keeps its
        // value. For example, PROTECT at 0.50 sorts by 0.74, so READ_ALOUD at 0.49 (key 0.75)
        // ranks above it.
        val secondary = scored
            .asSequence()
            .filterNot { SmartActionRegistry.availability(it.definition, context).suggested }
            .filter { isPracticalSecondary(it.definition, context, personalization) }
            .filter { it.score >= MIN_SECONDARY_SCORE }
            .sortedByDescending { it.score + secondaryUtility(it.definition.id, context) }
            .toList()

        // Primary entries come before secondary ones, and distinctBy keeps the first occurrence of
        // an id. The limit is clamped to 1..4, so 0 still allows one item and 10 allows four.
        val source = (primary + secondary)
            .distinctBy { it.definition.id }
            .take(limit.coerceIn(1, 4))

        // Only the top entry gets the priority flag, and an empty list stays empty.
        return source.mapIndexed { index, suggestion ->
            suggestion.copy(priority = index == 0)
        }
    }

    /**
     * Tie-breaking bonus used only when ordering secondary suggestions. TRANSLATE gets 0.08 when
     * no language was detected and 0.02 otherwise, and unlisted ids get 0.
     */
    internal fun secondaryUtility(actionId: SmartActionId, context: SmartDocumentContext): Double = when (actionId) {
        SmartActionId.PROTECT -> 0.24
        SmartActionId.SANITIZE -> 0.22
        SmartActionId.CLEAN_DATA -> 0.20
        SmartActionId.CREATE_CHART -> 0.18
        SmartActionId.OPTIMIZE_SLIDES -> 0.18
        SmartActionId.ACCESSIBILITY -> 0.18
        SmartActionId.SPEAKER_NOTES -> 0.17
        SmartActionId.READ_ALOUD -> 0.26
        SmartActionId.OUTLINE -> 0.12
        SmartActionId.COMPRESS -> 0.14
        SmartActionId.TRANSLATE -> if (context.detectedLanguage.isBlank()) 0.08 else 0.02
        else -> 0.0
    }

    @JvmStatic
    fun pairWithAvailability(
        context: SmartDocumentContext,
        definition: SmartActionDefinition
    ): Pair<SmartActionDefinition, SmartActionAvailability> =
        Pair(definition, SmartActionRegistry.availability(definition, context))

    private fun isEnabledPair(pair: Pair<SmartActionDefinition, SmartActionAvailability>): Boolean =
        pair.second.enabled

    /**
     * A null store or a non-cooling id both yield false, so the action is kept.
     */
    @JvmStatic
    fun isCoolingDown(
        personalization: SmartPersonalizationStore?,
        pair: Pair<SmartActionDefinition, SmartActionAvailability>
    ): Boolean =
        personalization?.isCoolingDown(pair.first.id) == true

    /**
     * The six weights sum to 1.0, so a score stays within 0..1 when its inputs do. Worked example:
     * a LOCAL action with relevance 0.94, time 0.2, intent 0.9 and no usage scores 0.329 + 0.04 +
     * 0.135 + 0 + 0.088 + 0.1 = 0.692.
     */
    private fun scoreSuggestion(
        context: SmartDocumentContext,
        useUsage: Boolean,
        personalization: SmartPersonalizationStore?,
        pair: Pair<SmartActionDefinition, SmartActionAvailability>
    ): SmartSuggestion {
        val definition = pair.first
        val availability = pair.second
        val relevance = relevance(definition.id, context)
        // The estimate is divided by 45 s and clamped: 9 s gives 0.2, 0 s gives 0.1, and 90 s
        // gives 1.0.
        val time = (definition.estimatedSeconds.toDouble() / 45.0).coerceIn(0.1, 1.0)
        val intent = intent(definition.id, context)
        val usage = usage(definition.id, useUsage, personalization)
        val locality = if (definition.capability == SmartCapability.LOCAL) 0.88 else 0.82
        val privacy = privacy(definition.capability)
        // Weighted blend of relevance, speed, intent, personal usage, locality and privacy.
        val score = relevance * 0.35 +
            time * 0.20 +
            intent * 0.15 +
            usage * 0.10 +
            locality * 0.10 +
            privacy * 0.10
        // Registry evidence is listed first, duplicates are removed, and at most three items are
        // kept.
        val evidence = (availability.evidence + evidence(definition.id, context)).distinct().take(3)
        // The last argument records whether personal usage actually raised the score, so it is
        // false when usage is zero even with personalization on.
        return SmartSuggestion(definition, score, availability.reason, evidence, useUsage && usage > 0.0)
    }

    private fun usage(
        id: SmartActionId,
        useUsage: Boolean,
        personalization: SmartPersonalizationStore?
    ): Double {
        // A logarithmic count plus a favorite bonus, capped at 1. For example, 4 uses gives ln 5 /
        // 3 ≈ 0.54, and adding favorite makes it about 0.99. With 6 uses plus favorite, 0.65 +
        // 0.45 is capped to 1.0.
        if (!useUsage) return 0.0
        val count = personalization?.usage(id) ?: 0
        val favorite = personalization?.isFavorite(id) == true
        return (ln(count + 1.0) / 3.0 + if (favorite) 0.45 else 0.0).coerceAtMost(1.0)
    }

    private fun privacy(capability: SmartCapability): Double = when (capability) {
        SmartCapability.LOCAL -> 1.0
        SmartCapability.HYBRID -> 0.65
        SmartCapability.CLOUD -> 0.45
    }

    /**
     * Base relevance per action. Text-driven actions fall to a floor (0.05 or 0.15) when the
     * sample is blank, and ids not listed get 0.28.
     */
    private fun relevance(id: SmartActionId, context: SmartDocumentContext): Double = when (id) {
        SmartActionId.SUMMARY -> when {
            context.textSample.isBlank() -> 0.05
            context.isLong -> 1.0
            else -> 0.38
        }
        SmartActionId.READ_ALOUD -> when {
            // The letter check runs before the size thresholds, so a 600-word document whose
            // sample has fewer than 40 letters still gets 0.05.
            context.textSample.count { it.isLetter() } < 40 -> 0.05
            context.wordCount >= 500 || context.pageCount >= 3 -> 0.94
            context.wordCount >= 180 || context.pageCount >= 2 -> 0.84
            else -> 0.62
        }
        SmartActionId.CHAT_DOCUMENT -> when {
            context.textSample.isBlank() -> 0.05
            context.isLong -> 0.88
            else -> 0.46
        }
        SmartActionId.PROOFREAD -> when {
            context.textSample.isBlank() -> 0.05
            context.textSample.length >= 350 -> 0.78
            else -> 0.30
        }
        SmartActionId.TRANSLATE -> if (!context.textSample.isBlank()) 0.74 else 0.05
        SmartActionId.CLEAN_DATA -> 0.96
        SmartActionId.CREATE_CHART -> if (context.rowCount >= 3 && context.columnCount >= 2) 0.90 else 0.36
        SmartActionId.OPTIMIZE_SLIDES -> if (context.slideCount >= 8) 0.92 else 0.50
        SmartActionId.SPEAKER_NOTES -> if (context.hasNotes) 0.46 else 0.86
        SmartActionId.EXPORT_PDF -> 0.72
        SmartActionId.MODERNIZE -> 1.0
        // Lossy content or one of the listed extensions raises the score, and the extension is
        // compared as normalized.
        SmartActionId.COMPATIBILITY -> if (context.lossy || context.normalizedExtension in setOf("odt", "ods", "odp", "hwpx", "hwp")) 0.92 else 0.42
        SmartActionId.PROTECT -> 0.58
        SmartActionId.SANITIZE -> 0.64
        SmartActionId.ACCESSIBILITY -> when {
            context.textSample.isBlank() -> 0.15
            context.isLong -> 0.64
            else -> 0.42
        }
        SmartActionId.OUTLINE -> when {
            context.textSample.isBlank() -> 0.05
            context.wordCount >= 1500 || context.slideCount >= 12 -> 0.94
            else -> 0.34
        }
        SmartActionId.COMPRESS -> 0.82
        else -> 0.28
    }

    /**
     * Branches are checked in order and the first match wins. Ids outside their family's set fall
     * to 0.55, which is the same value the EXPORT_PDF branch returns.
     */
    private fun intent(id: SmartActionId, context: SmartDocumentContext): Double = when {
        context.documentHasChanges && id == SmartActionId.EXPORT_PDF -> 0.55
        context.family == SmartDocumentFamily.WRITER && id in setOf(SmartActionId.READ_ALOUD, SmartActionId.SUMMARY, SmartActionId.CHAT_DOCUMENT, SmartActionId.PROOFREAD, SmartActionId.TRANSLATE) -> 0.90
        context.family == SmartDocumentFamily.SHEET && id in setOf(SmartActionId.CLEAN_DATA, SmartActionId.CREATE_CHART) -> 0.95
        context.family == SmartDocumentFamily.SLIDES && id in setOf(SmartActionId.OPTIMIZE_SLIDES, SmartActionId.SPEAKER_NOTES) -> 0.95
        else -> 0.55
    }

    /**
     * Gate for non-suggested actions. Anything not LOCAL is rejected before the favorite check, so
     * a favorite cloud action never appears as secondary.
     */
    private fun isPracticalSecondary(
        definition: SmartActionDefinition,
        context: SmartDocumentContext,
        personalization: SmartPersonalizationStore?
    ): Boolean {
        if (definition.capability != SmartCapability.LOCAL) return false
        // A favorite skips the per-action content checks below.
        if (personalization?.isFavorite(definition.id) == true) return true
        return when (definition.id) {
            SmartActionId.OUTLINE -> context.wordCount >= 400 || context.slideCount >= 6
            // 512 × 1024 = 524,288 bytes.
            SmartActionId.COMPRESS -> context.fileSizeBytes >= 512 * 1024
            // Letters are counted in the text sample only, not across the whole document.
            SmartActionId.READ_ALOUD -> context.family == SmartDocumentFamily.WRITER && context.textSample.count { it.isLetter() } >= 80
            SmartActionId.TRANSLATE -> context.textSample.count { it.isLetter() } >= 24
            SmartActionId.ACCESSIBILITY -> context.textSample.count { it.isLetter() } >= 24
            SmartActionId.PROTECT -> context.family in setOf(SmartDocumentFamily.WRITER, SmartDocumentFamily.SHEET, SmartDocumentFamily.SLIDES) && !context.hasPassword
            SmartActionId.SANITIZE -> context.family in setOf(SmartDocumentFamily.WRITER, SmartDocumentFamily.SHEET, SmartDocumentFamily.SLIDES)
            SmartActionId.CLEAN_DATA -> context.nonEmptyCellCount >= 20
            SmartActionId.CREATE_CHART -> context.selectedRowCount >= 2 && context.selectedColumnCount >= 2
            SmartActionId.OPTIMIZE_SLIDES -> context.slideCount >= 5
            SmartActionId.SPEAKER_NOTES -> context.slideCount >= 3 && !context.hasNotes
            else -> false
        }
    }

    private fun reason(id: SmartActionId, context: SmartDocumentContext): SmartCopy = when (id) {
        SmartActionId.SUMMARY -> SmartCopy(
            "This document is long enough that a concise summary can save reading time.",
            "Tài liệu đủ dài để một bản tóm tắt ngắn giúp tiết kiệm thời gian đọc."
        )
        SmartActionId.READ_ALOUD -> SmartCopy(
            "Listen paragraph by paragraph while the current passage stays highlighted.",
            "Nghe lần lượt từng đoạn trong khi phần hiện tại luôn được tô sáng."
        )
        SmartActionId.CHAT_DOCUMENT -> SmartCopy(
            "Ask focused questions without leaving the document.",
            "Đặt câu hỏi theo nội dung mà không cần rời khỏi tài liệu."
        )
        SmartActionId.SPEAKER_NOTES -> SmartCopy(
            "Speaker notes can reduce preparation time for this presentation.",
            "Ghi chú thuyết trình có thể giảm thời gian chuẩn bị cho bài trình chiếu này."
        )
        SmartActionId.OPTIMIZE_SLIDES -> SmartCopy(
            "The presentation has ${context.slideCount} slides and can benefit from a consistency review.",
            "Bài trình chiếu có ${context.slideCount} trang, phù hợp để rà soát tính nhất quán."
        )
        SmartActionId.CLEAN_DATA -> SmartCopy(
            "The workbook contains a sizeable table that may benefit from data checks.",
            "Sổ tính có bảng dữ liệu khá lớn, phù hợp để kiểm tra chất lượng dữ liệu."
        )
        SmartActionId.MODERNIZE -> SmartCopy(
            "The current file uses a legacy Office format.",
            "Tệp hiện tại đang dùng định dạng Office cũ."
        )
        SmartActionId.EXPORT_PDF -> SmartCopy(
            "A PDF preserves the current layout for sharing.",
            "PDF giữ nguyên bố cục hiện tại khi chia sẻ."
        )
        else -> SmartCopy(
            "This action matches the document type and current content.",
            "Tác vụ này phù hợp với loại tài liệu và nội dung hiện tại."
        )
    }

    /**
     * Collects up to three facts for display. Only the first positive of page, slide or sheet
     * count is added, so a document with pages and slides shows pages only.
     */
    private fun evidence(id: SmartActionId, context: SmartDocumentContext): List<SmartCopy> {
        val items = mutableListOf<SmartCopy>()
        when {
            context.pageCount > 0 -> items += SmartCopy("${context.pageCount} pages", "${context.pageCount} trang")
            context.slideCount > 0 -> items += SmartCopy("${context.slideCount} slides", "${context.slideCount} trang chiếu")
            context.sheetCount > 0 -> items += SmartCopy("${context.sheetCount} sheets", "${context.sheetCount} trang tính")
        }
        if (context.wordCount > 0) {
            items += SmartCopy("${context.wordCount} words", "${context.wordCount} từ")
        }
        if (id == SmartActionId.MODERNIZE && context.isLegacyFormat) {
            // The extension is upper-cased with Locale.ROOT so the label does not change with the
            // device locale.
            items += SmartCopy(".${context.normalizedExtension.uppercase(Locale.ROOT)} legacy format", "Định dạng cũ .${context.normalizedExtension.uppercase(Locale.ROOT)}")
        }
        if (id == SmartActionId.CLEAN_DATA && context.rowCount > 0) {
            items += SmartCopy("${context.rowCount} rows × ${context.columnCount} columns", "${context.rowCount} hàng × ${context.columnCount} cột")
        }
        if (id == SmartActionId.COMPRESS && context.fileSizeBytes > 0) {
            items += SmartCopy(formatBytes(context.fileSizeBytes), formatBytes(context.fileSizeBytes))
        }
        // This is added after the rows-by-columns item, so with pages and words present it is
        // dropped by the three-item cap.
        if (id == SmartActionId.CLEAN_DATA && context.duplicateValueCount > 0) {
            items += SmartCopy("${context.duplicateValueCount} repeated values", "${context.duplicateValueCount} giá trị lặp")
        }
        return items.take(3)
    }

    /**
     * Binary units. For example, 1,572,864 bytes gives "1.5 MB", 524,288 gives "512 KB", and 1,023
     * gives "1023 B".
     */
    private fun formatBytes(bytes: Long): String = when {
        bytes >= 1_048_576 -> String.format(Locale.ROOT, "%.1f MB", bytes / 1_048_576.0)
        bytes >= 1_024 -> String.format(Locale.ROOT, "%.0f KB", bytes / 1_024.0)
        else -> "$bytes B"
    }
}
