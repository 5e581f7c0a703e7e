// Stand-in for ML Kit text recognition's internal one-argument function
// (com.google.android.gms.internal.mlkit_vision_text_common.zzu); ML Kit's text library is not
// served from Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_common;

/** Maps one value to another, as ML Kit's list transforms ({@link zzbu#zza}) apply it. */
public interface zzu {
    Object zza(Object input);
}
