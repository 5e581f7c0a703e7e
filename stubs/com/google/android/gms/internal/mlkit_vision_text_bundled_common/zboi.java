// Stand-in for ML Kit bundled text recognition's internal result holder
// (com.google.android.gms.internal.mlkit_vision_text_bundled_common.zboi); ML Kit's text library
// is not served from Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

/** Holds one converted value of the bundled recogniser; {@link #zbc()} hands it out. */
public final class zboi {
    private final Object value;

    public zboi(Object value) {
        this.value = value;
    }

    /** The held value. */
    public Object zbc() {
        return value;
    }
}
