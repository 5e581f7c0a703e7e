package collection;

/**
 * A fixed-capacity ring buffer of chars: {@link #head} is the physical index of the first
 * element, {@link #count} how many are held. Readers that buffer a few chars while matching a
 * delimiter work on its fields directly.
 */
public final class CharQueue {

    public final char[] elements;
    public int head;
    public int count;

    public CharQueue(int capacity) {
        this.elements = new char[capacity];
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * The array index of the element {@code offset} places after the head, wrapping around;
     * e.g. with capacity 4 and head 3, offset 2 is index 1.
     */
    public int physicalIndex(int offset) {
        return (head + offset) % elements.length;
    }

    /** Empties the queue. */
    public void clear() {
        head = 0;
        count = 0;
    }
}
