/*
 * Builds an outline from a document's text sample. Slide decks give one item per numbered slide
 * title, writer documents give the lines that pass the heading checks, and any other family gives
 * no items. Both paths trim lines, drop text matching the generated titles, strip markers with
 * cleanHeading, and remove case-insensitive duplicates keeping the first. Each path then caps its
 * item count. The outline title comes from SmartCopy.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.util.Locale
import java.util.regex.Pattern

object LocalOutlineBuilder {
    private const val MAX_SLIDE_ITEMS = 12
    private const val MAX_WRITER_ITEMS = 24
    private const val MAX_ITEM_LENGTH = 120
    private const val MAX_LEVEL = 3
    private val NUMBERED_HEADING = Regex("^\\d+(?:\\.\\d+)*[.)]?\\s+.+")
    /**
     * Group 1 captures the dotted number, e.g. "2.1" from "2.1) Costs", and headingLevel counts
     * the dots in it.
     */
    private val NUMBER_PREFIX = Regex("^(\\d+(?:\\.\\d+)*)[.)]?\\s+")
    private val LEADING_MARKER = Regex(
        "^(?:[•●▪◦*-]\\s+|\\d+(?:\\.\\d+)*[.)]?\\s+)"
    )
    private val SLIDE_LINE = Regex(
        "^\\[Slide\\s+(\\d+)(\\s+notes)?]\\s*(.*)$",
        RegexOption.IGNORE_CASE
    )
    private val GENERATED_TITLES = setOf(
        "outline",
        "document outline",
        "agenda",
        "table of contents",
        "dàn ý",
        "dàn ý tài liệu",
        "mục lục",
        "nội dung trình bày"
    )

    fun build(context: SmartDocumentContext): SmartOutline {
        val items = when (context.family) {
            SmartDocumentFamily.SLIDES -> slideItems(context.textSample)
            SmartDocumentFamily.WRITER -> writerItems(context.textSample)
            else -> emptyList()
        }
        val localizedTitle = when (context.family) {
            SmartDocumentFamily.SLIDES -> copy(
                english = "Agenda",
                vietnamese = "Nội dung trình bày"
            )
            else -> copy(
                english = "Document outline",
                vietnamese = "Dàn ý tài liệu"
            )
        }
        return SmartOutline(
            title = localizedTitle,
            items = items
        )
    }

    /**
     * The titles that build produces are in the set, so text that holds an earlier outline does
     * not feed that title back in as an item.
     */
    fun isGeneratedOutlineTitle(text: String): Boolean {
        return text.trim().lowercase(Locale.ROOT) in GENERATED_TITLES
    }

    private fun slideItems(text: String): List<SmartOutlineItem> {
        val byNumber = linkedMapOf<Int, String>()
        text.lines()
            .map { it.trim() }
            .forEach { line ->
                val match = SLIDE_LINE.matchEntire(line) ?: return@forEach
                // Speaker-notes lines are skipped.
                if (match.groupValues[2].isNotBlank()) return@forEach
                val number = match.groupValues[1].toIntOrNull() ?: return@forEach
                val title = match.groupValues[3]
                    .trim()
                    .replace(Pattern.compile("[\\t\\r\\n ]+").toRegex(), " ")
                // The length is checked after whitespace runs collapse to single spaces, so
                // "[Slide 3]  Q" is rejected as one character long.
                if (title.length !in 2..140 || isGeneratedOutlineTitle(title)) return@forEach
                // A repeated slide number keeps its first title. The numeric sort below then
                // replaces the insertion order.
                byNumber.putIfAbsent(number, title)
            }
        val sorted = byNumber.entries.sortedBy { it.key }
        // With three or more slides, the first one is left out.
        val source = if (sorted.size >= 3) {
            // The lowest number is dropped, e.g. slides 1, 2 and 4 yield items from 2 and 4, while
            // slides 1 and 2 yield both.
            sorted.drop(1)
        } else {
            sorted
        }
        return source
            .map { SmartOutlineItem(cleanHeading(it.value)) }
            .filter { it.text.length >= 2 }
            .distinctBy { it.text.lowercase(Locale.ROOT) }
            .take(MAX_SLIDE_ITEMS)
    }

    private fun writerItems(text: String): List<SmartOutlineItem> {
        return text.lines()
            .map { it.trim() }
            .filter { it.length in 2..160 }
            .filterNot { isGeneratedOutlineTitle(it) }
            .filter { looksLikeHeading(it) }
            .map {
                SmartOutlineItem(
                    text = cleanHeading(it),
                    level = headingLevel(it)
                )
            }
            .filter { it.text.length >= 2 }
            .distinctBy { it.text.lowercase(Locale.ROOT) }
            .take(MAX_WRITER_ITEMS)
    }

    /**
     * A numbered prefix or any colon returns true before the punctuation rejection, so "Note: see
     * above." counts as a heading. Otherwise an all-caps line of up to 70 chars passes. Failing
     * that, the line needs 1 to 12 words that contain letters, at most 90 chars, and at least half
     * of its words starting uppercase: "Project goals and Scope" has 2 of 4, so 4 >= 4 is true.
     */
    private fun looksLikeHeading(line: String): Boolean {
        if (NUMBERED_HEADING.containsMatchIn(line)) return true
        if (line.contains(':')) return true
        val letters = line.filter(Char::isLetter)
        if (letters.isEmpty()) return false
        if (line.contains('.') || line.contains('!') || line.contains('?')) return false
        val casedLetters = letters.filter { it.isUpperCase() || it.isLowerCase() }
        val allUppercase =
            casedLetters.isNotEmpty() && casedLetters.all { it.isUpperCase() }
        if (line.length <= 70 && allUppercase) return true
        val words = line.split(Pattern.compile("\\s+")).filter { token ->
            token.any { it.isLetter() }
        }
        if (words.size !in 1..12 || line.length > 90) return false
        // Letters without case cannot be judged by capitalization, so only the length decides.
        if (casedLetters.isEmpty()) return line.length <= 36
        val titleCaseWords = words.count { word ->
            word.firstOrNull { it.isLetter() }?.isUpperCase() == true
        }
        return titleCaseWords * 2 >= words.size
    }

    /**
     * "3 Intro" gives 0, "1.2 Scope" gives 1, and "1.2.3.4.5 X" gives 4, capped to 3. Unnumbered
     * lines give 0.
     */
    private fun headingLevel(line: String): Int {
        val match = NUMBER_PREFIX.find(line) ?: return 0
        val prefix = match.groupValues[1]
        val dots = prefix.count { it == '.' }
        return dots.coerceIn(0, MAX_LEVEL)
    }

    /**
     * "• Budget:" becomes "Budget". Only a leading marker and a single trailing colon are removed,
     * and the result is cut to 120 chars.
     */
    private fun cleanHeading(line: String): String {
        return line
            .replace(LEADING_MARKER, "")
            .trim()
            .removeSuffix(":")
            .trim()
            .take(MAX_ITEM_LENGTH)
    }

    private fun copy(english: String, vietnamese: String): String {
        return SmartCopy(
            en = english,
            vi = vietnamese
        ).resolve()
    }
}
