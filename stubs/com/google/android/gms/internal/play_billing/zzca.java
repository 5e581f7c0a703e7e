// Stand-in for Play Billing's internal immutable list (com.google.android.gms.internal.play_billing.zzca,
// its copy of Guava's ImmutableList): only the members the project calls.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class zzca<E> extends AbstractList<E> {
    private final List<E> items;

    private zzca(List<E> items) {
        this.items = items;
    }

    /** An immutable copy of {@code items}, in their order. */
    public static <E> zzca<E> zzj(Collection<? extends E> items) {
        return new zzca<>(new ArrayList<>(items));
    }

    /** The empty immutable list. */
    public static <E> zzca<E> zzk() {
        return new zzca<>(new ArrayList<>());
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
