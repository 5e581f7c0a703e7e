package com.sysafen.ezteditor.feature.smartactions;

import android.content.Context;

import com.google.android.material.textfield.TextInputEditText;

import functions.Action;

/**
 * The three slots change type with kind. Kind 1 takes a Context, a String and the summary sheet,
 * while the other branches take the smart actions sheet first.
 */
public final class SheetInvokeSupplier implements Action {
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public SheetInvokeSupplier(Object uiAction, Object targetId, Object sink, int ordinal) {
        this.kind = ordinal;
        this.first = uiAction;
        this.second = targetId;
        this.third = sink;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: { // translateWithAction
                return SmartActionsBottomSheet.translateWithAction((SmartActionsBottomSheet) first, (TranslationLanguage) second, (SmartActionId) third);
            }
            case 1: { // copySummary
                return DocumentSummaryBottomSheet.copySummary((Context) first, (String) second, (DocumentSummaryBottomSheet) third);
            }
            default: { // runCategoryPrompt
                return SmartActionsBottomSheet.runCategoryPrompt((SmartActionsBottomSheet) first, (SmartCategory) second, (TextInputEditText) third);
            }
        }
    }
}
