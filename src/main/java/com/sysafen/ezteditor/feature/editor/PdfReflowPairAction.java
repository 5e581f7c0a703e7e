/*
 * Adapts two-argument callbacks for the PDF reflow view. Kind 0 treats the arguments as Integer
 * page and count for OCR progress. Any other kind forwards them unchanged to the view's
 * reading-scroll listener.
 */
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
                // Both arguments must be Integer here: a null unboxes to a NullPointerException,
                // and any other type throws ClassCastException.
                PdfReflowOcrRunKt.reportOcrProgress(view, ((Integer) first).intValue(), ((Integer) second).intValue());
                return kotlin.Unit.INSTANCE;
            default:
                {
                // The document view's scroll, handed on to the reflow view's own listener if set.
                kotlin.jvm.functions.Function2 onScroll = view.getOnReadingScroll();
                if (onScroll != null) onScroll.invoke(first, second);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
