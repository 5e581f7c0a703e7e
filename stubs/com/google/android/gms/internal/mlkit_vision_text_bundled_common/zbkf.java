// Stand-in for ML Kit bundled text recognition's internal one-argument function
// (com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbkf); ML Kit's text library
// is not served from Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

/** Maps one value to another in the bundled recogniser's result conversion. */
public interface zbkf {
    Object zba(Object input);
}
