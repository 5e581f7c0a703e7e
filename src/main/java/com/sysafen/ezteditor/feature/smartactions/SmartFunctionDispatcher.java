package com.sysafen.ezteditor.feature.smartactions;

import kotlin.jvm.functions.Function1;
import matching.RuleMatch;
import kotlin.Pair;

/**
 * Kind sets the type of both the stored target and the argument. For example, kind 3 needs an
 * int[] target and an AiPageRange argument.
 */
public final class SmartFunctionDispatcher implements Function1 {
    public final int kind;

    public final Object target;

    public SmartFunctionDispatcher(Object ruleIndex, int ordinal) {
        this.kind = ordinal;
        this.target = ruleIndex;
    }

    @Override public final Object invoke(Object value) {
        switch (kind) {
            case 0: { // createMatch
                DemoSpelling.Rule rule = (DemoSpelling.Rule) target;
                return DemoSpelling.createMatch(rule, (RuleMatch) value);
            }
            // Cases 1 and 2 both route summary updates, to the chat sheet and to the summary sheet
            // respectively.
            case 1: { // onSummaryUpdate
                DocumentChatBottomSheet sheet = (DocumentChatBottomSheet) target;
                return DocumentChatBottomSheet$prepareDocument$1.onSummaryUpdate(sheet, (AiOfficeSummaryUpdate) value);
            }
            case 2: { // onSummaryUpdate
                DocumentSummaryBottomSheet controller = (DocumentSummaryBottomSheet) target;
                return DocumentSummaryBottomSheet$summarize$1.onSummaryUpdate(controller, (AiOfficeSummaryUpdate) value);
            }
            case 3: { // countCharactersInRange
                int[] match = (int[]) target;
                return AiPageRangeDialog.countCharactersInRange(match, (AiPageRange) value);
            }
            case 4: { // toCellPatch
                LocalTableExtractor extractor = (LocalTableExtractor) target;
                return LocalTableExtractor.toCellPatch(extractor, (StructuredCell) value);
            }
            case 5: { // pairWithAvailability
                SmartDocumentContext profile = (SmartDocumentContext) target;
                return SmartActionRanker.pairWithAvailability(profile, (SmartActionDefinition) value);
            }
            case 6: { // isCoolingDown
                SmartPersonalizationStore store = (SmartPersonalizationStore) target;
                return SmartActionRanker.isCoolingDown(store, (Pair) value);
            }
            // Any kind other than 0 to 6 applies a spelling suggestion. A wrong ordinal therefore
            // fails with ClassCastException on the target.
            default: { // applySuggestion
                SmartSpellingIssue issue = (SmartSpellingIssue) target;
                return SmartActionsBottomSheet.applySuggestion(issue, (String) value);
            }
        }
    }
}
