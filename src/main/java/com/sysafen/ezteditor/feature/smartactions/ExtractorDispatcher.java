package com.sysafen.ezteditor.feature.smartactions;

import com.sysafen.ezteditor.core.engine.SheetSearchChunk;
import com.sysafen.ezteditor.core.engine.SlideSearchChunk;
import com.sysafen.ezteditor.core.engine.WriterSearchChunk;

import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Stateless function table in which each kind maps to one static helper. The input cast follows
 * kind, so a wrong value type throws ClassCastException only at invoke. Kinds are positional:
 * renumbering a case changes what every caller that passes a literal kind gets.
 */
public final class ExtractorDispatcher implements Function1 {
    public final int kind;

    public ExtractorDispatcher(int kind) {
        this.kind = kind;
    }

    @Override // functions.UnaryFunction
    public final Object invoke(Object value) {
        switch (this.kind) {
            // Kinds 0 to 4 read keys or trimmed text from sheet, writer and slide search chunks.
            case 0:
                return DocumentPageTextExtractor.sheetRowKey((SheetSearchChunk) value);
            case 1:
                return DocumentPageTextExtractor.sheetColumnKey((SheetSearchChunk) value);
            case 2:
                return DocumentPageTextExtractor.sheetTextTrimmed((SheetSearchChunk) value);
            case 3:
                return DocumentPageTextExtractor.writerTextTrimmed((WriterSearchChunk) value);
            case 4:
                return DocumentPageTextExtractor.slideTextTrimmed((SlideSearchChunk) value);
            case 5:
                return DocumentPlainTextExtractor.extractChunkText((WriterSearchChunk) value);
            // Kinds 6, 7, 8 and 28 route stage and summary updates to ignore helpers.
            case 6:
                return DocxAiExchangeDemo.ignoreAnalyzeStage((DocxAiExchangeStage) value);
            case 7:
                return DocxAiExchangeDemo.ignoreProcessStage((DocxAiExchangeStage) value);
            case 8:
                return ExtractedDocumentSummaryRunner.ignoreUpdate((AiOfficeSummaryUpdate) value);
            case 9:
                return LocalOfficeTranslator.containsLetter((String) value);
            // Kinds 10 to 16 each derive one key from a WriterSearchChunk.
            case 10:
                return LocalOfficeTranslator.areaKey((WriterSearchChunk) value);
            case 11:
                return LocalOfficeTranslator.fnIdKey((WriterSearchChunk) value);
            case 12:
                return LocalOfficeTranslator.topKey((WriterSearchChunk) value);
            case 13:
                return LocalOfficeTranslator.rowKey((WriterSearchChunk) value);
            case 14:
                return LocalOfficeTranslator.colKey((WriterSearchChunk) value);
            case 15:
                return LocalOfficeTranslator.innerKey((WriterSearchChunk) value);
            case 16:
                return LocalOfficeTranslator.offKey((WriterSearchChunk) value);
            case 17:
                return LocalOfficeTranslator.Companion.isUsableCandidate((LocalLanguageCandidate) value);
            case 18:
                return LocalOutlineBuilder.entryToItem((Map.Entry) value);
            case 19:
                return LocalOutlineBuilder.itemTitle((SmartOutlineItem) value);
            case 20:
                return LocalOutlineBuilder.itemDepth((SmartOutlineItem) value);
            case 21:
                return LocalOutlineBuilder.lineFilter((String) value);
            case 22:
                return LocalOutlineBuilder.lineText((String) value);
            case 23:
                return LocalOutlineBuilder.itemLabel((SmartOutlineItem) value);
            case 24:
                return LocalOutlineBuilder.itemSummary((SmartOutlineItem) value);
            case 25:
                return LocalTableExtractor.hasText((StructuredCell) value);
            case 26:
                return LocalTableExtractor.measureCellWidth((StructuredCell) value);
            case 27:
                return SmartActionRanker.isEnabledPair((Pair) value);
            case 28:
                return SmartActionRunner.ignoreUpdate((AiOfficeSummaryUpdate) value);
            // Every kind above 28, and any negative kind, ends here and casts the input to String.
            default:
                return SmartActionsBottomSheet.normalizeText((String) value);
        }
    }
}
