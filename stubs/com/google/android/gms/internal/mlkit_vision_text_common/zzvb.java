// Stand-in for ML Kit text recognition's internal record of a whole recognition result
// (com.google.android.gms.internal.mlkit_vision_text_common.zzvb); ML Kit's text library is not
// served from Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_common;

/** A recognition result as the recogniser reports it, wrapped by the app's OcrResult. */
public final class zzvb {
}
