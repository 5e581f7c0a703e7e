package com.sysafen.ezteditor.feature.smartactions;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 renders an AiOfficeSummaryUpdate, and any other kind hands a String result to onResult.
 * The input must match kind or the cast throws.
 */
public final class SmartActionsSummaryMapper implements Function1 {
    public final int kind;
    public final SmartActionsBottomSheet sheet;

    public SmartActionsSummaryMapper(SmartActionsBottomSheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override // functions.UnaryFunction
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                SmartActionsBottomSheet.renderSummaryUpdate(this.sheet, (AiOfficeSummaryUpdate) value);
                return kotlin.Unit.INSTANCE;
            // The result-text role (onResultText) was dropped: nothing constructs this table and
            // the sheet has no such step.
            default:
                throw new IllegalArgumentException("kind " + this.kind);
        }
    }
}
