/*
 * Iterates a map's entries through a wrapped iterator, handing each out as a WrappedEntry. remove
 * acts on the underlying map. The constructor does not set iterator, so it must be assigned before
 * any call.
 */
package io.filter;

import iteration.BaseIterator;

import java.util.Iterator;

public final class EntryIterator extends BaseIterator {
    public Iterator iterator;

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return new WrappedEntry((java.util.Map.Entry)this.iterator.next());
    }

    @Override
    public final void remove() {
        this.iterator.remove();
    }

    public EntryIterator(final int capacity) {
        super(capacity);
    }
}
