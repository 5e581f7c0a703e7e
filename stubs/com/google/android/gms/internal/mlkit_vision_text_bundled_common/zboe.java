// Stand-in for ML Kit's bundled text recognizer internal element (com.google.android.gms.internal.mlkit_vision_text_bundled_common.zboe) (not served by a public repository): only the members the project calls.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

/** An element of the bundled recognizer's output that carries one value. */
public class zboe {
    private final Object value;

    public zboe(Object value) {
        this.value = value;
    }

    /** The value this element carries. */
    public Object zba() {
        return value;
    }
}
