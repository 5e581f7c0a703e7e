package com.sysafen.ezteditor.feature.smartactions;

import com.sysafen.ezteditor.core.engine.SheetSearchChunk;
import com.sysafen.ezteditor.core.engine.SlideSearchChunk;
import com.sysafen.ezteditor.core.engine.WriterSearchChunk;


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
                return ((SheetSearchChunk) value).getRow();
            case 1:
                return ((SheetSearchChunk) value).getCol();
            case 2:
                return kotlin.text.StringsKt.trim((CharSequence) ((SheetSearchChunk) value).getText()).toString();
            case 3:
                return kotlin.text.StringsKt.trim((CharSequence) ((WriterSearchChunk) value).getText()).toString();
            case 4:
                return kotlin.text.StringsKt.trim((CharSequence) ((SlideSearchChunk) value).getText()).toString();
            case 5:
                return kotlin.text.StringsKt.trim((CharSequence) ((WriterSearchChunk) value).getText()).toString();
            // Kinds 6, 7, 8 and 28 route stage and summary updates to ignore helpers.
            case 6:
                return kotlin.Unit.INSTANCE; // the default onStage {}
            case 7:
                return kotlin.Unit.INSTANCE; // the default onStage {}
            case 8:
                return kotlin.Unit.INSTANCE; // the default onUpdate {}
            case 9:
                return containsLetter((String) value);
            // Kinds 10 to 16 each derive one key from a WriterSearchChunk.
            case 10:
                return ((WriterSearchChunk) value).getBase().getArea();
            case 11:
                return ((WriterSearchChunk) value).getBase().getFnId();
            case 12:
                return ((WriterSearchChunk) value).getBase().getTop();
            case 13:
                return ((WriterSearchChunk) value).getBase().getRow();
            case 14:
                return ((WriterSearchChunk) value).getBase().getCol();
            case 15:
                return ((WriterSearchChunk) value).getBase().getInner();
            case 16:
                return ((WriterSearchChunk) value).getBase().getOff();
            case 17:
                {
                // LocalOfficeTranslator.selectDetectedLanguage's filter: blank and "und" tags are ignored.
                String tag = ((LocalLanguageCandidate) value).getTag();
                return !kotlin.text.StringsKt.isBlank(tag) && !tag.equals("und");
            }
            // Kinds 18-24 (LocalOutlineBuilder's entryToItem, itemTitle, itemDepth, lineFilter,
            // lineText, itemLabel, itemSummary) were dropped: nothing constructs this table and the
            // builder has no such steps (its list steps are inline).
            case 25:
                return !((StructuredCell) value).getText().isEmpty();
            case 26:
                return measureCellWidth((StructuredCell) value);
            case 27:
                return ((SmartActionAvailability) ((Pair) value).getSecond()).getEnabled();
            case 28:
                return kotlin.Unit.INSTANCE; // the default onUpdate {}
            // The default role (SmartActionsBottomSheet.normalizeText) was dropped as well: the sheet
            // has no such step.
            default:
                throw new IllegalArgumentException("kind " + this.kind);
        }
    }

    /** LocalOfficeTranslator's line filter: true when the text holds at least one letter. */
    private static boolean containsLetter(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) return true;
        }
        return false;
    }

    /**
     * LocalTableExtractor's column-width step: the cell's longest line spread over the columns
     * it spans, rounded up; e.g. a 15-character line over 2 columns counts as 8.
     */
    private static int measureCellWidth(StructuredCell cell) {
        int longest = 0;
        for (String line : kotlin.text.StringsKt.lines(cell.getText())) longest = Math.max(longest, line.length());
        return (int) Math.ceil((double) longest / Math.max(cell.getColumnSpan(), 1));
    }
}
