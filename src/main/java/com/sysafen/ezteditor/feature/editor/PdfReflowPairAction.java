package com.sysafen.ezteditor.feature.editor;

import kotlin.jvm.functions.Function2;
public final class PdfReflowPairAction implements Function2 {
    public final int kind;
    public final PdfReflowView view;

    public PdfReflowPairAction(PdfReflowView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0:
                // Kind 0 needs two Integers; every other kind needs a Float and a Boolean. Wrong
                // types throw ClassCastException, and null throws NullPointerException on
                // unboxing.
                return PdfReflowView$runOcr$1$ir$1.reportOcrProgress(view, ((Integer) first).intValue(), ((Integer) second).intValue());
            default:
                return PdfReflowView.notifyReadingScroll(view, ((Float) first).floatValue(), ((Boolean) second).booleanValue());
        }
    }
}
