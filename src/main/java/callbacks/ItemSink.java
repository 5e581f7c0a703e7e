package callbacks;

/**
 * Receives the items of a sequence one by one, by position, and can be told to drop what it
 * took so far before a new sequence starts.
 */
public interface ItemSink {

    /** Forgets every item taken so far. */
    void reset();

    /** Takes {@code item} for position {@code index}. */
    void put(int index, Object item);
}
