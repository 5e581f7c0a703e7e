/*
 * One-argument function shared by several features. It builds a spelling match from a regex
 * result, feeds summary updates to the chat or summary sheet, counts characters in a page range,
 * turns a structured cell into a patch, and pairs or filters actions for ranking. target carries
 * the receiver, whose type depends on kind, and value carries the argument. The two summary kinds
 * return Unit; the others return their helper's result.
 */
package com.sysafen.ezteditor.feature.smartactions;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;
import kotlin.Pair;

public final class SmartFunctionDispatcher implements Function1 {
    public final int kind;

    /**
     * Its type must match the kind: a DemoSpelling.Rule for 0, a chat sheet for 1, a summary sheet
     * for 2, an int array for 3, a LocalTableExtractor for 4, a SmartDocumentContext for 5 and a
     * SmartPersonalizationStore for 6. A mismatch throws ClassCastException.
     */
    public final Object target;

    public SmartFunctionDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final Object invoke(Object value) {
        switch (kind) {
            case 0: { // createMatch
                return DemoSpelling.createMatch((DemoSpelling.Rule) target, (MatchResult) value);
            }
            case 1: { // onSummaryUpdate
                DocumentChatBottomSheet.onSummaryUpdate((DocumentChatBottomSheet) target, (AiOfficeSummaryUpdate) value);
                return kotlin.Unit.INSTANCE;
            }
            case 2: { // onSummaryUpdate
                DocumentSummaryBottomSheet.onSummaryUpdate((DocumentSummaryBottomSheet) target, (AiOfficeSummaryUpdate) value);
                return kotlin.Unit.INSTANCE;
            }
            case 3: { // countCharactersInRange
                int[] match = (int[]) target;
                return AiPageRangeDialog.countCharactersInRange(match, (AiPageRange) value);
            }
            case 4: { // toCellPatch
                return LocalTableExtractor.toCellPatch((LocalTableExtractor) target, (StructuredCell) value);
            }
            case 5: { // pairWithAvailability
                return SmartActionRanker.pairWithAvailability((SmartDocumentContext) target, (SmartActionDefinition) value);
            }
            case 6: { // isCoolingDown
                return SmartActionRanker.isCoolingDown((SmartPersonalizationStore) target, (Pair) value);
            }
            // The apply-suggestion role (applySuggestion) was dropped: nothing constructs this table
            // and the sheet has no such step.
            default:
                // Negative kinds and any kind above 6 also end here.
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
