/*
 * Action that reads one piece of state from a SmartActionsBottomSheet and returns it. The kind
 * chooses the read: document or selected text, title, source, document or target language, name,
 * current paragraph, email summaries, custom instruction, full text, spelling issues, outline,
 * clipboard or page-range label. Only the sheet is stored, so every read happens when invoke runs,
 * not when the supplier is built.
 */
package com.sysafen.ezteditor.feature.smartactions;

import functions.Action;

public final class SheetStateSupplier implements Action {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    /**
     * Kinds 0 to 14 each pick one specific read; 15 and any larger or negative value fall to
     * readPageRangeLabel.
     */
    public SheetStateSupplier(SmartActionsBottomSheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            // Kind 0 reads through readDocumentText and kind 10 through readFullDocumentText;
            // these are separate sheet methods, so the two kinds are not interchangeable.
            case 0: { // readDocumentText
                return SmartActionsBottomSheet.readDocumentText(sheet);
            }
            case 1: { // readSelectedText
                return SmartActionsBottomSheet.readSelectedText(sheet);
            }
            case 2: { // readDocumentTitle
                return SmartActionsBottomSheet.readDocumentTitle(sheet);
            }
            case 3: { // readSourceLanguage
                return SmartActionsBottomSheet.readSourceLanguage(sheet);
            }
            case 4: { // readDocumentLanguage
                return SmartActionsBottomSheet.readDocumentLanguage(sheet);
            }
            case 5: { // readDocumentName
                return SmartActionsBottomSheet.readDocumentName(sheet);
            }
            case 6: { // readTargetLanguage
                return SmartActionsBottomSheet.readTargetLanguage(sheet);
            }
            case 7: { // readCurrentParagraph
                return SmartActionsBottomSheet.readCurrentParagraph(sheet);
            }
            case 8: { // readEmailSummary
                return SmartActionsBottomSheet.readEmailSummary(sheet);
            }
            case 9: { // readCustomInstruction
                return SmartActionsBottomSheet.readCustomInstruction(sheet);
            }
            case 10: { // readFullDocumentText
                return SmartActionsBottomSheet.readFullDocumentText(sheet);
            }
            case 11: { // readSpellingIssues
                return SmartActionsBottomSheet.readSpellingIssues(sheet);
            }
            case 12: { // readOutlineText
                return SmartActionsBottomSheet.readOutlineText(sheet);
            }
            case 13: { // readEmailReplySummary
                return SmartActionsBottomSheet.readEmailReplySummary(sheet);
            }
            case 14: { // readClipboardText
                return SmartActionsBottomSheet.readClipboardText(sheet);
            }
            // Reached by kind 15 and by every kind outside 0 to 14, negatives included.
            default: { // readPageRangeLabel
                return SmartActionsBottomSheet.readPageRangeLabel(sheet);
            }
        }
    }
}
