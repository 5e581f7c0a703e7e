// Stands in for ML Kit translate's internal immutable set (com.google.android.gms.internal.mlkit_translate.zzt).
package com.google.android.gms.internal.mlkit_translate;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/** A fixed set of strings (the language codes translation supports), in insertion order. */
public final class zzt extends AbstractSet<String> {
    private final Set<String> items;

    public zzt(String... items) {
        this.items = Collections.unmodifiableSet(new LinkedHashSet<>(java.util.Arrays.asList(items)));
    }

    @Override
    public Iterator<String> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }
}
