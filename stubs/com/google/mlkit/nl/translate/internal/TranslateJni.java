// Stand-in for ML Kit's on-device translation engine binding
// (com.google.mlkit.nl.translate.internal.TranslateJni), which no registry serves and whose native
// library is not shipped: no model is ever loaded, so every translation between two different
// languages fails, and the app's error path runs.
package com.google.mlkit.nl.translate.internal;

import java.util.concurrent.Executor;

import app.ui.TranslateException;

/**
 * One source-to-target translator. The app's translate task (app.ui.TaskCallable) reads the
 * languages as {@code g} and {@code h}, the native handle as {@code i}, and returns the text
 * unchanged itself when the two languages are the same.
 */
public class TranslateJni {
    /** Error code the app's analytics read as "internal". */
    private static final int INTERNAL = 13;

    /** Source language tag, e.g. "en". */
    public final String g;
    /** Target language tag, e.g. "fr". */
    public final String h;
    /** Handle of the loaded native translator; 0 while none is loaded, which is always here. */
    public long i;

    public TranslateJni(String sourceLanguage, String targetLanguage) {
        this.g = sourceLanguage;
        this.h = targetLanguage;
    }

    /**
     * Translates UTF-8 text with the translator behind {@code handle}. No translation model can be
     * loaded without the native engine, so this always fails.
     */
    public byte[] nativeTranslate(long handle, byte[] text) throws TranslateException {
        throw new TranslateException("No on-device translation model is loaded (" + g + " -> " + h + ")", INTERNAL);
    }

    /** Drops the native translator; {@code executor} is where the real engine frees it. */
    public void release(Executor executor) {
        i = 0L;
    }
}
