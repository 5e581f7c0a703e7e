/*
 * Defines an OCR step: recognize takes a page handle and a progress callback that receives two
 * ints, then suspends and returns bytes. Companion keeps one process-wide provider in a volatile
 * field, so a value set on one thread is seen on others. getProvider returns null until
 * setProvider has been called.
 */
package com.sysafen.ezteditor.feature.editor;

import kotlin.coroutines.Continuation;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface PdfReflowOcr {
    public static final Companion COMPANION = Companion.INSTANCE;

    Object recognize(long pageHandle, Function2<? super Integer, ? super Integer, Unit> onProgress, Continuation<? super byte[]> continuation);

    public static final class Companion {
        private static volatile PdfReflowOcr provider;
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public final PdfReflowOcr getProvider() {
            return provider;
        }

        public final void setProvider(PdfReflowOcr pdfReflowOcr) {
            provider = pdfReflowOcr;
        }
    }
}
