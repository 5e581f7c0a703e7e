/*
 * Binds one summary output to a summary-sheet action chosen by kind, so the action can run later
 * with no arguments. Kind 0 opens the output, 1 starts Save as, and any other value shares it.
 */
package com.sysafen.ezteditor.feature.smartactions;

import functions.Action;

public final class SummarySupplier implements Action {
    public final int kind;
    public final DocumentSummaryBottomSheet sheet;
    public final SmartActionOutput output;

    public SummarySupplier(DocumentSummaryBottomSheet sheet, SmartActionOutput output, int kind) {
        this.kind = kind;
        this.sheet = sheet;
        this.output = output;
    }

    @Override // functions.Action
    public final Object invoke() {
        // Each branch returns Unit, so every call to invoke yields the same non-null result
        // whatever action ran.
        switch (this.kind) {
            case 0:
                DocumentSummaryBottomSheet.openOutput(this.sheet, this.output);
                return kotlin.Unit.INSTANCE;
            case 1:
                DocumentSummaryBottomSheet.saveAsOutput(this.sheet, this.output);
                return kotlin.Unit.INSTANCE;
            default:
                DocumentSummaryBottomSheet.shareOutput(this.sheet, this.output);
                return kotlin.Unit.INSTANCE;
        }
    }
}
