// Stand-in for ML Kit's internal recognized-text parcel (com.google.android.gms.internal.mlkit_vision_text_common.zzvd) (not served by a public repository): only the members the project calls.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.Collections;
import java.util.List;

/** The recognizer's raw result: the whole text and its blocks. */
public class zzvd {
    private final String text;
    private final List<?> blocks;

    public zzvd(String text, List<?> blocks) {
        this.text = text;
        this.blocks = blocks == null ? Collections.emptyList() : blocks;
    }

    /** The recognized text. */
    public String zza() {
        return text;
    }

    /** The recognized text blocks. */
    public List<?> zzb() {
        return blocks;
    }
}
