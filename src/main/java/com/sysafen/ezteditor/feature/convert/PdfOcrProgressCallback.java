/*
 * Implements a three-argument progress callback for PDF OCR that takes a phase, a done count and a
 * total, and does nothing with them. It exists so that callers have a non-null callback to pass.
 */
package com.sysafen.ezteditor.feature.convert;

import kotlin.jvm.functions.Function3;

public final class PdfOcrProgressCallback implements Function3 {
    public final int selector;

    public PdfOcrProgressCallback(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object phase, Object done, Object total) {
        // The unboxing casts run before the switch, so a null or non-Integer argument throws even
        // though the values are never used.
        int intValue = (Integer) phase;
        int intValue2 = (Integer) done;
        int intValue3 = (Integer) total;
        switch (this.selector) {
            case 0:
            default:
                // PdfOcrConverter's default onProgress for both passes is { _, _, _ -> }: the
                // phase and counts are ignored.
                return kotlin.Unit.INSTANCE;
        }
    }
}
