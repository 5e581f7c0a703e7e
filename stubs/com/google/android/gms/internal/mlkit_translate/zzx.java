// Stands in for ML Kit translate's internal list builder (com.google.android.gms.internal.mlkit_translate.zzx).
package com.google.android.gms.internal.mlkit_translate;

import java.util.ArrayList;

/** Builds a {@link zzy}: {@link #zzc} adds, {@link #zzd} makes the immutable list. */
public final class zzx {
    private final ArrayList<Object> items = new ArrayList<>();

    public zzx zzc(Object item) {
        items.add(item);
        return this;
    }

    public zzy zzd() {
        return new zzy(items);
    }
}
