package com.sysafen.ezteditor.feature.smartactions;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 reports a spell-check stage through the runner, extra being its progress function.
 */
public final class SheetFunctionDispatcher implements Function1 {
    public final int kind;

    public final Object target;

    public final Object extra;

    public SheetFunctionDispatcher(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Returns whatever the chosen handler returns, without change.
     */
    @Override public final Object invoke(Object value) {
        switch (kind) {
            case 0: { // reportStage
                SmartActionRunner.reportStage((SmartActionRunner) target, (kotlin.jvm.functions.Function2) extra,
                        (DocxAiExchangeStage) value);
                return kotlin.Unit.INSTANCE;
            }
            // The input-changed role (onInputChanged) was dropped: nothing constructs this table and
            // the smart-actions sheet has no input field.
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
