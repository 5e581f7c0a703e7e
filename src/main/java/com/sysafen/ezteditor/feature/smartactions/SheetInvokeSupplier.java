package com.sysafen.ezteditor.feature.smartactions;

import android.content.Context;

import functions.Action;

/**
 * Kind 1 takes a Context, the summary text and the summary sheet, and copies the summary.
 */
public final class SheetInvokeSupplier implements Action {
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public SheetInvokeSupplier(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 1: { // copySummary
                DocumentSummaryBottomSheet.copySummary((Context) first, (String) second, (DocumentSummaryBottomSheet) third);
                return kotlin.Unit.INSTANCE;
            }
            // Kind 0 (translateWithAction) and the default (runCategoryPrompt) were dropped:
            // nothing constructs this table and the smart-actions sheet has neither step.
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
