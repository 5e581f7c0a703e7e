package com.sysafen.ezteditor.feature.smartactions;

import com.google.android.material.textfield.TextInputLayout;

import functions.BinaryFunction;
import kotlin.jvm.functions.Function1;

/**
 * Kind 0 reports a stage through the runner. Any other kind treats the input as a String and extra
 * as a TextInputLayout.
 */
public final class SheetFunctionDispatcher implements Function1 {
    public final int kind;

    public final Object target;

    public final Object extra;

    public SheetFunctionDispatcher(int ordinal, Object declaredApi, Object binder) {
        this.kind = ordinal;
        this.target = declaredApi;
        this.extra = binder;
    }

    /**
     * Returns whatever the chosen handler returns, without change.
     */
    @Override public final Object invoke(Object value) {
        switch (kind) {
            case 0: { // reportStage
                return SmartActionRunner.reportStage((SmartActionRunner) target, (BinaryFunction) extra,
                        (DocxAiExchangeStage) value);
            }
            default: { // onInputChanged
                return SmartActionsBottomSheet.onInputChanged((SmartActionsBottomSheet) target,
                        (TextInputLayout) extra, (String) value);
            }
        }
    }
}
