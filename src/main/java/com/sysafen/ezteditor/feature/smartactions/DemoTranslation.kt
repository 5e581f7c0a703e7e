/*
 * Translates text by exact lookup in a small English–Vietnamese phrase table. The direction is
 * chosen from the primary subtag of each language tag. Leading and trailing whitespace is kept
 * around the translated core. Text with no table entry comes back unchanged when both languages
 * match, and otherwise prefixed with the target code.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.util.Locale

internal object DemoTranslation {
    private val enVi = mapOf(
        "Hello world." to "Xin chào thế giới.",
        "This document demonstrates structured translation." to
            "Tài liệu này minh họa việc dịch có cấu trúc.",
        "The office editor preserves document structure." to
            "Trình soạn thảo Office bảo toàn cấu trúc tài liệu.",
        "Please review the translated document." to
            "Vui lòng xem lại tài liệu đã dịch.",
        "Text before the image " to "Văn bản trước hình ảnh ",
        " text after the image." to " văn bản sau hình ảnh."
    )
    /**
     * The Vietnamese values are all distinct, so the reversed map keeps every pair.
     */
    private val viEn = enVi.entries.associate { (english, vietnamese) -> vietnamese to english }

    fun translate(text: String, sourceLanguage: String, targetLanguage: String): String {
        // "en-US" becomes "en" and "VI" becomes "vi", so regional and case variants select the
        // same table.
        val sourceCode = sourceLanguage.substringBefore('-').lowercase(Locale.ROOT)
        val targetCode = targetLanguage.substringBefore('-').lowercase(Locale.ROOT)
        val dictionary = when {
            sourceCode == "en" && targetCode == "vi" -> enVi
            sourceCode == "vi" && targetCode == "en" -> viEn
            else -> emptyMap()
        }
        // Keep surrounding whitespace and translate only the trimmed core.
        var start = 0
        // Empty or all-whitespace text is returned as is.
        while (start < text.length && text[start].isWhitespace()) start++
        if (start >= text.length) return text
        var end = text.lastIndex
        while (end >= start && text[end].isWhitespace()) end--
        val prefix = text.substring(0, start)
        val core = text.substring(start, end + 1)
        val suffix = text.substring(end + 1)
        // For example, "  Bonjour " from en to fr becomes "  [fr] Bonjour ", and any unsupported
        // pair falls back to this tagging.
        val translated = dictionary[core] ?: if (sourceCode == targetCode) core else "[$targetCode] $core"
        return prefix + translated + suffix
    }
}
