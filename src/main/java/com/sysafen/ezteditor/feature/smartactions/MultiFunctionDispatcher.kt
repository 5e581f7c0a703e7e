/*
 * Maps a fixed integer kind to one single-argument operation, so one class can be passed wherever
 * a (Any?) -> Any? function is expected instead of many separate lambdas. Each call casts the
 * argument to the type its branch needs. It then either forwards the argument to a helper on a
 * smart-actions object or computes the result inline.
 */
package com.sysafen.ezteditor.feature.smartactions

/**
 * kind is read on every call and never changes, so an instance always performs the same operation;
 * 22 to 26, negatives and other unlisted values all reach the final branch.
 */
class MultiFunctionDispatcher(val kind: Int) : (Any?) -> Any? {
    override fun invoke(n: Any?): Any? {
        // A cast fails with an exception, not a null result, when n is null or of another type, so
        // each kind must be paired with its expected argument.
        return when (kind) {
            0 -> com.sysafen.ezteditor.feature.smartactions.SmartLanguageDetector.containsLetter(n as String)
            1 -> com.sysafen.ezteditor.feature.smartactions.SmartLanguageDetector.isDetermined(n as com.google.mlkit.nl.languageid.IdentifiedLanguage)
            2 -> com.sysafen.ezteditor.feature.smartactions.SmartPersonalizationStore.toHex(n as Byte)
            // Kinds 3 to 9 each yield one key of an accepted spellcheck change, and kinds 15 to 21
            // mirror them for a writer search chunk, in the order area, fnId, top, row, column,
            // inner, offset.
            3 -> com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewExporter.areaSortKey(n as com.sysafen.ezteditor.feature.smartactions.AcceptedSpellcheckChange)
            4 -> com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewExporter.fnIdSortKey(n as com.sysafen.ezteditor.feature.smartactions.AcceptedSpellcheckChange)
            5 -> com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewExporter.topSortKey(n as com.sysafen.ezteditor.feature.smartactions.AcceptedSpellcheckChange)
            6 -> com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewExporter.rowSortKey(n as com.sysafen.ezteditor.feature.smartactions.AcceptedSpellcheckChange)
            7 -> com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewExporter.columnSortKey(n as com.sysafen.ezteditor.feature.smartactions.AcceptedSpellcheckChange)
            8 -> com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewExporter.innerSortKey(n as com.sysafen.ezteditor.feature.smartactions.AcceptedSpellcheckChange)
            9 -> com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewExporter.offsetSortKey(n as com.sysafen.ezteditor.feature.smartactions.AcceptedSpellcheckChange)
            10 -> com.sysafen.ezteditor.feature.smartactions.StructuredTableParser.trimCellText(n as String)
            11 -> com.sysafen.ezteditor.feature.smartactions.TranslationTextPolicy.toSampleText(n as com.sysafen.ezteditor.feature.smartactions.TranslationTextSegment)
            12 -> com.sysafen.ezteditor.feature.smartactions.TranslationTextPolicy.isNonEmptyRange(n as IntRange)
            13 -> com.sysafen.ezteditor.feature.smartactions.TranslationTextPolicy.isProtectedSegment(n as com.sysafen.ezteditor.feature.smartactions.TranslationTextSegment)
            14 -> com.sysafen.ezteditor.feature.smartactions.TranslationTextPolicy.naturalWordsOf(n as com.sysafen.ezteditor.feature.smartactions.TranslationTextSegment)
            15 -> com.sysafen.ezteditor.feature.smartactions.WriterDocumentJsonExtractor.sortKeyArea(n as com.sysafen.ezteditor.core.engine.WriterSearchChunk)
            16 -> com.sysafen.ezteditor.feature.smartactions.WriterDocumentJsonExtractor.sortKeyFnId(n as com.sysafen.ezteditor.core.engine.WriterSearchChunk)
            17 -> com.sysafen.ezteditor.feature.smartactions.WriterDocumentJsonExtractor.sortKeyTop(n as com.sysafen.ezteditor.core.engine.WriterSearchChunk)
            18 -> com.sysafen.ezteditor.feature.smartactions.WriterDocumentJsonExtractor.sortKeyRow(n as com.sysafen.ezteditor.core.engine.WriterSearchChunk)
            19 -> com.sysafen.ezteditor.feature.smartactions.WriterDocumentJsonExtractor.sortKeyCol(n as com.sysafen.ezteditor.core.engine.WriterSearchChunk)
            20 -> com.sysafen.ezteditor.feature.smartactions.WriterDocumentJsonExtractor.sortKeyInner(n as com.sysafen.ezteditor.core.engine.WriterSearchChunk)
            21 -> com.sysafen.ezteditor.feature.smartactions.WriterDocumentJsonExtractor.sortKeyOff(n as com.sysafen.ezteditor.core.engine.WriterSearchChunk)
            // Masking with 0xff keeps negative bytes positive before formatting, so byte -1 gives
            // "ff" and byte 10 gives "0a".
            27 -> String.format("%02x", (n as Byte).toInt() and 0xff)
            // Returns null when the throwable carries no cause.
            28 -> (n as Throwable).cause
            else -> {
                // Turns a zero-based Int into a one-based label, so 0 yields "1" and 4 yields "5".
                val value = n as Int
                val logicalPage = value + 1
                logicalPage.toString()
            }
        }
    }
}
