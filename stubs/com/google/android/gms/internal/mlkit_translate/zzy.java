// Stands in for ML Kit translate's internal immutable list (com.google.android.gms.internal.mlkit_translate.zzy).
package com.google.android.gms.internal.mlkit_translate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** An immutable list of the languages a translation needs. */
public final class zzy {
    private static final zzy EMPTY = new zzy(Collections.emptyList());
    private final List<Object> items;

    zzy(List<Object> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    /** The empty list. */
    public static zzy zzj() {
        return EMPTY;
    }

    /** Iterates the elements in order. */
    public Iterator<Object> zzd_3() {
        return items.iterator();
    }
}
