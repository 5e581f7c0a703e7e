// Stand-in for ML Kit text recognition's internal string checks
// (com.google.android.gms.internal.mlkit_vision_text_common.zzy); ML Kit's text library is not
// served from Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_common;

/** String checks of the recogniser's result conversion. */
public final class zzy {
    private zzy() {
    }

    /** True when {@code value} is null or empty, so the caller falls back to its default. */
    public static boolean zzb(String value) {
        return value == null || value.isEmpty();
    }
}
