package com.sysafen.ezteditor.feature.smartactions;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Runnable whose kind decides how target, first and second are cast. A mismatched kind and
 * argument set fails with ClassCastException when run, not when built.
 */
public final class SheetTaskRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public final Object first;

    public final Object second;

    public SheetTaskRunnable(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // onStatusUpdate
                DocumentSummaryBottomSheet.onStatusUpdate(
                    (DocumentSummaryBottomSheet) target, (String) first,
                    (AiOfficeSummaryUpdate) second);
            } break;
            case 1: { // dismissIfAlive
                BottomSheetDialog dialog = (BottomSheetDialog) target;
                AiPremiumPrompt.dismissIfAlive((Activity) first, dialog, (AiPremiumCallback) second);
            } break;
            // Any kind other than 0 or 1 runs this branch.
            // The start-from-dialog role (startActionFromDialog) was dropped: nothing constructs
            // this table and the sheet has no such step.
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
