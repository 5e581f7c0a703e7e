package iterators;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Walks a list backward through a list iterator placed at its end (list.listIterator(size)):
 * {@link #next} gives the previous element each time. {@link #source} is that iterator, for a
 * caller that steps it itself (matchers.ListChain, which wraps a supplier from the last wrapper to
 * the first). {@code kind} is the form the caller asked for; 1, the only one made, is this
 * backward walk.
 */
public final class Reverser implements Iterator {
    public final ListIterator source;
    public final int kind;

    public Reverser(ListIterator source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return source.hasPrevious();
    }

    @Override
    public Object next() {
        return source.previous();
    }

    @Override
    public void remove() {
        source.remove();
    }
}
