/*
 * Hands out each element of one array in turn, from index 0 up; the cursor only advances, so a
 * spent iterator stays spent.
 */
package collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates over an array in index order; removal isn't supported. */
public final class ArrayIterator<T> implements Iterator<T> {

    private final T[] items;
    /**
     * Index of the next element to return; it equals items.length once every element has been
     * returned.
     */
    private int index;

    public ArrayIterator(T[] items) {
        this.items = items;
    }

    @Override
    public boolean hasNext() {
        return index < items.length;
    }

    @Override
    public T next() {
        if (index >= items.length) {
            throw new NoSuchElementException();
        }
        return items[index++];
    }
}
