package com.sysafen.ezteditor.feature.smartactions;

import android.content.Context;

import functions.Action;

/**
 * Kind 0 needs a Context target. Every other kind needs a DocumentSummaryBottomSheet, or invoke
 * throws ClassCastException.
 */
public final class SheetSupplierDispatcher implements Action {
    public final int kind;

    public final Object target;

    public SheetSupplierDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: { // fromContext
                // AiOfficeSecretBuilder's ANDROID_ID provider: the id can come back null, read as "".
                String androidId = android.provider.Settings.Secure.getString(
                        ((Context) target).getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                return androidId == null ? "" : androidId;
            }
            // The summary-value role (provideSummaryValue) was dropped: nothing constructs this
            // table and the summary sheet has no such step.
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
