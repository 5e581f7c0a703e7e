// Stands in for ML Kit translate's internal list builder (com.google.android.gms.internal.mlkit_translate.zzq).
package com.google.android.gms.internal.mlkit_translate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects elements in order; {@link #zzd()} hands back the collected list, unmodifiable. */
public final class zzq {
    private final ArrayList<Object> items = new ArrayList<>();

    /** Adds {@code item} at the end. */
    public zzq zzc(Object item) {
        items.add(item);
        return this;
    }

    /** The elements added so far. */
    @SuppressWarnings("unchecked")
    public <T> List<T> zzd() {
        return (List<T>) Collections.unmodifiableList(new ArrayList<>(items));
    }
}
