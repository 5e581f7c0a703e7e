// Stand-in for ML Kit's internal function interface (com.google.android.gms.internal.mlkit_vision_text_common.zzu) (not served by a public repository): only the members the project calls.
package com.google.android.gms.internal.mlkit_vision_text_common;

/** A function from {@code A} to {@code B}. */
public interface zzu<A, B> {
    B zza(A input);
}
