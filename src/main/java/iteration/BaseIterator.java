package iteration;

import java.util.Iterator;

/**
 * Base of the iterators that view another collection; subclasses supply the elements.
 * {@code capacity} is the number of elements expected, kept for subclasses that buffer.
 */
public abstract class BaseIterator implements Iterator {

    public final int capacity;

    protected BaseIterator(int capacity) {
        this.capacity = capacity;
    }
}
