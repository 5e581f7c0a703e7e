// Stand-in for ML Kit text recognition's internal list helpers
// (com.google.android.gms.internal.mlkit_vision_text_common.zzbu); ML Kit's text library is not
// served from Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.ArrayList;
import java.util.List;

/** List helpers of the recogniser's result conversion. */
public final class zzbu {
    private zzbu() {
    }

    /**
     * A new list holding {@code function} applied to each item of {@code items}, in order.
     * Example: items [a, b] with f give [f(a), f(b)].
     */
    public static List zza(List items, zzu function) {
        List result = new ArrayList(items.size());
        for (Object item : items) {
            result.add(function.zza(item));
        }
        return result;
    }
}
